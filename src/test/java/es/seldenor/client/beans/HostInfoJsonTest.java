package es.seldenor.client.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import es.seldenor.client.enumType.HostStatus;

import org.junit.jupiter.api.Test;

/** The host info the main window reads, mapped as NetClientGet maps it: strictly. */
class HostInfoJsonTest {

    private final ObjectMapper mapper = new ObjectMapper();
    private final TypeReference<HostInfo> type = new TypeReference<HostInfo>() {
    };

    @Test
    void mapsTheManagersHostInfoAndRefusesUnknownKeys() throws Exception {
        HostInfo info = mapper.readValue("{\"host_id\":\"h1\",\"current_state\":\"maintenance\","
                + "\"vcpus_total\":16,\"pools_info\":[{\"pool_id\":\"p1\",\"vcpus_in_use\":2}]}", type);
        assertEquals(HostStatus.maintenance, info.getCurrent_state());
        assertEquals(16.0, info.getVcpus_total());
        assertEquals("p1", info.getPools_info().get(0).getPool_id());
        assertEquals(0.0, info.getPools_info().get(0).getVram_in_use());
        assertEquals("", info.getDescription());

        // An answer of another shape (such as the "Not authenticated" TaskResult) must not bind.
        assertThrows(UnrecognizedPropertyException.class,
                () -> mapper.readValue("{\"status\":\"Error\",\"message\":\"Not authenticated\"}", type));
    }
}

package es.sellenex.client.net;

import static org.junit.jupiter.api.Assertions.assertThrows;

import es.seldenor.client.data.SeldenorException;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * Adding an https manager that cannot be reached: the check reports an error, not an untrusted
 * certificate to install (the trusted case is driven by SessionManagerServersTest).
 */
class ManageServerCertificatesTest {

    @Test
    void unreachableServerIsAnErrorNotAnUntrustedCertificate() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port and closing the socket frees it again, so connecting to
        // it is refused at once instead of waiting for a timeout.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Both checkCert and getCert must turn a refused connection into a SeldenorException.
        assertThrows(SeldenorException.class, () -> ManageServerCertificates.checkCert("127.0.0.1", closedPort, null));
        assertThrows(SeldenorException.class, () -> ManageServerCertificates.getCert("127.0.0.1", closedPort, null));
    }
}

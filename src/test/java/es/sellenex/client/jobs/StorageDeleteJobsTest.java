/*
 * Chooses Delete on storage tree items and checks the delete task sent for each kind of storage
 * and volume. The delete helper pairs count(type) with newTask(type, before) so each test reads
 * the task it caused. The cancel test compares the count instead.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.StorageSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import es.seldenor.client.beans.TreeBaseObject;

import javafx.scene.control.TreeView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** "Delete" in the storage tree menus, after the confirmation. */
class StorageDeleteJobsTest {

    /**
     * Storage tree found once after the shared login.
     */
    static TreeView<TreeBaseObject> storage;

    @BeforeAll
    static void start() throws Exception {
        login(false);
        storage = tree("#storageTree");
    }

    /** Chooses Delete on the item, checks the question, accepts, and returns the task sent. */
    static JsonNode delete(String id, String type, String question) throws Exception {
        int before = count(type);
        choose(select(storage, item(storage, id)), "Delete");
        assertEquals(question, confirmed(true));
        return newTask(type, before);
    }

    @Test
    void deletesAnImageStorage() throws Exception {
        JsonNode task = delete("is2", "istorage_delete", "Delete image storage is2 ?");
        assertEquals("is2", task.get("image_storage_id").asText());
    }

    @Test
    void deletesAMediaStorage() throws Exception {
        JsonNode task = delete("ms2", "mstorage_delete", "Delete media storage ms2 ?");
        assertEquals("ms2", task.get("media_storage_id").asText());
    }

    @Test
    void deletesADirectStorage() throws Exception {
        JsonNode task = delete("ds1", "dstorage_delete", "Delete direct storage ds1 ?");
        assertEquals("ds1", task.get("direct_storage_id").asText());
    }

    @Test
    void deletesAVolumeOfItsImageStorage() throws Exception {
        // A volume's task also names its storage: deleting vol2 sends is1 as image_storage_id.
        JsonNode task = delete("vol2", "volume_delete", "Delete volume vol2 ?");
        assertEquals("vol2", task.get("volume_id").asText());
        assertEquals("is1", task.get("image_storage_id").asText());
    }

    @Test
    void deletesAnExternalVolumeOfItsImageStorage() throws Exception {
        // External volumes use the same question wording and volume_id key as volumes, under their
        // own task type.
        JsonNode task = delete("evol1", "evolume_delete", "Delete volume evol1 ?");
        assertEquals("evol1", task.get("volume_id").asText());
        assertEquals("is1", task.get("image_storage_id").asText());
    }

    @Test
    void aDeleteAnsweredCancelSendsNothing() throws Exception {
        int before = count("volume_delete");
        choose(select(storage, item(storage, "vol1")), "Delete");
        confirmed(false);
        // An empty action is run through fx before counting, so a task sent after the refusal has
        // a chance to appear in the count.
        fx(() -> { });
        assertEquals(before, count("volume_delete"));
    }
}

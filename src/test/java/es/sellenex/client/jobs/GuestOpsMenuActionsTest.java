/*
 * Checks the guest menu entries that act at once or after a Confirm dialog: which entries are
 * enabled for a running guest, a stopped guest in a pool, an unassigned guest and a clone; the
 * arguments given to the SPICE viewer; and the delete and unassign tasks. A plain guest's delete
 * asks two questions in turn, one for the guest and one for its disk images, each answered through
 * the answer helper. settle lets the FX thread finish queued work before counts show that no extra
 * task was sent.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Console, delete and unassign straight from the guest menus of the datacenter tree. */
class GuestOpsMenuActionsTest {

    @BeforeAll
    static void start() throws Exception {
        login(false);
    }

    /** Checks the question of the Confirm dialog that is opening, then answers it. */
    private static void answer(String question, boolean accept) throws Exception {
        // The stage is fetched before answering, so the test can wait for that same window to
        // close before a second question is looked for.
        Stage dialog = window("Confirm");
        assertEquals(question, confirmed(accept));
        waitFor("Confirm closed", () -> !dialog.isShowing());
    }

    /** Waits until the FX thread has run everything queued before, the menu handlers included. */
    private static void settle() throws Exception {
        fx(() -> null);
        fx(() -> null);
    }

    @Test
    void menuEntriesFollowTheGuestStateAndPool() throws Exception {
        // Running vm1 cannot be copied, deleted or moved between pools, but offers migrate, media,
        // tools and console.
        ContextMenu running = menuOf("vm1");
        for (String e : new String[] {"Copy", "Delete", "Assign Pool", "Unassign Pool"}) {
            assertTrue(disabled(running, e), "vm1 " + e);
        }
        for (String e : new String[] {"Migrate", "Change media", "Insert Tools", "Open Console"}) {
            assertFalse(disabled(running, e), "vm1 " + e);
        }
        // Stopped vm2, which is in a pool, has the entries that need a running guest off, Assign
        // Pool off, and Delete and Unassign Pool on.
        ContextMenu stopped = menuOf("vm2");
        for (String e : new String[] {"Migrate", "Change media", "Insert Tools", "Open Console", "Assign Pool"}) {
            assertTrue(disabled(stopped, e), "vm2 " + e);
        }
        assertFalse(disabled(stopped, "Delete"));
        assertFalse(disabled(stopped, "Unassign Pool"));
        // vm3 has no pool, so the pool entries are the other way round; clone1 cannot be deleted.
        ContextMenu unassigned = menuOf("vm3");
        assertFalse(disabled(unassigned, "Assign Pool"));
        assertTrue(disabled(unassigned, "Unassign Pool"));
        assertTrue(disabled(menuOf("clone1"), "Delete"));
    }

    /** The SPICE viewer starts on the host, port and password GET guests/vm1 gives. */
    @Test
    void openConsoleStartsTheViewerOnTheGuestsHostPortAndPassword() throws Exception {
        // The expected arguments are read from the server's own answer for vm1, not written into
        // the test.
        JsonNode guest = get("guests/vm1");
        choose(menuOf("vm1"), "Open Console");
        // viewer returns the arguments the viewer was started with: -h host, -p port, -w password,
        // in that order.
        assertEquals(List.of("-h", guest.path("current_host_address").asText(), "-p", guest.path("spice_port").asText(),
                "-w", guest.path("password").asText()), viewer());
    }

    @Test
    void deleteGuestWithItsImagesSendsTheGuestDeleteThenOneImageDeletePerDisk() throws Exception {
        int guests = count("guest_delete");
        int images = count("image_delete");
        choose(menuOf("vm2"), "Delete");
        // The guest question comes first and the image question second; both answered Yes.
        answer("Delete guest vm2 ?", true);
        answer("Delete disk images associated to vm2 ?", true);
        assertEquals("vm2", newTask("guest_delete", guests).get("guest_id").asText());
        // One image_delete names the guest's image, its image storage and its volume.
        JsonNode image = newTask("image_delete", images);
        assertEquals("vm2-disk", image.get("image_id").asText());
        assertEquals("is1", image.get("image_storage_id").asText());
        assertEquals("vol2", image.get("volume_id").asText());
        // After settle the count must have risen by exactly one, so vm2's single disk led to a
        // single image delete.
        settle();
        assertEquals(images + 1, count("image_delete"));
    }

    @Test
    void deleteAnsweredNoSendsNothingOrOnlyTheGuestDelete() throws Exception {
        int guests = count("guest_delete");
        int images = count("image_delete");
        choose(menuOf("vm2"), "Delete");
        // Answering No to the first question sends nothing, not even the guest delete.
        answer("Delete guest vm2 ?", false);
        settle();
        assertEquals(guests, count("guest_delete"));

        choose(menuOf("vm2"), "Delete");
        answer("Delete guest vm2 ?", true);
        // Yes and then No sends the guest delete but no image delete.
        answer("Delete disk images associated to vm2 ?", false);
        assertEquals("vm2", newTask("guest_delete", guests).get("guest_id").asText());
        settle();
        assertEquals(images, count("image_delete"));
    }

    @Test
    void deleteTemplateOrCloneAsksOnceAndSendsOnlyTheGuestDelete() throws Exception {
        int images = count("image_delete");
        // Templates and clones ask one question, worded for their kind, and never send image
        // deletes.
        for (String[] run : new String[][] {{"tpl1", "Delete template tpl1 ?"},
                {"clone-stopped", "Delete clone clone-stopped ?"}}) {
            int guests = count("guest_delete");
            choose(menuOf(run[0]), "Delete");
            answer(run[1], true);
            assertEquals(run[0], newTask("guest_delete", guests).get("guest_id").asText());
        }
        settle();
        assertEquals(images, count("image_delete"));
    }

    @Test
    void unassignPoolSendsTheUnassignAction() throws Exception {
        // Unassign Pool sends its action straight away, with no dialog to answer.
        int before = count("guest_action");
        choose(menuOf("vm2"), "Unassign Pool");
        JsonNode task = newTask("guest_action", before);
        assertEquals("vm2", task.get("guest_id").asText());
        assertEquals("unassign", task.get("action").asText());
    }
}

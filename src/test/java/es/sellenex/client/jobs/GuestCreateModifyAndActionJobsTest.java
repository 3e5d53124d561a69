/*
 * Works the guest menus of the datacenter tree: the Modify wizard for a plain guest and for a
 * clone, the power, boot and convert entries, and the More menu of the Guest Info tab. Entries
 * must be disabled for guests whose state they do not fit, and each enabled one must post a
 * guest_action or guest_modify task with the expected values. Each task is found by newTask from a
 * count taken just before acting; the action helper wraps that count, the menu choice and the
 * guest_id check into one call.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import es.sellenex.client.wizard.WizardDialog;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Guests, clones and templates changed from their menus in the datacenter tree. */
class GuestCreateModifyAndActionJobsTest {

    @BeforeAll
    static void start() throws Exception {
        // Runs once for the class; every test then works against the same logged-in program.
        login(false);
    }

    /** Chooses the entry on the guest's menu and returns the guest_action task it sent. */
    private static JsonNode action(String guest, String entry) throws Exception {
        // The count comes before the menu choice so newTask looks only at tasks sent afterwards;
        // guest_id is checked here, so callers check only the action.
        int before = count("guest_action");
        choose(menuOf(guest), entry);
        JsonNode task = newTask("guest_action", before);
        assertEquals(guest, task.get("guest_id").asText());
        return task;
    }

    @Test
    void modifyGuestStartsFromTheGuestAndSendsTheChangesWithTheExistingDevices() throws Exception {
        // Modify is off for running vm1 and for clone1, while stopped vm2 offers it.
        assertTrue(disabled(menuOf("vm1"), "Modify"));
        assertTrue(disabled(menuOf("clone1"), "Modify"));
        int before = count("guest_modify");
        choose(menuOf("vm2"), "Modify");
        WizardDialog wizard = wizardPastHelp("Modify Guest Wizard");
        // The page opens with the guest's current value, one socket.
        assertEquals("1", fx(() -> ((TextField) wizard.lookup("#textFieldSockets")).getText()));
        // Shown again after Back, the page keeps the host picked and lists the network once.
        fx(() -> ((ComboBox<String>) wizard.lookup("#comboPreferredHost")).getSelectionModel().select("host1"));
        // Back and then Next show the page again; the chosen host must be kept, and the single
        // network row must not be added a second time.
        fx(() -> wizard.getPriorButton().fire());
        next(wizard);
        assertEquals("host1", fx(() -> ((ComboBox<String>) wizard.lookup("#comboPreferredHost")).getValue()));
        assertEquals(1, fx(() -> ((TableView<?>) wizard.lookup("#tableView")).getItems().size()));
        type(wizard, "textFieldSockets", "2");
        type(wizard, "textFieldCores", "4");
        type(wizard, "textFieldDescription", "Build box");
        next(wizard);
        // The disk page lists the guest's existing disk once.
        assertEquals(1, fx(() -> ((TableView<?>) wizard.lookup("#tableView")).getItems().size()));
        // The next two pages are passed with their values unchanged.
        next(wizard);
        next(wizard);
        fx(() -> ((ComboBox<String>) wizard.lookup("#comboBox")).getSelectionModel().select("ms1"));
        tickElement(wizard.lookup("#selectTableView"), "debian-7.iso");
        next(wizard);
        finish(wizard);

        JsonNode task = newTask("guest_modify", before);
        assertEquals("vm2", task.get("guest_id").asText());
        assertEquals(2, task.get("sockets").asInt());
        assertEquals(4, task.get("cores").asInt());
        assertEquals("Build box", task.get("description").asText());
        assertEquals("host1", task.get("preferred_host").asText());
        // audio_drv arrives as ac97 although the test never touches the audio setting.
        assertEquals("ac97", task.get("audio_drv").asText());
        // The existing disk keeps devnum 0 and the newly ticked ISO follows it with devnum 1.
        assertEquals("vm2-disk", task.get("disk_list").get(0).get("image_id").asText());
        assertEquals("0", task.get("disk_list").get(0).get("devnum").asText());
        assertEquals("debian-7.iso", task.get("iso_list").get(0).get("filename").asText());
        assertEquals("1", task.get("iso_list").get(0).get("devnum").asText());
    }

    @Test
    void modifyCloneKeepsItsDisksOutOfTheTask() throws Exception {
        int before = count("guest_modify");
        // A clone opens its own wizard, with a different title.
        choose(menuOf("clone-stopped"), "Modify");
        WizardDialog wizard = wizardPastHelp("Modify Cloned Guest Wizard");
        type(wizard, "textFieldCores", "2");
        next(wizard);
        // On the disk page a clone shows this notice and its disk table is disabled.
        assertTrue(fx(() -> button(wizard, "Cloned guests disks can not be modified. \n\nA cloned guest inherits "
                + "disk list from the original guest.").isVisible()));
        assertTrue(fx(() -> wizard.lookup("#tableView").isDisabled()));
        next(wizard);
        next(wizard);
        next(wizard);
        finish(wizard);

        JsonNode task = newTask("guest_modify", before);
        assertEquals("clone-stopped", task.get("guest_id").asText());
        assertEquals(2, task.get("cores").asInt());
        // disk_list is still sent, but empty, for a clone.
        assertEquals(0, task.get("disk_list").size());
    }

    @Test
    void powerActionsAreOfferedByStateAndSendTheirAction() throws Exception {
        // Stopped vm2 must have all five entries disabled; each entry's name is the message of its
        // own assertion, so a failure says which entry.
        ContextMenu stopped = menuOf("vm2");
        for (String entry : new String[] {"Send Shutdown", "Pause", "Suspend", "Resume", "Restore"}) {
            assertTrue(disabled(stopped, entry), entry);
        }
        // The menu text "Start once" becomes the action startonce.
        assertEquals("start", action("vm2", "Start").get("action").asText());
        assertEquals("startonce", action("vm2", "Start once").get("action").asText());

        ContextMenu running = menuOf("vm1");
        // Running vm1 has the start and resume entries disabled and offers shutdown, pause and
        // suspend.
        for (String entry : new String[] {"Start", "Start once", "Resume", "Restore"}) {
            assertTrue(disabled(running, entry), entry);
        }
        assertEquals("shutdown", action("vm1", "Send Shutdown").get("action").asText());
        assertEquals("pause", action("vm1", "Pause").get("action").asText());
        assertEquals("suspend", action("vm1", "Suspend").get("action").asText());

        // A paused guest enables Resume and a suspended one Restore.
        assertFalse(disabled(menuOf("vm-paused"), "Resume"));
        assertEquals("resume", action("vm-paused", "Resume").get("action").asText());
        assertFalse(disabled(menuOf("vm-suspended"), "Restore"));
        assertEquals("restore", action("vm-suspended", "Restore").get("action").asText());

        int before = count("guest_action");
        // Force Shutdown asks first; answered No, confirmed returns the question shown, and the
        // entry is chosen again to answer Yes, which sends the action stop.
        choose(menuOf("vm1"), "Force Shutdown");
        assertEquals("Force shutdown to vm1 ?\nCurrent guest state will be lost", confirmed(false));
        choose(menuOf("vm1"), "Force Shutdown");
        confirm(true);
        assertEquals("stop", newTask("guest_action", before).get("action").asText());
        // Exactly one more guest_action than before shows that the refused first attempt sent
        // nothing.
        assertEquals(before + 1, count("guest_action"));
    }

    /** The Guest Info tab's "More" menu, opened as a click does, sends the item's action for the guest shown. */
    @Test
    void theGuestInfoMoreMenuSendsItsActionForTheGuestShown() throws Exception {
        // menuOf is called only for its effect here; the More menu later acts for vm1, the guest
        // it was given.
        menuOf("vm1");
        MenuButton more = main("btnGuestInfoMenu");
        // The button is used only once it belongs to a scene and is visible, that is once the
        // Guest Info tab shows it.
        waitFor("Guest Info tab", () -> more.getScene() != null && more.isVisible());
        // show opens the dropdown as a click would, and shownMenu returns the menu that is open.
        fx(() -> more.show());
        ContextMenu shown = shownMenu();
        MenuItem suspend = fx(() -> shown.getItems().stream().filter(i -> "btnGuestInfoSuspend".equals(i.getId()))
                .findFirst().orElse(null));
        assertNotNull(suspend, "Suspend in the More menu");
        int before = count("guest_action");
        // The menu is hidden before the item fires, and the firing goes through later, as clicks
        // on items are elsewhere.
        fx(() -> shown.hide());
        later(suspend::fire);
        JsonNode task = newTask("guest_action", before);
        assertEquals("vm1", task.get("guest_id").asText());
        assertEquals("suspend", task.get("action").asText());
    }

    @Test
    void bootDeviceAndConversionSendTheirAction() throws Exception {
        // Each boot entry sends boot_from: followed by its device, hd, cdrom or network.
        assertEquals("boot_from:hd", action("vm2", "Hard Disk").get("action").asText());
        assertEquals("boot_from:cdrom", action("vm2", "Cd-Rom").get("action").asText());
        assertEquals("boot_from:network", action("vm2", "Network").get("action").asText());

        // Convert is off for running vm1; it turns guest vm2 into a template and template tpl1
        // back into a guest.
        assertTrue(disabled(menuOf("vm1"), "Convert"));
        assertEquals("convert_to:template", action("vm2", "Convert").get("action").asText());
        assertEquals("convert_to:guest", action("tpl1", "Convert").get("action").asText());
    }
}

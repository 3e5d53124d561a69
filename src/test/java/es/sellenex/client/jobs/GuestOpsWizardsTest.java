/*
 * Opens the guest wizards from the datacenter tree menus (clone, copy, migrate, change media,
 * insert tools, assign pool) and checks the task each one posts. Every test first shows that
 * Finish stays off for a missing or invalid choice, then makes a valid one and reads the new task
 * with newTask from a count taken just before finishing. In the clone and copy wizards text fields
 * are taken in their order in the dialog: field 0 is the new name and field 1 the description.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.TreeBaseObject;

import java.util.List;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The guest wizards opened from the datacenter tree and the tasks they send. */
class GuestOpsWizardsTest {

    @BeforeAll
    static void start() throws Exception {
        login(false);
    }

    /** Chooses the entry on the guest's menu and returns its wizard, past the help page. */
    private static WizardDialog open(String guest, String entry, String title) throws Exception {
        // Chooses the entry on the guest's menu and returns the wizard it opens, once past its
        // help page.
        choose(menuOf(guest), entry);
        return wizardPastHelp(title);
    }

    @Test
    void cloneRefusesAnEmptyOrUsedNameThenSendsTheCloneWithTheTemplateUuid() throws Exception {
        WizardDialog wizard = open("tpl1", "Clone", "Clone Guest Wizard");
        List<TextField> fields = fx(() -> nodes(wizard, TextField.class));
        // A name already used by a guest, and then an empty name, keep Finish off.
        fx(() -> fields.get(0).setText("VM1"));
        assertTrue(finishOff(wizard));
        assertTrue(fx(() -> button(wizard, "Name used by another guest").isVisible()));
        fx(() -> fields.get(0).setText(""));
        assertTrue(finishOff(wizard));

        int before = count("guest_clone");
        fx(() -> {
            fields.get(0).setText("desk2");
            fields.get(1).setText("Second desktop");
            ((CheckBox) button(wizard, "Copy uuid")).setSelected(true);
        });
        // With Copy uuid ticked, the clone task carries a uuid instead of an empty value.
        finish(wizard);
        JsonNode task = newTask("guest_clone", before);
        assertEquals("tpl1", task.get("guest_id").asText());
        assertEquals("desk2", task.get("clone_id").asText());
        assertEquals("Second desktop", task.get("description").asText());
        // The uuid expected for template tpl1.
        assertEquals("8f0c3b1e-0000-4000-8000-000000000003", task.get("copy_uuid").asText());
    }

    @Test
    void copySendsSourceAndNewNameAndNoUuidWhenTheBoxIsLeftClear() throws Exception {
        WizardDialog wizard = open("vm2", "Copy", "Copy Guest Wizard");
        List<TextField> fields = fx(() -> nodes(wizard, TextField.class));
        // Copying under the name of an existing guest, tpl1, keeps Finish off.
        fx(() -> fields.get(0).setText("tpl1"));
        assertTrue(finishOff(wizard));

        int before = count("guest_copy");
        fx(() -> {
            fields.get(0).setText("vm2-copy");
            fields.get(1).setText("Copy of vm2");
        });
        finish(wizard);
        JsonNode task = newTask("guest_copy", before);
        assertEquals("vm2", task.get("src_guest_id").asText());
        assertEquals("vm2-copy", task.get("dst_guest_id").asText());
        assertEquals("Copy of vm2", task.get("description").asText());
        // With Copy uuid left clear the key is still sent, as an empty string.
        assertEquals("", task.get("copy_uuid").asText());
    }

    @Test
    void migrateOffersTheOtherHostsOfThePoolOrAllOtherHostsForTheManager() throws Exception {
        // The same entry opens a guest wizard for vm1 and a manager wizard for manager, each with
        // its own title.
        for (String[] run : new String[][] {{"vm1", "Migrate Guest Wizard"}, {"manager", "Migrate Manager Wizard"}}) {
            WizardDialog wizard = open(run[0], "Migrate", run[1]);
            @SuppressWarnings("unchecked")
            ListView<Object> hosts = fx(() -> (ListView<Object>) wizard.lookup("#listView"));
            // Only one host is offered, since host1, which runs the guest, is left out; selecting
            // index 0 then sends host2.
            assertEquals(1, fx(() -> hosts.getItems().size()), run[0] + ": host1 runs it");
            assertTrue(finishOff(wizard));

            int before = count("guest_migrate");
            fx(() -> hosts.getSelectionModel().clearAndSelect(0));
            finish(wizard);
            JsonNode task = newTask("guest_migrate", before);
            assertEquals(run[0], task.get("guest_id").asText());
            assertEquals("host2", task.get("host_id").asText());
        }
    }

    @Test
    void changeMediaSendsTheFileChosenFromAMediaStorage() throws Exception {
        WizardDialog wizard = open("vm1", "Change media", "Change Media Wizard");
        // The ISO row with its Change button is polled for, since it is not there when the wizard
        // first shows.
        waitFor("iso row", () -> button(wizard, "Change") != null);
        assertTrue(finishOff(wizard));
        click(wizard, "Change");
        // Combo 0 lists the media storages; choosing ms1 fills the file table.
        ComboBox<String> storages = combo(wizard, 0);
        fx(() -> storages.getSelectionModel().select("ms1"));
        @SuppressWarnings("unchecked")
        TableView<CheckBoxElement<FileInfo>> files = fx(() -> nodes(wizard, TableView.class).stream()
                .filter(t -> !t.getItems().isEmpty() && t.getItems().get(0) instanceof CheckBoxElement)
                .findFirst().get());
        fx(() -> files.getItems().stream()
                .filter(f -> f.getElement().getFilepath().equals("guest-tools.iso"))
                .findFirst().get().selectedProperty().set(true));

        int before = count("guest_change_iso");
        finish(wizard);
        JsonNode task = newTask("guest_change_iso", before);
        assertEquals("vm1", task.get("guest_id").asText());
        // save_change is sent as true without the test touching it, and the ISO goes on device 1.
        assertTrue(task.get("save_change").asBoolean());
        JsonNode iso = task.get("iso_list").get(0);
        assertEquals("ms1", iso.get("media_storage_id").asText());
        assertEquals("guest-tools.iso", iso.get("filename").asText());
        assertEquals("1", iso.get("devnum").asText());
    }

    @Test
    void insertToolsSendsTheChosenCdDevice() throws Exception {
        WizardDialog wizard = open("vm1", "Insert Tools", "Change Media Wizard");
        // Insert Tools uses the Change Media Wizard title; its first table lists the CD devices,
        // and with none selected Finish is off.
        TableView<?> isos = fx(() -> nodes(wizard, TableView.class).get(0));
        assertTrue(finishOff(wizard));

        int before = count("guest_insert_tools");
        fx(() -> isos.getSelectionModel().select(0));
        finish(wizard);
        JsonNode task = newTask("guest_insert_tools", before);
        assertEquals("vm1", task.get("guest_id").asText());
        assertEquals("1", task.get("devnum").asText());
    }

    @Test
    void assignPoolTakesOnlyAPoolForAGuestOfTheUnassignedFolder() throws Exception {
        // vm3 sits in the Unassigned Guest folder of the datacenter tree.
        assertEquals("Unassigned Guest", item(tree("#datacenterTree"), "vm3").getParent().getValue().getId());
        WizardDialog wizard = open("vm3", "Assign Pool", "Assign Pool");
        @SuppressWarnings("unchecked")
        TreeView<TreeBaseObject> pools = fx(() -> (TreeView<TreeBaseObject>) wizard.lookup("#treeView"));
        // The root's first child is a folder of pools; selecting the folder itself keeps Finish
        // off.
        TreeItem<TreeBaseObject> folder = fx(() -> pools.getRoot().getChildren().get(0));
        fx(() -> pools.getSelectionModel().select(folder));
        assertTrue(finishOff(wizard));

        int before = count("guest_action");
        // Selecting pool2 below that folder is what the action assign:pool2 comes from.
        fx(() -> pools.getSelectionModel().select(folder.getChildren().stream()
                .filter(p -> p.getValue().getId().equals("pool2")).findFirst().get()));
        finish(wizard);
        JsonNode task = newTask("guest_action", before);
        assertEquals("vm3", task.get("guest_id").asText());
        assertEquals("assign:pool2", task.get("action").asText());
        // Finishing closes the wizard's window.
        assertFalse(fx(() -> wizard.getScene().getWindow().isShowing()));
    }
}

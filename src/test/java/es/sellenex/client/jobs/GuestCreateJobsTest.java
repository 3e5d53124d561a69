/*
 * Drives the running client's Create Guest wizard page by page and checks the guest_create task it
 * posts. Each read or change of a JavaFX node is wrapped in fx, buttons that open a modal
 * sub-wizard are fired through later, and the test then polls with waitFor until the parent wizard
 * shows what the sub-wizard returned. On each page invalid input is tried first and Next or Finish
 * must stay off (a used or empty name, no pool, three sockets, too much vram, a missing bridge,
 * two VLANs in access mode), then valid values are entered and later found again in the summary
 * page and the posted JSON. A second test opens the wizard from a pool's menu and expects that
 * pool already chosen.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.enumType.GuestOSType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A guest created through every page of its wizard, with its disk and network sub-wizards. */
class GuestCreateJobsTest {

    @BeforeAll
    static void start() throws Exception {
        // Runs once for the class; both tests then work in the same logged-in program and see the
        // same server data.
        login(false);
    }

    /** Clicks a button whose handler opens a modal sub-wizard. */
    private static void clickLater(Node root, String text) throws Exception {
        // The lookup runs inside fx, but the firing goes through later, unlike click; the caller's
        // next step is wizardPastHelp, which looks for the dialog this click opens.
        ButtonBase b = fx(() -> (ButtonBase) button(root, text));
        later(b::fire);
    }

    /** Selects, as a click would, the item of the page's tree that holds the object with that id. */
    @SuppressWarnings("unchecked")
    private static void pick(WizardDialog wizard, String id) throws Exception {
        TreeView<TreeBaseObject> tree = fx(() -> (TreeView<TreeBaseObject>) wizard.lookup("#treeView"));
        // Every ancestor is expanded before selecting, because a TreeView only gives rows to items
        // whose parents are all expanded, and an item without a row cannot be shown as selected.
        TreeItem<TreeBaseObject> item = item(tree, id);
        fx(() -> {
            for (TreeItem<TreeBaseObject> p = item.getParent(); p != null; p = p.getParent()) {
                p.setExpanded(true);
            }
            tree.getSelectionModel().select(item);
            // A layout pass brings the cells up to date with the new selection and expansion, as
            // they would be after a real click.
            tree.layout();
        });
    }

    @SuppressWarnings("unchecked")
    private static List<TaskCreateGuest.GuestNetwork> nics(WizardDialog wizard, String tableId) throws Exception {
        // List.copyOf takes a fixed snapshot of the table's items, but the GuestNetwork elements
        // are the same objects the table holds; that is why a change made later through Modify is
        // seen on a row taken from here.
        return fx(() -> List.copyOf(((TableView<TaskCreateGuest.GuestNetwork>) wizard.lookup("#" + tableId)).getItems()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void createGuestGoesThroughEveryPageAndSendsTheValuesEntered() throws Exception {
        // The number of guest_create tasks before the wizard opens is what newTask is given at the
        // end to find the task this test sends.
        int before = count("guest_create");
        // The menu item is fired through later because its handler opens the wizard.
        later(menu("Guest...")::fire);
        WizardDialog wizard = wizardPastHelp("Create Guest Wizard");

        TextField name = fx(() -> nodes(wizard, TextField.class).get(0));
        fx(() -> name.setText("VM1"));
        // A name another guest already has keeps Next off and shows the notice, checked next; an
        // empty name keeps Next off as well.
        assertTrue(nextOff(wizard));
        assertTrue(fx(() -> button(wizard, "Name used by another guest").isVisible()));
        fx(() -> name.setText(""));
        assertTrue(nextOff(wizard));
        fx(() -> name.setText("web9"));
        fx(() -> ((ComboBox<GuestOSType>) nodes(wizard, ComboBox.class).get(0)).getSelectionModel()
                .select(GuestOSType.WindowsXP));
        next(wizard);

        // With nothing chosen, and then with the Pools folder chosen, Next stays off; only a pool
        // node such as pool1 turns it on.
        assertTrue(nextOff(wizard));
        pick(wizard, "Pools");
        assertTrue(nextOff(wizard));
        pick(wizard, "pool1");
        next(wizard);

        type(wizard, "textFieldSockets", "3");
        assertTrue(nextOff(wizard));
        // check returns the message the page shows; 3 is outside the allowed socket counts 1, 2, 4
        // and 8, while the 2 typed next is inside.
        assertEquals("Socket not in allowed values: [1,2,4,8]", check(wizard));
        type(wizard, "textFieldSockets", "2");
        type(wizard, "textFieldCores", "2");
        type(wizard, "textFieldVram", "64");
        assertTrue(nextOff(wizard));
        // A vram of 64 is refused against the host's maximum, and 4 then passes.
        assertEquals("Vram exceeds maximum available from host", check(wizard));
        type(wizard, "textFieldVram", "4");
        type(wizard, "textFieldDescription", "Web frontend");
        fx(() -> ((ComboBox<String>) wizard.lookup("#comboPreferredHost")).getSelectionModel().select("host1"));
        // The ac97 audio radio is already selected without any action, and the task later carries
        // audio_drv ac97.
        assertTrue(fx(() -> ((RadioButton) wizard.lookup("#audioAc97Rb")).isSelected()));

        // a network interface added, then changed, through its sub-wizard
        clickLater(wizard, "New Interface");
        // Finish stays off and the bridge message is shown until a row of the bridge table is
        // selected.
        WizardDialog nic = wizardPastHelp("Create network interface Wizard");
        assertTrue(finishOff(nic));
        assertEquals("You must select one bridge", check(nic));
        fx(() -> ((TableView<?>) nic.lookup("#tableView")).getSelectionModel().select(0));
        assertFalse(finishOff(nic));
        click(nic, "E1000");
        click(nic, "Access");
        // Access mode with the list "10,20" turns Finish off again, since access mode takes
        // exactly one VLAN; "20" is then accepted.
        assertTrue(finishOff(nic));
        type(nic, "vLanList", "10,20");
        assertTrue(finishOff(nic));
        assertEquals("Only one VLan is supported for access mode", check(nic));
        type(nic, "vLanList", "20");
        finish(nic);
        // The new row reaches the parent's table only after the sub-wizard closes, so the test
        // polls for it.
        waitFor("new interface", () -> ((TableView<?>) wizard.lookup("#tableView")).getItems().size() == 1);
        TaskCreateGuest.GuestNetwork added = nics(wizard, "tableView").get(0);
        assertEquals("br0", added.getBridge());
        // Driver and VLAN mode are enums whose toString gives the lowercase values, e1000 and
        // access here.
        assertEquals("e1000", added.getDriver().toString());
        assertEquals("access", added.getVlan_mode().toString());
        assertEquals("20", added.getVlan_list());

        fx(() -> ((TableView<?>) wizard.lookup("#tableView")).getSelectionModel().select(0));
        clickLater(wizard, "Modify");
        WizardDialog change = wizardPastHelp("Create network interface Wizard");
        // Modify opens the same sub-wizard filled with the selected row's values, here the VLAN
        // list "20".
        assertEquals("20", fx(() -> ((TextField) change.lookup("#vLanList")).getText()));
        click(change, "Trunk");
        type(change, "vLanList", "20,");
        // In trunk mode a list ending in a comma keeps Finish off; "20,30" is accepted.
        assertTrue(finishOff(change));
        type(change, "vLanList", "20,30");
        finish(change);
        // Modify changes the existing GuestNetwork in place, so the row object taken earlier shows
        // trunk once the sub-wizard has applied its values.
        waitFor("changed interface", () -> "trunk".equals(String.valueOf(added.getVlan_mode())));
        assertEquals("20,30", added.getVlan_list());
        next(wizard);

        // disks: one new image through its sub-wizard (its task is checked by the disk image job test), one existing image
        assertTrue(nextOff(wizard));
        clickLater(wizard, "New Image");
        WizardDialog image = wizardPastHelp("Create Disk Image Wizard");
        pick(image, "vol1");
        next(image);
        List<TextField> imageFields = fx(() -> nodes(image, TextField.class));
        // Field 0 holds the image name that comes back as image_id in the task; field 1 is set to
        // "2".
        fx(() -> imageFields.get(1).setText("2"));
        fx(() -> imageFields.get(0).setText("web9-disk"));
        finish(image);
        // Next turning on is the sign that the new image has reached the disk table.
        waitFor("new image", () -> !wizard.getNextButton().isDisabled());

        clickLater(wizard, "Existing image");
        WizardDialog existing = wizardPastHelp("Select Disk Image");
        // Finish is off until an image is picked in the tree.
        assertTrue(finishOff(existing));
        pick(existing, "spare-disk");
        finish(existing);
        // Two rows are expected: the new image and the existing one.
        waitFor("existing image", () -> ((TableView<?>) wizard.lookup("#tableView")).getItems().size() == 2);
        next(wizard);

        // The direct disk page takes storage ds1 and its physical disk pd12; the media page then
        // takes storage ms1 and the ISO.
        fx(() -> ((ComboBox<String>) wizard.lookup("#comboBox")).getSelectionModel().select("ds1"));
        tickElement(wizard.lookup("#selectTableView"), "pd12");
        next(wizard);
        fx(() -> ((ComboBox<String>) wizard.lookup("#comboBox")).getSelectionModel().select("ms1"));
        tickElement(wizard.lookup("#selectTableView"), "guest-tools.iso");
        next(wizard);

        assertEquals("web9", fx(() -> ((Label) wizard.lookup("#labelId")).getText()));
        // The vCPU label shows sockets times cores, 2 × 2 = 4, followed by a space, and the vram
        // label shows the 4 typed earlier, also with a trailing space.
        assertEquals("4 ", fx(() -> ((Label) wizard.lookup("#labelVcpus")).getText()));
        assertEquals("4 ", fx(() -> ((Label) wizard.lookup("#labelVram")).getText()));
        TableView<?> summary = fx(() -> (TableView<?>) wizard.lookup("#networkTableView"));
        // Column 0 of the summary's network table holds the interface name, eth0 for the first
        // one, and column 4 holds its VLAN list.
        assertEquals("eth0", fx(() -> summary.getColumns().get(0).getCellData(0)));
        assertEquals("20,30", fx(() -> summary.getColumns().get(4).getCellData(0)));
        finish(wizard);

        JsonNode task = newTask("guest_create", before);
        assertEquals("web9", task.get("guest_id").asText());
        assertEquals("pool1", task.get("pool_id").asText());
        assertEquals(2, task.get("sockets").asInt());
        assertEquals(2, task.get("cores").asInt());
        assertEquals("Web frontend", task.get("description").asText());
        assertEquals("host1", task.get("preferred_host").asText());
        assertEquals("ac97", task.get("audio_drv").asText());
        // Device numbers run on across the lists in the order images, direct disks, ISOs:
        // web9-disk 0 on the ide bus, spare-disk 1, pd12 2 and the ISO 3.
        JsonNode disks = task.get("disk_list");
        assertEquals(2, disks.size());
        assertEquals("web9-disk", disks.get(0).get("image_id").asText());
        assertEquals("0", disks.get(0).get("devnum").asText());
        assertEquals("ide", disks.get(0).get("bus").asText());
        assertEquals("spare-disk", disks.get(1).get("image_id").asText());
        // The existing image carries its volume, vol1, in volume_id.
        assertEquals("vol1", disks.get(1).get("volume_id").asText());
        assertEquals("1", disks.get(1).get("devnum").asText());
        JsonNode direct = task.get("direct_disk_list").get(0);
        assertEquals("pd12", direct.get("physical_disk_id").asText());
        assertEquals("ds1", direct.get("direct_storage_id").asText());
        assertEquals("2", direct.get("devnum").asText());
        JsonNode iso = task.get("iso_list").get(0);
        assertEquals("guest-tools.iso", iso.get("filename").asText());
        assertEquals("ms1", iso.get("media_storage_id").asText());
        assertEquals("3", iso.get("devnum").asText());
    }

    @Test
    void newGuestFromAPoolHasThatPoolChosen() throws Exception {
        // Opened from pool2's own menu rather than the main menu.
        choose(menuOf("pool2"), "New Guest");
        WizardDialog wizard = wizardPastHelp("Create Guest Wizard");
        fx(() -> nodes(wizard, TextField.class).get(0).setText("desk9"));
        next(wizard);
        // Next is already on at the pool page, since pool2 is selected before the user picks
        // anything.
        assertFalse(nextOff(wizard));
        assertEquals("pool2", fx(() -> ((TreeBaseObject) ((TreeView<?>) wizard.lookup("#treeView"))
                .getSelectionModel().getSelectedItem().getValue()).getId()));
        // The wizard is cancelled, not finished.
        fx(() -> wizard.getCancelButton().fire());
    }
}

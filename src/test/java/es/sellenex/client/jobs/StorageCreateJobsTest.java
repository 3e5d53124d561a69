/*
 * Drives the storage tree of the running client to open each storage create wizard, walks its
 * pages with the shared StorageSteps helpers, and checks the JSON task the wizard sends. Each
 * create test reads count(type) before opening the wizard and passes that figure to newTask, so
 * the assertions read the task that follows it. The refusal tests compare the same counts before
 * and after, to show that no task was sent. One login in the @BeforeAll and the storage tree field
 * are shared by all tests, so every wizard is opened from the same tree. The connection helper
 * fills the media storage connection page and forces the IP check.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.StorageSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.TreeBaseObject;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TreeView;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The storage create wizards opened from the storage tree, and their page rules. */
class StorageCreateJobsTest {

    /**
     * Storage tree of the main window, looked up once after login and used by every test to find
     * and select items by id.
     */
    static TreeView<TreeBaseObject> storage;

    @BeforeAll
    static void start() throws Exception {
        login(false);
        storage = tree("#storageTree");
    }

    /**
     * Selects the tree item with that id, chooses the menu entry on it and returns the wizard with
     * that title. itemId may be a heading text such as Image Storages or an object id such as is2.
     */
    static WizardDialog open(String itemId, String entry, String title) throws Exception {
        choose(select(storage, item(storage, itemId)), entry);
        return wizard(title);
    }

    @Test
    void createsAnImageStorageOnTheHostsTicked() throws Exception {
        // Count of istorage_create tasks so far, passed to newTask below so the task read is the
        // one this wizard sends.
        int before = count("istorage_create");
        WizardDialog w = open("Image Storages", "New Image Storage", "Create Image Storage Wizard");
        toPage(w, "Enter Name");
        type(w, 0, "is3");
        toPage(w, "Select Hosts");
        // With both hosts ticked, host_list carries them comma-joined as host1,host2.
        tick(w, "host1");
        tick(w, "host2");
        finish(w);

        JsonNode task = newTask("istorage_create", before);
        assertEquals("is3", task.get("istorage_id").asText());
        assertEquals("host1,host2", task.get("host_list").asText());
        closed(w);
    }

    @Test
    void createsAMediaStorageWithItsConnection() throws Exception {
        int before = count("mstorage_create");
        WizardDialog w = open("Media Storages", "New Media Storage", "Create Media Storage Wizard");
        toPage(w, "Enter Name");
        type(w, 0, "ms3");
        toPage(w, "Select Hosts");
        tick(w, "host2");
        toPage(w, "Enter Connection Data");
        // IP, path, user and password go into the page's four text fields in that order, and come
        // back as ip_address, path, username and password.
        connection(w, "192.168.1.25", "/export/iso2", "iso2", "secret");
        finish(w);

        JsonNode task = newTask("mstorage_create", before);
        assertEquals("ms3", task.get("media_storage_id").asText());
        assertEquals("host2", task.get("host_list").asText());
        assertEquals("192.168.1.25", task.get("ip_address").asText());
        assertEquals("/export/iso2", task.get("path").asText());
        assertEquals("iso2", task.get("username").asText());
        assertEquals("secret", task.get("password").asText());
        closed(w);
    }

    @Test
    void createsADirectStorage() throws Exception {
        int before = count("dstorage_create");
        WizardDialog w = open("Direct Storages", "New Direct Storage", "Create Direct Storage Wizard");
        toPage(w, "Enter Name");
        type(w, 0, "ds2");
        toPage(w, "Select Hosts");
        tick(w, "host1");
        finish(w);

        JsonNode task = newTask("dstorage_create", before);
        assertEquals("ds2", task.get("dstorage_id").asText());
        assertEquals("host1", task.get("host_list").asText());
        closed(w);
    }

    @Test
    void createsAVolumeOnTwoFreeDisksAfterTheFormatWarning() throws Exception {
        int before = count("volume_create");
        // Adds disk pd8, with an empty volume_id, to the disks of is2 before the wizard opens, so
        // the second list offers it beside pd7.
        standIn.editData(d -> ((ObjectNode) d.get("imagestorages/is2")).withArray("disks").addObject().put("volume_id", "")
                .put("product_number", "SSD850").put("physical_disk_id", "pd8").put("vendor", "Samsung").put("host_device", "/dev/sdk"));
        WizardDialog w = open("is2", "New Volume", "Create Volume Wizard");
        toPage(w, "Enter Name");
        assertTrue(fx(() -> w.getPriorButton().isDisabled()), "storage chosen in the tree is kept");
        type(w, 0, "vol3");
        // The page id carries a trailing space, and toPage compares ids exactly, so the title must
        // keep it.
        toPage(w, "Select Disks ");
        tick(w, "#listView", "pd6");
        // The secondary disk is the one ticked last.
        tick(w, "#secondListView", "pd8");
        tick(w, "#secondListView", "pd7");
        finish(w);
        // Finish first raises the format warning; confirmed(true) accepts it and returns its text,
        // which is checked before the task is read.
        assertEquals("The selected disks will be formatted and all their data will be lost. Continue?",
                confirmed(true));

        JsonNode task = newTask("volume_create", before);
        assertEquals("vol3", task.get("volume_id").asText());
        assertEquals("is2", task.get("image_storage_id").asText());
        assertEquals("pd6", task.get("primary_disk_id").asText());
        assertEquals("pd7", task.get("secondary_disk_id").asText());
        closed(w);
    }

    @Test
    void createsAnExternalVolumeOnAMountPoint() throws Exception {
        int before = count("evolume_create");
        WizardDialog w = open("is1", "New External Volume", "Create External Volume Wizard");
        toPage(w, "Enter Name");
        type(w, 0, "evol2");
        toPage(w, "Enter Mount Point");
        // The mount point page has one text field, so index 0 now addresses it rather than the
        // name field.
        type(w, 0, "/mnt/external2");
        finish(w);

        JsonNode task = newTask("evolume_create", before);
        assertEquals("evol2", task.get("volume_id").asText());
        assertEquals("/mnt/external2", task.get("mount_point").asText());
        assertEquals("is1", task.get("image_storage_id").asText());
        closed(w);
    }

    /** Name pages: Next stays off for no name and for a name in use (any case); host pages: Finish needs a host. */
    @Test
    void storageWizardsRefuseAnEmptyOrUsedNameAndNoHost() throws Exception {
        // Each row holds the tree item, menu entry, wizard title, a name in use written in another
        // case, and the message that name raises.
        String[][] wizards = {
            {"Image Storages", "New Image Storage", "Create Image Storage Wizard", "IS1", "Name used by another Image Storage"},
            {"Media Storages", "New Media Storage", "Create Media Storage Wizard", "Ms2", "Name used by another Media Storage"},
            {"Direct Storages", "New Direct Storage", "Create Direct Storage Wizard", "DS1", "Name used by another direct storage"},
        };
        // Sum of the three create counts, compared at the end to show that no wizard in the loop
        // sent a task.
        int sent = count("istorage_create") + count("mstorage_create") + count("dstorage_create");
        for (String[] c : wizards) {
            WizardDialog w = open(c[0], c[1], c[2]);
            toPage(w, "Enter Name");
            // Next is off on the name page before anything is typed.
            assertTrue(nextOff(w), c[2]);
            type(w, 0, c[3]);
            assertTrue(nextOff(w), c[2] + " " + c[3]);
            assertShows(labels(w), c[4]);
            // Clearing the field after the used-name refusal must keep Next off.
            type(w, 0, "");
            assertTrue(nextOff(w), c[2] + " empty");
            type(w, 0, "new1");
            assertFalse(nextOff(w), c[2] + " new1");
            toPage(w, "Select Hosts");
            tick(w, "host1");
            // The second tick unticks host1 and leaves no host, so Finish and Next must both be
            // off.
            tick(w, "host1");
            assertTrue(finishOff(w) && nextOff(w), c[2] + " no host");
            // Cancel closes the wizard without a task, so the next pass can open another wizard
            // from the tree.
            cancel(w);
        }
        assertEquals(sent, count("istorage_create") + count("mstorage_create") + count("dstorage_create"));
    }

    /** The connection page: the IP is checked when it loses focus; path must be absolute; nothing may be empty. */
    @Test
    void mediaStorageConnectionPageRefusesABadIpARelativePathAndEmptyFields() throws Exception {
        WizardDialog w = open("Media Storages", "New Media Storage", "Create Media Storage Wizard");
        toPage(w, "Enter Name");
        type(w, 0, "ms4");
        toPage(w, "Select Hosts");
        tick(w, "host1");
        toPage(w, "Enter Connection Data");

        // Only the IP is bad here, while the other three fields are valid, so the IP message alone
        // accounts for Finish being off.
        connection(w, "1::2::3", "/export/x", "user", "pass");
        assertTrue(finishOff(w));
        assertShows(labels(w), "Ip Address not valid");

        connection(w, "192.168.1.26", "export/x", "user", "pass");
        assertTrue(finishOff(w));
        assertShows(labels(w), "Path must starts with '/'");

        connection(w, "192.168.1.26", "/export/x", "user", "");
        assertTrue(finishOff(w));
        assertShows(labels(w), "Empty password not allowed");

        connection(w, "192.168.1.26", "/export/x", "user", "pass");
        assertFalse(finishOff(w));
        // Index 0 is the IP field. setText moves no focus, so the new address is not checked yet.
        type(w, 0, "192.168.1.27");
        assertTrue(finishOff(w), "an IP edited but not yet checked");
        cancel(w);
    }

    /** Volume names may not repeat a volume or an external volume of the storage; only free disks are offered; the format warning can stop it. */
    @Test
    void volumeWizardsRefuseUsedNamesOfferOnlyFreeDisksAndStopOnTheWarning() throws Exception {
        int sent = count("volume_create") + count("evolume_create");
        WizardDialog w = open("is1", "New Volume", "Create Volume Wizard");
        toPage(w, "Enter Name");
        for (String used : new String[] {"VOL1", "evol1"}) {
            type(w, 0, used);
            assertTrue(nextOff(w), used);
            assertShows(labels(w), "Name used by another volume");
        }
        type(w, 0, "vol4");
        toPage(w, "Select Disks ");
        waitFor("disk rows", () -> !w.getScene().lookup("#listView").lookupAll(".list-cell").isEmpty());
        assertEquals("pd5|", rows(w, "#listView"));
        assertTrue(finishOff(w), "no primary disk");
        tick(w, "#listView", "pd5");
        tick(w, "#listView", "pd5");
        assertTrue(finishOff(w), "primary disk unticked");
        tick(w, "#listView", "pd5");
        finish(w);
        confirmed(false);
        assertTrue(fx(() -> w.getScene().getWindow().isShowing()), "wizard stays after the warning is refused");
        cancel(w);

        WizardDialog e = open("is1", "New External Volume", "Create External Volume Wizard");
        toPage(e, "Enter Name");
        type(e, 0, "Vol2");
        assertTrue(nextOff(e));
        type(e, 0, "evol3");
        toPage(e, "Enter Mount Point");
        type(e, 0, "mnt/x");
        assertTrue(finishOff(e));
        assertShows(labels(e), "The mount point must start with /");
        type(e, 0, "");
        assertTrue(finishOff(e));
        assertShows(labels(e), "The mount point cannot be empty");
        cancel(e);
        assertEquals(sent, count("volume_create") + count("evolume_create"));
    }

    /**
     * Fills the connection page; the IP field is left (focus moves on) so that it is checked. Focus moves
     * only in a focused window, and the other test JVM's windows share the display.
     */
    static void connection(WizardDialog w, String ip, String path, String user, String password) throws Exception {
        Node page = page(w);
        Window window = w.getScene().getWindow();
        fx(window::requestFocus);
        waitFor("wizard window focused", window::isFocused);
        fx(() -> {
            // Fields in page order: IP, path, user, password.
            List<TextInputControl> f = nodes(page, TextInputControl.class);
            // Focus goes to the IP field and then to the path field. The IP field loses focus and
            // its check runs; the user and password fields need no focus change.
            f.get(0).requestFocus();
            f.get(0).setText(ip);
            f.get(1).requestFocus();
            f.get(1).setText(path);
            f.get(2).setText(user);
            f.get(3).setText(password);
        });
    }
}

/*
 * Tests the disk image and physical disk jobs reached from the volume and direct storage tables of
 * the main window: creating, copying and deleting images, releasing disks, the info windows and
 * the refusals. A row is found by selecting a tree item, waiting with loaded() until the loading
 * pane hides, and then searching the controller's table for the matching item. The wait is needed
 * because the table rows are replaced while the tabs fill. Create and delete tests bracket the
 * action with count and newTask; refusal tests compare counts or menu state.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.StorageSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.beans.TreeBaseObject;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Disk images of a volume, and the physical disks of a direct storage. */
class StorageImageJobsTest {

    static TreeView<TreeBaseObject> storage;

    @BeforeAll
    static void start() throws Exception {
        login(false);
        storage = tree("#storageTree");
    }

    /** Waits until the tabs of the item selected in the tree are filled (their rows are replaced then). */
    static void loaded() throws Exception {
        waitFor("tabs filled", () -> !MainController.getInstance().getLoadingPane().isVisible());
    }

    /** The row of that image in the images table of the volume selected in the tree. */
    static TableRow<DiskImageInfo> imageRow(String volume, String image) throws Exception {
        select(storage, item(storage, volume));
        loaded();
        TableView<DiskImageInfo> table = MainController.getInstance().getVolumeDiskImageTableView();
        // Both ids must match, so an image of the same name on another volume is not picked.
        return row(table, i -> image.equals(i.getImage_id()) && volume.equals(i.getVolume_id()));
    }

    /** The row of that disk in the disks table of direct storage ds1, selected as a right click does. */
    static TableRow<DiskInfo> diskRow(String disk) throws Exception {
        select(storage, item(storage, "ds1"));
        loaded();
        TableView<DiskInfo> table = MainController.getInstance().getDirectStorageDisksTableView();
        TableRow<DiskInfo> r = row(table, d -> disk.equals(d.getPhysical_disk_id()));
        fx(() -> table.getSelectionModel().select(r.getItem()));
        return r;
    }

    @Test
    void createsADiskImageOnTheVolumeChosenInTheTree() throws Exception {
        int before = count("image_create");
        choose(select(storage, item(storage, "vol1")), "New Disk Image");
        WizardDialog w = wizard("Create Disk Image Wizard");
        toPage(w, "Enter Name");
        type(w, 0, "data-disk");
        // Choosing GB before typing 2 makes the size 2 × 1024 = 2048 MB, the size_mb checked
        // below.
        click(page(w), "GB");
        // Field 1 is the size field; field 0 holds the name.
        type(w, 1, "2");
        finish(w);

        JsonNode task = newTask("image_create", before);
        assertEquals("data-disk", task.get("image_id").asText());
        assertEquals("vol1", task.get("volume_id").asText());
        assertEquals("is1", task.get("image_storage_id").asText());
        assertEquals(2048, task.get("size_mb").asLong());
        closed(w);
    }

    @Test
    void copiesADiskImageToAnotherVolumeOfItsStorage() throws Exception {
        int before = count("image_copy");
        // The copy starts from the row menu of vm1-disk on vol1, which become source_image_id and
        // source_volume_id.
        choose(menu(imageRow("vol1", "vm1-disk")), "Copy Disk Image");
        WizardDialog w = wizard("Copy Disk Image Wizard");
        toPage(w, "Select Volume");
        // vol2 is picked in the wizard's own tree, not in the main window's tree.
        pickVolume(w, "vol2");
        toPage(w, "Enter Name");
        type(w, 0, "vm1-copy");
        finish(w);

        JsonNode task = newTask("image_copy", before);
        assertEquals("vm1-disk", task.get("source_image_id").asText());
        assertEquals("vol1", task.get("source_volume_id").asText());
        assertEquals("vol2", task.get("volume_id").asText());
        assertEquals("vm1-copy", task.get("image_id").asText());
        assertEquals("is1", task.get("image_storage_id").asText());
        closed(w);
    }

    @Test
    void deletesADiskImage() throws Exception {
        int before = count("image_delete");
        choose(menu(imageRow("vol1", "spare-disk")), "Delete");
        assertEquals("Delete spare-disk?", confirmed(true));

        JsonNode task = newTask("image_delete", before);
        assertEquals("spare-disk", task.get("image_id").asText());
        assertEquals("vol1", task.get("volume_id").asText());
        assertEquals("is1", task.get("image_storage_id").asText());
    }

    @Test
    void releasesAPhysicalDisk() throws Exception {
        int before = count("release_disk");
        choose(menu(diskRow("pd11")), "Release");
        assertEquals("Do you really want to release pd11?", confirmed(true));

        assertEquals("pd11", newTask("release_disk", before).get("physical_disk_id").asText());
    }

    /** "Info" first in the menu of the first right click on a disk row and on an image row, or a double click. */
    @Test
    void showsTheDetailsOfADiskAndOfADiskImage() throws Exception {
        select(storage, item(storage, "ds1"));
        loaded();
        // The menu of the first right click on a disk row must list Info before Release.
        ContextMenu diskMenu = rightClick(row(MainController.getInstance().getDirectStorageDisksTableView(),
                d -> "pd12".equals(d.getPhysical_disk_id())));
        assertEquals("Info|Release|", entries(diskMenu));
        choose(diskMenu, "Info");
        Stage disk = window("Disk Info: pd12");
        // Each caption and its value are joined as caption|value|, so each pair is matched as one
        // piece.
        assertShows(texts(disk.getScene().getRoot()), "Product Number|P4000|", "Physical disk ID|pd12|", "Vendor|HP|", "Host Device|/dev/sdj|");
        fx(() -> disk.close());

        for (String[] image : new String[][] {{"vol1", "spare-disk"}, {"evol1", "backup-disk"}}) {
            select(storage, item(storage, image[0]));
            loaded();
            // vol1 is a volume and evol1 an external volume, and each has its own images table.
            ContextMenu imageMenu = rightClick(row("vol1".equals(image[0]) ? MainController.getInstance().getVolumeDiskImageTableView()
                    : MainController.getInstance().getExternalVolumeDiskImageTableView(), i -> image[1].equals(i.getImage_id())));
            assertEquals("Info|Copy Disk Image|Delete|", entries(imageMenu));
            choose(imageMenu, "Info");
            Stage info = window("Disk Image Info: " + image[1]);
            fx(() -> info.close());
        }

        TableRow<DiskImageInfo> image = imageRow("vol1", "vm1-disk");
        // A double click on the row opens the same info window as the Info entry.
        doubleClick(image);
        Stage info = window("Disk Image Info: vm1-disk");
        assertShows(texts(info.getScene().getRoot()), "Size|20480 MB|", "Guest|vm1|", "Volume|vol1|", "Image storage|is1|");
        fx(() -> info.close());
    }

    /** Release is greyed on a disk in no volume; placeholder rows of the images table offer nothing; Cancel sends nothing. */
    @Test
    void refusesReleasingAFreeDiskAndActingOnPlaceholderRows() throws Exception {
        // Each diskRow call reselects ds1 and the row, so the two menus belong to different disks.
        ContextMenu free = menu(diskRow("pd12"));
        assertTrue(disabled(free, "Release"));
        ContextMenu used = menu(diskRow("pd11"));
        assertFalse(disabled(used, "Release"));

        // Only selects vol1 and waits for its table; the returned row is not needed.
        imageRow("vol1", "vm1-disk");
        for (String placeholder : new String[] {"Free", "Not Available"}) {
            // No menu is expected on the Free and Not Available rows of the images table.
            assertNull(menu(row(MainController.getInstance().getVolumeDiskImageTableView(),
                    i -> placeholder.equals(i.getImage_id()))), placeholder);
        }

        int before = count("image_delete");
        choose(menu(imageRow("vol1", "tpl1-disk")), "Delete");
        confirmed(false);
        // An empty fx action runs before the count is compared, giving a late task time to appear.
        fx(() -> { });
        assertEquals(before, count("image_delete"));
    }

    /** Disk image names: not empty, not used on the volume (any case); size above 0 (its message is then replaced by the empty-size one); the volume picked must be one. */
    @Test
    void diskImageWizardsRefuseAUsedNameANullSizeAndANonVolume() throws Exception {
        choose(select(storage, item(storage, "vol1")), "New Disk Image");
        WizardDialog w = wizard("Create Disk Image Wizard");
        toPage(w, "Enter Name");
        assertTrue(fx(() -> w.getPriorButton().isDisabled()), "volume chosen in the tree is kept");
        // The size is typed first, so only the name can keep Finish off.
        type(w, 1, "5");
        type(w, 0, "SPARE-DISK");
        assertTrue(finishOff(w));
        assertShows(labels(w), "Name used by another disk image");
        // Changing the unit to GB revalidates the page, but the used name must still keep Finish
        // off.
        click(page(w), "GB");
        assertTrue(finishOff(w), "a new unit leaves the used name refused");
        type(w, 0, "other-disk");
        assertFalse(finishOff(w));
        // A size of 0 turns Finish off even with an unused name.
        type(w, 1, "0");
        assertTrue(finishOff(w));
        cancel(w);

        choose(menu(imageRow("vol1", "vm1-disk")), "Copy Disk Image");
        WizardDialog c = wizard("Copy Disk Image Wizard");
        toPage(c, "Select Volume");
        // is1 is a storage node of the wizard tree, not a volume, so Next stays off.
        pickVolume(c, "is1");
        assertTrue(nextOff(c), "a storage is no volume");
        pickVolume(c, "vol1");
        toPage(c, "Enter Name");
        // TPL1-disk matches tpl1-disk on vol1 apart from case, so the copy is refused.
        type(c, 0, "TPL1-disk");
        assertTrue(finishOff(c));
        assertShows(labels(c), "Name used by another disk image");
        cancel(c);
    }

    /** The texts of the menu's entries, joined. */
    static String entries(ContextMenu menu) throws Exception {
        // Each entry text ends in |, so two entries give Info|Release|.
        return fx(() -> menu.getItems().stream().map(mi -> mi.getText() + "|").collect(java.util.stream.Collectors.joining()));
    }

    /** Selects the item in the wizard's storage tree. */
    @SuppressWarnings("unchecked")
    static void pickVolume(WizardDialog w, String id) throws Exception {
        // The tree is in the current wizard page, under the fx:id treeView.
        TreeView<TreeBaseObject> tree = fx(() -> (TreeView<TreeBaseObject>) page(w).lookup("#treeView"));
        fx(() -> tree.getSelectionModel().select(item(tree, id)));
    }
}

package es.seldenor.client.wizard.diskimage;

import es.sellenex.client.util.IconManagement;
import es.sellenex.client.wizard.SelectTreeFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.BaseVolume;
import es.seldenor.client.beans.DiskImage;
import es.seldenor.client.beans.ExternalVolume;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.beans.Volume;
import es.seldenor.client.data.StorageTree;
import es.seldenor.client.enumType.VolumeStatus;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;

/**
 * Wizard page that picks from the image storage tree (storages, volumes, disk images):
 * <ul>
 * <li>in CreateDiskImageWizard, the volume of the new image (any image storage);</li>
 * <li>in CopyDiskImageWizard, the target volume, which must belong to the image storage of the
 * source image;</li>
 * <li>in SelectDiskImageWizard, an existing disk image no guest uses (the tree then only lists
 * those), handed to the wizard, which writes it to its data on Finish.</li>
 * </ul>
 * Choosing a volume loads the volumes and image names of its storage into the wizard, for the name
 * check of the next page.
 */
public class SelectDiskImageTreePage extends WizardPage {

    TreeView<TreeBaseObject> tree;

    public SelectDiskImageTreePage(WizardDialog dialog, String title) {
        super(dialog, title);
    }

    @Override
    protected Parent getContent() {

        String fxmlFile = "/fxml/WizardSelectTree.fxml";
        FXMLLoader loader = new FXMLLoader();
        // The bundle resolves the %key texts inside the FXML, so it has to be set before load.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        // An empty Group is the fallback when loading fails. Since Group is a Parent, the cast on
        // return still holds.
        Node root = new Group();
        try {
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        fxmlData = loader.getController();
        tree = ((SelectTreeFxmlData) fxmlData).getTreeView();

        // getContent runs inside the WizardPage constructor: only the fields of WizardPage are set.
        if (wizard instanceof SelectDiskImageWizard) {
            // Only the select wizard limits the tree to images no guest uses. The create and copy
            // wizards need every storage and volume.
            tree.setRoot(StorageTree.getInstance().getTreeImageStorageSelectNotUsed());
        } else {
            tree.setRoot(StorageTree.getInstance().getTreeImageStorageSelect());
        }
        tree.setCellFactory(
                (TreeView<TreeBaseObject> p)
                -> new SelectTreeCellImpl());
        // Every selection change, including a cleared selection, re-runs select, so the buttons
        // always match the current item.
        tree.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> select(newValue));
        return (Parent) root;
    }

    /**
     * Opened from a volume of the storage tree, the create wizard already has its volume: its
     * volumes and image names are loaded and the page is skipped. Otherwise the buttons follow the
     * current choice.
     */
    @Override
    public void nextLoadAction() {
        if (wizard instanceof CreateDiskImageWizard
                && ((WizardDiskImageData) wizard.getWizardData()).getCreatedFromTree()) {
            ((CreateDiskImageWizard) wizard).getImageStorageVolumes();
            ((CreateDiskImageWizard) wizard).getVolumeDiskImages();
            // The volumes and image names are loaded before moving on, because the next page
            // checks the name against them.
            wizard.getWizard().nextPage();
        } else {
            // This re-applies the buttons for whatever is still selected when the page is shown
            // again. select accepts a null item.
            select(tree.getSelectionModel().getSelectedItem());
        }
    }

    private void select(TreeItem<TreeBaseObject> item) {
        TreeBaseObject value = item == null ? null : item.getValue();

        if (wizard instanceof SelectDiskImageWizard) {
            if (value instanceof DiskImage) {
                ((SelectDiskImageWizard) wizard).setSelectedImage(item);
                wizard.getFinishButton().setDisable(false);
            } else {
                ((SelectDiskImageWizard) wizard).setSelectedImage(null);
                wizard.getFinishButton().setDisable(true);
            }

        } else if (wizard instanceof CreateDiskImageWizard) {
            WizardDiskImageData data = (WizardDiskImageData) wizard.getWizardData();
            // instanceof is false for null, so item is known non-null by the time getParent is
            // called. Only a volume hanging directly from an image storage counts.
            if (value instanceof BaseVolume && item.getParent().getValue() instanceof ImageStorage) {
                data.setImageStorage((ImageStorage) item.getParent().getValue());
                data.setVolumeId(value.getId());
                ((CreateDiskImageWizard) wizard).getImageStorageVolumes();
                ((CreateDiskImageWizard) wizard).getVolumeDiskImages();
                nextButton.setDisable(false);
            } else {
                // The volume id is cleared so that an earlier valid choice cannot carry over to
                // the next page.
                data.setVolumeId("");
                nextButton.setDisable(true);
                wizard.getFinishButton().setDisable(true);
            }

        } else if (wizard instanceof CopyDiskImageWizard) {
            CopyDiskImageData data = (CopyDiskImageData) wizard.getWizardData();
            if (value instanceof BaseVolume && item.getParent().getValue() instanceof ImageStorage
                    && item.getParent().getValue().getId().equalsIgnoreCase(data.getImageStorageId())) {
                data.setVolumeId(value.getId());
                ((CopyDiskImageWizard) wizard).getImageStorageVolumes();
                ((CopyDiskImageWizard) wizard).getVolumeDiskImages();
                nextButton.setDisable(false);
            } else {
                data.setVolumeId("");
                nextButton.setDisable(true);
                wizard.getFinishButton().setDisable(true);
            }
        }
    }

    /**
     * Tree cell that shows each node's id and the icon of its kind.
     */
    private class SelectTreeCellImpl extends TreeCell<TreeBaseObject> {

        @Override
        public void updateItem(TreeBaseObject item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // A non-empty cell without an item shows an empty text.
                setText(getItem() == null ? "" : getItem().getId());
                // Only the root has no parent; it gets the datacenter icon.
                if (this.getTreeItem().getParent() != null) {
                    setGraphic(getGraphic(this.getItem()));
                } else {
                    setGraphic(IconManagement.getInstance().getCommonIcon("datacenter"));
                }
            }
        }

        /**
         * Returns null for folder nodes, which then show text only.
         */
        private Node getGraphic(TreeBaseObject item) {
            ImageView imageView = null;
            if (item instanceof ImageStorage) {
                imageView = IconManagement.getInstance().getImageStorageIcon("image_storage");
            } else if (item instanceof Volume) {
                imageView = IconManagement.getInstance().getVolumeIcon(((Volume) item).getStatus().toString());
            } else if (item instanceof ExternalVolume) {
                // An external volume in ok status gets its own icon. Any other status shares the
                // regular volume status icons.
                if (((ExternalVolume) item).getStatus().equals(VolumeStatus.ok)) {
                    imageView = IconManagement.getInstance().getVolumeIcon("volume_external");
                } else {
                    imageView = IconManagement.getInstance().getVolumeIcon(((ExternalVolume) item).getStatus().toString());
                }
            } else if (item instanceof DiskImage) {
                imageView = IconManagement.getInstance().getDiskImageIcon("disk_image");
            }
            return imageView;
        }
    }
}

package es.seldenor.client.wizard.diskimage;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.DiskImage;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.TreeBaseObject;

import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;

/**
 * Dialog that picks an existing disk image no guest uses. It posts no task: on Finish the image,
 * its volume id and its image storage are written to the WizardDiskImageData, which the opener
 * reads after the dialog closes; cancelling or closing the window leaves the data untouched.
 */
public class SelectDiskImageWizard extends WizardDialog {

    /**
     * Tree item of the image chosen on the page. No initializer: createWizard() runs inside the
     * super constructor, and an initializer would run after it.
     */
    private TreeItem<TreeBaseObject> selectedImage;

    public SelectDiskImageWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.selectDiskImage.helpText"));
    }

    @Override
    public boolean finish() {
        // The page sets this to null whenever anything other than a disk image is selected.
        if (selectedImage != null) {
            WizardDiskImageData data = (WizardDiskImageData) wizardData;
            // In the image tree a disk image hangs from its volume, the volume from its storage.
            data.setImage((DiskImage) selectedImage.getValue());
            // This relies on the tree shape: image under volume, volume under image storage.
            data.setVolumeId(selectedImage.getParent().getValue().getId());
            data.setImageStorage((ImageStorage) selectedImage.getParent().getParent().getValue());
            return true;
        } else {
            AlertController.getInstance().showInfoDialog("Please select disk image");
            return false;
        }
    }

    @Override
    public boolean cancel() {
        // Nothing is written to the data before finish, so cancelling has nothing to undo.
        return true;
    }

    @Override
    public Wizard createWizard() {
        // The page tells this dialog apart by its class, which is what gives it the tree of images
        // no guest uses.
        return new Wizard(this, new SelectDiskImageTreePage(this, "Select Disk Image"));
    }

    /**
     * Set by the page: the tree item of a disk image, or null when something else is selected.
     */
    void setSelectedImage(TreeItem<TreeBaseObject> selectedImage) {
        this.selectedImage = selectedImage;
    }

}

/*
 * Collects the mount point for the new external volume and stores it in the shared
 * CreateExtVolumeData, enabling Finish only when a mount point is stored. A listener checks each
 * edit of the field: empty text, or text not starting with "/", stores "" and shows a message. Any
 * other text is stored as typed and the message is hidden. nextLoadAction applies the same Finish
 * rule using only the stored value.
 */
package es.seldenor.client.wizard.extvolume;

import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class CreateExtVolumeConnectionPage extends WizardPage {

    String id = "";

    public CreateExtVolumeConnectionPage(WizardDialog wizard) {
        super(wizard, I18n.getString("wizard.volume.external.connectionPageTitle"));
    }

    @Override
    protected Parent getContent() {

        final TextField mountPoint = new TextField();

        // Starts visible with a prompt; the listener later swaps in an error text or hides it.
        final Label checkLabel = new Label(I18n.getString("wizard.volume.external.checkLabel.enterMountPoint"));
       
        mountPoint.textProperty().addListener(new ChangeListener<String>() {
            public void changed(ObservableValue<? extends String> observableValue, String old, String newValue) {
                CreateExtVolumeData data = (CreateExtVolumeData) wizard.getWizardData();
                
                // Invalid input stores "" instead of keeping the last valid path, so Finish
                // depends only on whether the stored value is empty. For example, "mnt/x" stores
                // "" and shows the slash message, while "/mnt/x" is stored and enables Finish.
                if (mountPoint.getText().isEmpty()) {
                    data.setMountPoint("");
                    checkLabel.setText(I18n.getString("wizard.volume.external.checkLabel.empty"));
                    checkLabel.setVisible(true);
                } else if (!mountPoint.getText().startsWith("/")){
                    data.setMountPoint("");
                    checkLabel.setText(I18n.getString("wizard.volume.external.checkLabel.slashStart"));
                    checkLabel.setVisible(true);
                } else {
                    data.setMountPoint(mountPoint.getText());
                    checkLabel.setVisible(false);
                }
                wizard.getFinishButton().setDisable(data.getMountPoint().isEmpty());
            }
        });

        return new VBox(5, new Node[]{
                    new Label(I18n.getString("wizard.volume.external.enterMountPoint")),
                    mountPoint,
                    checkLabel
                });

    }

    /**
     * Recomputes Finish from the stored mount point without reading the field, so a value kept in
     * the data still enables it.
     */
    public void nextLoadAction() {
        CreateExtVolumeData data = (CreateExtVolumeData) wizard.getWizardData();

        wizard.getFinishButton().setDisable(data.getMountPoint().isEmpty());

    }
}

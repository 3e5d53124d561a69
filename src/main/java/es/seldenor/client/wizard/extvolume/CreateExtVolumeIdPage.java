/*
 * Second wizard page: takes the volume id, checks it against the ids the wizard loaded for the
 * chosen storage, and stores it in CreateExtVolumeData only if it is unused. The text listener and
 * nextLoadAction handle the same three cases: empty, unused and already used. Any id that is not
 * accepted is stored as "", which disables Next and Finish. nextLoadAction also first locks Prior
 * and Next when the data is flagged createdFromTree.
 */
package es.seldenor.client.wizard.extvolume;

import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class CreateExtVolumeIdPage extends WizardPage {

    /**
     * Last accepted id; it is written here but not read back.
     */
    String id = "";
    /**
     * Kept as a field so nextLoadAction can show or hide the message built in getContent.
     */
    Label checkLabel;

    public CreateExtVolumeIdPage(WizardDialog wizard) {
        super(wizard, I18n.getString("wizard.volume.idPageTitle"));
    }

    @Override
    protected Parent getContent() {

        final IdTextField textArea = new IdTextField();

        checkLabel = new Label("");
       
        textArea.textProperty().addListener(new ChangeListener<String>() {
            public void changed(ObservableValue<? extends String> observableValue, String old, String newValue) {
                // For example, with loaded ids ["VOL1"], typing "vol1" is rejected because
                // isNotUsedID compares in upper case, and the name-used message is shown. Typing
                // "vol2" is accepted and stored as typed.
                if (newValue.isEmpty()) {
                    nextButton.setDisable(true);
                    wizard.getFinishButton().setDisable(true);
                    ((CreateExtVolumeData) wizard.getWizardData()).setVolumeId("");
                } else if (((CreateExtVolumeWizard) wizard).isNotUsedID(newValue)) {
                	// Only Next is enabled; Finish is left for the connection page to enable.
                	nextButton.setDisable(false);
                    checkLabel.setVisible(false);
                    id = newValue;
                    ((CreateExtVolumeData) wizard.getWizardData()).setVolumeId(id);
                } else {
                    nextButton.setDisable(true);
                    wizard.getFinishButton().setDisable(true);
                    checkLabel.setText(I18n.getString("wizard.volume.checkLabel.nameUsed"));
                    checkLabel.setVisible(true);
                    ((CreateExtVolumeData) wizard.getWizardData()).setVolumeId("");
                }
            }
        });
        // Hidden until a used name is typed.
        checkLabel.setVisible(false);
        return new VBox(5, new Node[]{
                    new Label(I18n.getString("wizard.volume.enterName")),
                    textArea,
                    checkLabel
                });

    }

    public void nextLoadAction() {

        // Locks the page's navigation when the flag is set. Next may still be enabled just below
        // if the stored id is unused.
        if (((CreateExtVolumeData) wizard.getWizardData()).getCreatedFromTree()) {
            priorButton.setDisable(true);
            nextButton.setDisable(true);
        }

        String id = ((CreateExtVolumeData) wizard.getWizardData()).getVolumeId();

        // The id list is reloaded on each storage selection, so the stored id is checked again
        // against the current list.
        if (id != null && !id.isEmpty()) {
            if (((CreateExtVolumeWizard) wizard).isNotUsedID(id)) {
            	nextButton.setDisable(false);
                checkLabel.setVisible(false);
                this.id = id;
            } else {
                nextButton.setDisable(true);
                wizard.getFinishButton().setDisable(true);
                checkLabel.setText(I18n.getString("wizard.volume.checkLabel.nameUsed"));
                checkLabel.setVisible(true);
                ((CreateExtVolumeData) wizard.getWizardData()).setVolumeId("");
            }
        } else {
            nextButton.setDisable(true);
            wizard.getFinishButton().setDisable(true);
            ((CreateExtVolumeData) wizard.getWizardData()).setVolumeId("");
        }

    }
}

/*
 * Shows the page where the name of the copied disk image is entered. Every edit runs checkIdValue,
 * which stores the value in the wizard data, sets the warning label and toggles Finish. Then
 * checkAllFields re-runs the same check on the stored id to set the final Finish state.
 * nextLoadAction repeats that check, so checkLabel must already exist, which means getContent must
 * have run first.
 */
package es.seldenor.client.wizard.diskimage;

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

public class CopyDiskImageIdPage extends WizardPage {

    /**
     * Holds the last non-empty name, whether or not it is already in use.
     */
    String id = "";
    Label checkLabel;

    public CopyDiskImageIdPage(WizardDialog wizard) {
        super(wizard, I18n.getString("wizard.diskImage.idPageTitle"));
    }

    @Override
    protected Parent getContent() {

        IdTextField textArea = new IdTextField();
        checkLabel = new Label("");
        textArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                checkIdValue(newValue);
                // checkAllFields checks the id that checkIdValue just stored, so both calls agree;
                // the second call only sets Finish again.
                wizard.getFinishButton().setDisable(!checkAllFields());
            }
        });

        checkLabel.setVisible(false);

        return new VBox(5,
                        new Label(I18n.getString("wizard.diskImage.enterName")),
                        textArea,
                        checkLabel);
    }

    /**
     * Handles three cases: an empty name shows a prompt and clears the id, a free name hides the
     * label and enables Finish, and a taken name shows a warning and disables Finish; the method
     * returns true only for a free name.
     */
    private boolean checkIdValue(String newValue) {
        if (newValue.isEmpty() == true) {
            checkLabel.setText(I18n.getString("wizard.diskImage.checkLabel.introduceName"));
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((CopyDiskImageData) wizard.getWizardData()).setImageId("");
            return false;

        } else if (((CopyDiskImageWizard) wizard).isNotUsedID(newValue)) {
            wizard.getFinishButton().setDisable(false);
            checkLabel.setVisible(false);
            id = newValue;
            ((CopyDiskImageData) wizard.getWizardData()).setImageId(id);
            return true;

        } else {
            // Unlike the empty case, a taken name is still stored in the data, and only the
            // disabled Finish button stops it from being submitted.
            id = newValue;
            wizard.getFinishButton().setDisable(true);
            checkLabel.setText(I18n.getString("wizard.diskImage.checkLabel.nameUsed"));
            checkLabel.setVisible(true);
            ((CopyDiskImageData) wizard.getWizardData()).setImageId(id);
            return false;

        }

    }

    /**
     * This revalidation also refreshes the label and the Finish button as a side effect.
     */
    private boolean checkAllFields() {

        if (checkIdValue(((CopyDiskImageData) wizard.getWizardData()).getImageId()) == false) {
            return false;

        }

        return true;
    }

    @Override
    public void nextLoadAction() {
        // With the initial empty id, this shows the prompt asking for a name and keeps Finish
        // disabled.
        wizard.getFinishButton().setDisable(!checkAllFields());
    }
}

/*
 * Builds the single input page shared by the clone and copy guest dialogs: a name field, a
 * description field, a copy-uuid check box and a warning label, stacked in a VBox. Each edit of
 * the name is checked against existing guest names through the owning dialog's isNotUsedID. The
 * result of that check enables or disables the finish button. It also writes either the accepted
 * name or an empty string into the shared CloneAndCopyGuestData, which the dialog's finish method
 * reads later.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class CloneAndCopyGuestIdPage extends WizardPage {

    /**
     * Holds the last name that passed the uniqueness check. A rejected or cleared entry leaves it
     * unchanged, while the data object is reset to an empty name.
     */
    String id = "";

    public CloneAndCopyGuestIdPage(WizardDialog dialog) {
        super(dialog, "Name");
    }

    @Override
    protected Parent getContent() {
        final IdTextField textArea = new IdTextField();
        final Label checkLabel = new Label("");
        final TextField descriptionField = new TextField();
        textArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {

                // An empty name disables finish and clears the stored clone id, so the dialog
                // cannot submit a blank name.
                if (newValue.isEmpty()) {
                    wizard.getFinishButton().setDisable(true);
                    ((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId("");
                } else {
                    // Both dialogs run the same check. Any wizard that is not a CloneGuestWizard
                    // is cast to CopyGuestWizard.
                    if (wizard instanceof CloneGuestWizard) {
                        // The comparison ignores case, so typing web01 while Web01 exists counts
                        // as taken and shows the warning.
                        if (((CloneGuestWizard) wizard).isNotUsedID(newValue)) {
                            wizard.getFinishButton().setDisable(false);
                            checkLabel.setVisible(false);
                            id = newValue;

                            ((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId(id);

                        } else {
                            // A taken name disables finish and blanks the stored id, so an earlier
                            // accepted name cannot be submitted with the new text.
                            wizard.getFinishButton().setDisable(true);
                            checkLabel.setText("Name used by another guest");
                            checkLabel.setVisible(true);
                            ((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId("");

                        }
                    } else {
                        if (((CopyGuestWizard) wizard).isNotUsedID(newValue)) {
                            wizard.getFinishButton().setDisable(false);
                            checkLabel.setVisible(false);
                            id = newValue;

                            ((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId(id);

                        } else {
                            wizard.getFinishButton().setDisable(true);
                            checkLabel.setText("Name used by another guest");
                            checkLabel.setVisible(true);
                            ((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId("");

                        }
                    }
                }
            }
        });

        // Every change overwrites the description in the shared data, with no check on its
        // content.
        descriptionField.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {
                ((CloneAndCopyGuestData) wizard.getWizardData()).setDescription(t1);
            }
        });
        
        final CheckBox checkCopyUuid = new CheckBox("Copy uuid");
        // The bidirectional binding keeps the box and the data flag in step, so finish sees the
        // ticked state without a listener.
        checkCopyUuid.selectedProperty().bindBidirectional(((CloneAndCopyGuestData)wizard.getWizardData()).copy_uuidProperty());
                
                
        return new VBox(5,
                new Label("Enter Name for new guest"),
                textArea, new Label("Enter description for new guest"),descriptionField,checkCopyUuid,checkLabel);
    }

    /**
     * Nothing is prepared on moving on, since both dialogs build a wizard holding only this page.
     */
    @Override
    public void nextLoadAction() {

    }
}

/*
 * Collects the policy name and checks each edit against the existing names cached by
 * CreateTPolicyWizard. A name is written into the shared CreateTPolicyData, and Next is enabled,
 * only when it is non-empty and unused.
 */
package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * First page of the terminal policy wizard containing the name
 */
public class CreateTPolicyIdPage extends WizardPage {

    /**
     * Last accepted name; it keeps its old value when the text later becomes empty or taken, but
     * the shared data is reset to "".
     */
    String id = "";

    public CreateTPolicyIdPage(WizardDialog wizard) {
        super(wizard, "Enter Name");
    }

    @Override
    protected Parent getContent() {
        IdTextField textArea = new IdTextField();
        Label checkLabel = new Label("");
        // Runs on every edit, so the button state and the stored id always follow the current
        // text.
        textArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov,
                                final String oldValue, final String newValue) {
                // Clearing the stored id stops a name that is no longer shown from reaching
                // finish.
                if (newValue.isEmpty()) {
                    nextButton.setDisable(true);
                    wizard.getFinishButton().setDisable(true);
                    ((CreateTPolicyData) (wizard.getWizardData())).setTerminalPolicyId("");
                } else {
                    // The check ignores case: an existing id "policy1" is cached as "POLICY1", so
                    // typing "Policy1" is uppercased to match and is rejected.
                    boolean id = ((CreateTPolicyWizard) wizard).isNotUsedID(newValue);
                    if (id) {
                        // Only Next is re-enabled; Finish keeps whatever state it had.
                        nextButton.setDisable(false);
                        checkLabel.setVisible(false);
                        CreateTPolicyIdPage.this.id = newValue;
                        ((CreateTPolicyData) (wizard.getWizardData())).
                                setTerminalPolicyId(CreateTPolicyIdPage.this.id);
                    } else {
                        nextButton.setDisable(true);
                        wizard.getFinishButton().setDisable(true);
                        checkLabel.setText("Name used by another policy");
                        checkLabel.setVisible(true);
                        ((CreateTPolicyData) (wizard.getWizardData())).setTerminalPolicyId("");
                    }

                }
            }
        });
        // Hidden until a duplicate name is typed.
        checkLabel.setVisible(false);
        return new VBox(5,
                        new Label("Enter Policy Name"),
                        textArea,
                        checkLabel);

    }

    @Override
    public void nextLoadAction() {
        // Disables Next and rebuilds the cached id list from VdiTree, so the next uniqueness check
        // sees the current set of policies.
        nextButton.setDisable(true);
        ((CreateTPolicyWizard) wizard).getTerminalPolicies();
    }

}

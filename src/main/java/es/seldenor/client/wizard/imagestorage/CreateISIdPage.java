/*
 * Builds the name-entry step of the image storage wizard. Every edit of the text field is checked
 * against the names already in use, and the result is written to the wizard data. The next button
 * stays disabled until a non-empty, unused name has been typed.
 */
package es.seldenor.client.wizard.imagestorage;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class CreateISIdPage extends WizardPage {

    /**
     * Holds the last name that was accepted. It is not reset when the text later becomes empty or
     * taken; only the wizard data id is cleared then.
     */
    String id = "";

    public CreateISIdPage(WizardDialog dialog) {
        super(dialog, "Enter Name");
        // Starts disabled so the wizard cannot move on before a valid name exists.
        nextButton.setDisable(true);

    }

    @Override
    protected Parent getContent() {
        IdTextField textArea = new IdTextField();
        Label checkLabel = new Label("");
        textArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                // Handles three cases. An empty name or a taken name clears the wizard data id and
                // disables both next and finish, and only a taken name shows the label. An unused
                // name enables next, hides the label and stores the name, but leaves the finish
                // button unchanged.
                if (newValue.isEmpty()) {
                    nextButton.setDisable(true);
                    wizard.getFinishButton().setDisable(true);
                    ((CreateISData) wizard.getWizardData()).setId("");
                } else if (((CreateISWizard) wizard).isNotUsedID(newValue)) {
                    nextButton.setDisable(false);
                    checkLabel.setVisible(false);
                    id = newValue;
                    ((CreateISData) wizard.getWizardData()).setId(id);
                } else {
                    nextButton.setDisable(true);
                    wizard.getFinishButton().setDisable(true);
                    checkLabel.setText("Name used by another Image Storage");
                    checkLabel.setVisible(true);
                    ((CreateISData) wizard.getWizardData()).setId("");

                }
            }
        });

        // Stays hidden until a taken name is typed.
        checkLabel.setVisible(false);

        return new VBox(5, new Node[]{new Label("Enter Image Storage Name"), textArea, checkLabel});
    }

    @Override
    public void nextLoadAction() {
        wizard.getNextButton().setDisable(true);
    }
}

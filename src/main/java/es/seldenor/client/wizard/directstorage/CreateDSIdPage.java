/*
 * Shows the name-entry page of the direct-storage wizard. Every edit of the text field is checked
 * against the existing ids held by the wizard. A free name is written into the wizard data and
 * Next is enabled; an empty or taken name clears the stored id and disables Next and Finish, and a
 * taken name also shows a warning label.
 */
package es.seldenor.client.wizard.directstorage;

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

/**
 * The first page for Direct Storage
 *
 */
public class CreateDSIdPage extends WizardPage {

    /**
     * Holds the last accepted name; it is only updated when the name is free.
     */
    String id = "";

    public CreateDSIdPage(WizardDialog wizard) {
        super(wizard, "Enter Name");
        nextButton.setDisable(true); //disable next button until a valid name is entered
    }

    @Override
    protected Parent getContent() {

        IdTextField textArea = new IdTextField();
        final Label checkLabel = new Label("");
        textArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                // An empty field clears the stored id, so a name removed from the field is not
                // submitted.
                if (newValue.isEmpty() == true) {
                    nextButton.setDisable(true);
                    wizard.getFinishButton().setDisable(true);
                    ((CreateDSData) wizard.getWizardData()).setId("");
                } else if (((CreateDSWizard) wizard).isNotUsedID(newValue)) {
                    nextButton.setDisable(false);
                    checkLabel.setVisible(false);
                    id = newValue;
                    ((CreateDSData) wizard.getWizardData()).setId(id);
                } else {
                    nextButton.setDisable(true);
                    wizard.getFinishButton().setDisable(true);
                    checkLabel.setText(I18n.getString("wizard.directStorage.nameUsed"));
                    checkLabel.setVisible(true);
                    ((CreateDSData) wizard.getWizardData()).setId("");
                }
            }
        });

        checkLabel.setVisible(false);

        return new VBox(5, new Label("Enter Direct Storage Name"), textArea, checkLabel);
    }

    @Override
    public void nextLoadAction() {
        wizard.getNextButton().setDisable(true);
    }
}

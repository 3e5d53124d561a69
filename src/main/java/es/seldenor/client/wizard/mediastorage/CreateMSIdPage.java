/*
 * Collects a new media storage name and lets the wizard advance only while the typed name is
 * non-empty and not already taken, checked without regard to case through
 * CreateMSWizard.isNotUsedID. Each change writes either the accepted name or an empty string into
 * the shared CreateMSData id.
 */
package es.seldenor.client.wizard.mediastorage;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class CreateMSIdPage extends WizardPage {

   String id;

   public CreateMSIdPage(WizardDialog dialog) {
      super(dialog, "Enter Name");
      id = "";
      nextButton.setDisable(true);
   }

   @Override
   protected Parent getContent() {
      IdTextField textArea = new IdTextField();
      Label checkLabel = new Label("");
      // Runs on every text change; the cast means this page only works inside a CreateMSWizard.
      textArea.textProperty().addListener((ObservableValue<? extends String> observableValue, String oldValue, String newValue) -> {
         if (newValue.isEmpty()) {
            nextButton.setDisable(true);
            wizard.getFinishButton().setDisable(true);
            ((CreateMSData) wizard.getWizardData()).setId("");
         } else if (((CreateMSWizard) wizard).isNotUsedID(newValue)) {
            nextButton.setDisable(false);
            checkLabel.setVisible(false);
            id = newValue;
            ((CreateMSData) wizard.getWizardData()).setId(id);
         } else {
            nextButton.setDisable(true);
            wizard.getFinishButton().setDisable(true);
            checkLabel.setText("Name used by another Media Storage");
            checkLabel.setVisible(true);
            ((CreateMSData) wizard.getWizardData()).setId("");
         }
      });

      checkLabel.setVisible(false);
      return new VBox(5., new Node[]{new Label("Enter Media Storage Name"), textArea, checkLabel});
   }

   @Override
   public void nextLoadAction() {
      // Greys Next whenever this hook runs; only the listener above re-enables it, after accepting
      // a free name.
      wizard.getNextButton().setDisable(true);
   }
}

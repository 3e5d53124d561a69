/*
 * Collects a new pool name and enables Next only while the name is non-empty and not used by an
 * existing pool, checked without regard to case by CreatePoolWizard.isNotUsedID. Every change
 * writes the accepted name, or an empty string, into PoolData's id.
 */
package es.seldenor.client.wizard.pool;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class PoolIdPage extends WizardPage {

   String id;

   public PoolIdPage(WizardDialog dialog) {
      super(dialog, "Enter Name");
      id = "";
      nextButton.setDisable(true);
   }

   @Override
   protected Parent getContent() {
      IdTextField textArea = new IdTextField();
      Label checkLabel = new Label("");
      // The cast ties this page to CreatePoolWizard; ModifyPoolWizard does not include it.
      textArea.textProperty().addListener((ObservableValue<? extends String> observableValue, String oldValue, String newValue) -> {
         // Empty input greys both Next and Finish and clears the stored id.
         if (newValue.isEmpty()) {
            nextButton.setDisable(true);
            wizard.getFinishButton().setDisable(true);
            ((PoolData) wizard.getWizardData()).setId("");
         } else if (((CreatePoolWizard) wizard).isNotUsedID(newValue)) {
            nextButton.setDisable(false);
            checkLabel.setVisible(false);
            id = newValue;
            ((PoolData) wizard.getWizardData()).setId(id);
         } else {
            nextButton.setDisable(true);
            wizard.getFinishButton().setDisable(true);
            checkLabel.setText("Name used by another Pool");
            checkLabel.setVisible(true);
            ((PoolData) wizard.getWizardData()).setId("");
         }
      });

      checkLabel.setVisible(false);
      return new VBox(5., new Node[]{new Label("Enter Pool Name"), textArea, checkLabel});
   }

   @Override
   public void nextLoadAction() {
      // Greys Next whenever this hook runs; the listener re-enables it once a free name is typed.
      wizard.getNextButton().setDisable(true);
   }
}

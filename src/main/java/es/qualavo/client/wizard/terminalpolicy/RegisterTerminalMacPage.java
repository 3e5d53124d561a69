/*
 * Single wizard page where the user types a MAC address that is written straight into the shared
 * RegisterTerminalData. A text listener keeps that value and the Finish button in step with the
 * field: empty text clears the address and disables Finish, any other text stores it and enables
 * Finish.
 */
package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class RegisterTerminalMacPage extends WizardPage {

	String id = ""; 
	
	public RegisterTerminalMacPage(WizardDialog dialog) {
		super(dialog, "Enter Mac");
	}

	@Override
	protected Parent getContent() {
		final TextField textArea = new TextField();
		final Label checkLabel = new Label("");
		
		textArea.textProperty().addListener(
				new ChangeListener<String>() {
					@Override
					public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
						// Empty input disables both navigation buttons and resets the stored
						// address to an empty string, so finish cannot send a stale value.
						if( newValue.isEmpty() ) {
							nextButton.setDisable(true);
							wizard.getFinishButton().setDisable(true);
							((RegisterTerminalData)wizard.getWizardData()).setMacAddress("");
						} else {
							((RegisterTerminalData)wizard.getWizardData()).setMacAddress(newValue);
							wizard.getFinishButton().setDisable(false);
						}
					}
				});
		
		// The label is added to the layout hidden.
		checkLabel.setVisible(false);
		return new VBox(5,
			new Label("Enter Mac Address"),
			textArea, checkLabel);
	}

	
	@Override
	public void nextLoadAction() {
		// Next is disabled on load because no page follows this one.
		nextButton.setDisable(true);
	}

}

/*
 * Single wizard page that lists every terminal policy known to VdiTree in a combo box and records
 * the chosen policy's id as the new policy in the shared ReAssignTerminalData. Picking a policy
 * enables the Finish button, while Next is disabled when the page loads because no further page
 * follows.
 */
package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.qualavo.client.beans.TerminalPolicy;
import es.qualavo.client.data.VdiTree;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class ReAssignTerminalTPolicyPage extends WizardPage {
	
	String id = ""; 

	public ReAssignTerminalTPolicyPage(WizardDialog dialog) {
		super(dialog, "Select Terminal Policy");
	}

	@Override
	protected Parent getContent() {
		
		// Add the Combo box
		final ComboBox<TerminalPolicy> comboBox = new ComboBox<TerminalPolicy>();
		comboBox.getItems().addAll((VdiTree.getInstance()).getTerminalPolicyObjects().values());
	    // Raw listener, so newValue is cast to TerminalPolicy; the wizard data must be a
	    // ReAssignTerminalData for the cast on the next line to succeed.
	    comboBox.valueProperty().addListener(new ChangeListener() {
	    	public void changed(ObservableValue observable, Object oldValue, Object newValue) {
	    		((ReAssignTerminalData)wizard.getWizardData()).setNew_terminal_policy_id(((TerminalPolicy)newValue).getId());
	    		wizard.getFinishButton().setDisable(false);
	    	}
	    });
	    
	    // Each policy is shown by its id, and an empty cell is shown for null; fromString is only
	    // consulted when the combo box is editable, which this one is not set to be.
	    StringConverter<TerminalPolicy> sc = new StringConverter<TerminalPolicy>() {
	        @Override
	        public String toString(TerminalPolicy terminalPolicy) {
	            return terminalPolicy == null ? "" : terminalPolicy.getId();
	        }
	        @Override
	        public TerminalPolicy fromString(String string) {
	          return null;
	        }
	      };
	    
	    comboBox.setConverter(sc);
		
		
		return new VBox(5,
			new Label("Select New Terminal Policy"),
			comboBox);
	}

	
	@Override
	public void nextLoadAction() {
		// Next stays disabled because this is the only page; Finish is the way to complete the
		// wizard.
		nextButton.setDisable(true);
	}

}

/*
 * Dialog that shows one task read-only. It builds a Wizard with a single ShowTaskPage and offers
 * finish rather than cancel.
 */
package es.seldenor.client.wizard.tasks;

import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ShowTaskWizard extends WizardDialog {


	public ShowTaskWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
		super(owner, nodeLeft, wizardData, I18n.getString("wizard.showTask.helpText"));
		// Cancel is disabled and hidden and finish is enabled at once, because the page has no
		// input to complete before finishing.
		cancelButton.setDisable(true);
		cancelButton.setVisible(false);
		finishButton.setDisable(false);
	}

	@Override
	public boolean finish() {
		return true;
	}

	@Override
	public boolean cancel() {
		return true;
	}

	@Override
	public Wizard createWizard() {
		return new Wizard(this, new ShowTaskPage(this));
	}
}

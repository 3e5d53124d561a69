/*
 * Opens a wizard dialog for one scheduled task whose only page is ShowSchedTaskPage. The
 * constructor hides prior, next and cancel, so finish is the only button left.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ShowSchedTaskWizard extends WizardDialog {
    
    public ShowSchedTaskWizard(Stage owner, Node nodeLeftType, WizardData wizardData) {
        super(owner, nodeLeftType, wizardData, I18n.getString("wizard.showSchedTask.helpText"));
		cancelButton.setDisable(true);
		cancelButton.setVisible(false);
		priorButton.setVisible(false);
		nextButton.setVisible(false);
		finishButton.setDisable(false);
    }

	/**
	 * Finish and cancel both report success unconditionally, since the page collects no input to
	 * validate or save.
	 */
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
		return new Wizard(this, new ShowSchedTaskPage(this));
	}
}

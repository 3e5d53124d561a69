/*
 * Submits a task that moves one terminal from its current terminal policy to another, using the
 * ids collected in ReAssignTerminalData by its single selection page. finish builds the task,
 * posts it as JSON to the tasks/create endpoint, registers the returned message as a session task
 * and reloads the task list, returning true only when all of that succeeds.
 */
package es.qualavo.client.wizard.terminalpolicy;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.qualavo.client.tasks.terminalpolicy.TaskTerminalPolicyAction;
import es.seldenor.client.controller.TaskControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ReAssignTerminalWizard extends WizardDialog {

	public ReAssignTerminalWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
		super(owner, nodeLeft, wizardData, I18n.getString("wizard.reAssigntTerminal.helpText"));
	}

	@Override
	public boolean finish()
	{		
		ReAssignTerminalData data = (ReAssignTerminalData) wizardData;
		
		try {
			TaskTerminalPolicyAction task = new TaskTerminalPolicyAction();
			// The action packs the verb and both target ids into one comma-separated string:
			// terminal t1 moving to policy p2 gives reassign,t1,p2.
			task.setAction("reassign," + data.getTerminal_id() + "," + data.getNew_terminal_policy_id());
			// The task itself is addressed to the old policy, the one that currently holds the
			// terminal.
			task.setTerminal_policy_id(data.getOld_terminal_policy_id());
			
      		// No retries and no repetition, so the reassignment is attempted a single time.
      		task.setRetries("0");	
      		task.setRepeat(TaskRepeatPolicy.never);
      			
			// The response message is recorded as a session task before loadTasks refreshes the
			// list.
			result = NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
			TaskControllerSeldenor.getInstance().getSessionTasks().add(result.getMessage());
			TaskControllerSeldenor.getInstance().loadTasks();
			return true;
		} catch (SeldenorException ex) {
			log.error("Problem creating task", ex);
			AlertController.getInstance().showInfoDialog("Could not create task");
		} catch (JsonProcessingException ex) { 
			log.error("Problem creating task", ex);
			AlertController.getInstance().showInfoDialog("Could not create task");
		}
		return false;
	}

	@Override
	public boolean cancel() {
		return true;
	}

	@Override
	public Wizard createWizard() {
		// Only one page, the policy selection.
		return new Wizard(this, new ReAssignTerminalTPolicyPage(this));
	}
}

/*
 * Submits a task that registers a terminal, identified by its MAC address, under a terminal
 * policy, using the values held in RegisterTerminalData. finish posts the task as JSON to the
 * tasks/create endpoint, adds the returned message to the session tasks and reloads the task list,
 * returning false after logging and alerting if the request or serialization fails.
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

public class RegisterTerminalWizard extends WizardDialog {
	
	public RegisterTerminalWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
		super(owner, nodeLeft, wizardData, I18n.getString("wizard.registerTerminal.helpText"));
	}

	@Override
	public boolean finish()
	{		
		RegisterTerminalData data = (RegisterTerminalData) wizardData;
		
		try {
			TaskTerminalPolicyAction task = new TaskTerminalPolicyAction();
			// The action is the verb followed by the MAC address entered on the page: a MAC of
			// 00:11:22:33:44:55 gives register,00:11:22:33:44:55.
			task.setAction("register," + data.getMacAddress());
			// The target policy id comes from the wizard data rather than from a page.
			task.setTerminal_policy_id(data.getTerminal_policy_id());
			
      		// Zero retries and a never-repeat policy mean the registration runs a single time.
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
		// Only one page, the MAC entry page.
		return new Wizard(this, new RegisterTerminalMacPage(this));
	}
}

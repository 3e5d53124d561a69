/*
 * Dialog that finishes the assign-pool wizard by sending a guest-action task to the manager
 * server. It reads the pool and guest from AssignPoolData and serialises the task to JSON. It
 * posts the JSON to tasks/create and registers the returned message as a session task.
 * createWizard builds a wizard whose only page is AssignPoolPage.
 */
package es.seldenor.client.wizard.assignpool;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.guest.TaskGuestAction;

import javafx.scene.Node;
import javafx.stage.Stage;

public class AssignPoolWizard extends WizardDialog {

	public AssignPoolWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
		super(owner, nodeLeft, wizardData, I18n.getString("wizard.assignPool.helpText"));
	}

	@Override
	public boolean finish() {

		AssignPoolData data = (AssignPoolData) wizardData;

		// With no pool selected, nothing is sent; the user is asked to pick a pool and false is
		// returned.
		if (data.getPool() != null) {
			try {
				TaskGuestAction task = new TaskGuestAction();
				// The action string joins a prefix and the pool id; for a pool with id p1, it
				// becomes assign:p1.
				task.setAction("assign:" + data.getPool().getId());
				task.setGuest_id(data.getGuest().getId());
				// Zero retries with the never repeat policy make this a one-shot task.
				task.setRetries("0");
				task.setRepeat(TaskRepeatPolicy.never);

				// Serialisation or the POST can fail, and either failure lands in the catch block
				// below.
				result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create",
						mapper.writeValueAsString(task), typeRefResult);

				// The result message is recorded as a session task, and the task list is then
				// reloaded so the new task appears.
				TaskController.getInstance().addSessionTask(result.getMessage());
				TaskController.getInstance().loadTasks();

				return true;

			} catch (SeldenorException | JsonProcessingException ex) {
				// On either failure, the error is logged, the user sees an info dialog, and finish
				// returns false.
				log.error("Problem creating task", ex);
				AlertController.getInstance().showInfoDialog("Could not create task");
			}

			return false;
		} else {
			AlertController.getInstance().showInfoDialog("Please select pool");
			return false;
		}
	}

	@Override
	public boolean cancel() {
		// Cancelling always succeeds and sends nothing.
		return true;
	}

	@Override
	public Wizard createWizard() {
		return new Wizard(this, new AssignPoolPage(this));
	}

}

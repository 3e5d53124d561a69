/*
 * Turns the guest settings collected by the wizard pages into a modify-guest task and submits it
 * to the manager. createWizard sets the page order: resources, disks, ModifyGuestDSPage,
 * ModifyGuestMSPage, then info. All pages share the dialog's wizard data, and finish reads that
 * data as CreateGuestData.
 */
package es.seldenor.client.wizard.guest;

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
import es.seldenor.client.tasks.guest.TaskModifyGuest;

import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ModifyCloneWizard extends WizardDialog {

	public ModifyCloneWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
		super(owner, nodeLeft, wizardData, I18n.getString("wizard.modifyClone.helpText"));
	}

	List<String> guestIds;

	@Override
	public boolean finish() {
		// The cast requires the wizardData given to the constructor to be a CreateGuestData; any
		// other type throws ClassCastException here.
		CreateGuestData data = (CreateGuestData) wizardData;
		try {
			TaskModifyGuest task = new TaskModifyGuest();
			task.setGuest_id(data.getGuestId());
			task.setVcpus(data.getvCpus());
			task.setVram_gb(data.getVramGb());
			task.setIsos(data.getIsos());
			task.setDirect_disks(data.getDirectDisks());
			task.setAudio_drv(data.getAudio_drv());
			task.setNetwork_bridge(data.getNetwork_bridge());
			task.setDisk_drv(data.getDisk_drv());
			task.setNetwork_drv(data.getNetwork_drv());
			task.setDescription(data.getDescription());
			task.setRetries("0");
			task.setRepeat(TaskRepeatPolicy.never);
			// The task is serialized to JSON and posted to the tasks/create endpoint. The message
			// of the returned result is added to the session's tasks, and loadTasks then refreshes
			// the task list.
			result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create",
					mapper.writeValueAsString(task), typeRefResult);
			TaskController.getInstance().getSessionTasks().add(result.getMessage());
			TaskController.getInstance().loadTasks();
			return true;
		} catch (SeldenorException ex) {
			log.error("Problem creating task", ex);
			AlertController.getInstance().showInfoDialog("Could not create task");
			return false;
		} catch (JsonProcessingException ex) {
			log.error("Problem creating task", ex);
			AlertController.getInstance().showInfoDialog("Could not create task");
			return false;
		}
	}

	@Override
	public boolean cancel() {
		// No task is created before finish, so cancelling needs no cleanup and always succeeds.
		return true;
	}

	@Override
	public Wizard createWizard() {
		return new Wizard(this, new ModifyGuestResourcesPage(this),
				new ModifyGuestDisksPage(this),
				new ModifyGuestDSPage(this),
				new ModifyGuestMSPage(this),
				new CreateGuestInfoPage(this));
	}
}

/*
 * Asks the manager to insert guest tools into a guest. A single page collects input, and finish
 * turns the guestId and toolsDevNum from GuestWizardData into a TaskGuestInsertTools posted to the
 * manager's "tasks/create" endpoint. On success the returned message is registered as a session
 * task and the task list is reloaded.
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
import es.seldenor.client.tasks.guest.TaskGuestInsertTools;

import javafx.scene.Node;
import javafx.stage.Stage;

public class InsertGuestToolsWizard extends WizardDialog {

    public InsertGuestToolsWizard(Stage owner, Node icon, WizardData wizardData) {
        super(owner, icon, wizardData, I18n.getString("wizard.insetGuestTools.helpText"));
    }

    @Override
    public boolean finish() {
        // The cast assumes the dialog was built with a GuestWizardData.
        GuestWizardData data = (GuestWizardData) wizardData;
        try {
            TaskGuestInsertTools task = new TaskGuestInsertTools();
            task.setGuest_id(data.getGuestId());
            task.setDevnum(data.getToolsDevNum());
            // Zero retries with a repeat policy of never, so the task runs once.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);
            // The task is serialized to JSON before the request, so a JsonProcessingException
            // means nothing was sent.
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
            // The message in the manager's reply is what TaskController records as this session's
            // task.
            TaskController.getInstance().addSessionTask(result.getMessage());
            TaskController.getInstance().loadTasks();
            return true;
        } catch (SeldenorException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
        } catch (JsonProcessingException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
        }
        // Reached only after one of the caught failures, once the error has been logged and the
        // user alerted.
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public Wizard createWizard() {
        return new Wizard(this, new insertGuestToolsPage(this));
    }

}

/*
 * Migrates a guest to another host. Its one page, MigrateGuestHostPage, places the target host in
 * MigrateGuestData, and finish sends a TaskMigrateGuest with the guest and host ids to the
 * manager's "tasks/create" endpoint. A successful request registers the returned message as a
 * session task and reloads the task list. Caught failures are logged and shown in an alert, and
 * finish then returns false.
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
import es.seldenor.client.tasks.guest.TaskMigrateGuest;

import javafx.scene.Node;
import javafx.stage.Stage;

public class MigrateGuestWizard extends WizardDialog {

    public MigrateGuestWizard(Stage owner, Node icon, WizardData wizardData) {
        super(owner, icon, wizardData, I18n.getString("wizard.migrateGuest.helpText"));
    }

    @Override
    public boolean finish() {
        MigrateGuestData data = (MigrateGuestData) wizardData;
        try {
            TaskMigrateGuest task = new TaskMigrateGuest();
            // getHost is set only when a host cell is selected, and that same selection is what
            // enables Finish.
            task.setGuest_id(data.getGuest().getId());
            task.setHost_id(data.getHost().getId());
            // Zero retries and a repeat policy of never, so the migration is attempted once.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);
            // Serialization happens before the request, so a JsonProcessingException means nothing
            // reached the manager.
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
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
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public Wizard createWizard() {
        // The wizard has a single page.
        return new Wizard(this, new MigrateGuestHostPage(this));
    }

}

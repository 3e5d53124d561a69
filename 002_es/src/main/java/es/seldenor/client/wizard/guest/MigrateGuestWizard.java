/*
 * Runs the guest migration wizard: its host page stores the target host in MigrateGuestData, and
 * finish sends a TaskMigrateGuest carrying the guest and host ids to the manager's "tasks/create"
 * endpoint. A successful call adds the returned message to the session tasks and reloads the task
 * list. Failures are logged, reported in an info dialog and make finish return false.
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

public class MigrateGuestWizard extends WizardDialog
{

    public MigrateGuestWizard(Stage owner, Node nodeLeft, WizardData wizardData)
    {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.migrateGuest.helpText"));
    }

    @Override
    public boolean finish()
    {

        MigrateGuestData data = ((MigrateGuestData) this.wizardData);

        try
        {

            TaskMigrateGuest task = new TaskMigrateGuest();

            // The data must hold both the guest and a host, and the host is set only once a row is
            // selected on the host page.
            task.setGuest_id(data.getGuest().getId());
            task.setHost_id(data.getHost().getId());
            // The migration runs once, with no retries and a never-repeat policy.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);

            // The response message identifies the new task and is added to the session tasks
            // before the list reloads.
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create",
                mapper.writeValueAsString(task), typeRefResult);

            TaskController.getInstance().getSessionTasks().add(result.getMessage());
            TaskController.getInstance().loadTasks();

            return true;
        }
        catch (SeldenorException ex)
        {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
        }
        catch (JsonProcessingException ex)
        {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
        }

        return false;
    }

    @Override
    public boolean cancel()
    {
        return true;
    }

    @Override
    public Wizard createWizard()
    {
        // Only the host page is shown, because the guest already comes with the wizard data passed
        // to the constructor.
        return new Wizard(this, new MigragteGuestHostPage(this));
    }
}

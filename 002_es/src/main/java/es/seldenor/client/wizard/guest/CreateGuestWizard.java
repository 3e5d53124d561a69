/*
 * Runs the create-guest wizard: createWizard fixes the page sequence, the pages fill a shared
 * CreateGuestData, and finish turns that data into a TaskCreateGuest posted to the manager's
 * "tasks/create" endpoint. On success, the returned message is added to the session tasks and the
 * task list is reloaded. If serialization or the request fails, the error is logged, an info
 * dialog is shown and finish returns false.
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
import es.seldenor.client.data.DataCenterTree;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.guest.TaskCreateGuest;

import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class CreateGuestWizard extends WizardDialog
{
    List<String> guestIds;

    public CreateGuestWizard(Stage owner, Node nodeLeft, WizardData wizardData)
    {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.createGuest.helpText"));
    }

    @Override
    public boolean finish()
    {

        CreateGuestData data = ((CreateGuestData) this.wizardData);

        try
        {

            TaskCreateGuest task = new TaskCreateGuest();

            task.setGuest_id(data.getGuestId());
            task.setVcpus(data.getvCpus());
            task.setVram_gb(data.getVramGb());
            task.setDisks(data.getDisks());
            task.setIsos(data.getIsos());
            task.setDirect_disks(data.getDirectDisks());
            task.setAudio_drv(data.getAudio_drv());
            task.setNetwork_bridge(data.getNetwork_bridge());
            task.setDisk_drv(data.getDisk_drv());
            task.setNetwork_drv(data.getNetwork_drv());
            task.setDescription(data.getDescription());

            // The created task runs once, with retries "0" and a never-repeat policy.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);

            // managerServer, mapper, typeRefResult and result come from the WizardDialog base
            // class; the message in the response is what gets registered as the session task.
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
        // Cancelling needs no cleanup and always returns true.
        return true;
    }

    @Override
    public Wizard createWizard()
    {
        // Pages appear in this order: ID, resources, disks, then the DS, MS and info pages.
        return new Wizard(this, new CreateGuestIdPage(this), new CreateGuestResourcesPage(this), new CreateGuestDisksPage(
            this), new CreateGuestDSPage(this), new CreateGuestMSPage(this), new CreateGuestInfoPage(this));
    }

    /**
     * Returns false when the name matches an existing guest key while ignoring case, so "VM1"
     * counts as taken if "vm1" exists; with no guests it returns true.
     */
    public boolean isNotUsedID(String newValue)
    {
        for (String guest : DataCenterTree.getInstance().getGuestObjects().keySet())
        {
            if (guest.equalsIgnoreCase(newValue))
            {
                return false;
            }
        }
        return true;
    }
}

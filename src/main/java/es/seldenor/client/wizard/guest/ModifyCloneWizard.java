/*
 * Five wizard pages fill a shared GuestWizardData, which finish turns into a TaskModifyGuest and
 * posts as JSON to the manager server's tasks/create endpoint. finish copies CPU, memory, ISO,
 * direct-disk, audio, network, preferred-host and description values into the task. It leaves the
 * disk list unset, which is the one difference from ModifyGuestWizard. If the post succeeds, the
 * reply message becomes a session task and the task list is reloaded. If serialising or the call
 * fails, an info dialog is shown and finish returns false.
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

/**
 * A wizard to modify a cloned Guest
 * 
 */
public class ModifyCloneWizard extends WizardDialog 
{
    
    List<String>guestIds;
    
    public ModifyCloneWizard(Stage owner, Node left, WizardData wizardData) 
    {
        super(owner, left, wizardData, 
                I18n.getString("wizard.modifyClone.helpText"));
    }
    
    @Override
    public boolean finish()
    {
        // The cast runs before the try, so the dialog must be built with a GuestWizardData or
        // finish throws ClassCastException.
        GuestWizardData gData= (GuestWizardData)wizardData;
        try
        {
            TaskModifyGuest  tmgrGuest= new TaskModifyGuest();

            // setDisk_list is never called here, while ModifyGuestWizard.finish calls it with
            // gData.getDisks(); all other copied fields are the same.
            tmgrGuest.setGuest_id(gData.getGuestId());
            tmgrGuest.setSockets(gData.getSockets());
            tmgrGuest.setCores(gData.getCores());
            tmgrGuest.setVram_gb(gData.getVramGb());
            tmgrGuest.setIso_list(gData.getIsos());
            tmgrGuest.setDirect_disk_list(gData.getDirectDisks());
            tmgrGuest.setAudio_drv(gData.getAudio_drv());
            tmgrGuest.setNetwork_list(gData.getNetwork_list());
            tmgrGuest.setPreferred_host(gData.getPreferredHost());
            tmgrGuest.setDescription(gData.getDescription());
            // Retries go as the string "0", and the never policy is set explicitly on every
            // request.
            tmgrGuest.setRetries("0");
            tmgrGuest.setRepeat(TaskRepeatPolicy.never);

            // JSON errors from writeValueAsString reach the JsonProcessingException catch, and
            // call failures reach the SeldenorException catch; result and mapper are inherited
            // fields.
            result= (TaskResult) NetClientPost.callUrlResult(managerServer, 
                "tasks/create", mapper.writeValueAsString(tmgrGuest), typeRefResult);
            // The session task is added before loadTasks, so the reload runs after it has been
            // recorded.
            TaskController.getInstance().addSessionTask(result.getMessage());
            TaskController.getInstance().loadTasks();
            return true;
        }
        catch (SeldenorException ex)
        {
            // Both catch blocks log, show the same fixed English message and return false.
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
            return false;
        } 
        catch (JsonProcessingException ex)
        {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
            return false;
        }
    }
    
    @Override
    public boolean cancel()
    {
        // Cancelling is never refused.
        return true;
    }

    /**
     * The page list and its order match ModifyGuestWizard exactly, so both dialogs show the same
     * screens; only finish differs.
     */
    @Override
    public Wizard createWizard() 
    {
        // Create the wizard with the pages
        return new Wizard(this, 
            new GuestResourcesPage(this),
            new GuestDisksPage(this),
            new GuestDSPage(this),
            new GuestMSPage(this),
            new GuestInfoPage(this));
    }
}

/*
 * Five wizard pages fill a shared GuestWizardData, which finish copies into a TaskModifyGuest and
 * posts as JSON to the manager server's tasks/create endpoint. The request covers CPU sockets and
 * cores, memory, disk, ISO and direct-disk lists, audio driver, networks, preferred host and
 * description. It is sent as a single non-repeating task with retries set to "0". On success the
 * reply message is added as a session task and the task list is reloaded. Serialisation or call
 * failures are logged, shown in an info dialog, and make finish return false.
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
 * A wizard to modify an existing Guest
 * 
 */
public class ModifyGuestWizard extends WizardDialog 
{
    
    List<String>guestIds;
    
    public ModifyGuestWizard(Stage owner, Node left, WizardData wizardData) 
    {
        super(owner, left, wizardData, 
                I18n.getString("wizard.modifyGuest.helpText"));
    }
    
    @Override
    public boolean finish()
    {
        // The cast happens outside the try, so a wizardData of another type throws
        // ClassCastException instead of reaching the catches.
        GuestWizardData gData= (GuestWizardData)wizardData;
        try
        {
            TaskModifyGuest  tmgrGuest= new TaskModifyGuest();

            tmgrGuest.setGuest_id(gData.getGuestId());
            tmgrGuest.setSockets(gData.getSockets());
            tmgrGuest.setCores(gData.getCores());
            tmgrGuest.setVram_gb(gData.getVramGb());
            // The disk list is sent here, which is where this finish differs from
            // ModifyCloneWizard.finish.
            tmgrGuest.setDisk_list(gData.getDisks());
            tmgrGuest.setIso_list(gData.getIsos());
            tmgrGuest.setDirect_disk_list(gData.getDirectDisks());
            tmgrGuest.setAudio_drv(gData.getAudio_drv());
            tmgrGuest.setPreferred_host(gData.getPreferredHost());
            tmgrGuest.setNetwork_list(gData.getNetwork_list());
            tmgrGuest.setDescription(gData.getDescription());
            // The retry count is a string field, so "0" is sent as text.
            tmgrGuest.setRetries("0");
            tmgrGuest.setRepeat(TaskRepeatPolicy.never);

            // writeValueAsString may throw JsonProcessingException and callUrlResult may throw
            // SeldenorException; the reply lands in the inherited result field.
            result= (TaskResult) NetClientPost.callUrlResult(managerServer, 
                "tasks/create", mapper.writeValueAsString(tmgrGuest), typeRefResult);
            // Adding the session task before loadTasks means the reload runs after the new task
            // has been recorded.
            TaskController.getInstance().addSessionTask(result.getMessage());
            TaskController.getInstance().loadTasks();
            return true;
        } catch (SeldenorException ex)
        {
            // Both catches log, show a fixed English message not taken from I18n, and return
            // false.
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
        // Cancelling is always accepted.
        return true;
    } 

    /**
     * The pages and their order are identical to ModifyCloneWizard.createWizard.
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

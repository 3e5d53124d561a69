/*
 * Dialog that leads the user through seven pages to define a new guest, then submits a create
 * task. createWizard fixes the page order, and the pages fill the shared GuestWizardData. finish
 * copies each collected field onto a TaskCreateGuest, posts it as JSON to tasks/create through
 * managerServer and registers the returned message with TaskController. isNotUsedID gives the same
 * case-insensitive name check as the clone and copy dialogs.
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

/**
 * Dialog to introduce a bunch of data
 *
 */
public class CreateGuestWizard extends WizardDialog{
  
    List<String> guestIds;

    public CreateGuestWizard(Stage owner,Node nodeLeft, WizardData wizardData) {
      super(owner,nodeLeft,wizardData,I18n.getString("wizard.createGuest.helpText"));
    }
  
  @Override
  public boolean finish() {
    
    // The dialog must be built with GuestWizardData, or this cast throws ClassCastException.
    GuestWizardData data = (GuestWizardData) wizardData;
   
    try {
      TaskCreateGuest task = new TaskCreateGuest();
      // Each collected value, from id and CPU layout through disks, ISOs, networks and pool, is
      // copied over as is. This method adds no validation of its own.
      task.setGuest_id(data.getGuestId());
      task.setSockets(data.getSockets());
      task.setCores(data.getCores());
      task.setVram_gb(data.getVramGb());
      task.setDisk_list(data.getDisks());
      task.setIso_list(data.getIsos());
      task.setDirect_disk_list(data.getDirectDisks());
      task.setAudio_drv(data.getAudio_drv());
      task.setPreferred_host(data.getPreferredHost());
      task.setNetwork_list(data.getNetwork_list());
      task.setDescription(data.getDescription());
      task.setPool_id(data.getPool_id());
      // Zero retries and a never repeat policy are sent, the same as in the clone and copy
      // dialogs.
      task.setRetries("0");
      task.setRepeat(TaskRepeatPolicy.never);
      
      // Unlike those dialogs, this one does not log the task JSON before posting it.
      result=(TaskResult)NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task),typeRefResult);
      
      TaskController.getInstance().addSessionTask(result.getMessage());
      TaskController.getInstance().loadTasks();
      return true;
      
    } catch (SeldenorException ex) {
      // Any serialization or SeldenorException failure is logged and shown as an alert, and false
      // is returned.
      log.error("Problem creating task", ex);
      AlertController.getInstance().showInfoDialog("Could not create task");
      return false;
    } catch (JsonProcessingException ex) {
      log.error("Problem creating task", ex);
      AlertController.getInstance().showInfoDialog("Could not create task");
      return false;      
    }  
  }
      
  /**
   * Return true for all options
   * @return
   */
  @Override
      public boolean cancel() {
        return true;
    }
    
    @Override
    public Wizard createWizard() {   
      // The pages appear in this order: id, pool, resources, disks, then GuestDSPage, GuestMSPage
      // and finally the info page.
      return new Wizard(this, new GuestIdPage(this), new GuestSelectPoolPage(this), new GuestResourcesPage(this), new GuestDisksPage(this), new GuestDSPage(this),new GuestMSPage(this), new GuestInfoPage(this));
    }

    /**
     * Returns false as soon as an existing guest name equals the candidate ignoring case;
     * otherwise it returns true.
     */
    public boolean isNotUsedID(String newValue) {
        for (String guest : DataCenterTree.getInstance().getGuestObjects().keySet()) {
            if (guest.equalsIgnoreCase(newValue))
                return false;            
        }        
        return true;
    }
}

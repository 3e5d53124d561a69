/*
 * Dialog that asks for a new name for an existing guest and, on finish, submits a clone task.
 * createWizard gives a Wizard holding only CloneAndCopyGuestIdPage, whose listeners fill the
 * CloneAndCopyGuestData. finish turns that data into a TaskCloneGuest, posts it as JSON to
 * tasks/create through managerServer and registers the returned message with TaskController.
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
import es.seldenor.client.tasks.guest.TaskCloneGuest;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Dialog to introduce a bunch of data
 *
 */
public class CloneGuestWizard extends WizardDialog{
  

    public CloneGuestWizard(Stage owner,Node nodeLeft, WizardData wizardData) {
      super(owner,nodeLeft,wizardData,I18n.getString("wizard.cloneGuest.helpText"));
    }
  
  @Override
  public boolean finish() {
    
    // Assumes the dialog was built with CloneAndCopyGuestData; any other WizardData type throws
    // ClassCastException here.
    CloneAndCopyGuestData data = (CloneAndCopyGuestData) wizardData;
    try {
      TaskCloneGuest task = new TaskCloneGuest();
      task.setGuest_id(data.getSrcGuestId());
      task.setClone_id(data.getCloneId()); 
      task.setDescription(data.getDescription());
      // The source guest's uuid is sent only when the check box was ticked; otherwise the task's
      // copy_uuid is left unset.
      if (data.isCopy_uuid())
        task.setCopy_uuid(data.getParent_uuid());
      task.setRetries("0");
      task.setRepeat(TaskRepeatPolicy.never);
      
      log.debug("TASK CLONE: "+ mapper.writeValueAsString(task));
      
      // The task is serialized again for the request. The result's message is then added as a
      // session task, and the task list is reloaded.
      result=(TaskResult)NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task),typeRefResult);
      
      TaskController.getInstance().addSessionTask(result.getMessage());
      TaskController.getInstance().loadTasks();
      return true;      
    } catch (SeldenorException ex) {
      // A serialization or SeldenorException failure is logged and shown as an alert, and false is
      // returned instead of true.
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
      return new Wizard(this, new CloneAndCopyGuestIdPage(this));
    }
    
    /**
     * Scans every known guest name and rejects the candidate on a case-insensitive match. An empty
     * guest map accepts any name.
     */
    public boolean isNotUsedID(String newValue) {
        for (String guest : DataCenterTree.getInstance().getGuestObjects().keySet()) {
            if (guest.equalsIgnoreCase(newValue))
                return false;            
        }        
        return true;
    }
}

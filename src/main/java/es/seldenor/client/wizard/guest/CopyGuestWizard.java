/*
 * Dialog that asks for a destination name and, on finish, submits a copy task for an existing
 * guest. It shares CloneAndCopyGuestIdPage and CloneAndCopyGuestData with the clone dialog. finish
 * builds a TaskCopyGuest from that data, posts it as JSON to tasks/create through managerServer
 * and registers the returned message with TaskController.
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
import es.seldenor.client.tasks.guest.TaskCopyGuest;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Dialog to introduce a bunch of data
 *
 */
public class CopyGuestWizard extends WizardDialog{
  
  
    public CopyGuestWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
      super(owner,nodeLeft,wizardData,I18n.getString("wizard.copyGuest.helpText"));
    }
  
  @Override
  public boolean finish() {
    // Requires CloneAndCopyGuestData, because the cast fails for any other WizardData.
    CloneAndCopyGuestData data = (CloneAndCopyGuestData) wizardData;
   
    try {
      TaskCopyGuest task = new TaskCopyGuest();
      // Unlike the clone task, source and destination go into src and dst fields. The destination
      // is the name accepted on the page.
      task.setSrc_guest_id(data.getSrcGuestId());
      task.setDst_guest_id(data.getCloneId());
      task.setDescription(data.getDescription());
      // The parent uuid is copied only when the copy-uuid box was ticked.
      if (data.isCopy_uuid())
        task.setCopy_uuid(data.getParent_uuid());
      task.setRetries("0");
      task.setRepeat(TaskRepeatPolicy.never);
      
      log.debug("TASK COPY: "+ mapper.writeValueAsString(task));
      
      // The result's message becomes a session task, and the task list is reloaded to show it.
      result=(TaskResult)NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task),typeRefResult);
      
      TaskController.getInstance().addSessionTask(result.getMessage());
      TaskController.getInstance().loadTasks();
      return true;
      
    } catch (SeldenorException ex) {
      // Both caught failure types lead to the same log entry, alert and false result.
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
        return true;
    }
    
    @Override
    public Wizard createWizard() {   
      return new Wizard(this, new CloneAndCopyGuestIdPage(this));
    }

    /**
     * A case-insensitive match against any existing guest name makes the name unusable, for
     * example Db1 against db1.
     */
    public boolean isNotUsedID(String newValue) {
        for (String guest : DataCenterTree.getInstance().getGuestObjects().keySet()) {
            if (guest.equalsIgnoreCase(newValue))
                return false;            
        }        
        return true;
    }
}

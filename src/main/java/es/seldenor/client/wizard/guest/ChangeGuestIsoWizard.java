/*
 * Sends the ISO changes gathered by ChangeGuestIsoPage to the manager as a one-off task. finish()
 * builds a TaskChangeIsoGuest from the GuestWizardData (guest id, the edited Iso list and the save
 * flag) and serializes it with the wizard's mapper. It then posts it to "tasks/create" and passes
 * the result message to the TaskController before reloading the tasks.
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
import es.seldenor.client.tasks.guest.TaskChangeIsoGuest;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ChangeGuestIsoWizard extends WizardDialog {
        
    public ChangeGuestIsoWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.changeGuestIso.helpText"));
    }

    @Override
    public boolean finish() {
        
        // wizardData must be a GuestWizardData; its Iso list is the one the page edited in place.
        GuestWizardData data = ((GuestWizardData) wizardData);
        try {
            TaskChangeIsoGuest task = new TaskChangeIsoGuest();
            task.setGuest_id(data.getGuestId());
            task.setIso_list(data.getIsos());
            task.setSave_change(data.isSave_change());
            // No retries and a never-repeat policy make the change run once.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);
            
            log.debug("TASK Change Iso: " + mapper.writeValueAsString(task));
                                    
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create",
                    mapper.writeValueAsString(task), typeRefResult);
            // The message from the create call is registered as a session task, and then the task
            // list is reloaded.
            TaskController.getInstance().addSessionTask(result.getMessage());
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
        return true;
    }

    @Override
    public Wizard createWizard() {
        // The wizard has a single page.
        return new Wizard(this, new ChangeGuestIsoPage(this));
    }
    
}

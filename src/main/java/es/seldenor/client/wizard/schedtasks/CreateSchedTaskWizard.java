/*
 * Dialog for the two-page creation of a scheduled task over a shared CreateSchedTaskData: first
 * select a task type, then program it. On finish, the chosen task is serialised to JSON and posted
 * to the manager's schedtasks/create endpoint, and then the task lists are reloaded. JSON or
 * Seldenor failures are logged and reported in an info dialog.
 */
package es.seldenor.client.wizard.schedtasks;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskCreate;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.data.SeldenorException;

import javafx.scene.Node;
import javafx.stage.Stage;

public class CreateSchedTaskWizard extends WizardDialog {
    
    public CreateSchedTaskWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.createSchedTask.helpText"));
    }

    /**
     * Metodo ejecutado al pulsar el botón Finalizar en el Wizard
     * @return True si el proceso es correcto
     */
    @Override
    public boolean finish() {
        try {
            TaskCreate task = ((CreateSchedTaskData) wizardData).getTask();
            // Retries are set to "0" before sending, replacing any value the task held.
            task.setRetries("0");
            log.debug(mapper.writeValueAsString(task));
            // mapper, managerServer, typeRefResult and result are inherited; the reply is parsed
            // into result.
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "schedtasks/create",
                    mapper.writeValueAsString(task), typeRefResult);
            // Reloads scheduled and ordinary tasks so the lists can include the new task.
            TaskController.getInstance().loadSchedTasks();
            TaskController.getInstance().loadTasks();
            return true;
        } catch (SeldenorException e) {
            log.error("Problem creating task", e);
            AlertController.getInstance().showInfoDialog("Could not create task");
        } catch (JsonProcessingException e) {
            log.error("Problem creating task", e);
            AlertController.getInstance().showInfoDialog("Could not create task");
        }
        // Returned after either caught failure.
        return false;
    }

    /**
     * Metodo ejecutado al pulsar el botón Cancelar en el Wizard
     * @return True si el proceso es correcto
     */
    @Override
    public boolean cancel() {
        // Nothing has been sent before finish, so cancelling has nothing to undo.
        return true;
    }

    @Override
    public Wizard createWizard() {
        // Page order: choose the task type, then program it.
        return new Wizard(this, 
                new CreateSchedTaskSelectPage(this),
                new CreateSchedTaskProgramPage(this)
        );
    }
    
}

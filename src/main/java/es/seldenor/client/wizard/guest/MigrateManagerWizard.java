/*
 * Turns the choices made in a single MigrateManagerHostPage into a guest migration task sent to
 * the manager server. createWizard supplies that page. finish then reads the shared
 * MigrateGuestData, builds a TaskMigrateGuest from the guest and host ids, and posts it as JSON to
 * tasks/create. On success the reply message is registered as a session task and the task list is
 * reloaded. On a failure it logs, shows an info dialog and returns false.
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

public class MigrateManagerWizard extends WizardDialog 
{
    public MigrateManagerWizard(Stage owner, Node left, WizardData wizardData) 
    {
        super(owner, left, wizardData, 
                I18n.getString("wizard.migrateManager.helpText"));
    }
    
    @Override
    public boolean finish()
    {
        // The cast sits outside the try, so a dialog built with any other WizardData type fails
        // here with ClassCastException.
        MigrateGuestData migrateData= (MigrateGuestData)wizardData;
        try
        {
            TaskMigrateGuest  tmigrate= new TaskMigrateGuest();
            tmigrate.setGuest_id(migrateData.getGuest().getId());
            tmigrate.setHost_id(migrateData.getHost().getId());
            // Retries are sent as the string "0", not a number.
            tmigrate.setRetries("0");
            tmigrate.setRepeat(TaskRepeatPolicy.never);

            // Serialising with the inherited mapper can throw JsonProcessingException, and the
            // network call can throw SeldenorException, which are the two catches below; the reply
            // is kept in the inherited result field.
            result= (TaskResult) NetClientPost.callUrlResult(managerServer, 
                "tasks/create", mapper.writeValueAsString(tmigrate), typeRefResult);
            // The message is registered before loadTasks, so the reload runs after the new task
            // has been added to the session.
            TaskController.getInstance().addSessionTask(result.getMessage());
            TaskController.getInstance().loadTasks();
            return true;
        } 
        // Error creating the task from the managerServer
        catch (SeldenorException ex)
        {
            // Both catches behave the same: log, show a fixed English message rather than an I18n
            // string, and return false.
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
        return true;
    } 

    @Override
    public Wizard createWizard() 
    {
        // Create the wizard with the pages
        return new Wizard(this, new MigrateManagerHostPage(this));
    }
}

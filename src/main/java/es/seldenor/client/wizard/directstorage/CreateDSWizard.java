/*
 * Drives creation of a direct storage. createWizard first fetches the existing direct storages and
 * keeps their ids in upper case, then builds the name page and the host page. isNotUsedID depends
 * on that list, so it can only be called after createWizard. finish turns the collected id and
 * hosts into a create task, posts it to the manager server and registers the returned task with
 * the task controller.
 */
package es.seldenor.client.wizard.directstorage;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.directstorage.TaskCreateDStorage;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class CreateDSWizard extends WizardDialog {

    /**
     * Holds the upper-cased ids of existing direct storages. It is null until createWizard runs,
     * and it stays empty if the fetch fails, in which case every name counts as free.
     */
    List<String> directStorageIds;

    public CreateDSWizard(Stage stage, Node graphic, WizardData wizardData) {
        super(stage, graphic, wizardData, I18n.getString("wizard.createDS.helpText"));
    }

    @Override
    public boolean finish() {

        CreateDSData data = (CreateDSData) wizardData;

        try {
            TaskCreateDStorage task = new TaskCreateDStorage();
            task.setDstorage_id(data.getId());
            task.setRetries("0");
            // Builds a comma-separated host string; for hosts h1, h2 and h3 the result is
            // "h1,h2,h3", with the first host set directly while the string is still empty.
            for (String host : data.getHostList()) {

                if (task.getHost_list().isEmpty()) {
                    task.setHost_list(host);
                } else {
                    task.setHost_list(task.getHost_list() + "," + host);
                }
            }

            task.setRepeat(TaskRepeatPolicy.never);

            // The task is sent as JSON; the message of the reply is registered as a session task,
            // and then the task list is reloaded.
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create",
                    mapper.writeValueAsString(task), typeRefResult);

            TaskController.getInstance().addSessionTask(result.getMessage());
            TaskController.getInstance().loadTasks();
            return true;

        } catch (SeldenorException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
        } catch (JsonProcessingException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
        }
        
        // Reached only after either failure has been logged and an info dialog shown.
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public Wizard createWizard() {
        TypeReference<List<DirectStorage>> typeRef = new TypeReference<List<DirectStorage>>() {
        };

        try {
            directStorageIds = new ArrayList<String>();
            List<DirectStorage> directStorageList = (List<DirectStorage>) NetClientGet.getJsonData(managerServer,
                    "directstorages", typeRef);

            for (DirectStorage directStorage : directStorageList) {
                directStorageIds.add(directStorage.getId().toUpperCase());
            }
        } catch (SeldenorException ex) {
            log.error("Could not load imageStoragesId list ", ex);
        }

        return new Wizard(this,
                new CreateDSIdPage(this),
                new CreateDSHostPage(this));
    }

    /**
     * Returns true when the upper-cased name is not among the existing ids.
     */
    public boolean isNotUsedID(String newValue) {

        if (directStorageIds.contains(newValue.toUpperCase())) {
            return false;
        } else {
            return true;
        }
    }

}

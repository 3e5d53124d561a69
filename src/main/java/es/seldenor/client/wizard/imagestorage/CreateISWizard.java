/*
 * Runs a dialog that shows the name page and then the host page, and on finish posts a task that
 * creates an image storage on the manager server. createWizard first fetches the existing image
 * storage ids in upper case, so that isNotUsedID can reject duplicate names without regard to
 * case. createWizard must therefore run before isNotUsedID is called. finish reads the id and host
 * list that the two pages wrote into CreateISData.
 */
package es.seldenor.client.wizard.imagestorage;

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
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.imagestorage.TaskCreateIStorage;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Wizard to create an Image Storage.
 *
 */
public class CreateISWizard extends WizardDialog {

    /**
     * Upper-cased ids of the existing image storages. The field is null until createWizard assigns
     * it.
     */
    List<String> imageStorageIds;

    public CreateISWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.createIS.helpText"));
    }

    @Override
    public boolean finish() {
        CreateISData data = (CreateISData) wizardData;

        try {
            //create task
            TaskCreateIStorage task = new TaskCreateIStorage();

            // The task carries the chosen id, retries set to "0", the joined host list and a
            // never-repeat policy.
            task.setIstorage_id(data.getId());
            task.setRetries("0");
            // Joins the host ids with commas: the first id is set alone and each later id is
            // appended after a comma, so [h1, h2, h3] becomes "h1,h2,h3".
            for (String host : data.getHostList()) {
                if (task.getHost_list().isEmpty()) {
                    task.setHost_list(host);
                } else {
                    task.setHost_list(task.getHost_list() + "," + host);
                }
            }
            task.setRepeat(TaskRepeatPolicy.never);
            //call web service to create task
            result = (TaskResult) NetClientPost.callUrlResult(
                    managerServer, "tasks/create",
                    mapper.writeValueAsString(task), typeRefResult);
            // The message of the service result is registered as a session task, and then the task
            // tables are reloaded.
            TaskController.getInstance().addSessionTask(result.getMessage());
            //reload task tables
            TaskController.getInstance().loadTasks();

            // Returns true only when serialisation, the POST and the task registration all
            // succeed. Either caught exception is logged, shown in an info dialog, and leads to
            // false.
            return true;

        } catch (SeldenorException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
        } catch (JsonProcessingException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");

        }
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public Wizard createWizard() {
        TypeReference<List<ImageStorage>> typeRef = new TypeReference<List<ImageStorage>>() {
        };

        try {
            // A new list is made on each call. If the fetch fails, the list stays empty and every
            // name counts as unused.
            imageStorageIds = new ArrayList<>();
            //Get image storage list
            List<ImageStorage> imageStorageList = (List<ImageStorage>) NetClientGet.getJsonData(managerServer,
                    "imagestorages", typeRef);
            //Collect used ids in upper case
            for (ImageStorage imageStorage : imageStorageList) {
                // Upper-casing makes the later check ignore case, so an existing "Store1" blocks
                // both "store1" and "STORE1".
                imageStorageIds.add(imageStorage.getId().toUpperCase());
            }
        } catch (SeldenorException ex) {
            log.error("Could not load imageStoragesId list ", ex);
        }
        return new Wizard(this, new CreateISIdPage(this), new CreateISHostPage(this));
    }

    /**
     * Upper-cases the candidate and returns true only when it is absent from the fetched ids.
     */
    public boolean isNotUsedID(String newValue) {
        if (imageStorageIds.contains(newValue.toUpperCase())) {
            return false;
        } else {
            return true;
        }
    }
}

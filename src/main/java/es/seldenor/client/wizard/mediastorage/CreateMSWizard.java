/*
 * Drives media storage creation. createWizard loads existing storage ids from the manager server
 * and builds the pages, the id page asks isNotUsedID while the user types, and finish turns the
 * collected CreateMSData into a TaskCreateMStorage posted as JSON to tasks/create. A successful
 * post registers the reply's message as a session task and reloads the task list. createWizard
 * must run before isNotUsedID, because it is where the id list is assigned.
 */
package es.seldenor.client.wizard.mediastorage;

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
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.mediastorage.TaskCreateMStorage;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class CreateMSWizard extends WizardDialog {

   /**
    * Upper-cased ids of existing media storages, used for name checks that ignore case; null until
    * createWizard runs.
    */
   List<String> mediaStorageIds;

   public CreateMSWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
      super(owner, nodeLeft, wizardData, I18n.getString("wizard.createMS.helpText"));
   }

   @Override
   public boolean finish() {
      CreateMSData data = (CreateMSData) wizardData;
      try {
         TaskCreateMStorage task = new TaskCreateMStorage();
         task.setMedia_storage_id(data.getId());
         task.setRetries("0");
         // Joins hosts into one comma-separated string: for ["h1","h2"] the first pass sets "h1"
         // and the second "h1,h2". getHost_list() must start non-null, since isEmpty() is called
         // on it.
         for (String host : data.getHostList()) {
            if (task.getHost_list().isEmpty()) {
               task.setHost_list(host);
            } else {
               task.setHost_list(task.getHost_list() + "," + host);
            }
         }
         task.setIp_address(data.getIpAddress().getHostAddress());
         task.setPath(data.getPath());
         task.setUsername(data.getUserName());
         task.setPassword(data.getPassword());
         // The task is sent with zero retries and no repeat.
         task.setRepeat(TaskRepeatPolicy.never);

         // The reply's message is what gets registered as the session task before the task list is
         // reloaded.
         result = NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
         //Register Task
         TaskController.getInstance().addSessionTask(result.getMessage());
         //Execute data loading
         TaskController.getInstance().loadTasks();
         return true;
      } catch (SeldenorException ex) {
         // Both failure kinds are handled the same way: log, show an info dialog, then fall
         // through to return false.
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
      TypeReference<List<MediaStorage>> typeRef = new TypeReference<List<MediaStorage>>() {
      };
      try {
         // The list is created before the request, so if loading fails it stays empty and every
         // name counts as unused.
         mediaStorageIds = new ArrayList<>();
         List<MediaStorage> mediaStorageList = NetClientGet.getJsonData(managerServer, "mediastorages", typeRef);
         for (MediaStorage mediaStorage : mediaStorageList) {
            mediaStorageIds.add(mediaStorage.getId().toUpperCase());
         }
      } catch (SeldenorException ex) {
         log.error("Could not load mediaStoragesId list ", ex);
      }
      return new Wizard(this, new CreateMSIdPage(this), new CreateMSHostPage(this), new CreateMSConnectionPage(this));
   }

   /**
    * Returns false only when the upper-cased input matches a stored id.
    */
   public boolean isNotUsedID(String newValue) {
      if (mediaStorageIds.contains(newValue.toUpperCase())) {
         return false;
      } else {
         return true;
      }
   }
}

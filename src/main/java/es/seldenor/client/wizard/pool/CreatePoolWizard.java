/*
 * Drives pool creation. createWizard snapshots existing pool ids from DataWarehouse and builds the
 * id, host and resources pages, PoolIdPage checks names against them through isNotUsedID, and
 * finish copies the collected PoolData into a TaskCreatePool posted as JSON to tasks/create. On
 * success the reply's message is registered as a session task and the task list is reloaded;
 * failures are logged, shown in an info dialog and yield false.
 */
package es.seldenor.client.wizard.pool;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.pool.TaskCreatePool;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class CreatePoolWizard extends WizardDialog {

   /**
    * Upper-cased existing pool ids; stays null when createWizard finds no pools.
    */
   List<String> poolIds;

   public CreatePoolWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
      super(owner, nodeLeft, wizardData, I18n.getString("wizard.assignPool.helpText"));
   }

   @Override
   public boolean finish() {
      PoolData data = (PoolData) wizardData;
      try {
         TaskCreatePool task = new TaskCreatePool();
         task.setPool_id(data.getId());
         task.setRetries("0");
         // Host ids are whatever PoolHostPage left in PoolData, in list order.
         task.setHost_list(data.getHostList());
         task.setRepeat(TaskRepeatPolicy.never);
         // The description is always sent empty.
         task.setDescription("");
         task.setGranularity_vcpus(data.getGranularityVcpus());
         task.setGranularity_vram(data.getGranularityVram());
         task.setPriority(data.getPriority());
         task.setRequired_vcpus(data.getRequiredVcpus());
         task.setRequired_vram(data.getRequiredVram());

         result = NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
         //Register Task
         TaskController.getInstance().addSessionTask(result.getMessage());
         //Execute data loading
         TaskController.getInstance().loadTasks();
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
      // When the warehouse has no pool map, or an empty one, poolIds is not created at all.
      if (DataWarehouse.getInstance().getPoolObjects() != null && !DataWarehouse.getInstance().getPoolObjects().isEmpty()) {
         poolIds = new ArrayList<>();
         for (String pool : DataWarehouse.getInstance().getPoolObjects().keySet()) {
            poolIds.add(pool.toUpperCase());
         }
      }
      return new Wizard(this, new PoolIdPage(this), new PoolHostPage(this), new PoolResourcesPage(this));

   }

   public boolean isNotUsedID(String newValue) {
      // The null check lets every name pass when no pools existed; otherwise matching ignores
      // case, so "Gold" is refused if "gold" exists.
      if (poolIds != null && poolIds.contains(newValue.toUpperCase())) {
         return false;
      } else {
         return true;
      }
   }
}

/*
 * Drives changes to an existing pool using the same PoolData, but shows only the host and
 * resources pages, so no name is entered here. finish copies PoolData into a TaskModifyPool with
 * the same fields the create flow fills, posts it as JSON to tasks/create, registers the reply's
 * message as a session task and reloads tasks. Failures are logged, shown in an info dialog and
 * yield false.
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
import es.seldenor.client.tasks.pool.TaskModifyPool;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ModifyPoolWizard extends WizardDialog {

   /**
    * Upper-cased pool ids from DataWarehouse; null when it held none.
    */
   List<String> poolIds;

   public ModifyPoolWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
      super(owner, nodeLeft, wizardData, I18n.getString("wizard.assignPool.helpText"));
   }

   @Override
   public boolean finish() {
      PoolData data = (PoolData) wizardData;
      try {
         TaskModifyPool task = new TaskModifyPool();
         // The pool id comes straight from PoolData, since no name page runs in this wizard.
         task.setPool_id(data.getId());
         task.setRetries("0");
         task.setHost_list(data.getHostList());
         task.setRepeat(TaskRepeatPolicy.never);
         task.setDescription("");
         task.setGranularity_vcpus(data.getGranularityVcpus());
         task.setGranularity_vram(data.getGranularityVram());
         task.setPriority(data.getPriority());
         task.setRequired_vcpus(data.getRequiredVcpus());
         task.setRequired_vram(data.getRequiredVram());

         // Posted to the same tasks/create endpoint as creation, serialized from the
         // TaskModifyPool built above.
         result = NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
         //Register Task
         TaskController.getInstance().addSessionTask(result.getMessage());
         //Execute data loading
         TaskController.getInstance().loadTasks();
         return true;
      } catch (SeldenorException ex) {
         // Either failure is logged, reported in an info dialog and ends with false.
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
      if (DataWarehouse.getInstance().getPoolObjects() != null && !DataWarehouse.getInstance().getPoolObjects().isEmpty()) {
         poolIds = new ArrayList<>();
         for (String pool : DataWarehouse.getInstance().getPoolObjects().keySet()) {
            poolIds.add(pool.toUpperCase());
         }
      }
      // PoolHostPage detects this wizard type and pre-ticks the hosts already in PoolData.
      return new Wizard(this, new PoolHostPage(this), new PoolResourcesPage(this));

   }

   public boolean isNotUsedID(String newValue) {
      // Call only after createWizard found at least one pool; otherwise poolIds is null here.
      if (poolIds.contains(newValue.toUpperCase())) {
         return false;
      } else {
         return true;
      }
   }
}

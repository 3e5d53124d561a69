/*
 * Wizard dialog for changing an existing host. It shows one HostResourcesPage and, on finish,
 * turns the collected HostData into a modify-host task that is posted to the manager server.
 */
package es.seldenor.client.wizard.host;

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
import es.seldenor.client.tasks.host.TaskModifyHost;

import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ModifyHostWizard extends WizardDialog {

  List<String> poolIds;

  public ModifyHostWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
    super(owner, nodeLeft, wizardData, I18n.getString("wizard.modifyHost.helpText"));
  }

  /**
   * Returns true only when the task was posted and registered; JSON or server errors are logged,
   * shown in an info dialog, and return false.
   */
  @Override
  public boolean finish() {
    HostData data = ((HostData) wizardData);

    try {
      TaskModifyHost task = new TaskModifyHost();

      task.setHost_id(data.getId());
      // Zero retries and the never repeat policy make the task run once.
      task.setRetries("0");
      task.setRepeat(TaskRepeatPolicy.never);

      task.setDescription("");
      task.setDescription(data.getDescription());
      task.setHost_address(data.getHost_address());
      task.setHost_vdi_address(data.getHost_vdi_address());
      task.setCpu_overcommit(data.getCpu_overcommit());
      task.setRam_overcommit(data.getRam_overcommit());

      // The task is serialized with the inherited mapper and posted to tasks/create; the reply's
      // message is added as a session task before the task list is reloaded.
      result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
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
    return false;
  }

  @Override
  public boolean cancel() {
    return true;
  }

  @Override
  public Wizard createWizard() {
    // The wizard has a single page.
    return new Wizard(this, new HostResourcesPage(this));
  }

}

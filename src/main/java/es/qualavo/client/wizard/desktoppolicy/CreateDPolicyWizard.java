/*
 * Runs the wizard that creates a desktop policy. It builds four pages and keeps an upper-cased
 * list of existing policy ids, which the id page queries through isNotUsedID. On finish it turns
 * the collected DPolicyWizardData into a TaskCreateDesktopPolicy and posts it to the manager's
 * "tasks/create" endpoint. createWizard fills the id list before the pages are built.
 */
package es.qualavo.client.wizard.desktoppolicy;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.qualavo.client.data.VdiTree;
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;
import es.qualavo.client.tasks.desktoppolicy.TaskCreateDesktopPolicy;
import es.seldenor.client.controller.TaskControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class CreateDPolicyWizard extends WizardDialog {

    /**
     * Upper-cased ids of existing policies; null until createWizard runs.
     */
    List<String> desktopPolicyIds;

    public CreateDPolicyWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.createDPolicy.helpText"));
    }

    /**
     * Returns true once the task is posted. On a serialization or request failure it logs the
     * error, shows a dialog and returns false.
     */
    @Override
    public boolean finish() {
        DPolicyWizardData data = (DPolicyWizardData) wizardData;
        try {
            TaskCreateDesktopPolicy task = new TaskCreateDesktopPolicy();
            task.setDesktop_policy_id(data.getDesktopPolicyId());

            task.setDesktop_protocol(data.getDesktop_protocol());
            // RDP policies use no pool, template or scheduled operations, so these get empty ids,
            // 0 and none, and only the server location is sent. Other protocols get the reverse:
            // pool, template and operations are copied and the server is empty.
            if (task.getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp)) {
                task.setPool_id("");
                task.setTemplate_id("");
                task.setFirst_operation_when(0L);
                task.setFirst_operation_what(DesktopPolicyAction.none);
                task.setSecond_operation_when(0L);
                task.setSecond_operation_what(DesktopPolicyAction.none);
                task.setThird_operation_when(0L);
                task.setThird_operation_what(DesktopPolicyAction.none);
                task.setRdp_server_ip(data.getRdp_server_ip());
            } else {
                task.setPool_id(data.getPoolId());
                task.setTemplate_id(data.getTemplateId());
                task.setFirst_operation_when(data.getFirstOperationWhen());
                task.setFirst_operation_what(data.getFirstOperationWhat());
                task.setSecond_operation_when(data.getSecondOperationWhen());
                task.setSecond_operation_what(data.getSecondOperationWhat());
                task.setThird_operation_when(data.getThirdOperationWhen());
                task.setThird_operation_what(data.getThirdOperationWhat());
                task.setRdp_server_ip("");
            }
            // The task is created to run once, with no retries and no repeat.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);
            // The message of the returned result is added to the session's task list, and the
            // tasks are reloaded.
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
            TaskControllerSeldenor.getInstance().getSessionTasks().add(result.getMessage());
            TaskControllerSeldenor.getInstance().loadTasks();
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
        // Closing is always allowed; nothing needs undoing, since nothing is posted before finish.
        return true;
    }

    @Override
    public Wizard createWizard() {
        // The list must exist before getDesktopPolicies clears it and before the pages are built.
        desktopPolicyIds = new ArrayList<>();
        getDesktopPolicies();
        return new Wizard(this,
                new CreateDPolicyIdPage(this),
                new DPolicySelectPoolPage(this),
                new DPolicySelectTemplatePage(this),
                new DPolicyAttributesPage(this));
    }

    /**
     * Rebuilds the list from the keys of the policy objects in VdiTree, upper-cased. The id page
     * calls this again when it loads.
     */
    public void getDesktopPolicies() {
        desktopPolicyIds.clear();
        for (String key : VdiTree.getInstance().getDesktopPolicyObjects().keySet()) {
            desktopPolicyIds.add(key.toUpperCase());
        }
    }

    public boolean isNotUsedID(String newValue) {
        // Upper-casing both sides makes the check ignore case: with "LAB1" stored, "Lab1" returns
        // false.
        if (desktopPolicyIds.contains(newValue.toUpperCase())) {
            return false;
        } else {
            return true;
        }
    }
}

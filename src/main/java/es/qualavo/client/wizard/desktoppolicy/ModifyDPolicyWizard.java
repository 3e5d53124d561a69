/*
 * Edits an existing desktop policy by sending a modify task to the manager server. createWizard
 * lays out four pages in order (id, pool, template, attributes), and they all share the
 * DPolicyWizardData this dialog was built with. finish copies that data into a
 * TaskModifyDesktopPolicy, posts it as JSON to "tasks/create", adds the returned message to the
 * session's followed tasks and reloads the task list. It returns true on success. If the server
 * call or JSON serialization fails, it shows an alert and returns false. cancel always returns
 * true.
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
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;
import es.qualavo.client.tasks.desktoppolicy.TaskModifyDesktopPolicy;
import es.seldenor.client.controller.TaskControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ModifyDPolicyWizard extends WizardDialog {

    public ModifyDPolicyWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.modifyDPolicy.helpText"));
    }

    @Override
    public boolean finish() {
        // The cast requires the dialog to have been built with a DPolicyWizardData instance.
        DPolicyWizardData data = (DPolicyWizardData) wizardData;
        try {
            TaskModifyDesktopPolicy task = new TaskModifyDesktopPolicy();
            task.setDesktop_policy_id(data.getDesktopPolicyId());
            
            task.setDesktop_protocol(data.getDesktop_protocol());

            // An rdp policy sends only the RDP server IP, with pool and template blanked and all
            // three operations set to 0 and none. Any other protocol, such as the vdi default,
            // sends the pool, the template and the operations from the data, plus an empty IP.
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
            // Retries are given as the string "0" and repeat as never, so the modify request is
            // submitted as a single task.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);

            //nos creamos la task
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);

            //añadimos la nueva task a las que la sesion sigue
            TaskControllerSeldenor.getInstance().getSessionTasks().add(result.getMessage());

            //cargamos de nuevo la lista de tasks
            TaskControllerSeldenor.getInstance().loadTasks();

            // True is returned only after the task has been added to the session list and the list
            // has been reloaded.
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
        // Cancelling sends nothing to the server and always reports success.
        return true;
    }

    @Override
    public Wizard createWizard() {
        // The pool and template pages appear even for an rdp policy, although finish discards
        // their values when the protocol is rdp.
        return new Wizard(this, new CreateDPolicyIdPage(this), new DPolicySelectPoolPage(this), new DPolicySelectTemplatePage(this), new DPolicyAttributesPage(this));
    }
}

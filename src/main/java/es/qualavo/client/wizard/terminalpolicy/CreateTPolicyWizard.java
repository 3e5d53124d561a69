/*
 * Builds the three-page terminal policy wizard and keeps an uppercased list of existing policy ids
 * for the name page's uniqueness check. On finish it copies the CreateTPolicyData into a
 * TaskCreateTerminalPolicy and sends only the fields that the chosen auth mode and protocol use,
 * replacing the rest with "". It posts the task as JSON to "tasks/create" on the manager server,
 * records the returned message in the session tasks and reloads the task list.
 */
package es.qualavo.client.wizard.terminalpolicy;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.qualavo.client.data.VdiTree;
import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;
import es.qualavo.client.tasks.terminalpolicy.TaskCreateTerminalPolicy;
import es.seldenor.client.controller.TaskControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Wizard for creating terminal policies
 */
public class CreateTPolicyWizard extends WizardDialog {

    /**
     * Null until createWizard runs, so getTerminalPolicies and isNotUsedID need createWizard to be
     * called first.
     */
    List<String> terminalPolicyIds;

    public CreateTPolicyWizard(Stage owner, Node nodeLeft, WizardData wData) {
        super(owner, nodeLeft, wData, I18n.getString("wizard.createTPolicy.helpText"));
    }

    @Override
    public boolean finish() {
        // Relies on the WizardData passed to the constructor being a CreateTPolicyData.
        CreateTPolicyData data = (CreateTPolicyData) wizardData;
        try {
            TaskCreateTerminalPolicy task = new TaskCreateTerminalPolicy();
            task.setTerminal_policy_id(data.getTerminalPolicyId());
            task.setAuth_mode(data.getAuthMode());
            task.setDesktop_proto(data.getDesktopProto());
            // authMode must be non-null here, since equals is called on it directly.
            if (data.getAuthMode().equals(TerminalPolicyAuthMode.active_directory)) {
                task.setAd_proxy_pass(data.getAdProxyPass());
                task.setAd_proxy_user(data.getAdProxyUser());
                task.setAd_realm(data.getAdRealm());
                task.setAd_server_ip(data.getAdServerIp());
                task.setAd_server_port(data.getAdServerPort());
                task.setAd_rdn_attr(data.getAd_rdn_attr());
                task.setDesktop_policy_attr(data.getDeskopPolicyAttr());
                task.setDesktop_policy_default(data.getDesktopPolicyDefault());
                task.setRdp_server_ip("");
            } else {
                task.setAd_proxy_pass("");
                task.setAd_proxy_user("");
                task.setAd_realm("");
                task.setAd_server_ip("");
                task.setAd_server_port("");
                task.setAd_rdn_attr("");
                task.setDesktop_policy_attr("");
                if (data.getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_spice)) {
                    task.setDesktop_policy_default(data.getDesktopPolicyDefaultSpice());
                    task.setRdp_server_ip("");
                } else {
                    task.setDesktop_policy_default("");
                    task.setRdp_server_ip(data.getRdpServerIp());
                }
            }
            // The task runs once, with zero retries and no repeat.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);
            // The serialized task is posted, and the reply is parsed through the inherited
            // typeRefResult into the inherited result field.
            result = (TaskResult) NetClientPost.
                    callUrlResult(managerServer, "tasks/create",
                            mapper.writeValueAsString(task), typeRefResult);
            // The result message is added to the session task list before loadTasks, so the reload
            // includes the new task.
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
        // Nothing is sent or stored before finish, so cancelling has nothing to undo.
        return true;
    }

    @Override
    public Wizard createWizard() {
        // The list is created before the pages, so the name page's first check already has data.
        terminalPolicyIds = new ArrayList<>();
        getTerminalPolicies();
        return new Wizard(this, new CreateTPolicyIdPage(this),
                new CreateTPolicyAuthPage(this),
                new CreateTPolicyAttributesPage(this));
    }

    public void getTerminalPolicies() {
        // Clearing first drops ids that are gone, and uppercasing lets isNotUsedID compare without
        // regard to case.
        terminalPolicyIds.clear();
        for (String id : VdiTree.getInstance().getTerminalPolicyObjects().keySet()) {
            terminalPolicyIds.add(id.toUpperCase());
        }
    }

    /**
     * Returns true when the uppercased value is not in the cached list; newValue must be non-null.
     */
    public boolean isNotUsedID(String newValue) {
        if (terminalPolicyIds.contains(newValue.toUpperCase())) {
            return false;
        }
        return true;
    }

}

/*
 * Turns the values gathered on an authentication page and an attributes page into a
 * terminal-policy modification task and submits it to the manager server. When the user finishes,
 * finish reads the shared CreateTPolicyData, copies only the fields that fit the chosen auth mode
 * and desktop protocol, and posts the task as JSON to the tasks/create endpoint. On success the
 * returned message is added to the session task list and the task list is reloaded; on a request
 * or serialization failure an alert is shown and the wizard reports failure.
 */
package es.qualavo.client.wizard.terminalpolicy;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;
import es.qualavo.client.tasks.terminalpolicy.TaskModifyTerminalPolicy;
import es.seldenor.client.controller.TaskControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ModifyTPolicyWizard extends WizardDialog
{
	public ModifyTPolicyWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
		super(owner, nodeLeft, wizardData, I18n.getString("wizard.modifyTPolicy.helpText"));
	}

	@Override
	public boolean finish()
	{		
		// The dialog must have been built with a CreateTPolicyData instance, since only the two
		// checked exceptions below are caught and a failed cast would escape finish.
		CreateTPolicyData data = (CreateTPolicyData) wizardData;
		
		try {
			TaskModifyTerminalPolicy task = new TaskModifyTerminalPolicy();
      		task.setTerminal_policy_id(data.getTerminalPolicyId());
      		task.setAuth_mode(data.getAuthMode());
      		task.setDesktop_proto(data.getDesktopProto());
      		
      		// Active-directory mode sends every AD field plus the default desktop policy and
      		// blanks the RDP server IP; the other branch sends empty strings for all AD fields
      		// instead of whatever the data object still holds.
      		if( data.getAuthMode().equals(TerminalPolicyAuthMode.active_directory) ) {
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
      			// Outside AD mode the protocol picks the remaining fields: kiosk_spice sends the
      			// Spice default policy with no RDP IP, while any other protocol sends the RDP
      			// server IP with an empty default policy.
      			if( data.getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_spice) ) {
      				task.setDesktop_policy_default(data.getDesktopPolicyDefaultSpice());
      				task.setRdp_server_ip("");
      			} else {
      				task.setDesktop_policy_default("");
      				task.setRdp_server_ip(data.getRdpServerIp());
      			}
      		}	
      		
      		// Zero retries and a never-repeat policy make the server run the task a single time.
      		task.setRetries("0");
      		task.setRepeat(TaskRepeatPolicy.never);
      			
			// The response message is recorded as a session task before loadTasks refreshes the
			// list, so the new task appears among this session's tasks.
			result = NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
			TaskControllerSeldenor.getInstance().getSessionTasks().add(result.getMessage());
			TaskControllerSeldenor.getInstance().loadTasks();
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
		// Pages are shown in this order: authentication first, then attributes.
		return new Wizard(this, new ModifyTPolicyAuthPage(this),
				new ModifyTPolicyAttributesPage(this));
	}
}

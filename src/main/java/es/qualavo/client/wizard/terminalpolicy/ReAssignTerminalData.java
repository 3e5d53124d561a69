/*
 * Holds the three ids the reassignment wizard needs: the terminal, the policy it currently belongs
 * to, and the policy chosen for it. Each field starts as an empty string, so building the reassign
 * action never concatenates the text null unless a setter was given null.
 */
package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardData;

public class ReAssignTerminalData extends WizardData
{
	private String old_terminal_policy_id = "";
	private String terminal_id = "";
	private String new_terminal_policy_id = "";
	
	public String getOld_terminal_policy_id() {
		return old_terminal_policy_id;
	}
	public void setOld_terminal_policy_id(String old_terminal_policy_id) {
		this.old_terminal_policy_id = old_terminal_policy_id;
	}
	public String getTerminal_id() {
		return terminal_id;
	}
	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}
	public String getNew_terminal_policy_id() {
		return new_terminal_policy_id;
	}
	public void setNew_terminal_policy_id(String new_terminal_policy_id) {
		this.new_terminal_policy_id = new_terminal_policy_id;
	}

}

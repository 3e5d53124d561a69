package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardData;

/**
 * Holds what the register terminal wizard needs: the policy the terminal joins (set when the
 * wizard opens) and the terminal's MAC address ("" while the field is empty).
 */
public class RegisterTerminalData extends WizardData
{
	/**
	 * Both fields start as "", so reads before any input give an empty string rather than null.
	 */
	private String terminal_policy_id = "";
	private String macAddress = "";

	public String getTerminal_policy_id() {
		return terminal_policy_id;
	}
	public void setTerminal_policy_id(String terminal_policy_id) {
		this.terminal_policy_id = terminal_policy_id;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

}

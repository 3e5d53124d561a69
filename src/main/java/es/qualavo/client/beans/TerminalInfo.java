/*
 * Mutable holder for one terminal: its id, the terminal policy id it carries, and its last access
 * time kept as plain text.
 */
package es.qualavo.client.beans;

public class TerminalInfo {

	private String terminal_id;
	private String terminal_policy_id;
	private String last_access;

	public String getTerminal_id() {
		return terminal_id;
	}

	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}

	public String getTerminal_policy_id() {
		return terminal_policy_id;
	}

	public void setTerminal_policy_id(String terminal_policy_id) {
		this.terminal_policy_id = terminal_policy_id;
	}

	public String getLast_access() {
		return last_access;
	}

	public void setLast_access(String last_access) {
		this.last_access = last_access;
	}


}

package es.qualavo.client.tasks.terminalpolicy;

import es.sellenex.client.tasks.TaskCreate;

/**
 * Represents a task to delete a terminal policy in qualaVo.
 *
 *
 */
public class TaskDeleteTerminalPolicy extends TaskCreate {

	/**
	 * Fixed task type string with no setter; the terminal policy id is the only other field.
	 */
	private String type = "tpolicy_delete";
	private String terminal_policy_id;
	
	public String getType() {
		return type;
	}

	public String getTerminal_policy_id() {
		return terminal_policy_id;
	}
	
	public void setTerminal_policy_id(String terminal_policy_id) {
		this.terminal_policy_id = terminal_policy_id;
	}

}

package es.qualavo.client.tasks.desktoppolicy;

import es.sellenex.client.tasks.TaskCreate;

/**
 * Represents a task to delete a desktop policy in qualaVo.
 *
 */
public class TaskDeleteDesktopPolicy extends TaskCreate {

	/**
	 * Fixed task type string with no setter; the desktop policy id is the only other field this
	 * class declares.
	 */
	private String type = "dpolicy_delete";
	private String desktop_policy_id;


	public String getType() {
		return type;
	}
	
	
	public String getDesktop_policy_id() {
		return desktop_policy_id;
	}

	
	public void setDesktop_policy_id(String desktop_policy_id) {
		this.desktop_policy_id = desktop_policy_id;
	}
	
}

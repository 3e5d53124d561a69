/*
 * Request for a guest copy task, with a fixed type and caller-set source guest id, destination
 * guest id and description.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;

public class TaskCopyGuest extends TaskCreate {
	/**
	 * Has no setter, so every instance reports "guest_copy".
	 */
	private String type = "guest_copy";
	private String src_guest_id;
	private String dst_guest_id;
	private String description;

	public String getSrc_guest_id() {
		return src_guest_id;
	}

	public void setSrc_guest_id(String src_guest_id) {
		this.src_guest_id = src_guest_id;
	}

	public String getDst_guest_id() {
		return dst_guest_id;
	}

	public void setDst_guest_id(String dst_guest_id) {
		this.dst_guest_id = dst_guest_id;
	}

	public String getType() {
		return type;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

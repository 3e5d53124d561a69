/*
 * Request for a guest clone task with the fixed type "guest_clone", naming the source guest, the
 * new clone id and a description.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;

public class TaskCloneGuest extends TaskCreate {
	private String type = "guest_clone";
	private String guest_id;
	private String clone_id;
	private String description;
	/**
	 * Unlike the other fields, it starts non-null, so its getter returns a String until a caller
	 * sets null.
	 */
	private String copy_uuid = "";

	public String getGuest_id() {
		return guest_id;
	}

	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}

	public String getClone_id() {
		return clone_id;
	}

	public void setClone_id(String clone_id) {
		this.clone_id = clone_id;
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

	public String getCopy_uuid() {
		return copy_uuid;
	}

	public void setCopy_uuid(String copy_uuid) {
		this.copy_uuid = copy_uuid;
	}
}

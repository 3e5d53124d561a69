/*
 * Read-side record of a guest copy task, with the inherited id exposed as src_guest_id in JSON to
 * pair with TaskCopyGuest's source field.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCopyGuestInfo extends TaskBase {
	private String dst_guest_id;
	private String description;

	@Override
	@JsonProperty("src_guest_id")
	public String getId() {
		return id;
	}

	public String getDst_guest_id() {
		return dst_guest_id;
	}

	public String getDescription() {
		return description;
	}
}

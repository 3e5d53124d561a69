/*
 * Read-side record of a guest clone task, exposing the inherited id under the JSON name guest_id,
 * along with the clone id and description.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCloneGuestInfo extends TaskBase {
	private String clone_id;
	private String description;

	@Override
	@JsonProperty("guest_id")
	public String getId() {
		return id;
	}

	public String getClone_id() {
		return clone_id;
	}

	public String getDescription() {
		return description;
	}
}

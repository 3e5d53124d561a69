/*
 * Read-side view of a volume-deletion task that exposes its image-storage id, and the inherited id
 * under the JSON name volume_id.
 */
package es.seldenor.client.tasks.volume;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskDeleteVolumeInfo extends TaskBase {

	private String image_storage_id;

	@JsonProperty("volume_id")
	public String getId() {
		return id;
	}

	public String getImage_storage_id() {
		return image_storage_id;
	}

}

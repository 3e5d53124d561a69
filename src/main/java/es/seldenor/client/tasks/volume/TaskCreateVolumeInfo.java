/*
 * Read-side view of a volume-creation task that exposes its disk and image-storage ids, and the id
 * inherited from TaskBase under a different property name.
 */
package es.seldenor.client.tasks.volume;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCreateVolumeInfo extends TaskBase {

	private String secondary_disk_id;
	private String image_storage_id;
	private String primary_disk_id;

	/**
	 * The getter returns TaskBase's inherited id, and Jackson handles it as the property volume_id
	 * rather than id.
	 */
	@JsonProperty("volume_id")
	public String getId() {
		return id;
	}

	public String getSecondary_disk_id() {
		return secondary_disk_id;
	}

	public String getImage_storage_id() {
		return image_storage_id;
	}

	public String getPrimary_disk_id() {
		return primary_disk_id;
	}

}

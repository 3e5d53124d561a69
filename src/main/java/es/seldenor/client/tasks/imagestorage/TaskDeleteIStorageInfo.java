/*
 * Exposes the TaskBase id of an image-storage delete task under a storage-specific JSON name.
 */
package es.seldenor.client.tasks.imagestorage;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskDeleteIStorageInfo extends TaskBase {

public TaskDeleteIStorageInfo() {
}

/**
 * Renames the inherited id to image_storage_id in the JSON mapping.
 */
@JsonProperty("image_storage_id")
public String getId() {
	return this.id;
}
}

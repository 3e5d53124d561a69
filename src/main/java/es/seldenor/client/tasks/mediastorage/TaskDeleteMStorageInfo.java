/*
 * Exposes the TaskBase id of a media-storage delete task under a storage-specific JSON name.
 */
package es.seldenor.client.tasks.mediastorage;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskDeleteMStorageInfo extends TaskBase {

public TaskDeleteMStorageInfo() {
}

/**
 * Renames the inherited id to media_storage_id in the JSON mapping.
 */
@JsonProperty("media_storage_id")
public String getId() {
	return this.id;
}
}

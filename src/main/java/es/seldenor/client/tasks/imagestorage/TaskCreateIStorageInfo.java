/*
 * Holds an image-storage create task as a TaskBase with a host_list String, which has a getter but
 * no setter.
 */
package es.seldenor.client.tasks.imagestorage;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCreateIStorageInfo extends TaskBase {
private String host_list;

public TaskCreateIStorageInfo() {
}

/**
 * Publishes the id inherited from TaskBase under the JSON name istorage_id instead of id.
 */
@JsonProperty("istorage_id")
public String getId() {
	return this.id;
}

public String getHost_list() {
    return this.host_list;
}
}

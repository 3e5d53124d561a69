/*
 * Holds a media-storage create task as a TaskBase with host list, path, username, IP address and
 * password Strings. All of them are exposed through getters only, and there are no setters.
 */
package es.seldenor.client.tasks.mediastorage;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCreateMStorageInfo extends TaskBase {
private String host_list;
private String path;
private String username;
private String ip_address;
private String password;

/**
 * Presets no field, so each getter returns null until the object is filled in.
 */
public TaskCreateMStorageInfo() {
}

/**
 * Publishes the inherited id under the JSON name media_storage_id.
 */
@JsonProperty("media_storage_id")
public String getId() {
	return this.id;
}

public String getHost_list() {
    return this.host_list;
}

public String getPath() {
    return this.path;
}

public String getUsername() {
    return this.username;
}

public String getIp_address() {
    return this.ip_address;
}

public String getPassword() {
    return this.password;
}
}

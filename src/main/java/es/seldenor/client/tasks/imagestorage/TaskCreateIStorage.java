/*
 * Describes an image-storage create task as a TaskCreate subclass. It carries a type tag, the
 * storage id and the hosts as one String, each with a getter and a setter.
 */
package es.seldenor.client.tasks.imagestorage;

import es.sellenex.client.tasks.TaskCreate;

public class TaskCreateIStorage extends TaskCreate {
private String type;
private String istorage_id;
private String host_list;
/**
 * Presets type to istorage_create and host_list to an empty string, so an unset host list reads as
 * "" rather than null. istorage_id stays null until set.
 */
public TaskCreateIStorage() {
    this.type = "istorage_create";
    this.host_list = "";
}
public String getType() {
    return this.type;
}
public void setType(String type) {
    this.type = type;
}
public String getIstorage_id() {
    return this.istorage_id;
}
public void setIstorage_id(String istorage_id) {
    this.istorage_id = istorage_id;
}
public String getHost_list() {
    return this.host_list;
}
public void setHost_list(String host_list) {
    this.host_list = host_list;
}
}

/*
 * Describes an image-storage delete task on top of TaskCreate, holding a fixed type tag and the id
 * of the storage to remove.
 */
package es.seldenor.client.tasks.imagestorage;

import es.sellenex.client.tasks.TaskCreate;

public class TaskDeleteIStorage extends TaskCreate {
private String type;
private String image_storage_id;

/**
 * type becomes istorage_delete here and has no setter, so every instance carries that tag.
 * image_storage_id stays null until set.
 */
public TaskDeleteIStorage() {
    this.type = "istorage_delete";
}

public String getType() {
    return this.type;
}

public String getImage_storage_id() {
    return this.image_storage_id;
}

public void setImage_storage_id(String image_storage_id) {
    this.image_storage_id = image_storage_id;
}
}

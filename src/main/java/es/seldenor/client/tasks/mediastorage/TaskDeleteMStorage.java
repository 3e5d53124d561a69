/*
 * Describes a media-storage delete task on top of TaskCreate, holding a fixed type tag and the id
 * of the storage to remove.
 */
package es.seldenor.client.tasks.mediastorage;

import es.sellenex.client.tasks.TaskCreate;

public class TaskDeleteMStorage extends TaskCreate {
private String type;
private String media_storage_id;

/**
 * type becomes mstorage_delete here and has no setter, so every instance carries that tag.
 * media_storage_id stays null until set.
 */
public TaskDeleteMStorage() {
    this.type = "mstorage_delete";
}

public String getType() {
    return this.type;
}

public String getMedia_storage_id() {
    return this.media_storage_id;
}

public void setMedia_storage_id(String media_storage_id) {
    this.media_storage_id = media_storage_id;
}
}

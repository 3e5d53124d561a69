/*
 * Media storage node in the client's object tree, identified by media_storage_id. It carries only
 * a status, which update copies from a newer copy.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.seldenor.client.enumType.MediaStorageStatus;

public class MediaStorage extends TreeBaseObject {

    private MediaStorageStatus status;

    public MediaStorage() {
    }

    public MediaStorage(String id) {
        super(id);
    }

    @Override
    @JsonProperty("media_storage_id")
    public String getId() {
        return id;
    }

    public MediaStorageStatus getStatus() {
        return status;
    }

    /**
     * Only the status changes; the id is left untouched.
     */
    public void update(MediaStorage mediaStorage) {
        this.status = mediaStorage.getStatus();
    }
}

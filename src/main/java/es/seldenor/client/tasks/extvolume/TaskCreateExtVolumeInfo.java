/*
 * Read-side view of an external-volume creation, exposing the inherited id as volume_id with
 * getters for the mount point and image storage.
 */
package es.seldenor.client.tasks.extvolume;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCreateExtVolumeInfo extends TaskBase {

    /**
     * Neither field has a setter in this class.
     */
    private String mount_point;
    private String image_storage_id;

    @JsonProperty("volume_id")
    public String getId() {
        return this.id;
    }

    public String getImage_storage_id() {
        return image_storage_id;
    }

    public String getMount_point() {
        return mount_point;
    }

}

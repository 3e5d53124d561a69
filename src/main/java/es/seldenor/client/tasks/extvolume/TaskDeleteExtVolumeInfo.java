/*
 * Read-side view of an external-volume deletion, exposing the inherited id as volume_id together
 * with a getter for the image storage id.
 */
package es.seldenor.client.tasks.extvolume;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskDeleteExtVolumeInfo extends TaskBase {

    private String image_storage_id;

    @JsonProperty("volume_id")
    public String getId() {
        return this.id;
    }

    public String getImage_storage_id() {
        return image_storage_id;
    }

}

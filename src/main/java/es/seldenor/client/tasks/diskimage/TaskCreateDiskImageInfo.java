/*
 * Read-side view of a create-image task, exposing the inherited id under the JSON name image_id
 * alongside the volume, storage and size.
 */
package es.seldenor.client.tasks.diskimage;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCreateDiskImageInfo extends TaskBase {

    
    private String volume_id;
    private String image_storage_id;
    /**
     * Kept as a String here, unlike the Long used in the request class.
     */
    private String size_mb;

    public String getVolume_id() {
        return volume_id;
    }

    public String getImage_storage_id() {
        return image_storage_id;
    }

    public String getSize_mb() {
        return size_mb;
    }

    @JsonProperty("image_id")
    public String getId(){
      return this.id;
    }
}

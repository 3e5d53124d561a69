/*
 * Describes an image release: a type tag, the inherited id exposed under the JSON name image_id,
 * and the image storage and volume that hold the image.
 */
package es.seldenor.client.tasks.diskimage;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskReleaseDiskImageInfo extends TaskBase {

    /**
     * Starts as image_release; setType can overwrite it, and getType returns the current value.
     */
    private String type = "image_release";
    private String image_storage_id;
    private String volume_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("image_id")
    public String getId(){
      return this.id;
    }

    public String getImage_storage_id() {
        return image_storage_id;
    }

    public void setImage_storage_id(String image_storage_id) {
        this.image_storage_id = image_storage_id;
    }

    public String getVolume_id() {
        return volume_id;
    }

    public void setVolume_id(String volume_id) {
        this.volume_id = volume_id;
    }
}

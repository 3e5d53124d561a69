/*
 * Read-side view of a copy-image task: the destination ids come through plain getters, while the
 * inherited id is exposed under the JSON name source_image_id.
 */
package es.seldenor.client.tasks.diskimage;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCopyDiskImageInfo extends TaskBase {
    /**
     * None of these fields has a setter here, so this class never fills them itself.
     */
    private String image_id;
    private String volume_id;
    private String image_storage_id;
    private String source_volume_id;

    public String getVolume_id() {
        return volume_id;
    }

    public String getImage_storage_id() {
        return image_storage_id;
    }
    
    public String getImage_id() {
        return image_id;
    }

    public String getSource_volume_id() {
        return source_volume_id;
    }
    
    @JsonProperty("source_image_id")
    public String getId(){
      return this.id;
    }
}

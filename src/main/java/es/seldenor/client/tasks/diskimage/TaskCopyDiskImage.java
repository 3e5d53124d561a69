/*
 * Request payload for copying a disk image, pairing the destination image, image storage and
 * volume ids with the source volume and source image ids. Every member is a plain getter or
 * setter, so callers fill both sides of the copy before handing the object on.
 */
package es.seldenor.client.tasks.diskimage;

import es.sellenex.client.tasks.TaskCreate;

public class TaskCopyDiskImage extends TaskCreate {

    /**
     * Starts as image_copy; setType can replace it, and getType returns whatever was last set.
     */
    private String type = "image_copy";
    private String image_id;
    private String image_storage_id;
    /**
     * The destination ids come first and the source ids follow; all of them stay null until set.
     */
    private String volume_id;
    private String source_volume_id;
    private String source_image_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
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

    public String getSource_volume_id() {
        return source_volume_id;
    }

    public void setSource_volume_id(String source_volume_id) {
        this.source_volume_id = source_volume_id;
    }

    public String getSource_image_id() {
        return source_image_id;
    }

    public void setSource_image_id(String source_image_id) {
        this.source_image_id = source_image_id;
    }
}

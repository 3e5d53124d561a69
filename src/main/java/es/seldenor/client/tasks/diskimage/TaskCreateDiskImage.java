/*
 * Request payload for creating a disk image in a given image storage and volume, with the
 * requested size in megabytes and a type tag.
 */
package es.seldenor.client.tasks.diskimage;

import es.sellenex.client.tasks.TaskCreate;

public class TaskCreateDiskImage extends TaskCreate {

    /**
     * Starts as image_create; setType can replace it.
     */
    private String type = "image_create";
    private String image_id;
    private String image_storage_id;
    private String volume_id;
    /**
     * Boxed Long, so it stays null when unset; the info class for this task holds the same value
     * as a String.
     */
    private Long size_mb;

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

    public Long getSize_mb() {
        return size_mb;
    }

    public void setSize_mb(Long size_mb) {
        this.size_mb = size_mb;
    }
}

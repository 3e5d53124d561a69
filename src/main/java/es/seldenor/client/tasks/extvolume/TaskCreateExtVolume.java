/*
 * Request payload for creating an external volume, giving its volume id, a mount point and the
 * image storage it belongs to, plus a replaceable type tag.
 */
package es.seldenor.client.tasks.extvolume;

import es.sellenex.client.tasks.TaskCreate;

public class TaskCreateExtVolume extends TaskCreate {

    private String type = "evolume_create";
    private String volume_id;
    /**
     * Stored exactly as given; this class does no checking of its form.
     */
    private String mount_point;
    private String image_storage_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVolume_id() {
        return volume_id;
    }

    public void setVolume_id(String volume_id) {
        this.volume_id = volume_id;
    }

    public String getMount_point() {
        return mount_point;
    }

    public void setMount_point(String mount_point) {
        this.mount_point = mount_point;
    }

    public String getImage_storage_id() {
        return image_storage_id;
    }

    public void setImage_storage_id(String image_storage_id) {
        this.image_storage_id = image_storage_id;
    }
}

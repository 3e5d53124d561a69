package es.seldenor.client.tasks.diskimage;

import es.sellenex.client.tasks.TaskCreate;

/**
 * Request body for deleting a disk image, identified by its image, volume and image storage ids;
 * type has no setter, so it is always "image_delete".
 */
public class TaskDeleteDiskImage extends TaskCreate {

    private String type = "image_delete";
    /**
     * All three ids start as null and stay null until set; nothing here checks that they were set.
     */
    private String image_id;
    private String image_storage_id;
    private String volume_id;

    public String getType() {
        return type;
    }

    /**
     * Getter names keep the underscores, so a bean serializer derives matching names, e.g.
     * getImage_id gives image_id.
     */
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
}

/*
 * Request payload for deleting an external volume, identified by its volume id and the image
 * storage that holds it.
 */
package es.seldenor.client.tasks.extvolume;

import es.sellenex.client.tasks.TaskCreate;

public class TaskDeleteExtVolume extends TaskCreate {

    /**
     * Only a getter exists for the tag, so it always reads evolume_delete.
     */
    private String type = "evolume_delete";
    private String image_storage_id;
    private String volume_id;

    public String getType() {
        return type;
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

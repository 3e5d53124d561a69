/*
 * Read-side view of a guest copy: the inherited id is exposed as src_guest_id, paired with the
 * destination id, the description and a settable copy uuid.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCopyGuestInfo extends TaskBase{
    private String dst_guest_id;
    private String description;
    /**
     * The only field here with a setter; it starts as an empty string.
     */
    private String copy_uuid = "";

    @JsonProperty("src_guest_id")
    public String getId() {
        return this.id;
    }

    public String getDst_guest_id() {
        return dst_guest_id;
    }
    
    public String getDescription() {
        return description;
    }

    public String getCopy_uuid() {
        return copy_uuid;
    }

    public void setCopy_uuid(String copy_uuid) {
        this.copy_uuid = copy_uuid;
    }
}

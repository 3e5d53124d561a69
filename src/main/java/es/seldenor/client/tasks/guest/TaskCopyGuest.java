/*
 * Request payload for copying one guest to another, naming the source and destination guest ids, a
 * description and a copy uuid.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;

public class TaskCopyGuest extends TaskCreate{
    /**
     * No setter exists, so the tag always reads guest_copy.
     */
    private String type = "guest_copy";
    private String src_guest_id;
    private String dst_guest_id;
    private String description;
    /**
     * Empty by default; setCopy_uuid overwrites it with any value, including null.
     */
    private String copy_uuid = "";
    
    public String getSrc_guest_id() {
        return src_guest_id;
    }

    public void setSrc_guest_id(String src_guest_id) {
        this.src_guest_id = src_guest_id;
    }

    public String getDst_guest_id() {
        return dst_guest_id;
    }

    public void setDst_guest_id(String dst_guest_id) {
        this.dst_guest_id = dst_guest_id;
    }
    
    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCopy_uuid() {
        return copy_uuid;
    }

    public void setCopy_uuid(String copy_uuid) {
        this.copy_uuid = copy_uuid;
    }
    
    
}

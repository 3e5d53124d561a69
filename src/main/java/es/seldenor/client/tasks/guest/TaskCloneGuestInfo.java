/*
 * Read-side view of a guest clone, exposing the inherited id as guest_id together with the clone
 * id, description and copy uuid.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCloneGuestInfo extends TaskBase {
    private String clone_id;
    private String description;
    /**
     * Defaults to an empty string rather than null, and this class has no setter for it.
     */
    private String copy_uuid = "";

    @JsonProperty("guest_id")
    public String getId() {
        return this.id;
    }

    public String getClone_id() {
        return clone_id;
    }

    public String getDescription() {
        return description;
    }

    public String getCopy_uuid() {
        return copy_uuid;
    }
    
}

/*
 * Task details for a guest action, in which Jackson carries the inherited id as guest_id.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskGuestActionInfo extends TaskBase {

    /*GETTERS*/
    @JsonProperty("guest_id")
    public String getId() {
        return id;
    }
}

/*
 * Task details for a guest migration, carrying the inherited id as guest_id and a host_id that has
 * a getter but no setter.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskMigrateGuestInfo extends TaskBase {
    /*DATA*/
    //INFO DATA
    private String host_id;

    /*GETTERS*/
    @JsonProperty("guest_id")
    public String getId() {
        return id;
    }
    public String getHost_id() {
        return host_id;
    }
}

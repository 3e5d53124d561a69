/*
 * Task details for a host action, in which Jackson reads and writes the inherited id as host_id.
 */
package es.seldenor.client.tasks.host;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskHostActionInfo extends TaskBase {
    /*GETTERS*/
    @JsonProperty("host_id")
    public String getId() {
        return id;
    }
}

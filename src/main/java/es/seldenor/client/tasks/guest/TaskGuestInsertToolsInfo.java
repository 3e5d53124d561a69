/*
 * Task details for a tools insertion. Jackson reads and writes the inherited id as guest_id, and
 * devnum is a plain property with both a getter and a setter.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskGuestInsertToolsInfo extends TaskBase {
    /*DATA*/
    private String devnum;

    /*GETTERS*/
    @JsonProperty("guest_id")
    public String getId() {
        return id;
    }
    public String getDevnum() {
        return devnum;
    }

    /*SETTERS*/
    public void setDevnum(String devnum) {
        this.devnum = devnum;
    }
}

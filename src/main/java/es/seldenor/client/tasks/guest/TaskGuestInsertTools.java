/*
 * Request with the fixed, final type guest_insert_tools that targets one guest and a devnum, both
 * set by the caller.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;

public class TaskGuestInsertTools extends TaskCreate {
    /*DATA*/
    private final String type = "guest_insert_tools";
    private String guest_id;
    private String devnum;

    /*GETTERS*/
    public String getType() {
        return type;
    }
    public String getGuest_id() {
        return guest_id;
    }
    public String getDevnum() {
        return devnum;
    }

    /*SETTERS*/
    public void setGuest_id(String id) {
        // The parameter is named id, but it is stored as guest_id, the value that getGuest_id
        // returns.
        this.guest_id = id;
    }
    public void setDevnum(String devnum) {
        this.devnum = devnum;
    }
}

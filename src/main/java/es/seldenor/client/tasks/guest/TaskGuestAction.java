/*
 * Request to run an action on one guest. The type is fixed at guest_action with no setter, while
 * guest_id and action are plain strings that the caller fills in. Nothing here limits which action
 * strings are allowed.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;

public class TaskGuestAction extends TaskCreate {
    /*DATA*/
    private String type = "guest_action";
    private String guest_id;
    private String action;

    /*GETTERS*/
    public String getType() {
        return type;
    }
    public String getGuest_id() {
        return guest_id;
    }
    public String getAction() {
        return action;
    }

    /*SETTERS*/
    public void setGuest_id(String guest_id) {
        this.guest_id = guest_id;
    }
    public void setAction(String action) {
        this.action = action;
    }
}

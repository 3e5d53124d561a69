/*
 * Request to delete one guest. The type is fixed at guest_delete with no setter, and the caller
 * supplies the guest_id to remove through setGuest_id.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;

public class TaskDeleteGuest extends TaskCreate{

    /*DATA*/
    private String type = "guest_delete";
    private String guest_id;

    /*GETTERS*/
    public String getType() {
        return type;
    }
    public String getGuest_id() {
        return guest_id;
    }

    /*SETTERS*/
    public void setGuest_id(String guest_id) {
        this.guest_id = guest_id;
    }

}

package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;

/**
 * Request to migrate one guest, identified by guest_id, to the host given as host_id.
 */
public class TaskMigrateGuest extends TaskCreate {

    /*DATA*/
    private String type = "guest_migrate";
    /**
     * Both ids start as null; nothing here checks that they are set before the request is built.
     */
    private String guest_id;
    private String host_id;

    /*GETTERS*/
    public String getType() {
        return type;
    }
    public String getGuest_id() {
        return guest_id;
    }
    public String getHost_id() {
        return host_id;
    }

    /*SETTERS*/
    public void setGuest_id(String guest_id) {
        this.guest_id = guest_id;
    }
    public void setHost_id(String host_id) {
        this.host_id = host_id;
    }

}

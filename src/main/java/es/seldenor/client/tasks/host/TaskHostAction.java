/*
 * Request to run an action on one host. The type is fixed at host_action with no setter, and
 * host_id and action are free strings set by the caller. Nothing here checks them.
 */
package es.seldenor.client.tasks.host;

import es.sellenex.client.tasks.TaskCreate;

public class TaskHostAction extends TaskCreate{

    /*DATA*/
    private String type = "host_action";
    private String host_id;
    private String action;

    /*GETTERS*/
    public String getType() {
        return type;
    }
    public String getHost_id() {
        return host_id;
    }
    public String getAction() {
        return action;
    }

    /*SETTERS*/
    public void setHost_id(String host_id) {
        this.host_id = host_id;
    }
    public void setAction(String action) {
        this.action = action;
    }
}

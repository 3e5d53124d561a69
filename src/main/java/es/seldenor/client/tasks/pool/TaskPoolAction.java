/*
 * Describes an action to run on one pool on top of TaskCreate, holding a fixed type tag, the pool
 * id and the action as a free String.
 */
package es.seldenor.client.tasks.pool;

import es.sellenex.client.tasks.TaskCreate;

public class TaskPoolAction extends TaskCreate {
    private String type;
    private String pool_id;
    private String action;
    
    /**
     * type becomes pool_action here and has no setter, so every instance carries that tag. pool_id
     * and action stay null until set.
     */
    public TaskPoolAction() {
        this.type = "pool_action";
    }

    public String getType() {
        return this.type;
    }

    public String getPool_id() {
        return this.pool_id;
    }

    public void setPool_id(String pool_id) {
        this.pool_id = pool_id;
    }

    public String getAction() {
        return this.action;
    }

    /**
     * Accepts any String, because nothing in this class checks the action name.
     */
    public void setAction(String action) {
        this.action = action;
    }

}

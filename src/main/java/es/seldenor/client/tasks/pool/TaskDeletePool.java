package es.seldenor.client.tasks.pool;

import es.sellenex.client.tasks.TaskCreate;

/**
 * Request to delete a pool; type is fixed at "pool_delete" because there is no setter.
 */
public class TaskDeletePool extends TaskCreate {
    private String type;
    /**
     * pool_id stays null until setPool_id is called; the constructor sets only type.
     */
    private String pool_id;

    public TaskDeletePool() {
        this.type = "pool_delete";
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
}

package es.sellenex.client.tasks;

import com.fasterxml.jackson.annotation.JsonIgnore;

import es.seldenor.client.enumType.TaskResultType;
import es.seldenor.client.enumType.TaskStatus;

/**
 * A task as read back from the manager's task lists. Subclasses rename the id to the key of the
 * object the task acts on (guest_id, pool_id, ...).
 */
public abstract class TaskBase {

    /**
     * Protected so subclasses that rename the id can set it directly.
     */
    protected String id;
    /**
     * Keys come from the getter names, so getTask_id reads "task_id"; renaming a getter breaks the
     * mapping.
     */
    private String task_id;
    private TaskStatus state;
    private TaskResultType result;
    private String result_msg;
    private String execution;
    private String action;
    /**
     * Null when the manager omits the key.
     */
    private Long retries;
    private Long current_try;

    public String getId() {
        return id;
    }

    public String getTask_id() {
        return task_id;
    }

    public TaskStatus getState() {
        return state;
    }

    public TaskResultType getResult() {
        return result;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getExecution() {
        return execution;
    }

    public String getAction() {
        return action;
    }

    /**
     * Controllers replace the manager's value with the label shown in the task tables.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public Long getRetries() {
        return retries;
    }

    public Long getCurrent_try() {
        return current_try;
    }

    /**
     * The object the task acts on, as shown in the task details; not a key of its own on the wire.
     */
    @JsonIgnore
    public String getObject() {
        // Goes through getId, so a subclass that overrides it is shown as the object too.
        return getId();
    }
}

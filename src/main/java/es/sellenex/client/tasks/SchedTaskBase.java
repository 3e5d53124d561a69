package es.sellenex.client.tasks;

import es.seldenor.client.enumType.SchedTaskStatus;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.enumType.TaskResultType;

/**
 * A scheduled task as read back from the manager's scheduled-task lists. Dates are kept as the
 * manager's strings.
 */
public abstract class SchedTaskBase {

    /**
     * Protected, unlike the other fields, so subclasses can reach it directly.
     */
    protected String id;
    /**
     * The underscored names stay because Jackson takes each JSON key from the getter name;
     * renaming a getter changes the key read.
     */
    private String task_id;
    private SchedTaskStatus sched_state;
    private TaskResultType result;
    private String result_msg;
    private String action;
    /**
     * Boxed, so null when the manager leaves the key out.
     */
    private Long retries;
    private Long current_try;
    private TaskRepeatPolicy repeat;
    private String when;
    private String expiration;

    public String getId() {
        return id;
    }

    public String getTask_id() {
        return task_id;
    }

    public SchedTaskStatus getSched_state() {
        return sched_state;
    }

    public TaskResultType getResult() {
        return result;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getAction() {
        return action;
    }

    /**
     * Controllers replace the manager's value with the label shown in the scheduled-task table.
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

    public TaskRepeatPolicy getRepeat() {
        return repeat;
    }

    public String getWhen() {
        return when;
    }

    public String getExpiration() {
        return expiration;
    }
}

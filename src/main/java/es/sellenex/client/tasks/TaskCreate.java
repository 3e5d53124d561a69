package es.sellenex.client.tasks;

import es.seldenor.client.enumType.TaskRepeatPolicy;

/**
 * Common part of every task request posted to tasks/create or schedtasks/create; each subclass adds
 * its type and the ids of the objects it acts on.
 */
public abstract class TaskCreate {

    /**
     * Sent as text, while the task lists read retries back as a Long.
     */
    private String retries;
    private TaskRepeatPolicy repeat;
    /**
     * Empty until scheduled, so the keys are always sent as strings.
     */
    private String when = "";
    /**
     * Same empty default as when; a null passed to either setter replaces it.
     */
    private String expiration = "";

    public String getRetries() {
        return retries;
    }

    public void setRetries(String retries) {
        this.retries = retries;
    }

    public TaskRepeatPolicy getRepeat() {
        return repeat;
    }

    public void setRepeat(TaskRepeatPolicy repeat) {
        this.repeat = repeat;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }
}

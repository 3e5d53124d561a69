package es.sellenex.client.tasks;

/**
 * The manager's answer to a POST: status "ok" with the new task id as message, or status "Error"
 * with message "Not authenticated" when the session has expired.
 */
public class TaskResult {

    /**
     * Compare exactly: "ok" is lower case and "Error" capitalised.
     */
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

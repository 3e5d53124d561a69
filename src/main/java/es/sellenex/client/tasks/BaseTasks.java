package es.sellenex.client.tasks;

/**
 * Marker for the task lists read from the manager's tasks endpoint.
 */
public interface BaseTasks {
}

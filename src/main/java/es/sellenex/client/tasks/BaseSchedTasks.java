package es.sellenex.client.tasks;

/**
 * Marker for the scheduled-task lists read from the manager's schedtasks endpoint.
 */
public interface BaseSchedTasks {
}

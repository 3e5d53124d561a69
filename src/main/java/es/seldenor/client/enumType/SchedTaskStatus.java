/*
 * Three scheduled task states: active, inactive and running.
 */
package es.seldenor.client.enumType;

public enum SchedTaskStatus {
    active,
    inactive,
    running
}

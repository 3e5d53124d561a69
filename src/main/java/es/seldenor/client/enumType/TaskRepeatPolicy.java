/*
 * Four repeat policies for a task: never, daily, weekly or monthly.
 */
package es.seldenor.client.enumType;

public enum TaskRepeatPolicy {
    never,
    daily,
    weekly,
    monthly
}

/*
 * Eight guest states; valueOf matches these lowercase names, including running_once, only when the
 * case is exact.
 */
package es.seldenor.client.enumType;

public enum GuestStatus {
    running,
    stopped,
    unknown,
    suspended,
    unassigned,
    paused,
    migrating,
    running_once
}

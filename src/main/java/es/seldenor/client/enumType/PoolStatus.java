/*
 * Five pool states, active through unknown, with names in lowercase as written.
 */
package es.seldenor.client.enumType;

public enum PoolStatus {
    active,
    inactive,
    error,
    warning,
    unknown
}

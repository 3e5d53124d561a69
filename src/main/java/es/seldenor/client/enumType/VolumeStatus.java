/*
 * Four volume health states: broken, unknown, ok and degraded.
 */
package es.seldenor.client.enumType;

public enum VolumeStatus {
    broken,
    unknown,
    ok,
    degraded
}

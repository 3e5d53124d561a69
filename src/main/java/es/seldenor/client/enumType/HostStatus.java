/*
 * Six host states, from running to maintenance, as lowercase constants.
 */
package es.seldenor.client.enumType;

public enum HostStatus {
    running,
    stopped,
    unavailable,
    unknown,
    incompatible,
    maintenance
}

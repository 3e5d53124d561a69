/*
 * Four guest kinds: normal, template, manager and clone.
 */
package es.seldenor.client.enumType;

public enum GuestType {
    normal,
    template,
    manager,
    clone
}

/*
 * Six lower-case constants for desktop policy actions, none through destroy.
 */
package es.qualavo.client.enumType;

public enum DesktopPolicyAction {
    none, stop, shutdown, pause, suspend, destroy
}

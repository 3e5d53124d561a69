/*
 * Terminal policy authentication modes: none or active_directory.
 */
package es.qualavo.client.enumType;

public enum TerminalPolicyAuthMode {
    none,
    active_directory
}

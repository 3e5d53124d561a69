/*
 * Terminal policy status: either active or inactive.
 */
package es.qualavo.client.enumType;

public enum TerminalPolicyStatus {
    active, inactive
}

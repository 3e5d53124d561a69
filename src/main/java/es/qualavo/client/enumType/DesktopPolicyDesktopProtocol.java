/*
 * Two desktop-protocol constants for desktop policies: rdp and vdi.
 */
package es.qualavo.client.enumType;

public enum DesktopPolicyDesktopProtocol {
    rdp,
    vdi
}

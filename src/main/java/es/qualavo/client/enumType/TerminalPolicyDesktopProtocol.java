/*
 * Three terminal policy desktop protocols: two kiosk variants and vdi.
 */
package es.qualavo.client.enumType;

public enum TerminalPolicyDesktopProtocol {
    kiosk_rdp,
    kiosk_spice,
    vdi
}

/*
 * Three network driver choices: virtio, rtl8139 and e1000.
 */
package es.seldenor.client.enumType;

public enum NetworkDriverType {
    virtio,
    rtl8139,
    e1000
}

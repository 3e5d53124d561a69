/*
 * Three VLAN modes: none, access and trunk.
 */
package es.seldenor.client.enumType;

public enum VlanModeType {
    none,
    access,
    trunk
}

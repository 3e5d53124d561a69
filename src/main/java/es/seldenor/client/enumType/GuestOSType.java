/*
 * Nine guest operating system kinds, from GNULinux to Windows2012Server, as enum constants.
 */
package es.seldenor.client.enumType;

public enum GuestOSType {
    GNULinux,
    BSD,
    Solaris,
    WindowsXP,
    WindowsVista,
    Windows7,
    Windows8,
    Windows2008Server,
    Windows2012Server,
}

package es.seldenor.client.enumType;

/**
 * Enumeracion que controla los elementos <strong>GuestOSType</strong> que se
 * pueden establecer en las opciones disponibles para la maquina virtual.
 * 
 */
public enum GuestOSType {
	/**
	 * Constant order fixes ordinal(); add new values at the end if anything relies on ordinal
	 * positions.
	 */
	GNULinux, BSD, WindowsXP, WindowsVista, Windows7, Windows8, Windows2008Server, Windows2012Server
}

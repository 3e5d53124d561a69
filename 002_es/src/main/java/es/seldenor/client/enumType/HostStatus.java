package es.seldenor.client.enumType;

/**
 * Enumeracion que controla los elementos <strong>HostStatus</strong> que se
 * pueden establecer en las opciones disponibles para la maquina virtual.
 * 
 */
public enum HostStatus {
	/**
	 * Differs from GuestStatus: there is no suspended or paused here, and incompatible exists only
	 * for hosts.
	 */
	running, stopped, unavailable, unknown, incompatible
}

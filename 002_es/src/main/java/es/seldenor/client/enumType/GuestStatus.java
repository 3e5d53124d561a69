package es.seldenor.client.enumType;

/**
 * Enumeracion que controla los elementos <strong>GuestStatus</strong> que se
 * pueden establecer en las opciones disponibles para la maquina virtual.
 * 
 */
public enum GuestStatus {
	/**
	 * Shares the names running, stopped and unknown with HostStatus, but the two enums are
	 * separate types and do not compare equal.
	 */
	running, stopped, unknown, suspended, unassigned, paused, migrating
}

package es.seldenor.client.enumType;

/**
 * Enumeracion que controla los elementos <strong>BusType</strong> que se
 * pueden establecer en las opciones disponibles para la maquina virtual.
 * 
 */
public enum BusType {
	/**
	 * Constant names are lowercase, so their name() text differs from a capitalised spelling;
	 * renaming one changes that text.
	 */
	ide, virtio
}

package es.seldenor.client.enumType;

/**
 * Enumeracion que controla los elementos <strong>NetworkDriverType</strong>
 * que se pueden establecer en las opciones disponibles para la maquina virtual.
 * 
 */
public enum NetworkDriverType {
	/**
	 * virtio is also a BusType constant; the two are different enums with the same name() text.
	 */
	virtio, rtl8139
}

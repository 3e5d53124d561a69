package es.seldenor.client.enumType;

/**
 * Enumeracion que controla los elementos <strong>GuestType</strong> que se
 * pueden establecer en las opciones disponibles para la maquina virtual.
 * 
 */
public enum GuestType {
	/**
	 * Lowercase names, so name() yields the lowercase text; renaming a constant changes that text.
	 */
	normal, template, clone
}

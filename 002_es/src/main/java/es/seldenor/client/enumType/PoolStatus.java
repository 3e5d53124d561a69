package es.seldenor.client.enumType;

/**
 * Enumeracion que controla los elementos <strong>PoolStatus</strong> que se
 * pueden establecer en las opciones disponibles.
 * 
 */
public enum PoolStatus {
	/**
	 * Constant order fixes ordinal(); append new states at the end instead of inserting them.
	 */
	active, inactive, error, warning
}

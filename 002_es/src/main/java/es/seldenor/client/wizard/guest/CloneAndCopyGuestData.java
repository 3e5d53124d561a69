package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardData;

/**
 * Esta clase almacenará todos los datos necesarios para el asistente de clonacion de maquinas 
 * virtuales.
 */
public class CloneAndCopyGuestData extends WizardData {
	/**
	 * El ID de la maquina virtual de origen.
	 */
	String srcGuestId;
	/**
	 * El ID de la maquina virtual clon.
	 */
	String dstGuestId;
	/**
	 * La descripcion de la maquina virtual clon.
	 */
	private String description = "";

	public String getSrcGuestId() {
		return srcGuestId;
	}

	public void setSrcGuestId(String srcGuestId) {
		this.srcGuestId = srcGuestId;
	}

	/**
	 * Getter and setter use the name "clone id" but read and write dstGuestId, so the copy
	 * wizard's destination and the clone wizard's clone share this one field.
	 */
	public String getCloneId() {
		return dstGuestId;
	}

	public void setCloneId(String cloneId) {
		this.dstGuestId = cloneId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	
}

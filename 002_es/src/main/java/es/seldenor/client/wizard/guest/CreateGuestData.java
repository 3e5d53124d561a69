package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardData;
import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.GuestOSType;
import es.seldenor.client.enumType.NetworkDriverType;
import es.seldenor.client.tasks.guest.TaskCreateGuest.DirectDisk;
import es.seldenor.client.tasks.guest.TaskCreateGuest.Disk;
import es.seldenor.client.tasks.guest.TaskCreateGuest.Iso;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase almacenará todos los datos necesarios para el asistente de creacion de 
 * maquinas virtuales.
 */
public class CreateGuestData extends WizardData {
	/**
	 * El ID de la maquina virtual que se añadira al gestor.
	 */
	String guestId;
	/**
	 * Numero de nucleos virtuales que estara disponibles el servidor.
	 */
	Long vCpus;
	/**
	 * Memoria ram disponible por parte de la maquina virtual.
	 */
	Long vramGb;
	/**
	 * Lista que guarda todos los discos duros creados para la nueva maquina virtual.
	 */
	List<Disk> disks = new ArrayList<Disk>();
	/**
	 * Lista que guarda todas las imagenes ISO que seran usadas por la maquina virtual.
	 */
	List<Iso> isos = new ArrayList<Iso>();
	/**
	 * Lista que almacena los discos de almacenamiento directo seleccionados
	 * por el usuario para su uso por parte de la nueva maquina virtual.
	 */
	List<DirectDisk> directDisks = new ArrayList<DirectDisk>();
	/**
	 * El tipo de sistema operativo seleccionado por el usuario para la maquina virtual.
	 */
	GuestOSType oSType;
	/**
	 * El tipo de driver de audio seleccionado por el usuario para la maquina virtual.
	 */
	AudioDriverType audio_drv = AudioDriverType.ich6;
	/**
	 * El tipo de driver de red seleccionado por el usuario para la maquina virtual.
	 */
	NetworkDriverType network_drv = NetworkDriverType.virtio;
	/**
	 * El nombre del bridge seleccionado por el usuario para la maquina virtual.
	 */
	String network_bridge = "virbr0";
	/**
	 * El tipo de driver de almacenamiento por defecto usado por los discos duros de la maquina virtual.
	 */
	BusType disk_drv = BusType.ide;
	/**
	 * Descripcion de la nueva maquina virtual.
	 */
	private String description = "";

	/**
	 * guestId, vCpus and vramGb start null; the pages must set them before the guest task is
	 * built.
	 */
	public String getGuestId() {
		return guestId;
	}

	public void setGuestId(String guestId) {
		this.guestId = guestId;
	}

	public Long getvCpus() {
		return vCpus;
	}

	public void setvCpus(Long vCpus) {
		this.vCpus = vCpus;
	}

	public Long getVramGb() {
		return vramGb;
	}

	public void setVramGb(Long vramGb) {
		this.vramGb = vramGb;
	}

	/**
	 * The list getters return the live lists; the pages change them in place, and the DS page
	 * clears and refills the direct disks list on each change.
	 */
	public List<Disk> getDisks() {
		return disks;
	}

	/**
	 * The list setters replace the list itself, so a reference taken earlier from a getter no
	 * longer reflects the data.
	 */
	public void setDisks(List<Disk> disks) {
		this.disks = disks;
	}

	public List<Iso> getIsos() {
		return isos;
	}

	public void setIsos(List<Iso> isos) {
		this.isos = isos;
	}

	public List<DirectDisk> getDirectDisks() {
		return directDisks;
	}

	public void setDirectDisks(List<DirectDisk> directDisks) {
		this.directDisks = directDisks;
	}

	public GuestOSType getoSType() {
		return oSType;
	}

	public void setoSType(GuestOSType oSType) {
		this.oSType = oSType;
	}

	public AudioDriverType getAudio_drv() {
		return audio_drv;
	}

	public void setAudio_drv(AudioDriverType audio_drv) {
		this.audio_drv = audio_drv;
	}

	public NetworkDriverType getNetwork_drv() {
		return network_drv;
	}

	public void setNetwork_drv(NetworkDriverType network_drv) {
		this.network_drv = network_drv;
	}

	/**
	 * The bridge defaults to "virbr0" and the network driver to virtio when no page changes them.
	 */
	public String getNetwork_bridge() {
		return network_bridge;
	}

	public void setNetwork_bridge(String network_bridge) {
		this.network_bridge = network_bridge;
	}

	/**
	 * disk_drv starts as ide and is the bus given to every direct disk picked after it is set;
	 * disks picked before a change keep their old bus.
	 */
	public BusType getDisk_drv() {
		return disk_drv;
	}

	public void setDisk_drv(BusType disk_drv) {
		this.disk_drv = disk_drv;
	}

	/**
	 * The description starts empty, not null, so it can be sent unchanged when left blank.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	

}

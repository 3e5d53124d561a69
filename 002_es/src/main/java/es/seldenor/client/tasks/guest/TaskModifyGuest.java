/*
 * Request to change an existing guest. It has the same field set as TaskCreateGuest but carries
 * the fixed type "guest_modify". It reuses that class's nested Disk, Iso and DirectDisk types, so
 * an entry can be copied between the two requests, for example through their update methods.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;
import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.NetworkDriverType;

import java.util.ArrayList;
import java.util.List;

public class TaskModifyGuest extends TaskCreate {
	/**
	 * Has no setter, so every instance reports "guest_modify"; this is the only field that sets
	 * this class apart from TaskCreateGuest.
	 */
	private String type = "guest_modify";
	private String guest_id;
	/**
	 * Long as in the create request, so null means unset; the matching TaskModifyGuestInfo holds
	 * this value as a String.
	 */
	private Long vcpus;
	private Long vram_gb;
	/**
	 * These lists start empty, so entries can be added through the getters. A setter replaces the
	 * list with the reference given, and passing null makes the getter return null.
	 */
	private List<TaskCreateGuest.Disk> disks = new ArrayList<TaskCreateGuest.Disk>();
	private List<TaskCreateGuest.Iso> isos = new ArrayList<TaskCreateGuest.Iso>();
	private List<TaskCreateGuest.DirectDisk> direct_disks = new ArrayList<TaskCreateGuest.DirectDisk>();
	private AudioDriverType audio_drv;
	private NetworkDriverType network_drv;
	private String network_bridge;
	private BusType disk_drv;
	private String description;

	public String getType() {
		return type;
	}

	public String getGuest_id() {
		return guest_id;
	}

	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}

	public Long getVcpus() {
		return vcpus;
	}

	public void setVcpus(Long vcpus) {
		this.vcpus = vcpus;
	}

	public Long getVram_gb() {
		return vram_gb;
	}

	public void setVram_gb(Long vram_gb) {
		this.vram_gb = vram_gb;
	}

	public List<TaskCreateGuest.Disk> getDisks() {
		return disks;
	}

	public List<TaskCreateGuest.Iso> getIsos() {
		return isos;
	}

	public void setDisks(List<TaskCreateGuest.Disk> disks) {
		this.disks = disks;
	}

	public void setIsos(List<TaskCreateGuest.Iso> isos) {
		this.isos = isos;
	}

	public List<TaskCreateGuest.DirectDisk> getDirect_disks() {
		return direct_disks;
	}

	public void setDirect_disks(List<TaskCreateGuest.DirectDisk> direct_disks) {
		this.direct_disks = direct_disks;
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

	public String getNetwork_bridge() {
		return network_bridge;
	}

	public void setNetwork_bridge(String network_bridge) {
		this.network_bridge = network_bridge;
	}

	public BusType getDisk_drv() {
		return disk_drv;
	}

	public void setDisk_drv(BusType disk_drv) {
		this.disk_drv = disk_drv;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}

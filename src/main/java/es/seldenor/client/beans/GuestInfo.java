/*
 * Read-only JSON holder for a virtual machine's full details: its identity and state, host and
 * connection data, CPU, vram and boot settings, and its disks, ISOs, direct disks and networks.
 * The list entries reuse nested types of TaskCreateGuest, so the creation request and this info
 * share element shapes. String fields start as empty strings and list fields as empty ArrayLists.
 * Number and enum fields have no default and are null when their keys are absent. Getters return
 * the stored lists themselves, so a change made by a caller alters this object.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.GuestType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;

import java.util.ArrayList;
import java.util.List;

/**
 * Objeto Json info virtual machine
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class GuestInfo {

	private String guest_id;
	private GuestStatus current_state;
	private GuestStatus desired_state;
	private GuestType guest_type;
	/**
	 * Empty string rather than null when the key is absent, and the same holds for the other
	 * string defaults below.
	 */
	private String current_host = "";
	/**
	 * Both ports are boxed and stay null when absent; unboxing them without a check can throw
	 * NullPointerException.
	 */
	private Long spice_port;
	private Long current_port;

	private String current_host_address = "";
	private String password = "";

	private String description = "";
	/**
	 * vram, sockets and cores are null when absent and get no default.
	 */
	private Long vram;
	private Long sockets;
	private Long cores;
	private String boot_from;
	/**
	 * Starts empty, so iterating works even when the key is absent, though an explicit JSON null
	 * still replaces it.
	 */
	private List<TaskCreateGuest.Disk> disk_list = new ArrayList<TaskCreateGuest.Disk>();
	private List<TaskCreateGuest.Iso> iso_list = new ArrayList<TaskCreateGuest.Iso>();

	private List<TaskCreateGuest.DirectDisk> direct_disk_list = new ArrayList<TaskCreateGuest.DirectDisk>();
	private AudioDriverType audio_drv;
	private BusType disk_drv;
	private String uuid = "";

	/**
	 * Ids of clones, kept as plain strings.
	 */
	private List<String> clone_list = new ArrayList<String>();
	private String parent_template = "";
	private String pool_id = "";
	private String preferred_host = "";
	private List<TaskCreateGuest.GuestNetwork> net_list = new ArrayList<TaskCreateGuest.GuestNetwork>();

	public String getGuest_id() {
		return guest_id;
	}

	public GuestStatus getCurrent_state() {
		return current_state;
	}

	public GuestStatus getDesired_state() {
		return desired_state;
	}

	public String getCurrent_host() {
		return current_host;
	}
	
	public Long getVram() {
		return vram;
	}

	public Long getSpice_port() {
		return spice_port;
	}

	public String getCurrent_host_address() {
		return current_host_address;
	}

	public String getPassword() {
		return password;
	}

	public GuestType getGuest_type() {
		return guest_type;
	}

	public String getBoot_from() {
		return boot_from;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<TaskCreateGuest.Disk> getDisk_list() {
		return disk_list;
	}

	public List<TaskCreateGuest.Iso> getIso_list() {
		return iso_list;
	}

	public List<TaskCreateGuest.DirectDisk> getDirect_disk_list() {
		return direct_disk_list;
	}

	public AudioDriverType getAudio_drv() {
		return audio_drv;
	}

	public BusType getDisk_drv() {
		return disk_drv;
	}

	public String getDescription() {
		return description;
	}

	public String getUuid() {
		return uuid;
	}

	public List<String> getClone_list() {
		return clone_list;
	}

	public String getParent_template() {
		return parent_template;
	}

	public String getPool_id() {
		return pool_id;
	}

	public String getPreferred_host() {
		return preferred_host;
	}

	public List<TaskCreateGuest.GuestNetwork> getNet_list() {
		return net_list;
	}

	public Long getCurrent_port() {
		return current_port;
	}

	public Long getSockets() {
		return sockets;
	}

	public Long getCores() {
		return cores;
	}
	
	
}

/*
 * Read-side record of a guest modification task, with the inherited id exposed as guest_id in
 * JSON. Its attachment lists use TaskCreateGuest's nested types. They have no initialiser, so they
 * stay null until filled.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;
import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.NetworkDriverType;

import java.util.List;

public class TaskModifyGuestInfo extends TaskBase {
	/**
	 * A String here but a Long in TaskModifyGuest, so a value such as "2" must be parsed before
	 * numeric use.
	 */
	private String vcpus;
	private String vram_gb;
	private List<TaskCreateGuest.Disk> disks;
	private List<TaskCreateGuest.Iso> isos;
	private List<TaskCreateGuest.DirectDisk> direct_disks;
	private AudioDriverType audio_drv;
	private NetworkDriverType network_drv;
	private String network_bridge;
	private BusType disk_drv;
	private String description;

	@Override
	@JsonProperty("guest_id")
	public String getId() {
		return id;
	}

	public String getVcpus() {
		return vcpus;
	}

	public void setVcpus(String vcpus) {
		this.vcpus = vcpus;
	}

	public String getVram_gb() {
		return vram_gb;
	}

	public void setVram_gb(String vram_gb) {
		this.vram_gb = vram_gb;
	}

	public List<TaskCreateGuest.Disk> getDisks() {
		return disks;
	}

	public List<TaskCreateGuest.Iso> getIsos() {
		return isos;
	}

	public List<TaskCreateGuest.DirectDisk> getDirect_disks() {
		return direct_disks;
	}

	public AudioDriverType getAudio_drv() {
		return audio_drv;
	}

	public NetworkDriverType getNetwork_drv() {
		return network_drv;
	}

	public String getNetwork_bridge() {
		return network_bridge;
	}

	public BusType getDisk_drv() {
		return disk_drv;
	}

	public String getDescription() {
		return description;
	}

}

/*
 * Builds the request to create a guest: a fixed type "guest_create", the guest id, CPU and memory
 * sizes, the disks, ISO media and direct disks to attach, and the driver and bridge choices. The
 * three attachment lists start empty. They are filled either by adding to the list a getter
 * returns or by replacing it through a setter. The nested Disk, Iso and DirectDisk classes each
 * describe one attachment and are also used by TaskModifyGuest and the read-side Info records, so
 * a change to them affects all of those.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;
import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.NetworkDriverType;

import java.util.ArrayList;
import java.util.List;

public class TaskCreateGuest extends TaskCreate {
	/**
	 * Has no setter, so every instance reports "guest_create".
	 */
	private String type = "guest_create";
	private String guest_id;
	/**
	 * Long, so an unset value is null rather than 0; the matching Info record carries this field
	 * as a String.
	 */
	private Long vcpus;
	private Long vram_gb;
	/**
	 * Starts as an empty list, so getDisks().add(...) works without calling setDisks. setDisks
	 * swaps in the caller's list reference, and passing null makes getDisks return null.
	 */
	private List<Disk> disks = new ArrayList<Disk>();
	private List<Iso> isos = new ArrayList<Iso>();
	private List<DirectDisk> direct_disks = new ArrayList<DirectDisk>();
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

	public List<Disk> getDisks() {
		return disks;
	}

	public List<Iso> getIsos() {
		return isos;
	}

	public void setDisks(List<Disk> disks) {
		this.disks = disks;
	}

	public void setIsos(List<Iso> isos) {
		this.isos = isos;
	}

	public List<DirectDisk> getDirect_disks() {
		return direct_disks;
	}

	public void setDirect_disks(List<DirectDisk> direct_disks) {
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

	/**
	 * One ISO attachment: a file name inside a media storage, plus a device name and a bus.
	 */
	public static class Iso {
		private String media_storage_id;
		private String filename;
		private String device;
		private BusType bus;

		public String getMedia_storage_id() {
			return media_storage_id;
		}

		public void setMedia_storage_id(String media_storage_id) {
			this.media_storage_id = media_storage_id;
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}

		public String getDevice() {
			return device;
		}

		public void setDevice(String device) {
			this.device = device;
		}

		public BusType getBus() {
			return bus;
		}

		public void setBus(BusType bus) {
			this.bus = bus;
		}
		
		/**
		 * Copies each field from the given Iso into this one, so an entry already held in a list
		 * can take new values in place without being replaced; a null argument throws
		 * NullPointerException.
		 */
		public void update(Iso iso) {
			this.media_storage_id = iso.getMedia_storage_id();
			this.filename = iso.getFilename();
			this.device = iso.getDevice();
			this.bus = iso.getBus();
		}
	}

	/**
	 * One disk attachment, referenced by image storage, volume and image ids, plus a device name
	 * and a bus; none of these is checked here.
	 */
	public static class Disk {
		private String image_storage_id;
		private String volume_id;
		private String image_id;
		private String device;
		private BusType bus;

		public String getImage_storage_id() {
			return image_storage_id;
		}

		public void setImage_storage_id(String image_storage_id) {
			this.image_storage_id = image_storage_id;
		}

		public String getVolume_id() {
			return volume_id;
		}

		public void setVolume_id(String volume_id) {
			this.volume_id = volume_id;
		}

		public String getImage_id() {
			return image_id;
		}

		public void setImage_id(String image_id) {
			this.image_id = image_id;
		}

		public String getDevice() {
			return device;
		}

		public void setDevice(String device) {
			this.device = device;
		}

		public BusType getBus() {
			return bus;
		}

		public void setBus(BusType bus) {
			this.bus = bus;
		}
		
		/**
		 * Same in-place copy as Iso.update, over all five fields.
		 */
		public void update(Disk disk) {
			this.image_storage_id = disk.getImage_storage_id();
			this.volume_id = disk.getVolume_id();
			this.image_id = disk.getImage_id();
			this.device = disk.getDevice();
			this.bus = disk.getBus();
		}
	}
	
	/**
	 * One attachment taken from a direct storage by physical disk id, with a device name and a
	 * bus.
	 */
	public static class DirectDisk {
		private String direct_storage_id;
		private String physical_disk_id;
		private String device;
		private BusType bus;

		public String getDirect_storage_id() {
			return direct_storage_id;
		}

		public void setDirect_storage_id(String direct_storage_id) {
			this.direct_storage_id = direct_storage_id;
		}

		public String getPhysical_disk_id() {
			return physical_disk_id;
		}

		public void setPhysical_disk_id(String physical_disk_id) {
			this.physical_disk_id = physical_disk_id;
		}

		public String getDevice() {
			return device;
		}

		public void setDevice(String device) {
			this.device = device;
		}

		public BusType getBus() {
			return bus;
		}

		public void setBus(BusType bus) {
			this.bus = bus;
		}

		/**
		 * Same in-place copy, over all four fields; each field is a String or an enum, so the two
		 * objects share no mutable state afterwards.
		 */
		public void update(DirectDisk disk) {
			this.direct_storage_id = disk.getDirect_storage_id();
			this.physical_disk_id = disk.getPhysical_disk_id();
			this.device = disk.getDevice();
			this.bus = disk.getBus();
		}
	}
}

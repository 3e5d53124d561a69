/*
 * Read-only snapshot of one guest as Jackson reads it: state, placement, connection details,
 * resources and devices. Property names come from the underscored getters, and
 * GuestInfoView.update copies each value into JavaFX properties for display.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.GuestType;
import es.seldenor.client.enumType.NetworkDriverType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown keys are not ignored, so under Jackson's default setting any key without a matching
 * property fails reading.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class GuestInfo
{
	private String guest_id;
	private GuestStatus current_state;
	private GuestStatus desired_state;
	/**
	 * Jackson reads enum fields such as these from their constant names by default, and
	 * GuestInfoView turns non-null ones into strings with toString().
	 */
	private GuestType guest_type;
	private String assigned_pool;
	private String current_host;
	private Long current_port;
	private String current_host_address;
	private String password;
	private String description;
	
	/**
	 * vram and vcpus are Long, so a missing key leaves them null.
	 */
	private Long vram;
	private Long vcpus;
	private String boot_from;
	
	/**
	 * The three device lists start empty rather than null, so a reply that omits them still yields
	 * lists that GuestInfoView.update can addAll from.
	 */
	private List<TaskCreateGuest.Disk> disks = new ArrayList<TaskCreateGuest.Disk>();
	private List<TaskCreateGuest.Iso> isos = new ArrayList<TaskCreateGuest.Iso>();
	private List<TaskCreateGuest.DirectDisk> direct_disks = new ArrayList<TaskCreateGuest.DirectDisk>();

	private AudioDriverType audio_drv;
	private NetworkDriverType network_drv;
	private String network_bridge;
	private BusType disk_drv;
	
	public GuestInfo()
	{
	}

	public String getGuest_id()
	{
		return guest_id;
	}

	public GuestStatus getCurrent_state()
	{
		return current_state;
	}
	

	public GuestStatus getDesired_state()
	{
		return desired_state;
	}

	public String getAssigned_pool()
	{
		return assigned_pool;
	}

	public String getCurrent_host()
	{
		return current_host;
	}

	public Long getVram()
	{
		return vram;
	}

	public Long getVcpus()
	{
		return vcpus;
	}

	public Long getCurrent_port()
	{
		return current_port;
	}

	public String getCurrent_host_address()
	{
		return current_host_address;
	}

	public String getPassword()
	{
		return password;
	}

	public GuestType getGuest_type()
	{
		return guest_type;
	}

	public String getBoot_from()
	{
		return boot_from;
	}

	/**
	 * The getters return the live lists, so a caller's changes alter this object.
	 */
	public List<TaskCreateGuest.Disk> getDisks()
	{
		return disks;
	}

	public List<TaskCreateGuest.Iso> getIsos()
	{
		return isos;
	}

	
	public List<TaskCreateGuest.DirectDisk> getDirect_disks()
	{
		return direct_disks;
	}

	public AudioDriverType getAudio_drv()
	{
		return audio_drv;
	}

	public NetworkDriverType getNetwork_drv()
	{
		return network_drv;
	}

	public String getNetwork_bridge()
	{
		return network_bridge;
	}

	public BusType getDisk_drv()
	{
		return disk_drv;
	}

	public String getDescription()
	{
		return description;
	}
	
}

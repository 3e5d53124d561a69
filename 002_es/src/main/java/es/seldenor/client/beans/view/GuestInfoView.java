/*
 * Bridges a GuestInfo snapshot to JavaFX. Each scalar becomes a String or Long property that UI
 * bindings can observe, and the device lists are ObservableLists supplied from outside. The
 * xxxProperty() accessors create the properties lazily, while update() writes fresh values into
 * the existing properties and refills the lists in place, so bound observers see the change
 * without rebinding.
 */
package es.seldenor.client.beans.view;

import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.tasks.guest.TaskCreateGuest;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

public class GuestInfoView
{
	private StringProperty guest_id;
	private StringProperty current_state;
	private StringProperty desired_state;
	private StringProperty guest_type;
	private StringProperty assigned_pool;
	private StringProperty current_host;
	private LongProperty current_port;
	private StringProperty current_host_address;
	private StringProperty password;
	
	private LongProperty vram;
	private LongProperty vcpus;
	private StringProperty boot_from;
	
	/**
	 * The lists have no default: setDisks, setIso and setDirectDisks must supply them. update()
	 * clears and refills whatever list was given, so the caller's own list object shows the new
	 * contents.
	 */
	private ObservableList<TaskCreateGuest.Disk> disks;
	private ObservableList<TaskCreateGuest.Iso> iso;
	private ObservableList<TaskCreateGuest.DirectDisk> directDisks;

	private StringProperty audio_drv;
	private StringProperty network_drv;
	private StringProperty network_bridge;
	private StringProperty disk_drv;
	private StringProperty description;
	
	/**
	 * Every property set here through its field must already exist through its accessor, and the
	 * lists must be set; otherwise this throws NullPointerException.
	 */
	public void update(GuestInfo guestInfo)
	{
		this.guest_id.setValue(guestInfo.getGuest_id());
		// Enum values are stored as their toString() text, and a null enum becomes an empty string
		// rather than null, so the bound text for these stays non-null.
		this.current_state.setValue(guestInfo.getCurrent_state() != null ? guestInfo.getCurrent_state().toString() : "");
		this.desired_state.setValue(guestInfo.getDesired_state() != null ? guestInfo.getDesired_state().toString() : "");
		this.assigned_pool.setValue(guestInfo.getAssigned_pool());
		this.current_host.setValue(guestInfo.getCurrent_host());
		// These five are set through their accessors, since no caller creates them before update().
		guest_typeProperty().setValue(guestInfo.getGuest_type() != null ? guestInfo.getGuest_type().toString() : "");
		current_portProperty().setValue(guestInfo.getCurrent_port());
		current_host_addressProperty().setValue(guestInfo.getCurrent_host_address());
		passwordProperty().setValue(guestInfo.getPassword());
		disk_drvProperty().setValue(guestInfo.getDisk_drv() != null ? guestInfo.getDisk_drv().toString() : "");
		// vram and vcpus go straight into LongProperty.setValue, which takes a Number, so the Long
		// from GuestInfo needs no conversion.
		this.vram.setValue(guestInfo.getVram());
		this.vcpus.setValue(guestInfo.getVcpus());
		this.boot_from.setValue(guestInfo.getBoot_from());
		
		// Each list is cleared and then refilled instead of replaced, which keeps the same
		// ObservableList so its listeners stay attached; with GuestInfo's default empty list, a
		// reply without devices leaves it empty.
		this.disks.clear();
		this.disks.addAll(guestInfo.getDisks());
		this.iso.clear();
		this.iso.addAll(guestInfo.getIsos());
		this.directDisks.clear();
		this.directDisks.addAll(guestInfo.getDirect_disks());

		// The driver enums follow the same null-to-empty-string rule as the states above, while
		// network_bridge and description may end up null.
		audio_drv.setValue(guestInfo.getAudio_drv() != null ? guestInfo.getAudio_drv().toString() : "");
		network_drv.setValue(guestInfo.getNetwork_drv() != null ? guestInfo.getNetwork_drv().toString() : "");
		network_bridge.setValue(guestInfo.getNetwork_bridge());
		description.setValue(guestInfo.getDescription());
	}
	
	/**
	 * Returns the list passed to setDisks, or null if none was set.
	 */
	public ObservableList<TaskCreateGuest.Disk> getDisks()
	{
		return disks;
	}

	
	public ObservableList<TaskCreateGuest.Iso> getIso()
	{
		return iso;
	}
	
	

	public ObservableList<TaskCreateGuest.DirectDisk> getDirectDisks()
	{
		return directDisks;
	}

	/**
	 * Stores the caller's list itself, not a copy, so update() fills that same list.
	 */
	public void setDisks(ObservableList<TaskCreateGuest.Disk> disks)
	{
		this.disks = disks;
	}

	public void setIso(ObservableList<TaskCreateGuest.Iso> iso)
	{
		this.iso = iso;
	}

	
	public void setDirectDisks(ObservableList<TaskCreateGuest.DirectDisk> directDisks)
	{
		this.directDisks = directDisks;
	}

	/**
	 * Creates the property on the first call, with this bean and the given name, and then returns
	 * the same instance every time, so bindings made earlier keep working after update().
	 */
	public StringProperty guest_idProperty()
	{
		if(guest_id == null)
		{
			guest_id = new SimpleStringProperty(this, "guest_id");
		}
		return guest_id;
	}

	public StringProperty current_stateProperty()
	{
		if(current_state == null)
		{
			current_state = new SimpleStringProperty(this, "current_state");
		}
		return current_state;
	}

	public StringProperty desired_stateProperty()
	{
		if(desired_state == null)
		{
			desired_state = new SimpleStringProperty(this, "desired_state");
		}
		return desired_state;
	}

	public StringProperty guest_typeProperty()
	{
		if(guest_type == null)
		{
			guest_type = new SimpleStringProperty(this, "guest_type");
		}
		return guest_type;
	}

	public StringProperty assigned_poolProperty()
	{
		if(assigned_pool == null)
		{
			assigned_pool = new SimpleStringProperty(this, "assigned_pool");
		}
		return assigned_pool;
	}

	public StringProperty current_hostProperty()
	{
		if(current_host == null)
		{
			current_host = new SimpleStringProperty(this, "current_host");
		}
		return current_host;
	}

	public LongProperty current_portProperty()
	{
		if(current_port == null)
		{
			current_port = new SimpleLongProperty(this, "current_port");
		}
		return current_port;
	}

	public StringProperty current_host_addressProperty()
	{
		if(current_host_address == null)
		{
			current_host_address = new SimpleStringProperty(this, "current_host_address");
		}
		return current_host_address;
	}

	public StringProperty passwordProperty()
	{
		if(password == null)
		{
			password = new SimpleStringProperty(this, "password");
		}
		return password;
	}

	
	/**
	 * Created lazily like the others; a new SimpleLongProperty holds 0 until update() sets it.
	 */
	public LongProperty vramProperty()
	{
		if(vram == null)
		{
			vram = new SimpleLongProperty(this, "vram");
		}

		return vram;
	}

	public LongProperty vcpusProperty()
	{
		if(vcpus == null)
		{
			vcpus = new SimpleLongProperty(this, "vcpus");
		}
		
		return vcpus;
	}

	public StringProperty boot_fromProperty()
	{
		if(boot_from == null)
		{
			boot_from = new SimpleStringProperty(this, "boot_from");
		}
		return boot_from;
	}

	public StringProperty audio_drvProperty()
	{
		if(audio_drv == null)
		{
			audio_drv = new SimpleStringProperty(this, "audio_drv");
		}
		return audio_drv;
	}

	public StringProperty network_drvProperty()
	{
		if(network_drv == null)
		{
			network_drv = new SimpleStringProperty(this, "network_drv");
		}
		return network_drv;
	}

	public StringProperty network_bridgeProperty()
	{
		if(network_bridge == null)
		{
			network_bridge = new SimpleStringProperty(this, "network_bridge");
		}
		return network_bridge;
	}

	public StringProperty disk_drvProperty()
	{
		if(disk_drv == null)
		{
			disk_drv = new SimpleStringProperty(this, "disk_drv");
		}
		
		return disk_drv;
	}

	/**
	 * Created lazily like the others, and it must be called before update(), which writes
	 * description through the bare field.
	 */
	public StringProperty description_Property()
	{
		if(description == null)
		{
			description = new SimpleStringProperty(this, "description");
		}
		return description;
	}
}

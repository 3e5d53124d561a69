/*
 * Mutable guest object built on TreeBaseObject, which receives the id from the id constructor;
 * update() refreshes its pool, statuses and type from another Guest.
 */
package es.seldenor.client.beans;

import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.GuestType;

public class Guest extends TreeBaseObject
{

	private Pool pool;
	
	private GuestStatus currentStatus;
	private GuestStatus desiredStatus;
	private GuestType guest_type;
	
	public Guest()
	{
		super();
	}
	
	public Guest(String id) 
	{
		super(id);
	}

	public Pool getPool()
	{
		return pool;
	}

	
	public void setPool(Pool pool)
	{
		this.pool = pool;
	}

	public GuestStatus getCurrentStatus()
	{
		return currentStatus;
	}

	public void setCurrentStatus(GuestStatus currentStatus)
	{
		this.currentStatus = currentStatus;
	}

	public GuestStatus getDesiredStatus()
	{
		return desiredStatus;
	}

	public void setDesiredStatus(GuestStatus desiredStatus)
	{
		this.desiredStatus = desiredStatus;
	}
	
	/**
	 * Copies all four fields, nulls included, but leaves the id and anything held by
	 * TreeBaseObject as they are; the pool reference is shared, not copied, and a null guest
	 * throws NullPointerException.
	 */
	public void update(Guest guest)
	{
		this.currentStatus = guest.getCurrentStatus();
		this.desiredStatus = guest.getDesiredStatus();
		this.pool = guest.getPool();
		this.guest_type = guest.getGuest_type();
	}

	public GuestType getGuest_type()
	{
		return guest_type;
	}

	public void setGuest_type(GuestType guest_type)
	{
		this.guest_type = guest_type;
	}

}

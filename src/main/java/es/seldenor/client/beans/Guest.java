/*
 * Tree node for a virtual machine, holding its pool, current and desired status, guest type and
 * current host. Setters change single fields. update refreshes all five fields at once from
 * another Guest and keeps the node's id, so the node can stay in place while its state changes.
 * Nothing links currentStatus to desiredStatus; they can differ.
 */
package es.seldenor.client.beans;

import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.GuestType;

/**
 * Representa una máquina virtual.
 */
public class Guest extends TreeBaseObject {


	/**
	 * Holds a reference to a Pool object, not a pool id.
	 */
	private Pool pool;
	private GuestStatus currentStatus;
	private GuestStatus desiredStatus;
	private GuestType guest_type;
	private String current_host;

	public Guest() {
	}

	public Guest(final String guest_id) {
		super(guest_id);
	}

	public Pool getPool() {
		return pool;
	}

	public void setPool(final Pool pool) {
		this.pool = pool;
	}

	public GuestStatus getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(final GuestStatus currentStatus) {
		this.currentStatus = currentStatus;
	}

	public GuestStatus getDesiredStatus() {
		return desiredStatus;
	}

	public void setDesiredStatus(final GuestStatus desiredStatus) {
		this.desiredStatus = desiredStatus;
	}

	/**
	 * Copies all five fields and keeps the id. The pool is assigned by reference, so afterwards
	 * both guests point at the same Pool instance, and nulls in the source clear the fields here.
	 */
	public void update(Guest guest) {
		this.currentStatus = guest.getCurrentStatus();
		this.desiredStatus = guest.getDesiredStatus();
		this.pool = guest.getPool();
		this.guest_type = guest.getGuest_type();
		this.current_host = guest.getCurrent_host();

	}

	public GuestType getGuest_type() {
		return guest_type;
	}

	public void setGuest_type(GuestType guest_type) {
		this.guest_type = guest_type;
	}

	public String getCurrent_host() {
		return current_host;
	}

	public void setCurrent_host(String current_host) {
		this.current_host = current_host;
	}
}

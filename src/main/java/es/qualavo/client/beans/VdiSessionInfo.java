/*
 * Read-only holder for one VDI session: the user, the guest it runs on with that guest's state,
 * and last access and exit times kept as plain text.
 */
package es.qualavo.client.beans;

import es.seldenor.client.enumType.GuestStatus;

public class VdiSessionInfo {

	private String username;
	private String guest_id;
	private String last_exit;
	private GuestStatus guest_state;
	private String last_access;

	public String getUsername() {
		return username;
	}

	public String getGuest_id() {
		return guest_id;
	}

	public String getLast_exit() {
		return last_exit;
	}

	public GuestStatus getGuest_state() {
		return guest_state;
	}

	public String getLast_access() {
		return last_access;
	}


}

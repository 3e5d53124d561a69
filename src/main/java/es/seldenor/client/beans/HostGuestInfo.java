/*
 * JSON-mapped bean for one guest entry in a host's guests_info list. It holds the guest and pool
 * ids and the guest's vcpus and vram. Both numbers are boxed Doubles and are null until set. Every
 * field has a setter.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Host info guest
 *
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class HostGuestInfo {

	private String guest_id;
	private String pool_id;
	/**
	 * A Double rather than a whole number, matching the Double counters in HostInfo.
	 */
	private Double vcpus;
	private Double vram;
	
	

	public HostGuestInfo() {
		super();
	}
	public String getGuest_id() {
		return guest_id;
	}
	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}
	public String getPool_id() {
		return pool_id;
	}
	public void setPool_id(String pool_id) {
		this.pool_id = pool_id;
	}
	public Double getVcpus() {
		return vcpus;
	}
	public void setVcpus(Double vcpus) {
		this.vcpus = vcpus;
	}
	public Double getVram() {
		return vram;
	}
	public void setVram(Double vram) {
		this.vram = vram;
	}
	
}

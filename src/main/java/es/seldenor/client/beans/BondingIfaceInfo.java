/*
 * Read-only JSON holder for a bonding interface entry: its interface name, address, netmask,
 * gateway and the names in its slave list. Fields are filled only by binding and are null when
 * absent.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Bonding Network (Hosts)
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class BondingIfaceInfo {

	private String netmask;
	private String gateway;
	private String address;
	private List<String> slave_list;
	private String iface;

	public String getNetmask() {
		return netmask;
	}

	public String getGateway() {
		return gateway;
	}

	public String getAddress() {
		return address;
	}

	public List<String> getSlave_list() {
		return slave_list;
	}

	public String getIface() {
		return iface;
	}
}

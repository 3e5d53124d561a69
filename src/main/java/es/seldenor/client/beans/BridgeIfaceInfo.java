/*
 * Read-only JSON holder with the same five fields as BondingIfaceInfo. The two classes share no
 * base class, so a field added to one is not picked up by the other.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = false)
public class BridgeIfaceInfo {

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

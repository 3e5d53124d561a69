/*
 * Read-only JSON description of a VLAN interface: parent interface name, VLAN tag, IP address,
 * netmask and gateway.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown keys are not skipped, so an unexpected field in the payload fails parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=false)
public class VlanIfaceInfo {

    private String netmask;
    private String gateway;
    private String address;
    private String vlan;
    private String iface;

    public VlanIfaceInfo() {
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getAddress() {
        return address;
    }

    public String getVlan() {
        return vlan;
    }

    public String getIface() {
        return iface;
    }

}

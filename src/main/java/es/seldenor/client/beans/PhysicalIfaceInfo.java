/*
 * Read-only JSON description of a physical network interface: its name, hardware address, IP
 * address, netmask and gateway.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown keys are not skipped, so an unexpected field in the payload fails parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=false)
public class PhysicalIfaceInfo {

    private String netmask;
    private String gateway;
    private String hwaddr;
    private String address;
    private String iface;

    public PhysicalIfaceInfo() {
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getHwaddr() {
        return hwaddr;
    }

    public String getAddress() {
        return address;
    }

    public String getIface() {
        return iface;
    }

}

/*
 * Mutable JSON record of one guest's vCPU and RAM share within a pool. The boxed Long fields stay
 * null when the payload omits them.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys make parsing of this record fail.
 */
@JsonIgnoreProperties(ignoreUnknown=false)
public class PoolGuestInfo {

    private String guest_id;
    private Long vcpus;
    private Long vram;

    public PoolGuestInfo() {
    }

    public String getGuest_id() {
        return guest_id;
    }

    public Long getVcpus() {
        return vcpus;
    }

    public Long getVram() {
        return vram;
    }

    public void setGuest_id(String guest_id) {
        this.guest_id = guest_id;
    }

    public void setVcpus(Long vcpus) {
        this.vcpus = vcpus;
    }

    public void setVram(Long vram) {
        this.vram = vram;
    }

}

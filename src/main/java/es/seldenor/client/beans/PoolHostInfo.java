/*
 * Read-only JSON record of one host's total and free vCPUs and RAM in a pool. Fields omitted from
 * the payload stay null.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys make parsing of this record fail.
 */
@JsonIgnoreProperties(ignoreUnknown=false)
public class PoolHostInfo {

    private Long vcpus_total;
    private Long vcpus_free;
    private String host_id;
    private Long vram_total;
    private Long vram_free;

    public PoolHostInfo() {
    }

    public Long getVcpus_total() {
        return vcpus_total;
    }

    public Long getVcpus_free() {
        return vcpus_free;
    }

    public String getHost_id() {
        return host_id;
    }

    public Long getVram_total() {
        return vram_total;
    }

    public Long getVram_free() {
        return vram_free;
    }

}

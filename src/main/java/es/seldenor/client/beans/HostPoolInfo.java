/*
 * Holds one pool's reserved and in-use vCPU and RAM figures, read and written as a mutable Jackson
 * bean. The four counters start at 0.0, so a payload that omits any of them leaves zero rather
 * than null.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * With ignoreUnknown set to false, Jackson does not skip unknown JSON properties on this class, so
 * an unexpected key fails deserialization unless the mapper itself is configured to tolerate it.
 */
@JsonIgnoreProperties(ignoreUnknown=false)
public class HostPoolInfo {

    private String pool_id;
    /**
     * The setters accept null, so a caller can still replace this zero default with null.
     */
    private Double vcpus_reserved = 0.0;
    private Double vcpus_in_use = 0.0;
    private Double vram_reserved = 0.0;
    private Double vram_in_use = 0.0;

    public HostPoolInfo() {
        
    }
    
    public String getPool_id() {
        return pool_id;
    }

    public void setPool_id(String pool_id) {
        this.pool_id = pool_id;
    }

    public Double getVcpus_reserved() {
        return vcpus_reserved;
    }

    public void setVcpus_reserved(Double vcpus_reserved) {
        this.vcpus_reserved = vcpus_reserved;
    }

    public Double getVcpus_in_use() {
        return vcpus_in_use;
    }

    public void setVcpus_in_use(Double vcpus_in_use) {
        this.vcpus_in_use = vcpus_in_use;
    }

    public Double getVram_reserved() {
        return vram_reserved;
    }

    public void setVram_reserved(Double vram_reserved) {
        this.vram_reserved = vram_reserved;
    }

    public Double getVram_in_use() {
        return vram_in_use;
    }

    public void setVram_in_use(Double vram_in_use) {
        this.vram_in_use = vram_in_use;
    }

}

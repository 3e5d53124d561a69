/*
 * Full JSON description of a pool: current and desired state, required, present and free vCPUs and
 * RAM, allocation granularity, priority, member hosts and per-host and per-guest resource lists.
 * Callers only read it; every field is exposed by a getter and none has a setter. Missing numbers
 * stay null because the fields are boxed.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import es.seldenor.client.enumType.PoolStatus;

import java.util.List;

/**
 * Unknown keys are not skipped, so an unexpected server field fails deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=false)
public class PoolInfo {

    private String pool_id;
    /**
     * Returned by both getState and getCurrent_state.
     */
    private PoolStatus current_state;
    private PoolStatus desired_state;
    private Long required_vcpus;
    private Long vcpus_present;
    private Long vcpus_free;
    private Long required_vram;
    private Long vram_present;
    private Long vram_free;
    private List<PoolHostInfo> resources_hosts;
    private List<PoolGuestInfo> resources_guests;
    private Long priority;
    private Long granularity_vcpus;
    private Long granularity_vram;
    private String description;
    private List<String> host_list;

    public PoolInfo() {
    }

    public String getPool_id() {
        return pool_id;
    }

    /**
     * Returns the same value as getCurrent_state, so Jackson serialization writes current_state
     * under two keys, state and current_state.
     */
    public PoolStatus getState() {
        return current_state;
    }

    public Long getRequired_vcpus() {
        return required_vcpus;
    }

    public Long getVcpus_present() {
        return vcpus_present;
    }

    public Long getVcpus_free() {
        return vcpus_free;
    }

    public Long getRequired_vram() {
        return required_vram;
    }

    public Long getVram_present() {
        return vram_present;
    }

    public Long getVram_free() {
        return vram_free;
    }

    public List<PoolHostInfo> getResources_hosts() {
        return resources_hosts;
    }

    public List<PoolGuestInfo> getResources_guests() {
        return resources_guests;
    }

    public PoolStatus getCurrent_state() {
        return current_state;
    }

    /**
     * Has no getState-style alias, unlike current_state.
     */
    public PoolStatus getDesired_state() {
        return desired_state;
    }

    public Long getPriority() {
        return priority;
    }

    public Long getGranularity_vcpus() {
        return granularity_vcpus;
    }

    public Long getGranularity_vram() {
        return granularity_vram;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getHost_list() {
        return host_list;
    }

}

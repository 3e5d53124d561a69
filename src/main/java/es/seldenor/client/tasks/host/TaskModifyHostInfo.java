/*
 * Task details for a host modification, mapped by Jackson with the inherited id as host_id. Unlike
 * the other info classes, it keeps its own type string, which defaults to host_modify but can be
 * replaced through setType. It also adds the host's desired_state.
 */
package es.seldenor.client.tasks.host;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;
import es.seldenor.client.enumType.HostStatus;

public class TaskModifyHostInfo extends TaskBase {
    /*DATA*/
    private String type = "host_modify";
    /**
     * The strings default to empty, while the overcommit Doubles and desired_state default to
     * null.
     */
    private String description = "";
    private String host_address = "";
    private String host_vdi_address = "";
    private Double cpu_overcommit;
    private Double ram_overcommit;
    private HostStatus desired_state;

    /*GETTERS*/
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    @JsonProperty(value = "host_id")
    public String getId() {
        return id;
    }
    public String getDescription() {
        return description;
    }
    public String getHost_address() {
        return host_address;
    }
    public String getHost_vdi_address() {
        return host_vdi_address;
    }
    public Double getCpu_overcommit() {
        return cpu_overcommit;
    }
    public Double getRam_overcommit() {
        return ram_overcommit;
    }
    public HostStatus getDesired_state() {
        return desired_state;
    }
}

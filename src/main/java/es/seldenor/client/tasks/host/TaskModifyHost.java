/*
 * Request, typed host_modify, that changes a host's description, addresses and overcommit values.
 * Each field except type has a getter and a setter, and values are stored as given, without
 * checks.
 */
package es.seldenor.client.tasks.host;

import es.sellenex.client.tasks.TaskCreate;

public class TaskModifyHost extends TaskCreate {

    /*DATA*/
    private String type = "host_modify";
    private String host_id;
    /**
     * The three strings default to an empty string, but the two Double fields default to null. For
     * example, a request built with only setHost_id returns "" from getDescription and null from
     * getCpu_overcommit.
     */
    private String description = "";
    private String host_address = "";
    private String host_vdi_address = "";
    /**
     * Any Double is accepted, including null, zero or a negative value.
     */
    private Double cpu_overcommit;
    private Double ram_overcommit;


    /*GETTERS*/
    public String getType() {
        return type;
    }
    public String getHost_id() {
        return host_id;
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

    /*SETTERS*/
    public void setHost_id(String host_id) {
        this.host_id = host_id;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setHost_address(String host_address) {
        this.host_address = host_address;
    }
    public void setHost_vdi_address(String host_vdi_address) {
        this.host_vdi_address = host_vdi_address;
    }
    public void setCpu_overcommit(Double cpu_overcommit) {
        this.cpu_overcommit = cpu_overcommit;
    }
    public void setRam_overcommit(Double ram_overcommit) {
        this.ram_overcommit = ram_overcommit;
    }
}

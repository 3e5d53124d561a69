/*
 * Holds what the host wizard collects or edits: an id, a description, the host and VDI addresses
 * and the CPU and RAM overcommit factors. HostResourcesPage fills it as fields change, and
 * ModifyHostWizard copies it into the modify task.
 */
package es.seldenor.client.wizard.host;

import es.sellenex.client.wizard.WizardData;

public class HostData extends WizardData {
  
  private String id;
  
  private String description;
  
  private String host_address;
  
  private String host_vdi_address;
  
  /**
   * Null means the value is missing or was rejected as below 1.0; a value that failed another
   * check is still stored.
   */
  private Double cpu_overcommit;
  
  private Double ram_overcommit;

  public HostData() {
    super();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getHost_address() {
    return host_address;
  }

  public void setHost_address(String host_address) {
    this.host_address = host_address;
  }

  public String getHost_vdi_address() {
    return host_vdi_address;
  }

  public void setHost_vdi_address(String host_vdi_address) {
    this.host_vdi_address = host_vdi_address;
  }

  public Double getCpu_overcommit() {
    return cpu_overcommit;
  }

  public void setCpu_overcommit(Double cpu_overcommit) {
    this.cpu_overcommit = cpu_overcommit;
  }

  public Double getRam_overcommit() {
    return ram_overcommit;
  }

  public void setRam_overcommit(Double ram_overcommit) {
    this.ram_overcommit = ram_overcommit;
  }

}

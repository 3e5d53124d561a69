/*
 * JSON holder for a host's full state. It covers ids and current and desired states, the
 * hypervisor and CPU type, physical capacity, overcommit factors and vCPU and vram accounting. It
 * also covers addresses, per-pool and per-guest entries, four kinds of network interface lists,
 * and error and description text. Most fields have setters, while desired_state, the interface
 * lists, error_msg, description and host_vdi_address only have getters. String fields default to
 * empty strings. List and number fields have no default and are null when absent, unlike
 * GuestInfo's lists.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import es.seldenor.client.enumType.HostStatus;

import java.util.List;

/**
 * Objeto Json info host
 *
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class HostInfo {

	private String host_id;
	private HostStatus current_state;
	private HostStatus desired_state;
	private String hypervisor;
	private String cpu_type;
	/**
	 * Numbers are boxed Doubles; each is null when absent, so unboxing needs a check first.
	 */
	private Double physical_cores;
	private Double physical_ram;
	/**
	 * Stored as given; nothing in this class derives totals from physical values and these
	 * factors.
	 */
	private Double cpu_overcommit;
	private Double ram_overcommit;
	/**
	 * The total, reserved and in-use counters are kept independently, and nothing here checks that
	 * reserved plus in-use stays within total.
	 */
	private Double vcpus_total;
	private Double vcpus_reserved;
	private Double vcpus_in_use;
	private Double vram_total;
	private Double vram_reserved;
	private Double vram_in_use;
	/**
	 * Empty string rather than null when absent.
	 */
	private String host_address = "";
	/**
	 * Null when absent, so callers must check before iterating.
	 */
	private List<HostPoolInfo> pools_info;
	private List<HostGuestInfo> guests_info;

	/**
	 * The four interface lists have getters only, so they change solely through binding, and each
	 * is null when absent.
	 */
	private List<VlanIfaceInfo> vlan_iface_list;
	private List<BondingIfaceInfo> bonding_iface_list;
	private List<PhysicalIfaceInfo> phys_iface_list;
	private List<BridgeIfaceInfo> bridge_iface_list;

	/**
	 * Empty string rather than null when no error is reported.
	 */
	private String error_msg = "";
	private String description = "";

	/**
	 * A separate address from host_address, defaulting to an empty string.
	 */
	private String host_vdi_address = "";
	
	public String getHost_id() {
		return host_id;
	}
	
	public void setHost_id(String host_id) {
		this.host_id = host_id;
	}
	
	public HostStatus getCurrent_state() {
		return current_state;
	}
	
	public void setCurrent_state(HostStatus current_state) {
		this.current_state = current_state;
	}
	
	public String getHypervisor() {
		return hypervisor;
	}
	
	public void setHypervisor(String hypervisor) {
		this.hypervisor = hypervisor;
	}
	
	public String getCpu_type() {
		return cpu_type;
	}
	
	public void setCpu_type(String cpu_type) {
		this.cpu_type = cpu_type;
	}
	
	public Double getPhysical_cores() {
		return physical_cores;
	}
	
	public void setPhysical_cores(Double physical_cores) {
		this.physical_cores = physical_cores;
	}
	
	public Double getPhysical_ram() {
		return physical_ram;
	}
	
	public void setPhysical_ram(Double physical_ram) {
		this.physical_ram = physical_ram;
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
	
	public Double getVcpus_total() {
		return vcpus_total;
	}
	
	public void setVcpus_total(Double vcpus_total) {
		this.vcpus_total = vcpus_total;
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
	
	public Double getVram_total() {
		return vram_total;
	}
	
	public void setVram_total(Double vram_total) {
		this.vram_total = vram_total;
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
	
	/**
	 * Returns the live list, so a caller's changes alter this object.
	 */
	public List<HostPoolInfo> getPools_info() {
		return pools_info;
	}
	
	public void setPools_info(List<HostPoolInfo> pools_info) {
		this.pools_info = pools_info;
	}
	
	public List<HostGuestInfo> getGuests_info() {
		return guests_info;
	}
	
	public void setGuests_info(List<HostGuestInfo> guests_info) {
		this.guests_info = guests_info;
	}
	
	public String getHost_address() {
		return host_address;
	}
	
	public void setHost_address(String host_address) {
		this.host_address = host_address;
	}
	
	/**
	 * Has no setter, unlike current_state.
	 */
	public HostStatus getDesired_state() {
		return desired_state;
	}

	public List<VlanIfaceInfo> getVlan_iface_list() {
		return vlan_iface_list;
	}

	public List<BondingIfaceInfo> getBonding_iface_list() {
		return bonding_iface_list;
	}

	public List<PhysicalIfaceInfo> getPhys_iface_list() {
		return phys_iface_list;
	}

	public List<BridgeIfaceInfo> getBridge_iface_list() {
		return bridge_iface_list;
	}

	public String getError_msg() {
		return error_msg;
	}

	public String getDescription() {
		return description;
	}

	public String getHost_vdi_address() {
		return host_vdi_address;
	}
}

/*
 * Describes one host as read from JSON: its state and hardware, overcommit ratios, vCPU and vRAM
 * totals, reservations and use, its address, and per-pool and per-guest breakdowns. Unlike the
 * other records here, it has a setter for every field, so code can also build or change one, and
 * Jackson can fill it through those setters.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import es.seldenor.client.enumType.HostStatus;

import java.util.List;

/**
 * Keys with no matching property are not skipped; with Jackson's defaults they abort reading.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class HostInfo
{

	private String host_id;
	private HostStatus state;
	private String hypervisor;
	private String cpu_type;
	/**
	 * Counts such as cores and vCPUs are Double, not Long as in PoolInfo, so fractional values
	 * keep their fraction and absent ones stay null.
	 */
	private Double physical_cores;
	private Double physical_ram;
	private Double cpu_overcommit;
	private Double ram_overcommit;
	private Double vcpus_total;
	private Double vcpus_reserved;
	private Double vcpus_in_use;
	private Double vram_total;
	private Double vram_reserved;
	private Double vram_in_use;
	/**
	 * address alone starts as an empty string rather than null, so a reply without it reads back
	 * as ""; an explicit null from JSON or a call to setAddress(null) still makes it null.
	 */
	private String address = "";
	
	
	/**
	 * Both lists stay null until set, unlike GuestInfo's lists, so callers must check them before
	 * iterating.
	 */
	private List<HostPoolInfo> pools_info;
	private List<HostGuestInfo> guests_info;

	

	public String getHost_id()
	{
		return host_id;
	}

	public void setHost_id(String host_id)
	{
		this.host_id = host_id;
	}

	public HostStatus getState()
	{
		return state;
	}

	public void setState(HostStatus state)
	{
		this.state = state;
	}

	public String getHypervisor()
	{
		return hypervisor;
	}

	public void setHypervisor(String hypervisor)
	{
		this.hypervisor = hypervisor;
	}

	public String getCpu_type()
	{
		return cpu_type;
	}

	public void setCpu_type(String cpu_type)
	{
		this.cpu_type = cpu_type;
	}

	public Double getPhysical_cores()
	{
		return physical_cores;
	}

	public void setPhysical_cores(Double physical_cores)
	{
		this.physical_cores = physical_cores;
	}

	public Double getPhysical_ram()
	{
		return physical_ram;
	}

	public void setPhysical_ram(Double physical_ram)
	{
		this.physical_ram = physical_ram;
	}

	public Double getCpu_overcommit()
	{
		return cpu_overcommit;
	}

	public void setCpu_overcommit(Double cpu_overcommit)
	{
		this.cpu_overcommit = cpu_overcommit;
	}

	public Double getRam_overcommit()
	{
		return ram_overcommit;
	}

	public void setRam_overcommit(Double ram_overcommit)
	{
		this.ram_overcommit = ram_overcommit;
	}

	public Double getVcpus_total()
	{
		return vcpus_total;
	}

	public void setVcpus_total(Double vcpus_total)
	{
		this.vcpus_total = vcpus_total;
	}

	public Double getVcpus_reserved()
	{
		return vcpus_reserved;
	}

	public void setVcpus_reserved(Double vcpus_reserved)
	{
		this.vcpus_reserved = vcpus_reserved;
	}

	public Double getVcpus_in_use()
	{
		return vcpus_in_use;
	}

	public void setVcpus_in_use(Double vcpus_in_use)
	{
		this.vcpus_in_use = vcpus_in_use;
	}

	public Double getVram_total()
	{
		return vram_total;
	}

	public void setVram_total(Double vram_total)
	{
		this.vram_total = vram_total;
	}

	public Double getVram_reserved()
	{
		return vram_reserved;
	}

	public void setVram_reserved(Double vram_reserved)
	{
		this.vram_reserved = vram_reserved;
	}

	public Double getVram_in_use()
	{
		return vram_in_use;
	}

	public void setVram_in_use(Double vram_in_use)
	{
		this.vram_in_use = vram_in_use;
	}

	/**
	 * The getters and setters pass the list references through without copying.
	 */
	public List<HostPoolInfo> getPools_info()
	{
		return pools_info;
	}

	public void setPools_info(List<HostPoolInfo> pools_info)
	{
		this.pools_info = pools_info;
	}

	public List<HostGuestInfo> getGuests_info()
	{
		return guests_info;
	}

	public void setGuests_info(List<HostGuestInfo> guests_info)
	{
		this.guests_info = guests_info;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	

}

/*
 * Read-only view of one pool as Jackson reads it: its state, the vCPU and vRAM it requires, has
 * present and has free, and lists of per-host and per-guest resources. Names come from the
 * underscored getters.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import es.seldenor.client.enumType.PoolStatus;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = false)
public class PoolInfo
{

	private String pool_id;
	private PoolStatus state;
	
	/**
	 * The amounts are Long here, unlike the Double fields in HostInfo, so they hold whole numbers
	 * and stay null when absent.
	 */
	private Long vcpus_required;
	private Long vcpus_present;
	private Long vcpus_free;
	
	private Long vram_required;
	private Long vram_present;
	private Long vram_free;
	
	/**
	 * Both lists stay null if the reply omits them.
	 */
	private List<PoolHostInfo> resources_hosts;
	private List<PoolGuestInfo> resources_guests;
	

	public String getPool_id()
	{
		return pool_id;
	}

	public PoolStatus getState()
	{
		return state;
	}

	public Long getVcpus_required()
	{
		return vcpus_required;
	}

	public Long getVcpus_present()
	{
		return vcpus_present;
	}

	public Long getVcpus_free()
	{
		return vcpus_free;
	}

	public Long getVram_required()
	{
		return vram_required;
	}

	public Long getVram_present()
	{
		return vram_present;
	}

	public Long getVram_free()
	{
		return vram_free;
	}

	public List<PoolHostInfo> getResources_hosts()
	{
		return resources_hosts;
	}

	public List<PoolGuestInfo> getResources_guests()
	{
		return resources_guests;
	}




}

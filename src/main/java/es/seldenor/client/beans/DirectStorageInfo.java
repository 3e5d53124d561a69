/*
 * Read-only JSON holder for a direct storage entry: its id, the host names it lists and its disks.
 * Both lists are null when their keys are absent.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Direct Storage (Hosts)
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class DirectStorageInfo {

	private List<String> hosts;
	private List<DiskInfo> disks;
	private String direct_storage_id;

	public List<String> getHosts() {
		return hosts;
	}

	public List<DiskInfo> getDisks() {
		return disks;
	}

	public String getDirect_storage_id() {
		return direct_storage_id;
	}
}

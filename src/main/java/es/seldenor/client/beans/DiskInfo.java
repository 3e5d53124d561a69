/*
 * JSON-mapped bean for a disk entry as listed by DirectStorageInfo: its volume id, product number,
 * physical disk id, vendor and host device. Every field has a getter and a setter, and none has a
 * default, so all are null until set or bound. With ignoreUnknown = false, Jackson's default
 * settings make an unexpected key fail deserialization.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Disk Info
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class DiskInfo {

	private String volume_id;
	private String product_number;
	private String physical_disk_id;
	private String vendor;
	private String host_device;

	public String getVolume_id() {
		return volume_id;
	}

	public void setVolume_id(String volume_id) {
		this.volume_id = volume_id;
	}

	public String getProduct_number() {
		return product_number;
	}

	public void setProduct_number(String product_number) {
		this.product_number = product_number;
	}

	public String getPhysical_disk_id() {
		return physical_disk_id;
	}

	public void setPhysical_disk_id(String physical_disk_id) {
		this.physical_disk_id = physical_disk_id;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getHost_device() {
		return host_device;
	}

	public void setHost_device(String host_device) {
		this.host_device = host_device;
	}
}

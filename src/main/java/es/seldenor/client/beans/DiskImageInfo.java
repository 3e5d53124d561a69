/*
 * JSON-mapped bean for a disk image. It carries an image_id plus the same four fields as
 * DiskImage. Setters let it be built in code as well as filled from JSON.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Image Disk Info
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class DiskImageInfo {

	/**
	 * Carried as a plain field here, whereas DiskImage holds its id through TreeBaseObject.
	 */
	private String image_id;
	private Long size_mb;
	private String guest_id;
	private String volume_id;
	private String image_storage_id;

	public String getImage_id() {
		return image_id;
	}

	public Long getSize_mb() {
		return size_mb;
	}

	public String getGuest_id() {
		return guest_id;
	}

	public String getVolume_id() {
		return volume_id;
	}

	public String getImage_storage_id() {
		return image_storage_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public void setSize_mb(Long size_mb) {
		this.size_mb = size_mb;
	}

	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}

	public void setVolume_id(String volume_id) {
		this.volume_id = volume_id;
	}

	public void setImage_storage_id(String image_storage_id) {
		this.image_storage_id = image_storage_id;
	}
}

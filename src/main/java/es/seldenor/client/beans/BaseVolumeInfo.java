/*
 * Abstract JSON holder for a volume: its id, total and free space, status, status message and disk
 * images, with subclasses adding their own fields. With ignoreUnknown = false, Jackson's default
 * settings make an unexpected JSON key fail deserialization.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import es.seldenor.client.enumType.VolumeStatus;

import java.util.List;

/**
 * Base Json info volume
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public abstract class BaseVolumeInfo {

	private String volume_id;
	private Long total_space;
	private VolumeStatus status;
	private String status_msg;
	private Long free_space;
	/**
	 * Null when the key is absent; no empty-list default.
	 */
	private List<DiskImageInfo> images;

	public String getVolume_id() {
		return volume_id;
	}

	public Long getTotal_space() {
		return total_space;
	}

	public VolumeStatus getStatus() {
		return status;
	}

	public String getStatus_msg() {
		return status_msg;
	}

	public Long getFree_space() {
		return free_space;
	}

	public List<DiskImageInfo> getImages() {
		return images;
	}
}

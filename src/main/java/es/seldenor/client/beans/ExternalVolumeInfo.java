/*
 * Volume JSON holder that adds one mount_point field to the fields of BaseVolumeInfo.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * External Disk Info
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class ExternalVolumeInfo extends BaseVolumeInfo {

	private String mount_point;

	public String getMount_point() {
		return mount_point;
	}

}

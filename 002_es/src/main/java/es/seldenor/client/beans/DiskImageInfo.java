/*
 * Read-only disk image record that Jackson builds through the no-argument constructor, taking
 * property names such as image_id from the getters.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown keys are not ignored, so under Jackson's default setting they make reading fail.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class DiskImageInfo
{

	private String image_id;
	private Long size_mb;
	private String guest_id;
	private String volume_id;
	private String image_storage_id;
	
	public DiskImageInfo()
	{}

	public String getImage_id()
	{
		return image_id;
	}

	public Long getSize_mb()
	{
		return size_mb;
	}

	public String getGuest_id()
	{
		return guest_id;
	}

	public String getVolume_id()
	{
		return volume_id;
	}

	public String getImage_storage_id()
	{
		return image_storage_id;
	}
	

}

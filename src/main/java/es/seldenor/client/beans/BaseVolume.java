/*
 * Abstract tree node for a volume, holding a status and an image storage id. getId returns the
 * inherited id under the JSON name "volume_id".
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.seldenor.client.enumType.VolumeStatus;

public abstract class BaseVolume extends TreeBaseObject {


	protected VolumeStatus status;
	protected String image_storage_id;

	public BaseVolume(){}

	public BaseVolume(final String id) {
		super(id);
	}

	@Override
	@JsonProperty("volume_id")
	public String getId() {
		return id;
	}

	public VolumeStatus getStatus() {
		return status;
	}

	public void setStatus(final VolumeStatus status) {
		this.status = status;
		}

	public String getImage_storage_id() { return image_storage_id; }

	/**
	 * Copies status and image_storage_id from the given volume and keeps this node's id; nulls in
	 * the source overwrite the values held here.
	 */
	public void update(BaseVolume volume){
		this.status = volume.getStatus();
		this.image_storage_id = volume.getImage_storage_id();
	}

}

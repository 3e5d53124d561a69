/*
 * Tree node for a guest disk image, holding its size, guest id, volume id and image storage id,
 * each with a getter and setter. Unlike BaseVolume, it does not override getId.
 */
package es.seldenor.client.beans;

/**
 * Guest disk image
 */
public class DiskImage extends TreeBaseObject {

	private Long size_mb;
	private String guest_id;
	private String volume_id;
	private String image_storage_id;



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

	public DiskImage() {
		super();
	}

	public DiskImage(String id) {
		super(id);
	}

	/**
	 * Copies all four fields from the given image and keeps this node's id. Null values in the
	 * source overwrite the values here, so a partial source clears fields.
	 */
	public void update(DiskImage diskImage){
		this.size_mb = diskImage.getSize_mb();
		this.guest_id = diskImage.getGuest_id();
		this.volume_id = diskImage.getVolume_id();
		this.image_storage_id = diskImage.getImage_storage_id();

	}
}

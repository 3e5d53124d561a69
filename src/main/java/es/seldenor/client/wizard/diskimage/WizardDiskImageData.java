package es.seldenor.client.wizard.diskimage;

import es.sellenex.client.wizard.WizardData;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.DiskImage;
import es.seldenor.client.beans.ImageStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Values of the create disk image wizard and of the select disk image wizard: the image storage
 * and volume chosen, the new image's id ("" when cancelled or not valid) and size in MB (null
 * while not valid), or the existing image chosen (null until one is picked). createdFromTree is
 * true when the wizard was opened on a volume of the storage tree, so the volume is already set.
 */
public class WizardDiskImageData extends WizardData {

    /**
     * The default is "" rather than null, because checkIdValue calls isEmpty on the stored value.
     */
    private String imageId = "";
    /**
     * Within these pages it is set only to null or to a positive number of MB.
     */
    private Long size;
    private String volumeId = "";
    private ImageStorage imageStorage;
    /**
     * Regular and external volumes of the chosen image storage, as loaded from the manager.
     */
    private List<BaseVolumeInfo> volumes = new ArrayList<BaseVolumeInfo>();
    /**
     * Callers unbox this directly in if conditions, so it must never be set to null.
     */
    private Boolean createdFromTree = Boolean.FALSE;
    private DiskImage image;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public ImageStorage getImageStorage() {
        return imageStorage;
    }

    public void setImageStorage(ImageStorage imageStorage) {
        this.imageStorage = imageStorage;
    }

    /**
     * There is no setter, so this list can only change through the reference returned here.
     */
    public List<BaseVolumeInfo> getVolumes() {
        return volumes;
    }

    public Boolean getCreatedFromTree() {
        return createdFromTree;
    }

    public void setCreatedFromTree(Boolean createdFromTree) {
        this.createdFromTree = createdFromTree;
    }

    public DiskImage getImage() {
        return image;
    }

    public void setImage(DiskImage image) {
        this.image = image;
    }

}

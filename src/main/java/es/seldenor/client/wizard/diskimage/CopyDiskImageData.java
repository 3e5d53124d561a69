/*
 * Holds the values the copy-disk-image wizard collects: the new image id, the image storage and
 * volume, the source image and source volume, and a cached list of the storage's volumes. All
 * string fields start as empty strings rather than null.
 */
package es.seldenor.client.wizard.diskimage;

import es.sellenex.client.wizard.WizardData;
import es.seldenor.client.beans.BaseVolumeInfo;

import java.util.ArrayList;
import java.util.List;

public class CopyDiskImageData extends WizardData {

    private String imageId = "";
    private String imageStorageId = "";
    private String volumeId = "";
    /**
     * Filled by CopyDiskImageWizard.getImageStorageVolumes with both regular and external volumes;
     * the setter replaces the list itself rather than its contents.
     */
    List<BaseVolumeInfo> volumes = new ArrayList<BaseVolumeInfo>();
    private String sourceImageId = "";
    private String sourceVolumeId = "";

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public List<BaseVolumeInfo> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<BaseVolumeInfo> volumes) {
        this.volumes = volumes;
    }

    public String getImageStorageId() {
        return imageStorageId;
    }

    public void setImageStorageId(String imageStorageId) {
        this.imageStorageId = imageStorageId;
    }

    public String getSourceImageId() {
        return sourceImageId;
    }

    public void setSourceImageId(String sourceImageId) {
        this.sourceImageId = sourceImageId;
    }

    public String getSourceVolumeId() {
        return sourceVolumeId;
    }

    public void setSourceVolumeId(String sourceVolumeId) {
        this.sourceVolumeId = sourceVolumeId;
    }

}

/*
 * Holds the values gathered across the external-volume wizard: the chosen image storage, the
 * volume id, the mount point and a createdFromTree flag. The pages write into it, and
 * CreateExtVolumeWizard.finish reads it to build the task.
 */
package es.seldenor.client.wizard.extvolume;

import es.sellenex.client.wizard.WizardData;
import es.seldenor.client.beans.ImageStorage;

public class CreateExtVolumeData extends WizardData {

    private String volumeId;
    private ImageStorage imageStorage;
    /**
     * Starts as "" rather than null, so the connection page can call isEmpty() on it before
     * anything is typed.
     */
    private String mountPoint = "";
    /**
     * Defaults to false because CreateExtVolumeIdPage.nextLoadAction unboxes it directly in an if
     * test.
     */
    private Boolean createdFromTree = false;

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
    
    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }
    
    public Boolean getCreatedFromTree() {
        return createdFromTree;
    }

    public void setCreatedFromTree(Boolean createdFromTree) {
        this.createdFromTree = createdFromTree;
    }

}

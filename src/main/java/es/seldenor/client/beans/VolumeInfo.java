/*
 * Volume description that adds the ids of its primary and secondary disks to BaseVolumeInfo.
 */
package es.seldenor.client.beans;

public class VolumeInfo extends BaseVolumeInfo {

    private String secondary_disk_id;
    private String primary_disk_id;

    public VolumeInfo() {
    }

    public String getSecondary_disk_id() {
        return secondary_disk_id;
    }

    public String getPrimary_disk_id() {
        return primary_disk_id;
    }

}

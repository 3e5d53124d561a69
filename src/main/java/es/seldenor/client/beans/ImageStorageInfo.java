/*
 * Read-only JSON view of an image storage: its hosts, volumes, disks and external volumes. It has
 * no setters, so callers only read these lists.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=false)
public class ImageStorageInfo {

    private List<String> hosts;
    private List<VolumeInfo> volumes;
    private List<DiskInfo> disks;
    private List<ExternalVolumeInfo> external_volumes; 

    public ImageStorageInfo() {
    }

    public List<String> getHosts() {
        return hosts;
    }

    public List<VolumeInfo> getVolumes() {
        return volumes;
    }

    public List<DiskInfo> getDisks() {
        return disks;
    }

    public List<ExternalVolumeInfo> getExternal_volumes() {
        return external_volumes;
    }

}

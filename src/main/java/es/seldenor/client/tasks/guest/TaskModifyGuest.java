/*
 * Request to change an existing guest, typed guest_modify and aimed at guest_id. Each property has
 * a getter and a setter. The list properties, pool_id and preferred_host begin as empty values,
 * while sockets, cores, vram_gb, audio_drv and description begin as null. Disks, ISOs, direct
 * disks and networks reuse the nested types of TaskCreateGuest. The network list is named
 * network_list here, whereas the info classes use net_list.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;
import es.seldenor.client.enumType.AudioDriverType;

import java.util.ArrayList;
import java.util.List;

public class TaskModifyGuest extends TaskCreate {
    /*DATA*/

    private String type = "guest_modify";
    private String guest_id;
    //INFO DATA
    private Long sockets;
    private Long cores;
    /**
     * Held as a whole number, while the info classes keep vram as a String.
     */
    private Long vram_gb;
    /**
     * Getters return this list itself, and setters store the caller's list without copying it, so
     * edits made through either reference change the request.
     */
    private List<TaskCreateGuest.Disk> disk_list = new ArrayList<>();
    private List<TaskCreateGuest.Iso> iso_list = new ArrayList<>();
    private List <TaskCreateGuest.DirectDisk> direct_disk_list = new ArrayList<>();
    private AudioDriverType audio_drv;
    private String description;
    /**
     * An empty string, not null, is the default for pool_id and preferred_host, but a setter can
     * still replace it with null.
     */
    private String pool_id = "";
    private String preferred_host = "";
    private List<TaskCreateGuest.GuestNetwork> network_list = new ArrayList<>();

    /*GETTERS*/
    public String getType() {
        return type;
    }
    public String getGuest_id() {
        return guest_id;
    }
    public Long getSockets() {
        return sockets;
    }
    public Long getCores() {
        return cores;
    }
    public Long getVram_gb() {
        return vram_gb;
    }
    public List<TaskCreateGuest.Disk> getDisk_list() {
        return disk_list;
    }
    public List<TaskCreateGuest.Iso> getIso_list() {
        return iso_list;
    }
    public List<TaskCreateGuest.DirectDisk> getDirect_disk_list() {
        return direct_disk_list;
    }
    public AudioDriverType getAudio_drv() {
        return audio_drv;
    }
    public String getDescription() {
        return description;
    }
    public String getPool_id() {
        return pool_id;
    }
    public String getPreferred_host() {
        return preferred_host;
    }
    public List<TaskCreateGuest.GuestNetwork> getNetwork_list() {
        return network_list;
    }

    /*SETTERS*/
    public void setGuest_id(String guest_id) {
        this.guest_id = guest_id;
    }
    public void setSockets(Long sockets) {
        this.sockets = sockets;
    }
    public void setCores(Long cores) {
        this.cores = cores;
    }
    public void setVram_gb(Long vram_gb) {
        this.vram_gb = vram_gb;
    }
    public void setDisk_list(List<TaskCreateGuest.Disk> disk_list) {
        this.disk_list = disk_list;
    }
    public void setIso_list(List<TaskCreateGuest.Iso> iso_list) {
        this.iso_list = iso_list;
    }
    public void setDirect_disk_list(List<TaskCreateGuest.DirectDisk> direct_disk_list) {
        this.direct_disk_list = direct_disk_list;
    }
    public void setAudio_drv(AudioDriverType audio_drv) {
        this.audio_drv = audio_drv;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setPool_id(String pool_id) {
        this.pool_id = pool_id;
    }
    public void setPreferred_host(String preferred_host) {
        this.preferred_host = preferred_host;
    }
    public void setNetwork_list(List<TaskCreateGuest.GuestNetwork> network_list) {
        this.network_list = network_list;
    }
}

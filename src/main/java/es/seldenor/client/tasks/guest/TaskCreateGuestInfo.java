/*
 * Holds the details of a guest-creation task as a Jackson-mapped data object built on TaskBase.
 * Jackson reads and writes the inherited id under the name guest_id, and every other property
 * takes its name from its getter, so getDisk_list maps to disk_list. Only sockets, cores and vram
 * have setters; the other fields are exposed through getters alone. Disk, ISO, direct-disk and
 * network entries reuse the nested types of TaskCreateGuest.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;
import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.GuestType;
import es.seldenor.client.enumType.NetworkDriverType;

import java.util.ArrayList;
import java.util.List;

public class TaskCreateGuestInfo extends TaskBase {

    /*DATA*/
    private Long sockets;
    private Long cores;
    private String vram;
    private GuestStatus desired_state;
    /**
     * Unlike clone_list, this list and the other lists here start as null, so readers must allow
     * for a missing list.
     */
    private List<TaskCreateGuest.Disk> disk_list;
    private List<TaskCreateGuest.Iso> iso_list;
    private List <TaskCreateGuest.DirectDisk> direct_disk_list;
    private AudioDriverType audio_drv;
    private NetworkDriverType network_drv;
    private String network_bridge;
    private BusType disk_drv;
    private String description;
    private String uuid;
    private GuestType guest_type;
    private String parent_template;
    private String spice_port;
    private String pool_id;
    private String boot_from;
    private String password;
    /**
     * Starts as an empty string rather than null, so when nothing sets it, getPreferred_host
     * returns "" and not null.
     */
    private String preferred_host = "";
    private List<TaskCreateGuest.GuestNetwork> net_list;
    /**
     * Starts as an empty list, so getClone_list returns a list even when nothing fills it. The
     * getter hands out this same list, so a caller's changes show up here.
     */
    private List<String> clone_list = new ArrayList<>();

    /**
     * Jackson reads and writes the inherited id under guest_id instead of id.
     */
    @JsonProperty("guest_id")
    public String getId() {
        return id;
    }

    public Long getSockets() {
        return sockets;
    }
    public void setSockets(Long sockets) {
        this.sockets = sockets;
    }

    public Long getCores() {
        return cores;
    }
    public void setCores(Long cores) {
        this.cores = cores;
    }

    public String getVram() {
        return vram;
    }
    public void setVram(String vram) {
        this.vram = vram;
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
    public NetworkDriverType getNetwork_drv() {
        return network_drv;
    }
    public String getNetwork_bridge() {
        return network_bridge;
    }
    public BusType getDisk_drv() {
        return disk_drv;
    }
    public String getDescription() {
        return description;
    }
    public GuestStatus getDesired_state() {
        return desired_state;
    }
    public String getUuid() {
        return uuid;
    }
    public GuestType getGuest_type() {
        return guest_type;
    }
    public String getParent_template() {
        return parent_template;
    }
    public String getSpice_port() {
        return spice_port;
    }
    public String getPool_id() {
        return pool_id;
    }
    public List<TaskCreateGuest.GuestNetwork> getNet_list() {
        return net_list;
    }
    public List<String> getClone_list() {
        return clone_list;
    }
    public String getBoot_from() {
        return boot_from;
    }
    public String getPassword() {
        return password;
    }
    public String getPreferred_host() {
        return preferred_host;
    }

}

/*
 * Holds the values the guest wizard pages collect, as a mutable bean that the pages read and write
 * through the wizard's shared WizardData. Pages fill it step by step: GuestSelectPoolPage stores
 * the chosen pool id, and InsertGuestToolsWizard reads guestId and toolsDevNum to build its task.
 * List, driver, string and flag fields start with defaults, so a page can read them before anyone
 * sets them. guestId, sockets, cores, vramGb and oSType start null.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardData;
import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.GuestOSType;
import es.seldenor.client.enumType.NetworkDriverType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;

import java.util.ArrayList;
import java.util.List;

public class GuestWizardData extends WizardData {

    //copy parameters
    String guestId;
    //cpu
    Long sockets;
    /**
     * Sockets and cores are boxed Longs that stay null until a page sets them, so anything that
     * reads them must handle null.
     */
    Long cores;
    //memory
    Long vramGb;
    //disks
    List<TaskCreateGuest.Disk> disks = new ArrayList<>();
    //iso
    List<TaskCreateGuest.Iso> isos = new ArrayList<>();
    //direct disks
    List<TaskCreateGuest.DirectDisk> directDisks = new ArrayList<>();
    //network
    List<TaskCreateGuest.GuestNetwork> network_list = new ArrayList<>();
    //operating system
    GuestOSType oSType;
    //audio type
    AudioDriverType audio_drv = AudioDriverType.ich6;
    //network type
    NetworkDriverType network_drv = NetworkDriverType.virtio;
    //disk drive type
    BusType disk_drv = BusType.ide;

    //description
    String description = "";
    //pool id
    String pool_id = "";
    //preferred host
    String preferredHost = "";

    /**
     * Defaults to true; because it is a boxed Boolean, after setting null any caller that unboxes
     * isSave_change would throw.
     */
    Boolean save_change = true;

    /**
     * The device number is held as a string and is "0" unless changed; InsertGuestToolsWizard
     * passes it unchanged to the tools task as devnum.
     */
    String toolsDevNum = "0";

    public GuestWizardData() {
    }

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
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

    public Long getVramGb() {
        return vramGb;
    }

    public void setVramGb(Long vramGb) {
        this.vramGb = vramGb;
    }

    /**
     * Returns the live list, so a caller that adds disks changes this object directly; the other
     * list getters behave the same way.
     */
    public List<TaskCreateGuest.Disk> getDisks() {
        return disks;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to that
     * list show up here.
     */
    public void setDisks(List<TaskCreateGuest.Disk> disks) {
        this.disks = disks;
    }

    public List<TaskCreateGuest.Iso> getIsos() {
        return isos;
    }

    public void setIsos(List<TaskCreateGuest.Iso> isos) {
        this.isos = isos;
    }

    public List<TaskCreateGuest.DirectDisk> getDirectDisks() {
        return directDisks;
    }

    public void setDirectDisks(List<TaskCreateGuest.DirectDisk> directDisks) {
        this.directDisks = directDisks;
    }

    public GuestOSType getoSType() {
        return oSType;
    }

    public void setoSType(GuestOSType oSType) {
        this.oSType = oSType;
    }

    public AudioDriverType getAudio_drv() {
        return audio_drv;
    }

    public void setAudio_drv(AudioDriverType audio_drv) {
        this.audio_drv = audio_drv;
    }

    public NetworkDriverType getNetwork_drv() {
        return network_drv;
    }

    public void setNetwork_drv(NetworkDriverType network_drv) {
        this.network_drv = network_drv;
    }

    public List<TaskCreateGuest.GuestNetwork> getNetwork_list() {
        return network_list;
    }

    public void setNetwork_list(List<TaskCreateGuest.GuestNetwork> network_list) {
        this.network_list = network_list;
    }

    public BusType getDisk_drv() {
        return disk_drv;
    }

    public void setDisk_drv(BusType disk_drv) {
        this.disk_drv = disk_drv;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The empty string, not null, is the default "no pool" value; GuestSelectPoolPage writes ""
     * for a non-pool selection and checks for both null and empty when the page is entered.
     */
    public String getPool_id() {
        return pool_id;
    }

    public void setPool_id(String pool_id) {
        this.pool_id = pool_id;
    }

    public String getPreferredHost() {
        return preferredHost;
    }

    public void setPreferredHost(String preferredHost) {
        this.preferredHost = preferredHost;
    }

    public Boolean isSave_change() {
        return save_change;
    }

    public void setSave_change(Boolean save_change) {
        this.save_change = save_change;
    }  

    public String getToolsDevNum() {
        return toolsDevNum;
    }

    public void setToolsDevNum(String toolsDevNum) {
        this.toolsDevNum = toolsDevNum;
    }      

}

/*
 * Builds the request for creating a guest: CPU layout, video memory, audio driver, placement hints
 * and four lists describing attached image disks, ISO media, direct disks and network interfaces.
 * Callers fill the outer object through setters or by appending to the lists the getters return,
 * since those getters hand back the live lists. Each nested class describes one list entry and
 * offers an update method that copies every field from another instance over the receiver's. Iso
 * is also reused by the ISO-change request and its info view.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;
import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.NetworkDriverType;
import es.seldenor.client.enumType.VlanModeType;

import java.util.ArrayList;
import java.util.List;

public class TaskCreateGuest extends TaskCreate {

    /**
     * No setter exists, so the tag always reads guest_create.
     */
    private String type = "guest_create";
    private String guest_id;
    /**
     * sockets, cores and vram_gb are boxed Longs, so they stay null until set; nothing here checks
     * for zero or negative values.
     */
    private Long sockets;
    private Long cores;
    private Long vram_gb;
    /**
     * All four lists start as empty ArrayLists, so their getters return non-null unless a setter
     * was given null; the setters keep the passed reference, so later changes the caller makes to
     * that list show up here.
     */
    private List<Disk> disk_list = new ArrayList<>();
    private List<Iso> iso_list = new ArrayList<>();
    private List<DirectDisk> direct_disk_list = new ArrayList<>();
    private AudioDriverType audio_drv;
    private String description;
    /**
     * pool_id and preferred_host default to empty strings rather than null.
     */
    private String pool_id = "";
    private String preferred_host = "";
    private List<GuestNetwork> network_list = new ArrayList<>();
    
    
    public String getType() {
        return type;
    }
    
    public String getGuest_id() {
        return guest_id;
    }

    public void setGuest_id(String guest_id) {
        this.guest_id = guest_id;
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

    public Long getVram_gb() {
        return vram_gb;
    }

    public void setVram_gb(Long vram_gb) {
        this.vram_gb = vram_gb;
    }

    /**
     * Returns the internal list itself, so adding entries to the result adds disks to this
     * request.
     */
    public List<Disk> getDisk_list() {
        return disk_list;
    }
    
    public List<Iso> getIso_list() {
        return iso_list;
    }

    public void setDisk_list(List<Disk> disk_list) {
        this.disk_list = disk_list;
    }

    public void setIso_list(List<Iso> iso_list) {
        this.iso_list = iso_list;
    }

    public List<DirectDisk> getDirect_disk_list() {
        return direct_disk_list;
    }

    public void setDirect_disk_list(List<DirectDisk> direct_disk_list) {
        this.direct_disk_list = direct_disk_list;
    }
    
    public AudioDriverType getAudio_drv() {
        return audio_drv;
    }

    public void setAudio_drv(AudioDriverType audio_drv) {
        this.audio_drv = audio_drv;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPool_id() {
        return pool_id;
    }

    public void setPool_id(String pool_id) {
        this.pool_id = pool_id;
    }

    public String getPreferred_host() {
        return preferred_host;
    }

    public void setPreferred_host(String preferred_host) {
        this.preferred_host = preferred_host;
    }


    /**
     * Returns the live list, as the other list getters do.
     */
    public List<GuestNetwork> getNetwork_list() {
        return network_list;
    }

    public void setNetwork_list(List<GuestNetwork> network_list) {
        this.network_list = network_list;
    }
    

    
    /**
     * One ISO attachment: the media storage, the file name, the device number and the bus type.
     */
    public static class Iso {

        private String media_storage_id;
        private String filename;
        /**
         * Kept as a string; no range or format check happens here.
         */
        private String devnum;
        private BusType bus;

        public String getMedia_storage_id() {
            return media_storage_id;
        }

        public void setMedia_storage_id(String media_storage_id) {
            this.media_storage_id = media_storage_id;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getDevnum() {
            return devnum;
        }

        public void setDevnum(String devnum) {
            this.devnum = devnum;
        }

        public BusType getBus() {
            return bus;
        }

        public void setBus(BusType bus) {
            this.bus = bus;
        }

        /**
         * Copies all four fields from iso, replacing this entry's values even where the source
         * field is null; a null iso throws NullPointerException.
         */
        public void update(Iso iso) {
            this.media_storage_id = iso.getMedia_storage_id();
            this.filename = iso.getFilename();
            this.devnum = iso.getDevnum();
            this.bus = iso.getBus();
        }
    }
    
    /**
     * One image-backed disk, located by image storage, volume and image ids, plus its device
     * number and bus.
     */
    public static class Disk {

        private String image_storage_id;
        private String volume_id;
        private String image_id;
        private String devnum;
        private BusType bus;

        public String getImage_storage_id() {
            return image_storage_id;
        }

        public void setImage_storage_id(String image_storage_id) {
            this.image_storage_id = image_storage_id;
        }

        public String getVolume_id() {
            return volume_id;
        }

        public void setVolume_id(String volume_id) {
            this.volume_id = volume_id;
        }

        public String getImage_id() {
            return image_id;
        }

        public void setImage_id(String image_id) {
            this.image_id = image_id;
        }
        
        public String getDevnum() {
            return devnum;
        }

        public void setDevnum(String devnum) {
            this.devnum = devnum;
        }

        public BusType getBus() {
            return bus;
        }

        public void setBus(BusType bus) {
            this.bus = bus;
        }
        
        /**
         * Copies all five fields from disk, nulls included; passing this entry itself leaves it
         * unchanged.
         */
        public void update(Disk disk){
            this.image_storage_id = disk.getImage_storage_id();
            this.volume_id = disk.getVolume_id();
            this.image_id = disk.getImage_id();
            this.devnum = disk.getDevnum();
            this.bus = disk.getBus();
        }
    }
    
    /**
     * A disk attached directly, found by its direct storage id and physical disk id, plus device
     * number and bus.
     */
    public static class DirectDisk {

        private String direct_storage_id;
        private String physical_disk_id;
        private String devnum;
        private BusType bus;

        public String getDirect_storage_id() {
            return direct_storage_id;
        }

        public void setDirect_storage_id(String direct_storage_id) {
            this.direct_storage_id = direct_storage_id;
        }

        public String getPhysical_disk_id() {
            return physical_disk_id;
        }

        public void setPhysical_disk_id(String physical_disk_id) {
            this.physical_disk_id = physical_disk_id;
        }

        public String getDevnum() {
            return devnum;
        }

        public void setDevnum(String devnum) {
            this.devnum = devnum;
        }

        public BusType getBus() {
            return bus;
        }

        public void setBus(BusType bus) {
            this.bus = bus;
        }
        
        /**
         * Overwrites all four fields from disk; a null argument throws NullPointerException.
         */
        public void update(DirectDisk disk) {
            this.direct_storage_id = disk.getDirect_storage_id();
            this.physical_disk_id = disk.getPhysical_disk_id();
            this.devnum = disk.getDevnum();
            this.bus = disk.getBus();
        }

    }
    
        /**
         * One network interface entry: device, bridge, hwaddr, driver and VLAN settings.
         */
        public static class GuestNetwork {

        private String device;
        private String bridge;
        /**
         * hwaddr and vlan_list start as empty strings and vlan_mode as VlanModeType.none, so an
         * entry given only device, bridge and driver still has non-null values in those three
         * fields.
         */
        private String hwaddr = "";
        private NetworkDriverType driver;
        private VlanModeType vlan_mode = VlanModeType.none;
        private String vlan_list = "";

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getBridge() {
            return bridge;
        }

        public void setBridge(String bridge) {
            this.bridge = bridge;
        }

        public String getHwaddr() {
            return hwaddr;
        }

        public void setHwaddr(String hwaddr) {
            this.hwaddr = hwaddr;
        }

        public NetworkDriverType getDriver() {
            return driver;
        }

        public void setDriver(NetworkDriverType driver) {
            this.driver = driver;
        }

        public VlanModeType getVlan_mode() {
            return vlan_mode;
        }

        public void setVlan_mode(VlanModeType vlan_mode) {
            this.vlan_mode = vlan_mode;
        }

        public String getVlan_list() {
            return vlan_list;
        }

        public void setVlan_list(String vlan_list) {
            this.vlan_list = vlan_list;
        }
        
        /**
         * Copies all six fields, so the defaults are lost if the source holds null: a source whose
         * vlan_mode is null sets this entry's vlan_mode to null instead of none.
         */
        public void update(GuestNetwork network) {
            this.bridge = network.getBridge();
            this.device = network.getDevice();
            this.driver = network.getDriver();
            this.hwaddr = network.getHwaddr();
            this.vlan_mode = network.getVlan_mode();
            this.vlan_list = network.getVlan_list();
        }
    }
}

/*
 * Holds one guest's details as JavaFX properties that a view can bind to, and refreshes them in
 * place from a GuestInfo through update(). Each scalar property is created lazily by its accessor
 * on first call and reused after that, so bindings made before an update keep seeing later values.
 * The disk, ISO and direct-disk lists are plain references that change only through their setters
 * and are not touched by update(). The clone list is the exception: update() refills it in place.
 */
package es.seldenor.client.beans.view;

import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.tasks.guest.TaskCreateGuest;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

/**
 * Guest information to show in the main view.
 *
 */
public class GuestInfoView {

    /**
     * Every property field starts null and is created once by its matching accessor. Each is built
     * with this object as bean and the field name as property name, so listeners can tell which
     * one changed.
     */
    private StringProperty guest_id;
    private StringProperty current_state;
    private StringProperty desired_state;
    private StringProperty guest_type;
    private StringProperty assigned_pool;
    private StringProperty current_host;
    private LongProperty current_port;
    private StringProperty current_host_address;
    private StringProperty password;
    private LongProperty vram;
    private LongProperty sockets;
    private LongProperty cores;
    private StringProperty boot_from;
    /**
     * None of the three device lists is ever created or filled in this class. Each stays null
     * until its setter is called.
     */
    private ObservableList<TaskCreateGuest.Disk> disks;
    private ObservableList<TaskCreateGuest.Iso> iso;
    private ObservableList<TaskCreateGuest.DirectDisk> directDisks;
    private StringProperty audio_drv;
    private StringProperty disk_drv;
    private StringProperty description;
    private StringProperty parent_template;
    private StringProperty preferred_host;
    /**
     * Unlike the properties, this list exists from construction. update() empties and refills this
     * same instance, while setClone_list swaps the reference.
     */
    private List<String> clone_list = new ArrayList<>();
    private StringProperty uuid;

    /**
     * Update the guest information in the view
     *
     * @param guestInfo the new Guest Information to show in the view
     */
    public void update(GuestInfo guestInfo) {
        // Accessors must have been called for every property written here through its field, since
        // update() sets those fields directly instead of going through the lazy accessors.
        guest_id.setValue(guestInfo.getGuest_id());
        // Enum-like values become text through toString(), and a null value becomes an empty
        // string. For example, a guest with no current state gives "", so a bound label shows
        // blank rather than the word null.
        current_state.setValue(guestInfo.getCurrent_state() != null ? guestInfo.getCurrent_state().toString() : "");
        desired_state.setValue(guestInfo.getDesired_state() != null ? guestInfo.getDesired_state().toString() : "");
        assigned_pool.setValue(guestInfo.getPool_id());
        current_host.setValue(guestInfo.getCurrent_host());
        // These five are set through their accessors, since no caller creates them before update().
        guest_typeProperty().setValue(guestInfo.getGuest_type() != null ? guestInfo.getGuest_type().toString() : "");
        current_portProperty().setValue(guestInfo.getCurrent_port());
        current_host_addressProperty().setValue(guestInfo.getCurrent_host_address());
        passwordProperty().setValue(guestInfo.getPassword());
        disk_drvProperty().setValue(guestInfo.getDisk_drv() != null ? guestInfo.getDisk_drv().toString() : "");
        vram.setValue(guestInfo.getVram());
        sockets.setValue(guestInfo.getSockets());
        cores.setValue(guestInfo.getCores());
        boot_from.setValue(guestInfo.getBoot_from());
        audio_drv.setValue(guestInfo.getAudio_drv() != null ? guestInfo.getAudio_drv().toString() : "");
        description.setValue(guestInfo.getDescription());
        uuid.setValue(guestInfo.getUuid());
        parent_template.setValue(guestInfo.getParent_template());
        preferred_host.setValue(guestInfo.getPreferred_host());
        // Clearing before adding replaces the previous guest's clones instead of appending to
        // them. For example, clones [a, b] followed by an update carrying [c] leave just [c].
        clone_list.clear();
        clone_list.addAll(guestInfo.getClone_list());
    }

    /**
     * Returns whatever list was last passed to setDisks, or null if setDisks was never called.
     */
    public ObservableList<TaskCreateGuest.Disk> getDisks() {
        return disks;
    }

    public ObservableList<TaskCreateGuest.Iso> getIso() {
        return iso;
    }

    public ObservableList<TaskCreateGuest.DirectDisk> getDirectDisks() {
        return directDisks;
    }

    public void setDisks(ObservableList<TaskCreateGuest.Disk> disks) {
        this.disks = disks;
    }

    public void setIso(ObservableList<TaskCreateGuest.Iso> iso) {
        this.iso = iso;
    }

    public void setDirectDisks(ObservableList<TaskCreateGuest.DirectDisk> directDisks) {
        this.directDisks = directDisks;
    }

    /**
     * Get the guest Id field.
     *
     * @return the guest Id property
     */
    public StringProperty guest_idProperty() {
        // The first call creates the property and each later call returns that same object, so
        // anything bound to it stays attached across updates.
        if (guest_id == null) {
            guest_id = new SimpleStringProperty(this, "guest_id");
        }
        return guest_id;
    }

    public StringProperty current_stateProperty() {
        if (current_state == null) {
            current_state = new SimpleStringProperty(this, "current_state");
        }
        return current_state;
    }

    public StringProperty desired_stateProperty() {
        if (desired_state == null) {
            desired_state = new SimpleStringProperty(this, "desired_state");
        }
        return desired_state;
    }

    public StringProperty guest_typeProperty() {
        if (guest_type == null) {
            guest_type = new SimpleStringProperty(this, "guest_type");
        }
        return guest_type;
    }

    public StringProperty assigned_poolProperty() {
        if (assigned_pool == null) {
            assigned_pool = new SimpleStringProperty(this, "assigned_pool");
        }
        return assigned_pool;
    }

    public StringProperty current_hostProperty() {
        if (current_host == null) {
            current_host = new SimpleStringProperty(this, "current_host");
        }
        return current_host;
    }

    /**
     * A long property created here holds 0 until update() writes the guest's port into it.
     */
    public LongProperty current_portProperty() {
        if (current_port == null) {
            current_port = new SimpleLongProperty(this, "current_port");
        }
        return current_port;
    }

    public StringProperty current_host_addressProperty() {
        if (current_host_address == null) {
            current_host_address = new SimpleStringProperty(this, "current_host_address");
        }
        return current_host_address;
    }

    public StringProperty passwordProperty() {
        if (password == null) {
            password = new SimpleStringProperty(this, "password");
        }
        return password;
    }

    public LongProperty vramProperty() {
        if (vram == null) {
            vram = new SimpleLongProperty(this, "vram");
        }
        return vram;
    }

    public LongProperty socketsProperty() {
        if (sockets == null) {
            sockets = new SimpleLongProperty(this, "sockets");
        }
        return sockets;
    }

    public LongProperty coresProperty() {
        if (cores == null) {
            cores = new SimpleLongProperty(this, "cores");
        }
        return cores;
    }

    public StringProperty boot_fromProperty() {
        if (boot_from == null) {
            boot_from = new SimpleStringProperty(this, "boot_from");
        }
        return boot_from;
    }

    public StringProperty audio_drvProperty() {
        if (audio_drv == null) {
            audio_drv = new SimpleStringProperty(this, "audio_drv");
        }
        return audio_drv;
    }

    public StringProperty disk_drvProperty() {
        if (disk_drv == null) {
            disk_drv = new SimpleStringProperty(this, "disk_drv");
        }
        return disk_drv;
    }

    public StringProperty description_Property() {
        if (description == null) {
            description = new SimpleStringProperty(this, "description");
        }
        return description;
    }

    public StringProperty uuidProperty() {
        if (uuid == null) {
            uuid = new SimpleStringProperty(this, "uuid");
        }
        return uuid;
    }

    public StringProperty parent_templateProperty() {
        if (parent_template == null) {
            parent_template = new SimpleStringProperty(this, "parent_template");
        }
        return parent_template;
    }

    public StringProperty preferred_hostProperty() {
        if (preferred_host == null) {
            preferred_host = new SimpleStringProperty(this, "preferred_host");
        }
        return preferred_host;
    }

    /**
     * Returns the live list rather than a copy, so a caller that edits it has those edits replaced
     * on the next update().
     */
    public List<String> getClone_list() {
        return clone_list;
    }

    /**
     * This plain List notifies no one when it is replaced. A caller still holding the old list
     * keeps a detached copy that later updates no longer refill.
     */
    public void setClone_list(List<String> clone_list) {
        this.clone_list = clone_list;
    }
}

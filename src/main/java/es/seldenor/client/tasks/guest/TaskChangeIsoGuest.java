/*
 * Request payload for changing a guest's ISO media, carrying the guest id, a list of ISO entries
 * built from the guest-create Iso type, and a flag for saving the change.
 */
package es.seldenor.client.tasks.guest;

import es.sellenex.client.tasks.TaskCreate;

import java.util.ArrayList;
import java.util.List;

public class TaskChangeIsoGuest extends TaskCreate {
    private String type = "guest_change_iso";
    private String guest_id;
    /**
     * Starts empty; setIso_list stores the given list reference rather than copying its entries.
     */
    private List<TaskCreateGuest.Iso> iso_list = new ArrayList<>();
    /**
     * Held as text: setSave_change(Boolean.TRUE) stores "true", and a null argument throws
     * NullPointerException from toString.
     */
    private String save_change;

    public String getType() {
        return type;
    }

    public String getGuest_id() {
        return guest_id;
    }

    public void setGuest_id(String guest_id) {
        this.guest_id = guest_id;
    }

    public List<TaskCreateGuest.Iso> getIso_list() {
        return iso_list;
    }

    public void setIso_list(List<TaskCreateGuest.Iso> iso_list) {
        this.iso_list = iso_list;
    }

    public String getSave_change() {
        return save_change;
    }

    public void setSave_change(Boolean save_change) {
        this.save_change = save_change.toString();
    }
    
}

/*
 * Read-side view of an ISO change, exposing the inherited id as guest_id, the ISO entries, and the
 * save flag as a Boolean rather than the request's string.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

import java.util.ArrayList;
import java.util.List;

public class TaskChangeIsoGuestInfo extends TaskBase {
    private Boolean save_change;
    private List<TaskCreateGuest.Iso> iso_list = new ArrayList<>();

    @JsonProperty("guest_id")
    public String getId(){
        return this.id;
    }
    
    /**
     * Returns the boxed value, so callers can receive null.
     */
    public Boolean isSave_change() {
        return save_change;
    }
    
    public List<TaskCreateGuest.Iso> getIso_list() {
        return iso_list;
    }
}

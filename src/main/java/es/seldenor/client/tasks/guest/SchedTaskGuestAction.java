/*
 * Subclass of SchedTaskBase whose only change is overriding getId so the inherited id appears
 * under the JSON name guest_id.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.SchedTaskBase;

public class SchedTaskGuestAction extends SchedTaskBase { 
    @Override
    @JsonProperty("guest_id")
    public String getId(){
      return this.id;
    }
    
}

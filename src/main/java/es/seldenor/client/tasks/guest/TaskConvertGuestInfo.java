/*
 * Exposes the inherited id under the JSON name guest_id for a guest conversion record.
 */
package es.seldenor.client.tasks.guest;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskConvertGuestInfo extends TaskBase {
    
    @JsonProperty("guest_id")
    public String getId(){
      return this.id;
    }
}

/*
 * Exposes the inherited id under the JSON name direct_storage_id for a delete-storage record,
 * adding nothing else.
 */
package es.seldenor.client.tasks.directstorage;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskDeleteDStorageInfo extends TaskBase {
    
    @JsonProperty("direct_storage_id") 
    public String getId(){
      return this.id;
    }
}

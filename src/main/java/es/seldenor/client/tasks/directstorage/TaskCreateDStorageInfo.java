/*
 * Read-side counterpart of the create request, exposing the inherited id under the JSON name
 * dstorage_id.
 */
package es.seldenor.client.tasks.directstorage;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

public class TaskCreateDStorageInfo extends TaskBase {
    
    @JsonProperty("dstorage_id")
    public String getId(){
        return this.id;
    }
    
    /**
     * No setter is declared here, so this class never assigns it itself.
     */
    private String host_list;
    
    public String getHost_list() {
        return host_list;
    }
    
}

/*
 * Request payload for deleting a direct storage, carrying a type tag and the id of the storage to
 * remove.
 */
package es.seldenor.client.tasks.directstorage;

import es.sellenex.client.tasks.TaskCreate;

public class TaskDeleteDStorage extends TaskCreate {

    
    /**
     * Unlike the create request, this class has no setter for the tag, so it stays dstorage_delete
     * after construction.
     */
    private String type = "dstorage_delete";
    private String direct_storage_id;
    
    public String getType() {
        return type;
      }
 
    
    public String getDirect_storage_id() {
        return direct_storage_id;
    }

    public void setDirect_storage_id(String direct_storage_id) {
        this.direct_storage_id = direct_storage_id;
    }

    
}

/*
 * Request payload for creating a direct storage: a type tag that a setter can replace, plus the
 * storage id and a host list, each exposed through plain getters and setters.
 */
package es.seldenor.client.tasks.directstorage;

import es.sellenex.client.tasks.TaskCreate;

public class TaskCreateDStorage extends TaskCreate {

    private String type = "dstorage_create";
    private String dstorage_id;
    /**
     * Defaults to an empty string, so getHost_list returns "" rather than null until a caller sets
     * it.
     */
    private String host_list= "";
    
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDstorage_id() {
        return dstorage_id;
    }

    public void setDstorage_id(String dstorage_id) {
        this.dstorage_id = dstorage_id;
    }

    public String getHost_list() {
        return host_list;
    }

    public void setHost_list(String host_list) {
        this.host_list = host_list;
    }
    
    
}

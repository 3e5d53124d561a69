package es.seldenor.client.tasks.mediastorage;

import es.sellenex.client.tasks.TaskCreate;

/**
 * Request payload for creating a media storage; type is fixed at "mstorage_create" because there is
 * no setter.
 */
public class TaskCreateMStorage extends TaskCreate {
    private String type;
    private String media_storage_id;
    /**
     * Every other string field stays null until set; only host_list starts as empty.
     */
    private String host_list;
    private String ip_address;
    private String path;
    private String username;
    private String password;

    /**
     * type is assigned here rather than at declaration; either way it is set before any getter can
     * run.
     */
    public TaskCreateMStorage() {
        this.type = "mstorage_create";
        // Starts empty so the caller can tell the first host from the following, comma-joined ones.
        this.host_list = "";
    }

    public String getType() {
        return this.type;
    }

    public String getMedia_storage_id() {
        return this.media_storage_id;
    }

    public void setMedia_storage_id(String media_storage_id) {
        this.media_storage_id = media_storage_id;
    }

    public String getHost_list() {
        return this.host_list;
    }

    /**
     * Replaces the whole list, so a caller must pass the full joined string, e.g. "h1" and later
     * "h1,h2"; passing null undoes the empty start.
     */
    public void setHost_list(String host_list) {
        this.host_list = host_list;
    }

    public String getIp_address() {
        return this.ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

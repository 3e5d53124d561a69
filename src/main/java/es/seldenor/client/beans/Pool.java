/*
 * Pool node in the client's object tree, identified by pool_id. Its status maps to the JSON key
 * state, and update copies only that status.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.seldenor.client.enumType.PoolStatus;

public class Pool extends TreeBaseObject {

    private PoolStatus status;

    public Pool() {
    }

    public Pool(String id) {
        super(id);
    }

    @JsonProperty("state")
    public PoolStatus getStatus() {
        return status;
    }

    public void setStatus(PoolStatus status) {
        this.status = status;
    }

    /**
     * Keeps this object's identity and replaces only its status with the newer value.
     */
    public void update(Pool pool) {
        this.status = pool.getStatus();
    }

    @Override
    @JsonProperty("pool_id")
    public String getId() {
        return id;
    }

}

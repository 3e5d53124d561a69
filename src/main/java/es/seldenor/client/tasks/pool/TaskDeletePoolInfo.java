package es.seldenor.client.tasks.pool;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

/**
 * Info for a pool delete task, with no fields of its own.
 */
public class TaskDeletePoolInfo extends TaskBase {

    /**
     * No-arg constructor, so a deserializer can create the object before filling its fields.
     */
    public TaskDeletePoolInfo() {
    }

    /**
     * The inherited id is serialized under the name "pool_id".
     */
    @JsonProperty("pool_id")
    public String getId() {
        return this.id;
    }
}

package es.seldenor.client.tasks.physicaldisk;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

/**
 * Info for a release disk task, with no fields of its own.
 */
public class TaskReleaseDiskInfo extends TaskBase {

    /**
     * No-arg constructor, which a deserializer can use to create the object before filling its
     * fields.
     */
    public TaskReleaseDiskInfo() {
    }

    /**
     * The inherited id is the released physical disk, serialized as "physical_disk_id".
     */
    @JsonProperty("physical_disk_id")
    public String getId() {
        return this.id;
    }
}

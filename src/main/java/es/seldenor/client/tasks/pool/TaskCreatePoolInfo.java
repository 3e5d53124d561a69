/*
 * Holds a pool create task as a TaskBase, with the same descriptive fields as the create request
 * plus the pool's current and desired PoolStatus. Apart from type, fields are exposed through
 * getters only. The pool id is the inherited id, published under a pool-specific JSON name.
 */
package es.seldenor.client.tasks.pool;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;
import es.seldenor.client.enumType.PoolStatus;

import java.util.List;

public class TaskCreatePoolInfo extends TaskBase {
    private String type;
    private String description;
    private List<String> host_list;
    private Long required_vcpus;
    private Long required_vram;
    private Long granularity_vcpus;
    private Long granularity_vram;
    private Long priority;
    /**
     * current_state and desired_state exist only on this side. Being enum references, they read as
     * null when no status has been given.
     */
    private PoolStatus current_state;
    private PoolStatus desired_state;
    
    /**
     * Presets type to pool_create and description to "", matching the defaults of the create
     * request. All other fields start null.
     */
    public TaskCreatePoolInfo() {
        this.type = "pool_create";
        this.description = "";
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

	/**
	 * Publishes the inherited id under the JSON name pool_id, so it lines up with the pool_id
	 * field of the request class.
	 */
	@JsonProperty("pool_id")
    public String getId() {
        return this.id;
    }


    public String getDescription() {
        return this.description;
    }

    public List<String> getHost_list() {
        return this.host_list;
    }

    public Long getRequired_vcpus() {
        return this.required_vcpus;
    }

    public Long getRequired_vram() {
        return this.required_vram;
    }

	public Long getGranularity_vcpus() {
		return this.granularity_vcpus;
	}

	public Long getGranularity_vram() {
		return this.granularity_vram;
	}

	public Long getPriority() {
		return this.priority;
	}

	public PoolStatus getCurrent_state() {
		return this.current_state;
	}

	public PoolStatus getDesired_state() {
		return this.desired_state;
	}
    
}

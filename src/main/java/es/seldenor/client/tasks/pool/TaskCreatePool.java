/*
 * Describes a pool create task on top of TaskCreate. It carries the pool id, a description, the
 * member hosts, required and granularity amounts for vCPUs and vRAM, and a priority. Every field
 * has a getter and a setter, and only type and description get defaults.
 */
package es.seldenor.client.tasks.pool;

import es.sellenex.client.tasks.TaskCreate;

import java.util.List;

public class TaskCreatePool extends TaskCreate {
    /**
     * Preset to pool_create but settable, so a caller can send this payload under another tag.
     */
    private String type;
    private String pool_id;
    private String description;
    /**
     * Held as a List of host Strings, whereas the storage tasks keep their host list as a single
     * String.
     */
    private List<String> host_list;
    /**
     * The numeric fields are boxed Longs, so null means "not given" and stays distinct from zero.
     */
    private Long required_vcpus;
    private Long required_vram;
    private Long granularity_vcpus;
    private Long granularity_vram;
    private Long priority;
    
    /**
     * Only type and description are preset, with description set to "" so it is never null unless
     * set to null. pool_id, host_list and every Long field start as null.
     */
    public TaskCreatePool() {
        this.type = "pool_create";
        this.description = "";
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPool_id() {
        return this.pool_id;
    }

    public void setPool_id(String pool_id) {
        this.pool_id = pool_id;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getHost_list() {
        return this.host_list;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * task.
     */
    public void setHost_list(List<String> host_list) {
		this.host_list = host_list;
	}

    public Long getRequired_vcpus() {
        return this.required_vcpus;
    }

    public void setRequired_vcpus(Long required_vcpus) {
        this.required_vcpus = required_vcpus;
    }

    public Long getRequired_vram() {
        return this.required_vram;
    }

    public void setRequired_vram(Long required_vram) {
        this.required_vram = required_vram;
    }

	public Long getGranularity_vcpus() {
		return this.granularity_vcpus;
	}

	public void setGranularity_vcpus(Long granularity_vcpus) {
		this.granularity_vcpus = granularity_vcpus;
	}

	public Long getGranularity_vram() {
		return this.granularity_vram;
	}

	public void setGranularity_vram(Long granularity_vram) {
		this.granularity_vram = granularity_vram;
	}

	public Long getPriority() {
		return this.priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}
    
}

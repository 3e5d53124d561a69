/*
 * Describes a task that releases one physical disk, holding a type tag and the disk id on top of
 * TaskCreate.
 */
package es.seldenor.client.tasks.physicaldisk;

import es.sellenex.client.tasks.TaskCreate;

public class TaskReleaseDisk extends TaskCreate {
    private String type;
	private String physical_disk_id;
    
    /**
     * Presets type to release_disk. Unlike the delete tasks, setType lets a caller overwrite it.
     */
    public TaskReleaseDisk() {
		this.type = "release_disk";
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhysical_disk_id() {
		return this.physical_disk_id;
	}

	public void setPhysical_disk_id(String physical_disk_id) {
		this.physical_disk_id = physical_disk_id;
	}
}

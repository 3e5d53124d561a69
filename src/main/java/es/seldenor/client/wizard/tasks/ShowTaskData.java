/*
 * Wizard data that holds the one task ShowTaskPage reads and displays.
 */
package es.seldenor.client.wizard.tasks;

import es.sellenex.client.tasks.TaskBase;
import es.sellenex.client.wizard.WizardData;

public class ShowTaskData extends WizardData {

	TaskBase task;

	public TaskBase getTask() {
		return task;
	}

	public void setTask(TaskBase task) {
		this.task = task;
	}
}

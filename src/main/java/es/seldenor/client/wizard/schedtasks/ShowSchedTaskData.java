/*
 * Wizard data that carries one SchedTaskBase between pages through a plain getter and setter.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.tasks.SchedTaskBase;
import es.sellenex.client.wizard.WizardData;

public class ShowSchedTaskData extends WizardData {    

    SchedTaskBase task;

    public SchedTaskBase getTask() {
        return task;
    }

    public void setTask(SchedTaskBase task) {
        this.task = task;
    }
            
}

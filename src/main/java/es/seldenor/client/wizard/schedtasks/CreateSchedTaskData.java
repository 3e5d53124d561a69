package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.tasks.TaskCreate;
import es.sellenex.client.wizard.WizardData;

/**
 * State shared by the scheduled-task wizards; the outer wizard and the nested data wizard receive
 * the same instance, so each sees what the other writes.
 */
public class CreateSchedTaskData extends WizardData {
    TaskCreate task;
    // Indica si se han rellenado los datos especificos de la tarea elegida
    Boolean taskDataFilled = false;

    public TaskCreate getTask() {
        return task;
    }

    public void setTask(TaskCreate task) {
        this.task = task;
    }

    public Boolean getTaskDataFilled() {
        return taskDataFilled;
    }

    public void setTaskDataFilled(Boolean taskDataFilled) {
        this.taskDataFilled = taskDataFilled;
    }
    
}

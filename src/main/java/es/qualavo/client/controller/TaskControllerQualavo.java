/*
 * Extends the base task controller with terminal and desktop policy tasks. It fetches the task
 * list as JSON from the current manager connection URL into TasksQualavo, and addTasks labels each
 * policy task with an action text before adding it to the task table after the base tasks.
 */
package es.qualavo.client.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.tasks.BaseTasks;
import es.sellenex.client.util.ManagerServerList;
import es.qualavo.client.tasks.TasksQualavo;
import es.qualavo.client.tasks.desktoppolicy.TaskCreateDesktopPolicyInfo;
import es.qualavo.client.tasks.desktoppolicy.TaskDeleteDesktopPolicyInfo;
import es.qualavo.client.tasks.desktoppolicy.TaskModifyDesktopPolicyInfo;
import es.qualavo.client.tasks.terminalpolicy.TaskCreateTerminalPolicyInfo;
import es.qualavo.client.tasks.terminalpolicy.TaskDeleteTerminalPolicyInfo;
import es.qualavo.client.tasks.terminalpolicy.TaskModifyTerminalPolicyInfo;
import es.qualavo.client.tasks.terminalpolicy.TaskTerminalPolicyActionInfo;
import es.seldenor.client.controller.TaskControllerSeldenor;
import es.seldenor.client.data.SeldenorException;

/**
 * Manages the tasks for this application topology
 *
 */
public class TaskControllerQualavo extends TaskControllerSeldenor {

    /**
     * Runs the superclass first for the base task kinds, then casts to TasksQualavo, which holds
     * for objects returned by getTasksFromManager below; the seven lists are added in a fixed
     * order, terminal policy tasks before desktop policy tasks.
     */
    @Override
    protected void addTasks(BaseTasks baseTasks) {
        super.addTasks(baseTasks);
        TasksQualavo tasks = (TasksQualavo) baseTasks;
        for (TaskDeleteTerminalPolicyInfo task: tasks.getTpolicy_delete()) {
            task.setAction("Delete Terminal Policy");
            this.addTaskToTable(task);
        }
        for (TaskCreateTerminalPolicyInfo task: tasks.getTpolicy_create()) {
            task.setAction("Create Terminal Policy");
            this.addTaskToTable(task);
        }
        // Policy action tasks keep whatever action text they already carry; they are the only
        // group here not given a fixed label.
        for (TaskTerminalPolicyActionInfo task: tasks.getTpolicy_action()) {
            this.addTaskToTable(task);
        }
        for (TaskModifyTerminalPolicyInfo task: tasks.getTpolicy_modify()) {
            task.setAction("Modify Terminal Policy");
            this.addTaskToTable(task);
        }
        for (TaskDeleteDesktopPolicyInfo task: tasks.getDpolicy_delete()) {
            task.setAction("Delete Desktop Policy");
            this.addTaskToTable(task);
        }
        for (TaskCreateDesktopPolicyInfo task: tasks.getDpolicy_create()) {
            task.setAction("Create Desktop Policy");
            this.addTaskToTable(task);
        }
        for (TaskModifyDesktopPolicyInfo task: tasks.getDpolicy_modify()) {
            task.setAction("Modify Desktop Policy");
            this.addTaskToTable(task);
        }
    }

    /**
     * Reads the manager URL from the server list on each call; the method declares
     * SeldenorException, so callers must handle a failed fetch.
     */
    @Override
    public BaseTasks getTasksFromManager() throws SeldenorException {
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        // An anonymous TypeReference keeps the generic target type so the JSON from the manager's
        // tasks resource is read as TasksQualavo, which addTasks then casts to.
        TypeReference<TasksQualavo> typeRef = new TypeReference<TasksQualavo>() {};
        TasksQualavo tasks = NetClientGet.getJsonData(connection, "tasks", typeRef);
        return tasks;
    }
    
}

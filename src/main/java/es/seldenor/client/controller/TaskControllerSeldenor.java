/*
 * Fetches the running and scheduled task lists from the selected manager as JSON through
 * NetClientGet and loads them into the task tables. getTasksFromManager and
 * getSchedTasksFromManager decode into the TasksSeldenor and SchedTasks bundles, which addTasks
 * and addSchedTasks cast back, so each fetch must stay paired with its loader. addTasks walks
 * every typed list of the bundle, gives most kinds a readable action label and adds each task to
 * the table one by one. addSchedTasks labels only the creation lists, then appends eight lists to
 * the scheduled table in bulk. getTaskFromManager fetches one task by id, decoded through a type
 * reference the caller supplies.
 */
package es.seldenor.client.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.controller.TaskController;
import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.tasks.BaseSchedTasks;
import es.sellenex.client.tasks.BaseTasks;
import es.sellenex.client.tasks.TaskBase;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.tasks.SchedTasks;
import es.seldenor.client.tasks.TasksSeldenor;
import es.seldenor.client.tasks.directstorage.SchedTaskDStorageCreate;
import es.seldenor.client.tasks.directstorage.TaskCreateDStorageInfo;
import es.seldenor.client.tasks.directstorage.TaskDeleteDStorageInfo;
import es.seldenor.client.tasks.diskimage.SchedTaskDiskImageCreate;
import es.seldenor.client.tasks.diskimage.TaskCopyDiskImageInfo;
import es.seldenor.client.tasks.diskimage.TaskCreateDiskImageInfo;
import es.seldenor.client.tasks.diskimage.TaskDeleteDiskImageInfo;
import es.seldenor.client.tasks.diskimage.TaskReleaseDiskImageInfo;
import es.seldenor.client.tasks.extvolume.TaskCreateExtVolumeInfo;
import es.seldenor.client.tasks.extvolume.TaskDeleteExtVolumeInfo;
import es.seldenor.client.tasks.guest.SchedTaskGuestClone;
import es.seldenor.client.tasks.guest.SchedTaskGuestCreate;
import es.seldenor.client.tasks.guest.TaskChangeIsoGuestInfo;
import es.seldenor.client.tasks.guest.TaskCloneGuestInfo;
import es.seldenor.client.tasks.guest.TaskCopyGuestInfo;
import es.seldenor.client.tasks.guest.TaskCreateGuestInfo;
import es.seldenor.client.tasks.guest.TaskDeleteGuestInfo;
import es.seldenor.client.tasks.guest.TaskGuestActionInfo;
import es.seldenor.client.tasks.guest.TaskGuestInsertToolsInfo;
import es.seldenor.client.tasks.guest.TaskMigrateGuestInfo;
import es.seldenor.client.tasks.guest.TaskModifyGuestInfo;
import es.seldenor.client.tasks.host.TaskHostActionInfo;
import es.seldenor.client.tasks.host.TaskModifyHostInfo;
import es.seldenor.client.tasks.imagestorage.SchedTaskIStorageCreate;
import es.seldenor.client.tasks.imagestorage.TaskCreateIStorageInfo;
import es.seldenor.client.tasks.imagestorage.TaskDeleteIStorageInfo;
import es.seldenor.client.tasks.mediastorage.SchedTaskMStorageCreate;
import es.seldenor.client.tasks.mediastorage.TaskCreateMStorageInfo;
import es.seldenor.client.tasks.mediastorage.TaskDeleteMStorageInfo;
import es.seldenor.client.tasks.physicaldisk.TaskReleaseDiskInfo;
import es.seldenor.client.tasks.pool.TaskCreatePoolInfo;
import es.seldenor.client.tasks.pool.TaskDeletePoolInfo;
import es.seldenor.client.tasks.pool.TaskModifyPoolInfo;
import es.seldenor.client.tasks.pool.TaskPoolActionInfo;
import es.seldenor.client.tasks.volume.SchedTaskVolumeCreate;
import es.seldenor.client.tasks.volume.TaskCreateVolumeInfo;
import es.seldenor.client.tasks.volume.TaskDeleteVolumeInfo;

/**
 * Overrides the task hooks of TaskController for the Seldenor task kinds and keeps no fields, so
 * every call works only on its argument or on a fresh fetch.
 */
public class TaskControllerSeldenor extends TaskController{

    @Override
    protected void addTasks(BaseTasks baseTasks) {
    	// The cast throws ClassCastException if a caller passes tasks of another type;
    	// getTasksFromManager always returns TasksSeldenor, so the pairing must stay.
    	TasksSeldenor tasks = (TasksSeldenor) baseTasks;
        // Guest actions get no setAction call, so whatever action value they carry when they reach
        // this method is what the table shows.
        for(TaskGuestActionInfo task: tasks.getGuest_action()){
            addTaskToTable(task);
        }
        
        // From here each list gets a fixed label set just before its tasks are added, so the label
        // is in place when the row is created. Rows appear grouped by kind, in the order of these
        // loops, not by time.
        for(TaskCreateIStorageInfo task: tasks.getIstorage_create()) {
            task.setAction("Create IStorage");
            addTaskToTable(task);
        }
        
        for(TaskCreateVolumeInfo task: tasks.getVolume_create()) {
        	task.setAction("Create Volume");
            addTaskToTable(task);
        }
        
        for(TaskCreateMStorageInfo task: tasks.getMstorage_create()) {
        	task.setAction("Create MStorage");
            addTaskToTable(task);
        }
        
        for(TaskCreateDStorageInfo task: tasks.getDstorage_create()) {
        	task.setAction("Create DStorage");
            addTaskToTable(task);
        }
        
        for(TaskCreateDiskImageInfo task: tasks.getImage_create()){
            task.setAction("Create Image");
            addTaskToTable(task);
        }
        
        for(TaskCopyDiskImageInfo task: tasks.getImage_copy()){
            task.setAction("Copy Image");
            addTaskToTable(task);
        }
        
        for(TaskCreateGuestInfo task: tasks.getGuest_create()){
            task.setAction("Create Guest");
            addTaskToTable(task);
        }
        
        for(TaskDeleteGuestInfo task: tasks.getGuest_delete()){
            task.setAction("Delete Guest");
            addTaskToTable(task);
        }
        
        for(TaskCloneGuestInfo task: tasks.getGuest_clone()){
            task.setAction("Clone Guest");
            addTaskToTable(task);
        }
        
        for(TaskMigrateGuestInfo task: tasks.getGuest_migrate()){
            task.setAction("Migrate Guest:");
            addTaskToTable(task);
        }
        
        for(TaskDeleteDiskImageInfo task: tasks.getImage_delete()){
            task.setAction("Delete Disk Image");
            addTaskToTable(task);
        }
        
        for(TaskDeleteIStorageInfo task: tasks.getIstorage_delete()){
            task.setAction("Delete Image Storage");
            addTaskToTable(task);
        }
        
        for(TaskDeleteMStorageInfo task: tasks.getMstorage_delete()){
            task.setAction("Delete Media Storage");
            addTaskToTable(task);
        }
        
        for(TaskDeleteDStorageInfo task: tasks.getDstorage_delete()){
            task.setAction("Delete Direct Storage");
            addTaskToTable(task);
        }
        
        for(TaskDeleteVolumeInfo task: tasks.getVolume_delete()){
            task.setAction("Delete Volume");
            addTaskToTable(task);
        }
        
        for(TaskModifyGuestInfo task: tasks.getGuest_modify()){
            task.setAction("Modify Guest");
            addTaskToTable(task);
        }
        
        for(TaskCopyGuestInfo task: tasks.getGuest_copy()){
            task.setAction("Copy Guest");
            addTaskToTable(task);
        }
        
        for(TaskReleaseDiskInfo task: tasks.getRelease_disk()){
            task.setAction("Release Disk");
            addTaskToTable(task);
        }
        
        for(TaskCreateExtVolumeInfo task: tasks.getEvolume_create()){
            task.setAction("Create External Volume");
            addTaskToTable(task);
        }
        
        for(TaskDeleteExtVolumeInfo task: tasks.getEvolume_delete()){
            task.setAction("Delete External Volume");
            addTaskToTable(task);
        }
        
        for(TaskReleaseDiskImageInfo task: tasks.getImage_release()){
        	task.setAction("Release image");
        	addTaskToTable(task);
        }
        
        for(TaskCreatePoolInfo task: tasks.getPool_create()){
        	task.setAction("Create pool");
        	addTaskToTable(task);
        }
        
        for(TaskModifyPoolInfo task: tasks.getPool_modify()){
        	task.setAction("Modify pool");
        	addTaskToTable(task);
        }
        
        for(TaskDeletePoolInfo task: tasks.getPool_delete()){
        	task.setAction("Delete pool");
        	addTaskToTable(task);
        }
        
        // Pool actions, like guest actions, keep the action value they arrived with.
        for(TaskPoolActionInfo task: tasks.getPool_action()){
        	addTaskToTable(task);
        }
        
        for(TaskChangeIsoGuestInfo task: tasks.getGuest_change_iso()){
        	task.setAction("Change guest iso");
        	addTaskToTable(task);
        }
        
        for(TaskModifyHostInfo task: tasks.getHost_modify()){
        	task.setAction("Modify host");
        	addTaskToTable(task);
        }
        
        // Host actions likewise keep their own action value; insert-tools below is the last
        // labelled kind.
        for(TaskHostActionInfo task: tasks.getHost_action()){
        	addTaskToTable(task);
        }
        
        for(TaskGuestInsertToolsInfo task: tasks.getGuest_insert_tools()){
        	task.setAction("Insert guest tools");
        	addTaskToTable(task);
        }

    }


	@Override
	protected void addSchedTasks(BaseSchedTasks baseSchedTasks) {	
		
		// This cast holds only when the argument came from getSchedTasksFromManager; any other
		// BaseSchedTasks throws ClassCastException.
		SchedTasks schedTasks = (SchedTasks) baseSchedTasks;
		
		// Only the seven creation lists are labelled. Scheduled guest actions keep their own
		// action, and clone labels are set once even though the list is read again below.
		for(SchedTaskIStorageCreate task: schedTasks.getIstorage_create()) {
            task.setAction("Create IStorage");
        }
        
        for(SchedTaskVolumeCreate task: schedTasks.getVolume_create()) {
        	task.setAction("Create Volume");
        }
        
        for(SchedTaskMStorageCreate task: schedTasks.getMstorage_create()) {
        	task.setAction("Create MStorage");
        }
        
        for(SchedTaskDStorageCreate task: schedTasks.getDstorage_create()) {
        	task.setAction("Create DStorage");
        }
        
        for(SchedTaskDiskImageCreate task: schedTasks.getImage_create()){
            task.setAction("Create Image");
        }
        
        for(SchedTaskGuestCreate task: schedTasks.getGuest_create()){
            task.setAction("Create Guest");
        }

        for(SchedTaskGuestClone task: schedTasks.getGuest_clone()){
            task.setAction("Clone Guest");
        }

		// The eight lists are appended in one addAll each, guest actions first. Nothing here
		// clears the table, so the existing rows stay unless the caller removes them first.
		tasksScheduledTableView.getItems().addAll(schedTasks.getGuest_action());
		tasksScheduledTableView.getItems().addAll(schedTasks.getGuest_clone());
		tasksScheduledTableView.getItems().addAll(schedTasks.getGuest_create());
		tasksScheduledTableView.getItems().addAll(schedTasks.getImage_create());
		tasksScheduledTableView.getItems().addAll(schedTasks.getIstorage_create());
		tasksScheduledTableView.getItems().addAll(schedTasks.getMstorage_create());
		tasksScheduledTableView.getItems().addAll(schedTasks.getDstorage_create());
		tasksScheduledTableView.getItems().addAll(schedTasks.getVolume_create());
	}


	@Override
	public BaseTasks getTasksFromManager() throws SeldenorException{
		// The URL is read from the server list on each call, so a change of selected manager takes
		// effect on the next fetch.
		String connection = ManagerServerList.getInstance().getConnectionUrl();
		
		@SuppressWarnings("unchecked")
		TypeReference<TasksSeldenor> typeRef = new TypeReference<TasksSeldenor>() {};
		
    	@SuppressWarnings("unchecked")
		TasksSeldenor tasks = (TasksSeldenor) NetClientGet.getJsonData(connection, "tasks", typeRef);
    	
    	// Any failure in the request or decoding surfaces as the SeldenorException declared here,
    	// since nothing in this method catches it.
    	return tasks;
	}


	@Override
	public BaseSchedTasks getSchedTasksFromManager() throws SeldenorException {
		// Same lookup as for running tasks; the scheduled list comes from the same manager.
		String connection = ManagerServerList.getInstance().getConnectionUrl();
		
		@SuppressWarnings("unchecked")
		TypeReference<SchedTasks> typeRef = new TypeReference<SchedTasks>() {};
		
		@SuppressWarnings("unchecked")
		SchedTasks tasks = (SchedTasks) NetClientGet.getJsonData(connection, "schedtasks", typeRef);
		
		// The result is returned as BaseSchedTasks, so a caller that passes it to addSchedTasks
		// gets the SchedTasks it expects.
		return tasks;
	}
	
	@Override
	public TaskBase getTaskFromManager(String taskId, @SuppressWarnings("rawtypes") TypeReference typeRef) throws SeldenorException {
		String connection = ManagerServerList.getInstance().getConnectionUrl();
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		TaskBase task = (TaskBase)NetClientGet.getJsonData(connection, "tasks/" + taskId, typeRef);
		
		// The task is returned exactly as decoded; no action label is set here, unlike the rows
		// that addTasks loads.
		return task;
	}
}

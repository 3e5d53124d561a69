/*
 * Fills the task views from the manager's JSON. getTasksFromManager reads the "tasks" resource and
 * getSchedTasksFromManager reads the "schedtasks" resource, deserialising them into TasksSeldenor
 * and SchedTasks through NetClientGet and Jackson type references built against the current
 * connection URL. addTasks takes that object and, for each category, stamps a fixed English action
 * label on every task and hands it to addTaskToTable. addSchedTasks stamps labels on the scheduled
 * tasks and then appends the category lists to tasksScheduledTableView. Each add method downcasts
 * its argument, so it must receive an object built by the matching getter.
 */
package es.seldenor.client.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.controller.TaskController;
import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.tasks.BaseSchedTasks;
import es.sellenex.client.tasks.BaseTasks;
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
import es.seldenor.client.tasks.extvolume.TaskCreateExtVolumeInfo;
import es.seldenor.client.tasks.extvolume.TaskDeleteExtVolumeInfo;
import es.seldenor.client.tasks.guest.SchedTaskGuestClone;
import es.seldenor.client.tasks.guest.SchedTaskGuestCreate;
import es.seldenor.client.tasks.guest.TaskCloneGuestInfo;
import es.seldenor.client.tasks.guest.TaskCopyGuestInfo;
import es.seldenor.client.tasks.guest.TaskCreateGuestInfo;
import es.seldenor.client.tasks.guest.TaskDeleteGuestInfo;
import es.seldenor.client.tasks.guest.TaskGuestActionInfo;
import es.seldenor.client.tasks.guest.TaskMigrateGuestInfo;
import es.seldenor.client.tasks.guest.TaskModifyGuestInfo;
import es.seldenor.client.tasks.imagestorage.SchedTaskIStorageCreate;
import es.seldenor.client.tasks.imagestorage.TaskCreateIStorageInfo;
import es.seldenor.client.tasks.imagestorage.TaskDeleteIStorageInfo;
import es.seldenor.client.tasks.mediastorage.SchedTaskMStorageCreate;
import es.seldenor.client.tasks.mediastorage.TaskCreateMStorageInfo;
import es.seldenor.client.tasks.mediastorage.TaskDeleteMStorageInfo;
import es.seldenor.client.tasks.physicaldisk.TaskReleaseDiskInfo;
import es.seldenor.client.tasks.volume.SchedTaskVolumeCreate;
import es.seldenor.client.tasks.volume.TaskCreateVolumeInfo;
import es.seldenor.client.tasks.volume.TaskDeleteVolumeInfo;

public class TaskControllerSeldenor extends TaskController {

    /**
     * Walks the categories in a fixed order, and that order is the order in which addTaskToTable
     * is called: guest actions first, then storage and volume creation, images, guest operations,
     * deletions, disk release, and external volumes last. Every getter must return a collection,
     * because a null one throws NullPointerException in its for-each loop and the categories after
     * it are skipped.
     */
    @Override
    protected void addTasks(BaseTasks baseTasks) {

        // The cast holds only while getTasksFromManager returns a TasksSeldenor; any other BaseTasks
        // throws ClassCastException here.
        TasksSeldenor tasks = (TasksSeldenor) baseTasks;

        // Guest-action tasks are the only ones added without setAction, so they keep whatever
        // action value they already carry.
        for (TaskGuestActionInfo task_GuestAction : tasks.getGuest_action()) {
            addTaskToTable(task_GuestAction);
        }
        for (TaskCreateIStorageInfo task_createIStorage : tasks.getIstorage_create()) {
            // setAction overwrites any action value that came in the JSON with a fixed label, so
            // all tasks of one category show the same text.
            task_createIStorage.setAction("Create IStorage");
            addTaskToTable(task_createIStorage);
        }
        for (TaskCreateVolumeInfo task_createVolume : tasks.getVolume_create()) {
            task_createVolume.setAction("Create Volume");
            addTaskToTable(task_createVolume);
        }
        for (TaskCreateMStorageInfo task_createMStorage : tasks.getMstorage_create()) {
            task_createMStorage.setAction("Create MStorage");
            addTaskToTable(task_createMStorage);
        }
        for (TaskCreateDStorageInfo task_createDStorage : tasks.getDstorage_create()) {
            task_createDStorage.setAction("Create DStorage");
            addTaskToTable(task_createDStorage);
        }
        for (TaskCreateDiskImageInfo task_createImage : tasks.getImage_create()) {
            task_createImage.setAction("Create Image");
            addTaskToTable(task_createImage);
        }
        for (TaskCopyDiskImageInfo task_copyDiskImage : tasks.getImage_copy()) {
            task_copyDiskImage.setAction("Copy Image");
            addTaskToTable(task_copyDiskImage);
        }
        for (TaskCreateGuestInfo task_createGuest : tasks.getGuest_create()) {
            task_createGuest.setAction("Create Guest");
            addTaskToTable(task_createGuest);
        }
        for (TaskDeleteGuestInfo task_deleteGuest : tasks.getGuest_delete()) {
            task_deleteGuest.setAction("Delete Guest");
            addTaskToTable(task_deleteGuest);
        }
        for (TaskCloneGuestInfo task_cloneGuest : tasks.getGuest_clone()) {
            task_cloneGuest.setAction("Clone Guest");
            addTaskToTable(task_cloneGuest);
        }
        for (TaskMigrateGuestInfo task_migrateGuest : tasks.getGuest_migrate()) {
            task_migrateGuest.setAction("Migrate Guest:");
            addTaskToTable(task_migrateGuest);
        }
        for (TaskDeleteDiskImageInfo task_deleteDiskImage : tasks.getImage_delete()) {
            task_deleteDiskImage.setAction("Delete Disk Image");
            addTaskToTable(task_deleteDiskImage);
        }
        for (TaskDeleteIStorageInfo task_deleteIStorage : tasks.getIstorage_delete()) {
            task_deleteIStorage.setAction("Delete Image Storage");
            addTaskToTable(task_deleteIStorage);
        }
        for (TaskDeleteMStorageInfo task_deleteMStorage : tasks.getMstorage_delete()) {
            task_deleteMStorage.setAction("Delete Media Storage");
            addTaskToTable(task_deleteMStorage);
        }
        for (TaskDeleteDStorageInfo task_deleteDStorage : tasks.getDstorage_delete()) {
            task_deleteDStorage.setAction("Delete Direct Storage");
            addTaskToTable(task_deleteDStorage);
        }
        for (TaskDeleteVolumeInfo task_deleteVolume : tasks.getVolume_delete()) {
            task_deleteVolume.setAction("Delete Volume");
            addTaskToTable(task_deleteVolume);
        }
        for (TaskModifyGuestInfo task_modifyGuestInfo : tasks.getGuest_modify()) {
            task_modifyGuestInfo.setAction("Modify Guest");
            addTaskToTable(task_modifyGuestInfo);
        }
        for (TaskCopyGuestInfo task_copyGuest : tasks.getGuest_copy()) {
            task_copyGuest.setAction("Copy Guest");
            addTaskToTable(task_copyGuest);
        }
        for (TaskReleaseDiskInfo task_releaseDiskInfo : tasks.getRelease_disk()) {
            task_releaseDiskInfo.setAction("Release Disk");
            addTaskToTable(task_releaseDiskInfo);
        }
        for (TaskCreateExtVolumeInfo task_createExtVolume : tasks.getEvolume_create()) {
            task_createExtVolume.setAction("Create External Volume");
            addTaskToTable(task_createExtVolume);
        }
        for (TaskDeleteExtVolumeInfo task_deleteExtVolume : tasks.getEvolume_delete()) {
            task_deleteExtVolume.setAction("Delete External Volume");
            addTaskToTable(task_deleteExtVolume);
        }
    }

    /**
     * Works in two passes. It first labels every task in seven of the creation and clone lists,
     * and then appends eight lists to the scheduled table, so each row already carries its label
     * when it is added. Guest-action scheduled tasks are appended without relabelling.
     */
    @Override
    protected void addSchedTasks(BaseSchedTasks baseSchedTasks) {

        // The cast holds only while the argument is a SchedTasks, such as the object returned by
        // getSchedTasksFromManager; any other BaseSchedTasks throws ClassCastException.
        SchedTasks schedTasks = (SchedTasks) baseSchedTasks;

        for (SchedTaskIStorageCreate task_createIStorage : schedTasks.getIstorage_create()) {
            task_createIStorage.setAction("Create IStorage");
        }
        for (SchedTaskVolumeCreate task_createIVolume : schedTasks.getVolume_create()) {
            task_createIVolume.setAction("Create Volume");
        }
        for (SchedTaskMStorageCreate task_createMStorage : schedTasks.getMstorage_create()) {
            task_createMStorage.setAction("Create MStorage");
        }
        for (SchedTaskDStorageCreate task_createDStorage : schedTasks.getDstorage_create()) {
            task_createDStorage.setAction("Create DStorage");
        }
        for (SchedTaskDiskImageCreate task_createImage : schedTasks.getImage_create()) {
            task_createImage.setAction("Create Image");
        }
        for (SchedTaskGuestCreate task_createGuest : schedTasks.getGuest_create()) {
            task_createGuest.setAction("Create Guest");
        }
        for (SchedTaskGuestClone task_cloneGuest : schedTasks.getGuest_clone()) {
            task_cloneGuest.setAction("Clone Guest");
        }
        // Rows are appended category by category in this sequence: guest actions, clones, guest
        // creates, images, image storage, media storage, direct storage and volumes. This sequence
        // differs from the labelling order above. Each addAll appends to the items already in the
        // table and does not replace them.
        tasksScheduledTableView.getItems().addAll(schedTasks.getGuest_action());
        tasksScheduledTableView.getItems().addAll(schedTasks.getGuest_clone());
        tasksScheduledTableView.getItems().addAll(schedTasks.getGuest_create());
        tasksScheduledTableView.getItems().addAll(schedTasks.getImage_create());
        tasksScheduledTableView.getItems().addAll(schedTasks.getIstorage_create());
        tasksScheduledTableView.getItems().addAll(schedTasks.getMstorage_create());
        tasksScheduledTableView.getItems().addAll(schedTasks.getDstorage_create());
        tasksScheduledTableView.getItems().addAll(schedTasks.getVolume_create());
    }

    /**
     * Reads the "tasks" resource of the connected manager and maps the JSON onto TasksSeldenor.
     */
    @Override
    public BaseTasks getTasksFromManager() throws SeldenorException {
        // The URL is read from ManagerServerList on every call, so the request always goes to the
        // manager connected at that moment.
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        // The anonymous subclass keeps the generic target type available at runtime, which is how
        // Jackson learns to build a TasksSeldenor from the JSON.
        TypeReference<TasksSeldenor> typeRef = new TypeReference<TasksSeldenor>() {
        };
        // getJsonData is cast to TasksSeldenor because the type reference makes it produce that
        // class.
        TasksSeldenor tasks = (TasksSeldenor) NetClientGet.getJsonData(connection, "tasks", typeRef);
        return tasks;
    }

    /**
     * Mirrors getTasksFromManager for the "schedtasks" resource, producing the SchedTasks object
     * that addSchedTasks casts back.
     */
    @Override
    public BaseSchedTasks getSchedTasksFromManager() throws SeldenorException {

        // The URL is resolved per call, as for the task list.
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<SchedTasks> typeRef = new TypeReference<SchedTasks>() {
        };
        // A network or mapping failure comes out of getJsonData as the declared SeldenorException
        // and is passed to the caller.
        SchedTasks tasks = (SchedTasks) NetClientGet.getJsonData(connection, "schedtasks", typeRef);
        return tasks;
    }
}

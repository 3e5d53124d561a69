/*
 * Groups task records by kind, one list per kind, covering guests, hosts, pools, image, media and
 * direct storages, volumes, external volumes, disk images and policies. The class implements
 * BaseTasks and holds thirty-seven package-private list fields. Each field has exactly one getter
 * and no setter or initializer, so a list stays null until something assigns it. Getters hand back
 * the stored reference, so a caller that changes a list changes it for everyone holding this
 * object. Thirty lists are typed by a task info class; the seven policy lists use a wildcard
 * element type.
 */
package es.seldenor.client.tasks;

import es.sellenex.client.tasks.BaseTasks;
import es.seldenor.client.tasks.directstorage.TaskCreateDStorageInfo;
import es.seldenor.client.tasks.directstorage.TaskDeleteDStorageInfo;
import es.seldenor.client.tasks.diskimage.TaskCopyDiskImageInfo;
import es.seldenor.client.tasks.diskimage.TaskCreateDiskImageInfo;
import es.seldenor.client.tasks.diskimage.TaskDeleteDiskImageInfo;
import es.seldenor.client.tasks.diskimage.TaskReleaseDiskImageInfo;
import es.seldenor.client.tasks.extvolume.TaskCreateExtVolumeInfo;
import es.seldenor.client.tasks.extvolume.TaskDeleteExtVolumeInfo;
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
import es.seldenor.client.tasks.imagestorage.TaskCreateIStorageInfo;
import es.seldenor.client.tasks.imagestorage.TaskDeleteIStorageInfo;
import es.seldenor.client.tasks.mediastorage.TaskCreateMStorageInfo;
import es.seldenor.client.tasks.mediastorage.TaskDeleteMStorageInfo;
import es.seldenor.client.tasks.physicaldisk.TaskReleaseDiskInfo;
import es.seldenor.client.tasks.pool.TaskCreatePoolInfo;
import es.seldenor.client.tasks.pool.TaskDeletePoolInfo;
import es.seldenor.client.tasks.pool.TaskModifyPoolInfo;
import es.seldenor.client.tasks.pool.TaskPoolActionInfo;
import es.seldenor.client.tasks.volume.TaskCreateVolumeInfo;
import es.seldenor.client.tasks.volume.TaskDeleteVolumeInfo;

import java.util.List;

/**
 * Fields and getters pair one to one, and a getter's name is get plus the field name with its
 * first letter capitalised.
 */
public class TasksSeldenor implements BaseTasks {

  /**
   * The fields are package-private, so code in es.seldenor.client.tasks can read or assign them
   * directly; with no initializer, each starts as null.
   */
  List<TaskGuestActionInfo> guest_action;
  List<TaskCreateIStorageInfo> istorage_create;
  List<TaskCreateVolumeInfo> volume_create;
  List<TaskCreateMStorageInfo> mstorage_create;
  List<TaskCreateDStorageInfo> dstorage_create;
  List<TaskCreateDiskImageInfo> image_create;
  List<TaskCopyDiskImageInfo> image_copy;
  List<TaskCreateGuestInfo> guest_create;
  List<TaskDeleteVolumeInfo> volume_delete;
  List<TaskDeleteDiskImageInfo> image_delete;
  List<TaskCloneGuestInfo> guest_clone;
  List<TaskDeleteIStorageInfo> istorage_delete;
  List<TaskDeleteMStorageInfo> mstorage_delete;
  List<TaskDeleteDStorageInfo> dstorage_delete;
  List<TaskDeleteGuestInfo> guest_delete;
  List<TaskMigrateGuestInfo> guest_migrate;
  List<TaskModifyGuestInfo> guest_modify;
  List<TaskCopyGuestInfo> guest_copy;
  /**
   * release_disk is the only list whose element type comes from the physicaldisk package.
   */
  List<TaskReleaseDiskInfo> release_disk;
  List<TaskDeleteExtVolumeInfo> evolume_delete;
  List<TaskCreateExtVolumeInfo> evolume_create;
  List<TaskReleaseDiskImageInfo> image_release;
  List<TaskCreatePoolInfo> pool_create;
  List<TaskModifyPoolInfo> pool_modify;
  List<TaskDeletePoolInfo> pool_delete;
  List<TaskPoolActionInfo> pool_action;
  List<TaskChangeIsoGuestInfo> guest_change_iso;
  List<TaskModifyHostInfo> host_modify;
  List<TaskHostActionInfo> host_action;
  List<TaskGuestInsertToolsInfo> guest_insert_tools;
  /**
   * With a wildcard element type, code reading these policy lists sees elements only as Object and
   * cannot add anything but null.
   */
  List<?> tpolicy_delete;
  List<?> tpolicy_create;
  List<?> tpolicy_action;
  List<?> tpolicy_modify;
  List<?> dpolicy_delete;
  List<?> dpolicy_create;
  List<?> dpolicy_modify;

  /**
   * Returns the field as stored; a task kind that was never assigned reads as null, not as an
   * empty list.
   */
  public List<TaskGuestActionInfo> getGuest_action() {
    return guest_action;
  }

  public List<TaskCreateIStorageInfo> getIstorage_create() {
    return istorage_create;
  }

  public List<TaskCreateVolumeInfo> getVolume_create() {
    return volume_create;
  }

  public List<TaskCreateMStorageInfo> getMstorage_create() {
    return mstorage_create;
  }

  public List<TaskCreateDiskImageInfo> getImage_create() {
    return image_create;
  }

  public List<TaskCopyDiskImageInfo> getImage_copy() {
    return image_copy;
  }

  public List<TaskCreateGuestInfo> getGuest_create() {
    return guest_create;
  }

  public List<TaskDeleteVolumeInfo> getVolume_delete() {
    return volume_delete;
  }

  public List<TaskDeleteDiskImageInfo> getImage_delete() {
    return image_delete;
  }

  public List<TaskCloneGuestInfo> getGuest_clone() {
    return guest_clone;
  }

  public List<TaskDeleteIStorageInfo> getIstorage_delete() {
    return istorage_delete;
  }

  public List<TaskDeleteMStorageInfo> getMstorage_delete() {
    return mstorage_delete;
  }

  public List<TaskCreateDStorageInfo> getDstorage_create() {
    return dstorage_create;
  }

  public List<TaskDeleteDStorageInfo> getDstorage_delete() {
    return dstorage_delete;
  }

  public List<TaskDeleteGuestInfo> getGuest_delete() {
    return guest_delete;
  }

  public List<TaskMigrateGuestInfo> getGuest_migrate() {
    return guest_migrate;
  }

  /**
   * Getters are not declared in field order: getRelease_disk comes before getGuest_modify,
   * although guest_modify is declared first.
   */
  public List<TaskReleaseDiskInfo> getRelease_disk() {
    return release_disk;
  }

  public List<TaskModifyGuestInfo> getGuest_modify() {
    return guest_modify;
  }

  public List<TaskDeleteExtVolumeInfo> getEvolume_delete() {
    return evolume_delete;
  }

  public List<TaskCreateExtVolumeInfo> getEvolume_create() {
    return evolume_create;
  }

  public List<TaskCopyGuestInfo> getGuest_copy() {
    return guest_copy;
  }

  public List<TaskReleaseDiskImageInfo> getImage_release() {
    return image_release;
  }

  public List<TaskCreatePoolInfo> getPool_create() {
    return pool_create;
  }

  public List<TaskModifyPoolInfo> getPool_modify() {
    return pool_modify;
  }

  public List<TaskDeletePoolInfo> getPool_delete() {
    return pool_delete;
  }

  public List<TaskPoolActionInfo> getPool_action() {
    return pool_action;
  }

  public List<TaskChangeIsoGuestInfo> getGuest_change_iso() {
    return guest_change_iso;
  }

  public List<TaskModifyHostInfo> getHost_modify() {
    return host_modify;
  }

  public List<TaskHostActionInfo> getHost_action() {
    return host_action;
  }

  public List<TaskGuestInsertToolsInfo> getGuest_insert_tools() {
    return guest_insert_tools;
  }

  /**
   * The return type is List<?>, so callers must cast an element before using it as a particular
   * task record.
   */
  public List<?> getTpolicy_delete() {
    return tpolicy_delete;
  }

  public List<?> getTpolicy_create() {
    return tpolicy_create;
  }

  public List<?> getTpolicy_action() {
    return tpolicy_action;
  }

  public List<?> getTpolicy_modify() {
    return tpolicy_modify;
  }

  public List<?> getDpolicy_delete() {
    return dpolicy_delete;
  }

  public List<?> getDpolicy_create() {
    return dpolicy_create;
  }

  /**
   * This is the last of the thirty-seven getters, and it returns the stored dpolicy_modify list
   * directly, null when nothing has assigned it.
   */
  public List<?> getDpolicy_modify() {
    return dpolicy_modify;
  }

}

/*
 * Holds scheduled tasks grouped by kind, one list per kind, behind the BaseSchedTasks interface.
 * The nine package-private list fields have getters but no setters or initializers, so each list
 * is null until something assigns it, and callers must allow for null.
 */
package es.seldenor.client.tasks;

import es.sellenex.client.tasks.BaseSchedTasks;
import es.seldenor.client.tasks.directstorage.SchedTaskDStorageCreate;
import es.seldenor.client.tasks.diskimage.SchedTaskDiskImageCreate;
import es.seldenor.client.tasks.guest.SchedTaskGuestAction;
import es.seldenor.client.tasks.guest.SchedTaskGuestClone;
import es.seldenor.client.tasks.guest.SchedTaskGuestCreate;
import es.seldenor.client.tasks.imagestorage.SchedTaskIStorageCreate;
import es.seldenor.client.tasks.mediastorage.SchedTaskMStorageCreate;
import es.seldenor.client.tasks.volume.SchedTaskVolumeCreate;
import es.seldenor.client.tasks.volume.SchedTaskVolumeDelete;

import java.util.List;

public class SchedTasks implements BaseSchedTasks {

  /**
   * Getter names are get followed by the field name with its first letter capitalised, underscores
   * kept, as in getGuest_action for guest_action.
   */
  List<SchedTaskGuestAction> guest_action;
  List<SchedTaskIStorageCreate> istorage_create;
  List<SchedTaskVolumeCreate> volume_create;
  List<SchedTaskVolumeDelete> volume_delete;
  List<SchedTaskMStorageCreate> mstorage_create;
  List<SchedTaskDStorageCreate> dstorage_create;
  List<SchedTaskDiskImageCreate> image_create;
  List<SchedTaskGuestCreate> guest_create;
  List<SchedTaskGuestClone> guest_clone;

  public List<SchedTaskGuestAction> getGuest_action() {
    return guest_action;
  }

  public List<SchedTaskIStorageCreate> getIstorage_create() {
    return istorage_create;
  }

  public List<SchedTaskVolumeCreate> getVolume_create() {
    return volume_create;
  }

  public List<SchedTaskVolumeDelete> getVolume_delete() {
    return volume_delete;
  }

  public List<SchedTaskMStorageCreate> getMstorage_create() {
    return mstorage_create;
  }

  public List<SchedTaskDiskImageCreate> getImage_create() {
    return image_create;
  }

  public List<SchedTaskGuestCreate> getGuest_create() {
    return guest_create;
  }

  public List<SchedTaskGuestClone> getGuest_clone() {
    return guest_clone;
  }

  /**
   * Like every getter here, this returns the stored list itself rather than a copy, so a change
   * one caller makes is seen by all later callers.
   */
  public List<SchedTaskDStorageCreate> getDstorage_create() {
    return dstorage_create;
  }

}

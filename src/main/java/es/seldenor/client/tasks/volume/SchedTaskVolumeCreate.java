/*
 * Scheduled-task type for volume creation that adds no members, so all of its behaviour comes from
 * SchedTaskBase.
 */
package es.seldenor.client.tasks.volume;

import es.sellenex.client.tasks.SchedTaskBase;

public class SchedTaskVolumeCreate extends SchedTaskBase {

}

/*
 * Adds nothing to SchedTaskBase, so all of its state and behaviour come from the base class.
 */
package es.seldenor.client.tasks.mediastorage;

import es.sellenex.client.tasks.SchedTaskBase;

public class SchedTaskMStorageCreate extends SchedTaskBase {
    
}

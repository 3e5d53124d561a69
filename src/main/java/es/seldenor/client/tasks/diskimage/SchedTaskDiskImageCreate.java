/*
 * Declares a SchedTaskBase subtype that adds no fields or methods of its own, relying entirely on
 * inherited members.
 */
package es.seldenor.client.tasks.diskimage;

import es.sellenex.client.tasks.SchedTaskBase;

public class SchedTaskDiskImageCreate extends SchedTaskBase {  
    
}

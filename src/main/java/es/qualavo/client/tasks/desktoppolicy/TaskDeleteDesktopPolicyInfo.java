package es.qualavo.client.tasks.desktoppolicy;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

/**
 * Represents a desktop policy returned by qualaVo.
 *
 *
 */
public class TaskDeleteDesktopPolicyInfo extends TaskBase {

    /**
     * Renames the inherited id to "desktop_policy_id" for Jackson.
     */
    @JsonProperty(value="desktop_policy_id")
    public String getId() {
    	return this.id;
    }
    
}

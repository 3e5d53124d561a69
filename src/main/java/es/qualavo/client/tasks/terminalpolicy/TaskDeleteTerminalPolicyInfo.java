package es.qualavo.client.tasks.terminalpolicy;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

/**
 * Represents a task returned by qualaVo after deleting a terminal policy.
 *
 *
 */
public class TaskDeleteTerminalPolicyInfo extends TaskBase {

    /**
     * Jackson maps the inherited id to the "terminal_policy_id" property.
     */
    @JsonProperty(value="terminal_policy_id")
    public String getId() {
    	return this.id;
    }
	
}

package es.qualavo.client.tasks.terminalpolicy;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;

/**
 * Represents a task returned by qualaVo after launching an action for a terminal policy.
 *
 *
 */
public class TaskTerminalPolicyActionInfo extends TaskBase {

    /**
     * Jackson maps the inherited id to the "terminal_policy_id" property, so the response id
     * appears under that name.
     */
    @JsonProperty(value="terminal_policy_id")
    public String getId() {
    	return this.id;
    }
	
}

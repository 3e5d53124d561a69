/*
 * Tree node for a terminal policy that carries a status, exposed under the JSON key state, and
 * publishes its inherited id as terminal_policy_id.
 */
package es.qualavo.client.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.qualavo.client.enumType.TerminalPolicyStatus;
import es.seldenor.client.beans.TreeBaseObject;

public class TerminalPolicy extends TreeBaseObject {

	private TerminalPolicyStatus status;

	public TerminalPolicy () {
		super();
	}

	public TerminalPolicy (String objectId) {
		super(objectId);
	}


	@JsonProperty("state")
	public TerminalPolicyStatus getStatus() { return this.status; }
	public void setStatus(TerminalPolicyStatus status) { this.status = status; }

	/**
	 * Copies only the status from the given policy; a null argument throws NullPointerException.
	 */
	public void update(TerminalPolicy terminalPolicy) {
		this.status = terminalPolicy.getStatus();
	}

	@Override
	@JsonProperty("terminal_policy_id")
	public String getId() {
		return id;
	}

}

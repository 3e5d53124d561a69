/*
 * Tree node for a desktop policy, built empty or from an object id handed to the base node.
 */
package es.qualavo.client.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.seldenor.client.beans.TreeBaseObject;

public class DesktopPolicy extends TreeBaseObject {

	public DesktopPolicy () {
		super();
	}

	public DesktopPolicy (String objectId) {
		super(objectId);
	}

	public void update(DesktopPolicy desktopPolicy) {

	}

	/**
	 * Publishes the inherited id under the JSON key desktop_policy_id.
	 */
	@Override
	@JsonProperty("desktop_policy_id")
	public String getId() {
		return id;
	}

}

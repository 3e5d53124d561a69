/*
 * Tree node for a host that holds only a status. getId exposes the inherited id as "host_id", and
 * update copies the status from another host, keeping the id.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.seldenor.client.enumType.HostStatus;

public class Host extends TreeBaseObject {

	private HostStatus status;

	public Host(){}

	public Host(final String host_id){
		super(host_id);
	}

	public HostStatus getStatus() {
		return status;
	}

	public void setStatus(final HostStatus status) {
		this.status = status;
	}

	public void update(final Host value) {
		this.status = value.getStatus();
	}

	@Override
	@JsonProperty("host_id")
	public String getId() {
		return id;
	}
}

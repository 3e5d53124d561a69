/*
 * Tree node for direct storage that adds no state of its own. getId exposes the inherited id as
 * "direct_storage_id".
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DirectStorage extends TreeBaseObject {

	public DirectStorage(){}

	public DirectStorage(final String direct_storage_id){
		super(direct_storage_id);
	}

	@Override
	@JsonProperty("direct_storage_id")
	public String getId() {
		return id;
	}

	/**
	 * Empty because the class holds nothing beyond its id.
	 */
	public void update(DirectStorage directStorage) {

	}
}

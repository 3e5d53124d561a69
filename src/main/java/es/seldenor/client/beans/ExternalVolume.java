/*
 * Concrete volume node that adds no fields; its update just runs BaseVolume's copy.
 */
package es.seldenor.client.beans;

public class ExternalVolume extends BaseVolume {



	public ExternalVolume() {
	}

	public ExternalVolume(final String volume_id) {
		super(volume_id);
	}

	public void update(ExternalVolume volume) {
		super.update(volume);
		
	}


}

/*
 * Internal volume in the object tree; all its state and update logic come from BaseVolume.
 */
package es.seldenor.client.beans;

public class Volume extends BaseVolume {

    public Volume() {

    }

    public Volume(String id) {
        super(id);
    }

    public void update(Volume volume) {
        super.update(volume);
    }
}

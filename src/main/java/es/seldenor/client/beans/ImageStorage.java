/*
 * Image storage node in the client's object tree, holding internal and external volume lists. Its
 * update method reconciles those lists in place against a fresh copy from the server, matching
 * entries by id.
 */
package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ImageStorage extends TreeBaseObject {

    /**
     * Both lists must be non-null and mutable before update runs, because update iterates them and
     * adds or removes entries.
     */
    List<Volume> volumes;
    List<ExternalVolume> external_volumes;

    public ImageStorage() {
    }

    public ImageStorage(String id) {
        super(id);
    }

    /**
     * Serializes the inherited id under the JSON key image_storage_id.
     */
    @Override
    @JsonProperty("image_storage_id")
    public String getId() {
        return id;
    }

    public List<Volume> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<Volume> volumes) {
        this.volumes = volumes;
    }

    public List<ExternalVolume> getExternal_volumes() {
        return external_volumes;
    }

    public void setExternal_volumes(List<ExternalVolume> external_volumes) {
        this.external_volumes = external_volumes;
    }

    /**
     * Merges each list in three passes: index current entries by id, update matches and append
     * newcomers, then remove ids the incoming copy lacks. Example: current [a, b] with incoming
     * [b, c] updates b in place, appends c and removes a, giving [b, c].
     */
    public void update(ImageStorage imageStorage) {
        // If the current list has duplicate ids, the map keeps only the last entry for each id.
        TreeMap<String, Volume> auxMap = new TreeMap<>();
        for (Volume volume : volumes) {
            auxMap.put(volume.getId(), volume);
        }
        List<String> objects = new ArrayList<>();
        for (Volume volume : imageStorage.getVolumes()) {
            if (auxMap.containsKey(volume.getId())) {
                auxMap.get(volume.getId()).update(volume);
            } else {
                volumes.add(volume);
            }
            objects.add(volume.getId());
        }
        for (String aux : auxMap.keySet()) {
            if (!objects.contains(aux)) {
                // List.remove drops only the first element equal to the mapped volume.
                volumes.remove(auxMap.get(aux));
            }
        }

        // The external volumes go through the same three passes with a separate map.
        TreeMap<String, ExternalVolume> auxExternalMap = new TreeMap<>();
        for (ExternalVolume volume : external_volumes) {
            auxExternalMap.put(volume.getId(), volume);
        }
        objects = new ArrayList<>();
        for (ExternalVolume volume : imageStorage.getExternal_volumes()) {
            if (auxExternalMap.containsKey(volume.getId())) {
                auxExternalMap.get(volume.getId()).update(volume);
            } else {
                external_volumes.add(volume);
            }
            objects.add(volume.getId());
        }
        for (String aux : auxExternalMap.keySet()) {
            if (!objects.contains(aux)) {
                external_volumes.remove(auxExternalMap.get(aux));
            }
        }
    }

}

/*
 * Carries the choices of a guest clone or copy wizard: the source and destination guest ids, a
 * description, a parent uuid and a copy-uuid flag exposed as a JavaFX property for binding. The
 * description and parent uuid start as empty strings, while both ids start as null.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardData;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class CloneAndCopyGuestData extends WizardData {
        
    String srcGuestId;
    String dstGuestId;
    String description = "";
    String parent_uuid = "";
    BooleanProperty copy_uuid;
    
    public CloneAndCopyGuestData() {
    }

    public String getSrcGuestId() {
        return srcGuestId;
    }

    public void setSrcGuestId(String srcGuestId) {
        this.srcGuestId = srcGuestId;
    }

    /**
     * Clone id is another name for the destination id; both accessor pairs read and write
     * dstGuestId.
     */
    public String getCloneId() {
        return dstGuestId;
    }

    public void setCloneId(String cloneId) {
        this.dstGuestId = cloneId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParent_uuid() {
        return parent_uuid;
    }

    public void setParent_uuid(String parent_uuid) {
        this.parent_uuid = parent_uuid;
    }

    public String getDstGuestId() {
        return dstGuestId;
    }

    public void setDstGuestId(String dstGuestId) {
        this.dstGuestId = dstGuestId;
    }
    
    public Boolean isCopy_uuid() {
        return copy_uuidProperty().getValue();
    }

    public BooleanProperty copy_uuidProperty() {
        // Created lazily with false, so isCopy_uuid returns false rather than null until the flag
        // is set.
        if (copy_uuid == null) {
            copy_uuid = new SimpleBooleanProperty(false);
        }
        return copy_uuid;
    }
}

/*
 * Holds the shared tree-menu controller and the object currently picked as the main selection. On
 * its first call getInstance creates one of two subclasses by class name, chooses between them
 * with LoginController's isvdi flag, and caches the result. Subclasses supply tree setup,
 * reloading and the clearing of selections, and setMainSelected records a pick before handing it
 * to that clearing step.
 */
package es.sellenex.client.controller;

import es.seldenor.client.beans.TreeBaseObject;

import javafx.scene.control.TreeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages de different element selected in the accordion tree menu. 
 *
 */
public abstract class AccordionController {

    protected static final Logger log = LoggerFactory.getLogger(AccordionController.class);

    private static AccordionController instance = null;

    protected TreeBaseObject mainSelected;

    protected AccordionController() {        
    }

    public static AccordionController getInstance() {
        // The flag is read only while no instance exists, so the implementation chosen on the
        // first call stays for the rest of the run.
        if (instance == null && !LoginController.getInstance().isvdi()) {
            try {
                instance = (AccordionController) Class.forName("es.seldenor.client.controller.AccordionControllerSeldenor").newInstance();
            } catch (ClassNotFoundException ex) {
                // On any of these reflection failures the error is logged, instance stays null and
                // null is returned; the next call tries again.
                log.error("Could not load  AccordionController class");
            } catch (InstantiationException ex) {
                log.error("Could not load  AccordionController class");
            } catch (IllegalAccessException ex) {
                log.error("Could not load  AccordionController class");
            }
        } else if (instance == null) {
            try {
                instance = (AccordionController) Class.forName("es.qualavo.client.controller.AccordionControllerQualavo").newInstance();
            } catch (ClassNotFoundException ex) {
                log.error("Could not load vdi AccordionController class");
            } catch (InstantiationException ex) {
                log.error("Could not load vdi AccordionController class");
            } catch (IllegalAccessException ex) {
                log.error("Could not load vdi AccordionController class");
            }
        }
        return instance;
    }

    public abstract void initTrees(TreeView... trees);

    public abstract void reloadDatacenterTree();

    public abstract void reloadStorageTree();

    public abstract void reloadVdiTree();
    
    public abstract void clearSelection(TreeBaseObject selected);

    public void setMainSelected(TreeBaseObject mainSelected) {
        this.mainSelected = mainSelected; 
        // clearSelection runs after the field is set, so the subclass sees the new value both as
        // argument and in mainSelected.
        clearSelection(mainSelected);
    }

    public TreeBaseObject getMainSelected() {
        return mainSelected;
    }
}

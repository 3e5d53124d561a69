/*
 * Keeps a JavaFX tree, with a manager root and two expanded group nodes for terminal and desktop
 * policies, in step with the policy maps held by the data warehouse. Syncing has two phases.
 * getDataFromManager copies the warehouse policies into local maps keyed by id while holding the
 * warehouse VDI lock. reloadTree then merges those maps into maps of id to TreeItem, and into the
 * group children, on the JavaFX application thread. Both phases run only while the warehouse VDI
 * changes flag is set, and the flag is cleared afterwards. One lazily built instance is shared
 * through getInstance, and building it fetches data once.
 */
package es.qualavo.client.data;

import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.ManagerServerList;
import es.qualavo.client.beans.DesktopPolicy;
import es.qualavo.client.beans.TerminalPolicy;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TreeStructureObjectType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.scene.control.TreeItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the JavaFX VDI tree hierarchy (terminal policies and desktop
 * policies of the selected manager).
 * 
 */
public class VdiTree {

    private static final Logger log = LoggerFactory.getLogger(VdiTree.class);

    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static VdiTree instance = null;

    // Trees items
    private Map<String, TerminalPolicy> terminalPolicyObjects = new TreeMap<String, TerminalPolicy>();
    /**
     * Maps each terminal policy id to its TreeItem under terminalPolicyTree, so an id keeps the
     * same item across reloads instead of getting a new one each time.
     */
    Map<String, TreeItem<TreeBaseObject>> terminalPolicyItems = new TreeMap<String, TreeItem<TreeBaseObject>>();
    /**
     * Local copy of the desktop policies by id; as a TreeMap it iterates in ascending id order.
     */
    private Map<String, DesktopPolicy> desktopPolicyObjects = new TreeMap<String, DesktopPolicy>();
    Map<String, TreeItem<TreeBaseObject>> desktopPolicyItems = new TreeMap<String, TreeItem<TreeBaseObject>>();

    // Tree roots
    TreeItem<TreeBaseObject> tree;
    /**
     * Group node whose children are the terminal policy items.
     */
    TreeItem<TreeBaseObject> terminalPolicyTree;
    TreeItem<TreeBaseObject> desktopPolicyTree;

    // Reload tree buffers
    TreeItem<TreeBaseObject> treeItem;
    TreeItem<TreeBaseObject> treeItem1;
    Set<String> set;
    /**
     * Scratch copy of an item map's keys, so entries can be removed from the map while looping;
     * cleared before each use.
     */
    Set<String> set1 = new HashSet<String>();

    /**
     * Builds the fixed skeleton first (root labelled with the selected manager server's id, then
     * both group nodes), and only then pulls VDI data into it.
     */
    protected VdiTree() {
	try {
	    tree = new TreeItem<TreeBaseObject>(new TreeBaseObject(ManagerServerList.getInstance().getSelectedServer()
		    .getId()));
	} catch (SeldenorException e) {
	    log.error("No manager selected", e);
	}

	tree.getValue().setType(TreeStructureObjectType.DATACENTER);

	terminalPolicyTree = new TreeItem<TreeBaseObject>(new TreeBaseObject("Terminal Policies"));
	tree.getChildren().add(terminalPolicyTree);
	terminalPolicyTree.setExpanded(true);
	terminalPolicyTree.getValue().setType(TreeStructureObjectType.TERMINAL_POLICIES);

	desktopPolicyTree = new TreeItem<TreeBaseObject>(new TreeBaseObject("Desktop Policies"));
	tree.getChildren().add(desktopPolicyTree);
	desktopPolicyTree.setExpanded(true);
	desktopPolicyTree.getValue().setType(TreeStructureObjectType.DESKTOP_POLICIES);

	// Populate data structure and tree
	try {
	    ((DataWarehouseQualavo) DataWarehouse.getInstance()).getVdiDataFromManager();

	    // Policy items are added only when the warehouse reports changes; otherwise the groups
	    // stay empty until a later reloadVdiTree finds the flag set.
	    if (((DataWarehouseQualavo) DataWarehouse.getInstance()).isVdiChanges()) {
		getDataFromManager();

		// Build tree (main thread)
		reloadTree(null);

		// Clear changes flag
		((DataWarehouseQualavo) DataWarehouse.getInstance()).setVdiChanges(false);
	    }
	} catch (SeldenorException e) {
	    // On failure the skeleton is kept and the changes flag is left as it was, so a later
	    // reloadVdiTree can try again.
	    log.error("Could not get tree info from manager");
	}
    }

    /**
     * The first call builds the tree, which fetches data from the manager; later calls return the
     * same object.
     */
    public static VdiTree getInstance() {
	if (instance == null) {
	    instance = new VdiTree();
	}
	return instance;
    }

    /**
     * Updates the local data structure with the policies held by the data
     * warehouse, under the VDI lock.
     */
    public void getDataFromManager() throws SeldenorException {
	// Lock tree
	boolean locked = false;
	// A SeldenorException from either fetch is not caught here; it reaches the caller after
	// finally has released the lock.
	try {
	    ((DataWarehouseQualavo) DataWarehouse.getInstance()).acquireVdiLock();
	    locked = true;

	    // Build data structure
	    getTerminalPoliciesFromManager();
	    // Both maps are synced during the same lock hold, terminal policies first.
	    getDesktopPoliciesFromManager();
	} catch (InterruptedException e) {
	    // On interruption the local maps may be partly updated; the finally block releases the
	    // lock only when it was acquired.
	    log.error("Error getting data from manager", e);
	} finally {
	    // Release tree
	    if (locked)
		((DataWarehouseQualavo) DataWarehouse.getInstance()).releaseVdiLock();
	}
    }

    /**
     * Reloads the tree content from the new data structure if there have been
     * changes since the tree was last updated.
     */
    public void reloadVdiTree(final TreeItem selected) {
	// If there have been changes since the tree was last updated...
	try {
	    // The flag is cleared only after the fetch succeeds and the rebuild is queued, not when
	    // the rebuild has run; an exception leaves it set.
	    if (((DataWarehouseQualavo) DataWarehouse.getInstance()).isVdiChanges()) {
		// Build data structure
		getDataFromManager();

		// Build tree (main thread)
		reloadTree(selected);

		// Clear changes flag
		((DataWarehouseQualavo) DataWarehouse.getInstance()).setVdiChanges(false);
	    }
	} catch (SeldenorException e) {
	    log.error("Could not get tree info from manager");
	}
    }

    /**
     * Queues the merge with Platform.runLater and returns at once, since a displayed TreeItem must
     * be changed on the JavaFX thread; the local maps are read when the Runnable runs, not when it
     * is queued.
     */
    public void reloadTree(final TreeItem selected) {
	Platform.runLater(new Runnable() {
	    @Override
	    public void run() {
		// Merge old tree with new
		// ----------
		// Terminal Policies
		for (TerminalPolicy terminalPolicy : terminalPolicyObjects.values()) {
		    // New id: the policy object from terminalPolicyObjects itself becomes the value of a
		    // fresh TreeItem.
		    if (!terminalPolicyItems.containsKey(terminalPolicy.getId())) {
			treeItem = new TreeItem<TreeBaseObject>(terminalPolicy);
			terminalPolicyItems.put(terminalPolicy.getId(), treeItem);
		    } else {
			// Known id: the existing item is kept, so its place in the tree stays, and update is
			// called on its value with the local policy.
			treeItem = terminalPolicyItems.get(terminalPolicy.getId());
			((TerminalPolicy) treeItem.getValue()).update(terminalPolicy);
		    }
		}

		// Remove old items
		set1.clear();
		// Loop over a copy, because removing from terminalPolicyItems while iterating its own
		// keySet would throw ConcurrentModificationException.
		set1.addAll(terminalPolicyItems.keySet());
		for (String key : set1) {
		    if (!terminalPolicyObjects.keySet().contains(key)) {
			treeItem = terminalPolicyItems.remove(key);
			// A stale item is dropped from both the id map and the group node's children.
			terminalPolicyTree.getChildren().remove(treeItem);
		    }
		}

		// If the item has no root, assign one
		for (TreeItem<TreeBaseObject> aux : terminalPolicyItems.values()) {
		    // Only items created above are missing here, and they are appended in ascending id
		    // order while existing children keep their place; with children a, c and new id b, the
		    // result is a, c, b.
		    if (!terminalPolicyTree.getChildren().contains(aux)) {
			terminalPolicyTree.getChildren().add(aux);
		    }
		}

		// Desktop Policies
		for (DesktopPolicy desktopPolicy : desktopPolicyObjects.values()) {
		    // The same three merge steps as for terminal policies, run against desktopPolicyItems
		    // and desktopPolicyTree.
		    if (!desktopPolicyItems.containsKey(desktopPolicy.getId())) {
			treeItem = new TreeItem<TreeBaseObject>(desktopPolicy);
			desktopPolicyItems.put(desktopPolicy.getId(), treeItem);
		    } else {
			treeItem = desktopPolicyItems.get(desktopPolicy.getId());
			((DesktopPolicy) treeItem.getValue()).update(desktopPolicy);
		    }
		}

		// Remove old items
		set1.clear();
		set1.addAll(desktopPolicyItems.keySet());
		for (String key : set1) {
		    if (!desktopPolicyObjects.keySet().contains(key)) {
			treeItem = desktopPolicyItems.remove(key);
			desktopPolicyTree.getChildren().remove(treeItem);
		    }
		}

		// If the item has no root, assign one
		for (TreeItem<TreeBaseObject> aux : desktopPolicyItems.values()) {
		    if (!desktopPolicyTree.getChildren().contains(aux)) {
			desktopPolicyTree.getChildren().add(aux);
		    }
		}
	    }
	});

    }

    /**
     * Syncs terminalPolicyObjects with the warehouse: a new id stores the warehouse object itself,
     * a known id keeps the local object and calls update with the warehouse one, and a local id
     * the warehouse no longer has is removed. With local {A, B} and warehouse {B, C}, B is
     * updated, C is added and A is removed.
     */
    private void getTerminalPoliciesFromManager() throws SeldenorException {
	List<String> objects = new ArrayList<String>();

	// Add / Update
	for (TerminalPolicy terminalPolicy : ((DataWarehouseQualavo) DataWarehouse.getInstance())
		.getTerminalPolicyObjects().values()) {
	    objects.add(terminalPolicy.getId());

	    if (!terminalPolicyObjects.containsKey(terminalPolicy.getId())) {
		terminalPolicyObjects.put(terminalPolicy.getId(), terminalPolicy);
	    } else {
		terminalPolicyObjects.get(terminalPolicy.getId()).update(terminalPolicy);
	    }
	}

	// Remove old items
	Set<String> set = new HashSet<String>();
	// Keys are copied first, so removing entries does not disturb the loop.
	set.addAll(terminalPolicyObjects.keySet());

	for (String key : set) {
	    if (!objects.contains(key)) {
		terminalPolicyObjects.remove(key);
	    }
	}
    }

    /**
     * Same add, update and remove steps as getTerminalPoliciesFromManager, applied to the desktop
     * policies.
     */
    private void getDesktopPoliciesFromManager() throws SeldenorException {
	List<String> objects = new ArrayList<String>();

	// Add / Update
	for (DesktopPolicy desktopPolicy : ((DataWarehouseQualavo) DataWarehouse.getInstance())
		.getDesktopPolicyObjects().values()) {
	    objects.add(desktopPolicy.getId());

	    if (!desktopPolicyObjects.containsKey(desktopPolicy.getId())) {
		desktopPolicyObjects.put(desktopPolicy.getId(), desktopPolicy);
	    } else {
		desktopPolicyObjects.get(desktopPolicy.getId()).update(desktopPolicy);
	    }
	}

	// Remove old items
	Set<String> set = new HashSet<String>();
	set.addAll(desktopPolicyObjects.keySet());

	for (String key : set) {
	    if (!objects.contains(key)) {
		desktopPolicyObjects.remove(key);
	    }
	}
    }

    // ----------

    public TreeItem<TreeBaseObject> getTree() {
	// The manager node, whose only children are the two policy group nodes.
	return tree;
    }

    public Map<String, TerminalPolicy> getTerminalPolicyObjects() {
	// Returns the live map itself, so changes made by callers show up in the next reloadTree.
	return terminalPolicyObjects;
    }

    public Map<String, DesktopPolicy> getDesktopPolicyObjects() {
	return desktopPolicyObjects;
    }

    /**
     * Matches the three fixed nodes with equals, and policy items only by id against the local
     * maps, not against the tree items.
     */
    public boolean contains(TreeBaseObject item) {
	if (terminalPolicyObjects.containsKey(item.getId())) {
	    return true;
	} else if (item.equals(tree.getValue())) {
	    return true;
	} else if (item.equals(terminalPolicyTree.getValue())) {
	    return true;
	} else if (desktopPolicyObjects.containsKey(item.getId())) {
	    return true;
	} else if (item.equals(desktopPolicyTree.getValue())) {
	    return true;
	}

	return false;
    }
}

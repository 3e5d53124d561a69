package es.seldenor.client.data;

import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.enumType.GuestType;
import es.seldenor.client.enumType.TreeStructureObjectType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javafx.scene.control.TreeItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that mirrors the manager's hosts, pools and guests and builds two JavaFX trees from
 * them: the data center view (hosts with the manager guest, pools with their guests, guests
 * without pool under "Unassigned Guest") and a pools-only tree for selection. Guests whose type
 * is manager hang under their current host, never under a pool.
 */
public class DataCenterTree {
	
	private static final Logger log = LoggerFactory.getLogger(DataCenterTree.class);
	
	ObjectMapper mapper = new ObjectMapper();

	private static DataCenterTree instance = null;

	/**
	 * TreeMaps keep iteration ordered by id, so items are added to the tree in id order.
	 */
	private Map<String, Guest> guestObjects = new TreeMap<>();
    private Map<String, Host> hostObjects = new TreeMap<>();
    private Map<String, Pool> poolObjects = new TreeMap<>();
	
	Map<String, TreeItem<TreeBaseObject>> hostsItems = new TreeMap<>();
	Map<String, TreeItem<TreeBaseObject>> poolsItems = new TreeMap<>();
	Map<String, TreeItem<TreeBaseObject>> poolsItemsSelect = new TreeMap<>();
	Map<String, TreeItem<TreeBaseObject>> guestItems = new TreeMap<>();
	TreeItem<TreeBaseObject> tree;
	TreeItem<TreeBaseObject> treePoolSelect;
	TreeItem<TreeBaseObject> poolsSelect;
	TreeItem<TreeBaseObject> hosts;
	TreeItem<TreeBaseObject> pools;
	TreeItem<TreeBaseObject> unAssignedGuest;
	TreeItem<TreeBaseObject> treeItem;
	TreeItem<TreeBaseObject> treeItemManager;
	Guest guestObject;
    Set<String> set;
    Set<String> set1;
	
	/**
	 * Fetching the first data happens inside the constructor, so the first getInstance call does
	 * network work and builds the whole tree.
	 */
	protected DataCenterTree(){
		// Structure for vdc view
		try {
			tree = new TreeItem<>(new TreeBaseObject(ManagerServerList.getInstance().getSelectedServer().getId()));
		} catch (SeldenorException ex) {
			log.error("No manager selected",ex);
		}
		// If no manager is selected the error is only logged, tree stays null, and this line then
		// throws NullPointerException.
		tree.getValue().setType(TreeStructureObjectType.DATACENTER);
        
		// Structure for pool select view
		try {
			treePoolSelect = new TreeItem<>(new TreeBaseObject(ManagerServerList.getInstance().getSelectedServer().getId()));
		} catch (SeldenorException ex) {
			log.error("No manager selected",ex);
		}
		hosts = new TreeItem<>(new TreeBaseObject("Hosts"));
        pools = new TreeItem<>(new TreeBaseObject("Pools"));
        poolsSelect = new TreeItem<>(new TreeBaseObject("Pools"));
        unAssignedGuest = new TreeItem<>(new TreeBaseObject("Unassigned Guest"));
        
        // vdc view
        hosts.setExpanded(true);
        hosts.getValue().setType(TreeStructureObjectType.HOSTS);
    	tree.getChildren().add(hosts);
        pools.setExpanded(true);
        pools.getValue().setType(TreeStructureObjectType.POOLS);
        tree.getChildren().add(pools);
        // Guests without a pool hang here, where Assign Pool can be offered for them.
        unAssignedGuest.setExpanded(true);
        unAssignedGuest.getValue().setType(TreeStructureObjectType.UNASSIGNED_GUESTS);
        tree.getChildren().add(unAssignedGuest);
        
        // pool select view
        treePoolSelect.getChildren().add(poolsSelect);
        treePoolSelect.setExpanded(true);
        poolsSelect.setExpanded(true);
        
        // Is necesary get data at very first start
        try {
			DataWarehouse.getInstance().getDataFromManager();
			if (DataWarehouse.getInstance().isDataCenterChanges()) {
				getDataFromManager();
				reloadTree(null);
				DataWarehouse.getInstance().setDataCenterChanges(false);
			}
		} catch (SeldenorException ex) {
			log.error("Could not get tree info from manager");
		}
	}

	/**
	 * Lazy creation without synchronization, so this must only be called from a single thread,
	 * such as the JavaFX application thread.
	 */
	public static DataCenterTree getInstance() {

		if (instance == null) {
			instance = new DataCenterTree();
		}

		return instance;
    }
    
    /**
     * Get data from manager
     * @throws es.seldenor.client.data.SeldenorException
     */
    public void getDataFromManager() throws SeldenorException {

    	// The shared data lock is held while reading the warehouse maps and merging, so they do
    	// not change partway through.
    	boolean locked = false;
    	try {
    		DataWarehouse.getInstance().acquireDataLock();
    		locked = true;
    		
    		Map<String, Host> hostMap = DataWarehouse.getInstance().getHostObjects();
    		
    		Map<String, Pool> poolMap = DataWarehouse.getInstance().getPoolObjects();
    		
    		// Uses the pools held before this refresh, so guests point to the Pool objects the
    		// tree already shows, not to new copies.
    		Map<String, Guest> guestMap = getGuestList(this.poolObjects, poolMap);
			
    		// -----------------------------
    		// Update data ---------------
    		// -----------------------------

    		set1 = new HashSet<>();

    		// Update hosts
    		if (hostObjects.isEmpty()) {
    			hostObjects.putAll(hostMap);
    		} else {
    			// update existing entries and add new ones
    			for (Entry<String, Host> e : hostMap.entrySet()) {
    				if (hostObjects.containsKey(e.getKey())) {
    					hostObjects.get(e.getKey()).update(e.getValue());
    				} else {
    					hostObjects.put(e.getKey(), e.getValue());
    				}
    			}

    			// remove objects no longer returned by the manager
    			set1.addAll(hostObjects.keySet());
    			for (String key : set1) {
    				if (!hostMap.containsKey(key)) {
    					hostObjects.remove(key);
    				}
    			}
    			set1.clear();
    		}

    		// Update pools
    		if (poolObjects.isEmpty()) {
    			poolObjects.putAll(poolMap);
    		} else {
    			// update existing entries and add new ones
    			for (Entry<String, Pool> e : poolMap.entrySet()) {
    				if (poolObjects.containsKey(e.getKey())) {
    					poolObjects.get(e.getKey()).update(e.getValue());
    				} else {
    					poolObjects.put(e.getKey(), e.getValue());
    				}
    			}

    			// remove objects no longer returned by the manager
    			set1.clear();
    			set1.addAll(poolObjects.keySet());
    			for (String key : set1) {
    				if (!poolMap.containsKey(key)) {
    					poolObjects.remove(key);
    				}
    			}
    			set1.clear();
    		}

    		// Update Guests
    		if (guestObjects.isEmpty()) {
    			guestObjects.putAll(guestMap);
    		} else {
    			// update existing entries and add new ones
    			for (Entry<String, Guest> e : guestMap.entrySet()) {
    				if (guestObjects.containsKey(e.getKey())) {
    					guestObjects.get(e.getKey()).update(e.getValue());
    				} else {
    					guestObjects.put(e.getKey(), e.getValue());
    				}
    			}

    			// remove objects no longer returned by the manager
    			set1.clear();
    			set1.addAll(guestObjects.keySet());
    			for (String key : set1) {
    				if (!guestMap.containsKey(key)) {
    					guestObjects.remove(key);
    				}
    			}
    			set1.clear();
    		}

    		set1.clear();
    	} 
    	catch (SeldenorException ex) {
    		log.error("Error getting data from manager",ex);
    		throw ex;
    	} 
    	catch (InterruptedException ex) {
    		// An interrupt during the lock wait skips this refresh quietly; finally calls
    		// releaseDataLock only when the lock was acquired.
    		log.error("Error getting data from manager",ex);
    		return;
    	} 
    	finally {
    		if (locked) {
    			DataWarehouse.getInstance().releaseDataLock();
    		}
    	}
    }
    
	public TreeItem<TreeBaseObject> getTree() {
		return tree;
	}

	public TreeItem<TreeBaseObject> getTreePoolSelect() {
		return treePoolSelect;
	}
	
	/**
	 * Only rebuilds when the warehouse reports changes, and clears that flag only after a
	 * successful rebuild, so a failed fetch is retried next time.
	 */
	public void reloadDataCenterTree(TreeItem selected) {
		try {
			if (DataWarehouse.getInstance().isDataCenterChanges()) {
				getDataFromManager();
				reloadTree(selected);
				DataWarehouse.getInstance().setDataCenterChanges(false);
			}
		} catch (SeldenorException ex) {
			log.error("Could not get tree info from manager");
		}
	}
	
	/**
	 * Syncs the displayed items with the current maps: first drops items whose object is gone,
	 * then adds new items and moves guests between pools. If the selected item is removed, the
	 * user is told.
	 */
	public void reloadTree(TreeItem selected) {

		set = new HashSet<>();
		
        // Find and remove host objects (and children) already removed in manager
        set.addAll(hostsItems.keySet());
        for (String key : set) {
            if (!hostObjects.containsKey(key)) {
                // Remove from display
            	hosts.getChildren().remove(hostsItems.get(key));
                // Remove from mapped objects
            	if(hostsItems.remove(key).equals(selected)) {
            		AlertController.getInstance().showInfoDialog("Selected item has been removed");
            	}
            }
        }
        
        set.clear();
        // Find and remove pools already removed in manager
        set.addAll(poolsItems.keySet());
        for (String key : set) {
            if (!poolObjects.containsKey(key)) {
                pools.getChildren().remove(poolsItems.get(key));
                poolsSelect.getChildren().remove(poolsItemsSelect.remove(key));
                // Remove from mapped object
                if(poolsItems.remove(key).equals(selected)) {
                	AlertController.getInstance().showInfoDialog("Selected item has been removed");
                }
            }
        }
        
        set.clear();
        set.addAll(guestItems.keySet());
        for (String key : set) {
            if (!guestObjects.containsKey(key)) {
            	// Reads the guest from its tree item because guestObjects no longer holds it.
            	Guest aux = (Guest) guestItems.get(key).getValue();
            	if (aux.getPool() != null) {
            		// Skipped if the guest's pool item has already been removed, together with
            		// its children, in the pool step above.
            		if (poolsItems.get(aux.getPool().getId()) != null) {
            			poolsItems.get(aux.getPool().getId()).getChildren().remove(guestItems.get(key));
            		}
            	} 
            	else if (!aux.getGuest_type().equals(GuestType.manager)) {
            		unAssignedGuest.getChildren().remove(guestItems.get(key));
            	}
            	
                // Remove from mapped object
                if(guestItems.remove(key).equals(selected)) {
                	AlertController.getInstance().showInfoDialog("Selected item has been removed");
                }
            }
        }
        
        // Add new hosts to hosts
    	for (Entry<String, Host> e : hostObjects.entrySet()) {
    		if (!hostsItems.containsKey(e.getKey())) {
    			treeItem = new TreeItem<TreeBaseObject>(e.getValue());
    			hostsItems.put(e.getKey(), treeItem);
             }
         }
    	for (TreeItem hostItem : hostsItems.values()) {
			if (!hosts.getChildren().contains(hostItem)) {
				hosts.getChildren().add(hostItem);
			}
    	}
        
    	// Add pools to pools
    	for (Entry<String, Pool> e : poolObjects.entrySet()) {
    		if (!poolsItems.containsKey(e.getKey())) {
    			treeItem = new TreeItem<TreeBaseObject>(e.getValue());
    			poolsItems.put(e.getKey(), treeItem);
    			
    			// A separate TreeItem is made for the select tree because a JavaFX TreeItem can
    			// have only one parent.
    			treeItem = new TreeItem<TreeBaseObject>(e.getValue());
    			poolsItemsSelect.put(e.getKey(), treeItem);
             }
         }
    	
    	// Create items for new guests and for the manager guest
    	for (Entry<String, Guest> e : guestObjects.entrySet()) {
    		if (!e.getValue().getGuest_type().equals(GuestType.manager)) {
    			if (!guestItems.containsKey(e.getKey())) {
    				treeItem = new TreeItem<TreeBaseObject>(e.getValue());
    				guestItems.put(e.getKey(), treeItem);
            	}
    		} else if (treeItemManager == null){
    			treeItemManager = new TreeItem<TreeBaseObject>(e.getValue());
    		}
         }
    	
    	// Remove guests that now have a pool from the unassigned node
    	for (TreeItem<TreeBaseObject> children : guestItems.values()) {
    		if (unAssignedGuest.getChildren().contains(children) && ((Guest) children.getValue()).getPool() != null) {
    			unAssignedGuest.getChildren().remove(children);
    		}
    	}
    	
    	// Remove guests changed from one pool to another
    	for (TreeItem<TreeBaseObject> e : poolsItems.values()) {
    		for (TreeItem<TreeBaseObject> children : guestItems.values()) {
				if (e.getChildren().contains(children)) {
					if (!((Pool) e.getValue()).equals(((Guest) children.getValue()).getPool())) {
						e.getChildren().remove(children);
					}
				}
			}
		}
    	
    	// Remove managers changed from one host to another
    	for (TreeItem<TreeBaseObject> e : hostsItems.values()) {
    		if (e.getChildren().contains(treeItemManager)) {
				if (!((Host) e.getValue()).getId().equals(((Guest) treeItemManager.getValue()).getCurrent_host())) {
					e.getChildren().remove(treeItemManager);
				}
			}
		}
    	
    	// Add manager object to host
    	for (Guest guest : guestObjects.values()) {
    		// An empty current host means the manager is not shown. The host item must exist, or
    		// get returns null and this throws.
    		if (guest.getGuest_type().equals(GuestType.manager) && !guest.getCurrent_host().isEmpty()) {
    			// The manager is added only when the host has no children; hosts hold no other
    			// children.
    			if (hostsItems.get(guest.getCurrent_host()).getChildren().isEmpty()) {
    				hostsItems.get(guest.getCurrent_host()).getChildren().add(treeItemManager);
    			}
    			hostsItems.get(guest.getCurrent_host()).setExpanded(true);
			}
		}
    	
    	// Add or remove guests changed from one pool to another
    	for (TreeItem<TreeBaseObject> e : poolsItems.values()) {
    		for (TreeItem<TreeBaseObject> children : guestItems.values()) {
				if (e.getChildren().contains(children)) {
					if (!((Pool) e.getValue()).equals(((Guest) children.getValue()).getPool())) {
						e.getChildren().remove(children);
					}
				}
			}
    		for (Guest guest : guestObjects.values()) {
    			if (((Pool) e.getValue()).equals(guest.getPool())) {
    				// Assumes every guest with a pool has an item in guestItems; manager guests
    				// have none, so a manager with a pool would add a null child.
    				if (!e.getChildren().contains(guestItems.get(guest.getId()))) {
    					e.getChildren().add(guestItems.get(guest.getId()));
    				}
    			}
			}
		}
    	
    	for (TreeItem poolItem : poolsItems.values()) {
			if (!pools.getChildren().contains(poolItem)) {
				pools.getChildren().add(poolItem);
			}
    	}
    	
    	for (TreeItem poolItem : poolsItemsSelect.values()) {
			if (!poolsSelect.getChildren().contains(poolItem)) {
				poolsSelect.getChildren().add(poolItem);
			}
    	}
    	
    	// Add guests without pool to the unassigned node; the manager guest stays under its host
    	for (Guest guest : guestObjects.values()) {
    		if (guest.getPool() == null && !guest.getGuest_type().equals(GuestType.manager)
    				&& !unAssignedGuest.getChildren().contains(guestItems.get(guest.getId()))) {
    			unAssignedGuest.getChildren().add(guestItems.get(guest.getId()));
    		}
    	}
    	
        set.clear();
	}
	
    /**
     * Replaces each guest's pool with the known Pool object, taking the new one only when the pool
     * is new, so equality checks against tree items match.
     */
    private Map<String, Guest> getGuestList(Map<String,Pool> oldPools, Map<String,Pool> pools) throws SeldenorException {

        Map<String, Guest> guestList = new TreeMap<>();

        for (Guest guest : DataWarehouse.getInstance().getGuestObjects().values()) {
            // Replace pool by real pool object
        	if (guest.getPool() != null) {
        		if (oldPools.get(guest.getPool().getId()) != null) {
        			guest.setPool(oldPools.get(guest.getPool().getId()));
        		} else {
        			// Pool not known yet, take it from the new data
        			guest.setPool(pools.get(guest.getPool().getId()));
        		}
        	}
            
           guestList.put(guest.getId(), guest);
        }

        return guestList;
    }
	
    /**
     * Get an unmodificable guest list
     * @return Unmodificable guest list
     */
    public Map<String, Guest> getGuestObjects(){
        return Collections.unmodifiableMap(this.guestObjects);
    }

    /**
     * Get an unmodificable host list
     * @return Unmodificable host list
     */
    public Map<String, Host> getHostObjects(){
        return Collections.unmodifiableMap(this.hostObjects);
    }

    /**
     * Get an unmodificable pool list
     * @return Unmodificable pool list
     */
    public Map<String, Pool> getPoolObjects(){
        return Collections.unmodifiableMap(this.poolObjects);
    }

	/**
	 * True for any known guest, host or pool id, or for the root and the three group nodes of the
	 * data center tree.
	 */
	public boolean contains(TreeBaseObject item) {
		if (guestObjects.containsKey(item.getId()) || hostObjects.containsKey(item.getId())
				|| poolObjects.containsKey(item.getId()) 
				|| item.equals(tree.getValue()) || item.equals(hosts.getValue())
				|| item.equals(pools.getValue()) || item.equals(unAssignedGuest.getValue())) {
			return true;
		}
		return false;
	}

	public Map<String, TreeItem<TreeBaseObject>> getPoolsItemsSelect() {
		return poolsItemsSelect;
	}
}

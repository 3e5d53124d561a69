/*
 * Keeps a single client-side copy of the manager's hosts, pools and guests, and the JavaFX tree
 * items that display them in two trees. The main tree has a datacenter root with Hosts, Pools
 * (each holding its guests) and Unassigned Guest nodes. The selection tree holds only a Pools
 * node. getDataFromManager merges the DataWarehouse snapshot into the three maps under the
 * warehouse lock, updating objects it already has in place. reloadTree then reconciles the tree
 * items against those maps. reloadDataCenterTree runs both steps only when the warehouse reports
 * datacenter changes, and then clears that flag. The constructor performs the same initial load.
 */
package es.seldenor.client.data;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.TreeBaseObject;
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
 * Singleton Object for get all data from Manager and objects for managing host
 * tree.
 *
 */
public class DataCenterTree {

    private static final Logger log = LoggerFactory.getLogger(DataCenterTree.class);
    /**
     * Instance
     */
    private static DataCenterTree instance = null;
    /**
     * Data Objects
     */
    private Map<String, Guest> guestObjects;
    private Map<String, Host> hostObjects;
    private Map<String, Pool> poolObjects;
    /**
     * TreeItem Objects
     */
    Map<String, TreeItem<TreeBaseObject>> hostsItems;
    Map<String, TreeItem<TreeBaseObject>> poolsItems;
    Map<String, TreeItem<TreeBaseObject>> poolsItemsSelect;
    Map<String, TreeItem<TreeBaseObject>> guestItems;
    /**
     * Root of the main tree. Its value is built from the selected server's id, and treePoolSelect
     * is built the same way.
     */
    TreeItem<TreeBaseObject> tree;
    TreeItem<TreeBaseObject> treePoolSelect;
    TreeItem<TreeBaseObject> poolsSelect;
    TreeItem<TreeBaseObject> hosts;
    TreeItem<TreeBaseObject> pools;
    TreeItem<TreeBaseObject> unAssignedGuest;
    /**
     * Scratch reference reused by reloadTree whenever it creates a new item.
     */
    TreeItem<TreeBaseObject> treeItem;
    /**
     * Both sets hold copies of map keys so that entries can be removed from a map while looping
     * over its ids without ConcurrentModificationException.
     */
    Set<String> keys;
    Set<String> scratchKeys;

    /**
     * Constructor
     */
    protected DataCenterTree() {
        this.guestObjects = new TreeMap<>();
        this.hostObjects = new TreeMap<>();
        this.poolObjects = new TreeMap<>();

        this.hostsItems = new TreeMap<>();
        this.poolsItems = new TreeMap<>();
        this.poolsItemsSelect = new TreeMap<>();
        this.guestItems = new TreeMap<>();

        try {
            this.tree = new TreeItem<>(new TreeBaseObject(ManagerServerList.getInstance().getSelectedServer().getId()));
        } catch (SeldenorException ex) {
            log.error("No manager selected", ex);
        }
        this.tree.getValue().setType(TreeStructureObjectType.DATACENTER);
        try {
            this.treePoolSelect = new TreeItem<>(new TreeBaseObject(ManagerServerList.getInstance().getSelectedServer().getId()));
        } catch (SeldenorException ex) {
            log.error("No manager selected", ex);
        }
        this.hosts = new TreeItem<>(new TreeBaseObject("Hosts"));
        this.pools = new TreeItem<>(new TreeBaseObject("Pools"));
        this.poolsSelect = new TreeItem<>(new TreeBaseObject("Pools"));
        this.unAssignedGuest = new TreeItem<>(new TreeBaseObject("Unassigned Guest"));

        // The root's children are attached in the order Hosts, Pools, Unassigned Guest, which is
        // the order they are displayed.
        this.hosts.setExpanded(true);
        this.hosts.getValue().setType(TreeStructureObjectType.HOSTS);
        this.tree.getChildren().add(hosts);
        this.pools.setExpanded(true);
        this.pools.getValue().setType(TreeStructureObjectType.POOLS);
        this.tree.getChildren().add(pools);
        this.tree.getChildren().add(unAssignedGuest);
        this.unAssignedGuest.setExpanded(true);
        this.unAssignedGuest.getValue().setType(TreeStructureObjectType.UNASSIGNED_GUESTS);
        this.treePoolSelect.getChildren().add(this.poolsSelect);
        this.treePoolSelect.setExpanded(true);
        this.poolsSelect.setExpanded(true);

        // Initial load. If the warehouse does not flag changes, the tree keeps only its section
        // nodes until a later reloadDataCenterTree. A failure is logged, and the instance is still
        // created.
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
     * The first call pays for the network load done by the constructor.
     */
    public static DataCenterTree getInstance() {
        if (instance == null) {
            instance = new DataCenterTree();
        }
        return instance;
    }

    /**
     * Merges each kind the same way. For example, local hosts {A, B} and warehouse hosts {B, C}
     * give B updated in place, C inserted and A removed. When the local map is empty, the snapshot
     * is copied in whole. Guests are relinked to pools before the pool merge, so a guest of a
     * known pool points at the retained Pool instance, which update() then refreshes.
     */
    public void getDataFromManager() throws SeldenorException {
        Map<String, Host> host;
        Map<String, Pool> pool;
        Map<String, Guest> poolGuest;

        // locked is set only after acquireDataLock returns, so finally releases only a lock that
        // was actually taken.
        boolean locked = false;
        try {
            // The warehouse lock is held for the whole merge and released in finally when it was
            // acquired.
            DataWarehouse.getInstance().acquireDataLock();
            locked = true;
            host = DataWarehouse.getInstance().getHostObjects();
            pool = DataWarehouse.getInstance().getPoolObjects();

            poolGuest = getGuestList(this.poolObjects, pool);

            scratchKeys = new HashSet<>();

            //Adding/Updating hosts
            if (this.hostObjects.isEmpty()) {
                this.hostObjects.putAll(host);
            } else {
                for (Entry<String, Host> e : host.entrySet()) {
                    if (this.hostObjects.containsKey(e.getKey())) {
                        this.hostObjects.get(e.getKey()).update(e.getValue());
                    } else {
                        this.hostObjects.put(e.getKey(), e.getValue());
                    }
                }
                // Removal loops over a copy of the local ids, which lets remove run safely on the
                // map being checked.
                scratchKeys.addAll(hostObjects.keySet());
                for (String key : scratchKeys) {
                    if (!host.containsKey(key)) {
                        this.hostObjects.remove(key);
                    }
                }
                scratchKeys.clear();
            }
            //Adding/Updating pools
            if (this.poolObjects.isEmpty()) {
                this.poolObjects.putAll(pool);
            } else {
                for (Entry<String, Pool> p : pool.entrySet()) {

                    if (this.poolObjects.containsKey(p.getKey())) {
                        this.poolObjects.get(p.getKey()).update(p.getValue());
                    } else {
                        this.poolObjects.put(p.getKey(), p.getValue());
                    }
                }
                scratchKeys.clear();
                scratchKeys.addAll(poolObjects.keySet());

                for (String key : scratchKeys) {
                    if (!pool.containsKey(key)) {
                        this.poolObjects.remove(key);
                    }
                }
                scratchKeys.clear();
            }
            //Adding/Updating Guests
            if (this.guestObjects.isEmpty()) {
                this.guestObjects.putAll(poolGuest);
            } else {
                for (Entry<String, Guest> g : poolGuest.entrySet()) {
                    if (this.guestObjects.containsKey(g.getKey())) {
                        this.guestObjects.get(g.getKey()).update(g.getValue());
                    } else {
                        this.guestObjects.put(g.getKey(), g.getValue());
                    }
                }
                scratchKeys.clear();
                scratchKeys.addAll(guestObjects.keySet());

                for (String key : scratchKeys) {
                    if (!poolGuest.containsKey(key)) {
                        this.guestObjects.remove(key);
                    }
                }
                scratchKeys.clear();
            }
            scratchKeys.clear();
        } catch (SeldenorException ex) {
            log.error("Error getting data from manager", ex);
            throw ex;
        } catch (InterruptedException ex) {
            // An interrupt is logged and not rethrown, so the caller sees a normal return even if
            // the merge stopped part way.
            log.error("Error getting data from manager", ex);
        } finally {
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
     * The current selection is passed on so that reloadTree can tell the user when the selected
     * item disappears. Nothing runs unless the warehouse has flagged changes.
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
     * Reconciles the items in phases. It drops items whose id left the maps, creates items for new
     * ids, moves guests between pools and the unassigned node, and finally attaches new host and
     * pool items. New items are appended, so id order among the children holds only on the first
     * build.
     */
    public void reloadTree(TreeItem selected) {

        keys = new HashSet<>();

        /*
         Hosts Tree Structure
         */
        keys.addAll(hostsItems.keySet());
        //Removing Hosts
        for (String key : keys) {
            if (!hostObjects.containsKey(key)) {
                this.hosts.getChildren().remove(hostsItems.get(key));
                // remove returns the dropped item, which is compared with the selection. A null
                // selection never matches, so no dialog is shown.
                if (hostsItems.remove(key).equals(selected)) {
                    AlertController.getInstance().showInfoDialog("Selected item has been removed");
                }
            }
        }
        keys.clear();
        /*
         Pools Tree Structure
         */
        keys.addAll(poolsItems.keySet());
        //Removing Pools
        for (String key : keys) {
            if (!poolObjects.containsKey(key)) {
                this.pools.getChildren().remove(poolsItems.get(key));
                // A vanished pool leaves both trees, and poolsItemsSelect.remove hands its
                // selection-tree item straight to the children list.
                this.poolsSelect.getChildren().remove(poolsItemsSelect.remove(key));
                if (poolsItems.remove(key).equals(selected)) {
                    AlertController.getInstance().showInfoDialog("Selected item has been removed");
                }
            }
        }
        keys.clear();
        /*
         *Guest-Pool Tree Structure
         */
        //Removing Guest on Pool
        keys.addAll(guestItems.keySet());

        for (String key : keys) {
            if (!guestObjects.containsKey(key)) {
                // The item still wraps the guest as it was before the merge, so its pool shows
                // where the item is currently attached.
                Guest aux = (Guest) guestItems.get(key).getValue();

                if (aux.getPool() != null) {
                    // Uses the guest's old pool link to find its parent; if that pool's item was
                    // already removed above, the guest went with it.
                    TreeItem<TreeBaseObject> oldPoolItem = poolsItems.get(aux.getPool().getId());
                    if (oldPoolItem != null) {
                        oldPoolItem.getChildren().remove(guestItems.get(key));
                    }
                } else {
                    unAssignedGuest.getChildren().remove(guestItems.get(key));
                }
                if (guestItems.remove(key).equals(selected)) {
                    AlertController.getInstance().showInfoDialog("Selected item has been removed");
                }
            }
        }

        /*
         * Hosts
         */
        for (Entry<String, Host> e : hostObjects.entrySet()) {
            //Add Host to TreeHost
            if (!hostsItems.containsKey(e.getKey())) {
                // New host items are only registered here; the loop below attaches every
                // registered item not yet under Hosts.
                treeItem = new TreeItem<>(e.getValue());
                hostsItems.put(e.getKey(), treeItem);
            }
        }
        for (TreeItem hostItem : hostsItems.values()) {
            if (!hosts.getChildren().contains(hostItem)) {
                hosts.getChildren().add(hostItem);
            }
        }
        /*
         Pools
         */
        for (Entry<String, Pool> e : poolObjects.entrySet()) {
            //Add Pool to TreePool
            if (!poolsItems.containsKey(e.getKey())) {
                // Each new pool gets two distinct items wrapping the same Pool, one for each tree.
                treeItem = new TreeItem<>(e.getValue());
                poolsItems.put(e.getKey(), treeItem);
                treeItem = new TreeItem<>(e.getValue());
                poolsItemsSelect.put(e.getKey(), treeItem);
            }
        }
        /*
         Guest
         */
        for (Entry<String, Guest> e : guestObjects.entrySet()) {
            //Add Guest to TreePool
            if (!guestItems.containsKey(e.getKey())) {

                // New guest items start detached; the passes below place each one under its pool
                // or under Unassigned Guest.
                treeItem = new TreeItem<>(e.getValue());
                guestItems.put(e.getKey(), treeItem);

            }

        }

        /*Adding or removing guest to Pool */
        //First remove unassigned guests
        for (TreeItem<TreeBaseObject> children : guestItems.values()) {
            // A guest that has gained a pool leaves the unassigned node here, before it is added
            // to that pool.
            if (unAssignedGuest.getChildren().contains(children)
                    && ((Guest) children.getValue()).getPool() != null) {
                unAssignedGuest.getChildren().remove(children);
            }
        }
        //Second remove assigned guests not in pool
        for (TreeItem<TreeBaseObject> e : poolsItems.values()) {
            for (TreeItem<TreeBaseObject> children : guestItems.values()) {
                if (e.getChildren().contains(children)) {
                    if (!((Pool) e.getValue()).equals(((Guest) children.getValue()).getPool())) {
                        e.getChildren().remove(children);
                    }
                }
            }
        }

        for (TreeItem<TreeBaseObject> e : poolsItems.values()) {
            //Eliminem les assignacions amb error
            for (TreeItem<TreeBaseObject> children : guestItems.values()) {
                if (e.getChildren().contains(children)) {
                    if (!((Pool) e.getValue()).equals(((Guest) children.getValue()).getPool())) {
                        e.getChildren().remove(children);
                    }
                }
            }
            //Afegim les assignacions correctes.
            for (Guest guest : guestObjects.values()) {
                // Membership is decided by Pool.equals against the guest's pool, which
                // getGuestList has pointed at the local Pool instance where one exists.
                if (((Pool) e.getValue()).equals(guest.getPool())) {
                    if (!e.getChildren().contains(guestItems.get(guest.getId()))) {
                        e.getChildren().add(guestItems.get(guest.getId()));
                    }
                }
            }
        }
        // Pools are attached after their guests are settled; the contains check keeps an existing
        // item from being added twice.
        for (TreeItem poolItem : poolsItems.values()) {
            if (!pools.getChildren().contains(poolItem)) {
                pools.getChildren().add(poolItem);
            }
        }
        //Add Pools to selection pool Tree
        for (TreeItem poolItem : poolsItemsSelect.values()) {
            if (!poolsSelect.getChildren().contains(poolItem)) {
                poolsSelect.getChildren().add(poolItem);
            }
        }
        //Add guest to unaasigned array.
        for (Guest guest : guestObjects.values()) {
            // Guests whose pool is null, including those whose pool id matched no known pool, go
            // under Unassigned Guest if they are not already there.
            if (guest.getPool() == null && !unAssignedGuest.getChildren().contains(guestItems.get(guest.getId()))) {
                unAssignedGuest.getChildren().add(guestItems.get(guest.getId()));
            }
        }
        keys.clear();
    }

    /**
     * Rewrites each warehouse guest's pool reference so that it points at a local Pool with the
     * same id, falling back to the fresh snapshot's Pool. If the id is in neither map, get returns
     * null and the guest ends up unassigned. The warehouse guest objects themselves are modified.
     */
    private Map<String, Guest> getGuestList(Map<String, Pool> oldPools, Map<String, Pool> pools) throws SeldenorException {
        Map<String, Guest> guestList = new TreeMap<>();
        for (Guest guest : DataWarehouse.getInstance().getGuestObjects().values()) {
            if (guest.getPool() != null) {
                if (oldPools.get(guest.getPool().getId()) != null) {
                    guest.setPool(oldPools.get(guest.getPool().getId()));
                } else {
                    guest.setPool(pools.get(guest.getPool().getId()));
                }
            }
            guestList.put(guest.getId(), guest);
        }
        return guestList;

    }

    public Map<String, Guest> getGuestObjects() {
        // The returned view is read-only but not a snapshot, so it reflects later merges.
        return Collections.unmodifiableMap(guestObjects);
    }

    public Map<String, Host> getHostObjects() {
        return Collections.unmodifiableMap(hostObjects);

    }

    public Map<String, Pool> getPoolObjects() {
        return Collections.unmodifiableMap(poolObjects);
    }

    /**
     * Reports true when the item's id is a current guest, host or pool, or when the item equals
     * the value of the root, Hosts, Pools or Unassigned Guest node. Anything else counts as gone.
     */
    public boolean contains(TreeBaseObject item) {
        boolean exists = true;
        if (!guestObjects.containsKey(item.getId())
                && !hostObjects.containsKey(item.getId())
                && !poolObjects.containsKey(item.getId())
                && !item.equals(tree.getValue())
                && !item.equals(hosts.getValue())
                && !item.equals(pools.getValue())
                && !item.equals(unAssignedGuest.getValue())) {
            exists = false;
        }
        return exists;
    }

}

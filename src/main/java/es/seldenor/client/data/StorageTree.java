/*
 * Builds and keeps in step three JavaFX tree models of the storage data held by DataWarehouse. The
 * first is a full tree with image, media and direct storage groups. The other two are
 * image-storage trees that go down to disk images: one lists all disk images and the other lists
 * only those without a guest id. The constructor of this lazily created singleton builds the fixed
 * root and group nodes and does a first load. getDataFromManager merges the warehouse maps into
 * local object maps under the warehouse storage lock, and reloadTree then adds, updates and
 * removes TreeItems by comparing those maps with id-keyed item maps, so existing items are reused
 * across reloads. reloadStorageTree runs both steps, in that order, only when the warehouse
 * reports storage changes, and then clears that flag.
 */
package es.seldenor.client.data;

import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.DiskImage;
import es.seldenor.client.beans.ExternalVolume;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.beans.Volume;
import es.seldenor.client.enumType.TreeStructureObjectType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javafx.scene.control.TreeItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageTree {
	
	private final static Logger log = LoggerFactory.getLogger(StorageTree.class);
	
	/**
	 * Set by the first getInstance call, which is also when the constructor's initial load and
	 * tree build run.
	 */
	private static StorageTree instance = null;
	
	/**
	 * Local beans keyed by id in sorted order. The merge methods keep the same bean instance for a
	 * known id and refresh it with update, so TreeItems built around these beans hold the
	 * refreshed objects.
	 */
	private Map<String, ImageStorage> imageStorageObjects = new TreeMap<String, ImageStorage>();
	private Map<String, MediaStorage> mediaStorageObjects = new TreeMap<String, MediaStorage>();
	private Map<String, DirectStorage> directStorageObjects = new TreeMap<String, DirectStorage>();
	/**
	 * Disk keys start with the image storage id and volume id joined by '&', plus a trailing '&'.
	 * A key like 's1&v2&x' belongs under volume key 's1&v2', and reloadTree matches disks to
	 * volumes only by that prefix.
	 */
	private Map<String, DiskImage> diskImageObjects = new TreeMap<String, DiskImage>();

	/**
	 * Items of the full tree, with storages keyed by storage id. Both Volume and ExternalVolume
	 * items use the key 'storageId&volumeId', so one map serves both volume kinds.
	 */
	Map<String, TreeItem<TreeBaseObject>> imageStorageItems = new TreeMap<String, TreeItem<TreeBaseObject>>();
	Map<String, TreeItem<TreeBaseObject>> volumeItems = new TreeMap<String, TreeItem<TreeBaseObject>>();
	

	Map<String, TreeItem<TreeBaseObject>> mediaStorageItems = new TreeMap<String, TreeItem<TreeBaseObject>>();

	Map<String, TreeItem<TreeBaseObject>> directStorageItems = new TreeMap<String, TreeItem<TreeBaseObject>>();

	
	/**
	 * Root of the full tree, built around the selected server id; its three children are the
	 * storage group nodes below.
	 */
	TreeItem<TreeBaseObject> tree;
	
	TreeItem<TreeBaseObject> imageStorageTree;
	
	TreeItem<TreeBaseObject> mediaStorageTree;
	
	TreeItem<TreeBaseObject> directStorageTree;

	/**
	 * Root of the disk-image selection tree. Its only child is imageStorageTreeSelect, under which
	 * storages, volumes and every disk image hang.
	 */
	TreeItem<TreeBaseObject> treeImageStorageSelect;


	TreeItem<TreeBaseObject> imageStorageTreeSelect;
	/**
	 * Keyed the same way as the full-tree maps; disk items use the full disk key from
	 * diskImageObjects.
	 */
	Map<String, TreeItem<TreeBaseObject>> imageStorageItemsSelect = new TreeMap<String, TreeItem<TreeBaseObject>>();
	Map<String, TreeItem<TreeBaseObject>> volumeItemsSelect = new TreeMap<String, TreeItem<TreeBaseObject>>();
	Map<String, TreeItem<TreeBaseObject>> diskImageItemsSelect = new TreeMap<String, TreeItem<TreeBaseObject>>();
	
	/**
	 * Root of the second selection tree, which has the same shape as the first, but a disk image
	 * stays in it only while its guest id is null or empty.
	 */
	TreeItem<TreeBaseObject> treeImageStorageSelectNotUsed;

	TreeItem<TreeBaseObject> imageStorageTreeSelectNotUsed;

	Map<String, TreeItem<TreeBaseObject>> imageStorageItemsSelectNotUsed = new TreeMap<String, TreeItem<TreeBaseObject>>();
	Map<String, TreeItem<TreeBaseObject>> volumeItemsSelectNotUsed = new TreeMap<String, TreeItem<TreeBaseObject>>();
	Map<String, TreeItem<TreeBaseObject>> diskImageItemsSelectNotUsed = new TreeMap<String, TreeItem<TreeBaseObject>>();
	
	/**
	 * Scratch references reused throughout reloadTree and overwritten at each step; they carry no
	 * state between calls. selectItem holds a disk item in the new-storage branch but the
	 * selection-tree storage item in the update branch.
	 */
	TreeItem<TreeBaseObject> storageItem;
	TreeItem<TreeBaseObject> volumeItem;
	TreeItem<TreeBaseObject> selectItem;
	TreeItem<TreeBaseObject> notUsedItem;
	TreeItem<TreeBaseObject> diskItem;
	
	Set<String> unusedKeys;
	/**
	 * Holds a copy of a map's key set, taken before each pruning loop. Entries can then be removed
	 * from the map while the copy is iterated, with no ConcurrentModificationException. It is
	 * cleared and refilled before each pass.
	 */
	Set<String> keySnapshot= new HashSet<String>();
	
	/**
	 * Builds the fixed nodes of all three trees, then calls getStorageDataFromManager on the
	 * warehouse. Only if that call leaves the changes flag set does it merge, populate the trees
	 * and clear the flag. If the fetch throws, the trees keep just their fixed nodes until a later
	 * reloadStorageTree.
	 */
	protected StorageTree() {
			try {
				// Each of the three roots gets its own bean built from the selected server's id; a
				// failure to read that id is only logged.
				tree = new TreeItem<TreeBaseObject>(new TreeBaseObject(ManagerServerList.getInstance().getSelectedServer().getId()));
			} catch (SeldenorException ex) {
				log.error("No manager selected", ex);
			}
			// The full-tree root and group beans carry TreeStructureObjectType tags; the
			// selection-tree roots and group nodes are left untagged.
			tree.getValue().setType(TreeStructureObjectType.DATACENTER);
			imageStorageTree = new TreeItem<TreeBaseObject>(new TreeBaseObject("Image Storages"));
			imageStorageTree.getValue().setType(TreeStructureObjectType.IMAGE_STORAGES);
			imageStorageTreeSelect = new TreeItem<TreeBaseObject>(new TreeBaseObject("Image Storages"));
			try {
				treeImageStorageSelect = new TreeItem<TreeBaseObject>(
						new TreeBaseObject(ManagerServerList.getInstance().getSelectedServer().getId()));
			} catch (SeldenorException ex) {
				log.error("No manager selected", ex);
			}
			imageStorageTreeSelectNotUsed = new TreeItem<TreeBaseObject>(new TreeBaseObject("Image Storages"));
			try {
				treeImageStorageSelectNotUsed = new TreeItem<TreeBaseObject>(
						new TreeBaseObject(ManagerServerList.getInstance().getSelectedServer().getId()));
			} catch (SeldenorException ex) {
				log.error("No manager selected", ex);
			}
			
			mediaStorageTree = new TreeItem<TreeBaseObject>(new TreeBaseObject("Media Storages"));
			mediaStorageTree.getValue().setType(TreeStructureObjectType.MEDIA_STORAGES);
			directStorageTree = new TreeItem<TreeBaseObject>(new TreeBaseObject("Direct Storages"));
			directStorageTree.getValue().setType(TreeStructureObjectType.DIRECT_STORAGES);
			
			// The order of these adds fixes the group order shown: image, media, direct. The
			// groups start expanded, so storages are visible without a click.
			tree.getChildren().add(imageStorageTree);
			tree.getChildren().add(mediaStorageTree);
			tree.getChildren().add(directStorageTree);
			imageStorageTree.setExpanded(true);
			mediaStorageTree.setExpanded(true);
			directStorageTree.setExpanded(true);
			
			// Each selection tree holds only a root and one image-storage group; media and direct
			// storages never appear in them.
			treeImageStorageSelect.getChildren().add(imageStorageTreeSelect);
			treeImageStorageSelect.setExpanded(true);
			imageStorageTreeSelect.setExpanded(true);
			treeImageStorageSelectNotUsed.getChildren().add(imageStorageTreeSelectNotUsed);
			treeImageStorageSelectNotUsed.setExpanded(true);
			imageStorageTreeSelectNotUsed.setExpanded(true);
			
			try {
				DataWarehouse.getInstance().getStorageDataFromManager();
				if (DataWarehouse.getInstance().isStorageChanges()) {
					getDataFromManager();
					reloadTree(null);
					DataWarehouse.getInstance().setStorageChanges(false);
				}
			} catch (SeldenorException ex) {
				log.error("Could not get tree info from manager");
			}
	}
	
	/**
	 * Returns the shared instance, building it on the first call; that first call triggers the
	 * constructor's warehouse fetch.
	 */
	public static StorageTree getInstance() {
		if (instance == null) {
			instance = new StorageTree();
		}
		return instance;
	}
	
	/**
	 * Reads storage data while holding the warehouse storage lock and releases it in finally
	 * when it was acquired. diskImageObjects is replaced by the warehouse map rather than copied.
	 */
	public void getDataFromManager() throws SeldenorException {
		boolean locked = false;
		try {
			DataWarehouse.getInstance().acquireStorageLock();
			// locked is set only after acquireStorageLock returns, so an interrupted wait does not
			// release a lock that was never taken. The interruption is logged and not rethrown,
			// and the local maps stay as they were. reloadStorageTree then still goes on to
			// reloadTree.
			locked = true;
			getImageStorageObjectsFromManager();
			getMediaStorageObjectsFromManager();
			getDirectStorageObjectsFromManager();
			diskImageObjects = DataWarehouse.getInstance().getDiskImageObjects();
		}
		catch (InterruptedException ex) {
			log.error("Error getting data from manager", ex);
		}
		finally {
			if (locked) {
				DataWarehouse.getInstance().releaseStorageLock();
			}
		}
	}
	
	/**
	 * The flag is cleared only after both the merge and the rebuild finish. If getDataFromManager
	 * throws, the flag stays set and the next call tries again.
	 */
	public void reloadStorageTree(TreeItem selected) {
		try {
			if (DataWarehouse.getInstance().isStorageChanges()) {
				getDataFromManager();
				reloadTree(selected);
				DataWarehouse.getInstance().setStorageChanges(false);
			}
		} catch (SeldenorException ex) {
			log.error("Could not get tree info from manager");
		}
	}

	/**
	 * Reconciles the three trees with the local object maps in passes. It adds or updates image
	 * storages with their volumes and disks, prunes gone disks, prunes gone volumes, prunes disks
	 * again and prunes gone storages. It then attaches new storage items, and finally adds or
	 * updates, prunes and attaches the flat media and direct groups. Items are found by id key, so
	 * an existing TreeItem is kept and its bean updated rather than rebuilt.
	 */
	public void reloadTree(TreeItem selected) {		
			for (ImageStorage imageStorage : imageStorageObjects.values()) {
				// A storage with no item yet gets a fresh subtree in each of the three trees.
				// These items go only into the maps here and are attached to the group nodes near
				// the end of the method.
				if (!imageStorageItems.containsKey(imageStorage.getId())) {
					storageItem = new TreeItem<TreeBaseObject>(imageStorage);
					imageStorageItems.put(imageStorage.getId(), storageItem);
					// The full tree stops at volume level; disk images go only into the two
					// selection trees.
					for (Volume volume : imageStorage.getVolumes()) {
						volumeItem = new TreeItem<TreeBaseObject>(volume);
						storageItem.getChildren().add(volumeItem);
						volumeItems.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
					}
					for (ExternalVolume volume : imageStorage.getExternal_volumes()) {
						volumeItem = new TreeItem<TreeBaseObject>(volume);
						storageItem.getChildren().add(volumeItem);
						volumeItems.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
					}

					//SELECT Managers
					storageItem = new TreeItem<TreeBaseObject>(imageStorage);
					// A separate item for the same bean, since each tree needs its own TreeItem
					// and one TreeItem has only one parent.
					imageStorageItemsSelect.put(imageStorage.getId(), storageItem);
					for (Volume volume : imageStorage.getVolumes()) {
						volumeItem = new TreeItem<TreeBaseObject>(volume);
						storageItem.getChildren().add(volumeItem);
						volumeItemsSelect.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
						// Every disk entry is scanned for each volume and matched by key prefix.
						// For storage 's1' and volume 'v2' the prefix is 's1&v2&', so 's1&v2&x'
						// matches. 's1&v20&x' does not match, because of the trailing '&'.
						for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
							if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
								selectItem = new TreeItem<TreeBaseObject>(e.getValue());
								volumeItem.getChildren().add(selectItem);
								diskImageItemsSelect.put(e.getKey(), selectItem);
							}
						}
					}
					for (ExternalVolume volume : imageStorage.getExternal_volumes()) {
						volumeItem = new TreeItem<TreeBaseObject>(volume);
						storageItem.getChildren().add(volumeItem);
						volumeItemsSelect.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
						for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
							if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
								selectItem = new TreeItem<TreeBaseObject>(e.getValue());
								volumeItem.getChildren().add(selectItem);
								diskImageItemsSelect.put(e.getKey(), selectItem);
							}
						}
					}
					
					//SELECT NOT USED
					storageItem = new TreeItem<TreeBaseObject>(imageStorage);
					imageStorageItemsSelectNotUsed.put(imageStorage.getId(), storageItem);
					for (Volume volume : imageStorage.getVolumes()) {
						volumeItem = new TreeItem<TreeBaseObject>(volume);
						storageItem.getChildren().add(volumeItem);
						volumeItemsSelectNotUsed.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
						for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
							// Only disk images whose guest id is null or empty go into the
							// not-used tree.
							if (e.getValue().getGuest_id() == null || e.getValue().getGuest_id().isEmpty()) {
								if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
									selectItem = new TreeItem<TreeBaseObject>(e.getValue());
									volumeItem.getChildren().add(selectItem);
									diskImageItemsSelectNotUsed.put(e.getKey(), selectItem);
								}
							}
						}
					}
					for (ExternalVolume volume : imageStorage.getExternal_volumes()) {
						volumeItem = new TreeItem<TreeBaseObject>(volume);
						storageItem.getChildren().add(volumeItem);
						volumeItemsSelectNotUsed.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
						for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
							if (e.getValue().getGuest_id() == null || e.getValue().getGuest_id().isEmpty()) {
								if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
									selectItem = new TreeItem<TreeBaseObject>(e.getValue());
									volumeItem.getChildren().add(selectItem);
									diskImageItemsSelectNotUsed.put(e.getKey(), selectItem);
								}

							}
						}
					}
				}
				else {
					// For a known storage, its item in each tree is fetched. Volumes that are new
					// get added, and volumes that already exist get refreshed.
					storageItem = imageStorageItems.get(imageStorage.getId());
					selectItem = imageStorageItemsSelect.get(imageStorage.getId());
					notUsedItem = imageStorageItemsSelectNotUsed.get(imageStorage.getId());
					for (Volume volume : imageStorage.getVolumes()) {

						// A volume missing from volumeItems is treated as missing from all three
						// trees, because the three volume maps are always filled together.
						if (!volumeItems.keySet().contains(imageStorage.getId() + "&" + volume.getId())) {
							volumeItem = new TreeItem<TreeBaseObject>(volume);
							storageItem.getChildren().add(volumeItem);
							volumeItems.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
							
							//SELECT MANAGER
							volumeItem = new TreeItem<TreeBaseObject>(volume);
							selectItem.getChildren().add(volumeItem);
							volumeItemsSelect.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
							for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
								if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
									diskItem = new TreeItem<TreeBaseObject>(e.getValue());
									volumeItem.getChildren().add(diskItem);
									diskImageItemsSelect.put(e.getKey(), diskItem);
								}
							}
							
							//SELECT NOT USED
							volumeItem = new TreeItem<TreeBaseObject>(volume);
							notUsedItem.getChildren().add(volumeItem);
							volumeItemsSelectNotUsed.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
							for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
								if (e.getValue().getGuest_id() == null || e.getValue().getGuest_id().isEmpty()) {
									if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
										diskItem = new TreeItem<TreeBaseObject>(e.getValue());
										volumeItem.getChildren().add(diskItem);
										diskImageItemsSelectNotUsed.put(e.getKey(), diskItem);
									}
								}
							}
						}
						else {
							((Volume) volumeItems.get(imageStorage.getId() + "&" + volume.getId()).getValue()).update(volume);
							((Volume) volumeItemsSelect.get(imageStorage.getId() + "&" + volume.getId()).getValue()).update(volume);
							((Volume) volumeItemsSelectNotUsed.get(imageStorage.getId() + "&" + volume.getId()).getValue()).update(volume);
							// Each volume bean was refreshed in all three trees just above. This
							// pass adds disk images that are new under the volume to the selection
							// tree and refreshes the ones it already shows.
							for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
								if(e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
									volumeItem = volumeItemsSelect.get(imageStorage.getId() + "&" + volume.getId());
									if (!diskImageItemsSelect.keySet().contains(e.getKey())) {
										diskItem = new TreeItem<TreeBaseObject>(e.getValue());
										volumeItem.getChildren().add(diskItem);
										diskImageItemsSelect.put(e.getKey(), diskItem);
									}
									else {
										((DiskImage) diskImageItemsSelect.get(e.getKey()).getValue()).update(e.getValue());
									}
								}
								
							}
							// Keeps the not-used tree in step for this volume. A disk without a
							// guest id is added or refreshed, and a disk that now has one is taken
							// out if it was shown. For example, 's1&v2&x' first listed with an
							// empty guest id and later reported with one drops from this tree but
							// stays in the full selection tree.
							for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
								if (e.getValue().getGuest_id() == null
										|| e.getValue().getGuest_id().isEmpty()) {
									if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
										volumeItem = volumeItemsSelectNotUsed.get(imageStorage.getId() + "&" + volume.getId());
										if (!diskImageItemsSelectNotUsed.keySet().contains(e.getKey())) {
											diskItem = new TreeItem<TreeBaseObject>(e.getValue());
											volumeItem.getChildren().add(diskItem);
											diskImageItemsSelectNotUsed.put(e.getKey(), diskItem);
										} else {
											((DiskImage) diskImageItemsSelectNotUsed.get(e.getKey()).getValue()).update(e.getValue());
										}
									}
								} else {
									// The prefix test limits removal to disks of the volume being
									// handled, since the loop visits every disk entry.
									if (diskImageItemsSelectNotUsed.keySet().contains(e.getKey()) 
											&& e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
										TreeItem aux = diskImageItemsSelectNotUsed.remove(e.getKey());
										volumeItem = volumeItemsSelectNotUsed.get(imageStorage.getId() + "&" + volume.getId());
										volumeItem.getChildren().remove(aux);
									}
								}
							}
						}
					}
					// External volumes go through the same add-or-update steps against the same
					// three storage items.
					storageItem = imageStorageItems.get(imageStorage.getId());
					selectItem = imageStorageItemsSelect.get(imageStorage.getId());
					notUsedItem = imageStorageItemsSelectNotUsed.get(imageStorage.getId());
					for (ExternalVolume volume : imageStorage.getExternal_volumes()) {
						if (!volumeItems.keySet().contains(imageStorage.getId() + "&" + volume.getId())) {
							volumeItem = new TreeItem<TreeBaseObject>(volume);
							storageItem.getChildren().add(volumeItem);
							volumeItems.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
							
							//SELECT MANAGER
							volumeItem = new TreeItem<TreeBaseObject>(volume);
							selectItem.getChildren().add(volumeItem);
							volumeItemsSelect.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
							for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
								if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
									diskItem = new TreeItem<TreeBaseObject>(e.getValue());
									volumeItem.getChildren().add(diskItem);
									diskImageItemsSelect.put(e.getKey(), diskItem);
								}
							}
							
							//SELECT NOT USED
							volumeItem = new TreeItem<TreeBaseObject>(volume);
							notUsedItem.getChildren().add(volumeItem);
							volumeItemsSelectNotUsed.put(imageStorage.getId() + "&" + volume.getId(), volumeItem);
							for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
								if (e.getValue().getGuest_id() == null || e.getValue().getGuest_id().isEmpty()) {
									if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
										diskItem = new TreeItem<TreeBaseObject>(e.getValue());
										volumeItem.getChildren().add(diskItem);
										diskImageItemsSelectNotUsed.put(e.getKey(), diskItem);
									}
								}
							}
						}
						else {
							((ExternalVolume) volumeItems.get(imageStorage.getId() + "&" + volume.getId()).getValue()).update(volume);
							((ExternalVolume) volumeItemsSelect.get(imageStorage.getId() + "&" + volume.getId()).getValue()).update(volume);
							((ExternalVolume) volumeItemsSelectNotUsed.get(imageStorage.getId() + "&" + volume.getId()).getValue()).update(volume);
							for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
								if(e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
									volumeItem = volumeItemsSelect.get(imageStorage.getId() + "&" + volume.getId());
									if (!diskImageItemsSelect.keySet().contains(e.getKey())) {
										diskItem = new TreeItem<TreeBaseObject>(e.getValue());
										volumeItem.getChildren().add(diskItem);
										diskImageItemsSelect.put(e.getKey(), diskItem);
									}
									else {
										((DiskImage) diskImageItemsSelect.get(e.getKey()).getValue()).update(e.getValue());
									}
								}
							}
							for (Entry<String, DiskImage> e : diskImageObjects.entrySet()) {
								if (e.getValue().getGuest_id() == null
										|| e.getValue().getGuest_id().isEmpty()) {
									if (e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
										volumeItem = volumeItemsSelectNotUsed.get(imageStorage.getId() + "&" + volume.getId());
										if (!diskImageItemsSelectNotUsed.keySet().contains(e.getKey())) {
											diskItem = new TreeItem<TreeBaseObject>(e.getValue());
											volumeItem.getChildren().add(diskItem);
											diskImageItemsSelectNotUsed.put(e.getKey(), diskItem);
										} else {
											((DiskImage) diskImageItemsSelectNotUsed.get(e.getKey()).getValue()).update(e.getValue());
										}
									}
								} else {
									if (diskImageItemsSelectNotUsed.keySet().contains(e.getKey()) 
											&& e.getKey().startsWith(imageStorage.getId() + "&" + volume.getId() + "&")) {
										TreeItem aux = diskImageItemsSelectNotUsed.remove(e.getKey());
										volumeItem = volumeItemsSelectNotUsed.get(imageStorage.getId() + "&" + volume.getId());
										volumeItem.getChildren().remove(aux);
									}
								}
							}
						}
					}
				}
			}

			// First disk pruning pass. Any selection-tree disk whose key is no longer in
			// diskImageObjects is removed from both selection maps and from its volume item. For
			// 's1&v2&x', iSId is the text before the second '&', 's1&v2', which is the volume key.
			// If the disk was never in the not-used map, remove returns null and removing null
			// from the child list changes nothing.
			keySnapshot.clear();
			keySnapshot.addAll(diskImageItemsSelect.keySet());
			for (String key : keySnapshot) {
				String iSId = key.substring(0, key.indexOf("&", key.indexOf("&") + 1));
				if (!diskImageObjects.keySet().contains(key)) {
					storageItem = diskImageItemsSelect.remove(key);
					volumeItemsSelect.get(iSId).getChildren().remove(storageItem);
					storageItem = diskImageItemsSelectNotUsed.remove(key);
					volumeItemsSelectNotUsed.get(iSId).getChildren().remove(storageItem);
				}
			}
			
			//Elimino las entradas de volumeItems que no están en imageStorageObjects
			keySnapshot.clear();
			// Each key in volumeItems is checked against keys rebuilt from the current storages
			// and their volumes.
			keySnapshot.addAll(volumeItems.keySet());
			// Calculo las claves correctas para los volúmenes
			List<String> volumeIds = new ArrayList<String>();
			for (ImageStorage imageStorage : imageStorageObjects.values()) {
				for (Volume volume : imageStorage.getVolumes()) {
					volumeIds.add(imageStorage.getId() + "&" + volume.getId());
				}
				for (ExternalVolume volume : imageStorage.getExternal_volumes()) {
					volumeIds.add(imageStorage.getId() + "&" + volume.getId());
				}
			}
			// Buscar si alguna entrada de volumeItems NO está en la anterior lista
			for (String key : keySnapshot) {
				// Here iSId is the text before the first '&', so 's1&v2' gives 's1'. Storage items
				// are pruned only later, so this lookup still finds the parent even when the whole
				// storage has gone.
				String iSId = key.substring(0, key.indexOf("&"));
				if (!volumeIds.contains(key)) { 
					storageItem = volumeItems.remove(key);
					imageStorageItems.get(iSId).getChildren().remove(storageItem);
					storageItem = volumeItemsSelect.remove(key);
					imageStorageItemsSelect.get(iSId).getChildren().remove(storageItem);
					storageItem = volumeItemsSelectNotUsed.remove(key);
					imageStorageItemsSelectNotUsed.get(iSId).getChildren().remove(storageItem); 
					// removeIf on the key set deletes the map entries of every disk under the
					// removed volume, such as 's1&v2&x' for volume 's1&v2'. The disk items
					// themselves leave the trees together with their volume item.
					diskImageItemsSelect.keySet().removeIf(k -> k.startsWith(key + "&"));
					diskImageItemsSelectNotUsed.keySet().removeIf(k -> k.startsWith(key + "&"));
				}
			} 
			
			// Second disk-image pruning pass, run after volumes were pruned. The lookup of the
			// parent volume item in volumeItemsSelect must still succeed here, so disk keys whose
			// volume was removed in the volume pass are dropped in that pass.
			keySnapshot.clear();
			keySnapshot.addAll(diskImageItemsSelect.keySet());
			for (String key : keySnapshot) {
				String iSId = key.substring(0, key.indexOf("&", key.indexOf("&") + 1));
				if (!diskImageObjects.keySet().contains(key)) {
					storageItem = diskImageItemsSelect.remove(key);
					volumeItemsSelect.get(iSId).getChildren().remove(storageItem);
					storageItem = diskImageItemsSelectNotUsed.remove(key);
					volumeItemsSelectNotUsed.get(iSId).getChildren().remove(storageItem);
				}
			}
			
			//Elimino las entradas de imageStorageItems que no están en imageStorageObjects
			keySnapshot.clear();
			// Storage pruning runs after the volume and disk passes, so those passes could still
			// look up parent storage items. A storage that is gone is removed from the group node
			// of all three trees.
			keySnapshot.addAll(imageStorageItems.keySet());
			for (String key : keySnapshot) {
				if (!imageStorageObjects.keySet().contains(key)) {
					storageItem = imageStorageItems.remove(key);
					imageStorageTree.getChildren().remove(storageItem);
					storageItem = imageStorageItemsSelect.remove(key);
					imageStorageTreeSelect.getChildren().remove(storageItem);
					storageItem = imageStorageItemsSelectNotUsed.remove(key);
					imageStorageTreeSelectNotUsed.getChildren().remove(storageItem);
				}
			}
			
			
			// Añado las entradas de almacenamiento que faltan
			for (TreeItem aux : imageStorageItems.values()) {
				if (!imageStorageTree.getChildren().contains(aux)) {
					imageStorageTree.getChildren().add(aux);
				}
			}
			for (TreeItem aux : imageStorageItemsSelect.values()) {
				if (!imageStorageTreeSelect.getChildren().contains(aux)) {
					imageStorageTreeSelect.getChildren().add(aux);
				}
			}
			for (TreeItem aux : imageStorageItemsSelectNotUsed.values()) {
				if (!imageStorageTreeSelectNotUsed.getChildren().contains(aux)) {
					imageStorageTreeSelectNotUsed.getChildren().add(aux);
				}
			}
			// Media storages are flat leaves under their group. They go through the same three
			// steps as image storages: add or update by id, prune missing ids, then attach new
			// items.
			for (MediaStorage mediaStorage : mediaStorageObjects.values()) {
				if (!mediaStorageItems.containsKey(mediaStorage.getId())) {
					storageItem = new TreeItem<TreeBaseObject>(mediaStorage);
					mediaStorageItems.put(mediaStorage.getId(), storageItem);
				}
				else {
					storageItem = mediaStorageItems.get(mediaStorage.getId());
					((MediaStorage) storageItem.getValue()).update(mediaStorage);
				}
			}
			keySnapshot.clear();
			keySnapshot.addAll(mediaStorageItems.keySet());
			for (String key : keySnapshot) {
				if (!mediaStorageObjects.keySet().contains(key)) {
					storageItem = mediaStorageItems.remove(key);
					mediaStorageTree.getChildren().remove(storageItem);
				}
			}
			for (TreeItem aux : mediaStorageItems.values()) {
				if (!mediaStorageTree.getChildren().contains(aux)) {
					mediaStorageTree.getChildren().add(aux);
				}
			}
			
			// Direct storages follow the same flat add, prune and attach steps as media storages.
			for (DirectStorage directStorage : directStorageObjects.values()) {
				if (!directStorageItems.containsKey(directStorage.getId())) {
					storageItem = new TreeItem<TreeBaseObject>(directStorage);
					directStorageItems.put(directStorage.getId(), storageItem);
				}
				else {
					storageItem = directStorageItems.get(directStorage.getId());
					((DirectStorage) storageItem.getValue()).update(directStorage);
				}
			}
			keySnapshot.clear();
			keySnapshot.addAll(directStorageItems.keySet());
			for (String key : keySnapshot) {
				if (!directStorageObjects.keySet().contains(key)) {
					storageItem = directStorageItems.remove(key);
					directStorageTree.getChildren().remove(storageItem);
				}
			}
			for (TreeItem aux : directStorageItems.values()) {
				if (!directStorageTree.getChildren().contains(aux)) {
					directStorageTree.getChildren().add(aux);
				}
			}

	}
	
	/**
	 * Returns the live root. reloadTree changes its descendants in place, so a holder of this root
	 * sees later changes.
	 */
	public TreeItem<TreeBaseObject> getTree() {
		return tree;
	}
	
	public TreeItem<TreeBaseObject> getTreeImageStorageSelect() {
		return treeImageStorageSelect;
	}
	
	/**
	 * Replaces the root that getTreeImageStorageSelect returns. reloadTree keeps filling
	 * imageStorageTreeSelect, which stays a child of the root built in the constructor.
	 */
	public void setTreeImageStorageSelect(TreeItem<TreeBaseObject> treeImageStorageSelect) {
		this.treeImageStorageSelect = treeImageStorageSelect; 
	}
	
	public TreeItem<TreeBaseObject> getTreeImageStorageSelectNotUsed() {
		return treeImageStorageSelectNotUsed;
	}
	
	public void setTreeImageStorageSelectNotUsed(TreeItem<TreeBaseObject> treeImageStorageSelectNotUsed) {
		this.treeImageStorageSelectNotUsed = treeImageStorageSelectNotUsed; 
	}
	
	/**
	 * Returns the live map, which later merges add to, update and remove from.
	 */
	public Map<String, ImageStorage> getImageStorageObjects() {
		return imageStorageObjects;
	}
	
	public Map<String, MediaStorage> getMediaStorageObjects() {
		return mediaStorageObjects;
	}
	
	public Map<String, DirectStorage> getDirectStorageObjects() {
		return directStorageObjects;
	}
	
	/**
	 * Merges the warehouse image storages into imageStorageObjects by id. A new id stores the
	 * warehouse bean, and a known id keeps the local bean and refreshes it with update. An id the
	 * warehouse no longer lists is dropped, with removal iterating a HashSet copy of the keys so
	 * the map can change during the loop.
	 */
	private void getImageStorageObjectsFromManager() throws SeldenorException {
		List<String> objects = new ArrayList<String>();
		for (ImageStorage imageStorage : DataWarehouse.getInstance().getImageStorageObjects().values()) {
			objects.add(imageStorage.getId());
			if (!imageStorageObjects.containsKey(imageStorage.getId())) {
				imageStorageObjects.put(imageStorage.getId(), imageStorage);
			}
			else {
				imageStorageObjects.get(imageStorage.getId()).update(imageStorage);
			}
		}
		Set<String> keys = new HashSet<String>();
		keys.addAll(imageStorageObjects.keySet());
		for (String key : keys) {
			if (!objects.contains(key)) {
				imageStorageObjects.remove(key);
			}
		}
	}
	
	
	/**
	 * The same merge as for image storages, applied to media storages.
	 */
	private void getMediaStorageObjectsFromManager() throws SeldenorException {
		List<String> objects = new ArrayList<String>();
		for (MediaStorage mediaStorage : DataWarehouse.getInstance().getMediaStorageObjects().values()) {
			objects.add(mediaStorage.getId());
			if (!mediaStorageObjects.containsKey(mediaStorage.getId())) {
				mediaStorageObjects.put(mediaStorage.getId(), mediaStorage);
			}
			else {
				mediaStorageObjects.get(mediaStorage.getId()).update(mediaStorage);
			}
		}
		Set<String> keys = new HashSet<String>();
		keys.addAll(mediaStorageObjects.keySet());
		for (String key : keys) {
			if (!objects.contains(key)) {
				mediaStorageObjects.remove(key);
			}
		}
	}
	
	/**
	 * The same merge again, applied to direct storages.
	 */
	private void getDirectStorageObjectsFromManager() throws SeldenorException {
		List<String> objects = new ArrayList<String>();
		for (DirectStorage directStorage : DataWarehouse.getInstance().getDirectStorageObjects().values()) {
			objects.add(directStorage.getId());
			if (!directStorageObjects.containsKey(directStorage.getId())) {
				directStorageObjects.put(directStorage.getId(), directStorage);
			}
			else {
				directStorageObjects.get(directStorage.getId()).update(directStorage);
			}
		}
		Set<String> keys = new HashSet<String>();
		keys.addAll(directStorageObjects.keySet());
		for (String key : keys) {
			if (!objects.contains(key)) {
				directStorageObjects.remove(key);
			}
		}
	}

	/**
	 * Returns true when the bean is known to the full tree. That covers a storage whose id is in
	 * any of the three object maps, and the root or a group-node bean, compared with equals. It
	 * also covers a Volume or ExternalVolume whose 'imageStorageId&id' key is in volumeItems. Disk
	 * images are not looked up in any disk map.
	 */
	public boolean contains(TreeBaseObject item) {
		if (!directStorageObjects.containsKey(item.getId())
				&& !imageStorageObjects.containsKey(item.getId())
				&& !mediaStorageObjects.containsKey(item.getId())
				&& !item.equals(tree.getValue())
				&& !item.equals(directStorageTree.getValue())
				&& !item.equals(imageStorageTree.getValue())
				&& !item.equals(mediaStorageTree.getValue())
				&& !(item instanceof Volume && volumeItems.containsKey(
						((Volume) item).getImage_storage_id() + "&" + item.getId()))
				&& !(item instanceof ExternalVolume && volumeItems.containsKey(
						((ExternalVolume) item).getImage_storage_id() + "&" + item.getId()))) {
			return false;
		}
		return true;
	}

}

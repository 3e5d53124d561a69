/*
 * Loads the live data-center and storage inventory from the manager's REST endpoints and keeps it
 * in per-kind maps keyed by id. getDataFromManager rebuilds the host, pool and guest maps under
 * the data lock. getStorageDataFromManager reconciles the image, media and direct storage maps and
 * the disk images derived from them under a separate storage lock. Each refresh sets a change flag
 * that callers read and reset through the flag accessors. Readers get sorted shallow copies of the
 * maps, and single-item detail queries go to "<collection>/<id>" endpoints.
 */
package es.seldenor.client.data;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.DirectStorageInfo;
import es.seldenor.client.beans.DiskImage;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.ExternalVolumeInfo;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.HostInfo;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.ImageStorageInfo;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.MediaStorageInfo;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.PoolInfo;
import es.seldenor.client.beans.VolumeInfo;
import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.GuestType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;

/**
 * Querys and cargsa los datos reales del Manager
 *
 */

public class DataWarehouseSeldenor extends DataWarehouse {
    
    /**
     * Each semaphore has one permit, so it works as a mutex, and fairness grants waiting threads
     * the permit in arrival order; the two locks are separate, so a data-center refresh and a
     * storage refresh can run at the same time.
     */
    private final Semaphore dataAvailable = new Semaphore(1, true);
    private final Semaphore storageAvailable = new Semaphore(1, true);
    /**
     * Set to true after a refresh; they stay true until a caller clears them through the setters,
     * so a consumer can poll for new data.
     */
    private boolean dataCenterChanges = false;
    private boolean storageChanges = false;

    /**
     * Keyed by the object's id; TreeMap keeps the keys sorted, and the getters pass that order on
     * in their copies.
     */
    private Map<String, Guest> guestObjects = new TreeMap<>();
    private Map<String, Host> hostObjects = new TreeMap<>();
    private Map<String, Pool> poolObjects = new TreeMap<>();
    private Map<String, ImageStorage> imageStorageObjects = new TreeMap<>();
    private Map<String, MediaStorage> mediaStorageObjects = new TreeMap<>();
    private Map<String, DirectStorage> directStorageObjects = new TreeMap<>();
    /**
     * Keyed by "storageId&volumeId&imageId", built in getImageStorageVolumeDiskImages.
     */
    private Map<String, DiskImage> diskImageObjects = new TreeMap<>();

    
    public DataWarehouseSeldenor() {
    }

    /**
     * Replaces the host, pool and guest maps with newly built maps rather than updating existing
     * objects, so references held from an earlier read keep the old data.
     */
    @Override
    public void getDataFromManager() {
        
        // These first copies only give the variables a value before the try block; they are
        // replaced once the lock is held.
        Map<String, Guest> guestObjectsBck = new TreeMap<>(guestObjects);
        Map<String, Host> hostObjectsBck = new TreeMap<>(hostObjects);
        Map<String, Pool> poolObjectsBck = new TreeMap<>(poolObjects);
        
        boolean locked = false;
        try {
            this.acquireDataLock();
            locked = true;
            // Retaken under the lock so the backup reflects the maps as left by any refresh that
            // held the lock while this thread waited.
            guestObjectsBck = new TreeMap<>(guestObjects);
            hostObjectsBck = new TreeMap<>(hostObjects);
            poolObjectsBck = new TreeMap<>(poolObjects);
            // Pools must be loaded before guests because getGuestList resolves each guest's
            // pool_id against the new pool map.
            hostObjects = this.getHostList();
            poolObjects = this.getPoolList();
            guestObjects = this.getGuestList(poolObjects);
            // Reached only if all three lists loaded without a SeldenorException.
            dataCenterChanges = true;
        } catch (SeldenorException ex) {
            log.error("Error getting data from manager", ex);
            // On failure the maps held at that point receive the backed-up entries again; entries
            // with the same id are overwritten by the backup values.
            hostObjects.putAll(hostObjectsBck);
            poolObjects.putAll(poolObjectsBck);
            guestObjects.putAll(guestObjectsBck);
        } catch (InterruptedException ex) {
            log.error("Thread interrupted", ex);
        } finally {
            // Releasing without a successful acquire would add a second permit and let two
            // refreshes enter at once, so release only when the acquire returned.
            if (locked) {
                this.releaseDataLock();
            }
        }
        
    }

    /**
     * Storage maps are reconciled in place: existing objects are updated, new ids inserted and ids
     * missing from the response removed.
     */
    @Override
    public void getStorageDataFromManager() {
        // Unlike the data-center refresh, these backups are taken only once, before waiting for
        // the lock.
        Map<String, ImageStorage> imageStorageObjectsBck = new TreeMap<>(imageStorageObjects);
        Map<String, MediaStorage> mediaStorageObjectsBck = new TreeMap<>(mediaStorageObjects);
        Map<String, DirectStorage> directStorageObjectsBck = new TreeMap<>(directStorageObjects);
        Map<String, DiskImage> diskImageObjectsBck = new TreeMap<>(diskImageObjects);
        boolean locked = false;
        try {
            this.acquireStorageLock();
            locked = true;
            // Image storages are refreshed first because the disk-image pass iterates
            // imageStorageObjects and queries each one's detail endpoint.
            this.getImageStorageObjectsFromManager();
            this.getMediaStorageObjectsFromManager();
            this.getDirectStorageObjectsFromManager();
            this.getImageStorageVolumeDiskImages();
            // This flag is set even when the disk-image pass failed, because that pass catches its
            // own SeldenorException.
            storageChanges = true;
        } catch (SeldenorException ex) {
            log.error("Error getting data from manager", ex);
            imageStorageObjects.putAll(imageStorageObjectsBck);
            mediaStorageObjects.putAll(mediaStorageObjectsBck);
            directStorageObjects.putAll(directStorageObjectsBck);
            diskImageObjects.putAll(diskImageObjectsBck);
        } catch (InterruptedException ex) {
            log.error("Thread interrupted", ex);
        } finally {
            if (locked) {
                this.releaseStorageLock();
            }
        }
    }
    
    /**
     * Issues one "imagestorages/<id>" request per known image storage and reconciles
     * diskImageObjects against the images listed in both its volumes and its external volumes.
     */
    private void getImageStorageVolumeDiskImages() {
        TypeReference<ImageStorageInfo> typeRef = new TypeReference<ImageStorageInfo>() {
        };

        // Collects every key seen in this pass; any key in the map that is not in this list is
        // removed afterwards.
        List<String> objects = new ArrayList<>();
        
        try {
            String connection = ManagerServerList.getInstance().getConnectionUrl();

            for (ImageStorage imageStorage : imageStorageObjects.values()) {
                ImageStorageInfo imageStorageInfo = (ImageStorageInfo) NetClientGet.getJsonData(connection, "imagestorages/" + imageStorage.getId(), typeRef);

                for (VolumeInfo volume : imageStorageInfo.getVolumes()) {
                    for (DiskImageInfo diskImageInfo : volume.getImages()) {

                        // For storage "s1", volume "v2" and image "i3" the key is "s1&v2&i3"; the
                        // same key is used for the lookup, insert and update below.
                        objects.add(imageStorage.getId() + "&" + volume.getVolume_id() + "&" + diskImageInfo.getImage_id());

                        // A new key gets a new DiskImage holding only the image id and guest id
                        // from the response.
                        if (!diskImageObjects.containsKey(imageStorage.getId() + "&" + volume.getVolume_id() + "&" + diskImageInfo.getImage_id())) {
                            DiskImage diskImage = new DiskImage(diskImageInfo.getImage_id());
                            diskImage.setGuest_id(diskImageInfo.getGuest_id());
                            diskImageObjects.put(imageStorage.getId() + "&" + volume.getVolume_id() + "&" + diskImageInfo.getImage_id(), diskImage);
                        } else {
                            // A temporary object is built only to carry the new guest id into
                            // update, so the instance already in the map, and any reference to it,
                            // stays the same.
                            DiskImage diskImage = new DiskImage(diskImageInfo.getImage_id());
                            diskImage.setGuest_id(diskImageInfo.getGuest_id());
                            diskImageObjects.get(imageStorage.getId() + "&" + volume.getVolume_id() + "&" + diskImageInfo.getImage_id()).update(diskImage);
                        }
                    }
                }
                
                // External volumes produce keys in the same format, so both kinds of volume share
                // one map.
                for (ExternalVolumeInfo volume : imageStorageInfo.getExternal_volumes()) {
                    for (DiskImageInfo diskImageInfo : volume.getImages()) {
                        objects.add(imageStorage.getId() + "&" + volume.getVolume_id() + "&" + diskImageInfo.getImage_id());

                        if (!diskImageObjects.containsKey(imageStorage.getId() + "&" + volume.getVolume_id() + "&" + diskImageInfo.getImage_id())) {
                            DiskImage diskImage = new DiskImage(diskImageInfo.getImage_id());
                            diskImage.setGuest_id(diskImageInfo.getGuest_id());
                            diskImageObjects.put(imageStorage.getId() + "&" + volume.getVolume_id() + "&" + diskImageInfo.getImage_id(), diskImage);
                        } else {
                            DiskImage diskImage = new DiskImage(diskImageInfo.getImage_id());
                            diskImage.setGuest_id(diskImageInfo.getGuest_id());
                            diskImageObjects.get(imageStorage.getId() + "&" + volume.getVolume_id() + "&" + diskImageInfo.getImage_id()).update(diskImage);
                        }
                    }
                }
            }

            // Drop disk images no longer reported by any image storage
            Set<String> set = new HashSet<>();
            // Keys are copied first because removing entries while iterating the TreeMap's own key
            // set would throw ConcurrentModificationException.
            set.addAll(diskImageObjects.keySet());

            for (String key : set) {
                if (!objects.contains(key)) {
                    diskImageObjects.remove(key);
                }
            }

        } catch (SeldenorException ex) {
            // A failure stops the pass midway: entries already added or updated stay, and no stale
            // entries are removed in that run.
            log.error("Could not load volumeId list ", ex);
        }
    
    
    }
    

    /**
     * Builds a new guest map from the raw JSON rows rather than bound beans. The states and type
     * must match enum constant names exactly, otherwise valueOf throws IllegalArgumentException,
     * which propagates past the SeldenorException handler.
     */
    private Map<String, Guest> getGuestList(Map<String, Pool> pools) throws SeldenorException {
        // A new map is returned, so getDataFromManager swaps it in whole.
        Map<String, Guest> guestList = new TreeMap<>();
        String connection = ManagerServerList.getInstance().getConnectionUrl();

        // With a raw List type Jackson yields an ArrayList whose JSON objects are LinkedHashMaps,
        // which is what the casts below rely on.
        TypeReference<List> typeRef = new TypeReference<List>() {
        };
        Object jsonObject = NetClientGet.getJsonData(connection, "guests", typeRef);
        ArrayList<LinkedHashMap> jsonList = (ArrayList) jsonObject;
        
        for (LinkedHashMap object : jsonList) {     
            Guest guest = new Guest((String) object.get("guest_id"));
            guest.setCurrentStatus(GuestStatus.valueOf((String) object.get("current_state")));
            guest.setDesiredStatus(GuestStatus.valueOf((String) object.get("desired_state")));
            guest.setGuest_type(GuestType.valueOf((String) object.get("guest_type")));
            // A pool_id not present in the new pool map yields a null pool.
            guest.setPool(pools.get((String) object.get("pool_id")));
            guest.setCurrent_host((String) object.get("current_host"));

            guestList.put(guest.getId(), guest);
        }
        
        // Empties the parsed rows; the guests in the returned map are separate objects and are not
        // affected.
        jsonList.clear();

        return guestList;
    }

    /**
     * Builds a new id-keyed map from "hosts"; an empty response gives an empty map, and with
     * duplicate ids the later entry wins.
     */
    private Map<String, Host> getHostList() throws SeldenorException {
        Map<String, Host> hostList = new TreeMap<>();
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        
        TypeReference<List<Host>> typeRef = new TypeReference<List<Host>>() {
        };

        List<Host> jsonObject = (List<Host>) NetClientGet.getJsonData(connection, "hosts", typeRef);

        // Only the id is read here; the Host objects are the ones Jackson bound from the response.
        for (Host host : jsonObject) {
            hostList.put(host.getId(), host);
        }

        return hostList;
    }
    
    /**
     * Same as getHostList but for "pools"; the result also serves as the pool lookup for guests.
     */
    private Map<String, Pool> getPoolList() throws SeldenorException {
        Map<String, Pool> poolList = new TreeMap<>();
        String connection = ManagerServerList.getInstance().getConnectionUrl();
   
        TypeReference<List<Pool>> typeRef = new TypeReference<List<Pool>>() {
        };

        List<Pool> jsonObject = (List<Pool>) NetClientGet.getJsonData(connection, "pools", typeRef);

        for (Pool pool : jsonObject) {
            poolList.put(pool.getId(), pool);
        }

        return poolList;
    }
        
    /**
     * Reconciles against "imagestorages": with the map holding {a, b} and a response of {b, c}, b
     * is updated in place, c is inserted and a is removed, leaving {b, c}.
     */
    private void getImageStorageObjectsFromManager() throws SeldenorException {
        List<String> objects = new ArrayList<>();
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        
        TypeReference<List<ImageStorage>> typeRef = new TypeReference<List<ImageStorage>>() {};
        
        List<ImageStorage> imageStorageList = (List<ImageStorage>) NetClientGet.getJsonData(connection, "imagestorages", typeRef);
        
        for (ImageStorage imageStorage : imageStorageList) {
            objects.add(imageStorage.getId());
            if (!imageStorageObjects.containsKey(imageStorage.getId())) {
                imageStorageObjects.put(imageStorage.getId(), imageStorage);
            } else {
                imageStorageObjects.get(imageStorage.getId()).update(imageStorage);
            }
        }
        
        // Copied so keys can be removed from the map while looping over them.
        Set<String> set = new HashSet<>();
        set.addAll(imageStorageObjects.keySet());
        for (String key : set) {
            if (!objects.contains(key)) {
                imageStorageObjects.remove(key);
            }
        }

    }
        
    /**
     * Same reconcile-in-place steps as for image storages, against the "mediastorages" list.
     */
    private void getMediaStorageObjectsFromManager() throws SeldenorException {
        List<String> objects = new ArrayList<>();
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        
        TypeReference<List<MediaStorage>> typeRef = new TypeReference<List<MediaStorage>>() {};
        
        List<MediaStorage> mediaStorageList = (List<MediaStorage>) NetClientGet.getJsonData(connection, "mediastorages", typeRef);
        
        for (MediaStorage mediaStorage : mediaStorageList) {
            objects.add(mediaStorage.getId());
            if (!mediaStorageObjects.containsKey(mediaStorage.getId())) {
                mediaStorageObjects.put(mediaStorage.getId(), mediaStorage);
            } else {
                mediaStorageObjects.get(mediaStorage.getId()).update(mediaStorage);
            }
        }
        
        Set<String> set = new HashSet<>();
        set.addAll(mediaStorageObjects.keySet());
        for (String key : set) {
            if (!objects.contains(key)) {
                mediaStorageObjects.remove(key);
            }
        }

    }

    /**
     * Same reconcile-in-place steps, against the "directstorages" list.
     */
    private void getDirectStorageObjectsFromManager() throws SeldenorException {
        List<String> objects = new ArrayList<>();
        String connection = ManagerServerList.getInstance().getConnectionUrl();

        TypeReference<List<DirectStorage>> typeRef = new TypeReference<List<DirectStorage>>() {
        };

        List<DirectStorage> directStorageList = (List<DirectStorage>) NetClientGet.getJsonData(connection, "directstorages", typeRef);

        for (DirectStorage directStorage : directStorageList) {
            objects.add(directStorage.getId());
            if (!directStorageObjects.containsKey(directStorage.getId())) {
                directStorageObjects.put(directStorage.getId(), directStorage);
            } else {
                directStorageObjects.get(directStorage.getId()).update(directStorage);
            }
        }

        Set<String> set = new HashSet<>();
        set.addAll(directStorageObjects.keySet());
        for (String key : set) {
            if (!objects.contains(key)) {
                directStorageObjects.remove(key);
            }
        }
    }

    /**
     * Fetches one host's details on demand; these detail objects are not stored in any of the
     * maps, and request errors reach the caller as SeldenorException.
     */
    @Override
    public HostInfo getHostInfoFromManager(Host host) throws SeldenorException {
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<HostInfo> typeRef = new TypeReference<HostInfo>() {};
        HostInfo hostInfo = (HostInfo) NetClientGet.getJsonData(connection, "hosts/" + host.getId(), typeRef);
        return hostInfo;
    }

    @Override
    public PoolInfo getPoolInfoFromManager(Pool pool) throws SeldenorException {
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<PoolInfo> typeRef = new TypeReference<PoolInfo>() {};
        PoolInfo poolInfo = (PoolInfo) NetClientGet.getJsonData(connection, "pools/" + pool.getId(), typeRef);
        return poolInfo;
    }

    @Override
    public GuestInfo getGuestInfoFromManager(Guest guest) throws SeldenorException {
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<GuestInfo> typeRef = new TypeReference<GuestInfo>() {};
        GuestInfo guestInfo = (GuestInfo) NetClientGet.getJsonData(connection, "guests/" + guest.getId(), typeRef);
 
        return guestInfo;
    }

    @Override
    public ImageStorageInfo getImageStorageInfoFromManager(ImageStorage imageStorage) throws SeldenorException {
        // Starts from an empty info object, which is returned when the request fails instead of
        // rethrowing.
        ImageStorageInfo imageStorageInfo = new ImageStorageInfo();
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<ImageStorageInfo> typeRef = new TypeReference<ImageStorageInfo>() {};
        try {
            imageStorageInfo = (ImageStorageInfo) NetClientGet.getJsonData(connection, "imagestorages/" + imageStorage.getId(), typeRef);
        } catch (SeldenorException ex) {
            // The dialog is queued with Platform.runLater because JavaFX UI must be touched on the
            // application thread, and this method may run on a background thread.
            Platform.runLater(() -> AlertController.getInstance().showInfoDialog("Could not get image Storage info"));
        }
        return imageStorageInfo;
    }

    @Override
    public MediaStorageInfo getMediaStorageInfoFromManager(MediaStorage mediaStorage) throws SeldenorException {
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<MediaStorageInfo> typeRef = new TypeReference<MediaStorageInfo>() {};
        MediaStorageInfo mediaStorageInfo = (MediaStorageInfo) NetClientGet.getJsonData(connection, "mediastorages/" + mediaStorage.getId(), typeRef);
        return mediaStorageInfo;
    }

    @Override
    public DirectStorageInfo getDirectStorageInfoFromManager(DirectStorage directStorage) throws SeldenorException {
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<DirectStorageInfo> typeRef = new TypeReference<DirectStorageInfo>() {};
        DirectStorageInfo directStorageInfo = (DirectStorageInfo) NetClientGet.getJsonData(connection, "directstorages/" + directStorage.getId(), typeRef);
        return directStorageInfo;
    }

    /**
     * Blocks until the single permit is free; callers must pair each successful acquire with
     * exactly one releaseDataLock.
     */
    @Override
    public void acquireDataLock() throws InterruptedException {
        dataAvailable.acquire();
    }

    @Override
    public void releaseDataLock() {
        dataAvailable.release();
    }

    @Override
    public void acquireStorageLock() throws InterruptedException {
        storageAvailable.acquire();
    }

    @Override
    public void releaseStorageLock() {
        storageAvailable.release();
    }

    /**
     * Each getter returns a new TreeMap copy, so callers can iterate or change the copy without
     * affecting this class's map, but the value objects themselves are shared.
     */
    @Override
    public Map<String, Guest> getGuestObjects() {
        return new TreeMap<>(guestObjects);
    }

    @Override
    public Map<String, Host> getHostObjects() {
        return new TreeMap<>(hostObjects);
    }

    @Override
    public Map<String, Pool> getPoolObjects() {
        return new TreeMap<>(poolObjects);
    }

    @Override
    public Map<String, ImageStorage> getImageStorageObjects() {
        return new TreeMap<>(imageStorageObjects);
    }

    @Override
    public Map<String, MediaStorage> getMediaStorageObjects() {
        return new TreeMap<>(mediaStorageObjects);
    }

    @Override
    public Map<String, DirectStorage> getDirectStorageObjects() {
        return new TreeMap<>(directStorageObjects);
    }

    @Override
    public Map<String, DiskImage> getDiskImageObjects() {
        return new TreeMap<>(diskImageObjects);
    }

    /**
     * Change flags are read and cleared by consumers; the refresh methods only ever set them to
     * true.
     */
    @Override
    public boolean isDataCenterChanges() {
        return dataCenterChanges;
    }

    @Override
    public void setDataCenterChanges(boolean dataCenterChanges) {
        this.dataCenterChanges = dataCenterChanges;
    }

    @Override
    public boolean isStorageChanges() {
        return storageChanges;
    }

    @Override
    public void setStorageChanges(boolean storageChanges) {
        this.storageChanges = storageChanges;
    }

}

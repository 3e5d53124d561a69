/*
 * Provides the single entry point to the client's cached data-center and storage model.
 * getInstance loads one concrete subclass by reflection, chosen by the login mode, and callers
 * then work only through the abstract operations below. A subclass fills its keyed object maps
 * from the manager through the two bulk fetch methods and answers per-object detail queries. It
 * also exposes change flags that callers can read and reset, and separate acquire/release pairs
 * for data and for storage.
 */
package es.sellenex.client.data;

import es.sellenex.client.controller.LoginController;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.DirectStorageInfo;
import es.seldenor.client.beans.DiskImage;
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
import es.seldenor.client.data.DataCenterTree;
import es.seldenor.client.data.SeldenorException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataWarehouse {

    /**
     * The logger is registered under DataCenterTree's class, so these messages appear in that
     * logger's category rather than under DataWarehouse.
     */
    protected final static Logger log = LoggerFactory.getLogger(DataCenterTree.class);

    /**
     * Holds the loaded implementation. It stays null until a load succeeds, so a failed load is
     * tried again on the next getInstance call.
     */
    private static DataWarehouse instance = null;

    public static DataWarehouse getInstance() {

        // The mode is read only while instance is null. When isvdi() is false the Seldenor
        // implementation is loaded, otherwise the Qualavo one, and once set the choice is kept
        // even if the mode changes later. Class.newInstance needs an accessible no-argument
        // constructor. On any of the three caught failures the error is logged and null is
        // returned.
        if (instance == null && !LoginController.getInstance().isvdi()) {
            try {
                instance = (DataWarehouse) Class.forName("es.seldenor.client.data.DataWarehouseSeldenor").newInstance();
            } catch (ClassNotFoundException ex) {
                log.error("Could not load " + " DataWarehouseSeldenor class");
            } catch (InstantiationException ex) {
                log.error("Could not load " + " DataWarehouseSeldenor class");
            } catch (IllegalAccessException ex) {
                log.error("Could not load " + " DataWarehouseSeldenor class");
            }
        } else if (instance == null) {
            try {
                instance = (DataWarehouse) Class.forName("es.qualavo.client.data.DataWarehouseQualavo").newInstance();
            } catch (ClassNotFoundException ex) {
                log.error("Could not load vdi " + " DataWarehouseQualavo class");
            } catch (InstantiationException ex) {
                log.error("Could not load vdi " + " DataWarehouseQualavo class");
            } catch (IllegalAccessException ex) {
                log.error("Could not load vdi " + " DataWarehouseQualavo class");
            }
        }

        return instance;
    }

    public abstract void getDataFromManager();

    public abstract void getStorageDataFromManager();

    /**
     * Each detail query takes one object and may fail with SeldenorException, unlike the two bulk
     * fetch methods above, which declare no checked exception.
     */
    public abstract HostInfo getHostInfoFromManager(Host h) throws SeldenorException;

    public abstract PoolInfo getPoolInfoFromManager(Pool p) throws SeldenorException;

    public abstract GuestInfo getGuestInfoFromManager(Guest g) throws SeldenorException;

    public abstract ImageStorageInfo getImageStorageInfoFromManager(ImageStorage is)throws SeldenorException;

    public abstract MediaStorageInfo getMediaStorageInfoFromManager(MediaStorage ms)throws SeldenorException;

    public abstract DirectStorageInfo getDirectStorageInfoFromManager(DirectStorage ds) throws SeldenorException;

    public abstract Map<String, Guest> getGuestObjects();

    public abstract Map<String, Host> getHostObjects();

    public abstract Map<String, Pool> getPoolObjects();

    public abstract Map<String, ImageStorage> getImageStorageObjects();

    public abstract Map<String, MediaStorage> getMediaStorageObjects();
    
    public abstract Map<String, DirectStorage> getDirectStorageObjects();
    
    public abstract Map<String, DiskImage> getDiskImageObjects();

    public abstract boolean isDataCenterChanges() ;

    public abstract void setDataCenterChanges(boolean dataCenterChanges);

    public abstract boolean isStorageChanges();

    public abstract void setStorageChanges(boolean storageChanges);

    /**
     * Acquiring either lock declares InterruptedException, so callers must handle an interrupted
     * wait; the release methods declare none.
     */
    public abstract void acquireDataLock() throws InterruptedException;

    public abstract void releaseDataLock() ;

    public abstract void acquireStorageLock() throws InterruptedException;

    public abstract void releaseStorageLock() ;



}

package es.qualavo.client.data;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.ManagerServerList;
import es.qualavo.client.beans.DesktopPolicy;
import es.qualavo.client.beans.DesktopPolicyInfo;
import es.qualavo.client.beans.TerminalPolicy;
import es.qualavo.client.beans.TerminalPolicyInfo;
import es.seldenor.client.data.DataWarehouseSeldenor;
import es.seldenor.client.data.SeldenorException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

/**
 * Class to manage data warehouse for Qualavo
 * that is all data, that are treated, come from manager
 * 
 */
public class DataWarehouseQualavo extends DataWarehouseSeldenor {

	/**
	 * Semaphore to control the access to data warehouse
	 */
	private final Semaphore vdiAvailable = new Semaphore(1, true);
			
	/**
	 *  indicates whether there are changes to update
	 */
	private boolean vdiChanges = false;
	
	/**
	 * Map to store terminal policy objects that come from manager
	 */
	private Map<String, TerminalPolicy> terminalPolicyObjects = new TreeMap<String, TerminalPolicy>();
	
	/**
	 * Map to store desktop policy objects that come from manager
	 */
	private Map<String, DesktopPolicy> desktopPolicyObjects = new TreeMap<String, DesktopPolicy>();
	

	/**
	 * Get objects from manager
	 * If getting the data fails, the previous data is put back
	 */
	public void getVdiDataFromManager() {
		
		// Shallow copies taken before the lock is acquired, so they can race a concurrent refresh.
		// They hold the same policy objects as the live maps, so update() calls made before a
		// failure also show in the backup.
		final Map<String, TerminalPolicy> terminalPolicyObjectsBck = new TreeMap<String, TerminalPolicy>(terminalPolicyObjects);
		final Map<String, DesktopPolicy> desktopPolicyObjectsBck = new TreeMap<String, DesktopPolicy>(desktopPolicyObjects);

		// The fetch of terminal then desktop policies happens while holding vdiAvailable, so
		// readers that take the same lock never see a half-merged state.
		boolean locked = false;
		try {
			acquireVdiLock();
			locked = true;
			
			// get all objects
			getTerminalPoliciesFromManager();
			// Runs only if the terminal fetch succeeded, so a failure here can leave the terminal
			// map already refreshed and the desktop map unchanged.
			getDesktopPoliciesFromManager();
			
			// Set only after both lists merge; a consumer presumably reads it and clears it
			// through setVdiChanges(false).
			vdiChanges = true;
		
		} catch (SeldenorException ex) {

			// Restoring with putAll re-adds keys removed during the failed pass, but never removes
			// keys added before the failure.
			log.error("Error getting data from manager", ex);
			
			// as getting the data has failed, put the previous data back
			terminalPolicyObjects.putAll(terminalPolicyObjectsBck);
			desktopPolicyObjects.putAll(desktopPolicyObjectsBck);

		} catch (InterruptedException ex) {

			// The interrupt flag is not restored here; no permit was acquired, so none is
			// released.
			log.error("Thread interrupted", ex);
			
		} finally {
			// Runs on every path, but releases the permit only when it was acquired.
			if (locked)
				releaseVdiLock();
		}
	}

	/**
	 * Gets terminal policies from manager
	 * 
	 * @throws SeldenorException
	 */
	private void getTerminalPoliciesFromManager() throws SeldenorException {

		// Get terminal policies from manager
		List<TerminalPolicy> terminalPolicyList;
		// Ids seen in this response, used below to drop map entries the manager no longer reports.
		// contains() on a list is linear per key.
		List<String> objects = new ArrayList<String>();
		
		String connection = ManagerServerList.getInstance().getConnectionUrl(); 		
		TypeReference<List<TerminalPolicy>> typeRef = new TypeReference<List<TerminalPolicy>>() {};
		
		// A thrown SeldenorException leaves the map untouched and propagates to
		// getVdiDataFromManager.
		terminalPolicyList = NetClientGet.getJsonData(connection, "vdi/terminalpolicies", typeRef);
		
		// search and update policy objects
		for (TerminalPolicy terminalPolicy : terminalPolicyList) {
			
			objects.add(terminalPolicy.getId());
			
			// Existing entries are updated in place so references held elsewhere, such as tree
			// items, stay the same object; new ids are inserted as the received instance.
			if (!terminalPolicyObjects.containsKey(terminalPolicy.getId()))
				terminalPolicyObjects.put(terminalPolicy.getId(), terminalPolicy);
			else
				terminalPolicyObjects.get(terminalPolicy.getId()).update(terminalPolicy);
		}
		
		// remove nonexistent objects
		Set<String> existingKeys = new HashSet<String>();
		// Iterating over a copy of the keys lets entries be removed without a
		// ConcurrentModificationException on the TreeMap.
		existingKeys.addAll(terminalPolicyObjects.keySet());
		
		for (String key : existingKeys) {	
			if (!objects.contains(key))
				terminalPolicyObjects.remove(key);
		}
	}

	/**
	 * Gets desktop policies from manager
	 * 
	 * @throws SeldenorException
	 */
	private void getDesktopPoliciesFromManager() throws SeldenorException {

		// Get desktop policies from manager
		List<DesktopPolicy> desktopPolicyList;
		// Same merge scheme as for terminal policies: collect ids, insert or update, then prune.
		List<String> objects = new ArrayList<String>();
		
		String connection = ManagerServerList.getInstance().getConnectionUrl(); 		
		TypeReference<List<DesktopPolicy>> typeRef = new TypeReference<List<DesktopPolicy>>() {};
							
		desktopPolicyList = NetClientGet.getJsonData(connection, "vdi/desktoppolicies", typeRef);
		
		// search and update policy objects
		for (DesktopPolicy desktopPolicy : desktopPolicyList) {
			
			objects.add(desktopPolicy.getId());
			
			// Keeps existing DesktopPolicy instances and refreshes them through update().
			if (!desktopPolicyObjects.containsKey(desktopPolicy.getId()))
				desktopPolicyObjects.put(desktopPolicy.getId(), desktopPolicy);
			else
				desktopPolicyObjects.get(desktopPolicy.getId()).update(desktopPolicy);
		}
		
		// remove nonexistent objects
		Set<String> existingKeys = new HashSet<String>();
		// The copy of the key set allows removal during the loop.
		existingKeys.addAll(desktopPolicyObjects.keySet());
		
		for (String key : existingKeys) {
			if (!objects.contains(key))
				desktopPolicyObjects.remove(key);
		}
	}
	/**
	 * Get terminal policy information from manager
	 * 
	 * @param terminalPolicy
	 * @return terminalPolicyInfo bean
	 * @throws SeldenorException
	 */
	public TerminalPolicyInfo getTerminalPolicyInfoFromManager(
			TerminalPolicy terminalPolicy) throws SeldenorException {

		// Not guarded by vdiAvailable and does not touch the cached maps, so it can run alongside
		// a refresh.
		String connection = ManagerServerList.getInstance()
				.getConnectionUrl();
		TypeReference<TerminalPolicyInfo> typeRef = new TypeReference<TerminalPolicyInfo>() {
		};
		TerminalPolicyInfo terminalPolicyInfo = null;

		// The policy id is appended to the path as is, so it must already be valid as a URL path
		// segment.
		terminalPolicyInfo = NetClientGet.getJsonData(connection,
				"vdi/terminalpolicies/" + terminalPolicy.getId(), typeRef);
		
		return terminalPolicyInfo;
	}
	
	/**
	 * Get desktop policy information from manager
	 * 
	 * @param desktopPolicy
	 * @return desktopPolicyInfo bean
	 * @throws SeldenorException
	 */
	public DesktopPolicyInfo getDesktopPolicyInfoFromManager(
			DesktopPolicy desktopPolicy) throws SeldenorException {

		// Same single-object fetch as for terminal policies, with no lock and no caching.
		String connection = ManagerServerList.getInstance()
				.getConnectionUrl();
		TypeReference<DesktopPolicyInfo> typeRef = new TypeReference<DesktopPolicyInfo>() {
		};
		DesktopPolicyInfo desktopPolicyInfo = null;

		desktopPolicyInfo = NetClientGet.getJsonData(connection,
				"vdi/desktoppolicies/" + desktopPolicy.getId(), typeRef);

		return desktopPolicyInfo;
	}
	
	/**
	 * @return a copy of the terminal policy map
	 */
	public Map<String, TerminalPolicy> getTerminalPolicyObjects() {
		// create a copy of TerminalPolicy Object list
		return new TreeMap<String, TerminalPolicy>(terminalPolicyObjects);
	}

	/**
	 * @return a copy of the desktop policy map
	 */
	public Map<String, DesktopPolicy> getDesktopPolicyObjects() {
		// create a copy of DesktopPolicy Object list
		return new TreeMap<String, DesktopPolicy>(desktopPolicyObjects);
	}
	
	/**
	 * @return vdiChanges
	 */
	public boolean isVdiChanges() {
		// Read without taking vdiAvailable and not volatile, so another thread may see a stale
		// value.
		return vdiChanges;
	}

	/**
	 * @param vdiChanges
	 */
	public void setVdiChanges(boolean vdiChanges) {
		this.vdiChanges = vdiChanges;
	}
	
	/**
     * Acquire warehouse vdi access
     * @throws InterruptedException if interrupted signal occurred.
     */
	public void acquireVdiLock() throws InterruptedException {
		// Blocks until the single fair permit is free; every acquire must be paired with exactly
		// one releaseVdiLock.
		vdiAvailable.acquire();
	}

	/**
	 * Release warehouse vdi access
	 */
	public void releaseVdiLock() {
		// Not tied to a prior acquire; calling it unpaired raises the permit count above one.
		vdiAvailable.release();
	}

}

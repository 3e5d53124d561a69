package es.sellenex.client.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.data.SeldenorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The manager servers the user has added, keyed (and sorted) by their name, and the one in use.
 * Both outlive a restart: they are kept in this package's preference node, exported to the
 * serverPreferences file under configDir/config, the same way MainController and Wizard keep
 * theirs (userPreferences, wizardPreferences). The servers are stored as a JSON list under the key
 * "servers", the selected one's name under "selectedServer".
 */
public class ManagerServerList {

    private static final Logger log = LoggerFactory.getLogger(ManagerServerList.class);

    private static ManagerServerList instance;

    private final Map<String, ManagerServer> serverList = new TreeMap<>();

    private String selectedServer;

    /**
     * Any other class in this package shares this node; the clear() at load drops every key in it,
     * not only these two.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(getClass());

    private final ObjectMapper mapper = new ObjectMapper();

    private String filePath = "";

    private ManagerServerList() {
        loadServerPreferences();
    }

    /**
     * The first call reads the file, so the configDir system property must be set by then; without
     * it new File(null) throws NullPointerException from here.
     */
    public static synchronized ManagerServerList getInstance() {
        if (instance == null) {
            instance = new ManagerServerList();
        }
        return instance;
    }

    /**
     * The map itself, so the servers it hands out are the ones getSelectedServer returns.
     */
    public synchronized Map<String, ManagerServer> getServerList() {
        // Changes made through the map are not written to the file; addServer and removeServer
        // are.
        return serverList;
    }

    public synchronized ManagerServer getSelectedServer() throws SeldenorException {
        // removeServer leaves the stored name in place, so a removed server makes this throw as if
        // none were selected.
        ManagerServer server = selectedServer == null ? null : serverList.get(selectedServer);
        if (server == null) {
            throw new SeldenorException("No manager selected");
        }
        return server;
    }

    /**
     * Selects the server with this name for the rest of the run and remembers it for the next
     * login. A failure to write the choice down is only logged: the server is still used now.
     */
    public synchronized void setSelectedServer(String id) throws SeldenorException {
        if (id == null || !serverList.containsKey(id)) {
            throw new SeldenorException("Unknown manager: " + id);
        }
        selectedServer = id;
        try {
            storeServerPreferences();
        } catch (SeldenorException ex) {
            log.error("Could not save selected manager", ex);
        }
    }

    /**
     * Adds the server, or replaces the one with the same name, and saves the list. If the list
     * cannot be saved the change is undone.
     */
    public synchronized void addServer(ManagerServer server) throws SeldenorException {
        // A null id makes the TreeMap throw NullPointerException before anything is saved.
        ManagerServer old = serverList.put(server.getId(), server);
        try {
            storeServerPreferences();
        } catch (SeldenorException ex) {
            if (old != null) {
                serverList.put(server.getId(), old);
            } else {
                serverList.remove(server.getId());
            }
            throw ex;
        }
    }

    /**
     * Removes the server with the same name and saves the list. If the list cannot be saved the
     * server stays.
     */
    public synchronized void removeServer(ManagerServer server) throws SeldenorException {
        ManagerServer old = serverList.remove(server.getId());
        try {
            storeServerPreferences();
        } catch (SeldenorException ex) {
            if (old != null) {
                serverList.put(server.getId(), old);
            }
            throw ex;
        }
    }

    /**
     * Base URL of the selected manager, e.g. "https://manager.local:443": the url (with its
     * scheme) and the port, without a trailing slash.
     */
    public synchronized String getConnectionUrl() throws SeldenorException {
        ManagerServer server = getSelectedServer();
        return server.getUrl() + ":" + server.getPort();
    }

    /**
     * Rebuilds this package's preference node from the serverPreferences file under
     * configDir/config, creating the folder and an empty file on the first run, then reads the
     * servers and the selection from it. Errors are logged and leave the list empty.
     */
    private void loadServerPreferences() {
        try {
            // Clearing first makes the file the only source; keys left in the platform store are
            // not merged in.
            prefs.clear();
            File file = new File(System.getProperty("configDir"));
            file = new File(file, "config");
            file.mkdirs();
            file = new File(file, "serverPreferences");
            // First run only: exporting the empty node gives the new file a valid preferences
            // document, which the import below needs.
            if (file.createNewFile()) {
                try (FileOutputStream os = new FileOutputStream(file)) {
                    prefs.flush();
                    prefs.exportNode(os);
                }
            }
            try (FileInputStream is = new FileInputStream(file)) {
                Preferences.importPreferences(is);
            }
            // Set only after a successful import; if loading fails earlier, every save opens an
            // empty path and fails, so adds and removes are undone.
            filePath = file.getAbsolutePath();

            // "[]" gives an empty list when nothing was saved; of two entries with the same name
            // the later wins.
            List<ManagerServer> servers = mapper.readValue(prefs.get("servers", "[]"),
                    new TypeReference<List<ManagerServer>>() {
                    });
            for (ManagerServer server : servers) {
                serverList.put(server.getId(), server);
            }
            // May be null or name a server not in the list; getSelectedServer then throws.
            selectedServer = prefs.get("selectedServer", null);

        } catch (BackingStoreException ex) {
            log.error("Problem loading servers", ex);
        } catch (FileNotFoundException ex) {
            log.error("Problem loading servers", ex);
        } catch (IOException ex) {
            log.error("Problem loading servers", ex);
        } catch (InvalidPreferencesFormatException ex) {
            log.error("Problem loading servers", ex);
        }
    }

    /**
     * Writes the servers and the selection to the node, then the node to the file found at start.
     */
    private void storeServerPreferences() throws SeldenorException {
        try {
            // Written in name order. put throws IllegalArgumentException once the JSON exceeds
            // Preferences.MAX_VALUE_LENGTH (8192 characters), so such a list cannot be saved.
            prefs.put("servers", mapper.writeValueAsString(serverList.values()));
            // With nothing selected the previous value stays in the node.
            if (selectedServer != null) {
                prefs.put("selectedServer", selectedServer);
            }
            prefs.flush();
            try (FileOutputStream os = new FileOutputStream(filePath)) {
                prefs.exportNode(os);
            }
        } catch (JsonProcessingException ex) {
            throw new SeldenorException("Could not save servers", ex);
        } catch (IllegalArgumentException ex) {
            throw new SeldenorException("Could not save servers", ex);
        } catch (BackingStoreException ex) {
            throw new SeldenorException("Could not save servers", ex);
        } catch (FileNotFoundException ex) {
            throw new SeldenorException("Could not save servers", ex);
        } catch (IOException ex) {
            throw new SeldenorException("Could not save servers", ex);
        }
    }

}

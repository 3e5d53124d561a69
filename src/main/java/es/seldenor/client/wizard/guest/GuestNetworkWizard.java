/*
 * Runs the guest network wizard as a dialog around one GuestNetworkPage and computes the bridges
 * that page offers. loadPoolBridges asks DataWarehouse for the pool and each of its hosts, keeps
 * only bridges that every host has, and stores the result in the WizardGuestNetworkData the page
 * reads. Finishing always succeeds, and cancelling blanks the chosen bridge so callers see no
 * selection.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.BridgeIfaceInfo;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.HostInfo;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.PoolHostInfo;
import es.seldenor.client.beans.PoolInfo;
import es.seldenor.client.data.SeldenorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.scene.Node;
import javafx.stage.Stage;

public class GuestNetworkWizard extends WizardDialog {

    public GuestNetworkWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.createGuestNetwork.helpText"));
    }

    @Override
    public boolean finish() {
        // Accepts without checks; validation happens on the page, which disables the finish button
        // while its values are invalid.
        return true;
    }

    @Override
    public boolean cancel() {
        ((WizardGuestNetworkData) wizardData).setBridge("");
        return true;
    }

    @Override
    public Wizard createWizard() {
        // The wizard has a single page.
        return new Wizard(this, new GuestNetworkPage(this));
    }

    /**
     * Builds the bridge table for the pool: only bridges present on every host of the pool are
     * kept, as a map bridge name -> (host id -> interface info), sorted by name through TreeMap.
     * On SeldenorException the user is told and the bridge list is left unchanged.
     */
    public void loadPoolBridges(String poolId) {
        try {
            PoolInfo poolInfo = DataWarehouse.getInstance().getPoolInfoFromManager(new Pool(poolId));
            Map<String, Map<String, BridgeIfaceInfo>> hostBridgeMap = new TreeMap<>();

            // bridgeHostList maps each bridge name to the ids of the hosts reporting it, and hosts
            // collects every pool host id.
            Map<String, List<String>> bridgeHostList = new TreeMap<>();
            List<String> hosts = new ArrayList<>();

            for (PoolHostInfo poolHostInfo : poolInfo.getResources_hosts()) {
                HostInfo hostInfo = DataWarehouse.getInstance().getHostInfoFromManager(new Host(poolHostInfo.getHost_id())
                );
                hosts.add(hostInfo.getHost_id());
                for (BridgeIfaceInfo ifaceInfo : hostInfo.getBridge_iface_list()) {
                    // The first host with a bridge creates its list; later hosts append to it.
                    if (!bridgeHostList.containsKey(ifaceInfo.getIface())) {
                        List<String> hostList = new ArrayList<>();
                        hostList.add(hostInfo.getHost_id());
                        bridgeHostList.put(ifaceInfo.getIface(), hostList);
                    } else {
                        bridgeHostList.get(ifaceInfo.getIface()).add(hostInfo.getHost_id());
                    }
                }
            }



            /* Crea el mapa de bridges de la pool */
            for (String bridge : bridgeHostList.keySet()) {

                Map<String, BridgeIfaceInfo> auxMap;
                List<String> hostBridgelist = bridgeHostList.get(bridge);
                auxMap = null;
                // With hosts [h1,h2], where h1 has br0 and br1 and h2 has br0, only br0's list
                // [h1,h2] contains all hosts, so br1 is dropped.
                if (hostBridgelist.containsAll(hosts)) {

                    for (String hostId : hostBridgelist) {
                        // Host info is fetched again here for each host of a kept bridge.
                        HostInfo hostInfo = DataWarehouse.getInstance().getHostInfoFromManager(new Host(hostId)
                        );

                        for (BridgeIfaceInfo ifaceInfo : hostInfo.getBridge_iface_list()) {
                            // Matching ignores case, so an interface differing only in case also
                            // lands under this bridge key.
                            if (ifaceInfo.getIface().equalsIgnoreCase(bridge)) {
                                if (!hostBridgeMap.containsKey(bridge)) {
                                    auxMap = new TreeMap<>();

                                    auxMap.put(hostId, ifaceInfo);
                                    hostBridgeMap.put(bridge, auxMap);
                                } else {
                                    // Later hosts add their entry to the TreeMap created for the
                                    // first one, keyed by host id.
                                    hostBridgeMap.get(bridge).put(hostId, ifaceInfo);
                                }
                            }
                        }
                    }

                }

            }

            ((WizardGuestNetworkData) wizardData).setBridgeList(hostBridgeMap);
            log.debug("Host bridge Map " + hostBridgeMap);

        } catch (SeldenorException ex) {
            log.error("Could not get host bridge info");
            AlertController.getInstance().showInfoDialog("There was a problem getting host net info, data could be not updated");
        }
    }


}

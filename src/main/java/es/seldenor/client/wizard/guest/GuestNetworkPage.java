/*
 * Builds the wizard page where the user picks the network bridge, NIC driver and VLAN settings for
 * a guest. getContent loads the FXML, copies the controls from its controller and attaches
 * listeners that write each choice straight into the shared WizardGuestNetworkData. nextLoadAction
 * then asks the owning GuestNetworkWizard to fill the bridge list and restores earlier choices by
 * selecting controls, which fires those same listeners. After every change, checkValues decides
 * whether the wizard's finish button is enabled and shows the reason in checkLabel.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.BridgeIfaceInfo;
import es.seldenor.client.enumType.NetworkDriverType;
import es.seldenor.client.enumType.VlanModeType;
import es.nologin.javafx.components.LongListTextField;
import es.nologin.javafx.components.PTableColumn;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;

public class GuestNetworkPage extends WizardPage {
    
    String id = "";

    /**
     * Set from the FXML controller in getContent and null before that runs; the table rows are
     * per-bridge maps of host id to interface info.
     */
    private TableView<Map<String, BridgeIfaceInfo>> tableView;
    private RadioButton networkVirtioRb;
    private RadioButton networkRtl8139Rb;
    private RadioButton networkE1000Rb;
    private ToggleGroup networkGroup;
    private RadioButton vLanNoneRb;
    private RadioButton vLanAccessRb;
    private RadioButton vLanTrunkRb;
    private ToggleGroup vLanGroup;
    private LongListTextField vLanList;
    private Label checkLabel;

    /**
     * Shared with the wizard: listeners write user choices into it, and nextLoadAction reads it to
     * restore the page.
     */
    private WizardGuestNetworkData data;

    public GuestNetworkPage(WizardDialog dialog) {
        super(dialog, "NetWork Interfaces");
    }


    @Override
    protected Parent getContent() {
        String fxmlFile = "/fxml/GuestNetwork.fxml";

        FXMLLoader loader = new FXMLLoader();
        // The bundle resolves %key text in the FXML using the default locale.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        // The location is set even though the stream is what gets loaded, so relative references
        // inside the FXML resolve against the file's path.
        loader.setLocation(getClass().getResource(fxmlFile));
        // Empty fallback returned if loading throws.
        Parent content = new Group();
        try {
            content = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The cast requires the wizard to have been built with WizardGuestNetworkData.
        data = (WizardGuestNetworkData) wizard.getWizardData();
        fxmlData = (WizardFxmlData) loader.getController();
        GuestNetworkFxmlData<Map<String, BridgeIfaceInfo>> guestNetworkFxmlData = (GuestNetworkFxmlData<Map<String, BridgeIfaceInfo>>) fxmlData;

        tableView = guestNetworkFxmlData.getTableView();
        networkVirtioRb = guestNetworkFxmlData.getNetworkVirtioRb();
        networkRtl8139Rb = guestNetworkFxmlData.getNetworkRtl8139Rb();
        networkE1000Rb = guestNetworkFxmlData.getNetworkE1000Rb();
        networkGroup = guestNetworkFxmlData.getNetworkGroup();
        vLanNoneRb = guestNetworkFxmlData.getvLanNoneRb();
        vLanAccessRb = guestNetworkFxmlData.getvLanAccessRb();
        vLanTrunkRb = guestNetworkFxmlData.getvLanTrunkRb();
        vLanGroup = guestNetworkFxmlData.getvLanGroup();
        vLanList = guestNetworkFxmlData.getvLanList();
        checkLabel = guestNetworkFxmlData.getCheckLabel();


        // Any toggle other than the virtio and rtl8139 buttons is treated as e1000.
        networkGroup.selectedToggleProperty().addListener((ov, oldToggle, newToggle) -> {
            if (newToggle.equals(networkVirtioRb)) {
                data.setDriver(NetworkDriverType.virtio);
            } else if (newToggle.equals(networkRtl8139Rb)) {
                data.setDriver(NetworkDriverType.rtl8139);
            } else {
                data.setDriver(NetworkDriverType.e1000);
            }
        });

        // Choosing "none" clears the list both in data and in the field, and the field's own text
        // listener then repeats the write and the check.
        vLanGroup.selectedToggleProperty().addListener((ov, oldToggle, newToggle) -> {
            if (newToggle.equals(vLanNoneRb)) {
                data.setVlan_mode(VlanModeType.none);
                data.setVlan_list("");
                vLanList.textProperty().setValue("");
                vLanList.setDisable(true);
            } else if (newToggle.equals(vLanAccessRb)) {
                data.setVlan_mode(VlanModeType.access);
                vLanList.setDisable(false);
            } else {
                data.setVlan_mode(VlanModeType.trunk);
                vLanList.setDisable(false);
            }
            // Re-evaluated on every mode switch because access and trunk need a non-empty list
            // while none needs nothing.
            this.wizard.getFinishButton().setDisable(!checkValues());
        });


        // Bounds handed to the list field for VLAN ids.
        vLanList.setMinValue(1L);
        vLanList.setMaxValue(4096L);
        // Each edit is mirrored into data, so data always holds the field's current text.
        vLanList.textProperty().addListener((ov, oldValue, newValue) -> {
            data.setVlan_list(newValue);
            this.wizard.getFinishButton().setDisable(!checkValues());
        });

        // Must run after tableView has been assigned above.
        initTableView();

        return content;
    }


    @Override
    public void nextLoadAction() {

        ((GuestNetworkWizard) this.wizard).loadPoolBridges(data.getPoolId());

        // Rows are the map values; the bridge names used as keys are not rows themselves.
        this.tableView.getItems().addAll(data.getBridgeList().values());

        if (data.getBridge() != null && !data.getBridge().isEmpty()) {
            // The stored bridge name is the map key, so the earlier choice is found by lookup and
            // reselected, which also runs the selection listener.
            this.tableView.getSelectionModel().select(data.getBridgeList().get(data.getBridge()));
        }

        // A null or unmatched driver falls back to virtio; the selection listener then writes the
        // driver back into data.
        if (data.getDriver() != null) {
            switch (data.getDriver()) {
                case e1000:
                    this.networkE1000Rb.setSelected(true);
                    break;
                case rtl8139:
                    this.networkRtl8139Rb.setSelected(true);
                    break;
                case virtio:
                    this.networkVirtioRb.setSelected(true);
                    break;
                default:
                    this.networkVirtioRb.setSelected(true);
            }
        } else {
            this.networkVirtioRb.setSelected(true);
        }

        if (data.getVlan_mode() != null) {
            switch (data.getVlan_mode()) {
                case none:
                    this.vLanNoneRb.setSelected(true);
                    break;
                case access:
                    this.vLanAccessRb.setSelected(true);
                    break;
                case trunk:
                    this.vLanTrunkRb.setSelected(true);
                    break;
                default:
                    this.vLanNoneRb.setSelected(true);
            }
        } else {
            this.vLanNoneRb.setSelected(true);
        }

        this.vLanList.textProperty().setValue(data.getVlan_list());

        // Sets the initial finish button state once all restored values are in place.
        wizard.getFinishButton().setDisable(!checkValues());
    }


    /**
     * Initialize bridge table view
     */
    private void initTableView() {

        PTableColumn<Map<String, BridgeIfaceInfo>, String> bridgeCol = new PTableColumn<>("Brige");
        // Widths are fractions of the table width, 0.15 + 0.85 = 1.
        bridgeCol.setPercentageWidth(.15);
        PTableColumn<Map<String, BridgeIfaceInfo>, String> bridgeInfoHostCol = new PTableColumn<>("Bridge Info");
        bridgeInfoHostCol.setPercentageWidth(.85);

        bridgeCol.setCellValueFactory((CellDataFeatures<Map<String, BridgeIfaceInfo>, String> t) -> {
            String bridgeStr = "";

            // Only the first entry is read; the maps built in loadPoolBridges are TreeMaps, so
            // this is the interface of the lowest host id.
            for (BridgeIfaceInfo bridge : t.getValue().values()) {
                bridgeStr = bridge.getIface();
                break;
            }
            return new SimpleObjectProperty<>(bridgeStr);
        });

        bridgeInfoHostCol.setCellValueFactory((CellDataFeatures<Map<String, BridgeIfaceInfo>, String> t) -> {
            String bridgeStr = "";

            // i only flags the first entry, so a newline goes before every later entry and never
            // before the first.
            int i = 0;

            for (Entry<String, BridgeIfaceInfo> entry : t.getValue().entrySet()) {
                if (i != 0) {
                    bridgeStr = bridgeStr + "\n";
                } else {
                    i++;
                }

                bridgeStr = bridgeStr + entry.getKey() + ":\n" + "Ip:" + entry.getValue().getAddress() + ", Netmask:" + entry.getValue().getNetmask()
                        + ", Gw:" + entry.getValue().getGateway();
            }

            return new SimpleObjectProperty<>(bridgeStr);
        });

        /* Add columns and sort*/
        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tableView.getColumns().setAll(bridgeCol, bridgeInfoHostCol);

        /*Sortering*/
        tableView.getSortOrder().clear();
        // The table sorts by the bridge column, ascending and case-insensitively, so "br1" and
        // "BR1" sort together.
        tableView.getSortOrder().add(bridgeCol);
        bridgeCol.setSortType(TableColumn.SortType.ASCENDING);

        bridgeCol.setComparator(new StringCaseInsensitiveComparator());


        tableView.getSelectionModel().selectedItemProperty().addListener((ov, oldValue, newValue) -> {
            // A null selection is ignored, so clearing the selection leaves the last chosen bridge
            // in data.
            if (newValue != null && !newValue.equals(oldValue)) {

                // Takes the interface name from the row's first entry, matching what the bridge
                // column shows.
                for (BridgeIfaceInfo bridgeInfo : tableView.getSelectionModel().getSelectedItem().values()) {
                    data.setBridge(bridgeInfo.getIface());
                    break;
                }

                this.wizard.getFinishButton().setDisable(!checkValues());

            }

        });


    }


    /**
     * Returns whether the page can finish and, as a side effect, sets or hides the message in
     * checkLabel; a bridge must be chosen before the VLAN mode is looked at.
     */
    private Boolean checkValues() {

        if ((data.getBridge() != null && !data.getBridge().equals(""))) {
            checkLabel.setText("");
            checkLabel.setVisible(false);
            // Only access and trunk inspect the list; none and any other mode pass once a bridge
            // is set.
            switch (data.getVlan_mode()) {
                case none:
                    checkLabel.setText("");
                    checkLabel.setVisible(false);
                    break;
                case access:
                    // Access takes a single id: "10" passes, "10,20" fails because of the comma,
                    // and "" fails as empty.
                    if (data.getVlan_list().contains(",")) {
                        checkLabel.setText("Only one VLan is supported for access mode");
                        checkLabel.setVisible(true);
                        return false;
                    } else if (data.getVlan_list().equals("")) {
                        checkLabel.setText("Enter Vlan ID (1 <= VLAN ID >= 4096)");
                        checkLabel.setVisible(true);
                        return false;
                    } else {
                        checkLabel.setText("");
                        checkLabel.setVisible(false);
                    }
                    break;
                case trunk:
                    // Trunk takes a comma list: "10,20" passes, "10,20," fails for the trailing
                    // comma, and "" fails as empty.
                    if (data.getVlan_list().endsWith(",")) {
                        checkLabel.setText("VLan list must end with a number");
                        checkLabel.setVisible(true);
                        return false;
                    } else if (data.getVlan_list().equals("")) {
                        checkLabel.setText("Enter Vlan ID values separated by ',' (1 <= VLAN ID >= 4096)");
                        checkLabel.setVisible(true);
                        return false;
                    } else {
                        checkLabel.setText("");
                        checkLabel.setVisible(false);
                    }
                    break;
                default:
                    checkLabel.setText("");
                    checkLabel.setVisible(false);
                    break;
            }
            return true;
        } else {
            checkLabel.setText("You must select one bridge");
            checkLabel.setVisible(true);
            return false;
        }

    }

}

/*
 * Acts as the FXML controller for the guest network page, with each field filled by `FXMLLoader`
 * from the element with the same `fx:id`. It exposes radio buttons and toggle groups for the
 * network model and the VLAN mode, a VLAN list field, a label and a table. Getters return null
 * until the FXML has been loaded.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardFxmlData;
import es.nologin.javafx.components.LongListTextField;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;

/**
 * `T` only sets the row type of `tableView`, and the caller picks it.
 */
public class GuestNetworkFxmlData<T> extends WizardFxmlData {

    @FXML //  fx:id="networkVirtioRb"
    private RadioButton networkVirtioRb;

    public RadioButton getNetworkVirtioRb() {
        return networkVirtioRb;
    }

    @FXML //  fx:id="networkRtl8139Rb"
    private RadioButton networkRtl8139Rb;

    public RadioButton getNetworkRtl8139Rb() {
        return networkRtl8139Rb;
    }

    @FXML //  fx:id="networkE1000Rb"
    private RadioButton networkE1000Rb;

    public RadioButton getNetworkE1000Rb() {
        return networkE1000Rb;
    }

    @FXML //  fx:id="networkGroup"
    private ToggleGroup networkGroup;

    public ToggleGroup getNetworkGroup() {
        return networkGroup;
    }

    @FXML //  fx:id="checkLabel"
    private Label checkLabel;

    public Label getCheckLabel() {
        return checkLabel;
    }

    @FXML //  fx:id="vLanNoneRb"
    private RadioButton vLanNoneRb;

    public RadioButton getvLanNoneRb() {
        return vLanNoneRb;
    }

    @FXML //  fx:id="vLanAccessRb"
    private RadioButton vLanAccessRb;

    public RadioButton getvLanAccessRb() {
        return vLanAccessRb;
    }

    @FXML //  fx:id="vLanTrunkRb"
    private RadioButton vLanTrunkRb;

    public RadioButton getvLanTrunkRb() {
        return vLanTrunkRb;
    }

    @FXML //  fx:id="vLanGroup"
    private ToggleGroup vLanGroup;

    public ToggleGroup getvLanGroup() {
        return vLanGroup;
    }

    @FXML //  fx:id="vLanList"
    private LongListTextField vLanList;

    public LongListTextField getvLanList() {
        return vLanList;
    }

    /**
     * The row type is not checked against the FXML, so a mismatched `T` only fails where rows are
     * used.
     */
    @FXML //  fx:id="tableView"
    private TableView<T> tableView;

    public TableView<T> getTableView() {
        return tableView;
    }
}

/*
 * Acts as the FXML controller for the guest summary view. FXMLLoader injects the labels and tables
 * by matching each fx:id to a field name, and the getters hand them to the page that fills them
 * in. The fields stay null until that FXML has been loaded.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardFxmlData;
import es.seldenor.client.tasks.guest.TaskCreateGuest.DirectDisk;
import es.seldenor.client.tasks.guest.TaskCreateGuest.Disk;
import es.seldenor.client.tasks.guest.TaskCreateGuest.Iso;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

/**
 * FXML Controller class
 */
public class CreateGuestInfoFxmlData extends WizardFxmlData {

    @FXML
    private Label labelId;
    @FXML
    private Label labelVcpus;
    @FXML
    private Label labelVram;
    @FXML
    private Label labelBusType;
    @FXML
    private Label labelAudioDriver;
    @FXML
    private Label labelNetworkDriver;
    @FXML
    private Label labelNetworkBridge;
    /**
     * Three tables show, in that order, the image-backed disks, the direct disks and the ISO
     * entries of the guest being created.
     */
    @FXML
    private TableView<Disk> disksTableView;
    @FXML
    private TableView<DirectDisk> directDisksTableView;
    @FXML
    private TableView<Iso> isosTableView;

    public Label getLabelId() {
        return labelId;
    }

    public Label getLabelVcpus() {
        return labelVcpus;
    }

    public Label getLabelVram() {

        return labelVram;
    }

    public TableView<Disk> getDisksTableView() {
        return disksTableView;
    }

    public TableView<Iso> getIsosTableView() {
        return isosTableView;
    }

    public TableView<DirectDisk> getDirectDisksTableView() {
        return directDisksTableView;
    }

    public Label getLabelBusType() {
        return labelBusType;
    }

    public Label getLabelAudioDriver() {
        return labelAudioDriver;
    }

    public Label getLabelNetworkDriver() {
        return labelNetworkDriver;
    }

    public Label getLabelNetworkBridge() {
        return labelNetworkBridge;
    }
}

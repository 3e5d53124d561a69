/*
 * FXML controller for a guest information view. FXMLLoader injects each @FXML field by fx:id, and
 * the getters expose the labels, the tables of TaskCreateGuest disks, direct disks, ISOs and
 * networks, and the VBoxes holding them.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardFxmlData;
import es.seldenor.client.tasks.guest.TaskCreateGuest;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

public class GuestInfoFxmlData extends WizardFxmlData {

    /**
     * Each field stays null until FXMLLoader loads an FXML file that declares an element with the
     * same fx:id and a compatible type.
     */
    @FXML
    private Label labelId;
    @FXML
    private Label labelVcpus;
    @FXML
    private Label labelVram;
    @FXML
    private Label labelAudioDriver;
    @FXML
    private TableView<TaskCreateGuest.Disk> disksTableView;
    @FXML
    private TableView<TaskCreateGuest.DirectDisk> directDisksTableView;
    @FXML
    private TableView<TaskCreateGuest.Iso> isosTableView;
    @FXML
    private TableView<TaskCreateGuest.GuestNetwork> networkTableView;
    @FXML
    private VBox dataBox;
    @FXML
    private VBox isosBox;
    @FXML
    private VBox directDiskBox;
    @FXML
    private VBox diskBox;
    @FXML
    private VBox networkBox;
    
    public Label getLabelId() {
        return labelId;
    }
    
    public Label getLabelVcpus() {
        return labelVcpus;
    }
    
    public Label getLabelVram() {
        return labelVram;
    }
    
    public TableView<TaskCreateGuest.Disk> getDisksTableView() {
        return disksTableView;
    }
    
    public TableView<TaskCreateGuest.Iso> getIsosTableView() {
        return isosTableView;
    }
    
    public TableView<TaskCreateGuest.DirectDisk> getDirectDisksTableView() {
        return directDisksTableView;
    }
    
    public TableView<TaskCreateGuest.GuestNetwork> getNetworkTableView() {
        return networkTableView;
    }
    
    public Label getLabelAudioDriver() {
        return labelAudioDriver;
    }
    
    public VBox getDataBox() {
        return dataBox;
    }
    
    public VBox getIsosBox() {
        return isosBox;
    }
    
    public VBox getDirectDiskBox() {
        return directDiskBox;
    }
    
    public VBox getDiskBox() {
        return diskBox;
    }
    
    public VBox getNetworkBox() {
        return networkBox;
    }
}

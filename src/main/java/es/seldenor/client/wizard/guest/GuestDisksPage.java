/*
 * Builds the wizard page where the user assembles a guest's disk list. Each disk comes from either
 * a newly created or an existing image, picked in a modal child wizard, and is appended to the
 * shared GuestWizardData disk list. The table is rebuilt from that list after each change. Next is
 * enabled only while the list is non-empty, and Finish is disabled whenever Next is. For a
 * ModifyCloneWizard the content is covered by a notice, and the first child of node is disabled
 * when the page is entered.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.sellenex.client.wizard.TableWithButtonsFxmlData;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.seldenor.client.wizard.diskimage.CreateDiskImageWizard;
import es.seldenor.client.wizard.diskimage.SelectDiskImageWizard;
import es.seldenor.client.wizard.diskimage.WizardDiskImageData;
import es.nologin.javafx.components.PTableColumn;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

public class GuestDisksPage extends WizardPage {

    /**
     * These four controls are taken from the FXML controller in getContent and stay null until it
     * runs.
     */
    private Button removeButton;
    private Button selectButton;
    private Button createButton;
    private TableView<TaskCreateGuest.Disk> tableView;
    /**
     * Holds the row taken from the table at the last remove click or ENTER press; only the remove
     * handlers read it.
     */
    private TaskCreateGuest.Disk selected;

    public GuestDisksPage(WizardDialog dialog) {
        super(dialog, "Select Disks ");
        // Next starts disabled; checkDisks decides its state once disks are added or the page is
        // entered.
        nextButton.setDisable(true);
        
    }

    @Override
    protected Parent getContent() {
        final String fxmlFile = "/fxml/WizardTableWithButtons.fxml";
        FXMLLoader loader = new FXMLLoader();
	// The bundle "seldenor" for the default locale supplies resource keys, and the location lets
	// the FXML resolve relative references even though the stream overload of load is used.
	loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
	loader.setLocation(getClass().getResource(fxmlFile));
	// Fallback content: if loading throws IOException, the error is logged and this empty Group is
	// what gets returned or wrapped.
	Parent content = new Group();
	try {
            content = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
	} catch (IOException ex) {
            log.error("Error",ex);
	}
	fxmlData = loader.getController();
        // The three buttons come from getIzdaButton, getCenterButton and getDchaButton and are
        // relabelled below. The table must be fetched before initTableView runs.
        removeButton = ((TableWithButtonsFxmlData) fxmlData).getIzdaButton();
        selectButton = ((TableWithButtonsFxmlData) fxmlData).getCenterButton();
        createButton = ((TableWithButtonsFxmlData) fxmlData).getDchaButton();
        tableView = ((TableWithButtonsFxmlData) fxmlData).getTableView();
        initTableView();
        removeButton.setText("Remove");
        selectButton.setText("Existing image");
        createButton.setText("New Image");
        
        createButton.setOnAction(new EventHandler<ActionEvent>() {
           @Override
           public void handle(ActionEvent actionEvent) {
           // showAndWait inside createDiskImageWizard blocks, so wizardData is read only after the
           // child window closes. A null or empty image id means nothing was created, and the list
           // is left alone.
           WizardDiskImageData wizardData = new WizardDiskImageData();
           createDiskImageWizard(wizardData);
           if(wizardData.getImageId()!=null && (!"".equals(wizardData.getImageId()))){
               TaskCreateGuest.Disk disk = new TaskCreateGuest.Disk();
               disk.setImage_id(wizardData.getImageId());
               disk.setImage_storage_id(wizardData.getImageStorage().getId());
               disk.setVolume_id(wizardData.getVolumeId());
               // The new disk's bus defaults to the guest-wide getDisk_drv value. The table's
               // combo box can then change it per disk.
               disk.setBus(((GuestWizardData)wizard.getWizardData()).getDisk_drv());
               ((GuestWizardData)wizard.getWizardData()).getDisks().add(disk);
               // Next is recomputed from the list. Finish is only ever disabled here, never
               // re-enabled.
               refreshTable();
               wizard.getNextButton().setDisable(!checkDisks());
               if (wizard.getNextButton().isDisable()) {
                    wizard.getFinishButton().setDisable(true);
                }
           }
          }
        });
        
        // This key filter repeats the click handler's steps when ENTER is pressed, so ENTER and a
        // click add a disk the same way. Other keys pass through untouched.
        createButton.addEventFilter(KeyEvent.KEY_PRESSED,new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                     WizardDiskImageData wizardData = new WizardDiskImageData();
           createDiskImageWizard(wizardData);
           if(wizardData.getImageId()!=null && (!"".equals(wizardData.getImageId()))){
               TaskCreateGuest.Disk disk = new TaskCreateGuest.Disk();
               disk.setImage_id(wizardData.getImageId());
               disk.setImage_storage_id(wizardData.getImageStorage().getId());
               disk.setVolume_id(wizardData.getVolumeId());
               disk.setBus(((GuestWizardData)wizard.getWizardData()).getDisk_drv());
               ((GuestWizardData)wizard.getWizardData()).getDisks().add(disk);
               refreshTable();
               wizard.getNextButton().setDisable(!checkDisks());
               if (wizard.getNextButton().isDisable()) {
                    wizard.getFinishButton().setDisable(true);
                }
           }
                }
            }
        });
        
        selectButton.setOnAction(new EventHandler<ActionEvent>() {
           @Override
           public void handle(ActionEvent actionEvent) {
               WizardDiskImageData wizardData = new WizardDiskImageData();
           selectDiskImageWizard(wizardData);
           // Scans every disk already listed, and a match on image id marks the pick as a repeat,
           // which is then silently dropped. Example: the list holds image ids a and b and the
           // user picks b, so duplicated becomes true and nothing is added. The create path does
           // no such scan.
           Boolean duplicated = false;
           if(wizardData.getImage()!=null) {
             for (TaskCreateGuest.Disk disk : ((GuestWizardData) wizard.getWizardData()).getDisks()) {
                  if (disk.getImage_id().equals(wizardData.getImage().getId())) {
                      duplicated = true;
                  }
              }
           }
           if(wizardData.getImage()!=null && (!duplicated)){
               TaskCreateGuest.Disk disk = new TaskCreateGuest.Disk();
               // Here the id comes from getImage().getId(), whereas the create path reads
               // getImageId.
               disk.setImage_id(wizardData.getImage().getId());
               disk.setImage_storage_id(wizardData.getImageStorage().getId());
               disk.setVolume_id(wizardData.getVolumeId());
               disk.setBus(((GuestWizardData)wizard.getWizardData()).getDisk_drv());
               ((GuestWizardData)wizard.getWizardData()).getDisks().add(disk);
               refreshTable();
               wizard.getNextButton().setDisable(!checkDisks());
                if (wizard.getNextButton().isDisable()) {
                    wizard.getFinishButton().setDisable(true);
                }
           }
          }
        });
        
        // ENTER counterpart of the select click handler, with the same repeat check.
        selectButton.addEventFilter(KeyEvent.KEY_PRESSED,new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                    WizardDiskImageData wizardData = new WizardDiskImageData();
           selectDiskImageWizard(wizardData);
           Boolean duplicated = false;
           if(wizardData.getImage()!=null) {
             for (TaskCreateGuest.Disk disk : ((GuestWizardData) wizard.getWizardData()).getDisks()) {
                  if (disk.getImage_id().equals(wizardData.getImage().getId())) {
                      duplicated = true;
                  }
              }
           }
           if(wizardData.getImage()!=null && (!duplicated)){
               TaskCreateGuest.Disk disk = new TaskCreateGuest.Disk();
               disk.setImage_id(wizardData.getImage().getId());
               disk.setImage_storage_id(wizardData.getImageStorage().getId());
               disk.setVolume_id(wizardData.getVolumeId());
               disk.setBus(((GuestWizardData)wizard.getWizardData()).getDisk_drv());
               ((GuestWizardData)wizard.getWizardData()).getDisks().add(disk);
               refreshTable();
               wizard.getNextButton().setDisable(!checkDisks());
                if (wizard.getNextButton().isDisable()) {
                    wizard.getFinishButton().setDisable(true);
                }
          }
                }
            }
        });
        
        removeButton.setOnAction(new EventHandler<ActionEvent>() {
           @Override
           public void handle(ActionEvent actionEvent) {
            // With no row selected the click does nothing. Otherwise that Disk is removed from the
            // wizard's list and the table is rebuilt from it.
            selected = tableView.getSelectionModel().getSelectedItem(); 
            if (selected != null) {
                ((GuestWizardData)wizard.getWizardData()).getDisks().remove(selected);
                refreshTable();
                wizard.getNextButton().setDisable(!checkDisks());
                if (wizard.getNextButton().isDisable()) {
                    wizard.getFinishButton().setDisable(true);
                }
            }
        }
    });
        
        // ENTER counterpart of the remove click handler.
        removeButton.addEventFilter(KeyEvent.KEY_PRESSED,new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                    selected = tableView.getSelectionModel().getSelectedItem(); 
                    if (selected != null) {
                        ((GuestWizardData)wizard.getWizardData()).getDisks().remove(selected);
                        refreshTable();
                        wizard.getNextButton().setDisable(!checkDisks());
                        if (wizard.getNextButton().isDisable()) {
                            wizard.getFinishButton().setDisable(true);
                        }
                    }
                }
            }
        });
                
        // For a clone, the normal content stays in place under a centred, wrapped notice in a
        // StackPane. nextLoadAction later disables the page's first child.
        if (wizard instanceof ModifyCloneWizard) {
            StackPane sp = new StackPane();
            sp.getChildren().add(content);
            Label alertLabel = new Label("Cloned guests disks can not be modified. \n\nA cloned guest inherits disk "
                    + "list from the original guest.");
            alertLabel.setTextAlignment(TextAlignment.CENTER);
            alertLabel.setStyle("-fx-font-size:14px;-fx-font-weight:bold;-fx-text-fill:#222221;");
            alertLabel.setWrapText(true);
            sp.getChildren().add(alertLabel);
            return sp;
        } else {
            return content;
        }
    }

    /**
     * Opens CreateDiskImageWizard in a new 800 by 600 window-modal stage owned by the wizard's
     * window, passing wizardData for the child wizard to fill. showAndWait blocks until the stage
     * closes, which is why callers can inspect wizardData right after this returns.
     */
    public void createDiskImageWizard(WizardData wizardData) {
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(wizard.getOwner());
        newStage.setTitle("Create Disk Image Wizard");
        // A close request only closes the stage, which ends showAndWait.
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        newStage.setScene(new Scene(new CreateDiskImageWizard(newStage, 
                    IconManagement.getInstance().getGuestIcon("guest_templateInfo"),
                    wizardData), 800, 600));
        newStage.showAndWait();
    }

    /**
     * Same pattern as createDiskImageWizard, but shows SelectDiskImageWizard. Callers then read
     * getImage, getImageStorage and getVolumeId from wizardData.
     */
    public void selectDiskImageWizard(WizardData wizardData) {
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(wizard.getOwner());
        newStage.setTitle("Select Disk Image");
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        newStage.setScene(new Scene(new SelectDiskImageWizard(newStage, 
                    IconManagement.getInstance().getGuestIcon("guest_templateInfo"),
                    wizardData), 800, 600));
        newStage.showAndWait();
    }
    
    /**
     * Runs when the page is entered. A clone disables the first child of node and forces Next on,
     * while otherwise Next follows checkDisks. The table is then rebuilt from the wizard's disk
     * list.
     */
    @Override
    public void nextLoadAction() {
        if (wizard instanceof ModifyCloneWizard) {
            node.getChildrenUnmodifiable().get(0).setDisable(true);
            wizard.getNextButton().setDisable(false);
        } else {
            wizard.getNextButton().setDisable(!checkDisks());
        }
        refreshTable();
    }
    
    /**
     * Returns true exactly when the GuestWizardData disk list has at least one entry; an empty
     * list keeps Next disabled.
     */
    public boolean checkDisks() {
        if (((GuestWizardData) wizard.getWizardData()).getDisks().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
    
        /**
         * Builds four columns whose first three are bound by name to the Disk properties image_id,
         * volume_id and image_storage_id through PropertyValueFactory, so renaming those accessors
         * leaves the cells empty. The width shares sum to 0.5 + 3 × 0.16 = 0.98.
         */
        private void initTableView() {
        PTableColumn<TaskCreateGuest.Disk, String> imageName = new PTableColumn<>("Image");
        imageName.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("image_id"));
        imageName.setPercentageWidth(0.5);
        
        PTableColumn<TaskCreateGuest.Disk, String> volume = new PTableColumn<>("Volume");
        volume.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("volume_id"));
        volume.setPercentageWidth(0.16);
        
        PTableColumn<TaskCreateGuest.Disk, String> imageStorage = new PTableColumn<>("Image Storage");
        imageStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("image_storage_id"));
        imageStorage.setPercentageWidth(0.16);
        
        PTableColumn<TaskCreateGuest.Disk, ComboBox<BusType>> bus = new PTableColumn<>("Disk controller");
        bus.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<TaskCreateGuest.Disk, 
                ComboBox<BusType>>, ObservableValue<ComboBox<BusType>>>() {
            @Override
            public ObservableValue<ComboBox<BusType>> call(TableColumn.CellDataFeatures<TaskCreateGuest.Disk, 
                    ComboBox<BusType>> cellData) {
                // A fresh ComboBox is built each time the factory is called for a row. Its
                // selection listener writes the chosen bus straight into that row's Disk, so edits
                // reach the wizard data without refreshTable.
                final ComboBox<BusType> combo = new ComboBox();
                // The listener is attached before the initial select, so restoring the stored bus
                // also writes that same value back.
                combo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<BusType>() {
                    @Override
                    public void changed(ObservableValue<? extends BusType> observableValue,
                            BusType oldValue, BusType newValue) {
                            cellData.getValue().setBus(newValue);
                    }
                });
                // Every BusType except virtio_scsi is offered.
                for (BusType busType: BusType.values()) {
                    if (! busType.equals(BusType.virtio_scsi)) 
                        combo.getItems().add(busType);
                }
                // A null bus leaves the combo empty until the user picks one.
                if (cellData.getValue().getBus()!=null)
                    combo.getSelectionModel().select(cellData.getValue().getBus());
                return new SimpleObjectProperty<>(combo);
            }
        });
        bus.setPercentageWidth(0.16);
                
        // The constrained policy keeps the columns within the table width. The image column sorts
        // ascending, ignoring case via StringCaseInsensitiveComparator.
        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tableView.getColumns().setAll(imageName, volume,imageStorage,bus);
        tableView.getSortOrder().clear();
        tableView.getSortOrder().add(imageName);
        imageName.setSortType(TableColumn.SortType.ASCENDING);
        imageName.setComparator(new StringCaseInsensitiveComparator());
    }
    
    /**
     * The table keeps its own item list, so it is cleared and refilled from the wizard's disk list
     * after every change. Removal relies on the same Disk objects being in both lists.
     */
    private void refreshTable() {
        tableView.getItems().clear();
        tableView.getItems().addAll(((GuestWizardData)wizard.getWizardData()).getDisks());
    }
}

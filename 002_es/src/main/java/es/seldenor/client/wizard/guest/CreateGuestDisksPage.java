/*
 * Builds the wizard page where the user puts together the list of disks for a new guest. The
 * page's table mirrors the disks list held in the shared CreateGuestData. Each button handler
 * first opens a modal sub-wizard that creates or selects a disk image, then reads back what it
 * stored in a fresh WizardDiskImageData. The handler then adds a Disk to, or removes one from, the
 * shared list, rebuilds the table from that list, and recomputes the Next button from checkDisks,
 * so Next stays disabled while the list is empty.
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
import es.seldenor.client.tasks.guest.TaskCreateGuest.Disk;
import es.seldenor.client.wizard.diskimage.CreateDiskImageWizard;
import es.seldenor.client.wizard.diskimage.SelectDiskImageWizard;
import es.seldenor.client.wizard.diskimage.WizardDiskImageData;
import es.nologin.javafx.components.PTableColumn;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class CreateGuestDisksPage extends WizardPage {

    /**
     * The three buttons come from the generic table-with-buttons FXML. Their left, center and
     * right slots are used here for remove, select existing and create new.
     */
    private Button removeButton;
    private Button selectButton;
    private Button createButton;
    private TableView<Disk> tableView;
    /**
     * Holds the row picked at the last remove action. Both remove handlers share it, and it is
     * only read straight after being set.
     */
    private Disk selected;

    /**
     * Next starts disabled because the disks list is expected to be empty before the user adds
     * anything. nextLoadAction recomputes it from the real list.
     */
    public CreateGuestDisksPage(WizardDialog dialog) {
        super(dialog, "Select Disks ");
        nextButton.setDisable(true);

    }

    /**
     * Loads the shared table FXML and takes its controller as fxmlData. It then wires the buttons
     * and returns the loaded root. The controller must be read after load, since FXMLLoader only
     * creates it during loading.
     */
    @Override
    protected Parent getContent() {
        Parent root;

        String fxmlFile = "/fxml/WizardTableWithButtons.fxml";
        FXMLLoader loader = new FXMLLoader();
        // The resource bundle must be set before load so that keys in the FXML resolve against the
        // "seldenor" bundle for the default locale.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(this.getClass().getResource(fxmlFile));
        root = new Group();
        try {
            root = (Parent) loader.load(this.getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        this.fxmlData = (WizardFxmlData) loader.getController();
        removeButton = ((TableWithButtonsFxmlData) this.fxmlData).getIzdaButton();
        selectButton = ((TableWithButtonsFxmlData) fxmlData).getCenterButton();
        createButton = ((TableWithButtonsFxmlData) fxmlData).getDchaButton();
        tableView = ((TableWithButtonsFxmlData) fxmlData).getTableView();
        // initTableView needs tableView already taken from the controller, so this call must come
        // after the four lookups above.
        initTableView();

        removeButton.setText("Remove");
        selectButton.setText("Existing image");
        createButton.setText("New Image");

        // Create path: opens the create-image wizard and adds a disk only if the sub-wizard left a
        // non-empty image id. Cancelling or closing the sub-wizard without an id adds nothing.
        createButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                WizardDiskImageData wizardData = new WizardDiskImageData();
                createDiskImageWizard(wizardData);

                if (wizardData.getImageId() != null && !"".equals(wizardData.getImageId())) {
                    Disk disk = new Disk();
                    disk.setImage_id(wizardData.getImageId());
                    // Storage id, volume id and image id are copied from the sub-wizard's result.
                    // The bus is not asked per disk; it comes from the guest-wide disk driver
                    // already held in CreateGuestData.
                    disk.setImage_storage_id(wizardData.getImageStorage().getId());
                    disk.setVolume_id(wizardData.getVolumeId());
                    disk.setBus(((CreateGuestData) wizard.getWizardData()).getDisk_drv());


                    ((CreateGuestData) wizard.getWizardData()).getDisks().add(disk);

                    refreshTable();

                    // Next follows checkDisks. When Next is disabled, Finish is disabled too.
                    // Finish is never re-enabled here, so that is left to other pages.
                    wizard.getNextButton().setDisable(!checkDisks());
                    if (wizard.getNextButton().isDisable()) {
                        wizard.getFinishButton().setDisable(true);
                    }
                }
            }
        });

        // Adds an ENTER key path that runs the same steps as the click handler above.
        createButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(final KeyEvent t) {

                if (t.getCode().equals(KeyCode.ENTER)) {

                    WizardDiskImageData wizardData = new WizardDiskImageData();
                    createDiskImageWizard(wizardData);

                    if (wizardData.getImageId() != null && !"".equals(wizardData.getImageId())) {
                        Disk disk = new Disk();
                        disk.setImage_id(wizardData.getImageId());
                        disk.setImage_storage_id(wizardData.getImageStorage().getId());
                        disk.setVolume_id(wizardData.getVolumeId());
                        disk.setBus(((CreateGuestData) wizard.getWizardData()).getDisk_drv());

                        ((CreateGuestData) wizard.getWizardData()).getDisks().add(disk);

                        refreshTable();

                        wizard.getNextButton().setDisable(!checkDisks());
                        if (wizard.getNextButton().isDisable()) {
                            wizard.getFinishButton().setDisable(true);
                        }
                    }
                }
            }
        });



        // Select path: unlike the create path, this refuses an image whose id already appears in
        // the disks list. For example, with a disk for image "a" already listed, choosing "a"
        // again leaves the list unchanged.
        selectButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                WizardDiskImageData wizardData = new WizardDiskImageData();
                selectDiskImageWizard(wizardData);

                Boolean duplicated = false;
                if (wizardData.getImage() != null) {

                    for (Disk disk : ((CreateGuestData) wizard.getWizardData()).getDisks()) {
                        // The loop keeps going after a match and does not break. Any single match
                        // is enough to block the add.
                        if (disk.getImage_id().equals(wizardData.getImage().getId())) {
                            duplicated = true;
                        }

                    }
                }


                if (wizardData.getImage() != null && !duplicated) {
                    Disk disk = new Disk();
                    disk.setImage_id(wizardData.getImage().getId());
                    disk.setImage_storage_id(wizardData.getImageStorage().getId());
                    disk.setVolume_id(wizardData.getVolumeId());
                    disk.setBus(((CreateGuestData) wizard.getWizardData()).getDisk_drv());

                    ((CreateGuestData) wizard.getWizardData()).getDisks().add(disk);

                    refreshTable();

                    wizard.getNextButton().setDisable(!checkDisks());
                    if (wizard.getNextButton().isDisable()) {
                        wizard.getFinishButton().setDisable(true);
                    }
                }
            }
        });

        // Adds an ENTER key path that repeats the select handler, including its duplicate check.
        selectButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(final KeyEvent t) {

                if (t.getCode().equals(KeyCode.ENTER)) {
                    WizardDiskImageData wizardData = new WizardDiskImageData();
                    selectDiskImageWizard(wizardData);

                    Boolean duplicated = false;
                    if (wizardData.getImage() != null) {

                        for (Disk disk : ((CreateGuestData) wizard.getWizardData()).getDisks()) {
                            if (disk.getImage_id().equals(wizardData.getImage().getId())) {
                                duplicated = true;
                            }

                        }
                    }


                    if (wizardData.getImage() != null && !duplicated) {
                        Disk disk = new Disk();
                        disk.setImage_id(wizardData.getImage().getId());
                        disk.setImage_storage_id(wizardData.getImageStorage().getId());
                        disk.setVolume_id(wizardData.getVolumeId());
                        disk.setBus(((CreateGuestData) wizard.getWizardData()).getDisk_drv());

                        ((CreateGuestData) wizard.getWizardData()).getDisks().add(disk);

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
                // Remove acts only on the table's selected row. With nothing selected the list,
                // the table and the buttons stay as they were.
                selected = tableView.getSelectionModel().getSelectedItem();
                if (selected != null) {
                    ((CreateGuestData) wizard.getWizardData()).getDisks().remove(selected);
                    refreshTable();
                    wizard.getNextButton().setDisable(!checkDisks());
                    if (wizard.getNextButton().isDisable()) {
                        wizard.getFinishButton().setDisable(true);
                    }
                }
            }
        });

        // Adds an ENTER key path that repeats the remove handler.
        removeButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(final KeyEvent t) {

                if (t.getCode().equals(KeyCode.ENTER)) {
                    selected = tableView.getSelectionModel().getSelectedItem();
                    if (selected != null) {
                        ((CreateGuestData) wizard.getWizardData()).getDisks().remove(selected);
                        refreshTable();
                        wizard.getNextButton().setDisable(!checkDisks());
                        if (wizard.getNextButton().isDisable()) {
                            wizard.getFinishButton().setDisable(true);
                        }
                    }
                }

            }
        });

        return root;
    }

    /**
     * Shows the create-image sub-wizard as a window-modal child of the wizard's owner. It returns
     * only after that window closes, so the caller can read wizardData right after this call.
     */
    public void createDiskImageWizard(WizardData wizardData) {
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(wizard.getOwner());
        newStage.setTitle("Create Disk Image Wizard");
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        newStage.setScene(new Scene(new CreateDiskImageWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_templateInfo"), wizardData), 800, 600));
        // showAndWait blocks this handler until the sub-wizard's stage closes. This is why the
        // caller's checks on wizardData see the finished result.
        newStage.showAndWait();
    }

    /**
     * Same modal pattern as createDiskImageWizard, but with the select-image wizard. The chosen
     * image object ends up in wizardData.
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
        newStage.setScene(new Scene(new SelectDiskImageWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_templateInfo"), wizardData), 800, 600));
        newStage.showAndWait();
    }

    /**
     * Recomputes Next from the current disks list each time the wizard calls this hook. Disks
     * added earlier therefore keep Next enabled when the user returns.
     */
    @Override
    public void nextLoadAction() {
        wizard.getNextButton().setDisable(!checkDisks());
    }

    /**
     * Returns true only when CreateGuestData holds at least one disk. This is the single rule
     * every handler on this page uses to enable Next.
     */
    public boolean checkDisks() {
        if (((CreateGuestData) wizard.getWizardData()).getDisks().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the columns, which read Disk properties by name through PropertyValueFactory. It
     * sorts rows by image id, ascending and ignoring case.
     */
    private void initTableView() {
        TableColumn<Disk, String> imageName =
                new PTableColumn<Disk, String>("Image");
        imageName.setCellValueFactory(new PropertyValueFactory<Disk, String>("image_id"));
        // Preferred widths are fractions of the table width. For a 840 px table they are 420, 210
        // and 200 px. The constrained resize policy below then fits the columns to the visible
        // width.
        imageName.prefWidthProperty().bind(tableView.widthProperty().divide(2));

        TableColumn<Disk, String> volume =
                new PTableColumn<Disk, String>("Volume");
        volume.setCellValueFactory(new PropertyValueFactory<Disk, String>("volume_id"));
        volume.prefWidthProperty().bind(tableView.widthProperty().divide(4));

        TableColumn<Disk, String> imageStorage =
                new PTableColumn<Disk, String>("Image Storage");
        imageStorage.setCellValueFactory(new PropertyValueFactory<Disk, String>("image_storage_id"));
        imageStorage.prefWidthProperty().bind(tableView.widthProperty().divide(4.2));

        // the bus column is built but not added to the table
        TableColumn<Disk, BusType> bus =
                new PTableColumn<Disk, BusType>("Disk controller");
        bus.setCellValueFactory(new PropertyValueFactory<Disk, BusType>("bus"));
        bus.prefWidthProperty().bind(tableView.widthProperty().divide(4.1));


        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // setAll replaces any columns that came from the FXML with exactly these three.
        tableView.getColumns().setAll(imageName, volume, imageStorage);

        // Clearing the sort order first ensures the image column is the only sort key.
        tableView.getSortOrder().clear();
        tableView.getSortOrder().add(imageName);
        imageName.setSortType(TableColumn.SortType.ASCENDING);
        imageName.setComparator(new StringCaseInsensitiveComparator());

    }

    /**
     * Rebuilds the table from the shared list on every change instead of editing rows one by one.
     * The table therefore always shows the list's current contents.
     */
    private void refreshTable() {
        tableView.getItems().clear();
        tableView.getItems().addAll(((CreateGuestData) wizard.getWizardData()).getDisks());
    }
}

/*
 * Lets the user build the list of disks for a guest in a guest wizard, shown as a table with three
 * buttons loaded from a shared FXML layout. The create and select buttons open a modal disk-image
 * wizard, read its result once it closes, and append a Disk entry to the disk list in the wizard's
 * CreateGuestData. The remove button deletes the selected row from that list. After each change
 * the table is rebuilt from the list and Next is enabled only while the list is non-empty. When
 * the wizard is a ModifyCloneWizard, a notice is laid over the content, and on page load the first
 * child of the page node is disabled while Next is enabled regardless of disks.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.util.IconManagement;
import es.sellenex.client.wizard.TableWithButtonsFxmlData;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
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

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class ModifyGuestDisksPage extends WizardPage
{

    private Button removeButton;
    private Button selectButton;
    private Button createButton;
    private TableView<TaskCreateGuest.Disk> tableView;
    /**
     * Row read from the table selection by the remove handlers; only those handlers write or read
     * it.
     */
    private TaskCreateGuest.Disk selected;

    public ModifyGuestDisksPage(final WizardDialog dialog)
    {
        super(dialog, "Select Disks ");

        // Next starts disabled; nextLoadAction and every list change re-evaluate it through
        // checkDisks.
        nextButton.setDisable(true);

    }

    @Override
    protected Parent getContent()
    {
        String fxmlFile = "/fxml/WizardTableWithButtons.fxml";
        FXMLLoader loader = new FXMLLoader();
        // Resources and location are both set, so keys and relative references inside the FXML
        // resolve even though the load below reads from a stream.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));

        // Starts as an empty Group, so a failed load logs the error instead of throwing
        // IOException out of this method.
        Parent content = new Group();
        try {
            content = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The FXML controller is kept in the inherited fxmlData field and cast to
        // TableWithButtonsFxmlData to reach its buttons and table.
        fxmlData = loader.getController();

        removeButton = ((TableWithButtonsFxmlData) fxmlData).getIzdaButton();
        selectButton = ((TableWithButtonsFxmlData) fxmlData).getCenterButton();
        createButton = ((TableWithButtonsFxmlData) fxmlData).getDchaButton();

        tableView = ((TableWithButtonsFxmlData) fxmlData).getTableView();

        // Must run after tableView is assigned, because the column widths bind to the table's
        // width.
        initTableView();

        removeButton.setText("Remove");
        selectButton.setText("Existing image");
        createButton.setText("New Image");

        createButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent actionEvent)
            {
                // A fresh data object per click; it is read only after the modal dialog has
                // closed.
                WizardDiskImageData wizardData = new WizardDiskImageData();
                createDiskImageWizard(wizardData);

                // A null or empty image id leaves the disk list unchanged, so closing the dialog
                // without a result adds nothing.
                if (wizardData.getImageId() != null && !"".equals(wizardData.getImageId())) {
                    TaskCreateGuest.Disk disk = new TaskCreateGuest.Disk();
                    disk.setImage_id(wizardData.getImageId());
                    disk.setImage_storage_id(wizardData.getImageStorage().getId());
                    disk.setVolume_id(wizardData.getVolumeId());
                    // The bus is copied from the guest-wide disk driver setting at the moment the
                    // disk is added.
                    disk.setBus(((CreateGuestData) wizard.getWizardData()).getDisk_drv());
                    ((CreateGuestData) wizard.getWizardData()).getDisks().add(disk);
                    refreshTable();
                    // Next follows checkDisks; Finish is only ever disabled here, never
                    // re-enabled. Example: with a disk list of one, Next is enabled and Finish is
                    // left as it was.
                    wizard.getNextButton().setDisable(!checkDisks());

                    if (wizard.getNextButton().isDisable()) {
                        wizard.getFinishButton().setDisable(true);
                    }
                }
            }
        });

        // KEY_PRESSED filter so that Enter on the focused button runs the same steps as a mouse
        // click.
        createButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(KeyEvent keyEvent)
            {
                if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                    WizardDiskImageData wizardData = new WizardDiskImageData();
                    createDiskImageWizard(wizardData);

                    if (wizardData.getImageId() != null && !"".equals(wizardData.getImageId())) {
                        TaskCreateGuest.Disk disk = new TaskCreateGuest.Disk();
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

        selectButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent actionEvent)
            {
                WizardDiskImageData wizardData = new WizardDiskImageData();
                // The current guest id is put into the selection data before the dialog opens.
                wizardData.setGuestId(((CreateGuestData) wizard.getWizardData()).getGuestId());
                selectDiskImageWizard(wizardData);

                // Scans every existing disk for the chosen image id. Example: disks with image ids
                // A and B; choosing B sets duplicated, so nothing is added.
                Boolean duplicated = false;
                if (wizardData.getImage() != null) {
                    for (TaskCreateGuest.Disk disk : ((CreateGuestData) wizard.getWizardData()).getDisks())
                        if (disk.getImage_id().equals(wizardData.getImage().getId())) {
                            duplicated = true;
                        }
                }

                // Adds only when an image was chosen and it is not already in the list; the new
                // disk takes its id from the chosen image object, not from getImageId.
                if ((wizardData.getImage() != null) && (!duplicated)) {
                    TaskCreateGuest.Disk disk = new TaskCreateGuest.Disk();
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
        selectButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(KeyEvent keyEvent)
            {
                if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                    WizardDiskImageData wizardData = new WizardDiskImageData();
                    wizardData.setGuestId(((CreateGuestData) wizard.getWizardData()).getGuestId());
                    selectDiskImageWizard(wizardData);

                    Boolean duplicated = false;
                    if (wizardData.getImage() != null) {
                        for (TaskCreateGuest.Disk disk : ((CreateGuestData) wizard.getWizardData()).getDisks())
                            if (disk.getImage_id().equals(wizardData.getImage().getId())) {
                                duplicated = true;
                            }
                    }

                    if ((wizardData.getImage() != null) && (!duplicated)) {
                        TaskCreateGuest.Disk disk = new TaskCreateGuest.Disk();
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

        removeButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent actionEvent)
            {
                // With no row selected this is null and the handler does nothing.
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

        removeButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(KeyEvent keyEvent)
            {
                if (keyEvent.getCode().equals(KeyCode.ENTER)) {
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

        // For clone wizards the notice label is added after the content, so the StackPane draws it
        // on top, centred over the table.
        if (wizard instanceof ModifyCloneWizard) {
            StackPane sp = new StackPane();
            sp.getChildren().add(content);
            Label alertLabel = new Label("Cloned guests disks can not be modified. \n\nA cloned guest inherits disk list from the original guest.");
            alertLabel.setTextAlignment(TextAlignment.CENTER);
            alertLabel.setStyle("-fx-font-size:14px;"
                + "-fx-font-weight:bold;"
                + "-fx-text-fill:#222221;");
            alertLabel.setWrapText(true);
            sp.getChildren().add(alertLabel);

            return sp;
        } else {
            return content;
        }
    }

    /**
     * Opens the create-disk-image wizard in a window-modal stage owned by the wizard's window.
     * showAndWait blocks until that stage closes, so the caller can read wizardData as soon as
     * this returns.
     */
    public void createDiskImageWizard(WizardData wizardData)
    {
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(wizard.getOwner());
        newStage.setTitle("Create Disk Image Wizard");
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>()
        {
            @Override
            public void handle(WindowEvent event)
            {
                // A close request only closes this stage; it does not touch wizardData.
                newStage.close();
            }
        });

        // The child wizard gets this stage, the guest template icon and the shared data object,
        // inside an 800 by 600 scene.
        newStage.setScene(new Scene(new CreateDiskImageWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_templateInfo"),
            wizardData), 800, 600));
        newStage.showAndWait();
    }

    /**
     * Same pattern as createDiskImageWizard, with the selection wizard; the caller reads the
     * chosen image and storage from wizardData after it returns.
     */
    public void selectDiskImageWizard(WizardData wizardData)
    {
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(wizard.getOwner());
        newStage.setTitle("Select Disk Image");
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>()
        {
            @Override
            public void handle(WindowEvent event)
            {
                newStage.close();
            }
        });

        newStage.setScene(new Scene(new SelectDiskImageWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_templateInfo"),
            wizardData), 800, 600));
        newStage.showAndWait();
    }

    @Override
    public void nextLoadAction()
    {
        // Rebuilds the rows each time the page is shown, so disks already in the guest data appear
        // before any button is used.
        refreshTable();
        if (wizard instanceof ModifyCloneWizard) {
            // Clone wizards disable the first child of the page node and enable Next even when the
            // list is empty.
            node.getChildrenUnmodifiable().get(0).setDisable(true);
            wizard.getNextButton().setDisable(false);
        } else {
            wizard.getNextButton().setDisable(!checkDisks());
        }
    }

    /**
     * True when the guest data holds at least one disk, false for an empty list.
     */
    public boolean checkDisks()
    {
        if (((CreateGuestData) wizard.getWizardData()).getDisks().isEmpty()) {
            return false;
        }
        return true;
    }

    private void initTableView()
    {
        // PropertyValueFactory finds the value by property name, so these strings must match the
        // Disk accessors for image_id, volume_id and image_storage_id.
        PTableColumn<TaskCreateGuest.Disk, String> imageName = new PTableColumn("Image");
        imageName.setCellValueFactory(new PropertyValueFactory("image_id"));
        // Preferred widths track the table width: one half, one quarter and 1/4.2. Example: an 840
        // px table gives 420, 210 and 200 px.
        imageName.prefWidthProperty().bind(tableView.widthProperty().divide(2));

        PTableColumn<TaskCreateGuest.Disk, String> volume = new PTableColumn("Volume");
        volume.setCellValueFactory(new PropertyValueFactory("volume_id"));
        volume.prefWidthProperty().bind(tableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.Disk, String> imageStorage = new PTableColumn("Image Storage");
        imageStorage.setCellValueFactory(new PropertyValueFactory("image_storage_id"));
        imageStorage.prefWidthProperty().bind(tableView.widthProperty().divide(4.2d));

        PTableColumn<TaskCreateGuest.Disk, BusType> bus = new PTableColumn("Disk controller");
        bus.prefWidthProperty().bind(tableView.widthProperty().divide(4.1d));

        // The constrained policy makes the visible columns fill the table width, so the bound
        // widths act as proportions.
        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // setAll replaces any columns the FXML defined with these three.
        tableView.getColumns().setAll(imageName, volume, imageStorage);
    }

    /**
     * Clears the rows and copies in the current disk list; each handler that changes the list
     * calls this afterwards, because the rows are filled by copying rather than by watching the
     * list.
     */
    private void refreshTable()
    {
        tableView.getItems().clear();
        tableView.getItems().addAll(((CreateGuestData) wizard.getWizardData()).getDisks());
    }

}

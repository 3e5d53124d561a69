/*
 * Wizard page for choosing disks from a direct storage and attaching them to the guest being built
 * or modified. getContent loads the combo-plus-two-tables layout and wires the combo so that each
 * storage chosen runs loadSelectTable, which fetches that storage's disks, and then refreshTable.
 * Ticking a free disk in the upper table adds a DirectDisk to the direct disk list in
 * GuestWizardData. refreshTable rebuilds the lower table from that same list. Unticking in either
 * table removes the disk from the list. nextLoadAction restores earlier choices for the modify
 * wizards, and all handlers share that wizard data list.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.ComboTableFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.DirectStorageInfo;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.data.StorageTree;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.tasks.guest.TaskCreateGuest.DirectDisk;
import es.nologin.javafx.components.PTableColumn;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;

public class GuestDSPage extends WizardPage {

    /**
     * Lower table, one always-ticked row per DirectDisk now in the wizard data.
     */
    private TableView<CheckBoxElement<DirectDisk>> directDisktableView;
    /**
     * Upper table listing every disk of the chosen direct storage.
     */
    private TableView<CheckBoxElement<DiskInfo>> selectTableView;
    private Label comboLabel;
    /**
     * Raw type; its items are the direct storage ids, read back as Strings by the listeners.
     */
    private ComboBox comboBox;
    /**
     * Set to true only while nextLoadAction restores the saved selection.
     */
    private Boolean nextLoad = false;

    public GuestDSPage(WizardDialog dialog) {
        super(dialog, "Select Direct Storage");
    }

    @Override
    protected Parent getContent() {

        String fxmlFile = "/fxml/WizardComboTable.fxml";

        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(this.getClass().getResource(fxmlFile));
        // Empty Group stays as the returned root if loading the FXML throws.
        Parent rootDialog = new Group();

        try {
            //Creamos la ventana de forma manual.  
            rootDialog = (Parent) loader.load(this.getClass().getResourceAsStream(fxmlFile));

        } catch (IOException ex) {
            log.error("Error", ex);
        }
        //Obtenemos el fxmlDataController de la ventana principal.
        fxmlData = (WizardFxmlData) loader.getController();

        comboBox = ((ComboTableFxmlData) fxmlData).getComboBox();
        comboLabel = ((ComboTableFxmlData) fxmlData).getComboLabel();
        directDisktableView = ((ComboTableFxmlData) fxmlData).getTableView();
        selectTableView = ((ComboTableFxmlData) fxmlData).getSelectTableView();

        comboLabel.setText("Select Direct Storage");

        initTableView();

        // The keys of the StorageTree direct storage map are the ids that loadSelectTable turns
        // into a DirectStorage.
        comboBox.getItems().addAll(StorageTree.getInstance().getDirectStorageObjects().keySet());

        // Every change of storage reloads the upper table first and then rebuilds the lower one,
        // so the lower table keeps disks from other storages.
        comboBox.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> selected, String oldValue, String newValue) {
                        loadSelectTable(newValue);
                        refreshTable();

                    }
                });
        return rootDialog;
    }

    @Override
    public void nextLoadAction() {

        // Only the modify and modify-clone wizards have earlier choices to restore.
        if (wizard instanceof ModifyCloneWizard || wizard instanceof ModifyGuestWizard) {

            nextLoad = true;

            if (!((GuestWizardData) wizard.getWizardData()).getDirectDisks().isEmpty()) {
                // Selecting the first saved disk's storage fires the combo listener, which runs
                // loadSelectTable and fills selectTableView before the loop below reads it.
                comboBox.getSelectionModel().select(((GuestWizardData) wizard.getWizardData()).getDirectDisks().get(0).getDirect_storage_id());

                for (CheckBoxElement<DiskInfo> s : selectTableView.getItems()) {
                    // Ticks rows whose volume id matches "direct:" plus the guest id, e.g. guest
                    // id 7 gives "direct:7", compared ignoring case.
                    if (s.getElement().getVolume_id().equalsIgnoreCase("direct:" + ((GuestWizardData) wizard.getWizardData()).getGuestId())) {
                        s.selectedProperty().setValue(true);
                    }
                }
            }

            refreshTable();
            nextLoad = false;

        }
    }

    private void initTableView() {

        //Tabla para seleccionar los disks
        PTableColumn<CheckBoxElement<DirectDisk>, String> diskName = new PTableColumn<>("Disk");
        // Each call wraps the current getter value in a fresh property, so a cell shows a changed
        // value only after refreshTable rebuilds the rows.
        diskName.setCellValueFactory(
                (TableColumn.CellDataFeatures<CheckBoxElement<DirectDisk>, String> features) -> {
                    return new SimpleObjectProperty<>(features.getValue().getElement().getPhysical_disk_id());
                });
        // Three columns at one third of the width each, plus a 5% check column, under the
        // constrained resize policy.
        diskName.prefWidthProperty().bind(directDisktableView.widthProperty().divide(3));

        PTableColumn<CheckBoxElement<DirectDisk>, String> directStorage = new PTableColumn<>("Direct Storage");
        directStorage.setCellValueFactory(
                (TableColumn.CellDataFeatures<CheckBoxElement<DirectDisk>, String> features) -> {
                    return new SimpleObjectProperty<>(features.getValue().getElement().getDirect_storage_id());
                });
        directStorage.prefWidthProperty().bind(directDisktableView.widthProperty().divide(3));

        //ComboBox para seleccionar BUS.
        PTableColumn<CheckBoxElement<DirectDisk>, ComboBox<BusType>> bus = new PTableColumn<>("Disk controller");
        bus.setCellValueFactory(
                (TableColumn.CellDataFeatures<CheckBoxElement<DirectDisk>, ComboBox<BusType>> features) -> {
                    // A new combo is built every time the cell value is requested. Its listener
                    // writes the chosen bus straight back into the DirectDisk.
                    ComboBox<BusType> combo = new ComboBox<>();
                    combo.getSelectionModel().selectedItemProperty().addListener(
                            (ObservableValue<? extends BusType> ov, BusType oldBus, BusType newBus) -> {
                                ((DirectDisk) features.getValue().getElement()).setBus(newBus);
                            });

                    // The listener is added before the preselect below, so selecting the saved bus
                    // only writes the same value back.
                    combo.getItems().addAll(BusType.values());
                    // A disk with no bus leaves the combo with nothing selected.
                    if (features.getValue().getElement().getBus() != null) {
                        combo.getSelectionModel().select(features.getValue().getElement().getBus());
                    }

                    return new SimpleObjectProperty<>(combo);
                });
        bus.prefWidthProperty().bind(directDisktableView.widthProperty().divide(3));

        //Columna CheckBox
        PTableColumn<CheckBoxElement<DirectDisk>, Boolean> checkColumn = new PTableColumn<>("");
        checkColumn.setCellValueFactory(
                (TableColumn.CellDataFeatures<CheckBoxElement<DirectDisk>, Boolean> features) -> {
                    // Returns the element's own property, so toggling the checkbox runs the
                    // listener attached in refreshTable.
                    return features.getValue().selectedProperty();
                });
        checkColumn.setPercentageWidth(0.05);

        checkColumn.setCellFactory(CheckBoxTableCell.forTableColumn(checkColumn));

        //Agregamos las columnas a la tabla.
        directDisktableView.setEditable(true);

        directDisktableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        directDisktableView.getColumns().setAll(checkColumn, diskName, directStorage, bus);

        selectTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        //Creacion de tabla select
        PTableColumn<CheckBoxElement<DiskInfo>, Boolean> selectColumn = new PTableColumn<>("");
        selectColumn.setCellValueFactory(
                (TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, Boolean> features) -> {
                    // Only disks with an empty volume id get a selected property. Rows already
                    // holding a volume have no property bound to their checkbox.
                    if (features.getValue().getElement().getVolume_id().isEmpty()) {
                        return features.getValue().selectedProperty();
                    } else {
                        return null;
                    }
                });
        selectColumn.setPercentageWidth(0.05);

        PTableColumn<CheckBoxElement<DiskInfo>, String> disk = new PTableColumn<>("Disk");
        disk.setCellValueFactory(
                (TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> features) -> {
                    return new SimpleObjectProperty<>(features.getValue().getElement().getPhysical_disk_id());
                });
        // Column percentages add up to 0.97 of the table width.
        disk.setPercentageWidth(0.32);

        PTableColumn<CheckBoxElement<DiskInfo>, String> productNumber = new PTableColumn<>("Product Number");
        productNumber.setCellValueFactory(
                (TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> features) -> {
                    return new SimpleObjectProperty<>(features.getValue().getElement().getProduct_number());
                });
        productNumber.setPercentageWidth(0.3);

        PTableColumn<CheckBoxElement<DiskInfo>, String> hostDevice = new PTableColumn<>("Host Device");
        hostDevice.setCellValueFactory(
                (TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> features) -> {
                    return new SimpleObjectProperty<>(features.getValue().getElement().getHost_device());
                });
        hostDevice.setPercentageWidth(0.15);

        PTableColumn<CheckBoxElement<DiskInfo>, String> volume = new PTableColumn<>("Volume");
        volume.setCellValueFactory(
                (TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> features) -> {
                    return new SimpleObjectProperty<>(features.getValue().getElement().getVolume_id());
                });
        volume.setPercentageWidth(0.15);

        selectColumn.setCellFactory(CheckBoxTableCell.forTableColumn(selectColumn));

        selectTableView.setEditable(true);
        selectColumn.setEditable(true);

        selectTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        selectTableView.getColumns().setAll(selectColumn, disk, productNumber, hostDevice, volume);

        // Rows are sorted by disk id in ascending order, ignoring case.
        selectTableView.getSortOrder().clear();
        selectTableView.getSortOrder().add(disk);
        disk.setSortType(TableColumn.SortType.ASCENDING);
        disk.setComparator(new StringCaseInsensitiveComparator());

    }

    /**
     * Loads the disks of the selected direct storage into the select table.
     *
     * @param newValue
     */
    private void loadSelectTable(String newValue) {

        // The combo value is used directly as the DirectStorage identifier.
        DirectStorage ds = new DirectStorage(newValue);

        try {
            // Cleared before the fetch, so if the manager call fails the table stays empty.
            selectTableView.getItems().clear();

            DirectStorageInfo info = DataWarehouse.getInstance().getDirectStorageInfoFromManager(ds);

            //Obtener el listado de DirectDisk y dejarlo de la siguente forma:
            // Clave physical_disk_id y el disco entero.
            Map<String, DirectDisk> directDisks = new HashMap<>();

            // Index of the disks already chosen, keyed by physical disk id. With duplicate ids,
            // the last disk wins.
            for (DirectDisk aux : ((GuestWizardData) wizard.getWizardData()).getDirectDisks()) {
                directDisks.put(aux.getPhysical_disk_id(), aux);
            }

            for (DiskInfo diskInfo : info.getDisks()) {
                final CheckBoxElement<DiskInfo> checkBoxElement = new CheckBoxElement<>(diskInfo);
                if (diskInfo.getVolume_id().isEmpty()) {
                    // Only free disks can be toggled into or out of the wizard data.
                    checkBoxElement.selectedProperty().addListener(
                            new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {

                                    // Rebuilt on every toggle because the list may have changed
                                    // since the table was loaded.
                                    Map<String, DirectDisk> directDisks = new HashMap<>();

                                    for(DirectDisk aux:((GuestWizardData) wizard.getWizardData()).getDirectDisks()) {
                                        directDisks.put(aux.getPhysical_disk_id(), aux);
                                    }

                                    if (newValue) {
                                        // Adds a disk only once. Its bus defaults to the wizard's
                                        // disk_drv value and its storage id is the storage
                                        // selected in the combo at that moment.
                                        if(!directDisks.containsKey(checkBoxElement.getElement().getPhysical_disk_id())) {
                                            DirectDisk directDisk = new DirectDisk();
                                            directDisk.setBus(((GuestWizardData) wizard.getWizardData()).getDisk_drv());
                                            directDisk.setDirect_storage_id((String) comboBox.getSelectionModel().getSelectedItem());
                                            directDisk.setPhysical_disk_id(checkBoxElement.getElement().getPhysical_disk_id());
                                            ((GuestWizardData) wizard.getWizardData()).getDirectDisks().add(directDisk);
                                        }

                                    } else {
                                        ((GuestWizardData) wizard.getWizardData()).getDirectDisks().remove(directDisks.get(checkBoxElement.getElement().getPhysical_disk_id()));
                                    }

                                    // Every toggle, on or off, ends by rebuilding the lower table.
                                    refreshTable();
                                }
                            }
                    );

                    // The listener is attached first, so this restore fires it. The disk is
                    // already in the list, so nothing is added twice, and the lower table is
                    // rebuilt.
                    if(directDisks.containsKey(checkBoxElement.getElement().getPhysical_disk_id())) {
                        checkBoxElement.selectedProperty().setValue(true);
                    }
                }
                // Rows with a volume are still listed, just without a listener.
                selectTableView.getItems().add(checkBoxElement);
            }

        } catch (SeldenorException ex) {
            log.error("Could not get fileList for direct storage");
        }

    }

    /**
     * Rebuilds the direct disk table from the disks in the wizard data.
     */
    private void refreshTable() {

        // Rebuilt from scratch on each call, so rows always mirror the current list.
        directDisktableView.getItems().clear();

        for (DirectDisk item : ((GuestWizardData)wizard.getWizardData()).getDirectDisks()) {
            final CheckBoxElement<DirectDisk> checkBoxElement = new CheckBoxElement<>(item);
            // Set to true before the listener is attached, so building a row never fires it.
            checkBoxElement.selectedProperty().setValue(true);
            checkBoxElement.selectedProperty().addListener(
                    new ChangeListener<Boolean>() {
                        @Override
                        public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                            // Only unticking matters here. A row ticked again does nothing, and
                            // the rebuild below drops the row anyway.
                            if (!t1) {
                                ((GuestWizardData)wizard.getWizardData()).getDirectDisks().remove(checkBoxElement.getElement());
                                // Unticking the matching upper row runs that row's own listener,
                                // which triggers one more rebuild.
                                for (CheckBoxElement<DiskInfo> checkDiskInfo : selectTableView.getItems()) {
                                    if (checkDiskInfo.getElement().getPhysical_disk_id().equals(checkBoxElement.getElement().getPhysical_disk_id())) {
                                        checkDiskInfo.selectedProperty().setValue(false);
                                    }
                                }
                                refreshTable();
                            }
                        }
                    }
            );

            directDisktableView.getItems().add(checkBoxElement);
        }
    }
}

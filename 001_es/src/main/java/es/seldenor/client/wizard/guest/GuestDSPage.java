/*
 * Lets a wizard user pick disks from a direct storage and attach them to the guest being built or
 * modified. The combo box lists direct storage ids. Choosing one fetches that storage's disks into
 * the upper table, and ticking a disk there adds or removes a TaskCreateGuest.DirectDisk in the
 * GuestWizardData direct-disk list. That list is the shared state: refreshTable rebuilds the lower
 * table from it each time, and unticking a lower row removes the entry and clears the matching
 * upper tick. getContent must run before nextLoadAction, which preselects the existing storage and
 * disks in the modify wizards.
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
import es.seldenor.client.tasks.guest.TaskCreateGuest;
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

/**
 * Wizard page whose two tables are both views over the direct-disk list held in the wizard data.
 */
public class GuestDSPage extends WizardPage {

    /**
     * Lower table: one ticked row per direct disk currently in the wizard data, with an editable
     * bus column.
     */
    private TableView<CheckBoxElement<TaskCreateGuest.DirectDisk>> directDisktableView;
    /**
     * Upper table: the disks reported by the storage chosen in the combo box.
     */
    private TableView<CheckBoxElement<DiskInfo>> selectTableView;
    private Label comboLabel;
    private ComboBox comboBox;
    private Boolean nextLoad = false;

    public GuestDSPage(WizardDialog dialog) {
        super(dialog, "Select Direct Storage");
    }

    @Override
    protected Parent getContent() {

        String fxmlFile = "/fxml/WizardComboTable.fxml";
        FXMLLoader loader = new FXMLLoader();

        // Text in the FXML is resolved from the seldenor bundle for the default locale.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));

        loader.setLocation(getClass().getResource(fxmlFile));

        // Starts as an empty Group that a successful load replaces; on IOException the error is
        // only logged.
        Parent table = new Group();

        try {
            table = loader.load(getClass().getResourceAsStream(fxmlFile));

        } catch (IOException ex) {
            log.error("Error", ex);
        }

        // The controller of WizardComboTable.fxml is cast to ComboTableFxmlData by the four reads
        // below, which take its combo box, label and both tables.
        fxmlData = loader.<WizardFxmlData>getController();        

        comboBox = ((ComboTableFxmlData) fxmlData).getComboBox();
        comboLabel = ((ComboTableFxmlData) fxmlData).getComboLabel();
        directDisktableView = ((ComboTableFxmlData) fxmlData).getTableView();
        selectTableView = ((ComboTableFxmlData) fxmlData).getSelectTableView();

        comboLabel.setText("Select Direct Storage");

        // Runs after the table references above are assigned, since initTableView binds column
        // widths to directDisktableView.
        initTableView();

        // The items are the key set of the storage tree's direct storage map, so each entry is a
        // direct storage id.
        comboBox.getItems().addAll(StorageTree.getInstance().getDirectStorageObjects().keySet());

        // A new selection (t1) reloads the upper table for that storage, then rebuilds the lower
        // table from the wizard data.
        comboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> selected, String t, String t1) {
                loadSelectTable(t1);
                refreshTable();
            }
        });

        return table;
    }

    @Override
    public void nextLoadAction() {

        // Only the modify wizards preload an existing configuration; other wizards leave the page
        // as getContent built it.
        if (wizard instanceof ModifyCloneWizard || wizard instanceof ModifyGuestWizard) {
            nextLoad = true;

            if (!((GuestWizardData) wizard.getWizardData()).getDirectDisks().isEmpty()) {
                // Selecting the storage id of the first direct disk fires the combo listener,
                // which loads that storage's disks into selectTableView before the loop below
                // reads them.
                comboBox.getSelectionModel().select(((GuestWizardData) wizard.getWizardData()).getDirectDisks().get(0).getDirect_storage_id());
                // A disk whose volume id equals "direct:" plus the guest id is marked ticked; for
                // a guest id of 7 that is volume "direct:7". These rows have a non-empty volume,
                // so they carry no change listener, and ticking them does not touch the wizard
                // data.
                for (CheckBoxElement<DiskInfo> element : selectTableView.getItems()) {
                    if (element.getElement().getVolume_id().equalsIgnoreCase("direct:" + ((GuestWizardData) wizard.getWizardData()).getGuestId())) {
                        element.selectedProperty().setValue(true);
                    }
                }
            }
            refreshTable();
            nextLoad = false;
        }
    }

    @SuppressWarnings({"unchecked", "unchecked"})
    private void initTableView() {

        // Each of the three data columns below is bound to a third of the lower table's width.
        PTableColumn<CheckBoxElement<TaskCreateGuest.DirectDisk>, String> diskName = new PTableColumn<>("Disk");
        diskName.setCellValueFactory((param) -> new SimpleObjectProperty(((TaskCreateGuest.DirectDisk) param.getValue().getElement()).getPhysical_disk_id()));
        diskName.prefWidthProperty().bind(directDisktableView.widthProperty().divide(3));

        PTableColumn<CheckBoxElement<TaskCreateGuest.DirectDisk>, String> directStorage = new PTableColumn<>("Direct Storage");
        directStorage.setCellValueFactory((param) -> new SimpleObjectProperty(((TaskCreateGuest.DirectDisk) param.getValue().getElement()).getDirect_storage_id()));
        directStorage.prefWidthProperty().bind(directDisktableView.widthProperty().divide(3));

        PTableColumn<CheckBoxElement<TaskCreateGuest.DirectDisk>, ComboBox<BusType>> bus = new PTableColumn<>("Disk controller");
        // A fresh ComboBox is built each time the cell value is requested. Its listener is added
        // before the stored bus is preselected, so any pick writes the chosen BusType straight
        // into the DirectDisk. A null bus leaves the combo empty.
        bus.setCellValueFactory((param) -> {
            ComboBox combo = new ComboBox();
            combo.getSelectionModel().selectedItemProperty().addListener((observable, lastValue, currentValue) -> ((TaskCreateGuest.DirectDisk) param.getValue().getElement()).setBus((BusType) currentValue));
            combo.getItems().addAll(BusType.values());
            if (((TaskCreateGuest.DirectDisk) param.getValue().getElement()).getBus() != null) {
                combo.getSelectionModel().select(((TaskCreateGuest.DirectDisk) param.getValue().getElement()).getBus());
            }
            return new SimpleObjectProperty(combo);
        });
        bus.prefWidthProperty().bind(directDisktableView.widthProperty().divide(3));

        // refreshTable creates these rows ticked; unticking one is what removes the disk from the
        // wizard data.
        PTableColumn<CheckBoxElement<TaskCreateGuest.DirectDisk>, Boolean> directSelected = new PTableColumn("");
        directSelected.setCellValueFactory(param -> param.getValue().selectedProperty());
        directSelected.setPercentageWidth(0.05);
        directSelected.setCellFactory(CheckBoxTableCell.forTableColumn(directSelected));

        directDisktableView.setEditable(true);
        directDisktableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        directDisktableView.getColumns().setAll(directSelected, diskName, directStorage, bus);

        selectTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        PTableColumn<CheckBoxElement<DiskInfo>, Boolean> selected = new PTableColumn("");
        // Only disks with an empty volume id get a checkbox value. Returning null for the rest
        // leaves their cells without a bound tick box, so disks that already belong to a volume
        // cannot be picked.
        selected.setCellValueFactory((param) -> {
            if (param.getValue().getElement().getVolume_id().isEmpty()) {
                return param.getValue().selectedProperty();
            } else {
                return null;
            }
        });
        // The five percentage widths add up to 0.97 of the table width.
        selected.setPercentageWidth(0.05);

        PTableColumn<CheckBoxElement<DiskInfo>, String> disk = new PTableColumn("Disk");
        disk.setCellValueFactory((param) -> new SimpleObjectProperty(param.getValue().getElement().getPhysical_disk_id()));
        disk.setPercentageWidth(0.32);

        PTableColumn<CheckBoxElement<DiskInfo>, String> productNumber = new PTableColumn("Product Number");
        productNumber.setCellValueFactory((param) -> new SimpleObjectProperty(param.getValue().getElement().getProduct_number()));
        productNumber.setPercentageWidth(0.3);

        PTableColumn<CheckBoxElement<DiskInfo>, String> hostDevice = new PTableColumn("Host Device");
        hostDevice.setCellValueFactory((param) -> new SimpleObjectProperty(param.getValue().getElement().getHost_device()));
        hostDevice.setPercentageWidth(0.15);

        PTableColumn<CheckBoxElement<DiskInfo>, String> volume = new PTableColumn("Volume");
        volume.setCellValueFactory((param) -> new SimpleObjectProperty(param.getValue().getElement().getVolume_id()));
        volume.setPercentageWidth(0.15);

        selected.setCellFactory(CheckBoxTableCell.forTableColumn(selected));

        selectTableView.setEditable(true);
        selected.setEditable(true);
        selectTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        selectTableView.getColumns().setAll(selected, disk, productNumber, hostDevice, volume);
        // Rows are sorted by disk id in ascending order, compared case-insensitively.
        selectTableView.getSortOrder().clear();
        selectTableView.getSortOrder().add(disk);
        disk.setSortType(TableColumn.SortType.ASCENDING);
        disk.setComparator(new StringCaseInsensitiveComparator());
    }

    /**
     * Clears and refills the upper table for direct storage t1. Disks already in the wizard data
     * are indexed by physical disk id so that their rows can be pre-ticked. If the manager call
     * throws SeldenorException, the error is logged and the table stays empty.
     */
    private void loadSelectTable(String t1) {

        DirectStorage ds = new DirectStorage(t1);
        try {
            selectTableView.getItems().clear();
            DirectStorageInfo info = DataWarehouse.getInstance().getDirectStorageInfoFromManager(ds);
            Map<String, TaskCreateGuest.DirectDisk> directDisks = new HashMap();
            for (TaskCreateGuest.DirectDisk aux : ((GuestWizardData) wizard.getWizardData()).getDirectDisks()) {
                directDisks.put(aux.getPhysical_disk_id(), aux);
            }
            for (DiskInfo diskInfo : info.getDisks()) {
                CheckBoxElement<DiskInfo> element;

                element = new CheckBoxElement(diskInfo);
                // Only disks without a volume id become selectable, matching the checkbox column's
                // cell value factory.
                if (diskInfo.getVolume_id().isEmpty()) {
                    element.selectedProperty().addListener(new ChangeListener<Boolean>() {
                        @Override
                        public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                            // The map is rebuilt on each change instead of reusing the outer one,
                            // because the wizard data list may have changed since the table was
                            // loaded.
                            Map<String, TaskCreateGuest.DirectDisk> directDisks = new HashMap();
                            for (TaskCreateGuest.DirectDisk aux : ((GuestWizardData) wizard.getWizardData()).getDirectDisks()) {
                                directDisks.put(aux.getPhysical_disk_id(), aux);
                            }
                            // Ticking adds a DirectDisk only if that physical disk id is not
                            // present yet. The new entry uses the guest's disk driver as its
                            // initial bus and the currently selected storage id. Unticking removes
                            // the entry looked up by physical disk id.
                            if (t1) {
                                if (!directDisks.containsKey(element.getElement().getPhysical_disk_id())) {
                                    TaskCreateGuest.DirectDisk directDisk = new TaskCreateGuest.DirectDisk();
                                    directDisk.setBus(((GuestWizardData) wizard.getWizardData()).getDisk_drv());
                                    directDisk.setDirect_storage_id((String) comboBox.getSelectionModel().getSelectedItem());
                                    directDisk.setPhysical_disk_id(element.getElement().getPhysical_disk_id());
                                    ((GuestWizardData) wizard.getWizardData()).getDirectDisks().add(directDisk);
                                }
                            } else {
                                ((GuestWizardData) wizard.getWizardData()).getDirectDisks().remove(directDisks.get(element.getElement().getPhysical_disk_id()));
                            }
                            refreshTable();
                        }
                    });
                    // This runs after the listener is attached, so it fires it. The disk is
                    // already in the map, so nothing is added and only refreshTable runs.
                    if (directDisks.containsKey(element.getElement().getPhysical_disk_id())) {
                        element.selectedProperty().setValue(true);
                    }
                }
                selectTableView.getItems().add(element);
            }

        } catch (SeldenorException ex) {
            log.error("Could not get fileList for direct storage");
        }
    }

    /**
     * Rebuilds the lower table from scratch, one ticked row per DirectDisk in the wizard data, so
     * row order follows that list.
     */
    private void refreshTable() {
        directDisktableView.getItems().clear();
        for (TaskCreateGuest.DirectDisk item : ((GuestWizardData) wizard.getWizardData()).getDirectDisks()) {
            CheckBoxElement<TaskCreateGuest.DirectDisk> checkBoxElement;
            checkBoxElement = new CheckBoxElement(item);
            // Set to true before the listener is attached, so the initial tick does not fire it.
            checkBoxElement.selectedProperty().setValue(true);
            checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                    // Unticking removes this entry, then clears the tick on any upper row with the
                    // same physical disk id. That fires the upper row's listener, if it has one,
                    // which has nothing left to remove and rebuilds this table, as does the call
                    // that follows.
                    if (!t1) {
                        ((GuestWizardData) wizard.getWizardData()).getDirectDisks().remove(checkBoxElement.getElement());
                        for (CheckBoxElement<DiskInfo> checkDiskInfo : selectTableView.getItems()) {
                            if (checkDiskInfo.getElement().getPhysical_disk_id().equals(checkBoxElement.getElement().getPhysical_disk_id())) {
                                checkDiskInfo.selectedProperty().setValue(false);
                            }
                        }
                        refreshTable();
                    };
                }
            });
            directDisktableView.getItems().add(checkBoxElement);
        }
    }
}

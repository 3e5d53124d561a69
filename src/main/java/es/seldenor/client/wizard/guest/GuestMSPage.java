/*
 * Lets the user pick a media storage from a combo box and tick image files on it, which fills the
 * wizard data's shared list of `TaskCreateGuest.Iso` entries. Choosing a storage fetches its file
 * list from the manager server as JSON, puts one checkbox row per file in `selectTableView`, and
 * rebuilds `isosTableView` from the iso list. Ticking a file adds an iso and unticking removes it.
 * Unticking a row in `isosTableView` removes that iso and unticks the matching file row.
 * `getContent` must run before `nextLoadAction`, because it is what assigns the combo box and both
 * tables.
 */
package es.seldenor.client.wizard.guest;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.ComboTableFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.MediaStorageInfo;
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class GuestMSPage extends WizardPage {

    private TableView<CheckBoxElement<TaskCreateGuest.Iso>> isosTableView;
    private TableView<CheckBoxElement<FileInfo>> selectTableView;
    private Label comboLabel;
    private ComboBox comboBox;
    private Boolean nextLoad = false;

    public GuestMSPage(WizardDialog wizard) {
        super(wizard, "Select Media Image ");
    }

    @Override
    protected Parent getContent() {

        String fxmlFile = "/fxml/WizardComboTable.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));

        // Starting with an empty `Group` means an `IOException` during loading yields an empty
        // page rather than null.
        Parent rv = new Group();
        try {
            rv = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        // The FXML's controller must be a `ComboTableFxmlData`, since the next four lines cast it
        // to reach the combo box, label and both tables.
        fxmlData = (WizardFxmlData) loader.getController();

        comboBox = ((ComboTableFxmlData) fxmlData).getComboBox();
        comboLabel = ((ComboTableFxmlData) fxmlData).getComboLabel();
        isosTableView = ((ComboTableFxmlData) fxmlData).getTableView();
        selectTableView = ((ComboTableFxmlData) fxmlData).getSelectTableView();

        comboLabel.setText("Select Media Storage");

        initTableView();

        // The combo items are the keys of the media storage map, and a selected key is used as the
        // storage id in `loadSelectTable` and in new isos.
        comboBox.getItems().addAll(StorageTree.getInstance().getMediaStorageObjects().keySet());

        // Each change of storage first reloads the file table, then rebuilds the iso table from
        // the shared iso list.
        comboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> selected, String oldValue,
                    String newValue) {
                loadSelectTable(newValue);
                refreshTable();
            }
        });

        return rv;
    }

    @Override
    public void nextLoadAction() {
        // Only the modify wizards start with existing isos. Selecting the first iso's storage id
        // fires the combo listener, which loads that storage's files before the loop below runs.
        // If that storage is already selected, no change event fires and the current rows are
        // kept. Isos on other storages stay listed in `isosTableView` but have no file row shown.
        if (wizard instanceof ModifyCloneWizard || wizard instanceof ModifyGuestWizard) {
            nextLoad = true;
            if (!((GuestWizardData) wizard.getWizardData()).getIsos().isEmpty()) {

                comboBox.getSelectionModel().
                        select(((GuestWizardData) wizard.getWizardData()).getIsos().get(0)
                                .getMedia_storage_id());

                for (final CheckBoxElement<FileInfo> element : selectTableView.getItems()) {
                    for (TaskCreateGuest.Iso iso : ((GuestWizardData) wizard.getWizardData()).getIsos()) {
                        if (element.getElement().getFilepath().equals(iso.getFilename())) {
                            element.selectedProperty().setValue(true);
                        }
                    }
                }
            }
            nextLoad = false;
            refreshTable();
        }
        // Since `checkInfo` always returns true, this always enables the Next button.
        wizard.getNextButton().setDisable(!checkInfo());
    }

    /**
     * This page never blocks moving on: any iso list, including an empty one, is accepted.
     */
    public boolean checkInfo() {
        return true;
    }

    private void initTableView() {
        PTableColumn<CheckBoxElement<TaskCreateGuest.Iso>, String> fileName = new PTableColumn("File");
        fileName.setCellValueFactory(cellData -> new SimpleObjectProperty(cellData.getValue()
                .getElement().getFilename()));
        fileName.setPercentageWidth(0.75);

        PTableColumn<CheckBoxElement<TaskCreateGuest.Iso>, String> mediaStorage = new PTableColumn("Media Storage");
        mediaStorage.setCellValueFactory(cellData -> new SimpleObjectProperty(cellData.getValue()
                .getElement().getMedia_storage_id()));
        mediaStorage.setPercentageWidth(0.25);

        PTableColumn<CheckBoxElement<TaskCreateGuest.Iso>, BusType> bus = new PTableColumn("Disk controller");
        bus.setCellValueFactory(new PropertyValueFactory("bus"));
        bus.prefWidthProperty().bind(isosTableView.widthProperty().divide(4.1));

        PTableColumn<CheckBoxElement<TaskCreateGuest.Iso>, Boolean> isoSelected = new PTableColumn<>("");
        isoSelected.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<TaskCreateGuest.Iso>, Boolean>, ObservableValue<Boolean>>() {
            @Override
            public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<CheckBoxElement<TaskCreateGuest.Iso>, Boolean> cellData) {
                return cellData.getValue().selectedProperty();
            }
        });
        isoSelected.setPercentageWidth(0.05);
        isoSelected.setCellFactory(CheckBoxTableCell.forTableColumn(isoSelected));

        // The constrained resize policy shares width among the listed columns, and sorting starts
        // ascending by file name with a case-insensitive comparator.
        isosTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        isosTableView.getColumns().setAll(isoSelected, fileName, mediaStorage);

        isosTableView.getSortOrder().clear();
        isosTableView.getSortOrder().add(fileName);
        isosTableView.setEditable(true);
        fileName.setSortType(TableColumn.SortType.ASCENDING);
        fileName.setComparator(new StringCaseInsensitiveComparator());

        // Table for selecting files of the media storage
        PTableColumn<CheckBoxElement<FileInfo>, Boolean> fileSelected = new PTableColumn<>("");
        fileSelected.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Boolean>, ObservableValue<Boolean>>() {
            @Override
            public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Boolean> cellData) {
                return cellData.getValue().selectedProperty();
            }
        });
        fileSelected.setPercentageWidth(0.05);

        PTableColumn<CheckBoxElement<FileInfo>, String> file = new PTableColumn("File");
        file.setCellValueFactory(cellData -> new SimpleObjectProperty(cellData.getValue().getElement().getFilepath()));
        file.setPercentageWidth(0.75);

        PTableColumn<CheckBoxElement<FileInfo>, Long> size = new PTableColumn("Size (Mb)");
        size.setCellValueFactory(cellData
                -> new SimpleObjectProperty(cellData.getValue().getElement().getSize()));
        size.setPercentageWidth(0.17);

        fileSelected.setCellFactory(CheckBoxTableCell.forTableColumn(fileSelected));
        selectTableView.setEditable(true);
        fileSelected.setEditable(true);

        selectTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        selectTableView.getColumns().setAll(fileSelected, file, size);

        selectTableView.getSortOrder().clear();
        selectTableView.getSortOrder().add(file);
        file.setSortType(TableColumn.SortType.ASCENDING);
        file.setComparator(new StringCaseInsensitiveComparator());

    }

    /**
     * The first column of the current sort order and its direction are saved before the rows are
     * cleared, then reapplied after the new rows are added. This keeps the user's sort across
     * storage changes.
     */
    private void loadSelectTable(String newValue) {

        MediaStorage ms = new MediaStorage(newValue);
        TableColumn sortColumn = null;
        TableColumn.SortType sortTypeColumn = null;

        try {
            if (selectTableView.getSortOrder().size() > 0) {
                sortColumn = (TableColumn) selectTableView.getSortOrder().get(0);
                sortTypeColumn = sortColumn.getSortType();
            }
            selectTableView.getItems().clear();
            // A SeldenorException here skips the rest and leaves the table empty, with the sort not
            // restored.
            final MediaStorageInfo info = getMediaStorageInfoFromManager(ms);
            // A null file list leaves the table empty but still restores the sort.
            if (info.getFile_list() != null) {
                // Index the current isos by filename
                Map<String, TaskCreateGuest.Iso> isoList = new HashMap<>();
                for (TaskCreateGuest.Iso aux : ((GuestWizardData) wizard.getWizardData())
                        .getIsos()) {
                    isoList.put(aux.getFilename(), aux);
                }

                for (FileInfo fileInfo : info.getFile_list()) {
                    final CheckBoxElement<FileInfo> checkBoxElement = new CheckBoxElement(fileInfo);
                    // The listener is attached before the preselection below, so preselecting a
                    // row fires it. It then finds the path already in the list, adds nothing, and
                    // only calls `refreshTable`.
                    checkBoxElement.selectedProperty().addListener(
                            new ChangeListener<Boolean>() {
                        @Override
                        public void changed(ObservableValue<? extends Boolean> observableValue,
                                Boolean oldValue, Boolean newValue) {
                            // The map is rebuilt on every change, because the iso list may have
                            // changed since the table was loaded.
                            Map<String, TaskCreateGuest.Iso> isoList = new HashMap<>();
                            for (TaskCreateGuest.Iso aux : ((GuestWizardData) wizard.getWizardData()).getIsos()) {
                                isoList.put(aux.getFilename(), aux);
                            }
                            // A new iso gets an `ide` bus and the storage id currently selected in
                            // the combo box. The `containsKey` check keeps a path from being added
                            // twice.
                            if (newValue) {
                                if (!isoList.containsKey(checkBoxElement.getElement().getFilepath())) {
                                    TaskCreateGuest.Iso iso = new TaskCreateGuest.Iso();
                                    iso.setBus(BusType.ide);
                                    iso.setFilename(checkBoxElement.getElement().getFilepath());
                                    iso.setMedia_storage_id((String) comboBox.getSelectionModel().getSelectedItem());
                                    ((GuestWizardData) wizard.getWizardData()).getIsos().add(iso);
                                }
                            } else {
                                ((GuestWizardData) wizard.getWizardData()).getIsos().
                                        remove(isoList.get(checkBoxElement.getElement().getFilepath()));
                            }
                            // This rebuilds the lower table so it matches the iso list after the
                            // add or remove.
                            refreshTable();
                        }
                    }
                    );
                    // Preselect files already in the iso list
                    if (isoList.containsKey(checkBoxElement.getElement().getFilepath())) {
                        // Matching is exact and case-sensitive here, as in nextLoadAction.
                        checkBoxElement.selectedProperty().setValue(true);
                    }

                    selectTableView.getItems().add(checkBoxElement);
                }
            }
            // `setSortable(true)` is applied only to the restored column.
            if (sortColumn != null) {
                selectTableView.getSortOrder().clear();
                selectTableView.getSortOrder().add(sortColumn);
                sortColumn.setSortType(sortTypeColumn);
                sortColumn.setSortable(true);
            }
        } catch (SeldenorException ex) {
            // The exception is logged without its cause. Any preselection already done stays in
            // the iso list.
            log.error("Could not get fileList for media storage");
        }
    }

    /**
     * Rebuilds every row from the shared iso list, so rows added or removed elsewhere show up
     * here.
     */
    private void refreshTable() {
        isosTableView.getItems().clear();

        for (TaskCreateGuest.Iso item : ((GuestWizardData) wizard.getWizardData()).getIsos()) {
            final CheckBoxElement<TaskCreateGuest.Iso> checkBoxElement = new CheckBoxElement(item);

            // The value is set to true before the listener is attached, so building a row never
            // removes its iso.
            checkBoxElement.selectedProperty().setValue(true);

            checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                    // Only unticking acts. The iso is removed by its own instance, then the file
                    // row with the same path is unticked. That fires the file row's listener,
                    // which finds no iso to remove and also calls `refreshTable`, so the table is
                    // rebuilt more than once.
                    if (!newValue) {
                        ((GuestWizardData) wizard.getWizardData()).getIsos()
                                .remove(checkBoxElement.getElement());
                        for (CheckBoxElement<FileInfo> checkDiskInfo : selectTableView.getItems()) {
                            if (checkDiskInfo.getElement().getFilepath()
                                    .equals(checkBoxElement.getElement().getFilename())) {
                                checkDiskInfo.selectedProperty().setValue(false);
                            }
                        }
                        refreshTable();
                    }
                }
            });
            isosTableView.getItems().add(checkBoxElement);
        }
    }

    private MediaStorageInfo getMediaStorageInfoFromManager(MediaStorage mediaStorage)
            throws SeldenorException {
        // This issues a GET on `mediastorages/<id>` relative to the manager connection URL. The
        // `TypeReference` tells Jackson to map the JSON to a `MediaStorageInfo`. A failure
        // surfaces as a `SeldenorException`, which `loadSelectTable` catches.
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<MediaStorageInfo> typeRef = new TypeReference<MediaStorageInfo>() {
        };
        MediaStorageInfo mediaStorageInfo = (MediaStorageInfo) NetClientGet.
                getJsonData(connection, "mediastorages/" + mediaStorage.getId(), typeRef);
        return mediaStorageInfo;
    }
}

/*
 * Lets the user pick media image files from one media storage and keeps the wizard's shared ISO
 * list in step with two tables. The combo box lists storages; picking one fetches that storage's
 * file list from the manager server into the lower table. Each check or uncheck there rebuilds the
 * ISO list held in CreateGuestData. The upper table is redrawn from that list after each change.
 * Unchecking a row in the upper table unchecks the matching file below, which triggers the same
 * rebuild. When the page is shown again, nextLoadAction reselects the storage and rechecks the
 * saved files without losing the list.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class ModifyGuestMSPage extends WizardPage {

    /**
     * Upper table: one always-checked row per ISO in the wizard data, rebuilt wholesale by
     * refreshTable.
     */
    private TableView<CheckBoxElement<TaskCreateGuest.Iso>> tableView;
    /**
     * Lower table: the files of the storage chosen in the combo box, replaced on each storage
     * change.
     */
    private TableView<CheckBoxElement<FileInfo>> selectTableView;
    private Label comboLabel;
    private ComboBox comboBox;
    /**
     * True only while nextLoadAction runs, so the combo listener keeps the saved ISO list instead
     * of clearing it.
     */
    private Boolean nextLoad = false;

    public ModifyGuestMSPage(WizardDialog dialog) {
        super(dialog, "Select Media Image ");
    }

    /**
     * Loads the combo-and-two-tables layout, wires the controls and fills the combo box. If
     * loading throws, the error is logged and an empty Group is returned in place of the layout.
     */
    @Override
    protected Parent getContent() {
        String fxmlFile = "/fxml/WizardComboTable.fxml";
        FXMLLoader loader = new FXMLLoader();
        // The bundle resolves resource keys in the FXML; the location must be set before load so
        // relative references resolve.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(this.getClass().getResource(fxmlFile));
        Parent content = new Group();
        try {
            content = (Parent) loader.load(this.getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        fxmlData = (WizardFxmlData) loader.getController();
        comboBox = ((ComboTableFxmlData) fxmlData).getComboBox();
        comboLabel = ((ComboTableFxmlData) fxmlData).getComboLabel();
        tableView = ((ComboTableFxmlData) fxmlData).getTableView();
        selectTableView = ((ComboTableFxmlData) fxmlData).getSelectTableView();

        comboLabel.setText("Select Media Storage");
        initTableView();

        // Each key of the storage map becomes a choice; the chosen key is later wrapped in a
        // MediaStorage for the request path.
        comboBox.getItems().addAll(StorageTree.getInstance().getMediaStorageObjects().keySet());

        comboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue ov, String t, String loadedItemValue) {
                // Choosing another storage discards the chosen ISOs, since the rebuild keeps only
                // rows checked in the new file list.
                if (!nextLoad) {
                    ((CreateGuestData) wizard.getWizardData()).getIsos().clear();
                }
                loadSelectTable(loadedItemValue);
                refreshTable();
            }
        });
        return content;
    }

    /**
     * Runs when the page is entered. If ISOs are already chosen, it selects the storage of the
     * first one, which reloads the file table through the combo listener. It then ticks the rows
     * that match the saved files.
     */
    @Override
    public void nextLoadAction() {
        wizard.getNextButton().setDisable(!checkInfo());
        refreshTable();

        // Set before the combo selection so the listener it fires does not clear the list being
        // restored.
        nextLoad = true;
        if (!((CreateGuestData) wizard.getWizardData()).getIsos().isEmpty()) {                  
            comboBox.getSelectionModel().select(((TaskCreateGuest.Iso)((CreateGuestData) wizard.getWizardData()).getIsos().get(0)).getMedia_storage_id());

            // Copied first because each tick below rebuilds the live list from only the rows
            // ticked so far. With saved [a.iso, b.iso], ticking a leaves [a.iso], and ticking b
            // adds a fresh b with bus ide. The original objects are put back after the loop.
            List<TaskCreateGuest.Iso> savedIsos = new ArrayList<>(((CreateGuestData) wizard.getWizardData()).getIsos());
            for (CheckBoxElement<FileInfo> element : selectTableView.getItems()) {
                for (TaskCreateGuest.Iso iso : savedIsos) {
                    // Setting each match to true fires the row listener in loadSelectTable, which
                    // rebuilds the ISO list from the checked rows. Matching is exact, as in that
                    // rebuild.
                    if (element.getElement().getFilepath().equals(iso.getFilename())) {
                        element.selectedProperty().setValue(true);
                    }
                }
            }
            ((CreateGuestData) wizard.getWizardData()).getIsos().clear();
            ((CreateGuestData) wizard.getWizardData()).getIsos().addAll(savedIsos);
            // Redraws the upper table from the restored list, which may differ from what the tick
            // listeners last drew.
            refreshTable();
        }
        nextLoad = false;
    }

    /**
     * Feeds the Next button's disable state; it returns true, so Next is left enabled.
     */
    public boolean checkInfo() {
        return true;
    }

    /**
     * Builds the columns of both tables. Each checkbox column is tied to the row's
     * selectedProperty, so ticking a cell writes straight into the element and fires its
     * listeners. Both tables sort ascending by file text, ignoring case.
     */
    private void initTableView() {

        PTableColumn<CheckBoxElement<TaskCreateGuest.Iso>, Boolean> select = new PTableColumn("");
        select.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<TaskCreateGuest.Iso>, Boolean>, ObservableValue<Boolean>>() {
            @Override
            public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<CheckBoxElement<TaskCreateGuest.Iso>, Boolean> cellData) {
                return cellData.getValue().selectedProperty();
            }
        });
        select.setPercentageWidth(0.05);

        PTableColumn<CheckBoxElement<TaskCreateGuest.Iso>, String> fileName = new PTableColumn<>("File");
        fileName.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<TaskCreateGuest.Iso>, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<TaskCreateGuest.Iso>, String> p) {
                return new SimpleObjectProperty<>(p.getValue().getElement().getFilename());
            }
        });
        // Width follows the table width: half for the file name, width/2.2 for the storage, within
        // the constrained policy.
        fileName.prefWidthProperty().bind(tableView.widthProperty().divide(2));

        PTableColumn<CheckBoxElement<TaskCreateGuest.Iso>, String> mediaStorage = new PTableColumn<>("Media Storage");
        mediaStorage.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<TaskCreateGuest.Iso>, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<TaskCreateGuest.Iso>, String> p) {
                return new SimpleObjectProperty<>(p.getValue().getElement().getMedia_storage_id());
            }
        });
        mediaStorage.prefWidthProperty().bind(tableView.widthProperty().divide(2.2));

        PTableColumn<CheckBoxElement<TaskCreateGuest.Iso>, BusType> bus = new PTableColumn<>("Disk controller");
        bus.setCellValueFactory(new PropertyValueFactory<>("bus"));
        bus.prefWidthProperty().bind(tableView.widthProperty().divide(4.1));

        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Only these three columns are shown.
        tableView.getColumns().setAll(select, fileName, mediaStorage);

        // CheckBoxTableCell edits the property only when both the table and the column are
        // editable, as set just below.
        select.setCellFactory(CheckBoxTableCell.<CheckBoxElement<TaskCreateGuest.Iso>, Boolean>forTableColumn(select));

        tableView.setEditable(true);
        select.setEditable(true);
        tableView.getSortOrder().clear();
        tableView.getSortOrder().add(fileName);
        fileName.setSortType(TableColumn.SortType.ASCENDING);
        fileName.setComparator(new StringCaseInsensitiveComparator());

        //Segunda tabla
        PTableColumn<CheckBoxElement<FileInfo>, Boolean> selected = new PTableColumn("");
        selected.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Boolean>, ObservableValue<Boolean>>() {
            @Override
            public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Boolean> cellData) {
                return cellData.getValue().selectedProperty();
            }
        });
        selected.setPercentageWidth(0.05);

        PTableColumn<CheckBoxElement<FileInfo>, String> file = new PTableColumn<>("File");

        file.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, String> p) {
                return new SimpleObjectProperty<>(p.getValue().getElement().getFilepath());
            }
        });
        // Percentage widths 0.05 + 0.75 + 0.17 leave 3% of the width for the constrained resize
        // policy to spread.
        file.setPercentageWidth(0.75);

        PTableColumn<CheckBoxElement<FileInfo>, Long> size = new PTableColumn<>("Size (Mb)");
        size.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Long>, ObservableValue<Long>>() {
            @Override
            public ObservableValue<Long> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Long> p) {
                return new SimpleObjectProperty<>(p.getValue().getElement().getSize());
            }
        });
        size.setPercentageWidth(0.17);

        selected.setCellFactory(CheckBoxTableCell.<CheckBoxElement<FileInfo>, Boolean>forTableColumn(selected));

        selectTableView.setEditable(true);
        selected.setEditable(true);
        selectTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        selectTableView.getColumns().setAll(selected, file, size);
        selectTableView.getSortOrder().clear();
        selectTableView.getSortOrder().add(file);
        file.setSortType(TableColumn.SortType.ASCENDING);
        file.setComparator(new StringCaseInsensitiveComparator());
    }

    /**
     * Replaces the lower table with the files of the given storage, attaching a rebuild listener
     * to each row. The first sort column is remembered and reapplied, so the refill keeps the
     * user's order. If the fetch throws SeldenorException, it is logged and the table stays empty
     * because it was cleared before the request.
     */
    private void loadSelectTable(String newValue) {
            MediaStorage mediaStorage = new MediaStorage(newValue);
            TableColumn sortColumn = null;
            TableColumn.SortType sortTypeColumn = null;
            try {
                //if any sort order, get the first to keep the list ordered
                if (selectTableView.getSortOrder().size() > 0) {
                    sortColumn = (TableColumn) selectTableView.getSortOrder().get(0);
                    sortTypeColumn = sortColumn.getSortType();
                }
                
                selectTableView.getItems().clear();

                MediaStorageInfo info = getMediaStorageInfoFromManager(mediaStorage);
                
                // A storage with no file list gives an empty table rather than a failure.
                if(info.getFile_list() != null) {
                    for (FileInfo fileInfo : info.getFile_list()) {
                        CheckBoxElement<FileInfo> checkBoxElement = new CheckBoxElement(fileInfo);

                        checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                                // Existing ISOs are indexed by file name so a file that stays
                                // ticked keeps its object and bus. The list is then rebuilt in the
                                // lower table's row order, so the order of selection is not kept.
                                Map<String, TaskCreateGuest.Iso> isoList = new HashMap<>();
                                for (TaskCreateGuest.Iso aux : ((CreateGuestData) wizard.getWizardData()).getIsos()) {
                                    isoList.put(aux.getFilename(),aux);
                                }
                                ((CreateGuestData) wizard.getWizardData()).getIsos().clear();
                                for (CheckBoxElement<FileInfo> checkBox : selectTableView.getItems()) {
                                    if (checkBox.selectedProperty().getValue()) {
                                        if (!isoList.containsKey(checkBox.getElement().getFilepath())) {
                                            // New files get the IDE bus and the storage currently
                                            // selected in the combo box.
                                            TaskCreateGuest.Iso iso = new TaskCreateGuest.Iso();
                                            iso.setBus(BusType.ide);
                                            iso.setFilename(checkBox.getElement().getFilepath());
                                            iso.setMedia_storage_id((String) comboBox.getSelectionModel().getSelectedItem());
                                            ((CreateGuestData) wizard.getWizardData()).getIsos().add(iso);
                                        } else {
                                            TaskCreateGuest.Iso iso = isoList.get(checkBox.getElement().getFilepath());
                                            ((CreateGuestData) wizard.getWizardData()).getIsos().add(iso);
                                        }
                                    }
                                }
                                // Redraws the upper table after each rebuild, so its rows always
                                // mirror the list.
                                refreshTable();
                            }
                        });
                        selectTableView.getItems().add(checkBoxElement);
                    }
                }
                // setSortable(true) is applied along with the saved sort type so the column
                // re-sorts the refilled items.
                if (sortColumn != null) {
                    selectTableView.getSortOrder().clear();
                    selectTableView.getSortOrder().add(sortColumn);
                    sortColumn.setSortType(sortTypeColumn);
                    sortColumn.setSortable(true);
                }
            } catch (SeldenorException ex) {
                log.error("Could not get fileList for media storage");
            }       

    }

    /**
     * Redraws the upper table from the wizard's ISO list, one ticked row per ISO. Unticking a row
     * removes every unticked ISO from the list and unticks the lower-table rows whose path
     * matches, ignoring case. Each untick there runs the rebuild listener from loadSelectTable.
     */
    private void refreshTable() {
        tableView.getItems().clear();
        for (TaskCreateGuest.Iso iso : ((CreateGuestData) wizard.getWizardData()).getIsos()) {
            CheckBoxElement<TaskCreateGuest.Iso> checkBoxElement = new CheckBoxElement(iso);
            // Set before the listener is attached, so building the row does not trigger a removal.
            checkBoxElement.selectedProperty().setValue(true);

            checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                    List<CheckBoxElement<FileInfo>> deleteList = new ArrayList<>();

                    // Ticking a row again does nothing; only unticking is handled.
                    if (!newValue) {
                        for (CheckBoxElement<TaskCreateGuest.Iso> isoElement : tableView.getItems()) {
                            if (!isoElement.selectedProperty().get()) {
                                ((CreateGuestData) wizard.getWizardData()).getIsos().remove(isoElement.getElement());
                                for (CheckBoxElement<FileInfo> element : selectTableView.getItems()) {
                                    if (element.getElement().getFilepath().equalsIgnoreCase(isoElement.getElement().getFilename())) {
                                        deleteList.add(element);
                                    }
                                }
                            }
                        }  
                        // Matches are collected first and unticked afterwards. Each untick
                        // rebuilds the list and calls refreshTable, which clears the upper table
                        // that the loop above iterates.
                        for(CheckBoxElement<FileInfo> element : deleteList) {
                            element.selectedProperty().setValue(false);
                        }
                    }
                }
            });
            tableView.getItems().add(checkBoxElement);
        }
    }
    
    /**
     * Fetches a storage's details as JSON from the manager server's "mediastorages/<id>" path.
     * SeldenorException propagates to loadSelectTable.
     */
    private MediaStorageInfo getMediaStorageInfoFromManager(MediaStorage mediaStorage) throws SeldenorException {

        String connection = ManagerServerList.getInstance().getConnectionUrl();
        // An anonymous TypeReference subclass keeps the generic target type for the JSON mapper at
        // run time.
        TypeReference<MediaStorageInfo> typeRef = new TypeReference<MediaStorageInfo>() {};
        MediaStorageInfo mediaStorageInfo = (MediaStorageInfo)NetClientGet.getJsonData(connection, "mediastorages/" + mediaStorage.getId(), typeRef);
        return mediaStorageInfo;
    }
    
}

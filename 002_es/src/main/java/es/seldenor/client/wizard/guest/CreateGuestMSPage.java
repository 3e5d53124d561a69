/*
 * Wizard page where the user picks ISO images for the guest from one media storage. A combo box
 * lists the media storage ids from StorageTree. Choosing one empties the ISO list in the shared
 * CreateGuestData, fetches that storage's file list from the manager server and shows each file as
 * a checkbox row. Every checkbox change rebuilds the ISO list from all checked rows and refills
 * the lower table with it. An ISO that was already selected keeps its existing object, and a new
 * one gets IDE bus and the chosen storage id.
 */
package es.seldenor.client.wizard.guest;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.ComboTableFxmlData;
import es.sellenex.client.wizard.WizardDialog;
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

public class CreateGuestMSPage extends WizardPage{

    /**
     * tableView shows the ISOs currently held in the wizard data, while selectTableView lists the
     * files of the chosen storage with a checkbox each.
     */
    private TableView<TaskCreateGuest.Iso> tableView;
    private TableView<CheckBoxElement<FileInfo>> selectTableView;
    private Label comboLabel;
    /**
     * The combo box is raw; its items are media storage ids and are cast to String when read.
     */
    private ComboBox comboBox;


    public CreateGuestMSPage(WizardDialog dialog) {
        super(dialog, "Select Media Image ");
    }

    @Override
    protected Parent getContent() {
        String fxmlFile="/fxml/WizardComboTable.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(this.getClass().getResource(fxmlFile));
        Parent content= new Group();
        try {
            content = loader.load(this.getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error",ex);
        }
        this.fxmlData = loader.getController();
        // The controller must be a ComboTableFxmlData, since all four controls are taken from it.
        this.comboBox=((ComboTableFxmlData)fxmlData).getComboBox();
        this.comboLabel=((ComboTableFxmlData)fxmlData).getComboLabel();
        this.tableView=((ComboTableFxmlData) fxmlData).getTableView();
        this.selectTableView=((ComboTableFxmlData) fxmlData).getSelectTableView();

        comboLabel.setText("Select Media Storage");

        initTableView();

        // The combo box is filled once, when the content is built, from the keys of the media
        // storage map.
        comboBox.getItems().addAll(StorageTree.getInstance().getMediaStorageObjects().keySet());
        comboBox.getSelectionModel().selectedItemProperty()
            .addListener(new ChangeListener() {

                @Override
                public void changed(ObservableValue selected,
                    Object oldValue,
                    Object newValue) {
                    ((CreateGuestData)wizard.getWizardData()).getIsos().clear();
                    loadSelectTable((String)newValue);
                    refreshTable();
                }
            }
        );
        return content;
    }

    @Override
    public void nextLoadAction() {
        // Next is disabled when checkInfo fails; since checkInfo returns true, Next is enabled
        // whenever this page loads.
        wizard.getNextButton().setDisable(checkInfo()?false:true);
    }


    public boolean checkInfo(){
        return true;
    }

    private void initTableView(){

        PTableColumn<TaskCreateGuest.Iso, String> fileName=new PTableColumn("File");
        fileName.setCellValueFactory(new PropertyValueFactory("filename"));
        fileName.setPercentageWidth(0.75);


        PTableColumn<TaskCreateGuest.Iso, String> mediaStorage=new PTableColumn("Media Storage");
        mediaStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("media_storage_id"));
        mediaStorage.setPercentageWidth(0.25);

        PTableColumn<TaskCreateGuest.Iso,BusType> bus=new PTableColumn("Disk controller");
        bus.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, BusType>("bus"));
        bus.prefWidthProperty().bind(tableView.widthProperty().divide(4.1));

        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tableView.getColumns().setAll(fileName,mediaStorage);

        // The selected ISOs are sorted by file name in ascending order, ignoring case.
        tableView.getSortOrder().clear();
        tableView.getSortOrder().add(fileName);
        fileName.setSortType(TableColumn.SortType.ASCENDING);
        fileName.setComparator(new StringCaseInsensitiveComparator());

        PTableColumn<CheckBoxElement<FileInfo>, Boolean> selected=new PTableColumn<>("");
        selected.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Boolean>, ObservableValue<Boolean>>() {

            @Override
            public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Boolean> cellData) {
                // Returning the element's own selectedProperty binds the cell to it, so a click in
                // the CheckBoxTableCell writes into the element and fires the listener added in
                // loadSelectTable.
                return cellData.getValue().selectedProperty();
            }
        });
        selected.setPercentageWidth(0.05);

        PTableColumn<CheckBoxElement<FileInfo>, String> file=new PTableColumn<>("File");
        file.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, String>, ObservableValue<String>>() {

            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, String> cellData) {
                // Each call wraps the file path in a new property, so the column is display-only
                // and is not bound to the element.
                return new SimpleObjectProperty(cellData.getValue().getElement().getFilepath());
            }
        });
        file.setPercentageWidth(0.75);

        PTableColumn<CheckBoxElement<FileInfo>, Long> size=new PTableColumn<>("Size (Mb)");
        size.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Long>, ObservableValue<Long>>() {

            @Override
            public ObservableValue<Long> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Long> cellData) {
                return new SimpleObjectProperty(cellData.getValue().getElement().getSize());
            }
        });
        size.setPercentageWidth(0.17);

        selected.setCellFactory(CheckBoxTableCell.forTableColumn(selected));
        // CheckBoxTableCell accepts clicks only when both the table and the column are editable,
        // so both flags are set.
        selectTableView.setEditable(true);
        selected.setEditable(true);

        selectTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        selectTableView.getColumns().setAll(selected,file,size);

        // The file list starts sorted by path in ascending order, ignoring case.
        selectTableView.getSortOrder().clear();
        selectTableView.getSortOrder().add(file);
        file.setSortType(TableColumn.SortType.ASCENDING);
        file.setComparator(new StringCaseInsensitiveComparator());

    }

    private void loadSelectTable(String newValue){

        MediaStorage mediaStorage=new MediaStorage(newValue);
        TableColumn sortColumn=null;
        TableColumn.SortType sortTypeColumn=null;
        try {
            // The current sort column and direction are saved before the rows are replaced and put
            // back afterwards, so a storage switch keeps the user's sort.
            if(selectTableView.getSortOrder().size()>0){
                sortColumn=selectTableView.getSortOrder().get(0);
                sortTypeColumn=sortColumn.getSortType();
            }

            selectTableView.getItems().clear();
            // If this call throws SeldenorException, the table stays empty because it was cleared
            // just before, and the saved sort is not restored.
            MediaStorageInfo info=getMediaStorageInfoFromManager(mediaStorage);
            // A storage with no file list leaves the table empty.
            if(info.getFile_list()!=null){
                for(FileInfo fileInfo:info.getFile_list()){
                    CheckBoxElement<FileInfo> checkBoxElement=new CheckBoxElement<>(fileInfo);
                    checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
                        @Override
                        public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                            // Existing ISOs are indexed by file name so that a file that stays
                            // checked keeps its earlier Iso object, including any bus or device
                            // already set on it.
                            Map<String, TaskCreateGuest.Iso> isoList = new HashMap<>();
                            for (TaskCreateGuest.Iso aux : ((CreateGuestData) wizard.getWizardData()).getIsos()) {
                                isoList.put(aux.getFilename(), aux);
                            }


                            ((CreateGuestData) wizard.getWizardData()).getIsos().clear();
                            // The ISO list is rebuilt from every checked row rather than only the
                            // one that changed, so unchecking a row drops it from the list.
                            for (CheckBoxElement<FileInfo> checkBox : selectTableView.getItems()) {
                                if (checkBox.selectedProperty().getValue()) {
                                    // Rows are matched by file path against the Iso file name,
                                    // which works because new ISOs store the path in filename.
                                    if (isoList.containsKey(checkBox.getElement().getFilepath())) {
                                        TaskCreateGuest.Iso iso = isoList.get(checkBox.getElement().getFilepath());
                                        ((CreateGuestData) wizard.getWizardData()).getIsos().add(iso);

                                    } else {
                                        TaskCreateGuest.Iso iso = new TaskCreateGuest.Iso();
                                        iso.setBus(BusType.ide);
                                        iso.setFilename(checkBox.getElement().getFilepath());
                                        // The storage id is read from the combo box at the time
                                        // the box is checked.
                                        iso.setMedia_storage_id((String) comboBox.getSelectionModel().getSelectedItem());
                                        ((CreateGuestData) wizard.getWizardData()).getIsos().add(iso);
                                    }
                                }
                            }

                            refreshTable();
                        }
                    });
                    selectTableView.getItems().add(checkBoxElement);
                }
            }

            if(sortColumn!=null){
                selectTableView.getSortOrder().clear();
                selectTableView.getSortOrder().add(sortColumn);
                sortColumn.setSortType(sortTypeColumn);
                // The restored column is made sortable again so that the user can still sort by
                // clicking its header.
                sortColumn.setSortable(true);
            }
        } catch (SeldenorException ex) {
            log.error("Could not get fileList for media storage");
        }
    }

    /**
     * Shows the data's ISO list as it is now; the table holds the same objects as the list.
     */
    private void refreshTable(){
        this.tableView.getItems().clear();
        this.tableView.getItems().addAll(((CreateGuestData)this.wizard.getWizardData()).getIsos());

    }

    private MediaStorageInfo getMediaStorageInfoFromManager(MediaStorage mediaStorage) throws SeldenorException{
        // The connection URL comes from ManagerServerList, and the request path is
        // "mediastorages/" followed by the storage id.
        String connection= ManagerServerList.getInstance().getConnectionUrl();

        TypeReference typeRef=new TypeReference<MediaStorageInfo>(){};
        // The TypeReference tells the Jackson-based reader to map the JSON response onto
        // MediaStorageInfo.
        MediaStorageInfo mediaStorageInfo=(MediaStorageInfo) NetClientGet.getJsonData(connection, "mediastorages/"+mediaStorage.getId(),typeRef);

        return mediaStorageInfo;

    }

}

/*
 * Shows the guest's ISO drives as rows of one table and lets the user eject a drive or point it at
 * a file from a media storage, writing each change straight into the wizard's data. Each row is
 * drawn by a cell value factory that builds a pane with the drive's details, an eject button and a
 * collapsible chooser made of a storage combo box and a checkbox file table. Choosing a storage
 * fetches its file list from the manager through getMediaStorageInfoFromManager and fills that
 * row's file table. Ticking a file or ejecting updates the shared Iso objects, calls refreshTable
 * and enables the finish button. refreshTable reloads the rows from the wizard data and also runs
 * when the page is loaded.
 */
package es.seldenor.client.wizard.guest;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.I18n;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.MediaStorageInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.data.StorageTree;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.nologin.javafx.components.PTableColumn;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class ChangeGuestIsoPage extends WizardPage {
        
    /**
     * Rows are the Iso objects held in the wizard data itself, so edits made through a row reach
     * the wizard's finish() without any copying.
     */
    private TableView<TaskCreateGuest.Iso> tableView;
            
    public ChangeGuestIsoPage(WizardDialog wizard) {
        super(wizard, I18n.getString("wizard.changeGuestIso.title"));
    }

    /**
     * Include a tableView with the ISO devices of the guest
     * @return Pane
     */
    @Override
    protected Parent getContent() {
        tableView = new TableView<>();
        VBox rootNode = new VBox();
        rootNode.getChildren().add(tableView);
        // initTableView must run after the table is created, because the device column binds its
        // width to tableView's width.
        initTableView();

        return rootNode;
    }

    @Override
    public void nextLoadAction() {
        // Reloads the rows each time the page is shown, so they match the current wizard data.
        refreshTable();
    }

    public boolean checkInfo() {
        // The page never blocks progress; finishing is instead enabled by an eject or a file
        // choice.
        return true;
    }

    /**
     * initTableView configures the columns of the table 
     */
    private void initTableView() {

        //Create Columns of Table and Cell to Table
        //Configuration each column
        PTableColumn<TaskCreateGuest.Iso, String> fileName = new PTableColumn<>(I18n.getString("wizard.changeGuestIso.column.file"));
        fileName.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("filename"));
        fileName.setPercentageWidth(0.75);
        
        PTableColumn<TaskCreateGuest.Iso, String> mediaStorage = new PTableColumn<>(I18n.getString("wizard.changeGuestIso.column.mediaStorage"));
        mediaStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("media_storage_id"));
        mediaStorage.setPercentageWidth(0.25);
                
        PTableColumn<TaskCreateGuest.Iso, String> device = new PTableColumn<>(I18n.getString("wizard.changeGuestIso.column.device"));
        device.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("devnum"));
        device.prefWidthProperty().bind(tableView.widthProperty().divide(4.1));
                    
        PTableColumn<TaskCreateGuest.Iso, Pane> isoColumn = new PTableColumn<>(I18n.getString("wizard.changeGuestIso.column.isos"));
        // Every call builds a new pane and new controls for the row, so the combo choice, the file
        // ticks and whether the chooser is open are not carried into a pane built later for the
        // same row.
        isoColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<TaskCreateGuest.Iso, Pane>, ObservableValue<Pane>>() {
            @Override
            public ObservableValue<Pane> call(TableColumn.CellDataFeatures<TaskCreateGuest.Iso, Pane> p) {
                //p.getValue() returns the Iso of the row.
                final TaskCreateGuest.Iso iso = p.getValue();
                // Each row owns its own file table, so file choices in one row only affect that
                // row's drive.
                final TableView<CheckBoxElement<FileInfo>> selectTableView = new TableView<>();
                // Items are the keys of the media storage map, and the selected key is passed to
                // loadSelectTable as the media storage id.
                ComboBox comboBox = new ComboBox<>();
                BorderPane pane = new BorderPane();
                VBox vBox = new VBox();
                GridPane grid = new GridPane();
                // The height is pinned at 100 by setting the min, max and preferred values alike,
                // so the details block keeps a fixed size whatever the label lengths.
                grid.setMaxHeight(100);
                grid.setMinHeight(100);
                grid.setPrefHeight(100);
                grid.setPrefWidth(70);
                grid.setHgap(10);
                grid.setVgap(10);
                
                VBox leftBox = new VBox();
                VBox rightBox = new VBox();
                Label lblDevice = new Label(I18n.getString("wizard.changeGuestIso.column.device"));
                lblDevice.setStyle("-fx-font-weight:bold;");
                Label lblFilename = new Label(I18n.getString("wizard.changeGuestIso.column.filename"));
                lblFilename.setStyle("-fx-font-weight:bold;");
                Label lblMStorage = new Label(I18n.getString("wizard.changeGuestIso.column.mediaStorage"));
                lblMStorage.setStyle("-fx-font-weight:bold;");
                Label lblController = new Label(I18n.getString("wizard.changeGuestIso.column.diskController"));
                lblController.setStyle("-fx-font-weight:bold;");
                // Devnum and bus are turned into text with toString, so an Iso with a null devnum
                // or bus throws here.
                Label device = new Label(iso.getDevnum().toString());
                Label fileName = new Label(iso.getFilename());
                Label MStorage = new Label(iso.getMedia_storage_id());
                Label controller = new Label(iso.getBus().toString());
                Button button = new Button(I18n.getString("button.change"));
                button.setCursor(Cursor.HAND);
                Button buttonEject = new Button(I18n.getString("button.eject"));
                buttonEject.setCursor(Cursor.HAND);
                HBox box = new HBox();
                box.getChildren().add(buttonEject);
                box.getChildren().add(button);
                
                leftBox.getChildren().addAll(lblFilename,fileName,lblMStorage,MStorage);
                rightBox.getChildren().addAll(lblDevice,device,lblController,controller,box);
                
                button.setAlignment(Pos.CENTER_RIGHT);
                
                grid.addColumn(0, leftBox);
                grid.addColumn(1, rightBox);
                
                //Bind dynamics widths
                leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2.0));
                // Each half of the grid takes half its width, keeping the details and the buttons
                // side by side.
                rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2.0));
                pane.setTop(grid);
                
                button.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent t) {
                        // A null centre means the chooser is hidden: the button either shows it
                        // and becomes "hide", or removes it and goes back to "change".
                        if (pane.getCenter() == null) {
                            pane.setCenter(vBox);
                            button.setText(I18n.getString("button.hide"));
                        } else {
                            pane.setCenter(null);
                            button.setText(I18n.getString("button.change"));
                        }
                    }

                });
                
                buttonEject.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent t) {
                        Map<String, TaskCreateGuest.Iso> isoList = new HashMap<>();
                        for (TaskCreateGuest.Iso aux : ((GuestWizardData) wizard.getWizardData()).getIsos()) {
                               isoList.put(aux.getDevnum(), aux);
                        }
                        // The same "ms-empty" value goes into both the filename and the storage
                        // id; because iso is the row's object from the wizard data, the eject is
                        // stored directly and refreshTable redraws it.
                        iso.setFilename("ms-empty");
                        iso.setMedia_storage_id("ms-empty");
                        refreshTable();
                        // Enabling finish here lets the user submit once a drive has been changed;
                        // the file-choice path does the same.
                        wizard.getFinishButton().setDisable(false);   
                    }

                });
                
                //Combo selection
                comboBox.getItems().addAll(StorageTree.getInstance().getMediaStorageObjects().keySet());
                // Each new selection reloads this row's file table from the manager for that
                // storage.
                comboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>(){
                    public void changed(ObservableValue<? extends String> selected, String oldValue, String newValue) {
                        loadSelectTable(selectTableView, newValue);
                    }                    
                });
                
                // first column contains Checkbox
                PTableColumn<CheckBoxElement<FileInfo>, Boolean> selected = new PTableColumn<>("");
                selected.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Boolean>, ObservableValue<Boolean>>() {
                    public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Boolean> p) {
                        // Returning the element's own property lets the checkbox cell write ticks
                        // back to it, which fires the listener added in loadSelectTable.
                        return p.getValue().selectedProperty();
                    }
                });   
                selected.setPercentageWidth(0.05);
                PTableColumn<CheckBoxElement<FileInfo>, String> file = new PTableColumn<>(I18n.getString("wizard.changeGuestIso.column.file"));
                file.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, String>, ObservableValue<String>>() {
                    public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, String> p) {
                        // A plain wrapper holding the current path; it does not follow later
                        // changes to the FileInfo.
                        return new SimpleObjectProperty<String>(p.getValue().getElement().getFilepath());
                    }
                });      
                file.setPercentageWidth(0.75);
                
                PTableColumn<CheckBoxElement<FileInfo>, Long> size = new PTableColumn<>(I18n.getString("wizard.changeGuestIso.column.size"));
                size.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Long>, ObservableValue<Long>>() {
                    public ObservableValue<Long> call(TableColumn.CellDataFeatures<CheckBoxElement<FileInfo>, Long> p) {
                        return new SimpleObjectProperty<Long>(p.getValue().getElement().getSize());
                    }
                });      
                // The three widths, 0.05, 0.75 and 0.17, add up to 0.97 of the table width.
                size.setPercentageWidth(0.17);
                
                //Ordering table
                selected.setCellFactory(CheckBoxTableCell.forTableColumn(selected));
                // CheckBoxTableCell only lets the box be clicked when both the table and the
                // column are editable, so both flags are needed.
                selectTableView.setEditable(true);
                selected.setEditable(true);
                selectTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                selectTableView.getColumns().setAll(selected, file, size);
                selectTableView.getSortOrder().clear();
                // Files are listed by path in ascending, case-insensitive order until the user
                // picks another sort.
                selectTableView.getSortOrder().add(file);
                file.setSortType(TableColumn.SortType.ASCENDING);
                file.setComparator(new StringCaseInsensitiveComparator());
                
    
                vBox.getChildren().add(comboBox);  
                vBox.setMaxHeight(250); 
                vBox.setMinHeight(250); 
                vBox.setPrefHeight(250);
                vBox.getChildren().add(selectTableView);
                
                // Stores the row's Iso on the file table so the checkbox listener can find which
                // drive to update by its devnum.
                selectTableView.setUserData(p.getValue());

                return new SimpleObjectProperty<>(pane);
            }
            
            /* Method that request to Manager the exists files of a MediastorageId and loads file table */
            
            final void loadSelectTable(TableView<CheckBoxElement<FileInfo>> selectTableView, String mediaStorageId) {
                // The MediaStorage built from the combo key supplies both the manager request path
                // and the storage id written into the drive when a file is ticked.
                MediaStorage ms = new MediaStorage(mediaStorageId);                    
                TableColumn sortColumn = null;
                TableColumn.SortType sortTypeColumn = null;
                try {                                        
                    // The current sort column and direction are saved before clearing, so they can
                    // be put back after the rows are reloaded.
                    if (selectTableView.getSortOrder().size() > 0) {
                        sortColumn = (TableColumn) selectTableView.getSortOrder().get(0);
                        sortTypeColumn = sortColumn.getSortType();
                    }
                    // Rows are cleared before the request, so a failed request leaves the table
                    // empty; a null file list also gives an empty table.
                    selectTableView.getItems().clear();
                    MediaStorageInfo info = getMediaStorageInfoFromManager(ms);                    
                    if (info.getFile_list() != null) {
                        for (FileInfo fileInfo : info.getFile_list()) {    
                            CheckBoxElement<FileInfo> checkBoxElement = new CheckBoxElement<>(fileInfo);
                            checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                                    // On any tick or untick, each ticked file is written into the
                                    // drive looked up by devnum, in table order. With several
                                    // ticked, the last one in table order is what stays, and
                                    // unticking every box leaves the drive as it was.
                                    Map<String, TaskCreateGuest.Iso> isoList = new HashMap<>();
                                    for (TaskCreateGuest.Iso aux : ((GuestWizardData) wizard.getWizardData()).getIsos()) {
                                            isoList.put(aux.getDevnum(), aux);
                                    }
                                    for (CheckBoxElement<FileInfo> checkBox : selectTableView.getItems()) {                                        
                                        if ( checkBox.selectedProperty().getValue() ) {
                                            TaskCreateGuest.Iso iso = isoList.get(((TaskCreateGuest.Iso)selectTableView.getUserData()).getDevnum());
                                            iso.setFilename(checkBox.getElement().getFilepath());
                                            // The storage id comes from the combo selection that
                                            // loaded this list, captured in ms.
                                            iso.setMedia_storage_id(ms.getId());
                                        } 
                                    }                                      
                                    refreshTable();
                                    wizard.getFinishButton().setDisable(false);                                        
                                }    
                            });                                
                            selectTableView.getItems().add(checkBoxElement);
                        }
                    }                    
                    // Putting the saved column back into the sort order sorts the new rows with
                    // the remembered direction.
                    if (sortColumn != null) {
                        selectTableView.getSortOrder().clear();
                        selectTableView.getSortOrder().add(sortColumn);
                        sortColumn.setSortType(sortTypeColumn);
                        sortColumn.setSortable(true);
                    }
                } catch (SeldenorException ex) {
                    // The exception is only logged; the user sees an empty file list.
                    log.error("Could not get fileList for media storage");
                }
            }
        });

        // Only the ISO column is added to the table
        tableView.getColumns().setAll(isoColumn);
    }

    /* Method that update data on TableView */
    
    final void refreshTable() {
        // Items are replaced with the wizard data's Iso list, so the rows show the latest filename
        // and storage.
        tableView.getItems().clear();
        tableView.getItems().addAll(((GuestWizardData) wizard.getWizardData()).getIsos());
    }
    
    /* Method that request to SeldeNor Manager the info of a media storage and return a MediaStorageInfo */ 
    
    final MediaStorageInfo getMediaStorageInfoFromManager(MediaStorage mediaStorage) throws SeldenorException {  
    
        // Requests "mediastorages/<id>" from the manager connection URL through
        // NetClientGet.getJsonData. The TypeReference tells Jackson to map the reply to
        // MediaStorageInfo, and a SeldenorException goes to the caller, which in loadSelectTable
        // is only logged.
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<MediaStorageInfo> typeRef = new TypeReference<MediaStorageInfo>() {};                
        MediaStorageInfo mediaStorageInfo = NetClientGet.getJsonData(connection,
                "mediastorages/" + mediaStorage.getId(),typeRef);
        return mediaStorageInfo;
    }
}

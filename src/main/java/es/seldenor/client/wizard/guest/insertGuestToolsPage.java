/*
 * Shows each ISO held in GuestWizardData as a row of a one-column table. Choosing a row records
 * its device number as the guest tools device. getContent creates the table, and initTableView
 * gives it a column whose cells are small layouts built from the ISO fields. nextLoadAction
 * refills the rows from the wizard data each time it runs. A selection listener writes the chosen
 * devnum into GuestWizardData and turns the Finish button on, or off when nothing is selected. A
 * private helper can fetch MediaStorageInfo for a media storage from the manager server.
 */
package es.seldenor.client.wizard.guest;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.MediaStorageInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.nologin.javafx.components.PTableColumn;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * A page showing the guest's isos and letting the user choose the one
 * where the guest tools are inserted.
 * 
 */
public class insertGuestToolsPage extends WizardPage 
{

    /**
     * Created in getContent, so initTableView and refreshTable depend on getContent having run
     * first.
     */
    private TableView<TaskCreateGuest.Iso> tableView;

    public insertGuestToolsPage(WizardDialog wizard)
    {
        super(wizard, "Select Media Image ");
    }

    @Override
    protected Parent getContent()
    {
        // The table must exist before initTableView, which adds its column to it.
        tableView = new TableView<>();

        VBox rootNode = new VBox();
        rootNode.getChildren().add(tableView);
        initTableView();

        // Listens to selection changes in the iso list, to save the data
        tableView.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<TaskCreateGuest.Iso>() {
            @Override
            public void changed(ObservableValue<? extends TaskCreateGuest.Iso> observable,
                    TaskCreateGuest.Iso oldValue, TaskCreateGuest.Iso newValue)
            {
                // A null value means the selection was cleared, for example when refreshTable
                // empties the items.
                if(newValue!=null)
                {
                    ((GuestWizardData)wizard.getWizardData()).setToolsDevNum(newValue.getDevnum());
                    // Finish is enabled only while a row is selected and disabled again when the
                    // selection is cleared.
                    wizard.getFinishButton().setDisable(false);
                }
                else
                    wizard.getFinishButton().setDisable(true);
            }
        });
        return rootNode;
    }

    @Override
    public void nextLoadAction() 
    {
        refreshTable();
    }

    public boolean checkInfo() 
    {
        // Accepts unconditionally; requiring a selection is handled only through the Finish button
        // state in the listener.
        return true;
    }

    /**
     * Initialize the table view
     */
    private void initTableView()
    {
        PTableColumn<TaskCreateGuest.Iso, Pane> isoColumn = 
                        new PTableColumn<>("Isos");
        
        // Every call builds a fresh BorderPane node for the row and wraps it in a
        // SimpleObjectProperty, so the column shows layouts rather than text.
        isoColumn.setCellValueFactory(
        new Callback<TableColumn.CellDataFeatures<TaskCreateGuest.Iso,Pane>, 
                ObservableValue<Pane>>() {
            @Override
            public ObservableValue<Pane> call(TableColumn.CellDataFeatures<TaskCreateGuest.Iso, Pane> e) 
            {
                TaskCreateGuest.Iso iso= e.getValue();
                
                TableView tb= new TableView();
                ComboBox cb= new ComboBox();
                BorderPane border= new BorderPane();
                VBox vbox= new VBox();
                GridPane g= new GridPane();
  
                // Equal min, max and preferred heights pin each row's grid at 100 pixels tall,
                // with a preferred width of 70.
                g.setMaxHeight(100);
                g.setMinHeight(100);
                g.setPrefHeight(100);
                g.setPrefWidth(70);
                g.setHgap(10);
                g.setVgap(10);
                
                VBox leftBox= new VBox();
                VBox rightBox= new VBox();
                
                Label lblDevice= new Label("Device"); 
                lblDevice.setStyle("-fx-font-weight:bold;");
                Label lblFilename= new Label("Filename");
                lblFilename.setStyle("-fx-font-weight:bold;");
                Label lblMStorage= new Label("Media storage");
                lblMStorage.setStyle("-fx-font-weight:bold;");
                Label lblController= new Label("Disk controller");
                lblController.setStyle("-fx-font-weight:bold;");
        
                // getDevnum and getBus are dereferenced with toString, so each ISO needs a
                // non-null devnum and bus to render.
                Label device= new Label(iso.getDevnum().toString()),
                      fileName= new Label(iso.getFilename()),
                      MStorage= new Label(iso.getMedia_storage_id()),
                      controller= new Label(iso.getBus().toString());
                // Filename and media storage go in the left column, and device and controller in
                // the right, each value under its bold label.
                leftBox.getChildren().addAll(lblFilename,fileName,lblMStorage,MStorage);
                rightBox.getChildren().addAll(lblDevice,device,lblController,controller);
                
                g.addColumn(0,leftBox);
                g.addColumn(1,rightBox);
                // Each box takes half the grid width; a 300 pixel grid gives each a preferred
                // width of 150.
                leftBox.prefWidthProperty().bind(g.widthProperty().divide(2));
                rightBox.prefWidthProperty().bind(g.widthProperty().divide(2));
                border.setTop(g);
                
                return new SimpleObjectProperty<>(border);
            }});
        
        // setAll replaces any existing columns, so calling this again does not stack duplicate
        // Isos columns.
        tableView.getColumns().setAll(isoColumn);
    }
    
    /**
     * Refreshes the table
     */
    private void refreshTable()
    {
        // Clearing and refilling replaces the rows completely with the current ISO list from the
        // wizard data, dropping any earlier selection.
        tableView.getItems().clear();
        tableView.getItems().addAll(((GuestWizardData)wizard.getWizardData()).getIsos());
    }

    /**
     * Gets all the info about the mediaStorage from the managerServer
     * @param mediaStorage Data about the mediaStorage to get the info about
     * @return MediaStorageInfo with the info about the mediaStorage
     * @throws SeldenorException 
     */
    @SuppressWarnings("unchecked")
    private MediaStorageInfo getMediaStorageInfoFromManager(MediaStorage mediaStorage) throws SeldenorException
    {
        // The URL comes from the ManagerServerList singleton at call time.
        String connection = ManagerServerList.getInstance().getConnectionUrl();
        TypeReference<MediaStorageInfo> typeRef = new TypeReference<MediaStorageInfo>() {};
        // The path is mediastorages/ followed by the storage id, so an id of 7 requests
        // mediastorages/7, and the JSON is read into a MediaStorageInfo.
        MediaStorageInfo mediaStorageInfo = (MediaStorageInfo)NetClientGet.getJsonData(connection, 
                "mediastorages/"+mediaStorage.getId(), typeRef);

        return mediaStorageInfo;
    }
    
}

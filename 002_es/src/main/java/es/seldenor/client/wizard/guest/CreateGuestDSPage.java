/*
 * Provides the create-guest wizard page where the user picks a direct storage from a combo box and
 * ticks its free disks for the new guest. The layout is loaded from an FXML file whose controller
 * exposes the combo, its label and two tables. initTableView sets up the columns once; choosing a
 * storage then calls loadSelectTable to fill the selection table from the manager. Each checkbox
 * change rebuilds the wizard data's direct disk list from the ticked rows, and refreshTable copies
 * that list into the summary table, so the table only shows what CreateGuestData holds.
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
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

/**
 * Esta clase engloba la logica para la pagina del asistente de creacion de 
 * maquinas virtuales que permite seleccionar los discos de almacenamiento 
 * directo que usara la nueva maquina virtual.
 */
public class CreateGuestDSPage extends WizardPage {

	/**
	 * Tabla con los discos de almacenamiento directo que seran usados
	 * por la maquina virtual.
	 */
	private TableView<DirectDisk> tableView;
	/**
	 * Tabla con los discos del almacenamiento directo elegido, que el
	 * usuario puede marcar para ser usados por la maquina virtual.
	 */
	private TableView<CheckBoxElement<DiskInfo>> selectTableView;
	/**
	 * Etiqueta que acompaña al desplegable de almacenamientos directos.
	 */
	private Label comboLabel;
	/**
	 * Desplegable donde aparecen todos los almacenamientos
	 * directos disponibles
	 */
	private ComboBox comboBox;
	
	/**
	 * Constructor de la clase
	 * @param dialog Referencia al asistente de creacion de servidor
	 */
	public CreateGuestDSPage(WizardDialog dialog) {
		// The title is passed to WizardPage and is also reused as the combo label text below.
		super(dialog, "Select Direct Storage");
	}

	@Override
	protected Parent getContent() {
        // The resource bundle must be set before load() so that the FXML can resolve its localized
        // text.
        String fxmlFile = "/fxml/WizardComboTable.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        // An empty Group is the fallback page if the FXML cannot be read; the error is only
        // logged.
        Parent result = new Group();
        try {
            result = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error",ex);
        }
        // The controller is stored in the inherited fxmlData field, and the four widgets are taken
        // from it. initTableView and the listeners need these fields filled first.
        fxmlData = loader.getController();
        comboBox = ((ComboTableFxmlData)fxmlData).getComboBox();
        comboLabel = ((ComboTableFxmlData)fxmlData).getComboLabel();
        tableView = ((ComboTableFxmlData)fxmlData).getTableView();
        selectTableView = ((ComboTableFxmlData)fxmlData).getSelectTableView();
        
        comboLabel.setText("Select Direct Storage");
        
        // Columns are configured before the combo is filled, so the first selection already has a
        // table to load into.
        initTableView();
        // The combo lists the keys of StorageTree's direct storages, in that map's iteration
        // order.
        comboBox.getItems().addAll(StorageTree.getInstance().getDirectStorageObjects().keySet());
        // Switching storage first clears every chosen direct disk in the wizard data. Disks picked
        // from the previous storage are therefore dropped, and then the selection and summary
        // tables are refilled.
        comboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> selected, String oldValue, String newValue) {
                ((CreateGuestData)wizard.getWizardData()).getDirectDisks().clear();
                loadSelectTable(newValue);
                refreshTable();
            }
        });
        
		return result;
	}

	@Override
	public void nextLoadAction() {
		
	}
	
	/**
	 * Esta función se encarga de instanciar los datos de la tabla de discos de almacenamiento
	 * directo. 
	 */
	private void initTableView() {
		// The summary table shows DirectDisk beans, whose values are read by property name through
		// PropertyValueFactory.
		PTableColumn<DirectDisk, String> diskName = new PTableColumn<>("Disk");
        diskName.setCellValueFactory(new PropertyValueFactory("physical_disk_id"));
        // The widths are bound to fractions of the table width: half, and 1/2.2 of it.
        // CONSTRAINED_RESIZE_POLICY then fits the columns into the table.
        diskName.prefWidthProperty().bind(tableView.widthProperty().divide(2));
        
        PTableColumn<DirectDisk,String> directStorage = new PTableColumn<>("Direct Storage");
        directStorage.setCellValueFactory(new PropertyValueFactory("direct_storage_id"));
        directStorage.prefWidthProperty().bind(tableView.widthProperty().divide(2.2));
        
        PTableColumn<DirectDisk,BusType> bus = new PTableColumn<>("Disk controller");
        bus.setCellValueFactory(new PropertyValueFactory("bus"));
        bus.prefWidthProperty().bind(tableView.widthProperty().divide(4.1));
        
        tableView.setColumnResizePolicy(javafx.scene.control.TableView.CONSTRAINED_RESIZE_POLICY);
		// Only the disk and direct storage columns are placed in the summary table.
		tableView.getColumns().setAll(new TableColumn[]{diskName,directStorage});
		
        
		
		selectTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		PTableColumn<CheckBoxElement<DiskInfo>,Boolean> selected = new PTableColumn<>("");
		// Only disks whose volume id is empty get a checkbox value. For disks already in a volume,
		// null is returned, so their cell shows no tick that can be changed. This matches
		// loadSelectTable, which adds the selection listener only to free disks.
		selected.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, Boolean>, ObservableValue<Boolean>>(){
			public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, Boolean> cellData){
				if(cellData.getValue().getElement().getVolume_id().isEmpty())
					return cellData.getValue().selectedProperty();
				else
					return null;
			}
		});
        // The percentage widths add up to 0.97 of the table: 0.05, 0.32, 0.3, 0.15 and 0.15.
        selected.setPercentageWidth(0.05);

		PTableColumn<CheckBoxElement<DiskInfo>,String> disk = new PTableColumn<>("Disk");
		disk.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String>,ObservableValue<String>>(){
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> cellData) {
				// Each read wraps the bean value in a new property, so these cells do not follow
				// later changes to the DiskInfo.
				return new SimpleObjectProperty<>(cellData.getValue().getElement().getPhysical_disk_id());
			}
			
		});
        disk.setPercentageWidth(0.32);
		
		PTableColumn<CheckBoxElement<DiskInfo>,String> productNumber = new PTableColumn<>("Product Number");
		productNumber.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String>,ObservableValue<String>>(){
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> cellData) {
				return new SimpleObjectProperty<>(cellData.getValue().getElement().getProduct_number());
			}
			
		});
        productNumber.setPercentageWidth(0.3);
		
		PTableColumn<CheckBoxElement<DiskInfo>,String> hostDevice = new PTableColumn<>("Host Device");
		hostDevice.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String>,ObservableValue<String>>(){
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> cellData) {
				return new SimpleObjectProperty<>(cellData.getValue().getElement().getHost_device());
			}
			
		});
        hostDevice.setPercentageWidth(0.15);

		PTableColumn<CheckBoxElement<DiskInfo>,String> volume = new PTableColumn<>("Volume");
		volume.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String>,ObservableValue<String>>(){
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> cellData) {
				return new SimpleObjectProperty<>(cellData.getValue().getElement().getVolume_id());
			}
			
		});
        volume.setPercentageWidth(0.15);
        
		// The checkbox cells and the two setEditable calls are all required before a tick can
		// change the element's selectedProperty and fire the listener in loadSelectTable.
		selected.setCellFactory(CheckBoxTableCell.forTableColumn(selected));
		
		selectTableView.setEditable(true);
		selected.setEditable(true);
        
		selectTableView.setColumnResizePolicy(javafx.scene.control.TableView.CONSTRAINED_RESIZE_POLICY);

		selectTableView.getColumns().setAll(new TableColumn[]{selected,disk,productNumber,hostDevice,volume});
		
		
		// Sorts by disk name ascending and ignores case, so "sdb" and "SDA" are ordered as SDA and
		// then sdb.
		selectTableView.getSortOrder().clear();
		selectTableView.getSortOrder().add(disk);
		disk.setSortType(TableColumn.SortType.ASCENDING);
		disk.setComparator(new StringCaseInsensitiveComparator());
	}


	/**
	 * Esta función se encarga de cargar en la tabla de seleccion los discos
	 * del almacenamiento directo elegido.
	 * @param newValue Nombre del almacenamiento directo
	 */
	private void loadSelectTable(String newValue) {
		// The DirectStorage is built only from the name selected in the combo and is used to ask
		// the manager for that storage's disks.
		DirectStorage ds = new DirectStorage(newValue);
		try {
			// The old rows are cleared before the request, so if the call fails the table is left
			// empty.
			selectTableView.getItems().clear();
			DirectStorageInfo info = DataWarehouse.getInstance().getDirectStorageInfoFromManager(ds);
			
			for (DiskInfo diskInfo : info.getDisks()) {
				CheckBoxElement<DiskInfo> checkBoxElement = new CheckBoxElement<DiskInfo>(diskInfo);
				// Disks that already belong to a volume are still listed so the user can see them,
				// but they get no listener.
				if(diskInfo.getVolume_id().isEmpty()){
					checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
	
						@Override
						public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
							// The existing DirectDisks are indexed by physical disk id so that
							// disks still ticked keep their object and its bus.
							Map<String,DirectDisk> directDisks = new HashMap<String,DirectDisk>();
							for(DirectDisk aux : ((CreateGuestData)wizard.getWizardData()).getDirectDisks()){
								directDisks.put(aux.getPhysical_disk_id(), aux);
							}
							((CreateGuestData)wizard.getWizardData()).getDirectDisks().clear();
							// The list is rebuilt in the row order of the selection table. For
							// example, if rows A, B and C exist with A chosen and B is ticked,
							// then A is reused, B is created and C is skipped, giving [A, B].
							for(CheckBoxElement<DiskInfo> checkBox : selectTableView.getItems()){
								if(checkBox.selectedProperty().getValue()){
									if(directDisks.containsKey(checkBox.getElement().getPhysical_disk_id())){
										DirectDisk directDisk = directDisks.get(checkBox.getElement().getPhysical_disk_id());
										((CreateGuestData)wizard.getWizardData()).getDirectDisks().add(directDisk);
									}else{
										// A newly ticked disk takes the wizard's default disk
										// driver as its bus and the storage currently selected in
										// the combo.
										DirectDisk directDisk = new DirectDisk();
										directDisk.setBus(((CreateGuestData)wizard.getWizardData()).getDisk_drv());
										directDisk.setDirect_storage_id((String)comboBox.getSelectionModel().getSelectedItem());
										directDisk.setPhysical_disk_id(checkBox.getElement().getPhysical_disk_id());
										((CreateGuestData)wizard.getWizardData()).getDirectDisks().add(directDisk);
									}
								}
							}
							refreshTable();
						}
	
					});
				}
				selectTableView.getItems().add(checkBoxElement);
			}
		} catch (SeldenorException ex) {
			// Only a message is logged; the page stays usable with an empty selection table.
			log.error("Could not get fileList for direct storage");
		}
	}

	/**
	 * Esta funcion se encarga de refrescar la tabla de discos duros de almacenamiento
	 * directo usados.
	 */
	private void refreshTable() {
		// The summary table is cleared and refilled from the wizard data's list rather than edited
		// in place.
		tableView.getItems().clear();
		tableView.getItems().addAll(((CreateGuestData)wizard.getWizardData()).getDirectDisks());
	}
}

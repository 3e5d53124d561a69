/*
 * Lets the user choose which physical disks of one direct storage a guest gets. The combo box
 * lists the direct storages known to StorageTree. Choosing one fetches its disks into a checkbox
 * table, and each tick rebuilds the wizard data's direct-disk list from every checked row, which
 * the other table then mirrors. nextLoadAction restores a stored selection by driving the same
 * combo and checkbox listeners while nextLoad is raised, so the list is not wiped first.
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
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class ModifyGuestDSPage extends WizardPage {

	/**
	 * Read-only view of the direct disks currently held in the wizard data, rebuilt by
	 * refreshTable.
	 */
	private TableView<TaskCreateGuest.DirectDisk> tableView;
	/**
	 * Disks of the selected direct storage, each wrapped with a selected flag for its checkbox.
	 */
	private TableView<CheckBoxElement<DiskInfo>> selectTableView;
	private Label comboLabel;
	private ComboBox comboBox;
	// Set while restoring a previous selection so the stored direct disks are not cleared
	private Boolean nextLoad = false;

	public ModifyGuestDSPage(WizardDialog dialog) {
		super(dialog, "Select Direct Storage");
	}

	@Override
	protected Parent getContent() {
		String fxmlFile = "/fxml/WizardComboTable.fxml";
		FXMLLoader loader = new FXMLLoader();
		loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
		loader.setLocation(getClass().getResource(fxmlFile));
		Parent root = new Group();
		try {
			root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
		} catch (IOException ex) {
			log.error("Error", ex);
		}
		// The FXML controller supplies all four controls, so they exist only after getContent has
		// run; if loading fails, root stays an empty Group.
		fxmlData = (WizardFxmlData) loader.getController();
		comboBox = ((ComboTableFxmlData) fxmlData).getComboBox();
		comboLabel = ((ComboTableFxmlData) fxmlData).getComboLabel();
		tableView = ((ComboTableFxmlData) fxmlData).getTableView();
		selectTableView = ((ComboTableFxmlData) fxmlData).getSelectTableView();
		comboLabel.setText("Select Direct Storage");
		initTableView();
		// Combo items are the keys of the direct-storage map, the same ids later stored as
		// direct_storage_id.
		comboBox.getItems().addAll(StorageTree.getInstance().getDirectStorageObjects().keySet());
		comboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> selected, String oldValue, String newValue) {
				// When the user changes the storage, every chosen direct disk is dropped, since
				// new entries take the currently selected storage id. During nextLoadAction the
				// flag skips this, so the restored list survives.
				if (!nextLoad)
					((CreateGuestData) wizard.getWizardData()).getDirectDisks().clear();
				loadSelectTable(newValue);
				refreshTable();
			}
		});
		return root;
	}

	@Override
	public void nextLoadAction() {
		// Raised before the combo selection so the combo listener keeps the stored disks, and
		// lowered at the end so later user changes clear them again.
		nextLoad = true;
		if (!((CreateGuestData) wizard.getWizardData()).getDirectDisks().isEmpty()) {
			// Selects the storage of the first stored disk. If that differs from the current
			// selection, the listener reloads the checkbox table synchronously, so the loop below
			// sees the new rows.
			comboBox.getSelectionModel().select(((TaskCreateGuest.DirectDisk) ((CreateGuestData) wizard.getWizardData()).getDirectDisks().get(0)).getDirect_storage_id());
			// Rows whose volume equals "direct:" plus this guest's id, compared ignoring case
			// (guest g1 matches direct:G1), are checked again. Each check fires that row's
			// listener, which rebuilds the list and reuses stored entries by physical disk id.
			for (CheckBoxElement<DiskInfo> element : selectTableView.getItems())
				if (element.getElement().getVolume_id().equalsIgnoreCase("direct:" + ((CreateGuestData) wizard.getWizardData()).getGuestId()))
					element.selectedProperty().setValue(true);
		}
		refreshTable();
		nextLoad = false;
	}

	/**
	 * Both tables sort ascending and case-insensitively: the direct-disk table by disk name and
	 * the checkbox table by disk.
	 */
	private void initTableView() {
		PTableColumn<TaskCreateGuest.DirectDisk, String> diskName = new PTableColumn<>("Disk");
		diskName.setCellValueFactory(new PropertyValueFactory<>("physical_disk_id"));
		diskName.prefWidthProperty().bind(tableView.widthProperty().divide(2));
		PTableColumn<TaskCreateGuest.DirectDisk, String> directStorage = new PTableColumn<>("Direct Storage");
		directStorage.setCellValueFactory(new PropertyValueFactory<>("direct_storage_id"));
		directStorage.prefWidthProperty().bind(tableView.widthProperty().divide(2.2));
		PTableColumn<TaskCreateGuest.DirectDisk, BusType> bus = new PTableColumn<>("Disk controller");
		bus.prefWidthProperty().bind(tableView.widthProperty().divide(4.1));
		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		tableView.getColumns().setAll(new TableColumn[]{diskName, directStorage});
		tableView.getSortOrder().clear();
		tableView.getSortOrder().add(diskName);
		diskName.setSortType(TableColumn.SortType.ASCENDING);
		diskName.setComparator(new StringCaseInsensitiveComparator());

		selectTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		PTableColumn<CheckBoxElement<DiskInfo>, Boolean> selected = new PTableColumn<>("");
		selected.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, Boolean>, ObservableValue<Boolean>>() {
			@Override
			public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, Boolean> p) {
				// A disk whose volume is set to anything other than this guest's direct volume
				// gets no property, so its checkbox is not tied to the element's selected flag;
				// free disks and the guest's own disks are bound.
				if (!p.getValue().getElement().getVolume_id().isEmpty() && !p.getValue().getElement().getVolume_id().equalsIgnoreCase("direct:" + ((CreateGuestData) wizard.getWizardData()).getGuestId()))
					return null;
				else
					return p.getValue().selectedProperty();
			}
		});
		selected.setPercentageWidth(0.05);

		PTableColumn<CheckBoxElement<DiskInfo>, String> disk = new PTableColumn<>("Disk");
		disk.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> p) {
				return new SimpleObjectProperty<>(p.getValue().getElement().getPhysical_disk_id());
			}
		});
		disk.setPercentageWidth(0.32);
		PTableColumn<CheckBoxElement<DiskInfo>, String> productNumber = new PTableColumn<>("Product Number");
		productNumber.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> p) {
				return new SimpleObjectProperty<>(p.getValue().getElement().getProduct_number());
			}
		});
		productNumber.setPercentageWidth(0.3);
		PTableColumn<CheckBoxElement<DiskInfo>, String> hostDevice = new PTableColumn<>("Host Device");
		hostDevice.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> p) {
				return new SimpleObjectProperty<>(p.getValue().getElement().getHost_device());
			}
		});
		hostDevice.setPercentageWidth(0.15);
		PTableColumn<CheckBoxElement<DiskInfo>, String> volume = new PTableColumn<>("Volume");
		volume.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<CheckBoxElement<DiskInfo>, String> p) {
				return new SimpleObjectProperty<>(p.getValue().getElement().getVolume_id());
			}
		});
		volume.setPercentageWidth(0.15);

		// The checkbox cells can write to the bound property only because both the table and the
		// column are editable.
		selected.setCellFactory(CheckBoxTableCell.forTableColumn(selected));
		selectTableView.setEditable(true);
		selected.setEditable(true);

		selectTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		selectTableView.getColumns().setAll(new TableColumn[]{selected, disk, productNumber, hostDevice, volume});
		selectTableView.getSortOrder().clear();
		selectTableView.getSortOrder().add(disk);
		disk.setSortType(TableColumn.SortType.ASCENDING);
		disk.setComparator(new StringCaseInsensitiveComparator());
	}

	/**
	 * Replaces the checkbox rows with the disks the manager reports for the chosen storage id.
	 * Listeners go only on disks that are free or already this guest's, the same rows that get a
	 * bound checkbox.
	 */
	private void loadSelectTable(String newValue) {
		DirectStorage ds = new DirectStorage(newValue);
		try {
			// Cleared before the fetch, so a failed fetch leaves the table empty.
			selectTableView.getItems().clear();
			DirectStorageInfo info = DataWarehouse.getInstance().getDirectStorageInfoFromManager(ds);

			for (DiskInfo diskInfo : info.getDisks()) {
				CheckBoxElement<DiskInfo> checkBoxElement = new CheckBoxElement<>(diskInfo);
				if (diskInfo.getVolume_id().isEmpty() || diskInfo.getVolume_id().equalsIgnoreCase("direct:" + ((CreateGuestData) wizard.getWizardData()).getGuestId())) {
					checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
						@Override
						public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue,
								Boolean newValue) {
							// Existing entries are indexed by physical disk id, so a disk that
							// stays checked keeps its DirectDisk object and the bus and storage
							// already set on it. If two entries share an id, the later one wins.
							Map<String, TaskCreateGuest.DirectDisk> directDisks = new HashMap<>();
							for (TaskCreateGuest.DirectDisk aux : ((CreateGuestData) wizard.getWizardData()).getDirectDisks()) {
								directDisks.put(aux.getPhysical_disk_id(), aux);
							}
							((CreateGuestData) wizard.getWizardData()).getDirectDisks().clear();
							for (CheckBoxElement<DiskInfo> checkBox : selectTableView.getItems()) {
								if ((boolean) checkBox.selectedProperty().getValue()) {
									if (directDisks.containsKey(checkBox.getElement().getPhysical_disk_id())) {
										TaskCreateGuest.DirectDisk directDisk = directDisks.get(checkBox.getElement().getPhysical_disk_id());
										((CreateGuestData) wizard.getWizardData()).getDirectDisks().add(directDisk);
									} else {
										// A newly checked disk takes the guest's disk driver as
										// its bus and the combo's current storage id.
										TaskCreateGuest.DirectDisk directDisk = new TaskCreateGuest.DirectDisk();
										directDisk.setBus(((CreateGuestData) wizard.getWizardData()).getDisk_drv());
										directDisk.setDirect_storage_id((String) comboBox.getSelectionModel().getSelectedItem());
										directDisk.setPhysical_disk_id(checkBox.getElement().getPhysical_disk_id());
										((CreateGuestData) wizard.getWizardData()).getDirectDisks().add(directDisk);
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
			log.error("Could not get fileList for direct storage");
		}
	}

	/**
	 * Copies the wizard data's direct-disk list into the table. The table shares the entry objects
	 * but not the list, so this must run after every change to the list.
	 */
	private void refreshTable() {
		tableView.getItems().clear();
		tableView.getItems().addAll(((CreateGuestData) wizard.getWizardData()).getDirectDisks());
	}
}

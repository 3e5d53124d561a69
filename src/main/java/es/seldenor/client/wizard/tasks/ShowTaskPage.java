/*
 * Builds the single page of a read-only task viewer. getContent takes the task from the wizard's
 * ShowTaskData and loads the base FXML layout through loadFxmlFile, then fills that layout's
 * labels and result text area from the task. Before returning, loadFxmlFile puts a description
 * chosen by the task's concrete type into the layout's center. Only the create-guest case loads a
 * second FXML and sets up three tables. The table fields are shared between showTaskCreateGuest
 * and the init methods, so they must be assigned before initTableView runs.
 */
package es.seldenor.client.wizard.tasks;

import es.sellenex.client.tasks.TaskBase;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.tasks.directstorage.TaskCreateDStorageInfo;
import es.seldenor.client.tasks.directstorage.TaskDeleteDStorageInfo;
import es.seldenor.client.tasks.diskimage.TaskCreateDiskImageInfo;
import es.seldenor.client.tasks.diskimage.TaskDeleteDiskImageInfo;
import es.seldenor.client.tasks.guest.TaskCloneGuestInfo;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.seldenor.client.tasks.guest.TaskCreateGuestInfo;
import es.seldenor.client.tasks.guest.TaskDeleteGuestInfo;
import es.seldenor.client.tasks.guest.TaskGuestActionInfo;
import es.seldenor.client.tasks.guest.TaskModifyGuestInfo;
import es.seldenor.client.tasks.imagestorage.TaskCreateIStorageInfo;
import es.seldenor.client.tasks.imagestorage.TaskDeleteIStorageInfo;
import es.seldenor.client.tasks.mediastorage.TaskCreateMStorageInfo;
import es.seldenor.client.tasks.mediastorage.TaskDeleteMStorageInfo;
import es.seldenor.client.tasks.volume.TaskCreateVolumeInfo;
import es.seldenor.client.tasks.volume.TaskDeleteVolumeInfo;
import es.seldenor.client.wizard.guest.GuestInfoFxmlData;
import es.nologin.javafx.components.PTableColumn;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class ShowTaskPage extends WizardPage {

	/**
	 * Both fields are set in getContent. task is the data's task, cached so it can be passed to
	 * loadFxmlFile.
	 */
	ShowTaskData data;
	TaskBase task;

	/**
	 * Controller of CreateGuestInfo.fxml, set only when a create-guest task is shown. It is kept
	 * apart from the inherited fxmlData, which holds the base layout's controller.
	 */
	WizardFxmlData fxmlDescriptionData;

	/**
	 * Tables taken from the create-guest controller. The init methods bind column widths to them,
	 * so they must be assigned before initTableView is called.
	 */
	private TableView<TaskCreateGuest.Iso> isosTableView;
	private TableView<TaskCreateGuest.Disk> disksTableView;
	private TableView<TaskCreateGuest.DirectDisk> directDisksTableView;

	/**
	 * Passes the page title to WizardPage.
	 */
	public ShowTaskPage(WizardDialog dialog) {
		super(dialog, "Show Task");
	}

	@Override
	protected Parent getContent() {
		// The wizard data must be a ShowTaskData; any other type fails this cast.
		data = (ShowTaskData) wizard.getWizardData(); 
		task = data.getTask();
		
		/*
		 * FXML
		 */

		Group content = new Group();

		// Must run before the label setters below. loadFxmlFile sets fxmlData to the base layout's
		// controller, and the setters cast that controller to ShowTaskFxmlData.
		Parent rootNode = loadFxmlFile(task);

		((ShowTaskFxmlData) fxmlData).getLabelTaskId().setText(data.getTask().getTask_id());
		((ShowTaskFxmlData) fxmlData).getLabelAction().setText(data.getTask().getAction());
		((ShowTaskFxmlData) fxmlData).getLabelCurrentTry().setText(data.getTask().getCurrent_try().toString());
		((ShowTaskFxmlData) fxmlData).getLabelExecution().setText(data.getTask().getExecution());
		((ShowTaskFxmlData) fxmlData).getLabelId().setText(data.getTask().getObject());
		((ShowTaskFxmlData) fxmlData).getLabelResult().setText(data.getTask().getResult().toString());
		((ShowTaskFxmlData) fxmlData).getLabelRetries().setText(data.getTask().getRetries().toString());
		((ShowTaskFxmlData) fxmlData).getLabelState().setText(data.getTask().getState().toString());

		// A tilde separates the message from a trace. The first piece is shown as the message and
		// the second under a TRACE heading. For "Disk full~at step 3" the area shows "Disk full",
		// a blank line, "TRACE:", a blank line, then "at step 3". A message without a tilde is
		// shown as it is.
		if (data.getTask().getResult_msg().contains("~")) {
			String result_msg = data.getTask().getResult_msg().split("~")[0];
			result_msg += "\n\nTRACE:\n\n";
			result_msg += data.getTask().getResult_msg().split("~")[1];
			((ShowTaskFxmlData) fxmlData).getResultMessageTextArea().setText(result_msg);
		}
		else {
			((ShowTaskFxmlData) fxmlData).getResultMessageTextArea().setText(data.getTask().getResult_msg());
		}
		((ShowTaskFxmlData) fxmlData).getResultMessageTextArea().setEditable(false);
		return rootNode;
	}

	/**
	 * Loads the base layout and returns its root. The task-specific description goes into the
	 * center of the BorderPane, which must be the first child of the root AnchorPane.
	 */
	private Parent loadFxmlFile(TaskBase task) {
		String fxmlFile = "";

		fxmlFile = "/fxml/ShowTaskBase.fxml";

		FXMLLoader loader = new FXMLLoader();
		// Texts in the FXML are resolved against the seldenor resource bundle for the default
		// locale.
		loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
		// The location gives the loader a base for resolving relative references, because the
		// content itself is read from the stream below.
		loader.setLocation(getClass().getResource(fxmlFile));
		Parent rootNode = null;
		try {
			rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
		} catch (IOException ex) {
			// On a read failure the error is only logged and rootNode stays null.
			log.error("Error", ex);
		}
		// The controller becomes the inherited fxmlData that getContent fills after this method
		// returns.
		fxmlData = loader.getController();
		((BorderPane)((AnchorPane)rootNode).getChildren().get(0)).setCenter(loadTaskDescription(task));
		return rootNode;
	}

	/**
	 * Picks the description by the task's runtime type, and the first matching instanceof check
	 * wins. A subtype therefore has to be tested before any of its supertypes. Types not listed
	 * get null, and several handlers also return null; in both cases setCenter receives null and
	 * the center stays empty.
	 */
	private Parent loadTaskDescription(TaskBase task) {

		if (task instanceof TaskCloneGuestInfo) {
			return showTaskCloneGuest((TaskCloneGuestInfo) task);
		}
		if (task instanceof TaskModifyGuestInfo) {
			return showTaskModifyGuest((TaskModifyGuestInfo) task);
		}
		if (task instanceof TaskCreateVolumeInfo) {
			return showTaskCreateVolume((TaskCreateVolumeInfo) task);
		}
		if (task instanceof TaskDeleteVolumeInfo) {
			return showTaskDeleteVolume((TaskDeleteVolumeInfo) task);
		}
		if (task instanceof TaskCreateDStorageInfo) {
			return showTaskCreateDStorage((TaskCreateDStorageInfo) task);
		}
		if (task instanceof TaskDeleteDStorageInfo) {
			return showTaskDeleteDStorage((TaskDeleteDStorageInfo) task);
		}
		if (task instanceof TaskCreateDiskImageInfo) {
			return showTaskCreateDiskImage((TaskCreateDiskImageInfo) task);
		}

		if (task instanceof TaskDeleteDiskImageInfo) {
			return showTaskDeleteDiskImage((TaskDeleteDiskImageInfo) task);
		}
		if (task instanceof TaskCreateMStorageInfo) {
			return showTaskCreateMStorage((TaskCreateMStorageInfo) task);
		}
		if (task instanceof TaskDeleteMStorageInfo) {
			return showTaskDeleteMStorage((TaskDeleteMStorageInfo) task);
		}
		if (task instanceof TaskCreateIStorageInfo) {
			return showTaskCreateIStorage((TaskCreateIStorageInfo) task);
		}
		if (task instanceof TaskDeleteIStorageInfo) {
			return showTaskDeleteIStorage((TaskDeleteIStorageInfo) task);
		}
		if (task instanceof TaskGuestActionInfo) {
			return showTaskGuestAction((TaskGuestActionInfo) task);
		}
		if (task instanceof TaskDeleteGuestInfo) {
			return showTaskDeleteGuest((TaskDeleteGuestInfo) task);
		}
		if (task instanceof TaskCreateGuestInfo) {
			return showTaskCreateGuest((TaskCreateGuestInfo) task);
		}
		return null;
	}

	/**
	 * Nothing to prepare here, since ShowTaskWizard creates this as its only page.
	 */
	@Override
	public void nextLoadAction() {
	}

	/**
	 * Shows only the id of the guest that the clone produces.
	 */
	private Parent showTaskCloneGuest(TaskCloneGuestInfo task) {
		Label label = new Label("New cloned guest: " + task.getClone_id());
		return label;
	}
	
	/**
	 * Gives no description for this type, so setCenter receives null and the center stays empty.
	 */
	private Parent showTaskModifyGuest(TaskModifyGuestInfo task) {
		return null;
	}
	
	/**
	 * Stacks one label per field top to bottom, in the order the labels are added.
	 */
	private Parent showTaskCreateVolume(TaskCreateVolumeInfo task) {
		VBox vBox = new VBox();
		
		Label label1 = new Label();
		Label label2 = new Label();
		Label label3 = new Label();
		label1.setText("Image Storage Name: " + task.getImage_storage_id());
		label2.setText("Primary Disk Id: " + task.getPrimary_disk_id());
		label3.setText("Secondary Disk Id: " + task.getSecondary_disk_id());
		vBox.getChildren().add(label1);
		vBox.getChildren().add(label2);
		vBox.getChildren().add(label3);
		return vBox;
	}
	
	private Parent showTaskDeleteVolume(TaskDeleteVolumeInfo task) {
		VBox vBox = new VBox();
		
		Label label1 = new Label();
		label1.setText("Image Storage Name: " + task.getImage_storage_id());
		vBox.getChildren().add(label1);
		return vBox;
	}
	
	/**
	 * The host list is joined into the text by string concatenation, so it appears in whatever
	 * form its toString gives.
	 */
	private Parent showTaskCreateDStorage(TaskCreateDStorageInfo task) {
		VBox vBox = new VBox();
		
		Label label1 = new Label();
		label1.setText("Hosts: " + task.getHost_list());
		vBox.getChildren().add(label1);
		return vBox;
	}
	
	/**
	 * The size label shows the task's megabyte value as it is, with no conversion.
	 */
	private Parent showTaskCreateDiskImage(TaskCreateDiskImageInfo task) {
		VBox vBox = new VBox();
		
		Label label1 = new Label();
		Label label2 = new Label();
		Label label3 = new Label();
		label1.setText("Image Storage Name: " + task.getImage_storage_id());
		label2.setText("Volume Name: " + task.getVolume_id());
		label3.setText("Size (Mb): " + task.getSize_mb());
		vBox.getChildren().add(label1);
		vBox.getChildren().add(label2);
		vBox.getChildren().add(label3);
		return vBox;
	}
	
	private Parent showTaskDeleteDStorage(TaskDeleteDStorageInfo task) {
		return null;
	}
	
	private Parent showTaskDeleteDiskImage(TaskDeleteDiskImageInfo task) {
		return null;
	}
	
	/**
	 * Four labels stacked top to bottom: address, hosts, path, then username.
	 */
	private Parent showTaskCreateMStorage(TaskCreateMStorageInfo task) {
		VBox vBox = new VBox();
		
		Label label1 = new Label();
		Label label2 = new Label();
		Label label3 = new Label();
		Label label4 = new Label();
		label1.setText("Ip Address: " + task.getIp_address());
		label2.setText("Hosts: " + task.getHost_list());
		label3.setText("System Path: " + task.getPath());
		label4.setText("Username: " + task.getUsername());
		vBox.getChildren().add(label1);
		vBox.getChildren().add(label2);
		vBox.getChildren().add(label3);
		vBox.getChildren().add(label4);
		return vBox;
	}
	
	private Parent showTaskDeleteMStorage(TaskDeleteMStorageInfo task) {
		return null;
	}
	
	private Parent showTaskDeleteIStorage(TaskDeleteIStorageInfo task) {
		return null;
	}
	
	private Parent showTaskCreateIStorage(TaskCreateIStorageInfo task) {
		VBox vBox = new VBox();
		
		Label label1 = new Label();
		label1.setText("Hosts: " + task.getHost_list());
		vBox.getChildren().add(label1);
		return vBox;
	}
	
	private Parent showTaskGuestAction(TaskGuestActionInfo task) {
		return null;
	}
	
	private Parent showTaskDeleteGuest(TaskDeleteGuestInfo task) {
		return null;
	}
	
	/**
	 * Loads a second FXML for the guest details, and its controller must be a GuestInfoFxmlData.
	 * The table columns and sort order are set before any items are added, so the rows arrive into
	 * fully configured tables.
	 */
	private Parent showTaskCreateGuest(TaskCreateGuestInfo task) {
		String fxmlFile = "";

		fxmlFile = "/fxml/CreateGuestInfo.fxml";

		FXMLLoader loader = new FXMLLoader();
		loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
		loader.setLocation(getClass().getResource(fxmlFile));
		Parent rootNode = null;
		try {
			rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
		} catch (IOException ex) {
			log.error("Error", ex);
		}
		// Stored separately from fxmlData. This method runs inside loadFxmlFile after fxmlData is
		// set, so overwriting fxmlData would break getContent's cast to ShowTaskFxmlData.
		fxmlDescriptionData = loader.getController();
		
		GuestInfoFxmlData aux = (GuestInfoFxmlData) fxmlDescriptionData;
		isosTableView = aux.getIsosTableView();
		disksTableView = aux.getDisksTableView();
		directDisksTableView = aux.getDirectDisksTableView();

		aux.getLabelId().setText(task.getId());
		// vCPUs are cores times sockets, shown as text; for example, 2 cores and 4 sockets give
		// "8".
		aux.getLabelVcpus().setText(String.valueOf(task.getCores() * task.getSockets()));
		aux.getLabelVram().setText(task.getVram());

		// Needs the three table fields assigned just above.
		initTableView();

		// Rows come straight from the task's three lists, each into its matching table.
		aux.getDirectDisksTableView().getItems().addAll(task.getDirect_disk_list());
		aux.getDisksTableView().getItems().addAll(task.getDisk_list());
		aux.getIsosTableView().getItems().addAll(task.getIso_list());

		return rootNode;
	}
	/**
	 * Sets up the columns of the three tables; each init method touches only its own table.
	 */
	private void initTableView() {

		initIsosTable();
		initDisksTable();
		initDirectDisksTable();

	}

	/**
	 * Four columns for ISO rows. Each PropertyValueFactory looks up the named property on the row
	 * object, first through a nameProperty() method and then through a getter such as
	 * getMedia_storage_id(). The strings here must therefore match those member names.
	 */
	private void initIsosTable() {

		PTableColumn<TaskCreateGuest.Iso, String> fileName = new PTableColumn<TaskCreateGuest.Iso, String>(
				"File");
		fileName.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("filename"));
		fileName.prefWidthProperty().bind(isosTableView.widthProperty().divide(4)); // w * 1/4

		PTableColumn<TaskCreateGuest.Iso, String> mediaStorage = new PTableColumn<TaskCreateGuest.Iso, String>(
				"Media Storage");
		mediaStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("media_storage_id"));
		mediaStorage.prefWidthProperty().bind(isosTableView.widthProperty().divide(4)); // w * 1/4

		PTableColumn<TaskCreateGuest.Iso, String> deviceIso = new PTableColumn<TaskCreateGuest.Iso, String>(
				"Device");
		deviceIso.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("devnum"));
		deviceIso.prefWidthProperty().bind(isosTableView.widthProperty().divide(4)); // w * 1/4


		PTableColumn<TaskCreateGuest.Iso, BusType> bus = new PTableColumn<TaskCreateGuest.Iso, BusType>(
				"Disk controller");
		bus.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, BusType>("bus"));
		// Three quarters plus 1/4.1 comes to about 0.994 of the table width, slightly under the
		// full width.
		bus.prefWidthProperty().bind(isosTableView.widthProperty().divide(4.1)); // w * 1/4.1
		
		// Under the constrained policy, column widths are kept summing to the table width when the
		// table resizes.
		isosTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		isosTableView.getColumns()
				.setAll(new TableColumn[] { fileName, mediaStorage, deviceIso, bus });

		// Clearing first leaves fileName as the only sort column, in ascending order.
		isosTableView.getSortOrder().clear();
		isosTableView.getSortOrder().add(fileName); // Initial order.
		fileName.setSortType(TableColumn.SortType.ASCENDING);

		fileName.setComparator(new StringCaseInsensitiveComparator());

	}

	/**
	 * Five columns for image-backed disks, each with its width bound to a fifth of the table
	 * width.
	 */
	private void initDisksTable() {

		PTableColumn<TaskCreateGuest.Disk, String> imageName = new PTableColumn<TaskCreateGuest.Disk, String>(
				"Image");
		imageName.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("image_id"));
		imageName.prefWidthProperty().bind(disksTableView.widthProperty().divide(5)); // w * 1/5

		PTableColumn<TaskCreateGuest.Disk, String> volume = new PTableColumn<TaskCreateGuest.Disk, String>(
				"Volume");
		volume.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("volume_id"));
		volume.prefWidthProperty().bind(disksTableView.widthProperty().divide(5)); // w * 1/5

		PTableColumn<TaskCreateGuest.Disk, String> imageStorage = new PTableColumn<TaskCreateGuest.Disk, String>(
				"Image Storage");
		imageStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("image_storage_id"));
		imageStorage.prefWidthProperty().bind(disksTableView.widthProperty().divide(5)); // w * 1/5

		PTableColumn<TaskCreateGuest.Disk, String> device = new PTableColumn<TaskCreateGuest.Disk, String>(
				"Device");
		device.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("devnum"));
		device.prefWidthProperty().bind(disksTableView.widthProperty().divide(5)); // w * 1/5

		PTableColumn<TaskCreateGuest.Disk, BusType> busDisk = new PTableColumn<TaskCreateGuest.Disk, BusType>(
				"Disk controller");
		busDisk.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, BusType>("bus"));
		// Four fifths plus 1/5.2 comes to about 0.992 of the table width.
		busDisk.prefWidthProperty().bind(disksTableView.widthProperty().divide(5.2)); // w * 1/5.2
		
		disksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		disksTableView
				.getColumns().setAll(new TableColumn[] { imageName, volume, imageStorage,
						device, busDisk });

		// Clearing first leaves imageName as the only sort column, in ascending order.
		disksTableView.getSortOrder().clear();
		disksTableView.getSortOrder().add(imageName); // Initial order.
		imageName.setSortType(TableColumn.SortType.ASCENDING);

		imageName.setComparator(new StringCaseInsensitiveComparator());
	}

	/**
	 * Same layout as the ISO table: four columns with the last at 1/4.1 of the width, initially
	 * sorted by physical disk id in ascending order.
	 */
	private void initDirectDisksTable() {

		PTableColumn<TaskCreateGuest.DirectDisk, String> diskName = new PTableColumn<TaskCreateGuest.DirectDisk, String>(
				"Disk");
		diskName.setCellValueFactory(
				new PropertyValueFactory<TaskCreateGuest.DirectDisk, String>("physical_disk_id"));
		diskName.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4)); // w * 1/4

		PTableColumn<TaskCreateGuest.DirectDisk, String> directStorage = new PTableColumn<TaskCreateGuest.DirectDisk, String>(
				"Direct Storage");
		directStorage.setCellValueFactory(
				new PropertyValueFactory<TaskCreateGuest.DirectDisk, String>("direct_storage_id"));
		directStorage.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4)); // w * 1/4

		PTableColumn<TaskCreateGuest.DirectDisk, String> device = new PTableColumn<TaskCreateGuest.DirectDisk, String>(
				"Device");
		device.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.DirectDisk, String>("devnum"));
		device.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4)); // w * 1/4


		PTableColumn<TaskCreateGuest.DirectDisk, BusType> busDisk = new PTableColumn<TaskCreateGuest.DirectDisk, BusType>(
				"Disk controller");
		busDisk.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.DirectDisk, BusType>("bus"));
		busDisk.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4.1)); // w * 1/4.1

		directDisksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		// Passes the columns as varargs, which has the same effect as the array form used for the
		// other two tables.
		directDisksTableView
				.getColumns().setAll(diskName, directStorage, device, busDisk);

		directDisksTableView.getSortOrder().clear();
		directDisksTableView.getSortOrder().add(diskName); // Initial order.
		diskName.setSortType(TableColumn.SortType.ASCENDING);

		diskName.setComparator(new StringCaseInsensitiveComparator());
	}
}

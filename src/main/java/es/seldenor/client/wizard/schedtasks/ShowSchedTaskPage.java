/*
 * Shows one scheduled task read-only inside a wizard page. getContent takes the task from the
 * wizard's ShowSchedTaskData and calls loadFxmlFile. loadFxmlFile loads a task view, installs a
 * fresh ShowSchedTaskFxmlData as its controller in the inherited fxmlData, and puts a schedule
 * summary from loadTaskDescription in the BorderPane center. getContent then fills that
 * controller's labels. showTaskCreateGuest loads a separate guest view and must assign the three
 * table-view fields before initTableView builds columns on them, then adds the task's lists as
 * rows.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.tasks.SchedTaskBase;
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

public class ShowSchedTaskPage extends WizardPage {
    /**
     * Wizard data and the scheduled task it holds; both are reassigned on each getContent call.
     */
    ShowSchedTaskData data;
    SchedTaskBase task;
    /**
     * Controller of the guest view loaded by showTaskCreateGuest, kept apart from the inherited
     * fxmlData, which holds the main view's controller.
     */
    WizardFxmlData fxmlDescriptionData;
	
	//Guest table
    private TableView<TaskCreateGuest.Iso> isosTableView;
    /**
     * This field and the two beside it are assigned only by showTaskCreateGuest from the guest
     * controller; the init*Table methods dereference them and throw NullPointerException while
     * they are still null.
     */
    private TableView<TaskCreateGuest.Disk> disksTableView;
    private TableView<TaskCreateGuest.DirectDisk> directDisksTableView;
	

	public ShowSchedTaskPage(WizardDialog dialog) {
		super(dialog, "Show Task");
	}

	@Override
	protected Parent getContent() {
		data = (ShowSchedTaskData)this.wizard.getWizardData();
		task = data.getTask();
		Group content = new Group();
		// Must run before the cast below, because loadFxmlFile is what assigns the inherited
		// fxmlData to a ShowSchedTaskFxmlData.
		Parent rootNode = loadFxmlFile(task);

		// The labels show the scheduled task as ShowTaskPage shows a task; its state is the
		// schedule's state, and it is executed at its "when".
		ShowSchedTaskFxmlData view = (ShowSchedTaskFxmlData) fxmlData;
		view.getLabelTaskId().setText(task.getTask_id());
		view.getLabelAction().setText(task.getAction());
		// toString on the current try, result, retries and sched state throws NullPointerException
		// if the task leaves any of them null.
		view.getLabelCurrentTry().setText(task.getCurrent_try().toString());
		view.getLabelExecution().setText(task.getWhen());
		view.getLabelId().setText(task.getId());
		view.getLabelResult().setText(task.getResult().toString());
		view.getLabelRetries().setText(task.getRetries().toString());
		view.getLabelState().setText(task.getSched_state().toString());
		view.getResultMessageTextArea().setText(task.getResult_msg());
		// The message area is display-only, like the rest of a page that takes no input.
		view.getResultMessageTextArea().setEditable(false);
		return rootNode;
	}
	
	private Parent loadFxmlFile(SchedTaskBase task) {
    	String fxmlFile = "";
    	fxmlFile = "/fxml/ShowTaskBase.fxml";
    	FXMLLoader loader = new FXMLLoader();
    	// The bundle named "seldenor" resolves the %keys in the FXML for the default locale. A
    	// missing bundle throws MissingResourceException before anything loads.
    	loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
    	loader.setLocation(getClass().getResource(fxmlFile));
    	// The view is shared with ShowTaskPage; this page's controller holds the same fields.
    	loader.setControllerFactory(type -> new ShowSchedTaskFxmlData());
    	Parent rootNode = null;
        try {
        	// load(InputStream) parses the stream, while the location set above only serves to
        	// resolve relative references inside the file.
        	rootNode = (Parent)loader.load(getClass().getResourceAsStream(fxmlFile));

        } catch (IOException ex) {
            // On IOException the error is only logged and rootNode stays null, so the getChildren
            // call below then throws NullPointerException.
            log.error("Error", ex);

        }
        // The root must be an AnchorPane whose first child is a BorderPane, or the casts on the
        // next line throw ClassCastException; the schedule summary replaces whatever that
        // BorderPane's center held.
        fxmlData = (WizardFxmlData)loader.getController();
        ((BorderPane)((AnchorPane)rootNode).getChildren().get(0)).setCenter(loadTaskDescription(task));
        return rootNode;
    }
    
    /**
     * Builds the center view for the given task: what a scheduled task has beyond a task, its
     * schedule.
     */
    private Parent loadTaskDescription(SchedTaskBase task) {
		VBox vBox = new VBox();
		// Each label concatenates the raw getter value, so a null when, expiration or repeat
		// appears as the text "null".
		vBox.getChildren().add(new Label("When: " + task.getWhen()));
		vBox.getChildren().add(new Label("Expiration: " + task.getExpiration()));
		vBox.getChildren().add(new Label("Repeat: " + task.getRepeat()));
		return vBox;
	}

	@Override
	public void nextLoadAction() {
	}
	
	
	/**
	 * Task Clone Guest
	 */
	private Parent showTaskCloneGuest(TaskCloneGuestInfo task) {
		Label label = new Label("New cloned guest: " + task.getClone_id());
		return label;
	}
	/**
	 * Task Modify Guest
	 */
	private Parent showTaskModifyGuestClone(TaskModifyGuestInfo task) {
		return null;
	}
	/**
	 * Task Create Volume
	 */
	private Parent showTaskCreateVolume(TaskCreateVolumeInfo task) {
		VBox vBox = new VBox();
		Label label1 = new Label();
		Label label2 = new Label();
		Label label3 = new Label();
		label1.setText(
			"Image Storage Name: " + task.getImage_storage_id()
		);
		label2.setText(
				"Primary Disk Id: " + task.getPrimary_disk_id()
		);
		label3.setText(
				"Secondary Disk Id: " + task.getSecondary_disk_id()
		);
		vBox.getChildren().add(label1);
		vBox.getChildren().add(label2);
		vBox.getChildren().add(label3);
		return vBox;
	}
	/**
	 * Task Delete Volume
	 */
	private Parent showTaskDeleteVolume(TaskDeleteVolumeInfo task) {
		VBox vBox = new VBox();
		Label label1 = new Label();
		label1.setText(
				"Image Storage Name: " + task.getImage_storage_id()
		);
		vBox.getChildren().add(label1);
		return vBox;
	}
	/**
	 * Task Create Direct Storage
	 */
	private Parent showTaskCreateDStorage(TaskCreateDStorageInfo task) {
		VBox vBox = new VBox();
		Label label1 = new Label();
		// The host list is rendered through string concatenation, that is, through its toString.
		label1.setText(
				"Hosts: " + task.getHost_list()
		);
		vBox.getChildren().add(label1);
		return vBox;
	}
	/**
	 * Task Create Disk Image
	 */
	private Parent showTaskCreateDiskImage(TaskCreateDiskImageInfo task) {
		VBox vBox = new VBox();
		Label label1 = new Label();
		Label label2 = new Label();
		Label label3 = new Label();
		label1.setText(
				"Image Storage Name: " + task.getImage_storage_id()
		);
		label2.setText(
				"Volume Name: " + task.getVolume_id()
		);
		label3.setText(
				"Size (Mb): " + task.getSize_mb()
		);
		vBox.getChildren().add(label1);
		vBox.getChildren().add(label2);
		vBox.getChildren().add(label3);
		return vBox;
	}
	/**
	 * Task Delete Direct Storage
	 */
	private Parent showTaskDeleteDStorage(TaskDeleteDStorageInfo task) {
		return null;
	}
	/**
	 * Task Delete Disk Image
	 */
	private Parent showTaskDeleteDiskImage(TaskDeleteDiskImageInfo task) {
		return null;
	}
	/**
	 * Task Create Media Storage
	 */
	private Parent showTaskCreateMStorage(TaskCreateMStorageInfo task) {
		VBox vBox = new VBox();
		Label label1 = new Label();
		Label label2 = new Label();
		Label label3 = new Label();
		Label label4 = new Label();
		label1.setText(
				"Ip Address: " + task.getIp_address()
		);
		label2.setText(
				"Hosts: " + task.getHost_list()
		);
		label3.setText(
				"System Path: " + task.getPath()
		);
		label4.setText(
				"Username: " + task.getUsername()
		);
		vBox.getChildren().add(label1);
		vBox.getChildren().add(label2);
		vBox.getChildren().add(label3);
		vBox.getChildren().add(label4);
		return vBox;
	}
	/**
	 * Task Delete Media Storage
	 */
	private Parent showTaskDeleteMStorage(TaskDeleteMStorageInfo task) {
		return null;
	}
	/**
	 * Task Delete Image Storage
	 */
	private Parent showTaskDeleteIStorage(TaskDeleteIStorageInfo task) {
		return null;
	}
	/**
	 * Task Create Image Storage
	 */
	private Parent showTaskCreateIStorage(TaskCreateIStorageInfo task) {
		VBox vBox = new VBox();
		Label label1 = new Label();
		label1.setText(
				"Hosts: " + task.getHost_list()
		);
		vBox.getChildren().add(label1);
		return vBox;
	}
	/**
	 * Task Guest Action
	 */
	private Parent showTaskGuestAction(TaskGuestActionInfo task) {
		return null;
	}
	/**
	 * Task Delete Guest
	 */
	private Parent showTaskDeleteGuest(TaskDeleteGuestInfo task) {
		return null;
	}
	/**
	 * Task Create Guest
	 */
	private Parent showTaskCreateGuest(TaskCreateGuestInfo task) {
		String fxmlFile = "";
		fxmlFile = "/fxml/CreateGuestInfo.fxml";
		// Unlike loadFxmlFile, no controller factory is set, so the controller is whatever the
		// FXML declares, and the cast to GuestInfoFxmlData below throws ClassCastException if it
		// is another type.
		FXMLLoader loader = new FXMLLoader();
		loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
		loader.setLocation(getClass().getResource(fxmlFile));
		Parent rootNode = null;
		try {
			// On IOException the error is only logged and rootNode stays null.
			rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
		} catch (IOException ex) {
			log.error("Error", ex);
		}
		this.fxmlDescriptionData = (WizardFxmlData)loader.getController();
		GuestInfoFxmlData guestInfoData = (GuestInfoFxmlData)fxmlDescriptionData;
		
		// The fields must be set before initTableView, whose three init methods read them to bind
		// widths and install columns.
		isosTableView = guestInfoData.getIsosTableView();
		disksTableView = guestInfoData.getDisksTableView();
		directDisksTableView = guestInfoData.getDirectDisksTableView();
		
		guestInfoData.getLabelId().setText(task.getId());
		guestInfoData.getLabelVram().setText(task.getVram());
		
		// Columns are installed before rows are added; each row is then read through the property
		// names given to the PropertyValueFactory in the init methods.
		initTableView();
		
		// addAll appends to any items already present; a null list from the task throws
		// NullPointerException.
		guestInfoData.getDirectDisksTableView().getItems().addAll(task.getDirect_disk_list());
		guestInfoData.getDisksTableView().getItems().addAll(task.getDisk_list());
		guestInfoData.getIsosTableView().getItems().addAll(task.getIso_list());
		
		return rootNode;
	}

    private void initTableView() {
    	initIsosTable();
    	initDisksTable();
    	initDirectDisksTable();
    	
    }

    private void initIsosTable() {
    	PTableColumn<TaskCreateGuest.Iso, String> fileName =
                new PTableColumn<>("File");

        fileName.setCellValueFactory(
                new PropertyValueFactory<>("filename"));
        // PropertyValueFactory("filename") looks up filenameProperty() on each row and falls back
        // to getFilename(); a name that matches neither gives empty cells rather than an
        // exception.
        fileName.prefWidthProperty().bind(isosTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.Iso, String> mediaStorage =
                new PTableColumn<>("Media Storage");

        mediaStorage.setCellValueFactory(
                new PropertyValueFactory<>("media_storage_id"));
        mediaStorage.prefWidthProperty().bind(isosTableView.widthProperty().divide(4));
       
        PTableColumn<TaskCreateGuest.Iso, String> deviceIso =
                new PTableColumn<>("Device");

        deviceIso.setCellValueFactory(
                new PropertyValueFactory<>("devnum"));
        deviceIso.prefWidthProperty().bind(disksTableView.widthProperty().divide(4));
        
        PTableColumn<TaskCreateGuest.Iso, BusType> bus =
                new PTableColumn<>("Disk controller");

        bus.setCellValueFactory(
                new PropertyValueFactory<>("bus"));
        // Dividing by 4.1 makes this preferred width slightly under a quarter: at 820 px a quarter
        // is 205 while this column asks for 200.
        bus.prefWidthProperty().bind(isosTableView.widthProperty().divide(4.1));
       
        // With the constrained policy the table sizes its columns to fill its width and shows no
        // horizontal scrollbar, so the bound preferred widths act as proportions.
        isosTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // setAll replaces any existing columns, so repeated calls do not stack duplicates.
        isosTableView.getColumns().setAll(fileName, mediaStorage, deviceIso, bus);
    }

    private void initDisksTable() {
    	// image column.
        //---------------------------------------------------------------------
        PTableColumn<TaskCreateGuest.Disk, String> imageName =
                new PTableColumn<>("Image");

        imageName.setCellValueFactory(
                new PropertyValueFactory<>("image_id"));
        imageName.prefWidthProperty().bind(disksTableView.widthProperty().divide(5));

        // volume column.
        //---------------------------------------------------------------------
        PTableColumn<TaskCreateGuest.Disk, String> volume =
                new PTableColumn<>("Volume");

        volume.setCellValueFactory(
                new PropertyValueFactory<>("volume_id"));
        volume.prefWidthProperty().bind(disksTableView.widthProperty().divide(5));
        
        // image storage column.
        //---------------------------------------------------------------------
        PTableColumn<TaskCreateGuest.Disk, String> imageStorage =
                new PTableColumn<>("Image Storage");

        imageStorage.setCellValueFactory(
                new PropertyValueFactory<>("image_storage_id"));
        imageStorage.prefWidthProperty().bind(disksTableView.widthProperty().divide(5));
        
        PTableColumn<TaskCreateGuest.Disk, String> device =
                new PTableColumn<>("Device");

        device.setCellValueFactory(
                new PropertyValueFactory<>("devnum"));
        device.prefWidthProperty().bind(disksTableView.widthProperty().divide(5));
        
        // The bus column holds BusType values; the default cell shows each one through its
        // toString.
        PTableColumn<TaskCreateGuest.Disk, BusType> busDisk =
                new PTableColumn<>("Disk controller");

        busDisk.setCellValueFactory(
                new PropertyValueFactory<>("bus"));
        // Five columns share the width, and 5.2 instead of 5 trims the last: at 1040 px the other
        // four ask for 208 each and this one for 200, 1032 in total.
        busDisk.prefWidthProperty().bind(disksTableView.widthProperty().divide(5.2));
       
        disksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        disksTableView.getColumns().setAll(imageName, volume, imageStorage, device, busDisk);
    }

    private void initDirectDisksTable() {
    	
    	// disk column.
        //---------------------------------------------------------------------
        PTableColumn<TaskCreateGuest.DirectDisk, String> diskName =
                new PTableColumn<>("Disk");

        diskName.setCellValueFactory(
                new PropertyValueFactory<>("physical_disk_id"));
        diskName.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4));
        
        PTableColumn<TaskCreateGuest.DirectDisk, String> directStorage =
                new PTableColumn<>("Direct Storage");

        directStorage.setCellValueFactory(
                new PropertyValueFactory<>("direct_storage_id"));
        directStorage.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4));
        
        PTableColumn<TaskCreateGuest.DirectDisk, String> device =
                new PTableColumn<>("Device");

        device.setCellValueFactory(
                new PropertyValueFactory<>("devnum"));
        device.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4));
        
        PTableColumn<TaskCreateGuest.DirectDisk, BusType> busDisk =
                new PTableColumn<>("Disk controller");

        busDisk.setCellValueFactory(
                new PropertyValueFactory<>("bus"));
        // Same 4.1 divisor as the ISO table: at 820 px the three quarter-width columns ask for 205
        // each and this one for 200.
        busDisk.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4.1));

        directDisksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        directDisksTableView.getColumns().setAll(diskName,directStorage, device, busDisk);
    }

}

/*
 * Abstract JavaFX controller for the main window. It holds the FXML-injected menus, trees, tabs,
 * charts and tables and exposes them through getters. Trees, tabs, wizards and the socket
 * connection are left to subclasses. initialize runs a fixed sequence: it stores itself as the
 * static instance, reads the manager URL, loads the auto-refresh preferences file, runs the
 * abstract setup hooks, hands the tab pane and the four task tables to the TabController and
 * TaskController singletons, connects the socket, and adds two listeners that keep the task pane
 * and the split divider in step. The concrete methods open window-modal wizard stages owned by the
 * main stage.
 */
package es.sellenex.client.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.client.tasks.SchedTaskBase;
import es.sellenex.client.tasks.TaskBase;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.BaseVolume;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.HostGuestInfo;
import es.seldenor.client.beans.HostPoolInfo;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.PoolGuestInfo;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.controller.LoginControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskResultType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.seldenor.client.wizard.guest.CloneAndCopyGuestData;
import es.seldenor.client.wizard.guest.CloneGuestWizard;
import es.seldenor.client.wizard.guest.CopyGuestWizard;
import es.seldenor.client.wizard.guest.MigrateGuestData;
import es.seldenor.client.wizard.guest.MigrateGuestWizard;
import es.seldenor.client.wizard.schedtasks.CreateSchedTaskData;
import es.seldenor.client.wizard.schedtasks.CreateSchedTaskWizard;
import es.seldenor.client.wizard.servers.ManageServerWizard;
import es.seldenor.client.wizard.tasks.ShowTaskData;
import es.seldenor.client.wizard.tasks.ShowTaskWizard;
import es.nologin.javafx.components.PTableColumn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.net.ssl.SSLContext;

import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fxml Controller class
 */
public abstract class MainController implements Initializable {
    
    
    //----------------------------------------------------------------------------------------------
    // Properties
    //----------------------------------------------------------------------------------------------

    /**
     * Logger.
     */
    protected static final Logger log = LoggerFactory.getLogger(MainController.class);
 
    
    /**
     * Public websocket client; nothing in this class assigns it, so it stays null unless a
     * subclass or another caller sets it.
     */
    public WebSocketClient client  ;
    
    
    
    /**
     * Resources bundle with the language messages in properties file.
     */
    protected ResourceBundle bundle;

    /**
     * Menu bar buttons
     */
    @FXML
    protected Button barButtonCreateGuest;

    @FXML
    protected Button barButtonCreateIStorage;

    @FXML
    protected Button barButtonCreateMStorage;
    
    @FXML
    protected Button barButtonCreateDStorage;

    @FXML
    protected Button barButtonCreateVolume;

    @FXML
    protected Button barButtonCreateExtVolume;
    
    @FXML
    protected Button barButtonCreateDiskImage;
    
    @FXML
    protected Button barButtonCreateTPolicy;
    
    @FXML
    protected Button barButtonCreateDPolicy;
    /**
     * Menu bar menu items.
     */
    @FXML
    protected MenuItem menuItemCreateGuest;

    @FXML
    protected MenuItem menuItemCreateIStorage;

    @FXML
    protected MenuItem menuItemCreateMStorage;
    
    @FXML
    protected MenuItem menuItemCreateDStorage;

    @FXML
    protected MenuItem menuItemCreateVolume;

    @FXML
    protected MenuItem menuItemCreateExtVolume;
    
    @FXML
    protected MenuItem menuItemCreateDiskImage;

    @FXML
    protected MenuItem menuItemCreateTPolicy;
    
    @FXML
    protected MenuItem menuItemCreateDPolicy;
    
    /**
     * Left side trees.
     */
    @FXML
    protected TreeView<TreeBaseObject> datacenterTree;

    @FXML
    protected TreeView<TreeBaseObject> storageTree;

    /**
     * Tab pane.
     */
    @FXML
    protected TabPane tabPane;


    //----------------------------------------------------------------------------------------------
    // Host items.
    //----------------------------------------------------------------------------------------------

   
    /**
     * Host info tab.
     */
    
    @FXML
    protected ImageView hostInfoImageView;

    @FXML
    protected ImageView poolInfoImageView;

    @FXML
    protected ImageView guestInfoImageView;

    @FXML
    protected ImageView imageStorageInfoImageView;

    @FXML
    protected ImageView mediaStorageInfoImageView;
    
    @FXML
    protected ImageView directStorageInfoImageView;

    @FXML
    protected ImageView volumeInfoImageView;

    @FXML
    protected ImageView externalVolumeInfoImageView;
    
    @FXML
    protected ImageView logoImageView;
    
    @FXML
    protected PieChart vCpuPieChart;

    @FXML
    protected PieChart vRamPieChart;
    
    @FXML
    protected GridPane hostInfoGridPane;
    
    // tab host
    @FXML
    protected Label lblInfoName;

    @FXML
    protected Label lblInfoState;

    @FXML
    protected Label lblInfoHypervisor;

    @FXML
    protected Label lblInfoCpuType;
    
    @FXML
    protected Label lblInfoPhysicalCores;
    
    @FXML
    protected Label lblInfoPhysicalRam;
    
    @FXML
    protected Label lblInfoCpuOvercommit;
    
    @FXML
    protected Label lblInfoRamOvercommit;

    @FXML
    protected Label lblInfoTotalVcpus;

    @FXML
    protected Label lblInfoReservedVcpus ;
    
    @FXML
    protected Label lblInfoUsedVcpus;

    @FXML
    protected Label lblInfoTotalVram ;
    
    @FXML
    protected Label lblInfoNameReservedVram;
    
    @FXML
    protected Label lblInfoUsedVram ;

    // tab pool
    @FXML
    protected Label lblPoolInfoName;

    @FXML
    protected Label lblPoolInfoState;

    @FXML
    protected Label lblPoolInfoRequiredVcpus;
    
    @FXML
    protected Label lblPoolInfoPresentVcpus;

    @FXML
    protected Label lblPoolInfoFreeVcpus;

    @FXML
    protected Label lblPoolInfoRequiredVram;
    
    @FXML
    protected Label lblPoolInfoPresentVram;
    
    @FXML
    protected Label lblPoolInfoFreeVram ;

    // tab guest
    @FXML
    protected Label lblguestInfoName;

    @FXML
    protected Label lblguestInfoState;

    @FXML
    protected Label lblguestInfoDesiredState;

    @FXML
    protected Label lblguestInfoCurrentHost;
    
    @FXML
    protected Label lblguestInfoAssignedPool;

    @FXML
    protected Label lblguestInfoVcpus;

    @FXML
    protected Label lblguestInfoVram;

    @FXML
    protected Label lblguestInfoBootFrom;

    @FXML
    protected Label lblguestInfoAudioDriver;
    
    @FXML
    protected Label lblguestInfoNetworkDriver;
    
    @FXML
    protected Label lblguestInfoNetworkBridge ;
    
    @FXML
    protected Label lblguestInfoDescription;

    // tab media storage

    @FXML
    protected Label lblmediaStorageInfoName;

    @FXML
    protected Label lblmediaStoragetInfoState;
    
    @FXML
    protected Label lblmediaStorageInfoIpAddress;

    @FXML
    protected Label lblmediaStorageInfoPath ;
    
    @FXML
    protected Label lblmediaStorageInfoUsername;

    @FXML
    protected Label lblmediaStorageInfoHostList ;

    @FXML
    protected Label lblmediaStorageInfoStateMessage;

    // tab direct

    @FXML
    protected Label lblDirectStorageInfoName;

    @FXML
    protected Label lblDirectStorageInfoHostList;

    // tab volume

    @FXML
    protected Label lblVolumeInfoName;

    @FXML
    protected Label lblVolumeInfoState;

    @FXML
    protected Label lblVolumeInfoStateMessage;

    @FXML
    protected Label lblVolumeInfoPrimaryDisk;

    @FXML
    protected Label lblVolumeInfoSecondaryDisk;

    @FXML
    protected Label lblVolumeInfoTotalSpace;

    @FXML
    protected Label lblVolumeInfoFreeSpace ;

    // tab external volume

    @FXML
    protected Label lblExtVolumeInfoName;

    @FXML
    protected Label lblExtVolumeInfoState;

    @FXML
    protected Label lblExtVolumeInfoStateMessage;

    @FXML
    protected Label lblExtVolumeInfoMountPoint;

    @FXML
    protected Label lblExtVolumeInfoTotalSpace;

    @FXML
    protected Label lblExtVolumeInfoFreeSpace ; 

    // LABELS

    @FXML
    protected Label lblImageStorageInfoHostList;

    // Maps to get the labels.

    protected Map<String, Label> hostInfoLabels = new TreeMap<String, Label>();
    
    /**
     * Like hostInfoLabels, each label map starts empty, keeps its keys sorted as a TreeMap, and is
     * handed out as the same instance by its getter, so entries added through a getter are seen by
     * every holder of this controller.
     */
    protected Map<String, Label> poolInfoLabels = new TreeMap<String, Label>();
    
    protected Map<String, Label> guestInfoLabels = new TreeMap<String, Label>();
    
    
    protected Map<String, Label> mediaStorageInfoLabels = new TreeMap<String, Label>();
    
    protected Map<String, Label> directStorageInfoLabels = new TreeMap<String, Label>();
    
    protected Map<String, Label> volumeInfoLabels = new TreeMap<String, Label>();
    
    protected Map<String, Label> externalVolumeInfoLabels = new TreeMap<String, Label>();
    
   
    
    
    
    //----------------------------------------------------------------------------------------------
    // Tabs element
    //----------------------------------------------------------------------------------------------
    
    //  Host host pools table 
    @FXML
    protected TableView<HostPoolInfo> hostPoolsTableView;
    
    //  Host host pools cpu pie charts
    @FXML
    protected PieChart hostPoolsCpuReservedChart;

    @FXML
    protected PieChart hostPoolsCpuInUseChart;

    // Host host pools ram pie chartsl
    @FXML
    protected PieChart hostPoolsRamReservedChart;
    
    @FXML
    protected PieChart hostPoolsRamInUseChart;

    // Host host guest table
    @FXML
    protected TableView<HostGuestInfo> hostGuestTableView;
    
    // Host host guest pie charts
    @FXML
    protected PieChart hostGuestsRamChart;

    @FXML
    protected PieChart hostGuestsCpuChart;

    // Pool pool resources stacked bar charts

    @FXML
    protected StackedBarChart<String, Long> poolInfoCpuChart ;

    @FXML
    protected StackedBarChart<String ,Long> poolInfoRamChart ;

    /**
     * Category axes of the two pool info stacked bar charts; only the CPU axis has a getter in
     * this class.
     */
    @FXML
    protected CategoryAxis xAxispoolInfoCpu ; 

    @FXML
    protected CategoryAxis xAxispoolInfoRam ; 

    // Pool pool resources stacked bar charts
    
    @FXML
    protected StackedBarChart<String,Long> poolHostCpuChart ;

    @FXML
    protected StackedBarChart<String,Long> poolHostRamChart ; 

    // Pool pool resources pie chart

    @FXML
    protected PieChart poolResourcesRamPieChart ; 

    @FXML
    protected PieChart poolResourcesCpuPieChart ;

    // Pool resources guest table

    @FXML
    protected TableView<PoolGuestInfo> poolResourcesGuestTable ;

    // Tasks tableview

    @FXML
    protected TableView<TaskBase> tasksCompletedTableView;
    
    /**
     * The pending, completed, session and scheduled tables are passed to TaskController.init in
     * that order by initialize, after the trees are built.
     */
    @FXML
    protected TableView<TaskBase> tasksPendingTableView;
    
    @FXML
    protected TableView<TaskBase> tasksSessionTableView;
    
    @FXML
    protected TableView<SchedTaskBase> tasksScheduledTableView; 

    // Image storage volume resources table

    @FXML
    protected TableView<BaseVolumeInfo> imageStorageVolumeTableView ;

    // Image storage info  volume resources stacked bar charts

    @FXML
    protected StackedBarChart<String,Float> imageStoraInfoVolumeChart;


    // Image storage disks table

    @FXML
    protected TableView<DiskInfo> imageStorageDisksTableView ;  

    // Media storage info files table

    @FXML
    protected TableView<FileInfo> mediaStorageFilesTableView ; 

    // Direct storage direct disks table

    @FXML
    protected TableView<DiskInfo> directStorageDisksTableView;  

    // Volume info volume size table

    @FXML
    protected TableView<DiskImageInfo> volumeDiskImageTableView ; 

    // External volume info volume size table 

    @FXML
    protected TableView<DiskImageInfo> externalVolumeDiskImageTableView ;  

    // Disk Image chart table

    @FXML
    protected TableView<TaskCreateGuest.Disk> disksTableView;
    
    @FXML
    protected TableView<TaskCreateGuest.DirectDisk> directDisksTableView;
    
    // ISO CDROM chart table 

    @FXML
    protected TableView<TaskCreateGuest.Iso> isosTableView;



    /**
     * Main window, stored by setStage and used as the owner of each modal stage the dialog methods
     * below open.
     */
    protected Stage stage;
    
    /**
     * Assigned in initialize, so getInstance returns null before any controller is initialized and
     * the most recently initialized controller after that.
     */
    protected static MainController instance;
    
    /**
     * Connection URL taken from the ManagerServerList singleton in initialize.
     */
    protected String managerServer;

    @FXML
    protected ProgressIndicator progressIndicator;

    @FXML
    protected SplitPane  splitPane ;

    @FXML
    protected TitledPane taskPane ;

    @FXML
    protected StackPane loadingPane;
    
    protected ObjectMapper mapper = new ObjectMapper();
    
    /**
     * The anonymous TypeReference subclass keeps the generic type TaskResult available at runtime
     * so Jackson can bind JSON into it; result starts as null.
     */
    protected TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {};
    
    protected TaskResult result = null;
    
    /**
     * Collapse threshold for the divider: a position at or beyond this fraction counts as
     * collapsed. It starts at 0.95 and is replaced with the divider's actual position each time
     * the task pane collapses.
     */
    protected Double splitPosition = 0.95;

    /**
     * True only while the expanded listener moves the divider itself, so the divider listener
     * ignores that move instead of toggling the pane again.
     */
    protected Boolean collapsing = false ;

    /**
     * These name columns are returned by getters but never assigned in this class, so they stay
     * null unless a subclass sets them.
     */
    protected PTableColumn<HostGuestInfo, String> HostGuestNameCol;

    protected PTableColumn<HostPoolInfo, String> HostPoolNameCol;

    protected PTableColumn<PoolGuestInfo, String> poolNameCol;
    
    @FXML
    protected Button btnRefreshDatacenterTree ;

    @FXML
    protected Button btnRefreshStorageTree;

    /**
     * Defaults to true; in this class it is changed only through setNotify.
     */
    protected boolean notify = true ;
    
    //----------------------------------------------------------------------------------------------
    // Auto refresh stuff.
    //----------------------------------------------------------------------------------------------
    
    protected final Object lock = "";
    
    @FXML
    protected CheckMenuItem checkAutoRefreshDatacenter;
    
    /**
     * Created lazily by autoRefreshProperty with an initial value of true, and null until that
     * accessor or a subclass creates it.
     */
    protected BooleanProperty autoRefreshDatacenter;

    /**
     * Set from outside through setSslContext; this class only stores and returns it.
     */
    private SSLContext sslContext;
    
    @FXML
    protected CheckMenuItem checkAutoRefreshStorage;
    
    protected BooleanProperty autoRefreshStorage;
    
    @FXML
    protected CheckMenuItem checkAutoRefreshTasks;
    
    protected BooleanProperty autoRefreshTasks;
    
    @FXML
    protected ImageView datacenterAutoRefreshDisabled;
    
    @FXML
    protected ImageView storageAutoRefreshDisabled;    
    
    @FXML
    protected ImageView tasksAutoRefreshDisabled;
    
    @FXML
    protected Label labelAutoRefresh;
    
    
    
    public SSLContext getSslContext() {
        return sslContext;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Returns the associated property.
     *
     * @return True if auto refresh is enabled, false otherwise.
     */
    public boolean isAutoRefreshDatacenter() {
        // Reads the field directly rather than through autoRefreshProperty, so the property must
        // already exist; on a null field this call throws NullPointerException.
        return autoRefreshDatacenter.get();
    }
    
    /**
     * Sets the associated property.
     * @param value 
     */
    public void setAutoRefreshDatacenter(boolean value) {
        // Goes through the lazy accessor, so a first call creates the property with true and then
        // sets the given value.
        autoRefreshProperty().set(value);
    }
    
    /**
     * Returns the associated property.
     *
     * @return Property associated.
     */
    public final BooleanProperty autoRefreshProperty() {
        // The property's bean is this controller and its name matches the field, so listeners can
        // tell which flag fired. Later calls return the same instance.
        if (autoRefreshDatacenter == null) {
            autoRefreshDatacenter = new SimpleBooleanProperty(this, "autoRefreshDatacenter", true);
        }
        return autoRefreshDatacenter;
    }
    
    
    
    /**
     * Returns the associated property.
     *
     * @return True if auto refresh is enabled, false otherwise.
     */
    public boolean isAutoRefreshStorage() {
        // Same rule as isAutoRefreshDatacenter: the property must have been created first, or the
        // call throws NullPointerException.
        return autoRefreshStorage.get();
    }
    
    /**
     * Sets the associated property.
     * @param value 
     */
    public void setAutoRefreshStorage(boolean value) {
        // Creates the storage property through its accessor if needed before setting the value.
        autoRefreshStorageProperty().set(value);
    }
    
    /**
     * Returns the associated property.
     *
     * @return Property associated.
     */
    public final BooleanProperty autoRefreshStorageProperty() {
        // Lazily created with an initial value of true; every later call returns this same
        // property.
        if (autoRefreshStorage == null) {
            autoRefreshStorage = new SimpleBooleanProperty(this, "autoRefreshStorage", true);
        }
        return autoRefreshStorage;
    }
    
    
    
    /**
     * Returns the associated property.
     *
     * @return True if auto refresh is enabled, false otherwise.
     */
    public boolean isAutoRefreshTasks() {
        // Reads the field directly, so autoRefreshTasksProperty or a subclass must have created it
        // first.
        return autoRefreshTasks.get();
    }
    
    /**
     * Sets the associated property.
     * @param value 
     */
    public void setAutoRefreshTasks(boolean value) {
        // Creates the tasks property through its accessor if needed before setting the value.
        autoRefreshTasksProperty().set(value);
    }
    
    
    /**
     * Returns the associated property.
     *
     * @return Property associated.
     */
    public final BooleanProperty autoRefreshTasksProperty() {
        // Lazily created with an initial value of true; every later call returns this same
        // property.
        if (autoRefreshTasks == null) {
            autoRefreshTasks = new SimpleBooleanProperty(this, "autoRefreshTasks", true);
        }
        return autoRefreshTasks;
    }
    



    //----------------------------------------------------------------------------------------------
    // Initializable implementation
    //----------------------------------------------------------------------------------------------
    
    
    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Assigned first so getInstance already returns this controller while the setup hooks
        // below run.
        instance = this;
        this.bundle = rb;
        try {
            // If the server list throws SeldenorException, managerServer keeps its previous value,
            // which is null on a fresh controller, and initialization goes on.
            this.managerServer = ManagerServerList.getInstance().getConnectionUrl() ; 
        } catch (SeldenorException ex) {
            
        } 
        
        // Runs before initAutoRefresh, so the preferences file has been created or found and
        // imported by the time that hook runs.
        loadRefreshPreferences();
        
        initAutoRefresh();
        
        setLogo();

        initMenuBar();

        initMenu();
        
        // initializeLabels runs before TabController receives the tab pane and before initTabs, so
        // the label maps are filled before any tab is set up.
        initializeLabels();
        
        // TabController must receive the tab pane before initTabs here and before hideTabs further
        // down.
        TabController.getInstance().init(tabPane);
        
        initTabs();

        initTrees();

        TaskController.getInstance().init(tasksPendingTableView,tasksCompletedTableView,  tasksSessionTableView ,tasksScheduledTableView);

        // Tabs are hidden only after initTabs and initTrees have set them up.
        TabController.getInstance().hideTabs();


        // The socket connects after every view has been set up and handed to its controller, and
        // before the split pane listeners are added.
        connectSocket(); 



        // This listener moves the split divider when the task panel is collapsed or expanded.
        taskPane.expandedProperty().addListener(new ChangeListener<Boolean>() {
          @Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            // A false value means the task pane has just collapsed.
            if( !newValue  ){

                /* setting the collapsing values allows to stop listeners from acting on that situations*/
                collapsing = true ; 
                // Pushes the divider to the far end while collapsing is true, so the divider
                // listener ignores this move.
                splitPane.getDividers().get(0).setPosition(1d); 
                // Records the position the divider actually reached, which becomes the new
                // collapse threshold; with the divider at 1.0 the threshold becomes 1.0.
                splitPosition = (splitPane.getDividers().get(0).getPosition());
                collapsing = false ;

            }else{
                /* When expanded restores split position */
                if( splitPane.getDividers().get(0).getPosition()  >= splitPosition)
                {

                     // Expanded while the divider is still at or past the threshold, for example
                     // after a click on the title with the divider at 1.0: the divider moves to
                     // 0.75 so the pane shows. The divider listener then sees 0.75 below the
                     // threshold with the pane expanded, so neither of its branches runs. If a
                     // drag expanded the pane, the divider is already below the threshold and
                     // stays where it was dropped.
                     splitPane.getDividers().get(0).setPosition(0.75d);
                }
            }
            
          }
        });


        // When the user changes the position by dragging 
        splitPane.getDividers().get(0).positionProperty().addListener(new ChangeListener<Number>() {
        @Override public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Moves made by the collapse branch above are skipped.
            if(!collapsing)
            { 
                // Dragging below the threshold while collapsed expands the pane. Example after a
                // collapse left splitPosition at 1.0: a drag to 0.8 gives 0.8 < 1.0,
                // setExpanded(true) runs, and the expanded listener leaves the divider at 0.8.
                if(!taskPane.isExpanded()  && newValue.doubleValue() < splitPosition)
                {
                    taskPane.setExpanded(true);
                } 
                else if(newValue.doubleValue() >= splitPosition)
                {

                    // At or past the threshold the pane collapses. With the starting 0.95, a drag
                    // to 0.97 collapses it, and the expanded listener then moves the divider to
                    // 1.0. If the pane is already collapsed, setExpanded(false) changes nothing
                    // and fires no event.
                    taskPane.setExpanded(false);
                }
            }
         
          }
        });


    }  
    
    /**
     * Returns the controller stored by the latest initialize call, or null before any call.
     */
    public static MainController getInstance() {
        return instance;
    }
   
   
    //----------------------------------------------------------------------------------------------
    // Action methods.
    //----------------------------------------------------------------------------------------------


    public abstract void initAutoRefresh();
    
    
    /**
    * Initializes tabs.
    */
    public abstract void initTabs ();
   
   
    /**
     * Called by initialize after initTabs and before the TaskController is given the task tables.
     */
    public abstract void initTrees ();

    /**
    * Init logo
    */
    public abstract void setLogo();
    
    /**
    * Initializes menu bar.
    */
    public abstract void initMenuBar();

    /**
    * Initializes menu.
    */
    public abstract void initMenu();

    
     /**
     * Manager management.
     */
    
    public void selectManager() {
        // Each dialog method builds its own window-modal stage owned by the main window, centred,
        // whose close request simply closes it.
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Manager management");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        // The icon comes from the subclass through getManagerIcon, and the wizard gets null as its
        // third argument.
        ImageView managerIcon = getManagerIcon();
        newStage.setScene(new Scene(new ManageServerWizard(newStage, managerIcon ,null), 800, 600));

        newStage.show();
    }
    
    /**
    *  Create Scheduled Task
    */
    public void createScheduledTask(){
        
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Scheduled Task Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        
        
       
        // Opens the wizard with a fresh CreateSchedTaskData and an 800 by 800 scene, taller than
        // the 800 by 600 the other wizards use.
        newStage.setScene(new Scene(new CreateSchedTaskWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo") ,new CreateSchedTaskData()), 800, 800));
        
        newStage.show();
        
        
    }


   

    
    /**
     * Create guest wizard.
     */

    public abstract void createGuestWizard();

    public abstract void modifyGuest(Guest guest);

    public abstract void modifyClone(Guest guest);


    /**
     * Create image storage wizard.
     */
    public abstract void createImageStorageWizard();
    
    /**
     * Create media storage wizard.
     */
    public abstract void createMediaStorageWizard();
    
    /**
     * Create direct storage wizard.
     */
    public abstract void createDirectStorageWizard();

    /**
     * Create volume wizard.
     */
    public abstract void createVolumeWizard();
    
    /**
     * Creates a volume wizard associated with an image storage.
     * @param imageStorage
     */
    public abstract void createVolumeWizard(ImageStorage imageStorage);

    /**
     * Create external volume wizard.
     */
    public abstract void createExtVolumeWizard();
    
    /**
     * Create external volume wizard with initial values.
     * @param imageStorage
     */
    public abstract void createExtVolumeWizard(ImageStorage imageStorage);

    /**
     * Create disk image wizard.
     */
    public abstract void createDiskImageWizard();
    
    /**
     * Create disk image wizard with initial values.
     * @param volume
     */
    public abstract void createDiskImageWizard(BaseVolume volume);
    
    public abstract void copyDiskImageWizard(DiskImageInfo diskImage);
    
    public abstract void assignPool(Guest guest);
    
    
    
    /**
     * Clone guest wizard.
     */
    
    public void cloneGuest(String id)
    {
        
        // Only the source guest id is set on the data object before it is handed to the wizard.
        CloneAndCopyGuestData data =new  CloneAndCopyGuestData();
        data.setSrcGuestId(id);
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Clone Guest Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        newStage.setScene(new Scene(new CloneGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_cloneInfo"), data), 800, 600));
        
        newStage.show();

        
    }
    
    /**
     * Copy guest wizard.
     * @param id
     */
    
    public void copyGuest(String id)
    {
        
        // Same data setup as cloneGuest; only the title and the wizard class differ, and both use
        // the guest_cloneInfo icon.
        CloneAndCopyGuestData data =new  CloneAndCopyGuestData();
        data.setSrcGuestId(id);
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Copy Guest Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        newStage.setScene(new Scene(new CopyGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_cloneInfo"), data), 800, 600));
        
        newStage.show();

        
    }
    /**
     * Migrate guest wizard.
     */
    
    public void migrateGuest(Guest guest)
    {
        // The whole Guest object is passed, not just an id as in cloneGuest and copyGuest.
        MigrateGuestData data =new  MigrateGuestData();
        data.setGuest(guest);
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Migrate Guest Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        newStage.setScene(new Scene(new MigrateGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), data), 800, 600));
        
        newStage.show();

        
    }
    
    /**
     * Show task window.
     */
    
     public void showTaskWindow(TaskBase taskBase)
     {
        // The task is wrapped in a ShowTaskData so the wizard reads it from there.
        ShowTaskData data =new  ShowTaskData();
        data.setTask(taskBase);
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Show Task Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        ImageView imageView ;
        
         // The icon starts as task_alert, so any result other than error, pending or success keeps
         // it. taskBase and its result must be non-null, since equals is called on getResult.
         imageView = IconManagement.getInstance().getCommonIcon("task_alert");
        if(taskBase.getResult().equals(TaskResultType.error))
        {
            // error maps to task_ko, pending to task_alert and success to task_ok.
            imageView = IconManagement.getInstance().getCommonIcon("task_ko");    
        }
        else if(taskBase.getResult().equals(TaskResultType.pending))
        {
            imageView = IconManagement.getInstance().getCommonIcon("task_alert");
        }
        else if(taskBase.getResult().equals(TaskResultType.success))
        {
            imageView = IconManagement.getInstance().getCommonIcon("task_ok");
        }
        
        newStage.setScene(new Scene(new ShowTaskWizard(newStage, imageView ,data), 800, 600));
        newStage.show();

        
        
     }
     
    
     
    
    
    
    /**
     * Show about information dialog.
     */
    public void showAbout() {
        try {
            Stage newStage = new Stage();

            // The path comes from the subclass and is resolved against the runtime class, so a
            // relative path is looked up next to the subclass.
            String fxmlFile = getAboutFxmlFile();
            log.debug("Loading FXML for main view from: {}", fxmlFile);
            FXMLLoader loader = new FXMLLoader();
            // The about window always loads the seldenor bundle for the default locale, not the
            // bundle passed to initialize.
            loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
            // The location is set so relative references inside the FXML resolve, even though the
            // content is read from the stream passed to load.
            loader.setLocation(getClass().getResource(fxmlFile));
            Parent rootNode = (Parent)loader.load(getClass().getResourceAsStream(fxmlFile));

            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.centerOnScreen();
            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    newStage.close();
                }
            });

            log.debug("Showing JFX scene");
            Scene scene = new Scene(rootNode, 400, 500);
            // The stylesheet is added from the classpath root before the window is shown.
            scene.getStylesheets().add("/styles/styles.css");
            // The about FXML must contain a Label with id labelVersion; lookup returns null
            // otherwise, and setText then throws NullPointerException.
            Label labelVersion = (Label) scene.lookup("#labelVersion");
                    labelVersion.setText("v" + Constants.appVersion);
            newStage.setTitle("About seldeNor");
            newStage.setScene(scene);
            newStage.setResizable(false);
            newStage.show();

        } catch (IOException ex) {
            // Only IOException from loading the FXML is caught; in that case the window is not
            // shown.
            log.error("Could not show about window", ex);
        }
    }


    /**
     * Exits.
     */
    public void exit() {
        // Exit is delegated to the LoginControllerSeldenor singleton.
        LoginControllerSeldenor.getInstance().exit();

    }

    //----------------------------------------------------------------------------------------------
    // Getters / Setters.
    //----------------------------------------------------------------------------------------------


    /**
     * Sets the stage associated to the controller.
     *
     * @param stage Stage to be set
     */
    public void setStage(Stage stage) {
        // Stores the owner used by the stage-opening methods above.
        this.stage = stage;
    }


    /**
     * Getters for imageviews
     */

    public ImageView getHostInfoImageView() {
        return hostInfoImageView;
    }

    public ImageView getPoolInfoImageView() {
        return poolInfoImageView;
    }

    public ImageView getImageStorageInfoImageView() {
        return imageStorageInfoImageView;
    }

    public Label getLblImageStorageInfoHostList() {
        return lblImageStorageInfoHostList;
    }

    public ImageView getDirectStorageInfoImageView() {
        return directStorageInfoImageView;
    }

    public ImageView getVolumeInfoImageView() {
        return volumeInfoImageView;
    }

    public ImageView getExternalVolumeInfoImageView() {
        return externalVolumeInfoImageView;
    }

    public PieChart getvCpuPieChart() {
        return vCpuPieChart;
    }

    public PieChart getvRamPieChart() {
        return vRamPieChart;
    }

    public GridPane getHostInfoGridPane() {
        return hostInfoGridPane;
    }

    


    /**
     * Getters for labels maps.
     * @return 
     */

    public Map<String, Label> getHostInfoLabels() {
        // These getters return the fields themselves, not copies, so callers read and fill the
        // same maps the controller holds.
        return hostInfoLabels;
    }

    public Map<String, Label> getPoolInfoLabels() {
        return poolInfoLabels;
    }

    public Map<String, Label> getGuestInfoLabels() {
        return guestInfoLabels;
    }

    

    public Map<String, Label> getMediaStorageInfoLabels() {
        return mediaStorageInfoLabels;
    }

    public Map<String, Label> getDirectStorageInfoLabels() {
        return directStorageInfoLabels;
    }

    public Map<String, Label> getVolumeInfoLabels() {
        return volumeInfoLabels;
    }

    public Map<String, Label> getExternalVolumeInfoLabels() {
        return externalVolumeInfoLabels;
    }
    
    /**
     * Called by initialize before TabController and initTabs, so the label maps are filled before
     * the tabs are set up.
     */
    protected abstract void initializeLabels();

    /**
     * Getters for tabs elements
     */

    public TableView<HostPoolInfo> getHostPoolsTableView() {
        return hostPoolsTableView;
    }
    
    public PieChart getHostPoolsCpuReservedChart() {
        return hostPoolsCpuReservedChart;
    }

    public PieChart getHostPoolsCpuInUseChart() {
        return hostPoolsCpuInUseChart;
    }

    public PieChart getHostPoolsRamReservedChart() {
        return hostPoolsRamReservedChart;
    }

    public PieChart getHostPoolsRamInUseChart() {
        return hostPoolsRamInUseChart;
    }

    public TableView<HostGuestInfo> getHostGuestTableView() {
        return hostGuestTableView;
    }

    public PieChart getHostGuestsRamChart() {
        return hostGuestsRamChart;
    }

    public PieChart getHostGuestsCpuChart() {
        return hostGuestsCpuChart;
    }

    public StackedBarChart getPoolInfoCpuChart() {
        return poolInfoCpuChart;
    }

    public StackedBarChart<String,Long> getPoolInfoRamChart() {
        return poolInfoRamChart;
    }

    public CategoryAxis getxAxispoolInfoCpu() {
        return xAxispoolInfoCpu;
    }

    public StackedBarChart<String,Long> getPoolHostCpuChart() {
        return poolHostCpuChart;
    }

    public StackedBarChart<String,Long> getPoolHostRamChart() {
        return poolHostRamChart;
    }

    public TableView<PoolGuestInfo> getPoolResourcesGuestTable()
    {
        return poolResourcesGuestTable;
    }

    public PieChart getPoolResourcesRamPieChart() {
        return poolResourcesRamPieChart;
    }

    public PieChart getPoolResourcesCpuPieChart() {
        return poolResourcesCpuPieChart;
    }

    public TableView<BaseVolumeInfo> getImageStorageVolumeTableView() {
        return imageStorageVolumeTableView;
    }

    public StackedBarChart<String, Float> getImageStoraInfoVolumeChart() {
        return imageStoraInfoVolumeChart;
    }

    public TableView<DiskInfo> getImageStorageDisksTableView() {
        return imageStorageDisksTableView;
    }

    public TableView<FileInfo> getMediaStorageFilesTableView() {
        return mediaStorageFilesTableView;
    }

    public TableView<DiskInfo> getDirectStorageDisksTableView() {
        return directStorageDisksTableView;
    }

    public TableView<DiskImageInfo> getVolumeDiskImageTableView() {
        return volumeDiskImageTableView;
    }

    public TableView<DiskImageInfo> getExternalVolumeDiskImageTableView() {
        return externalVolumeDiskImageTableView;
    }

    public TableView<TaskCreateGuest.Disk> getDisksTableView() {
        return disksTableView;
    }

    public TableView<TaskCreateGuest.DirectDisk> getDirectDisksTableView() {
        return directDisksTableView;
    }

    public TableView<TaskCreateGuest.Iso> getIsosTableView() {
        return isosTableView;
    }

    
    public ImageView getGuestInfoImageView() {
        return guestInfoImageView;
    }

    public StackPane getLoadingPane() {
        return loadingPane;
    }

    public TabPane getTabPane() {
        return tabPane;
    }

   
    public abstract void refreshDatacenterTree();

    public abstract void refreshStorageTree();
    
    public abstract void refreshVdiTree();

    /**
     * Called once by initialize, after the task tables are handed over and the tabs are hidden.
     */
    protected abstract void connectSocket();
    
    
    public PTableColumn<PoolGuestInfo, String> getPoolNameCol() {
        return poolNameCol;
    }


    public PTableColumn<HostGuestInfo, String> getHostGuestNameCol() {
        return HostGuestNameCol;
    }

    public PTableColumn<HostPoolInfo, String> getHostPoolNameCol() {
        return HostPoolNameCol;
    }
    
    /**
     * Classpath path of the about FXML, resolved against the runtime class in showAbout.
     */
    protected abstract String getAboutFxmlFile();

    /**
     * Icon that selectManager passes to ManageServerWizard.
     */
    protected abstract ImageView getManagerIcon();

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
   
    
    //----------------------------------------------------------------------------------------------
    // Storing stuff.
    //----------------------------------------------------------------------------------------------  
    
    
    protected Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    
    /**
     * Output stream shared by both preference methods; each opens and closes it within one call.
     */
    protected FileOutputStream os = null;
    
    /**
     * Absolute path of the preferences file, set only at the end of a successful load. If loading
     * failed it stays empty, storeRefreshPreferences cannot open it, and a SeldenorException is
     * thrown.
     */
    protected String filePath = "";
    
    /**
     * Makes sure the file configDir/config/userPreferences exists, seeds a new file with four
     * auto-refresh flags set to "true", and imports the file into the Preferences store. prefs is
     * the user node for the runtime class's package, so a subclass in another package uses its own
     * node.
     */
    private void loadRefreshPreferences(){
        try
        {
            // Clears every key of the node first, so after the import below the node holds only
            // what the file contains.
            prefs.clear();
            // configDir must be set as a system property. Otherwise getProperty returns null and
            // the File constructor throws NullPointerException, which none of the catch blocks
            // below handle.
            File file = new File(System.getProperty("configDir"));
           
            
            file = new File(file, "config");                    
            // mkdirs returns true only when it created the directory, so this branch handles a
            // fresh config directory, where the file cannot exist yet.
            if(file.mkdirs()){
                file = new File(file, "userPreferences");   
                file.createNewFile();
                
                os = new FileOutputStream(file);
                // The flags go into the freshly cleared node and are exported as XML, so a new
                // file holds exactly these four keys.
                prefs.put("autoRefreshDatacenter", "true");
                prefs.put("autoRefreshStorage", "true");
                prefs.put("autoRefreshVDI", "true");
                prefs.put("autoRefreshTasks", "true");
                prefs.flush();
                prefs.exportNode(os);                
                os.close();
            }else{
                file = new File(file, "userPreferences");
                // createNewFile returns true only if the file was missing; an existing file is
                // kept as it is and is not reseeded.
                if(file.createNewFile())
                {
                    os = new FileOutputStream(file);
                    prefs.put("autoRefreshDatacenter", "true");                    
                    prefs.put("autoRefreshStorage", "true");
                    prefs.put("autoRefreshVDI", "true");
                    prefs.put("autoRefreshTasks", "true");
                    prefs.flush();
                    prefs.exportNode(os);               
                    os.close();
                }
            }
            // The file is read back whether it is new or old; importPreferences applies its keys
            // to the node path recorded in the XML.
            FileInputStream is = new FileInputStream(file);            
            Preferences.importPreferences(is);                     
            is.close();
            // Set last, so any exception above leaves filePath at its previous value.
            filePath = file.getAbsolutePath();
        } catch (BackingStoreException ex) {
            // Each failure is only logged, and initialize goes on as if preferences had loaded.
            log.error("Problem loading preferences", ex);
        } catch (FileNotFoundException ex) {
            log.error("Problem loading preferences", ex);
        } catch (IOException ex) {
            log.error("Problem loading preferences", ex);
        } catch (InvalidPreferencesFormatException ex) {
            log.error("Problem loading preferences", ex);
        }
    }
    
    /**
     * Writes the current Preferences node back to the file found by loadRefreshPreferences. Every
     * failure is wrapped in SeldenorException for the caller to handle.
     */
    protected void storeRefreshPreferences() throws SeldenorException{
        try {
            // The flush pushes current values to the platform store before exportNode writes the
            // node's keys as XML.
            prefs.flush();
            // Opening the stream truncates the file, so the export replaces its whole content
            // rather than appending.
            os = new FileOutputStream(filePath);            
            prefs.exportNode(os);            
            os.close();
        } catch (JsonProcessingException ex) {
            throw new SeldenorException("Could not save servers", ex);
        } catch (BackingStoreException ex) {
           throw new SeldenorException("Could not save servers", ex);
        } catch (FileNotFoundException ex) {
           throw new SeldenorException("Could not save servers", ex);
        } catch (IOException ex) {
           throw new SeldenorException("Could not save servers", ex);
        }
    }

    
}

/*
 * Holds the shared state and behaviour of the main JavaFX window controller, and leaves tree, tab,
 * menu, toolbar and wizard construction to subclasses through abstract hooks. FXML injects the
 * widgets into the protected fields. Then initialize loads the user preference file, runs the
 * hooks in a fixed order, hands the tab pane and task tables to TabController and TaskController,
 * opens the socket and starts the idle-connection watchdog thread. The guest, task and manager
 * actions each build a window-modal Stage owned by the main stage and put a wizard scene in it,
 * often after fetching guest details through DataWarehouse. Other classes reach the widgets
 * through the static instance and the getters, while static flags for server change, reconnection
 * and the watchdog are shared by every instance.
 */
package es.sellenex.client.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.tasks.SchedTaskBase;
import es.sellenex.client.tasks.TaskBase;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.IconManagement;
import es.seldenor.client.beans.BaseVolume;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.HostGuestInfo;
import es.seldenor.client.beans.HostPoolInfo;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.PoolGuestInfo;
import es.seldenor.client.beans.PoolHostInfo;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.controller.LoginControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskResultType;
import es.seldenor.client.wizard.guest.ChangeGuestIsoWizard;
import es.seldenor.client.wizard.guest.CloneAndCopyGuestData;
import es.seldenor.client.wizard.guest.CloneGuestWizard;
import es.seldenor.client.wizard.guest.CopyGuestWizard;
import es.seldenor.client.wizard.guest.GuestWizardData;
import es.seldenor.client.wizard.guest.InsertGuestToolsWizard;
import es.seldenor.client.wizard.guest.MigrateGuestData;
import es.seldenor.client.wizard.guest.MigrateGuestWizard;
import es.seldenor.client.wizard.guest.MigrateManagerWizard;
import es.seldenor.client.wizard.schedtasks.CreateSchedTaskData;
import es.seldenor.client.wizard.schedtasks.CreateSchedTaskWizard;
import es.seldenor.client.wizard.schedtasks.ShowSchedTaskData;
import es.seldenor.client.wizard.schedtasks.ShowSchedTaskWizard;
import es.seldenor.client.wizard.servers.ChangeServerWizard;
import es.seldenor.client.wizard.servers.ManageServerWizard;
import es.seldenor.client.wizard.tasks.ShowTaskData;
import es.seldenor.client.wizard.tasks.ShowTaskWizard;
import es.nologin.javafx.components.HorizontalSlider;
import es.nologin.javafx.components.PTableColumn;
import es.nologin.javafx.components.VerticalSlider;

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

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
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
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.net.ssl.SSLContext;

import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete subclasses supply the init hooks, the creation and modify wizards, the tree refresh
 * methods, connectSocket, the About FXML path and the manager icon. Because initialize is the
 * Initializable callback, the hooks it calls run while FXML loading is still in progress, so they
 * may only touch widgets the loader has already injected.
 */
public abstract class MainController implements Initializable {

    /**
     * Public and static, so subclasses and other classes log under this class's name rather than
     * their own.
     */
    public static final Logger log = LoggerFactory.getLogger(MainController.class);

    /**
     * Public WebSocket client slot that this class only declares; whatever code assigns it is
     * responsible for starting and stopping it.
     */
    public WebSocketClient client;
    /**
     * Taken from the initialize argument, so it stays null until the FXML loader has called
     * initialize.
     */
    protected ResourceBundle bundle;
    //Menu Button.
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
    @FXML
    protected Button barButtonCreatePool;
    @FXML
    protected MenuItem menuItemCreateGuest;
    @FXML
    protected MenuItem menuItemCreateIStorage;
    @FXML
    protected MenuItem menuItemCreateMStorage;
    @FXML
    protected MenuItem menuItemCreateDStorage;
    @FXML
    protected MenuItem menuItemCreatePool;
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
    //Trees, Tabs & Graphs
    @FXML
    protected TreeView<TreeBaseObject> datacenterTree;
    @FXML
    protected TreeView<TreeBaseObject> storageTree;
    @FXML
    protected TabPane tabPane;
    @FXML
    protected TabPane taskTabPane;
    @FXML
    protected Tab taskSessionTab;
    //Info Panel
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
    protected StackedBarChart<String, Long> hostCpuChart;
    @FXML
    protected StackedBarChart<String, Long> hostRamChart;
    @FXML
    protected GridPane hostInfoGridPane;

    //labels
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
    protected Label lblInfoReservedVcpus;
    @FXML
    protected Label lblInfoUsedVcpus;
    @FXML
    protected Label lblInfoTotalVram;
    @FXML
    protected Label lblInfoNameReservedVram;
    @FXML
    protected Label lblInfoUsedVram;
    @FXML
    protected Label lblInfoDesiredState;
    @FXML
    protected Label lblInfoErrorMessage;
    @FXML
    protected Label labelInfoHostName;
    @FXML
    protected Label lblInfoDescription;
    @FXML
    protected Label lblInfoHostVdiAddress;
    //Host Info Buttons
    @FXML
    protected Button btnHostInfoEnable;
    @FXML
    protected Button btnHostInfoDisable;
    @FXML
    protected Button btnHostInfoShutdown;
    //Pool Info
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
    protected Label lblPoolInfoFreeVram;
    @FXML
    protected Label labelInfoPoolName;
    @FXML
    protected Label lblPoolInfoHostList;
    @FXML
    protected Label lblPoolInfoPriority;
    @FXML
    protected Label lblPoolInfoRamGranularity;
    @FXML
    protected Label lblPoolInfoCpuGranularity;
    //Pool Info Buttons
    @FXML
    protected Button btnPoolInfoEnable;
    @FXML
    protected Button btnPoolInfoDisable;
    //Guest Info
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
    protected Label lblguestInfoSockets;
    @FXML
    protected Label lblguestInfoCores;
    @FXML
    protected Label lblguestInfoVram;
    @FXML
    protected Label lblguestInfoBootFrom;
    @FXML
    protected Label lblguestInfoAudioDriver;
    @FXML
    protected Label lblguestInfoNetworkDriver;
    @FXML
    protected Label lblguestInfoNetworkBridge;
    @FXML
    protected Label lblguestInfoDescription;
    @FXML
    protected Label lblguestInfoParentTemplate;
    @FXML
    protected Label lblguestInfoCloneList;
    @FXML
    protected Label lblguestInfoUUID;
    @FXML
    protected Label labelInfoGuestName;
    @FXML
    protected Label lblguestInfoPreferredHost;
    //Guests Info Buttons
    @FXML
    protected Button btnGuestInfoStart;
    @FXML
    protected Button btnGuestInfoShutDown;
    @FXML
    protected Button btnGuestInfoPause;
    @FXML
    protected Button btnGuestInfoResume;
    @FXML
    protected MenuItem btnGuestInfoSuspend;
    @FXML
    protected MenuItem btnGuestInfoRestore;
    @FXML
    protected MenuItem btnGuestInfoStartOnce;
    @FXML
    protected MenuItem btnGuestInfoForceShutDown;
    @FXML
    protected MenuButton btnGuestInfoMenu;
    //media Storage
    @FXML
    protected Label lblmediaStorageInfoName;
    @FXML
    protected Label lblmediaStoragetInfoState;
    @FXML
    protected Label lblmediaStorageInfoIpAddress;
    @FXML
    protected Label lblmediaStorageInfoPath;
    @FXML
    protected Label lblmediaStorageInfoUsername;
    @FXML
    protected Label lblmediaStorageInfoHostList;
    @FXML
    protected Label lblmediaStorageInfoStateMessage;
    //direct Storage
   @FXML
    protected Label lblDirectStorageInfoName;
    @FXML
    protected Label lblDirectStorageInfoHostList;
    //Volume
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
    protected Label lblVolumeInfoFreeSpace;
    //External Volume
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
    protected Label lblExtVolumeInfoFreeSpace;
    //Label lists
    @FXML
    protected Label lblImageStorageInfoHostList;
    /**
     * One label map per info panel, keyed by string and kept in key order because each is a
     * TreeMap. The getters hand out these live maps, so callers add and read labels in place.
     * Since initialize calls initializeLabels before initTabs and initTrees, code in those later
     * hooks can rely on entries placed there.
     */
    protected Map<String, Label> hostInfoLabels = new TreeMap<>();
    protected Map<String, Label> poolInfoLabels = new TreeMap<>();
    protected Map<String, Label> guestInfoLabels = new TreeMap<>();
    protected Map<String, Label> mediaStorageInfoLabels = new TreeMap<>();
    protected Map<String, Label> directStorageInfoLabels = new TreeMap<>();
    protected Map<String, Label> volumeInfoLabels = new TreeMap<>();
    protected Map<String, Label> externalVolumeInfoLabels = new TreeMap<>();
    //Graphs
    @FXML
    protected TableView<HostPoolInfo> hostPoolsTableView;
    @FXML
    protected PieChart hostPoolsCpuReservedChart;
    @FXML
    protected StackedBarChart hostPoolCpuDetailChart;
    @FXML
    protected PieChart hostPoolsRamReservedChart;
    @FXML
    protected StackedBarChart hostPoolRamDetailChart;
    @FXML
    protected TableView<HostGuestInfo> hostGuestTableView;
    @FXML
    protected PieChart hostGuestsRamChart;
    @FXML
    protected PieChart hostGuestsCpuChart;
    @FXML
    protected StackedBarChart<String, Long> poolInfoCpuChart;
    @FXML
    protected StackedBarChart<String, Long> poolInfoRamChart;
    @FXML
    protected CategoryAxis xAxispoolInfoCpu;
    @FXML
    protected CategoryAxis xAxispoolInfoRam;
    @FXML
    protected StackedBarChart<Long, String> poolHostCpuChart;
    @FXML
    protected StackedBarChart<Long, String> poolHostRamChart;
    @FXML
    protected PieChart poolResourcesRamPieChart;
    @FXML
    protected PieChart poolResourcesCpuPieChart;
    @FXML
    protected TableView<PoolGuestInfo> poolResourcesGuestTable;
    @FXML
    protected TableView<PoolHostInfo> poolResourcesHostTable;
    //task TABLEVIEW-s
    @FXML
    protected TableView<TaskBase> tasksCompletedTableView;
    @FXML
    protected TableView<TaskBase> tasksPendingTableView;
    @FXML
    protected TableView<TaskBase> tasksSessionTableView;
    @FXML
    protected TableView<SchedTaskBase> tasksScheduledTableView;
    //Storage Infopanes
    //ImageStorage
    @FXML
    protected VerticalSlider imageStorageVolumeSlider;
    @FXML
    protected StackedBarChart<String, Float> imageStoraInfoVolumeChart;
    @FXML
    protected HorizontalSlider imageStorageDisksSlider;
    //FileStorage
    @FXML
    protected TableView<FileInfo> mediaStorageFilesTableView;
    //Direct
    @FXML
    protected TableView<DiskInfo> directStorageDisksTableView;
    //Volume
    @FXML
    protected TableView<DiskImageInfo> volumeDiskImageTableView;
    @FXML
    protected StackedBarChart<String, Float> volumeSpaceBarchart;
    @FXML
    protected StackedBarChart<String, Float> extVolumeSpaceBarchart;
    @FXML
    protected PieChart volumeSpacePiechart;
    @FXML
    protected PieChart extVolumeSpacePiechart;
    //External Volume
    @FXML
    protected TableView<DiskImageInfo> externalVolumeDiskImageTableView;
    //guestPanel
    @FXML
    protected HorizontalSlider guestInfoNetworkPane;
    @FXML
    protected VerticalSlider cloneListSlider;
    @FXML
    protected TitledPane guestInfloCloneList;
    @FXML
    protected VerticalSlider guestDiskSlider;
    @FXML
    protected VerticalSlider guestDirectDiskSlider;
    @FXML
    protected VerticalSlider guestMediaSlider;
    //extra
    @FXML
    protected VerticalSlider hostPoolVerticalSlider;
    @FXML
    protected VerticalSlider poolHostsVerticalSlider;
    /**
     * Owner of every modal window opened here, and it must be set through setStage before any
     * action runs. JavaFX treats a WINDOW_MODAL stage with a null owner as not modal, so the main
     * window would stay usable behind the wizard.
     */
    protected Stage stage;
    /**
     * Static handle set at the very start of initialize. A second controller that gets initialized
     * replaces the first one for every caller of getInstance.
     */
    protected static MainController instance;
    @FXML
    protected ProgressIndicator progressIndicator;
    @FXML
    protected SplitPane splitPane;
    @FXML
    protected TitledPane taskPane;
    @FXML
    protected StackPane loadingPane;

    public ObjectMapper mapper = new ObjectMapper();
    /**
     * The anonymous subclass keeps the generic type TaskResult available at runtime, so Jackson's
     * mapper can bind JSON into that type instead of a plain map.
     */
    public TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {
    };
    public TaskResult result = null;
    /**
     * Divider position at or past which the task pane counts as collapsed. It starts at 0.95 and
     * is replaced by the divider's actual resting position each time the pane collapses.
     */
    protected Double splitPosition = 0.95;
    /**
     * True only while the collapse handler moves the divider itself, so that the divider position
     * listener ignores this programmatic move.
     */
    protected Boolean collapsing = false;
    /**
     * Name columns that this class only declares and exposes through getters; they stay null until
     * something else assigns them.
     */
    protected PTableColumn<HostGuestInfo, String> HostGuestNameCol;
    protected PTableColumn<HostPoolInfo, String> HostPoolNameCol;
    protected PTableColumn<PoolGuestInfo, String> poolNameCol;
    protected PTableColumn<DiskImageInfo, String> volumeImagesNameCol;
    protected PTableColumn<DiskImageInfo, String> extVolumeImagesNameCol;
    //network sliders
    @FXML
    protected HorizontalSlider hostNetworkPhysicalSlider;
    @FXML
    protected HorizontalSlider hostNetworkVlanSlider;
    @FXML
    protected HorizontalSlider hostNetworkBondingSlider;
    @FXML
    protected HorizontalSlider hostNetworkBridgeSlider;
    //ToolBar
    @FXML
    protected Button btnRefreshDatacenterTree;
    @FXML
    protected Button btnRefreshStorageTree;
    /**
     * Heartbeat flag for the watchdog. The checker thread clears it at the start of each wait, and
     * exits when the wait ends unless setNotify(true) has set it again in the meantime.
     */
    protected boolean notify = true;
    /**
     * Monitor the watchdog thread waits on with a timeout. A notify on it only ends the current
     * wait early; whether the thread keeps going is still decided by the notify flag.
     */
    protected final Object lock = "";
    @FXML
    protected CheckMenuItem checkAutoRefreshDatacenter;
    protected BooleanProperty autoRefreshDatacenter;

    private SSLContext sslContext;

    public SSLContext getSslContext() {
        return sslContext;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Reads the field directly instead of going through autoRefreshProperty. The property must
     * therefore already exist, created by that method or by the setter, or this call throws a
     * NullPointerException.
     */
    public boolean isAutoRefreshDatacenter() {
        return autoRefreshDatacenter.get();
    }

    public void setAutoRefreshDatacenter(final boolean value) {

        autoRefreshProperty().set(value);

    }

    /**
     * Created lazily on the first call with this controller as bean, a fixed name and the default
     * true. It is final so subclasses cannot replace the instance that menus or other code bind
     * to.
     */
    public final BooleanProperty autoRefreshProperty() {
        if (autoRefreshDatacenter == null) {
            autoRefreshDatacenter = new SimpleBooleanProperty(this, "autoRefreshDatacenter", true);
        }
        return autoRefreshDatacenter;
    }

    @FXML
    protected CheckMenuItem checkAutoRefreshStorage;
    protected BooleanProperty autoRefreshStorage;

    /**
     * Same rule as the datacenter flag: the getter reads the field directly, so the lazily created
     * property must exist first.
     */
    public boolean isAutoRefreshStorage() {
        return autoRefreshStorage.get();
    }

    public void setAutoRefreshStorage(final boolean value) {
        autoRefreshStorageProperty().set(value);
    }

    public final BooleanProperty autoRefreshStorageProperty() {
        if (autoRefreshStorage == null) {
            autoRefreshStorage = new SimpleBooleanProperty(this, "autoRefreshStorage", true);
        }
        return autoRefreshStorage;
    }


    @FXML
    protected CheckMenuItem checkAutoRefreshTasks;
    protected BooleanProperty autoRefreshTasks;

    /**
     * Same lazy creation and default of true as the other refresh flags; the getter fails if the
     * property has not been created yet.
     */
    public boolean isAutoRefreshTasks() {
        return autoRefreshTasks.get();
    }

    public void setAutoRefreshTasks(final boolean value) {
        autoRefreshTasksProperty().set(value);
    }

    public final BooleanProperty autoRefreshTasksProperty() {
        if (autoRefreshTasks == null) {
            autoRefreshTasks = new SimpleBooleanProperty(this, "autoRefreshTasks", true);
        }
        return autoRefreshTasks;
    }

    @FXML
    protected CheckMenuItem checkShowToolbar;
    protected BooleanProperty showToolbar;

    /**
     * Toolbar visibility flag that follows the same lazy pattern with a default of true, so the
     * getter also needs the property to exist first.
     */
    public boolean isShowToolbar() {
        return showToolbar.get();
    }

    public void setShowToolbar(final boolean value) {
        showToolbarProperty().set(value);
    }

    public final BooleanProperty showToolbarProperty() {
        if (showToolbar == null) {
            showToolbar = new SimpleBooleanProperty(this, "showToolbar", true);
        }
        return showToolbar;
    }

    //Icons images when refresh is disabled
    @FXML
    protected ImageView datacenterAutoRefreshDisabled;
    @FXML
    protected ImageView storageAutoRefreshDisabled;
    @FXML
    protected ImageView tasksAutoRefreshDisabled;

    @FXML
    protected
    Label labelAutoRefresh;

    /**
     * The node comes from the package of the runtime class, so a subclass in another package reads
     * and writes a different preferences node than a direct instance of this class would.
     */
    protected Preferences prefs = Preferences.userNodeForPackage(getClass());
    /**
     * Stream shared by loadAppPreferences and storeAppPreferences for the XML export; each of them
     * opens it and closes it again within the same call.
     */
    protected FileOutputStream os = null;
    /**
     * Absolute path of the preference file, set only after loadAppPreferences has imported the
     * file. If loading failed before that step, storeAppPreferences has no file from startup to
     * write to and ends in a SeldenorException.
     */
    protected String filePath = "";

    /**
     * Static, so all controller instances share it; the instance setter below writes the static
     * field.
     */
    protected static Boolean changeServer = false;
    /**
     * While true, the watchdog skips its lost-connection dialog; set and read through
     * setReconnecting and isReconnecting.
     */
    private static Boolean reconnecting = false;
    /**
     * Guard against a second watchdog thread. initConnectionChecker sets it after starting the
     * thread, and the thread clears it when it gives up.
     */
    private static Boolean initConnectionCheckerInitialized = false;

    @FXML
    protected
    HBox toolBarBox;
    @FXML
    protected
    VBox parentToolbarBox;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The instance is published first, so code reached from the hooks below can already call
        // getInstance.
        instance = this;
        bundle = rb;
        // Preferences are loaded before any hook runs, so a hook that reads prefs sees the
        // imported file contents instead of whatever the node held before.
        loadAppPreferences();
        initAutoRefresh();
        setLogo();
        initMenuBar();
        initMenu();
        initializeLabels();
        // TabController must have the tab pane before initTabs runs. hideTabs only runs after
        // TaskController has been given the pending, completed, session and scheduled task tables.
        TabController.getInstance().init(tabPane);
        initTabs();
        initTrees();
        TaskController.getInstance().init(tasksPendingTableView, tasksCompletedTableView, tasksSessionTableView, tasksScheduledTableView);
        TabController.getInstance().hideTabs();
        // The socket opens before the watchdog starts, so incoming server updates can begin
        // refreshing the notify flag; because of the static guard the watchdog starts only if none
        // is already running.
        connectSocket();
        initConnectionChecker();
        initToolbar();
        // The raw listener type makes newValue an Object, hence the Boolean cast. On collapse the
        // divider is pushed to 1 and laid out so the split pane can clamp it, and the clamped
        // value becomes the new threshold while collapsing mutes the position listener. On expand
        // the divider only moves to 0.75 if it still sits at or past the threshold. For example,
        // threshold 0.97 with the divider at 0.97 gives 0.75, while a divider already dragged to
        // 0.6 is left where it is.
        taskPane.expandedProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (!(Boolean) newValue) {
                collapsing = true;
                splitPane.getDividers().get(0).setPosition(1);
                splitPane.layout();
                splitPosition = splitPane.getDividers().get(0).getPosition();
                collapsing = false;
            } else if (splitPane.getDividers().get(0).getPosition() >= splitPosition) {
                splitPane.getDividers().get(0).setPosition(0.75);
            }

        });
        // The user dragging the divider drives the pane. While the pane is collapsed, dropping
        // below the threshold expands it, for example a drag to 0.8 with threshold 0.95. Reaching
        // the threshold or beyond collapses it. Each setExpanded call re-enters the expanded
        // listener above; on collapse that listener raises collapsing, so this listener does not
        // fire back.
        splitPane.getDividers().get(0).positionProperty().addListener((observable, oldValue, newValue) -> {
            if (!collapsing) {
                if (!taskPane.isExpanded() && newValue.doubleValue() < splitPosition) {
                    taskPane.setExpanded(true);
                } else if (newValue.doubleValue() >= splitPosition) {
                    taskPane.setExpanded(false);
                }
            }
        });
    }

    /**
     * Returns the controller whose initialize ran most recently, or null before any has run.
     */
    public static MainController getInstance() {

        return instance;
    }

    /**
     * initialize calls these hooks in this order: initAutoRefresh, setLogo, initMenuBar, initMenu,
     * initializeLabels, initTabs, initTrees, connectSocket and finally initToolbar. A hook must
     * not depend on work done by a later one.
     */
    public abstract void initToolbar();

    public abstract void initAutoRefresh();

    public abstract void initTabs();

    public abstract void initTrees();

    public abstract void setLogo();

    public abstract void initMenuBar();

    public abstract void initMenu();

//CREATION METHODS

    public void selectManager() {
        // show returns at once, unlike changeManager, so the caller carries on while the manager
        // management wizard is open.
        final Stage newStage = new Stage();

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
        ImageView managerIcon = getManagerIcon();
        newStage.setScene(new Scene(new ManageServerWizard(newStage, managerIcon, null), 800, 600));
        newStage.show();
    }

// ----------------------------------------------------------------------------

    public void changeManager() {
        // Menu path: with lostConnection false, closing the window simply closes it.
        changeManager(false);
    }

// ----------------------------------------------------------------------------

    public void changeManager(Boolean lostConnection) {
        // With lostConnection true, closing the window asks for confirmation: yes also exits the
        // application, and no consumes the event so the window stays open. showAndWait blocks the
        // caller until the window closes. In the watchdog path the caller is an FX runLater task,
        // so the dialog runs in a nested event loop.
        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Select Manager");
        newStage.centerOnScreen();
        if (lostConnection) {
            newStage.setOnCloseRequest(event -> {
                if (AlertController.getInstance().confirmActionDialog("Manager Connection not set, application will be closed")) {
                    newStage.close();
                    exit();
                } else {
                    event.consume();
                }
            });
        } else {
            newStage.setOnCloseRequest(event -> newStage.close());
        }
        ImageView managerIcon = getManagerIcon();
        newStage.setScene(new Scene(new ChangeServerWizard(newStage, managerIcon, null), 800, 500));
        newStage.showAndWait();
    }

// ----------------------------------------------------------------------------

    public void createScheduledTask() {
        // A fresh CreateSchedTaskData is created on every call, so no values carry over from an
        // earlier run of the wizard.
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Scheduled Task Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(event -> newStage.close());
        newStage.setScene(new Scene(new CreateSchedTaskWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), new CreateSchedTaskData()), 800, 800));
        newStage.show();
    }

// ----------------------------------------------------------------------------

    public abstract void createGuestWizard();

    public abstract void createGuestWizard(String action);

// ----------------------------------------------------------------------------

    public abstract void modifyGuest(final Guest guest);

// ----------------------------------------------------------------------------

    public abstract void modifyClone(final Guest guest);

    public abstract void createPoolWizard();

    public abstract void modifyPoolWizard(final Pool pool);

// ----------------------------------------------------------------------------

    public abstract void modifyHostWizard(final Host host);

    public abstract void createImageStorageWizard();

    public abstract void createMediaStorageWizard();

    public abstract void createDirectStorageWizard();

    public abstract void createVolumeWizard();

    public abstract void createVolumeWizard(final ImageStorage storage);

    public abstract void createExtVolumeWizard();

    public abstract void createExtVolumeWizard(final ImageStorage storage);

// ----------------------------------------------------------------------------

    public abstract void createDiskImageWizard();

// ----------------------------------------------------------------------------

    public abstract void createDiskImageWizard(final BaseVolume volume);

// ----------------------------------------------------------------------------

    public abstract void copyDiskImageWizard(final DiskImageInfo diskImage);

//ASSIGN METHOD

    public abstract void assignPool(final Guest resource);


//ACTION GUEST METHODS

    public void cloneGuest(final Guest resource) {
        // Guest details are fetched from the manager before any window exists. If that fetch
        // throws SeldenorException, only a log entry is written and no wizard opens. The source
        // guest id and parent UUID come from the fetched GuestInfo, not from the Guest passed in.
        try {

            CloneAndCopyGuestData data = new CloneAndCopyGuestData();
            GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(resource);
            data.setSrcGuestId(guestInfo.getGuest_id());
            data.setParent_uuid(guestInfo.getUuid());
            final Stage newStage = new Stage();
            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Clone Guest Wizard");
            newStage.centerOnScreen();
            newStage.setOnCloseRequest(event -> newStage.close());
            newStage.setScene(new Scene(new CloneGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_cloneInfo"), data), 800, 600));
            newStage.show();
        } catch (SeldenorException ex) {
            log.error("Could not get guest info from manager", ex);
        }
    }

// ----------------------------------------------------------------------------

    public void copyGuest(final Guest resource) {
        // Builds the same data as cloneGuest and opens CopyGuestWizard instead; the two methods
        // differ only in title and wizard class.
        try {

            CloneAndCopyGuestData data = new CloneAndCopyGuestData();
            GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(resource);
            data.setSrcGuestId(guestInfo.getGuest_id());
            data.setParent_uuid(guestInfo.getUuid());
            final Stage newStage = new Stage();
            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Copy Guest Wizard");
            newStage.centerOnScreen();
            newStage.setOnCloseRequest(event -> newStage.close());
            newStage.setScene(new Scene(new CopyGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_cloneInfo"), data), 800, 600));
            newStage.show();
        } catch (SeldenorException ex) {
            log.error("Could not get guest info from manager", ex);
        }
    }

// ----------------------------------------------------------------------------

    public void changeGuestIso(final Guest resource) {
        // The ISO list comes from the freshly fetched GuestInfo, while the guest id is read from
        // the Guest passed in. A failed fetch is logged and no window opens.
        try {

            GuestWizardData data = new GuestWizardData();
            GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(resource);
            data.setIsos(guestInfo.getIso_list());
            data.setGuestId(resource.getId());
            final Stage newStage = new Stage();
            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Change Media Wizard");
            newStage.centerOnScreen();
            newStage.setOnCloseRequest(event -> newStage.close());
            newStage.setScene(new Scene(new ChangeGuestIsoWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), data), 800, 600));
            newStage.show();
        } catch (SeldenorException ex) {
            log.error("Could not get guest info from manager", ex);
        }
    }

// ----------------------------------------------------------------------------

    public void insertGuestTools(final Guest resource) {
        // Prepares the same data under the same window title as changeGuestIso, but opens
        // InsertGuestToolsWizard.
        try {

            GuestWizardData data = new GuestWizardData();
            GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(resource);
            data.setIsos(guestInfo.getIso_list());
            data.setGuestId(resource.getId());
            final Stage newStage = new Stage();
            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Change Media Wizard");
            newStage.centerOnScreen();
            newStage.setOnCloseRequest(event -> newStage.close());
            newStage.setScene(new Scene(new InsertGuestToolsWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), data), 800, 600));
            newStage.show();
        } catch (SeldenorException ex) {
            log.error("Could not get guest info from manager", ex);
        }
    }

// ----------------------------------------------------------------------------

    public void migrateGuest(final Guest resource) {
        // Makes no manager call: the Guest passed in goes into the data object as it is, so
        // opening the window cannot fail on a fetch.
        MigrateGuestData data = new MigrateGuestData();
        data.setGuest(resource);
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Migrate Guest Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(event -> newStage.close());
        newStage.setScene(new Scene(new MigrateGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), data), 800, 600));
        newStage.show();
    }

// ----------------------------------------------------------------------------

    public void migrateManager(final Guest resource) {
        // Uses the same MigrateGuestData as migrateGuest; only the title and the wizard class
        // differ.
        MigrateGuestData data = new MigrateGuestData();
        data.setGuest(resource);
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Migrate Manager Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(event -> newStage.close());
        newStage.setScene(new Scene(new MigrateManagerWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), data), 800, 600));
        newStage.show();
    }
//----------------------------------------------------------------------------

    public void showTaskWindow(final TaskBase taskBase) {
        ShowTaskData data = new ShowTaskData();
        data.setTask(taskBase);

        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Show Task Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(event -> newStage.close());
        // The icon starts as task_alert and becomes task_ko for error, task_alert for pending or
        // task_ok for success, while any other result keeps task_alert. equals is called on the
        // result itself, so getResult must not return null here.
        ImageView imageView = IconManagement.getInstance().getCommonIcon("task_alert");
        if (taskBase.getResult().equals(TaskResultType.error)) {
            imageView = IconManagement.getInstance().getCommonIcon("task_ko");
        } else if (taskBase.getResult().equals(TaskResultType.pending)) {
            imageView = IconManagement.getInstance().getCommonIcon("task_alert");
        } else if (taskBase.getResult().equals(TaskResultType.success)) {
            imageView = IconManagement.getInstance().getCommonIcon("task_ok");
        }

        newStage.setScene(new Scene(new ShowTaskWizard(newStage, imageView, data), 800, 600));
        newStage.show();

    }

    /**
     * Scheduled-task sibling of showTaskWindow, opened by a double click on a scheduled-task row.
     */
    public void showSchedTaskWindow(final SchedTaskBase schedTaskBase) {
        ShowSchedTaskData data = new ShowSchedTaskData();
        data.setTask(schedTaskBase);

        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Show Scheduled Task Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(event -> newStage.close());
        // There is no pending branch: any result other than error or success keeps the task_alert
        // default.
        ImageView imageView = IconManagement.getInstance().getCommonIcon("task_alert");
        if (schedTaskBase.getResult() == TaskResultType.error) {
            imageView = IconManagement.getInstance().getCommonIcon("task_ko");
        } else if (schedTaskBase.getResult() == TaskResultType.success) {
            imageView = IconManagement.getInstance().getCommonIcon("task_ok");
        }

        newStage.setScene(new Scene(new ShowSchedTaskWizard(newStage, imageView, data), 800, 600));
        newStage.show();
    }

//----------------------------------------------------------------------------

    public void showAbout() {

        // The About view is loaded from the FXML file the subclass names, with the seldenor bundle
        // for the default locale. A load failure is only logged.
        try {
            final Stage newStage = new Stage();

            String fxmlFile = getAboutFxmlFile();

            log.debug("Loading FXML for main view from: {}", fxmlFile);
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
            loader.setLocation(getClass().getResource(fxmlFile));
            // The loader gets both a location and a stream. The content is read from the stream,
            // and the location lets relative references inside the FXML resolve against the
            // resource's folder.
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));

            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.centerOnScreen();
            newStage.setOnCloseRequest(event -> newStage.close());

            log.debug("Showing JFX scene");
            Scene scene = new Scene(rootNode, 400, 500);
            scene.getStylesheets().add("/styles/styles.css");
            // The About FXML must contain a Label with id labelVersion. Otherwise lookup returns
            // null and setText throws a NullPointerException, which the IOException handler does
            // not catch.
            Label labelVersion = (Label) scene.lookup("#labelVersion");
            labelVersion.setText("v" + Constants.appVersion);

            newStage.setTitle("About seldeNor");
            newStage.setScene(scene);
            newStage.setResizable(false);
            newStage.show();
        } catch (IOException ex) {
            log.error("Could not show about window", ex);
        }
    }

    public void showManuals() {
        try {
            String url="http://portal.vendor.example";
            // Host services come from the application object held by LoginController. Any
            // exception on this path, including a missing application, is only logged.
            HostServices hostServices = LoginController.getInstance().getApp().getHostServices();
            hostServices.showDocument(url);
        } catch (Exception ex) {
            log.error("Problem loading manuals ", ex);
        }
    }

    public void exit() {
        // Shutdown is handed to LoginControllerSeldenor; the watchdog path and the lost-connection
        // close handler also end up here.
        LoginControllerSeldenor.getInstance().exit();
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public Button getBtnHostInfoEnable() {
        return btnHostInfoEnable;
    }

    public Button getBtnHostInfoDisable() {
        return btnHostInfoDisable;
    }

    public Button getBtnHostInfoShutdown() {
        return btnHostInfoShutdown;
    }

    public Button getBtnPoolInfoEnable() {
        return btnPoolInfoEnable;
    }

    public Button getBtnPoolInfoDisable() {
        return btnPoolInfoDisable;
    }

    public Button getBtnGuestInfoStart() {
        return btnGuestInfoStart;
    }

    public Button getBtnGuestInfoShutDown() {
        return btnGuestInfoShutDown;
    }

    public Button getBtnGuestInfoPause() {
        return btnGuestInfoPause;
    }

    public Button getBtnGuestInfoResume() {
        return btnGuestInfoResume;
    }

    public MenuItem getBtnGuestInfoSuspend() {
        return btnGuestInfoSuspend;
    }

    public MenuItem getBtnGuestInfoRestore() {
        return btnGuestInfoRestore;
    }

    public MenuItem getBtnGuestInfoStartOnce() {
        return btnGuestInfoStartOnce;
    }

    public MenuItem getBtnGuestInfoForceShutDown() {
        return btnGuestInfoForceShutDown;
    }


    public MenuButton getBtnGuestInfoMenu() {
        return btnGuestInfoMenu;
    }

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

    public StackedBarChart<String, Long> getHostCpuChart() {
        return hostCpuChart;
    }

    public StackedBarChart<String, Long> getHostRamChart() {
        return hostRamChart;
    }

    public GridPane getHostInfoGridPane() {
        return hostInfoGridPane;
    }

    public Map<String, Label> getHostInfoLabels() {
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
     * Called from initialize after the menus are built and before TabController and the tabs are
     * set up.
     */
    protected abstract void initializeLabels();

    public TableView<HostPoolInfo> getHostPoolsTableView() {
        return hostPoolsTableView;
    }

    public PieChart getHostPoolsCpuReservedChart() {
        return hostPoolsCpuReservedChart;
    }

    public PieChart getHostPoolsRamReservedChart() {
        return hostPoolsRamReservedChart;
    }

    public StackedBarChart getHostPoolCpuDetailChart() {
        return hostPoolCpuDetailChart;
    }

    public StackedBarChart getHostPoolRamDetailChart() {
        return hostPoolRamDetailChart;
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

    public HorizontalSlider getHostNetworkPhysicalSlider() {
        return hostNetworkPhysicalSlider;
    }

    public HorizontalSlider getHostNetworkVlanSlider() {
        return hostNetworkVlanSlider;
    }

    public HorizontalSlider getHostNetworkBondingSlider() {
        return hostNetworkBondingSlider;
    }

    public HorizontalSlider getHostNetworkBridgeSlider() {
        return hostNetworkBridgeSlider;
    }

    public StackedBarChart getPoolInfoCpuChart() {
        return poolInfoCpuChart;
    }

    public StackedBarChart<String, Long> getPoolInfoRamChart() {
        return poolInfoRamChart;
    }

    public CategoryAxis getxAxispoolInfoCpu() {
        return xAxispoolInfoCpu;
    }

    public StackedBarChart<Long, String> getPoolHostCpuChart() {
        return poolHostCpuChart;
    }

    public StackedBarChart<Long, String> getPoolHostRamChart() {
        return poolHostRamChart;
    }

    public TableView<PoolGuestInfo> getPoolResourcesGuestTable() {
        return poolResourcesGuestTable;
    }

    public TableView<PoolHostInfo> getPoolResourcesHostTable() {
        return poolResourcesHostTable;
    }

    public PieChart getPoolResourcesRamPieChart() {
        return poolResourcesRamPieChart;
    }

    public PieChart getPoolResourcesCpuPieChart() {
        return poolResourcesCpuPieChart;
    }

    public StackedBarChart<String, Float> getImageStoraInfoVolumeChart() {
        return imageStoraInfoVolumeChart;
    }

    public VerticalSlider getImageStorageVolumeSlider() {
        return imageStorageVolumeSlider;
    }

    public HorizontalSlider getImageStorageDisksSlider() {
        return imageStorageDisksSlider;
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

    public StackedBarChart<String, Float> getVolumeSpaceBarchart() {
        return volumeSpaceBarchart;
    }

    public PieChart getVolumeSpacePiechart() {
        return volumeSpacePiechart;
    }

    public StackedBarChart<String, Float> getExtVolumeSpaceBarchart() {
        return extVolumeSpaceBarchart;
    }

    public PieChart getExtVolumeSpacePiechart() {
        return extVolumeSpacePiechart;
    }

    public TableView<DiskImageInfo> getExternalVolumeDiskImageTableView() {
        return externalVolumeDiskImageTableView;
    }

    public HorizontalSlider getGuestInfoNetworkPane() {
        return guestInfoNetworkPane;
    }

    public VerticalSlider getHostPoolVerticalSlider() {
        return hostPoolVerticalSlider;
    }

    public VerticalSlider getPoolHostsVerticalSlider() {
        return poolHostsVerticalSlider;
    }

    public VerticalSlider getCloneListSlider() {
        return cloneListSlider;
    }

    public TitledPane getGuestInfloCloneList() {
        return guestInfloCloneList;
    }

    public VerticalSlider getGuestDiskSlider() {
        return guestDiskSlider;
    }

    public VerticalSlider getGuestDirectDiskSlider() {
        return guestDirectDiskSlider;
    }

    public VerticalSlider getGuestMediaSlider() {
        return guestMediaSlider;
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

    public TabPane getTaskTabPane() {
        return taskTabPane;
    }

    public Tab getTaskSessionTab() {
        return taskSessionTab;
    }

    public HBox getToolBarBox() {
        return toolBarBox;
    }

    public abstract void refreshDatacenterTree();

    public abstract void refreshStorageTree();

    public abstract void refreshVdiTree();

    /**
     * Called once from initialize, just before the watchdog starts. After that the watchdog only
     * keeps running while updates keep calling setNotify(true).
     */
    public abstract void connectSocket();

    public PTableColumn<PoolGuestInfo, String> getPoolNameCol() {
        return poolNameCol;
    }

    public PTableColumn<HostGuestInfo, String> getHostGuestNameCol() {
        return HostGuestNameCol;
    }

    public PTableColumn<HostPoolInfo, String> getHostPoolNameCol() {
        return HostPoolNameCol;
    }

    public PTableColumn<DiskImageInfo, String> getVolumeImagesNameCol() {
        return volumeImagesNameCol;
    }

    public PTableColumn<DiskImageInfo, String> getExtVolumeImagesNameCol() {
        return extVolumeImagesNameCol;
    }

    /**
     * Returns the static flag, so every instance sees the same value.
     */
    public Boolean isChangeServer() {
        return changeServer;
    }

    public void setChangeServer(Boolean changeServer) {
        MainController.changeServer = changeServer;
    }

    /**
     * The returned path is passed to getResource and getResourceAsStream on the runtime class, so
     * it resolves against that class's package unless it starts with a slash.
     */
    protected abstract String getAboutFxmlFile();

    /**
     * Called again for every manager window, so each wizard receives its own ImageView.
     */
    protected abstract ImageView getManagerIcon();

    /**
     * Calling this with true before the current wait ends keeps the watchdog alive for another
     * round of Constants.maxIdleTime. Calling it with false changes nothing, because the thread
     * already clears the flag at the start of each round.
     */
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * Checked by the watchdog on the FX thread just before it would show the lost-connection
     * dialog.
     */
    public Boolean isReconnecting() {
        return reconnecting;
    }

    public void setReconnecting(Boolean reconnecting) {
        MainController.reconnecting = reconnecting;
    }

    private void loadAppPreferences() {
        try {

            // The node is wiped first, so only what the file holds survives; values set earlier in
            // the same session are lost.
            prefs.clear();
            // configDir must be set as a system property. new File with a null path throws a
            // NullPointerException, which none of the catch blocks below handle.
            File file = new File(System.getProperty("configDir"));
            file = new File(file, "config");

            // mkdirs returns true only when it has just created the directory, so this branch
            // means a first run: the file is created and filled with five defaults, all true. If
            // the directory is missing and cannot be created, mkdirs returns false, and
            // createNewFile in the else branch then throws an IOException that is only logged.
            if (file.mkdirs()) {
                file = new File(file, "userPreferences");
                file.createNewFile();
                os = new FileOutputStream(file);
                prefs.put("autoRefreshDatacenter", "true");
                prefs.put("autoRefreshStorage", "true");
                prefs.put("autoRefreshVDI", "true");
                prefs.put("autoRefreshTasks", "true");
                prefs.put("showToolbar", "true");
                // flush pushes the new keys to the backing store first, and exportNode then writes
                // this node alone as XML into the new file.
                prefs.flush();
                prefs.exportNode(os);
                os.close();
            } else {
                file = new File(file, "userPreferences");
                // The directory already existed, so defaults are written only when the file itself
                // is missing; an existing file is kept as it is.
                if (file.createNewFile()) {
                    os = new FileOutputStream(file);
                    prefs.put("autoRefreshDatacenter", "true");
                    prefs.put("autoRefreshStorage", "true");
                    prefs.put("autoRefreshVDI", "true");
                    prefs.put("autoRefreshTasks", "true");
                    prefs.put("showToolbar", "true");
                    prefs.flush();
                    prefs.exportNode(os);
                    os.close();
                }
            }
            FileInputStream is = new FileInputStream(file);
            // importPreferences puts every key from the file into the node named inside the XML.
            // For a file exported from this same node, that restores the stored values into prefs.
            Preferences.importPreferences(is);
            is.close();

            // Reached only when every earlier step succeeded; any exception skips it and is only
            // logged.
            filePath = file.getAbsolutePath();

        } catch (BackingStoreException ex) {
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
     * Writes the current node back to the file found at startup. Any failure comes back as a
     * SeldenorException with the cause attached.
     */
    protected void storeAppPreferences() throws SeldenorException {
        // flush runs before the export, and the export rewrites the whole file, replacing what
        // loadAppPreferences imported at startup.
        try {
            prefs.flush();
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

    public void initConnectionChecker() {
        // At most one watchdog thread is started per guard cycle. The static guard is set after
        // start and cleared by the thread itself when it exits.
        if (!initConnectionCheckerInitialized) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flag is forced to true so the first round always waits. Each round then
                    // clears it and waits up to Constants.maxIdleTime. If an update calls
                    // setNotify(true) during that wait, another round follows; otherwise the loop
                    // ends. For example, with updates every few seconds and a longer maxIdleTime,
                    // every round finds the flag set and the thread keeps looping.
                    notify = true;
                    while (notify) {
                        synchronized (lock) {
                            try {
                                notify = false;
                                // wait releases the lock while sleeping. A notify or an interrupt
                                // only ends the round early; the flag still decides whether
                                // another round follows.
                                lock.wait(Constants.maxIdleTime);
                            } catch (InterruptedException ex) {
                                log.debug("Wait interrupted");
                            }
                        }
                    }
                    log.error("Max wait time from server updates reached");

                    // The guard is cleared before the dialog, so a later initConnectionChecker
                    // call can start a fresh thread.
                    initConnectionCheckerInitialized = false;

                    // The dialog and the manager switch must run on the FX thread. They are
                    // skipped entirely while a reconnection is flagged through setReconnecting.
                    Platform.runLater(() -> {
                        if (!isReconnecting()) {
                            AlertController.getInstance().showInfoDialog("Connection Lost");

                            // The login cookie is replaced before changeManager(true) opens.
                            // Closing that window asks whether to exit the application.
                            LoginController.getInstance().setCookie("");
                            MainController.getInstance().changeManager(true);
                        }
                    });

                }
            }, "Check update time");
            // Daemon, so this thread does not keep the JVM alive after the UI has exited.
            t.setDaemon(true);
            t.start();
            initConnectionCheckerInitialized = true;
        }
    }
}

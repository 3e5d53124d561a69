/*
 * Drives the detail tabs of a JavaFX client for guests, hosts, pools, storages and volumes. When a
 * tree object is selected, it swaps in the tabs for that object's kind, fetches the object's
 * details from the manager on a background thread, and pushes the results into labels, tables, pie
 * charts and bar charts on the JavaFX application thread. init must run first: it sorts the tab
 * pane's tabs into per-type maps by id prefix, attaches the shared chart series and pie lists to
 * their charts, and binds the guest labels to a view object. Each worker passes its own thread id
 * and compares it with lastThreadId, so results and the closing of the loading overlay apply only
 * while that worker is the newest. The host and pool views reuse chart data across refreshes:
 * slices and bars are matched by name, updated in place, created when missing and removed when
 * stale, and each table row's colour is kept in a name-keyed map that cell factories and row hover
 * handlers read back.
 */
package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.GraphicUtils;
import es.sellenex.client.util.IconManagement;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.DirectStorageInfo;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.beans.ExternalVolume;
import es.seldenor.client.beans.ExternalVolumeInfo;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.HostGuestInfo;
import es.seldenor.client.beans.HostInfo;
import es.seldenor.client.beans.HostPoolInfo;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.ImageStorageInfo;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.MediaStorageInfo;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.PoolGuestInfo;
import es.seldenor.client.beans.PoolHostInfo;
import es.seldenor.client.beans.PoolInfo;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.beans.Volume;
import es.seldenor.client.beans.VolumeInfo;
import es.seldenor.client.beans.view.GuestInfoView;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TreeObjectType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

public class TabControllerSeldenor extends TabController {

    //Tabs maps
    protected Map<String, Tab> guestTabs = new HashMap<String, Tab>();
    /**
     * Like guestTabs above, each of these maps holds the tabs of one tree object kind, keyed by
     * the full tab id. init fills them from the tab pane, and showTabs(TreeObjectType) looks tabs
     * up by fixed ids such as HOST_INFO or POOL_RESOURCES, so a tab missing from its map is never
     * shown.
     */
    protected Map<String, Tab> hostTabs = new HashMap<String, Tab>();
    protected Map<String, Tab> poolTabs = new HashMap<String, Tab>();
    protected Map<String, Tab> imageStorageTabs = new HashMap<String, Tab>();
    protected Map<String, Tab> mediaStorageTabs = new HashMap<String, Tab>();
    protected Map<String, Tab> directStorageTabs = new HashMap<String, Tab>();
    protected Map<String, Tab> volumeTabs = new HashMap<String, Tab>();
    protected Map<String, Tab> externalVolumeTabs = new HashMap<String, Tab>();
    //Host Pie Charts data lists
    ObservableList<PieChart.Data> pieChartRamReservedData = FXCollections.observableArrayList();
    /**
     * Together with pieChartRamReservedData above, these lists back the host pools and host guests
     * pie charts. showHostPools and showHostGuests update their slices in place by name, so the
     * same PieChart.Data objects, with their nodes, styles and hover handlers, survive from one
     * refresh to the next.
     */
    ObservableList<PieChart.Data> pieChartCpuReservedData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> pieChartRamInUseData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> pieChartCpuInUseData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> pieChartGuestsRamData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> pieChartGuestsCpuData = FXCollections.observableArrayList();
    //Host info Pie Charts data lists
    ObservableList<PieChart.Data> pieChartCpuData = FXCollections.observableArrayList();
    /**
     * pieChartCpuData holds the three host CPU slices created in init. Keeping each slice in its
     * own field lets showHostInfo change the values directly instead of searching or rebuilding
     * the list.
     */
    PieChart.Data pieChartCpuUsed, pieChartCpuReserved, pieChartCpuFree;
    ObservableList<PieChart.Data> pieChartRamData = FXCollections.observableArrayList();
    PieChart.Data pieChartRamUsed, pieChartRamReserved, pieChartRamFree;
    /**
     * Zero-valued slices that showHostInfo adds and removes straight away to make the host info
     * pies redraw after their values change in place. Each refresh replaces the object with a new
     * one.
     */
    PieChart.Data pieChartCpuAux, pieChartRamAux;
    //Volume bar chart data
    final XYChart.Series<String, Float> volumeUsedSpaceSeries = new XYChart.Series<String, Float>();
    /**
     * Series for the single-bar volume chart on the image storage tab. Each holds exactly one
     * point, whose X value is the id of the volume last loaded by the volume row hover handler.
     */
    final XYChart.Series<String, Float> volumeFreeSpaceSeries = new XYChart.Series<String, Float>();
    //Pool bar charts data
    final XYChart.Series<String, Long> cpuPoolRequiredSeries = new XYChart.Series<String, Long>();
    /**
     * Pool info CPU chart: four series over three categories, Required, Present and Used/Free.
     * Each series has one point per category, and showPoolInfo leaves most of them at zero, so
     * each category only shows the bars that belong to it.
     */
    final XYChart.Series<String, Long> cpuPoolPresentSeries = new XYChart.Series<String, Long>();
    final XYChart.Series<String, Long> cpuPoolBusySeries = new XYChart.Series<String, Long>();
    final XYChart.Series<String, Long> cpuPoolFreeSeries = new XYChart.Series<String, Long>();
    /**
     * The plain points sit in the Required category, the points ending in 1 in Present and those
     * ending in 2 in Used/Free; init creates and attaches all of them.
     */
    XYChart.Data<String, Long> cpuPoolRequired, cpuPoolPresent, cpuPoolBusy, cpuPoolFree;
    XYChart.Data<String, Long> cpuPoolRequired1, cpuPoolPresent1, cpuPoolBusy1, cpuPoolFree1;
    XYChart.Data<String, Long> cpuPoolRequired2, cpuPoolPresent2, cpuPoolBusy2, cpuPoolFree2;
    XYChart.Data<String, Long> cpuPoolAux;
    final XYChart.Series<String, Long> ramPoolRequiredSeries = new XYChart.Series<String, Long>();
    final XYChart.Series<String, Long> ramPoolPresentSeries = new XYChart.Series<String, Long>();
    final XYChart.Series<String, Long> ramPoolBusySeries = new XYChart.Series<String, Long>();
    final XYChart.Series<String, Long> ramPoolFreeSeries = new XYChart.Series<String, Long>();
    /**
     * The RAM points follow the same category layout as the CPU points above.
     */
    XYChart.Data<String, Long> ramPoolRequired, ramPoolPresent, ramPoolBusy, ramPoolFree;
    XYChart.Data<String, Long> ramPoolRequired1, ramPoolPresent1, ramPoolBusy1, ramPoolFree1;
    XYChart.Data<String, Long> ramPoolRequired2, ramPoolPresent2, ramPoolBusy2, ramPoolFree2;
    XYChart.Data<String, Long> ramPoolAux;
    //Pool Host bar charts data
    final XYChart.Series<String, Long> poolHostUsedCpuSeries = new XYChart.Series<String, Long>();
    /**
     * Per host bars of the pool resources tab: Used and Free bars for each host with a positive
     * total, plus one Not Present bar while the pool requires more than is present.
     * showPoolResources matches points to hosts by their X value, so a host keeps the same point
     * objects across refreshes.
     */
    final XYChart.Series<String, Long> poolHostFreeCpuSeries = new XYChart.Series<String, Long>();
    final XYChart.Series<String, Long> poolHostNotPresentCpuSeries = new XYChart.Series<String, Long>();
    final XYChart.Series<String, Long> poolHostUsedRamSeries = new XYChart.Series<String, Long>();
    final XYChart.Series<String, Long> poolHostFreeRamSeries = new XYChart.Series<String, Long>();
    final XYChart.Series<String, Long> poolHostNotPresentRamSeries = new XYChart.Series<String, Long>();
    //Pool Guest Pie Charts data lists
    ObservableList<PieChart.Data> pieChartPoolGuestsRamData = FXCollections.observableArrayList();
    /**
     * Slices of the pool resources pies: one per guest plus the fixed Free and Not Present slices,
     * reused by name across refreshes like the host slices.
     */
    ObservableList<PieChart.Data> pieChartPoolGuestsCpuData = FXCollections.observableArrayList();
    //Guest creation param tables
    protected TableView<TaskCreateGuest.Disk> disksTableView;
    /**
     * Tables of the guest creation form, fetched from MainController in init; their item lists are
     * also passed to guestInfoView.
     */
    protected TableView<TaskCreateGuest.DirectDisk> directDisksTableView;
    protected TableView<TaskCreateGuest.Iso> isosTableView;
    //Guest info tab
    GuestInfoView guestInfoView;
    //Maps
    Map<String, PieChart.Data> mapGuestsHostRamData = new HashMap<String, PieChart.Data>();
    /**
     * Name-keyed indexes over the pie slices. The show methods use them first as removal lists for
     * slices no current data matched, then refill them so that colouring and the row hover
     * handlers can find a slice by a table row's name. The colour maps hold the colour picked for
     * each row name, which the name cell factories read when rendering.
     */
    Map<String, PieChart.Data> mapGuestsHostCpuData = new HashMap<String, PieChart.Data>();
    Map<String, String> mapGuestsHostColor = new HashMap<String, String>();
    Map<String, PieChart.Data> mapGuestsPoolRamData = new HashMap<String, PieChart.Data>();
    Map<String, PieChart.Data> mapGuestsPoolCpuData = new HashMap<String, PieChart.Data>();
    Map<String, String> mapGuestsPoolColor = new HashMap<String, String>();
    Map<String, PieChart.Data> mapCpuReservedData = new HashMap<String, PieChart.Data>();
    Map<String, PieChart.Data> mapCpuInUseData = new HashMap<String, PieChart.Data>();
    Map<String, PieChart.Data> mapRamReservedData = new HashMap<String, PieChart.Data>();
    Map<String, PieChart.Data> mapRamInUseData = new HashMap<String, PieChart.Data>();
    Map<String, String> mapPoolHostColor = new HashMap<String, String>();

    //constructor
    public TabControllerSeldenor() {
        //------------------------ Node Variables Initialization ------------------------------------------------
        //Pool bar charts data
        cpuPoolRequiredSeries.setName("Required");
        cpuPoolPresentSeries.setName("Present");
        cpuPoolBusySeries.setName("Used");
        cpuPoolFreeSeries.setName("Free");
        ramPoolRequiredSeries.setName("Required");
        ramPoolPresentSeries.setName("Present");
        ramPoolBusySeries.setName("Used");
        ramPoolFreeSeries.setName("Free");
        poolHostUsedCpuSeries.setName("Used");
        poolHostFreeCpuSeries.setName("Free");
        poolHostNotPresentCpuSeries.setName("Not Present");
        poolHostUsedRamSeries.setName("Used");
        poolHostFreeRamSeries.setName("Free");
        poolHostNotPresentRamSeries.setName("Not Present");
        volumeUsedSpaceSeries.setName("Used");
        volumeFreeSpaceSeries.setName("Free");
        //Guest info tab
        guestInfoView = new GuestInfoView();
    }

    /**
     * Must run once, before any showTabs call, with the tab pane that holds every detail tab. It
     * sorts the tabs by id prefix, builds the zero-valued chart points and attaches them to their
     * charts, colours the host info pies and binds the guest info labels. Every chart, table and
     * label map comes from the MainController singleton, so those must already exist when this
     * runs.
     */
    @Override
    public void init(TabPane tabPane) {

        // Kept for showTabs(TreeObjectType), which adds the stored tabs back to this pane.
        this.tabPane = tabPane;

        Tab tab;
        //----------------------------- LOAD TABS ---------------------------------------------
        for (final Tab _tab : tabPane.getTabs()) {
            tab = _tab;
            if (tab.getId().startsWith(TreeObjectType.GUEST.name() + "_")) {
                guestTabs.put(_tab.getId(), _tab);
            } else if (tab.getId().startsWith(TreeObjectType.HOST.name() + "_")) {
                hostTabs.put(_tab.getId(), _tab);
            } else if (tab.getId().startsWith(TreeObjectType.POOL.name() + "_")) {
                poolTabs.put(_tab.getId(), _tab);
            } else if (tab.getId().startsWith(TreeObjectType.IMAGE_STORAGE.name() + "_")) {
                imageStorageTabs.put(_tab.getId(), _tab);
            } else if (tab.getId().startsWith(TreeObjectType.MEDIA_STORAGE.name() + "_")) {
                mediaStorageTabs.put(_tab.getId(), _tab);
            } else if (tab.getId().startsWith(TreeObjectType.DIRECT_STORAGE.name() + "_")) {
                directStorageTabs.put(_tab.getId(), _tab);
            } else if (tab.getId().startsWith(TreeObjectType.VOLUME.name() + "_")) {
                volumeTabs.put(_tab.getId(), _tab);
            } else if (tab.getId().startsWith(TreeObjectType.EXTERNAL_VOLUME.name() + "_")) {
                externalVolumeTabs.put(_tab.getId(), _tab);
            }
        }
        //Pool information charts
        cpuPoolRequired = new XYChart.Data("Required", 0L);
        cpuPoolPresent = new XYChart.Data("Required", 0L);
        cpuPoolBusy = new XYChart.Data("Required", 0L);
        cpuPoolFree = new XYChart.Data("Required", 0L);
        cpuPoolRequired1 = new XYChart.Data("Present", 0L);
        cpuPoolPresent1 = new XYChart.Data("Present", 0L);
        cpuPoolBusy1 = new XYChart.Data("Present", 0L);
        cpuPoolFree1 = new XYChart.Data("Present", 0L);
        cpuPoolRequired2 = new XYChart.Data("Used/Free", 0L);
        cpuPoolPresent2 = new XYChart.Data("Used/Free", 0L);
        cpuPoolBusy2 = new XYChart.Data("Used/Free", 0L);
        cpuPoolFree2 = new XYChart.Data("Used/Free", 0L);
        // Adding in this order gives each series its points in category order Required, Present,
        // Used/Free, which is the order the categories appear on the axis.
        cpuPoolRequiredSeries.getData().add(cpuPoolRequired);
        cpuPoolPresentSeries.getData().add(cpuPoolPresent);
        cpuPoolBusySeries.getData().add(cpuPoolBusy);
        cpuPoolFreeSeries.getData().add(cpuPoolFree);
        cpuPoolRequiredSeries.getData().add(cpuPoolRequired1);
        cpuPoolPresentSeries.getData().add(cpuPoolPresent1);
        cpuPoolBusySeries.getData().add(cpuPoolBusy1);
        cpuPoolFreeSeries.getData().add(cpuPoolFree1);
        cpuPoolRequiredSeries.getData().add(cpuPoolRequired2);
        cpuPoolPresentSeries.getData().add(cpuPoolPresent2);
        cpuPoolBusySeries.getData().add(cpuPoolBusy2);
        cpuPoolFreeSeries.getData().add(cpuPoolFree2);
        ramPoolRequired = new XYChart.Data("Required", 0L);
        ramPoolPresent = new XYChart.Data("Required", 0L);
        ramPoolBusy = new XYChart.Data("Required", 0L);
        ramPoolFree = new XYChart.Data("Required", 0L);
        ramPoolRequired1 = new XYChart.Data("Present", 0L);
        ramPoolPresent1 = new XYChart.Data("Present", 0L);
        ramPoolBusy1 = new XYChart.Data("Present", 0L);
        ramPoolFree1 = new XYChart.Data("Present", 0L);
        ramPoolRequired2 = new XYChart.Data("Used/Free", 0L);
        ramPoolPresent2 = new XYChart.Data("Used/Free", 0L);
        ramPoolBusy2 = new XYChart.Data("Used/Free", 0L);
        ramPoolFree2 = new XYChart.Data("Used/Free", 0L);
        // The RAM series are emptied first, so init leaves each with exactly its three points.
        ramPoolRequiredSeries.getData().clear();
        ramPoolPresentSeries.getData().clear();
        ramPoolBusySeries.getData().clear();
        ramPoolFreeSeries.getData().clear();
        // The Present series is filled before Required here, but each series still receives its
        // own points in the order Required, Present, Used/Free.
        ramPoolPresentSeries.getData().add(ramPoolPresent);
        ramPoolRequiredSeries.getData().add(ramPoolRequired);
        ramPoolBusySeries.getData().add(ramPoolBusy);
        ramPoolFreeSeries.getData().add(ramPoolFree);
        ramPoolPresentSeries.getData().add(ramPoolPresent1);
        ramPoolRequiredSeries.getData().add(ramPoolRequired1);
        ramPoolBusySeries.getData().add(ramPoolBusy1);
        ramPoolFreeSeries.getData().add(ramPoolFree1);
        ramPoolPresentSeries.getData().add(ramPoolPresent2);
        ramPoolRequiredSeries.getData().add(ramPoolRequired2);
        ramPoolBusySeries.getData().add(ramPoolBusy2);
        ramPoolFreeSeries.getData().add(ramPoolFree2);
        // Auto ranging stays off while every point is zero; showPoolInfo turns it back on once
        // real values are set.
        MainController.getInstance().getPoolInfoCpuChart().getYAxis().setAutoRanging(false);
        MainController.getInstance().getPoolInfoRamChart().getYAxis().setAutoRanging(false);
        // setAll replaces whatever series the charts held, so this order fixes both the legend
        // order and the bar order within a category.
        MainController.getInstance().getPoolInfoCpuChart().getData().setAll(cpuPoolRequiredSeries, cpuPoolPresentSeries, cpuPoolBusySeries, cpuPoolFreeSeries);
        MainController.getInstance().getPoolInfoRamChart().getData().setAll(ramPoolRequiredSeries, ramPoolPresentSeries, ramPoolBusySeries, ramPoolFreeSeries);
        //Host info pie charts
        MainController.getInstance().getvCpuPieChart().setData(pieChartCpuData);
        MainController.getInstance().getvRamPieChart().setData(pieChartRamData);
        //Init top pies data
        pieChartCpuUsed = new PieChart.Data("Reserved Used", 0.0f);
        pieChartCpuReserved = new PieChart.Data(Constants.reservedFree, 0.0f);
        pieChartCpuFree = new PieChart.Data("Not Reserved", 0.0f);
        pieChartRamUsed = new PieChart.Data("Reserved Used", 0.0f);
        pieChartRamReserved = new PieChart.Data(Constants.reservedFree, 0.0f);
        pieChartRamFree = new PieChart.Data("Not Reserved", 0.0f);
        pieChartCpuAux = new PieChart.Data("", 0.0f);
        pieChartRamAux = new PieChart.Data("", 0.0f);
        pieChartCpuData.add(pieChartCpuUsed);
        pieChartCpuData.add(pieChartCpuReserved);
        pieChartCpuData.add(pieChartCpuFree);
        pieChartRamData.add(pieChartRamUsed);
        pieChartRamData.add(pieChartRamReserved);
        pieChartRamData.add(pieChartRamFree);
        //Initialize colors
        for (final PieChart.Data data : MainController.getInstance().getvCpuPieChart().getData()) {
            switch (data.getName()) {
                case "Not Reserved": {
                    data.getNode().setStyle("-fx-pie-color: " + GraphicUtils.fixedColors.get("gray") + ";");
                }
                break;
                case "Reserved Free": {
                    data.getNode().setStyle("-fx-pie-color: " + GraphicUtils.fixedColors.get("green") + ";");
                }
                break;
                case "Reserved Used": {
                    data.getNode().setStyle("-fx-pie-color: " + GraphicUtils.fixedColors.get("red") + ";");
                }
                break;
            }
        }
        // The RAM pie gets the same colour scheme as the CPU pie.
        for (final PieChart.Data data : MainController.getInstance().getvRamPieChart().getData()) {
            switch (data.getName()) {
                case "Not Reserved": {
                    data.getNode().setStyle("-fx-pie-color: " + GraphicUtils.fixedColors.get("gray") + ";");
                }
                break;
                case "Reserved Free": {
                    data.getNode().setStyle("-fx-pie-color: " + GraphicUtils.fixedColors.get("green") + ";");
                }
                break;
                case "Reserved Used": {
                    data.getNode().setStyle("-fx-pie-color: " + GraphicUtils.fixedColors.get("red") + ";");
                }
                break;
            }
        }
        //Volume charts settings
        volumeUsedSpaceSeries.getData().clear();
        volumeFreeSpaceSeries.getData().clear();
        volumeUsedSpaceSeries.getData().add(new XYChart.Data("volume", 0.0f));
        volumeFreeSpaceSeries.getData().add(new XYChart.Data("volume", 0.0f));
        MainController.getInstance().getImageStoraInfoVolumeChart().getData().setAll(volumeUsedSpaceSeries, volumeFreeSpaceSeries);
        //Guest creation param tables
        disksTableView = MainController.getInstance().getDisksTableView();
        directDisksTableView = MainController.getInstance().getDirectDisksTableView();
        isosTableView = MainController.getInstance().getIsosTableView();
        //Get labels
        Map<String, Label> guestInfoLabels = MainController.getInstance().getGuestInfoLabels();
        //Setup and bind view data
        guestInfoLabels.get("lblguestInfoName").textProperty().bind(guestInfoView.guest_idProperty());
        guestInfoLabels.get("lblguestInfoDescription").textProperty().bind(guestInfoView.description_Property());
        guestInfoLabels.get("lblguestInfoState").textProperty().bind(guestInfoView.current_stateProperty());
        guestInfoLabels.get("lblguestInfoDesiredState").textProperty().bind(guestInfoView.desired_stateProperty());
        guestInfoLabels.get("lblguestInfoCurrentHost").textProperty().bind(guestInfoView.current_hostProperty());
        guestInfoLabels.get("lblguestInfoAssignedPool").textProperty().bind(guestInfoView.assigned_poolProperty());
        guestInfoLabels.get("lblguestInfoVcpus").textProperty().bind(guestInfoView.vcpusProperty().asString());
        guestInfoLabels.get("lblguestInfoVram").textProperty().bind(guestInfoView.vramProperty().asString().concat(" GB"));
        guestInfoLabels.get("lblguestInfoBootFrom").textProperty().bind(guestInfoView.boot_fromProperty());
        guestInfoLabels.get("lblguestInfoAudioDriver").textProperty().bind(guestInfoView.audio_drvProperty());
        guestInfoLabels.get("lblguestInfoNetworkDriver").textProperty().bind(guestInfoView.network_drvProperty());
        guestInfoLabels.get("lblguestInfoNetworkBridge").textProperty().bind(guestInfoView.network_bridgeProperty());
        // The view receives the tables' own item lists rather than new lists created here.
        guestInfoView.setDirectDisks(directDisksTableView.getItems());
        guestInfoView.setDisks(disksTableView.getItems());
        guestInfoView.setIso(isosTableView.getItems());

    }

    /**
     * Entry point for a tree selection. It maps the object to a type, swaps tabs only when the
     * type changes, dims the tab pane, shows the loading pane and starts one worker thread that
     * fetches and displays the object. The worker's id is stored in lastThreadId before start, so
     * the worker always compares against its own id or a newer one. An object of none of the
     * listed classes hides all tabs and the loading pane.
     */
    @Override
    public void showTabs(final TreeBaseObject object) {

        TreeObjectType type = null;

        // The first matching instanceof check decides the type; any other object, or null, leaves
        // type null.
        if (object instanceof Guest) {
            type = TreeObjectType.GUEST;
        } else if (object instanceof Host) {
            type = TreeObjectType.HOST;
        } else if (object instanceof Pool) {
            type = TreeObjectType.POOL;
        } else if (object instanceof ImageStorage) {
            type = TreeObjectType.IMAGE_STORAGE;
        } else if (object instanceof MediaStorage) {
            type = TreeObjectType.MEDIA_STORAGE;
        } else if (object instanceof DirectStorage) {
            type = TreeObjectType.DIRECT_STORAGE;
        } else if (object instanceof Volume) {
            type = TreeObjectType.VOLUME;
        } else if (object instanceof ExternalVolume) {
            type = TreeObjectType.EXTERNAL_VOLUME;
        }

        // Selecting another object of the same kind keeps the current tabs and only refreshes
        // their content.
        if (type != null && type.equals(activeTabs) == false) {
            hideTabs();
            activeTabs = type;
            showTabs(type);
        } else if (type == null) {
            hideTabs();
            activeTabs = null;
        }
        // The dimmed pane and loading pane stay until the worker's finally block restores them,
        // which it does only if it is still the newest worker.
        MainController.getInstance().getLoadingPane().setVisible(true);
        MainController.getInstance().getTabPane().setOpacity(0.5);

        // Each branch starts a new thread whose run passes its own getId, so the show method can
        // later tell whether a newer selection has replaced it.
        if (type != null && type.equals(TreeObjectType.HOST)) {
            t = new Thread() {
                @Override
                public void run() {
                    showHostInfo((Host) object, this.getId());
                }
            };
            lastThreadId = t.getId();
            t.start();
        } else if (type != null && type.equals(TreeObjectType.POOL)) {
            t = new Thread() {
                @Override
                public void run() {
                    showPoolInfo((Pool) object, this.getId());
                }
            };
            lastThreadId = t.getId();
            t.start();
        } else if (type != null && type.equals(TreeObjectType.GUEST)) {
            t = new Thread() {
                @Override
                public void run() {
                    showGuestInfo((Guest) object, this.getId());
                }
            };
            lastThreadId = t.getId();
            t.start();
        } else if (type != null && type.equals(TreeObjectType.IMAGE_STORAGE)) {
            t = new Thread() {
                @Override
                public void run() {
                    showImageStorageInfo((ImageStorage) object, this.getId());
                }
            };
            lastThreadId = t.getId();
            t.start();
        } else if (type != null && type.equals(TreeObjectType.MEDIA_STORAGE)) {
            t = new Thread() {
                @Override
                public void run() {
                    showMediaStorageInfo((MediaStorage) object, this.getId());
                }
            };
            lastThreadId = t.getId();
            t.start();
        } else if (type != null && type.equals(TreeObjectType.DIRECT_STORAGE)) {
            t = new Thread() {
                @Override
                public void run() {
                    showDirectStorageInfo((DirectStorage) object, this.getId());
                }
            };
            lastThreadId = t.getId();
            t.start();
        } else if (type != null && type.equals(TreeObjectType.VOLUME)) {
            t = new Thread() {
                @Override
                public void run() {
                    showVolumeInfo((Volume) object, this.getId());
                }
            };
            lastThreadId = t.getId();
            t.start();
        } else if (type != null && type.equals(TreeObjectType.EXTERNAL_VOLUME)) {
            t = new Thread() {
                @Override
                public void run() {
                    showExternalVolumeInfo((ExternalVolume) object, this.getId());
                }
            };
            lastThreadId = t.getId();
            t.start();
        } else {
            // No worker runs for a null type, so the loading pane is hidden here directly.
            MainController.getInstance().getLoadingPane().setVisible(false);
        }

    }

    /**
     * Adds the tabs of one object type to the pane in the order listed; callers hide the current
     * tabs first. Each tab comes from the map init filled, under its full id, so the tab pane must
     * contain tabs with exactly these ids.
     */
    @Override
    protected void showTabs(final TreeObjectType type) {

        switch (type) {
            case GUEST: {
                tabPane.getTabs().add(guestTabs.get("GUEST_INFO"));
            }
            break;
            case HOST: {
                tabPane.getTabs().add(hostTabs.get("HOST_INFO"));
                tabPane.getTabs().add(hostTabs.get("HOST_POOLS"));
                tabPane.getTabs().add(hostTabs.get("HOST_GUESTS"));
            }
            break;
            case POOL: {
                tabPane.getTabs().add(poolTabs.get("POOL_INFO"));
                tabPane.getTabs().add(poolTabs.get("POOL_RESOURCES"));
            }
            break;
            case IMAGE_STORAGE: {
                tabPane.getTabs().add(imageStorageTabs.get("IMAGE_STORAGE_INFO"));
            }
            break;
            case MEDIA_STORAGE: {
                tabPane.getTabs().add(mediaStorageTabs.get("MEDIA_STORAGE_INFO"));
            }
            break;
            case DIRECT_STORAGE: {
                tabPane.getTabs().add(directStorageTabs.get("DIRECT_STORAGE_INFO"));
            }
            break;
            case VOLUME: {
                tabPane.getTabs().add(volumeTabs.get("VOLUME_INFO"));
            }
            break;
            case EXTERNAL_VOLUME: {
                tabPane.getTabs().add(externalVolumeTabs.get("EXTERNAL_VOLUME_INFO"));
            }
            break;
        }
    }

    /**
     * Runs on a worker thread. The manager call blocks here; everything that touches the scene is
     * queued with Platform.runLater and skipped when a newer selection has replaced this thread.
     * On a SeldenorException only the error is logged and the tabs keep their previous content,
     * while the finally block still clears the overlay if this thread is the newest.
     */
    private void showHostInfo(final Host host, final Long threadId) {
        try {
            final HostInfo hostInfo = DataWarehouse.getInstance().getHostInfoFromManager(host);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        //update labels
                        Map<String, Label> hostInfoLabels = MainController.getInstance().getHostInfoLabels();
                        //update pie charts
                        pieChartCpuUsed.setPieValue(hostInfo.getVcpus_in_use());
                        // Slice values from host totals, e.g. 16 total, 10 reserved and 4 in use
                        // give Reserved Used 4, reserved free 6 and Not Reserved 6.
                        pieChartCpuReserved.setPieValue(hostInfo.getVcpus_reserved() - hostInfo.getVcpus_in_use());
                        pieChartCpuFree.setPieValue(hostInfo.getVcpus_total() - hostInfo.getVcpus_reserved());
                        //Force refresh. Ugly hack
                        pieChartCpuData.remove(pieChartCpuAux);
                        pieChartCpuAux = new PieChart.Data("", 0.0);
                        pieChartCpuData.add(pieChartCpuAux);
                        pieChartCpuData.remove(pieChartCpuAux);
                        // RAM slices follow the same arithmetic, e.g. 64 total, 48 reserved and 30
                        // in use give 30, 18 and 16.
                        pieChartRamUsed.setPieValue(hostInfo.getVram_in_use());
                        pieChartRamReserved.setPieValue(hostInfo.getVram_reserved() - hostInfo.getVram_in_use());
                        pieChartRamFree.setPieValue(hostInfo.getVram_total() - hostInfo.getVram_reserved());
                        //Force refresh. Ugly hack
                        pieChartRamData.remove(pieChartRamAux);
                        pieChartRamAux = new PieChart.Data("", 0.0);
                        pieChartRamData.add(pieChartRamAux);
                        pieChartRamData.remove(pieChartRamAux);
                        //Legend refresh and colors
                        String rgbColor = "";
                        for (Node node : MainController.getInstance().getvCpuPieChart().lookupAll(".chart-legend-item")) {
                            switch (((Label) node).getText()) {
                                case "Not Reserved": {
                                    rgbColor = GraphicUtils.fixedColors.get("gray");
                                }
                                break;
                                case "Reserved Free": {
                                    rgbColor = GraphicUtils.fixedColors.get("green");
                                }
                                break;
                                case "Reserved Used": {
                                    rgbColor = GraphicUtils.fixedColors.get("red");
                                }
                                break;
                            }
                            Rectangle rec = new Rectangle(15, 15);
                            ((Label) node).setGraphic(rec);
                            rec.setStyle("-fx-fill: " + rgbColor + ";");
                            node.getStyleClass().remove("chart-legend-item");
                        }
                        // The RAM legend is recoloured the same way, sharing rgbColor with the CPU
                        // loop.
                        for (Node node : MainController.getInstance().getvRamPieChart().lookupAll(".chart-legend-item")) {
                            switch (((Label) node).getText()) {
                                case "Not Reserved": {
                                    rgbColor = GraphicUtils.fixedColors.get("gray");
                                }
                                break;
                                case "Reserved Free": {
                                    rgbColor = GraphicUtils.fixedColors.get("green");
                                }
                                break;
                                case "Reserved Used": {
                                    rgbColor = GraphicUtils.fixedColors.get("red");
                                }
                                break;
                            }
                            Rectangle rec = new Rectangle(15, 15);
                            ((Label) node).setGraphic(rec);
                            rec.setStyle("-fx-fill: " + rgbColor + ";");
                            node.getStyleClass().remove("chart-legend-item");
                        }

                        //update labels
                        hostInfoLabels.get("lblInfoName").setText(hostInfo.getHost_id().trim() + "  [" + hostInfo.getAddress().trim() + "]");
                        hostInfoLabels.get("lblInfoState").setText(hostInfo.getState().toString().trim());
                        hostInfoLabels.get("lblInfoHypervisor").setText(hostInfo.getHypervisor().trim());
                        hostInfoLabels.get("lblInfoCpuType").setText(hostInfo.getCpu_type().trim());
                        hostInfoLabels.get("lblInfoPhysicalCores").setText(String.valueOf(hostInfo.getPhysical_cores().longValue()));
                        hostInfoLabels.get("lblInfoPhysicalRam").setText(String.valueOf(hostInfo.getPhysical_ram().longValue()) + " GB");
                        hostInfoLabels.get("lblInfoCpuOvercommit").setText(String.valueOf(hostInfo.getCpu_overcommit().longValue()));
                        hostInfoLabels.get("lblInfoRamOvercommit").setText(String.valueOf(hostInfo.getRam_overcommit().longValue()));
                        hostInfoLabels.get("lblInfoTotalVcpus").setText(String.valueOf(hostInfo.getVcpus_total().longValue()));
                        hostInfoLabels.get("lblInfoReservedVcpus").setText(String.valueOf(hostInfo.getVcpus_reserved().longValue()));
                        hostInfoLabels.get("lblInfoUsedVcpus").setText(String.valueOf(hostInfo.getVcpus_in_use().longValue()));
                        hostInfoLabels.get("lblInfoTotalVram").setText(String.valueOf(hostInfo.getVram_total().longValue()) + " GB");
                        hostInfoLabels.get("lblInfoNameReservedVram").setText(String.valueOf(hostInfo.getVram_reserved().longValue()) + " GB");
                        hostInfoLabels.get("lblInfoUsedVram").setText(String.valueOf(hostInfo.getVram_in_use().longValue()) + " GB");

                        //Host pool table and charts
                        showHostPools(hostInfo);
                        showHostGuests(hostInfo);
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting host info from manager ", ex);
        } finally {
            // This check runs on the worker thread when it finishes, whether or not the fetch
            // failed; the queued runnable does not check again.
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }

    /**
     * Fills the host pools table and the four host pools pies (CPU and RAM, reserved and in use)
     * from one HostInfo. Slices are matched to pools by case-insensitive name against the existing
     * lists; each match takes its name out of the matching map, so whatever stays in a map is a
     * slice of a pool no longer present and is dropped. The table gets one row per pool plus a Not
     * Reserved and a reserved-free row, and each row's colour is stored for the cell and row
     * factories. Must run on the JavaFX thread.
     */
    private void showHostPools(HostInfo hostInfo) {

        //Create table view
        TableView<HostPoolInfo> table = MainController.getInstance().getHostPoolsTableView();
        // The first sort column and its direction are saved before the items are cleared and put
        // back at the end, so a refresh keeps the user's sort.
        TableColumn sortColumn = null;
        TableColumn.SortType sortTypeColumn = null;
        if (table.getSortOrder().size() > 0) {
            sortColumn = (TableColumn) table.getSortOrder().get(0);
            sortTypeColumn = sortColumn.getSortType();
        }

        table.getItems().clear();
        // totalCpu and totalRam start at the host totals and lose each pool's reservation in the
        // loop; the in-use sums start at zero and add up each pool's use.
        Double totalCpu = hostInfo.getVcpus_total();
        Double totalCpuInUse = 0d;
        Double totalRamInUse = 0d;
        Double totalRam = hostInfo.getVram_total();
        Boolean found = false;
        // The aux slices match none of the fixed names, so unless a pool is called aux they stay
        // in the maps below and are removed with the unused slices; the add and remove make the
        // pies refresh.
        pieChartCpuReservedData.add(new PieChart.Data("aux", 1.0)); //force refresh
        pieChartCpuInUseData.add(new PieChart.Data("aux", 1.0)); //force refresh
        pieChartRamReservedData.add(new PieChart.Data("aux", 1.0)); //force refresh
        pieChartRamInUseData.add(new PieChart.Data("aux", 1.0)); //force refresh
        // Every current slice starts out as a removal candidate under its name until a match below
        // takes it out of the map.
        for (PieChart.Data data : pieChartCpuReservedData) {
            mapCpuReservedData.put(data.getName(), data);
        }
        for (PieChart.Data data : pieChartCpuInUseData) {
            mapCpuInUseData.put(data.getName(), data);
        }
        for (PieChart.Data data : pieChartRamReservedData) {
            mapRamReservedData.put(data.getName(), data);
        }
        for (PieChart.Data data : pieChartRamInUseData) {
            mapRamInUseData.put(data.getName(), data);
        }
        found = false;
        // The reserved pie's Not Reserved slice is only kept or created here with the full total;
        // its real value is set after the pool loop, once every reservation has been subtracted.
        for (PieChart.Data data : pieChartCpuReservedData) {
            if (data.getName().equalsIgnoreCase("Not Reserved")) {
                found = true;
                mapCpuReservedData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartCpuReservedData.add(new PieChart.Data("Not Reserved", totalCpu));
        }
        found = false;
        // In the in-use pie, Not Reserved is total minus reserved, e.g. 16 total and 10 reserved
        // give 6.
        for (PieChart.Data data : pieChartCpuInUseData) {
            if (data.getName().equalsIgnoreCase("Not Reserved")) {
                data.setPieValue(hostInfo.getVcpus_total() - hostInfo.getVcpus_reserved());
                found = true;
                mapCpuInUseData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartCpuInUseData.add(new PieChart.Data("Not Reserved", hostInfo.getVcpus_total() - hostInfo.getVcpus_reserved()));
        }
        found = false;
        // A new reserved-free slice starts at the whole reservation because totalCpuInUse is still
        // zero; its value is corrected after the loop.
        for (PieChart.Data data : pieChartCpuInUseData) {
            if (data.getName().equalsIgnoreCase(Constants.reservedFree)) {
                found = true;
                mapCpuInUseData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartCpuInUseData.add(new PieChart.Data(Constants.reservedFree, hostInfo.getVcpus_reserved() - totalCpuInUse));
        }

        found = false;
        for (PieChart.Data data : pieChartRamReservedData) {
            if (data.getName().equalsIgnoreCase("Not Reserved")) {
                found = true;
                mapRamReservedData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartRamReservedData.add(new PieChart.Data("Not Reserved", totalRam));
        }
        found = false;
        for (PieChart.Data data : pieChartRamInUseData) {
            if (data.getName().equalsIgnoreCase("Not Reserved")) {
                data.setPieValue(hostInfo.getVram_total() - hostInfo.getVram_reserved());
                found = true;
                mapRamInUseData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartRamInUseData.add(new PieChart.Data("Not Reserved", hostInfo.getVram_total() - hostInfo.getVram_reserved()));
        }
        found = false;
        for (PieChart.Data data : pieChartRamInUseData) {
            if (data.getName().equalsIgnoreCase(Constants.reservedFree)) {
                found = true;
                mapRamInUseData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartRamInUseData.add(new PieChart.Data(Constants.reservedFree, hostInfo.getVram_reserved() - totalRamInUse));
        }
        // For each pool, its row is added and its slice in each of the four pies is updated or
        // created. The sums run as follows: a 16 vCPU host with pools A (6 reserved, 2 in use) and
        // B (4 reserved, 3 in use) ends with totalCpu 6 and totalCpuInUse 5.
        for (final HostPoolInfo hostPoolInfo : hostInfo.getPools_info()) {
            //Table update
            table.getItems().add(hostPoolInfo);
            //cpu reserved pie chart
            found = false;
            for (PieChart.Data data : pieChartCpuReservedData) {
                if (data.getName().equalsIgnoreCase(hostPoolInfo.getPool_id())) {
                    data.setPieValue(hostPoolInfo.getVcpus_reserved());
                    found = true;
                    mapCpuReservedData.remove(data.getName());
                }
            }
            if (!found) {
                pieChartCpuReservedData.add(new PieChart.Data(hostPoolInfo.getPool_id(), hostPoolInfo.getVcpus_reserved()));
            }
            totalCpu = totalCpu - hostPoolInfo.getVcpus_reserved();
            //cpu in use pie chart
            found = false;
            for (PieChart.Data data : pieChartCpuInUseData) {
                if (data.getName().equalsIgnoreCase(hostPoolInfo.getPool_id())) {
                    data.setPieValue(hostPoolInfo.getVcpus_in_use());
                    found = true;
                    mapCpuInUseData.remove(data.getName());
                }
            }
            if (!found) {
                pieChartCpuInUseData.add(new PieChart.Data(hostPoolInfo.getPool_id(), hostPoolInfo.getVcpus_in_use()));
            }
            totalCpuInUse = totalCpuInUse + hostPoolInfo.getVcpus_in_use();
            //ram reserved pie chart
            found = false;
            for (PieChart.Data data : pieChartRamReservedData) {
                if (data.getName().equalsIgnoreCase(hostPoolInfo.getPool_id())) {
                    data.setPieValue(hostPoolInfo.getVram_reserved());
                    found = true;
                    mapRamReservedData.remove(data.getName());
                }
            }
            if (!found) {
                pieChartRamReservedData.add(new PieChart.Data(hostPoolInfo.getPool_id(), hostPoolInfo.getVram_reserved()));
            }
            totalRam = totalRam - hostPoolInfo.getVram_reserved();
            //ram in use pie chart
            found = false;
            for (PieChart.Data data : pieChartRamInUseData) {
                if (data.getName().equalsIgnoreCase(hostPoolInfo.getPool_id())) {
                    data.setPieValue(hostPoolInfo.getVram_in_use());
                    found = true;
                    mapRamInUseData.remove(data.getName());
                }
            }
            if (!found) {
                pieChartRamInUseData.add(new PieChart.Data(hostPoolInfo.getPool_id(), hostPoolInfo.getVram_in_use()));
            }
            totalRamInUse = totalRamInUse + hostPoolInfo.getVram_in_use();
        }
        // Two extra table rows: the Not Reserved row carries its amounts in the reserved columns
        // and the reserved-free row in the in-use columns; every other field keeps what a new
        // HostPoolInfo holds.
        HostPoolInfo auxNotReserved = new HostPoolInfo();
        HostPoolInfo auxReservedFree = new HostPoolInfo();
        auxNotReserved.setPool_id("Not Reserved");
        auxReservedFree.setPool_id(Constants.reservedFree);
        //Completing cpu reserved pie
        for (PieChart.Data data : pieChartCpuReservedData) {
            if (data.getName().equalsIgnoreCase("Not Reserved")) {
                data.setPieValue(totalCpu);
                mapCpuReservedData.remove(data.getName());
            }
        }
        //Remove unused cpu reserved pie chart slices
        for (PieChart.Data data : mapCpuReservedData.values()) {
            pieChartCpuReservedData.remove(data);
        }
        auxNotReserved.setVcpus_reserved(hostInfo.getVcpus_total() - hostInfo.getVcpus_reserved());
        //Completing cpu in use pie
        for (PieChart.Data data : pieChartCpuInUseData) {
            if (data.getName().equalsIgnoreCase(Constants.reservedFree)) {
                data.setPieValue(hostInfo.getVcpus_reserved() - totalCpuInUse);
                mapCpuInUseData.remove(data.getName());
            }
        }
        //Remove unused cpu in use pie chart slices
        for (PieChart.Data data : mapCpuInUseData.values()) {
            pieChartCpuInUseData.remove(data);
        }
        auxReservedFree.setVcpus_in_use(hostInfo.getVcpus_reserved() - totalCpuInUse);
        //Completing ram reserved pie
        for (PieChart.Data data : pieChartRamReservedData) {
            if (data.getName().equalsIgnoreCase("Not Reserved")) {
                data.setPieValue(totalRam);
                mapRamReservedData.remove(data.getName());
            }
        }
        //Remove unused ram reserved pie chart slices
        for (PieChart.Data data : mapRamReservedData.values()) {
            pieChartRamReservedData.remove(data);
        }
        auxNotReserved.setVram_reserved(hostInfo.getVram_total() - hostInfo.getVram_reserved());

        //Completing ram in use pie
        for (PieChart.Data data : pieChartRamInUseData) {
            if (data.getName().equalsIgnoreCase(Constants.reservedFree)) {
                data.setPieValue(hostInfo.getVram_reserved() - totalRamInUse);
                mapRamInUseData.remove(data.getName());
            }
        }
        //Remove unused ram in use pie chart slices
        for (PieChart.Data data : mapRamInUseData.values()) {
            pieChartRamInUseData.remove(data);
        }
        auxReservedFree.setVram_in_use(hostInfo.getVram_reserved() - totalRamInUse);

        table.getItems().add(auxNotReserved);
        table.getItems().add(auxReservedFree);

        //Pies Charts
        MainController.getInstance().getHostPoolsCpuReservedChart().setData(pieChartCpuReservedData);
        MainController.getInstance().getHostPoolsRamReservedChart().setData(pieChartRamReservedData);
        MainController.getInstance().getHostPoolsCpuInUseChart().setData(pieChartCpuInUseData);
        MainController.getInstance().getHostPoolsRamInUseChart().setData(pieChartRamInUseData);
        MainController.getInstance().getHostPoolsCpuReservedChart().setClockwise(false);
        MainController.getInstance().getHostPoolsCpuInUseChart().setClockwise(false);
        MainController.getInstance().getHostPoolsRamReservedChart().setClockwise(false);
        MainController.getInstance().getHostPoolsRamInUseChart().setClockwise(false);
        //Adding rollover handlers to Pie Chart Cpu and Ram data
        for (final PieChart.Data data : pieChartCpuReservedData) {
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getHostPoolsCpuReservedChart()));
            data.getNode().setOnMouseExited(new MouseExitAnimation());
        }
        for (final PieChart.Data data : pieChartCpuInUseData) {
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getHostPoolsCpuInUseChart()));
            data.getNode().setOnMouseExited(new MouseExitAnimation());
        }
        for (final PieChart.Data data : pieChartRamReservedData) {
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getHostPoolsRamReservedChart()));
            data.getNode().setOnMouseExited(new MouseExitAnimation());
        }
        for (final PieChart.Data data : pieChartRamInUseData) {
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getHostPoolsRamInUseChart()));
            data.getNode().setOnMouseExited(new MouseExitAnimation());
        }
        //Removing from pie chart data values set to zero
        for (PieChart.Data data : pieChartCpuReservedData) {
            mapCpuReservedData.put(data.getName(), data);
        }
        for (PieChart.Data data : mapCpuReservedData.values()) {
            if (data.getPieValue() == 0.0) {
                pieChartCpuReservedData.remove(data);
            }
        }
        for (PieChart.Data data : pieChartCpuInUseData) {
            mapCpuInUseData.put(data.getName(), data);
        }
        for (PieChart.Data data : mapCpuInUseData.values()) {
            if (data.getPieValue() == 0.0) {
                pieChartCpuInUseData.remove(data);
            }
        }
        for (PieChart.Data data : pieChartRamReservedData) {
            mapRamReservedData.put(data.getName(), data);
        }
        for (PieChart.Data data : mapRamReservedData.values()) {
            if (data.getPieValue() == 0.0) {
                pieChartRamReservedData.remove(data);
            }
        }
        for (PieChart.Data data : pieChartRamInUseData) {
            mapRamInUseData.put(data.getName(), data);
        }
        for (PieChart.Data data : mapRamInUseData.values()) {
            if (data.getPieValue() == 0.0) {
                pieChartRamInUseData.remove(data);
            }
        }
        //Colors
        MainController.getInstance().getHostPoolNameCol().setCellFactory(getHostPoolNameCellFactory());
        table.setRowFactory(getHostPoolRowFactory());
        // Colours follow table row order: Not Reserved is gray, reserved free green, and any other
        // row takes the palette colour at its row index modulo the palette size, e.g. the sixth
        // row in a four-colour palette takes colour 1. The index also counts the fixed rows.
        int i = 0;
        String rgbColor;
        mapPoolHostColor.clear();
        for (HostPoolInfo item : table.getItems()) {
            if (item.getPool_id().equals("Not Reserved")) {
                rgbColor = GraphicUtils.fixedColors.get("gray");
            } else if (item.getPool_id().equals(Constants.reservedFree)) {
                rgbColor = GraphicUtils.fixedColors.get("green");
            } else {
                rgbColor = GraphicUtils.colors.get(i % GraphicUtils.colors.size());
            }
            Node node;
            // The row's colour goes to its slice in every pie that has one, so a pool looks the
            // same in all four pies and in the table.
            if (mapCpuReservedData.get(item.getPool_id()) != null) {
                node = mapCpuReservedData.get(item.getPool_id()).getNode();
                node.setStyle("-fx-pie-color: " + rgbColor + ";");
            }
            if (mapCpuInUseData.get(item.getPool_id()) != null) {
                node = mapCpuInUseData.get(item.getPool_id()).getNode();
                node.setStyle("-fx-pie-color: " + rgbColor + ";");
            }
            if (mapRamReservedData.get(item.getPool_id()) != null) {
                node = mapRamReservedData.get(item.getPool_id()).getNode();
                node.setStyle("-fx-pie-color: " + rgbColor + ";");
            }
            if (mapRamInUseData.get(item.getPool_id()) != null) {
                node = mapRamInUseData.get(item.getPool_id()).getNode();
                node.setStyle("-fx-pie-color: " + rgbColor + ";");
            }
            mapPoolHostColor.put(item.getPool_id(), rgbColor);
            i++;
        }
        // Restores the saved sort column and direction; clearing first leaves it as the only sort
        // column.
        if (sortColumn != null) {
            table.getSortOrder().clear();
            table.getSortOrder().add(sortColumn);
            sortColumn.setSortType(sortTypeColumn);
            sortColumn.setSortable(true);
        }
    }

    /**
     * Fills the host guests table and the two guest pies from one HostInfo: one slice per guest
     * sized by its vCPUs or vRAM, plus reserved-free and Not Reserved slices computed from host
     * totals. Slices are reused by name as in showHostPools, unmatched ones dropped, zero slices
     * removed, and each row's colour stored in mapGuestsHostColor. Must run on the JavaFX thread.
     */
    private void showHostGuests(HostInfo hostInfo) {
        //Create table view
        TableView<HostGuestInfo> table = MainController.getInstance().getHostGuestTableView();
        TableColumn sortColumn = null;
        TableColumn.SortType sortTypeColumn = null;
        if (table.getSortOrder().size() > 0) {
            sortColumn = (TableColumn) table.getSortOrder().get(0);
            sortTypeColumn = sortColumn.getSortType();
        }

        table.getItems().clear();
        Boolean found = false;
        // Every current slice is a removal candidate until a name below matches it.
        for (PieChart.Data data : pieChartGuestsCpuData) {
            mapGuestsHostCpuData.put(data.getName(), data);
        }
        for (PieChart.Data data : pieChartGuestsRamData) {
            mapGuestsHostRamData.put(data.getName(), data);
        }
        // Fixed slices come from host totals, e.g. 32 GB total vRAM with 24 reserved and 20 in use
        // gives Not Reserved 8 and reserved free 4.
        found = false;
        for (PieChart.Data data : pieChartGuestsCpuData) {
            if (data.getName().equalsIgnoreCase("Not Reserved")) {
                data.setPieValue(hostInfo.getVcpus_total() - hostInfo.getVcpus_reserved());
                found = true;
                mapGuestsHostCpuData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartGuestsCpuData.add(new PieChart.Data("Not Reserved", hostInfo.getVcpus_total() - hostInfo.getVcpus_reserved()));
        }
        found = false;
        for (PieChart.Data data : pieChartGuestsRamData) {
            if (data.getName().equalsIgnoreCase("Not Reserved")) {
                data.setPieValue(hostInfo.getVram_total() - hostInfo.getVram_reserved());
                found = true;
                mapGuestsHostRamData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartGuestsRamData.add(new PieChart.Data("Not Reserved", hostInfo.getVram_total() - hostInfo.getVram_reserved()));
        }
        found = false;
        for (PieChart.Data data : pieChartGuestsCpuData) {
            if (data.getName().equalsIgnoreCase(Constants.reservedFree)) {
                data.setPieValue(hostInfo.getVcpus_reserved() - hostInfo.getVcpus_in_use());
                found = true;
                mapGuestsHostCpuData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartGuestsCpuData.add(new PieChart.Data(Constants.reservedFree, hostInfo.getVcpus_reserved() - hostInfo.getVcpus_in_use()));
        }
        found = false;
        for (PieChart.Data data : pieChartGuestsRamData) {
            if (data.getName().equalsIgnoreCase(Constants.reservedFree)) {
                data.setPieValue(hostInfo.getVram_reserved() - hostInfo.getVram_in_use());
                found = true;
                mapGuestsHostRamData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartGuestsRamData.add(new PieChart.Data(Constants.reservedFree, hostInfo.getVram_reserved() - hostInfo.getVram_in_use()));
        }
        // Guest slices are matched by case-insensitive guest id and set to that guest's vCPUs and
        // vRAM; an unmatched guest gets a new slice at the end of the list.
        for (final HostGuestInfo hostGuestInfo : hostInfo.getGuests_info()) {
            //Table update
            table.getItems().add(hostGuestInfo);
            //cpu pie chart
            found = false;
            for (PieChart.Data data : pieChartGuestsCpuData) {
                if (data.getName().equalsIgnoreCase(hostGuestInfo.getGuest_id())) {
                    data.setPieValue(hostGuestInfo.getVcpus());
                    found = true;
                    mapGuestsHostCpuData.remove(data.getName());
                }
            }
            if (!found) {
                pieChartGuestsCpuData.add(new PieChart.Data(hostGuestInfo.getGuest_id(), hostGuestInfo.getVcpus()));
            }
            //ram pie chart
            found = false;
            for (PieChart.Data data : pieChartGuestsRamData) {
                if (data.getName().equalsIgnoreCase(hostGuestInfo.getGuest_id())) {
                    data.setPieValue(hostGuestInfo.getVram());
                    found = true;
                    mapGuestsHostRamData.remove(data.getName());
                }
            }
            if (!found) {
                pieChartGuestsRamData.add(new PieChart.Data(hostGuestInfo.getGuest_id(), hostGuestInfo.getVram()));
            }
        }
        // The extra rows come after the guests, reserved free first and then Not Reserved, both
        // from host totals rather than from the guest sums.
        HostGuestInfo aux = new HostGuestInfo();
        aux.setGuest_id(Constants.reservedFree);
        aux.setVcpus(hostInfo.getVcpus_reserved() - hostInfo.getVcpus_in_use());
        aux.setVram(hostInfo.getVram_reserved() - hostInfo.getVram_in_use());
        table.getItems().add(aux);
        aux = new HostGuestInfo();
        aux.setGuest_id("Not Reserved");
        aux.setVcpus(hostInfo.getVcpus_total() - hostInfo.getVcpus_reserved());
        aux.setVram(hostInfo.getVram_total() - hostInfo.getVram_reserved());
        table.getItems().add(aux);
        //Removing unused pie chart slices
        for (PieChart.Data data : mapGuestsHostCpuData.values()) {
            pieChartGuestsCpuData.remove(data);
        }
        for (PieChart.Data data : mapGuestsHostRamData.values()) {
            pieChartGuestsRamData.remove(data);
        }
        //Pie Charts
        MainController.getInstance().getHostGuestsCpuChart().setData(pieChartGuestsCpuData);
        MainController.getInstance().getHostGuestsRamChart().setData(pieChartGuestsRamData);
        MainController.getInstance().getHostGuestsRamChart().setClockwise(false);
        MainController.getInstance().getHostGuestsCpuChart().setClockwise(false);
        //Adding rollover handlers to Pie Chart Cpu and Ram data
        for (final PieChart.Data data : pieChartGuestsCpuData) {
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getHostGuestsCpuChart()));
            data.getNode().setOnMouseExited(new MouseExitAnimation());
        }
        for (final PieChart.Data data : pieChartGuestsRamData) {
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getHostGuestsRamChart()));
            data.getNode().setOnMouseExited(new MouseExitAnimation());
        }

        //Removing from pie chart data values set to zero
        for (PieChart.Data data : pieChartGuestsCpuData) {
            mapGuestsHostCpuData.put(data.getName(), data);
        }
        for (PieChart.Data data : mapGuestsHostCpuData.values()) {
            if (data.getPieValue() == 0.0) {
                pieChartGuestsCpuData.remove(data);
            }
        }
        for (PieChart.Data data : pieChartGuestsRamData) {
            mapGuestsHostRamData.put(data.getName(), data);
        }
        for (PieChart.Data data : mapGuestsHostRamData.values()) {
            if (data.getPieValue() == 0.0) {
                pieChartGuestsRamData.remove(data);
            }
        }
        table.setRowFactory(getHostGuestRowFactory());
        MainController.getInstance().getHostGuestNameCol().setCellFactory(getHostGuestNameCellFactory());
        // Reserved free is green, Not Reserved gray, and every other row takes the palette colour
        // at its row index modulo the palette size.
        int i = 0;
        String rgbColor;
        mapGuestsHostColor.clear();
        for (HostGuestInfo item : table.getItems()) {
            if (item.getGuest_id().equals(Constants.reservedFree)) {
                rgbColor = GraphicUtils.fixedColors.get("green");
            } else if (item.getGuest_id().equals("Not Reserved")) {
                rgbColor = GraphicUtils.fixedColors.get("gray");
            } else {
                rgbColor = GraphicUtils.colors.get(i % GraphicUtils.colors.size());
            }
            Node node;
            if (mapGuestsHostCpuData.get(item.getGuest_id()) != null) {
                node = mapGuestsHostCpuData.get(item.getGuest_id()).getNode();
                node.setStyle("-fx-pie-color: " + rgbColor + ";");
            }
            if (mapGuestsHostRamData.get(item.getGuest_id()) != null) {
                node = mapGuestsHostRamData.get(item.getGuest_id()).getNode();
                node.setStyle("-fx-pie-color: " + rgbColor + ";");
            }
            mapGuestsHostColor.put(item.getGuest_id(), rgbColor);
            i++;
        }
        if (sortColumn != null) {
            table.getSortOrder().clear();
            table.getSortOrder().add(sortColumn);
            sortColumn.setSortType(sortTypeColumn);
            sortColumn.setSortable(true);
        }
    }

    /**
     * Worker-thread counterpart of showHostInfo for a pool: fetches PoolInfo, then on the JavaFX
     * thread fills the pool info bar charts and labels and calls showPoolResources, provided this
     * thread is still the newest. Errors are only logged; the finally block clears the overlay
     * under the same newest-thread check.
     */
    private void showPoolInfo(final Pool pool, final Long threadId) {
        try {
            final PoolInfo poolInfo = DataWarehouse.getInstance().getPoolInfoFromManager(pool);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        // Only the point in its own category gets a value, so each category shows
                        // only its own bars.
                        cpuPoolRequired.setYValue(poolInfo.getVcpus_required());
                        cpuPoolPresent.setYValue(0L);
                        cpuPoolBusy.setYValue(0L);
                        cpuPoolFree.setYValue(0L);
                        cpuPoolRequired1.setYValue(0L);
                        cpuPoolPresent1.setYValue(poolInfo.getVcpus_present());
                        cpuPoolBusy1.setYValue(0L);
                        cpuPoolFree1.setYValue(0L);
                        cpuPoolRequired2.setYValue(0L);
                        cpuPoolPresent2.setYValue(0L);
                        // Used is present minus free, e.g. 12 present and 5 free give Used 7
                        // beside Free 5 in the Used/Free category, while Present shows 12 on its
                        // own.
                        cpuPoolBusy2.setYValue(poolInfo.getVcpus_present() - poolInfo.getVcpus_free());
                        cpuPoolFree2.setYValue(poolInfo.getVcpus_free());
                        ramPoolRequired.setYValue(poolInfo.getVram_required());
                        ramPoolPresent.setYValue(0L);
                        ramPoolBusy.setYValue(0L);
                        ramPoolFree.setYValue(0L);
                        ramPoolRequired1.setYValue(0L);
                        ramPoolPresent1.setYValue(poolInfo.getVram_present());
                        ramPoolBusy1.setYValue(0L);
                        ramPoolFree1.setYValue(0L);
                        ramPoolRequired2.setYValue(0L);
                        ramPoolPresent2.setYValue(0L);
                        ramPoolBusy2.setYValue(poolInfo.getVram_present() - poolInfo.getVram_free());
                        ramPoolFree2.setYValue(poolInfo.getVram_free());
                        // Auto ranging is back on now that the values are real, so the axes fit
                        // them.
                        MainController.getInstance().getPoolInfoCpuChart().getYAxis().setAutoRanging(true);
                        MainController.getInstance().getPoolInfoRamChart().getYAxis().setAutoRanging(true);
                        //Get labels
                        Map<String, Label> poolInfoLabels = MainController.getInstance().getPoolInfoLabels();
                        poolInfoLabels.get("lblPoolInfoName").setText(poolInfo.getPool_id().trim());
                        poolInfoLabels.get("lblPoolInfoState").setText(poolInfo.getState().toString());
                        poolInfoLabels.get("lblPoolInfoRequiredVcpus").setText(poolInfo.getVcpus_required().toString().trim());
                        poolInfoLabels.get("lblPoolInfoPresentVcpus").setText(poolInfo.getVcpus_present().toString().trim());
                        poolInfoLabels.get("lblPoolInfoFreeVcpus").setText(poolInfo.getVcpus_free().toString().trim());
                        poolInfoLabels.get("lblPoolInfoRequiredVram").setText(poolInfo.getVram_required().toString().trim() + " GB");
                        poolInfoLabels.get("lblPoolInfoPresentVram").setText(poolInfo.getVram_present().toString().trim() + " GB");
                        poolInfoLabels.get("lblPoolInfoFreeVram").setText(poolInfo.getVram_free().toString().trim() + " GB");
                        //Pool resources tables and charts
                        showPoolResources(poolInfo);

                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting pool info from manager ", ex);
        } finally {
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }

    /**
     * Fills the pool resources tab from one PoolInfo: per host CPU and RAM bars, the pool guests
     * table and two pies of guests plus Free and Not Present. Bar points are reused by host id
     * through local maps and pie slices through the field maps; whatever stays unmatched is
     * removed. Row colours are stored in mapGuestsPoolColor for the name cell factory. Must run on
     * the JavaFX thread.
     */
    private void showPoolResources(PoolInfo poolInfo) {

        // Local maps from X value to bar point; each point counts as stale until a host or the
        // shortfall below claims it.
        Map<String, XYChart.Data<String, Long>> mapHostUsedCpu = new HashMap<String, XYChart.Data<String, Long>>();
        Map<String, XYChart.Data<String, Long>> mapHostFreeCpu = new HashMap<String, XYChart.Data<String, Long>>();
        Map<String, XYChart.Data<String, Long>> mapHostNotPresentCpu = new HashMap<String, XYChart.Data<String, Long>>();
        Map<String, XYChart.Data<String, Long>> mapHostUsedRam = new HashMap<String, XYChart.Data<String, Long>>();
        Map<String, XYChart.Data<String, Long>> mapHostFreeRam = new HashMap<String, XYChart.Data<String, Long>>();
        Map<String, XYChart.Data<String, Long>> mapHostNotPresentRam = new HashMap<String, XYChart.Data<String, Long>>();

        TableView<PoolGuestInfo> table = MainController.getInstance().getPoolResourcesGuestTable();
        TableColumn sortColumn = null;
        TableColumn.SortType sortTypeColumn = null;
        if (table.getSortOrder().size() > 0) {
            sortColumn = (TableColumn) table.getSortOrder().get(0);
            sortTypeColumn = sortColumn.getSortType();
        }

        table.getItems().clear();
        Boolean found = false;
        // Categories are rebuilt from scratch, which sets the order of the bars; auto ranging is
        // paused while points change and turned back on afterwards.
        CategoryAxis xCpuAxis = (CategoryAxis) MainController.getInstance().getPoolHostCpuChart().getXAxis();
        MainController.getInstance().getPoolHostCpuChart().getYAxis().setAutoRanging(false);
        xCpuAxis.getCategories().clear();
        for (XYChart.Data data : poolHostUsedCpuSeries.getData()) {
            mapHostUsedCpu.put(data.getXValue().toString(), data);
        }
        for (XYChart.Data data : poolHostFreeCpuSeries.getData()) {
            mapHostFreeCpu.put(data.getXValue().toString(), data);
        }
        for (XYChart.Data data : poolHostNotPresentCpuSeries.getData()) {
            mapHostNotPresentCpu.put(data.getXValue().toString(), data);
        }
        CategoryAxis xRamAxis = (CategoryAxis) MainController.getInstance().getPoolHostRamChart().getXAxis();
        MainController.getInstance().getPoolHostRamChart().getYAxis().setAutoRanging(false);
        xRamAxis.getCategories().clear();
        for (XYChart.Data data : poolHostUsedRamSeries.getData()) {
            mapHostUsedRam.put(data.getXValue().toString(), data);
        }
        for (XYChart.Data data : poolHostFreeRamSeries.getData()) {
            mapHostFreeRam.put(data.getXValue().toString(), data);
        }
        for (XYChart.Data data : poolHostNotPresentRamSeries.getData()) {
            mapHostNotPresentRam.put(data.getXValue().toString(), data);
        }
        // A host gets a category and bars only when its total is positive, separately for CPU and
        // RAM; used is total minus free, e.g. 16 total and 6 free give Used 10 and Free 6.
        for (final PoolHostInfo poolHostInfo : poolInfo.getResources_hosts()) {
            if (poolHostInfo.getVcpus_total() > 0L) {
                xCpuAxis.getCategories().add(poolHostInfo.getHost_id());
                if (mapHostUsedCpu.containsKey(poolHostInfo.getHost_id())) {
                    mapHostUsedCpu.get(poolHostInfo.getHost_id()).setYValue(poolHostInfo.getVcpus_total() - poolHostInfo.getVcpus_free());
                    mapHostUsedCpu.remove(poolHostInfo.getHost_id());
                } else {
                    poolHostUsedCpuSeries.getData().add(new XYChart.Data(poolHostInfo.getHost_id(), poolHostInfo.getVcpus_total() - poolHostInfo.getVcpus_free()));
                }
                if (mapHostFreeCpu.containsKey(poolHostInfo.getHost_id())) {
                    mapHostFreeCpu.get(poolHostInfo.getHost_id()).setYValue(poolHostInfo.getVcpus_free());
                    mapHostFreeCpu.remove(poolHostInfo.getHost_id());
                } else {
                    poolHostFreeCpuSeries.getData().add(new XYChart.Data(poolHostInfo.getHost_id(), poolHostInfo.getVcpus_free()));
                }
            }
            // RAM is checked on its own, so a host can appear on the RAM chart without a CPU bar
            // and the other way round.
            if (poolHostInfo.getVram_total() > 0L) {
                xRamAxis.getCategories().add(poolHostInfo.getHost_id());
                if (mapHostUsedRam.containsKey(poolHostInfo.getHost_id())) {
                    mapHostUsedRam.get(poolHostInfo.getHost_id()).setYValue(poolHostInfo.getVram_total() - poolHostInfo.getVram_free());
                    mapHostUsedRam.remove(poolHostInfo.getHost_id());
                } else {
                    poolHostUsedRamSeries.getData().add(new XYChart.Data(poolHostInfo.getHost_id(), poolHostInfo.getVram_total() - poolHostInfo.getVram_free()));
                }
                if (mapHostFreeRam.containsKey(poolHostInfo.getHost_id())) {
                    mapHostFreeRam.get(poolHostInfo.getHost_id()).setYValue(poolHostInfo.getVram_free());
                    mapHostFreeRam.remove(poolHostInfo.getHost_id());
                } else {
                    poolHostFreeRamSeries.getData().add(new XYChart.Data(poolHostInfo.getHost_id(), poolHostInfo.getVram_free()));
                }
            }
        }
        // The Not Present bar appears only for a positive shortfall, e.g. 20 required and 16
        // present give 4; when present covers required, its earlier point stays in the map and is
        // removed below.
        if (poolInfo.getVcpus_required() - poolInfo.getVcpus_present() > 0L) {
            xCpuAxis.getCategories().add("Not Present");
            if (mapHostNotPresentCpu.containsKey("Not Present")) {
                mapHostNotPresentCpu.get("Not Present").setYValue(poolInfo.getVcpus_required() - poolInfo.getVcpus_present());
                mapHostNotPresentCpu.remove("Not Present");
            } else {
                poolHostNotPresentCpuSeries.getData().add(new XYChart.Data("Not Present", poolInfo.getVcpus_required() - poolInfo.getVcpus_present()));
            }
        }
        if (poolInfo.getVram_required() - poolInfo.getVram_present() > 0L) {
            xRamAxis.getCategories().add("Not Present");
            if (mapHostNotPresentRam.containsKey("Not Present")) {
                mapHostNotPresentRam.get("Not Present").setYValue(poolInfo.getVram_required() - poolInfo.getVram_present());
                mapHostNotPresentRam.remove("Not Present");
            } else {
                poolHostNotPresentRamSeries.getData().add(new XYChart.Data("Not Present", poolInfo.getVram_required() - poolInfo.getVram_present()));
            }
        }
        // Points still in the maps belong to hosts that left the pool or have no total, or to a
        // shortfall that has ended.
        for (XYChart.Data data : mapHostUsedCpu.values()) {
            poolHostUsedCpuSeries.getData().remove(data);

        }
        for (XYChart.Data data : mapHostFreeCpu.values()) {
            poolHostFreeCpuSeries.getData().remove(data);
        }
        for (XYChart.Data data : mapHostNotPresentCpu.values()) {
            poolHostNotPresentCpuSeries.getData().remove(data);
        }
        for (XYChart.Data data : mapHostUsedRam.values()) {
            poolHostUsedRamSeries.getData().remove(data);
        }
        for (XYChart.Data data : mapHostFreeRam.values()) {
            poolHostFreeRamSeries.getData().remove(data);
        }
        for (XYChart.Data data : mapHostNotPresentRam.values()) {
            poolHostNotPresentRamSeries.getData().remove(data);
        }
        // Only series that still hold points are collected, and each is added to its chart once,
        // checked with contains so a refresh does not add it twice.
        ArrayList<XYChart.Series<String, Long>> cpuSeries = new ArrayList<XYChart.Series<String, Long>>();
        ArrayList<XYChart.Series<String, Long>> ramSeries = new ArrayList<XYChart.Series<String, Long>>();
        if (!poolHostUsedCpuSeries.getData().isEmpty()) {
            cpuSeries.add(poolHostUsedCpuSeries);
        }
        if (!poolHostFreeCpuSeries.getData().isEmpty()) {
            cpuSeries.add(poolHostFreeCpuSeries);
        }
        if (!poolHostNotPresentCpuSeries.getData().isEmpty()) {
            cpuSeries.add(poolHostNotPresentCpuSeries);
        }
        if (!poolHostUsedRamSeries.getData().isEmpty()) {
            ramSeries.add(poolHostUsedRamSeries);
        }
        if (!poolHostFreeRamSeries.getData().isEmpty()) {
            ramSeries.add(poolHostFreeRamSeries);
        }
        if (!poolHostNotPresentRamSeries.getData().isEmpty()) {
            ramSeries.add(poolHostNotPresentRamSeries);
        }
        // Each series that holds data and is not yet on the chart is added to it.
        for (XYChart.Series<String, Long> series : cpuSeries) {
            if (!MainController.getInstance().getPoolHostCpuChart().getData().contains(series)) {
                MainController.getInstance().getPoolHostCpuChart().getData().add(series);
            }
        }
        for (XYChart.Series<String, Long> series : ramSeries) {
            if (!MainController.getInstance().getPoolHostRamChart().getData().contains(series)) {
                MainController.getInstance().getPoolHostRamChart().getData().add(series);
            }
        }
        MainController.getInstance().getPoolHostCpuChart().getYAxis().setAutoRanging(true);
        MainController.getInstance().getPoolHostRamChart().getYAxis().setAutoRanging(true);

        // Every current slice counts as stale until matched, as in the host methods.
        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
            mapGuestsPoolCpuData.put(data.getName(), data);
        }
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
            mapGuestsPoolRamData.put(data.getName(), data);
        }
        found = false;
        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
            // The fixed "Free" and "Not Present" slices are refreshed in place. "Not Present" can
            // be zero or negative when present covers required. A zero or negative value is
            // dropped from the chart further down.
            if (data.getName().equalsIgnoreCase("Free")) {
                data.setPieValue(poolInfo.getVcpus_free());
                found = true;
                mapGuestsPoolCpuData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartPoolGuestsCpuData.add(new PieChart.Data("Free", poolInfo.getVcpus_free()));
        }
        found = false;
        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
            if (data.getName().equalsIgnoreCase("Not Present")) {
                data.setPieValue(poolInfo.getVcpus_required() - poolInfo.getVcpus_present());
                found = true;
                mapGuestsPoolCpuData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartPoolGuestsCpuData.add(new PieChart.Data("Not Present", poolInfo.getVcpus_required() - poolInfo.getVcpus_present()));
        }
        found = false;
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
            if (data.getName().equalsIgnoreCase("Free")) {
                data.setPieValue(poolInfo.getVram_free());
                found = true;
                mapGuestsPoolRamData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartPoolGuestsRamData.add(new PieChart.Data("Free", poolInfo.getVram_free()));
        }
        found = false;
        found = false;
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
            if (data.getName().equalsIgnoreCase("Not Present")) {
                data.setPieValue(poolInfo.getVram_required() - poolInfo.getVram_present());
                found = true;
                mapGuestsPoolRamData.remove(data.getName());
            }
        }
        if (!found) {
            pieChartPoolGuestsRamData.add(new PieChart.Data("Not Present", poolInfo.getVram_required() - poolInfo.getVram_present()));
        }
        // One table row and one slice per guest in each pie, matched by case-insensitive guest id.
        for (final PoolGuestInfo poolGuestInfo : poolInfo.getResources_guests()) {
            //Table update
            table.getItems().add(poolGuestInfo);

            //cpu pie chart
            found = false;
            for (PieChart.Data data : pieChartPoolGuestsCpuData) {
                if (data.getName().equalsIgnoreCase(poolGuestInfo.getGuest_id())) {
                    data.setPieValue(poolGuestInfo.getVcpus());
                    found = true;
                    mapGuestsPoolCpuData.remove(data.getName());
                }
            }
            if (!found) {
                pieChartPoolGuestsCpuData.add(new PieChart.Data(poolGuestInfo.getGuest_id(), poolGuestInfo.getVcpus()));
            }
            //ram pie chart
            found = false;
            for (PieChart.Data data : pieChartPoolGuestsRamData) {
                if (data.getName().equalsIgnoreCase(poolGuestInfo.getGuest_id())) {
                    data.setPieValue(poolGuestInfo.getVram());
                    found = true;
                    mapGuestsPoolRamData.remove(data.getName());
                }
            }
            if (!found) {
                pieChartPoolGuestsRamData.add(new PieChart.Data(poolGuestInfo.getGuest_id(), poolGuestInfo.getVram()));
            }
        }
        // A Free row is always added. A Not Present row is added when either resource is short and
        // then shows both differences, e.g. 10 vCPUs required with 8 present and 32 GB required
        // with 16 present give a row with 2 and 16.
        PoolGuestInfo aux = new PoolGuestInfo();
        aux.setGuest_id("Free");
        aux.setVcpus(poolInfo.getVcpus_free());
        aux.setVram(poolInfo.getVram_free());
        table.getItems().add(aux);
        if (poolInfo.getVcpus_required() - poolInfo.getVcpus_present() > 0L || poolInfo.getVram_required() - poolInfo.getVram_present() > 0L) {
            aux = new PoolGuestInfo();
            aux.setGuest_id("Not Present");
            aux.setVcpus(poolInfo.getVcpus_required() - poolInfo.getVcpus_present());
            aux.setVram(poolInfo.getVram_required() - poolInfo.getVram_present());
            table.getItems().add(aux);
        }
        //Removing unused pie chart slices
        for (PieChart.Data data : mapGuestsPoolCpuData.values()) {
            pieChartPoolGuestsCpuData.remove(data);
        }
        for (PieChart.Data data : mapGuestsPoolRamData.values()) {
            pieChartPoolGuestsRamData.remove(data);
        }
        //Pie Charts
        MainController.getInstance().getPoolResourcesCpuPieChart().setData(pieChartPoolGuestsCpuData);
        MainController.getInstance().getPoolResourcesRamPieChart().setData(pieChartPoolGuestsRamData);
        MainController.getInstance().getPoolResourcesRamPieChart().setClockwise(false);
        MainController.getInstance().getPoolResourcesCpuPieChart().setClockwise(false);
        //Adding rollover handlers to Pie Chart Cpu and Ram data
        for (final PieChart.Data data : pieChartPoolGuestsCpuData) {
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getPoolResourcesCpuPieChart()));
            data.getNode().setOnMouseExited(new MouseExitAnimation());
        }
        for (final PieChart.Data data : pieChartPoolGuestsRamData) {
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getPoolResourcesRamPieChart()));
            data.getNode().setOnMouseExited(new MouseExitAnimation());
        }

        //Removing from pie chart data values set to zero
        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
            mapGuestsPoolCpuData.put(data.getName(), data);
        }
        for (PieChart.Data data : mapGuestsPoolCpuData.values()) {
            if (data.getPieValue() <= 0.0) {
                pieChartPoolGuestsCpuData.remove(data);
            }
        }
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
            mapGuestsPoolRamData.put(data.getName(), data);
        }
        for (PieChart.Data data : mapGuestsPoolRamData.values()) {
            if (data.getPieValue() <= 0.0) {
                pieChartPoolGuestsRamData.remove(data);
            }
        }
        table.setRowFactory(getPoolGuestRowFactory());
        // Free is green, Not Present gray, others the palette colour at their row index modulo
        // palette size; the slice of the same name in each pie gets that colour.
        int i = 0;
        String rgbColor;
        mapGuestsPoolColor.clear();
        for (PoolGuestInfo item : table.getItems()) {
            if (item.getGuest_id().equals("Free")) {
                rgbColor = GraphicUtils.fixedColors.get("green");
            } else if (item.getGuest_id().equals("Not Present")) {
                rgbColor = GraphicUtils.fixedColors.get("gray");
            } else {
                rgbColor = GraphicUtils.colors.get(i % GraphicUtils.colors.size());
            }
            Node node;
            if (mapGuestsPoolCpuData.get(item.getGuest_id()) != null) {
                node = mapGuestsPoolCpuData.get(item.getGuest_id()).getNode();
                node.setStyle("-fx-pie-color: " + rgbColor + ";");
            }
            if (mapGuestsPoolRamData.get(item.getGuest_id()) != null) {
                node = mapGuestsPoolRamData.get(item.getGuest_id()).getNode();
                node.setStyle("-fx-pie-color: " + rgbColor + ";");
            }
            mapGuestsPoolColor.put(item.getGuest_id(), rgbColor);
            i++;
        }
        // The cell factory is set after the colour map is filled; cells read the map when they
        // render.
        MainController.getInstance().getPoolNameCol().setCellFactory(getPoolGuestNameCellFactory());
        if (sortColumn != null) {
            table.getSortOrder().clear();
            table.getSortOrder().add(sortColumn);
            sortColumn.setSortType(sortTypeColumn);
            sortColumn.setSortable(true);
        }
    }

    /**
     * Worker-thread fetch of a guest's details. On the JavaFX thread the view is updated, which
     * reaches the labels through the bindings made in init, and the info icon is chosen by guest
     * type; both steps are skipped when a newer selection has replaced this thread. Errors are
     * logged and the overlay cleared as in the other show methods.
     */
    private void showGuestInfo(final Guest guest, final Long threadId) {
        GuestInfo guestInfo = null;
        try {
            guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(guest);
            final GuestInfo _guestInfo = guestInfo;
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        guestInfoView.update(_guestInfo);
                    }
                    if (threadId.equals(lastThreadId)) {
                        // Each listed guest type has its own icon key; a type not listed leaves
                        // the image as it was.
                        switch (guest.getGuest_type()) {
                            case clone:
                                MainController.getInstance().getGuestInfoImageView().setImage(IconManagement.getInstance().getGuestIcon("guest_cloneInfo").getImage());
                                break;
                            case template:
                                MainController.getInstance().getGuestInfoImageView().setImage(IconManagement.getInstance().getGuestIcon("guest_templateInfo").getImage());
                                break;
                            case normal:
                                MainController.getInstance().getGuestInfoImageView().setImage(IconManagement.getInstance().getGuestIcon("guestInfo").getImage());
                                break;
                        }
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting pool info from manager ", ex);
        } finally {
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }

    /**
     * Fetches an image storage's details and, on the JavaFX thread, fills the host list label, the
     * volume table with regular and external volumes, and the disks table. The sort column fields
     * live on the runnable, so every refresh starts with none saved. The volume chart is hidden
     * first, even when the update is skipped, because the volume row handlers show it only while a
     * row is hovered.
     */
    private void showImageStorageInfo(final ImageStorage imageStorage, final Long threadId) {
        ImageStorageInfo imageStorageInfo = null;
        try {
            imageStorageInfo = DataWarehouse.getInstance().getImageStorageInfoFromManager(imageStorage);
            final ImageStorageInfo _imageStorageInfo = imageStorageInfo;
            Platform.runLater(new Runnable() {
                private TableColumn sortColumn;
                private TableColumn.SortType sortTypeColumn;

                @Override
                public void run() {
                    MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(false);
                    if (threadId.equals(lastThreadId)) {
                        //update labels
                        MainController.getInstance().getLblImageStorageInfoHostList().setText(_imageStorageInfo.getHosts().toString().trim());
                        //update tables
                        TableView<BaseVolumeInfo> volumeTable = MainController.getInstance().getImageStorageVolumeTableView();
                        TableView<DiskInfo> tableView = MainController.getInstance().getImageStorageDisksTableView();
                        // Only the disks table keeps its sort across a refresh; the volume table
                        // is refilled without it.
                        if (tableView.getSortOrder().size() > 0) {
                            this.sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            this.sortTypeColumn = this.sortColumn.getSortType();
                        }
                        volumeTable.getItems().clear();
                        // Both volume kinds go into one BaseVolumeInfo table, regular volumes
                        // first and external ones after.
                        for (VolumeInfo volumeInfo : _imageStorageInfo.getVolumes()) {
                            volumeTable.getItems().add(volumeInfo);
                        }
                        for (ExternalVolumeInfo volumeInfo : _imageStorageInfo.getExternal_volumes()) {
                            volumeTable.getItems().add(volumeInfo);
                        }
                        // The row factory adds the hover handlers that fill and show the volume
                        // chart.
                        volumeTable.setRowFactory(getImageStorageVolumeRowFactory());
                        tableView.getItems().clear();
                        tableView.getItems().addAll(_imageStorageInfo.getDisks());
                        if (this.sortColumn != null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(this.sortColumn);
                            this.sortColumn.setSortType(this.sortTypeColumn);
                            this.sortColumn.setSortable(true);
                        }
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting Image Storage info from manager ", ex);
        } finally {
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }

    /**
     * Fetches a media storage's details and, on the JavaFX thread, fills its labels and file
     * table, keeping the table's first sort column and direction. Every text is trimmed, and list
     * values are shown through toString.
     */
    private void showMediaStorageInfo(final MediaStorage mediaStorage, final Long threadId) {
        MediaStorageInfo mediaStorageInfo = null;
        try {
            mediaStorageInfo = DataWarehouse.getInstance().getMediaStorageInfoFromManager(mediaStorage);
            final MediaStorageInfo _mediaStorageInfo = mediaStorageInfo;
            Platform.runLater(new Runnable() {
                private TableColumn sortColumn;
                private TableColumn.SortType sortTypeColumn;

                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        //update table
                        TableView<FileInfo> tableView = MainController.getInstance().getMediaStorageFilesTableView();
                        //Get labels
                        Map<String, Label> infoLabels = MainController.getInstance().getMediaStorageInfoLabels();
                        infoLabels.get("lblmediaStorageInfoName").setText(_mediaStorageInfo.getMedia_storage_id().trim());
                        infoLabels.get("lblmediaStoragetInfoState").setText(_mediaStorageInfo.getStatus().toString().trim());
                        infoLabels.get("lblmediaStorageInfoStateMessage").setText(_mediaStorageInfo.getStatus_msg().toString().trim());
                        infoLabels.get("lblmediaStorageInfoIpAddress").setText(_mediaStorageInfo.getIp_address().trim());
                        infoLabels.get("lblmediaStorageInfoPath").setText(_mediaStorageInfo.getPath().trim());
                        infoLabels.get("lblmediaStorageInfoUsername").setText(_mediaStorageInfo.getUsername().trim());
                        infoLabels.get("lblmediaStorageInfoHostList").setText(_mediaStorageInfo.getHost_list().toString().trim());
                        if (tableView.getSortOrder().size() > 0) {
                            this.sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            this.sortTypeColumn = this.sortColumn.getSortType();
                        }
                        tableView.getItems().clear();
                        // A null file list leaves the table empty rather than failing.
                        if (_mediaStorageInfo.getFile_list() != null) {
                            tableView.getItems().addAll(_mediaStorageInfo.getFile_list());
                        }
                        if (this.sortColumn != null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(this.sortColumn);
                            this.sortColumn.setSortType(this.sortTypeColumn);
                            this.sortColumn.setSortable(true);
                        }
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting Media Storage info from manager ", ex);
        } finally {
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }

    /**
     * Same pattern for a direct storage: labels for its id and host list, and a disks table that
     * keeps its sort. A null disk list leaves the table empty.
     */
    private void showDirectStorageInfo(final DirectStorage directStorage, final Long threadId) {
        DirectStorageInfo directStorageInfo = null;
        try {
            directStorageInfo = DataWarehouse.getInstance().getDirectStorageInfoFromManager(directStorage);
            final DirectStorageInfo _directStorageInfo = directStorageInfo;
            Platform.runLater(new Runnable() {
                private TableColumn sortColumn;
                private TableColumn.SortType sortTypeColumn;

                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        //update labels
                        Map<String, Label> infoLabels = MainController.getInstance().getDirectStorageInfoLabels();

                        TableView<DiskInfo> tableView = MainController.getInstance().getDirectStorageDisksTableView();
                        infoLabels.get("lblDirectStorageInfoName").setText(_directStorageInfo.getDirect_storage_id());
                        infoLabels.get("lblDirectStorageInfoHostList").setText(_directStorageInfo.getHosts().toString());
                        if (tableView.getSortOrder().size() > 0) {
                            this.sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            this.sortTypeColumn = this.sortColumn.getSortType();
                        }
                        tableView.getItems().clear();
                        if (_directStorageInfo.getDisks() != null) {
                            tableView.getItems().addAll(_directStorageInfo.getDisks());
                        }
                        if (this.sortColumn != null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(this.sortColumn);
                            this.sortColumn.setSortType(this.sortTypeColumn);
                            this.sortColumn.setSortable(true);
                        }
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting direct Storage info from manager ", ex);
        } finally {
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }

    /**
     * A volume has no fetch of its own: the whole image storage named by the volume's
     * image_storage_id is fetched, and the volume is picked from its volume list by
     * case-insensitive id. Labels, sizes formatted by getMinSizeValue and the disk image table are
     * then filled on the JavaFX thread under the usual newest-thread check.
     */
    private void showVolumeInfo(final Volume volume, final Long threadId) {
        ImageStorageInfo imageStorageInfo = null;
        try {
            imageStorageInfo = DataWarehouse.getInstance().getImageStorageInfoFromManager(new ImageStorage(volume.getImage_storage_id()));
            final ImageStorageInfo _imageStorageInfo = imageStorageInfo;
            Platform.runLater(new Runnable() {
                private TableColumn sortColumn;
                private TableColumn.SortType sortTypeColumn;

                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        //update table
                        TableView<DiskImageInfo> tableView = MainController.getInstance().getVolumeDiskImageTableView();
                        //Get labels
                        Map<String, Label> infoLabels = MainController.getInstance().getVolumeInfoLabels();
                        VolumeInfo volumeInfo = null;
                        // With several case-insensitive matches the last one wins; the label code
                        // below expects at least one match.
                        for (VolumeInfo info : _imageStorageInfo.getVolumes()) {
                            if (info.getVolume_id().equalsIgnoreCase(volume.getId())) {
                                volumeInfo = info;
                            }
                        }
                        infoLabels.get("lblVolumeInfoName").setText(volumeInfo.getVolume_id().trim());
                        infoLabels.get("lblVolumeInfoState").setText(volumeInfo.getStatus().toString().trim());
                        infoLabels.get("lblVolumeInfoStateMessage").setText(volumeInfo.getStatus_msg().trim());
                        infoLabels.get("lblVolumeInfoPrimaryDisk").setText(volumeInfo.getPrimary_disk_id().trim());
                        infoLabels.get("lblVolumeInfoSecondaryDisk").setText(volumeInfo.getSecondary_disk_id().trim());
                        infoLabels.get("lblVolumeInfoTotalSpace").setText(getMinSizeValue(volumeInfo.getTotal_space()));
                        infoLabels.get("lblVolumeInfoFreeSpace").setText(getMinSizeValue(volumeInfo.getFree_space()));
                        if (tableView.getSortOrder().size() > 0) {
                            this.sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            this.sortTypeColumn = this.sortColumn.getSortType();
                        }
                        tableView.getItems().clear();
                        if (volumeInfo.getImages() != null) {
                            tableView.getItems().addAll(volumeInfo.getImages());
                        }
                        if (this.sortColumn != null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(this.sortColumn);
                            this.sortColumn.setSortType(this.sortTypeColumn);
                            this.sortColumn.setSortable(true);
                        }
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting Media Storage info from manager ", ex);
        } finally {
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }

    /**
     * Same as showVolumeInfo, but searches the storage's external volume list and shows a mount
     * point instead of the primary and secondary disk ids.
     */
    private void showExternalVolumeInfo(final ExternalVolume volume, final Long threadId) {
        ImageStorageInfo imageStorageInfo = null;
        try {
            imageStorageInfo = DataWarehouse.getInstance().getImageStorageInfoFromManager(new ImageStorage(volume.getImage_storage_id()));
            final ImageStorageInfo _imageStorageInfo = imageStorageInfo;
            Platform.runLater(new Runnable() {
                private TableColumn sortColumn;
                private TableColumn.SortType sortTypeColumn;

                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        //update table
                        TableView<DiskImageInfo> tableView = MainController.getInstance().getExternalVolumeDiskImageTableView();
                        //Get labels
                        Map<String, Label> infoLabels = MainController.getInstance().getExternalVolumeInfoLabels();
                        ExternalVolumeInfo volumeInfo = null;
                        for (ExternalVolumeInfo info : _imageStorageInfo.getExternal_volumes()) {
                            if (info.getVolume_id().equalsIgnoreCase(volume.getId())) {
                                volumeInfo = info;
                            }
                        }
                        infoLabels.get("lblExtVolumeInfoName").setText(volumeInfo.getVolume_id().trim());
                        infoLabels.get("lblExtVolumeInfoState").setText(volumeInfo.getStatus().toString().trim());
                        infoLabels.get("lblExtVolumeInfoStateMessage").setText(volumeInfo.getStatus_msg().trim());
                        infoLabels.get("lblExtVolumeInfoMountPoint").setText(volumeInfo.getMount_point().trim());
                        infoLabels.get("lblExtVolumeInfoTotalSpace").setText(getMinSizeValue(volumeInfo.getTotal_space()));
                        infoLabels.get("lblExtVolumeInfoFreeSpace").setText(getMinSizeValue(volumeInfo.getFree_space()));
                        if (tableView.getSortOrder().size() > 0) {
                            this.sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            this.sortTypeColumn = this.sortColumn.getSortType();
                        }
                        tableView.getItems().clear();
                        if (volumeInfo.getImages() != null) {
                            tableView.getItems().addAll(volumeInfo.getImages());
                        }
                        if (this.sortColumn != null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(this.sortColumn);
                            this.sortColumn.setSortType(this.sortTypeColumn);
                            this.sortColumn.setSortable(true);
                        }
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting Media Storage info from manager ", ex);
        } finally {
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }

    //Table rows handlers
    private Callback<TableView<BaseVolumeInfo>, TableRow<BaseVolumeInfo>> getImageStorageVolumeRowFactory() {
        // Builds rows for the image storage volume table that show the volume chart while hovered:
        // entering a row with an item loads that volume's used and free space into the single-bar
        // chart and makes it visible, and leaving any row hides it. Values are scaled by one unit
        // picked from the total and rounded to two decimals. The format object is shared by every
        // row this factory creates.
        final NumberFormat decimal = new DecimalFormat("#.##");
        return new Callback<TableView<BaseVolumeInfo>, TableRow<BaseVolumeInfo>>() {
            @Override
            public TableRow<BaseVolumeInfo> call(TableView<BaseVolumeInfo> view) {

                final TableRow row = new TableRow();

                final EventHandler<MouseEvent> handler = new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {

                        // The event source is the row itself; an empty row has a null item and
                        // does nothing.
                        BaseVolumeInfo item = (BaseVolumeInfo) ((TableRow) mouseEvent.getSource()).getItem();

                        if (item != null) {
                            loadPieChart(item);
                        }

                    }

                    private void loadPieChart(BaseVolumeInfo item) {

                        CategoryAxis xAxis = (CategoryAxis) MainController.getInstance().getImageStoraInfoVolumeChart().getXAxis();
                        // The current category names the volume loaded last; the bars are only
                        // rewritten for a different volume. get(0) expects the axis to hold a
                        // category already.
                        String oldCategory = xAxis.getCategories().get(0);

                        XYChart.Data<String, Float> usedData = volumeUsedSpaceSeries.getData().get(0);
                        XYChart.Data<String, Float> freeData = volumeFreeSpaceSeries.getData().get(0);

                        // Sizes are taken as KB; the unit steps up at each power of 1024 of the
                        // total, e.g. a total of 2,097,152 is at least 1024 squared and below 1024
                        // cubed, so GB.
                        String unit = "KB";
                        Long total = item.getTotal_space();
                        if (total >= 1024 && total < 1024 * 1024) {
                            unit = "MB";
                        } else if (total >= 1024 * 1024 && total < 1024 * 1024 * 1024) {
                            unit = "GB";
                        } else if (total >= 1024 * 1024 * 1024) {
                            unit = "TB";
                        }

                        // Used is total minus free, worked out in float before scaling.
                        Float used = item.getTotal_space() - item.getFree_space().floatValue();
                        try {
                            if (unit.equals("MB")) {
                                // Each value is divided by the unit factor and rounded by
                                // formatting with #.## and parsing back, e.g. used 1,572,864 in GB
                                // becomes 1.5 and free 524,288 becomes 0.5.
                                used = decimal.parse(decimal.format((used / 1024))).floatValue();
                            } else if (unit.equals("GB")) {
                                used = decimal.parse(decimal.format((used / 1048576))).floatValue();
                            } else if (unit.equals("TB")) {
                                used = decimal.parse(decimal.format((used / 1073741824))).floatValue();
                            }

                            Float free = item.getFree_space().floatValue();
                            if (unit.equals("MB")) {
                                free = decimal.parse(decimal.format((free / 1024))).floatValue();
                            } else if (unit.equals("GB")) {
                                free = decimal.parse(decimal.format((free / 1048576))).floatValue();
                            } else if (unit.equals("TB")) {
                                free = decimal.parse(decimal.format((free / 1073741824))).floatValue();
                            }
                            // Hovering the row of the volume already shown leaves its points
                            // unchanged.
                            if (!item.getVolume_id().equals(oldCategory)) {
                                usedData.setXValue(item.getVolume_id());
                                usedData.setYValue(used);
                                freeData.setXValue(item.getVolume_id());
                                freeData.setYValue(free);
                                xAxis.getCategories().clear();
                                xAxis.getCategories().add(item.getVolume_id());
                            }

                            // setAll re-attaches both series, and auto ranging fits the axis to
                            // the new values.
                            MainController.getInstance().getImageStoraInfoVolumeChart().getData().setAll(volumeUsedSpaceSeries, volumeFreeSpaceSeries);
                            MainController.getInstance().getImageStoraInfoVolumeChart().getYAxis().setAutoRanging(true);
                            //Initialize colors
                            usedData.getNode().setStyle("-fx-bar-fill: " + (GraphicUtils.fixedColors.get("red")) + ";");
                            freeData.getNode().setStyle("-fx-bar-fill: " + (GraphicUtils.fixedColors.get("green")) + ";");

                            String rgbColor = "";
                            for (Node node : MainController.getInstance().getImageStoraInfoVolumeChart().lookupAll(".chart-legend-item")) {
                                switch (((Label) node).getText()) {
                                    case "Free": {
                                        rgbColor = GraphicUtils.fixedColors.get("green");
                                    }
                                    break;
                                    case "Used": {
                                        rgbColor = GraphicUtils.fixedColors.get("red");
                                    }
                                    break;
                                }
                                Rectangle rec = new Rectangle(15, 15);
                                ((Label) node).setGraphic(rec);
                                rec.setStyle("-fx-fill: " + rgbColor + ";");
                                node.getStyleClass().remove("chart-legend-item");
                            }

                            MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(true);

                        } catch (ParseException e) {

                            // On a parse failure the chart is not made visible and the error is
                            // logged at debug level.
                            log.debug("Could not parse float value", e);
                        }

                    }
                };

                row.setOnMouseEntered(handler);

                // Leaving any row hides the chart, whether the row had an item or not.
                EventHandler<MouseEvent> onMouseExit = new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(false);
                    }
                };

                row.setOnMouseExited(onMouseExit);

                return row;
            }
        };
    }

    /**
     * Rows of the host guests table forward their mouse enter and exit events to the slice of the
     * same name in the host guests RAM and CPU pies, so hovering a row plays that slice's hover
     * animation. The maps are read at event time, and the lookups expect both maps to hold an
     * entry for the row's name.
     */
    private Callback<TableView<HostGuestInfo>, TableRow<HostGuestInfo>> getHostGuestRowFactory() {
        return new Callback<TableView<HostGuestInfo>, TableRow<HostGuestInfo>>() {
            @Override
            public TableRow<HostGuestInfo> call(TableView<HostGuestInfo> view) {
                final TableRow row = new TableRow();
                final EventHandler<MouseEvent> onMouseEntered = new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        HostGuestInfo item = (HostGuestInfo) ((TableRow) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            MouseEvent.fireEvent(mapGuestsHostRamData.get(item.getGuest_id()).getNode(), mouseEvent);
                            MouseEvent.fireEvent(mapGuestsHostCpuData.get(item.getGuest_id()).getNode(), mouseEvent);
                        }

                    }

                };
                row.setOnMouseEntered(onMouseEntered);

                EventHandler<MouseEvent> onMouseExit = new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        HostGuestInfo item = (HostGuestInfo) ((TableRow) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            MouseEvent.fireEvent(mapGuestsHostRamData.get(item.getGuest_id()).getNode(), mouseEvent);
                            MouseEvent.fireEvent(mapGuestsHostCpuData.get(item.getGuest_id()).getNode(), mouseEvent);
                        }

                    }

                };
                row.setOnMouseExited(onMouseExit);
                return row;
            }
        };
    }

    /**
     * Same forwarding for the pool guests table, into the pool resources RAM and CPU pies through
     * mapGuestsPoolRamData and mapGuestsPoolCpuData.
     */
    private Callback<TableView<PoolGuestInfo>, TableRow<PoolGuestInfo>> getPoolGuestRowFactory() {
        return new Callback<TableView<PoolGuestInfo>, TableRow<PoolGuestInfo>>() {
            @Override
            public TableRow<PoolGuestInfo> call(TableView<PoolGuestInfo> view) {
                final TableRow row = new TableRow();
                final EventHandler<MouseEvent> onMouseEntered = new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        PoolGuestInfo item = (PoolGuestInfo) ((TableRow) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            MouseEvent.fireEvent(mapGuestsPoolRamData.get(item.getGuest_id()).getNode(), mouseEvent);
                            MouseEvent.fireEvent(mapGuestsPoolCpuData.get(item.getGuest_id()).getNode(), mouseEvent);
                        }

                    }

                };
                row.setOnMouseEntered(onMouseEntered);

                EventHandler<MouseEvent> onMouseExit = new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        PoolGuestInfo item = (PoolGuestInfo) ((TableRow) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            MouseEvent.fireEvent(mapGuestsPoolRamData.get(item.getGuest_id()).getNode(), mouseEvent);
                            MouseEvent.fireEvent(mapGuestsPoolCpuData.get(item.getGuest_id()).getNode(), mouseEvent);
                        }

                    }

                };
                row.setOnMouseExited(onMouseExit);
                return row;
            }
        };
    }

    /**
     * Same forwarding for the host pools table, into all four host pools pies; each map is checked
     * first, so a row whose name has no slice in some pie skips that pie.
     */
    private Callback<TableView<HostPoolInfo>, TableRow<HostPoolInfo>> getHostPoolRowFactory() {
        return new Callback<TableView<HostPoolInfo>, TableRow<HostPoolInfo>>() {
            @Override
            public TableRow<HostPoolInfo> call(TableView<HostPoolInfo> view) {
                final TableRow row = new TableRow();
                final EventHandler<MouseEvent> onMouseEntered = new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        HostPoolInfo item = (HostPoolInfo) ((TableRow) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            if (mapCpuReservedData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapCpuReservedData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                            if (mapCpuInUseData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapCpuInUseData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                            if (mapRamReservedData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapRamReservedData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                            if (mapRamInUseData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapRamInUseData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                        }

                    }

                };
                row.setOnMouseEntered(onMouseEntered);
                EventHandler<MouseEvent> onMouseExit = new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        HostPoolInfo item = (HostPoolInfo) ((TableRow) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            if (mapCpuReservedData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapCpuReservedData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                            if (mapCpuInUseData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapCpuInUseData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                            if (mapRamReservedData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapRamReservedData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                            if (mapRamInUseData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapRamInUseData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                        }

                    }

                };
                row.setOnMouseExited(onMouseExit);
                return row;
            }
        };
    }

    /**
     * Name cells of the host pools table show the name with a 10 by 10 square in the colour stored
     * for it in mapPoolHostColor, and style the whole row: bold italic for the reserved-free row,
     * light oblique for Not Reserved, normal otherwise. A null or empty name clears the text and
     * the square.
     */
    private Callback<TableColumn<HostPoolInfo, String>, TableCell<HostPoolInfo, String>> getHostPoolNameCellFactory() {
        return new Callback<TableColumn<HostPoolInfo, String>, TableCell<HostPoolInfo, String>>() {
            @Override
            public TableCell<HostPoolInfo, String> call(TableColumn<HostPoolInfo, String> param) {
                TableCell<HostPoolInfo, String> cell = new TableCell<HostPoolInfo, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (item != null && !item.isEmpty()) {
                            setText(item);
                            Rectangle rec = new Rectangle(10, 10);
                            setGraphic(rec);

                            rec.setStyle("-fx-fill: " + mapPoolHostColor.get(item) + ";");
                            if (item.equalsIgnoreCase(Constants.reservedFree)) {
                                getTableRow().setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
                            } else if (item.equalsIgnoreCase("Not Reserved")) {
                                getTableRow().setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
                            } else {
                                // Normal styling is set explicitly because a row can be reused for
                                // another item after showing a fixed row.
                                getTableRow().setStyle("-fx-font-style: normal;-fx-font-weight:normal;");
                            }
                        } else {
                            setText("");
                            setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

    /**
     * Same rendering for the host guests name column, with colours from mapGuestsHostColor and the
     * same bold and light row styles for reserved free and Not Reserved.
     */
    private Callback<TableColumn<HostGuestInfo, String>, TableCell<HostGuestInfo, String>> getHostGuestNameCellFactory() {
        return new Callback<TableColumn<HostGuestInfo, String>, TableCell<HostGuestInfo, String>>() {
            @Override
            public TableCell<HostGuestInfo, String> call(TableColumn<HostGuestInfo, String> param) {
                TableCell<HostGuestInfo, String> cell = new TableCell<HostGuestInfo, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (item != null && !item.isEmpty()) {
                            setText(item);
                            Rectangle rec = new Rectangle(10, 10);
                            setGraphic(rec);

                            rec.setStyle("-fx-fill: " + mapGuestsHostColor.get(item) + ";");
                            if (item.equalsIgnoreCase(Constants.reservedFree)) {
                                getTableRow().setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
                            } else if (item.equalsIgnoreCase("Not Reserved")) {
                                getTableRow().setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
                            } else {
                                getTableRow().setStyle("-fx-font-style: normal;-fx-font-weight:normal;");
                            }
                        } else {
                            setText("");
                            setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

    /**
     * Pool guests name column: colours from mapGuestsPoolColor; Free rows are bold italic, rows
     * named not used or Not Present light oblique and others normal, all compared ignoring case.
     */
    private Callback<TableColumn<PoolGuestInfo, String>, TableCell<PoolGuestInfo, String>> getPoolGuestNameCellFactory() {
        return new Callback<TableColumn<PoolGuestInfo, String>, TableCell<PoolGuestInfo, String>>() {
            @Override
            public TableCell<PoolGuestInfo, String> call(TableColumn<PoolGuestInfo, String> param) {
                TableCell<PoolGuestInfo, String> cell = new TableCell<PoolGuestInfo, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (item != null && !item.isEmpty()) {
                            setText(item);
                            Rectangle rec = new Rectangle(10, 10);
                            setGraphic(rec);

                            rec.setStyle("-fx-fill: " + mapGuestsPoolColor.get(item) + ";");
                            if (item.equalsIgnoreCase("free")) {
                                getTableRow().setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
                            } else if (item.equalsIgnoreCase("not used")) {
                                getTableRow().setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
                            } else if (item.equalsIgnoreCase("Not Present")) {
                                getTableRow().setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
                            } else {
                                getTableRow().setStyle("-fx-font-style: normal;-fx-font-weight:normal;");
                            }
                        } else {
                            setText("");
                            setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

}

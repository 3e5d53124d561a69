/*
 * Fills the detail tabs of a JavaFX client when an object is picked in the tree. showTabs chooses
 * the tab set from the object's class, then starts a worker thread that fetches the object's info
 * through DataWarehouse. Each show...Info method then updates labels, tables, sliders and charts
 * inside Platform.runLater. Each worker carries its own thread id and compares it with
 * lastThreadId, so a response to an older request skips its updates. init must run once first: it
 * sorts the tabs into per-type maps by id prefix, puts fixed data points into the series and hands
 * those series to MainController's charts, so later refreshes only change values. The host and
 * pool pie charts keep one PieChart.Data per name across refreshes, and name-keyed maps find stale
 * slices and link table rows, slider panes and colored rectangles to their slices.
 */
package es.seldenor.client.controller;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.tasks.TaskResult;
import es.seldenor.client.beans.view.GuestInfoView;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.nologin.javafx.components.VerticalSlider;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TableView;
import es.nologin.javafx.components.HorizontalSlider;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.BondingIfaceInfo;
import es.seldenor.client.beans.BridgeIfaceInfo;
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
import es.seldenor.client.beans.PhysicalIfaceInfo;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.PoolGuestInfo;
import es.seldenor.client.beans.PoolHostInfo;
import es.seldenor.client.beans.PoolInfo;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.beans.VlanIfaceInfo;
import es.seldenor.client.beans.Volume;
import es.seldenor.client.beans.VolumeInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.GuestType;
import es.seldenor.client.enumType.HostStatus;
import es.seldenor.client.enumType.PoolStatus;
import es.seldenor.client.enumType.TreeObjectType;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.GraphicUtils;
import es.sellenex.client.util.IconManagement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.PieChart.Data;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.ValueAxis;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * Base controller for the seldenor tabs: owns the chart series, chart data lists, lookup maps, table
 * views and sliders that subclasses fill, so one instance keeps its charts bound to the same
 * objects for its whole life.
 */
public class TabControllerSeldenor extends TabController {
    // mapper
    protected ObjectMapper mapper = new ObjectMapper();
    // type reference for messages
    protected TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {
    };
    // Result shared by the action methods
    protected TaskResult result = null;


    // Pie chart reservations
    ObservableList<PieChart.Data> pieChartRamReservedData = FXCollections.observableArrayList();
    /**
     * Slices of the host pies. The reservation pair holds one slice per pool plus "Not Reserved",
     * and the guest pair holds one slice per guest plus two synthetic slices. showHostPools and
     * showHostGuests reuse these lists on every refresh, so a slice object and its node survive
     * for as long as its name stays in the data.
     */
    ObservableList<PieChart.Data> pieChartCpuReservedData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> pieChartGuestsRamData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> pieChartGuestsCpuData = FXCollections.observableArrayList();
    // Host Resources chart
    final XYChart.Series<String, Long> cpuHostTotalSeries = new XYChart.Series();
    /**
     * Each of the four series has one point in each of two categories, "Total" and "Used/Free".
     * showHostInfo only changes the Y values of the eight points held in the fields below, so the
     * chart stays bound to the same objects from init onward.
     */
    final XYChart.Series<String, Long> cpuHostNotPresentSeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuHostBusySeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuHostFreeSeries = new XYChart.Series();
    /**
     * Points in the "Total" category, one per series.
     */
    XYChart.Data<String, Long> cpuHostTotal, cpuHostNotPresent, cpuHostBusy, cpuHostFree;
    /**
     * Points in the "Used/Free" category. Once showHostInfo has run, the stacked values here add
     * up to the host's total.
     */
    XYChart.Data<String, Long> cpuHostTotal1, cpuHostNotPresent1, cpuHostBusy1, cpuHostFree1;
    final XYChart.Series<String, Long> ramHostTotalSeries = new XYChart.Series();
    final XYChart.Series<String, Long> ramHostNotPresentSeries = new XYChart.Series();
    final XYChart.Series<String, Long> ramHostBusySeries = new XYChart.Series();
    final XYChart.Series<String, Long> ramHostFreeSeries = new XYChart.Series();
    XYChart.Data<String, Long> ramHostTotal, ramHostNotPresent, ramHostBusy, ramHostFree;
    XYChart.Data<String, Long> ramHostTotal1, ramHostNotPresent1, ramHostBusy1, ramHostFree1;
    // Host Pool Detail chart
    final XYChart.Series<String, Long> cpuHostPoolDetailBusySeries = new XYChart.Series();
    /**
     * One Used point and one Free point, both in a single "Used/Free" category. They stay zero
     * until a pool pane in the host pools slider is hovered; the hover then writes that pool's
     * in-use amount and its reserved-minus-in-use amount.
     */
    final XYChart.Series<String, Long> cpuHostPoolDetailFreeSeries = new XYChart.Series();
    XYChart.Data<String, Long> cpuHostPoolDetailBusy, cpuHostPoolDetailFree;
    final XYChart.Series<String, Long> ramHostPoolDetailBusySeries = new XYChart.Series();
    final XYChart.Series<String, Long> ramHostPoolDetailFreeSeries = new XYChart.Series();
    XYChart.Data<String, Long> ramHostPoolDetailBusy, ramHostPoolDetailFree;
    // Pool Resources chart
    final XYChart.Series<String, Long> cpuPoolRequiredSeries = new XYChart.Series();
    /**
     * The pool charts stack four series over three categories: "Required", "Present" and
     * "Used/Free". Each series owns one point per category, held in the unsuffixed, 1 and 2
     * fields. showPoolInfo leaves a value only in the points that belong to each category:
     * Required in the first, Present in the second, Used and Free in the third.
     */
    final XYChart.Series<String, Long> cpuPoolPresentSeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuPoolBusySeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuPoolFreeSeries = new XYChart.Series();
    XYChart.Data<String, Long> cpuPoolRequired, cpuPoolPresent, cpuPoolBusy, cpuPoolFree;
    XYChart.Data<String, Long> cpuPoolRequired1, cpuPoolPresent1, cpuPoolBusy1, cpuPoolFree1;
    XYChart.Data<String, Long> cpuPoolRequired2, cpuPoolPresent2, cpuPoolBusy2, cpuPoolFree2;
    XYChart.Data<String, Long> cpuPoolAux;
    final XYChart.Series<String, Long> ramPoolRequiredSeries = new XYChart.Series();
    final XYChart.Series<String, Long> ramPoolPresentSeries = new XYChart.Series();
    final XYChart.Series<String, Long> ramPoolBusySeries = new XYChart.Series();
    final XYChart.Series<String, Long> ramPoolFreeSeries = new XYChart.Series();
    XYChart.Data<String, Long> ramPoolRequired, ramPoolPresent, ramPoolBusy, ramPoolFree;
    XYChart.Data<String, Long> ramPoolRequired1, ramPoolPresent1, ramPoolBusy1, ramPoolFree1;
    XYChart.Data<String, Long> ramPoolRequired2, ramPoolPresent2, ramPoolBusy2, ramPoolFree2;
    XYChart.Data<String, Long> ramPoolAux;
    // Pool Hosts Detail chart reservations
    XYChart.Series<Long, String> poolHostUsedCpuSeries = new XYChart.Series();
    /**
     * These are not final, unlike the other series. loadPoolHostCharts replaces all six with new
     * series on each pool refresh and sets them on the charts again, so the instances that init
     * hands to the charts are replaced on the first pool view.
     */
    XYChart.Series<Long, String> poolHostFreeCpuSeries = new XYChart.Series();
    XYChart.Series<Long, String> poolHostNotPresentCpuSeries = new XYChart.Series();
    XYChart.Series<Long, String> poolHostUsedRamSeries = new XYChart.Series();
    XYChart.Series<Long, String> poolHostFreeRamSeries = new XYChart.Series();
    XYChart.Series<Long, String> poolHostNotPresentRamSeries = new XYChart.Series();
    /**
     * Maps from host id to bar point for the pool hosts charts, filled by loadPoolHostCharts. The
     * Not Present maps use the single key "Not Present".
     */
    Map<String, XYChart.Data<Long, String>> poolHostUsedCpuMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostFreeCpuMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostNotPresentCpuMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostUsedRamMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostFreeRamMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostNotPresentRamMap = new TreeMap<>();
    // Pie chart reservations pool guests
    ObservableList<PieChart.Data> pieChartPoolGuestsRamData = FXCollections.observableArrayList();
    /**
     * Slices of the pool resources pies: one per guest, plus "Free" and "Not Present".
     * showPoolResources refreshes them in place.
     */
    ObservableList<PieChart.Data> pieChartPoolGuestsCpuData = FXCollections.observableArrayList();
    // Table views
    protected TableView<TaskCreateGuest.Disk> disksTableView;
    protected TableView<TaskCreateGuest.DirectDisk> directDisksTableView;
    protected TableView<TaskCreateGuest.Iso> isosTableView;
    // Sliders
    protected VerticalSlider guestDiskSlider;
    /**
     * The three guest sliders and the host pools slider are looked up from MainController in init,
     * and poolHostVerticalSlider is looked up after the guest labels are bound. All of them are
     * null until init has run.
     */
    protected VerticalSlider guestDirectDiskSlider;
    protected VerticalSlider guestMediaSlider;
    protected VerticalSlider hostPoolVerticalSlider;
    protected VerticalSlider poolHostVerticalSlider;
    // Guest info view
    GuestInfoView guestInfoView;
    // Maps
    Map<String, PieChart.Data> mapGuestsHostRamData = new HashMap<>();
    /**
     * Maps from name to slice for the host guests pies. Before a refresh each map receives every
     * current slice, and each name found in the new data is removed, so whatever is left is
     * dropped from the pie. Afterwards the map is refilled and serves the row hover handlers and
     * the color pass.
     */
    Map<String, PieChart.Data> mapGuestsHostCpuData = new HashMap<>();
    /**
     * Map from guest id to CSS color, filled in showHostGuests. The name column's cell factory
     * reads it to color the square beside each name.
     */
    Map<String, String> mapGuestsHostColor = new HashMap<>();
    /**
     * The same name-to-slice bookkeeping for the pool resources pies, used by showPoolResources
     * and by the pool guest row factory.
     */
    Map<String, PieChart.Data> mapGuestsPoolRamData = new HashMap<>();
    Map<String, PieChart.Data> mapGuestsPoolCpuData = new HashMap<>();
    Map<String, String> mapGuestsPoolColor = new HashMap<>();
    /**
     * Maps from pool name to slice for the host pools pies, with the same stale-slice bookkeeping.
     * Slider panes and table rows also read them to forward hover events to the slices.
     */
    Map<String, PieChart.Data> mapCpuReservedData = new HashMap<>();
    Map<String, PieChart.Data> mapRamReservedData = new HashMap<>();
    /**
     * Map from pool id to color, shared by the slider squares and the host pools name cells.
     */
    Map<String, String> mapPoolHostColor = new HashMap<>();
    /**
     * Map from slice name to slice for the volume space pie, rebuilt by loadVolumeSpacePieChart.
     * The volume views read its "Not Available" slice to size a table row, so the pie must be
     * loaded before the table.
     */
    Map<String, PieChart.Data> mapVolumeImagesData = new HashMap<>();
    /**
     * Map from image id to color, read by the volume images name cell factory.
     */
    Map<String, String> mapVolumeImagesColor = new HashMap<>();
    // Volume space charts
    final XYChart.Series<String, Float> volumeUsedSpaceSeries = new XYChart.Series();
    /**
     * Each series has one point, in the "volume" category created in init. Hovering a row of the
     * image storage volume slider rewrites both points with the hovered volume's used and free
     * space.
     */
    final XYChart.Series<String, Float> volumeFreeSpaceSeries = new XYChart.Series();
    /**
     * Slices of the volume space pie, all in KB: "Free", one slice per disk image and "Not
     * Available". The list is cleared and rebuilt on every volume view.
     */
    ObservableList<PieChart.Data> pieChartVolumeSpaceData = FXCollections.observableArrayList();

    // ************************************************************
    // *********************** CONSTRUCTORS ***********************
    // ************************************************************
    public TabControllerSeldenor() {
        // Host Resources chart series
        cpuHostTotalSeries.setName("Total");
        // Series names become the legend labels of the host CPU and RAM charts.
        cpuHostNotPresentSeries.setName("Not Reserved");
        cpuHostBusySeries.setName("Reserved Used");
        cpuHostFreeSeries.setName("Reserved Free");
        ramHostTotalSeries.setName("Total");
        ramHostNotPresentSeries.setName("Not Reserved");
        ramHostBusySeries.setName("Reserved Used");
        ramHostFreeSeries.setName("Reserved Free");
        // Host Pool Detail chart series
        cpuHostPoolDetailBusySeries.setName("Used");
        cpuHostPoolDetailFreeSeries.setName("Free");
        ramHostPoolDetailBusySeries.setName("Used");
        ramHostPoolDetailFreeSeries.setName("Free");
        // Pool Resources chart series
        cpuPoolRequiredSeries.setName("Required");
        cpuPoolPresentSeries.setName("Present");
        cpuPoolBusySeries.setName("Used");
        cpuPoolFreeSeries.setName("Free");
        ramPoolRequiredSeries.setName("Required");
        ramPoolPresentSeries.setName("Present");
        ramPoolBusySeries.setName("Used");
        ramPoolFreeSeries.setName("Free");
        // Pool Hosts Detail chart series
        poolHostUsedCpuSeries.setName("Used");
        // loadPoolHostCharts sets these same names on its new series. Its legend pass matches
        // "Used", "Free" and "Not Present" exactly to choose each legend square's color.
        poolHostFreeCpuSeries.setName("Free");
        poolHostNotPresentCpuSeries.setName("Not Present");
        poolHostUsedRamSeries.setName("Used");
        poolHostFreeRamSeries.setName("Free");
        poolHostNotPresentRamSeries.setName("Not Present");
        // Initialize volumeUsedSpaceSeries & volumeFreeSpaceSeries
        volumeUsedSpaceSeries.setName("Used");
        // The image storage hover code colors legend items by matching the texts "Used" and
        // "Free", so these names are tied to that lookup.
        volumeFreeSpaceSeries.setName("Free");
        // Create a guest view
        guestInfoView = new GuestInfoView();
    } // TabControllerSeldenor

    /*
     * Controller of the seldenor tabs: registers tabs by object type, prepares the chart
     * series for host, pool and volume views, and binds the guest information labels
     * and sliders.
     */

	@Override
	public void init(TabPane tabPane) {

		// tabPane is assigned through the class name, so it is a static field, and every
		// controller instance in this hierarchy shares the same pane.
		TabControllerSeldenor.tabPane = tabPane;

		// Every tab must have an id, because getId() is dereferenced without a null check. The
		// prefix is the enum name plus an underscore, so "EXTERNAL_VOLUME_INFO" lands only in
		// externalVolumeTabs and not in volumeTabs, and "POOL_RESOURCES_HOST" lands in poolTabs.
		// Tabs that match no prefix are not registered.
		for (Tab tab : tabPane.getTabs()) {
			if (tab.getId().startsWith(TreeObjectType.GUEST.name() + "_")) {
				guestTabs.put(tab.getId(), tab);
			} else if (tab.getId().startsWith(TreeObjectType.HOST.name() + "_")) {
				hostTabs.put(tab.getId(), tab);
			} else if (tab.getId().startsWith(TreeObjectType.POOL.name() + "_")) {
				poolTabs.put(tab.getId(), tab);
			} else if (tab.getId().startsWith(TreeObjectType.IMAGE_STORAGE.name() + "_")) {
				imageStorageTabs.put(tab.getId(), tab);
			} else if (tab.getId().startsWith(TreeObjectType.MEDIA_STORAGE.name() + "_")) {
				mediaStorageTabs.put(tab.getId(), tab);
			} else if (tab.getId().startsWith(TreeObjectType.DIRECT_STORAGE.name() + "_")) {
				directStorageTabs.put(tab.getId(), tab);
			} else if (tab.getId().startsWith(TreeObjectType.VOLUME.name() + "_")) {
				volumeTabs.put(tab.getId(), tab);
			} else if (tab.getId().startsWith(TreeObjectType.EXTERNAL_VOLUME.name() + "_")) {
				externalVolumeTabs.put(tab.getId(), tab);
			}
		}

		/*******************************************************************
		 * ! Gráficos HOST STATISTICS : FreeCPU / UsedCPU
		 ********************************************************************/
		// Prepare data
		// 1
		cpuHostTotal = new XYChart.Data<>("Total", 0L);
        // Each CPU series gets one point in the "Total" category. All start at zero, and
        // showHostInfo later changes only their Y values, never the point objects, so the chart
        // stays bound to them.
        cpuHostNotPresent = new XYChart.Data<>("Total", 0L);
        cpuHostBusy = new XYChart.Data<>("Total", 0L);
        cpuHostFree = new XYChart.Data<>("Total", 0L);

        // 2
        cpuHostTotal1 = new XYChart.Data<>("Used/Free", 0L);
        // The second point of each series sits in the "Used/Free" category and also starts at
        // zero.
        cpuHostNotPresent1 = new XYChart.Data<>("Used/Free", 0L);
        cpuHostBusy1 = new XYChart.Data<>("Used/Free", 0L);
        cpuHostFree1 = new XYChart.Data<>("Used/Free", 0L);


        // Each series holds its "Total" point first and its "Used/Free" point second. Only the
        // busy, free and not-present series are handed to the CPU chart below, in that stacking
        // order.
        cpuHostTotalSeries.getData().add(cpuHostTotal);
        cpuHostNotPresentSeries.getData().add(cpuHostNotPresent);
        cpuHostBusySeries.getData().add(cpuHostBusy);
        cpuHostFreeSeries.getData().add(cpuHostFree);
        cpuHostTotalSeries.getData().add(cpuHostTotal1);
        cpuHostNotPresentSeries.getData().add(cpuHostNotPresent1);
        cpuHostBusySeries.getData().add(cpuHostBusy1);
        cpuHostFreeSeries.getData().add(cpuHostFree1);

        // Poblate chart
        MainController.getInstance().getHostCpuChart().getData().setAll(cpuHostBusySeries,cpuHostFreeSeries,cpuHostNotPresentSeries);
		  



		/*******************************************************************
		 * ! Gráficos HOST STATISTICS : FreeRAM / UsedRAM
		 ********************************************************************/
        // Prepare data
        // 1
        ramHostTotal = new XYChart.Data<>("Total", 0L);
        ramHostNotPresent = new XYChart.Data<>("Total", 0L);
        ramHostBusy = new XYChart.Data<>("Total", 0L);
        ramHostFree = new XYChart.Data<>("Total", 0L);

        // 2
        ramHostTotal1 = new XYChart.Data<>("Used/Free", 0L);
        ramHostNotPresent1 = new XYChart.Data<>("Used/Free", 0L);
        ramHostBusy1 = new XYChart.Data<>("Used/Free", 0L);
        ramHostFree1 = new XYChart.Data<>("Used/Free", 0L);


        // The RAM series use the same layout as the CPU series, and setAll below replaces whatever
        // series the RAM chart held before.
        ramHostTotalSeries.getData().add(ramHostTotal);
        ramHostNotPresentSeries.getData().add(ramHostNotPresent);
        ramHostBusySeries.getData().add(ramHostBusy);
        ramHostFreeSeries.getData().add(ramHostFree);
        ramHostTotalSeries.getData().add(ramHostTotal1);
        ramHostNotPresentSeries.getData().add(ramHostNotPresent1);
        ramHostBusySeries.getData().add(ramHostBusy1);
        ramHostFreeSeries.getData().add(ramHostFree1);

        // Poblate chart
        MainController.getInstance().getHostRamChart().getData().setAll(ramHostBusySeries,ramHostFreeSeries,ramHostNotPresentSeries);


			
		/*******************************************************************
		 * ! Gráficos HOST_POOL STATISTICS : FreeCPU / UsedCPU
		 ********************************************************************/
        // Prepare Data
		cpuHostPoolDetailBusy = new XYChart.Data<>("Used/Free", 0L);
		// A single category; both points stay zero until a pool pane in the host pools slider is
		// hovered.
		cpuHostPoolDetailFree = new XYChart.Data<>("Used/Free", 0L);

        cpuHostPoolDetailBusySeries.getData().add(cpuHostPoolDetailBusy);
        cpuHostPoolDetailFreeSeries.getData().add(cpuHostPoolDetailFree);

        // ! Poblate chart
        MainController.getInstance().getHostPoolCpuDetailChart().getData().setAll(cpuHostPoolDetailBusySeries, cpuHostPoolDetailFreeSeries);
		  
						
		
		/*******************************************************************
		 * ! Gráficos HOST_POOL STATISTICS : FreeRAM / UsedRAM
		 ********************************************************************/

        // ! Prepare Data
		ramHostPoolDetailBusy = new XYChart.Data<>("Used/Free", 0L);
		ramHostPoolDetailFree = new XYChart.Data<>("Used/Free", 0L);

        ramHostPoolDetailBusySeries.getData().add(ramHostPoolDetailBusy);
        ramHostPoolDetailFreeSeries.getData().add(ramHostPoolDetailFree);
        
        // ! Poblate chart
        MainController.getInstance().getHostPoolRamDetailChart().getData().setAll(ramHostPoolDetailBusySeries,ramHostPoolDetailFreeSeries);
		  
		
		/*******************************************************************
		 * ! Gráficos POOL_INFO POOL STATISTICS : FreeCPU / UsedCPU
		 ********************************************************************/
		// ! Prepare data
		// Required CPU
        cpuPoolRequired = new XYChart.Data<>("Required", 0L);
        // The Required, Present and Used/Free point sets are created in that order so each series
        // lists its three categories in the same order.
        cpuPoolPresent = new XYChart.Data<>("Required", 0L);
        cpuPoolBusy = new XYChart.Data<>("Required", 0L);
        cpuPoolFree = new XYChart.Data<>("Required", 0L);

        // Present CPU
        cpuPoolRequired1 = new XYChart.Data<>("Present", 0L);
        cpuPoolPresent1 = new XYChart.Data<>("Present", 0L);
        cpuPoolBusy1 = new XYChart.Data<>("Present", 0L);
        cpuPoolFree1 = new XYChart.Data<>("Present", 0L);
        
        // Used/Free
        cpuPoolRequired2 = new XYChart.Data<>("Used/Free", 0L);
        cpuPoolPresent2 = new XYChart.Data<>("Used/Free", 0L);
        cpuPoolBusy2 = new XYChart.Data<>("Used/Free", 0L);
        cpuPoolFree2 = new XYChart.Data<>("Used/Free", 0L);

        // POPULATE THE SERIES FOR BINDING TO THE POOL_INFO_CPU_CHART
        cpuPoolRequiredSeries.getData().add(cpuPoolRequired);
        // Each series gets its three points in category order: Required, Present, Used/Free.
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
		  
		
		/*******************************************************************
		 * ! Gráficos POOL_INFO POOL STATISTICS : FreeRAM / UsedRAM
		 ********************************************************************/
		// ! Prepare Data
		// Required RAM
        ramPoolRequired = new XYChart.Data<>("Required", 0L);
        ramPoolPresent = new XYChart.Data<>("Required", 0L);
        ramPoolBusy = new XYChart.Data<>("Required", 0L);
        ramPoolFree = new XYChart.Data<>("Required", 0L);

        // Present RAM
        ramPoolRequired1 = new XYChart.Data<>("Present", 0L);
        ramPoolPresent1 = new XYChart.Data<>("Present", 0L);
        ramPoolBusy1 = new XYChart.Data<>("Present", 0L);
        ramPoolFree1 = new XYChart.Data<>("Present", 0L);
        
        // Used/Free
        ramPoolRequired2 = new XYChart.Data<>("Used/Free", 0L);
        ramPoolPresent2 = new XYChart.Data<>("Used/Free", 0L);
        ramPoolBusy2 = new XYChart.Data<>("Used/Free", 0L);
        ramPoolFree2 = new XYChart.Data<>("Used/Free", 0L);
        
        // POPULATE THE SERIES FOR BINDING TO THE POOL_INFO_RAM_CHART
        ramPoolRequiredSeries.getData().clear();
        // The RAM series are emptied before their points are added, so each ends with exactly
        // three points even if it already held data.
        ramPoolPresentSeries.getData().clear();
        ramPoolBusySeries.getData().clear();
        ramPoolFreeSeries.getData().clear();
        
        // Within each series the points still go in category order Required, Present, Used/Free.
        // Only the order across series differs from the block above, and that has no effect on any
        // single series.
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
	
	    // Auto-ranging stays off while every point is zero. showPoolInfo turns it back on once
	    // real values are set.
	    MainController.getInstance().getPoolInfoCpuChart().getYAxis().setAutoRanging(false);
		MainController.getInstance().getPoolInfoRamChart().getYAxis().setAutoRanging(false);
        // Poblate chart
		MainController.getInstance().getPoolInfoCpuChart().getData().setAll(cpuPoolRequiredSeries,cpuPoolPresentSeries,cpuPoolBusySeries,cpuPoolFreeSeries);
		MainController.getInstance().getPoolInfoRamChart().getData().setAll(ramPoolRequiredSeries,ramPoolPresentSeries,ramPoolBusySeries,ramPoolFreeSeries);


		/*******************************************************************
		 * ! Gráficos POOL_HOST STATISTICS : CPU / RAM
		 ********************************************************************/
        // Poblate chart
		MainController.getInstance().getPoolHostCpuChart().getData().setAll(poolHostUsedCpuSeries,poolHostFreeCpuSeries,poolHostNotPresentCpuSeries);
        // These are the series that exist at init; loadPoolHostCharts later sets new ones on these
        // charts. Their Y axes are category axes holding host names, and auto-ranging is turned
        // off on them.
        MainController.getInstance().getPoolHostRamChart().getData().setAll(poolHostUsedRamSeries, poolHostFreeRamSeries, poolHostNotPresentRamSeries);
		MainController.getInstance().getPoolHostCpuChart().getYAxis().setAutoRanging(false);
		MainController.getInstance().getPoolHostRamChart().getYAxis().setAutoRanging(false);

		/*******************************************************************
		 * ! Gráficos IMAGESTORAGE_INFO STATISTICS : VolumeUsedSpace/VolumeFreeSpace
		 ********************************************************************/
        volumeUsedSpaceSeries.getData().clear();
		// Cleared first so that the single "volume" point is the only point in each series. The
		// image storage hover handler reads index 0 of each series, so each series must keep at
		// least one point.
		volumeFreeSpaceSeries.getData().clear();

		volumeUsedSpaceSeries.getData().add(new XYChart.Data<>("volume", 0.0f));
		volumeFreeSpaceSeries.getData().add(new XYChart.Data<>("volume", 0.0f));

		MainController.getInstance().getImageStoraInfoVolumeChart().getData().setAll(volumeUsedSpaceSeries,volumeFreeSpaceSeries);



		/*******************************************************************
		 * ! GUEST INFO : SLIDER
		 ********************************************************************/
		guestDiskSlider = MainController.getInstance().getGuestDiskSlider();
		guestDirectDiskSlider = MainController.getInstance().getGuestDirectDiskSlider();
		guestMediaSlider = MainController.getInstance().getGuestMediaSlider();
		hostPoolVerticalSlider = MainController.getInstance().getHostPoolVerticalSlider();
		// Labels are looked up by name in MainController's map. A missing key gives null, and the
		// bind call on it then throws.
		Map<String, Label> guestInfoLabels =  MainController.getInstance().getGuestInfoLabels();

		/* POBLATE LABELS' VALUES FOR THE GUEST_GENERAL INFO PANEL */
		guestInfoLabels.get("labelInfoGuestName").textProperty().bind(guestInfoView.guest_idProperty());
		// These labels are bound rather than set: guestInfoView.update in showGuestInfo changes
		// the view's properties and the bound labels follow. Calling setText on a bound label
		// throws, so later code must not set these labels directly.
		guestInfoLabels.get("lblguestInfoDescription").textProperty().bind(guestInfoView.description_Property());
		guestInfoView.current_stateProperty();

		guestInfoView.desired_stateProperty();

		guestInfoView.socketsProperty();

		guestInfoView.coresProperty();

		guestInfoLabels.get("lblguestInfoCurrentHost").textProperty().bind(guestInfoView.current_hostProperty());

		guestInfoLabels.get("lblguestInfoAssignedPool").textProperty().bind(guestInfoView.assigned_poolProperty());

		// Numeric properties are turned into text with asString(). The VRAM label appends " GB",
		// so a value of 4 shows "4 GB".
		guestInfoLabels.get("lblguestInfoSockets").textProperty().bind(guestInfoView.socketsProperty().asString());
        guestInfoLabels.get("lblguestInfoCores").textProperty().bind(guestInfoView.coresProperty().asString());
        guestInfoLabels.get("lblguestInfoVram").textProperty().bind(guestInfoView.vramProperty().asString().concat(" GB"));
        guestInfoLabels.get("lblguestInfoBootFrom").textProperty().bind(guestInfoView.boot_fromProperty());
        guestInfoLabels.get("lblguestInfoAudioDriver").textProperty().bind(guestInfoView.audio_drvProperty());
        guestInfoLabels.get("lblguestInfoParentTemplate").textProperty().bind(guestInfoView.parent_templateProperty());
		guestInfoLabels.get("lblguestInfoUUID").textProperty().bind(guestInfoView.uuidProperty());
		guestInfoLabels.get("lblguestInfoPreferredHost").textProperty().bind(guestInfoView.preferred_hostProperty());


		poolHostVerticalSlider = MainController.getInstance().getPoolHostsVerticalSlider();

		/*******************************************************************
		 * ! Sliders stuff!
		 ********************************************************************/
	 	guestDiskSlider.setElementHeigth(110.0);
		// Every vertical slider starts with 110-pixel elements. showHostPools and
		// loadPoolHostVerticalSlider switch their own slider to 70 pixels before filling it.
		guestDirectDiskSlider.setElementHeigth(110.0);
		guestMediaSlider.setElementHeigth(110.0);
		hostPoolVerticalSlider.setElementHeigth(110.0);
		poolHostVerticalSlider.setElementHeigth(110.0);
	}

	/**
	 * Entry point for a tree selection. It maps the object's class to a TreeObjectType, swaps the
	 * visible tab set only when the type changes, dims the tab pane behind the loading overlay,
	 * and starts one worker thread to fetch the info. For an object of none of the eight classes,
	 * the tabs are hidden and the overlay is hidden again at once.
	 */
	@Override
	public void showTabs(TreeBaseObject object){

		// Prepare objects and parameters to show in different threads
		TreeObjectType type = null;
		// instanceof is tested in a fixed order and the first match sets the type. A null object
		// matches none of them and takes the same path as an unknown class.
		if(object instanceof Guest)
			type = TreeObjectType.GUEST;
		else if(object instanceof Host)
			type = TreeObjectType.HOST;
		else if(object instanceof Pool)
			type = TreeObjectType.POOL;
		else if(object instanceof ImageStorage)
			type = TreeObjectType.IMAGE_STORAGE;
		else if(object instanceof MediaStorage)
			type = TreeObjectType.MEDIA_STORAGE;
		else if(object instanceof DirectStorage)
			type = TreeObjectType.DIRECT_STORAGE;
		else if(object instanceof Volume)
			type = TreeObjectType.VOLUME;
		else if(object instanceof ExternalVolume)
			type = TreeObjectType.EXTERNAL_VOLUME;

		// Hide and show tabs
		if(type != null && !type.equals(activeTabs)) {
			// Selecting another object of the same type keeps the current tabs and only refreshes
			// their content. activeTabs records the type whose tabs are shown.
			hideTabs();
			activeTabs = type;
			showTabs(type);
		}else if(type == null){
			// activeTabs is reset to null so that the next object of any type rebuilds its tabs.
			hideTabs();
			activeTabs = null;
		}

		//Call server and show objet info in different threads
		MainController.getInstance().getLoadingPane().setVisible(true);
		// For a recognized type, the pane stays at half opacity until the finally block of the
		// latest worker restores it to 1.
		MainController.getInstance().getTabPane().setOpacity(0.5);

		// Each branch creates a new thread and stores its id in lastThreadId before start(). The
		// worker passes its own id to the show method, which compares it with lastThreadId to tell
		// whether it is still the latest request. Storing the id before start() means a fast
		// worker cannot finish and find lastThreadId still holding the previous request's id.
		if(type != null && type.equals(TreeObjectType.HOST)) {
			t = new Thread() {
				@Override
				public void run() {
					showHostInfo((Host) object, this.getId());
				}
			};
			lastThreadId = t.getId();
			t.start();
		}
		else if(type != null && type.equals(TreeObjectType.POOL)) {
			t = new Thread() {
				@Override
				public void run() {
					showPoolInfo((Pool) object, this.getId());
				}
			};
			lastThreadId = t.getId();
			t.start();
		}
		else if(type != null && type.equals(TreeObjectType.GUEST)) {
			t = new Thread() {
				@Override
				public void run() {
					showGuestInfo((Guest) object, this.getId());
				}
			};
			lastThreadId = t.getId();
			t.start();
		}
		else if(type != null && type.equals(TreeObjectType.IMAGE_STORAGE)) {
			t = new Thread() {
				@Override
				public void run() {
					showImageStorageInfo((ImageStorage) object, this.getId());
				}
			};
			lastThreadId = t.getId();
			t.start();
		}
		else if(type != null && type.equals(TreeObjectType.MEDIA_STORAGE)) {
			t = new Thread() {
				@Override
				public void run() {
					showMediaStorageInfo((MediaStorage) object, this.getId());
				}
			};
			lastThreadId = t.getId();
			t.start();
		}
		else if(type != null && type.equals(TreeObjectType.DIRECT_STORAGE)) {
			t = new Thread() {
				@Override
				public void run() {
					showDirectStorageInfo((DirectStorage) object, this.getId());
				}
			};
			lastThreadId = t.getId();
			t.start();
		}
		else if(type != null && type.equals(TreeObjectType.VOLUME)) {
			t = new Thread() {
				@Override
				public void run() {
					showVolumeInfo((Volume) object, this.getId());
				}
			};
			lastThreadId = t.getId();
			t.start();
		}
		else if(type != null && type.equals(TreeObjectType.EXTERNAL_VOLUME)) {
			t = new Thread() {
				@Override
				public void run() {
					showExternalVolumeInfo((ExternalVolume) object,this.getId());
				}
			};
			lastThreadId = t.getId();
			t.start();
		}
		else
			MainController.getInstance().getLoadingPane().setVisible(false);
	}

	/**
	 * Appends the tabs of one type to the pane in the order listed, using the fixed ids registered
	 * by init. The caller runs hideTabs before this, so only the new set is shown.
	 */
	@Override
	protected void showTabs(TreeObjectType type) {

		// Show tabs according its type
		switch(type) {
		case GUEST:
			tabPane.getTabs().add(guestTabs.get("GUEST_INFO"));
			tabPane.getTabs().add(guestTabs.get("GUEST_STORAGE"));
			break;
		case HOST:
			tabPane.getTabs().add(hostTabs.get("HOST_INFO"));
			tabPane.getTabs().add(hostTabs.get("HOST_POOLS"));
			tabPane.getTabs().add(hostTabs.get("HOST_GUESTS"));
			tabPane.getTabs().add(hostTabs.get("HOST_NETWORK"));
			break;
		case POOL:
			tabPane.getTabs().add(poolTabs.get("POOL_INFO"));
			tabPane.getTabs().add(poolTabs.get("POOL_RESOURCES"));
			tabPane.getTabs().add(poolTabs.get("POOL_RESOURCES_HOST"));
			break;
		case IMAGE_STORAGE:
			tabPane.getTabs().add(imageStorageTabs.get("IMAGE_STORAGE_INFO"));
			break;
		case MEDIA_STORAGE:
			tabPane.getTabs().add(mediaStorageTabs.get("MEDIA_STORAGE_INFO"));
			break;
		case DIRECT_STORAGE:
			tabPane.getTabs().add(directStorageTabs.get("DIRECT_STORAGE_INFO"));
			break;
		case VOLUME:
			tabPane.getTabs().add(volumeTabs.get("VOLUME_INFO"));
			break;
		case EXTERNAL_VOLUME:
			tabPane.getTabs().add(externalVolumeTabs.get("EXTERNAL_VOLUME_INFO"));
			break;
		default:
			break;

		}
	}

	/**
	 * Runs on the worker thread. It fetches HostInfo, then queues one runLater task that fills the
	 * host info labels, both stacked bar charts and the enable, disable and shutdown buttons, and
	 * finally fills the pools, guests and network tabs from the same HostInfo.
	 */
	private void showHostInfo(Host host, Long threadId) {

		try{
			// The host is stored on the HOST_INFO tab before the fetch, so the tab's user data
			// names the selected host even when the fetch fails.
			hostTabs.get("HOST_INFO").setUserData(host);
			// Get host data from manager
			HostInfo hostInfo = DataWarehouse.getInstance().getHostInfoFromManager(host);

			// Show data in user interface
			Platform.runLater(new Runnable() {
				public void run() {
					// Check no another thread get info to avoid problems filling host information
					if(!threadId.equals(lastThreadId))
						return;

					Map<String,Label> hostInfoLabels = MainController.getInstance().getHostInfoLabels();
					//Host charts set data
					cpuHostTotal.setYValue(hostInfo.getVcpus_total().longValue());
					cpuHostNotPresent.setYValue(0l);
					cpuHostBusy.setYValue(0l);
					cpuHostFree.setYValue(0l);
					cpuHostTotal1.setYValue(0l);
					// Only the "Used/Free" category carries values: not reserved = total -
					// reserved, used = in use, free = reserved - in use, and together they sum to
					// the total. For total 32, reserved 24 and in use 10, the stack is 10 + 14 + 8
					// = 32.
					cpuHostNotPresent1.setYValue((hostInfo.getVcpus_total().longValue()-hostInfo.getVcpus_reserved().longValue()));
					cpuHostBusy1.setYValue((hostInfo.getVcpus_in_use().longValue()));
					cpuHostFree1.setYValue((hostInfo.getVcpus_reserved().longValue()-hostInfo.getVcpus_in_use().longValue()));
					// Auto-ranging is turned on so the value axis fits the new stack height.
					MainController.getInstance().getHostCpuChart().getYAxis().setAutoRanging(true);

					ramHostTotal.setYValue(hostInfo.getVram_total().longValue());
					ramHostNotPresent.setYValue(0l);
					ramHostBusy.setYValue(0l);
					ramHostFree.setYValue(0l);
					ramHostTotal1.setYValue(0l);
					ramHostNotPresent1.setYValue((hostInfo.getVram_total().longValue()-hostInfo.getVram_reserved().longValue()));
					ramHostBusy1.setYValue((hostInfo.getVram_in_use().longValue()));
					ramHostFree1.setYValue((hostInfo.getVram_reserved().longValue()-hostInfo.getVram_in_use().longValue()));
					MainController.getInstance().getHostRamChart().getYAxis().setAutoRanging(true);


					String rgbColor ="";
					// Each string field is trimmed, so a null in any of them throws inside this
					// task, and the labels, buttons and tabs after it are not filled.
					hostInfoLabels.get("lblInfoName").setText(hostInfo.getHost_id().trim()+"  ["+hostInfo.getHost_address().trim()+"]");
					hostInfoLabels.get("labelInfoHostName").setText(hostInfo.getHost_id().trim());
					hostInfoLabels.get("lblInfoDescription").setText(hostInfo.getDescription().trim());
					hostInfoLabels.get("lblInfoHostVdiAddress").setText(hostInfo.getHost_vdi_address().trim());
					hostInfoLabels.get("lblInfoState").setText("");
					hostInfoLabels.get("lblInfoDesiredState").setText("");
					// The state labels show only an icon. Their text is blanked, and the graphic
					// comes from IconManagement, looked up by the state's toString().
					hostInfoLabels.get("lblInfoState").setGraphic(IconManagement.getInstance().getHostIcon( hostInfo.getCurrent_state().toString()));
					hostInfoLabels.get("lblInfoDesiredState").setGraphic(IconManagement.getInstance().getHostIcon(hostInfo.getDesired_state().toString()));

					hostInfoLabels.get("lblInfoErrorMessage").setText(hostInfo.getError_msg().trim());
					hostInfoLabels.get("lblInfoHypervisor").setText(hostInfo.getHypervisor().trim());
					hostInfoLabels.get("lblInfoCpuType").setText(hostInfo.getCpu_type().trim());
					hostInfoLabels.get("lblInfoPhysicalCores").setText(String.valueOf(hostInfo.getPhysical_cores().longValue()));
					hostInfoLabels.get("lblInfoPhysicalRam").setText(String.valueOf(hostInfo.getPhysical_ram().longValue())+" GB");
					hostInfoLabels.get("lblInfoCpuOvercommit").setText(String.valueOf(hostInfo.getCpu_overcommit()));
					hostInfoLabels.get("lblInfoRamOvercommit").setText(String.valueOf(hostInfo.getRam_overcommit()));
					hostInfoLabels.get("lblInfoTotalVcpus").setText(String.valueOf(hostInfo.getVcpus_total().longValue()));
					// Go by the code, not the label names: lblInfoReservedVcpus shows "in
					// use/reserved" and lblInfoUsedVcpus shows total minus reserved. With total
					// 32, reserved 24 and in use 10 they read "10/24" and "8". Values are
					// truncated by longValue, so 7.9 shows as 7.
					hostInfoLabels.get("lblInfoReservedVcpus").setText(String.valueOf(hostInfo.getVcpus_in_use().longValue()+"/"+hostInfo.getVcpus_reserved().longValue()));
					hostInfoLabels.get("lblInfoUsedVcpus").setText(String.valueOf(hostInfo.getVcpus_total().longValue()-hostInfo.getVcpus_reserved().longValue()));
					hostInfoLabels.get("lblInfoTotalVram").setText(String.valueOf(hostInfo.getVram_total().longValue())+" GB");
					// RAM follows the same pattern with " GB" appended: in use 20 and reserved 48
					// show "20/48 GB".
					hostInfoLabels.get("lblInfoNameReservedVram").setText(String.valueOf(hostInfo.getVram_in_use().longValue()+"/"+hostInfo.getVram_reserved().longValue())+" GB");
					hostInfoLabels.get("lblInfoUsedVram").setText(String.valueOf(hostInfo.getVram_total().longValue()-hostInfo.getVram_reserved().longValue())+" GB");

					// Enable is usable only for a host in maintenance or stopped, Disable only for
					// a running host, and Shutdown under the same condition as Enable. The status
					// comes from the tree's Host object, not from the fetched HostInfo.
					if(!host.getStatus().equals(HostStatus.maintenance) && !host.getStatus().equals(HostStatus.stopped))
						MainController.getInstance().getBtnHostInfoEnable().setDisable(true);
					else
						MainController.getInstance().getBtnHostInfoEnable().setDisable(false);

					if(!host.getStatus().equals(HostStatus.running))
						MainController.getInstance().getBtnHostInfoDisable().setDisable(true);
					else
						MainController.getInstance().getBtnHostInfoDisable().setDisable(false);

					if(!host.getStatus().equals(HostStatus.maintenance) && !host.getStatus().equals(HostStatus.stopped))
						MainController.getInstance().getBtnHostInfoShutdown().setDisable(true);
					else
						MainController.getInstance().getBtnHostInfoShutdown().setDisable(false);

					// These three calls fill the other host tabs on the FX thread from the same
					// HostInfo, in this order. Each one resets its own table, sliders or charts
					// before filling them.
					showHostPools(hostInfo);
					showHostGuests(hostInfo);
					showHostNetwork(hostInfo);
				}
			});
		}catch(SeldenorException ex) {
			// On failure no update is queued, so the tabs keep the previous host's data.
			log.error("Error getting host info from manager ", ex);
		} finally {
			// This check runs on the worker after the fetch, whether the fetch failed or not. Only
			// the latest request hides the overlay. Runnables posted to runLater run in posting
			// order, so the overlay is hidden after the update task has run.
			if(threadId.equals(lastThreadId)) {
				Platform.runLater(new Runnable() {
					public void run() {
						MainController.getInstance().getLoadingPane().setVisible(false);
						MainController.getInstance().getTabPane().setOpacity(1);
					}
				});
			}
		}
	}


	/**
	 * Refreshes the host pools tab on the FX thread: the pools table, the vertical slider of pool
	 * panes, and the CPU and RAM reservation pies. Each pie has one slice per pool, sized by its
	 * reserved amount, plus a "Not Reserved" slice for the host total minus the sum over pools.
	 * Slices of pools that are gone are removed, and zero slices are dropped. Colors are assigned
	 * in pool-id order and shared by slice, slider square and table cell.
	 */
	private void showHostPools(HostInfo host) {
		TableView<HostPoolInfo> table = MainController.getInstance().getHostPoolsTableView();
		// The first sort column and its direction are saved before the items are cleared and
		// reapplied at the end, so the user's sort survives the refresh.
		TableColumn sortColumn=null;
		SortType sortTypeColumn=null;
		if (table.getSortOrder().size()>0) {
			sortColumn = (TableColumn) table.getSortOrder().get(0);
			sortTypeColumn = sortColumn.getSortType();
		}
		table.getItems().clear();
				
		// Pie Chart
		Double totalCpu=host.getVcpus_total();
		Double auxTotalCpu=0d;
		Double totalCpuTemp=0d;
		// totalCpu and totalRam start at the host totals. Each pool's reservation is subtracted in
		// the loop, and what is left becomes the "Not Reserved" slice value.
		Double totalRam=host.getVram_total();
		Boolean found=false;

		
		// A placeholder slice named "aux" is added to each pie. It goes into the name map below,
		// and unless a pool has that id nothing removes it from the map, so the stale-slice pass
		// drops it again before the charts are set.
		pieChartCpuReservedData.add(new PieChart.Data("aux",1l));
		pieChartRamReservedData.add(new PieChart.Data("aux",1l));
		//Pie Charts
		for (Data data : pieChartCpuReservedData) {
			// Every slice now in the pie is recorded. Names matched by the new data are removed
			// from the map as they are found, so what remains at the end are slices to drop.
			mapCpuReservedData.put(data.getName(), data);
		}
		for (Data data : pieChartRamReservedData) {
			mapRamReservedData.put(data.getName(), data);
		}
		found = false;
		// The "Not Reserved" slice is created once, with the host total; its final value is
		// written after the pool loop.
		for (Data data : pieChartCpuReservedData) {
			if (data.getName().equalsIgnoreCase("Not Reserved")) {
				found = true;
				mapCpuReservedData.remove(data.getName());
			}
		}
		if (!found) {
			pieChartCpuReservedData.add(new PieChart.Data("Not Reserved", totalCpu));
		}
		found = false;
		for (Data data : pieChartRamReservedData) {
			if (data.getName().equalsIgnoreCase("Not Reserved")) {
				found = true;
				mapRamReservedData.remove(data.getName());
			}
		}
		if (!found) {
			pieChartRamReservedData.add(new PieChart.Data("Not Reserved", totalRam));
		}


		//List
		hostPoolVerticalSlider.setElementHeigth(70);
		// clearElements and resetView empty the slider before new panes are added, and the element
		// height drops to the 70 pixels each pool pane is sized to.
		hostPoolVerticalSlider.clearElements();
		hostPoolVerticalSlider.resetView();
		Map<String, BorderPane> orderMap = new TreeMap<>(); // to calculate colors and later order items
		// For each pool, this adds its table row, builds a 70-pixel pane with the pool id and its
		// in-use and reserved counts, and sets or creates its slices. A pool already in a pie
		// keeps its slice object, so its node and hover handlers survive.
		for (HostPoolInfo poolItem : host.getPools_info()) {
			table.getItems().add(poolItem);
			
			BorderPane pane = new BorderPane();
			GridPane grid = new GridPane();
			pane.setMaxHeight(70);
			pane.setMinHeight(70);
			pane.setPrefHeight(70);
			grid.setHgap(10);
			grid.setVgap(10);
			grid.autosize();
			Label lblName = new Label(poolItem.getPool_id()+"\nIn Use/Reserved");
			pane.setTop(lblName);
			VBox leftBox = new VBox();
			VBox rightBox = new VBox();
			Label lblReservedCpu = new Label("CPUs");
			lblReservedCpu.getStyleClass().add("lblInfoTitle");
			Label lblReservedRam = new Label("RAM");
			lblReservedRam.getStyleClass().add("lblInfoTitle");
			// The text is "in use / reserved", truncated to whole numbers: 3.0 and 8.0 give "3 /
			// 8".
			Label reservedCpu = new Label(poolItem.getVcpus_in_use().longValue()+" / "+poolItem.getVcpus_reserved().longValue());
			Label reservedCpuTotal = new Label(poolItem.getVcpus_in_use().longValue()+"");
				
				Label reservedRam = new Label(poolItem.getVram_in_use().longValue()+" / "+poolItem.getVram_reserved().longValue());
				Label reservedRamTotal = new Label(poolItem.getVram_in_use().longValue()+"");
			leftBox.getChildren().addAll(lblReservedCpu,reservedCpu);
			rightBox.getChildren().addAll(lblReservedRam,reservedRam);
			grid.addColumn(0, leftBox);
			grid.addColumn(1, rightBox);
			leftBox.setAlignment(Pos.CENTER_RIGHT);
			rightBox.setAlignment(Pos.CENTER_RIGHT);
			// Each box takes half the grid width, so the CPU and RAM columns line up across panes.
			leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
			rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
			pane.setCenter(grid);
			// The pane carries its HostPoolInfo as user data; the color pass and the hover
			// handlers read it back from there.
			pane.setUserData(poolItem);
			// Keyed by pool id, so the TreeMap returns panes in id order for the slider and the
			// color pass. Two pools with the same id keep only the later pane.
			orderMap.put(poolItem.getPool_id(), pane);
			
			//Pie Charts
			found = false;
			// Matching ignores case: an existing slice named "Pool1" is reused for pool "pool1"
			// and keeps its old name.
			for (Data data : pieChartCpuReservedData) {
				if (data.getName().equalsIgnoreCase(poolItem.getPool_id())) {
					data.setPieValue(poolItem.getVcpus_reserved());
					found = true;
					mapCpuReservedData.remove(data.getName());
				}
			}
			if (!found) {
				pieChartCpuReservedData.add(new PieChart.Data(poolItem.getPool_id(), poolItem.getVcpus_reserved()));
			}
			// Subtracting each pool's reservation leaves the unreserved capacity: a total of 32
			// with pools reserving 8 and 12 leaves 12 for "Not Reserved".
			totalCpu-=poolItem.getVcpus_reserved();
			found = false;
			for (Data data : pieChartRamReservedData) {
				if (data.getName().equalsIgnoreCase(poolItem.getPool_id())) {
					data.setPieValue(poolItem.getVram_reserved());
					found = true;
					mapRamReservedData.remove(data.getName());
				}
			}
			if (!found) {
				pieChartRamReservedData.add(new PieChart.Data(poolItem.getPool_id(), poolItem.getVram_reserved()));
			}
			totalRam-=poolItem.getVram_reserved();


		}

		
		// A synthetic row and pane named "Not Reserved" carry the host total minus the host's
		// reserved amount.
		HostPoolInfo auxNotReserved = new HostPoolInfo();
		auxNotReserved.setPool_id("Not Reserved");
		// The "Not Reserved" slice gets the leftover from the loop and is removed from the stale
		// map so that it stays in the pie.
		for (Data data : pieChartCpuReservedData) {
			if (data.getName().equalsIgnoreCase("Not Reserved")) {
				data.setPieValue(totalCpu);
				mapCpuReservedData.remove(data.getName());
			}
			
		}
		// Whatever is still in the map was not matched this time: the "aux" placeholder, pools no
		// longer on the host, and entries kept from earlier refreshes. Removing an entry that is
		// no longer in the list does nothing.
		for (Data data : mapCpuReservedData.values()) {
			pieChartCpuReservedData.remove(data);
		}

		// The table row uses total minus the host's reported reservation, while the slice uses
		// total minus the sum over pools. The two agree when the pools' reservations add up to the
		// host's.
		auxNotReserved.setVcpus_reserved(host.getVcpus_total()-host.getVcpus_reserved());
		
		for (Data data : pieChartRamReservedData) {
			if (data.getName().equalsIgnoreCase("Not Reserved")) {
				data.setPieValue(totalRam);
				mapRamReservedData.remove(data.getName());
			}
		}
		for (Data data : mapRamReservedData.values()) {
			pieChartRamReservedData.remove(data);
		}
		auxNotReserved.setVram_reserved(host.getVram_total()-host.getVram_reserved());

		// The synthetic row is added after the pools, so it ends the item list until the saved
		// sort is applied.
		table.getItems().add(auxNotReserved);
		
		// setData hands the same list objects to the charts. Slice nodes exist only once the list
		// is in a chart, so the hover handlers below must come after this call.
		MainController.getInstance().getHostPoolsCpuReservedChart().setData(pieChartCpuReservedData);
		MainController.getInstance().getHostPoolsRamReservedChart().setData(pieChartRamReservedData);
		// Slices are laid out counter-clockwise.
		MainController.getInstance().getHostPoolsCpuReservedChart().setClockwise(false);
		MainController.getInstance().getHostPoolsRamReservedChart().setClockwise(false);

		//Pie Chart
		for (Data item : pieChartCpuReservedData) {
			// Entering a slice runs MouseHoverAnimation with the chart it belongs to, and leaving
			// it runs MouseExitAnimation.
			item.getNode().setOnMouseEntered(new MouseHoverAnimation(item, MainController.getInstance().getHostPoolsCpuReservedChart()));
			item.getNode().setOnMouseExited(new MouseExitAnimation());
		}
		
		for (Data item : pieChartRamReservedData) {
			item.getNode().setOnMouseEntered(new MouseHoverAnimation(item, MainController.getInstance().getHostPoolsRamReservedChart()));
			item.getNode().setOnMouseExited(new MouseExitAnimation());
		}
		// The map is refilled with every remaining slice so the color pass and the hover
		// forwarding can find them by pool id. Slices valued exactly zero are then dropped from
		// the pie but stay in the map.
		for (Data data : pieChartCpuReservedData) {
			mapCpuReservedData.put(data.getName(), data);
		}
		for (Data data : mapCpuReservedData.values()) {
			if (data.getPieValue()==0) {
				pieChartCpuReservedData.remove(data);
			}
		}
		
		for (Data data : pieChartRamReservedData) {
			mapRamReservedData.put(data.getName(), data);
		}
		for (Data data : mapRamReservedData.values()) {
			if (data.getPieValue()==0) {
				pieChartRamReservedData.remove(data);
			}
		}
		//List

		MainController.getInstance().getHostPoolNameCol().setCellFactory(getHostPoolNameCellFactory());
		// The cell and row factories are set on every refresh. They read mapPoolHostColor and the
		// reservation maps when cells render or rows are hovered, so they see the values of the
		// latest refresh.
		table.setRowFactory(getHostPoolRowFactory());

		//Treemap colors

		int i=0;
		// Colors are reassigned from scratch. The index i runs over the panes in id order, and the
		// "Not Reserved" pane joins that order after the next loop.
		mapPoolHostColor.clear();
		// Pool panes are added to the slider in pool-id order.
		for (BorderPane elem : orderMap.values()) {

			elem.getStyleClass().add("hostPoolListItem");
			hostPoolVerticalSlider.addElement(elem);
		
		}
		ArrayList<HostPoolInfo> auxList = new ArrayList<HostPoolInfo>();
		// A one-element list reuses the pane-building pattern for the "Not Reserved" pane. Its
		// pane also goes into orderMap so the color pass covers it.
		auxList.add(auxNotReserved);
		for (HostPoolInfo poolItem : auxList) {
			BorderPane pane = new BorderPane();
			GridPane grid = new GridPane();
			pane.setMaxHeight(70);
			pane.setMinHeight(70);
			pane.setPrefHeight(70);
			grid.setHgap(10);
			grid.setVgap(10);
			grid.autosize();
			Label lblName = new Label(poolItem.getPool_id());
			pane.setTop(lblName);
			VBox leftBox = new VBox();
			VBox rightBox = new VBox();
			Label lblReservedCpu = new Label("CPUs");
			lblReservedCpu.getStyleClass().add("lblInfoTitle");
			Label lblReservedRam = new Label("RAM");
			lblReservedRam.getStyleClass().add("lblInfoTitle");
			Label reservedCpu;
			Label reservedRam;
				
				// Plain truncated counts, with no in-use part.
				reservedCpu = new Label(poolItem.getVcpus_reserved().longValue()+"");
				reservedRam = new Label(poolItem.getVram_reserved().longValue()+"");
			leftBox.getChildren().addAll(lblReservedCpu,reservedCpu);
			rightBox.getChildren().addAll(lblReservedRam,reservedRam);
			grid.addColumn(0, leftBox);
			grid.addColumn(1, rightBox);
			leftBox.setAlignment(Pos.CENTER_RIGHT);
			rightBox.setAlignment(Pos.CENTER_RIGHT);
			leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
			rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
			pane.setCenter(grid);
			pane.setUserData(poolItem);
			orderMap.put(poolItem.getPool_id(), pane);
				
			// Added after the pool panes, so it is always last in the slider, whatever its name
			// sorts to.
			pane.getStyleClass().add("hostPoolListItem");
			hostPoolVerticalSlider.addElement(pane);
		}

		// Colors follow TreeMap order over all panes, "Not Reserved" included, and String order
		// puts upper case first. For pools "alpha" and "beta", "Not Reserved" comes first (gray, i
		// = 0), then alpha takes palette entry 1 and beta entry 2. The palette index wraps with
		// modulo.
		for (BorderPane pane : orderMap.values()) {
			String rgbColor; // used for charts
			HostPoolInfo item = ((HostPoolInfo)pane.getUserData());
			// The id "Not Reserved" gets fixed gray and Constants.reservedFree gets fixed green;
			// other ids take the palette by position.
			if (item.getPool_id().equals("Not Reserved")) {
				rgbColor = GraphicUtils.fixedColors.get("gray");
			} else if (item.getPool_id().equals(Constants.reservedFree)) {
				
				rgbColor = GraphicUtils.fixedColors.get("green");
			} else {
				rgbColor = GraphicUtils.colors.get(i%GraphicUtils.colors.size());
				
			}
			// The same color goes to the CPU slice, the RAM slice, the color map read by the table
			// cells, and the pane's square, which ties the four views together.
			if (mapCpuReservedData.get(item.getPool_id())!=null) {
				Node n = mapCpuReservedData.get(item.getPool_id()).getNode();
				n.setStyle("-fx-pie-color: "+rgbColor+ ";");
			}
			
			if (mapRamReservedData.get(item.getPool_id())!=null) {
				Node n = mapRamReservedData.get(item.getPool_id()).getNode();
				n.setStyle("-fx-pie-color: "+rgbColor+ ";");
			}
			mapPoolHostColor.put(item.getPool_id(), rgbColor);
			i++;
			pane.setCursor(Cursor.HAND);
			// A 25-pixel square in the pool's color becomes the graphic of the pane's title label.
			Rectangle rec = new Rectangle(25,25);
			((Label)pane.getTop()).setGraphic(rec);
			rec.setStyle("-fx-fill: "+mapPoolHostColor.get(item.getPool_id())+ ";");
			// Title styles: reservedFree is bold italic, "Not Reserved" is light oblique and the
			// rest are normal, the same styles the table cells apply.
			if (item.getPool_id().equalsIgnoreCase(Constants.reservedFree)) {
				
				((Label)pane.getTop()).setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
			} else if (item.getPool_id().equalsIgnoreCase("Not Reserved")) {
				((Label)pane.getTop()).setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
			} else {
				
				((Label)pane.getTop()).setStyle("-fx-font-style: normal;-fx-font-weight:normal;");
			}
			// Entering a pane refires the same mouse event on the pool's two slice nodes so they
			// run their hover animation, and shows that pool's used and free amounts in the detail
			// charts. For reserved 8 and in use 3 the bars are 3 and 5. Panes whose id equals
			// Constants.notReserved leave the detail charts unchanged.
			pane.setOnMouseEntered(new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent mouseEvent) {
					HostPoolInfo item = ((HostPoolInfo)((BorderPane) mouseEvent.getSource()).getUserData());
					if (item!=null) {

						if (mapCpuReservedData.get(item.getPool_id())!=null) {
							MouseEvent.fireEvent(mapCpuReservedData.get(item.getPool_id()).getNode(), mouseEvent);
						}
						if (mapRamReservedData.get(item.getPool_id())!=null) {
							MouseEvent.fireEvent(mapRamReservedData.get(item.getPool_id()).getNode(), mouseEvent);
						}
						
						if (!item.getPool_id().equals(Constants.notReserved)){
							cpuHostPoolDetailBusy.setYValue(item.getVcpus_in_use().longValue());
							cpuHostPoolDetailFree.setYValue(item.getVcpus_reserved().longValue()-item.getVcpus_in_use().longValue());
							ramHostPoolDetailBusy.setYValue(item.getVram_in_use().longValue());
							ramHostPoolDetailFree.setYValue(item.getVram_reserved().longValue()-item.getVram_in_use().longValue());
							MainController.getInstance().getHostPoolCpuDetailChart().getYAxis().setAutoRanging(true);
							MainController.getInstance().getHostPoolRamDetailChart().getYAxis().setAutoRanging(true);
						}
					}
				}
			});
			
			// Leaving a pane forwards the exit event to the slices, zeroes the detail points and
			// turns their auto-ranging off again.
			pane.setOnMouseExited(new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent mouseEvent) {
					HostPoolInfo item = ((HostPoolInfo)((BorderPane) mouseEvent.getSource()).getUserData());
					if (item!=null) {

						if (mapCpuReservedData.get(item.getPool_id())!=null) {
							MouseEvent.fireEvent(mapCpuReservedData.get(item.getPool_id()).getNode(), mouseEvent);
						}
						if (mapRamReservedData.get(item.getPool_id())!=null) {
							MouseEvent.fireEvent(mapRamReservedData.get(item.getPool_id()).getNode(), mouseEvent);
						}
						
						if (!item.getPool_id().equals(Constants.notReserved)){
							cpuHostPoolDetailBusy.setYValue(0l);
							cpuHostPoolDetailFree.setYValue(0l);
							ramHostPoolDetailBusy.setYValue(0l);
							ramHostPoolDetailFree.setYValue(0l);
							MainController.getInstance().getHostPoolCpuDetailChart().getYAxis().setAutoRanging(false);
							MainController.getInstance().getHostPoolRamDetailChart().getYAxis().setAutoRanging(false);
						}
					}
				}
			});
			
		}
		// The saved sort is reapplied: the first sort column alone, with its old direction. Only
		// that one column is kept, even if the user had sorted by several.
		if (sortColumn!=null) {
			table.getSortOrder().clear();
			table.getSortOrder().add(sortColumn);
			sortColumn.setSortType(sortTypeColumn);
			sortColumn.setSortable(true);
		}
		
	}

	/**
	 * Refreshes the host guests tab: one table row per guest, plus reservedFree and "Not Reserved"
	 * rows. The CPU and RAM pies get one slice per guest, reservedFree = reserved - in use and
	 * "Not Reserved" = total - reserved. Stale slices are removed and zero slices dropped, as in
	 * showHostPools, and colors follow the table's item order.
	 */
	private void showHostGuests(HostInfo hostInfo) {
		TableView<HostGuestInfo> table=MainController.getInstance().getHostGuestTableView();
		TableColumn sortColumn=null;
		TableColumn.SortType sortTypeColumn=null;
		if (table.getSortOrder().size()>0) {
			sortColumn=(TableColumn) table.getSortOrder().get(0);
			sortTypeColumn=sortColumn.getSortType();
		}
		table.getItems().clear();
		Boolean found=false;
		// A snapshot of the current slices by name. Each name found in the new data is removed
		// from it, and the rest counts as stale.
		for (PieChart.Data data : pieChartGuestsCpuData) {
			mapGuestsHostCpuData.put(data.getName(),data);
		}
		for (PieChart.Data data : pieChartGuestsRamData) {
			mapGuestsHostRamData.put(data.getName(),data);
		}
		found=false;
		for (PieChart.Data data : pieChartGuestsCpuData) {
			if (data.getName().equalsIgnoreCase("Not Reserved")) {
				// With total 32, reserved 24 and in use 10, "Not Reserved" is 8 and the
				// reservedFree slice below is 14.
				data.setPieValue(hostInfo.getVcpus_total()-hostInfo.getVcpus_reserved());
				found=true;
				mapGuestsHostCpuData.remove(data.getName());
			}
		}
		if (!found) pieChartGuestsCpuData.add(new PieChart.Data("Not Reserved",hostInfo.getVcpus_total()-hostInfo.getVcpus_reserved()));
		found=false;
		for (PieChart.Data data : pieChartGuestsRamData) {
			if (data.getName().equalsIgnoreCase("Not Reserved")) {
				data.setPieValue(hostInfo.getVram_total()-hostInfo.getVram_reserved());
				found=true;
				mapGuestsHostRamData.remove(data.getName());
			}
		}
		if (!found) pieChartGuestsRamData.add(new PieChart.Data("Not Reserved", hostInfo.getVram_total()-hostInfo.getVram_reserved()));
		found=false;
		for (PieChart.Data data : pieChartGuestsCpuData) {
			if (data.getName().equalsIgnoreCase(Constants.reservedFree)) {
				data.setPieValue(hostInfo.getVcpus_reserved()-hostInfo.getVcpus_in_use());
				found=true;
				mapGuestsHostCpuData.remove(data.getName()); 
			}
		}
		if (!found) pieChartGuestsCpuData.add(new PieChart.Data(Constants.reservedFree,hostInfo.getVcpus_reserved()-hostInfo.getVcpus_in_use()));
		found=false;
		for (PieChart.Data data : pieChartGuestsRamData) {
			if (data.getName().equalsIgnoreCase(Constants.reservedFree)) {
				data.setPieValue(hostInfo.getVram_reserved()-hostInfo.getVram_in_use());
				found=true;
				mapGuestsHostRamData.remove(data.getName()); 
			}
		}
		if (!found) pieChartGuestsRamData.add(new PieChart.Data(Constants.reservedFree, hostInfo.getVram_reserved()-hostInfo.getVram_in_use()));
		// Each guest's slices are sized by its vCPUs and vRAM. A guest whose id differs only in
		// case from an existing slice reuses that slice.
		for (HostGuestInfo hostGuestInfo : hostInfo.getGuests_info()) {
			table.getItems().add(hostGuestInfo);
			found=false;
			for (PieChart.Data data : pieChartGuestsCpuData) {
				if (data.getName().equalsIgnoreCase(hostGuestInfo.getGuest_id())) {
					data.setPieValue(hostGuestInfo.getVcpus());
					found=true;
					mapGuestsHostCpuData.remove(data.getName());
				}
			}
			if (!found) pieChartGuestsCpuData.add(new PieChart.Data(hostGuestInfo.getGuest_id(),hostGuestInfo.getVcpus()));
			found=false;
			for (PieChart.Data data : pieChartGuestsRamData) {
				if (data.getName().equalsIgnoreCase(hostGuestInfo.getGuest_id())) {
					data.setPieValue(hostGuestInfo.getVram());
					found=true;
					mapGuestsHostRamData.remove(data.getName());
				}
			}
			if (!found) pieChartGuestsRamData.add(new PieChart.Data(hostGuestInfo.getGuest_id(),hostGuestInfo.getVram()));
		}
		// Two synthetic rows follow the guests. Their ids match the slice names, so row hover and
		// cell colors find them.
		HostGuestInfo aux2=new HostGuestInfo();
		aux2.setGuest_id(Constants.reservedFree);
		aux2.setVcpus(hostInfo.getVcpus_reserved()-hostInfo.getVcpus_in_use());
		aux2.setVram(hostInfo.getVram_reserved()-hostInfo.getVram_in_use());
		table.getItems().add(aux2);
		aux2=new HostGuestInfo();
		aux2.setGuest_id("Not Reserved");
		aux2.setVcpus(hostInfo.getVcpus_total()-hostInfo.getVcpus_reserved());
		aux2.setVram(hostInfo.getVram_total()-hostInfo.getVram_reserved());
		table.getItems().add(aux2);
		//Erase not existent ones.
		for (PieChart.Data data : mapGuestsHostCpuData.values()) {
			// Slices not matched by this refresh leave the pies.
			pieChartGuestsCpuData.remove(data);
		}
		for (PieChart.Data data : mapGuestsHostRamData.values()) {
			pieChartGuestsRamData.remove(data);
		}

		// Hover handlers need slice nodes, which exist only after setData puts the lists in the
		// charts.
		MainController.getInstance().getHostGuestsCpuChart().setData(pieChartGuestsCpuData);
		MainController.getInstance().getHostGuestsRamChart().setData(pieChartGuestsRamData);
		MainController.getInstance().getHostGuestsRamChart().setClockwise(false);
		MainController.getInstance().getHostGuestsCpuChart().setClockwise(false);
		for (PieChart.Data data : pieChartGuestsCpuData) {
			data.getNode().setOnMouseEntered(new MouseHoverAnimation(data,MainController.getInstance().getHostGuestsCpuChart()));
			data.getNode().setOnMouseExited(new MouseExitAnimation());
		}
		for (PieChart.Data data : pieChartGuestsRamData) {
			data.getNode().setOnMouseEntered(new MouseHoverAnimation(data,MainController.getInstance().getHostGuestsRamChart()));
			data.getNode().setOnMouseExited(new MouseExitAnimation());
		}
		
		//remove 0 values
		for (PieChart.Data data : pieChartGuestsCpuData) {
			// The maps are refilled after the hover setup. Slices with a value of exactly zero are
			// then removed from the pies but kept in the maps.
			mapGuestsHostCpuData.put(data.getName(),data);
		}
		for (PieChart.Data data : mapGuestsHostCpuData.values()) {
			if(data.getPieValue()==0) pieChartGuestsCpuData.remove(data);
		}
		for (PieChart.Data data : pieChartGuestsRamData) {
			mapGuestsHostRamData.put(data.getName(),data);
		}
		for (PieChart.Data data : mapGuestsHostRamData.values()) {
			if(data.getPieValue()==0) pieChartGuestsRamData.remove(data);
		}

		// Row hover forwards events to both slices by guest id, so each row's id must be a key in
		// both maps.
		table.setRowFactory(this.getHostGuestRowFactory());
		MainController.getInstance().getHostGuestNameCol().setCellFactory(this.getHostGuestNameCellFactory());

		// Colors go by position in the table's item list at this point: guests take palette
		// entries by position, reservedFree is green and "Not Reserved" is gray. The same color is
		// written to both slices and to mapGuestsHostColor for the name cells.
		int i=0;
		String rgbColor="";
		mapGuestsHostColor.clear();
		for (HostGuestInfo item : table.getItems()) {
			if (item.getGuest_id().equals(Constants.reservedFree)) rgbColor=GraphicUtils.fixedColors.get("green");
			else if (item.getGuest_id().equals("Not Reserved")) rgbColor=GraphicUtils.fixedColors.get("gray");
			else rgbColor = GraphicUtils.colors.get(i % GraphicUtils.colors.size());
			if (mapGuestsHostCpuData.get(item.getGuest_id()) !=null) {
				Node node = mapGuestsHostCpuData.get(item.getGuest_id()).getNode();
				node.setStyle("-fx-pie-color: "+rgbColor + ";");
			}
			if (mapGuestsHostRamData.get(item.getGuest_id()) !=null) {
				Node node = mapGuestsHostRamData.get(item.getGuest_id()).getNode();
				node.setStyle("-fx-pie-color: "+rgbColor + ";");
			}
			mapGuestsHostColor.put(item.getGuest_id(), rgbColor);
			i++;
		}
	
		if (sortColumn!=null) {
			table.getSortOrder().clear();
			table.getSortOrder().add(sortColumn);
			sortColumn.setSortType(sortTypeColumn);
			sortColumn.setSortable(true);
		}

	}
	
	
	/***********************************************************************HostNetworkTab**************************************************************************************/
	
	private void showHostNetwork(HostInfo hostInfo) {
		// Rebuilds the four host network sliders (physical, bridge, bonding and VLAN) with one
		// 200-pixel card per interface. Each list is collected in one TreeMap keyed by interface
		// name, so cards appear in name order and a repeated name keeps only the last card. The
		// map is cleared between lists.
		HorizontalSlider hostNetworkPhysicalSlider=MainController.getInstance().getHostNetworkPhysicalSlider();
		HorizontalSlider hostNetworkVlanSlider=MainController.getInstance().getHostNetworkVlanSlider();
		HorizontalSlider hostNetworkBondingSlider=MainController.getInstance().getHostNetworkBondingSlider();
		HorizontalSlider hostNetworkBridgeSlider=MainController.getInstance().getHostNetworkBridgeSlider();
		
		Map<String, VBox> networkMap=new TreeMap<String,VBox>();
		
		
		//Physical Network
		hostNetworkPhysicalSlider.setElementWidth(200);
		hostNetworkPhysicalSlider.clearElements();
		hostNetworkPhysicalSlider.resetView(); 
		networkMap.clear();
		
		// Physical cards show interface, address, netmask, gateway and hardware address, each
		// taken straight from the bean.
		for (PhysicalIfaceInfo network : hostInfo.getPhys_iface_list()) {
			VBox vbox=new VBox();
			Label label=new Label("Iface");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getIface()));
			label=new Label("IP Address");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getAddress()));
			label=new Label("Netmask");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getNetmask()));
			label=new Label("Gateway");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getGateway()));
			label=new Label("HW Address");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getHwaddr()));
			vbox.setMaxWidth(200);
			vbox.setMinWidth(200);
			vbox.setPadding(new Insets(5,5,5,5));
			networkMap.put(network.getIface(),vbox);
		}
		
		for (VBox box : networkMap.values()) {
			box.getStyleClass().add("hostNetworkListItem");
			hostNetworkPhysicalSlider.addElement(box);
		}

		//Bridge Network
		hostNetworkBridgeSlider.setElementWidth(200);
		hostNetworkBridgeSlider.clearElements();
		hostNetworkBridgeSlider.resetView(); 
		networkMap.clear();

		// Bridge cards show the slave list, printed with toString(), in place of the hardware
		// address.
		for (BridgeIfaceInfo network : hostInfo.getBridge_iface_list()) {
			VBox vbox=new VBox();
			Label label=new Label("Iface");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getIface()));
			label=new Label("IP Address");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getAddress()));
			label=new Label("Netmask");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getNetmask()));
			label=new Label("Gateway");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getGateway()));
			label=new Label("Slave List");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getSlave_list().toString()));
			vbox.setMaxWidth(200);
			vbox.setMinWidth(200);
			vbox.setPadding(new Insets(5,5,5,5));
			networkMap.put(network.getIface(),vbox);
		}
		
		for (VBox box : networkMap.values()) {
			box.getStyleClass().add("hostNetworkListItem");
			hostNetworkBridgeSlider.addElement(box);
		}

		//Bonding Network
		hostNetworkBondingSlider.setElementWidth(200);
		hostNetworkBondingSlider.clearElements();
		hostNetworkBondingSlider.resetView(); 
		networkMap.clear();

		// Bonding cards carry the same fields as bridge cards.
		for (BondingIfaceInfo network : hostInfo.getBonding_iface_list()) {
			VBox vbox=new VBox();
			Label label=new Label("Iface");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getIface()));
			label=new Label("IP Address");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getAddress()));
			label=new Label("Netmask");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getNetmask()));
			label=new Label("Gateway");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getGateway()));
			label=new Label("Slave List");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getSlave_list().toString()));
			vbox.setMaxWidth(200);
			vbox.setMinWidth(200);
			vbox.setPadding(new Insets(5,5,5,5));
			networkMap.put(network.getIface(),vbox);
		}
		
		for (VBox box : networkMap.values()) {
			box.getStyleClass().add("hostNetworkListItem");
			hostNetworkBondingSlider.addElement(box);
		}

		//VLAN Network
		hostNetworkVlanSlider.setElementWidth(200);
		hostNetworkVlanSlider.clearElements();
		hostNetworkVlanSlider.resetView(); 
		networkMap.clear();

		// VLAN cards end with the VLAN value in place of a slave list.
		for (VlanIfaceInfo network : hostInfo.getVlan_iface_list()) {
			VBox vbox=new VBox();
			Label label=new Label("Iface");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getIface()));
			label=new Label("IP Address");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getAddress()));
			label=new Label("Netmask");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getNetmask()));
			label=new Label("Gateway");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getGateway()));
			label=new Label("Vlan");
			label.getStyleClass().add("lblInfoTitle");
			vbox.getChildren().add(label);
			vbox.getChildren().add(new Label(network.getVlan()));
			vbox.setMaxWidth(200);
			vbox.setMinWidth(200);
			vbox.setPadding(new Insets(5,5,5,5));
			networkMap.put(network.getIface(),vbox);
		}
		
		for (VBox box : networkMap.values()) {
			box.getStyleClass().add("hostNetworkListItem");
			hostNetworkVlanSlider.addElement(box);
		}

	}
	/***********************************************************************HostNetworkTab**************************************************************************************/

	// ----------------------------------------------
    // POOL INFO
    // ----------------------------------------------

	private void showPoolInfo(Pool pool, Long threadId) {
		
        // The fetch of PoolInfo runs on the worker. The queued task then fills the pool chart
        // points, labels and buttons, and calls showPoolResources for the resources tabs.
        try {
			PoolInfo poolInfo = DataWarehouse.getInstance().getPoolInfoFromManager(pool);
        
			// The pool goes on the POOL_INFO tab only after a successful fetch, so on failure the
			// tab keeps the previous pool.
			poolTabs.get("POOL_INFO").setUserData(pool);
			Platform.runLater(new Runnable() {
                @Override public void run() {
                	// Is this thread launched one?
                    if (!threadId.equals(lastThreadId)) return;
                	
        			// Each category shows only its own values: Required holds the required amount,
        			// Present holds the present amount, and Used/Free stacks present - free and
        			// free. For required 16, present 12 and free 5 the bars are 16, 12 and 7 + 5 =
        			// 12.
        			cpuPoolRequired.setYValue(poolInfo.getRequired_vcpus());
        			cpuPoolPresent.setYValue(0l);
        			cpuPoolBusy.setYValue(0l);
        			cpuPoolFree.setYValue(0l);
        			
        			cpuPoolRequired1.setYValue(0l);
        			cpuPoolPresent1.setYValue(poolInfo.getVcpus_present());
        			cpuPoolBusy1.setYValue(0l);
        			cpuPoolFree1.setYValue(0l);

        			cpuPoolRequired2.setYValue(0l);
        			cpuPoolPresent2.setYValue(0l);
        			cpuPoolBusy2.setYValue(poolInfo.getVcpus_present()-poolInfo.getVcpus_free());
        			cpuPoolFree2.setYValue(poolInfo.getVcpus_free());
                	
        			// RAM uses the same three-category layout.
        			ramPoolRequired.setYValue(poolInfo.getRequired_vram());
        			ramPoolPresent.setYValue(0l);
        			ramPoolBusy.setYValue(0l);
        			ramPoolFree.setYValue(0l);
        			
        			ramPoolRequired1.setYValue(0l);
        			ramPoolPresent1.setYValue(poolInfo.getVram_present());
        			ramPoolBusy1.setYValue(0l);
        			ramPoolFree1.setYValue(0l);

        			ramPoolRequired2.setYValue(0l);
        			ramPoolPresent2.setYValue(0l);
        			ramPoolBusy2.setYValue(poolInfo.getVram_present()-poolInfo.getVram_free());
        			ramPoolFree2.setYValue(poolInfo.getVram_free());
        			
        			MainController.getInstance().getPoolInfoCpuChart().getYAxis().setAutoRanging(true);
        			MainController.getInstance().getPoolInfoRamChart().getYAxis().setAutoRanging(true);
        			
        			// Numbers are printed with toString(), and RAM values get " GB", so 64 shows
        			// "64 GB".
        			Map<String, Label> poolInfoLabels = MainController.getInstance().getPoolInfoLabels();
        			poolInfoLabels.get("lblPoolInfoName").setText(poolInfo.getPool_id().trim());
        			poolInfoLabels.get("labelInfoPoolName").setText(poolInfo.getPool_id().trim());
        			poolInfoLabels.get("lblPoolInfoState").setText(poolInfo.getState().toString());
        			poolInfoLabels.get("lblPoolInfoRequiredVcpus").setText(poolInfo.getRequired_vcpus().toString().trim());
        			poolInfoLabels.get("lblPoolInfoPresentVcpus").setText(poolInfo.getVcpus_present().toString().trim());
        			poolInfoLabels.get("lblPoolInfoFreeVcpus").setText(poolInfo.getVcpus_free().toString().trim());
        			poolInfoLabels.get("lblPoolInfoRequiredVram").setText(poolInfo.getRequired_vram().toString().trim() + " GB");
        			poolInfoLabels.get("lblPoolInfoPresentVram").setText(poolInfo.getVram_present().toString().trim() + " GB");
        			poolInfoLabels.get("lblPoolInfoFreeVram").setText(poolInfo.getVram_free().toString().trim() + " GB");
        			poolInfoLabels.get("lblPoolInfoHostList").setText(poolInfo.getHost_list().toString());
        			poolInfoLabels.get("lblPoolInfoPriority").setText(poolInfo.getPriority().toString());
        			poolInfoLabels.get("lblPoolInfoRamGranularity").setText(poolInfo.getGranularity_vram().toString());
        			poolInfoLabels.get("lblPoolInfoCpuGranularity").setText(poolInfo.getGranularity_vcpus().toString());
        			
        	        // Enable is usable only for an inactive pool, and Disable only for an active
        	        // pool or one in warning. The status comes from the tree's Pool object.
        	        if ( !pool.getStatus().equals(PoolStatus.inactive)) {
            	        MainController.getInstance().getBtnPoolInfoEnable().setDisable(true);
        	        } else {
            	        MainController.getInstance().getBtnPoolInfoEnable().setDisable(false);
        	        }
            		
        	        if ( !pool.getStatus().equals(PoolStatus.active) && !pool.getStatus().equals(PoolStatus.warning)) {
            	        MainController.getInstance().getBtnPoolInfoDisable().setDisable(true);
        	        } else {
            	        MainController.getInstance().getBtnPoolInfoDisable().setDisable(false);
        	        }

        	        // Called from inside the task, so the resources tabs are filled on the FX
        	        // thread and only when this request is still the latest.
        	        showPoolResources(poolInfo);
        	        
                }
            });
            
		} catch (SeldenorException ex) {
			// A failed fetch queues nothing; the finally block still hides the overlay for the
			// latest request.
			log.error("Error getting pool info from manager ", ex);
		} finally {
			// Is this thread launched one?
			if (threadId.equals(lastThreadId)) {
				// Posted after the update task, so the overlay is hidden once the pool data is in
				// place.
				Platform.runLater(new Runnable() {
					@Override public void run() {
						
						// Show tabs 
						MainController.getInstance().getLoadingPane().setVisible(false);
			        	MainController.getInstance().getTabPane().setOpacity(1.0);
					}
				});
			}
		}
	}
	
	/**
	 * Fills the pool resources tabs on the FX thread. The guests table gets one row per guest plus
	 * "Free" and, when something is missing, "Not Present"; then come the CPU and RAM pies, the
	 * hosts table, the hosts slider and the per-host bar charts. Slices are kept across refreshes
	 * by name and removed when stale or not positive, and colors follow table order.
	 */
	private void showPoolResources(PoolInfo poolInfo) {
		TableView<PoolGuestInfo> table = MainController.getInstance().getPoolResourcesGuestTable();
		
		// Sort column
        TableColumn sortColumn 				= null;
        TableColumn.SortType sortTypeColumn = null;
         
        // The sort state of both tables is saved before they are cleared and reapplied after they
        // are refilled.
        if (table.getSortOrder().size() > 0) {
	        sortColumn 		= (TableColumn) table.getSortOrder().get(0);
	        sortTypeColumn 	= sortColumn.getSortType();
        }                            
    	table.getItems().clear();

    	// Hosts
    	TableView<PoolHostInfo>	tableHost = MainController.getInstance().getPoolResourcesHostTable();
		
		// Sort column
        TableColumn sortColumnHost					= null;
        TableColumn.SortType sortTypeColumnHost 	= null;
         
        if (tableHost.getSortOrder().size() > 0) {
	        sortColumnHost 		= (TableColumn) tableHost.getSortOrder().get(0);
	        sortTypeColumnHost 	= sortColumnHost.getSortType();
        }                            
        tableHost.getItems().clear();
        
        Boolean found = false;
        
        // Save current chart data before updating it
        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
        	// A snapshot of the current slices by name, for the stale-slice pass.
        	mapGuestsPoolCpuData.put(data.getName(), data);
        }
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
        	mapGuestsPoolRamData.put(data.getName(), data);
        }
        
        //CPU chart
        found = false;
        // An existing "Free" slice is reused, so its node and color survive refreshes.
        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
        	if (data.getName().equalsIgnoreCase("Free")) {
        		data.setPieValue(poolInfo.getVcpus_free());
        		found=true;
        		mapGuestsPoolCpuData.remove(data.getName());
        	}
        }
        if (!found) pieChartPoolGuestsCpuData.add(new PieChart.Data("Free", poolInfo.getVcpus_free()));
        
        found = false;
        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
        	if (data.getName().equalsIgnoreCase("Not Present")) {
        		// The "Not Present" value is required minus present. For example, 8 required and 6
        		// present gives 2. It can be zero or negative; such slices are removed further
        		// down.
        		data.setPieValue((poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present()));
        		found=true;
        		mapGuestsPoolCpuData.remove(data.getName());
        	}
        }
        if (!found) pieChartPoolGuestsCpuData.add(new PieChart.Data("Not Present", (poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present())));
        
        //RAM chart
        found = false;
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
        	if (data.getName().equalsIgnoreCase("Free")) {
        		data.setPieValue(poolInfo.getVram_free());
        		found=true;
        		mapGuestsPoolRamData.remove(data.getName());
        	}
        }
        if (!found) pieChartPoolGuestsRamData.add(new PieChart.Data("Free", poolInfo.getVram_free()));
        
        found = false;
        found = false;
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
        	if (data.getName().equalsIgnoreCase("Not Present")) {
        		data.setPieValue((poolInfo.getRequired_vram()-poolInfo.getVram_present()));
        		found=true;
        		mapGuestsPoolRamData.remove(data.getName());
        	}
        }
        if (!found) pieChartPoolGuestsRamData.add(new PieChart.Data("Not Present", (poolInfo.getRequired_vram()-poolInfo.getVram_present())));
		
		// Add rows
		for (PoolGuestInfo poolGuestInfo: poolInfo.getResources_guests()) {
			// Guests are added to the table in server order, and each one gets or creates its
			// slices, matched ignoring case.
			table.getItems().add(poolGuestInfo);
			
			//Update pie charts
			found = false;
	        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
	        	if (data.getName().equalsIgnoreCase(poolGuestInfo.getGuest_id())) {
	        		data.setPieValue(poolGuestInfo.getVcpus());
	        		found=true;
	        		mapGuestsPoolCpuData.remove(data.getName());
	        	}
	        }
	        if (!found) pieChartPoolGuestsCpuData.add(new PieChart.Data(poolGuestInfo.getGuest_id(), poolGuestInfo.getVcpus()));

	        found = false;
	        for (PieChart.Data data : pieChartPoolGuestsRamData) {
	        	if (data.getName().equalsIgnoreCase(poolGuestInfo.getGuest_id())) {
	        		data.setPieValue(poolGuestInfo.getVram());
	        		found=true;
	        		mapGuestsPoolRamData.remove(data.getName());
	        	}
	        }
	        if (!found) pieChartPoolGuestsRamData.add(new PieChart.Data(poolGuestInfo.getGuest_id(), poolGuestInfo.getVram()));
		}
        
        // Add free row
		PoolGuestInfo aux = new PoolGuestInfo();
		// The "Free" row is always added, even when free is zero; a slice at zero is then dropped
		// from the pies by the non-positive pass below.
		aux.setGuest_id("Free");
		aux.setVcpus(poolInfo.getVcpus_free());
		aux.setVram(poolInfo.getVram_free());
        table.getItems().add(aux);
        
        // Add not present row
        if ( (poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present())>0 || (poolInfo.getRequired_vram()-poolInfo.getVram_present())>0 ) {
			// The "Not Present" row appears when CPU or RAM is short. With required 8 and 16
			// against present 8 and 12, only RAM is short, and the row shows 0 CPUs and 4 RAM.
			aux = new PoolGuestInfo();
			aux.setGuest_id("Not Present");
			aux.setVcpus(poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present());
			aux.setVram(poolInfo.getRequired_vram()-poolInfo.getVram_present());
	        table.getItems().add(aux);
        }
        
        //Remove unused elements
        for (PieChart.Data data : mapGuestsPoolCpuData.values()) {
            // Slices not matched by this refresh are removed.
            pieChartPoolGuestsCpuData.remove(data);
        }
        for (PieChart.Data data : mapGuestsPoolRamData.values()) {
            pieChartPoolGuestsRamData.remove(data);
        }
        
        //Update pie charts
    	MainController.getInstance().getPoolResourcesCpuPieChart().setData(pieChartPoolGuestsCpuData);
    	MainController.getInstance().getPoolResourcesRamPieChart().setData(pieChartPoolGuestsRamData);
    	
        // Compose in reverse clockwise
    	MainController.getInstance().getPoolResourcesRamPieChart().setClockwise(false);
    	MainController.getInstance().getPoolResourcesCpuPieChart().setClockwise(false);
    	
        // Add expand data on hover
        for (final PieChart.Data data : pieChartPoolGuestsCpuData) {
            // Hover handlers need slice nodes, which exist once the lists are in the charts.
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getPoolResourcesCpuPieChart()));
            data.getNode().setOnMouseExited (new MouseExitAnimation ());
        	
        }
        for (final PieChart.Data data : pieChartPoolGuestsRamData) {
            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getPoolResourcesRamPieChart()));
            data.getNode().setOnMouseExited (new MouseExitAnimation ());
        	
        }
        
        // Refresh pie charts map
        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
        	mapGuestsPoolCpuData.put(data.getName(), data);
        }
        // Remove elements with 0 or negative value
        for (PieChart.Data data : mapGuestsPoolCpuData.values()) {
        	// Unlike the host pies, negative values are dropped here too, so with required 8 and
        	// present 10 there is no "Not Present" slice.
        	if (data.getPieValue()<=0) {
				pieChartPoolGuestsCpuData.remove(data);
			}
        }
        // Refresh pie charts map
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
        	mapGuestsPoolRamData.put(data.getName(), data);
        }
        // Remove elements with 0 or negative value
        for (PieChart.Data data : mapGuestsPoolRamData.values()) {
        	if (data.getPieValue()<=0) {
				pieChartPoolGuestsRamData.remove(data);
			}
        }
        
        table.setRowFactory(getPoolGuestRowFactory());
        
        //Add same color for same guests
        String rgbColor = null;
        // The palette index is the row position in the table items, so a guest's color depends on
        // its place among the rows. "Free" is fixed green and "Not Present" fixed gray.
        int i = 0;
        mapGuestsPoolColor.clear();
        for (PoolGuestInfo item : table.getItems()) {
			if (item.getGuest_id().equals("Free")) {
				rgbColor = GraphicUtils.fixedColors.get("green");
			} else if (item.getGuest_id().equals("Not Present")) {
				rgbColor = GraphicUtils.fixedColors.get("gray");
			} else {
				rgbColor = GraphicUtils.colors.get(i%GraphicUtils.colors.size());
			}
            if (mapGuestsPoolCpuData.get(item.getGuest_id())!=null) {
            	Node node = mapGuestsPoolCpuData.get(item.getGuest_id()).getNode();
            	node.setStyle("-fx-pie-color: "+rgbColor+";");
            }
            if (mapGuestsPoolRamData.get(item.getGuest_id())!=null) {
            	Node node = mapGuestsPoolRamData.get(item.getGuest_id()).getNode();
            	node.setStyle("-fx-pie-color: "+rgbColor+";");
            }
            mapGuestsPoolColor.put(item.getGuest_id(), rgbColor);
        	i++;
		}

        // The name column's cells read mapGuestsPoolColor, which was just filled above, to color
        // each square.
        MainController.getInstance().getPoolNameCol().setCellFactory(getPoolGuestNameCellFactory());
        
        // Column order restoring 
    	if (sortColumn!=null) {
            table.getSortOrder().clear();
            table.getSortOrder().add(sortColumn);
            sortColumn.setSortType(sortTypeColumn);
            sortColumn.setSortable(true);
    	}
    	
    	//Add hosts
    	tableHost.getItems().addAll(poolInfo.getResources_hosts());
    	
        // Column order restoring 
    	if (sortColumnHost!=null) {
    		tableHost.getSortOrder().clear();
    		tableHost.getSortOrder().add(sortColumnHost);
            sortColumnHost.setSortType(sortTypeColumnHost);
            sortColumnHost.setSortable(true);
    	}
    	
    	//Add vertical slider hosts value
    	loadPoolHostVerticalSlider(poolInfo);
    	//Add charts for hosts
    	loadPoolHostCharts(poolInfo);
		
	}

	// Pool Hosts

	/**
	 * Load Pool Host list
	 * @param poolInfo
	 */
	private void loadPoolHostVerticalSlider(PoolInfo poolInfo) {
		// The pool hosts slider is reset to 70-pixel panes before it is refilled.
		poolHostVerticalSlider.setElementHeigth(70.0);
		poolHostVerticalSlider.clearElements();
		poolHostVerticalSlider.resetView();
		
		// Generate each list element
		Map<String, BorderPane> orderMap = new TreeMap<>();
		for (PoolHostInfo poolHostInfo : poolInfo.getResources_hosts()) {
			// Hosts with no CPU and no RAM (both totals at most zero) are left out; a host with
			// either resource gets a pane.
			if (!(poolHostInfo.getVcpus_total() <= 0 && poolHostInfo.getVram_total() <= 0)) {
				// Element
				BorderPane pane = new BorderPane();
				GridPane grid = new GridPane();
				pane.setMaxHeight(70);
				pane.setMinHeight(70);
				pane.setPrefHeight(70);
				grid.setHgap(10);
		        grid.setVgap(10);
		        grid.autosize();
		        
				// Hostname
				Label lblName = new Label(poolHostInfo.getHost_id()+"\nIn Use/Reserved");
				pane.setTop(lblName);
				
				// Details
				VBox leftBox = new VBox();
				VBox rightBox = new VBox();
				
				Label lblReservedCpu = new Label("CPUs");
				lblReservedCpu.getStyleClass().add("lblInfoTitle");
				Label lblReservedRam = new Label("RAM");
				lblReservedRam.getStyleClass().add("lblInfoTitle");
				
				// The text is used / total, where used = total - free: total 16 and free 4 show
				// "12 / 16". The subtraction happens first because + and - are evaluated left to
				// right.
				Label reservedCpu = new Label(poolHostInfo.getVcpus_total()-poolHostInfo.getVcpus_free()+" / "+poolHostInfo.getVcpus_total());
				Label reservedRam = new Label(poolHostInfo.getVram_total()-poolHostInfo.getVram_free()+" / "+poolHostInfo.getVram_total());
				
				leftBox.getChildren().addAll(lblReservedCpu, reservedCpu);
				rightBox.getChildren().addAll(lblReservedRam, reservedRam);
				
				grid.addColumn(0, leftBox);
				grid.addColumn(1, rightBox);
				leftBox.setAlignment(Pos.CENTER_RIGHT);
				rightBox.setAlignment(Pos.CENTER_RIGHT);
				
				leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
				rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
				
				pane.setCenter(grid);
				pane.setUserData(poolHostInfo);
				// Keyed by host id, so panes appear in id order, and a repeated id keeps the last
				// pane.
				orderMap.put(poolHostInfo.getHost_id(), pane);
			}
		}
		
		// Add each sorted element to the Slider Panel
		for (BorderPane box : orderMap.values()) {
			box.getStyleClass().add("poolHostListItem");
			poolHostVerticalSlider.addElement(box);
		}
		
		// Not present resources
		if ((poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present() > 0) || (poolInfo.getRequired_vram()-poolInfo.getVram_present() > 0)) {
			// Element
			BorderPane pane = new BorderPane();
			// The "Not Present" pane appears when required exceeds present for CPU or RAM. Its
			// count for the other resource can be zero or negative: 2 CPUs short with 4 GB of RAM
			// more than required shows 2 and -4.
			GridPane grid = new GridPane();
			pane.setMaxHeight(70);
			pane.setMinHeight(70);
			pane.setPrefHeight(70);
			grid.setHgap(10);
	        grid.setVgap(10);
	        grid.autosize();
	        
			// Title
			Label lblName = new Label("Not Present");
			pane.setTop(lblName);
			
			// Details
			VBox leftBox = new VBox();
			VBox rightBox = new VBox();
			
			Label lblReservedCpu = new Label("CPUs");
			lblReservedCpu.getStyleClass().add("lblInfoTitle");
			Label lblReservedRam = new Label("RAM");
			lblReservedRam.getStyleClass().add("lblInfoTitle");
			
			Label reservedCpu = new Label(poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present()+"");
			Label reservedRam = new Label(poolInfo.getRequired_vram()-poolInfo.getVram_present()+"");
			
			leftBox.getChildren().addAll(lblReservedCpu, reservedCpu);
			rightBox.getChildren().addAll(lblReservedRam, reservedRam);
			
			grid.addColumn(0, leftBox);
			grid.addColumn(1, rightBox);
			leftBox.setAlignment(Pos.CENTER_RIGHT);
			rightBox.setAlignment(Pos.CENTER_RIGHT);
			
			leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
			rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
			
			pane.setCenter(grid);
			// This pane's user data is the PoolInfo, not a PoolHostInfo, so code that reads user
			// data from these panes must expect both types.
			pane.setUserData(poolInfo);
			pane.getStyleClass().add("poolHostListItem");
			poolHostVerticalSlider.addElement(pane);
		}
	}
	
	/**
	 * Load Pool host charts
	 * @param poolInfo
	 */
	private void loadPoolHostCharts(PoolInfo poolInfo) {
		// These are horizontal stacked bars: hosts are categories on the Y axis, so the "x" names
		// here refer to that category axis. Each call builds new series with one category per host
		// that has the resource, plus a "Not Present" category when something is missing.
		CategoryAxis xCpuAxis = (CategoryAxis)MainController.getInstance().getPoolHostCpuChart().getYAxis();
		CategoryAxis xRamAxis = (CategoryAxis)MainController.getInstance().getPoolHostRamChart().getYAxis();
		
		// Clean data
		xCpuAxis.getCategories().clear();
		xRamAxis.getCategories().clear();
		// New series objects are built on each call. They replace the fields and then the charts'
		// data, so the old points and their nodes are discarded together.
		poolHostUsedCpuSeries = new XYChart.Series<Long, String>();
		poolHostFreeCpuSeries = new XYChart.Series<Long, String>();
		poolHostNotPresentCpuSeries = new XYChart.Series<Long, String>();
		
		poolHostUsedRamSeries  = new XYChart.Series<Long, String>();
		poolHostFreeRamSeries  = new XYChart.Series<Long, String>();
		poolHostNotPresentRamSeries  = new XYChart.Series<Long, String>();
		
		// Series name
		poolHostUsedCpuSeries.setName("Used");
		poolHostFreeCpuSeries.setName("Free");
		poolHostNotPresentCpuSeries.setName("Not Present");
		
		poolHostUsedRamSeries.setName("Used");
		poolHostFreeRamSeries.setName("Free");
		poolHostNotPresentRamSeries.setName("Not Present");
		
		// Chart data
		for(PoolHostInfo poolHostInfo : poolInfo.getResources_hosts()) {
			// For each host with vcpus_total above zero, used and free stack on its category. RAM
			// is checked separately, so a host can appear on one chart only.
			String host = poolHostInfo.getHost_id();
			
			// CPUs
			if (poolHostInfo.getVcpus_total() > 0) {
				xCpuAxis.getCategories().add(host);
				
				// Used = total - free: total 16 and free 4 give a used bar of 12 and a free bar of
				// 4.
				XYChart.Data<Long, String> data = new XYChart.Data<>(poolHostInfo.getVcpus_total()-poolHostInfo.getVcpus_free(), host);
				poolHostUsedCpuMap.put(host, data);
		        poolHostUsedCpuSeries.getData().add(data);
		        
		        data = new XYChart.Data<>(poolHostInfo.getVcpus_free(), host);
		        poolHostFreeCpuMap.put(host, data);
		        poolHostFreeCpuSeries.getData().add(data);
			}
			
			// RAM
			if (poolHostInfo.getVram_total() > 0) {
				xRamAxis.getCategories().add(host);
				
				XYChart.Data<Long, String> data = new XYChart.Data<>(poolHostInfo.getVram_total()-poolHostInfo.getVram_free(), host);
				poolHostUsedRamMap.put(host, data);
		        poolHostUsedRamSeries.getData().add(data);
		        
		        data = new XYChart.Data<>(poolHostInfo.getVram_free(), host);
		        poolHostFreeRamMap.put(host, data);
		        poolHostFreeRamSeries.getData().add(data);
			}
		}
		
		// Not present resources
		// CPUs
		if (poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present() > 0) {
			// The shortfall gets its own category, after all hosts: required 16 and present 12
			// give a bar of 4.
			xCpuAxis.getCategories().add("Not Present");
			
			XYChart.Data<Long, String> data = new XYChart.Data<>(poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present(), "Not Present");
			poolHostNotPresentCpuMap.put("Not Present", data);
	        poolHostNotPresentCpuSeries.getData().add(data);
		}
		
		// RAM
		if (poolInfo.getRequired_vram()-poolInfo.getVram_present() > 0) {
			xRamAxis.getCategories().add("Not Present");
			
			XYChart.Data<Long, String> data = new XYChart.Data<>(poolInfo.getRequired_vram()-poolInfo.getVram_present(), "Not Present");
			poolHostNotPresentRamMap.put("Not Present", data);
	        poolHostNotPresentRamSeries.getData().add(data);
		}
		
		// Charts
		((ValueAxis)MainController.getInstance().getPoolHostCpuChart().getXAxis()).setUpperBound(poolInfo.getRequired_vcpus().longValue());
		((ValueAxis)MainController.getInstance().getPoolHostRamChart().getXAxis()).setUpperBound(poolInfo.getRequired_vram().longValue());
		
		// The charts get the new series only now, after the categories and value-axis upper bounds
		// (the pool's required amounts) are set. Bar nodes exist only from here on, so the styling
		// follows.
		MainController.getInstance().getPoolHostCpuChart().getData().clear();
		MainController.getInstance().getPoolHostCpuChart().getData().setAll(poolHostUsedCpuSeries, poolHostFreeCpuSeries, poolHostNotPresentCpuSeries);
		
		// Used bars are red, free bars green and not-present bars gray.
		for (XYChart.Data<Long, String> aux : poolHostUsedCpuSeries.getData()) {
			aux.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("red") + ";");
		}
		for (XYChart.Data<Long, String> aux : poolHostFreeCpuSeries.getData()) {
			aux.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("green") + ";");
		}
		for (XYChart.Data<Long, String> aux : poolHostNotPresentCpuSeries.getData()) {
			aux.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("gray") + ";");
		}
		
		String rgbColor = "";
        // Legend entries are found by CSS lookup and treated as Labels, and each one gets a
        // 15-pixel square colored by its text. Removing the chart-legend-item class afterwards
        // means a later lookup no longer matches that label. A label with any other text keeps the
        // color set for the previous label.
        for (Node node : MainController.getInstance().getPoolHostCpuChart().lookupAll(".chart-legend-item")) {
        	switch(((Label)node).getText()) {
	            case "Free":
	                rgbColor = GraphicUtils.fixedColors.get("green");
	                break;
	            case "Used":
	                rgbColor = GraphicUtils.fixedColors.get("red");
	                break;
	            case "Not Present":
	                rgbColor = GraphicUtils.fixedColors.get("gray");
	                break;
        	}
            Rectangle rec = new Rectangle(15, 15);
            ((Label)node).setGraphic(rec);
            rec.setStyle("-fx-fill: " + rgbColor + ";");
            node.getStyleClass().remove("chart-legend-item");
        }
		
		MainController.getInstance().getPoolHostRamChart().getData().clear();
		MainController.getInstance().getPoolHostRamChart().getData().setAll(poolHostUsedRamSeries, poolHostFreeRamSeries, poolHostNotPresentRamSeries);
		
		for (XYChart.Data<Long, String> aux : poolHostUsedRamSeries.getData()) {
			aux.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("red") + ";");
		}
		for (XYChart.Data<Long, String> aux : poolHostFreeRamSeries.getData()) {
			aux.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("green") + ";");
		}
		for (XYChart.Data<Long, String> aux : poolHostNotPresentRamSeries.getData()) {
			aux.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("gray") + ";");
		}
		
        // The same legend pass runs for the RAM chart; at its start rgbColor still holds the last
        // CPU color.
        for (Node node : MainController.getInstance().getPoolHostRamChart().lookupAll(".chart-legend-item")) {
        	switch(((Label)node).getText()) {
	            case "Free":
	                rgbColor = GraphicUtils.fixedColors.get("green");
	                break;
	            case "Used":
	                rgbColor = GraphicUtils.fixedColors.get("red");
	                break;
	            case "Not Present":
	                rgbColor = GraphicUtils.fixedColors.get("gray");
	                break;
        	}
            Rectangle rec = new Rectangle(15, 15);
            ((Label)node).setGraphic(rec);
            rec.setStyle("-fx-fill: " + rgbColor + ";");
            node.getStyleClass().remove("chart-legend-item");
        }
	}

    /**
     * The worker fetches GuestInfo, then queues one task that updates guestInfoView (the bound
     * labels follow) and rebuilds the network, disk, direct disk and media sliders. The task also
     * sets the guest type icon, the clone list, the action buttons and the state icons.
     */
    private void showGuestInfo(Guest guest, Long threadId) {

        GuestInfo guestInfo;
        try {
            // If this throws SeldenorException, nothing is queued and the view keeps its previous
            // contents. The finally block below still hides the loading overlay.
            guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(guest);
            // The guest goes on GUEST_INFO only after a successful fetch.
            guestTabs.get("GUEST_INFO").setUserData(guest);
            Platform.runLater(() -> {
                // Only the most recent request may update the view
                if (threadId.equals(lastThreadId)) {
                    // Prefix for the state icon keys. It becomes "gc_" for clones and "g_" for
                    // normal guests, and templates use a fixed icon instead.
                    String guestType = "g";
                    // Updating the view refreshes every label bound in init.
                    guestInfoView.update(guestInfo);
                    // This is a raw map, so each label lookup below is cast to Label.
                    Map guestInfoLabels = MainController.getInstance().getGuestInfoLabels();
                    HorizontalSlider networkSlider = MainController.getInstance().getGuestInfoNetworkPane();
                    // Network cards are 200 pixels wide and keyed by device name, so they appear
                    // in device order, and a repeated device keeps the last card.
                    networkSlider.setElementWidth(200);
                    networkSlider.clearElements();
                    networkSlider.resetView();
                    Map networkMap = new TreeMap<>();
                    // Each card shows device and driver side by side, bridge and VLAN mode side by
                    // side, then the VLAN list and hardware address stacked. The driver and VLAN
                    // mode are printed with toString(), so a null in either throws here.
                    for (TaskCreateGuest.GuestNetwork network : guestInfo.getNet_list()) {
                        VBox vbox = new VBox();

                        GridPane grid = new GridPane();
                        VBox leftBox = new VBox();
                        VBox rightBox = new VBox();
                        Label label = new Label("DEVICE");
                        label.getStyleClass().add("lblInfoTitle");
                        leftBox.getChildren().add(label);
                        leftBox.getChildren().add(new Label(network.getDevice()));
                        label = new Label("DRIVER");
                        label.getStyleClass().add("lblInfoTitle");
                        rightBox.getChildren().add(label);
                        rightBox.getChildren().add(new Label(network.getDriver().toString()));
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        vbox.getChildren().add(grid);

                        grid = new GridPane();
                        leftBox = new VBox();
                        rightBox = new VBox();
                        label = new Label("BRIDGE");
                        label.getStyleClass().add("lblInfoTitle");
                        leftBox.getChildren().add(label);
                        leftBox.getChildren().add(new Label(network.getBridge()));
                        label = new Label("VLAN MODE");
                        label.getStyleClass().add("lblInfoTitle");
                        rightBox.getChildren().add(label);
                        rightBox.getChildren().add(new Label(network.getVlan_mode().toString()));
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        vbox.getChildren().add(grid);

                        label = new Label("VLAN LIST");
                        label.getStyleClass().add("lblInfoTitle");
                        vbox.getChildren().add(label);
                        vbox.getChildren().add(new Label(network.getVlan_list().toString()));
                        label = new Label("HWADDR");
                        label.getStyleClass().add("lblInfoTitle");
                        vbox.getChildren().add(label);
                        vbox.getChildren().add(new Label(network.getHwaddr()));
                        vbox.setMaxWidth(200);
                        vbox.setMinWidth(200);
                        vbox.setPadding(new Insets(5));

                        networkMap.put(network.getDevice(), vbox);
                    }
                    for (VBox box : (Collection<VBox>) networkMap.values()) {
                        box.getStyleClass().add("guestNetworkListItem");
                        networkSlider.addElement(box);
                    }

                    // A raw TreeMap reused for the three disk sliders and cleared between them.
                    // Keys are devnum strings, so they sort as text and "10" comes before "2".
                    Map orderMap = new TreeMap();
                    guestDiskSlider.setElementHeigth(110);
                    guestDiskSlider.clearElements();
                    guestDiskSlider.resetView();
                    // Disk cards show image, image storage and volume on the left, and device
                    // number and bus on the right.
                    for (TaskCreateGuest.Disk disk : guestInfo.getDisk_list()) {

                        GridPane grid = new GridPane();
                        grid.setMaxHeight(110);
                        grid.setMinHeight(110);
                        grid.setPrefHeight(110);
                        grid.setHgap(10);
                        grid.setVgap(10);
                        grid.autosize();

                        VBox leftBox = new VBox();
                        VBox rightBox = new VBox();

                        Label lblDevice = new Label("Device");
                        lblDevice.getStyleClass().add("lblInfoTitle");
                        Label lblImage = new Label("Image");
                        lblImage.getStyleClass().add("lblInfoTitle");
                        Label lblIStorage = new Label("Image storage");
                        lblIStorage.getStyleClass().add("lblInfoTitle");
                        Label lblVolume = new Label("Volume");
                        lblVolume.getStyleClass().add("lblInfoTitle");
                        Label lblController = new Label("Disk controller");
                        lblController.getStyleClass().add("lblInfoTitle");

                        Label device = new Label(disk.getDevnum().toString());
                        Label image = new Label(disk.getImage_id());
                        Label iStorage = new Label(disk.getImage_storage_id());
                        Label volume = new Label(disk.getVolume_id());
                        Label controller = new Label(disk.getBus().toString());

                        leftBox.getChildren().addAll(lblImage, image, lblIStorage, iStorage, lblVolume, volume);
                        rightBox.getChildren().addAll(lblDevice, device, lblController, controller);
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        orderMap.put(disk.getDevnum().toString(), grid);
                    }
                    for (GridPane box : (Collection<GridPane>) orderMap.values()) {
                        box.getStyleClass().add("guestDiskListItem");
                        guestDiskSlider.addElement(box);
                    }

                    guestDirectDiskSlider.setElementHeigth(110);
                    guestDirectDiskSlider.clearElements();
                    guestDirectDiskSlider.resetView();
                    orderMap.clear();
                    // Direct disk cards show the physical disk id and direct storage in place of
                    // the image fields.
                    for (TaskCreateGuest.DirectDisk directDisk : guestInfo.getDirect_disk_list()) {

                        GridPane grid = new GridPane();
                        grid.setMaxHeight(110);
                        grid.setMinHeight(110);
                        grid.setPrefHeight(110);
                        grid.setHgap(10);
                        grid.setVgap(10);
                        grid.autosize();
                        VBox leftBox = new VBox();
                        VBox rightBox = new VBox();

                        Label lblDevice = new Label("Device");
                        lblDevice.getStyleClass().add("lblInfoTitle");
                        Label lblPhysicalDiskId = new Label("Physical disk id");
                        lblPhysicalDiskId.getStyleClass().add("lblInfoTitle");
                        Label lblDStorage = new Label("Direct storage");
                        lblDStorage.getStyleClass().add("lblInfoTitle");
                        Label lblController = new Label("Disk controller");
                        lblController.getStyleClass().add("lblInfoTitle");

                        Label device = new Label(directDisk.getDevnum().toString());
                        Label image = new Label(directDisk.getPhysical_disk_id());
                        Label dStorage = new Label(directDisk.getDirect_storage_id());
                        Label controller = new Label(directDisk.getBus().toString());

                        leftBox.getChildren().addAll(lblPhysicalDiskId, image, lblDStorage, dStorage);
                        rightBox.getChildren().addAll(lblDevice, device, lblController, controller);
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        orderMap.put(directDisk.getDevnum().toString(), grid);
                    }
                    for (GridPane box : (Collection<GridPane>) orderMap.values()) {
                        box.getStyleClass().add("guestDirectDiskListItem");
                        guestDirectDiskSlider.addElement(box);
                    }

                    guestMediaSlider.setElementHeigth(110);
                    guestMediaSlider.clearElements();
                    guestMediaSlider.resetView();
                    orderMap.clear();
                    // Media cards show file name and media storage; unlike the disk cards, the
                    // grid also gets a preferred width of 200 and no autosize.
                    for (TaskCreateGuest.Iso iso : guestInfo.getIso_list()) {
                        GridPane grid = new GridPane();
                        grid.setMaxHeight(110);
                        grid.setMinHeight(110);
                        grid.setPrefHeight(110);
                        grid.setPrefWidth(200);
                        grid.setHgap(10);
                        grid.setVgap(10);
                        VBox leftBox = new VBox();
                        VBox rightBox = new VBox();

                        Label lblDevice = new Label("Device");
                        lblDevice.getStyleClass().add("lblInfoTitle");
                        Label lblFilename = new Label("Filename");
                        lblFilename.getStyleClass().add("lblInfoTitle");
                        Label lblMStorage = new Label("Media storage");
                        lblMStorage.getStyleClass().add("lblInfoTitle");
                        Label lblController = new Label("Disk controller");
                        lblController.getStyleClass().add("lblInfoTitle");

                        Label device = new Label(iso.getDevnum().toString());
                        Label fileName = new Label(iso.getFilename());
                        Label MStorage = new Label(iso.getMedia_storage_id());
                        Label controller = new Label(iso.getBus().toString());

                        leftBox.getChildren().addAll(lblFilename, fileName, lblMStorage, MStorage);
                        rightBox.getChildren().addAll(lblDevice, device, lblController, controller);
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        orderMap.put(iso.getDevnum().toString(), grid);
                    }
                    for (GridPane box : (Collection<GridPane>) orderMap.values()) {
                        box.getStyleClass().add("guestMediaListItem");
                        guestMediaSlider.addElement(box);
                    }

                    // Switch on the tree Guest's type. A type that matches no case leaves the
                    // icon, buttons and clone list as they were.
                    switch (guest.getGuest_type()) {
                        case clone:
                            MainController.getInstance().getGuestInfoImageView().setImage(IconManagement.getInstance().getGuestIcon("guest_cloneInfo").getImage());
                            guestType = "gc_";
                            MainController.getInstance().getGuestInfloCloneList().setVisible(false);

                            // Clones and normal guests show the action buttons; templates hide
                            // them.
                            showGuestButtons(true, guest);

                            break;
                        case template:
                            MainController.getInstance().getGuestInfoImageView().setImage(IconManagement.getInstance().getGuestIcon("guest_templateInfo").getImage());
                            MainController.getInstance().getGuestInfloCloneList().setVisible(true);

                            showGuestButtons(false, guest);

                            // Templates list their clones: one FlowPane holding a 50-pixel box per
                            // clone, added as the slider's only element.
                            VerticalSlider cloneListSlider = MainController.getInstance().getCloneListSlider();
                            cloneListSlider.setElementHeigth(50);
                            cloneListSlider.clearElements();
                            cloneListSlider.resetView();

                            FlowPane flowPane = new FlowPane();
                            for (String clone : guestInfo.getClone_list()) {
                                HBox hBox = new HBox();
                                hBox.setMaxHeight(50);
                                hBox.setMinHeight(50);
                                hBox.setPadding(new Insets(5));
                                hBox.setMinWidth(200);
                                hBox.getChildren().add(IconManagement.getInstance().getGuestIcon("clone"));
                                Label label = new Label(clone);
                                label.setStyle("-fx-font-size:20;");
                                hBox.getChildren().add(label);
                                hBox.getStyleClass().add("guestCloneListItem");
                                flowPane.getChildren().add(hBox);
                            }
                            flowPane.setStyle("-fx-vgap:5;-fx-hgap:5;");
                            cloneListSlider.addElement(flowPane);
                            break;
                        case normal:
                            MainController.getInstance().getGuestInfoImageView().setImage(IconManagement.getInstance().getGuestIcon("guestInfo").getImage());

                            showGuestButtons(true, guest);

                            guestType = "g_";
                            MainController.getInstance().getGuestInfloCloneList().setVisible(false);
                            break;
                    }
                    ((Label) guestInfoLabels.get("lblguestInfoState")).setText("");
                    ((Label) guestInfoLabels.get("lblguestInfoDesiredState")).setText("");
                    // Non-templates get state icons keyed by prefix plus state name, so a normal
                    // guest in state X uses the key "g_X". Templates show the same template icon
                    // for both states.
                    if (!guest.getGuest_type().equals(GuestType.template)) {
                        ((Label) guestInfoLabels.get("lblguestInfoState")).setGraphic(IconManagement.getInstance().getGuestIcon(guestType + guestInfo.getCurrent_state().toString()));
                        ((Label) guestInfoLabels.get("lblguestInfoDesiredState")).setGraphic(IconManagement.getInstance().getGuestIcon(guestType + guestInfo.getDesired_state().toString()));
                    } else {
                        ((Label) guestInfoLabels.get("lblguestInfoState")).setGraphic(IconManagement.getInstance().getGuestIcon("guest_template"));
                        ((Label) guestInfoLabels.get("lblguestInfoDesiredState")).setGraphic(IconManagement.getInstance().getGuestIcon("guest_template"));
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting guest info from manager ", ex);

        } finally {
            // This staleness check runs on the fetching thread, not when the lambda runs. If a
            // newer request has started by now, the overlay stays visible until that request
            // finishes. The check also runs after a SeldenorException, so a failed latest request
            // still hides the overlay.
            if (threadId.equals(lastThreadId)) {
                // Posted after the update task, so the overlay hides once the guest data is in
                // place.
                Platform.runLater(() -> {
                    MainController.getInstance().getLoadingPane().setVisible(false);
                    MainController.getInstance().getTabPane().setOpacity(1.0);
                });
            }
        }
    }

    /**
     * Sets the visibility of five action buttons from show, and enables each action by the tree
     * Guest's current status. Start and start-once are enabled only when the guest is stopped and
     * has a pool; shut down, pause and suspend only when it is running or running once; resume
     * only when paused; restore only when suspended. Force shutdown is always enabled.
     */
    private void showGuestButtons(Boolean show, Guest guest) {
        // Start-once, suspend, restore and force shutdown are not in this visibility set, so only
        // their enabled state changes here.
        MainController.getInstance().getBtnGuestInfoStart().setVisible(show);
        MainController.getInstance().getBtnGuestInfoShutDown().setVisible(show);
        MainController.getInstance().getBtnGuestInfoPause().setVisible(show);
        MainController.getInstance().getBtnGuestInfoResume().setVisible(show);
        MainController.getInstance().getBtnGuestInfoMenu().setVisible(show);

        if (guest.getCurrentStatus().equals(GuestStatus.stopped) && guest.getPool() != null) {
            MainController.getInstance().getBtnGuestInfoStart().setDisable(false);
            MainController.getInstance().getBtnGuestInfoStartOnce().setDisable(false);
        } else {
            MainController.getInstance().getBtnGuestInfoStart().setDisable(true);
            MainController.getInstance().getBtnGuestInfoStartOnce().setDisable(true);
        }
        if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
            MainController.getInstance().getBtnGuestInfoShutDown().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoShutDown().setDisable(false);
        }
        if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
            MainController.getInstance().getBtnGuestInfoPause().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoPause().setDisable(false);
        }
        if (!guest.getCurrentStatus().equals(GuestStatus.paused)) {
            MainController.getInstance().getBtnGuestInfoResume().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoResume().setDisable(false);
        }
        if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
            MainController.getInstance().getBtnGuestInfoSuspend().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoSuspend().setDisable(false);
        }
        if (!guest.getCurrentStatus().equals(GuestStatus.suspended)) {
            MainController.getInstance().getBtnGuestInfoRestore().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoRestore().setDisable(false);
        }
        MainController.getInstance().getBtnGuestInfoForceShutDown().setDisable(false);
    }

  /**
   * The worker fetches ImageStorageInfo. The queued task lists the storage's volumes and external
   * volumes in one slider, where hovering a row shows a used/free bar for that volume, and lists
   * its disks in a horizontal slider.
   */
  private void showImageStorageInfo(final ImageStorage imageStorage, final Long threadId) {

    final ImageStorageInfo imageStorageInfo;

    try {

      imageStorageInfo = DataWarehouse.getInstance().getImageStorageInfoFromManager(imageStorage);
      // Shared by the hover handlers: it formats a number to at most two decimals, and parsing the
      // formatted text gives back the rounded value. Format and parse use the same instance and
      // locale symbols, so the round trip reads back what was written.
      final NumberFormat decimal = new DecimalFormat("#.##");

      Platform.runLater(new Runnable() {

        private TableColumn sortColumn;

        private TableColumn.SortType sortTypeColumn;

        @Override
        public void run() {

          // The volume chart is hidden before the staleness check, so even a superseded task hides
          // it; hovering a volume shows it again.
          MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(false);

          if (threadId.equals(lastThreadId)) {

            MainController.getInstance().getLblImageStorageInfoHostList()
                .setText(imageStorageInfo.getHosts().toString().trim());

            // We get the slider for FS Volumes info
            VerticalSlider imageStorageVolumeSlider = MainController.getInstance()
                .getImageStorageVolumeSlider();

            // Volumes and external volumes share one map keyed by volume id, so they are mixed in
            // id order, and an external volume with the same id as a volume replaces it.
            Map<String, GridPane> orderMap = new TreeMap<String, GridPane>();

            // We set element properties
            imageStorageVolumeSlider.setElementHeigth(55.0d);
            // Clear slider and reset view
            imageStorageVolumeSlider.clearElements();

            imageStorageVolumeSlider.resetView();

            // We create template info box for each loaded volume
            for (VolumeInfo volumeInfo : imageStorageInfo.getVolumes()) {

              // Each row is a 55-pixel grid: the volume id at half width, and total and free space
              // at a quarter each, with sizes formatted by getSizeString.
              GridPane grid = new GridPane();

              grid.setMaxHeight(55);
              grid.setMinHeight(55);
              grid.setPrefHeight(55);
              grid.setHgap(10);
              grid.setVgap(10);
              grid.autosize();

              // The bean is stored as user data for the hover handler, which reads it as a
              // BaseVolumeInfo for both kinds.
              grid.setUserData(volumeInfo);

              VBox leftBox = new VBox();
              VBox centerBox = new VBox();
              VBox rightBox = new VBox();

              Label lblVolume = new Label("Volume");
              lblVolume.getStyleClass().add("lblInfoTitle");
              Label lblTotalSpace = new Label("Total Space");
              lblTotalSpace.getStyleClass().add("lblInfoTitle");
              Label lblFreeSpace = new Label("Free Space");
              lblFreeSpace.getStyleClass().add("lblInfoTitle");

              Label volume = new Label();
              Label totalSpace = new Label();
              Label freeSpace = new Label();

              volume.setText(volumeInfo.getVolume_id());
              totalSpace.setText(getSizeString(volumeInfo.getTotal_space()));
              freeSpace.setText(getSizeString(volumeInfo.getFree_space()));

              leftBox.getChildren().addAll(lblVolume, volume);
              centerBox.getChildren().addAll(lblTotalSpace, totalSpace);
              rightBox.getChildren().addAll(lblFreeSpace, freeSpace);

              grid.addColumn(0, leftBox);
              grid.addColumn(1, centerBox);
              grid.addColumn(2, rightBox);

              leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2.0));
              centerBox.prefWidthProperty().bind(grid.widthProperty().divide(4.0));
              rightBox.prefWidthProperty().bind(grid.widthProperty().divide(4.0));

              orderMap.put(volumeInfo.getVolume_id(), grid);
            }

            // We create template info box for each external volume
            for (ExternalVolumeInfo volumeInfo : imageStorageInfo.getExternal_volumes()) {

              // External volume rows use the same grid layout as the volume rows above.
              GridPane grid = new GridPane();

              grid.setMaxHeight(55);
              grid.setMinHeight(55);
              grid.setPrefHeight(55);
              grid.setHgap(10);
              grid.setVgap(10);
              grid.autosize();

              grid.setUserData(volumeInfo);

              VBox leftBox = new VBox();
              VBox centerBox = new VBox();
              VBox rightBox = new VBox();

              Label lblVolume = new Label("Volume");
              lblVolume.getStyleClass().add("lblInfoTitle");
              Label lblTotalSpace = new Label("Total Space");
              lblTotalSpace.getStyleClass().add("lblInfoTitle");
              Label lblFreeSpace = new Label("Free Space");
              lblFreeSpace.getStyleClass().add("lblInfoTitle");

              Label volume = new Label();
              Label totalSpace = new Label();
              Label freeSpace = new Label();

              volume.setText(volumeInfo.getVolume_id());
              totalSpace.setText(getSizeString(volumeInfo.getTotal_space()));
              freeSpace.setText(getSizeString(volumeInfo.getFree_space()));

              leftBox.getChildren().addAll(lblVolume, volume);
              centerBox.getChildren().addAll(lblTotalSpace, totalSpace);
              rightBox.getChildren().addAll(lblFreeSpace, freeSpace);

              grid.addColumn(0, leftBox);
              grid.addColumn(1, centerBox);
              grid.addColumn(2, rightBox);

              leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2.0));
              centerBox.prefWidthProperty().bind(grid.widthProperty().divide(4.0));
              rightBox.prefWidthProperty().bind(grid.widthProperty().divide(4.0));

              orderMap.put(volumeInfo.getVolume_id(), grid);
            }

            for (GridPane box : orderMap.values()) {

              // Hovering a row rewrites the single used and free points for that volume and shows
              // the chart; leaving the row hides it.
              box.setOnMouseEntered(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent mouseEvent) {

                  BaseVolumeInfo item = (BaseVolumeInfo) ((GridPane) mouseEvent.getSource())
                      .getUserData();

                  if (item != null) {

                    loadPieChart(item);
                  }

                }

                private void loadPieChart(BaseVolumeInfo item) {

                  final CategoryAxis xAxis = (CategoryAxis) MainController.getInstance()
                      .getImageStoraInfoVolumeChart().getXAxis();

                  // The axis must already hold at least one category, since get(0) throws on an
                  // empty list. The value is compared with the hovered id so the points are not
                  // rewritten for the same volume.
                  String oldCategory = xAxis.getCategories().get(0);

                  // Index 0 of each series is the point created in init, so the series must not be
                  // emptied anywhere else.
                  final XYChart.Data<String, Float> usedData = volumeUsedSpaceSeries.getData().get(
                      0);

                  final XYChart.Data<String, Float> freeData = volumeFreeSpaceSeries.getData()
                      .get(0);

                  // The unit is chosen from the total: below 1024 stays KB, below 1024² is MB,
                  // below 1024³ is GB, and anything larger is TB. 1024 * 1024 * 1024 is
                  // 1,073,741,824, which still fits in an int.
                  String unit = "KB";
                  Long total = item.getTotal_space();

                  if (total >= 1024 && total < 1024 * 1024) {
                    unit = "MB";
                  } else if (total >= 1024 * 1024 && total < 1024 * 1024 * 1024) {
                    unit = "GB";
                  } else if (total >= 1024 * 1024 * 1024) {
                    unit = "TB";
                  }

                  // Used = total - free, converted to the unit picked from the total and rounded
                  // to two decimals. Total 2,097,152 and free 524,288 choose GB, and used becomes
                  // 1,572,864 / 1,048,576 = 1.5.
                  Float used = item.getTotal_space() - item.getFree_space().floatValue();

                  try {
                    if (unit.equals("MB")) {
                      // The division is done in float because used is a Float, so no integer
                      // truncation happens before rounding.
                      used = decimal.parse(decimal.format((used / 1024))).floatValue();
                    } else if (unit.equals("GB")) {
                      used = decimal.parse(decimal.format((used / (1024 * 1024)))).floatValue();
                    } else if (unit.equals("TB")) {
                      used = decimal.parse(decimal.format((used / (1024 * 1024 * 1024))))
                          .floatValue();
                    }

                    // Free is scaled by the same divisor, so both bars share the unit picked from
                    // the total: 524,288 becomes 0.5 GB.
                    Float free = item.getFree_space().floatValue();
                    if (unit.equals("MB")) {
                      free = decimal.parse(decimal.format((free / 1024))).floatValue();
                    } else if (unit.equals("GB")) {
                      free = decimal.parse(decimal.format((free / (1024 * 1024)))).floatValue();
                    } else if (unit.equals("TB")) {
                      free = decimal.parse(decimal.format((free / (1024 * 1024 * 1024))))
                          .floatValue();
                    }

                    // The points and the category change only when a different volume is hovered;
                    // hovering the current volume again keeps the values computed the first time.
                    if (!item.getVolume_id().equals(oldCategory)) {

                      usedData.setXValue(item.getVolume_id());
                      usedData.setYValue(used);

                      freeData.setXValue(item.getVolume_id());
                      freeData.setYValue(free);

                      xAxis.getCategories().clear();
                      xAxis.getCategories().add(item.getVolume_id());
                    }

                    // The series are set on the chart again, and auto-ranging is turned on so the
                    // axis fits used + free.
                    MainController.getInstance().getImageStoraInfoVolumeChart().getData()
                        .setAll(volumeUsedSpaceSeries, volumeFreeSpaceSeries);

                    MainController.getInstance().getImageStoraInfoVolumeChart().getYAxis()
                        .setAutoRanging(true);

                    // The bar nodes exist because the series are in the chart; used is colored red
                    // and free green.
                    usedData.getNode().setStyle(
                        "-fx-bar-fill: " + GraphicUtils.fixedColors.get("red") + ";");

                    freeData.getNode().setStyle(
                        "-fx-bar-fill: " + GraphicUtils.fixedColors.get("green") + ";");

                    String rgbColor = "";

                    // Legend labels get a colored square matched by their text. Any other label
                    // keeps the last color set, which starts as an empty string.
                    for (Node node : MainController.getInstance().getImageStoraInfoVolumeChart()
                        .lookupAll(".chart-legend-item")) {
                      switch (((Label) node).getText()) {
                      case "Free":
                        rgbColor = GraphicUtils.fixedColors.get("green");
                        break;
                      case "Used":
                        rgbColor = GraphicUtils.fixedColors.get("red");
                        break;

                      default:
                        break;
                      }
                      Rectangle rec = new Rectangle(15, 15);
                      ((Label) node).setGraphic(rec);
                      rec.setStyle("-fx-fill: " + rgbColor + ";");

                      node.getStyleClass().remove("chart-legend-item");

                    }

                    MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(true);
                  } catch (ParseException e) {
                    // A parse failure is logged at debug level, and the chart is not shown again.
                    log.debug("Could not parse float value", e);
                  }
                }
              });

              box.setOnMouseExited(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent mouseEvent) {

                  MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(false);

                }
              });

              // The hand cursor marks rows as hoverable.
              box.setCursor(Cursor.HAND);

              box.getStyleClass().add("iStorageVolumeListItem");

              // We finally add the box to slider
              imageStorageVolumeSlider.addElement(box);
            }

            // We get the slider for system disks
            HorizontalSlider imageStorageDiskSlider = MainController.getInstance()
                .getImageStorageDisksSlider();

            Map<String, VBox> disksMap = new TreeMap<String, VBox>();

            // We set element properties
            imageStorageDiskSlider.setElementWidth(200.0d);
            // Clear slider and reset view
            imageStorageDiskSlider.clearElements();

            imageStorageDiskSlider.resetView();

            // Disk cards are keyed by host device, so they appear in that order, and a repeated
            // device keeps the last card.
            disksMap.clear();

            // We create template info box and add each loaded disk
            for (DiskInfo diskInfo : imageStorageInfo.getDisks()) {

              // Card fields, top to bottom: volume, product number, physical disk id, vendor and
              // host device.
              VBox vbox = new VBox();
              Label label;

              label = new Label("Volume");
              vbox.getChildren().add(label);
              label.getStyleClass().add("lblInfoTitle");
              vbox.getChildren().add(new Label(diskInfo.getVolume_id()));

              label = new Label("Product Number");
              vbox.getChildren().add(label);
              label.getStyleClass().add("lblInfoTitle");
              vbox.getChildren().add(new Label(diskInfo.getProduct_number()));

              label = new Label("Physical disk ID");
              vbox.getChildren().add(label);
              label.getStyleClass().add("lblInfoTitle");
              vbox.getChildren().add(new Label(diskInfo.getPhysical_disk_id()));

              label = new Label("Vendor");
              vbox.getChildren().add(label);
              label.getStyleClass().add("lblInfoTitle");
              vbox.getChildren().add(new Label(diskInfo.getVendor()));

              label = new Label("Host Device");
              vbox.getChildren().add(label);
              label.getStyleClass().add("lblInfoTitle");
              vbox.getChildren().add(new Label(diskInfo.getHost_device()));

              vbox.setMaxWidth(200);
              vbox.setMinWidth(200);
              vbox.setPadding(new Insets(5, 5, 5, 5));

              disksMap.put(diskInfo.getHost_device(), vbox);
            }

            for (VBox box : disksMap.values()) {

              box.getStyleClass().add("iStorageDiskListItem");

              imageStorageDiskSlider.addElement(box);
            }
          }
        }
      });

    } catch (SeldenorException ex) {
      // A failed fetch leaves the previous storage's content in place.
      log.error("Error getting Image Storage info from manager ", ex);
    } finally {
      // Only the latest request hides the overlay, after its update task has been posted.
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
   * The worker fetches MediaStorageInfo; the queued task fills the media storage labels and the
   * files table, keeping the table's first sort column and direction.
   */
  private void showMediaStorageInfo(final MediaStorage mediaStorage, final Long threadId) {

    final MediaStorageInfo mediaStorageInfo;

    try {
      mediaStorageInfo = DataWarehouse.getInstance().getMediaStorageInfoFromManager(mediaStorage);

      Platform.runLater(new Runnable() {

        // The sort state lives in the task's own fields; each task is a new object, so nothing
        // carries over between refreshes.
        private TableColumn sortColumn;

        private TableColumn.SortType sortTypeColumn;

        @Override
        public void run() {

          if (threadId.equals(lastThreadId)) {

            TableView<FileInfo> tableView = MainController.getInstance()
                .getMediaStorageFilesTableView();
            Map<String, Label> infoLabels = MainController.getInstance().getMediaStorageInfoLabels();

            // The string fields are trimmed, so a null value throws inside the task and leaves the
            // later labels and the table unfilled.
            infoLabels.get("lblmediaStorageInfoName").setText(
                mediaStorageInfo.getMedia_storage_id().trim());

            infoLabels.get("lblmediaStoragetInfoState").setText(
                mediaStorageInfo.getStatus().toString().trim());

            infoLabels.get("lblmediaStorageInfoStateMessage").setText(
                mediaStorageInfo.getStatus_msg().toString().trim());

            infoLabels.get("lblmediaStorageInfoIpAddress").setText(
                mediaStorageInfo.getIp_address().trim());

            infoLabels.get("lblmediaStorageInfoPath").setText(mediaStorageInfo.getPath().trim());

            infoLabels.get("lblmediaStorageInfoUsername").setText(
                mediaStorageInfo.getUsername().trim());

            infoLabels.get("lblmediaStorageInfoHostList").setText(
                mediaStorageInfo.getHost_list().toString().trim());

            // Remember the current sort column, then fill the file list (if
            // there are any files)

            if (tableView.getSortOrder().size() > 0) {
              sortColumn = tableView.getSortOrder().get(0);
              sortTypeColumn = sortColumn.getSortType();
            }

            tableView.getItems().clear();

            // A null file list leaves the table empty instead of failing.
            if (mediaStorageInfo.getFile_list() != null) {
              tableView.getItems().addAll(mediaStorageInfo.getFile_list());
            }

            if (sortColumn != null) {
              // Restore the previous sort order after filling the TableView
              tableView.getSortOrder().clear();
              tableView.getSortOrder().add(sortColumn);
              sortColumn.setSortType(sortTypeColumn);
              sortColumn.setSortable(true);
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
   * The worker fetches DirectStorageInfo; the queued task fills the name and host labels and the
   * disks table. A null disk list leaves the table empty, and the first sort column is restored.
   */
  private void showDirectStorageInfo(final DirectStorage directStorage, final Long threadId) {
    final DirectStorageInfo directStorageInfo;

    try {
      directStorageInfo = DataWarehouse.getInstance().getDirectStorageInfoFromManager(
          directStorage);

      Platform.runLater(new Runnable() {
        private TableColumn sortColumn;

        private TableColumn.SortType sortTypeColumn;

        @Override
        public void run() {

          if (threadId.equals(lastThreadId)) {
            Map<String, Label> infoLabels = MainController.getInstance()
                .getDirectStorageInfoLabels();
            TableView<DiskInfo> tableView = MainController.getInstance()
                .getDirectStorageDisksTableView();

            // These labels are set without trim, unlike the media storage labels.
            infoLabels.get("lblDirectStorageInfoName").setText(
                directStorageInfo.getDirect_storage_id());

            infoLabels.get("lblDirectStorageInfoHostList").setText(
                directStorageInfo.getHosts().toString());

            if (tableView.getSortOrder().size() > 0) {
              sortColumn = tableView.getSortOrder().get(0);
              sortTypeColumn = sortColumn.getSortType();
            }

            tableView.getItems().clear();
            if (directStorageInfo.getDisks() != null) {
              tableView.getItems().addAll(directStorageInfo.getDisks());
            }

            if (sortColumn != null) {
              // Restore the previous sort order after filling the TableView
              tableView.getSortOrder().clear();
              tableView.getSortOrder().add(sortColumn);
              sortColumn.setSortType(sortTypeColumn);
              sortColumn.setSortable(true);
            }

          }
        }
      });

    } catch (SeldenorException ex) {
      log.error("Error getting direct Storage info from manager ", ex);
    } finally {
      // The overlay is hidden in finally, so a SeldenorException does not leave the tab dimmed,
      // provided this is still the latest request.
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
     * Shows one volume by fetching the whole image storage that holds it and picking the volume
     * whose id matches ignoring case. The external-volume charts are emptied and the volume bar
     * and pie charts loaded. Then the labels are set and an images table is filled, with "Free"
     * and "Not Available" rows added and colored to match the pie.
     */
    private void showVolumeInfo(Volume volume, Long threadId) {
        // Getting image storage info from the server
        ImageStorageInfo imageStorageInfo = null;
        try {
            // The fetch receives a new ImageStorage built from the volume's image storage id.
            imageStorageInfo = DataWarehouse.getInstance().getImageStorageInfoFromManager(new ImageStorage(volume.getImage_storage_id()));
            final ImageStorageInfo currentImageStorageInfo = imageStorageInfo;

            Platform.runLater(new Runnable() {
                TableColumn sortColumn;
                TableColumn.SortType sortTypeColumn;

                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        TableView<DiskImageInfo> tableView = MainController.getInstance().getVolumeDiskImageTableView();
                        Map<String, Label> infoLabels = MainController.getInstance().getVolumeInfoLabels();
                        VolumeInfo volumeInfo = null;
                        // The first match wins. If no volume matches, volumeInfo stays null and
                        // the calls below throw inside the task.
                        for (VolumeInfo info : currentImageStorageInfo.getVolumes()) {
                            if (info.getVolume_id().equalsIgnoreCase(volume.getId())) {
                                volumeInfo = info;
                                break;
                            }
                        }

                        // Both volume views share pieChartVolumeSpaceData, so the other view's
                        // charts are emptied before this one is loaded.
                        MainController.getInstance().getExtVolumeSpaceBarchart().getData().clear();
                        MainController.getInstance().getExtVolumeSpacePiechart().setData(FXCollections.observableArrayList());
                        loadVolumeSpaceBarChart(MainController.getInstance().getVolumeSpaceBarchart(), volumeInfo);
                        // The pie must be loaded before the table, because it rebuilds
                        // mapVolumeImagesData, whose "Not Available" slice sizes the last row
                        // below.
                        loadVolumeSpacePieChart(MainController.getInstance().getVolumeSpacePiechart(), volumeInfo);

                        infoLabels.get("lblVolumeInfoName").setText(volumeInfo.getVolume_id().trim());
                        infoLabels.get("lblVolumeInfoState").setText(volumeInfo.getStatus().toString().trim());
                        infoLabels.get("lblVolumeInfoStateMessage").setText(volumeInfo.getStatus_msg().trim());
                        infoLabels.get("lblVolumeInfoPrimaryDisk").setText(volumeInfo.getPrimary_disk_id().trim());
                        infoLabels.get("lblVolumeInfoSecondaryDisk").setText(volumeInfo.getSecondary_disk_id().trim());
                        infoLabels.get("lblVolumeInfoTotalSpace").setText((getMinSizeValue(volumeInfo.getTotal_space())));
                        infoLabels.get("lblVolumeInfoFreeSpace").setText(getMinSizeValue(volumeInfo.getFree_space()));

                        if (tableView.getSortOrder().size() > 0) {
                            sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            sortTypeColumn = sortColumn.getSortType();
                        }

                        tableView.getItems().clear();
                        if (volumeInfo.getImages() != null) {
                            tableView.getItems().addAll(volumeInfo.getImages());
                        }
                        DiskImageInfo aux = new DiskImageInfo();
                        aux.setImage_id("Free");
                        // The free row divides free space by 1024 with integer division, so
                        // 2,048,500 gives 2000.
                        aux.setSize_mb(volumeInfo.getFree_space() / 1024);
                        tableView.getItems().add(aux);
                        aux = new DiskImageInfo();
                        aux.setImage_id("Not Available");
                        // This row's size is the pie's "Not Available" value divided by 1024 and
                        // truncated, so 3,168,000 gives 3093.
                        Double value = ((Double) mapVolumeImagesData.get("Not Available").getPieValue()) / 1024.0;
                        aux.setSize_mb(value.longValue());
                        tableView.getItems().add(aux);

                        tableView.setRowFactory(getVolumeImagesRowFactory());

                        int i = 0;
                        mapVolumeImagesColor.clear();
                        // Colors go by position in the table's items: images take palette entries,
                        // "Free" is green and "Not Available" is gray. The same color is written
                        // to the slice and to mapVolumeImagesColor for the cells.
                        for (DiskImageInfo item : tableView.getItems()) {
                            String rgbColor;
                            if (item.getImage_id().equals("Free")) {
                                rgbColor = GraphicUtils.fixedColors.get("green");
                            } else if (item.getImage_id().equals("Not Available")) {
                                rgbColor = GraphicUtils.fixedColors.get("gray");
                            } else {
                                rgbColor = GraphicUtils.colors.get(i % GraphicUtils.colors.size());
                            }
                            if (mapVolumeImagesData.get(item.getImage_id()) != null) {
                                Node node = mapVolumeImagesData.get(item.getImage_id()).getNode();
                                node.setStyle("-fx-pie-color: " + rgbColor + ";");
                            }
                            mapVolumeImagesColor.put(item.getImage_id(), rgbColor);
                            i++;
                        }
                        MainController.getInstance().getVolumeImagesNameCol().setCellFactory(getVolumeImagesNameCellFactory());

                        if (sortColumn != null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(sortColumn);
                            sortColumn.setSortType(sortTypeColumn);
                            sortColumn.setSortable(true);
                        }

                        // Hover handlers go on the shared slice list after the pie is set, when
                        // the slice nodes exist.
                        for (final PieChart.Data data : pieChartVolumeSpaceData) {
                            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getVolumeSpacePiechart()));
                            data.getNode().setOnMouseExited(new MouseExitAnimation());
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
     * Mirror of showVolumeInfo for an external volume. It searches the storage's external volumes,
     * empties the volume charts, loads the external charts, then fills the mount point and space
     * labels and the images table.
     */
    private void showExternalVolumeInfo(ExternalVolume volume, Long threadId) {
        // Getting image storage info from the server
        ImageStorageInfo imageStorageInfo = null;
        try {
            imageStorageInfo = DataWarehouse.getInstance().getImageStorageInfoFromManager(new ImageStorage(volume.getImage_storage_id()));
            final ImageStorageInfo currentImageStorageInfo = imageStorageInfo;

            Platform.runLater(new Runnable() {
                TableColumn sortColumn;
                TableColumn.SortType sortTypeColumn;

                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        TableView<DiskImageInfo> tableView = MainController.getInstance().getExternalVolumeDiskImageTableView();
                        Map<String, Label> infoLabels = MainController.getInstance().getExternalVolumeInfoLabels();
                        ExternalVolumeInfo volumeInfo = null;
                        // There is no break, so if several ids match ignoring case, the last one
                        // wins.
                        for (ExternalVolumeInfo info : currentImageStorageInfo.getExternal_volumes()) {
                            if (info.getVolume_id().equalsIgnoreCase(volume.getId())) {
                                volumeInfo = info;
                            }
                        }

                        // The other view's charts are cleared, since both views load from the same
                        // slice list.
                        MainController.getInstance().getVolumeSpaceBarchart().getData().clear();
                        MainController.getInstance().getVolumeSpacePiechart().setData(FXCollections.observableArrayList());
                        loadVolumeSpaceBarChart(MainController.getInstance().getExtVolumeSpaceBarchart(), volumeInfo);
                        loadVolumeSpacePieChart(MainController.getInstance().getExtVolumeSpacePiechart(), volumeInfo);

                        infoLabels.get("lblExtVolumeInfoName").setText(((ExternalVolumeInfo) volumeInfo).getVolume_id().trim());
                        infoLabels.get("lblExtVolumeInfoState").setText(((ExternalVolumeInfo) volumeInfo).getStatus().toString().trim());
                        infoLabels.get("lblExtVolumeInfoStateMessage").setText(((ExternalVolumeInfo) volumeInfo).getStatus_msg().trim());
                        infoLabels.get("lblExtVolumeInfoMountPoint").setText(((ExternalVolumeInfo) volumeInfo).getMount_point().trim());
                        infoLabels.get("lblExtVolumeInfoTotalSpace").setText((getMinSizeValue(((ExternalVolumeInfo) volumeInfo).getTotal_space())));
                        infoLabels.get("lblExtVolumeInfoFreeSpace").setText(getMinSizeValue(((ExternalVolumeInfo) volumeInfo).getFree_space()));

                        if (tableView.getSortOrder().size() > 0) {
                            sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            sortTypeColumn = sortColumn.getSortType();
                        }

                        tableView.getItems().clear();
                        if (volumeInfo.getImages() != null) {
                            tableView.getItems().addAll(volumeInfo.getImages());
                        }
                        DiskImageInfo aux = new DiskImageInfo();
                        aux.setImage_id("Free");
                        aux.setSize_mb(volumeInfo.getFree_space() / 1024);
                        tableView.getItems().add(aux);
                        aux = new DiskImageInfo();
                        aux.setImage_id("Not Available");
                        // Same "Not Available" sizing as the volume view, read from the pie just
                        // loaded.
                        Double value = ((Double) mapVolumeImagesData.get("Not Available").getPieValue()) / 1024.0;
                        aux.setSize_mb(value.longValue());
                        tableView.getItems().add(aux);

                        tableView.setRowFactory(getVolumeImagesRowFactory());

                        int i = 0;
                        mapVolumeImagesColor.clear();
                        for (DiskImageInfo item : tableView.getItems()) {
                            String rgbColor;
                            if (item.getImage_id().equals("Free")) {
                                rgbColor = GraphicUtils.fixedColors.get("green");
                            } else if (item.getImage_id().equals("Not Available")) {
                                rgbColor = GraphicUtils.fixedColors.get("gray");
                            } else {
                                rgbColor = GraphicUtils.colors.get(i % GraphicUtils.colors.size());
                            }
                            if (mapVolumeImagesData.get(item.getImage_id()) != null) {
                                Node node = mapVolumeImagesData.get(item.getImage_id()).getNode();
                                node.setStyle("-fx-pie-color: " + rgbColor + ";");
                            }
                            mapVolumeImagesColor.put(item.getImage_id(), rgbColor);
                            i++;
                        }
                        MainController.getInstance().getExtVolumeImagesNameCol().setCellFactory(getVolumeImagesNameCellFactory());

                        if (sortColumn != null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(sortColumn);
                            sortColumn.setSortType(sortTypeColumn);
                            sortColumn.setSortable(true);
                        }

                        for (final PieChart.Data data : pieChartVolumeSpaceData) {
                            data.getNode().setOnMouseEntered(new MouseHoverAnimation(data, MainController.getInstance().getExtVolumeSpacePiechart()));
                            data.getNode().setOnMouseExited(new MouseExitAnimation());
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
     * Builds a one-category stacked bar of used and free space for one volume, in a unit picked
     * from its total, with red and green bars and matching legend squares. The chart is hidden
     * while it is rebuilt and shown again only if the values parse.
     */
    private void loadVolumeSpaceBarChart(StackedBarChart chart, BaseVolumeInfo item) {
        CategoryAxis xAxis = (CategoryAxis) chart.getXAxis();
        chart.setVisible(false);

        NumberFormat decimal = new DecimalFormat("#.##");
        // get(0) needs the axis to already hold a category and throws on an empty list.
        String oldCategory = xAxis.getCategories().get(0);
        // New series are built on each call, so points from a previous volume are never reused.
        XYChart.Series<String, Float> volumeSpaceUsedSpaceSeries = new XYChart.Series<>();
        XYChart.Series<String, Float> volumeSpaceFreeSpaceSeries = new XYChart.Series<>();
        volumeSpaceUsedSpaceSeries.setName("Used");
        volumeSpaceFreeSpaceSeries.setName("Free");
        String unit = "KB";
        Long total = item.getTotal_space();
        // Same thresholds as the image storage hover: KB below 1024, MB below 1,048,576, GB below
        // 1,073,741,824, and TB from there up.
        if (total >= 1024 && total < 1024 * 1024) {
            unit = "MB";
        } else if (total >= 1024 * 1024 && total < 1024 * 1024 * 1024) {
            unit = "GB";
        } else if (total >= 1024 * 1024 * 1024) {
            unit = "TB";
        }
        //Format float values
        Float used = item.getTotal_space() - item.getFree_space().floatValue();
        // The divisions are done in double, then rounded to two decimals by the format and parse
        // round trip, so used 1,572,864 KB in GB becomes 1.5.
        try {
            if (unit.equals("MB")) {
                used = decimal.parse(decimal.format((used) / 1024.0)).floatValue();
            } else if (unit.equals("GB")) {
                used = decimal.parse(decimal.format((used) / (1024.0 * 1024.0))).floatValue();
            } else if (unit.equals("TB")) {
                used = decimal.parse(decimal.format((used) / (1024.0 * 1024.0 * 1024.0))).floatValue();
            }

            Float free = item.getFree_space().floatValue();
            if (unit.equals("MB")) {
                free = decimal.parse(decimal.format(free / 1024.0)).floatValue();
            } else if (unit.equals("GB")) {
                free = decimal.parse(decimal.format((free) / (1024.0 * 1024.0))).floatValue();
            } else if (unit.equals("TB")) {
                free = decimal.parse(decimal.format((free) / (1024.0 * 1024.0 * 1024.0))).floatValue();
            }

            XYChart.Data<String, Float> usedData = new XYChart.Data(item.getVolume_id(), used);
            XYChart.Data<String, Float> freeData = new XYChart.Data(item.getVolume_id(), free);

            // The axis shows only this volume's category.
            xAxis.getCategories().clear();
            xAxis.getCategories().add(item.getVolume_id());

            // The series are in the chart before the points are added, so each point gets its node
            // as it is added and can be styled right after.
            chart.getData().clear();
            chart.getData().setAll(volumeSpaceUsedSpaceSeries, volumeSpaceFreeSpaceSeries);

            volumeSpaceUsedSpaceSeries.getData().add(usedData);
            volumeSpaceFreeSpaceSeries.getData().add(freeData);

            ((ValueAxis) chart.getYAxis()).setUpperBound(free + used);

            // The value axis upper bound is set to used + free in the chosen unit, so the stack
            // fills the axis; used bars are red and free bars green.
            usedData.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("red") + ";");
            freeData.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("green") + ";");

            String rgbColor = "";
            // Legend squares are colored by label text, as in the other bar charts.
            for (Node node : chart.lookupAll(".chart-legend-item")) {
                switch (((Label) node).getText()) {
                    case "Free":
                        rgbColor = GraphicUtils.fixedColors.get("green");
                        break;
                    case "Used":
                        rgbColor = GraphicUtils.fixedColors.get("red");
                        break;
                }
                Rectangle rec = new Rectangle(15, 15);
                ((Label) node).setGraphic(rec);
                rec.setStyle("-fx-fill: " + rgbColor + ";");
                node.getStyleClass().remove("chart-legend-item");
            }
            chart.setVisible(true);
        } catch (ParseException e) {
            // On a parse failure the chart stays hidden.
            log.debug("Could not parse float value", e);
        }
    }

    /**
     * Rebuilds the shared volume space pie for one volume, with every value in KB. It makes a
     * "Free" slice, one slice per disk image (size_mb * 1024) and a "Not Available" slice for the
     * rest, then rebuilds mapVolumeImagesData by slice name. The chart is hidden during the
     * rebuild.
     */
    private void loadVolumeSpacePieChart(PieChart chart, BaseVolumeInfo item) {
        chart.setVisible(false);
        // The shared list is cleared, so the slice objects are new each time and hover handlers
        // set on the old ones go with them.
        pieChartVolumeSpaceData.clear();
        PieChart.Data data = new PieChart.Data("Free", item.getFree_space());
        pieChartVolumeSpaceData.add(data);
        Long totalImages = 0L;
        for (DiskImageInfo imageInfo : item.getImages()) {
            // Image sizes are converted to KB to match the free and total values. Two images with
            // the same id give two slices, and the map below keeps the later one.
            data = new PieChart.Data(imageInfo.getImage_id(), imageInfo.getSize_mb() * 1024);
            pieChartVolumeSpaceData.add(data);
            totalImages = totalImages + imageInfo.getSize_mb();
        }
        // For example, total 10,240,000 and free 4,000,000 with images of 2000 and 1000 MB
        // (3,072,000 KB) leave 3,168,000 for "Not Available". A negative result is kept as it is.
        totalImages = totalImages * 1024;
        // Space that is neither free nor taken by the images
        data = new PieChart.Data("Not Available", item.getTotal_space() - totalImages - item.getFree_space());
        pieChartVolumeSpaceData.add(data);

        // The list is set on the given chart; the caller attaches the hover handlers afterwards.
        chart.setData(pieChartVolumeSpaceData);
        mapVolumeImagesData.clear();
        for (PieChart.Data dataAux : pieChartVolumeSpaceData) {

            mapVolumeImagesData.put(dataAux.getName(), dataAux);
        }
        chart.setVisible(true);
    }

    // Row and cell factories for the storage, guest and pool tables, and size formatting for display.

    private Callback<TableView<BaseVolumeInfo>, TableRow<BaseVolumeInfo>> getImageStorageVolumeRowFactory() {

        final NumberFormat decimal = new DecimalFormat("#.##");

        return new Callback<TableView<BaseVolumeInfo>, TableRow<BaseVolumeInfo>>() {

            public TableRow<BaseVolumeInfo> call(final TableView<BaseVolumeInfo> p) {
                final TableRow<BaseVolumeInfo> row = new TableRow<>();
                row.setOnMouseEntered(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        BaseVolumeInfo item = ((TableRow<BaseVolumeInfo>) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            loadPieChart(item);
                        }
                    }

                    private void loadPieChart(BaseVolumeInfo item) {
                        CategoryAxis xAxis = (CategoryAxis) MainController.getInstance().getImageStoraInfoVolumeChart().getXAxis();
                        String oldCategory = xAxis.getCategories().get(0);
                        XYChart.Data<String, Float> usedData = volumeUsedSpaceSeries.getData().get(0);
                        XYChart.Data<String, Float> freeData = volumeFreeSpaceSeries.getData().get(0);
                        String unit="KB";
                        Long total= item.getTotal_space();
                        
          
                        if (total<1024) {
                            unit="KB";
                        } else if (total>=1024 && total<1048576) {
                            unit="MB";
                        } else if (total>=1048576 && total<1073741824) {
                            unit="GB";
                        } else {
                            unit="TB";
                        }
                        
                        Float used=item .getTotal_space() - item.getFree_space().floatValue();
                        try {
                            
                            if(unit.equals("MB")){
                                used=decimal.parse(decimal.format((1.0*used)/1024)).floatValue();
                            } else if(unit.equals("GB")){
                                used=decimal.parse(decimal.format((1.0*used)/1048576)).floatValue();
                            } else if(unit.equals("TB")){
                                used=decimal.parse(decimal.format((1.0*used)/1073741824)).floatValue();
                            }
                            
                            Float free= item.getFree_space().floatValue();
                            if(unit.equals("MB")){
                                free=decimal.parse(decimal.format((1.0*free)/1024)).floatValue();
                            } else if(unit.equals("GB")){
                                free=decimal.parse(decimal.format((1.0*free)/1048576)).floatValue();
                            } else if(unit.equals("TB")){
                                free=decimal.parse(decimal.format((1.0*free)/1073741824)).floatValue();
                            }    
                            
                            if (!item.getVolume_id().equals(oldCategory)) {
                                usedData.setXValue(item.getVolume_id());
                                usedData.setYValue(used);
                                freeData.setXValue(item.getVolume_id());
                                freeData.setYValue(free );
                                xAxis.getCategories().clear();
                                xAxis.getCategories().add(item.getVolume_id());
                            }

                            MainController.getInstance().getImageStoraInfoVolumeChart().getData().setAll(volumeUsedSpaceSeries, volumeFreeSpaceSeries);
                            MainController.getInstance().getImageStoraInfoVolumeChart().getYAxis().setAutoRanging(true);

                            usedData.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("red") + ";");
                            freeData.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("green") + ";"); 
                            String rgbColor = "";
                            for (Node node : MainController.getInstance().getImageStoraInfoVolumeChart().lookupAll(".chart-legend-item")) {
                                switch (((Label) node).getText()) {
                                    case "Free":
                                        rgbColor = GraphicUtils.fixedColors.get("green");
                                        break;
                                    case "Used":
                                        rgbColor = GraphicUtils.fixedColors.get("red");
                                        break;
                                }
                                Rectangle rec = new Rectangle(15, 15);
                                ((Label) node).setGraphic(rec);
                                rec.setStyle("-fx-fill: " + rgbColor + ";");
                                node.getStyleClass().remove("chart-legend-item");
                            }
                            
                        
                            MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(true);

                        } catch (ParseException e) {
                            log.debug("Could not parse float value", e);
                        }

                    }
                });

                row.setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(false);
                    }
                });

                return row;
            }
        };
    }

    /**
     * Rows of the host guests table refire their enter and exit events on the guest's RAM and CPU
     * slice nodes, so hovering a row animates both slices. Every row id must be a key in both
     * maps.
     */
    private Callback<TableView<HostGuestInfo>, TableRow<HostGuestInfo>> getHostGuestRowFactory() {

        return new Callback<TableView<HostGuestInfo>, TableRow<HostGuestInfo>>() {

            public TableRow<HostGuestInfo> call(final TableView<HostGuestInfo> p) {
                final TableRow<HostGuestInfo> row = new TableRow<>();
                row.setOnMouseEntered(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        HostGuestInfo item = ((TableRow<HostGuestInfo>) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            MouseEvent.fireEvent(mapGuestsHostRamData.get(item.getGuest_id()).getNode(), mouseEvent);
                            MouseEvent.fireEvent(mapGuestsHostCpuData.get(item.getGuest_id()).getNode(), mouseEvent);
                        }
                    }
                });

                row.setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        HostGuestInfo item = ((TableRow<HostGuestInfo>) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            MouseEvent.fireEvent(mapGuestsHostRamData.get(item.getGuest_id()).getNode(), mouseEvent);
                            MouseEvent.fireEvent(mapGuestsHostCpuData.get(item.getGuest_id()).getNode(), mouseEvent);
                        }
                    }
                });

                return row;
            }
        };
    }

    /**
     * Same forwarding for the pool resources table, through mapGuestsPoolRamData and
     * mapGuestsPoolCpuData.
     */
    private Callback<TableView<PoolGuestInfo>, TableRow<PoolGuestInfo>> getPoolGuestRowFactory() {

        return new Callback<TableView<PoolGuestInfo>, TableRow<PoolGuestInfo>>() {

            public TableRow<PoolGuestInfo> call(final TableView<PoolGuestInfo> p) {
                final TableRow<PoolGuestInfo> row = new TableRow<>();
                row.setOnMouseEntered(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        PoolGuestInfo item = ((TableRow<PoolGuestInfo>) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            MouseEvent.fireEvent(mapGuestsPoolRamData.get(item.getGuest_id()).getNode(), mouseEvent);
                            MouseEvent.fireEvent(mapGuestsPoolCpuData.get(item.getGuest_id()).getNode(), mouseEvent);
                        }
                    }
                });

                row.setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        PoolGuestInfo item = ((TableRow<PoolGuestInfo>) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            MouseEvent.fireEvent(mapGuestsPoolRamData.get(item.getGuest_id()).getNode(), mouseEvent);
                            MouseEvent.fireEvent(mapGuestsPoolCpuData.get(item.getGuest_id()).getNode(), mouseEvent);
                        }
                    }
                });

                return row;
            }
        };
    }

    /**
     * Same forwarding for the host pools table, through the two reservation maps.
     */
    private Callback<TableView<HostPoolInfo>, TableRow<HostPoolInfo>> getHostPoolRowFactory() {

        return new Callback<TableView<HostPoolInfo>, TableRow<HostPoolInfo>>() {

            public TableRow<HostPoolInfo> call(final TableView<HostPoolInfo> p) {
                final TableRow<HostPoolInfo> row = new TableRow<>();
                row.setOnMouseEntered(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        HostPoolInfo item = ((TableRow<HostPoolInfo>) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            // The pool may have no CPU slice in the chart
                            if (mapCpuReservedData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapCpuReservedData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                            // The pool may have no RAM slice in the chart
                            if (mapRamReservedData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapRamReservedData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                        }

                    }
                });

                row.setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        HostPoolInfo item = ((TableRow<HostPoolInfo>) mouseEvent.getSource()).getItem();
                        if (item != null) {
                            // The pool may have no CPU slice in the chart
                            if (mapCpuReservedData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapCpuReservedData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                            // The pool may have no RAM slice in the chart
                            if (mapRamReservedData.get(item.getPool_id()) != null) {
                                MouseEvent.fireEvent(mapRamReservedData.get(item.getPool_id()).getNode(), mouseEvent);
                            }
                        }
                    }
                });
                
                
                return row;
            }
        };
    }

    /**
     * Rows come from TabDiskImageRowFactory (selected row in bold, "Copy Disk Image" and "Delete",
     * hover linked to the pie slices); a double click opens the image details.
     */
    private Callback<TableView<DiskImageInfo>, TableRow<DiskImageInfo>> getVolumeImagesRowFactory() {

        return new Callback<TableView<DiskImageInfo>, TableRow<DiskImageInfo>>() {

            public TableRow<DiskImageInfo> call(final TableView<DiskImageInfo> p) {
                // The row comes from TabDiskImageRowFactory built with this controller, and the
                // handlers below are layered on top of that row.
                final TableRow<DiskImageInfo> row = new TabDiskImageRowFactory(TabControllerSeldenor.this).call(p);

                // Added next to the factory's own exit handler, which forwards the exit to the pie.
                row.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        row.setStyle("");

                    }
                });
                
                
                        // setOnMouseClicked replaces any handler set through the same property,
                        // while the exit handler above was added with addEventHandler and so runs
                        // alongside any exit handler already on the row.
                        row.setOnMouseClicked(new EventHandler<MouseEvent>() {

                    @Override
                    public void handle(MouseEvent event) {

                        // Only a double click on a non-empty row opens the dialog.
                        if (event.getClickCount() == 2 && (!row.isEmpty())) {

                            DiskImageInfo rowData = row.getItem();

                            if (rowData != null) {

                                // The dialog is window-modal and owned by the main stage, so it
                                // blocks that window until it is closed.
                                DiskImageInfoWindow diw = new DiskImageInfoWindow(null,rowData, "Disk Image Info: ");
                                
                                Stage window = diw.getWindow();
                                window.initModality(Modality.WINDOW_MODAL);
                                window.initOwner(MainController.getInstance().getStage());
                                
                                
                                // The scene is a fixed 420 by 300 and not resizable. The dark
                                // stylesheet is added after the base sheets, and only when the
                                // current mode equals Constants.darkModeStyle.
                                Scene scene = new Scene(diw.getVbox(), 420, 300);
                                scene.getStylesheets().add("css/flex-volume-info.css");


                                scene.getStylesheets().add("css/base-style.css");

                                if (GraphicUtils.darkOrWhiteMode.equals(Constants.darkModeStyle)) {
                                    scene.getStylesheets().add("css/base-style-dark.css");
                                }

                                window.setScene(scene);
                                window.setResizable(false);
                                window.show();
                                }

                            }
                        }
                        });

                        
                return row;
            }
        };
    }

    /**
     * Name cells for the host pools table show the text plus a 10-pixel square in the pool's color
     * from mapPoolHostColor, and style the row by name. Empty or null names clear the text and
     * graphic and leave the row style as it was.
     */
    private Callback<TableColumn<HostPoolInfo, String>, TableCell<HostPoolInfo, String>> getHostPoolNameCellFactory() {
        return new Callback<TableColumn<HostPoolInfo, String>, TableCell<HostPoolInfo, String>>() {
            public TableCell<HostPoolInfo, String> call(TableColumn<HostPoolInfo, String> param) {
                TableCell<HostPoolInfo, String> cell = new TableCell<HostPoolInfo, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (item != null && !item.isEmpty()) {
                            this.setText(item);
                            Rectangle rec = new Rectangle(10, 10);
                            this.setGraphic(rec);
                            // A name missing from the color map produces the style text "-fx-fill:
                            // null;".
                            rec.setStyle("-fx-fill: " + mapPoolHostColor.get(item) + ";");
                            // The style goes on the whole row: reservedFree rows are bold italic
                            // and "Not Reserved" rows light oblique, matching the slider titles.
                            if (item.equalsIgnoreCase(Constants.reservedFree)) {
                                this.getTableRow().setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
                            } else if (item.equalsIgnoreCase("Not Reserved")) {
                                this.getTableRow().setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
                            } else {
                                this.getTableRow().setStyle("-fx-font-style: normal;-fx-font-weight:normal;");
                            }

                        } else {
                            this.setText("");
                            this.setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

    /**
     * The same cell for the host guests table, colored from mapGuestsHostColor.
     */
    private Callback<TableColumn<HostGuestInfo, String>, TableCell<HostGuestInfo, String>> getHostGuestNameCellFactory() {

        return new Callback<TableColumn<HostGuestInfo, String>, TableCell<HostGuestInfo, String>>() {
            public TableCell<HostGuestInfo, String> call(TableColumn<HostGuestInfo, String> param) {
                TableCell<HostGuestInfo, String> cell = new TableCell<HostGuestInfo, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (item != null && !item.isEmpty()) {
                            this.setText(item);
                            Rectangle rec = new Rectangle(10, 10);
                            this.setGraphic(rec);
                            rec.setStyle("-fx-fill: " + mapGuestsHostColor.get(item) + ";");
                            if (item.equalsIgnoreCase(Constants.reservedFree)) {
                                this.getTableRow().setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
                            } else if (item.equalsIgnoreCase("Not Reserved")) {
                                this.getTableRow().setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
                            } else {
                                this.getTableRow().setStyle("-fx-font-style: normal;-fx-font-weight:normal;");
                            }

                        } else {
                            this.setText("");
                            this.setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

    /**
     * The same cell for the pool guests table, colored from mapGuestsPoolColor. "free" matches
     * ignoring case, and "not used" and "Not Present" share the light oblique style.
     */
    private Callback<TableColumn<PoolGuestInfo, String>, TableCell<PoolGuestInfo, String>> getPoolGuestNameCellFactory() {

        return new Callback<TableColumn<PoolGuestInfo, String>, TableCell<PoolGuestInfo, String>>() {
            public TableCell<PoolGuestInfo, String> call(TableColumn<PoolGuestInfo, String> param) {
                TableCell<PoolGuestInfo, String> cell = new TableCell<PoolGuestInfo, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (item != null && !item.isEmpty()) {
                            this.setText(item);
                            Rectangle rec = new Rectangle(10, 10);
                            this.setGraphic(rec);
                            rec.setStyle("-fx-fill: " + mapGuestsPoolColor.get(item) + ";");
                            if (item.equalsIgnoreCase("free")) {
                                this.getTableRow().setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
                            } else if (item.equalsIgnoreCase("not used")) {
                                this.getTableRow().setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
                            } else if (item.equalsIgnoreCase("Not Present")) {
                                  this.getTableRow().setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
                            } else {
                                this.getTableRow().setStyle("-fx-font-style: normal;-fx-font-weight:normal;");
                            }
                        } else {
                            this.setText("");
                            this.setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

    
    /**
     * The same cell for volume images, colored from mapVolumeImagesColor: "Free" is bold italic
     * and "Not Available" light oblique.
     */
    private Callback<TableColumn<DiskImageInfo, String>, TableCell<DiskImageInfo, String>> getVolumeImagesNameCellFactory() {

        return new Callback<TableColumn<DiskImageInfo, String>, TableCell<DiskImageInfo, String>>() {
            public TableCell<DiskImageInfo, String> call(TableColumn<DiskImageInfo, String> param) {
                TableCell<DiskImageInfo, String> cell = new TableCell<DiskImageInfo, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (item != null && !item.isEmpty()) {
                            this.setText(item);
                            Rectangle rec = new Rectangle(10, 10);
                            this.setGraphic(rec);
                            rec.setStyle("-fx-fill: " + mapVolumeImagesColor.get(item) + ";");
                            if (item.equalsIgnoreCase("free")) {
                                this.getTableRow().setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
                            } else if (item.equalsIgnoreCase("Not Available")) {
                                this.getTableRow().setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");

                            } else {
                                this.getTableRow().setStyle("-fx-font-style: normal;-fx-font-weight:normal;");
                            }
                        } else {
                            this.setText("");
                            this.setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

      /**
       * Formats a size with at most two decimals: 1023 gives "1023 KB", 1536 gives "1.5 MB" and
       * 1,572,864 gives "1.5 GB". A null size throws when it is unboxed.
       */
      private String getSizeString(Long item) {
    	  //values are in KB, shown in the biggest fitting unit of KB, MB, GB, TB
    	  NumberFormat decimal = new DecimalFormat("#.##");
    	  String itemString="";
     	  // Negative values take this first branch and print in KB, and every value from
     	  // 1,073,741,824 up is shown in TB.
     	  if (item<1024) {
     		 itemString=item  +" KB";
     	  } else  if (item>=1024 && item<1048576){
     		  itemString=decimal.format(item/1024.0)+" MB";
     	  } else if (item>=1048576 && item<1073741824){
     		  itemString=decimal.format(item/1048576.0)+" GB";
     	  } else {
     		  itemString=decimal.format(item/1073741824.0)+" TB";
     	  }   		  
   	     return itemString;
       }
}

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
    ObservableList<PieChart.Data> pieChartCpuReservedData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> pieChartGuestsRamData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> pieChartGuestsCpuData = FXCollections.observableArrayList();
    // Host Resources chart
    final XYChart.Series<String, Long> cpuHostTotalSeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuHostNotPresentSeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuHostBusySeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuHostFreeSeries = new XYChart.Series();
    /**
     * Data points are kept as fields so refreshes can change their values in place instead of
     * rebuilding the series; they stay null until a subclass creates them.
     */
    XYChart.Data<String, Long> cpuHostTotal, cpuHostNotPresent, cpuHostBusy, cpuHostFree;
    /**
     * The fields ending in 1 are a second set of points with the same roles as the fields above.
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
    final XYChart.Series<String, Long> cpuHostPoolDetailFreeSeries = new XYChart.Series();
    XYChart.Data<String, Long> cpuHostPoolDetailBusy, cpuHostPoolDetailFree;
    final XYChart.Series<String, Long> ramHostPoolDetailBusySeries = new XYChart.Series();
    final XYChart.Series<String, Long> ramHostPoolDetailFreeSeries = new XYChart.Series();
    XYChart.Data<String, Long> ramHostPoolDetailBusy, ramHostPoolDetailFree;
    // Pool Resources chart
    final XYChart.Series<String, Long> cpuPoolRequiredSeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuPoolPresentSeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuPoolBusySeries = new XYChart.Series();
    final XYChart.Series<String, Long> cpuPoolFreeSeries = new XYChart.Series();
    XYChart.Data<String, Long> cpuPoolRequired, cpuPoolPresent, cpuPoolBusy, cpuPoolFree;
    XYChart.Data<String, Long> cpuPoolRequired1, cpuPoolPresent1, cpuPoolBusy1, cpuPoolFree1;
    /**
     * The fields ending in 1 and 2 repeat the four pool roles in further sets, like the host sets
     * above.
     */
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
    XYChart.Series<Long, String> poolHostFreeCpuSeries = new XYChart.Series();
    XYChart.Series<Long, String> poolHostNotPresentCpuSeries = new XYChart.Series();
    XYChart.Series<Long, String> poolHostUsedRamSeries = new XYChart.Series();
    XYChart.Series<Long, String> poolHostFreeRamSeries = new XYChart.Series();
    XYChart.Series<Long, String> poolHostNotPresentRamSeries = new XYChart.Series();
    /**
     * Keyed by a String per host; a TreeMap keeps the keys sorted, so iterating these maps always
     * visits hosts in the same order.
     */
    Map<String, XYChart.Data<Long, String>> poolHostUsedCpuMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostFreeCpuMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostNotPresentCpuMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostUsedRamMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostFreeRamMap = new TreeMap<>();
    Map<String, XYChart.Data<Long, String>> poolHostNotPresentRamMap = new TreeMap<>();
    // Pie chart reservations pool guests
    ObservableList<PieChart.Data> pieChartPoolGuestsRamData = FXCollections.observableArrayList();
    ObservableList<PieChart.Data> pieChartPoolGuestsCpuData = FXCollections.observableArrayList();
    // Table views
    protected TableView<TaskCreateGuest.Disk> disksTableView;
    protected TableView<TaskCreateGuest.DirectDisk> directDisksTableView;
    protected TableView<TaskCreateGuest.Iso> isosTableView;
    // Sliders
    protected VerticalSlider guestDiskSlider;
    protected VerticalSlider guestDirectDiskSlider;
    protected VerticalSlider guestMediaSlider;
    protected VerticalSlider hostPoolVerticalSlider;
    protected VerticalSlider poolHostVerticalSlider;
    // Guest info view
    GuestInfoView guestInfoView;
    // Maps
    Map<String, PieChart.Data> mapGuestsHostRamData = new HashMap<>();
    Map<String, PieChart.Data> mapGuestsHostCpuData = new HashMap<>();
    /**
     * The color maps store a String per key next to the data maps, so a slice can be given the
     * same color on each refresh.
     */
    Map<String, String> mapGuestsHostColor = new HashMap<>();
    Map<String, PieChart.Data> mapGuestsPoolRamData = new HashMap<>();
    Map<String, PieChart.Data> mapGuestsPoolCpuData = new HashMap<>();
    Map<String, String> mapGuestsPoolColor = new HashMap<>();
    Map<String, PieChart.Data> mapCpuReservedData = new HashMap<>();
    Map<String, PieChart.Data> mapRamReservedData = new HashMap<>();
    Map<String, String> mapPoolHostColor = new HashMap<>();
    Map<String, PieChart.Data> mapVolumeImagesData = new HashMap<>();
    Map<String, String> mapVolumeImagesColor = new HashMap<>();
    // Volume space charts
    final XYChart.Series<String, Float> volumeUsedSpaceSeries = new XYChart.Series();
    final XYChart.Series<String, Float> volumeFreeSpaceSeries = new XYChart.Series();
    ObservableList<PieChart.Data> pieChartVolumeSpaceData = FXCollections.observableArrayList();

    // ************************************************************
    // *********************** CONSTRUCTORS ***********************
    // ************************************************************
    public TabControllerSeldenor() {
        // Host Resources chart series
        cpuHostTotalSeries.setName("Total");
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
        poolHostFreeCpuSeries.setName("Free");
        poolHostNotPresentCpuSeries.setName("Not Present");
        poolHostUsedRamSeries.setName("Used");
        poolHostFreeRamSeries.setName("Free");
        poolHostNotPresentRamSeries.setName("Not Present");
        // Initialize volumeUsedSpaceSeries & volumeFreeSpaceSeries
        volumeUsedSpaceSeries.setName("Used");
        volumeFreeSpaceSeries.setName("Free");
        // Create a guest view
        guestInfoView = new GuestInfoView();
    } // TabControllerSeldenor
}

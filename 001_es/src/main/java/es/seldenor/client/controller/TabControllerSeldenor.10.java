package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.GraphicUtils;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.ExternalVolume;
import es.seldenor.client.beans.ExternalVolumeInfo;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.ImageStorageInfo;
import es.seldenor.client.beans.Volume;
import es.seldenor.client.beans.VolumeInfo;
import es.seldenor.client.data.SeldenorException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.shape.Rectangle;

/**
 * Fills the internal-volume and external-volume info tabs: server data is fetched off the FX
 * thread, then charts, labels and the image table are rebuilt inside Platform.runLater.
 */
public class TabControllerSeldenor extends TabController {

    /**
     * Pie slices keyed by name ("Free", "Not Available" and each image id), rebuilt by
     * loadVolumeSpacePieChart; the table code reads it back to colour slices and size the "Not
     * Available" row.
     */
    Map<String, PieChart.Data> mapVolumeImagesData = new HashMap<String, PieChart.Data>();
    /**
     * Colour chosen for each table row, keyed by image id, so the row and name-cell factories can
     * match the pie slice colour.
     */
    Map<String, String> mapVolumeImagesColor = new HashMap<String, String>();
    /**
     * One list is shared by both pie charts; loading either chart clears it and moves the slices
     * to that chart.
     */
    ObservableList<PieChart.Data> pieChartVolumeSpaceData = FXCollections.observableArrayList();

    /**
     * Runs on a worker thread; threadId is compared with lastThreadId so that only the newest
     * request touches the UI and hides the loading pane.
     */
    private void showVolumeInfo(Volume volume, Long threadId) {
        // Getting image storage info from the server
        ImageStorageInfo imageStorageInfo = null;
        try {
            // Blocking server call, made before runLater so the FX thread never waits on it.
            imageStorageInfo = DataWarehouse.getInstance().getImageStorageInfoFromManager(new ImageStorage(volume.getImage_storage_id()));
            final ImageStorageInfo currentImageStorageInfo = imageStorageInfo;

            // Everything below touches JavaFX nodes and must run on the FX application thread.
            Platform.runLater(new Runnable() {
                // Remembers the user's sort column and direction so they can be restored after the
                // table items are replaced.
                TableColumn sortColumn;
                TableColumn.SortType sortTypeColumn;

                @Override
                public void run() {
                    // A newer selection may have started while this was queued; a stale result is
                    // dropped.
                    if (threadId.equals(lastThreadId)) {
                        TableView<DiskImageInfo> tableView = MainController.getInstance().getVolumeDiskImageTableView();
                        Map<String, Label> infoLabels = MainController.getInstance().getVolumeInfoLabels();
                        VolumeInfo volumeInfo = null;
                        for (VolumeInfo info : currentImageStorageInfo.getVolumes()) {
                            // Ids are matched ignoring case. If no entry matches, volumeInfo stays
                            // null and the chart and label calls below throw.
                            if (info.getVolume_id().equalsIgnoreCase(volume.getId())) {
                                volumeInfo = info;
                                break;
                            }
                        }

                        // Clears the external-volume charts so their data does not linger while
                        // the internal-volume charts are shown.
                        MainController.getInstance().getExtVolumeSpaceBarchart().getData().clear();
                        MainController.getInstance().getExtVolumeSpacePiechart().setData(null);
                        loadVolumeSpaceBarChart(MainController.getInstance().getVolumeSpaceBarchart(), volumeInfo);
                        // Must run before the "Not Available" lookup below, which reads
                        // mapVolumeImagesData filled by this call.
                        loadVolumeSpacePieChart(MainController.getInstance().getVolumeSpacePiechart(), volumeInfo);

                        infoLabels.get("lblVolumeInfoName").setText(volumeInfo.getVolume_id().trim());
                        infoLabels.get("lblVolumeInfoState").setText(volumeInfo.getStatus().toString().trim());
                        infoLabels.get("lblVolumeInfoStateMessage").setText(volumeInfo.getStatus_msg().trim());
                        infoLabels.get("lblVolumeInfoPrimaryDisk").setText(volumeInfo.getPrimary_disk_id().trim());
                        infoLabels.get("lblVolumeInfoSecondaryDisk").setText(volumeInfo.getSecondary_disk_id().trim());
                        infoLabels.get("lblVolumeInfoTotalSpace").setText((getMinSizeValue(volumeInfo.getTotal_space())));
                        infoLabels.get("lblVolumeInfoFreeSpace").setText(getMinSizeValue(volumeInfo.getFree_space()));

                        // Only the first sort column is kept; secondary sort columns are lost when
                        // the order is restored.
                        if (tableView.getSortOrder().size() > 0) {
                            sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            sortTypeColumn = sortColumn.getSortType();
                        }

                        // Replacing the items drops the current sort order, so the column saved
                        // above is added back further down.
                        tableView.getItems().clear();
                        if (volumeInfo.getImages() != null) {
                            tableView.getItems().addAll(volumeInfo.getImages());
                        }
                        DiskImageInfo aux = new DiskImageInfo();
                        aux.setImage_id("Free");
                        // Free space is held in KB, so dividing by 1024 gives the MB the table
                        // shows; for example, 2,097,152 KB becomes 2048 MB. Integer division
                        // truncates.
                        aux.setSize_mb(volumeInfo.getFree_space() / 1024);
                        tableView.getItems().add(aux);
                        aux = new DiskImageInfo();
                        aux.setImage_id("Not Available");
                        // The slice value is in KB (see loadVolumeSpacePieChart), so it is divided
                        // back to MB. The cast relies on getPieValue returning a boxed Double.
                        Double value = ((Double) mapVolumeImagesData.get("Not Available").getPieValue()) / 1024.0;
                        aux.setSize_mb(value.longValue());
                        tableView.getItems().add(aux);

                        tableView.setRowFactory(getVolumeImagesRowFactory());

                        // i counts every row, including fixed-colour ones, so an image's palette
                        // colour depends on its position in the unsorted list; the index wraps
                        // around the palette size.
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
                            // Only rows that have a matching pie slice get their slice recoloured,
                            // so the slice and the row end up the same colour.
                            if (mapVolumeImagesData.get(item.getImage_id()) != null) {
                                Node node = mapVolumeImagesData.get(item.getImage_id()).getNode();
                                node.setStyle("-fx-pie-color: " + rgbColor + ";");
                            }
                            mapVolumeImagesColor.put(item.getImage_id(), rgbColor);
                            i++;
                        }
                        MainController.getInstance().getVolumeImagesNameCol().setCellFactory(getVolumeImagesNameCellFactory());

                        // Restores the sort saved before the items were replaced, which re-sorts
                        // the new rows.
                        if (sortColumn != null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(sortColumn);
                            sortColumn.setSortType(sortTypeColumn);
                            sortColumn.setSortable(true);
                        }

                        // Hover handlers are attached after setData, because slice nodes exist
                        // only once the data is in a chart.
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
            // Runs whether or not the fetch failed, so the loading overlay is always removed for
            // the latest request. A stale thread leaves the overlay to the newer one.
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
     * Same flow as showVolumeInfo, but for the external-volume widgets.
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
                    // Drops the result if a newer request has superseded this one.
                    if (threadId.equals(lastThreadId)) {
                        TableView<DiskImageInfo> tableView = MainController.getInstance().getExternalVolumeDiskImageTableView();
                        Map<String, Label> infoLabels = MainController.getInstance().getExternalVolumeInfoLabels();
                        ExternalVolumeInfo volumeInfo = null;
                        for (ExternalVolumeInfo info : currentImageStorageInfo.getExternal_volumes()) {
                            // With no break, the last matching entry wins when ids repeat; if none
                            // matches, volumeInfo stays null and the code below throws.
                            if (info.getVolume_id().equalsIgnoreCase(volume.getId())) {
                                volumeInfo = info;
                            }
                        }

                        // Clears the internal-volume charts.
                        MainController.getInstance().getVolumeSpaceBarchart().getData().clear();
                        MainController.getInstance().getVolumeSpacePiechart().setData(null);
                        loadVolumeSpaceBarChart(MainController.getInstance().getExtVolumeSpaceBarchart(), volumeInfo);
                        // Must run before the "Not Available" lookup, which reads the map this
                        // call fills.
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
                        // Converts the KB slice value to MB, as in showVolumeInfo.
                        Double value = ((Double) mapVolumeImagesData.get("Not Available").getPieValue()) / 1024.0;
                        aux.setSize_mb(value.longValue());
                        tableView.getItems().add(aux);

                        tableView.setRowFactory(getVolumeImagesRowFactory());

                        // i counts all rows, so palette colours follow the unsorted list order.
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
     * Draws a single stacked bar of used over free space for one volume, in a unit chosen from the
     * total space, which is taken to be in KB.
     */
    private void loadVolumeSpaceBarChart(StackedBarChart chart, BaseVolumeInfo item) {
        CategoryAxis xAxis = (CategoryAxis) chart.getXAxis();
        // The chart stays hidden while rebuilding and is shown again only on success; if parsing
        // fails it stays hidden.
        chart.setVisible(false);

        NumberFormat decimal = new DecimalFormat("#.##");
        // Throws if the axis has no categories. The value read here is not used afterwards.
        String oldCategory = xAxis.getCategories().get(0);
        XYChart.Series<String, Float> volumeSpaceUsedSpaceSeries = new XYChart.Series<>();
        XYChart.Series<String, Float> volumeSpaceFreeSpaceSeries = new XYChart.Series<>();
        volumeSpaceUsedSpaceSeries.setName("Used");
        volumeSpaceFreeSpaceSeries.setName("Free");
        String unit = "KB";
        Long total = item.getTotal_space();
        // Unit thresholds are in KB: 1024 KB and up is MB, 1024² KB and up is GB, 1024³ KB and up
        // is TB. For example, 5,242,880 KB shows as 5 GB.
        if (total >= 1024 && total < 1024 * 1024) {
            unit = "MB";
        } else if (total >= 1024 * 1024 && total < 1024 * 1024 * 1024) {
            unit = "GB";
        } else if (total >= 1024 * 1024 * 1024) {
            unit = "TB";
        }
        //Format float values
        Float used = item.getTotal_space() - item.getFree_space().floatValue();
        try {
            if (unit.equals("MB")) {
                // Rounds to at most two decimals by formatting and parsing back. The
                // default-locale DecimalFormat parses its own output, so this round trip is
                // consistent.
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

            xAxis.getCategories().clear();
            xAxis.getCategories().add(item.getVolume_id());

            chart.getData().clear();
            // The series are attached before their data points, so the data nodes are created once
            // the points are added and can be styled below.
            chart.getData().setAll(volumeSpaceUsedSpaceSeries, volumeSpaceFreeSpaceSeries);

            volumeSpaceUsedSpaceSeries.getData().add(usedData);
            volumeSpaceFreeSpaceSeries.getData().add(freeData);

            ((ValueAxis) chart.getYAxis()).setUpperBound(free + used);

            // getNode is non-null here only because the series are already in the chart.
            usedData.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("red") + ";");
            freeData.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("green") + ";");

            String rgbColor = "";
            // Legend labels are recoloured by hand to match the custom bar fills. Removing the
            // style class stops the default legend colours from applying again.
            for (Node node : chart.lookupAll(".chart-legend-item")) {
                switch (((Label) node).getText()) {
                    case "Free":
                        rgbColor = GraphicUtils.fixedColors.get("green");
                        break;
                    case "Used":
                        rgbColor = GraphicUtils.fixedColors.get("red");
                        break;
                }
                // A label other than "Free" or "Used" reuses the previous colour.
                Rectangle rec = new Rectangle(15, 15);
                ((Label) node).setGraphic(rec);
                rec.setStyle("-fx-fill: " + rgbColor + ";");
                node.getStyleClass().remove("chart-legend-item");
            }
            chart.setVisible(true);
        } catch (ParseException e) {
            log.debug("Could not parse float value", e);
        }
    }

    /**
     * Builds the slices in KB: free space, each image (MB × 1024), and the remainder as "Not
     * Available".
     */
    private void loadVolumeSpacePieChart(PieChart chart, BaseVolumeInfo item) {
        chart.setVisible(false);
        pieChartVolumeSpaceData.clear();
        PieChart.Data data = new PieChart.Data("Free", item.getFree_space());
        pieChartVolumeSpaceData.add(data);
        Long totalImages = 0L;
        // Throws if getImages() is null, although the table code checks for null.
        for (DiskImageInfo imageInfo : item.getImages()) {
            data = new PieChart.Data(imageInfo.getImage_id(), imageInfo.getSize_mb() * 1024);
            pieChartVolumeSpaceData.add(data);
            totalImages = totalImages + imageInfo.getSize_mb();
        }
        // For example, a total of 10,485,760 KB with free space of 4,194,304 KB and images of 3072
        // MB and 1024 MB gives 10,485,760 − 4,194,304 − 4,194,304 = 2,097,152 KB not available.
        // This can go negative if the server's numbers disagree.
        totalImages = totalImages * 1024;
        // Space that is neither free nor taken by the images
        data = new PieChart.Data("Not Available", item.getTotal_space() - totalImages - item.getFree_space());
        pieChartVolumeSpaceData.add(data);

        chart.setData(pieChartVolumeSpaceData);
        // Slice names are the keys. An image named "Free" or "Not Available", or two images with
        // the same id, would overwrite an earlier entry.
        mapVolumeImagesData.clear();
        for (PieChart.Data dataAux : pieChartVolumeSpaceData) {

            mapVolumeImagesData.put(dataAux.getName(), dataAux);
        }
        chart.setVisible(true);
    }

}

package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.GraphicUtils;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.DirectStorageInfo;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.beans.ExternalVolumeInfo;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.ImageStorageInfo;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.MediaStorageInfo;
import es.seldenor.client.beans.VolumeInfo;
import es.seldenor.client.data.SeldenorException;
import es.nologin.javafx.components.HorizontalSlider;
import es.nologin.javafx.components.VerticalSlider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Map;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class TabControllerSeldenor extends TabController {

  final XYChart.Series<String, Float> volumeUsedSpaceSeries = new XYChart.Series<String, Float>();
  final XYChart.Series<String, Float> volumeFreeSpaceSeries = new XYChart.Series<String, Float>();

  private void showImageStorageInfo(final ImageStorage imageStorage, final Long threadId) {

    final ImageStorageInfo imageStorageInfo;

    try {

      imageStorageInfo = DataWarehouse.getInstance().getImageStorageInfoFromManager(imageStorage);
      final NumberFormat decimal = new DecimalFormat("#.##");

      // The manager call above runs on the calling thread and may block; only the scene updates
      // are handed to the JavaFX application thread.
      Platform.runLater(new Runnable() {

        private TableColumn sortColumn;

        private TableColumn.SortType sortTypeColumn;

        @Override
        public void run() {

          // The volume chart is hidden before the stale check, so even an outdated result clears a
          // chart left over from the previous storage.
          MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(false);

          // Results from an older request are dropped here, so only the most recent selection (the
          // one whose id matches lastThreadId) ever fills the panels.
          if (threadId.equals(lastThreadId)) {

            MainController.getInstance().getLblImageStorageInfoHostList()
                .setText(imageStorageInfo.getHosts().toString().trim());

            // We get the slider for FS Volumes info
            VerticalSlider imageStorageVolumeSlider = MainController.getInstance()
                .getImageStorageVolumeSlider();

            // The TreeMap orders the boxes by volume id. External volumes are inserted second, so
            // one sharing an id with a regular volume replaces it.
            Map<String, GridPane> orderMap = new TreeMap<String, GridPane>();

            // We set element properties
            imageStorageVolumeSlider.setElementHeigth(55.0d);
            // Clear slider and reset view
            imageStorageVolumeSlider.clearElements();

            imageStorageVolumeSlider.resetView();

            // We create template info box for each loaded volume
            for (VolumeInfo volumeInfo : imageStorageInfo.getVolumes()) {

              GridPane grid = new GridPane();

              // The fixed height of 55 matches the slider element height set above.
              grid.setMaxHeight(55);
              grid.setMinHeight(55);
              grid.setPrefHeight(55);
              grid.setHgap(10);
              grid.setVgap(10);
              grid.autosize();

              // The volume is stored on the grid so the hover handler can read it back from the
              // event source.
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

              // The columns take a half and two quarters of the grid width, before the horizontal
              // gaps are added.
              leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2.0));
              centerBox.prefWidthProperty().bind(grid.widthProperty().divide(4.0));
              rightBox.prefWidthProperty().bind(grid.widthProperty().divide(4.0));

              orderMap.put(volumeInfo.getVolume_id(), grid);
            }

            // We create template info box for each external volume
            for (ExternalVolumeInfo volumeInfo : imageStorageInfo.getExternal_volumes()) {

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

              box.setOnMouseEntered(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent mouseEvent) {

                  // Both VolumeInfo and ExternalVolumeInfo are stored as user data, so the cast is
                  // to their common base type.
                  BaseVolumeInfo item = (BaseVolumeInfo) ((GridPane) mouseEvent.getSource())
                      .getUserData();

                  if (item != null) {

                    loadPieChart(item);
                  }

                }

                private void loadPieChart(BaseVolumeInfo item) {

                  final CategoryAxis xAxis = (CategoryAxis) MainController.getInstance()
                      .getImageStoraInfoVolumeChart().getXAxis();

                  // The chart is reused across hovers. The axis must already hold one category and
                  // each series one data point, because index 0 is read without a check.
                  String oldCategory = xAxis.getCategories().get(0);

                  final XYChart.Data<String, Float> usedData = volumeUsedSpaceSeries.getData().get(
                      0);

                  final XYChart.Data<String, Float> freeData = volumeFreeSpaceSeries.getData()
                      .get(0);

                  String unit = "KB";
                  Long total = item.getTotal_space();

                  // The thresholds suggest the sizes are in KB: below 1024 stays KB, and each
                  // further factor of 1024 moves up one unit. For example, a total of 2048 gives
                  // MB, and a total of 3145728 gives GB. The total is unboxed here, so a null
                  // total throws.
                  if (total >= 1024 && total < 1024 * 1024) {
                    unit = "MB";
                  } else if (total >= 1024 * 1024 && total < 1024 * 1024 * 1024) {
                    unit = "GB";
                  } else if (total >= 1024 * 1024 * 1024) {
                    unit = "TB";
                  }

                  // Used space is derived as total minus free. The unit is chosen from the total
                  // alone, so used and free are always shown in the same unit.
                  Float used = item.getTotal_space() - item.getFree_space().floatValue();

                  try {
                    if (unit.equals("MB")) {
                      // Formatting with "#.##" and parsing back rounds to at most two decimals.
                      // For example, 1536.4 KB / 1024 = 1.5003 MB, which becomes 1.5.
                      used = decimal.parse(decimal.format((used / 1024))).floatValue();
                    } else if (unit.equals("GB")) {
                      used = decimal.parse(decimal.format((used / (1024 * 1024)))).floatValue();
                    } else if (unit.equals("TB")) {
                      // 1024 * 1024 * 1024 = 1073741824 still fits in an int, so this divisor does
                      // not overflow.
                      used = decimal.parse(decimal.format((used / (1024 * 1024 * 1024))))
                          .floatValue();
                    }

                    Float free = item.getFree_space().floatValue();
                    if (unit.equals("MB")) {
                      free = decimal.parse(decimal.format((free / 1024))).floatValue();
                    } else if (unit.equals("GB")) {
                      free = decimal.parse(decimal.format((free / (1024 * 1024)))).floatValue();
                    } else if (unit.equals("TB")) {
                      free = decimal.parse(decimal.format((free / (1024 * 1024 * 1024))))
                          .floatValue();
                    }

                    // The data points are only rewritten when a different volume is hovered;
                    // hovering the same volume again just reshows the chart.
                    if (!item.getVolume_id().equals(oldCategory)) {

                      usedData.setXValue(item.getVolume_id());
                      usedData.setYValue(used);

                      freeData.setXValue(item.getVolume_id());
                      freeData.setYValue(free);

                      xAxis.getCategories().clear();
                      xAxis.getCategories().add(item.getVolume_id());
                    }

                    MainController.getInstance().getImageStoraInfoVolumeChart().getData()
                        .setAll(volumeUsedSpaceSeries, volumeFreeSpaceSeries);

                    MainController.getInstance().getImageStoraInfoVolumeChart().getYAxis()
                        .setAutoRanging(true);

                    // Bar nodes exist only once the series are attached to the chart, so styling
                    // has to come after setAll.
                    usedData.getNode().setStyle(
                        "-fx-bar-fill: " + GraphicUtils.fixedColors.get("red") + ";");

                    freeData.getNode().setStyle(
                        "-fx-bar-fill: " + GraphicUtils.fixedColors.get("green") + ";");

                    String rgbColor = "";

                    // Legend symbols are replaced with fixed-colour squares. Legend entries are
                    // assumed to be Labels.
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
                        // For any other legend text, rgbColor keeps the colour of the previous
                        // entry.
                        break;
                      }
                      Rectangle rec = new Rectangle(15, 15);
                      ((Label) node).setGraphic(rec);
                      rec.setStyle("-fx-fill: " + rgbColor + ";");

                      // Dropping the class means later lookups no longer match this entry, so each
                      // legend item is restyled only once.
                      node.getStyleClass().remove("chart-legend-item");

                    }

                    MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(true);
                  } catch (ParseException e) {
                    log.debug("Could not parse float value", e);
                  }
                }
              });

              box.setOnMouseExited(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent mouseEvent) {

                  // The chart appears only while the pointer is over a volume box.
                  MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(false);

                }
              });

              box.setCursor(Cursor.HAND);

              box.getStyleClass().add("iStorageVolumeListItem");

              // We finally add the box to slider
              imageStorageVolumeSlider.addElement(box);
            }

            // We get the slider for system disks
            HorizontalSlider imageStorageDiskSlider = MainController.getInstance()
                .getImageStorageDisksSlider();

            // Disks are ordered by host device. A repeated host device keeps only the last disk.
            Map<String, VBox> disksMap = new TreeMap<String, VBox>();

            // We set element properties
            imageStorageDiskSlider.setElementWidth(200.0d);
            // Clear slider and reset view
            imageStorageDiskSlider.clearElements();

            imageStorageDiskSlider.resetView();

            disksMap.clear();

            // We create template info box and add each loaded disk
            for (DiskInfo diskInfo : imageStorageInfo.getDisks()) {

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

              // The fixed width of 200 matches the slider element width set above.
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
      log.error("Error getting Image Storage info from manager ", ex);
    } finally {
      // The loading overlay is removed even when the fetch failed, but only by the newest request.
      // An older request finishing late must not uncover a load still in progress.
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
   * Fills the media storage labels and file table for the selected storage. This method follows
   * the same latest-request rule as the image storage view.
   */
  private void showMediaStorageInfo(final MediaStorage mediaStorage, final Long threadId) {

    final MediaStorageInfo mediaStorageInfo;

    try {
      mediaStorageInfo = DataWarehouse.getInstance().getMediaStorageInfoFromManager(mediaStorage);

      Platform.runLater(new Runnable() {

        private TableColumn sortColumn;

        private TableColumn.SortType sortTypeColumn;

        @Override
        public void run() {

          if (threadId.equals(lastThreadId)) {

            TableView<FileInfo> tableView = MainController.getInstance()
                .getMediaStorageFilesTableView();
            Map<String, Label> infoLabels = MainController.getInstance().getMediaStorageInfoLabels();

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

            // Replacing the items can drop the table's sort order, which is why it is captured
            // before and restored after.
            tableView.getItems().clear();

            // A null file list leaves the table empty rather than failing.
            if (mediaStorageInfo.getFile_list() != null) {
              tableView.getItems().addAll(mediaStorageInfo.getFile_list());
            }

            if (sortColumn != null) {
              // Restore the previous sort order after filling the TableView
              tableView.getSortOrder().clear();
              tableView.getSortOrder().add(sortColumn);
              sortColumn.setSortType(sortTypeColumn);
              // The column is marked sortable again so the restored order is applied to the new
              // rows.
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
   * Fills the direct storage labels and disk table. A null disk list leaves the table empty, and
   * the sort column is kept across the refresh.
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

            infoLabels.get("lblDirectStorageInfoName").setText(
                directStorageInfo.getDirect_storage_id());

            infoLabels.get("lblDirectStorageInfoHostList").setText(
                directStorageInfo.getHosts().toString());

            // The first sort column and its direction are saved before the items are replaced.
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

}

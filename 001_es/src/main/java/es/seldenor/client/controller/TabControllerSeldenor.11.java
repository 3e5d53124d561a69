package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.GraphicUtils;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.HostGuestInfo;
import es.seldenor.client.beans.HostPoolInfo;
import es.seldenor.client.beans.PoolGuestInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

// Row and cell factories for the storage, guest and pool tables, and size formatting for display.
public class TabControllerSeldenor extends TabController {

    Map<String, PieChart.Data> mapGuestsHostRamData = new HashMap<>();
    Map<String, PieChart.Data> mapGuestsHostCpuData = new HashMap<>();   
    Map<String, String> mapGuestsHostColor = new HashMap<>();
    
    Map<String, PieChart.Data> mapGuestsPoolRamData = new HashMap<>();
    Map<String, PieChart.Data> mapGuestsPoolCpuData = new HashMap<>();  
    Map<String, String> mapGuestsPoolColor = new HashMap<>();

    Map<String, PieChart.Data> mapCpuReservedData = new HashMap<>();
    Map<String, PieChart.Data> mapRamReservedData = new HashMap<>();
    Map<String, String> mapPoolHostColor = new HashMap<>();
    
    Map<String, String> mapVolumeImagesColor = new HashMap<>();

    final XYChart.Series<String, Float> volumeUsedSpaceSeries = new XYChart.Series<>();
    final XYChart.Series<String, Float> volumeFreeSpaceSeries = new XYChart.Series<>();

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
                        // Hovering a row rewrites the single bar category and the first data point
                        // of each series in place, so the chart and both series must already hold
                        // one category and one point each; an empty list throws here.
                        CategoryAxis xAxis = (CategoryAxis) MainController.getInstance().getImageStoraInfoVolumeChart().getXAxis();
                        String oldCategory = xAxis.getCategories().get(0);
                        XYChart.Data<String, Float> usedData = volumeUsedSpaceSeries.getData().get(0);
                        XYChart.Data<String, Float> freeData = volumeFreeSpaceSeries.getData().get(0);
                        String unit="KB";
                        Long total= item.getTotal_space();
                        
          
                        // total_space is in KB, so the thresholds pick the largest unit that keeps
                        // the value at 1 or more: 2,097,152 KB is 2 GB, while 1023 KB stays in KB.
                        if (total<1024) {
                            unit="KB";
                        } else if (total>=1024 && total<1048576) {
                            unit="MB";
                        } else if (total>=1048576 && total<1073741824) {
                            unit="GB";
                        } else {
                            unit="TB";
                        }
                        
                        // Used is total minus free in KB, converted with the same unit as total so
                        // both bars share one scale on the axis.
                        Float used=item .getTotal_space() - item.getFree_space().floatValue();
                        try {
                            
                            if(unit.equals("MB")){
                                // Formatting with "#.##" and parsing back rounds to at most two
                                // decimals, so the bar value matches the label text; 1536 KB
                                // becomes 1.5 MB.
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
                            
                            // The points are only rewritten when the hovered volume differs from
                            // the one already shown, so hovering the same row twice keeps the
                            // earlier values.
                            if (!item.getVolume_id().equals(oldCategory)) {
                                usedData.setXValue(item.getVolume_id());
                                usedData.setYValue(used);
                                freeData.setXValue(item.getVolume_id());
                                freeData.setYValue(free );
                                xAxis.getCategories().clear();
                                xAxis.getCategories().add(item.getVolume_id());
                            }

                            // The series are reset on the chart on every hover, so the bar nodes
                            // exist before their styles are set below.
                            MainController.getInstance().getImageStoraInfoVolumeChart().getData().setAll(volumeUsedSpaceSeries, volumeFreeSpaceSeries);
                            MainController.getInstance().getImageStoraInfoVolumeChart().getYAxis().setAutoRanging(true);

                            // getNode() is only non-null once the chart has laid out the data
                            // point, which is why the colours come after setAll.
                            usedData.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("red") + ";");
                            freeData.getNode().setStyle("-fx-bar-fill: " + GraphicUtils.fixedColors.get("green") + ";"); 
                            String rgbColor = "";
                            // Each legend entry gets a square in the same colour as its bar;
                            // labels other than "Free" and "Used" reuse the last colour picked.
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
                                // Removing the style class stops the default legend symbol from
                                // being drawn next to the custom square, and the next lookup no
                                // longer finds this node.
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
                        // Leaving any row hides the volume chart until the next row is entered.
                        MainController.getInstance().getImageStoraInfoVolumeChart().setVisible(false);
                    }
                });

                return row;
            }
        };
    }

    /**
     * Row hover is forwarded to the pie slices of the same guest so the slice's own hover effect
     * runs in sync with the table.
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
                            // Every guest in the table must have a slice in both RAM and CPU maps;
                            // a missing key throws here, since there is no null check as in the
                            // pool table.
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
                            // The exit event is forwarded too, so the slice undoes its hover
                            // effect when the pointer leaves the row.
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
     * Same forwarding as the host guest table, keyed by guest id into the pool charts; every guest
     * needs an entry in both maps.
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
     * Hover on a pool row is forwarded to its reserved CPU and RAM slices, each only when that
     * slice exists.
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
     * The selected row is shown in bold; empty rows are cleared because rows are reused for other
     * items while scrolling.
     */
    private Callback<TableView<DiskImageInfo>, TableRow<DiskImageInfo>> getVolumeImagesRowFactory() {

        return new Callback<TableView<DiskImageInfo>, TableRow<DiskImageInfo>>() {

            public TableRow<DiskImageInfo> call(final TableView<DiskImageInfo> p) {
                final TableRow<DiskImageInfo> row = new TableRow<DiskImageInfo>() {
                    @Override
                    protected void updateItem(DiskImageInfo item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty || item == null) {
                            setStyle("");
                        } else if (p.getSelectionModel().isSelected(this.getIndex())) {
                            setStyle("-fx-font-weight: bold; ");
                        } else {
                            setStyle("");
                        }

                    }
                };

                row.setOnMouseExited(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        // Leaving a row drops the bold style even if it is still selected, until
                        // the next updateItem.
                        row.setStyle("");

                    }
                });
                
                
                        row.setOnMouseClicked(new EventHandler<MouseEvent>() {

                    @Override
                    public void handle(MouseEvent event) {

                        // Only a double click on a filled row opens the details window.
                        if (event.getClickCount() == 2 && (!row.isEmpty())) {

                            DiskImageInfo rowData = row.getItem();

                            if (rowData != null) {

                                DiskImageInfoWindow diw = new DiskImageInfoWindow(null,rowData, "Disk Image Info: ");
                                
                                Stage window = diw.getWindow();
                                // The window is modal to the main stage, blocking input there
                                // until it is closed; initModality and initOwner must come before
                                // show().
                                window.initModality(Modality.WINDOW_MODAL);
                                window.initOwner(MainController.getInstance().getStage());
                                
                                
                                Scene scene = new Scene(diw.getVbox(), 420, 300);
                                scene.getStylesheets().add("css/flex-volume-info.css");


                                // The base sheet is added after the volume sheet, and the dark
                                // sheet last, so in dark mode its rules win over the base ones.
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
     * The colour square comes from mapPoolHostColor keyed by the shown text, so the name must
     * match the key used for the chart slice; a missing key gives "null" as the fill.
     */
    private Callback<TableColumn<HostPoolInfo, String>, TableCell<HostPoolInfo, String>> getHostPoolNameCellFactory() {
        return new Callback<TableColumn<HostPoolInfo, String>, TableCell<HostPoolInfo, String>>() {
            public TableCell<HostPoolInfo, String> call(TableColumn<HostPoolInfo, String> param) {
                TableCell<HostPoolInfo, String> cell = new TableCell<HostPoolInfo, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        // Empty or null names clear text and graphic, since cells are reused; the
                        // row style set earlier is left as it was.
                        if (item != null && !item.isEmpty()) {
                            this.setText(item);
                            Rectangle rec = new Rectangle(10, 10);
                            this.setGraphic(rec);
                            rec.setStyle("-fx-fill: " + mapPoolHostColor.get(item) + ";");
                            // The free and not-reserved entries get distinct row fonts; the match
                            // ignores case.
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
     * Same rules as the pool name cell, with colours from mapGuestsHostColor.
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
     * Same rules as the other name cells; "free", "not used" and "Not Present" are matched without
     * regard to case.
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
     * Same rules as the other name cells, with colours from mapVolumeImagesColor.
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

      private String getSizeString(Long item) {
    	  //values are in KB, shown in the biggest fitting unit of KB, MB, GB, TB
    	  NumberFormat decimal = new DecimalFormat("#.##");
    	  String itemString="";
     	  // A null value throws on unboxing here. Whole KB values stay integers; 1536 gives "1.5
     	  // MB" and 3,221,225,472 gives "3 TB".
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

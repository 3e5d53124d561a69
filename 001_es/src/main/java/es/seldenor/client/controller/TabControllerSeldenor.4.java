package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.GraphicUtils;
import es.seldenor.client.beans.HostInfo;
import es.seldenor.client.beans.HostPoolInfo;
import es.nologin.javafx.components.VerticalSlider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.PieChart.Data;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

/**
 * Controller for the host pool view of one host: keeps two reserved-resource pie charts, a table
 * and a vertical list of pool cards in step with the host's pools. Pie data lists and their name
 * maps are fields, so slices survive between refreshes and are updated in place rather than
 * rebuilt.
 */
public class TabControllerSeldenor extends TabController {

	protected VerticalSlider hostPoolVerticalSlider = null;
	ObservableList<PieChart.Data> pieChartRamReservedData = FXCollections.observableArrayList();
	ObservableList<PieChart.Data> pieChartCpuReservedData = FXCollections.observableArrayList();
	/**
	 * Scratch index by slice name. Each refresh fills it with every slice, then removes the names
	 * still in use, so whatever is left is stale and gets dropped from the chart.
	 */
	Map<String, PieChart.Data> mapCpuReservedData = new HashMap<>();
	Map<String, PieChart.Data> mapRamReservedData = new HashMap<>();
	/**
	 * Pool id to CSS color, so a pool's card swatch matches its pie slices. Cleared and refilled
	 * on every refresh.
	 */
	Map<String, String> mapPoolHostColor = new HashMap<>();
	XYChart.Data<String, Long> cpuHostPoolDetailBusy;
	XYChart.Data<String, Long> cpuHostPoolDetailFree;
	XYChart.Data<String, Long> ramHostPoolDetailBusy;
	XYChart.Data<String, Long> ramHostPoolDetailFree;
	
	/**
	 * Rebuilds the table, pie charts and pool list for the given host. The table's first sort
	 * column and direction are saved before the items are cleared and put back at the end, so a
	 * refresh keeps the user's sort.
	 */
	private void showHostPools(HostInfo host) {
		TableView<HostPoolInfo> table = MainController.getInstance().getHostPoolsTableView();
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
		Double totalRam=host.getVram_total();
		Boolean found=false;

		
		// Placeholder slice added to both charts. It is never matched below, so it stays in the
		// scratch maps and is removed as stale before the charts are shown.
		pieChartCpuReservedData.add(new PieChart.Data("aux",1l));
		pieChartRamReservedData.add(new PieChart.Data("aux",1l));
		//Pie Charts
		for (Data data : pieChartCpuReservedData) {
			mapCpuReservedData.put(data.getName(), data);
		}
		for (Data data : pieChartRamReservedData) {
			mapRamReservedData.put(data.getName(), data);
		}
		found = false;
		// Keep a single "Not Reserved" slice. An existing one is reused, otherwise one starts at
		// the host total and is corrected after the pool loop.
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
		hostPoolVerticalSlider.clearElements();
		hostPoolVerticalSlider.resetView();
		// TreeMap so the cards come out sorted by pool id. The color index i follows the same
		// order, so colors are assigned by that order and not by the host's pool order.
		Map<String, BorderPane> orderMap = new TreeMap<>(); // to calculate colors and later order items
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
			// Shown as "in use / reserved", truncated to whole numbers by longValue.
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
			leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
			rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
			pane.setCenter(grid);
			pane.setUserData(poolItem);
			orderMap.put(poolItem.getPool_id(), pane);
			
			//Pie Charts
			found = false;
			// Name matching here ignores case, but the later map lookups by pool id are exact. Two
			// ids that differ only in case would share one slice.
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
			// Whatever is left after subtracting every pool's reservation becomes the "Not
			// Reserved" slice. For example, 16 total with pools of 4 and 6 leaves 6. It can go
			// negative if reservations exceed the total.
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

		
		HostPoolInfo auxNotReserved = new HostPoolInfo();
		auxNotReserved.setPool_id("Not Reserved");
		for (Data data : pieChartCpuReservedData) {
			if (data.getName().equalsIgnoreCase("Not Reserved")) {
				data.setPieValue(totalCpu);
				mapCpuReservedData.remove(data.getName());
			}
			
		}
		// Anything still in the map matched no pool and no "Not Reserved" entry, so it is stale
		// (including the "aux" placeholder) and is dropped.
		for (Data data : mapCpuReservedData.values()) {
			pieChartCpuReservedData.remove(data);
		}

		// The table row takes the host's own reserved figure, while the pie slice takes the sum of
		// the pool reservations. The two agree only if those figures match.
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

		table.getItems().add(auxNotReserved);
		
		MainController.getInstance().getHostPoolsCpuReservedChart().setData(pieChartCpuReservedData);
		MainController.getInstance().getHostPoolsRamReservedChart().setData(pieChartRamReservedData);
		// Counter-clockwise drawing is set on every refresh.
		MainController.getInstance().getHostPoolsCpuReservedChart().setClockwise(false);
		MainController.getInstance().getHostPoolsRamReservedChart().setClockwise(false);

		//Pie Chart
		for (Data item : pieChartCpuReservedData) {
			// Slice nodes exist only once the data is attached to a chart, so hover handlers must
			// be installed after setData.
			item.getNode().setOnMouseEntered(new MouseHoverAnimation(item, MainController.getInstance().getHostPoolsCpuReservedChart()));
			item.getNode().setOnMouseExited(new MouseExitAnimation());
		}
		
		for (Data item : pieChartRamReservedData) {
			item.getNode().setOnMouseEntered(new MouseHoverAnimation(item, MainController.getInstance().getHostPoolsRamReservedChart()));
			item.getNode().setOnMouseExited(new MouseExitAnimation());
		}
		// The maps are refilled with all displayed slices. They now serve both the color lookup
		// and the card-to-slice hover forwarding below. Zero-valued slices are removed from the
		// charts but stay in the maps.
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
		table.setRowFactory(getHostPoolRowFactory());

		//Treemap colors

		int i=0;
		mapPoolHostColor.clear();
		for (BorderPane elem : orderMap.values()) {

			elem.getStyleClass().add("hostPoolListItem");
			hostPoolVerticalSlider.addElement(elem);
		
		}
		// The "Not Reserved" card is built apart from the pools and added last, after the sorted
		// pool cards, so it always ends the list. It is also put in orderMap only so that it gets
		// colored and gets handlers in the loop below.
		ArrayList<HostPoolInfo> auxList = new ArrayList<HostPoolInfo>();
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
				
			pane.getStyleClass().add("hostPoolListItem");
			hostPoolVerticalSlider.addElement(pane);
		}

		// Color assignment walks orderMap in key order, so "Not Reserved" and the free pool take
		// fixed colors while the rest cycle through the palette. Because i also advances on the
		// fixed-color entries, palette positions are skipped for them.
		for (BorderPane pane : orderMap.values()) {
			String rgbColor; // used for charts
			HostPoolInfo item = ((HostPoolInfo)pane.getUserData());
			if (item.getPool_id().equals("Not Reserved")) {
				rgbColor = GraphicUtils.fixedColors.get("gray");
			} else if (item.getPool_id().equals(Constants.reservedFree)) {
				
				rgbColor = GraphicUtils.fixedColors.get("green");
			} else {
				rgbColor = GraphicUtils.colors.get(i%GraphicUtils.colors.size());
				
			}
			// A pool whose slice was just removed for being zero is still in the map, so its node
			// is still styled.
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
			Rectangle rec = new Rectangle(25,25);
			((Label)pane.getTop()).setGraphic(rec);
			rec.setStyle("-fx-fill: "+mapPoolHostColor.get(item.getPool_id())+ ";");
			if (item.getPool_id().equalsIgnoreCase(Constants.reservedFree)) {
				
				((Label)pane.getTop()).setStyle("-fx-font-style: italic;-fx-font-weight:bold;");
			} else if (item.getPool_id().equalsIgnoreCase("Not Reserved")) {
				((Label)pane.getTop()).setStyle("-fx-font-style: oblique;-fx-font-weight:lighter;");
			} else {
				
				((Label)pane.getTop()).setStyle("-fx-font-style: normal;-fx-font-weight:normal;");
			}
			// Hovering a card forwards the event to the pool's pie slices so they react too, and
			// fills the detail bar charts with busy versus free (reserved minus in use).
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
						
						// Uses Constants.notReserved, while the card is identified by the literal
						// "Not Reserved". The detail charts are skipped for that card only if the
						// two strings are equal.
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
			
			// Leaving a card forwards the exit to the slices and zeroes the detail bars.
			// Auto-ranging is turned off so the axis does not rescale to the zero values.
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
		// Reapplies the saved sort so the new rows, including the "Not Reserved" row, are ordered
		// the same way as before the refresh.
		if (sortColumn!=null) {
			table.getSortOrder().clear();
			table.getSortOrder().add(sortColumn);
			sortColumn.setSortType(sortTypeColumn);
			sortColumn.setSortable(true);
		}
		
	}
}

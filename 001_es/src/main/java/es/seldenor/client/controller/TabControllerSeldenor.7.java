package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.util.GraphicUtils;
import es.seldenor.client.beans.PoolHostInfo;
import es.seldenor.client.beans.PoolInfo;
import es.nologin.javafx.components.VerticalSlider;
import java.util.Map;
import java.util.TreeMap;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class TabControllerSeldenor extends TabController {
	
	// Pool Hosts
	// Charts
	XYChart.Series<Long, String> poolHostUsedCpuSeries = new XYChart.Series<Long, String>();
	XYChart.Series<Long, String> poolHostFreeCpuSeries = new XYChart.Series<Long, String>();
	XYChart.Series<Long, String> poolHostNotPresentCpuSeries = new XYChart.Series<Long, String>();
	
	XYChart.Series<Long, String> poolHostUsedRamSeries = new XYChart.Series<Long, String>();
	XYChart.Series<Long, String> poolHostFreeRamSeries = new XYChart.Series<Long, String>();
	XYChart.Series<Long, String> poolHostNotPresentRamSeries = new XYChart.Series<Long, String>();
	
	Map<String, XYChart.Data<Long,String>> poolHostUsedCpuMap = new TreeMap<>();
	Map<String, XYChart.Data<Long,String>> poolHostFreeCpuMap = new TreeMap<>();
	Map<String, XYChart.Data<Long,String>> poolHostNotPresentCpuMap = new TreeMap<>();
	
	Map<String, XYChart.Data<Long,String>> poolHostUsedRamMap = new TreeMap<>();
	Map<String, XYChart.Data<Long,String>> poolHostFreeRamMap = new TreeMap<>();
	Map<String, XYChart.Data<Long,String>> poolHostNotPresentRamMap = new TreeMap<>();
	
	// Vertical Slider
	protected VerticalSlider poolHostVerticalSlider;
	
	/**
	 * Load Pool Host list
	 * @param poolInfo
	 */
	private void loadPoolHostVerticalSlider(PoolInfo poolInfo) {
		// The element height matches the fixed 70-pixel height of each pane built below, so both
		// values must change together.
		poolHostVerticalSlider.setElementHeigth(70.0);
		poolHostVerticalSlider.clearElements();
		poolHostVerticalSlider.resetView();
		
		// Generate each list element
		Map<String, BorderPane> orderMap = new TreeMap<>();
		for (PoolHostInfo poolHostInfo : poolInfo.getResources_hosts()) {
			// A host is listed unless it reports no CPUs and no RAM, so a host with only one of
			// the two resources still appears.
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
				
				// Shows in-use/total, e.g. 16 total with 4 free shows "12 / 16".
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
				// The host bean is kept on the pane so that later handlers can tell which host was
				// picked.
				pane.setUserData(poolHostInfo);
				// The TreeMap keyed by host id puts the list in host id order; two hosts with the
				// same id keep only the one seen last.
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
			
			// When only one resource is short, the other label shows its zero or negative
			// difference as it is.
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
			// Unlike the host entries, this entry carries the PoolInfo, so anything reading the
			// user data must check which type it holds.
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
		// Both charts are horizontal bar charts: the category axis is the Y axis, with one
		// category per host, and the value axis is the X axis.
		CategoryAxis xCpuAxis = (CategoryAxis)MainController.getInstance().getPoolHostCpuChart().getYAxis();
		CategoryAxis xRamAxis = (CategoryAxis)MainController.getInstance().getPoolHostRamChart().getYAxis();
		
		// Clean data
		xCpuAxis.getCategories().clear();
		xRamAxis.getCategories().clear();
		// New series are created on each load so that data from a previous pool does not remain.
		// The per-host maps are not cleared, so entries for hosts from earlier loads stay in them,
		// and a host seen again gets its entry overwritten.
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
			String host = poolHostInfo.getHost_id();
			
			// CPUs
			if (poolHostInfo.getVcpus_total() > 0) {
				xCpuAxis.getCategories().add(host);
				
				// The used value is total minus free, e.g. 16 total with 4 free gives a used bar
				// of 12 stacked next to a free bar of 4.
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
		
		// The series were rebuilt as new objects above, so the chart is repopulated with the new
		// instances; the old ones are no longer referenced by the fields.
		MainController.getInstance().getPoolHostCpuChart().getData().clear();
		MainController.getInstance().getPoolHostCpuChart().getData().setAll(poolHostUsedCpuSeries, poolHostFreeCpuSeries, poolHostNotPresentCpuSeries);
		
		// Bar nodes only exist once the series is attached to the chart, so the colours must be
		// set after setAll; setting them earlier would hit a null node.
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
        // Legend labels are matched by series name, so the names set above ("Used", "Free", "Not
        // Present") must stay in step with these cases; an unmatched label keeps the colour of the
        // previous label in the loop.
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
            // Removing the style class stops later lookups of ".chart-legend-item" from finding
            // this legend label again, so the swatch is only replaced once per label.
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
}

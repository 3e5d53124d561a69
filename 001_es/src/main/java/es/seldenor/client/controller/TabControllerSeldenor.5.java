package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.GraphicUtils;
import es.seldenor.client.beans.BondingIfaceInfo;
import es.seldenor.client.beans.BridgeIfaceInfo;
import es.seldenor.client.beans.HostGuestInfo;
import es.seldenor.client.beans.HostInfo;
import es.seldenor.client.beans.PhysicalIfaceInfo;
import es.seldenor.client.beans.VlanIfaceInfo;
import es.nologin.javafx.components.HorizontalSlider;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

public class TabControllerSeldenor extends TabController {
	ObservableList<PieChart.Data> pieChartGuestsRamData= FXCollections.observableArrayList();
	ObservableList<PieChart.Data> pieChartGuestsCpuData= FXCollections.observableArrayList();

	Map<String, PieChart.Data> mapGuestsHostRamData = new HashMap<String, PieChart.Data>();
	Map<String, PieChart.Data> mapGuestsHostCpuData = new HashMap<String, PieChart.Data>();
	Map<String, String> mapGuestsHostColor = new HashMap<String, String>();

	/**
	 * Rebuilds the host guest table and the CPU and RAM pie charts from hostInfo. Existing slices
	 * are updated in place and new ones added, so slices that persist keep their PieChart.Data
	 * objects across refreshes.
	 */
	private void showHostGuests(HostInfo hostInfo) {
		TableView<HostGuestInfo> table=MainController.getInstance().getHostGuestTableView();
		TableColumn sortColumn=null;
		TableColumn.SortType sortTypeColumn=null;
		// The first sort column and its direction are saved here because clearing and refilling
		// the items resets the view. They are restored at the end of the method.
		if (table.getSortOrder().size()>0) {
			sortColumn=(TableColumn) table.getSortOrder().get(0);
			sortTypeColumn=sortColumn.getSortType();
		}
		table.getItems().clear();
		Boolean found=false;
		// Every current slice is put into the maps. Each slice matched below is removed from its
		// map, so whatever is left over belongs to guests no longer present and is dropped at the
		// "Erase" step.
		for (PieChart.Data data : pieChartGuestsCpuData) {
			mapGuestsHostCpuData.put(data.getName(),data);
		}
		for (PieChart.Data data : pieChartGuestsRamData) {
			mapGuestsHostRamData.put(data.getName(),data);
		}
		found=false;
		for (PieChart.Data data : pieChartGuestsCpuData) {
			if (data.getName().equalsIgnoreCase("Not Reserved")) {
				// Unreserved share is total minus reserved. For example, 16 vcpus total with 12
				// reserved gives a slice of 4.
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
				// Reserved-free share is reserved minus in use. For example, 12 reserved with 8 in
				// use gives a slice of 4.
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
		for (HostGuestInfo hostGuestInfo : hostInfo.getGuests_info()) {
			table.getItems().add(hostGuestInfo);
			found=false;
			for (PieChart.Data data : pieChartGuestsCpuData) {
				// Guest slices are matched by name ignoring case. A guest id that differs only in
				// case from an existing slice name reuses that slice.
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
		// Two summary rows are appended after the guests, reserved-free first and then "Not
		// Reserved". Their values use the same formulas as the matching pie slices.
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
			pieChartGuestsCpuData.remove(data);
		}
		for (PieChart.Data data : mapGuestsHostRamData.values()) {
			pieChartGuestsRamData.remove(data);
		}

		// Slice nodes are looked up only after the lists are attached to the charts, because
		// getNode() is used right after to install the hover handlers.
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
			mapGuestsHostCpuData.put(data.getName(),data);
		}
		for (PieChart.Data data : mapGuestsHostCpuData.values()) {
			// Zero-valued slices are taken off the charts after the hover handlers are set. They
			// still stay in the maps.
			if(data.getPieValue()==0) pieChartGuestsCpuData.remove(data);
		}
		for (PieChart.Data data : pieChartGuestsRamData) {
			mapGuestsHostRamData.put(data.getName(),data);
		}
		for (PieChart.Data data : mapGuestsHostRamData.values()) {
			if(data.getPieValue()==0) pieChartGuestsRamData.remove(data);
		}

		table.setRowFactory(this.getHostGuestRowFactory());
		MainController.getInstance().getHostGuestNameCol().setCellFactory(this.getHostGuestNameCellFactory());

		// The colour index counts every table row, including the two summary rows. Guest colours
		// cycle through GraphicUtils.colors by modulo, so with 10 colours the row at index 12 gets
		// colour 2.
		int i=0;
		String rgbColor="";
		mapGuestsHostColor.clear();
		for (HostGuestInfo item : table.getItems()) {
			// Summary rows get fixed colours instead of palette colours, so they look the same on
			// every refresh.
			if (item.getGuest_id().equals(Constants.reservedFree)) rgbColor=GraphicUtils.fixedColors.get("green");
			else if (item.getGuest_id().equals("Not Reserved")) rgbColor=GraphicUtils.fixedColors.get("gray");
			else rgbColor = GraphicUtils.colors.get(i % GraphicUtils.colors.size());
			// A row may have no slice in a map, so the null check avoids styling a missing node.
			if (mapGuestsHostCpuData.get(item.getGuest_id()) !=null) {
				Node node = mapGuestsHostCpuData.get(item.getGuest_id()).getNode();
				node.setStyle("-fx-pie-color: "+rgbColor + ";");
			}
			if (mapGuestsHostRamData.get(item.getGuest_id()) !=null) {
				Node node = mapGuestsHostRamData.get(item.getGuest_id()).getNode();
				node.setStyle("-fx-pie-color: "+rgbColor + ";");
			}
			// The colour chosen for each guest id is kept so other parts of the view can match the
			// pie colours.
			mapGuestsHostColor.put(item.getGuest_id(), rgbColor);
			i++;
		}
	
		// The sort column saved at the start is reapplied and marked sortable again, so the user's
		// sort choice survives the refresh.
		if (sortColumn!=null) {
			table.getSortOrder().clear();
			table.getSortOrder().add(sortColumn);
			sortColumn.setSortType(sortTypeColumn);
			sortColumn.setSortable(true);
		}

	}
	
	
	/***********************************************************************HostNetworkTab**************************************************************************************/
	
	private void showHostNetwork(HostInfo hostInfo) {
		HorizontalSlider hostNetworkPhysicalSlider=MainController.getInstance().getHostNetworkPhysicalSlider();
		HorizontalSlider hostNetworkVlanSlider=MainController.getInstance().getHostNetworkVlanSlider();
		HorizontalSlider hostNetworkBondingSlider=MainController.getInstance().getHostNetworkBondingSlider();
		HorizontalSlider hostNetworkBridgeSlider=MainController.getInstance().getHostNetworkBridgeSlider();
		
		// A TreeMap is used so the cards appear sorted by interface name. If two interfaces share
		// a name, only the last one read is kept.
		Map<String, VBox> networkMap=new TreeMap<String,VBox>();
		
		
		//Physical Network
		hostNetworkPhysicalSlider.setElementWidth(200);
		// The slider is emptied and reset, and the shared map is cleared, before each section.
		// This stops cards from an earlier refresh or an earlier section from showing up.
		hostNetworkPhysicalSlider.clearElements();
		hostNetworkPhysicalSlider.resetView(); 
		networkMap.clear();
		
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
		
		// The list-item style is added only when cards are moved into the slider, which happens
		// after all cards are sorted by name.
		for (VBox box : networkMap.values()) {
			box.getStyleClass().add("hostNetworkListItem");
			hostNetworkPhysicalSlider.addElement(box);
		}

		//Bridge Network
		hostNetworkBridgeSlider.setElementWidth(200);
		hostNetworkBridgeSlider.clearElements();
		hostNetworkBridgeSlider.resetView(); 
		networkMap.clear();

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
			// The slave list is shown through its toString output, so it appears as a single
			// label.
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

}

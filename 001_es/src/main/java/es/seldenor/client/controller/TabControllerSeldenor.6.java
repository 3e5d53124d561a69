package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.GraphicUtils;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.PoolGuestInfo;
import es.seldenor.client.beans.PoolHostInfo;
import es.seldenor.client.beans.PoolInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.PoolStatus;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class TabControllerSeldenor extends TabController {
	
	// ----------------------------------------------
    // POOL INFO
    // ----------------------------------------------

	XYChart.Data<String, Long> cpuPoolRequired;
	XYChart.Data<String, Long> cpuPoolPresent;
	XYChart.Data<String, Long> cpuPoolBusy;
	XYChart.Data<String, Long> cpuPoolFree;
	
	XYChart.Data<String, Long> cpuPoolRequired1;
	XYChart.Data<String, Long> cpuPoolPresent1;
	XYChart.Data<String, Long> cpuPoolBusy1;
	XYChart.Data<String, Long> cpuPoolFree1;
	
	XYChart.Data<String, Long> cpuPoolRequired2;
	XYChart.Data<String, Long> cpuPoolPresent2;
	XYChart.Data<String, Long> cpuPoolBusy2;
	XYChart.Data<String, Long> cpuPoolFree2;
	
	XYChart.Data<String, Long> ramPoolRequired;
	XYChart.Data<String, Long> ramPoolPresent;
	XYChart.Data<String, Long> ramPoolBusy;
	XYChart.Data<String, Long> ramPoolFree;

	XYChart.Data<String, Long> ramPoolRequired1;
	XYChart.Data<String, Long> ramPoolPresent1;
	XYChart.Data<String, Long> ramPoolBusy1;
	XYChart.Data<String, Long> ramPoolFree1;

	XYChart.Data<String, Long> ramPoolRequired2;
	XYChart.Data<String, Long> ramPoolPresent2;
	XYChart.Data<String, Long> ramPoolBusy2;
	XYChart.Data<String, Long> ramPoolFree2;
	
	ObservableList<PieChart.Data> pieChartPoolGuestsRamData 	= FXCollections.observableArrayList();
	ObservableList<PieChart.Data> pieChartPoolGuestsCpuData 	= FXCollections.observableArrayList();
	Map<String, PieChart.Data> mapGuestsPoolRamData 			= new HashMap<String, PieChart.Data>();
	Map<String, PieChart.Data> mapGuestsPoolCpuData 			= new HashMap<String, PieChart.Data>();

	Map<String, String> mapGuestsPoolColor						= new HashMap<String, String>();
    
	/**
	 * Runs off the FX thread (fetch may block); UI work is posted via Platform.runLater. threadId
	 * is compared to lastThreadId so that only the most recent request updates the view or hides
	 * the loading pane; stale requests finish silently.
	 */
	private void showPoolInfo(Pool pool, Long threadId) {
		
        try {
			PoolInfo poolInfo = DataWarehouse.getInstance().getPoolInfoFromManager(pool);
        
			poolTabs.get("POOL_INFO").setUserData(pool);
			// poolInfo, pool and threadId are captured by the Runnable, so they must stay
			// effectively final. If the fetch throws, this block is never queued, but the finally
			// block still restores the tabs.
			Platform.runLater(new Runnable() {
                @Override public void run() {
                	// Is this thread launched one?
                    if (!threadId.equals(lastThreadId)) return;
                	
        			// Each chart category uses three XYChart.Data points, one per series. Only one
        			// point per category is non-zero, so each bar shows a single value: required
        			// in the first series, present in the second, and busy/free stacked in the
        			// third.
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
        			// Busy is derived as present minus free. For example, 16 present and 6 free
        			// gives 10 busy. This is not clamped, so a free value above present yields a
        			// negative bar.
        			cpuPoolBusy2.setYValue(poolInfo.getVcpus_present()-poolInfo.getVcpus_free());
        			cpuPoolFree2.setYValue(poolInfo.getVcpus_free());
                	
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
        			
        			// Auto-ranging is re-enabled after every update, so the axis rescales to the
        			// new values instead of keeping a previous fixed range.
        			MainController.getInstance().getPoolInfoCpuChart().getYAxis().setAutoRanging(true);
        			MainController.getInstance().getPoolInfoRamChart().getYAxis().setAutoRanging(true);
        			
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
        			
        	        // The enable button is usable only when the pool is inactive. The disable
        	        // button is usable only when the pool is active or in warning; every other
        	        // status disables both.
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

        	        showPoolResources(poolInfo);
        	        
                }
            });
            
		} catch (SeldenorException ex) {
			log.error("Error getting pool info from manager ", ex);
		} finally {
			// Is this thread launched one?
			if (threadId.equals(lastThreadId)) {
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
	 * Rebuilds the guest and host tables and both pie charts from poolInfo. It must run on the FX
	 * thread because it touches the scene graph. Slices are kept and updated by name rather than
	 * recreated, so existing nodes and their styles persist across refreshes.
	 */
	private void showPoolResources(PoolInfo poolInfo) {
		TableView<PoolGuestInfo> table = MainController.getInstance().getPoolResourcesGuestTable();
		
		// Sort column
        TableColumn sortColumn 				= null;
        TableColumn.SortType sortTypeColumn = null;
         
        // The first sort column and its direction are saved before clearing. Clearing the items
        // would otherwise lose the user's ordering; it is restored after the rows are re-added.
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
        	mapGuestsPoolCpuData.put(data.getName(), data);
        }
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
        	mapGuestsPoolRamData.put(data.getName(), data);
        }
        
        //CPU chart
        found = false;
        for (PieChart.Data data : pieChartPoolGuestsCpuData) {
        	// Matching is case-insensitive here. A guest whose id equals "Free" or "Not Present"
        	// in any case would share that slice with the pool totals.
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
        		// present gives 2. It can be zero or negative; zero slices are removed further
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
		aux.setGuest_id("Free");
		aux.setVcpus(poolInfo.getVcpus_free());
		aux.setVram(poolInfo.getVram_free());
        table.getItems().add(aux);
        
        // Add not present row
        if ( (poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present())>0 || (poolInfo.getRequired_vram()-poolInfo.getVram_present())>0 ) {
			aux = new PoolGuestInfo();
			aux.setGuest_id("Not Present");
			aux.setVcpus(poolInfo.getRequired_vcpus()-poolInfo.getVcpus_present());
			aux.setVram(poolInfo.getRequired_vram()-poolInfo.getVram_present());
	        table.getItems().add(aux);
        }
        
        //Remove unused elements
        for (PieChart.Data data : mapGuestsPoolCpuData.values()) {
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
        // Remove elements with 0 value
        for (PieChart.Data data : mapGuestsPoolCpuData.values()) {
        	if (data.getPieValue()==0) {
				pieChartPoolGuestsCpuData.remove(data);
			}
        }
        // Refresh pie charts map
        for (PieChart.Data data : pieChartPoolGuestsRamData) {
        	mapGuestsPoolRamData.put(data.getName(), data);
        }
        // Remove elements with 0 value
        for (PieChart.Data data : mapGuestsPoolRamData.values()) {
        	if (data.getPieValue()==0) {
				pieChartPoolGuestsRamData.remove(data);
			}
        }
        
        table.setRowFactory(getPoolGuestRowFactory());
        
        //Add same color for same guests
        String rgbColor = null;
        // The palette index advances for every table row, including "Free" and "Not Present", so a
        // guest's colour depends on its row position. The modulo wraps when there are more rows
        // than palette colours.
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
            // A slice's colour is set only if it has a node in the map. The colour map is kept for
            // the name cell factory, so table cells match the pie slices.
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

        MainController.getInstance().getPoolNameCol().setCellFactory(getPoolGuestNameCellFactory());
        
        // Column order restoring 
    	if (sortColumn!=null) {
            table.getSortOrder().clear();
            table.getSortOrder().add(sortColumn);
            // setSortType is reapplied because clearing the sort order loses the direction.
            // Sorting happens again with the new items.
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
	
}

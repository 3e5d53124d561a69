package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.seldenor.client.enumType.TreeObjectType;
import java.util.Map;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * Controller of the seldenor tabs: registers tabs by object type, prepares the chart
 * series for host, pool and volume views, and binds the guest information labels
 * and sliders.
 */
public class TabControllerSeldenor extends TabController {

	final XYChart.Series<String, Long> cpuHostTotalSeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> cpuHostNotPresentSeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> cpuHostBusySeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> cpuHostFreeSeries = new XYChart.Series<>();
    XYChart.Data<String, Long> cpuHostTotal, cpuHostNotPresent, cpuHostBusy, cpuHostFree,
    		cpuHostTotal1, cpuHostNotPresent1, cpuHostBusy1, cpuHostFree1;
    
	final XYChart.Series<String, Long> ramHostTotalSeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> ramHostNotPresentSeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> ramHostBusySeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> ramHostFreeSeries = new XYChart.Series<>();
    XYChart.Data<String, Long> ramHostTotal, ramHostNotPresent, ramHostBusy, ramHostFree,
    						   ramHostTotal1, ramHostNotPresent1, ramHostBusy1, ramHostFree1;

    
    final XYChart.Series<String, Long> cpuHostPoolDetailBusySeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> cpuHostPoolDetailFreeSeries = new XYChart.Series<>();
    XYChart.Data<String, Long> cpuHostPoolDetailBusy, cpuHostPoolDetailFree;
    
    final XYChart.Series<String, Long> ramHostPoolDetailBusySeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> ramHostPoolDetailFreeSeries = new XYChart.Series<>();
    XYChart.Data<String, Long> ramHostPoolDetailBusy, ramHostPoolDetailFree;
    
	final XYChart.Series<String, Long> cpuPoolRequiredSeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> cpuPoolPresentSeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> cpuPoolBusySeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> cpuPoolFreeSeries = new XYChart.Series<>();
    
    XYChart.Data<String, Long> cpuPoolRequired, cpuPoolPresent, cpuPoolBusy, cpuPoolFree,
    						   cpuPoolRequired1, cpuPoolPresent1, cpuPoolBusy1, cpuPoolFree1,
    						   cpuPoolRequired2, cpuPoolPresent2, cpuPoolBusy2, cpuPoolFree2;
    

    final XYChart.Series<String, Long> ramPoolRequiredSeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> ramPoolPresentSeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> ramPoolBusySeries = new XYChart.Series<>();
    final XYChart.Series<String, Long> ramPoolFreeSeries = new XYChart.Series<>();
    
    XYChart.Data<String, Long> ramPoolRequired, ramPoolPresent, ramPoolBusy, ramPoolFree,
    						   ramPoolRequired1, ramPoolPresent1, ramPoolBusy1, ramPoolFree1,
            				   ramPoolRequired2, ramPoolPresent2, ramPoolBusy2, ramPoolFree2;
    /** Chart **/
    XYChart.Series<Long, String> poolHostUsedCpuSeries = new XYChart.Series<Long, String>();
    
	XYChart.Series<Long, String> poolHostFreeCpuSeries = new XYChart.Series<Long, String>();

	XYChart.Series<Long, String> poolHostNotPresentCpuSeries = new XYChart.Series<Long, String>();

	@Override
	public void init(TabPane tabPane) {

		// The tab pane is held statically, so the last pane passed to init is the one every
		// instance sees.
		TabControllerSeldenor.tabPane = tabPane;

		for (Tab tab : tabPane.getTabs()) {
			// A tab is filed by the prefix of its id: the tree object type name plus "_". The
			// underscore keeps VOLUME_ ids apart from EXTERNAL_VOLUME_ ids. Ids that match no
			// prefix are left out of every map. A tab with no id throws here.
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
        // Each series gets exactly one point per category, and every series uses the same category
        // names. In a stacked bar chart, points that share a category stack in one bar, so "Total"
        // and "Used/Free" become two bars.
        cpuHostNotPresent = new XYChart.Data<>("Total", 0L);
        cpuHostBusy = new XYChart.Data<>("Total", 0L);
        cpuHostFree = new XYChart.Data<>("Total", 0L);

        // 2
        cpuHostTotal1 = new XYChart.Data<>("Used/Free", 0L);
        cpuHostNotPresent1 = new XYChart.Data<>("Used/Free", 0L);
        cpuHostBusy1 = new XYChart.Data<>("Used/Free", 0L);
        cpuHostFree1 = new XYChart.Data<>("Used/Free", 0L);


        // These data points are kept in fields so later updates can change their values in place.
        // The chart then redraws the same bars instead of rebuilding its series.
        cpuHostTotalSeries.getData().add(cpuHostTotal);
        cpuHostNotPresentSeries.getData().add(cpuHostNotPresent);
        cpuHostBusySeries.getData().add(cpuHostBusy);
        cpuHostFreeSeries.getData().add(cpuHostFree);
        // The order in which points are added sets the bar order on the category axis: "Total"
        // first, then "Used/Free".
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
		// The host pool detail charts have a single "Used/Free" bar, so each series holds one
		// point.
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
        // The pool charts have three bars: "Required", "Present" and "Used/Free". Each series gets
        // one point in each bar, in that order.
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
        ramPoolPresentSeries.getData().clear();
        ramPoolBusySeries.getData().clear();
        ramPoolFreeSeries.getData().clear();
        
        // Within one series, the add order still follows the categories: "Required", "Present",
        // "Used/Free". The order across series does not affect the chart.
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
	
	    // With auto-ranging off, the value axis keeps whatever bounds are set on it instead of
	    // fitting itself to the data.
	    MainController.getInstance().getPoolInfoCpuChart().getYAxis().setAutoRanging(false);
		MainController.getInstance().getPoolInfoRamChart().getYAxis().setAutoRanging(false);
        // Poblate chart
		MainController.getInstance().getPoolInfoCpuChart().getData().setAll(cpuPoolRequiredSeries,cpuPoolPresentSeries,cpuPoolBusySeries,cpuPoolFreeSeries);
		// Series order here, not the add order above, sets stacking: required, present, busy,
		// free.
		MainController.getInstance().getPoolInfoRamChart().getData().setAll(ramPoolRequiredSeries,ramPoolPresentSeries,ramPoolBusySeries,ramPoolFreeSeries);


		/*******************************************************************
		 * ! Gráficos POOL_HOST STATISTICS : CPU / RAM
		 ********************************************************************/
        // Poblate chart
		MainController.getInstance().getPoolHostCpuChart().getData().setAll(poolHostUsedCpuSeries,poolHostFreeCpuSeries,poolHostNotPresentCpuSeries);
        // The three pool host series per chart are stacked as used, free, not present. Their
        // points are not created in init.
        MainController.getInstance().getPoolHostRamChart().getData().setAll(poolHostUsedRamSeries, poolHostFreeRamSeries, poolHostNotPresentRamSeries);
		// These value axes are fixed in the same way as the pool info axes.
		MainController.getInstance().getPoolHostCpuChart().getYAxis().setAutoRanging(false);
		MainController.getInstance().getPoolHostRamChart().getYAxis().setAutoRanging(false);

		/*******************************************************************
		 * ! Gráficos IMAGESTORAGE_INFO STATISTICS : VolumeUsedSpace/VolumeFreeSpace
		 ********************************************************************/
        volumeUsedSpaceSeries.getData().clear();
		volumeFreeSpaceSeries.getData().clear();

		// These values are floats, unlike the Long values of the CPU and RAM charts. A single
		// shared category stacks used space under free space in one bar.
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
		// Each get below throws a NullPointerException if a label id is missing from this map.
		Map<String, Label> guestInfoLabels =  MainController.getInstance().getGuestInfoLabels();

		/* POBLATE LABELS' VALUES FOR THE GUEST_GENERAL INFO PANEL */
		guestInfoLabels.get("labelInfoGuestName").textProperty().bind(guestInfoView.guest_idProperty());
		guestInfoLabels.get("lblguestInfoDescription").textProperty().bind(guestInfoView.description_Property());
		guestInfoView.current_stateProperty();

		guestInfoView.desired_stateProperty();

		guestInfoView.socketsProperty();

		guestInfoView.coresProperty();

		guestInfoLabels.get("lblguestInfoCurrentHost").textProperty().bind(guestInfoView.current_hostProperty());

		guestInfoLabels.get("lblguestInfoAssignedPool").textProperty().bind(guestInfoView.assigned_poolProperty());

		// Numeric properties are converted to text with asString before binding.
		guestInfoLabels.get("lblguestInfoSockets").textProperty().bind(guestInfoView.socketsProperty().asString());
        guestInfoLabels.get("lblguestInfoCores").textProperty().bind(guestInfoView.coresProperty().asString());
        // The vram value gets a unit suffix, so 8 is shown as "8 GB".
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
		guestDirectDiskSlider.setElementHeigth(110.0);
		guestMediaSlider.setElementHeigth(110.0);
		hostPoolVerticalSlider.setElementHeigth(110.0);
		poolHostVerticalSlider.setElementHeigth(110.0);
	}


}

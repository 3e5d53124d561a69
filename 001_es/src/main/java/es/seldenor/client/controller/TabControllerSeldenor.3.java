package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.IconManagement;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.ExternalVolume;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.HostInfo;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.beans.Volume;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.HostStatus;
import es.seldenor.client.enumType.TreeObjectType;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;

public class TabControllerSeldenor extends TabController{

	XYChart.Data<String, Long> cpuHostTotal, cpuHostNotPresent, cpuHostBusy, cpuHostFree, cpuHostTotal1, cpuHostNotPresent1, cpuHostBusy1, cpuHostFree1; 
	XYChart.Data<String, Long> ramHostTotal, ramHostNotPresent, ramHostBusy, ramHostFree, ramHostTotal1, ramHostNotPresent1, ramHostBusy1, ramHostFree1; 

	@Override
	public void showTabs(TreeBaseObject object){

		// Prepare objects and parameters to show in different threads
		TreeObjectType type = null;
		// Order matters if these bean classes share a hierarchy: the first matching instanceof
		// wins, so a subclass must be tested before its parent.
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
			// Tabs are rebuilt only when the object type changes; selecting another object of the
			// same type keeps the current tabs and just refreshes their data.
			hideTabs();
			activeTabs = type;
			showTabs(type);
		}else if(type == null){
			// An unrecognised object clears every tab and resets activeTabs, so the next
			// recognised object of any type rebuilds its tabs.
			hideTabs();
			activeTabs = null;
		}

		//Call server and show objet info in different threads
		MainController.getInstance().getLoadingPane().setVisible(true);
		// The tab pane stays dimmed until the worker's finally block restores opacity; the branch
		// for a null type only hides the loading pane and leaves the opacity unchanged.
		MainController.getInstance().getTabPane().setOpacity(0.5);

		if(type != null && type.equals(TreeObjectType.HOST)) {
			t = new Thread() {
				@Override
				public void run() {
					showHostInfo((Host) object, this.getId());
				}
			};
			// The id is recorded before start so that the thread's own check against lastThreadId
			// already sees it as the latest request.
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
	 * The threadId parameter is the id of the thread that made this request. It is compared with
	 * lastThreadId to decide whether the result still applies to the current selection.
	 */
	private void showHostInfo(Host host, Long threadId) {

		// The manager call runs on this worker thread; every change to controls is posted with
		// Platform.runLater because JavaFX nodes may only be touched on the application thread.
		try{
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
					// The other values of the first series are set to zero so that only the total
					// bar shows in that series.
					cpuHostNotPresent.setYValue(0l);
					cpuHostBusy.setYValue(0l);
					cpuHostFree.setYValue(0l);
					cpuHostTotal1.setYValue(0l);
					// When reserved is higher than total, or in use is higher than reserved, these
					// differences become negative.
					cpuHostNotPresent1.setYValue((hostInfo.getVcpus_total().longValue()-hostInfo.getVcpus_reserved().longValue()));
					cpuHostBusy1.setYValue((hostInfo.getVcpus_in_use().longValue()));
					cpuHostFree1.setYValue((hostInfo.getVcpus_reserved().longValue()-hostInfo.getVcpus_in_use().longValue()));
					MainController.getInstance().getHostCpuChart().getYAxis().setAutoRanging(true);

					ramHostTotal.setYValue(hostInfo.getVram_total().longValue());
					ramHostNotPresent.setYValue(0l);
					ramHostBusy.setYValue(0l);
					ramHostFree.setYValue(0l);
					ramHostTotal1.setYValue(0l);
					// RAM follows the same split as the CPU chart. For example, with 64 total, 48
					// reserved and 20 in use, the values are 16 not present, 20 busy and 28 free.
					ramHostNotPresent1.setYValue((hostInfo.getVram_total().longValue()-hostInfo.getVram_reserved().longValue()));
					ramHostBusy1.setYValue((hostInfo.getVram_in_use().longValue()));
					ramHostFree1.setYValue((hostInfo.getVram_reserved().longValue()-hostInfo.getVram_in_use().longValue()));
					MainController.getInstance().getHostRamChart().getYAxis().setAutoRanging(true);


					String rgbColor ="";
					hostInfoLabels.get("lblInfoName").setText(hostInfo.getHost_id().trim()+"  ["+hostInfo.getHost_address().trim()+"]");
					hostInfoLabels.get("labelInfoHostName").setText(hostInfo.getHost_id().trim());
					hostInfoLabels.get("lblInfoDescription").setText(hostInfo.getDescription().trim());
					hostInfoLabels.get("lblInfoHostVdiAddress").setText(hostInfo.getHost_vdi_address().trim());
					// The state labels show only an icon, so their text is cleared first.
					hostInfoLabels.get("lblInfoState").setText("");
					hostInfoLabels.get("lblInfoDesiredState").setText("");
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
					hostInfoLabels.get("lblInfoReservedVcpus").setText(String.valueOf(hostInfo.getVcpus_in_use().longValue()+"/"+hostInfo.getVcpus_reserved().longValue()));
					hostInfoLabels.get("lblInfoUsedVcpus").setText(String.valueOf(hostInfo.getVcpus_total().longValue()-hostInfo.getVcpus_reserved().longValue()));
					hostInfoLabels.get("lblInfoTotalVram").setText(String.valueOf(hostInfo.getVram_total().longValue())+" GB");
					hostInfoLabels.get("lblInfoNameReservedVram").setText(String.valueOf(hostInfo.getVram_in_use().longValue()+"/"+hostInfo.getVram_reserved().longValue())+" GB");
					hostInfoLabels.get("lblInfoUsedVram").setText(String.valueOf(hostInfo.getVram_total().longValue()-hostInfo.getVram_reserved().longValue())+" GB");

					// Enable and shutdown are offered only when the host is in maintenance or
					// stopped. Disable is offered only when it is running.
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

					showHostPools(hostInfo);
					showHostGuests(hostInfo);
					showHostNetwork(hostInfo);
				}
			});
		}catch(SeldenorException ex) {
			// After a failure the tabs keep their previous content; the finally block still clears
			// the loading overlay.
			log.error("Error getting host info from manager ", ex);
		} finally {
			// Only the newest request clears the loading overlay and restores opacity, so a slow
			// earlier request finishing late cannot unblock the screen while a newer one is still
			// loading.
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



}

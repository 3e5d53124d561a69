/*
 * Builds and wires the main window of the Seldenor client on top of MainController: it sets icons,
 * tooltips and label maps, lays out the tables and charts of the host, pool, guest, storage and
 * volume info tabs, and attaches handlers to their action buttons. Each action button reads the
 * tab selected in TabController's pane, builds a task object from it, posts that as JSON to the
 * manager's tasks/create endpoint and hands the reply to TaskController. Every wizard method opens
 * a window-modal Stage owned by the main stage, and the modify wizards are prefilled from
 * DataWarehouse. Tree refreshes and the notification WebSocket run on background threads, with
 * tree updates posted back to the JavaFX thread, while the auto-refresh and toolbar switches are
 * mirrored into stored preferences.
 */
package es.seldenor.client.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.controller.TreeController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.net.NetUpdateSocket;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.seldenor.client.beans.BaseVolume;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.HostGuestInfo;
import es.seldenor.client.beans.HostInfo;
import es.seldenor.client.beans.HostPoolInfo;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.PoolGuestInfo;
import es.seldenor.client.beans.PoolHostInfo;
import es.seldenor.client.beans.PoolInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.net.NetUpdateSocketSeldenor;
import es.seldenor.client.tasks.guest.TaskGuestAction;
import es.seldenor.client.tasks.host.TaskHostAction;
import es.seldenor.client.tasks.pool.TaskPoolAction;
import es.seldenor.client.wizard.assignpool.AssignPoolData;
import es.seldenor.client.wizard.assignpool.AssignPoolWizard;
import es.seldenor.client.wizard.directstorage.CreateDSData;
import es.seldenor.client.wizard.directstorage.CreateDSWizard;
import es.seldenor.client.wizard.diskimage.CopyDiskImageData;
import es.seldenor.client.wizard.diskimage.CopyDiskImageWizard;
import es.seldenor.client.wizard.diskimage.CreateDiskImageWizard;
import es.seldenor.client.wizard.diskimage.WizardDiskImageData;
import es.seldenor.client.wizard.extvolume.CreateExtVolumeData;
import es.seldenor.client.wizard.extvolume.CreateExtVolumeWizard;
import es.seldenor.client.wizard.guest.CreateGuestWizard;
import es.seldenor.client.wizard.guest.GuestWizardData;
import es.seldenor.client.wizard.guest.ModifyCloneWizard;
import es.seldenor.client.wizard.guest.ModifyGuestWizard;
import es.seldenor.client.wizard.host.HostData;
import es.seldenor.client.wizard.host.ModifyHostWizard;
import es.seldenor.client.wizard.imagestorage.CreateISData;
import es.seldenor.client.wizard.imagestorage.CreateISWizard;
import es.seldenor.client.wizard.mediastorage.CreateMSData;
import es.seldenor.client.wizard.mediastorage.CreateMSWizard;
import es.seldenor.client.wizard.pool.CreatePoolWizard;
import es.seldenor.client.wizard.pool.ModifyPoolWizard;
import es.seldenor.client.wizard.pool.PoolData;
import es.seldenor.client.wizard.volume.CreateVolumeData;
import es.seldenor.client.wizard.volume.CreateVolumeWizard;
import es.nologin.javafx.components.PTableColumn;

import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.client.WebSocketClient;

/**
 * Actions done by the main controller.
 * 
 */
public class MainControllerSeldenor extends MainController {

    private final Object lock = "";
    private Long currentThreadId;

    /**
     * Automatic method to initialize tabs.
     */
    @Override
    public void initTabs() {
        // Each init step works on controls held in superclass fields, and the host, pool and guest
        // steps also fetch TabController's tab pane for their button handlers, so this must run
        // once those controls and that pane exist.
        initHostTabs();
        initPoolTabs();
        initGuestTabs();
        initImageStorageTabs();
        initMediaStorageTabs();
        initDirectStorageTabs();
        initVolumeTabs();
        initExternalVolumeTabs();
    }

    /**
     * Initializes the Monitor trees
     */
    @Override
    public void initTrees() {
        //Set trees
        AccordionController.getInstance().initTrees(datacenterTree, storageTree);

        // Both tree refresh buttons get the same tooltip, icon and style; refreshDatacenterTree
        // and refreshStorageTree later swap this icon for a spinner and put the "refresh" icon
        // back when their reload is done.
        btnRefreshDatacenterTree.setTooltip(new Tooltip("Refresh"));
        btnRefreshStorageTree.setTooltip(new Tooltip("Refresh"));

        btnRefreshDatacenterTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));
        btnRefreshStorageTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));

        // The transparent background leaves only the icon visible on the button, and the hand
        // cursor marks it as clickable.
        btnRefreshStorageTree.setStyle("-fx-background-color: transparent;-fx-cursor: hand;");
        btnRefreshDatacenterTree.setStyle("-fx-background-color: transparent;-fx-cursor: hand;");
    }

    /**
     * Sets logo icon
     */
    @Override
    public void setLogo() {
        logoImageView.setImage(IconManagement.getInstance().getCommonIcon("logoflexvm").getImage());
    }

    /**
     * Initializes icons for Menu buttons
     */
    @Override
    public void initMenuBar() {
        // Each toolbar button gets an icon and a tooltip naming its wizard; the disk image button
        // reuses the guest_template icon and the external volume button the volume_external icon,
        // the same keys initMenu gives the matching menu items.
        barButtonCreateGuest.setGraphic(IconManagement.getInstance().getGuestIcon("guest"));
        barButtonCreateGuest.setTooltip(new Tooltip("Create Guest"));
        barButtonCreatePool.setGraphic(IconManagement.getInstance().getPoolIcon("pool"));
        barButtonCreatePool.setTooltip(new Tooltip("Create Pool"));
        barButtonCreateIStorage.setGraphic(IconManagement.getInstance().getImageStorageIcon("image_storage"));
        barButtonCreateIStorage.setTooltip(new Tooltip("Create Image Storage"));
        barButtonCreateMStorage.setGraphic(IconManagement.getInstance().getMediaStorageIcon("media_storage"));
        barButtonCreateMStorage.setTooltip(new Tooltip("Create Media Storage"));
        barButtonCreateDStorage.setGraphic(IconManagement.getInstance().getDirectStorageIcon("direct_storage"));
        barButtonCreateDStorage.setTooltip(new Tooltip("Create Direct Storage"));
        barButtonCreateVolume.setGraphic(IconManagement.getInstance().getVolumeIcon("volume"));
        barButtonCreateVolume.setTooltip(new Tooltip("Create Volume"));
        barButtonCreateExtVolume.setGraphic(IconManagement.getInstance().getVolumeIcon("volume_external"));
        barButtonCreateExtVolume.setTooltip(new Tooltip("Create External Volume"));
        barButtonCreateDiskImage.setGraphic(IconManagement.getInstance().getGuestIcon("guest_template"));
        barButtonCreateDiskImage.setTooltip(new Tooltip("Create Disk Image"));
    }

    /**
     * Initializes Menu icons
     */
    @Override
    public void initMenu() {
        // Only graphics are set on the menu items, using the same icon keys as the toolbar buttons
        // in initMenuBar, so both ways of opening a wizard look alike.
        menuItemCreateGuest.setGraphic(IconManagement.getInstance().getGuestIcon("guest"));
        menuItemCreatePool.setGraphic(IconManagement.getInstance().getPoolIcon("pool"));
        menuItemCreateIStorage.setGraphic(IconManagement.getInstance().getImageStorageIcon("image_storage"));
        menuItemCreateMStorage.setGraphic(IconManagement.getInstance().getMediaStorageIcon("media_storage"));
        menuItemCreateDStorage.setGraphic(IconManagement.getInstance().getDirectStorageIcon("direct_storage"));
        menuItemCreateVolume.setGraphic(IconManagement.getInstance().getVolumeIcon("volume"));
        menuItemCreateExtVolume.setGraphic(IconManagement.getInstance().getVolumeIcon("volume_external"));
        menuItemCreateDiskImage.setGraphic(IconManagement.getInstance().getGuestIcon("guest_template"));
    }

    /**
     * Adds labels to maps by their common class
     */
    @Override
    protected void initializeLabels() {
        //Host Info Labels
        hostInfoLabels.put("lblInfoName", lblInfoName);
        // Every entry is keyed by a string that repeats the label's field name exactly, spelling
        // included; these maps are superclass fields, and putting a key that is already present
        // replaces the earlier label.
        hostInfoLabels.put("lblInfoState", lblInfoState);
        hostInfoLabels.put("lblInfoHypervisor", lblInfoHypervisor);
        hostInfoLabels.put("lblInfoCpuType", lblInfoCpuType);
        hostInfoLabels.put("lblInfoPhysicalCores", lblInfoPhysicalCores);
        hostInfoLabels.put("lblInfoPhysicalRam", lblInfoPhysicalRam);
        hostInfoLabels.put("lblInfoCpuOvercommit", lblInfoCpuOvercommit);
        hostInfoLabels.put("lblInfoRamOvercommit", lblInfoRamOvercommit);
        hostInfoLabels.put("lblInfoTotalVcpus", lblInfoTotalVcpus);
        hostInfoLabels.put("lblInfoReservedVcpus", lblInfoReservedVcpus);
        hostInfoLabels.put("lblInfoUsedVcpus", lblInfoUsedVcpus);
        hostInfoLabels.put("lblInfoTotalVram", lblInfoTotalVram);
        // This key is stored as lblInfoNameReservedVram, matching its field name, so any lookup
        // must use that exact string.
        hostInfoLabels.put("lblInfoNameReservedVram", lblInfoNameReservedVram);
        hostInfoLabels.put("lblInfoUsedVram", lblInfoUsedVram);
        hostInfoLabels.put("lblInfoDesiredState", lblInfoDesiredState);
        hostInfoLabels.put("lblInfoErrorMessage", lblInfoErrorMessage);
        hostInfoLabels.put("labelInfoHostName", labelInfoHostName);
        hostInfoLabels.put("lblInfoDescription", lblInfoDescription);
        hostInfoLabels.put("lblInfoHostVdiAddress", lblInfoHostVdiAddress);
        //Pool Info Labels
        poolInfoLabels.put("lblPoolInfoName", lblPoolInfoName);
        // Pool labels go into their own map; a key is only looked up within the map it was put
        // into.
        poolInfoLabels.put("lblPoolInfoState", lblPoolInfoState);
        poolInfoLabels.put("lblPoolInfoRequiredVcpus", lblPoolInfoRequiredVcpus);
        poolInfoLabels.put("lblPoolInfoPresentVcpus", lblPoolInfoPresentVcpus);
        poolInfoLabels.put("lblPoolInfoFreeVcpus", lblPoolInfoFreeVcpus);
        poolInfoLabels.put("lblPoolInfoRequiredVram", lblPoolInfoRequiredVram);
        poolInfoLabels.put("lblPoolInfoPresentVram", lblPoolInfoPresentVram);
        poolInfoLabels.put("lblPoolInfoFreeVram", lblPoolInfoFreeVram);
        poolInfoLabels.put("labelInfoPoolName", labelInfoPoolName);
        poolInfoLabels.put("lblPoolInfoHostList", lblPoolInfoHostList);
        poolInfoLabels.put("lblPoolInfoPriority", lblPoolInfoPriority);
        poolInfoLabels.put("lblPoolInfoRamGranularity", lblPoolInfoRamGranularity);
        poolInfoLabels.put("lblPoolInfoCpuGranularity", lblPoolInfoCpuGranularity);
        //Guest Info Labels
        guestInfoLabels.put("lblguestInfoName", lblguestInfoName);
        // Guest labels use the lowercase "lblguest" prefix of their field names, while
        // labelInfoGuestName keeps the "labelInfo" form shared by the host and pool name labels.
        guestInfoLabels.put("lblguestInfoDescription", lblguestInfoDescription);
        guestInfoLabels.put("lblguestInfoState", lblguestInfoState);
        guestInfoLabels.put("lblguestInfoDesiredState", lblguestInfoDesiredState);
        guestInfoLabels.put("lblguestInfoCurrentHost", lblguestInfoCurrentHost);
        guestInfoLabels.put("lblguestInfoAssignedPool", lblguestInfoAssignedPool);
        guestInfoLabels.put("lblguestInfoVcpus", lblguestInfoVcpus);
        guestInfoLabels.put("lblguestInfoSockets", lblguestInfoSockets);
        guestInfoLabels.put("lblguestInfoCores", lblguestInfoCores);
        guestInfoLabels.put("lblguestInfoVram", lblguestInfoVram);
        guestInfoLabels.put("lblguestInfoBootFrom", lblguestInfoBootFrom);
        guestInfoLabels.put("lblguestInfoAudioDriver", lblguestInfoAudioDriver);
        guestInfoLabels.put("lblguestInfoNetworkDriver", lblguestInfoNetworkDriver);
        guestInfoLabels.put("lblguestInfoNetworkBridge", lblguestInfoNetworkBridge);
        guestInfoLabels.put("lblguestInfoParentTemplate", lblguestInfoParentTemplate);
        guestInfoLabels.put("lblguestInfoCloneList", lblguestInfoCloneList);
        guestInfoLabels.put("lblguestInfoUUID", lblguestInfoUUID);
        guestInfoLabels.put("labelInfoGuestName", labelInfoGuestName);
        guestInfoLabels.put("lblguestInfoPreferredHost", lblguestInfoPreferredHost);
        //Media Storage Info Labels
        mediaStorageInfoLabels.put("lblmediaStorageInfoName", lblmediaStorageInfoName);
        // The key keeps the lblmediaStoragetInfoState spelling of its field, so it must be used as
        // written.
        mediaStorageInfoLabels.put("lblmediaStoragetInfoState", lblmediaStoragetInfoState);
        mediaStorageInfoLabels.put("lblmediaStorageInfoStateMessage", lblmediaStorageInfoStateMessage);
        mediaStorageInfoLabels.put("lblmediaStorageInfoIpAddress", lblmediaStorageInfoIpAddress);
        mediaStorageInfoLabels.put("lblmediaStorageInfoPath", lblmediaStorageInfoPath);
        mediaStorageInfoLabels.put("lblmediaStorageInfoUsername", lblmediaStorageInfoUsername);
        mediaStorageInfoLabels.put("lblmediaStorageInfoHostList", lblmediaStorageInfoHostList);
        //Direct Storage Info Labels
        directStorageInfoLabels.put("lblDirectStorageInfoName", lblDirectStorageInfoName);
        // Direct storage labels only cover the name and the host list.
        directStorageInfoLabels.put("lblDirectStorageInfoHostList", lblDirectStorageInfoHostList);
        //Volume Info Labels
        volumeInfoLabels.put("lblVolumeInfoName", lblVolumeInfoName);
        // Volume labels cover state, disks and space; the external volume map below has a mount
        // point in place of the disks.
        volumeInfoLabels.put("lblVolumeInfoState", lblVolumeInfoState);
        volumeInfoLabels.put("lblVolumeInfoStateMessage", lblVolumeInfoStateMessage);
        volumeInfoLabels.put("lblVolumeInfoPrimaryDisk", lblVolumeInfoPrimaryDisk);
        volumeInfoLabels.put("lblVolumeInfoSecondaryDisk", lblVolumeInfoSecondaryDisk);
        volumeInfoLabels.put("lblVolumeInfoTotalSpace", lblVolumeInfoTotalSpace);
        volumeInfoLabels.put("lblVolumeInfoFreeSpace", lblVolumeInfoFreeSpace);
        //External Volume Info Labels
        externalVolumeInfoLabels.put("lblExtVolumeInfoName", lblExtVolumeInfoName);
        // External volume labels mirror the volume ones, with lblExtVolumeInfoMountPoint instead
        // of the two disk labels.
        externalVolumeInfoLabels.put("lblExtVolumeInfoState", lblExtVolumeInfoState);
        externalVolumeInfoLabels.put("lblExtVolumeInfoStateMessage", lblExtVolumeInfoStateMessage);
        externalVolumeInfoLabels.put("lblExtVolumeInfoMountPoint", lblExtVolumeInfoMountPoint);
        externalVolumeInfoLabels.put("lblExtVolumeInfoTotalSpace", lblExtVolumeInfoTotalSpace);
        externalVolumeInfoLabels.put("lblExtVolumeInfoFreeSpace", lblExtVolumeInfoFreeSpace);
    }

    /**
     * Main creation of guest.
     */
    @Override
    public void createGuestWizard() {
        // Delegates to the pool-scoped overload with an empty string as the pool id, so both entry
        // points build the wizard in the same way.
        createGuestWizard("");
    }

    /**
     * Method that creates guest inside a pool.
     *
     * @param poolId
     */
    @Override
    public void createGuestWizard(String poolId) {
        // Every wizard gets its own Stage; WINDOW_MODAL with the main stage as owner blocks input
        // to the main window until this one closes, and JavaFX requires initModality and initOwner
        // to be called before the stage is first shown.
        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Guest Wizard");
        newStage.centerOnScreen();

        // The close handler only closes the stage, so the window's close button dismisses the
        // wizard; this handler itself stores nothing.
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });

        // The given pool id is stored on a fresh data object, which the wizard receives together
        // with its stage and the guestInfo icon.
        GuestWizardData data = new GuestWizardData();
        data.setPool_id(poolId);

        // The guest wizards use an 800x650 scene, 50 pixels taller than the 800x600 of the other
        // wizards.
        newStage.setScene(new Scene(new CreateGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), data), 800, 650));
        newStage.show();
    }

    /**
     * Modifies given Guest data
     *
     * @param guest
     */
    @Override
    public void modifyGuest(Guest guest) {

        // The try covers the whole setup: if fetching the guest's details fails, the stage created
        // below is never shown and an info dialog appears instead.
        try {
            final Stage newStage = new Stage();

            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Modify Guest Wizard");
            newStage.centerOnScreen();

            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    newStage.close();
                }
            });

            GuestInfo guestInfo;
            // The call returns the details directly, so the wizard is only built after the manager
            // has answered or SeldenorException has been thrown.
            guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(guest);

            GuestWizardData data = new GuestWizardData();
            // The guest id comes from the passed Guest, while every other field is copied from the
            // fetched GuestInfo, so the form starts from the manager's current values.
            data.setGuestId(guest.getId());
            data.setSockets(guestInfo.getSockets());
            data.setCores(guestInfo.getCores());
            data.setVramGb(guestInfo.getVram());
            data.setIsos(guestInfo.getIso_list());
            data.setDirectDisks(guestInfo.getDirect_disk_list());
            data.setDisks(guestInfo.getDisk_list());
            data.setAudio_drv(guestInfo.getAudio_drv());
            data.setDescription(guestInfo.getDescription());
            data.setNetwork_list(guestInfo.getNet_list());
            data.setPool_id(guestInfo.getPool_id());
            data.setPreferredHost(guestInfo.getPreferred_host());

            // ModifyGuestWizard gets the prefilled data, the guestInfo icon and the same 800x650
            // size as the create wizard.
            newStage.setScene(new Scene(new ModifyGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), data), 800, 650));
            newStage.show();
        } catch (SeldenorException ex) {
            log.error("Could not get guest info ", ex);
            AlertController.getInstance().showInfoDialog("Could not modify guest");
        }

    }

    /**
     * Modifies given cloned Guest data
     *
     * @param guest
     */
    @Override
    public void modifyClone(Guest guest) {
        // Same flow and same copied fields as modifyGuest; only the title, the icon key
        // guest_cloneInfo and the wizard class ModifyCloneWizard differ.
        try {
            final Stage newStage = new Stage();

            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Modify Cloned Guest Wizard");
            newStage.centerOnScreen();

            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    newStage.close();
                }
            });

            GuestInfo guestInfo;
            // The details are fetched from the manager before the wizard is built, so a failure
            // here leaves the stage unshown.
            guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(guest);

            GuestWizardData data = new GuestWizardData();
            data.setGuestId(guest.getId());
            data.setSockets(guestInfo.getSockets());
            data.setCores(guestInfo.getCores());
            data.setVramGb(guestInfo.getVram());
            data.setIsos(guestInfo.getIso_list());
            data.setDirectDisks(guestInfo.getDirect_disk_list());
            data.setDisks(guestInfo.getDisk_list());
            data.setAudio_drv(guestInfo.getAudio_drv());
            data.setDescription(guestInfo.getDescription());
            data.setNetwork_list(guestInfo.getNet_list());
            data.setPool_id(guestInfo.getPool_id());
            data.setPreferredHost(guestInfo.getPreferred_host());

            // ModifyCloneWizard receives the same GuestWizardData shape as ModifyGuestWizard, so
            // both read the same fields.
            newStage.setScene(new Scene(new ModifyCloneWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_cloneInfo"), data), 800, 650));
            newStage.show();
        } catch (SeldenorException ex) {
            // Both modify paths log and report the same message, so the dialog does not tell a
            // clone from a plain guest.
            log.error("Could not get guest info ", ex);
            AlertController.getInstance().showInfoDialog("Could not modify guest");
        }
    }

    /**
     * Method to create a pool
     */
    @Override
    public void createPoolWizard() {
        // The create pool wizard opens in its own window-modal stage owned by the main stage, like
        // every other wizard here.
        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Pool Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });

        // A new, empty PoolData starts the wizard; nothing is preset here, unlike the modify
        // wizard, which copies the manager's PoolInfo into it.
        newStage.setScene(new Scene(new CreatePoolWizard(newStage, IconManagement.getInstance().getPoolIcon("poolInfo"), new PoolData()), 800, 600));
        newStage.show();
    }

    /**
     * Method to modify a pool
     *
     * @param pool
     */
    @Override
    public void modifyPoolWizard(Pool pool) {
        // As with the guest wizards, a failed fetch below skips the rest, so the stage is never
        // shown and only the dialog appears.
        try {

            final Stage newStage = new Stage();

            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Modify Pool Wizard");
            newStage.centerOnScreen();

            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    newStage.close();
                }
            });

            PoolData poolData = new PoolData();

            PoolInfo poolInfo;
            // Current pool values are read from the manager through DataWarehouse using the passed
            // Pool.
            poolInfo = DataWarehouse.getInstance().getPoolInfoFromManager(pool);

            // The pool id is taken from the fetched PoolInfo rather than the passed Pool, along
            // with both granularities, the host list, the priority and the required CPUs and RAM.
            poolData.setId(poolInfo.getPool_id());
            poolData.setGranularityVcpus(poolInfo.getGranularity_vcpus());
            poolData.setGranularityVram(poolInfo.getGranularity_vram());
            poolData.setHostList(poolInfo.getHost_list());
            poolData.setPriority(poolInfo.getPriority());
            poolData.setRequiredVcpus(poolInfo.getRequired_vcpus());
            poolData.setRequiredVram(poolInfo.getRequired_vram());

            // ModifyPoolWizard uses the same poolInfo icon and 800x600 size as the create wizard.
            newStage.setScene(new Scene(new ModifyPoolWizard(newStage, IconManagement.getInstance().getPoolIcon("poolInfo"), poolData), 800, 600));
            newStage.show();
        } catch (SeldenorException ex) {
            log.error("Could not get pool info ", ex);
            // Failure is logged with its cause and reported with a generic message; no window
            // opens.
            AlertController.getInstance().showInfoDialog("Could not modify pool");
        }

    }

    /**
     * Method to modify a host
     *
     * @param host
     */
    @Override
    public void modifyHostWizard(Host host) {

        // The host details fetch below may throw SeldenorException, which skips showing the stage
        // and shows a dialog instead.
        try {

            final Stage newStage = new Stage();

            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Modify Host Wizard");
            newStage.centerOnScreen();

            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    newStage.close();
                }
            });

            HostData hostData = new HostData();

            HostInfo hostInfo;
            // Fetches the host's current values from the manager through DataWarehouse before the
            // wizard is built.
            hostInfo = DataWarehouse.getInstance().getHostInfoFromManager(host);

            // Only id, description, both addresses and the two overcommit values are copied into
            // HostData; other HostInfo values are not passed to the wizard.
            hostData.setId(hostInfo.getHost_id());
            hostData.setDescription(hostInfo.getDescription());
            hostData.setHost_address(hostInfo.getHost_address());
            hostData.setHost_vdi_address(hostInfo.getHost_vdi_address());
            hostData.setCpu_overcommit(hostInfo.getCpu_overcommit());
            hostData.setRam_overcommit(hostInfo.getRam_overcommit());

            // ModifyHostWizard is built with the hostInfo icon in an 800x600 scene.
            newStage.setScene(new Scene(new ModifyHostWizard(newStage, IconManagement.getInstance().getHostIcon("hostInfo"), hostData), 800, 600));
            newStage.show();
        } catch (SeldenorException ex) {
            log.error("Could not get host info ", ex);
            AlertController.getInstance().showInfoDialog("Could not modify host");
        }
    }

    /**
     * Method to create an image storage
     */
    @Override
    public void createImageStorageWizard() {
        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Image Storage Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });

        // CreateISWizard starts from a new, empty CreateISData with the image_storageInfo icon.
        newStage.setScene(new Scene(new CreateISWizard(newStage, IconManagement.getInstance().getImageStorageIcon("image_storageInfo"), new CreateISData()), 800, 600));
        newStage.show();
    }

    /**
     * Method to create a media storage
     */
    @Override
    public void createMediaStorageWizard() {
        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Media Storage Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });

        // CreateMSWizard starts from a new, empty CreateMSData with the media_storageInfo icon.
        newStage.setScene(new Scene(new CreateMSWizard(newStage, IconManagement.getInstance().getMediaStorageIcon("media_storageInfo"), new CreateMSData()), 800, 600));
        newStage.show();
    }

    /**
     * Method to create a direct storage
     */
    @Override
    public void createDirectStorageWizard() {
        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Direct Storage Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });

        // CreateDSWizard starts from a new, empty CreateDSData with the direct_storageInfo icon.
        newStage.setScene(new Scene(new CreateDSWizard(newStage, IconManagement.getInstance().getDirectStorageIcon("direct_storageInfo"), new CreateDSData()), 800, 600));
        newStage.show();
    }

    /**
     * Method to create a volume
     */
    @Override
    public void createVolumeWizard() {
        // Passing null means no image storage is preselected, so the overload leaves the data
        // object's storage and createdFromTree as CreateVolumeData sets them.
        createVolumeWizard(null);
    }

    /**
     * Method to create volume into image storage
     *
     * @param imageStorage
     */
    @Override
    public void createVolumeWizard(ImageStorage imageStorage) {
        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Volume Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        CreateVolumeData volumeData = new CreateVolumeData();
        // Only a caller that supplies a storage gets it stored on the data and createdFromTree set
        // to TRUE; with null both keep their default values.
        if (imageStorage != null) {
            volumeData.setImageStorage(imageStorage);
            volumeData.setCreatedFromTree(Boolean.TRUE);
        }

        // The volume wizard uses the volumeInfo icon in an 800x600 scene.
        newStage.setScene(new Scene(new CreateVolumeWizard(newStage, IconManagement.getInstance().getVolumeIcon("volumeInfo"), volumeData), 800, 600));
        newStage.show();
    }

    /**
     * Method to create an external volume
     */
    @Override
    public void createExtVolumeWizard() {
        // Passing null opens the external volume wizard with no image storage preselected.
        createExtVolumeWizard(null);
    }

    /**
     * Method to create an external volume
     *
     * @param imageStorage
     */
    @Override
    public void createExtVolumeWizard(ImageStorage imageStorage) {
        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create External Volume Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        CreateExtVolumeData volumeData = new CreateExtVolumeData();
        // As in createVolumeWizard, a given storage is stored and createdFromTree set to TRUE;
        // with null neither is set.
        if (imageStorage != null) {
            volumeData.setImageStorage(imageStorage);
            volumeData.setCreatedFromTree(Boolean.TRUE);
        }

        // The external volume wizard uses the volume_externalInfo icon, matching the toolbar's
        // volume_external icon.
        newStage.setScene(new Scene(new CreateExtVolumeWizard(newStage, IconManagement.getInstance().getVolumeIcon("volume_externalInfo"), volumeData), 800, 600));
        newStage.show();
    }

    /**
     * Method to create disk image
     */
    @Override
    public void createDiskImageWizard() {
        // Passing null opens the disk image wizard with no volume or storage preselected.
        createDiskImageWizard(null);
    }

    /**
     * Method to create disk image inside an specific volume
     *
     * @param volume
     */
    @Override
    public void createDiskImageWizard(BaseVolume volume) {

        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Disk Image Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });

        WizardDiskImageData data = new WizardDiskImageData();
        // With a volume, the data gets its id plus a new ImageStorage built from the volume's
        // image_storage_id alone, and createdFromTree is set to TRUE.
        if (volume != null) {
            data.setVolumeId(volume.getId());
            data.setImageStorage(new ImageStorage(volume.getImage_storage_id()));
            data.setCreatedFromTree(Boolean.TRUE);
        }

        // The disk image wizard shares the guest_templateInfo icon with the copy wizard.
        newStage.setScene(new Scene(new CreateDiskImageWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_templateInfo"), data), 800, 600));
        newStage.show();
    }

    /**
     * Method to copy disk image from a volume to another
     *
     * @param image
     */
    @Override
    public void copyDiskImageWizard(DiskImageInfo image) {

        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Copy Disk Image Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });

        // The image is used without a null check, so callers must pass one; its image storage id,
        // volume id and image id become the copy's source.
        CopyDiskImageData data = new CopyDiskImageData();
        data.setImageStorageId(image.getImage_storage_id());
        data.setSourceVolumeId(image.getVolume_id());
        data.setSourceImageId(image.getImage_id());

        // CopyDiskImageWizard gets the source ids and the guest_templateInfo icon in an 800x600
        // scene.
        newStage.setScene(new Scene(new CopyDiskImageWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_templateInfo"), data), 800, 600));

        newStage.show();
    }

    /**
     * Assigns a pool to a guest
     *
     * @param guest
     */
    @Override
    public void assignPool(Guest guest) {
        final Stage newStage = new Stage();

        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Assign Pool");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {

                newStage.close();
            }
        });

        // Only the guest is set on the assign data; AssignPoolWizard receives it with the poolInfo
        // icon.
        AssignPoolData assignPoolData = new AssignPoolData();
        assignPoolData.setGuest(guest);

        newStage.setScene(new Scene(new AssignPoolWizard(newStage, IconManagement.getInstance().getPoolIcon("poolInfo"), assignPoolData), 800, 600));
        newStage.show();
    }

    /**
     * Initializes all components of host tabs
     */
    private void initHostTabs() {
        //Host CPU and RAM charts
        ((CategoryAxis) hostCpuChart.getXAxis())
                .setCategories(FXCollections.observableArrayList(Arrays.asList("Used/Free")));
        ((CategoryAxis) hostRamChart.getXAxis())
                .setCategories(FXCollections.observableArrayList(Arrays.asList("Used/Free")));
        // With auto-ranging off, both Y axes keep the bounds they are given instead of fitting
        // each data set; the X axes above get a single category named Used/Free.
        hostCpuChart.getYAxis().setAutoRanging(false);
        hostRamChart.getYAxis().setAutoRanging(false);

        // The host info tab shows the hostInfo icon, the same one used by the modify host wizard.
        hostInfoImageView.setImage(IconManagement.getInstance().getHostIcon("hostInfo").getImage());

        //initialize hostPoolsTableView headers
        HostPoolNameCol = new PTableColumn<>("Name");
        // PropertyValueFactory looks the value up on HostPoolInfo by the name given, so "pool_id"
        // must match a property or getter there; if none matches, the cell stays empty.
        HostPoolNameCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, String>("pool_id"));
        // Widths are bound to the table width: a 1000-pixel table gives each of the first four
        // columns 200 pixels and the last 1000 / 5.2, about 192, about 992 in all.
        HostPoolNameCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5));

        PTableColumn<HostPoolInfo, Double> cpuReservedCol = new PTableColumn<>("Reserved CPUs");
        // The reserved and in-use CPU and RAM columns hold Doubles and get no cell factory, so
        // each shows the default text of its number.
        cpuReservedCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, Double>("vcpus_reserved"));
        cpuReservedCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5));

        PTableColumn<HostPoolInfo, Double> cpuInUseCol = new PTableColumn<>("In use CPUs");
        cpuInUseCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, Double>("vcpus_in_use"));
        cpuInUseCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5));

        PTableColumn<HostPoolInfo, Double> ramReservedCol = new PTableColumn<>("Reserved Ram");
        ramReservedCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, Double>("vram_reserved"));
        ramReservedCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5));

        PTableColumn<HostPoolInfo, Double> ramInUseCol = new PTableColumn<>("In use Ram");
        ramInUseCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, Double>("vram_in_use"));
        ramInUseCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5.2));

        // With CONSTRAINED_RESIZE_POLICY the table keeps the total width of its columns equal to
        // its own width.
        hostPoolsTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // setAll replaces whatever columns the table already had, so the table ends up with
        // exactly these five.
        hostPoolsTableView.getColumns().setAll(HostPoolNameCol, cpuReservedCol, cpuInUseCol, ramReservedCol, ramInUseCol);

        // The sort order is rebuilt to hold only the name column, sorted ascending, with
        // StringCaseInsensitiveComparator replacing the column's default comparator.
        hostPoolsTableView.getSortOrder().clear();
        hostPoolsTableView.getSortOrder().add(HostPoolNameCol);
        HostPoolNameCol.setSortType(TableColumn.SortType.ASCENDING);
        HostPoolNameCol.setComparator(new StringCaseInsensitiveComparator());

        //Initialize details charts
        ((CategoryAxis) hostPoolCpuDetailChart.getXAxis())
                .setCategories(FXCollections.observableArrayList(Arrays.asList("Used/Free")));
        // The pool detail charts use the same single Used/Free category and fixed Y range as the
        // host CPU and RAM charts.
        hostPoolCpuDetailChart.getYAxis().setAutoRanging(false);
        ((CategoryAxis) hostPoolRamDetailChart.getXAxis())
                .setCategories(FXCollections.observableArrayList(Arrays.asList("Used/Free")));
        hostPoolRamDetailChart.getYAxis().setAutoRanging(false);

        //initialize hostGuestTableView by headers
        HostGuestNameCol = new PTableColumn<>("Guest Name");
        // The guest table's first two columns take a quarter of its width and the two number
        // columns 1/4.5 each, e.g. 250, 250, 222 and 222 pixels in a 1000-pixel table.
        HostGuestNameCol.setCellValueFactory(new PropertyValueFactory<HostGuestInfo, String>("guest_id"));
        HostGuestNameCol.prefWidthProperty().bind(hostGuestTableView.widthProperty().divide(4));

        PTableColumn<HostGuestInfo, String> poolCol = new PTableColumn<>("Pool Name");
        poolCol.setCellValueFactory(new PropertyValueFactory<HostGuestInfo, String>("pool_id"));
        poolCol.prefWidthProperty().bind(hostGuestTableView.widthProperty().divide(4));
        // The pool cell shows its text right-aligned and an empty string when the value is null,
        // which is also what cells of empty rows receive.
        poolCol.setCellFactory(column -> {
            TableCell<HostGuestInfo, String> c = new TableCell<HostGuestInfo, String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    if (item != null) {
                        setText(item);
                    } else {
                        setText("");
                    }
                }
            };
            c.setAlignment(Pos.CENTER_RIGHT);
            return c;
        });

        PTableColumn<HostGuestInfo, Double> cpuInUseCol1 = new PTableColumn<>("CPUs");
        cpuInUseCol1.setCellValueFactory(new PropertyValueFactory<HostGuestInfo, Double>("vcpus"));
        cpuInUseCol1.prefWidthProperty().bind(hostGuestTableView.widthProperty().divide(4.5));

        PTableColumn<HostGuestInfo, Double> ramInUseCol1 = new PTableColumn<>("Ram");
        ramInUseCol1.setCellValueFactory(new PropertyValueFactory<HostGuestInfo, Double>("vram"));
        ramInUseCol1.prefWidthProperty().bind(hostGuestTableView.widthProperty().divide(4.5));

        // CPU values are Doubles truncated by longValue, so 2.9 shows as "2"; a null value, as in
        // an empty row, shows nothing.
        cpuInUseCol1.setCellFactory(column -> {
            TableCell<HostGuestInfo, Double> c = new TableCell<HostGuestInfo, Double>() {
                @Override
                protected void updateItem(Double item, boolean empty) {
                    if (item != null) {
                        setText(item.longValue() + "");
                    } else {
                        setText("");
                    }
                }
            };
            c.setAlignment(Pos.CENTER_RIGHT);
            return c;
        });
        // RAM is truncated the same way and given a " GB" suffix, so 3.5 shows as "3 GB".
        ramInUseCol1.setCellFactory(column -> {
            TableCell<HostGuestInfo, Double> c = new TableCell<HostGuestInfo, Double>() {
                @Override
                protected void updateItem(Double item, boolean empty) {
                    if (item != null) {
                        setText(item.longValue() + " GB");
                    } else {
                        setText("");
                    }
                }
            };
            c.setAlignment(Pos.CENTER_RIGHT);
            return c;
        });

        hostGuestTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // The table's columns are replaced by these four and it is sorted by guest name,
        // ascending, with StringCaseInsensitiveComparator.
        hostGuestTableView.getColumns().setAll(HostGuestNameCol, poolCol, cpuInUseCol1, ramInUseCol1);

        hostGuestTableView.getSortOrder().clear();
        hostGuestTableView.getSortOrder().add(HostGuestNameCol);
        HostGuestNameCol.setSortType(TableColumn.SortType.ASCENDING);
        HostGuestNameCol.setComparator(new StringCaseInsensitiveComparator());

        // The tab pane is fetched once and captured by every button handler; each handler reads
        // the pane's selected tab when it runs, so a button acts on the tab in front at that
        // moment.
        initHostButtons(TabController.getInstance().getTabPane());
    }

    /**
     * Each host button gets a click handler and a KEY_PRESSED filter for Enter that build the same
     * request; a change to one copy has to be repeated in the other.
     */
    private void initHostButtons(final TabPane tabPane) {
        btnHostInfoEnable.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // The selected tab's user data must be a Host: any other object makes the cast
                // throw ClassCastException, and these catch blocks only handle SeldenorException
                // and JsonProcessingException.
                try {
                    TaskHostAction task = new TaskHostAction();
                    task.setHost_id(((Host) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // Action "enable" goes out with retries as the string "0" and
                    // TaskRepeatPolicy.never.
                    task.setAction("enable");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    // The task is turned into JSON with the shared mapper and posted to
                    // tasks/create on the manager URL; the reply, read through typeRefResult, is
                    // stored in the shared result field and its message is added to TaskController
                    // as a session task.
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    // Manager or network failures arrive as SeldenorException and serialization
                    // failures as JsonProcessingException; both are logged with the cause and
                    // shown as the same message, and no session task is added.
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        // An event filter runs before the button's own key handling, so pressing Enter on the
        // focused button creates the same enable task as a click.
        btnHostInfoEnable.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                // Only ENTER triggers the request; the filter does not consume the event, so every
                // key continues on to the button.
                if (t.getCode().equals(KeyCode.ENTER)) {
                    try {
                        TaskHostAction task = new TaskHostAction();
                        task.setHost_id(((Host) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                        task.setAction("enable");
                        task.setRetries("0");
                        task.setRepeat(TaskRepeatPolicy.never);
                        result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                        TaskController.getInstance().addSessionTask(result.getMessage());
                    } catch (SeldenorException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    } catch (JsonProcessingException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    }
                }
            }
        });

        // Same request as the enable button with the action set to "disable".
        btnHostInfoDisable.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskHostAction task = new TaskHostAction();
                    task.setHost_id(((Host) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // The action string is the only field that differs from the enable task.
                    task.setAction("disable");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        // The Enter filter for disable repeats the click handler's body with the same "disable"
        // action.
        btnHostInfoDisable.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    try {
                        TaskHostAction task = new TaskHostAction();
                        task.setHost_id(((Host) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                        task.setAction("disable");
                        task.setRetries("0");
                        task.setRepeat(TaskRepeatPolicy.never);
                        result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                        TaskController.getInstance().addSessionTask(result.getMessage());
                    } catch (SeldenorException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    } catch (JsonProcessingException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    }
                }
            }
        });

        // Same request pattern with the action "shutdown" for the host in the selected tab.
        btnHostInfoShutdown.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskHostAction task = new TaskHostAction();
                    task.setHost_id(((Host) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // The host is taken from the selected tab at click time, not at the time the
                    // handler was attached.
                    task.setAction("shutdown");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        // The Enter filter for shutdown builds the same task as the click handler above.
        btnHostInfoShutdown.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    try {
                        TaskHostAction task = new TaskHostAction();
                        task.setHost_id(((Host) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                        task.setAction("shutdown");
                        task.setRetries("0");
                        task.setRepeat(TaskRepeatPolicy.never);
                        result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                        TaskController.getInstance().addSessionTask(result.getMessage());
                    } catch (SeldenorException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    } catch (JsonProcessingException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    }
                }
            }

        });

        // Host action icons are drawn as a centred background image rather than as a graphic;
        // BackgroundRepeat.SPACE fits as many whole copies as there is room for, spacing them
        // evenly.
        btnHostInfoEnable.setBackground(new Background(new BackgroundImage(IconManagement.getInstance().getHostIcon("enable").getImage(), BackgroundRepeat.SPACE,
                BackgroundRepeat.SPACE, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        btnHostInfoDisable.setBackground(new Background(new BackgroundImage(IconManagement.getInstance().getHostIcon("disable").getImage(), BackgroundRepeat.SPACE,
                BackgroundRepeat.SPACE, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        btnHostInfoShutdown.setBackground(new Background(new BackgroundImage(IconManagement.getInstance().getHostIcon("shutdown").getImage(), BackgroundRepeat.SPACE,
                BackgroundRepeat.SPACE, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        // The hand cursor marks the three image-only buttons as clickable.
        btnHostInfoEnable.setCursor(Cursor.HAND);
        btnHostInfoDisable.setCursor(Cursor.HAND);
        btnHostInfoShutdown.setCursor(Cursor.HAND);
    }

    /**
     * Initializes all components of pool tabs
     */
    private void initPoolTabs() {
        //Controls of bar chart aggregated info
        xAxispoolInfoCpu.setCategories(FXCollections.observableArrayList(Arrays.asList("Required", "Present", "Used/Free")));
        // Both aggregated pool charts share the same three categories: Required, Present and
        // Used/Free; in the host detail charts set up next, the value axis is X with fixed bounds
        // and the category axis is Y, starting with no categories.
        xAxispoolInfoRam.setCategories(FXCollections.observableArrayList(Arrays.asList("Required", "Present", "Used/Free")));

        //Controls of bar chart host CPU detail
        poolHostCpuChart.getXAxis().setAutoRanging(false);
        ((CategoryAxis) poolHostCpuChart.getYAxis()).setCategories(FXCollections.observableArrayList(Arrays.asList(new String[0])));

        //Controls of bar chart host RAM detail
        poolHostRamChart.getXAxis().setAutoRanging(false);
        ((CategoryAxis) poolHostRamChart.getYAxis()).setCategories(FXCollections.observableArrayList(Arrays.asList(new String[0])));

        //Icons
        poolInfoImageView.setImage(IconManagement.getInstance().getPoolIcon("poolInfo").getImage());

        //Resources host tab
        this.initPoolHostResourcesTab();
        //Resources Guest tab
        this.initPoolGuestResourcesTab();

        // Pool buttons are wired after both resource tables are set up, using the tab pane from
        // TabController like the host and guest buttons.
        initPoolButtons(TabController.getInstance().getTabPane());
    }

    /**
     * Initializes components of poolResourcesHostTab
     */
    private void initPoolHostResourcesTab() {
        // This local poolNameCol hides the field of the same name, which initPoolGuestResourcesTab
        // assigns, so the host name column is not kept in that field.
        PTableColumn<PoolHostInfo, String> poolNameCol = new PTableColumn<>("Host Name");
        poolNameCol.setCellValueFactory(new PropertyValueFactory<PoolHostInfo, String>("host_id"));
        // The name column takes half the width and each number column a quarter through
        // setPercentageWidth.
        poolNameCol.setPercentageWidth(0.5);

        PTableColumn<PoolHostInfo, Long> poolCpuInUseCol = new PTableColumn<>("CPUs");
        // Both resource tables give their CPU column the id "CPUs", so the id alone does not tell
        // the two apart.
        poolCpuInUseCol.setId("CPUs");
        poolCpuInUseCol.setCellValueFactory(new PropertyValueFactory<PoolHostInfo, Long>("vcpus_total"));
        poolCpuInUseCol.setPercentageWidth(0.25);

        // vcpus_total is a Long shown as it is, e.g. 16 as "16", right-aligned; null shows
        // nothing.
        poolCpuInUseCol.setCellFactory(column -> {
            TableCell<PoolHostInfo, Long> c = new TableCell<PoolHostInfo, Long>() {
                @Override
                protected void updateItem(Long item, boolean empty) {
                    if (item != null) {
                        setText(item + "");
                    } else {
                        setText("");
                    }
                }
            };
            c.setAlignment(Pos.CENTER_RIGHT);
            return c;
        });

        PTableColumn<PoolHostInfo, Long> ramInUseCol1 = new PTableColumn<>("Ram");
        ramInUseCol1.setCellValueFactory(new PropertyValueFactory<PoolHostInfo, Long>("vram_total"));
        ramInUseCol1.setPercentageWidth(0.25);

        // vram_total gets a " GB" suffix, so 64 shows as "64 GB".
        ramInUseCol1.setCellFactory(column -> {
            TableCell<PoolHostInfo, Long> c = new TableCell<PoolHostInfo, Long>() {
                @Override
                protected void updateItem(Long item, boolean empty) {
                    if (item != null) {
                        setText(item + " GB");
                    } else {
                        setText("");
                    }
                }
            };
            c.setAlignment(Pos.CENTER_RIGHT);
            return c;
        });

        // The host resources table holds exactly these three columns and sorts by host name
        // ascending with StringCaseInsensitiveComparator.
        poolResourcesHostTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        poolResourcesHostTable.getColumns().setAll(poolNameCol, poolCpuInUseCol, ramInUseCol1);
        poolResourcesHostTable.getSortOrder().clear();
        poolResourcesHostTable.getSortOrder().add(poolNameCol);
        poolNameCol.setSortType(TableColumn.SortType.ASCENDING);
        poolNameCol.setComparator(new StringCaseInsensitiveComparator());
    }

    /**
     * Initializes components of poolResourcesGuestTab
     */
    private void initPoolGuestResourcesTab() {
        // Assigns the poolNameCol field itself, replacing any column it held, so the guest table's
        // name column stays reachable through that field.
        poolNameCol = new PTableColumn<>("Guest Name");

        poolNameCol.setCellValueFactory(new PropertyValueFactory<PoolGuestInfo, String>("guest_id"));
        poolNameCol.setPercentageWidth(0.5);

        PTableColumn<PoolGuestInfo, Long> poolCpuInUseCol = new PTableColumn<>("CPUs");
        poolCpuInUseCol.setId("CPUs");
        // Guest rows read "vcpus" and "vram" as Longs, where host rows read "vcpus_total" and
        // "vram_total".
        poolCpuInUseCol.setCellValueFactory(new PropertyValueFactory<PoolGuestInfo, Long>("vcpus"));
        poolCpuInUseCol.setPercentageWidth(0.25);

        // Shown as a plain whole number, right-aligned; null shows nothing.
        poolCpuInUseCol.setCellFactory(column -> {
            TableCell<PoolGuestInfo, Long> c = new TableCell<PoolGuestInfo, Long>() {
                @Override
                protected void updateItem(Long item, boolean empty) {
                    if (item != null) {
                        setText(item + "");
                    } else {
                        setText("");
                    }
                }
            };
            c.setAlignment(Pos.CENTER_RIGHT);
            return c;
        });

        PTableColumn<PoolGuestInfo, Long> ramInUseCol1 = new PTableColumn<>("Ram");
        ramInUseCol1.setCellValueFactory(new PropertyValueFactory<PoolGuestInfo, Long>("vram"));
        ramInUseCol1.setPercentageWidth(0.25);

        // Guest RAM is shown with a " GB" suffix, e.g. 4 becomes "4 GB".
        ramInUseCol1.setCellFactory(column -> {
            TableCell<PoolGuestInfo, Long> c = new TableCell<PoolGuestInfo, Long>() {
                @Override
                protected void updateItem(Long item, boolean empty) {
                    if (item != null) {
                        setText(item + " GB");
                    } else {
                        setText("");
                    }
                }
            };
            c.setAlignment(Pos.CENTER_RIGHT);
            return c;
        });

        // The guest resources table is sorted by the guest name column stored in the field,
        // ascending.
        poolResourcesGuestTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        poolResourcesGuestTable.getColumns().setAll(poolNameCol, poolCpuInUseCol, ramInUseCol1);
        poolResourcesGuestTable.getSortOrder().clear();
        poolResourcesGuestTable.getSortOrder().add(poolNameCol);
        poolNameCol.setSortType(TableColumn.SortType.ASCENDING);
        poolNameCol.setComparator(new StringCaseInsensitiveComparator());
    }

    /**
     * Pool buttons follow the host pattern with a TaskPoolAction and only two actions, enable and
     * disable; the selected tab must carry a Pool as its user data.
     */
    private void initPoolButtons(final TabPane tabPane) {
        btnPoolInfoEnable.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskPoolAction task = new TaskPoolAction();
                    // Reads the pool id from the selected tab when clicked; a tab whose user data
                    // is not a Pool makes the cast throw, which neither catch handles.
                    task.setPool_id(((Pool) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    task.setAction("enable");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    // Posted to tasks/create like every other button here; the reply's message
                    // becomes a session task.
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        // The Enter filter builds the same enable task as the click handler.
        btnPoolInfoEnable.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    try {
                        TaskPoolAction task = new TaskPoolAction();
                        task.setPool_id(((Pool) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                        task.setAction("enable");
                        task.setRetries("0");
                        task.setRepeat(TaskRepeatPolicy.never);
                        result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                        TaskController.getInstance().addSessionTask(result.getMessage());
                    } catch (SeldenorException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    } catch (JsonProcessingException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    }
                }
            }
        });

        // Same as the pool enable button with the action "disable".
        btnPoolInfoDisable.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskPoolAction task = new TaskPoolAction();
                    task.setPool_id(((Pool) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    task.setAction("disable");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        // The Enter filter for pool disable repeats the click body exactly.
        btnPoolInfoDisable.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    try {
                        TaskPoolAction task = new TaskPoolAction();
                        task.setPool_id(((Pool) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                        task.setAction("disable");
                        task.setRetries("0");
                        task.setRepeat(TaskRepeatPolicy.never);
                        result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                        TaskController.getInstance().addSessionTask(result.getMessage());
                    } catch (SeldenorException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    } catch (JsonProcessingException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    }
                }
            }
        });

        // Pool action icons come from the pool icon set, drawn as a centred background with SPACE
        // repeat like the host buttons.
        btnPoolInfoEnable.setBackground(new Background(new BackgroundImage(IconManagement.getInstance().getPoolIcon("enable").getImage(), BackgroundRepeat.SPACE,
                BackgroundRepeat.SPACE, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        btnPoolInfoDisable.setBackground(new Background(new BackgroundImage(IconManagement.getInstance().getPoolIcon("disable").getImage(), BackgroundRepeat.SPACE,
                BackgroundRepeat.SPACE, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        btnPoolInfoEnable.setCursor(Cursor.HAND);
        btnPoolInfoDisable.setCursor(Cursor.HAND);
    }

    /**
     * Initializes all components of guest tabs
     */
    private void initGuestTabs() {

        // The guest info tab only needs its icon and the action buttons set up here.
        guestInfoImageView.setImage(IconManagement.getInstance().getGuestIcon("guestInfo").getImage());

        // Guest buttons act on the tab selected in TabController's pane at click time.
        initGuestButtons(TabController.getInstance().getTabPane());
    }

    /**
     * Start, shutdown, pause and resume get both a click handler and an Enter filter; suspend,
     * restore, start once and force shutdown get only a click handler. Every handler builds a
     * TaskGuestAction from the Guest of the selected tab.
     */
    private void initGuestButtons(final TabPane tabPane) {
        btnGuestInfoStart.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // Action "start", sent with retries "0" and the never repeat policy like every
                    // button here.
                    task.setAction("start");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        btnGuestInfoStart.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    try {
                        TaskGuestAction task = new TaskGuestAction();
                        task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                        // The Enter filter for start repeats the click handler's request.
                        task.setAction("start");
                        task.setRetries("0");
                        task.setRepeat(TaskRepeatPolicy.never);
                        result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                        TaskController.getInstance().addSessionTask(result.getMessage());
                    } catch (SeldenorException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    } catch (JsonProcessingException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    }
                }
            }
        });

        btnGuestInfoShutDown.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // Action "shutdown"; the force shutdown button further down sends "stop"
                    // instead.
                    task.setAction("shutdown");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        btnGuestInfoShutDown.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    try {
                        TaskGuestAction task = new TaskGuestAction();
                        task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                        // The Enter filter for shutdown sends the same "shutdown" action as the
                        // click.
                        task.setAction("shutdown");
                        task.setRetries("0");
                        task.setRepeat(TaskRepeatPolicy.never);
                        result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                        TaskController.getInstance().addSessionTask(result.getMessage());
                    } catch (SeldenorException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    } catch (JsonProcessingException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    }
                }
            }

        });

        btnGuestInfoPause.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // Action "pause" for the guest in the selected tab.
                    task.setAction("pause");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        btnGuestInfoPause.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    try {
                        TaskGuestAction task = new TaskGuestAction();
                        task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                        // The Enter filter for pause builds the same task as the click handler.
                        task.setAction("pause");
                        task.setRetries("0");
                        task.setRepeat(TaskRepeatPolicy.never);
                        result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                        TaskController.getInstance().addSessionTask(result.getMessage());
                    } catch (SeldenorException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    } catch (JsonProcessingException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    }
                }
            }
        });

        btnGuestInfoResume.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // Action "resume" for the guest in the selected tab.
                    task.setAction("resume");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        btnGuestInfoResume.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    try {
                        TaskGuestAction task = new TaskGuestAction();
                        task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                        // The Enter filter for resume repeats the click body.
                        task.setAction("resume");
                        task.setRetries("0");
                        task.setRepeat(TaskRepeatPolicy.never);
                        result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                        TaskController.getInstance().addSessionTask(result.getMessage());
                    } catch (SeldenorException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    } catch (JsonProcessingException ex) {
                        log.error("Problem creating task", ex);
                        AlertController.getInstance().showInfoDialog("Could not create task");
                    }
                }
            }

        });

        btnGuestInfoSuspend.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // Action "suspend"; this button has no Enter filter, unlike the four above.
                    task.setAction("suspend");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        btnGuestInfoRestore.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // Action "restore"; click only.
                    task.setAction("restore");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        btnGuestInfoStartOnce.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // Action "startonce"; click only.
                    task.setAction("startonce");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        btnGuestInfoForceShutDown.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setGuest_id(((Guest) (tabPane.getSelectionModel().getSelectedItem()).getUserData()).getId());
                    // Force shutdown sends the action "stop", which differs from the "shutdown"
                    // sent by btnGuestInfoShutDown.
                    task.setAction("stop");
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);
                    result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                            "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().addSessionTask(result.getMessage());
                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }
            }
        });

        // The four buttons with Enter filters get their icons as background images, like the host
        // and pool buttons.
        btnGuestInfoStart.setBackground(new Background(new BackgroundImage(IconManagement.getInstance().getGuestIcon("start").getImage(), BackgroundRepeat.SPACE,
                BackgroundRepeat.SPACE, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        btnGuestInfoShutDown.setBackground(new Background(new BackgroundImage(IconManagement.getInstance().getGuestIcon("shutdown").getImage(), BackgroundRepeat.SPACE,
                BackgroundRepeat.SPACE, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        btnGuestInfoPause.setBackground(new Background(new BackgroundImage(IconManagement.getInstance().getGuestIcon("pause").getImage(), BackgroundRepeat.SPACE,
                BackgroundRepeat.SPACE, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        btnGuestInfoResume.setBackground(new Background(new BackgroundImage(IconManagement.getInstance().getGuestIcon("resume").getImage(), BackgroundRepeat.SPACE,
                BackgroundRepeat.SPACE, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)));

        // The other four get their icons as graphics instead of backgrounds.
        btnGuestInfoSuspend.setGraphic(IconManagement.getInstance().getGuestIcon("suspend"));
        btnGuestInfoRestore.setGraphic(IconManagement.getInstance().getGuestIcon("restore"));
        btnGuestInfoStartOnce.setGraphic(IconManagement.getInstance().getGuestIcon("start_once"));
        btnGuestInfoForceShutDown.setGraphic(IconManagement.getInstance().getGuestIcon("stop"));

        // Clearing the text leaves only the graphic on these buttons.
        btnGuestInfoSuspend.setText("");
        btnGuestInfoRestore.setText("");
        btnGuestInfoStartOnce.setText("");
        btnGuestInfoForceShutDown.setText("");

        // Clearing the style classes also removes the default "button" class, so the default
        // stylesheet's button rules no longer apply and only the graphic is drawn.
        btnGuestInfoSuspend.getStyleClass().clear();
        btnGuestInfoRestore.getStyleClass().clear();
        btnGuestInfoStartOnce.getStyleClass().clear();
        btnGuestInfoForceShutDown.getStyleClass().clear();
        
        // Only the four background-image buttons get the hand cursor here.
        btnGuestInfoStart.setCursor(Cursor.HAND);
        btnGuestInfoShutDown.setCursor(Cursor.HAND);
        btnGuestInfoPause.setCursor(Cursor.HAND);
        btnGuestInfoResume.setCursor(Cursor.HAND);
        

    }

    /**
     * Initializes all components of image storages tabs
     */
    private void initImageStorageTabs() {
        // The image storage chart has a single X category named volume and a Y axis with fixed
        // bounds.
        imageStoraInfoVolumeChart.getYAxis().setAutoRanging(false);
        ((CategoryAxis) imageStoraInfoVolumeChart.getXAxis())
                .setCategories(FXCollections.observableArrayList(Arrays.asList("volume")));
        imageStorageInfoImageView.setImage(IconManagement.getInstance().getImageStorageIcon("image_storageInfo").getImage());
    }

    /**
     * Initializer for media storages tabs
     */
    private void initMediaStorageTabs() {

        // The media storage info tab shows the media_storageInfo icon.
        mediaStorageInfoImageView.setImage(IconManagement.getInstance().getMediaStorageIcon("media_storageInfo").getImage());

        //Media storage files headers
        PTableColumn<FileInfo, String> filepath = new PTableColumn<>("File");
        // The file path column takes half the width, size and last modification a quarter each.
        filepath.setCellValueFactory(new PropertyValueFactory<FileInfo, String>("filepath"));
        filepath.setPercentageWidth(0.5);

        PTableColumn<FileInfo, Long> size = new PTableColumn<>("Size");
        size.setCellValueFactory(new PropertyValueFactory<FileInfo, Long>("size"));
        size.setPercentageWidth(0.25);

        PTableColumn<FileInfo, String> ctime = new PTableColumn<>("Last Modification");
        ctime.setCellValueFactory(new PropertyValueFactory<FileInfo, String>("ctime"));
        ctime.setPercentageWidth(0.25);

        // The ctime cell tests the empty flag rather than null, so a non-empty row with a null
        // ctime calls setText(null), which shows no text.
        ctime.setCellFactory(column -> {
            TableCell<FileInfo, String> cell = new TableCell<FileInfo, String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    if (!empty) {
                        setText(item);
                    } else {
                        setText("");
                    }
                }
            };
            // Alignment is set through inline CSS as top-right, unlike the CENTER_RIGHT
            // setAlignment used in the host and pool tables.
            cell.setStyle("-fx-alignment: top-right;");
            return cell;
        });

        // Sizes go through getMStorageSizeCellFactory, which labels values under 1024 as Bytes.
        size.setCellFactory(getMStorageSizeCellFactory());

        mediaStorageFilesTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        mediaStorageFilesTableView.getColumns().setAll(filepath, size, ctime);

        // Here the sort type and comparator are set before the column joins the sort order, giving
        // the same ascending order with StringCaseInsensitiveComparator as the other tables.
        mediaStorageFilesTableView.getSortOrder().clear();
        filepath.setSortType(TableColumn.SortType.ASCENDING);
        filepath.setComparator(new StringCaseInsensitiveComparator());
        mediaStorageFilesTableView.getSortOrder().add(filepath);
    }

    /**
     * Initialize direct storages tabs
     */
    private void initDirectStorageTabs() {
        // The direct storage info tab shows the direct_storageInfo icon.
        directStorageInfoImageView.setImage(IconManagement.getInstance().getDirectStorageIcon("direct_storageInfo").getImage());

        //Direct Disks table headers
        PTableColumn<DiskInfo, String> volume = new PTableColumn<>("Volume");
        // Three columns take a fifth of the width and the last two 1/5.5 each, e.g. 200, 200, 200,
        // about 182 and about 182 pixels in a 1000-pixel table.
        volume.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("volume_id"));
        volume.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> productNumber = new PTableColumn<>("Product Number");
        productNumber.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("product_number"));
        productNumber.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> physicalDisk = new PTableColumn<>("Physical Disk Id");
        physicalDisk.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("physical_disk_id"));
        physicalDisk.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> vendor = new PTableColumn<>("Vendor");
        vendor.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("vendor"));
        vendor.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5.5));

        PTableColumn<DiskInfo, String> hostDevice = new PTableColumn<>("Host Device");
        hostDevice.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("host_device"));
        hostDevice.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5.5));

        directStorageDisksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        directStorageDisksTableView.getColumns().setAll(volume, productNumber, physicalDisk, vendor, hostDevice);
        // The row factory adds the "Info" and "Release" context menu to each non-empty disk row.
        directStorageDisksTableView.setRowFactory(getDiskInfoTableRow());
        // Only ascending order is set on the volume column; its comparator is not replaced, so the
        // column's default comparator applies.
        directStorageDisksTableView.getSortOrder().clear();
        directStorageDisksTableView.getSortOrder().add(volume);
        volume.setSortType(TableColumn.SortType.ASCENDING);
    }

    /**
     * Initializes all components of volume tabs.
     */
    private void initVolumeTabs() {
        // The volume space chart uses one X category named volume and a fixed Y range.
        volumeSpaceBarchart.getYAxis().setAutoRanging(false);
        ((CategoryAxis) volumeSpaceBarchart.getXAxis())
                .setCategories(FXCollections.observableArrayList(Arrays.asList("volume")));
        // The volume info tab shows the volumeInfo icon.
        volumeInfoImageView.setImage(IconManagement.getInstance().getVolumeIcon("volumeInfo").getImage());

        // Images table headers
        volumeImagesNameCol = new PTableColumn<>("Image Name");
        // The image name column takes half the table width; size and guest take 1/4.5 each, e.g.
        // 500, about 222 and about 222 in a 1000-pixel table.
        volumeImagesNameCol.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, String>("image_id"));
        volumeImagesNameCol.prefWidthProperty().bind(volumeDiskImageTableView.widthProperty().divide(2));

        PTableColumn<DiskImageInfo, Long> size = new PTableColumn<>("Size");
        size.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, Long>("size_mb"));
        size.prefWidthProperty().bind(volumeDiskImageTableView.widthProperty().divide(4.5));

        PTableColumn<DiskImageInfo, String> guest = new PTableColumn<>("Guest");
        guest.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, String>("guest_id"));
        guest.prefWidthProperty().bind(volumeDiskImageTableView.widthProperty().divide(4.5));

        // size_mb values are shown through getVolumeSizeCellFactory, which treats them as
        // megabytes.
        size.setCellFactory(getVolumeSizeCellFactory());

        volumeDiskImageTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        volumeDiskImageTableView.getColumns().setAll(volumeImagesNameCol, size, guest);
        // Each row gets its own Info context menu, shown only while the row holds an item.
        volumeDiskImageTableView.setRowFactory(getVolumeDiskImageTableRow());

        // The images table sorts by image name ascending with StringCaseInsensitiveComparator.
        volumeDiskImageTableView.getSortOrder().clear();
        volumeDiskImageTableView.getSortOrder().add(volumeImagesNameCol);
        volumeImagesNameCol.setSortType(TableColumn.SortType.ASCENDING);
        volumeImagesNameCol.setComparator(new StringCaseInsensitiveComparator());
    }

    /**
     * Initializes all components of external volume tabs.
     */
    private void initExternalVolumeTabs() {
        // External volumes use the same fixed-range chart with one volume category as internal
        // volumes.
        extVolumeSpaceBarchart.getYAxis().setAutoRanging(false);
        ((CategoryAxis) extVolumeSpaceBarchart.getXAxis())
                .setCategories(FXCollections.observableArrayList(Arrays.asList("volume")));

        externalVolumeInfoImageView.setImage(IconManagement.getInstance().getVolumeIcon("volume_externalInfo").getImage());

        // Images table headers
        extVolumeImagesNameCol = new PTableColumn<>("Image Name");
        // Columns, widths and formatting match the internal volume table, with its own name column
        // field.
        extVolumeImagesNameCol.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, String>("image_id"));
        extVolumeImagesNameCol.prefWidthProperty().bind(externalVolumeDiskImageTableView.widthProperty().divide(2));

        PTableColumn<DiskImageInfo, Long> size = new PTableColumn<>("Size");
        size.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, Long>("size_mb"));
        size.prefWidthProperty().bind(externalVolumeDiskImageTableView.widthProperty().divide(4.5));

        PTableColumn<DiskImageInfo, String> guest = new PTableColumn<>("Guest");
        guest.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, String>("guest_id"));
        guest.prefWidthProperty().bind(externalVolumeDiskImageTableView.widthProperty().divide(4.5));

        // Sizes use the same megabyte-based factory as the internal volume table.
        size.setCellFactory(getVolumeSizeCellFactory());

        externalVolumeDiskImageTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        externalVolumeDiskImageTableView.getColumns().setAll(extVolumeImagesNameCol, size, guest);
        // Same per-row Info menu as the internal volume table.
        externalVolumeDiskImageTableView.setRowFactory(getVolumeDiskImageTableRow());

        externalVolumeDiskImageTableView.getSortOrder().clear();
        externalVolumeDiskImageTableView.getSortOrder().add(extVolumeImagesNameCol);
        extVolumeImagesNameCol.setSortType(TableColumn.SortType.ASCENDING);
        extVolumeImagesNameCol.setComparator(new StringCaseInsensitiveComparator());
    }

    @Override
    public void refreshDatacenterTree() {
        // The button shows an indeterminate spinner, restyled with its own progress color, while
        // the fetch runs; the cast on the next line works because the graphic was just set to a
        // ProgressIndicator.
        btnRefreshDatacenterTree.setGraphic(new ProgressIndicator(ProgressIndicator.INDETERMINATE_PROGRESS));
        ((ProgressIndicator) btnRefreshDatacenterTree.getGraphic()).setStyle("-fx-progress-color: #94ba3a;");
        // The manager fetch runs on a new plain thread so the JavaFX thread stays free to draw and
        // handle input; each call starts another such thread.
        Thread t = new Thread() {

            public void run() {
                DataWarehouse.getInstance().getDataFromManager();
                // Reloading the tree and restoring the icon touch the scene graph, so they are
                // posted to the JavaFX thread with Platform.runLater rather than run on this
                // worker thread.
                Platform.runLater(new Runnable() {

                    public void run() {
                        AccordionController.getInstance().reloadDatacenterTree();
                        // The refresh icon replaces the spinner after the reload; if
                        // getDataFromManager throws instead of returning, this step is never
                        // posted and the spinner stays.
                        btnRefreshDatacenterTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));
                    }
                });
            }
        };
        t.start();

    }

    @Override
    public void refreshStorageTree() {
        // Same spinner as the datacenter refresh, shown on the storage button.
        btnRefreshStorageTree.setGraphic(new ProgressIndicator(ProgressIndicator.INDETERMINATE_PROGRESS));
        ((ProgressIndicator) btnRefreshStorageTree.getGraphic()).setStyle("-fx-progress-color: #94ba3a;");
        Thread t = new Thread() {
            public void run() {
                // Storage data is fetched off the JavaFX thread, as the datacenter data is.
                DataWarehouse.getInstance().getStorageDataFromManager();
                Platform.runLater(new Runnable() {

                    public void run() {
                        // The storage tree reload and icon restore run on the JavaFX thread once
                        // the fetch has returned.
                        AccordionController.getInstance().reloadStorageTree();
                        btnRefreshStorageTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));
                    }
                });
            }
        };
        t.start();

    }

    /**
     * Not supported by the Seldenor client
     */
    @Override
    public void refreshVdiTree() {
        // The Seldenor client has no VDI tree, so any caller reaching this fails with an unchecked
        // exception.
        throw new UnsupportedOperationException("Not supported on seldenor client");
    }

    /**
     * Row factory for the direct storage disk table: each row comes from ReleaseDiskRowFactory
     * given this controller, and a listener on the row's context menu property adds an Info item
     * to each menu it receives.
     */
    private Callback<TableView<DiskInfo>, TableRow<DiskInfo>> getDiskInfoTableRow() {
        return (TableView<DiskInfo> tableView) -> {

            // The row comes from ReleaseDiskRowFactory, which sets a new menu with "Release" on
            // every non-empty update and none on an empty one; each of those menus gets an "Info"
            // of its own, put first.
            final TableRow<DiskInfo> row = new ReleaseDiskRowFactory(this).call(tableView);
            row.contextMenuProperty().addListener((observable, oldMenu, contextMenu) -> {
                MenuItem infoItem = new MenuItem("Info");
                infoItem.setGraphic(IconManagement.getInstance().getCommonIcon("infoSmall"));

                infoItem.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent t) {
                        // Info opens a tab for the disk selected in the table, with null as the
                        // second argument.
                        TreeController.getInstance().addInfoTab(tableView.getSelectionModel().getSelectedItem(), null);
                    }
                });

                // An empty row has no menu, so there is none to put Info into.
                if (contextMenu != null) {
                    contextMenu.getItems().add(0, infoItem);
                }
            });
            return row;
        };
    }

    private Callback<TableView<DiskImageInfo>, TableRow<DiskImageInfo>> getVolumeDiskImageTableRow() {

        // Every row gets its own ContextMenu holding only Info, built once when the row is created
        // and kept for whatever item the row later shows.
        return (TableView<DiskImageInfo> tableView) -> {
            final ContextMenu contextMenu;

            contextMenu = new ContextMenu();

            MenuItem infoItem = new MenuItem("Info");
            infoItem.setGraphic(IconManagement.getInstance().getCommonIcon("infoSmall"));

            infoItem.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    // Info opens a tab for the image selected in the table, with null as the
                    // second argument.
                    TreeController.getInstance().addInfoTab(tableView.getSelectionModel().getSelectedItem(), null);
                }
            });

            contextMenu.getItems().addAll(infoItem);

            // Set context menu on row, but use a binding to make it only show for non-empty rows:
            final TableRow<DiskImageInfo> row = new TableRow<>();
            row.contextMenuProperty().bind(
                    Bindings.when(row.emptyProperty())
                            .then((ContextMenu) null)
                            .otherwise(contextMenu));

            return row;
        };
    }

    /**
     * Formats a Long counted in KB for BaseVolumeInfo columns, dividing by 1024 per step into KB,
     * MB, GB or TB; e.g. 1536 becomes "1.5 MB" and 2048 "2 MB".
     */
    private Callback<TableColumn<BaseVolumeInfo, Long>, TableCell<BaseVolumeInfo, Long>> getSizeCellFactory() {
        // A single DecimalFormat is shared by every cell this factory creates; the #.## pattern
        // prints at most two decimals and drops trailing zeros.
        final NumberFormat decimal = new DecimalFormat("#.##");
        return new Callback<TableColumn<BaseVolumeInfo, Long>, TableCell<BaseVolumeInfo, Long>>() {
            @Override
            public TableCell<BaseVolumeInfo, Long> call(TableColumn<BaseVolumeInfo, Long> param) {
                TableCell<BaseVolumeInfo, Long> cell = new TableCell<BaseVolumeInfo, Long>() {
                    @Override
                    public void updateItem(Long item, boolean empty) {
                        if (item != null) {
                            // The bounds are 1024, 1024² = 1048576 and 1024³ = 1073741824; from
                            // 1073741824 up the value is shown in TB, e.g. 2147483648 becomes "2
                            // TB".
                            if (item < 1024L) {
                                setText(item + " KB");
                            } else if (item >= 1024L && item < 1048576L) {
                                setText(decimal.format(((double) item) / 1024L) + " MB");
                            } else if (item >= 1048576L && item < 1073741824L) {
                                setText(decimal.format(((double) item) / 1048576L) + " GB");
                            } else {
                                setText(decimal.format(((double) item) / 1073741824L) + " TB");
                            }
                        } else {
                            setText("");
                        }
                    }
                };
                // Size cells are aligned top-right through inline CSS.
                cell.setStyle("-fx-alignment: top-right;");

                return cell;
            }
        };
    }

    /**
     * Formats a Long counted in bytes for media storage files; e.g. 1500 becomes 1500 / 1024 =
     * 1.4648, printed "1.46 KB", and 5242880 becomes "5 MB".
     */
    private Callback<TableColumn<FileInfo, Long>, TableCell<FileInfo, Long>> getMStorageSizeCellFactory() {
        final NumberFormat decimal = new DecimalFormat("#.##");
        return new Callback<TableColumn<FileInfo, Long>, TableCell<FileInfo, Long>>() {
            @Override
            public TableCell<FileInfo, Long> call(TableColumn<FileInfo, Long> param) {
                TableCell<FileInfo, Long> cell = new TableCell<FileInfo, Long>() {
                    @Override
                    public void updateItem(Long item, boolean empty) {
                        if (item != null) {
                            // Values below 1024 are printed whole with " Bytes"; from 1073741824
                            // up they are shown in GB, so 1610612736 becomes "1.5 GB".
                            if (item < 1024L) {
                                setText(item + " Bytes");
                            } else if (item >= 1024L && item < 1048576L) {
                                setText(decimal.format(((double) item) / 1024L) + " KB");
                            } else if (item >= 1048576L && item < 1073741824L) {
                                setText(decimal.format(((double) item) / 1048576L) + " MB");
                            } else {
                                setText(decimal.format(((double) item) / 1073741824L) + " GB");
                            }
                        } else {
                            setText("");
                        }
                    }
                };
                cell.setStyle("-fx-alignment: top-right;");

                return cell;
            }
        };
    }

    /**
     * Formats a Long counted in MB for disk images with whole-number long division and no
     * DecimalFormat; e.g. 1536 becomes 1536 / 1024 = 1, printed "1 GB".
     */
    private Callback<TableColumn<DiskImageInfo, Long>, TableCell<DiskImageInfo, Long>> getVolumeSizeCellFactory() {
        return new Callback<TableColumn<DiskImageInfo, Long>, TableCell<DiskImageInfo, Long>>() {
            @Override
            public TableCell<DiskImageInfo, Long> call(TableColumn<DiskImageInfo, Long> param) {
                TableCell<DiskImageInfo, Long> cell = new TableCell<DiskImageInfo, Long>() {
                    @Override
                    public void updateItem(Long item, boolean empty) {
                        if (item != null) {
                            // The first test is <=, so exactly 1024 stays "1024 MB"; the GB branch
                            // is reached from 1025 up, and 1048576 shows as "1 TB".
                            if (item <= 1024L) {
                                setText(item + " MB");
                            } else if (item >= 1024L && item < 1048576L) {
                                setText((item / 1024) + " GB");
                            } else if (item >= 1048576L && item < 1073741824L) {
                                setText((item / 1048576) + " TB");
                            } else {
                                // From 1073741824 MB up, the value is divided by 1073741824 and
                                // shown in PB.
                                setText((item / 1073741824) + " PB");
                            }
                        } else {
                            setText("");
                        }
                    }
                };
                cell.setStyle("-fx-alignment: top-right;");

                return cell;
            }
        };
    }

    @Override
    public void connectSocket() {
        // All connection work runs in this Runnable on a daemon thread named "Connect Socket", so
        // the JavaFX thread never waits on the network and the thread does not keep the JVM alive
        // at exit.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {

                    String destUri = ManagerServerList.getInstance().getConnectionUrl() + "/notifications";

                    destUri = destUri.replace("http://", "ws://");
                    destUri = destUri.replace("https://", "wss://");

                    if (destUri.startsWith("wss://")) {
                        SslContextFactory sslContextFactory = new SslContextFactory();

                        final char SEP = File.separatorChar;
                        File dir = new File(System.getProperty("configDir") + SEP + "security");
                        File file = new File(dir, "cacerts");
                        // Failures before the inner try, such as loading the keystore resource,
                        // reach the outer catch, which only logs, so no connection is made and the
                        // application keeps running.
                        Resource keyStoreResource = Resource.newResource(file);

                        sslContextFactory.setKeyStorePassword("changeit");
                        sslContextFactory.setKeyManagerPassword("changeit");
                        sslContextFactory.setKeyStoreResource(keyStoreResource);
                        // The client is stored in the client field; a later call replaces the
                        // field's earlier client without stopping it here.
                        client = new WebSocketClient(sslContextFactory);
                    } else {
                        client = new WebSocketClient();
                    }

                    // The object handed to connect is a NetUpdateSocketSeldenor.
                    NetUpdateSocket socket = new NetUpdateSocketSeldenor();
                    try {
                        // Anything thrown from here on, including a malformed URI or a failed
                        // start, is treated as fatal: catching Throwable covers Errors too, and
                        // the handler logs and calls exit().
                        client.setMaxIdleTimeout(-1);
                        client.start();
                        URI echoUri = new URI(destUri);
                        // Jetty's connect returns a Future without waiting for the handshake, so a
                        // failure reported through that Future is not seen by this catch.
                        client.connect(socket, echoUri);
                    } catch (Throwable t) {
                        log.error("Problem connecting to socket update", t);
                        exit();

                    }
                } catch (Exception ex) {
                    log.error("WebSocket error", ex);
                }
            }
        };

        Thread th = new Thread(task, "Connect Socket");
        // Marking the thread as a daemon must happen before start, or Thread throws
        // IllegalThreadStateException.
        th.setDaemon(true);
        th.start();
    }

    @Override
    protected String getAboutFxmlFile() {
        // Classpath path of the FXML the superclass loads for the About view.
        return "/fxml/About.fxml";
    }

    @Override
    protected ImageView getManagerIcon() {
        return IconManagement.getInstance().getCommonIcon("manager");
    }

    @Override
    public void initAutoRefresh() {
        //AutoRefresh Datacenter Tree
        setAutoRefreshDatacenter(true);
        // bindBidirectional keeps the property and the check control in step both ways, so ticking
        // the control runs the listener below; the true set on the line above is in place before
        // that listener exists.
        autoRefreshDatacenter.bindBidirectional(checkAutoRefreshDatacenter.selectedProperty());
        // The marker image for a disabled datacenter refresh is visible only while the property is
        // false.
        datacenterAutoRefreshDisabled.setImage(IconManagement.getInstance().getCommonIcon("g_tree").getImage());
        datacenterAutoRefreshDisabled.visibleProperty().bind(autoRefreshDatacenter.not());

        // A switch to true refreshes the tree at once; every change is then written to prefs,
        // flushed and saved with storeAppPreferences.
        autoRefreshDatacenter.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                if (t1) {
                    refreshDatacenterTree();
                }

                // flush writes the preference to the backing store at once; a
                // BackingStoreException from it skips storeAppPreferences, and either failure is
                // logged without its cause while the switch stays as set.
                try {
                    prefs.put("autoRefreshDatacenter", t1.toString());
                    prefs.flush();
                    storeAppPreferences();
                } catch (SeldenorException ex) {
                    log.error("Could not store refresh preferences");
                } catch (BackingStoreException ex) {
                    log.error("Could not store refresh preferences");
                }

            }
        });

        //AutoRefresh Storage Tree
        setAutoRefreshStorage(true);
        // The storage switch follows the same pattern as the datacenter one: binding, marker image
        // and listener.
        autoRefreshStorage.bindBidirectional(checkAutoRefreshStorage.selectedProperty());
        storageAutoRefreshDisabled.setImage(IconManagement.getInstance().getCommonIcon("storage_tree").getImage());
        storageAutoRefreshDisabled.visibleProperty().bind(autoRefreshStorage.not());

        // A switch to true reloads the storage tree; the new value is stored under
        // "autoRefreshStorage".
        autoRefreshStorage.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                if (t1) {
                    refreshStorageTree();
                }

                try {
                    prefs.put("autoRefreshStorage", t1.toString());
                    prefs.flush();
                    storeAppPreferences();
                } catch (SeldenorException ex) {
                    log.error("Could not store refresh preferences");
                } catch (BackingStoreException ex) {
                    log.error("Could not store refresh preferences");
                }

            }
        });

        //AutoRefresh Tasks Tree
        setAutoRefreshTasks(true);
        // The tasks switch is bound and marked the same way, with its own task_tree image.
        autoRefreshTasks.bindBidirectional(checkAutoRefreshTasks.selectedProperty());
        tasksAutoRefreshDisabled.setImage(IconManagement.getInstance().getCommonIcon("task_tree").getImage());
        tasksAutoRefreshDisabled.visibleProperty().bind(autoRefreshTasks.not());

        // On enable both the task list and the scheduled task list are reloaded through
        // TaskController; the value is stored under "autoRefreshTasks".
        autoRefreshTasks.addListener((ChangeListener<Boolean>) (ov, t, t1) -> {
            if (t1) {
                TaskController.getInstance().loadTasks();
                TaskController.getInstance().loadSchedTasks();
            }

            try {
                prefs.put("autoRefreshTasks", t1.toString());
                prefs.flush();
                storeAppPreferences();
            } catch (SeldenorException ex) {
                log.error("Could not store refresh preferences");
            } catch (BackingStoreException ex) {
                log.error("Could not store refresh preferences");
            }
        });

        // The auto-refresh notice shows while at least one switch is off: datacenter on, storage
        // off and tasks on gives true AND false AND true = false, negated to visible.
        labelAutoRefresh.visibleProperty().bind(autoRefreshStorage.and(autoRefreshDatacenter).and(autoRefreshTasks).not());

        //Get stored booleans
        setAutoRefreshDatacenter(prefs.getBoolean("autoRefreshDatacenter", true));
        // Stored values are read last, defaulting to true when a key is missing, so the listeners
        // above are already attached when these setters run.
        setAutoRefreshStorage(prefs.getBoolean("autoRefreshStorage", true));
        setAutoRefreshTasks(prefs.getBoolean("autoRefreshTasks", true));
    }

    @Override
    public void initToolbar() {

        // Set before the listener exists, so this starting value reaches no listener.
        setShowToolbar(true);
        // The property and the check control now follow each other, so toggling the control runs
        // the listener.
        showToolbar.bindBidirectional(checkShowToolbar.selectedProperty());

        // Membership is checked before adding or removing toolBarBox because adding a node that is
        // already among a parent's children makes JavaFX throw IllegalArgumentException.
        showToolbar.addListener((ChangeListener<Boolean>) (ov, t, t1) -> {
            if (t1) {
                if (!parentToolbarBox.getChildren().contains(toolBarBox)) {
                    parentToolbarBox.getChildren().add(toolBarBox);
                }
            } else {
                if (parentToolbarBox.getChildren().contains(toolBarBox)) {
                    parentToolbarBox.getChildren().remove(toolBarBox);
                }

            }

            // The new value is stored under "showToolbar"; failures are logged with the same
            // message used by the auto-refresh switches.
            try {
                prefs.put("showToolbar", t1.toString());
                prefs.flush();
                storeAppPreferences();
            } catch (SeldenorException ex) {
                log.error("Could not store refresh preferences");
            } catch (BackingStoreException ex) {
                log.error("Could not store refresh preferences");
            }

        });

        //Get stored booleans
        setShowToolbar(prefs.getBoolean("showToolbar", true));

        //Hide toolBarBox if the showToolbar is false
        if (isShowToolbar()) {
            // The stored value may equal the starting true, so no change event fires; this check
            // places toolBarBox to match the final value either way.
            if (!parentToolbarBox.getChildren().contains(toolBarBox)) {
                parentToolbarBox.getChildren().add(toolBarBox);
            }
        } else if (parentToolbarBox.getChildren().contains(toolBarBox)) {
            parentToolbarBox.getChildren().remove(toolBarBox);
        }
    }
}

/*
 * Seldenor's main-window controller: it sets up the inherited widgets (tables, charts, icons,
 * label maps) and opens modal wizard windows for guests, storages, volumes, disk images and pool
 * assignment. Tree refreshes fetch manager data on a new thread and reload the tree on the JavaFX
 * thread through Platform.runLater. Row context menus on disk and disk-image tables open the copy
 * wizard or post release and delete tasks to the manager. connectSocket opens the notifications
 * WebSocket and starts a watchdog that waits on lock and reports a lost connection when the shared
 * notify flag is not set again in time. initAutoRefresh links three auto-refresh flags to
 * checkboxes and stored preferences.
 */
package es.seldenor.client.controller;

import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.net.NetUpdateSocket;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.seldenor.client.beans.BaseVolume;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.beans.HostGuestInfo;
import es.seldenor.client.beans.HostPoolInfo;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.PoolGuestInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.net.NetUpdateSocketSeldenor;
import es.seldenor.client.tasks.diskimage.TaskDeleteDiskImage;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.seldenor.client.tasks.physicaldisk.TaskReleaseDisk;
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
import es.seldenor.client.wizard.guest.CreateGuestData;
import es.seldenor.client.wizard.guest.CreateGuestWizard;
import es.seldenor.client.wizard.guest.ModifyCloneWizard;
import es.seldenor.client.wizard.guest.ModifyGuestWizard;
import es.seldenor.client.wizard.imagestorage.CreateISData;
import es.seldenor.client.wizard.imagestorage.CreateISWizard;
import es.seldenor.client.wizard.mediastorage.CreateMSData;
import es.seldenor.client.wizard.mediastorage.CreateMSWizard;
import es.seldenor.client.wizard.volume.CreateVolumeData;
import es.seldenor.client.wizard.volume.CreateVolumeWizard;
import es.nologin.javafx.components.PTableColumn;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.client.WebSocketClient;

/**
 * FXML Controller class
 */
public class MainControllerSeldenor extends MainController {

    /**
     * Monitor for the update watchdog started in connectSocket. That thread holds it while it
     * waits out each idle period, so any code that wakes it early has to synchronize on this same
     * object.
     */
    private final Object lock;

    /**
     * Runs the base MainController setup and then fixes the lock object. Because lock is final, it
     * cannot be replaced while the watchdog is waiting on it.
     */
    public MainControllerSeldenor() {
        super();

        this.lock = "";
    }

    /**
     * Builds the widgets of all eight detail tabs in turn. Each helper sets up one resource type's
     * icon, table columns, cell and row factories and default sort.
     */
    @Override
    public void initTabs() {
        initHostTabs();
        initPoolTabs();
        initGuestTabs();
        initImageStorageTabs();
        initMediaStorageTabs();
        initDirectStorageTabs();
        initVolumeTabs();
        initExternalVolumeTabs();
    }

    @Override
    public void initTrees() {

        // Hands both tree views to the AccordionController singleton, which fills them. This
        // method only styles the two refresh buttons that sit above the trees.
        AccordionController.getInstance().initTrees(datacenterTree, storageTree);

        //Refresh Buttons
        btnRefreshDatacenterTree.setTooltip(new Tooltip("Refresh"));
        btnRefreshStorageTree.setTooltip(new Tooltip("Refresh"));

        btnRefreshDatacenterTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));
        btnRefreshStorageTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));

        // A transparent background with a hand cursor makes the buttons look like bare clickable
        // icons. refreshDatacenterTree and refreshStorageTree later swap this graphic for a
        // spinner and then back to the same refresh icon.
        btnRefreshStorageTree.setStyle("-fx-background-color: transparent;-fx-cursor: hand;");
        btnRefreshDatacenterTree.setStyle("-fx-background-color: transparent;-fx-cursor: hand;");

    }

    /**
     * getImage() takes the Image out of the ImageView that IconManagement returns, so the same
     * picture can be shown in the FXML logo view.
     */
    @Override
    public void setLogo() {
        //Logo Image View
        logoImageView.setImage(IconManagement.getInstance().getCommonIcon("logoflexvm").getImage());
    }

    /**
     * Gives each toolbar create button an icon and a hover tooltip. The icon keys match those used
     * for the menu items in initMenu, and the disk image button reuses the guest template icon.
     */
    @Override
    public void initMenuBar() {
        //Bar Buttons        
        barButtonCreateGuest.setGraphic(IconManagement.getInstance().getGuestIcon("guest"));
        barButtonCreateGuest.setTooltip(new Tooltip("Create Guest"));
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
     * Menu items get the same icon keys as the toolbar buttons in initMenuBar, but no tooltips.
     */
    @Override
    public void initMenu() {
        menuItemCreateGuest.setGraphic(IconManagement.getInstance().getGuestIcon("guest"));
        menuItemCreateIStorage.setGraphic(IconManagement.getInstance().getImageStorageIcon("image_storage"));
        menuItemCreateMStorage.setGraphic(IconManagement.getInstance().getMediaStorageIcon("media_storage"));
        menuItemCreateDStorage.setGraphic(IconManagement.getInstance().getDirectStorageIcon("direct_storage"));
        menuItemCreateVolume.setGraphic(IconManagement.getInstance().getVolumeIcon("volume"));
        menuItemCreateExtVolume.setGraphic(IconManagement.getInstance().getVolumeIcon("volume_external"));
        menuItemCreateDiskImage.setGraphic(IconManagement.getInstance().getGuestIcon("guest_template"));
    }

    /**
     * Registers the info-pane labels in the inherited per-resource maps. Each key is the label's
     * field name, spelled exactly as the field (for example lblmediaStoragetInfoState), so a
     * lookup by key has to use these exact strings.
     */
    @Override
    protected void initializeLabels() {

        //HostInfo labels
        hostInfoLabels.put("lblInfoName", lblInfoName);
        hostInfoLabels.put("lblInfoState", lblInfoState);
        hostInfoLabels.put("lblInfoHypervisor", lblInfoHypervisor);
        hostInfoLabels.put("lblInfoCpuType", lblInfoCpuType);
        hostInfoLabels.put("lblInfoPhysicalCores", lblInfoPhysicalCores);
        hostInfoLabels.put("lblInfoPhysicalRam", lblInfoPhysicalRam);
        hostInfoLabels.put("lblInfoCpuOvercommit", lblInfoCpuOvercommit);
        hostInfoLabels.put("lblInfoRamOvercommit", lblInfoRamOvercommit);

        // Second host group: vCPU and vRAM totals, reservations and usage. They go into the same
        // map as the identity labels above.
        hostInfoLabels.put("lblInfoTotalVcpus", lblInfoTotalVcpus);
        hostInfoLabels.put("lblInfoReservedVcpus", lblInfoReservedVcpus);
        hostInfoLabels.put("lblInfoUsedVcpus", lblInfoUsedVcpus);
        hostInfoLabels.put("lblInfoTotalVram", lblInfoTotalVram);
        hostInfoLabels.put("lblInfoNameReservedVram", lblInfoNameReservedVram);
        hostInfoLabels.put("lblInfoUsedVram", lblInfoUsedVram);

        //Pool Labels
        poolInfoLabels.put("lblPoolInfoName", lblPoolInfoName);
        poolInfoLabels.put("lblPoolInfoState", lblPoolInfoState);
        // Required, present and free capacity for vCPUs and vRAM follow. The pool charts in
        // initPoolTabs use the similar categories Required, Present and Used/Free on their X axes.
        poolInfoLabels.put("lblPoolInfoRequiredVcpus", lblPoolInfoRequiredVcpus);
        poolInfoLabels.put("lblPoolInfoPresentVcpus", lblPoolInfoPresentVcpus);
        poolInfoLabels.put("lblPoolInfoFreeVcpus", lblPoolInfoFreeVcpus);
        poolInfoLabels.put("lblPoolInfoRequiredVram", lblPoolInfoRequiredVram);
        poolInfoLabels.put("lblPoolInfoPresentVram", lblPoolInfoPresentVram);
        poolInfoLabels.put("lblPoolInfoFreeVram", lblPoolInfoFreeVram);

        //Guest Labels
        guestInfoLabels.put("lblguestInfoName", lblguestInfoName);
        guestInfoLabels.put("lblguestInfoDescription", lblguestInfoDescription);
        guestInfoLabels.put("lblguestInfoState", lblguestInfoState);
        guestInfoLabels.put("lblguestInfoDesiredState", lblguestInfoDesiredState);
        guestInfoLabels.put("lblguestInfoCurrentHost", lblguestInfoCurrentHost);
        guestInfoLabels.put("lblguestInfoAssignedPool", lblguestInfoAssignedPool);
        guestInfoLabels.put("lblguestInfoVcpus", lblguestInfoVcpus);
        guestInfoLabels.put("lblguestInfoVram", lblguestInfoVram);
        guestInfoLabels.put("lblguestInfoBootFrom", lblguestInfoBootFrom);
        guestInfoLabels.put("lblguestInfoAudioDriver", lblguestInfoAudioDriver);
        guestInfoLabels.put("lblguestInfoNetworkDriver", lblguestInfoNetworkDriver);
        guestInfoLabels.put("lblguestInfoNetworkBridge", lblguestInfoNetworkBridge);

        //Media Storage Labels 
        mediaStorageInfoLabels.put("lblmediaStorageInfoName", lblmediaStorageInfoName);
        mediaStorageInfoLabels.put("lblmediaStoragetInfoState", lblmediaStoragetInfoState);
        mediaStorageInfoLabels.put("lblmediaStorageInfoStateMessage", lblmediaStorageInfoStateMessage);
        mediaStorageInfoLabels.put("lblmediaStorageInfoIpAddress", lblmediaStorageInfoIpAddress);
        mediaStorageInfoLabels.put("lblmediaStorageInfoPath", lblmediaStorageInfoPath);
        mediaStorageInfoLabels.put("lblmediaStorageInfoUsername", lblmediaStorageInfoUsername);
        mediaStorageInfoLabels.put("lblmediaStorageInfoHostList", lblmediaStorageInfoHostList);
        //directStorage Labels
        directStorageInfoLabels.put("lblDirectStorageInfoName", lblDirectStorageInfoName);
        // Direct storage info has only a name and a host list, so its map holds two entries.
        directStorageInfoLabels.put("lblDirectStorageInfoHostList", lblDirectStorageInfoHostList);
        //Volume labels
        volumeInfoLabels.put("lblVolumeInfoName", lblVolumeInfoName);
        volumeInfoLabels.put("lblVolumeInfoState", lblVolumeInfoState);
        volumeInfoLabels.put("lblVolumeInfoStateMessage", lblVolumeInfoStateMessage);
        // Volumes show primary and secondary disk and then total and free space. External volumes
        // below have a mount point instead of disks.
        volumeInfoLabels.put("lblVolumeInfoPrimaryDisk", lblVolumeInfoPrimaryDisk);
        volumeInfoLabels.put("lblVolumeInfoSecondaryDisk", lblVolumeInfoSecondaryDisk);
        volumeInfoLabels.put("lblVolumeInfoTotalSpace", lblVolumeInfoTotalSpace);
        volumeInfoLabels.put("lblVolumeInfoFreeSpace", lblVolumeInfoFreeSpace);
        //External Volume labels
        externalVolumeInfoLabels.put("lblExtVolumeInfoName", lblExtVolumeInfoName);
        externalVolumeInfoLabels.put("lblExtVolumeInfoState", lblExtVolumeInfoState);
        externalVolumeInfoLabels.put("lblExtVolumeInfoStateMessage", lblExtVolumeInfoStateMessage);
        externalVolumeInfoLabels.put("lblExtVolumeInfoMountPoint", lblExtVolumeInfoMountPoint);
        externalVolumeInfoLabels.put("lblExtVolumeInfoTotalSpace", lblExtVolumeInfoTotalSpace);
        externalVolumeInfoLabels.put("lblExtVolumeInfoFreeSpace", lblExtVolumeInfoFreeSpace);

    }

    /**
     * Opens an empty Create Guest wizard in its own window. The window is modal to the main stage,
     * so the main window takes no input until the wizard closes. The wizard receives the window, a
     * header icon and a fresh CreateGuestData.
     */
    @Override
    public void createGuestWizard() {

        //New Window (Stage)
        Stage newStage = new Stage();
        // Modality and owner have to be set before show(), because JavaFX rejects them on a window
        // that has already been shown. WINDOW_MODAL blocks only the owner, not other top-level
        // windows.
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Guest Wizard");
        newStage.centerOnScreen();

        // Closing from the window frame just closes this stage. The handler does not consume the
        // event or touch the wizard data.
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                newStage.close();
            }
        });

        // The guest wizards use an 800 x 650 scene. The storage, volume, disk image and pool
        // wizards below use 800 x 600.
        newStage.setScene(new Scene(new CreateGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), new CreateGuestData()), 800, 650));
        newStage.show();
    }

    /**
     * Opens the Modify Guest wizard pre-filled with the guest's current settings. These are read
     * fresh from the manager, not taken from the tree item. If the read fails, the error is
     * logged, an info dialog is shown and no window appears.
     */
    @Override
    public void modifyGuest(Guest guest) {

        // The stage is built before the manager call. If getGuestInfoFromManager throws, control
        // jumps to the catch before show(), so the half-built stage is never displayed.
        try {
            //New Window (Stage)
            Stage newStage = new Stage();
            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Modify Guest Wizard");
            newStage.centerOnScreen();

            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                public void handle(WindowEvent we) {
                    newStage.close();
                }
            });

            //Get Guest Info from DataWarehouse
            GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(guest);
            
            //Fill the wizard
            CreateGuestData data = new CreateGuestData();
            // The id comes from the Guest passed in, and every other field comes from the fetched
            // GuestInfo. The ISO, direct disk and disk lists are passed straight from its getters,
            // so the wizard starts from what the manager reported.
            data.setGuestId(guest.getId());
            data.setvCpus(guestInfo.getVcpus());
            data.setVramGb(guestInfo.getVram());
            data.setIsos(guestInfo.getIsos());
            data.setDirectDisks(guestInfo.getDirect_disks());
            data.setDisks(guestInfo.getDisks());   
            data.setDisk_drv(guestInfo.getDisk_drv());
            data.setAudio_drv(guestInfo.getAudio_drv());
            data.setNetwork_drv(guestInfo.getNetwork_drv());
            data.setNetwork_bridge(guestInfo.getNetwork_bridge());
            data.setDescription(guestInfo.getDescription());
                        
            // Compared with createGuestWizard, only the title, the wizard class and the pre-filled
            // data differ; the icon and scene size are the same.
            newStage.setScene(new Scene(new ModifyGuestWizard(newStage, IconManagement.getInstance().getGuestIcon("guestInfo"), data), 800, 650));
            newStage.show();
       
        } catch (SeldenorException ex) {
            // SeldenorException is the only failure caught here. The user sees a generic message
            // while the cause goes to the log.
            log.error("Could not get guest info ", ex);
            AlertController.getInstance().showInfoDialog("Could not modify guest");
        }

    }

    /**
     * Same flow as modifyGuest, including the fresh read from the manager and the same error
     * message. It opens ModifyCloneWizard with the clone info icon instead.
     */
    @Override
    public void modifyClone(Guest guest) {

        try {
            //New Window (Stage)
            Stage newStage = new Stage();
            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Modify Cloned Guest Wizard");
            newStage.centerOnScreen();

            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                public void handle(WindowEvent we) {
                    newStage.close();
                }
            });

            //Get Guest Info from DataWarehouse
            GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(guest);
            
            //Fill the wizard
            CreateGuestData data = new CreateGuestData();
            data.setGuestId(guest.getId());
            data.setvCpus(guestInfo.getVcpus());
            data.setVramGb(guestInfo.getVram());
            data.setIsos(guestInfo.getIsos());
            data.setDirectDisks(guestInfo.getDirect_disks());
            data.setDisks(guestInfo.getDisks());   
            data.setDisk_drv(guestInfo.getDisk_drv());
            data.setAudio_drv(guestInfo.getAudio_drv());
            data.setNetwork_drv(guestInfo.getNetwork_drv());
            data.setNetwork_bridge(guestInfo.getNetwork_bridge());
            data.setDescription(guestInfo.getDescription());
            
            newStage.setScene(new Scene(new ModifyCloneWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_cloneInfo"), data), 800, 650));
            newStage.show();
       
        } catch (SeldenorException ex) {
            log.error("Could not get guest info ", ex);
            AlertController.getInstance().showInfoDialog("Could not modify guest");
        }

    }

    /**
     * Opens an empty Create Image Storage wizard, modal to the main stage, backed by a fresh
     * CreateISData.
     */
    @Override
    public void createImageStorageWizard() {
        //New Window (Stage)
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Image Storage Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                newStage.close();
            }
        });

        newStage.setScene(new Scene(new CreateISWizard(newStage, IconManagement.getInstance().getImageStorageIcon("image_storageInfo"), new CreateISData()), 800, 600));
        newStage.show();
    }

    /**
     * Opens an empty Create Media Storage wizard with a fresh CreateMSData, built the same way as
     * the image storage wizard.
     */
    @Override
    public void createMediaStorageWizard() {

        //New Window (Stage)
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Media Storage Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                newStage.close();
            }
        });

        newStage.setScene(new Scene(new CreateMSWizard(newStage, IconManagement.getInstance().getMediaStorageIcon("media_storageInfo"), new CreateMSData()), 800, 600));
        newStage.show();
    }

    /**
     * Opens an empty Create Direct Storage wizard with a fresh CreateDSData, in the same kind of
     * modal window.
     */
    @Override
    public void createDirectStorageWizard() {

        //New Window (Stage)
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Direct Storage Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                newStage.close();
            }
        });

        newStage.setScene(new Scene(new CreateDSWizard(newStage, IconManagement.getInstance().getDirectStorageIcon("direct_storageInfo"), new CreateDSData()), 800, 600));
        newStage.show();
    }

    /**
     * Toolbar and menu entry point. Passing null means no image storage is preselected, so the
     * data keeps its own defaults.
     */
    @Override
    public void createVolumeWizard() {
        createVolumeWizard(null);
    }

    /**
     * Opens the Create Volume wizard. When an image storage is given, for example from a storage
     * tree node, that storage is preset and the data is marked as created from the tree.
     */
    @Override
    public void createVolumeWizard(ImageStorage imageStorage) {

        //New Window (Stage)
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Volume Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                newStage.close();
            }
        });

        CreateVolumeData volumeData = new CreateVolumeData();

        // Only a non-null storage sets both fields. With null, CreateVolumeData keeps whatever its
        // constructor set for the storage and the tree flag.
        if (imageStorage != null) {
            volumeData.setImageStorage(imageStorage);
            volumeData.setCreatedFromTree(Boolean.TRUE);
        }

        newStage.setScene(new Scene(new CreateVolumeWizard(newStage, IconManagement.getInstance().getVolumeIcon("volumeInfo"), volumeData), 800, 600));
        newStage.show();
    }

    /**
     * null selects the variant with no preset image storage, as createVolumeWizard() does.
     */
    @Override
    public void createExtVolumeWizard() {
        // Create external volume
        createExtVolumeWizard(null);
    }

    /**
     * External-volume version of createVolumeWizard(ImageStorage). It uses the same modal window
     * and preset logic, but with CreateExtVolumeData and the external volume icon.
     */
    @Override
    public void createExtVolumeWizard(ImageStorage imageStorage) {

        //New Window (Stage)
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create External Volume Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                newStage.close();
            }
        });

        CreateExtVolumeData volumeData = new CreateExtVolumeData();

        if (imageStorage != null) {
            volumeData.setImageStorage(imageStorage);
            volumeData.setCreatedFromTree(Boolean.TRUE);
        }

        newStage.setScene(new Scene(new CreateExtVolumeWizard(newStage, IconManagement.getInstance().getVolumeIcon("volume_externalInfo"), volumeData), 800, 600));
        newStage.show();
    }

    /**
     * null opens the wizard without a source volume, the same as starting it from the toolbar or
     * menu.
     */
    @Override
    public void createDiskImageWizard() {
        createDiskImageWizard(null);
    }

    /**
     * Opens the Create Disk Image wizard. Given a volume, it presets the volume id and its image
     * storage and flags the data as started from the tree.
     */
    @Override
    public void createDiskImageWizard(BaseVolume volume) {

        //New Window (Stage)
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Disk Image Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                newStage.close();
            }
        });

        WizardDiskImageData data = new WizardDiskImageData();

        if (volume != null) {
            data.setVolumeId(volume.getId());
            // The volume only carries its storage's id, so the preset ImageStorage is built from
            // that id alone. Any other field is whatever that constructor sets.
            data.setImageStorage(new ImageStorage(volume.getImage_storage_id()));
            data.setCreatedFromTree(Boolean.TRUE);
        }

        newStage.setScene(new Scene(new CreateDiskImageWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_templateInfo"), data), 800, 600));
        newStage.show();
    }

    /**
     * Opens the Copy Disk Image wizard for one existing image. image must not be null, because its
     * ids are read straight away. The disk image row menu below reaches this operation through
     * MainController.getInstance().
     */
    @Override
    public void copyDiskImageWizard(DiskImageInfo image) {

        //New Window (Stage)
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Copy Disk Image Wizard");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                newStage.close();
            }
        });

        CopyDiskImageData data = new CopyDiskImageData();
        // The three ids together name the source image: its image storage, the volume inside it,
        // and the image inside that volume.
        data.setImageStorageId(image.getImage_storage_id());
        data.setSourceVolumeId(image.getVolume_id());
        data.setSourceImageId(image.getImage_id());

        newStage.setScene(new Scene(new CopyDiskImageWizard(newStage, IconManagement.getInstance().getGuestIcon("guest_templateInfo"), data), 800, 600));
        newStage.show();
    }

    /**
     * Opens the Assign Pool wizard with the chosen guest preset. Unlike modifyGuest, no manager
     * call is made first, so the guest object is used as given.
     */
    @Override
    public void assignPool(Guest guest) {

        //New Window (Stage)
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Assign Pool");
        newStage.centerOnScreen();

        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
                newStage.close();
            }
        });

        AssignPoolData assignPoolData = new AssignPoolData();
        assignPoolData.setGuest(guest);

        newStage.setScene(new Scene(new AssignPoolWizard(newStage, IconManagement.getInstance().getPoolIcon("poolInfo"), assignPoolData), 800, 600));
        newStage.show();

    }

    /**
     * Sets up the host tab: its info icon, the pools table and the guests table. Each table gets
     * property bindings, width shares and a default sort on its name column.
     */
    private void initHostTabs() {
        hostInfoImageView.setImage(IconManagement.getInstance().getHostIcon("hostInfo").getImage());

        //Host Pool Table
        HostPoolNameCol = new PTableColumn<HostPoolInfo, String>("Name");
        // PropertyValueFactory looks up the bean property pool_id by reflection, first through a
        // pool_idProperty method and then through a getPool_id getter. If neither exists, the cell
        // stays empty instead of failing.
        HostPoolNameCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, String>("pool_id"));
        // Widths are live bindings, so each preferred width follows the table as it resizes.
        HostPoolNameCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5));

        PTableColumn<HostPoolInfo, Double> cpuReservedCol = new PTableColumn<HostPoolInfo, Double>("Reserved CPUs");
        cpuReservedCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, Double>("vcpus_reserved"));
        cpuReservedCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5));

        PTableColumn<HostPoolInfo, Double> cpuInUseCol = new PTableColumn<HostPoolInfo, Double>("In use CPUs");
        cpuInUseCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, Double>("vcpus_in_use"));
        cpuInUseCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5));

        PTableColumn<HostPoolInfo, Double> ramReservedCol = new PTableColumn<HostPoolInfo, Double>("Reserved Ram");
        ramReservedCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, Double>("vram_reserved"));
        ramReservedCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5));

        PTableColumn<HostPoolInfo, Double> ramInUseCol = new PTableColumn<HostPoolInfo, Double>("In use Ram");
        ramInUseCol.setCellValueFactory(new PropertyValueFactory<HostPoolInfo, Double>("vram_in_use"));
        // Dividing by 5.2 instead of 5 makes the last column a little narrower. At 1040 px the
        // first four columns prefer 208 px each and this one 200 px, 1032 px in total.
        ramInUseCol.prefWidthProperty().bind(hostPoolsTableView.widthProperty().divide(5.2));

        // With the constrained policy the table fits the columns to its own width, so the bound
        // widths act as starting shares rather than exact sizes.
        hostPoolsTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // setAll replaces any columns the FXML defined. HostPoolNameCol is stored in an inherited
        // field, while the other columns are local variables.
        hostPoolsTableView.getColumns().setAll(HostPoolNameCol, cpuReservedCol, cpuInUseCol, ramReservedCol, ramInUseCol);

        //Default sort
        hostPoolsTableView.getSortOrder().clear();
        // Clearing first leaves the name column as the only sort key, even if the FXML or an
        // earlier setup had added others.
        hostPoolsTableView.getSortOrder().add(HostPoolNameCol);
        HostPoolNameCol.setSortType(SortType.ASCENDING);
        HostPoolNameCol.setComparator(new StringCaseInsensitiveComparator());

        //Host Guest Table
        HostGuestNameCol = new PTableColumn<HostGuestInfo, String>("Guest Name");
        HostGuestNameCol.setCellValueFactory(new PropertyValueFactory<HostGuestInfo, String>("guest_id"));
        HostGuestNameCol.prefWidthProperty().bind(hostGuestTableView.widthProperty().divide(4));

        PTableColumn<HostGuestInfo, String> poolCol = new PTableColumn<HostGuestInfo, String>("Pool Name");
        poolCol.setCellValueFactory(new PropertyValueFactory<HostGuestInfo, String>("pool_id"));
        poolCol.prefWidthProperty().bind(hostGuestTableView.widthProperty().divide(4));

        PTableColumn<HostGuestInfo, Double> cpuInUseCol1 = new PTableColumn<HostGuestInfo, Double>("CPUs");
        cpuInUseCol1.setCellValueFactory(new PropertyValueFactory<HostGuestInfo, Double>("vcpus"));
        // The two numeric columns each take 1/4.5 of the width. At 900 px that is 200 px each,
        // next to 225 px for each of the two name columns, 850 px in total.
        cpuInUseCol1.prefWidthProperty().bind(hostGuestTableView.widthProperty().divide(4.5));

        PTableColumn<HostGuestInfo, Double> ramInUseCol1 = new PTableColumn<HostGuestInfo, Double>("Ram");
        ramInUseCol1.setCellValueFactory(new PropertyValueFactory<HostGuestInfo, Double>("vram"));
        ramInUseCol1.prefWidthProperty().bind(hostGuestTableView.widthProperty().divide(4.5));

        hostGuestTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        hostGuestTableView.getColumns().setAll(HostGuestNameCol, poolCol, cpuInUseCol1, ramInUseCol1);

        //Default sort
        hostGuestTableView.getSortOrder().clear();
        hostGuestTableView.getSortOrder().add(HostGuestNameCol);
        HostGuestNameCol.setSortType(SortType.ASCENDING);
        HostGuestNameCol.setComparator(new StringCaseInsensitiveComparator());
    }

    /**
     * Sets up the pool tab: category axes for the capacity charts, fixed value axes and a single
     * category for the per-host charts, the pool icon, and the guests-in-pool table.
     */
    private void initPoolTabs() {

        // Setting the categories explicitly turns off the category axis's auto-ranging, so the
        // three bars keep this order. Data points must use these exact strings to land on a
        // category.
        xAxispoolInfoCpu.setCategories(FXCollections.observableArrayList(Arrays.asList("Required", "Present", "Used/Free")));
        xAxispoolInfoRam.setCategories(FXCollections.observableArrayList(Arrays.asList("Required", "Present", "Used/Free")));
        // With Y auto-ranging off, the value axis keeps whatever bounds are set on it instead of
        // fitting the data. The X axis gets a single empty category, so every series shares one
        // slot. The cast requires this chart to have a CategoryAxis on X.
        poolHostCpuChart.getYAxis().setAutoRanging(false);
        ((CategoryAxis) poolHostCpuChart.getXAxis()).setCategories(FXCollections.observableArrayList(Arrays.asList("")));

        // Same fixed Y axis and single empty category for the RAM chart as for the CPU chart
        // above.
        poolHostRamChart.getYAxis().setAutoRanging(false);
        ((CategoryAxis) poolHostRamChart.getXAxis()).setCategories(FXCollections.observableArrayList(Arrays.asList("")));

        //Pool imageView
        poolInfoImageView.setImage(IconManagement.getInstance().getPoolIcon("poolInfo").getImage());

        //Pool Guest Table
        poolNameCol = new PTableColumn<PoolGuestInfo, String>("Guest Name");
        poolNameCol.setCellValueFactory(new PropertyValueFactory<PoolGuestInfo, String>("guest_id"));
        poolNameCol.prefWidthProperty().bind(poolResourcesGuestTable.widthProperty().divide(2));

        PTableColumn<PoolGuestInfo, Double> poolCpuInUseCol = new PTableColumn<PoolGuestInfo, Double>("CPUs");
        // Gives this column a style id of CPUs, which stylesheets or id lookups can target; no
        // other column in this class sets one.
        poolCpuInUseCol.setId("CPUs");
        poolCpuInUseCol.setCellValueFactory(new PropertyValueFactory<PoolGuestInfo, Double>("vcpus"));
        poolCpuInUseCol.prefWidthProperty().bind(poolResourcesGuestTable.widthProperty().divide(4.5));

        PTableColumn<PoolGuestInfo, Long> ramInUseCol1 = new PTableColumn<PoolGuestInfo, Long>("Ram");
        ramInUseCol1.setCellValueFactory(new PropertyValueFactory<PoolGuestInfo, Long>("vram"));
        ramInUseCol1.prefWidthProperty().bind(poolResourcesGuestTable.widthProperty().divide(4.5));

        poolResourcesGuestTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        poolResourcesGuestTable.getColumns().setAll(poolNameCol, poolCpuInUseCol, ramInUseCol1);

        //Default sort
        poolResourcesGuestTable.getSortOrder().clear();
        poolResourcesGuestTable.getSortOrder().add(poolNameCol);
        poolNameCol.setSortType(SortType.ASCENDING);
        poolNameCol.setComparator(new StringCaseInsensitiveComparator());

    }

    /**
     * Sets the guest info icon, then builds the tables that list a guest's ISOs, disks and direct
     * disks.
     */
    private void initGuestTabs() {
        guestInfoImageView.setImage(IconManagement.getInstance().getGuestIcon("guestInfo").getImage());
        initGuestTableView();
    }

    /**
     * Sets up the image storage tab: a one-category volume chart, the storage icon, a disks table
     * whose rows can be released, and a volumes table with scaled sizes.
     */
    private void initImageStorageTabs() {

        // Like the pool charts, the value axis is fixed. The single X category volume puts every
        // series into one group of bars.
        imageStoraInfoVolumeChart.getYAxis().setAutoRanging(false);
        ((CategoryAxis) imageStoraInfoVolumeChart.getXAxis()).setCategories(FXCollections.observableArrayList(Arrays.asList("volume")));

        imageStorageInfoImageView.setImage(IconManagement.getInstance().getImageStorageIcon("image_storageInfo").getImage());

        //Image Storage Disk Table
        PTableColumn<DiskInfo, String> volume = new PTableColumn<DiskInfo, String>("Volume");
        volume.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("volume_id"));
        volume.prefWidthProperty().bind(imageStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> productNumber = new PTableColumn<DiskInfo, String>("Product Number");
        productNumber.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("product_number"));
        productNumber.prefWidthProperty().bind(imageStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> physicalDisk = new PTableColumn<DiskInfo, String>("Physical Disk Id");
        physicalDisk.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("physical_disk_id"));
        physicalDisk.prefWidthProperty().bind(imageStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> vendor = new PTableColumn<DiskInfo, String>("Vendor");
        vendor.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("vendor"));
        vendor.prefWidthProperty().bind(imageStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> hostDevice = new PTableColumn<DiskInfo, String>("Host Device");
        hostDevice.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("host_device"));
        hostDevice.prefWidthProperty().bind(imageStorageDisksTableView.widthProperty().divide(5));

        imageStorageDisksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        imageStorageDisksTableView.getColumns().setAll(volume, productNumber, physicalDisk, vendor, hostDevice);

        // Rows get the Release context menu from getDiskInfoTableRow. The menu item is disabled
        // for disks with an empty volume id.
        imageStorageDisksTableView.setRowFactory(getDiskInfoTableRow());

        //Default sort
        imageStorageDisksTableView.getSortOrder().clear();
        imageStorageDisksTableView.getSortOrder().add(volume);
        volume.setSortType(SortType.ASCENDING);
        volume.setComparator(new StringCaseInsensitiveComparator());

        //Image Storage Volume Table       
        PTableColumn<BaseVolumeInfo, String> nameCol = new PTableColumn<BaseVolumeInfo, String>("Volume");
        nameCol.setCellValueFactory(new PropertyValueFactory<BaseVolumeInfo, String>("volume_id"));
        nameCol.prefWidthProperty().bind(imageStorageVolumeTableView.widthProperty().divide(2));

        PTableColumn<BaseVolumeInfo, Long> totalSpaceCol = new PTableColumn<BaseVolumeInfo, Long>("Total Space");
        totalSpaceCol.setCellValueFactory(new PropertyValueFactory<BaseVolumeInfo, Long>("total_space"));
        totalSpaceCol.prefWidthProperty().bind(imageStorageVolumeTableView.widthProperty().divide(4.5));
        // Both space columns render through getSizeCellFactory, which treats the raw value as KB
        // and scales it up to MB, GB or TB.
        totalSpaceCol.setCellFactory(getSizeCellFactory());

        PTableColumn<BaseVolumeInfo, Long> freeSpaceCol = new PTableColumn<BaseVolumeInfo, Long>("Free Space");
        freeSpaceCol.setCellValueFactory(new PropertyValueFactory<BaseVolumeInfo, Long>("free_space"));
        freeSpaceCol.prefWidthProperty().bind(imageStorageVolumeTableView.widthProperty().divide(4.5));
        freeSpaceCol.setCellFactory(getSizeCellFactory());

        imageStorageVolumeTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        imageStorageVolumeTableView.getColumns().setAll(nameCol, totalSpaceCol, freeSpaceCol);

        //Default sort
        imageStorageVolumeTableView.getSortOrder().clear();
        imageStorageVolumeTableView.getSortOrder().add(nameCol);
        nameCol.setSortType(SortType.ASCENDING);
        nameCol.setComparator(new StringCaseInsensitiveComparator());

    }

    /**
     * Sets up the media storage tab: its icon and a files table whose columns are sized by
     * percentage instead of by a binding to the table width.
     */
    private void initMediaStorageTabs() {

        mediaStorageInfoImageView.setImage(IconManagement.getInstance().getMediaStorageIcon("media_storageInfo").getImage());
        //Media Storage Files Table        
        PTableColumn<FileInfo, String> filepath = new PTableColumn<FileInfo, String>("File");
        filepath.setCellValueFactory(new PropertyValueFactory<FileInfo, String>("filepath"));
        // The three shares add up to 1.0 (0.7 + 0.1 + 0.2), with the file path taking most of the
        // width.
        filepath.setPercentageWidth(.7);

        PTableColumn<FileInfo, Long> size = new PTableColumn<FileInfo, Long>("Size");
        size.setCellValueFactory(new PropertyValueFactory<FileInfo, Long>("size"));
        size.setPercentageWidth(.1);

        PTableColumn<FileInfo, String> ctime = new PTableColumn<FileInfo, String>("Last Modification");
        ctime.setCellValueFactory(new PropertyValueFactory<FileInfo, String>("ctime"));
        ctime.setPercentageWidth(.2);
                
        // File sizes are in bytes and use getMStorageSizeCellFactory, which scales from Bytes up
        // to GB. The volume space columns start at KB instead.
        size.setCellFactory(getMStorageSizeCellFactory());

        mediaStorageFilesTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        mediaStorageFilesTableView.getColumns().setAll(filepath, size, ctime);

        //Default sort
        mediaStorageFilesTableView.getSortOrder().clear();
        mediaStorageFilesTableView.getSortOrder().add(filepath);
        filepath.setSortType(SortType.ASCENDING);
        filepath.setComparator(new StringCaseInsensitiveComparator());
    }

    /**
     * Sets up the direct storage tab: its icon and a disks table laid out like the image storage
     * one, with the same releasable rows.
     */
    private void initDirectStorageTabs() {

        directStorageInfoImageView.setImage(IconManagement.getInstance().getDirectStorageIcon("direct_storageInfo").getImage());

        //Direct Storage Disk Table
        PTableColumn<DiskInfo, String> volume = new PTableColumn<DiskInfo, String>("Volume");
        volume.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("volume_id"));
        volume.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> productNumber = new PTableColumn<DiskInfo, String>("Product Number");
        productNumber.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("product_number"));
        productNumber.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> physicalDisk = new PTableColumn<DiskInfo, String>("Physical Disk Id");
        physicalDisk.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("physical_disk_id"));
        physicalDisk.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5));

        PTableColumn<DiskInfo, String> vendor = new PTableColumn<DiskInfo, String>("Vendor");
        vendor.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("vendor"));
        // Vendor and Host Device take 1/5.5 of the width instead of 1/5. At 1100 px that gives 220
        // px for each of the first three and 200 px for these two, 1060 px in total.
        vendor.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5.5));

        PTableColumn<DiskInfo, String> hostDevice = new PTableColumn<DiskInfo, String>("Host Device");
        hostDevice.setCellValueFactory(new PropertyValueFactory<DiskInfo, String>("host_device"));
        hostDevice.prefWidthProperty().bind(directStorageDisksTableView.widthProperty().divide(5.5));

        directStorageDisksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        directStorageDisksTableView.getColumns().setAll(volume, productNumber, physicalDisk, vendor, hostDevice);

        directStorageDisksTableView.setRowFactory(getDiskInfoTableRow());

        //Default sort
        directStorageDisksTableView.getSortOrder().clear();
        directStorageDisksTableView.getSortOrder().add(volume);
        // No comparator is set on this column, so it sorts with the column's default comparator
        // rather than the StringCaseInsensitiveComparator used on the other name columns in this
        // class.
        volume.setSortType(SortType.ASCENDING);
    }

    /**
     * Sets up the volume tab: its icon and a disk images table with sizes in MB and rows that
     * offer Copy and Delete.
     */
    private void initVolumeTabs() {

        volumeInfoImageView.setImage(IconManagement.getInstance().getVolumeIcon("volumeInfo").getImage());
        //Volume Disk Image Table
        PTableColumn<DiskImageInfo, String> imageName = new PTableColumn<DiskImageInfo, String>("Image Name");
        imageName.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, String>("image_id"));
        imageName.prefWidthProperty().bind(volumeDiskImageTableView.widthProperty().divide(2));

        PTableColumn<DiskImageInfo, Long> size = new PTableColumn<DiskImageInfo, Long>("Size");
        // size_mb supplies whole megabytes. getVolumeSizeCellFactory scales them to GB, TB or PB
        // using integer division.
        size.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, Long>("size_mb"));
        size.prefWidthProperty().bind(volumeDiskImageTableView.widthProperty().divide(4.5));

        PTableColumn<DiskImageInfo, String> guest = new PTableColumn<DiskImageInfo, String>("Guest");
        guest.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, String>("guest_id"));
        guest.prefWidthProperty().bind(volumeDiskImageTableView.widthProperty().divide(4.5));

        size.setCellFactory(getVolumeSizeCellFactory());

        volumeDiskImageTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        volumeDiskImageTableView.getColumns().setAll(imageName, size, guest);

        // Row menus come from getVolumeDiskImageTableRow. The external volume tab uses the same
        // factory and so offers the same actions.
        volumeDiskImageTableView.setRowFactory(getVolumeDiskImageTableRow());

        //Default sort
        volumeDiskImageTableView.getSortOrder().clear();
        volumeDiskImageTableView.getSortOrder().add(imageName);
        imageName.setSortType(SortType.ASCENDING);
        imageName.setComparator(new StringCaseInsensitiveComparator());

    }

    /**
     * Sets up the external volume tab with the same layout, size cells and row menu as
     * initVolumeTabs, bound to the external volume table and icon.
     */
    private void initExternalVolumeTabs() {

        externalVolumeInfoImageView.setImage(IconManagement.getInstance().getVolumeIcon("volume_externalInfo").getImage());
        //External Volume Disk Image Table
        PTableColumn<DiskImageInfo, String> imageName = new PTableColumn<DiskImageInfo, String>("Image Name");
        imageName.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, String>("image_id"));
        imageName.prefWidthProperty().bind(externalVolumeDiskImageTableView.widthProperty().divide(2));

        PTableColumn<DiskImageInfo, Long> size = new PTableColumn<DiskImageInfo, Long>("Size");
        size.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, Long>("size_mb"));
        size.prefWidthProperty().bind(externalVolumeDiskImageTableView.widthProperty().divide(4.5));

        PTableColumn<DiskImageInfo, String> guest = new PTableColumn<DiskImageInfo, String>("Guest");
        guest.setCellValueFactory(new PropertyValueFactory<DiskImageInfo, String>("guest_id"));
        guest.prefWidthProperty().bind(externalVolumeDiskImageTableView.widthProperty().divide(4.5));

        size.setCellFactory(getVolumeSizeCellFactory());

        externalVolumeDiskImageTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        externalVolumeDiskImageTableView.getColumns().setAll(imageName, size, guest);

        externalVolumeDiskImageTableView.setRowFactory(getVolumeDiskImageTableRow());

        //Default sort
        externalVolumeDiskImageTableView.getSortOrder().clear();
        externalVolumeDiskImageTableView.getSortOrder().add(imageName);
        imageName.setSortType(SortType.ASCENDING);
        imageName.setComparator(new StringCaseInsensitiveComparator());

    }

    /**
     * Builds the guest tab's three attachment tables, one helper per table.
     */
    private void initGuestTableView() {

        initGuestIsosTable();
        initGuestDisksTable();
        initGuestDirectDisksTable();

    }

    /**
     * ISO rows are TaskCreateGuest.Iso objects, the same type used when a guest is created. The
     * table lists file, media storage, device and bus.
     */
    private void initGuestIsosTable() {
        //Guest Isos Table
        PTableColumn<TaskCreateGuest.Iso, String> fileName = new PTableColumn<TaskCreateGuest.Iso, String>("File");
        fileName.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("filename"));
        fileName.prefWidthProperty().bind(isosTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.Iso, String> mediaStorage = new PTableColumn<TaskCreateGuest.Iso, String>("Media Storage");
        mediaStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("media_storage_id"));
        mediaStorage.prefWidthProperty().bind(isosTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.Iso, String> deviceIso = new PTableColumn<TaskCreateGuest.Iso, String>("Device");
        deviceIso.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("device"));
        deviceIso.prefWidthProperty().bind(isosTableView.widthProperty().divide(4));

        // The bus column holds a BusType enum. With no cell factory set, each cell shows the
        // enum's toString().
        PTableColumn<TaskCreateGuest.Iso, BusType> bus = new PTableColumn<TaskCreateGuest.Iso, BusType>("Disk controller");
        bus.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, BusType>("bus"));
        bus.prefWidthProperty().bind(isosTableView.widthProperty().divide(4.1));

        isosTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        isosTableView.getColumns().setAll(fileName, mediaStorage, deviceIso, bus);

        //Default sort
        isosTableView.getSortOrder().clear();
        isosTableView.getSortOrder().add(fileName);
        fileName.setSortType(SortType.ASCENDING);
        fileName.setComparator(new StringCaseInsensitiveComparator());

    }

    /**
     * Disk rows are TaskCreateGuest.Disk objects. The image, volume and image storage ids together
     * locate each disk image.
     */
    private void initGuestDisksTable() {

        //Guest Disks Table       
        PTableColumn<TaskCreateGuest.Disk, String> imageName = new PTableColumn<TaskCreateGuest.Disk, String>("Image");
        imageName.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("image_id"));
        imageName.prefWidthProperty().bind(disksTableView.widthProperty().divide(5));

        PTableColumn<TaskCreateGuest.Disk, String> volume = new PTableColumn<TaskCreateGuest.Disk, String>("Volume");
        volume.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("volume_id"));
        volume.prefWidthProperty().bind(disksTableView.widthProperty().divide(5));

        PTableColumn<TaskCreateGuest.Disk, String> imageStorage = new PTableColumn<TaskCreateGuest.Disk, String>("Image Storage");
        imageStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("image_storage_id"));
        imageStorage.prefWidthProperty().bind(disksTableView.widthProperty().divide(5));

        PTableColumn<TaskCreateGuest.Disk, String> device = new PTableColumn<TaskCreateGuest.Disk, String>("Device");
        device.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("device"));
        device.prefWidthProperty().bind(disksTableView.widthProperty().divide(5));

        PTableColumn<TaskCreateGuest.Disk, BusType> busDisk = new PTableColumn<TaskCreateGuest.Disk, BusType>("Disk controller");
        busDisk.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, BusType>("bus"));
        // Using 5.1 instead of 5 trims the last column slightly, so the five preferred widths add
        // up to just under the table width (0.8 + 1/5.1, about 0.996).
        busDisk.prefWidthProperty().bind(disksTableView.widthProperty().divide(5.1));

        disksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        disksTableView.getColumns().setAll(imageName, volume, imageStorage, device, busDisk);

        //Default sort
        disksTableView.getSortOrder().clear();
        disksTableView.getSortOrder().add(imageName);
        imageName.setSortType(SortType.ASCENDING);
        imageName.setComparator(new StringCaseInsensitiveComparator());
    }

    /**
     * Direct disk rows are TaskCreateGuest.DirectDisk objects that name a physical disk id and a
     * direct storage id.
     */
    private void initGuestDirectDisksTable() {

        //Guest Direct Disks Table       
        PTableColumn<TaskCreateGuest.DirectDisk, String> diskName = new PTableColumn<TaskCreateGuest.DirectDisk, String>("Disk");
        diskName.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.DirectDisk, String>("physical_disk_id"));
        diskName.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.DirectDisk, String> directStorage = new PTableColumn<TaskCreateGuest.DirectDisk, String>("Direct Storage");
        directStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.DirectDisk, String>("direct_storage_id"));
        directStorage.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.DirectDisk, String> device = new PTableColumn<TaskCreateGuest.DirectDisk, String>("Device");
        device.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.DirectDisk, String>("device"));
        device.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.DirectDisk, BusType> busDisk = new PTableColumn<TaskCreateGuest.DirectDisk, BusType>("Disk controller");
        busDisk.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.DirectDisk, BusType>("bus"));
        busDisk.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4.1));

        directDisksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        directDisksTableView.getColumns().setAll(diskName, directStorage, device, busDisk);

        //Default sort
        directDisksTableView.getSortOrder().clear();
        directDisksTableView.getSortOrder().add(diskName);
        diskName.setSortType(SortType.ASCENDING);
        diskName.setComparator(new StringCaseInsensitiveComparator());

    }

    /**
     * Shows a spinner on the refresh button and fetches datacenter data from the manager on a new
     * thread. The tree reload and the icon restore then happen back on the JavaFX thread.
     */
    @Override
    public void refreshDatacenterTree() {
        // A progress value of -1 makes the indicator indeterminate, a spinning animation with no
        // percentage. The cast on the next line relies on the graphic just set.
        btnRefreshDatacenterTree.setGraphic(new ProgressIndicator(-1.0f));
        ((ProgressIndicator) btnRefreshDatacenterTree.getGraphic()).setStyle("-fx-progress-color: #94ba3a;");
        Thread thread = new Thread() {
            public void run() {

                /* Get Data from manager */
                DataWarehouse.getInstance().getDataFromManager();

                // Scene graph changes belong on the JavaFX application thread, so the reload and
                // the icon restore are queued with Platform.runLater once the fetch returns.
                Platform.runLater(new Runnable() {
                    public void run() {
                        AccordionController.getInstance().reloadDatacenterTree();
                        btnRefreshDatacenterTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Storage version of refreshDatacenterTree: it fetches storage data on a new thread and
     * reloads the storage tree on the JavaFX thread.
     */
    @Override
    public void refreshStorageTree() {
        btnRefreshStorageTree.setGraphic(new ProgressIndicator(-1.0f));
        ((ProgressIndicator) btnRefreshStorageTree.getGraphic()).setStyle("-fx-progress-color: #94ba3a;");
        Thread thread = new Thread() {
            public void run() {

                /* Get Data from manager */
                DataWarehouse.getInstance().getStorageDataFromManager();

                Platform.runLater(new Runnable() {
                    public void run() {
                        AccordionController.getInstance().reloadStorageTree();
                        btnRefreshStorageTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * The seldenor client has no VDI tree; calling this always throws.
     */
    @Override
    public void refreshVdiTree() {
        throw new UnsupportedOperationException("Not supported on seldenor client");
    }

    /**
     * Row factory shared by the image storage and direct storage disk tables. Every non-empty row
     * gets a Release menu that, after confirmation, sends a release task for that physical disk to
     * the manager.
     */
    private Callback<TableView<DiskInfo>, TableRow<DiskInfo>> getDiskInfoTableRow() {
        return new Callback<TableView<DiskInfo>, TableRow<DiskInfo>>() {
            @Override
            public TableRow<DiskInfo> call(TableView<DiskInfo> table) {

                // TableView reuses row objects for different items as the user scrolls, so
                // updateItem rebuilds the menu for each item the row receives.
                final TableRow<DiskInfo> row = new TableRow<DiskInfo>() {

                    @Override
                    public void updateItem(DiskInfo item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows below the last item get no menu, because getRowContextMenu
                        // reads getItem() and that is null there.
                        if (!empty) {
                            setContextMenu(getRowContextMenu());
                        } else {
                            setContextMenu(null);
                        }
                    }

                    // A fresh menu is built per item, so the item's enabled state always matches
                    // the disk currently shown in the row.
                    private ContextMenu getRowContextMenu() {
                        ContextMenu addMenu = new ContextMenu();

                        //Release Menu Item
                        MenuItem addMenuItem = new MenuItem("Release", IconManagement.getInstance().getCommonIcon("release"));
                        addMenu.getItems().add(addMenuItem);
                        // The handler reads getItem() when it runs, not when the menu is built, so
                        // it acts on the row's item at click time.
                        addMenuItem.setOnAction(new EventHandler() {
                            @Override
                            public void handle(Event event) {

                                // Both the confirmation dialog and the manager request are queued
                                // to run on the JavaFX thread.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Nothing is sent unless the user confirms. The prompt
                                        // names the physical disk id.
                                        if (AlertController.getInstance().confirmActionDialog("Do you really want to release " + getItem().getPhysical_disk_id() + "?")) {

                                            try {
                                                // The task is serialized to JSON with the shared
                                                // mapper and posted to the manager's tasks/create
                                                // endpoint. The reply is stored in the inherited
                                                // result field, its message is added to the session
                                                // task list, and then the task list is reloaded.
                                                TaskReleaseDisk task = new TaskReleaseDisk();
                                                task.setPhysical_disk_id(getItem().getPhysical_disk_id());
                                                // The task is set up to run once: retries is the
                                                // string "0" and the repeat policy is never.
                                                task.setRetries("0");
                                                task.setRepeat(TaskRepeatPolicy.never);

                                                //Create task in manager
                                                result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);

                                                //Put new task in list
                                                TaskController.getInstance().getSessionTasks().add(result.getMessage());

                                                //Reload Tasks
                                                TaskController.getInstance().loadTasks();

                                            } catch (SeldenorException ex) {
                                                // A manager call error and a JSON serialization
                                                // error end the same way, with a log entry and the
                                                // same info dialog, and the task list is not
                                                // touched.
                                                log.error("Problem creating task", ex);
                                                AlertController.getInstance().showInfoDialog("Could not create task");
                                            } catch (JsonProcessingException ex) {
                                                log.error("Problem creating task", ex);
                                                AlertController.getInstance().showInfoDialog("Could not create task");
                                            }
                                        }
                                    }
                                });
                            }
                        });

                        // getVolume_id() has to return a non-null string here. If it is empty the
                        // menu still appears, with Release greyed out.
                        if (getItem().getVolume_id().isEmpty()) {
                            addMenuItem.setDisable(true);
                        }

                        return addMenu;
                    }

                };
                return row;
            }

        };
    }

    /**
     * Row factory for the volume and external volume disk image tables. Each non-empty row offers
     * Copy Disk Image, which opens the copy wizard, and Delete, which posts a delete task to the
     * manager after confirmation.
     */
    private Callback<TableView<DiskImageInfo>, TableRow<DiskImageInfo>> getVolumeDiskImageTableRow() {

        return new Callback<TableView<DiskImageInfo>, TableRow<DiskImageInfo>>() {
            @Override
            public TableRow<DiskImageInfo> call(TableView<DiskImageInfo> table) {

                final TableRow<DiskImageInfo> row = new TableRow<DiskImageInfo>() {

                    @Override
                    public void updateItem(DiskImageInfo item, boolean empty) {
                        super.updateItem(item, empty);
                        if (!empty) {
                            setContextMenu(getRowContextMenu());
                        } else {
                            setContextMenu(null);
                        }
                    }

                    // The same MenuItem variable is reused for the second item. Each handler reads
                    // getItem() rather than that variable, so reassigning it does not change the
                    // first item's action.
                    private ContextMenu getRowContextMenu() {
                        ContextMenu addMenu = new ContextMenu();

                        //Copy Menu Item
                        MenuItem addMenuItem = new MenuItem("Copy Disk Image", IconManagement.getInstance().getDiskImageIcon("disk_image"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {
                            @Override
                            public void handle(Event event) {
                                // Goes through the MainController singleton instead of calling
                                // this instance directly.
                                MainController.getInstance().copyDiskImageWizard(getItem());
                            }
                        });
                        //Delete Menu Item
                        addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {
                            @Override
                            public void handle(Event event) {

                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The prompt names the image id. Declining leaves the
                                        // image and the task list unchanged.
                                        if (AlertController.getInstance().confirmActionDialog("Delete " + getItem().getImage_id() + "?")) {

                                            try {
                                                // The image id, volume id and image storage id
                                                // together identify the image to delete. Like the
                                                // release task, it runs once with retries "0". The
                                                // reply's message joins the session tasks before
                                                // they are reloaded.
                                                TaskDeleteDiskImage task = new TaskDeleteDiskImage();
                                                task.setImage_id(getItem().getImage_id());
                                                task.setVolume_id(getItem().getVolume_id());
                                                task.setImage_storage_id(getItem().getImage_storage_id());
                                                task.setRetries("0");
                                                task.setRepeat(TaskRepeatPolicy.never);

                                                //Create task in manager
                                                result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);

                                                //Put new task in list
                                                TaskController.getInstance().getSessionTasks().add(result.getMessage());

                                                //Reload Tasks
                                                TaskController.getInstance().loadTasks();

                                            } catch (SeldenorException ex) {
                                                // Handled the same way as in the release menu: a log
                                                // entry and a generic dialog, with no task added.
                                                log.error("Problem creating task", ex);
                                                AlertController.getInstance().showInfoDialog("Could not create task");
                                            } catch (JsonProcessingException ex) {
                                                log.error("Problem creating task", ex);
                                                AlertController.getInstance().showInfoDialog("Could not create task");
                                            }
                                        }
                                    }
                                });
                            }
                        });

                        return addMenu;
                    }

                };
                return row;
            }

        };
    }

    /**
     * Cell factory for the volume space columns. Values are shown in KB, MB, GB or TB, dividing by
     * 1024 for each step up. One DecimalFormat is created per factory and shared by every cell it
     * makes.
     */
    private Callback<TableColumn<BaseVolumeInfo, Long>, TableCell<BaseVolumeInfo, Long>> getSizeCellFactory() {

        // The pattern #.## prints at most two fraction digits and drops trailing zeros. For
        // example, 2048 gives "2" and 1536 gives "1.5".
        final NumberFormat decimal = new DecimalFormat("#.##");
        return new Callback<TableColumn<BaseVolumeInfo, Long>, TableCell<BaseVolumeInfo, Long>>() {

            @Override
            public TableCell<BaseVolumeInfo, Long> call(TableColumn<BaseVolumeInfo, Long> param) {
                TableCell<BaseVolumeInfo, Long> cell = new TableCell<BaseVolumeInfo, Long>() {
                    @Override
                    public void updateItem(Long item, boolean empty) {

                        // A null value shows an empty cell.
                        if (item != null) {
                            // The thresholds are powers of 1024. Below 1024 the raw number is
                            // shown with KB, for example 512 gives "512 KB".
                            if (item < 1024) {
                                setText(item + " KB");

                            } else if (item >= 1024 && item < 1048576) {
                                // From 1024 up to 1048575 the value is divided by 1024, so 1536
                                // gives "1.5 MB". The cast to double keeps the fraction that long
                                // division would drop.
                                setText(decimal.format((double) item / 1024) + " MB");
                            } else if (item >= 1048576 && item < 1073741824) {
                                setText(decimal.format((double) item / 1048576) + " GB");
                            } else {
                                // From 1073741824 up, the value is divided by 1073741824, so
                                // 3221225472 gives "3 TB". There is no larger unit, so very large
                                // values show as large TB numbers.
                                setText(decimal.format((double) item / 1073741824) + " TB");
                            }
                        } else {
                            setText("");
                        }
                    }
                };

                // Sizes are aligned to the top right so their last digits line up.
                cell.setStyle("-fx-alignment: top-right;");

                return cell;
            }
        };

    }

    /**
     * Cell factory for media storage file sizes in bytes. It uses the same 1024 steps as
     * getSizeCellFactory but one unit lower, from Bytes through KB and MB to GB.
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
                            if (item < 1024) {
                                // Below 1024 the raw count is shown, for example 700 gives "700
                                // Bytes".
                                setText(item + " Bytes");
                            } else if (item >= 1024 && item < 1048576) {
                                setText(decimal.format((double) item / 1024) + " KB");
                            } else if (item >= 1048576 && item < 1073741824) {
                                // From 1048576 up to 1073741823 the divisor is 1048576, so 2621440
                                // bytes gives "2.5 MB".
                                setText(decimal.format((double) item / 1048576) + " MB");
                            } else {
                                // Anything from 1073741824 bytes up is shown in GB, the largest
                                // unit here.
                                setText(decimal.format((double) item / 1073741824) + " GB");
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
     * Cell factory for disk image sizes given in MB. Unlike the other two size factories it uses
     * whole-number division with no formatter, and its units go from MB up to PB.
     */
    private Callback<TableColumn<DiskImageInfo, Long>, TableCell<DiskImageInfo, Long>> getVolumeSizeCellFactory() {

        return new Callback<TableColumn<DiskImageInfo, Long>, TableCell<DiskImageInfo, Long>>() {

            @Override
            public TableCell<DiskImageInfo, Long> call(TableColumn<DiskImageInfo, Long> param) {
                TableCell<DiskImageInfo, Long> cell = new TableCell<DiskImageInfo, Long>() {
                    @Override
                    public void updateItem(Long item, boolean empty) {

                        if (item != null) {
                            // The first test is <= 1024, so exactly 1024 still shows as "1024 MB".
                            // The next branch only sees values from 1025 up.
                            if (item <= 1024) {
                                setText(item + " MB");

                            } else if (item >= 1024 && item < 1048576) {
                                // Long division drops the fraction, so 1536 MB gives "1 GB" and
                                // 2047 MB also gives "1 GB".
                                setText((item / 1024) + " GB");
                            } else if (item >= 1048576 && item < 1073741824) {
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

    /**
     * Starts two daemon threads. One opens a WebSocket to the manager's notifications path. The
     * other is a watchdog that reports a lost connection if the shared notify flag is not set back
     * to true within Constants.maxIdleTime.
     */
    @Override
    protected void connectSocket() {

        // The connection work runs on its own thread, so connectSocket returns straight away.
        Runnable task = new Runnable() {
            public void run() {

                try {

                    //Connect Socket for refreshes
                    String destUri = managerServer + "/notifications";

                    destUri = destUri.replace("http://", "ws://");
                    destUri = destUri.replace("https://", "wss://");

                    //USE CERT
                    if (destUri.startsWith("wss://")) {
                        // Only wss connections get an SSL context. Its key store is the file
                        // cacerts in the security folder under the configDir system property.
                        SslContextFactory sslContextFactory = new SslContextFactory();

                        // File.separatorChar supplies the platform's path separator, so the path
                        // works on Windows and on Unix-like systems.
                        char SEP = File.separatorChar;

                        File dir = new File(System.getProperty("configDir") + SEP + "security");
                        File file = new File(dir, "cacerts");

                        Resource keyStoreResource = Resource.newResource(file);

                        sslContextFactory.setKeyStorePassword("changeit");
                        sslContextFactory.setKeyManagerPassword("changeit");
                        sslContextFactory.setKeyStoreResource(keyStoreResource);

                        client = new WebSocketClient(sslContextFactory);
                    } else {
                        client = new WebSocketClient();
                    }

                    // A new NetUpdateSocketSeldenor endpoint is created for each connection
                    // attempt and handed to connect.
                    NetUpdateSocket socket = new NetUpdateSocketSeldenor();

                    try {
                        // No idle timeout for the WebSocket
                        client.setMaxIdleTimeout(-1);

                        // The client has to be started before connect is called.
                        client.start();

                        // A malformed address makes new URI throw URISyntaxException, which the
                        // Throwable handler below catches.
                        URI echoUri = new URI(destUri);

                        // Jetty's connect is asynchronous and returns a future. That future is not
                        // waited on here, so this thread ends once the request has been made.
                        client.connect(socket, echoUri);

                    } catch (Throwable t) {
                        // Any failure while starting or connecting, errors included, is logged and
                        // followed by exit().
                        log.error("Problem connecting to socket update", t);
                        exit();
                    }

                } catch (Exception ex) {
                    // Failures outside the inner try are only logged, with no call to exit().
                    log.error("WebSocket error", ex);
                }
            }

        };

        Thread connectThread = new Thread(task, "Connect Socket");
        // Daemon threads do not keep the JVM alive, so the connect thread does not hold up the
        // application's exit.
        connectThread.setDaemon(true);
        connectThread.start();

        //Security periodic check
        Thread checkThread = new Thread(new Runnable() {
            public void run() {

                // Each pass sets notify to false and waits on lock for up to
                // Constants.maxIdleTime. The loop continues only if another thread has set notify
                // to true by the time the wait ends. If notify is already false when this thread
                // starts, the loop body never runs.
                while (notify == true) {
                    // wait() requires holding lock's monitor, hence the synchronized block. A
                    // notify on lock ends the wait early; otherwise it times out.
                    synchronized (lock) {
                        try {
                            notify = false;
                            //Wait a maximum of max_idle_time 
                            lock.wait(Constants.maxIdleTime);
                        } catch (InterruptedException ex) {
                            // An interrupt only ends the current wait early. The loop then checks
                            // notify as usual.
                            log.debug("Wait interrupted");
                        }

                    }
                }

                // Reached once a full pass ends with notify still false. The error is logged from
                // this background thread.
                log.error("Max wait time from server updates reached");
                //Exit from application
                Platform.runLater(new Runnable() {
                    // The dialog and exitError run on the JavaFX thread, and showInfoDialog is
                    // called before exitError.
                    public void run() {
                        AlertController.getInstance().showInfoDialog("Connection Lost");
                        LoginController.getInstance().exitError();
                    }
                });
            }
        }, "Check update time");
        // The watchdog is a daemon too, so it never keeps the JVM running on its own.
        checkThread.setDaemon(true);
        checkThread.start();
    }

    /**
     * Path of the About dialog layout, starting at the classpath root.
     */
    @Override
    protected String getAboutFxmlFile() {
       return "/fxml/About.fxml";
    }

    /**
     * The manager icon comes from the common icon set.
     */
    @Override
    protected ImageView getManagerIcon() {
        return IconManagement.getInstance().getCommonIcon("manager");
    }

    /**
     * Links three auto-refresh flags (datacenter, storage and tasks) to their checkboxes, to
     * warning icons shown while a flag is off, and to stored preferences. Turning a flag on
     * triggers an immediate refresh. Every change is written to prefs and then passed to
     * storeRefreshPreferences.
     */
    @Override
    public void initAutoRefresh() {

        // The flag is set before the binding and listener are attached, so this assignment
        // triggers no refresh and no preference write.
        setAutoRefreshDatacenter(true);
        // The bidirectional binding keeps the flag and the checkbox equal, so a click on the
        // checkbox changes the flag and fires the listener below.
        autoRefreshDatacenter.bindBidirectional(checkAutoRefreshDatacenter.selectedProperty());
        datacenterAutoRefreshDisabled.setImage(IconManagement.getInstance().getCommonIcon("g_tree").getImage());
        // The disabled icon is visible exactly while the flag is false.
        datacenterAutoRefreshDisabled.visibleProperty().bind(autoRefreshDatacenter.not());
        autoRefreshDatacenter.addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                // Only a change to true refreshes straight away; a change to false only stores the
                // setting.
                if (newValue) {
                    refreshDatacenterTree();
                }

                // The preference is flushed to the backing store before storeRefreshPreferences is
                // called. A failure in either step is logged, and the flag keeps its new value.
                try {
                    prefs.put("autoRefreshDatacenter", newValue.toString());
                    prefs.flush();

                    storeRefreshPreferences();

                } catch (SeldenorException ex) {
                    log.error("Could not store refresh preferences");
                } catch (BackingStoreException ex) {
                    log.error("Could not store refresh preferences");
                }
            }
        });

        // The storage flag follows the same pattern as the datacenter flag and refreshes the
        // storage tree when turned on.
        setAutoRefreshStorage(true);
        autoRefreshStorage.bindBidirectional(checkAutoRefreshStorage.selectedProperty());
        storageAutoRefreshDisabled.setImage(IconManagement.getInstance().getCommonIcon("storage_tree").getImage());
        storageAutoRefreshDisabled.visibleProperty().bind(autoRefreshStorage.not());
        autoRefreshStorage.addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    refreshStorageTree();
                }

                try {
                    prefs.put("autoRefreshStorage", newValue.toString());
                    prefs.flush();

                    storeRefreshPreferences();

                } catch (SeldenorException ex) {
                    log.error("Could not store refresh preferences");
                } catch (BackingStoreException ex) {
                    log.error("Could not store refresh preferences");
                }
            }
        });

        // The tasks flag follows the same pattern, but turning it on reloads both the task list
        // and the scheduled tasks through the TaskController singleton.
        setAutoRefreshTasks(true);
        autoRefreshTasks.bindBidirectional(checkAutoRefreshTasks.selectedProperty());
        tasksAutoRefreshDisabled.setImage(IconManagement.getInstance().getCommonIcon("task_tree").getImage());
        tasksAutoRefreshDisabled.visibleProperty().bind(autoRefreshTasks.not());
        autoRefreshTasks.addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                if (newValue) {
                    TaskController.getInstance().loadTasks();
                    TaskController.getInstance().loadSchedTasks();
                }

                try {
                    prefs.put("autoRefreshTasks", newValue.toString());
                    prefs.flush();

                    storeRefreshPreferences();

                } catch (SeldenorException ex) {
                    log.error("Could not store refresh preferences");
                } catch (BackingStoreException ex) {
                    log.error("Could not store refresh preferences");
                }
            }
        });

        // The auto-refresh notice shows whenever at least one of the three flags is off, computed
        // as not(storage and datacenter and tasks).
        labelAutoRefresh.visibleProperty().bind(autoRefreshStorage.and(autoRefreshDatacenter).and(autoRefreshTasks).not());

        // Stored values are applied last, after the listeners exist, with true as the default for
        // a missing key. A stored value that differs from the flag's current value fires the
        // listener, which refreshes if the value is true and writes the same value back. An equal
        // value fires nothing.
        setAutoRefreshDatacenter(prefs.getBoolean("autoRefreshDatacenter", true));
        setAutoRefreshStorage(prefs.getBoolean("autoRefreshStorage", true));
        setAutoRefreshTasks(prefs.getBoolean("autoRefreshTasks", true));
        
    }

}

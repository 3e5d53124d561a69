/*
 * Builds the summary page of a guest wizard: it loads its layout from an FXML file and sets up
 * four column-bound tables for ISOs, disks, direct disks and networks. Each time the page is
 * entered, it fills those tables and a few labels from the shared GuestWizardData. Before filling,
 * proccessInfo writes device numbers and ethN interface names straight into the wizard's items. On
 * creation it renumbers everything; in the modify and clone wizards it only fills gaps. getContent
 * must run before nextLoadAction, since it sets every node field that the later calls use.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.NetworkDriverType;
import es.seldenor.client.enumType.VlanModeType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.seldenor.client.tasks.guest.TaskCreateGuest.DirectDisk;
import es.seldenor.client.tasks.guest.TaskCreateGuest.Disk;
import es.seldenor.client.tasks.guest.TaskCreateGuest.GuestNetwork;
import es.seldenor.client.tasks.guest.TaskCreateGuest.Iso;
import es.nologin.javafx.components.PTableColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.VBox;

public class GuestInfoPage extends WizardPage {

    String id = "";
    private TableView<TaskCreateGuest.Iso> isosTableView;
    private TableView<Disk> disksTableView;
    private TableView<DirectDisk> directDisksTableView;
    private TableView<GuestNetwork> guestNetworkTableView;
    private Label labelId;
    private Label labelVcpus;
    private Label labelVram;
    private Label labelAudioDriver;
    /**
     * Parent container whose children loadData rearranges; the four boxes below are detached from
     * it and re-added only when their list has items.
     */
    private VBox dataBox;
    private VBox isosBox;
    private VBox directDiskBox;
    private VBox diskBox;
    private VBox networkBox;

    public GuestInfoPage(WizardDialog dialog) {
        super(dialog, "Info");
    }

    @Override
    protected Parent getContent() {

        // The leading slash resolves the resource from the classpath root; the same path serves
        // both as the loader location and as the stream passed to load.
        String fxmlFile = "/fxml/CreateGuestInfo.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));

        // Starts as an empty Group so that a failed load still returns a non-null node; the
        // IOException is only logged, not rethrown.
        Parent root = new Group();
        try {
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        // The FXML controller is cast to GuestInfoFxmlData for every getter below, each returning
        // a node injected from the layout; a controller of another type makes the cast throw
        // ClassCastException.
        this.fxmlData = loader.getController();

        isosTableView = ((GuestInfoFxmlData) fxmlData).getIsosTableView();
        disksTableView = ((GuestInfoFxmlData) fxmlData).getDisksTableView();
        directDisksTableView = ((GuestInfoFxmlData) fxmlData).getDirectDisksTableView();
        guestNetworkTableView = ((GuestInfoFxmlData) fxmlData).getNetworkTableView();

        labelId = ((GuestInfoFxmlData) fxmlData).getLabelId();
        labelVcpus = ((GuestInfoFxmlData) fxmlData).getLabelVcpus();
        labelVram = ((GuestInfoFxmlData) fxmlData).getLabelVram();
        labelAudioDriver  = ((GuestInfoFxmlData) fxmlData).getLabelAudioDriver();

        dataBox = ((GuestInfoFxmlData) fxmlData).getDataBox();
        isosBox = ((GuestInfoFxmlData) fxmlData).getIsosBox();
        directDiskBox = ((GuestInfoFxmlData) fxmlData).getDirectDiskBox();
        diskBox = ((GuestInfoFxmlData) fxmlData).getDiskBox();
        networkBox = ((GuestInfoFxmlData) fxmlData).getNetworkBox();

        initTableView();

        return root;
    }

    @Override
    public void nextLoadAction() {
        // Device numbers and interface names are assigned before loadData, which fills the tables
        // with new instances updated from the wizard items, so the tables show the assigned
        // values.
        proccessInfo((GuestWizardData) wizard.getWizardData());
        loadData((GuestWizardData) wizard.getWizardData());
        // If either call above throws, this line is not reached and the Finish button keeps its
        // previous state.
        wizard.getFinishButton().setDisable(false);
    }

    private void initTableView() {

        initIsosTable();
        initDisksTable();
        initDirectDisksTable();
        initGuestNetworkTable();

    }

    private void initIsosTable() {
        // Crear columnas
        PTableColumn<TaskCreateGuest.Iso, String> fileName = new PTableColumn<>("File");
        // PropertyValueFactory finds the value by name, through a filenameProperty() method or a
        // getFilename() getter on Iso; a name matching neither leaves the cells empty.
        fileName.setCellValueFactory(new PropertyValueFactory("filename"));
        // Preferred widths are fractions of the table width: for an 800 px table they give 400,
        // 200, about 190 and about 195 px, summing above 800, and the constrained resize policy
        // set below keeps the columns within the table width.
        fileName.prefWidthProperty().bind(isosTableView.widthProperty().divide(2));

        PTableColumn<TaskCreateGuest.Iso, String> mediaStorage = new PTableColumn<>("Media Storage");
        // Underscored names resolve the same way, here to media_storage_idProperty() or
        // getMedia_storage_id().
        mediaStorage.setCellValueFactory(new PropertyValueFactory("media_storage_id"));
        mediaStorage.prefWidthProperty().bind(isosTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.Iso, String> deviceIso = new PTableColumn<>("Device");
        deviceIso.setCellValueFactory(new PropertyValueFactory("devnum"));
        // Divisors 4.2 and 4.1 make these two columns slightly narrower than a quarter of the
        // table.
        deviceIso.prefWidthProperty().bind(isosTableView.widthProperty().divide(4.2));

        PTableColumn<TaskCreateGuest.Iso, BusType> bus = new PTableColumn<>("Disk controller");
        bus.setCellValueFactory(new PropertyValueFactory("bus"));
        bus.prefWidthProperty().bind(isosTableView.widthProperty().divide(4.1));

        // Añadir columnas a la tabla
        isosTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        isosTableView.getColumns().setAll(fileName, mediaStorage, deviceIso, bus);
    }

    private void initDisksTable() {

        PTableColumn<Disk, String> imageName = new PTableColumn<>("Image");
        imageName.setCellValueFactory(new PropertyValueFactory("image_id"));
        imageName.prefWidthProperty().bind(disksTableView.widthProperty().divide(4));

        PTableColumn<Disk, String> volume = new PTableColumn<>("Volume");
        volume.setCellValueFactory(new PropertyValueFactory("volume_id"));
        volume.prefWidthProperty().bind(disksTableView.widthProperty().divide(4));

        PTableColumn<Disk, String> imageStorage = new PTableColumn<>("Image Storage");
        imageStorage.setCellValueFactory(new PropertyValueFactory("image_storage_id"));
        imageStorage.prefWidthProperty().bind(disksTableView.widthProperty().divide(4));

        PTableColumn<Disk, String> device = new PTableColumn<>("Device");
        device.setCellValueFactory(new PropertyValueFactory("devnum"));
        device.prefWidthProperty().bind(disksTableView.widthProperty().divide(4.2));

        PTableColumn<Disk, BusType> busDisk = new PTableColumn<>("Disk controller");
        busDisk.setCellValueFactory(new PropertyValueFactory("bus"));
        // The fractions here, three quarters plus 1/4.2 and 1/5.1, add up to about 1.18 of the
        // table width before the resize policy applies.
        busDisk.prefWidthProperty().bind(disksTableView.widthProperty().divide(5.1));

        // Añadir columnas a la tabla
        disksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        disksTableView.getColumns().setAll(imageName, volume, imageStorage, device, busDisk);

    }

    private void initDirectDisksTable() {

        PTableColumn<DirectDisk, String> diskName = new PTableColumn<>("Disk");
        diskName.setCellValueFactory(new PropertyValueFactory("physical_disk_id"));
        diskName.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(2));

        PTableColumn<DirectDisk, String> directStorage = new PTableColumn<>("Direct Storage");
        directStorage.setCellValueFactory(new PropertyValueFactory("direct_storage_id"));
        directStorage.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4));

        PTableColumn<DirectDisk, String> device = new PTableColumn<>("Device");
        device.setCellValueFactory(new PropertyValueFactory("devnum"));
        device.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4.2));

        PTableColumn<DirectDisk, BusType> busDisk = new PTableColumn<>("Disk controller");
        busDisk.setCellValueFactory(new PropertyValueFactory("bus"));
        busDisk.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4.1));

        // Añadir columnas a la tabla
        directDisksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        directDisksTableView.getColumns().setAll(diskName, directStorage, device, busDisk);

    }

    private void initGuestNetworkTable() {
        PTableColumn<GuestNetwork, String> bridgeCol = new PTableColumn<>("Bridge");
        bridgeCol.setCellValueFactory(new PropertyValueFactory("bridge"));
        bridgeCol.prefWidthProperty().bind(guestNetworkTableView.widthProperty().divide(3));

        PTableColumn<GuestNetwork, String> hwaddrCol = new PTableColumn<>("HW Address");
        hwaddrCol.setCellValueFactory(new PropertyValueFactory("hwaddr"));
        hwaddrCol.prefWidthProperty().bind(guestNetworkTableView.widthProperty().divide(4));

        PTableColumn<GuestNetwork, String> deviceCol = new PTableColumn<>("Device");
        deviceCol.setCellValueFactory(new PropertyValueFactory("device"));
        deviceCol.prefWidthProperty().bind(guestNetworkTableView.widthProperty().divide(6.2));

        PTableColumn<GuestNetwork, NetworkDriverType> driverCol = new PTableColumn<>("Network controller");
        driverCol.setCellValueFactory(new PropertyValueFactory("driver"));
        driverCol.prefWidthProperty().bind(guestNetworkTableView.widthProperty().divide(4.1));

        PTableColumn<GuestNetwork, VlanModeType> vlanModeCol = new PTableColumn<>("Vlan Mode");
        vlanModeCol.setCellValueFactory(new PropertyValueFactory("vlan_mode"));
        vlanModeCol.prefWidthProperty().bind(guestNetworkTableView.widthProperty().divide(6.1));

        PTableColumn<GuestNetwork, String> vlanListCol = new PTableColumn<>("Vlan's");
        vlanListCol.setCellValueFactory(new PropertyValueFactory("vlan_list"));
        vlanListCol.prefWidthProperty().bind(guestNetworkTableView.widthProperty().divide(4));

        // Añadir columnas a la tabla
        guestNetworkTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // The order given to setAll is the display order, so Device is shown first although it is
        // built third.
        guestNetworkTableView.getColumns().setAll(deviceCol, bridgeCol, driverCol, vlanModeCol, vlanListCol, hwaddrCol);

    }

    private void loadData(GuestWizardData data) {

        // Each table is cleared before filling so that repeated visits to the page do not stack
        // rows; the rows are new instances filled through update from the wizard items, not the
        // items themselves.
        disksTableView.getItems().clear();
        for (Disk disk : data.getDisks()) {
            Disk copy = new Disk();
            copy.update(disk);
            disksTableView.getItems().add(copy);
        }

        directDisksTableView.getItems().clear();
        for (DirectDisk disk : data.getDirectDisks()) {
            DirectDisk directDisk = new DirectDisk();
            directDisk.update(disk);
            directDisksTableView.getItems().add(directDisk);
        }

        isosTableView.getItems().clear();
        for (Iso iso : data.getIsos()) {
            Iso copy = new Iso();
            copy.update(iso);
            isosTableView.getItems().add(copy);
        }

        guestNetworkTableView.getItems().clear();
        for (GuestNetwork net : data.getNetwork_list()) {
            GuestNetwork copy = new GuestNetwork();
            copy.update(net);
            guestNetworkTableView.getItems().add(copy);
        }

        // All four boxes are detached first so that re-adding one already present cannot raise
        // JavaFX's duplicate-children error, and so the shown boxes end up appended in the order
        // network, disks, direct disks, ISOs.
        if (dataBox.getChildren().contains(networkBox)) {
            dataBox.getChildren().remove(networkBox);
        }
        if (dataBox.getChildren().contains(diskBox)) {
            dataBox.getChildren().remove(diskBox);
        }
        if (dataBox.getChildren().contains(directDiskBox)) {
            dataBox.getChildren().remove(directDiskBox);
        }
        if (dataBox.getChildren().contains(isosBox)) {
            dataBox.getChildren().remove(isosBox);
        }

        // A section whose list is empty stays detached, so its table is not shown at all.
        if (!data.getNetwork_list().isEmpty()) {
            dataBox.getChildren().add(networkBox);
        }
        if (!data.getDisks().isEmpty()) {
            dataBox.getChildren().add(diskBox);
        }
        if (!data.getDirectDisks().isEmpty()) {
            dataBox.getChildren().add(directDiskBox);
        }
        if (!data.getIsos().isEmpty()) {
            dataBox.getChildren().add(isosBox);
        }

        labelId.setText(data.getGuestId());
        // Shows total virtual CPUs as sockets times cores; 2 sockets and 4 cores give "8 " with a
        // trailing space, and the VRAM label likewise gets a trailing space.
        labelVcpus.setText(((data.getSockets() * data.getCores()) + " "));
        labelVram.setText(((data.getVramGb()) + " "));
        // The audio driver's toString form is trimmed before display.
        labelAudioDriver.setText(data.getAudio_drv().toString().trim());

    }

    private void proccessInfo(GuestWizardData data) {

        // One counter numbers disks, direct disks and ISOs from a single shared sequence, while
        // iface numbers interface names separately; both restart at zero on every call.
        Long device = 0L;
        int iface = 0;
        List<Long> usedDevices = new ArrayList<>();
        List<String> usedInterfaces = new ArrayList<>();

        // Pre-scan for the modify and clone wizards: collects the devnums and interface names
        // already set, whichever list they are in. Devnums must parse as decimal longs here too,
        // or the same NumberFormatException aborts the page load.
        if ((wizard instanceof ModifyCloneWizard) || (wizard instanceof ModifyGuestWizard)) {
            for (Disk disk : data.getDisks()) {
                if (disk.getDevnum() != null) {
                    usedDevices.add(Long.parseLong(disk.getDevnum()));
                }
            }
            for (DirectDisk directDisk : data.getDirectDisks()) {
                if (directDisk.getDevnum() != null) {
                    usedDevices.add(Long.parseLong(directDisk.getDevnum()));
                }
            }
            for (TaskCreateGuest.Iso iso : data.getIsos()) {
                if (iso.getDevnum() != null) {
                    usedDevices.add(Long.parseLong(iso.getDevnum()));
                }
            }
            for (GuestNetwork guestNetwork : data.getNetwork_list()) {
                // An empty device name is treated like a missing one and is not recorded as used.
                if (guestNetwork.getDevice() != null && !guestNetwork.getDevice().isEmpty()) {
                    usedInterfaces.add(guestNetwork.getDevice());
                }
            }
        }

        for (Disk disk : data.getDisks()) {
            // In the modify and clone wizards, existing device numbers are kept and only missing
            // ones are filled in. All kept numbers are recorded before any missing one is filled
            // in, so an empty item never takes a number kept further down the list.
            if ((wizard instanceof ModifyCloneWizard) || (wizard instanceof ModifyGuestWizard)) {
                if (disk.getDevnum() == null) {
                    // Skips numbers already taken by kept items and items filled so far, then
                    // reserves the chosen number so that later empty items do not reuse it.
                    while (usedDevices.contains(device)) {
                        device++;
                    }
                    disk.setDevnum(device.toString());
                    usedDevices.add(device);
                    device++;
                } else {
                    // A devnum that is not a decimal number makes Long.parseLong throw
                    // NumberFormatException, which aborts nextLoadAction before the tables
                    // are filled and before the Finish button is enabled.
                    usedDevices.add(Long.parseLong(disk.getDevnum()));
                }
            } else {
                // Creation path: every item is renumbered whatever value it had, so 2 disks, 1
                // direct disk and 1 ISO get 0, 1, 2 and 3 in that order.
                disk.setDevnum(device.toString());
                device++;
            }
        }

        // Same scheme as the disk loop, continuing the same counter and used list; with kept
        // devnums 0 and 1 and one direct disk without a number, the loop skips 0 and 1 and assigns
        // 2.
        for (DirectDisk directDisk : data.getDirectDisks()) {
            if ((wizard instanceof ModifyCloneWizard) || (wizard instanceof ModifyGuestWizard)) {
                if (directDisk.getDevnum() == null) {
                    while (usedDevices.contains(device)) {
                        device++;
                    }
                    directDisk.setDevnum(device.toString());
                    usedDevices.add(device);
                    device++;
                } else {
                    usedDevices.add(Long.parseLong(directDisk.getDevnum()));
                }
            } else {
                directDisk.setDevnum(device.toString());
                device++;
            }
        }

        // ISOs come last in the shared sequence, so on creation their numbers follow all disks and
        // direct disks.
        for (TaskCreateGuest.Iso iso : data.getIsos()) {
            if ((wizard instanceof ModifyCloneWizard) || (wizard instanceof ModifyGuestWizard)) {
                if (iso.getDevnum() == null) {
                    while (usedDevices.contains(device)) {
                        device++;
                    }
                    iso.setDevnum(device.toString());
                    usedDevices.add(device);
                    device++;
                } else {
                    usedDevices.add(Long.parseLong(iso.getDevnum()));
                }
            } else {
                iso.setDevnum(device.toString());
                device++;
            }
        }

        // Interface names follow the same gap filling on the eth prefix, with an empty string
        // counted as missing; with kept eth0 and eth2 and one blank entry, the blank one becomes
        // eth1.
        for (GuestNetwork guestNetwork : data.getNetwork_list()) {
            if ((wizard instanceof ModifyCloneWizard) || (wizard instanceof ModifyGuestWizard)) {
                if (guestNetwork.getDevice() == null || guestNetwork.getDevice().isEmpty()) {
                    while (usedInterfaces.contains("eth" + iface)) {
                        iface++;
                    }
                    guestNetwork.setDevice("eth" + iface);
                    usedInterfaces.add("eth" + iface);
                    iface++;
                } else {
                    usedInterfaces.add(guestNetwork.getDevice());
                }
            } else {
                // Creation path overwrites every device name, so networks are named eth0, eth1 and
                // so on in list order.
                guestNetwork.setDevice("eth" + iface);
                iface++;
            }
        }
    }
}

/*
 * Builds the summary page of the guest wizard from the shared CreateGuestData. getContent loads
 * the FXML layout, takes the tables and labels from its controller and sets up the table columns.
 * nextLoadAction then gives every disk, direct disk and ISO a device name, copies all of them into
 * the tables, fills the labels and enables Finish. Device names are "vd" plus a letter from one
 * counter that starts at 'a' and runs across disks, then direct disks, then ISOs. Under
 * ModifyCloneWizard or ModifyGuestWizard, names that are already set are kept and only blank ones
 * get a free letter.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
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

public class CreateGuestInfoPage extends WizardPage {

    String id="";
    /**
     * The three tables and the labels below are null until getContent takes them from the FXML
     * controller, so getContent has to run before nextLoadAction or loadData.
     */
    private TableView<TaskCreateGuest.Iso> isosTableView;
    private TableView<TaskCreateGuest.Disk> disksTableView;
    private TableView<TaskCreateGuest.DirectDisk> directDisksTableView;

    private Label labelId;
    private Label labelVcpus;
    private Label labelVram;
    private Label labelBusType;
    private Label labelAudioDriver;
    private Label labelNetworkDriver;
    private Label labelNetworkBridge;


    /**
     * Passes "Info" to WizardPage as the page title.
     */
    public CreateGuestInfoPage(WizardDialog dialog) {
        super(dialog, "Info");
    }

    @Override
    protected Parent getContent(){
        String fxmlFile="/fxml/CreateGuestInfo.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));

        loader.setLocation(this.getClass().getResource(fxmlFile));
        // If loading throws IOException, the error is logged and this empty Group is returned as
        // the page content.
        Parent content= new Group();
        try {
            content = loader.load(this.getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error",ex);
        }
        // The controller is kept in the inherited fxmlData field and cast to
        // CreateGuestInfoFxmlData below, so the FXML must declare a controller of that type.
        this.fxmlData = loader.getController();
        this.isosTableView=((CreateGuestInfoFxmlData)fxmlData).getIsosTableView();
        this.disksTableView=((CreateGuestInfoFxmlData)fxmlData).getDisksTableView();
        this.directDisksTableView=((CreateGuestInfoFxmlData)fxmlData).getDirectDisksTableView();
        this.labelId=((CreateGuestInfoFxmlData)fxmlData).getLabelId();
        this.labelVcpus=((CreateGuestInfoFxmlData)fxmlData).getLabelVcpus();
        this.labelVram=((CreateGuestInfoFxmlData)fxmlData).getLabelVram();
        this.labelBusType=((CreateGuestInfoFxmlData)fxmlData).getLabelBusType();
        this.labelAudioDriver=((CreateGuestInfoFxmlData)fxmlData).getLabelAudioDriver();
        this.labelNetworkDriver=((CreateGuestInfoFxmlData)fxmlData).getLabelNetworkDriver();
        this.labelNetworkBridge=((CreateGuestInfoFxmlData)fxmlData).getLabelNetworkBridge();

        // Column setup binds widths to the table fields, so it runs only after all three have been
        // assigned above.
        initTableView();

        return content;
    }

    @Override
    public void nextLoadAction(){
        proccessInfo((CreateGuestData) wizard.getWizardData());
        loadData((CreateGuestData) wizard.getWizardData());
        wizard.getFinishButton().setDisable(false);
    }

    private void initTableView(){
        initIsosTable();
        initDisksTable();
        initDirectDisksTable();
    }

    private void initIsosTable(){
        // PropertyValueFactory looks up the named property on each row by reflection, so
        // "filename" must match a getter or property on TaskCreateGuest.Iso.
        PTableColumn<TaskCreateGuest.Iso, String> fileName=new PTableColumn("File");
        fileName.setCellValueFactory(new PropertyValueFactory("filename"));
        // The file name column follows half the table width and the media storage column a
        // quarter, so the widths track resizing of the table.
        fileName.prefWidthProperty().bind(isosTableView.widthProperty().divide(2));

        PTableColumn<TaskCreateGuest.Iso, String> mediaStorage=new PTableColumn("Media Storage");
        mediaStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("media_storage_id"));
        mediaStorage.prefWidthProperty().bind(isosTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.Iso, String> deviceIso=new PTableColumn("Device");
        deviceIso.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, String>("device"));
        deviceIso.prefWidthProperty().bind(disksTableView.widthProperty().divide(4.2));

        PTableColumn<TaskCreateGuest.Iso,BusType> bus=new PTableColumn("Disk controller");
        bus.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Iso, BusType>("bus"));
        bus.prefWidthProperty().bind(isosTableView.widthProperty().divide(4.1));



        isosTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // setAll replaces whatever columns the table held, so building the page again does not
        // duplicate them.
        isosTableView.getColumns().setAll(fileName,mediaStorage,deviceIso);


    }

    private void initDisksTable(){
        PTableColumn<TaskCreateGuest.Disk, String> imageName=new PTableColumn("Image");
        imageName.setCellValueFactory(new PropertyValueFactory("image_id"));
        // Image, volume and image storage each follow a quarter of the table width, and device
        // follows about a quarter.
        imageName.prefWidthProperty().bind(disksTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.Disk, String> volume=new PTableColumn("Volume");
        volume.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("volume_id"));
        volume.prefWidthProperty().bind(disksTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.Disk, String> imageStorage=new PTableColumn("Image Storage");
        imageStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("image_storage_id"));
        imageStorage.prefWidthProperty().bind(disksTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.Disk, String> device=new PTableColumn("Device");
        device.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, String>("device"));
        device.prefWidthProperty().bind(disksTableView.widthProperty().divide(4.2));

        PTableColumn<TaskCreateGuest.Disk, BusType> busDisk=new PTableColumn("Disk controller");
        busDisk.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.Disk, BusType>("bus"));
        busDisk.prefWidthProperty().bind(disksTableView.widthProperty().divide(5.1));


        disksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // The columns shown are image, volume, image storage and device, in that order.
        disksTableView.getColumns().setAll(imageName,volume,imageStorage,device);



    }

    private void initDirectDisksTable(){
        PTableColumn<TaskCreateGuest.DirectDisk, String> diskName=new PTableColumn("Disk");
        diskName.setCellValueFactory(new PropertyValueFactory("physical_disk_id"));
        // The disk column takes half the width, and the direct storage and device columns about a
        // quarter each.
        diskName.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(2));

        PTableColumn<TaskCreateGuest.DirectDisk, String> directStorage=new PTableColumn("Direct Storage");
        directStorage.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.DirectDisk, String>("direct_storage_id"));
        directStorage.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4));

        PTableColumn<TaskCreateGuest.DirectDisk, String> device=new PTableColumn("Device");
        device.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.DirectDisk, String>("device"));
        device.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4.2));

        PTableColumn<TaskCreateGuest.DirectDisk, BusType> busDisk=new PTableColumn("Disk controller");
        busDisk.setCellValueFactory(new PropertyValueFactory<TaskCreateGuest.DirectDisk, BusType>("bus"));
        busDisk.prefWidthProperty().bind(directDisksTableView.widthProperty().divide(4.1));


        directDisksTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        directDisksTableView.getColumns().setAll(diskName,directStorage,device);


    }

    private void loadData(CreateGuestData data){
        // Each table is cleared before it is filled, so calling this again shows only the current
        // data and no duplicates.
        this.disksTableView.getItems().clear();
        for(TaskCreateGuest.Disk disk : data.getDisks()){
            TaskCreateGuest.Disk newDisk=new TaskCreateGuest.Disk();
            // The table gets a new object that update fills from the data entry, not the entry
            // itself.
            newDisk.update(disk);
            this.disksTableView.getItems().add(newDisk);
        }

        this.directDisksTableView.getItems().clear();
        for(TaskCreateGuest.DirectDisk disk: data.getDirectDisks()){
            TaskCreateGuest.DirectDisk directDisk= new TaskCreateGuest.DirectDisk();
            directDisk.update(disk);
            this.directDisksTableView.getItems().add(directDisk);
        }

        this.isosTableView.getItems().clear();
        for(TaskCreateGuest.Iso iso: data.getIsos()){
            TaskCreateGuest.Iso newIso=new TaskCreateGuest.Iso();
            newIso.update(iso);
            this.isosTableView.getItems().add(newIso);
        }

        this.labelId.setText(data.getGuestId());

        // Appending a space turns the numeric vCPU and VRAM values into label text.
        this.labelVcpus.setText(data.getvCpus()+" ");
        this.labelVram.setText((data.getVramGb())+" ");
        // The driver values are shown through toString with the surrounding whitespace trimmed.
        this.labelBusType.setText(data.getDisk_drv().toString().trim());
        this.labelAudioDriver.setText(data.getAudio_drv().toString().trim());
        this.labelNetworkDriver.setText(data.getNetwork_drv().toString().trim());
        this.labelNetworkBridge.setText(data.getNetwork_bridge());
    }

    /**
     * Worked example in create mode: two disks, one direct disk and one ISO become vda, vdb, vdc
     * and vdd. In modify mode with disks [vda, blank] and ISOs [vdb], both kept names are
     * collected first. The blank disk then skips 'a' and 'b' and becomes vdc, and the ISO stays
     * vdb.
     */
    private void proccessInfo(CreateGuestData data){
        // Incrementing the Character moves to the next letter, and concatenating it with "vd"
        // gives names such as "vda".
        Character device='a';
        List<String> usedDevices= new ArrayList<>();
        // Names kept in any of the three lists are gathered before assignment starts, so a blank
        // disk cannot take a name that a later ISO or direct disk already holds.
        if(wizard instanceof ModifyCloneWizard || wizard instanceof ModifyGuestWizard){
            for(TaskCreateGuest.Disk disk: data.getDisks()){
                if(disk.getDevice()!=null && !disk.getDevice().isEmpty()) usedDevices.add(disk.getDevice());
            }
            for(TaskCreateGuest.DirectDisk directDisk: data.getDirectDisks()){
                if(directDisk.getDevice()!=null && !directDisk.getDevice().isEmpty()) usedDevices.add(directDisk.getDevice());
            }
            for(TaskCreateGuest.Iso iso: data.getIsos()){
                if(iso.getDevice()!=null && !iso.getDevice().isEmpty()) usedDevices.add(iso.getDevice());
            }
        }
        // In create mode every entry is renamed in sequence and any device it already had is
        // overwritten.
        for(TaskCreateGuest.Disk disk: data.getDisks()){
            if(!(wizard instanceof ModifyCloneWizard || wizard instanceof ModifyGuestWizard)){
                disk.setDevice("vd"+device);
                device++;
            }else{
                if(disk.getDevice()==null|| disk.getDevice().isEmpty()){
                    // Letters whose name is already in use are skipped, so the new name is always
                    // one not yet taken.
                    while(usedDevices.contains("vd"+device)){
                        device++;
                    }
                    disk.setDevice("vd"+device);
                    // The new name is recorded so later checks treat it as taken, and the counter
                    // moves past it.
                    usedDevices.add("vd"+device);
                    device++;
                }else {
                    // The counter does not move past a kept name. All kept names were already
                    // collected into usedDevices before the loop, so blank entries avoid them.
                    usedDevices.add(disk.getDevice());
                }
            }
        }
        // Direct disks continue from where the disks left the counter, which keeps letters unique
        // across both lists.
        for(TaskCreateGuest.DirectDisk directDisk: data.getDirectDisks()){
            if(!(wizard instanceof ModifyCloneWizard || wizard instanceof ModifyGuestWizard)){
                directDisk.setDevice("vd"+device);
                device++;
            }else{
                if(directDisk.getDevice()==null|| directDisk.getDevice().isEmpty()){
                    while(usedDevices.contains("vd"+device)){
                        device++;
                    }
                    directDisk.setDevice("vd"+device);
                    usedDevices.add("vd"+device);
                    device++;
                }else {
                    usedDevices.add(directDisk.getDevice());
                }
            }
        }

        // ISOs are named last and continue the same counter, so in create mode they always get
        // letters after every disk and direct disk.
        for(TaskCreateGuest.Iso iso: data.getIsos()){
            if(!(wizard instanceof ModifyCloneWizard || wizard instanceof ModifyGuestWizard)){
                iso.setDevice("vd"+device);
                device++;
            }else{
                if(iso.getDevice()==null|| iso.getDevice().isEmpty()){
                    while(usedDevices.contains("vd"+device)){
                        device++;
                    }
                    iso.setDevice("vd"+device);
                    usedDevices.add("vd"+device);
                    device++;
                }else {
                    usedDevices.add(iso.getDevice());
                }
            }
        }
    }

}

package es.sellenex.client.controller;

import es.sellenex.client.util.Constants;
import es.sellenex.client.util.GraphicUtils;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.controller.DiskImageInfoWindow;

import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the "Info" window of a row of the storage tables (disks, disk images), laid out and styled
 * like the one a double click on a disk image row opens.
 */
public class TreeController {

    private static final Logger log = LoggerFactory.getLogger(TreeController.class);

    /**
     * Created on the first getInstance call and reused for the rest of the run.
     */
    private static TreeController instance;

    private TreeController() {
    }

    public static TreeController getInstance() {
        if (instance == null) {
            instance = new TreeController();
        }
        return instance;
    }

    /**
     * Shows the details of the item in a window modal to the main window.
     *
     * @param item a DiskImageInfo or a DiskInfo; anything else (or null) opens nothing
     * @param title window title, followed by the item's id; null gives "Disk Image Info: " or
     * "Disk Info: "
     */
    public void addInfoTab(Object item, String title) {
        Stage window;
        Parent content;
        if (item instanceof DiskImageInfo) {
            // The window and its content come ready from DiskImageInfoWindow; this method only
            // adds the modality, owner, scene and styles.
            DiskImageInfoWindow diw = new DiskImageInfoWindow(null, (DiskImageInfo) item,
                    title != null ? title : "Disk Image Info: ");
            window = diw.getWindow();
            content = diw.getVbox();
        } else if (item instanceof DiskInfo) {
            DiskInfo diskInfo = (DiskInfo) item;
            window = new Stage();
            window.setTitle((title != null ? title : "Disk Info: ") + diskInfo.getPhysical_disk_id());
            VBox vbox = new VBox(2);
            vbox.setPadding(new Insets(10, 10, 10, 10));
            addRow(vbox, "Volume", diskInfo.getVolume_id());
            addRow(vbox, "Product Number", diskInfo.getProduct_number());
            addRow(vbox, "Physical disk ID", diskInfo.getPhysical_disk_id());
            addRow(vbox, "Vendor", diskInfo.getVendor());
            addRow(vbox, "Host Device", diskInfo.getHost_device());
            content = vbox;
        } else {
            log.debug("No info window for {}", item);
            return;
        }

        // Modality and owner have to be set before show(); JavaFX rejects them once the stage is
        // visible.
        window.initModality(Modality.WINDOW_MODAL);
        window.initOwner(MainController.getInstance().getStage());

        // The window keeps this fixed 420 by 300 size because setResizable(false) is applied
        // below.
        Scene scene = new Scene(content, 420, 300);
        scene.getStylesheets().add("css/flex-volume-info.css");
        scene.getStylesheets().add("css/base-style.css");
        // Added after the base sheet so that its rules take precedence over it.
        if (GraphicUtils.darkOrWhiteMode.equals(Constants.darkModeStyle)) {
            scene.getStylesheets().add("css/base-style-dark.css");
        }

        window.setScene(scene);
        window.setResizable(false);
        window.show();
    }

    private void addRow(VBox vbox, String caption, String value) {
        Label label = new Label(caption);
        label.getStyleClass().add("lblInfoTitle");
        // The value label gets no style class, so only the caption uses lblInfoTitle.
        vbox.getChildren().addAll(label, new Label(value));
    }

}

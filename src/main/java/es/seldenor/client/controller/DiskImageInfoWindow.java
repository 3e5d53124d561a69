package es.seldenor.client.controller;

import es.seldenor.client.beans.DiskImageInfo;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Window with the details of one disk image. The caller sets modality, owner, scene and
 * stylesheets on getWindow(), with getVbox() as the scene root, then shows it.
 */
public class DiskImageInfoWindow {

    private final Stage window;
    private final VBox vbox;

    /**
     * @param owner owner of the window, or null to leave it to the caller
     * @param info the disk image shown
     * @param title window title, followed by the image id
     */
    public DiskImageInfoWindow(Stage owner, DiskImageInfo info, String title) {
        window = new Stage();
        if (owner != null) {
            window.initOwner(owner);
        }
        // The image id is appended with no separator, so any gap must be part of title. For
        // example, "Image " and "disk1" give "Image disk1".
        window.setTitle(title + info.getImage_id());

        // The spacing of 2 applies between every label, captions and values alike.
        vbox = new VBox(2);
        vbox.setPadding(new Insets(10, 10, 10, 10));
        addRow("Image", info.getImage_id());
        // A null size shows an empty value, while 2048 shows "2048 MB".
        addRow("Size", info.getSize_mb() == null ? "" : info.getSize_mb() + " MB");
        addRow("Guest", info.getGuest_id());
        addRow("Volume", info.getVolume_id());
        addRow("Image storage", info.getImage_storage_id());
    }

    /**
     * Each row adds two children, a caption styled lblInfoTitle and a plain value label, so rows
     * appear in call order.
     */
    private void addRow(String caption, String value) {
        Label label = new Label(caption);
        label.getStyleClass().add("lblInfoTitle");
        vbox.getChildren().addAll(label, new Label(value));
    }

    public Stage getWindow() {
        return window;
    }

    public VBox getVbox() {
        return vbox;
    }

}

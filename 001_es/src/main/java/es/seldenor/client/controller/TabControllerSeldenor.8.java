package es.seldenor.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.IconManagement;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.beans.view.GuestInfoView;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.GuestType;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.nologin.javafx.components.HorizontalSlider;
import es.nologin.javafx.components.VerticalSlider;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class TabControllerSeldenor extends TabController {

    protected VerticalSlider guestDiskSlider;
    protected VerticalSlider guestDirectDiskSlider;
    protected VerticalSlider guestMediaSlider;

    GuestInfoView guestInfoView;

    /**
     * Fetches the guest's details from the manager on the calling thread, then hands all view
     * changes to the JavaFX thread. threadId tags this request so that a slower, older request
     * cannot overwrite the view built for a newer one.
     */
    private void showGuestInfo(Guest guest, Long threadId) {

        GuestInfo guestInfo;
        try {
            // If this throws SeldenorException, nothing is queued and the view keeps its previous
            // contents. The finally block below still hides the loading overlay.
            guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(guest);
            // The tab's user data is set even when a newer request later makes this one stale. The
            // last request to reach this line wins, whichever of them updates the view.
            guestTabs.get("GUEST_INFO").setUserData(guest);
            Platform.runLater(() -> {
                // Only the most recent request may update the view
                if (threadId.equals(lastThreadId)) {
                    // This is the prefix for the state icon names. The template case leaves it
                    // unused because templates get a fixed icon below. Normal guests give keys
                    // such as "g_" + state, and clones "gc_" + state.
                    String guestType = "g";
                    guestInfoView.update(guestInfo);
                    Map guestInfoLabels = MainController.getInstance().getGuestInfoLabels();
                    HorizontalSlider networkSlider = MainController.getInstance().getGuestInfoNetworkPane();
                    networkSlider.setElementWidth(200);
                    networkSlider.clearElements();
                    networkSlider.resetView();
                    // A TreeMap keyed by device name lists the cards sorted by name rather than in
                    // the manager's order. Two networks with the same device name keep only the
                    // later card.
                    Map networkMap = new TreeMap<>();
                    for (TaskCreateGuest.GuestNetwork network : guestInfo.getNet_list()) {
                        VBox vbox = new VBox();

                        GridPane grid = new GridPane();
                        VBox leftBox = new VBox();
                        VBox rightBox = new VBox();
                        Label label = new Label("DEVICE");
                        label.getStyleClass().add("lblInfoTitle");
                        leftBox.getChildren().add(label);
                        leftBox.getChildren().add(new Label(network.getDevice()));
                        label = new Label("DRIVER");
                        label.getStyleClass().add("lblInfoTitle");
                        rightBox.getChildren().add(label);
                        // toString() here and on the VLAN mode and VLAN list throws if the manager
                        // leaves them null. That would abort the whole update on the JavaFX
                        // thread.
                        rightBox.getChildren().add(new Label(network.getDriver().toString()));
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        // Each column takes half of the grid's width, so both columns share the
                        // 200-pixel card width evenly.
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        vbox.getChildren().add(grid);

                        grid = new GridPane();
                        leftBox = new VBox();
                        rightBox = new VBox();
                        label = new Label("BRIDGE");
                        label.getStyleClass().add("lblInfoTitle");
                        leftBox.getChildren().add(label);
                        leftBox.getChildren().add(new Label(network.getBridge()));
                        label = new Label("VLAN MODE");
                        label.getStyleClass().add("lblInfoTitle");
                        rightBox.getChildren().add(label);
                        rightBox.getChildren().add(new Label(network.getVlan_mode().toString()));
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        vbox.getChildren().add(grid);

                        label = new Label("VLAN LIST");
                        label.getStyleClass().add("lblInfoTitle");
                        vbox.getChildren().add(label);
                        vbox.getChildren().add(new Label(network.getVlan_list().toString()));
                        label = new Label("HWADDR");
                        label.getStyleClass().add("lblInfoTitle");
                        vbox.getChildren().add(label);
                        vbox.getChildren().add(new Label(network.getHwaddr()));
                        // Setting both min and max to 200 fixes the card width to match
                        // setElementWidth(200) on the slider.
                        vbox.setMaxWidth(200);
                        vbox.setMinWidth(200);
                        vbox.setPadding(new Insets(5));

                        networkMap.put(network.getDevice(), vbox);
                    }
                    for (VBox box : (Collection<VBox>) networkMap.values()) {
                        box.getStyleClass().add("guestNetworkListItem");
                        networkSlider.addElement(box);
                    }

                    // This one map is reused for the disk, direct-disk and media lists. It is
                    // cleared before each new list, so cards never carry over between sliders.
                    Map orderMap = new TreeMap();
                    // The 110 here must stay equal to the fixed grid height below, or the slider's
                    // element spacing will not match the cards.
                    guestDiskSlider.setElementHeigth(110);
                    guestDiskSlider.clearElements();
                    guestDiskSlider.resetView();
                    for (TaskCreateGuest.Disk disk : guestInfo.getDisk_list()) {

                        GridPane grid = new GridPane();
                        grid.setMaxHeight(110);
                        grid.setMinHeight(110);
                        grid.setPrefHeight(110);
                        grid.setHgap(10);
                        grid.setVgap(10);
                        grid.autosize();

                        VBox leftBox = new VBox();
                        VBox rightBox = new VBox();

                        Label lblDevice = new Label("Device");
                        lblDevice.getStyleClass().add("lblInfoTitle");
                        Label lblImage = new Label("Image");
                        lblImage.getStyleClass().add("lblInfoTitle");
                        Label lblIStorage = new Label("Image storage");
                        lblIStorage.getStyleClass().add("lblInfoTitle");
                        Label lblVolume = new Label("Volume");
                        lblVolume.getStyleClass().add("lblInfoTitle");
                        Label lblController = new Label("Disk controller");
                        lblController.getStyleClass().add("lblInfoTitle");

                        Label device = new Label(disk.getDevnum().toString());
                        Label image = new Label(disk.getImage_id());
                        Label iStorage = new Label(disk.getImage_storage_id());
                        Label volume = new Label(disk.getVolume_id());
                        Label controller = new Label(disk.getBus().toString());

                        leftBox.getChildren().addAll(lblImage, image, lblIStorage, iStorage, lblVolume, volume);
                        rightBox.getChildren().addAll(lblDevice, device, lblController, controller);
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        // The key is the device number as a string, so the order is lexicographic:
                        // "10" sorts before "2". Disks sharing a device number collapse into one
                        // card, and the last one wins.
                        orderMap.put(disk.getDevnum().toString(), grid);
                    }
                    // The unchecked cast holds because only GridPanes are put into orderMap.
                    for (GridPane box : (Collection<GridPane>) orderMap.values()) {
                        box.getStyleClass().add("guestDiskListItem");
                        guestDiskSlider.addElement(box);
                    }

                    guestDirectDiskSlider.setElementHeigth(110);
                    guestDirectDiskSlider.clearElements();
                    guestDirectDiskSlider.resetView();
                    // Clearing here drops the disk cards from the map only. They stay in
                    // guestDiskSlider, which was filled above.
                    orderMap.clear();
                    for (TaskCreateGuest.DirectDisk directDisk : guestInfo.getDirect_disk_list()) {

                        GridPane grid = new GridPane();
                        grid.setMaxHeight(110);
                        grid.setMinHeight(110);
                        grid.setPrefHeight(110);
                        grid.setHgap(10);
                        grid.setVgap(10);
                        grid.autosize();
                        VBox leftBox = new VBox();
                        VBox rightBox = new VBox();

                        Label lblDevice = new Label("Device");
                        lblDevice.getStyleClass().add("lblInfoTitle");
                        Label lblPhysicalDiskId = new Label("Physical disk id");
                        lblPhysicalDiskId.getStyleClass().add("lblInfoTitle");
                        Label lblDStorage = new Label("Direct storage");
                        lblDStorage.getStyleClass().add("lblInfoTitle");
                        Label lblController = new Label("Disk controller");
                        lblController.getStyleClass().add("lblInfoTitle");

                        Label device = new Label(directDisk.getDevnum().toString());
                        Label image = new Label(directDisk.getPhysical_disk_id());
                        Label dStorage = new Label(directDisk.getDirect_storage_id());
                        Label controller = new Label(directDisk.getBus().toString());

                        leftBox.getChildren().addAll(lblPhysicalDiskId, image, lblDStorage, dStorage);
                        rightBox.getChildren().addAll(lblDevice, device, lblController, controller);
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        // The ordering and duplicate rules are the same as for disks: a string key
                        // by device number.
                        orderMap.put(directDisk.getDevnum().toString(), grid);
                    }
                    for (GridPane box : (Collection<GridPane>) orderMap.values()) {
                        box.getStyleClass().add("guestDirectDiskListItem");
                        guestDirectDiskSlider.addElement(box);
                    }

                    guestMediaSlider.setElementHeigth(110);
                    guestMediaSlider.clearElements();
                    guestMediaSlider.resetView();
                    orderMap.clear();
                    for (TaskCreateGuest.Iso iso : guestInfo.getIso_list()) {
                        GridPane grid = new GridPane();
                        grid.setMaxHeight(110);
                        grid.setMinHeight(110);
                        grid.setPrefHeight(110);
                        grid.setPrefWidth(200);
                        grid.setHgap(10);
                        grid.setVgap(10);
                        VBox leftBox = new VBox();
                        VBox rightBox = new VBox();

                        Label lblDevice = new Label("Device");
                        lblDevice.getStyleClass().add("lblInfoTitle");
                        Label lblFilename = new Label("Filename");
                        lblFilename.getStyleClass().add("lblInfoTitle");
                        Label lblMStorage = new Label("Media storage");
                        lblMStorage.getStyleClass().add("lblInfoTitle");
                        Label lblController = new Label("Disk controller");
                        lblController.getStyleClass().add("lblInfoTitle");

                        Label device = new Label(iso.getDevnum().toString());
                        Label fileName = new Label(iso.getFilename());
                        Label MStorage = new Label(iso.getMedia_storage_id());
                        Label controller = new Label(iso.getBus().toString());

                        leftBox.getChildren().addAll(lblFilename, fileName, lblMStorage, MStorage);
                        rightBox.getChildren().addAll(lblDevice, device, lblController, controller);
                        grid.addColumn(0, leftBox);
                        grid.addColumn(1, rightBox);
                        leftBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        rightBox.prefWidthProperty().bind(grid.widthProperty().divide(2));
                        // The ordering and duplicate rules are the same as for disks: a string key
                        // by device number.
                        orderMap.put(iso.getDevnum().toString(), grid);
                    }
                    for (GridPane box : (Collection<GridPane>) orderMap.values()) {
                        box.getStyleClass().add("guestMediaListItem");
                        guestMediaSlider.addElement(box);
                    }

                    // There is no default branch. A guest type outside these three leaves the
                    // image, buttons and clone list as the previous guest left them, and guestType
                    // stays "g".
                    switch (guest.getGuest_type()) {
                        case clone:
                            MainController.getInstance().getGuestInfoImageView().setImage(IconManagement.getInstance().getGuestIcon("guest_cloneInfo").getImage());
                            guestType = "gc_";
                            MainController.getInstance().getGuestInfloCloneList().setVisible(false);

                            showGuestButtons(true, guest);

                            break;
                        case template:
                            MainController.getInstance().getGuestInfoImageView().setImage(IconManagement.getInstance().getGuestIcon("guest_templateInfo").getImage());
                            MainController.getInstance().getGuestInfloCloneList().setVisible(true);

                            showGuestButtons(false, guest);

                            VerticalSlider cloneListSlider = MainController.getInstance().getCloneListSlider();
                            cloneListSlider.setElementHeigth(50);
                            cloneListSlider.clearElements();
                            cloneListSlider.resetView();

                            FlowPane flowPane = new FlowPane();
                            // All clones go into one FlowPane, which is added as a single slider
                            // element. The slider therefore scrolls over one block, not per clone.
                            for (String clone : guestInfo.getClone_list()) {
                                HBox hBox = new HBox();
                                hBox.setMaxHeight(50);
                                hBox.setMinHeight(50);
                                hBox.setPadding(new Insets(5));
                                hBox.setMinWidth(200);
                                hBox.getChildren().add(IconManagement.getInstance().getGuestIcon("clone"));
                                Label label = new Label(clone);
                                label.setStyle("-fx-font-size:20;");
                                hBox.getChildren().add(label);
                                hBox.getStyleClass().add("guestCloneListItem");
                                flowPane.getChildren().add(hBox);
                            }
                            flowPane.setStyle("-fx-vgap:5;-fx-hgap:5;");
                            cloneListSlider.addElement(flowPane);
                            break;
                        case normal:
                            MainController.getInstance().getGuestInfoImageView().setImage(IconManagement.getInstance().getGuestIcon("guestInfo").getImage());

                            showGuestButtons(true, guest);

                            guestType = "g_";
                            MainController.getInstance().getGuestInfloCloneList().setVisible(false);
                            break;
                    }
                    ((Label) guestInfoLabels.get("lblguestInfoState")).setText("");
                    ((Label) guestInfoLabels.get("lblguestInfoDesiredState")).setText("");
                    // The icon key combines the prefix with the state name. For example, a normal
                    // guest whose current state is running looks up "g_running".
                    if (!guest.getGuest_type().equals(GuestType.template)) {
                        ((Label) guestInfoLabels.get("lblguestInfoState")).setGraphic(IconManagement.getInstance().getGuestIcon(guestType + guestInfo.getCurrent_state().toString()));
                        ((Label) guestInfoLabels.get("lblguestInfoDesiredState")).setGraphic(IconManagement.getInstance().getGuestIcon(guestType + guestInfo.getDesired_state().toString()));
                    } else {
                        ((Label) guestInfoLabels.get("lblguestInfoState")).setGraphic(IconManagement.getInstance().getGuestIcon("guest_template"));
                        ((Label) guestInfoLabels.get("lblguestInfoDesiredState")).setGraphic(IconManagement.getInstance().getGuestIcon("guest_template"));
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting guest info from manager ", ex);

        } finally {
            // This staleness check runs on the fetching thread, not when the lambda runs. If a
            // newer request has started by now, the overlay stays visible until that request
            // finishes. The check also runs after a SeldenorException, so a failed latest request
            // still hides the overlay.
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(() -> {
                    MainController.getInstance().getLoadingPane().setVisible(false);
                    MainController.getInstance().getTabPane().setOpacity(1.0);
                });
            }
        }
    }

    /**
     * Sets the visibility of the main action buttons and enables each one only in the states where
     * its action applies. Start once, suspend, restore and force shutdown are never shown or
     * hidden here; only their enabled state changes.
     */
    private void showGuestButtons(Boolean show, Guest guest) {
        MainController.getInstance().getBtnGuestInfoStart().setVisible(show);
        MainController.getInstance().getBtnGuestInfoShutDown().setVisible(show);
        MainController.getInstance().getBtnGuestInfoPause().setVisible(show);
        MainController.getInstance().getBtnGuestInfoResume().setVisible(show);
        MainController.getInstance().getBtnGuestInfoMenu().setVisible(show);

        // Start and start once need the guest to be stopped and assigned to a pool. A stopped
        // guest with no pool keeps them disabled.
        if (guest.getCurrentStatus().equals(GuestStatus.stopped) && guest.getPool() != null) {
            MainController.getInstance().getBtnGuestInfoStart().setDisable(false);
            MainController.getInstance().getBtnGuestInfoStartOnce().setDisable(false);
        } else {
            MainController.getInstance().getBtnGuestInfoStart().setDisable(true);
            MainController.getInstance().getBtnGuestInfoStartOnce().setDisable(true);
        }
        // Shutdown, pause and suspend are enabled only while the guest is running or running_once.
        if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
            MainController.getInstance().getBtnGuestInfoShutDown().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoShutDown().setDisable(false);
        }
        if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
            MainController.getInstance().getBtnGuestInfoPause().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoPause().setDisable(false);
        }
        // Resume is enabled only from paused, and restore only from suspended.
        if (!guest.getCurrentStatus().equals(GuestStatus.paused)) {
            MainController.getInstance().getBtnGuestInfoResume().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoResume().setDisable(false);
        }
        if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
            MainController.getInstance().getBtnGuestInfoSuspend().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoSuspend().setDisable(false);
        }
        if (!guest.getCurrentStatus().equals(GuestStatus.suspended)) {
            MainController.getInstance().getBtnGuestInfoRestore().setDisable(true);
        } else {
            MainController.getInstance().getBtnGuestInfoRestore().setDisable(false);
        }
        // Force shutdown stays enabled in every state, including stopped.
        MainController.getInstance().getBtnGuestInfoForceShutDown().setDisable(false);
    }

}

/*
 * Supplies the rows of a disk-image table held by a tab controller. Each row that shows a real
 * image gets a context menu with Info, Copy Disk Image and Delete. A real image is a non-empty row
 * whose image id is neither "Free" nor "Not Available". Delete confirms, posts a delete task to
 * tasks/create on the current manager server, keeps the reply in the controller's result field and
 * reloads the task list. Rows restyle on every update so that the selected one is bold, and each
 * row relays mouse enter and exit events to a node looked up by image id in the controller's
 * mapVolumeImagesData.
 */
package es.seldenor.client.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.controller.TreeController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.diskimage.TaskDeleteDiskImage;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

/**
 * Row factory for the disk-image table in a tab; besides info, copy and delete, it shows the selected row
 * in bold and forwards mouse enter and exit on a row to the graphic node drawn for that image.
 */
class TabDiskImageRowFactory implements Callback<TableView<DiskImageInfo>, TableRow<DiskImageInfo>> {

    /**
     * Supplies the mapper, typeRefResult and the shared result field for deletion, and
     * mapVolumeImagesData for the hover relay.
     */
    private final TabControllerSeldenor controller;
    
    TabDiskImageRowFactory(TabControllerSeldenor controller) {
        this.controller = controller;
    }

    @Override
    public TableRow<DiskImageInfo> call(TableView<DiskImageInfo> p) {
        // A typed TableRow, so updateItem gets a DiskImageInfo directly; the menu handlers still
        // cast getItem() because they use raw EventHandler.
        TableRow<DiskImageInfo> row = new TableRow<DiskImageInfo>() {
            @Override
            public void updateItem(DiskImageInfo item, boolean empty) {
                super.updateItem(item, empty);
                // !empty is tested first and && short-circuits, so the image id is never read on
                // an empty row, whose item may be null. Example: a row showing "Free" passes the
                // first test, fails the second and ends with no menu.
                if ((!empty)&&(!item.getImage_id().equals("Free"))&&
                        (!item.getImage_id().equals("Not Available"))) {
                    setContextMenu(getRowContextMenu());
                } else {
                    setContextMenu(null);
                }
                // The style is reset in both non-selected branches because cells are reused;
                // without the reset, a row that once showed the selected item would keep bold
                // text. Selection is checked by this row's index at update time, so the bold
                // reflects the state at the last updateItem call.
                if (empty || item == null) {
                    setStyle("");
                } else if (p.getSelectionModel().isSelected(this.getIndex())) {
                    setStyle("-fx-font-weight: bold; ");
                } else {
                    setStyle("");
                }
            }

            private ContextMenu getRowContextMenu() {
                ContextMenu addMenu = new ContextMenu();
                MenuItem addMenuItem;

                addMenuItem = new MenuItem("Info", IconManagement.getInstance().getCommonIcon("infoSmall"));
                addMenu.getItems().add(addMenuItem);
                // Opens the details window of the row's image, as a double click does.
                addMenuItem.setOnAction(t -> TreeController.getInstance().addInfoTab(getItem(), null));
                addMenuItem = new MenuItem("Copy Disk Image",
                        IconManagement.getInstance().getDiskImageIcon("disk_image"));
                addMenu.getItems().add(addMenuItem);
                addMenuItem.setOnAction(
                        new EventHandler() {
                            @Override
                            public void handle(Event t) {
                                // No confirmation is asked: the wizard receives the row's current
                                // image.
                                MainController.getInstance().copyDiskImageWizard((DiskImageInfo) getItem());
                            }
                        });
                addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                addMenu.getItems().add(addMenuItem);
                addMenuItem.setOnAction(
                        new EventHandler() {
                            @Override
                            public void handle(Event t) {
                                // Runs later on the JavaFX thread, after the menu action
                                // completes; getItem() is read at that point.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AlertController.getInstance().confirmActionDialog("Delete "
                                                + ((DiskImageInfo) getItem()).getImage_id() + "?")) {
                                    
                                            try {
                                                TaskDeleteDiskImage task = new TaskDeleteDiskImage();
                                                task.setImage_id(((DiskImageInfo) getItem()).getImage_id());
                                                task.setVolume_id(((DiskImageInfo) getItem()).getVolume_id());
                                                task.setImage_storage_id(((DiskImageInfo) getItem()).getImage_storage_id());
                                                task.setRetries("0");
                                                task.setRepeat(TaskRepeatPolicy.never);
                                                // Stores the reply in the tab controller's result
                                                // field, replacing any earlier reply; the message it
                                                // carries is what addSessionTask records.
                                                controller.result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                                        "tasks/create", controller.mapper.writeValueAsString(task), controller.typeRefResult);
                                                TaskController.getInstance().addSessionTask(controller.result.getMessage());
                                                TaskController.getInstance().loadTasks();
                                            } catch (SeldenorException ex) {
                                                TabControllerSeldenor.log.error("Problem creating task", ex);
                                                AlertController.getInstance().showInfoDialog("Could not create task");
                                            } catch (JsonProcessingException ex) {
                                                TabControllerSeldenor.log.error("Problem creating task", ex);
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
        // Attached once per row in call(), outside the anonymous class, so each row keeps these
        // handlers while its item changes; the handler reads the item from the event source at
        // event time.
        row.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                final DiskImageInfo item = (DiskImageInfo) ((TableRow)
                        mouseEvent.getSource()).getItem();
                // Empty rows have no item and are skipped. Every image id a row shows, the "Free"
                // and "Not Available" rows included, has an entry in mapVolumeImagesData, which
                // the volume's pie chart fills before the table.
                if (item != null) {
                    // The same MouseEvent is fired at the looked-up node, so handlers on that node
                    // react as if the pointer had entered it.
                    MouseEvent.fireEvent(controller.mapVolumeImagesData.
                            get(item.getImage_id()).getNode(), mouseEvent);
                }
            }

        });
        // Mirror of the enter handler: leaving the row fires the exit event on the same node, so
        // that node's handlers see a matching exit.
        row.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                final DiskImageInfo item = (DiskImageInfo) ((TableRow) 
                        mouseEvent.getSource()).getItem();
                if (item != null) {
                    MouseEvent.fireEvent(controller.mapVolumeImagesData.
                            get(item.getImage_id()).getNode(), mouseEvent);
                }
            }

        });
        return row;
    }

}

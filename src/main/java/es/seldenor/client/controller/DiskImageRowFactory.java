/*
 * Supplies the rows of a disk-image table. Each row that shows an item gets a right-click menu
 * with two actions: opening the copy wizard for that image, and deleting the image after a
 * confirmation. Deletion builds a delete task from the row's image, volume and storage ids,
 * serialises it with the controller's mapper, and posts it to the tasks/create endpoint of the
 * current manager server. The reply is stored in the controller's shared result field, its message
 * is handed to the task list, and the task list is then reloaded. The controller passed to the
 * constructor supplies the mapper, the result type reference and the result field.
 */
package es.seldenor.client.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TaskController;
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
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

class DiskImageRowFactory implements Callback<TableView<DiskImageInfo>, TableRow<DiskImageInfo>> {

    /**
     * Shared with the main controller: the delete action reads its mapper and typeRefResult and
     * writes its result field, so each delete from any row of this factory overwrites the earlier
     * reply.
     */
    private final MainControllerSeldenor controller;
    
    DiskImageRowFactory(MainControllerSeldenor controller) {
        this.controller = controller;
    }

    @Override
    public TableRow<DiskImageInfo> call(TableView<DiskImageInfo> p) {
        // A raw TableRow, so updateItem receives Object and each use of getItem() below must be
        // cast to DiskImageInfo.
        TableRow row = new TableRow() {
            @Override
            public void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty) {
                    // The menu is rebuilt on each non-empty update; rows that become empty have
                    // their menu removed.
                    setContextMenu(getRowContextMenu());
                } else {
                    setContextMenu(null);
                }
            }

            private ContextMenu getRowContextMenu() {
                ContextMenu addMenu = new ContextMenu();
                MenuItem addMenuItem;

                addMenuItem = new MenuItem("Copy Disk Image",
                        IconManagement.getInstance().getDiskImageIcon("disk_image"));
                addMenu.getItems().add(addMenuItem);
                addMenuItem.setOnAction(
                        new javafx.event.EventHandler() {
                            @Override
                            public void handle(Event t) {
                                // Passes the row's current item straight to the copy wizard; no
                                // confirmation is asked here.
                                MainController.getInstance().copyDiskImageWizard((DiskImageInfo) getItem());
                            }
                        });
                addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                addMenu.getItems().add(addMenuItem);
                addMenuItem.setOnAction(
                        new javafx.event.EventHandler() {
                            @Override
                            public void handle(Event t) {
                                // The confirmation and the request run in a later runnable on the
                                // JavaFX thread, after the menu action has returned, so getItem()
                                // is read when the runnable runs rather than at click time.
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
                                                // The task is created with zero retries, passed as
                                                // the string "0", and is never repeated.
                                                task.setRetries("0");
                                                task.setRepeat(TaskRepeatPolicy.never);
                                                // The reply is deserialised through typeRefResult
                                                // and cast to TaskResult; its message is what
                                                // addSessionTask records on the next line.
                                                controller.result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
                                                        "tasks/create", controller.mapper.writeValueAsString(task), controller.typeRefResult);
                                                TaskController.getInstance().addSessionTask(controller.result.getMessage());
                                                TaskController.getInstance().loadTasks();
                                            } catch (SeldenorException ex) {
                                                MainControllerSeldenor.log.error("Problem creating task", ex);
                                                AlertController.getInstance().showInfoDialog("Could not create task");
                                            } catch (JsonProcessingException ex) {
                                                MainControllerSeldenor.log.error("Problem creating task", ex);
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

}

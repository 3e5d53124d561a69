/*
 * Supplies the rows of a physical-disk table, giving each non-empty row a context menu with a
 * single Release action. The action asks for confirmation naming the disk's id, then builds a
 * release task for that id and serialises it with the controller's mapper. It posts the task to
 * tasks/create on the current manager server, keeps the reply in the controller's shared result
 * field, and registers the reply's message with the task list before reloading it. The menu item
 * is disabled when the shown disk has an empty volume id.
 */
package es.seldenor.client.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.physicaldisk.TaskReleaseDisk;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

class ReleaseDiskRowFactory implements Callback<TableView<DiskInfo>, TableRow<DiskInfo>> {
    
    private final MainControllerSeldenor controller;
    
    ReleaseDiskRowFactory(MainControllerSeldenor controller) {
        this.controller = controller;
    }

    @Override
    public TableRow<DiskInfo> call(TableView<DiskInfo> p) {
        // A raw TableRow: getItem() returns Object, hence the DiskInfo casts in the menu code.
        TableRow row = new TableRow() {
            @Override
            public void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty) {
                    // A fresh menu is built on every non-empty update so the menu's disabled state
                    // follows the item now shown; an empty row has no menu.
                    setContextMenu(getRowContextMenu());
                } else {
                    setContextMenu(null);
                }
            }

            private ContextMenu getRowContextMenu() {
                ContextMenu addMenu = new ContextMenu();
                MenuItem addMenuItem;

                addMenuItem = new MenuItem("Release", 
                        IconManagement.getInstance().getCommonIcon("release"));
                addMenu.getItems().add(addMenuItem);
                addMenuItem.setOnAction(
                        new EventHandler() {
                            @Override
                            public void handle(Event t) {
                                // Deferred to a later pulse on the JavaFX thread, so the dialog
                                // and the request run after the menu's action handling and read
                                // the row's item as it is at that moment.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AlertController.getInstance().confirmActionDialog(
                                                "Do you really want to release " + ((DiskInfo) getItem()).getPhysical_disk_id() + "?")) {
                                            try {
                                                TaskReleaseDisk task = new TaskReleaseDisk();
                                                task.setPhysical_disk_id(((DiskInfo) getItem()).getPhysical_disk_id());
                                                // Zero retries, sent as the string "0", and a
                                                // never-repeat policy make this a one-shot task.
                                                task.setRetries("0");
                                                task.setRepeat(TaskRepeatPolicy.never);
                                                // Overwrites the controller's result field; the cast
                                                // relies on the reply deserialised via typeRefResult
                                                // being a TaskResult.
                                                controller.result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create", 
                                                        controller.mapper.writeValueAsString(task), controller.typeRefResult);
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
                // Release is the only item, so addMenuItem still points at it here. A disk whose
                // volume id is the empty string gets the item shown but greyed out; any other id
                // leaves it active.
                if (((DiskInfo) getItem()).getVolume_id().isEmpty()) {
                    addMenuItem.setDisable(true);
                }
                return addMenu;
            }

        };
        return row;
    }  
    
}

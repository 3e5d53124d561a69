/*
 * Renders each node of a JavaFX tree of guests, hosts, pools, storages, volumes and grouping
 * nodes, and gives it a right-click menu whose actions act on the node through a manager server.
 * updateItem sets the text to the item's id, picks an icon in getGraphic and builds a new context
 * menu chosen by the item's runtime class or, for grouping nodes, by its structure type. Menu
 * actions either open a wizard or dialog through MainController, or fill a task bean, serialize it
 * to JSON with the shared mapper and post it to "tasks/create" at the URL read in the constructor.
 * The message in the server's reply is then added to TaskController's session task list. Guest
 * menu items are enabled or disabled from the guest's status and pool when the menu is built,
 * while the handlers read getItem() again at click time. Selecting any non-root cell passes its
 * item to AccordionController and TabController.
 */
package es.seldenor.client.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.BaseVolume;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.ExternalVolume;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.beans.Volume;
import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.enumType.TreeObjectType;
import es.seldenor.client.enumType.TreeStructureObjectType;
import es.seldenor.client.enumType.VolumeStatus;
import es.seldenor.client.tasks.directstorage.TaskDeleteDStorage;
import es.seldenor.client.tasks.extvolume.TaskDeleteExtVolume;
import es.seldenor.client.tasks.guest.TaskDeleteGuest;
import es.seldenor.client.tasks.guest.TaskGuestAction;
import es.seldenor.client.tasks.imagestorage.TaskDeleteIStorage;
import es.seldenor.client.tasks.mediastorage.TaskDeleteMStorage;
import es.seldenor.client.tasks.volume.TaskDeleteVolume;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.image.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree cell reused by the TreeView for many items in turn, so every visible piece of state (text,
 * graphic, context menu) is rebuilt in updateItem rather than kept per item.
 */
public class TreeCellImpl extends TreeCell<TreeBaseObject> {

    private final static Logger log = LoggerFactory.getLogger(TreeCellImpl.class);

    /**
     * Base URL of the manager server, read once per cell in the constructor and passed to every
     * NetClientPost.callUrlResult call; if the lookup throws it is never assigned.
     */
    private String managerServer;
    /**
     * Turns each task bean into the JSON body posted to "tasks/create"; one mapper per cell,
     * shared by all of that cell's handlers.
     */
    ObjectMapper mapper = new ObjectMapper();
    /**
     * Anonymous subclass that carries the full generic type, so NetClientPost can read the
     * server's reply as a TaskResult.
     */
    TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {
    };
    /**
     * Holds the reply of the most recent task post from any handler of this cell; each post
     * overwrites it before its message is read on the next line.
     */
    TaskResult result = null;

    /**
     * Reads the server URL and hooks up selection. Both steps are in one try block, so a
     * SeldenorException from the URL lookup also stops the listener from being added.
     */
    public TreeCellImpl() {
        super();
        try {
            managerServer = ManagerServerList.getInstance().getConnectionUrl();
            selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                    // t1 is the new selection value, so deselection (false) is ignored, and the
                    // root item, which has no parent, is never passed on; selecting a guest under
                    // the root, for example, updates both the accordion and the tabs with that
                    // guest.
                    if (t1 && getTreeItem().getParent() != null) {
                        // The accordion is updated before the tabs are shown for the same item.
                        AccordionController.getInstance().setMainSelected(getItem());
                        TabController.getInstance().showTabs(getItem());
                    }
                }
            });

        } catch (SeldenorException ex) {
            //managerServer stays unset and no selection listener is added
        }
    }

    /**
     * Called by the TreeView each time this cell is given a new item or emptied; it must call
     * super first so that getItem() and isEmpty() reflect the new values before the cell is
     * redrawn.
     */
    @Override
    public void updateItem(final TreeBaseObject item, boolean empty) {
        super.updateItem(item, empty);

        // An empty cell shows neither text nor icon.
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            // Label is the item's id, or "" when the item is null (see getString).
            setText(getString());

            // Only the root has no parent: it gets the "datacenter" icon below and no new context
            // menu, while every other node gets its own icon and a freshly built menu.
            if (getTreeItem().getParent() != null) {
                // getGraphic can return null for items it has no icon rule for, which leaves the
                // cell without an icon.
                setGraphic(getGraphic(getItem()));
                // The first matching instanceof decides the menu; an item that is none of these
                // eight classes is treated as a grouping node.
                if (getItem() instanceof Guest) {
                    setContextMenu(getContextMenu(TreeObjectType.GUEST));
                } else if (getItem() instanceof Host) {
                    setContextMenu(getContextMenu(TreeObjectType.HOST));
                } else if (getItem() instanceof Pool) {
                    setContextMenu(getContextMenu(TreeObjectType.POOL));
                } else if (getItem() instanceof ImageStorage) {
                    setContextMenu(getContextMenu(TreeObjectType.IMAGE_STORAGE));
                } else if (getItem() instanceof MediaStorage) {
                    setContextMenu(getContextMenu(TreeObjectType.MEDIA_STORAGE));
                } else if (getItem() instanceof DirectStorage) {
                    setContextMenu(getContextMenu(TreeObjectType.DIRECT_STORAGE));
                } else if (getItem() instanceof Volume) {
                    setContextMenu(getContextMenu(TreeObjectType.VOLUME));
                } else if (getItem() instanceof ExternalVolume) {
                    setContextMenu(getContextMenu(TreeObjectType.EXTERNAL_VOLUME));
                } else {
                    // Grouping nodes are told apart by the TreeStructureObjectType returned by
                    // getType(), not by their class.
                    setContextMenu(getStructureContextMenu(getItem().getType()));
                }
            } else {
                // Fixed icon for the root of the tree.
                setGraphic(IconManagement.getInstance().getCommonIcon("datacenter"));
            }

        }
    }

    /**
     * Builds the menu for a concrete resource item; HOST and POOL, and guests whose type is none
     * of normal, template or clone, get an empty menu.
     */
    private ContextMenu getContextMenu(TreeObjectType objectType) {

        // Starts as an empty menu, which is what is returned for every case that adds no items.
        ContextMenu addMenu = new ContextMenu();
        switch (objectType) {
            case GUEST:
                // Guests get one of three separate builders depending on guest type, each of which
                // returns a new menu that replaces the empty one.
                switch (((Guest) getItem()).getGuest_type()) {
                    case normal:
                        addMenu = getGuestContextMenu();
                        break;
                    case template:
                        addMenu = getTemplateContextMenu();
                        break;
                    case clone:
                        addMenu = getCloneContextMenu();
                        break;
                    // An unmatched guest type keeps the empty menu created above.
                    default:
                        break;
                }

                break;
            // Hosts and pools have no actions here, so their menu stays empty.
            case HOST:
                break;
            case POOL:
                break;
            // Image storages offer two creation wizards and a delete; the wizards receive the
            // storage itself so the new volume is created inside it.
            case IMAGE_STORAGE:
                MenuItem addMenuItem = new MenuItem("New Volume", IconManagement.getInstance().getVolumeIcon("volume"));
                addMenu.getItems().add(addMenuItem);

                // The cast is done when the item is clicked, so it uses whatever item the cell
                // holds at that moment, which is still an ImageStorage because the menu is rebuilt
                // whenever the item changes.
                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        MainController.getInstance().createVolumeWizard((ImageStorage) getItem());
                    }
                });

                // Same variable reused for the next item; each handler was already attached to its
                // own MenuItem, so reassigning it does not affect earlier items.
                addMenuItem = new MenuItem("New External Volume", IconManagement.getInstance().getVolumeIcon("volume_external"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        MainController.getInstance().createExtVolumeWizard((ImageStorage) getItem());
                    }
                });

                addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                addMenu.getItems().add(addMenuItem);

                // The delete work is queued with Platform.runLater, so the confirmation dialog
                // opens after this menu event has finished being handled, on the JavaFX
                // application thread.
                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        Platform.runLater(new Runnable() {

                            @Override
                            public void run() {
                                // Nothing is sent unless the user confirms; cancelling leaves the
                                // storage untouched and no task is created.
                                if (AlertController.getInstance().confirmActionDialog("Delete image storage " + getItem().getId() + " ?")) {
                                    try {
                                        // Every task built in this class sets retries to "0" and
                                        // repeat to never, so the server receives a task to run
                                        // once.
                                        TaskDeleteIStorage task = new TaskDeleteIStorage();
                                        task.setImage_storage_id(getItem().getId());
                                        task.setRetries("0");
                                        task.setRepeat(TaskRepeatPolicy.never);

                                        // Serializes the task and posts it; a
                                        // JsonProcessingException from serializing or a
                                        // SeldenorException from the call skips the session-list
                                        // update and goes to the catch blocks below.
                                        result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                        // The reply's message is recorded in the session task list
                                        // only when the post succeeded.
                                        TaskController.getInstance().getSessionTasks().add(result.getMessage());

                                    } catch (SeldenorException ex) {
                                        // Both failure kinds are handled the same way: logged with
                                        // the stack trace, then reported to the user in a short
                                        // info dialog.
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
                break;
            // Media storages have only a delete action; the flow matches the image storage delete
            // but posts a TaskDeleteMStorage.
            case MEDIA_STORAGE:
                addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        Platform.runLater(new Runnable() {

                            @Override
                            public void run() {
                                if (AlertController.getInstance().confirmActionDialog("Delete media storage " + getItem().getId() + " ?")) {
                                    try {
                                        TaskDeleteMStorage task = new TaskDeleteMStorage();
                                        // The storage is identified by the tree item's id, read
                                        // when the user confirms.
                                        task.setMedia_storage_id(getItem().getId());
                                        task.setRetries("0");
                                        task.setRepeat(TaskRepeatPolicy.never);

                                        result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                        TaskController.getInstance().getSessionTasks().add(result.getMessage());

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

                    }
                });
                break;
            // Direct storages, like media storages, offer delete only.
            case DIRECT_STORAGE:
                addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        Platform.runLater(new Runnable() {

                            @Override
                            public void run() {
                                if (AlertController.getInstance().confirmActionDialog("Delete direct storage " + getItem().getId() + " ?")) {
                                    try {
                                        TaskDeleteDStorage task = new TaskDeleteDStorage();
                                        // Id of the item at confirmation time becomes the direct
                                        // storage id in the task.
                                        task.setDirect_storage_id(getItem().getId());
                                        task.setRetries("0");
                                        task.setRepeat(TaskRepeatPolicy.never);

                                        result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                        TaskController.getInstance().getSessionTasks().add(result.getMessage());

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
                    }
                });
                break;
            // Volumes can receive a new disk image or be deleted.
            case VOLUME:
                addMenuItem = new MenuItem("New Disk Image", IconManagement.getInstance().getDiskImageIcon("disk_image"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        // Cast to BaseVolume rather than Volume, so the same wizard entry point is
                        // used for internal and external volumes.
                        MainController.getInstance().createDiskImageWizard((BaseVolume) getItem());
                    }
                });

                addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        Platform.runLater(new Runnable() {

                            @Override
                            public void run() {
                                // The confirmation text for volumes shows only the volume id.
                                if (AlertController.getInstance().confirmActionDialog("Delete volume " + getItem().getId() + " ?")) {
                                    try {
                                        TaskDeleteVolume task = new TaskDeleteVolume();
                                        task.setVolume_id(getItem().getId());
                                        // A volume delete also carries the id of the image storage
                                        // the volume belongs to, read from the Volume bean.
                                        task.setImage_storage_id(((Volume) getItem()).getImage_storage_id());
                                        task.setRetries("0");
                                        task.setRepeat(TaskRepeatPolicy.never);

                                        result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                        TaskController.getInstance().getSessionTasks().add(result.getMessage());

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
                    }
                });
                break;
            // External volumes get the same two actions as volumes, but the delete posts a
            // TaskDeleteExtVolume.
            case EXTERNAL_VOLUME:
                addMenuItem = new MenuItem("New Disk Image", IconManagement.getInstance().getDiskImageIcon("disk_image"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {

                    @Override
                    public void handle(Event t) {
                        // Same wizard call as for a Volume, through the shared BaseVolume type.
                        MainController.getInstance().createDiskImageWizard((BaseVolume) getItem());
                    }
                });

                addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        Platform.runLater(new Runnable() {

                            @Override
                            public void run() {

                                if (AlertController.getInstance().confirmActionDialog("Delete volume " + getItem().getId() + " ?")) {
                                    try {
                                        TaskDeleteExtVolume task = new TaskDeleteExtVolume();
                                        task.setVolume_id(getItem().getId());
                                        // As for a Volume, the owning image storage id is sent
                                        // along with the volume id.
                                        task.setImage_storage_id(((ExternalVolume) getItem()).getImage_storage_id());
                                        task.setRetries("0");
                                        task.setRepeat(TaskRepeatPolicy.never);

                                        result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);

                                        TaskController.getInstance().getSessionTasks().add(result.getMessage());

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
                    }
                });
                break;
            // Any other TreeObjectType value returns the empty menu.
            default:
                //nothing to do in a default context menu
        }

        // Returned to updateItem, which sets it as the cell's context menu.
        return addMenu;
    }

    /**
     * Text shown for the cell: the item's id, or an empty string for a null item.
     */
    private String getString() {
        return getItem() == null ? "" : getItem().getId();
    }

    @SuppressWarnings("empty-statement")
    private ContextMenu getGuestContextMenu() {
        // Snapshot of the guest used only for the enable/disable checks below; the handlers read
        // getItem() again when clicked.
        final Guest guest = ((Guest) getItem());
        ContextMenu addMenu = new ContextMenu();
        // Start posts a "start" guest action.
        MenuItem addMenuItem = new MenuItem("Start", IconManagement.getInstance().getGuestIcon("start"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                // Guest actions run directly in the handler, without Platform.runLater or a
                // confirmation dialog, unlike delete.
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // The action string is the only thing that tells the server which operation to
                    // run; the guest is named by its id.
                    task.setAction("start");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Start is usable only when the guest is stopped and belongs to a pool; a stopped guest
        // without a pool, or any running guest, sees it greyed out.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped) || guest.getPool() == null) {
            addMenuItem.setDisable(true);
        }

        // Shutdown posts a "shutdown" guest action.
        addMenuItem = new MenuItem("Shutdown", IconManagement.getInstance().getGuestIcon("shutdown"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("shutdown");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Shutdown is offered only while the guest is running.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Pause posts a "pause" action.
        addMenuItem = new MenuItem("Pause", IconManagement.getInstance().getGuestIcon("pause"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("pause");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);

                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Pause, like Shutdown, needs a running guest.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Resume posts a "resume" action.
        addMenuItem = new MenuItem("Resume", IconManagement.getInstance().getGuestIcon("resume"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("resume");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);

                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Resume is enabled only for a paused guest, the state that Pause leads to.
        if (!guest.getCurrentStatus().equals(GuestStatus.paused)) {
            addMenuItem.setDisable(true);
        }

        // Suspend posts a "suspend" action.
        addMenuItem = new MenuItem("Suspend", IconManagement.getInstance().getGuestIcon("suspend"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("suspend");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Suspend needs a running guest.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Restore posts a "restore" action.
        addMenuItem = new MenuItem("Restore", IconManagement.getInstance().getGuestIcon("restore"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("restore");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Restore is enabled only for a suspended guest, the state that Suspend leads to.
        if (!guest.getCurrentStatus().equals(GuestStatus.suspended)) {
            addMenuItem.setDisable(true);
        }

        // The item is labelled Force Shutdown but the action sent is "stop".
        addMenuItem = new MenuItem("Force Shutdown", IconManagement.getInstance().getGuestIcon("stop"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("stop");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Force Shutdown, like the normal shutdown, is offered only while running.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Modify opens a dialog through MainController instead of posting a task.
        addMenuItem = new MenuItem("Modify", IconManagement.getInstance().getGuestIcon("g_modified"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                // The current item is passed as a Guest so the dialog can edit it.
                MainController.getInstance().modifyGuest((Guest) getItem());
            }
        });

        // Editing is allowed only on a stopped guest.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
            addMenuItem.setDisable(true);
        }

        // Copy hands the guest id, not the bean, to MainController.
        addMenuItem = new MenuItem("Copy", IconManagement.getInstance().getGuestIcon("copy"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                MainController.getInstance().copyGuest(((Guest) getItem()).getId());
            }
        });

        // Copying is allowed only on a stopped guest.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
            addMenuItem.setDisable(true);
        }

        // Convert turns the guest into a template through a guest action.
        addMenuItem = new MenuItem("Convert", IconManagement.getInstance().getGuestIcon("convert_template"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Action and target are joined by a colon; here the target is "template", and
                    // the template menu sends "convert_to:guest" for the reverse.
                    task.setAction("convert_to:template");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Conversion needs a stopped guest with no pool: a stopped guest in a pool, or an unpooled
        // running one, sees it disabled.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped) || guest.getPool() != null) {
            addMenuItem.setDisable(true);
        }

        // Assign Pool opens a MainController dialog for the guest.
        addMenuItem = new MenuItem("Assign Pool", IconManagement.getInstance().getGuestIcon("assign_pool"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                MainController.getInstance().assignPool((Guest) getItem());
            }
        });

        //Disable if guest is assigned
        if (guest.getPool() != null) {
            // The guest's status is not checked, so an unpooled guest can be assigned in any
            // state.
            addMenuItem.setDisable(true);
        }

        // Unassign Pool posts an "unassign" action.
        addMenuItem = new MenuItem("Unassign Pool", IconManagement.getInstance().getGuestIcon("unassign_pool"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("unassign");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Unassigning needs a stopped guest that is in a pool, the opposite pool condition to
        // Assign Pool.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped) || guest.getPool() == null) {
            addMenuItem.setDisable(true);
        }

        // Migrate opens a MainController dialog for the guest.
        addMenuItem = new MenuItem("Migrate", IconManagement.getInstance().getGuestIcon("migrate"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                MainController.getInstance().migrateGuest((Guest) getItem());
            }
        });

        // Migration is offered only while the guest is running.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Open Console starts a local console program pointed at the guest.
        addMenuItem = new MenuItem("Open Console", IconManagement.getInstance().getGuestIcon("open_console"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    // Host address, port and password are fetched from the manager at click time,
                    // so they reflect where the guest runs now.
                    GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager((Guest) getItem());
                    String host = guestInfo.getCurrent_host_address();
                    Long port = guestInfo.getCurrent_port();
                    String pw = guestInfo.getPassword();

                    // The program is chosen from the os.name system property: a name containing
                    // "Windows" uses a bundled executable, one containing "Mac" a fixed install
                    // path, and any other system the command "spicy".
                    if (System.getProperty("os.name").contains("Windows")) {
                        String path = System.getProperty("appHome");
                        // The Windows path is the appHome system property followed by the platform
                        // separator and the Spice sub-path.
                        path += File.separatorChar + "Spice\\spicy.exe";
                        // Arguments are passed as an array, so each value reaches the program as
                        // one argument without shell splitting; the Long port is turned into text
                        // with String.valueOf.
                        Runtime.getRuntime().exec(new String[]{path, "-h", host, "-p", String.valueOf(port), "-w", pw});
                    } else if (System.getProperty("os.name").contains("Mac")) {
                        Runtime.getRuntime().exec(new String[]{"/Library/seldeNor/spice/bin/spicec", "-h", host, "-p", String.valueOf(port), "-w", pw});
                    } else {
                        // Without a path, "spicy" is looked up by the operating system in the
                        // usual way for a bare command name.
                        Runtime.getRuntime().exec(new String[]{"spicy", "-h", host, "-p", String.valueOf(port), "-w", pw});
                    }
                } catch (IOException ex) {
                    // An I/O failure starting the program and a SeldenorException from the
                    // guest-info lookup are both logged and shown as the same dialog.
                    log.error("Error Opening console", ex);
                    AlertController.getInstance().showInfoDialog("Could not open console");
                } catch (SeldenorException ex) {
                    log.error("Error Opening console", ex);
                    AlertController.getInstance().showInfoDialog("Could not open console");
                }

            }
        });

        // The console is available while the guest is running or paused, and disabled in any other
        // status.
        if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.paused)) {
            addMenuItem.setDisable(true);
        }

        // Delete removes the guest through a TaskDeleteGuest after confirmation.
        addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                // Deferred with Platform.runLater like the storage deletes, so the dialog opens
                // after this menu event has been handled.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // The confirmation names the guest by id; cancelling sends nothing.
                        if (AlertController.getInstance().confirmActionDialog("Delete guest " + getItem().getId() + " ?")) {

                            try {
                                TaskDeleteGuest task = new TaskDeleteGuest();
                                task.setGuest_id(getItem().getId());
                                task.setRetries("0");
                                task.setRepeat(TaskRepeatPolicy.never);

                                result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                TaskController.getInstance().getSessionTasks().add(result.getMessage());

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

            }
        });

        // Deleting is allowed only on a stopped guest.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
            addMenuItem.setDisable(true);
        }

        // Submenu grouping the three boot-device actions; its items are never disabled by status.
        Menu bootFrom = new Menu("Boot From ...", IconManagement.getInstance().getGuestIcon("boot"));
        // Each boot item posts a "boot_from:" action with the device name after the colon.
        addMenuItem = new MenuItem("Hard Disk");
        bootFrom.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Device name "hd" for the hard disk.
                    task.setAction("boot_from:hd");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Second boot choice.
        addMenuItem = new MenuItem("Cd-Rom");
        bootFrom.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Device name "cdrom".
                    task.setAction("boot_from:cdrom");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Third boot choice.
        addMenuItem = new MenuItem("Network");
        bootFrom.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Device name "network".
                    task.setAction("boot_from:network");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);

                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // The submenu is added last, so it appears at the bottom of the guest menu.
        addMenu.getItems().add(bootFrom);

        return addMenu;

    }

    /**
     * Menu for a template guest: convert back to a guest, clone, copy, delete and the boot
     * submenu.
     */
    private ContextMenu getTemplateContextMenu() {
        // As in the guest menu, this snapshot only drives the enable checks.
        final Guest guest = ((Guest) getItem());
        ContextMenu addMenu = new ContextMenu();
        // Convert here goes the other way, from template to guest.
        MenuItem addMenuItem = new MenuItem("Convert", IconManagement.getInstance().getGuestIcon("convert_guest"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Target "guest" after the colon reverses the guest menu's
                    // "convert_to:template".
                    task.setAction("convert_to:guest");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Same rule as in the guest menu: stopped and not in a pool.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped) || guest.getPool() != null) {
            addMenuItem.setDisable(true);
        }

        // Clone has no status check, so it is always enabled for a template.
        addMenuItem = new MenuItem("Clone", IconManagement.getInstance().getGuestIcon("clone"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                // MainController receives only the template id.
                MainController.getInstance().cloneGuest(((Guest) getItem()).getId());
            }
        });

        // Copy is also always enabled here, unlike in the guest menu where it needs a stopped
        // guest.
        addMenuItem = new MenuItem("Copy", IconManagement.getInstance().getGuestIcon("copy"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                MainController.getInstance().copyGuest(((Guest) getItem()).getId());
            }
        });

        // Template delete posts the same TaskDeleteGuest as a guest delete, with a
        // template-specific confirmation text.
        addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                // Deferred with Platform.runLater so the confirmation dialog opens after this menu
                // event has been handled.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (AlertController.getInstance().confirmActionDialog("Delete template " + getItem().getId() + " ?")) {

                            try {
                                TaskDeleteGuest task = new TaskDeleteGuest();
                                task.setGuest_id(getItem().getId());
                                task.setRetries("0");
                                task.setRepeat(TaskRepeatPolicy.never);

                                result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                TaskController.getInstance().getSessionTasks().add(result.getMessage());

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

            }
        });

        // A template can be deleted only when stopped.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
            addMenuItem.setDisable(true);
        }

        // Boot submenu identical in behaviour to the guest one.
        Menu bootFrom = new Menu("Boot From...", IconManagement.getInstance().getGuestIcon("boot"));
        addMenuItem = new MenuItem("Hard Disk");
        bootFrom.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Same "boot_from:hd" action as in the guest menu.
                    task.setAction("boot_from:hd");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        addMenuItem = new MenuItem("Cd-Rom");
        bootFrom.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Same "boot_from:cdrom" action.
                    task.setAction("boot_from:cdrom");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        addMenuItem = new MenuItem("Network");
        bootFrom.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Same "boot_from:network" action.
                    task.setAction("boot_from:network");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Boot submenu goes last, as in the other guest menus.
        addMenu.getItems().add(bootFrom);

        return addMenu;

    }

    /**
     * Menu for a clone guest; it matches the normal guest menu except that it has no Copy or
     * Convert items, Migrate comes before Modify, and Modify goes to a clone-specific dialog.
     */
    private ContextMenu getCloneContextMenu() {
        // Snapshot for the enable checks; handlers read getItem() at click time.
        final Guest guest = ((Guest) getItem());
        ContextMenu addMenu = new ContextMenu();
        // Start posts the same "start" action as for a normal guest.
        MenuItem addMenuItem = new MenuItem("Start", IconManagement.getInstance().getGuestIcon("start"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("start");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // As for a normal guest, Start needs a stopped clone that is in a pool.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped) || guest.getPool() == null) {
            addMenuItem.setDisable(true);
        }

        // Shutdown posts "shutdown".
        addMenuItem = new MenuItem("Shutdown", IconManagement.getInstance().getGuestIcon("shutdown"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("shutdown");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Only while running.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Pause posts "pause".
        addMenuItem = new MenuItem("Pause", IconManagement.getInstance().getGuestIcon("pause"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("pause");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Pause also needs a running clone.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Resume posts "resume".
        addMenuItem = new MenuItem("Resume", IconManagement.getInstance().getGuestIcon("resume"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("resume");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Resume only from paused.
        if (!guest.getCurrentStatus().equals(GuestStatus.paused)) {
            addMenuItem.setDisable(true);
        }

        // Suspend posts "suspend".
        addMenuItem = new MenuItem("Suspend", IconManagement.getInstance().getGuestIcon("suspend"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("suspend");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Suspend only while running.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Restore posts "restore".
        addMenuItem = new MenuItem("Restore", IconManagement.getInstance().getGuestIcon("restore"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("restore");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Restore only from suspended.
        if (!guest.getCurrentStatus().equals(GuestStatus.suspended)) {
            addMenuItem.setDisable(true);
        }

        // Labelled Force Shutdown, sends "stop".
        addMenuItem = new MenuItem("Force Shutdown", IconManagement.getInstance().getGuestIcon("stop"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("stop");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Only while running.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Assign Pool opens the same MainController dialog as for a normal guest.
        addMenuItem = new MenuItem("Assign Pool", IconManagement.getInstance().getGuestIcon("assign_pool"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                MainController.getInstance().assignPool((Guest) getItem());
            }
        });

        //Disable if guest is assigned
        if (guest.getPool() != null) {
            // Disabled as soon as the clone has a pool, whatever its status.
            addMenuItem.setDisable(true);
        }

        // Unassign Pool posts "unassign".
        addMenuItem = new MenuItem("Unassign Pool", IconManagement.getInstance().getGuestIcon("unassign_pool"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    task.setAction("unassign");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Needs a stopped clone that is in a pool.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped) || guest.getPool() == null) {
            addMenuItem.setDisable(true);
        }

        // Migrate opens the same migration dialog as for a normal guest.
        addMenuItem = new MenuItem("Migrate", IconManagement.getInstance().getGuestIcon("migrate"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                MainController.getInstance().migrateGuest((Guest) getItem());
            }
        });

        // Migration only while running.
        if (!guest.getCurrentStatus().equals(GuestStatus.running)) {
            addMenuItem.setDisable(true);
        }

        // Modify uses the clone icon and MainController.modifyClone instead of modifyGuest.
        addMenuItem = new MenuItem("Modify", IconManagement.getInstance().getGuestIcon("gc_modified"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                // The current item is passed on as a Guest.
                MainController.getInstance().modifyClone((Guest) getItem());
            }
        });

        // Editing only when stopped.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
            addMenuItem.setDisable(true);
        }

        // Console launch works exactly as in the guest menu.
        addMenuItem = new MenuItem("Open Console", IconManagement.getInstance().getGuestIcon("open_console"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    // Connection details are fetched fresh from the manager when clicked.
                    GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager((Guest) getItem());
                    String host = guestInfo.getCurrent_host_address();
                    Long port = guestInfo.getCurrent_port();
                    String pw = guestInfo.getPassword();

                    // Program is chosen from os.name: Windows, then Mac, then any other system.
                    if (System.getProperty("os.name").contains("Windows")) {
                        String path = System.getProperty("appHome");
                        path += File.separatorChar + "Spice\\spicy.exe";
                        Runtime.getRuntime().exec(new String[]{path, "-h", host, "-p", String.valueOf(port), "-w", pw});
                    } else if (System.getProperty("os.name").contains("Mac")) {
                        Runtime.getRuntime().exec(new String[]{"/Library/seldeNor/spice/bin/spicec", "-h", host, "-p", String.valueOf(port), "-w", pw});
                    } else {
                        Runtime.getRuntime().exec(new String[]{"spicy", "-h", host, "-p", String.valueOf(port), "-w", pw});
                    }
                } catch (IOException ex) {
                    log.error("Error Opening console", ex);
                    AlertController.getInstance().showInfoDialog("Could not open console");
                } catch (SeldenorException ex) {
                    log.error("Error Opening console", ex);
                    AlertController.getInstance().showInfoDialog("Could not open console");
                }

            }
        });

        // Available while running or paused.
        if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.paused)) {
            addMenuItem.setDisable(true);
        }

        // Clone delete posts TaskDeleteGuest, like guest and template deletes.
        addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
        addMenu.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                // Deferred with Platform.runLater before the confirmation dialog opens.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Confirmation names the clone by id; cancelling sends nothing.
                        if (AlertController.getInstance().confirmActionDialog("Delete clone " + getItem().getId() + " ?")) {

                            try {
                                TaskDeleteGuest task = new TaskDeleteGuest();
                                task.setGuest_id(getItem().getId());
                                task.setRetries("0");
                                task.setRepeat(TaskRepeatPolicy.never);

                                result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);

                                TaskController.getInstance().getSessionTasks().add(result.getMessage());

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

            }
        });

        // Deleting a clone needs it to be stopped.
        if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
            addMenuItem.setDisable(true);
        }

        // Same three boot choices as the other guest menus.
        Menu bootFrom = new Menu("Boot From...", IconManagement.getInstance().getGuestIcon("boot"));
        addMenuItem = new MenuItem("Hard Disk");
        bootFrom.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Sends "boot_from:hd".
                    task.setAction("boot_from:hd");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        addMenuItem = new MenuItem("Cd-Rom");
        bootFrom.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Sends "boot_from:cdrom".
                    task.setAction("boot_from:cdrom");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        addMenuItem = new MenuItem("Network");
        bootFrom.getItems().add(addMenuItem);

        addMenuItem.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                try {
                    TaskGuestAction task = new TaskGuestAction();
                    // Sends "boot_from:network".
                    task.setAction("boot_from:network");
                    task.setGuest_id(getItem().getId());
                    task.setRetries("0");
                    task.setRepeat(TaskRepeatPolicy.never);

                    result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                    TaskController.getInstance().getSessionTasks().add(result.getMessage());

                } catch (SeldenorException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                } catch (JsonProcessingException ex) {
                    log.error("Problem creating task", ex);
                    AlertController.getInstance().showInfoDialog("Could not create task");
                }

            }
        });

        // Boot submenu placed last.
        addMenu.getItems().add(bootFrom);

        return addMenu;

    }

    /**
     * Picks the icon for a non-root item by its runtime class, in the same order as updateItem;
     * most keys are built from the item's status, so the icon follows status changes whenever the
     * cell is updated.
     */
    private Node getGraphic(TreeBaseObject item) {
        // Stays null for any item no branch matches, such as grouping nodes, which then show no
        // icon.
        ImageView imageView = null;
        if (item instanceof Guest) {
            Guest guest = (Guest) item;
            // Guest icons depend on guest type; templates have one fixed icon whatever their
            // status.
            switch (guest.getGuest_type()) {
                case normal:
                    // Key is "g_" plus the status's toString(); if that returns "running", the key
                    // is "g_running".
                    imageView = IconManagement.getInstance().getGuestIcon("g_" + guest.getCurrentStatus().toString());
                    break;
                case template:
                    // Fixed key, so a template's icon does not change with its status.
                    imageView = IconManagement.getInstance().getGuestIcon("guest_template");
                    break;
                case clone:
                    // Clones use the "gc_" prefix with the same status text, keeping their icons
                    // apart from normal guests.
                    imageView = IconManagement.getInstance().getGuestIcon("gc_" + guest.getCurrentStatus().toString());
                    break;
                // An unmatched guest type leaves imageView null.
                default:
                    break;
            }
        } else if (item instanceof Host) {
            // Hosts and pools are keyed directly by their status text, with no prefix.
            imageView = IconManagement.getInstance().getHostIcon(((Host) item).getStatus().toString());
        } else if (item instanceof Pool) {
            imageView = IconManagement.getInstance().getPoolIcon(((Pool) item).getStatus().toString());
        } else if (item instanceof ImageStorage) {
            // Image storages always get the same icon.
            imageView = IconManagement.getInstance().getImageStorageIcon("image_storage");
        } else if (item instanceof MediaStorage) {
            // Media storages are keyed by status text.
            imageView = IconManagement.getInstance().getMediaStorageIcon(((MediaStorage) item).getStatus().toString());
        } else if (item instanceof DirectStorage) {
            // Direct storages always get the same icon.
            imageView = IconManagement.getInstance().getDirectStorageIcon("direct_storage");
        } else if (item instanceof Volume) {
            // Volumes are keyed by status text through the volume icon set.
            imageView = IconManagement.getInstance().getVolumeIcon(((Volume) item).getStatus().toString());
        } else if (item instanceof ExternalVolume) {
            // An external volume with status ok gets its own fixed icon; any other status falls
            // back to the shared status icon used for volumes.
            if (((ExternalVolume) item).getStatus().equals(VolumeStatus.ok)) {
                imageView = IconManagement.getInstance().getVolumeIcon("volume_external");
            } else {
                imageView = IconManagement.getInstance().getVolumeIcon(((ExternalVolume) item).getStatus().toString());
            }
        }

        // May be null; updateItem passes the result straight to setGraphic.
        return imageView;
    }

    /**
     * Menu for grouping nodes: each of four structure types offers one "New ..." wizard, and any
     * other type gets an empty menu.
     */
    private ContextMenu getStructureContextMenu(TreeStructureObjectType type) {

        // Returned as it is, with no items, for structure types not listed below.
        ContextMenu addMenu = new ContextMenu();
        // The switch is on the node's TreeStructureObjectType, taken from getType() in updateItem.
        switch (type) {
            // The unassigned-guests group is where a new guest wizard is started.
            case UNASSIGNED_GUESTS:
                MenuItem addMenuItem = new MenuItem("New Guest", IconManagement.getInstance().getGuestIcon("guest"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        // The wizard is started with no argument; the menu passes it nothing about
                        // the node.
                        MainController.getInstance().createGuestWizard();
                    }
                });
                break;
            // The image storages group starts the image storage wizard.
            case IMAGE_STORAGES:
                addMenuItem = new MenuItem("New Image Storage", IconManagement.getInstance().getImageStorageIcon("image_storage"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        MainController.getInstance().createImageStorageWizard();

                    }
                });
                break;
            // The media storages group starts the media storage wizard.
            case MEDIA_STORAGES:
                addMenuItem = new MenuItem("New Media Storage", IconManagement.getInstance().getMediaStorageIcon("media_storage"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        MainController.getInstance().createMediaStorageWizard();
                    }
                });
                ;
                break;
            // The direct storages group starts the direct storage wizard.
            case DIRECT_STORAGES:
                addMenuItem = new MenuItem("New Direct Storage", IconManagement.getInstance().getDirectStorageIcon("direct_storage"));
                addMenu.getItems().add(addMenuItem);

                addMenuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event t) {
                        MainController.getInstance().createDirectStorageWizard();
                    }
                });
                ;
                break;
            // Other structure types keep the empty menu.
            default:
                //nothing to do in a default context menu
        }

        // Returned to updateItem for use as the cell's context menu.
        return addMenu;
    }

}

/*
 * Renders each node of an infrastructure tree as a JavaFX cell and gives it a right-click menu
 * chosen by the node's bean class, its guest type or its folder type. updateItem sets the text to
 * the node id, the icon from getGraphic and the menu from getContextMenu, getStructureContextMenu
 * or one of the four guest builders; the root gets only a fixed icon. Menu actions either open a
 * MainController wizard or fill a task bean, serialise it with the shared mapper, post it to
 * tasks/create on the current manager URL and register the returned task id with TaskController.
 * Which items are greyed is decided from the node's status when the menu is built, so a menu
 * reflects the bean as it was at the last updateItem call. Selecting any non-root node except a
 * manager guest forwards it to the accordion and tab controllers.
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
import es.seldenor.client.enumType.GuestType;
import es.seldenor.client.enumType.HostStatus;
import es.seldenor.client.enumType.PoolStatus;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.enumType.TaskStatus;
import es.seldenor.client.enumType.TreeObjectType;
import es.seldenor.client.enumType.TreeStructureObjectType;
import es.seldenor.client.enumType.VolumeStatus;
import es.seldenor.client.tasks.directstorage.TaskDeleteDStorage;
import es.seldenor.client.tasks.diskimage.TaskDeleteDiskImage;
import es.seldenor.client.tasks.extvolume.TaskDeleteExtVolume;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.seldenor.client.tasks.guest.TaskDeleteGuest;
import es.seldenor.client.tasks.guest.TaskDeleteGuestInfo;
import es.seldenor.client.tasks.guest.TaskGuestAction;
import es.seldenor.client.tasks.host.TaskHostAction;
import es.seldenor.client.tasks.imagestorage.TaskDeleteIStorage;
import es.seldenor.client.tasks.mediastorage.TaskDeleteMStorage;
import es.seldenor.client.tasks.pool.TaskDeletePool;
import es.seldenor.client.tasks.pool.TaskPoolAction;
import es.seldenor.client.tasks.volume.TaskDeleteVolume;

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
 * The TreeView reuses one cell for many nodes over its life, so nothing here may keep node data
 * across updateItem calls except what a menu deliberately captures when it is built.
 */
public class TreeCellImpl extends TreeCell<TreeBaseObject> {

	private final static Logger log = LoggerFactory.getLogger(TreeCellImpl.class);

	/**
	 * Shared by every task handler of this cell, including the background thread that creates disk
	 * image delete tasks, to turn task beans into the JSON body posted to tasks/create;
	 * writeValueAsString is the source of the JsonProcessingException caught everywhere below.
	 */
	ObjectMapper mapper = new ObjectMapper();

	/**
	 * The anonymous subclass keeps the full generic type at run time, so NetClientPost can decode
	 * the tasks/create reply into a TaskResult; the same reference is passed to every create call
	 * in this class.
	 */
	TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {
	};
	/**
	 * Holds the reply of the most recent create call made from this cell. Each handler overwrites
	 * it and reads only its message, the new task id, right after assigning it; the disk delete
	 * loop uses its own local instead.
	 */
	TaskResult result = null;

	/**
	 * Registers the selection listener once per cell. Because the cell is reused, the listener
	 * reads getTreeItem and getItem at the moment of each change instead of capturing a node when
	 * it is created.
	 */
	public TreeCellImpl() {
		super();

		this.selectedProperty().addListener(new ChangeListener<Boolean>() {

			public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {

				// Acts only when the cell becomes selected (t1 true) and its node has a parent, so
				// deselection and selecting the root do nothing. Reading t1 unboxes the Boolean
				// supplied by the selected property.
				if (t1 && getTreeItem().getParent() != null) {
					// A Guest whose guest type is manager is only logged; every other node, guest
					// or not, is passed first to the accordion and then to the tab controller,
					// both with the same item.
					if ((getTreeItem().getValue() instanceof Guest)
							&& (((Guest) getTreeItem().getValue()).getGuest_type().equals(GuestType.manager))) {
						log.info("Manager is an special guest not info available");
					} else {
						AccordionController.getInstance().setMainSelected(getItem());
						TabController.getInstance().showTabs(getItem());
					}
				}
			}
		});
	}

	/**
	 * Called by the TreeView whenever this cell is bound to a node or emptied. The super call must
	 * come first, because it stores the new item and empty flag that getItem, getString and
	 * getTreeItem below depend on.
	 */
	@Override
	public void updateItem(TreeBaseObject item, boolean empty) {
		super.updateItem(item, empty);

		// Reused cells can become empty. Text, graphic and menu are cleared so the values of a
		// previous item are not left showing or acted on.
		if (empty) {
			setText(null);
			setGraphic(null);
			setContextMenu(null);
		} else {
			// getString yields the node id, or an empty string when the item is null.
			setText(getString());
			// Only the root has no parent. Every other node gets an icon from getGraphic and a
			// menu picked by bean class, tested top to bottom, so the first instanceof that
			// matches decides which menu type is built.
			if (getTreeItem().getParent() != null) {
				setGraphic(getGraphic(getItem()));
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
					// si es una clase de tipo treeobject pero no de seldenor es
					// una carpeta
					setContextMenu(getStructureContextMenu(getItem().getType()));
				}
			} else {
				// The root keeps the fixed datacenter icon and shows the id text set above; this
				// branch sets no context menu.
				setGraphic(IconManagement.getInstance().getCommonIcon("datacenter"));
			}
		}
	}

	// ContextMenu segun type
	private ContextMenu getContextMenu(final TreeObjectType objectType) {

		// The deferred confirmations below act on the item this menu was built for, even if the
		// cell shows another item by the time the dialog is answered.
		final TreeBaseObject treeObject = getItem();
		// Starts empty so that a type, or guest type, without a case returns a menu with no items
		// rather than null; the GUEST case replaces it with the menu from the builder for that
		// guest type.
		ContextMenu addMenu = new ContextMenu();
		switch (objectType) {
		case GUEST:
			// Guest menus depend on guest type: normal, template, manager and clone each have
			// their own builder below, and the default leaves the empty menu.
			switch (((Guest) getItem()).getGuest_type()) {
			case normal:
				addMenu = getGuestContextMenu();
				break;
			case template:
				addMenu = getTemplateContextMenu();
				break;
			case manager:
				addMenu = getManagerContextMenu();
				break;
			case clone:
				addMenu = getCloneContextMenu();
				break;
			default:
				break;
			}
			break;
		case HOST:

			// Host menu, in order: Modify, Enable, Disable and Send ShutDown. The last three each
			// post a TaskHostAction holding the host id and one action word.
			MenuItem addMenuItem = new MenuItem("Modify", IconManagement.getInstance().getHostIcon("modify"));
			addMenu.getItems().add(addMenuItem);
			addMenuItem.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					// Modify reads getItem when clicked, so it acts on whatever node the cell
					// holds at that moment, unlike the deferred confirmations, which use
					// treeObject.
					MainController.getInstance().modifyHostWizard((Host) getItem());
				}
			});

			addMenuItem = new MenuItem("Enable", IconManagement.getInstance().getHostIcon("enable"));
			addMenu.getItems().add(addMenuItem);
			addMenuItem.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					try {
						// Every task posted from this class follows the same steps: fill the bean,
						// set retries to the string "0" and repeat to never, serialise with the
						// shared mapper, POST to tasks/create on the current manager URL, and pass
						// the reply message, the new task id, to addSessionTask.
						TaskHostAction task = new TaskHostAction();
						task.setHost_id(getItem().getId());
						task.setAction("enable");
						task.setRetries("0");
						task.setRepeat(TaskRepeatPolicy.never);
						result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
								"tasks/create", mapper.writeValueAsString(task), typeRefResult);

						TaskController.getInstance().addSessionTask(result.getMessage());
					} catch (SeldenorException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					} catch (JsonProcessingException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					}
				}
			});
			// Enable stays clickable only for a host in maintenance or stopped; for example, a
			// host with any other status gets a greyed Enable.
			if (!((Host) getItem()).getStatus().equals(HostStatus.maintenance)
					&& !((Host) getItem()).getStatus().equals(HostStatus.stopped)) {
				addMenuItem.setDisable(true);
			}

			// Disable has no status check and is always enabled; it posts the action word
			// "disable".
			addMenuItem = new MenuItem("Disable", IconManagement.getInstance().getHostIcon("disable"));
			addMenu.getItems().add(addMenuItem);
			addMenuItem.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					try {
						TaskHostAction task = new TaskHostAction();
						task.setHost_id(getItem().getId());
						task.setAction("disable");
						task.setRetries("0");
						task.setRepeat(TaskRepeatPolicy.never);
						result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
								"tasks/create", mapper.writeValueAsString(task), typeRefResult);

						TaskController.getInstance().addSessionTask(result.getMessage());
					} catch (SeldenorException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					} catch (JsonProcessingException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					}
				}
			});

			// Send ShutDown posts the action word "shutdown" for the host id read at click time.
			addMenuItem = new MenuItem("Send ShutDown", IconManagement.getInstance().getHostIcon("shutdown"));
			addMenu.getItems().add(addMenuItem);
			addMenuItem.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					try {
						TaskHostAction task = new TaskHostAction();
						task.setHost_id(getItem().getId());
						task.setAction("shutdown");
						task.setRetries("0");
						task.setRepeat(TaskRepeatPolicy.never);

						result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
								"tasks/create", mapper.writeValueAsString(task), typeRefResult);
						TaskController.getInstance().addSessionTask(result.getMessage());
					} catch (SeldenorException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					} catch (JsonProcessingException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					}
				}
			});

			// Send ShutDown uses the same rule as Enable: it is enabled only when the host is in
			// maintenance or stopped.
			if (!((Host) getItem()).getStatus().equals(HostStatus.maintenance)
					&& !((Host) getItem()).getStatus().equals(HostStatus.stopped)) {
				addMenuItem.setDisable(true);
			}

			break;
		case POOL:
			// Pool menu, in order: Enable, Disable, Modify, Rebalance resources, Delete and New
			// Guest. Enable and Disable post a TaskPoolAction with the pool id and the matching
			// action word.
			MenuItem addMenuItem_p = new MenuItem("Enable", IconManagement.getInstance().getPoolIcon("enable"));
			addMenu.getItems().add(addMenuItem_p);
			addMenuItem_p.setOnAction(new EventHandler() {
				@Override
				public void handle(Event t) {
					try {

						TaskPoolAction task = new TaskPoolAction();

						task.setPool_id(getItem().getId());
						task.setAction("enable");

						task.setRetries("0");
						task.setRepeat(TaskRepeatPolicy.never);

						result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
								"tasks/create", mapper.writeValueAsString(task), typeRefResult);
						TaskController.getInstance().addSessionTask(result.getMessage());
					} catch (SeldenorException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					} catch (JsonProcessingException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					}
				}
			});

			// Enable is clickable only while the pool is inactive, and Disable, below, only while
			// it is not, so exactly one of the two is active; an inactive pool shows Enable active
			// and Disable greyed.
			if (!((Pool) getItem()).getStatus().equals(PoolStatus.inactive)) {
				addMenuItem_p.setDisable(true);
			}

			addMenuItem_p = new MenuItem("Disable", IconManagement.getInstance().getPoolIcon("disable"));
			addMenu.getItems().add(addMenuItem_p);
			addMenuItem_p.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					try {
						TaskPoolAction task = new TaskPoolAction();
						task.setPool_id(getItem().getId());
						task.setAction("disable");
						task.setRetries("0");
						task.setRepeat(TaskRepeatPolicy.never);

						result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
								"tasks/create", mapper.writeValueAsString(task), typeRefResult);

						TaskController.getInstance().addSessionTask(result.getMessage());
					} catch (SeldenorException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					} catch (JsonProcessingException ex) {
						log.error("Problem creating task", ex);
						AlertController.getInstance().showInfoDialog("Could not create task");
					}
				}
			});

			if (((Pool) getItem()).getStatus().equals(PoolStatus.inactive)) {
				addMenuItem_p.setDisable(true);
			}

			// Modify has no status check and opens the pool wizard for the item held at click
			// time.
			addMenuItem_p = new MenuItem("Modify", IconManagement.getInstance().getPoolIcon("modify"));
			addMenu.getItems().add(addMenuItem_p);
			addMenuItem_p.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					MainController.getInstance().modifyPoolWizard((Pool) getItem());
				}
			});

			// Rebalance posts a pool action "rebalance" only after the user confirms; declining
			// the dialog sends nothing and leaves result unchanged.
			addMenuItem_p = new MenuItem("Rebalance resources", IconManagement.getInstance().getPoolIcon("pool_rebalance"));
			addMenu.getItems().add(addMenuItem_p);
			addMenuItem_p.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {

					// runLater defers the confirmation to a later turn of the FX thread, after
					// this menu action event has returned; the deferred code reads the captured
					// treeObject, not getItem.
					Platform.runLater(new Runnable() {
						public void run() {
							if (AlertController.getInstance().confirmActionDialog(
									"Rebalance pool resources? This may cause guest migration/shutdown")) {

								try {

									TaskPoolAction task = new TaskPoolAction();
									task.setAction("rebalance");
									task.setPool_id(treeObject.getId());
									task.setRetries("0");
									task.setRepeat(TaskRepeatPolicy.never);
									result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
											"tasks/create", mapper.writeValueAsString(task), typeRefResult);

									TaskController.getInstance().addSessionTask(result.getMessage());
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
			// Delete posts a TaskDeletePool carrying only the pool id, after a prompt that names
			// that id.
			addMenuItem_p = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
			addMenu.getItems().add(addMenuItem_p);
			addMenuItem_p.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					Platform.runLater(new Runnable() {

						public void run() {
							if (AlertController.getInstance().confirmActionDialog("Delete pool " + treeObject.getId() + " ?")) {
								try {
									TaskDeletePool task = new TaskDeletePool();
									task.setPool_id(treeObject.getId());
									task.setRetries("0");
									task.setRepeat(TaskRepeatPolicy.never);
									result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
											"tasks/create", mapper.writeValueAsString(task), typeRefResult);

									TaskController.getInstance().addSessionTask(result.getMessage());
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
			// New Guest starts the guest wizard with this pool's id; the unassigned guests folder
			// menu calls the wizard with no argument instead.
			addMenuItem_p = new MenuItem("New Guest", IconManagement.getInstance().getGuestIcon("guest"));
			addMenu.getItems().add(addMenuItem_p);
			addMenuItem_p.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					MainController.getInstance().createGuestWizard(getItem().getId());
				}
			});
			break;
		case IMAGE_STORAGE:
			// Image storage menu: two wizards receive the ImageStorage itself, one for a regular
			// volume and one for an external volume, followed by a confirmed delete.
			MenuItem addMenuItem_is = new MenuItem("New Volume", IconManagement.getInstance().getVolumeIcon("volume"));
			addMenu.getItems().add(addMenuItem_is);
			addMenuItem_is.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					MainController.getInstance().createVolumeWizard((ImageStorage) getItem());
				}
			});

			addMenuItem_is = new MenuItem("New External Volume", IconManagement.getInstance().getVolumeIcon("volume_external"));
			addMenu.getItems().add(addMenuItem_is);
			addMenuItem_is.setOnAction(new EventHandler() {
				@Override
				public void handle(Event t) {
					MainController.getInstance().createExtVolumeWizard((ImageStorage) getItem());
				}
			});

			addMenuItem_is = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
			addMenu.getItems().add(addMenuItem_is);
			addMenuItem_is.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					Platform.runLater(new Runnable() {

						public void run() {
							// The prompt names the storage by id, and the TaskDeleteIStorage
							// carries only that id.
							if (AlertController.getInstance().confirmActionDialog("Delete image storage " + treeObject.getId() + " ?")) {
								try {
									TaskDeleteIStorage task = new TaskDeleteIStorage();
									task.setImage_storage_id(treeObject.getId());
									task.setRetries("0");
									task.setRepeat(TaskRepeatPolicy.never);
									result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
											"tasks/create", mapper.writeValueAsString(task), typeRefResult);

									TaskController.getInstance().addSessionTask(result.getMessage());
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
		case MEDIA_STORAGE:
			// Media storage has a single confirmed Delete, posting a TaskDeleteMStorage with the
			// storage id.
			MenuItem addMenuItem_ms = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
			addMenu.getItems().add(addMenuItem_ms);
			addMenuItem_ms.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					Platform.runLater(new Runnable() {

						public void run() {
							if (AlertController.getInstance().confirmActionDialog("Delete media storage " + treeObject.getId() + " ?")) {
								try {
									TaskDeleteMStorage task = new TaskDeleteMStorage();
									task.setMedia_storage_id(treeObject.getId());
									task.setRetries("0");
									task.setRepeat(TaskRepeatPolicy.never);
									result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
											"tasks/create", mapper.writeValueAsString(task), typeRefResult);
									TaskController.getInstance().addSessionTask(result.getMessage());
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
		case DIRECT_STORAGE:
			// Direct storage likewise has only a confirmed Delete, posting a TaskDeleteDStorage
			// with the storage id.
			MenuItem addMenuItem_ds = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
			addMenu.getItems().add(addMenuItem_ds);
			addMenuItem_ds.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {

					Platform.runLater(new Runnable() {

						public void run() {
							if (AlertController.getInstance().confirmActionDialog("Delete direct storage " + treeObject.getId() + " ?")) {
								try {
									TaskDeleteDStorage task = new TaskDeleteDStorage();
									task.setDirect_storage_id(treeObject.getId());
									task.setRetries("0");
									task.setRepeat(TaskRepeatPolicy.never);
									result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
											"tasks/create", mapper.writeValueAsString(task), typeRefResult);
									TaskController.getInstance().addSessionTask(result.getMessage());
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
		case VOLUME:
			// Volume menu: New Disk Image passes the item as a BaseVolume to the disk image
			// wizard, the same call the external volume menu makes; Delete follows.
			MenuItem addMenuItem_d = new MenuItem("New Disk Image", IconManagement.getInstance().getDiskImageIcon("disk_image"));
			addMenu.getItems().add(addMenuItem_d);
			addMenuItem_d.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					MainController.getInstance().createDiskImageWizard((BaseVolume) getItem());
				}
			});

			addMenuItem_d = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
			addMenu.getItems().add(addMenuItem_d);
			addMenuItem_d.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					Platform.runLater(new Runnable() {
						public void run() {
							if (AlertController.getInstance().confirmActionDialog("Delete volume " + treeObject.getId() + " ?")) {
								try {
									TaskDeleteVolume task = new TaskDeleteVolume();
									task.setVolume_id(treeObject.getId());
									// A volume delete also needs the id of the image storage that
									// holds the volume, read from the captured object; the cast
									// matches because this case is reached only when updateItem
									// matched a Volume.
									task.setImage_storage_id(((Volume) treeObject).getImage_storage_id());
									task.setRetries("0");
									task.setRepeat(TaskRepeatPolicy.never);
									result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
											"tasks/create", mapper.writeValueAsString(task), typeRefResult);

									TaskController.getInstance().addSessionTask(result.getMessage());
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
		case EXTERNAL_VOLUME:

			// External volumes share the disk image wizard with volumes but are deleted through a
			// TaskDeleteExtVolume.
			MenuItem addMenuItem_d_ext = new MenuItem("New Disk Image", IconManagement.getInstance().getDiskImageIcon("disk_image"));
			addMenu.getItems().add(addMenuItem_d_ext);
			addMenuItem_d_ext.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					MainController.getInstance().createDiskImageWizard((BaseVolume) getItem());
				}
			});

			addMenuItem_d_ext = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
			addMenu.getItems().add(addMenuItem_d_ext);
			addMenuItem_d_ext.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					Platform.runLater(new Runnable() {
						public void run() {

							if (AlertController.getInstance().confirmActionDialog("Delete volume " + treeObject.getId() + " ?")) {

								try {
									TaskDeleteExtVolume task = new TaskDeleteExtVolume();
									task.setVolume_id(treeObject.getId());
									// The image storage id comes from the captured ExternalVolume
									// and is sent with the volume id; the prompt text is the same
									// as for a plain volume.
									task.setImage_storage_id(((ExternalVolume) treeObject).getImage_storage_id());
									task.setRetries("0");
									task.setRepeat(TaskRepeatPolicy.never);
									result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
											"tasks/create", mapper.writeValueAsString(task), typeRefResult);
									TaskController.getInstance().addSessionTask(result.getMessage());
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
		default:
			break;
		}
		// For GUEST this is the builder's menu; for every other type it is the menu created at the
		// top, holding whatever items its case added.
		return addMenu;
	}

	/**
	 * Supplies the cell text: the item id, or "" when no item is bound.
	 */
	private String getString() {
		return getItem() == null ? "" : getItem().getId();
	}

	private ContextMenu getGuestContextMenu() {

		// Captured once when the menu is built. The enabled and disabled state of every item below
		// reflects the guest status at that moment, while the action handlers read getItem() again
		// when clicked, except the deferred confirmations, which use this guest.
		final Guest guest = (Guest) getItem();

		// Builds the full menu of a normal guest. Each item is added first and then greyed
		// according to the captured guest's current status and pool, in this order: start items,
		// power items, Force Shutdown, edit items, pool items, Migrate, Open Console, Delete and
		// the boot submenu.
		ContextMenu addMenu = new ContextMenu();
		// Start and Start once post the actions "start" and "startonce" for the guest id read at
		// click time.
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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}

			}
		});

		// Starting needs a stopped guest that belongs to a pool; for example, a stopped guest with
		// a null pool sees both start items greyed, and so does a paused guest that has a pool.
		if (!(guest.getCurrentStatus().equals(GuestStatus.stopped) && guest.getPool() != null)) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Start once", IconManagement.getInstance().getGuestIcon("start_once"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				try {

					TaskGuestAction task = new TaskGuestAction();
					task.setAction("startonce");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		if (!(guest.getCurrentStatus().equals(GuestStatus.stopped) && guest.getPool() != null)) {
			addMenuItem.setDisable(true);
		}

		// Send Shutdown, Pause and Suspend post their own action words and are enabled only while
		// the current status is running or running_once.
		addMenuItem = new MenuItem("Send Shutdown", IconManagement.getInstance().getGuestIcon("shutdown"));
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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		// For example, a guest whose current status is paused or suspended sees Send Shutdown
		// greyed.
		if (!(guest.getCurrentStatus().equals(GuestStatus.running) || guest.getCurrentStatus().equals(GuestStatus.running_once))) {
			addMenuItem.setDisable(true);
		}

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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		if (!(guest.getCurrentStatus().equals(GuestStatus.running) || guest.getCurrentStatus().equals(GuestStatus.running_once))) {
			addMenuItem.setDisable(true);
		}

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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		// Resume is enabled only for a paused guest, and Restore below only for a suspended one,
		// so at most one of the two is clickable.
		if (!guest.getCurrentStatus().equals(GuestStatus.paused)) {
			addMenuItem.setDisable(true);
		}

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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}

			}
		});
		if (!(guest.getCurrentStatus().equals(GuestStatus.running) || guest.getCurrentStatus().equals(GuestStatus.running_once))) {
			addMenuItem.setDisable(true);
		}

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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		if (!guest.getCurrentStatus().equals(GuestStatus.suspended)) {
			addMenuItem.setDisable(true);
		}

		// Force Shutdown has no status check. It posts the action "stop" only after a confirmation
		// warning that state is lost, and uses the captured guest's id, not getItem.
		addMenuItem = new MenuItem("Force Shutdown", IconManagement.getInstance().getGuestIcon("stop"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {

				Platform.runLater(new Runnable() {
					public void run() {

						if (AlertController.getInstance()
								.confirmActionDialog("Force shutdown to " + guest.getId() + " ?\nCurrent guest state will be lost")) {
							try {
								TaskGuestAction task = new TaskGuestAction();
								task.setAction("stop");
								task.setGuest_id(guest.getId());
								task.setRetries("0");
								task.setRepeat(TaskRepeatPolicy.never);
								result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
										"tasks/create", mapper.writeValueAsString(task), typeRefResult);
								TaskController.getInstance().addSessionTask(result.getMessage());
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

		// Modify, Copy and Convert require a stopped guest; Insert Tools, Change media and Migrate
		// require running or running_once. Each wizard receives the item held at click time.
		addMenuItem = new MenuItem("Modify", IconManagement.getInstance().getGuestIcon("g_modified"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().modifyGuest((Guest) getItem());
			}
		});

		if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Insert Tools", IconManagement.getInstance().getGuestIcon("insert_tools"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().insertGuestTools((Guest) getItem());
			}
		});

		// A paused guest, for example, sees Insert Tools greyed even though its console stays
		// available.
		if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Change media", IconManagement.getInstance().getGuestIcon("change_iso"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().changeGuestIso((Guest) getItem());
			}
		});

		if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Copy", IconManagement.getInstance().getGuestIcon("copy"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().copyGuest((Guest) getItem());
			}
		});

		if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
			addMenuItem.setDisable(true);
		}

		// Convert posts the action "convert_to:template"; the template menu's Convert posts
		// "convert_to:guest".
		addMenuItem = new MenuItem("Convert", IconManagement.getInstance().getGuestIcon("convert_template"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				try {
					TaskGuestAction task = new TaskGuestAction();
					task.setAction("convert_to:template");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}

			}
		});
		if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
			addMenuItem.setDisable(true);
		}

		// Assign Pool opens a wizard for the guest, while Unassign Pool, below, posts the action
		// "unassign" directly, with no confirmation.
		addMenuItem = new MenuItem("Assign Pool", IconManagement.getInstance().getGuestIcon("assign_pool"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().assignPool((Guest) getItem());
			}
		});

		// Only a guest without pool (shown under "Unassigned Guest") can be assigned.
		if (guest.getPool() != null) {
			addMenuItem.setDisable(true);
		}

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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}

			}
		});
		// Unassign needs a stopped guest that currently has a pool.
		if (!guest.getCurrentStatus().equals(GuestStatus.stopped) || guest.getPool() == null) {
			addMenuItem.setDisable(true);
		}

		// Migrate opens a wizard with the guest held at click time; the manager menu uses
		// migrateManager instead.
		addMenuItem = new MenuItem("Migrate", IconManagement.getInstance().getGuestIcon("migrate"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().migrateGuest((Guest) getItem());
			}
		});

		if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
			addMenuItem.setDisable(true);
		}

		// Open Console asks the manager for fresh guest info when clicked, then launches an
		// external viewer with its host address, port and password.
		addMenuItem = new MenuItem("Open Console", IconManagement.getInstance().getGuestIcon("open_console"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				try {
					// A SeldenorException from this lookup or an IOException from exec shows one
					// info dialog, and in that case no viewer runs.
					GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager((Guest) getItem());
					String host = guestInfo.getCurrent_host_address();
					Long port = guestInfo.getSpice_port();
					String pw = guestInfo.getPassword();
					String[] cmd;
					// The executable depends on os.name: on Windows its path is read from the
					// system property spicy, on Mac a fixed install path is used, and elsewhere
					// the bare name spicy is looked up by the operating system. String.valueOf
					// turns a null value into the text null.
					if (System.getProperty("os.name").contains("Windows")) {
						cmd = new String[] { String.valueOf(System.getProperty("spicy")), "-h", String.valueOf(host), "-p",
								String.valueOf(port), "-w", String.valueOf(pw) };
					} else if (System.getProperty("os.name").contains("Mac")) {
						cmd = new String[] { "/Library/seldeNor/spice/bin/spicec", "-h", String.valueOf(host), "-p",
								String.valueOf(port), "-w", String.valueOf(pw) };
					} else {
						cmd = new String[] { "spicy", "-h", String.valueOf(host), "-p", String.valueOf(port), "-w",
								String.valueOf(pw) };
					}
					// exec starts the viewer and returns at once; the process is neither waited on
					// nor read.
					Runtime.getRuntime().exec(cmd);
				} catch (IOException ex) {
					log.error("Error Opening console", ex);
					AlertController.getInstance().showInfoDialog("Could not open console");
				} catch (SeldenorException ex) {
					log.error("Error Opening console", ex);
					AlertController.getInstance().showInfoDialog("Could not open console");
				}
			}
		});

		// Console is enabled for running, running_once or paused; for example, a suspended or
		// stopped guest sees it greyed.
		if (!(guest.getCurrentStatus().equals(GuestStatus.running) || guest.getCurrentStatus().equals(GuestStatus.running_once))
				&& !guest.getCurrentStatus().equals(GuestStatus.paused)) {
			addMenuItem.setDisable(true);
		}

		// Delete is a two-step confirmation on the FX thread: the first dialog decides whether the
		// guest is deleted, the second whether its disk images go too.
		addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {

				Platform.runLater(new Runnable() {
					public void run() {
						GuestInfo guestInfo = null;
						Boolean deleteImage = false;
						if (AlertController.getInstance().confirmActionDialog("Delete guest " + guest.getId() + " ?")) {
							// Image deletion needs the guest's disk list, so guest info is fetched
							// now, before the guest is deleted on the manager; if that fetch
							// fails, only the guest is deleted.
							if (AlertController.getInstance().confirmActionDialog("Delete disk images associated to " + guest.getId() + " ?")) {
								deleteImage = true;
								try {
									guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(guest);
								} catch (SeldenorException ex) {
									deleteImage = false;
									log.error("Could not get guest info, not possible to delete images", ex);
								}

							}
							try {
								TaskDeleteGuest task = new TaskDeleteGuest();
								task.setGuest_id(guest.getId());
								task.setRetries("0");
								task.setRepeat(TaskRepeatPolicy.never);
								result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
										"tasks/create", mapper.writeValueAsString(task), typeRefResult);
								// The id returned for the guest delete is kept, because the image
								// cleanup below polls that same task.
								String taskId = result.getMessage();
								TaskController.getInstance().addSessionTask(taskId);

								if (deleteImage) {
									final TypeReference<TaskDeleteGuestInfo> typeRef = new TypeReference<TaskDeleteGuestInfo>() {
									};
									// Copies into final locals so the background runnable can read
									// them after this method returns.
									final String deleteTaskId = taskId;
									final GuestInfo deleteGuestInfo = guestInfo;
									// The wait runs on its own thread so the FX thread stays free.
									Thread waitThread = new Thread(new Runnable() {
										public void run() {
											Boolean taskFinish = false;
											try {
												// wait for the guest deletion to complete before removing its disk images
												while (!taskFinish) {
													// Each pass, a second after the last, asks the manager for
													// the delete task's current state. The loop ends only when that state is
													// completed; a SeldenorException from the query leaves
													// it through the catch below, and no disk delete tasks
													// are created then.
													TaskDeleteGuestInfo taskDelete = (TaskDeleteGuestInfo) TaskController.getInstance()
															.getTaskFromManager(deleteTaskId, typeRef);
													if (taskDelete.getState().equals(TaskStatus.completed)) {
														taskFinish = true;
														// One TaskDeleteDiskImage is sent per disk in the
														// guest's disk list, carrying that disk's own image,
														// storage and volume ids. An empty disk list creates
														// no tasks. Each new task id is added to the
														// session.
														for (TaskCreateGuest.Disk disk : deleteGuestInfo.getDisk_list()) {
															// Each new disk delete task is posted from the
															// background thread, while addSessionTask is handed
															// to the FX thread through runLater because this
															// code runs off it.
															TaskDeleteDiskImage taskDeleteDisk = new TaskDeleteDiskImage();
															taskDeleteDisk.setImage_id(disk.getImage_id());
															taskDeleteDisk.setRetries("0");
															taskDeleteDisk.setRepeat(TaskRepeatPolicy.never);
															taskDeleteDisk.setImage_storage_id(disk.getImage_storage_id());
															taskDeleteDisk.setVolume_id(disk.getVolume_id());

															// A local reply is used here, so this thread never
															// writes the shared result field.
															TaskResult diskResult = (TaskResult) NetClientPost.callUrlResult(
																	ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
																	mapper.writeValueAsString(taskDeleteDisk), typeRefResult);
															final String newTaskId = diskResult.getMessage();
															Platform.runLater(new Runnable() {
																public void run() {
																	TaskController.getInstance().addSessionTask(newTaskId);
																}
															});
														}
													} else {
														// Waits one second between polls while the guest
														// delete task has not reached completed.
														Thread.sleep(1000);
													}
												}
											} catch (SeldenorException ex) {
												log.error("Problem getting task", ex);
												// Dialogs raised from this thread are also posted
												// through runLater so they open on the FX thread.
												Platform.runLater(new Runnable() {
													public void run() {
														AlertController.getInstance().showInfoDialog("Could not get task info");
													}
												});
											} catch (JsonProcessingException ex) {
												log.error("Problem creating task", ex);
												Platform.runLater(new Runnable() {
													public void run() {
														AlertController.getInstance().showInfoDialog("Could not create task");
													}
												});
											} catch (InterruptedException ex) {
												// An interrupt during the sleep restores the
												// interrupt flag and ends the wait; no disk tasks
												// are created then.
												Thread.currentThread().interrupt();
											}
										}
									});
									// Daemon, so a thread still polling does not keep the JVM
									// alive when the application exits.
									waitThread.setDaemon(true);
									waitThread.start();

								}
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
		// Delete needs a stopped guest; any other current status greys it.
		if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
			addMenuItem.setDisable(true);
		}

		// BOOT FROM SECTION
		Menu bootFrom = new Menu("Boot From ...", IconManagement.getInstance().getGuestIcon("boot"));
		// The boot submenu posts "boot_from:" actions with hd, cdrom or network, has no status
		// checks and is appended after every other item.
		addMenuItem = new MenuItem("Hard Disk");
		bootFrom.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				try {
					TaskGuestAction task = new TaskGuestAction();
					task.setAction("boot_from:hd");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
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
					task.setAction("boot_from:cdrom");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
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
					task.setAction("boot_from:network");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		addMenu.getItems().add(bootFrom);
		return addMenu;
	}

	/**
	 * The manager guest gets only Migrate, routed to migrateManager rather than migrateGuest, with
	 * no status check.
	 */
	private ContextMenu getManagerContextMenu() {

		final Guest guest = (Guest) getItem();

		ContextMenu addMenu = new ContextMenu();

		MenuItem addMenuItem = new MenuItem("Migrate", IconManagement.getInstance().getGuestIcon("migrate"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().migrateManager((Guest) getItem());
			}
		});

		return addMenu;
	}

	private ContextMenu getTemplateContextMenu() {

		final Guest guest = (Guest) getItem();

		ContextMenu addMenu = new ContextMenu();

		// Template menu: Convert back to a normal guest and Delete require stopped; Clone and Copy
		// are always enabled; Boot From is the same submenu as for normal guests.
		MenuItem addMenuItem = new MenuItem("Convert", IconManagement.getInstance().getGuestIcon("convert_guest"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				try {
					TaskGuestAction task = new TaskGuestAction();
					task.setAction("convert_to:guest");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Clone", IconManagement.getInstance().getGuestIcon("clone"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				// Clone opens a wizard with the template held at click time; it has no status
				// check.
				MainController.getInstance().cloneGuest((Guest) getItem());
			}
		});

		addMenuItem = new MenuItem("Copy", IconManagement.getInstance().getGuestIcon("copy"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().copyGuest((Guest) getItem());
			}
		});

		addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				Platform.runLater(new Runnable() {
					public void run() {
						// Template delete has a single confirmation, uses the captured guest's id
						// and never offers to delete disk images.
						if (AlertController.getInstance().confirmActionDialog("Delete template " + guest.getId() + " ?")) {
							try {
								TaskDeleteGuest task = new TaskDeleteGuest();
								task.setGuest_id(guest.getId());
								task.setRetries("0");
								task.setRepeat(TaskRepeatPolicy.never);
								result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
										"tasks/create", mapper.writeValueAsString(task), typeRefResult);
								TaskController.getInstance().addSessionTask(result.getMessage());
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
		if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
			addMenuItem.setDisable(true);
		}

		// The template's boot submenu carries no status checks, like the normal guest's.
		Menu bootFrom = new Menu("Boot From...", IconManagement.getInstance().getGuestIcon("boot"));
		addMenuItem = new MenuItem("Hard Disk");
		bootFrom.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				try {
					TaskGuestAction task = new TaskGuestAction();
					task.setAction("boot_from:hd");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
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
					task.setAction("boot_from:cdrom");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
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
					task.setAction("boot_from:network");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		addMenu.getItems().add(bootFrom);
		return addMenu;
	}

	private ContextMenu getCloneContextMenu() {

		final Guest guest = (Guest) getItem();

		ContextMenu addMenu = new ContextMenu();
		// Clone menu: it keeps the normal guest's start, power, pool, migrate, tools, media and
		// console rules, has no Copy or Convert, edits through modifyClone and deletes with a
		// single confirmation.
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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		// Same start rule as a normal guest: stopped and assigned to a pool.
		if (!(guest.getCurrentStatus().equals(GuestStatus.stopped) && guest.getPool() != null)) {
			addMenuItem.setDisable(true);
		}
		addMenuItem = new MenuItem("Start once", IconManagement.getInstance().getGuestIcon("start_once"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				try {
					TaskGuestAction task = new TaskGuestAction();
					task.setAction("startonce");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});

		if (!(guest.getCurrentStatus().equals(GuestStatus.stopped) && guest.getPool() != null)) {
			addMenuItem.setDisable(true);
		}
		addMenuItem = new MenuItem("Send Shutdown", IconManagement.getInstance().getGuestIcon("shutdown"));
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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		// Send Shutdown, Pause and Suspend again need running or running_once.
		if (!(guest.getCurrentStatus().equals(GuestStatus.running) || guest.getCurrentStatus().equals(GuestStatus.running_once))) {
			addMenuItem.setDisable(true);
		}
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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		if (!(guest.getCurrentStatus().equals(GuestStatus.running) || guest.getCurrentStatus().equals(GuestStatus.running_once))) {
			addMenuItem.setDisable(true);
		}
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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		// Resume requires paused, and Restore below requires suspended.
		if (!(guest.getCurrentStatus().equals(GuestStatus.paused))) {
			addMenuItem.setDisable(true);
		}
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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		if (!(guest.getCurrentStatus().equals(GuestStatus.running) || guest.getCurrentStatus().equals(GuestStatus.running_once))) {
			addMenuItem.setDisable(true);
		}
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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		if (!guest.getCurrentStatus().equals(GuestStatus.suspended)) {
			addMenuItem.setDisable(true);
		}
		// Force Shutdown reads the id from the captured guest inside the deferred runnable and has
		// no status check.
		addMenuItem = new MenuItem("Force Shutdown", IconManagement.getInstance().getGuestIcon("stop"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				Platform.runLater(new Runnable() {
					public void run() {
						if (AlertController.getInstance()
								.confirmActionDialog("Force shutdown to " + guest.getId() + " ?\nCurrent guest state will be lost")) {
							try {
								TaskGuestAction task = new TaskGuestAction();
								task.setAction("stop");
								task.setGuest_id(guest.getId());
								task.setRetries("0");
								task.setRepeat(TaskRepeatPolicy.never);
								result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
										"tasks/create", mapper.writeValueAsString(task), typeRefResult);
								TaskController.getInstance().addSessionTask(result.getMessage());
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

		addMenuItem = new MenuItem("Assign Pool", IconManagement.getInstance().getGuestIcon("assign_pool"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().assignPool((Guest) getItem());
			}
		});

		// Only a guest without pool (shown under "Unassigned Guest") can be assigned.
		if (guest.getPool() != null) {
			addMenuItem.setDisable(true);
		}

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
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}

			}
		});
		// For example, a stopped clone with no pool, or a running clone in a pool, sees Unassign
		// Pool greyed.
		if (!guest.getCurrentStatus().equals(GuestStatus.stopped) || guest.getPool() == null) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Migrate", IconManagement.getInstance().getGuestIcon("migrate"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().migrateGuest((Guest) getItem());
			}
		});

		if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
			addMenuItem.setDisable(true);
		}

		// Clone modification goes to modifyClone and uses an icon from the gc_ family.
		addMenuItem = new MenuItem("Modify", IconManagement.getInstance().getGuestIcon("gc_modified"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().modifyClone((Guest) getItem());
			}
		});

		if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Insert Tools", IconManagement.getInstance().getGuestIcon("insert_tools"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().insertGuestTools((Guest) getItem());
			}
		});

		if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Change media", IconManagement.getInstance().getGuestIcon("change_iso"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				MainController.getInstance().changeGuestIso((Guest) getItem());
			}
		});

		if (!guest.getCurrentStatus().equals(GuestStatus.running) && !guest.getCurrentStatus().equals(GuestStatus.running_once)) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Open Console", IconManagement.getInstance().getGuestIcon("open_console"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				try {
					// Same console launch as for normal guests: fresh guest info, then an external
					// viewer chosen by os.name.
					GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager((Guest) getItem());
					String host = guestInfo.getCurrent_host_address();
					Long port = guestInfo.getSpice_port();
					String pw = guestInfo.getPassword();
					String[] cmd;
					if (System.getProperty("os.name").contains("Windows")) {
						cmd = new String[] { String.valueOf(System.getProperty("spicy")), "-h", String.valueOf(host), "-p",
								String.valueOf(port), "-w", String.valueOf(pw) };
					} else if (System.getProperty("os.name").contains("Mac")) {
						cmd = new String[] { "/Library/seldeNor/spice/bin/spicec", "-h", String.valueOf(host), "-p",
								String.valueOf(port), "-w", String.valueOf(pw) };
					} else {
						cmd = new String[] { "spicy", "-h", String.valueOf(host), "-p", String.valueOf(port), "-w",
								String.valueOf(pw) };
					}
					Runtime.getRuntime().exec(cmd);
				} catch (IOException ex) {
					log.error("Error Opening console", ex);
					AlertController.getInstance().showInfoDialog("Could not open console");
				} catch (SeldenorException ex) {
					log.error("Error Opening console", ex);
					AlertController.getInstance().showInfoDialog("Could not open console");
				}
			}
		});
		// Enabled for running, running_once or paused, as in the normal guest menu.
		if (!(guest.getCurrentStatus().equals(GuestStatus.running) || guest.getCurrentStatus().equals(GuestStatus.running_once))
				&& !guest.getCurrentStatus().equals(GuestStatus.paused)) {
			addMenuItem.setDisable(true);
		}

		addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
		addMenu.getItems().add(addMenuItem);
		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				Platform.runLater(new Runnable() {
					public void run() {
						// Clone delete posts a TaskDeleteGuest with no disk image step and no
						// second dialog.
						if (AlertController.getInstance().confirmActionDialog("Delete clone " + guest.getId() + " ?")) {
							try {
								TaskDeleteGuest task = new TaskDeleteGuest();
								task.setGuest_id(guest.getId());
								task.setRetries("0");
								task.setRepeat(TaskRepeatPolicy.never);
								result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(),
										"tasks/create", mapper.writeValueAsString(task), typeRefResult);
								TaskController.getInstance().addSessionTask(result.getMessage());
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
		if (!guest.getCurrentStatus().equals(GuestStatus.stopped)) {
			addMenuItem.setDisable(true);
		}

		// The clone's boot submenu matches the normal guest's: three items with no status checks,
		// appended last.
		Menu bootFrom = new Menu("Boot From...", IconManagement.getInstance().getGuestIcon("boot"));
		addMenuItem = new MenuItem("Hard Disk");
		bootFrom.getItems().add(addMenuItem);

		addMenuItem.setOnAction(new EventHandler() {

			@Override
			public void handle(Event t) {
				try {
					TaskGuestAction task = new TaskGuestAction();
					task.setAction("boot_from:hd");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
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
					task.setAction("boot_from:cdrom");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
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
					task.setAction("boot_from:network");
					task.setGuest_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);
					result = (TaskResult) NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create",
							mapper.writeValueAsString(task), typeRefResult);
					TaskController.getInstance().addSessionTask(result.getMessage());
				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});
		addMenu.getItems().add(bootFrom);
		return addMenu;
	}

	// Iconos segun instancia de los objectos
	private Node getGraphic(TreeBaseObject item) {

		// Returns null when nothing matches, for example a guest type without a case, and
		// updateItem then shows no icon.
		ImageView imageView = null;
		if (item instanceof Guest) {
			Guest guest = (Guest) item;
			switch (guest.getGuest_type()) {
			case normal:
				// For a running guest the icon key uses the desired status, for example current
				// running with desired paused gives g_paused; any other current status is used as
				// it is, so stopped gives g_stopped.
				if (guest.getCurrentStatus().equals(GuestStatus.running)) {
					imageView = IconManagement.getInstance().getGuestIcon("g_" + guest.getDesiredStatus().toString());
				} else {
					imageView = IconManagement.getInstance().getGuestIcon("g_" + guest.getCurrentStatus().toString());
				}
				break;
			case template:
				imageView = IconManagement.getInstance().getGuestIcon("guest_template");
				break;
			case manager:
				imageView = IconManagement.getInstance().getGuestIcon("guest");
				break;
			case clone:
				// Clones follow the same rule with the gc_ prefix, for example gc_stopped.
				if (guest.getCurrentStatus().equals(GuestStatus.running)) {
					imageView = IconManagement.getInstance().getGuestIcon("gc_" + guest.getDesiredStatus().toString());
				} else {
					imageView = IconManagement.getInstance().getGuestIcon("gc_" + guest.getCurrentStatus().toString());
				}
				break;
			default:
				break;
			}
		} else if (item instanceof Host) {
			// Host, pool, media storage and volume icons are looked up by the toString of their
			// status enum.
			imageView = IconManagement.getInstance().getHostIcon(((Host) item).getStatus().toString());
		} else if (item instanceof Pool) {
			imageView = IconManagement.getInstance().getPoolIcon(((Pool) item).getStatus().toString());
		} else if (item instanceof ImageStorage) {
			imageView = IconManagement.getInstance().getImageStorageIcon("image_storage");
		} else if (item instanceof MediaStorage) {
			imageView = IconManagement.getInstance().getMediaStorageIcon(((MediaStorage) item).getStatus().toString());
		} else if (item instanceof DirectStorage) {
			imageView = IconManagement.getInstance().getDirectStorageIcon("direct_storage");
		} else if (item instanceof Volume) {
			imageView = IconManagement.getInstance().getVolumeIcon(((Volume) item).getStatus().toString());
		} else if (item instanceof ExternalVolume) {
			// An external volume with status ok shows the generic external volume icon; any other
			// status uses its name as the key.
			if (((ExternalVolume) item).getStatus().equals(VolumeStatus.ok)) {
				imageView = IconManagement.getInstance().getVolumeIcon("volume_external");
			} else {
				imageView = IconManagement.getInstance().getVolumeIcon(((ExternalVolume) item).getStatus().toString());
			}

		}
		return imageView;
	}

	// Ctx Menu segun type estructural
	private ContextMenu getStructureContextMenu(TreeStructureObjectType type) {
		// Each folder menu holds one creation item that opens the matching wizard with no
		// argument; a folder type without a case returns an empty menu.
		ContextMenu addMenu = new ContextMenu();

		switch (type) {
		case POOLS:
			MenuItem addMenuItem = new MenuItem("New Pool", IconManagement.getInstance().getPoolIcon("pool"));
			addMenu.getItems().add(addMenuItem);
			addMenuItem.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					MainController.getInstance().createPoolWizard();
				}
			});
			break;

		case UNASSIGNED_GUESTS:
			MenuItem addMenuItem_ug = new MenuItem("New Guest", IconManagement.getInstance().getGuestIcon("guest"));
			addMenu.getItems().add(addMenuItem_ug);
			addMenuItem_ug.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					// Creating a guest from the unassigned folder calls the wizard without a pool
					// id, unlike New Guest in the pool menu.
					MainController.getInstance().createGuestWizard();
				}
			});
			break;
		case IMAGE_STORAGES:
			MenuItem addMenuItem_is = new MenuItem("New Image Storage", IconManagement.getInstance().getImageStorageIcon("image_storage"));
			addMenu.getItems().add(addMenuItem_is);
			addMenuItem_is.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					MainController.getInstance().createImageStorageWizard();
				}
			});
			break;
		case MEDIA_STORAGES:
			MenuItem addMenuItem_ms = new MenuItem("New Media Storage", IconManagement.getInstance().getMediaStorageIcon("media_storage"));
			addMenu.getItems().add(addMenuItem_ms);
			addMenuItem_ms.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					MainController.getInstance().createMediaStorageWizard();
				}
			});
			break;
		case DIRECT_STORAGES:
			MenuItem addMenuItem_ds = new MenuItem("New Direct Storage", IconManagement.getInstance().getDirectStorageIcon("direct_storage"));
			addMenu.getItems().add(addMenuItem_ds);
			addMenuItem_ds.setOnAction(new EventHandler() {

				@Override
				public void handle(Event t) {
					MainController.getInstance().createDirectStorageWizard();
				}
			});
			break;

		default:
			break;
		}
		return addMenu;
	}
}

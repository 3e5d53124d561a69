package es.qualavo.client.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.qualavo.client.beans.DesktopPolicy;
import es.qualavo.client.beans.TerminalPolicy;
import es.qualavo.client.controller.MainControllerQualavo;
import es.qualavo.client.enumType.TerminalPolicyStatus;
import es.qualavo.client.tasks.desktoppolicy.TaskDeleteDesktopPolicy;
import es.qualavo.client.tasks.terminalpolicy.TaskDeleteTerminalPolicy;
import es.qualavo.client.tasks.terminalpolicy.TaskTerminalPolicyAction;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.data.TreeCellImpl;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.enumType.TreeObjectType;
import es.seldenor.client.enumType.TreeStructureObjectType;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.image.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to customize treeCells of TreeView in order to set the texts, graphics, context menus,
 * listeners among others
 * 
 */
public class TreeCellImplVdi extends TreeCell<TreeBaseObject> {
	
	/**
	 * Logs under TreeCellImpl's name, not this class.
	 */
	private static final Logger log = LoggerFactory.getLogger(TreeCellImpl.class);
 

	/**
	 *  Manager server url
	 */
	private String managerServer;

	/**
	 * Shared by every handler of this cell; result is overwritten by each task creation.
	 */
	ObjectMapper mapper = new ObjectMapper();
	TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {};
	TaskResult result = null;

	
	/**
	 * Constructor in order to customize cell listeners: selected
	 */
	public TreeCellImplVdi() {
		
		// customizing selected listener
		try {
			// If the URL cannot be obtained, the exception is swallowed, so managerServer stays
			// null and no selection listener is registered.
			managerServer = ManagerServerList.getInstance().getConnectionUrl();
			
			selectedProperty().addListener(new ChangeListener<Boolean>() {

				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
						Boolean newValue) {

					// Selecting the root (no parent) does nothing; only child nodes drive the
					// accordion and the tabs.
					if (newValue && getTreeItem().getParent()!=null) {
						AccordionController.getInstance().setMainSelected(
								getItem());												
						TabController.getInstance().showTabs(getItem());
					}
				}				
			});
		} catch (SeldenorException ex) {}
	}

	/**
	 * Method to update cell with customized graphic, text, context menu..
	 */
	@Override
	public void updateItem(TreeBaseObject item, boolean empty) {

		super.updateItem(item, empty);

		// Cells are reused by TreeView, so empty cells must clear text, graphic and menu to avoid
		// showing or acting on stale content.
		if (empty) {
			setText(null);
			setGraphic(null);
			setContextMenu(null);
		} else {
			setText(getString());

			// The root gets only an icon and no context menu.
			if (getTreeItem().getParent()!=null) {
				setGraphic(getGraphic(getItem()));

				if (getItem() instanceof TerminalPolicy) {
					setContextMenu(getContextMenu(TreeObjectType.TERMINAL_POLICY));
				} else if (getItem() instanceof DesktopPolicy) {
					setContextMenu(getContextMenu(TreeObjectType.DESKTOP_POLICY));
				} else {
					// Any item that is not a policy is treated as a structure node, so getType()
					// decides its menu.
					setContextMenu(getStructureContextMenu(getItem().getType()));
				}
			} else
				// This is the root node.
				setGraphic(IconManagement.getInstance().getCommonIcon("datacenter"));
		}
	}
	/**
	 * Customized context menu for policy objects.
	 * Calls to getTerminalPolicyContextMenu or getDesktopPolicyContextMenu depending on object type
	 * 
	 * @param objectType
	 * @return contextMenu
	 */
	private ContextMenu getContextMenu(TreeObjectType objectType) {

		ContextMenu addMenu = new ContextMenu();

		switch (objectType) {

		case TERMINAL_POLICY:
			addMenu = getTerminalPolicyContextMenu();
			break;
		case DESKTOP_POLICY:
			addMenu = getDesktopPolicyContextMenu();
			break;
		default:
			break;
		}

		return addMenu;
	}

	/**
	 * Text shown for the node: the item's id
	 * 
	 * @return nodeName
	 */
	private String getString() {

		// An empty string is shown for a null item instead of failing.
		return getItem() == null ? "" : getItem().getId();
	}

	/**
	 * Creates context menu for a terminal policy. Determines what menu items will 
	 * be active and what operation launch when the items are selected. Menu items will be
	 * enabled or disabled depending on policy status.
	 * 
	 * @return cmTerminalPolicy
	 */
	private ContextMenu getTerminalPolicyContextMenu() {

		// The menus are rebuilt on each updateItem, so the status checks below reflect the item at
		// that time. The handlers call getItem() when clicked, except Delete, whose deferred
		// confirmation uses the policy captured here.
		final TerminalPolicy terminalPolicy = (TerminalPolicy) getItem();
		ContextMenu addMenu = new ContextMenu();

		// Enable		
		MenuItem addMenuItem = new MenuItem("Enable", IconManagement
				.getInstance().getGuestIcon("start"));

		addMenu.getItems().add(addMenuItem);

		addMenuItem.setOnAction(new EventHandler() {
			public void handle(Event event) {

				try {
					TaskTerminalPolicyAction task = new TaskTerminalPolicyAction();

					task.setAction("activate");
					task.setTerminal_policy_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);

					// Retries "0" and repeat never submit a one-shot task; the returned message is
					// recorded as a session task.
					result = NetClientPost.callUrlResult(
							managerServer, "tasks/create",
							mapper.writeValueAsString(task),
							typeRefResult);

					TaskController.getInstance().getSessionTasks()
							.add(result.getMessage());

				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");

				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});

		// disable in order not to launch the task
		if (terminalPolicy.getStatus()
				.equals(TerminalPolicyStatus.inactive)) {
		} else {
			// Enable is clickable only when the status is inactive.
			addMenuItem.setDisable(true);
		}

		// Disable		
		addMenuItem = new MenuItem("Disable", IconManagement.getInstance()
				.getGuestIcon("stop"));

		addMenu.getItems().add(addMenuItem);

		addMenuItem.setOnAction(new EventHandler() {
			public void handle(Event event) {

				try {
					TaskTerminalPolicyAction task = new TaskTerminalPolicyAction();

					task.setAction("deactivate");
					task.setTerminal_policy_id(getItem().getId());
					task.setRetries("0");
					task.setRepeat(TaskRepeatPolicy.never);

					result = NetClientPost.callUrlResult(
							managerServer, "tasks/create",
							mapper.writeValueAsString(task),
							typeRefResult);

					TaskController.getInstance().getSessionTasks()
							.add(result.getMessage());

				} catch (SeldenorException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");

				} catch (JsonProcessingException ex) {
					log.error("Problem creating task", ex);
					AlertController.getInstance().showInfoDialog("Could not create task");
				}
			}
		});

		// disable in order not to launch the task
		if (terminalPolicy.getStatus().equals(TerminalPolicyStatus.active)) {
		} else {
			// Disable is clickable only when the status is active.
			addMenuItem.setDisable(true);
		}

		// Modify
		addMenuItem = new MenuItem("Modify", IconManagement.getInstance()
				.getTerminalPolicyIcon("tp_modified"));

		addMenu.getItems().add(addMenuItem);

		addMenuItem.setOnAction(new EventHandler() {
			public void handle(Event event) {

				((MainControllerQualavo) MainController.getInstance()).modifyTerminalPolicy((TerminalPolicy) getItem());
			}
		});

		// Register Terminal 
		addMenuItem = new MenuItem("Register Terminal", IconManagement
				.getInstance().getTerminalPolicyIcon(""));
		
		addMenu.getItems().add(addMenuItem);
		
		
		addMenuItem.setOnAction(new EventHandler() {
			public void handle(Event event) {

				((MainControllerQualavo) MainController.getInstance()).registerTerminal((TerminalPolicy) getItem());
			}
		});

		// Delete
		addMenuItem = new MenuItem("Delete", IconManagement.getInstance()
				.getCommonIcon("delete"));

		addMenu.getItems().add(addMenuItem);
		
		addMenuItem.setOnAction(new EventHandler() {
			public void handle(Event event) {

				// Defers the confirmation dialog to a later pulse of the FX thread instead of
				// opening it inside the menu action event.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// The task is created only if the user confirms. It uses the policy this
						// menu was built for, not the cell's current item.
						if (AlertController
								.getInstance()
								.confirmActionDialog(
										"Delete terminal policy "
										+ terminalPolicy.getId() + " ?")) {

							try {

								TaskDeleteTerminalPolicy task = new TaskDeleteTerminalPolicy();
								task.setTerminal_policy_id(terminalPolicy
										.getId());
								task.setRetries("0");
								task.setRepeat(TaskRepeatPolicy.never);

								result = NetClientPost.callUrlResult(
										managerServer, "tasks/create",
										mapper.writeValueAsString(task),
										typeRefResult);

								TaskController.getInstance()
										.getSessionTasks()
										.add(result.getMessage());

							} catch (SeldenorException ex) {
								log.error(
										"Problem creating task",
										ex);
								AlertController
										.getInstance()
										.showInfoDialog(
												"Could not create task");

							} catch (JsonProcessingException ex) {
								log.error(
										"Problem creating task",
										ex);
								AlertController
										.getInstance()
										.showInfoDialog(
												"Could not create task");
							}
						}
					}
				});

			}
		});

		return addMenu;
	}

	/**
	 * Context menu for desktop policy
	 * 
	 * @return cmDesktopPolicy
	 */
	private ContextMenu getDesktopPolicyContextMenu() {

		final DesktopPolicy desktopPolicy = (DesktopPolicy) getItem();
		ContextMenu addMenu = new ContextMenu();

		// Modify		
		MenuItem addMenuItem = new MenuItem("Modify", IconManagement.getInstance()
				.getDesktopPolicyIcon("dp_modified"));

		addMenu.getItems().add(addMenuItem);

		addMenuItem.setOnAction(new EventHandler() {
			public void handle(Event event) {

				((MainControllerQualavo) MainController.getInstance())
				.modifyDesktopPolicy((DesktopPolicy) getItem());
			}
		});

		// Delete		
		addMenuItem = new MenuItem("Delete", IconManagement.getInstance()
				.getCommonIcon("delete"));

		addMenu.getItems().add(addMenuItem);

		addMenuItem.setOnAction(new EventHandler() {
			public void handle(Event event) {

				// Same deferred confirmation as for terminal policy deletion, for the policy this
				// menu was built for.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						if (AlertController
								.getInstance()
								.confirmActionDialog(
										"Delete desktop policy "
										+ desktopPolicy.getId()
										+ " ?")) {

							try {

								TaskDeleteDesktopPolicy task = new TaskDeleteDesktopPolicy();
								task.setDesktop_policy_id(desktopPolicy
										.getId());
								task.setRetries("0");
								task.setRepeat(TaskRepeatPolicy.never);

								result = NetClientPost.callUrlResult(
										managerServer, "tasks/create",
										mapper.writeValueAsString(task),
										typeRefResult);

								TaskController.getInstance()
										.getSessionTasks()
										.add(result.getMessage());

							} catch (SeldenorException ex) {
								log.error(
										"Problem creating task",
										ex);
								AlertController
										.getInstance()
										.showInfoDialog(
												"Could not create task");

							} catch (JsonProcessingException ex) {
								log.error(
										"Problem creating task",
										ex);
								AlertController
										.getInstance()
										.showInfoDialog(
												"Could not create task");
							}
						}
					}
				});
			}
		});

		return addMenu;
	}

	/**
	 * Gets graphic depending on the object
	 * 
	 * @param tBaseObject
	 * @return imageview
	 */
	private Node getGraphic(TreeBaseObject tBaseObject) {

		ImageView imageView = null;

		if (tBaseObject instanceof TerminalPolicy) {

			// Any status other than inactive gets the enabled icon.
			if (((TerminalPolicy) tBaseObject).getStatus().equals(TerminalPolicyStatus.inactive)) {
				imageView = IconManagement.getInstance().getTerminalPolicyIcon("terminal_policy_disabled");
			} else {
				imageView = IconManagement.getInstance().getTerminalPolicyIcon("terminal_policy");
			}
		} else if (tBaseObject instanceof DesktopPolicy) {
			imageView = IconManagement.getInstance().getDesktopPolicyIcon("desktop_policy");
		}

		return imageView;
	}

	/**
	 * Creates context menu for structure objects,(vdi)
	 * 
	 * @param type Object's type
	 * @return context menu
	 */
	private ContextMenu getStructureContextMenu(TreeStructureObjectType type) {

		ContextMenu addMenu = new ContextMenu();

		switch (type) {

		case TERMINAL_POLICIES:

			// addMenuItem is declared in this case and reused by the DESKTOP_POLICIES case, since
			// switch cases share one scope.
			MenuItem addMenuItem = new MenuItem(
					"New Terminal Policy", 
					IconManagement.getInstance().getTerminalPolicyIcon("terminal_policy"));
			
			addMenu.getItems().add(addMenuItem);
			addMenuItem.setOnAction(new EventHandler() {
				public void handle(Event event) {

					((MainControllerQualavo) MainController.getInstance()).createTPolicyWizard();

				}
			});
			break;

		case DESKTOP_POLICIES:			
			addMenuItem = new MenuItem(
					"New Desktop Policy", 
					IconManagement.getInstance().getDesktopPolicyIcon("desktop_policy"));
			
			addMenu.getItems().add(addMenuItem);
			addMenuItem.setOnAction(new EventHandler() {
				public void handle(Event event) {

					((MainControllerQualavo) MainController.getInstance()).createDPolicyWizard();
				}
			});
			break;
		// Any other structure type gets an empty, non-null context menu.
		default:
			break;
		}

		return addMenu;
	}

}

/*
 * Extends the base accordion controller with a third tree for VDI objects, alongside the
 * datacenter and storage trees. initTrees wires the trees. The two reload methods rebuild a tree
 * from its singleton model while keeping the selection and the shared mainSelected object in step,
 * and they reopen tabs for whatever stays selected. clearSelection clears the other two trees
 * according to which tree an item belongs to.
 */
package es.qualavo.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TabController;
import es.qualavo.client.beans.DesktopPolicy;
import es.qualavo.client.beans.TerminalPolicy;
import es.qualavo.client.data.TreeCellImplVdi;
import es.qualavo.client.data.VdiTree;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.ExternalVolume;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.beans.Volume;
import es.seldenor.client.controller.AccordionControllerSeldenor;
import es.seldenor.client.data.DataCenterTree;
import es.seldenor.client.enumType.TreeStructureObjectType;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class AccordionControllerQualavo extends AccordionControllerSeldenor {

	/**
	 * Set only in initTrees, which must run before reloadVdiTree or clearSelection touch it.
	 */
	TreeView<TreeBaseObject> vdiTree;

	@Override
	public void initTrees(TreeView ... trees) {
		// Needs at least three trees: the first two go to the base controller and the third
		// becomes the VDI tree; fewer throws ArrayIndexOutOfBoundsException.
		super.initTrees(trees[0], trees[1]);
		vdiTree = trees[2];
		vdiTree.setRoot(VdiTree.getInstance().getTree());
		// Every cell the tree asks for is a fresh TreeCellImplVdi.
		vdiTree.setCellFactory(new Callback<TreeView<TreeBaseObject>, TreeCell<TreeBaseObject>>() {
			@Override
			public TreeCell<TreeBaseObject> call(TreeView<TreeBaseObject> p) {
				return new TreeCellImplVdi();
			}
		});

		// Runs after setRoot, since getRoot returns the model's root only once it is set.
		vdiTree.getRoot().setExpanded(true);
	}


	@Override
	public void reloadDatacenterTree () {
		try {
			// The selection and its parent are captured before the reload, so the code can fall
			// back to the parent if the reload drops the selected object.
			TreeItem selected = null;
			selected = (TreeItem)datacenterTree.getSelectionModel().getSelectedItem();
			TreeItem parent = null;
			if (selected != null) {
				parent = selected.getParent();
			}
			DataCenterTree.getInstance().reloadDataCenterTree(selected);
			// Both branches act alike. A selection still in the model is reselected, and its tabs
			// are refreshed if it is mainSelected. Otherwise mainSelected moves to the parent,
			// which is selected instead. A null parent or null mainSelected throws, and the
			// exception is caught and logged below.
			if (selected != null && selected.isExpanded()) {
				if (DataCenterTree.getInstance().contains((TreeBaseObject)selected.getValue())) {
					datacenterTree.getSelectionModel().select(selected);
					if (mainSelected.equals(selected.getValue())) {
						TabController.getInstance().showTabs((TreeBaseObject)selected.getValue());
					}
				} else {
					if (mainSelected.equals(selected.getValue())) {
						mainSelected = (TreeBaseObject)parent.getValue();
					}
					datacenterTree.getSelectionModel().select(parent);
					if (mainSelected.equals(parent.getValue())) {
						TabController.getInstance().showTabs((TreeBaseObject)parent.getValue());
					}
				}
			} else if (selected != null) {
				if (DataCenterTree.getInstance().contains((TreeBaseObject)selected.getValue())) {
					datacenterTree.getSelectionModel().select(selected);
					if (mainSelected.equals(selected.getValue())) {
						TabController.getInstance().showTabs((TreeBaseObject)selected.getValue());
					}
				} else {
					if (mainSelected.equals(selected.getValue())) {
						mainSelected = (TreeBaseObject)parent.getValue();
					}
					datacenterTree.getSelectionModel().select(parent);
					if (mainSelected.equals(parent.getValue())) {
						TabController.getInstance().showTabs((TreeBaseObject)parent.getValue());
					}
				}
			}
			// A valueChanged event on the root, with a blank TreeBaseObject as the new value,
			// makes the view redraw its cells after the reload.
			Event.fireEvent(datacenterTree.getRoot(),new TreeItem.TreeModificationEvent<TreeBaseObject>(TreeItem.valueChangedEvent(),(TreeItem<TreeBaseObject>)datacenterTree.getRoot(),new TreeBaseObject()));

			// Desktop policy tabs are shown again after a reload only when VDI auto-refresh is on;
			// the cast requires the main controller to be a MainControllerQualavo.
			if (mainSelected instanceof DesktopPolicy) {
				if (((MainControllerQualavo)MainController.getInstance()).isAutoRefreshVdi()) {
					TabController.getInstance().showTabs(mainSelected);
				}
			}
		} catch (Exception ex) {
			log.error("Problem reloading dataCenter tree ",ex);
		}
	}

	@Override
	public void reloadVdiTree () {

		// Deferred to the JavaFX application thread, so it may be called from any thread and
		// returns before the reload happens.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					TreeItem selected = null;
					selected = (TreeItem)vdiTree.getSelectionModel().getSelectedItem();
					TreeItem parent = null;
					if (selected != null) {
						parent = selected.getParent();
					}
					// Same steps as reloadDatacenterTree, applied to the VDI tree and the VdiTree
					// model, without the desktop policy tab refresh.
					VdiTree.getInstance().reloadVdiTree(selected);
					if (selected != null && selected.isExpanded()) {
						if (VdiTree.getInstance().contains((TreeBaseObject)selected.getValue())) {
							vdiTree.getSelectionModel().select(selected);
							if (mainSelected.equals(selected.getValue())) {
								TabController.getInstance().showTabs((TreeBaseObject)selected.getValue());
							}
						} else {
							if (mainSelected.equals(selected.getValue())) {
								mainSelected = (TreeBaseObject)parent.getValue();
							}
							vdiTree.getSelectionModel().select(parent);
							if (mainSelected.equals(parent.getValue())) {
								TabController.getInstance().showTabs((TreeBaseObject)parent.getValue());
							}
						}
					} else if (selected != null) {
						if (VdiTree.getInstance().contains((TreeBaseObject)selected.getValue())) {
							vdiTree.getSelectionModel().select(selected);
							if (mainSelected.equals(selected.getValue())) {
								TabController.getInstance().showTabs((TreeBaseObject)selected.getValue());
							}
						} else {
							if (mainSelected.equals(selected.getValue())) {
								mainSelected = (TreeBaseObject)parent.getValue();
							}
							vdiTree.getSelectionModel().select(parent);
							if (mainSelected.equals(parent.getValue())) {
								TabController.getInstance().showTabs((TreeBaseObject)parent.getValue());
							}
						}
					}
					Event.fireEvent(vdiTree.getRoot(),new TreeItem.TreeModificationEvent<TreeBaseObject>(TreeItem.valueChangedEvent(), (TreeItem<TreeBaseObject>)vdiTree.getRoot(), new TreeBaseObject()));
				} catch (Exception ex) {
					log.error("Problem reloading vdi tree ",ex);
				}
			}
		});
	}

	@Override
	public void clearSelection(TreeBaseObject item) {
		// Model objects are routed by class: datacenter objects clear the storage and VDI trees,
		// storage objects clear the datacenter and VDI trees, and policies clear the other two.
		// For example, selecting a Volume leaves only the storage tree selected.
		if (item instanceof Guest ||
				item instanceof Host ||
				item instanceof Pool) {

			storageTree.getSelectionModel().clearSelection();
			vdiTree.getSelectionModel().clearSelection();

		} else if (item instanceof ImageStorage ||
				item instanceof MediaStorage ||
				item instanceof DirectStorage ||
				item instanceof Volume||
				item instanceof ExternalVolume) {

			datacenterTree.getSelectionModel().clearSelection();
			vdiTree.getSelectionModel().clearSelection();

		} else if (item instanceof TerminalPolicy ||
				item instanceof DesktopPolicy){

			datacenterTree.getSelectionModel().clearSelection();
			storageTree.getSelectionModel().clearSelection();

		} else {
			// Structural nodes are routed by type; any type not listed here falls to the last
			// branch and clears the datacenter and storage trees.
			TreeStructureObjectType type = ((TreeBaseObject)item).getType();
			if (type.equals(TreeStructureObjectType.DATACENTER) || type.equals(TreeStructureObjectType.HOSTS) || type.equals(TreeStructureObjectType.POOLS) || type.equals(TreeStructureObjectType.UNASSIGNED_GUESTS)) {
				storageTree.getSelectionModel().clearSelection();
				vdiTree.getSelectionModel().clearSelection();
			} else if (type.equals(TreeStructureObjectType.IMAGE_STORAGES) || type.equals(TreeStructureObjectType.MEDIA_STORAGES) || type.equals(TreeStructureObjectType.DIRECT_STORAGES) ) {
				datacenterTree.getSelectionModel().clearSelection();
				vdiTree.getSelectionModel().clearSelection();
			} else {
				datacenterTree.getSelectionModel().clearSelection();
				storageTree.getSelectionModel().clearSelection();
			}
		}
	}
}

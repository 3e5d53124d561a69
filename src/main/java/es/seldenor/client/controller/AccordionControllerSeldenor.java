package es.seldenor.client.controller;

import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.TabController;
import es.seldenor.client.beans.DirectStorage;
import es.seldenor.client.beans.ExternalVolume;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.beans.MediaStorage;
import es.seldenor.client.beans.Pool;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.beans.Volume;
import es.seldenor.client.data.DataCenterTree;
import es.seldenor.client.data.StorageTree;
import es.seldenor.client.data.TreeCellImpl;
import es.seldenor.client.enumType.TreeStructureObjectType;

import javafx.event.Event;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

/**
 * Keeps the datacenter and storage trees apart, so at most one of them shows a selection at a
 * time.
 */
public class AccordionControllerSeldenor extends AccordionController {

    protected TreeView<TreeBaseObject> datacenterTree;
    protected TreeView<TreeBaseObject> storageTree;

    @Override
    public void initTrees(TreeView... trees) {
        // The order of the varargs matters: the first tree is the datacenter tree and the second
        // is the storage tree. Fewer than two arguments throws ArrayIndexOutOfBoundsException.
        datacenterTree = trees[0];
        storageTree = trees[1];

        // Tree data center
        datacenterTree.setRoot(DataCenterTree.getInstance().getTree());
        storageTree.setRoot(StorageTree.getInstance().getTree());

        // Both trees use the same cell implementation, so both render tree objects the same way.
        datacenterTree.setCellFactory(new Callback<TreeView<TreeBaseObject>, TreeCell<TreeBaseObject>>() {
            @Override
            public TreeCell<TreeBaseObject> call(TreeView<TreeBaseObject> param) {
                return new TreeCellImpl();
            }
        });

        storageTree.setCellFactory(new Callback<TreeView<TreeBaseObject>, TreeCell<TreeBaseObject>>() {
            @Override
            public TreeCell<TreeBaseObject> call(TreeView<TreeBaseObject> param) {
                return new TreeCellImpl();
            }
        });

        datacenterTree.getRoot().setExpanded(true);
        storageTree.getRoot().setExpanded(true);
    }

    @Override
    public void reloadDatacenterTree() {
        try {
            // The selection and its parent are captured before the reload, because the reload may
            // remove the selected item from the tree.
            TreeItem selected = datacenterTree.getSelectionModel().getSelectedItem();
            TreeItem parent = null;
            if (selected != null) {
                parent = selected.getParent();
            }
            // The previous selection is passed in so the reload can keep it in place.
            DataCenterTree.getInstance().reloadDataCenterTree(selected);
            if (selected != null && selected.isExpanded()) {
                // Check if selected item still exists in tree
                if (!DataCenterTree.getInstance().contains((TreeBaseObject) selected.getValue())) {
                    // If selected item does not exist taking parent as selected
                    // this is the case that selected object is deleted
                    if (mainSelected.equals(selected.getValue())) {
                        // When the deleted item was the main selection, the parent becomes the
                        // main selection. Selecting a root-level item leaves the parent null and
                        // throws here, and the outer catch only logs it.
                        mainSelected = (TreeBaseObject) parent.getValue();
                    }
                    selected = parent;
                }
                datacenterTree.getSelectionModel().select(selected);
                // Tabs are redrawn only when the reselected item is the main selection, so a
                // selection in the other tree does not replace the visible tabs.
                if (mainSelected.equals(selected.getValue())) {
                    // Show the tabs again when the main selection is the reselected item
                    TabController.getInstance().showTabs((TreeBaseObject) selected.getValue());
                }
            } else if (selected != null) {
                // If selected item does not exist taking parent as selected
                // this is the case that selected object is deleted
                if (!DataCenterTree.getInstance().contains((TreeBaseObject) selected.getValue())) {
                    if (mainSelected.equals(selected.getValue())) {
                        // This uses the parent saved before the reload, because after the reload
                        // the item may already be detached, so its own parent may be null.
                        mainSelected = (TreeBaseObject) parent.getValue();
                    }
                    selected = parent;
                }
                datacenterTree.getSelectionModel().select(selected);

                // Unlike the storage version, this does not check mainSelected for null, so a null
                // main selection throws here and only gets logged.
                if (mainSelected.equals(selected.getValue())) {
                    // Show the tabs again when the main selection is the reselected item
                    TabController.getInstance().showTabs((TreeBaseObject) selected.getValue());
                }
            }
            // Force listener refresh in datacenter tree
            javafx.event.Event.fireEvent(datacenterTree.getRoot(), new TreeItem.TreeModificationEvent(TreeItem.valueChangedEvent(), datacenterTree.getRoot(), new TreeBaseObject()));
        } catch (Exception ex) {
            // Reload failures are only logged, so the tree may stay partly updated without the
            // user being told.
            log.error("Problem reloading dataCenter tree ", ex);
        }
    }

    @Override
    public void reloadStorageTree() {
        try {
            TreeItem selected = storageTree.getSelectionModel().getSelectedItem();
            TreeItem parent = null;
            if (selected != null) {
                parent = selected.getParent();
            }
            StorageTree.getInstance().reloadStorageTree(selected);
            if (selected != null && selected.isExpanded()) {
                // Check if selected item still exists in tree
                if (!StorageTree.getInstance().contains((TreeBaseObject) selected.getValue())) {
                    // If selected item does not exist taking parent as selected
                    // this is the case that selected object is deleted
                    if (mainSelected.equals(selected.getValue())) {
                        mainSelected = (TreeBaseObject) parent.getValue();
                    }
                    selected = parent;
                }
                storageTree.getSelectionModel().select(selected);
                if (mainSelected.equals(selected.getValue())) {
                    // Show the tabs again when the main selection is the reselected item
                    TabController.getInstance().showTabs((TreeBaseObject) selected.getValue());
                }
            } else if (selected != null) {
                // If selected item does not exist taking parent as selected
                // this is the case that selected object is deleted
                if (!StorageTree.getInstance().contains((TreeBaseObject) selected.getValue())) {
                    if (mainSelected.equals(selected.getValue())) {
                        mainSelected = (TreeBaseObject) parent.getValue();
                    }
                    selected = parent;
                }
                storageTree.getSelectionModel().select(selected);

                // Guarded against a null main selection, unlike the expanded branch just above.
                if (mainSelected != null && mainSelected.equals(selected.getValue())) {
                    // Show the tabs again when the main selection is the reselected item
                    TabController.getInstance().showTabs((TreeBaseObject) selected.getValue());
                }
            }
            // Force listener refresh in storage tree
            javafx.event.Event.fireEvent(storageTree.getRoot(), new TreeItem.TreeModificationEvent(TreeItem.valueChangedEvent(), storageTree.getRoot(), new TreeBaseObject()));
        } catch (Exception ex) {
            log.error("Problem reloading storage tree ", ex);
        }
    }

    @Override
    public void reloadVdiTree() {
        throw new UnsupportedOperationException("Not supported on seldenor implementation.");
    }

    @Override
    public void clearSelection(TreeBaseObject item) {
        // Selecting a datacenter object clears the storage tree's selection, and selecting a
        // storage object clears the datacenter tree's, so tabs only follow one tree.
        if (item instanceof Guest || item instanceof Host || item instanceof Pool) {
            storageTree.getSelectionModel().clearSelection();

        } else if (item instanceof ImageStorage || item instanceof MediaStorage || item instanceof DirectStorage ||
                item instanceof Volume || item instanceof ExternalVolume) {
            datacenterTree.getSelectionModel().clearSelection();

        } else {
            // Structural nodes are told apart by their type value; types not listed leave both
            // selections unchanged.
            TreeStructureObjectType type = item.getType();

            if (type.equals(TreeStructureObjectType.DATACENTER) || type.equals(TreeStructureObjectType.HOSTS) ||
                    type.equals(TreeStructureObjectType.POOLS)  || type.equals(TreeStructureObjectType.UNASSIGNED_GUESTS)) {
                storageTree.getSelectionModel().clearSelection();

            } else if (type.equals(TreeStructureObjectType.IMAGE_STORAGES) || type.equals(TreeStructureObjectType.MEDIA_STORAGES) ||
                    type.equals(TreeStructureObjectType.DIRECT_STORAGES)) {
                datacenterTree.getSelectionModel().clearSelection();
            }
        }
    }
}

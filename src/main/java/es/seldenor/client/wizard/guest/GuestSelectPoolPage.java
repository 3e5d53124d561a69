/*
 * Shows a tree of the data center in which the user picks the pool for a new guest, stores the
 * chosen pool id in the shared GuestWizardData and turns the Next button on or off to match.
 * getContent loads the tree layout, fills it from DataCenterTree's pool-selection root and
 * installs cells whose selection listener writes the pool id. nextLoadAction reselects a pool id
 * stored earlier, so leaving the page and coming back keeps the choice. Each node's icon comes
 * from IconManagement, keyed by the node's type and status.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.util.IconManagement;
import es.sellenex.client.wizard.SelectTreeFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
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
import es.seldenor.client.enumType.VolumeStatus;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;

public class GuestSelectPoolPage extends WizardPage {

    /**
     * Assigned in getContent and read by nextLoadAction, which therefore relies on getContent
     * having run first.
     */
    TreeView<TreeBaseObject> tree;

    public GuestSelectPoolPage(WizardDialog dialog) {
        super(dialog, "Select Pool");
    }

    @Override
    protected Parent getContent() {

        String fxmlFile = "/fxml/WizardSelectTree.fxml";
        FXMLLoader loader = new FXMLLoader();
        // The "seldenor" bundle for the default locale supplies the localized text keys used
        // inside the FXML.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        // Setting the location lets relative references in the FXML resolve, even though the
        // content itself is read from a stream below.
        loader.setLocation(getClass().getResource(fxmlFile));
        // If loading throws, the error is only logged and this empty Group is returned in place of
        // the layout.
        Node root = new Group();
        try {
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The cast on the next line assumes the FXML declares a SelectTreeFxmlData controller that
        // exposes the TreeView.
        fxmlData = loader.getController();
        tree = ((SelectTreeFxmlData) fxmlData).getTreeView();

        // The top item of this tree has no parent, and updateItem uses that to give it the data
        // center icon.
        tree.setRoot(DataCenterTree.getInstance().getTreePoolSelect());
        // Every cell the factory creates registers its own selection listener, so a pool choice is
        // recorded by the cell rather than by a listener on the selection model.
        tree.setCellFactory(
                (TreeView<TreeBaseObject> p)
                -> new SelectTreeCellImpl());
        return (Parent) root;
    }

    @Override
    public void nextLoadAction() {

        //select al ready selected if applicable
        if (((GuestWizardData) wizard.getWizardData()).getPool_id() != null && !((GuestWizardData) wizard.getWizardData()).getPool_id().isEmpty()) {
            // A non-empty pool id means a pool was chosen earlier, so Next is enabled at once and
            // the matching item is looked up by id in DataCenterTree's pool item map and selected.
            wizard.getNextButton().setDisable(false);
            tree.getSelectionModel().select(DataCenterTree.getInstance().getPoolsItemsSelect().get(((GuestWizardData) wizard.getWizardData()).getPool_id()));
        } else {
            // A null or empty id means no pool is chosen yet, so Next stays off until a pool cell
            // is selected.
            wizard.getNextButton().setDisable(true);
        }
    }

    private class SelectTreeCellImpl extends TreeCell<TreeBaseObject> {

        public SelectTreeCellImpl() {
            this.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // Only the change to selected acts; deselection leaves the stored id and the
                    // buttons as they were.
                    if (newValue) {
                        // getItem is read at the moment the selection changes, so a reused cell
                        // reports the node it currently shows.
                        if (getItem() instanceof Pool) {
                            ((GuestWizardData) wizard.getWizardData()).setPool_id(((Pool) getItem()).getId());
                            wizard.getNextButton().setDisable(false);
                        } else {
                            ((GuestWizardData) wizard.getWizardData()).setPool_id("");
                            wizard.getNextButton().setDisable(true);
                            wizard.getFinishButton().setDisable(true);
                        }

                    }
                }

            });

        }

        @Override
        public void updateItem(TreeBaseObject item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused for other rows, so an empty cell must clear the text and graphic
            // left by its previous item.
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                setText(getString());
                // Only the root item has no parent, and it always gets the data center icon
                // whatever its item type.
                if (this.getTreeItem().getParent() != null) {
                    setGraphic(getGraphic(this.getItem()));
                } else {
                    setGraphic(IconManagement.getInstance().getCommonIcon("datacenter"));
                }
            }
        }

        private String getString() {
            // The label is the node's id, and a null item shows empty text.
            return getItem() == null ? "" : getItem().getId();
        }

        /**
         * Tests the item against each bean type in turn and returns null for an unmatched type,
         * which leaves the cell without a graphic.
         */
        private Node getGraphic(TreeBaseObject item) {
            ImageView imageView = null;
            if (item instanceof Guest) {
                Guest guest = (Guest) item;
                // The key depends on the guest type: a normal guest whose status prints as "X"
                // uses "g_X", a clone uses "gc_X", and every template shares one fixed icon. A
                // guest type without a case here leaves the graphic null.
                switch (guest.getGuest_type()) {
                    case normal -> imageView = IconManagement.getInstance().getGuestIcon("g_" + guest.getCurrentStatus().toString());
                    case template -> imageView = IconManagement.getInstance().getGuestIcon("guest_template");
                    case clone -> imageView = IconManagement.getInstance().getGuestIcon("gc_" + guest.getCurrentStatus().toString());
                }
            } else if (item instanceof Host) {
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
                // An external volume in ok status uses a dedicated external icon; any other status
                // uses the ordinary volume icon for that status name.
                if (((ExternalVolume) item).getStatus().equals(VolumeStatus.ok)) {
                    imageView = IconManagement.getInstance().getVolumeIcon("volume_external");
                } else {
                    imageView = IconManagement.getInstance().getVolumeIcon(((ExternalVolume) item).getStatus().toString());
                }
            }
            return imageView;
        }
    }
}

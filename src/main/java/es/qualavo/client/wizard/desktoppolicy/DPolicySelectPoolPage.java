/*
 * Shows the data-center tree so the user can pick the pool a desktop policy draws from, and
 * records that pick in DPolicyWizardData. getContent loads the shared tree FXML, keeps its
 * controller as the page's fxmlData, roots the tree at DataCenterTree's pool-select tree and
 * installs a custom cell. Each cell listens to its own selection. Picking a Pool stores its id and
 * enables Next; picking any other node clears the id and disables both Next and Finish.
 * nextLoadAction turns Next off whenever no pool id is recorded.
 */
package es.qualavo.client.wizard.desktoppolicy;

import es.sellenex.client.util.IconManagement;
import es.sellenex.client.wizard.SelectTreeFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.qualavo.client.beans.TerminalPolicy;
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
import javafx.util.Callback;

public class DPolicySelectPoolPage extends WizardPage {

    public DPolicySelectPoolPage(WizardDialog wizard) {
        super(wizard, "Select Pool");
    }

    @Override
    protected Parent getContent() {

        // The resource bundle "seldenor" for the default locale supplies the FXML's localized
        // strings. The location lets the FXML resolve relative references, even though the content
        // itself is read from the stream below.
        String fxmlFile = "/fxml/WizardSelectTree.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(this.getClass().getResource(fxmlFile));

        // An empty Group is the fallback, so getContent returns a non-null root even when loading
        // throws IOException.
        Parent root = new Group();

        try {
            root = loader.load(this.getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        // The controller is kept in the inherited fxmlData field. The next line narrows it to
        // SelectTreeFxmlData, so the WizardSelectTree FXML must declare a controller of that type
        // or the cast throws ClassCastException.
        fxmlData = (WizardFxmlData) loader.getController();

        TreeView<TreeBaseObject> tree = ((SelectTreeFxmlData) fxmlData).getTreeView();
        tree.setRoot(DataCenterTree.getInstance().getTreePoolSelect());

        // Every row of the tree is built as a SelectTreeCellImpl, so each visible row carries the
        // selection listener that updates the wizard data and buttons.
        tree.setCellFactory(new Callback<TreeView<TreeBaseObject>, TreeCell<TreeBaseObject>>() {
            @Override
            public TreeCell<TreeBaseObject> call(TreeView<TreeBaseObject> p) {
                return new SelectTreeCellImpl();
            }
        });
        return root;

    }

    /**
     * A TreeCell that stores the selected pool in the wizard data and
     * enables the next button only when a pool is selected.
     */
    private class SelectTreeCellImpl extends TreeCell<TreeBaseObject> {

        public SelectTreeCellImpl() {

            selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                    // Only a change to selected is handled. Deselection does nothing, so the
                    // stored pool id stays in place until another row becomes selected.
                    if (t1 == true) {
                        if (getItem() instanceof Pool) {
                            ((DPolicyWizardData) wizard.getWizardData()).setPoolId(getItem().getId());
                            wizard.getNextButton().setDisable(false);
                        } else {
                            ((DPolicyWizardData) wizard.getWizardData()).setPoolId("");
                            wizard.getFinishButton().setDisable(true);
                            wizard.getNextButton().setDisable(true);
                        }
                    }
                }
            });
        }

        @Override
        public void updateItem(TreeBaseObject item, boolean empty) {
            // super.updateItem runs first so that getItem and getTreeItem reflect the new content
            // before the text and icon are chosen.
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                setText(getString());

                // Only the root tree item has no parent. It always gets the data-center icon,
                // whatever its item type, and every other node gets an icon chosen by its type.
                if (this.getTreeItem().getParent() != null) {

                    setGraphic(getGraphic(this.getItem()));

                } else {

                    setGraphic(IconManagement.getInstance().getCommonIcon("datacenter"));
                }
            }

        }

        /**
         * The row label is the object's id, or an empty string when the cell has no item.
         */
        private String getString() {
            return getItem() == null ? "" : getItem().getId();
        }

        /**
         * Picks an icon by the runtime type of the item, checked in the order written, so the
         * first matching instanceof wins. Most keys come from the object's status; for example, a
         * clone guest whose status prints as s uses key "gc_s", and a normal guest uses "g_s". A
         * type matching none of the branches returns null, so the row shows no graphic.
         */
        private Node getGraphic(TreeBaseObject item) {

            ImageView imageView = null;

            if (item instanceof Guest) {
                Guest guest = (Guest) item;
                // A guest type outside the three listed cases leaves imageView null.
                switch (guest.getGuest_type()) {
                    case normal:
                        imageView = IconManagement.getInstance().getGuestIcon("g_" + ((Guest) item).getCurrentStatus().toString());
                        break;
                    case template:
                        imageView = IconManagement.getInstance().getGuestIcon("guest_template");
                        break;
                    case clone:
                        imageView = IconManagement.getInstance().getGuestIcon("gc_" + ((Guest) item).getCurrentStatus().toString());
                        break;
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
                // An external volume in the ok state gets the fixed external-volume icon. Any
                // other state falls back to the status-named volume icon, the same key scheme a
                // regular Volume uses.
                if (((ExternalVolume) item).getStatus().equals(VolumeStatus.ok)) {
                    imageView = IconManagement.getInstance().getVolumeIcon("volume_external");
                } else {
                    imageView = IconManagement.getInstance().getVolumeIcon(((ExternalVolume) item).getStatus().toString());
                }
            } else if (item instanceof TerminalPolicy) {
                imageView = IconManagement.getInstance().getTerminalPolicyIcon("terminal_policy");
            }

            return imageView;
        }
    }

    @Override
    public void nextLoadAction() {
        // Disables Next when the stored pool id is null or empty. Nothing here enables it, so when
        // a pool id exists, the button keeps whatever state it already had.
        if (((DPolicyWizardData) wizard.getWizardData()).getPoolId() == null || ((DPolicyWizardData) wizard.getWizardData()).getPoolId().isEmpty()) {
            nextButton.setDisable(true);
        }
    }
}

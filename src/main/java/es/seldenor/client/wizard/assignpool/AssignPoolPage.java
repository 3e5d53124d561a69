/*
 * Builds the single page of the assign-pool wizard, a tree of data-center objects loaded from
 * FXML. getContent installs a root taken from DataCenterTree and a cell factory that creates
 * SelectTreeCellImpl cells. Each cell draws an icon and an id for its item. When a cell becomes
 * selected, it writes the chosen Pool into the wizard's AssignPoolData and turns the Finish button
 * on or off. The Finish button is therefore enabled only while a pool is selected.
 */
package es.seldenor.client.wizard.assignpool;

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
import javafx.util.Callback;

public class AssignPoolPage extends WizardPage {

	public AssignPoolPage(WizardDialog wizard) {
		super(wizard, "Assign");
	}

	@Override
	protected Parent getContent() {

		// The default-locale seldenor bundle resolves the FXML's resource keys, and the location
		// lets relative references in the FXML resolve; both are set before load.
		String fxmlFile = "/fxml/WizardSelectTree.fxml";
		FXMLLoader loader = new FXMLLoader();
		loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
		loader.setLocation(this.getClass().getResource(fxmlFile));
		// If loading throws, the page is left with this empty Group and the error is logged.
		Parent content = new Group();
		try {
			content = (Parent) loader.load(this.getClass().getResourceAsStream(fxmlFile));
		} catch (IOException ex) {
			log.error("Error", ex);
		}
		// The controller comes from the FXML, which the code expects to be a SelectTreeFxmlData,
		// since that is the type the next line casts it to.
		fxmlData = (WizardFxmlData) loader.getController();

		TreeView<TreeBaseObject> tree = ((SelectTreeFxmlData) fxmlData).getTreeView();
		tree.setRoot(DataCenterTree.getInstance().getTreePoolSelect());
		// The factory is called whenever the TreeView needs a cell, so each cell, reused ones
		// included, carries its own selection listener.
		tree.setCellFactory(new Callback<TreeView<TreeBaseObject>, TreeCell<TreeBaseObject>>() {

			@Override
			public TreeCell<TreeBaseObject> call(TreeView<TreeBaseObject> p) {
				return new SelectTreeCellImpl();
			}
		});

		return content;
	}

	private class SelectTreeCellImpl extends TreeCell<TreeBaseObject> {

		public SelectTreeCellImpl() {
			// Only a change to selected matters, and deselection is ignored. The last node
			// selected decides the state: a Pool enables Finish, and any other node clears the
			// pool and disables Finish.
			this.selectedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> obs, Boolean wasSelected, Boolean isNowSelected) {
					if (isNowSelected) {
						if (getItem() instanceof Pool) {
							((AssignPoolData) wizard.getWizardData()).setPool((Pool) getItem());
							wizard.getFinishButton().setDisable(false);
						} else {
							((AssignPoolData) wizard.getWizardData()).setPool(null);
							wizard.getFinishButton().setDisable(true);
						}
					}

				}
			});
		}

		@Override
		public void updateItem(TreeBaseObject item, boolean empty) {
			super.updateItem(item, empty);

			// Cells are recycled, so an empty cell must drop its old text and icon, or it would
			// still show a previous item.
			if (empty) {
				setText(null);
				setGraphic(null);
			} else {
				setText(getString());
				// The root has no parent and always gets the datacenter icon, whatever its item
				// type; every other node gets an icon chosen by its type.
				if (this.getTreeItem().getParent() != null) {
					setGraphic(getGraphic(getItem()));
				} else {
					setGraphic(IconManagement.getInstance().getCommonIcon("datacenter"));
				}
			}
		}

		private String getString() {
			// A null item shows as an empty label, not as the text null.
			return getItem() == null ? "" : getItem().getId();
		}

		/**
		 * Picks an icon by the item's runtime type, often keyed by its status name. Types that
		 * match no branch return null, so the cell shows no graphic.
		 */
		private Node getGraphic(TreeBaseObject item) {
			ImageView imageView = null;

			if (item instanceof Guest) {
				Guest guest = (Guest) item;
				// Normal guests use the key g_ followed by their status name and clones use gc_
				// followed by it, while templates always use one fixed icon.
				switch (guest.getGuest_type()) {
				case normal:
					imageView = IconManagement.getInstance().getGuestIcon("g_" + guest.getCurrentStatus().toString());
					break;
				case template:
					imageView = IconManagement.getInstance().getGuestIcon("guest_template");
					break;
				case clone:
					imageView = IconManagement.getInstance().getGuestIcon("gc_" + guest.getCurrentStatus().toString());
					break;
				// Any other guest type leaves imageView null, so the cell shows no icon.
				default:
					break;
				}
			} else if (item instanceof Host) {
				imageView = IconManagement.getInstance().getHostIcon(((Host) item).getStatus().toString());

			} else if (item instanceof Pool) {
				imageView = IconManagement.getInstance().getPoolIcon(((Pool) item).getStatus().toString());
			} else if (item instanceof ImageStorage) {
				imageView = IconManagement.getInstance().getImageStorageIcon("image_storage");

			} else if (item instanceof MediaStorage) {
				imageView = IconManagement.getInstance()
						.getMediaStorageIcon(((MediaStorage) item).getStatus().toString());

			} else if (item instanceof DirectStorage) {
				imageView = IconManagement.getInstance().getDirectStorageIcon("direct_storage");

			} else if (item instanceof Volume) {
				imageView = IconManagement.getInstance().getVolumeIcon(((Volume) item).getStatus().toString());

			} else if (item instanceof ExternalVolume) {
				// An external volume in the ok state gets its own volume_external icon; any other
				// status falls back to the icon for that status name.
				if (((ExternalVolume) item).getStatus().equals(VolumeStatus.ok))
					imageView = IconManagement.getInstance().getVolumeIcon("volume_external");
				else
					imageView = IconManagement.getInstance().getVolumeIcon(((ExternalVolume) item).getStatus().toString());

			}

			return imageView;
		}
	}

	@Override
	public void nextLoadAction() {

	}

}

/*
 * First wizard page: lists the image storages from StorageTree in an FXML-loaded list and records
 * the selected one in CreateExtVolumeData. Selecting a cell stores the storage, enables Next and
 * keeps Finish disabled. It also makes the wizard load that storage's existing volume ids, which
 * the id page checks against. nextLoadAction reloads those ids and advances only if a storage is
 * stored; otherwise it leaves Next disabled.
 */
package es.seldenor.client.wizard.extvolume;

import es.sellenex.client.wizard.SelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.data.StorageTree;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class CreateExtVolumeISPage extends WizardPage {

    public CreateExtVolumeISPage(WizardDialog wizard) {
        super(wizard, "Select Image Storage");
        // Next stays disabled until a cell's selection listener enables it.
        nextButton.setDisable(true);
    }

    @Override
    protected Parent getContent() {
        String fxmlFile = "/fxml/WizardSelectList.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));

        // The empty Group is returned if loading throws IOException; the error is only logged.
        Parent root = new Group();
        try {
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The controller is kept in fxmlData and cast to SelectListFxmlData to reach its ListView,
        // which the cell listener also reads the selection from.
        fxmlData = (WizardFxmlData) loader.getController();
        // Items are added in the iteration order of the storage map's values.
        for (ImageStorage imageStorage : StorageTree.getInstance().getImageStorageObjects().values()) {
           ((SelectListFxmlData)fxmlData).getListView().getItems().add(imageStorage);
        }
       ((SelectListFxmlData)fxmlData).getListView().setCellFactory(new Callback<ListView<ImageStorage>, ListCell<ImageStorage>>() {
                    public ListCell<ImageStorage> call(ListView<ImageStorage> listView) {
                        return new DefaultListCell();
                    }
                });

        return root;
    }

    /**
     * Shows each storage by its id and reacts when the cell becomes selected.
     */
    private class DefaultListCell extends ListCell<ImageStorage> {

        public DefaultListCell() {
            selectedProperty().addListener(new ChangeListener<Boolean>() {
                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean old, Boolean newValue) {
                    // Only a change to selected acts; deselection leaves the stored storage as it
                    // is. The stored value comes from the list's selection model, not from this
                    // cell's item.
                    if (newValue) {
                        ((CreateExtVolumeData) wizard.getWizardData()).setImageStorage((ImageStorage) ((SelectListFxmlData)fxmlData).getListView().getSelectionModel().getSelectedItem());
                        wizard.getNextButton().setDisable(false);
                        ((CreateExtVolumeWizard) wizard).getImageStorageVolumes();
                        // Finish is disabled after each storage choice; the connection page's
                        // mount-point check is what enables it again.
                        wizard.getFinishButton().setDisable(true);
                    }
                }
            });
        }

        public void updateItem(ImageStorage item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused, so an empty cell must clear the text left by a previous item.
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                setText(item.getId());
                setGraphic(null);
            }
        }

    }

    /**
     * Used when the page is left forward: the id list is refreshed for the stored storage before
     * moving on.
     */
    public void nextLoadAction() {

        if (((CreateExtVolumeData) wizard.getWizardData()).getImageStorage() != null) {
            ((CreateExtVolumeWizard) wizard).getImageStorageVolumes();
            wizard.getWizard().nextPage();
        } else {
           nextButton.setDisable(true);
        }

    }
}

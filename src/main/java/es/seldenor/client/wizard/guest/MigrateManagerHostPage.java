/*
 * Offers a host list for migrating a guest, built from the hosts DataCenterTree already holds on
 * the client rather than from a manager request. getHosts drops the host the guest currently runs
 * on, going by the Guest bean in MigrateGuestData. Selecting a cell stores that Host object itself
 * into MigrateGuestData and enables Finish.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.SelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.Host;
import es.seldenor.client.data.DataCenterTree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class MigrateManagerHostPage extends WizardPage {

    public MigrateManagerHostPage(WizardDialog dialog) {
        super(dialog, "Select Host");
    }

    @Override
    protected Parent getContent() {

        String fxmlFile = "/fxml/WizardSelectList.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        Node root = new Group();
        try {
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The casts below assume the FXML declares a SelectListFxmlData controller that exposes
        // the ListView.
        fxmlData = loader.getController();
        ((SelectListFxmlData) fxmlData).getListView().getItems().addAll(getHosts());
        ((SelectListFxmlData) fxmlData).getListView().setCellFactory(new Callback<ListView<Host>, ListCell<Host>>() {
            @Override
            public ListCell<Host> call(ListView<Host> listView) {
                return new DefaultListCell();
            }
        });
        return (Parent) root;
    }

    @Override
    public void nextLoadAction() {
    }

    /**
     * List order follows the iteration order of the host map's values, and there is no filter by
     * the guest's pool here.
     */
    private List<Host> getHosts() {
        ArrayList<Host> hostList = new ArrayList<>();
        for (Host host : DataCenterTree.getInstance().getHostObjects().values()) {
            // Ids are compared without case, against the current host as held in the client's
            // Guest bean rather than re-read from the manager.
            if (!host.getId().equalsIgnoreCase(((MigrateGuestData) wizard.getWizardData()).getGuest().getCurrent_host())) {
                hostList.add(host);
            }
        }
        return hostList;
    }

    private class DefaultListCell extends ListCell<Host> {

        public DefaultListCell() {
            selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // Stores the full Host bean taken from the list's selection model, not a new
                    // Host built from its id.
                    if (newValue) {
                        ((MigrateGuestData) wizard.getWizardData()).setHost((Host) ((SelectListFxmlData) fxmlData).getListView().getSelectionModel().getSelectedItem());
                        wizard.getFinishButton().setDisable(false);
                    }
                }

            });
        }

        @Override
        public void updateItem(Host item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // Shows the host id as plain text with no icon.
                setText(item.getId());
                setGraphic(null);
            }
        }
    }
}

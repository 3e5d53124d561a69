/*
 * Lists the hosts of a guest's pool, apart from the one it runs on, so the user can pick a
 * migration target. getContent loads the list layout and fills it from getPoolHosts, which asks
 * the manager for the pool's hosts and the guest's current host. Selecting a cell stores a new
 * Host built from the chosen host id into the shared MigrateGuestData and enables Finish.
 * MigrateGuestWizard then reads that host to build its migration task.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.wizard.SelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.PoolHostInfo;
import es.seldenor.client.beans.PoolInfo;
import es.seldenor.client.data.SeldenorException;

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

public class MigrateGuestHostPage extends WizardPage {

    public MigrateGuestHostPage(WizardDialog dialog) {
        super(dialog, "Select Hosts");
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
        ((SelectListFxmlData) fxmlData).getListView().getItems().addAll(getPoolHosts(((MigrateGuestData) wizard.getWizardData()).getGuest()));
        ((SelectListFxmlData) fxmlData).getListView().setCellFactory(new Callback<ListView<PoolHostInfo>, ListCell<PoolHostInfo>>() {
            @Override
            public ListCell<PoolHostInfo> call(ListView<PoolHostInfo> listView) {
                // A new cell is built on each call, each with its own selection listener.
                return new DefaultListCell();
            }
        });
        return (Parent) root;
    }

    /**
     * Nothing is restored when the page is entered; Finish changes only when a host cell is
     * selected.
     */
    @Override
    public void nextLoadAction() {
    }

    /**
     * Makes two manager requests, one for the pool's host list and one for the guest's current
     * host, so the host to exclude is read fresh rather than from the local Guest bean. The ids
     * are compared without case: a guest on "h1" in a pool with "H1" and "h2" leaves only "h2".
     */
    private List<PoolHostInfo> getPoolHosts(Guest guest) {
        try {
            ArrayList<PoolHostInfo> hosts = new ArrayList<>();
            PoolInfo poolInfo = DataWarehouse.getInstance().getPoolInfoFromManager(guest.getPool());
            GuestInfo guestInfo = DataWarehouse.getInstance().getGuestInfoFromManager(guest);
            for (PoolHostInfo resource_host : poolInfo.getResources_hosts()) {
                if (!resource_host.getHost_id().equalsIgnoreCase(guestInfo.getCurrent_host())) {
                    hosts.add(resource_host);
                }
            }
            return hosts;
        } catch (SeldenorException ex) {
            // On a manager error the list is empty, so the page shows no hosts and no selection
            // can enable Finish; the exception is not passed to the log.
            log.error("Could not get hosts from guest pool");
            return new ArrayList<>();
        }
    }

    private class DefaultListCell extends ListCell<PoolHostInfo> {

        public DefaultListCell() {
            selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // Acts only on becoming selected. It reads the list's selection model rather
                    // than the cell's item and wraps just the host id in a new Host, so the wizard
                    // receives only the id.
                    if (newValue) {
                        ((MigrateGuestData) wizard.getWizardData()).setHost(new Host(((PoolHostInfo) ((SelectListFxmlData) fxmlData).getListView().getSelectionModel().getSelectedItem()).getHost_id()));
                        wizard.getFinishButton().setDisable(false);
                    }
                }

            });
        }

        @Override
        public void updateItem(PoolHostInfo item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // Shows the host id as plain text with no icon.
                setText(item.getHost_id());
                setGraphic(null);
            }
        }
    }
}

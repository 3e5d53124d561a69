/*
 * Shows the hosts of the migrating guest's pool and records the chosen host. getContent loads the
 * shared select-list FXML, fills its list from pool info fetched through DataWarehouse and
 * installs a cell that shows each host id. Selecting a cell stores a Host built from that id in
 * MigrateGuestData and enables Finish. If the pool lookup fails, the list is empty and nothing can
 * be selected.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.wizard.SelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.Guest;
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
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class MigragteGuestHostPage extends WizardPage
{

    public MigragteGuestHostPage(WizardDialog wizard)
    {
        super(wizard, "Select Hosts");
    }

    @Override
    protected Parent getContent()
    {

        // This generic select-list form needs a SelectListFxmlData controller whose ListView holds
        // PoolHostInfo items.
        String fxmlFile = "/fxml/WizardSelectList.fxml";
        FXMLLoader loader = new FXMLLoader();
        Parent root = new Group();
        loader.setResources(java.util.ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));

        try
        {
            // On IOException the error is logged and the empty Group is returned.
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        }
        catch (IOException ex)
        {
            log.error("Error", ex);
        }

        // The list is filled once, when the content is built, from the guest that MigrateGuestData
        // must already hold.
        fxmlData = (WizardFxmlData) loader.getController();

        ((SelectListFxmlData) fxmlData).getListView().getItems()
            .addAll(getPoolHosts(((MigrateGuestData) wizard.getWizardData()).getGuest()));

        (((SelectListFxmlData) fxmlData).getListView()).setCellFactory(new Callback<ListView<PoolHostInfo>, ListCell<PoolHostInfo>>()
        {

            @Override
            public ListCell<PoolHostInfo> call(ListView<PoolHostInfo> listView)
            {

                // Every row uses a DefaultListCell, so the list shows host ids and reacts to
                // selection.
                return new DefaultListCell();
            }
        });

        return root;
    }

    /**
     * Nothing needs preparing on entry, because the list was already filled in getContent.
     */
    @Override
    public void nextLoadAction()
    {}

    /**
     * Asks the manager for the guest's pool and returns its resource hosts; on SeldenorException
     * it logs and returns an empty list, so the page still loads.
     */
    private List<PoolHostInfo> getPoolHosts(Guest guest)
    {
        try
        {
            PoolInfo poolInfo = DataWarehouse.getInstance().getPoolInfoFromManager(guest.getPool());
            return poolInfo.getResources_hosts();
        }
        catch (SeldenorException ex)
        {
            log.error("Could not get hosts from guest pool");
        }
        return new ArrayList<PoolHostInfo>();
    }

    /**
     * Displays a host's id and pushes the cell's selection into the wizard data.
     */
    private class DefaultListCell extends ListCell<PoolHostInfo>
    {
        public DefaultListCell()
        {

            selectedProperty().addListener(new ChangeListener<Boolean>()
            {

                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
                {
                    // The host is read from the list's selection model, not from this cell's own
                    // item. Only selection is handled, so deselecting keeps the earlier host and
                    // Finish stays enabled.
                    if (newValue)
                    {
                        ((MigrateGuestData) wizard.getWizardData()).setHost(new Host(((PoolHostInfo) ((SelectListFxmlData) fxmlData)
                            .getListView().getSelectionModel().getSelectedItem()).getHost_id()));
                        wizard.getFinishButton().setDisable(false);
                    }

                }
            });
        }

        @Override
        public void updateItem(PoolHostInfo item, boolean empty)
        {
            super.updateItem(item, empty);

            // Cells are reused as the list scrolls, so an empty cell must clear the text left by a
            // previous item.
            if (empty)
            {
                setText(null);
                setGraphic(null);
            }
            else
            {

                setText(item.getHost_id());
                setGraphic(null);

            }
        }
    }

}

package es.seldenor.client.wizard.servers;

import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.qualavo.client.data.DataWarehouseQualavo;
import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.data.SeldenorException;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Dialog that switches the client to another manager server, using the server and cookie saved by
 * ChangeServerPage after a successful check.
 */
public class ChangeServerWizard extends WizardDialog {

    private ManagerServer selectedServer;
    private String cookie = "";

    public ChangeServerWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, "");
    }

    /**
     * Returns false if reloading from the new manager fails, so the dialog stays open.
     */
    @Override
    public boolean finish() {
        String oldCookie = "";
        try {
            // The previous cookie is kept so it can be restored if reloading from the new manager
            // throws SeldenorException.
            oldCookie = LoginController.getInstance().getCookie();
            LoginController.getInstance().setCookie(cookie);
            ManagerServerList.getInstance().setSelectedServer(selectedServer.getId());

            // Failure to stop the old client is logged and ignored so that connecting to the new
            // manager still goes ahead.
            try {
                MainController.getInstance().setChangeServer(true);
                MainController.getInstance().client.stop();
            } catch (Exception ex) {
                log.error("Problem stopping", ex);
            }

            MainController.getInstance().connectSocket();

            DataWarehouse.getInstance().getDataFromManager();
            DataWarehouse.getInstance().getStorageDataFromManager();
            AccordionController.getInstance().reloadDatacenterTree();
            AccordionController.getInstance().reloadStorageTree();
            // VDI data is loaded only in VDI mode, where DataWarehouse is expected to be the
            // DataWarehouseQualavo subclass.
            if (LoginController.getInstance().isvdi()) {
                ((DataWarehouseQualavo) DataWarehouse.getInstance()).getVdiDataFromManager();
                AccordionController.getInstance().reloadVdiTree();
            }
            TaskController.getInstance().loadTasks();
            TaskController.getInstance().loadSchedTasks();
            MainController.getInstance().initConnectionChecker();
            MainController.getInstance().setChangeServer(false);
        } catch (SeldenorException ex) {
            // The cookie is restored and the change-server flag cleared; the selected server stays
            // as it was set above.
            LoginController.getInstance().setCookie(oldCookie);
            MainController.getInstance().setChangeServer(false);
            log.error("Problem changing to new manager", ex);
            return false;
        }
        return true;
    }

    @Override
    public boolean cancel() {
        return false;
    }

    @Override
    public Wizard createWizard() {
        return new Wizard(this, new ChangeServerPage(this));
    }

    public ManagerServer getSelectedServer() {
        return selectedServer;
    }

    public void setSelectedServer(ManagerServer selectedServer) {
        this.selectedServer = selectedServer;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

}

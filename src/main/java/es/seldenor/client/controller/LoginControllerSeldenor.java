package es.seldenor.client.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.controller.LoginController;
import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.IconManagement;
import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.data.SeldenorException;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class LoginControllerSeldenor extends LoginController {

    @Override
    protected String getMainFxmlFile() {
        return "/fxml/Main.fxml";
    }

    @Override
    public boolean isvdi() {
        return false;
    }

    @Override
    protected ImageView getManagerIcon() {
        return IconManagement.getInstance().getCommonIcon("manager");
    }

    @Override
    protected Image setIcons() {
        return new Image(this.getClass().getResourceAsStream("/images/logo.png"));
    }

    @Override
    public boolean checkCompatibility(ManagerServer server, String appVersion) throws SeldenorException {
        String managerVersion = "v";
        // Setting the system property checkVersion to anything other than "yes" skips the check
        // entirely and accepts every manager.
        if (System.getProperty("checkVersion", "yes").equals("yes")) {
            int clientMajor, clientMinor, managerMajor, managerMinor;
            try {
                // Both versions must have at least major.minor numeric parts; for example "2.1.3"
                // gives major 2 and minor 1. Any parse or network failure becomes a
                // SeldenorException.
                clientMajor = Integer.parseInt(appVersion.split("\\.")[0]);
                clientMinor = Integer.parseInt(appVersion.split("\\.")[1]);
                new TypeReference<String>() {
                };
                managerVersion = NetClientGet.getManagerVersion(server.getUrl() + ":" + server.getPort());
                // The prefix is removed before splitting, so "seldeNor Manager v2.1 (vdi)" splits
                // into "2" and "1 (vdi)". A minor part like that would fail to parse unless the
                // suffix comes after further dots.
                managerVersion = managerVersion.replace("seldeNor Manager v", "");
                managerMajor = Integer.parseInt(managerVersion.split("\\.")[0]);
                managerMinor = Integer.parseInt(managerVersion.split("\\.")[1]);
            } catch (Exception ex) {
                log.debug("Could not check manager compatibility", ex);
                throw new SeldenorException("Could not check manager compatibility", ex);
            }

            // A manager with the VDI marker is refused, because this client is the non-VDI one.
            if (managerVersion.contains("(vdi)")) {
                log.debug("Trying to connect to a vdi Server with a non VDI client");
                throw new SeldenorException("VDI extension disabled, please connect with qualaVoClient");
            }

            // Major number should be the same
            if (clientMajor != managerMajor) {
                log.debug("Manager not compatible AppVersion=" + appVersion + " > ManagerVersion=" + managerVersion);
                throw new SeldenorException("Manager not compatible\n AppVersion=" + appVersion + "  ManagerVersion=" + managerVersion);
            }

            // Minor number should be the same
            if ((clientMajor == managerMajor) && (clientMinor != managerMinor)) {
                log.debug("Manager not compatible AppVersion=" + appVersion + " > ManagerVersion=" + managerVersion);
                throw new SeldenorException("Manager not compatible\n AppVersion=" + appVersion + "  ManagerVersion=" + managerVersion);
            }
            return true;
        } else
            return true;
    }
}

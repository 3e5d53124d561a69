/*
 * Adapts the shared login controller for this client. It supplies the main FXML path and the
 * window and manager icons, and it reports the client as non-VDI. It also gates login on the
 * manager's version. checkCompatibility fetches the manager's version string over the network and
 * accepts it only when both the major and minor numbers equal the app's, unless the checkVersion
 * system property is set to something other than yes.
 */
package es.seldenor.client.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.controller.LoginController;
import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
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
        // The logo is loaded from the classpath root, so /images/logo.png must be packaged with
        // the client.
        return new Image(getClass().getResourceAsStream("/images/logo.png"));
    }

    @Override
    protected boolean checkCompatibility(String version) throws SeldenorException {
        String sc = "v";
        // The version must have at least two dot-separated numeric fields. For example, "2.5.0"
        // gives major 2 and minor 5, and the patch field is ignored. This parse sits outside the
        // try block, so a malformed version fails with a runtime exception rather than a
        // SeldenorException.
        int app_version_major = Integer.parseInt(version.split("\\.")[0]);
        int app_version_minor = Integer.parseInt(version.split("\\.")[1]);

        // If checkVersion is unset it defaults to "yes", so the check runs unless the property is
        // given a different value.
        if (System.getProperty("checkVersion", "yes").equals("yes")) {
            int manager_version_major;
            int manager_version_minor;
            TypeReference<String> typeRef;
            try {
                typeRef = new TypeReference<String>() {
                };
                sc = NetClientGet.getManagerVersion(ManagerServerList.getInstance().getConnectionUrl());
                // Strips the product prefix so that, for example, "seldeNor Manager v3.1.2" leaves
                // "3.1.2", which parses as major 3, minor 1.
                sc = sc.replace("seldeNor Manager v", "");
                manager_version_major = Integer.parseInt(sc.split("\\.")[0]);
                manager_version_minor = Integer.parseInt(sc.split("\\.")[1]);
            } catch (Exception ex) {
                // Any network, prefix or parse failure is logged and rethrown as one
                // SeldenorException, which aborts the compatibility check.
                log.debug("Could not check manager compatibility", ex);
                throw new SeldenorException("Could not check manager compatibility", ex);
            }
            // The VDI marker is tested before the version numbers, so a VDI manager is refused
            // even when its numbers match.
            if (sc.contains("(vdi)")) {
                log.debug("Trying to connect to a vdi Server with a non VDI client");
                throw new SeldenorException("VDI extension disabled, please connect with qualaVoClient");
            } else if (app_version_major != manager_version_major) {
                log.debug("Manager not compatible AppVersion=" + version + " > ManagerVersion=" + sc);
                throw new SeldenorException("Manager not compatible\n AppVersion=" + version + "  ManagerVersion=" + sc);
            } else if (app_version_major == manager_version_major && app_version_minor != manager_version_minor) {
                log.debug("Manager not compatible AppVersion=" + version + " > ManagerVersion=" + sc);
                throw new SeldenorException("Manager not compatible\n AppVersion=" + version + "  ManagerVersion=" + sc);
            } else {
                return true;
            }
        } else {
            // With the check disabled, login proceeds without contacting the manager for its
            // version.
            return true;
        }
    }
}

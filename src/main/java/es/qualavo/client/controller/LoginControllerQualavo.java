/*
 * Login controller for the VDI client. It points to the VDI main window layout and icons and
 * reports itself as VDI. It accepts a manager only if the manager's version carries a VDI marker
 * and matches the client's major and minor numbers.
 */
package es.qualavo.client.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.controller.LoginController;
import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.data.SeldenorException;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class LoginControllerQualavo extends LoginController{

	@Override
	protected String getMainFxmlFile() {
		return "/fxml/vdi/Main.fxml";
	}

	@Override
	public boolean isvdi() {
		return true;
	}

	@Override
	protected ImageView getManagerIcon() {

		return IconManagement.getInstance().getCommonVdiIcon("manager");
	}

	@Override
	protected Image setIcons() {
		return new Image(getClass().getResourceAsStream("/images/vdi/logo.png"));
	}

	@Override
	public boolean checkCompatibility(ManagerServer server, String appVersion) throws SeldenorException {
		String managerVersion  = "v";
		// Parsed before the property check and outside the try, so a malformed appVersion throws a
		// runtime exception even when checking is off.
		int clientMajor  = Integer.parseInt(appVersion.split("\\.")[0]);
		int clientMinor  = Integer.parseInt(appVersion.split("\\.")[1]);
		int managerMajor = 0;
		int managerMinor = 0;
		// Checking runs unless the checkVersion system property is set to something other than
		// yes.
		if(System.getProperty("checkVersion","yes").equals("yes")){
			try {
				TypeReference<String> typeRef = new TypeReference<String>() {};
				managerVersion = NetClientGet.getManagerVersion(server.getUrl() + ":" + server.getPort());
				// After the prefix is stripped, the text is split on dots. For example, 3.2.0
				// (vdi) gives major 3 and minor 2, while 3.2 (vdi) fails to parse its minor part
				// and is reported as a SeldenorException.
				managerVersion = managerVersion.replace("seldeNor Manager v", "");
				managerMajor = Integer.parseInt(managerVersion.split("\\.")[0]);
				managerMinor = Integer.parseInt(managerVersion.split("\\.")[1]);
			} catch (Exception ex) {
				log.debug("Could not check manager compatibility", ex);
				throw new SeldenorException("Could not check manager compatibility", ex);
			}
			if (!managerVersion.contains("(vdi)")) {
				log.debug("Manager VDI extension disabled");
				throw new SeldenorException("Manager VDI extension disabled, please connect with seldenorClient");
			}
			// Both numbers must match exactly: client 3.2 against manager 3.1 or 4.2 is rejected.
			if (clientMajor != managerMajor) {
				log.debug("Manager not compatible AppVersion=" + appVersion
						+ " > ManagerVersion=" + managerVersion);
				throw new SeldenorException("Manager not compatible"
								+ "\n AppVersion=" + appVersion
								+ "  ManagerVersion=" + managerVersion);
			}
			if (clientMajor == managerMajor && clientMinor != managerMinor) {
				log.debug("Manager not compatible AppVersion=" + appVersion
						+ " > ManagerVersion=" + managerVersion);
				throw new SeldenorException("Manager not compatible"
								+ "\n AppVersion=" + appVersion
								+ "  ManagerVersion=" + managerVersion);
			}
			return true;
		}else{
			return true;
		}
	}

}

/*
 * Handles messages from the update WebSocket. A "changes:policies" message, in any letter case,
 * fetches the warehouse VDI data and then reloads the accordion's VDI tree on the JavaFX thread,
 * but only when VDI auto-refresh is on in the main controller. Every other message goes to the
 * parent class handler.
 */
package es.qualavo.client.net;

import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.data.DataWarehouse;
import es.qualavo.client.controller.MainControllerQualavo;
import es.qualavo.client.data.DataWarehouseQualavo;
import es.seldenor.client.net.NetUpdateSocketSeldenor;

import javafx.application.Platform;

import org.eclipse.jetty.websocket.api.annotations.WebSocket;

/**
 * Manages the messages sent by the Manager through the Update WebSocket
 * 
 */
@WebSocket(maxMessageSize = 65536, maxIdleTime = 30000)
public class NetUpdateSocketQualavo extends NetUpdateSocketSeldenor {

    @Override
    protected void proccessMessage(String msg) {
	if (msg.equalsIgnoreCase("changes:policies")) {
	    if (((MainControllerQualavo) MainController.getInstance()).isAutoRefreshVdi()) {
		// Launch get VDI data from manager
		((DataWarehouseQualavo) DataWarehouse.getInstance()).getVdiDataFromManager();

		// Reload VDI tree (main thread)
		Platform.runLater(new Runnable() {
		    @Override
		    public void run() {
			AccordionController.getInstance().reloadVdiTree();
		    }
		});
	    } else {
		log.debug("Autorefresh VDI disabled, not refreshing");
	    }
	} else {
	    super.proccessMessage(msg);
	}

    }
}

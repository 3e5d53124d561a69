/*
 * Turns text notifications from a Jetty WebSocket into refreshes of the JavaFX client. Each
 * recognised "changes:" message is checked against the matching auto-refresh flag in the main
 * controller. When the flag is on, data is pulled from the manager on the socket's thread, and
 * then the tree or task view is rebuilt through Platform.runLater, because JavaFX scene changes
 * must run on the application thread. Messages that match no branch are ignored.
 */
package es.seldenor.client.net;

import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.net.NetUpdateSocket;

import javafx.application.Platform;

import org.eclipse.jetty.websocket.api.annotations.WebSocket;

/**
 * Clase que controla los cambios de datos entre el cliente y el
 * VirtManager.
 * Consulta la clase base {@link NetUpdateSocket} 
 * 
 * @see NetUpdateSocket
 *
 */
@WebSocket(maxMessageSize = 64 * 1024, maxIdleTime = 30000)
public class NetUpdateSocketSeldenor extends NetUpdateSocket {

    /**
     * Dispatches one message by comparing it with fixed strings, so text such as "changes:other"
     * passes every branch without effect.
     */
    @Override
    protected void proccessMessage(String msg) {
		if (msg.equalsIgnoreCase("changes:tasks")) {

			if (MainController.getInstance().isAutoRefreshTasks()) {
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						TaskController.getInstance().loadTasks();
		    		    TaskController.getInstance().loadSchedTasks();
					}
				});
			} else
				log.debug("Autorefresh Tasks disabled, not refreshing");

		} else if (msg.equalsIgnoreCase("changes:hosts")) {

			if (MainController.getInstance().isAutoRefreshDatacenter()) {
				// The fetch comes before runLater, so the tree reload later on the FX thread sees
				// fresh data, and this call stays off the FX thread.
				DataWarehouse.getInstance().getDataFromManager();
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						AccordionController.getInstance().reloadDatacenterTree();
					}
				});
			} else
				log.debug("Autorefresh Storage disabled, not refreshing");

		} else if (msg.equalsIgnoreCase("changes:guests") ||
				   msg.equals("changes:pools")) {

			if (MainController.getInstance().isAutoRefreshDatacenter()) {
				DataWarehouse.getInstance().getDataFromManager();
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						AccordionController.getInstance().reloadDatacenterTree();
					}
				});
			} else
				log.debug("Autorefresh Storage disabled, not refreshing");

		} else if (msg.equalsIgnoreCase("changes:storage")) {

			if (MainController.getInstance().isAutoRefreshStorage()) {
				DataWarehouse.getInstance().getStorageDataFromManager();
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						AccordionController.getInstance().reloadStorageTree();
					}
				});
			} else
				log.debug("Autorefresh Storage disabled, not refreshing");
		}
    }
}

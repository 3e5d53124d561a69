/*
 * Refreshes parts of the client when a change notification arrives as text over a Jetty WebSocket.
 * proccessMessage compares the text with four change kinds: tasks, hosts, guests or pools, and
 * storage. An auto-refresh flag read from MainController when the message arrives gates each kind,
 * and a disabled kind is only logged at debug level. Manager data fetches run on the thread that
 * delivered the message, while tree and task reloads are queued onto the JavaFX application thread
 * with Platform.runLater. Any other text does nothing.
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
 * Implementation of {@link NetUpdateSocket} for change notifications.
 */
@WebSocket(maxMessageSize = 65536, maxIdleTime = 30000)
public class NetUpdateSocketSeldenor extends NetUpdateSocket {
  /**
   * Reloads tasks, datacenter or storage data depending on the received
   * change notification, if auto refresh is enabled for it.
   */
  @Override
  protected void proccessMessage(String msg) {
    // msg must not be null, since equalsIgnoreCase is called on it; because the match ignores
    // case, "CHANGES:TASKS" is handled the same way.
    if (msg.equalsIgnoreCase("changes:tasks")) {
      if (MainController.getInstance().isAutoRefreshTasks()) {
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
            // The flag is read and cleared on the JavaFX thread, so the session tab is selected
            // once per added task and not again on later tasks notifications.
            if (TaskController.getInstance().isSessionTaskAdded()) {
              MainController.getInstance().getTaskTabPane().getSelectionModel()
                  .select(MainController.getInstance().getTaskSessionTab());
              TaskController.getInstance().setSessionTaskAdded(false);
            }
            TaskController.getInstance().loadTasks();
            TaskController.getInstance().loadSchedTasks();
          }
        });
      } else {
        log.debug("Autorefresh Tasks disabled, not refreshing");
      }
    } else if (msg.equalsIgnoreCase("changes:hosts")) {
      if (MainController.getInstance().isAutoRefreshDatacenter()) {
        DataWarehouse.getInstance().getDataFromManager();
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
            AccordionController.getInstance().reloadDatacenterTree();
          }
        });
      } else {
        log.debug("Autorefresh Storage disabled, not refreshing");
      }
    } else if (msg.equalsIgnoreCase("changes:guests") || msg.equals("changes:pools")) {
      if (MainController.getInstance().isAutoRefreshDatacenter()) {
        DataWarehouse.getInstance().getDataFromManager();
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
            AccordionController.getInstance().reloadDatacenterTree();
          }
        });
      } else {
        log.debug("Autorefresh Storage disabled, not refreshing");
      }
    } else if (msg.equalsIgnoreCase("changes:storage")) {
      if (MainController.getInstance().isAutoRefreshStorage()) {
        // Storage changes have their own flag and refresh only storage data and the storage tree;
        // the datacenter tree is left as it is.
        DataWarehouse.getInstance().getStorageDataFromManager();
        Platform.runLater(new Runnable() {
          @Override
          public void run() {
            AccordionController.getInstance().reloadStorageTree();
          }
        });
      } else {
        log.debug("Autorefresh Storage disabled, not refreshing");
      }
    }
  }
}

/*
 * Base class for a Jetty WebSocket endpoint that receives update messages. Each text message sets
 * the main controller's notify flag and is then passed to the subclass's proccessMessage. Errors
 * are only logged. On an unexpected close, the client shows Connection Lost, clears the cookie and
 * reconnects through changeManager.
 */
package es.sellenex.client.net;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.controller.MainController;

import javafx.application.Platform;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* MaxMessageSize, 64k = 65536 */
@WebSocket(maxMessageSize = 65536, maxIdleTime = 30000)
public abstract class NetUpdateSocket {

  private Session session;
  protected static final Logger log = LoggerFactory.getLogger(NetUpdateSocket.class);

  @OnWebSocketClose
  public void onClose(int statusCode, String reason) {
    log.debug("Connection closed: " + statusCode + "-" + reason);
    if (!LoginController.getInstance().isNormalExit() && !MainController.getInstance().isChangeServer()) {
      // Jetty calls this from its own thread, so UI work goes to the FX thread; reconnecting stays
      // true only while changeManager runs.
      Platform.runLater(() -> {
        MainController.getInstance().setReconnecting(true);
        AlertController.getInstance().showInfoDialog("Connection Lost");
        LoginController.getInstance().setCookie("");
        MainController.getInstance().changeManager(true);
        MainController.getInstance().setReconnecting(false);
      });
    } else {
      // Resets the change-server flag, so a later unexpected close is reported again.
      MainController.getInstance().setChangeServer(false);
    }

  }

  @OnWebSocketConnect
  public void onConnect(Session session) {
    log.debug("WebSocket Opened");
    this.session = session;
  }

  @OnWebSocketMessage
  public void onMessage(String msg) {
    log.debug(msg);
    MainController.getInstance().setNotify(true);
    proccessMessage(msg);
  }

  @OnWebSocketError
  public void onError(Throwable ex) {
    log.error("Socket error", ex);
  }

  protected abstract void proccessMessage(String data);
}

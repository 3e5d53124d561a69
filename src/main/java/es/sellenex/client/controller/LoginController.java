/*
 * Drives a login window in which the user picks a manager server from a combo box and enters
 * credentials. A background thread created in initialize() authenticates against that server and,
 * on success, opens the full-screen main window. The UI thread and that thread hand off through
 * the authLock monitor: login() copies the fields into checkUser, checkPw and checkCombo and
 * notifies, and the woken thread runs checkConnection() and posts the outcome back with
 * Platform.runLater. The exit methods set exit before notifying, so the woken thread leaves its
 * loop instead of authenticating. Subclasses supply the compatibility check, the main FXML path,
 * the vdi flag and the icons.
 */
package es.sellenex.client.controller;

import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.I18n;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.wizard.servers.ManageServerWizard;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FXML Controller class
 *
 */
public abstract class LoginController implements Initializable {

    protected static final Logger log = LoggerFactory.getLogger(LoginController.class);
    protected Stage stage;
    protected Application app;
    /**
     * Session cookie; reassigned in authenticate() on every attempt.
     */
    String cookie = "";
    /**
     * Monitor shared by the UI thread and the authentication thread; login() and the exit methods
     * notify on it.
     */
    private final Object authLock = new Object();
    /**
     * Snapshots of the user, the password and the selected manager, taken on the UI thread in
     * login() and read by the authentication thread after it is notified on authLock.
     */
    String checkUser;
    String checkPw;
    String checkCombo;
    @FXML
    protected TextField textFieldUser;
    @FXML
    protected TextField textFieldPassword;
    @FXML
    protected ComboBox<String> managerCombo;
    @FXML
    protected Label labelMessage;
    @FXML
    protected ProgressIndicator progressIndicator;
    @FXML
    protected Button btnLogin;
    @FXML
    protected Button btnCancel;
    @FXML
    protected Button managerBT;
    /**
     * Assigned at the end of initialize(), so getInstance() returns null before any controller has
     * been initialized.
     */
    protected static LoginController instance;
    /**
     * Set to true by each of the three exit methods and reported by isNormalExit().
     */
    protected Boolean normalExit = false;
    /**
     * Message shown in red after a failed attempt; login() clears it, and checkConnection() fills
     * it from the server's error text or an exception message.
     */
    protected String loginError = "";
    protected Thread t;
    /**
     * Once true, the next wake-up of the authentication thread ends its loop without
     * authenticating.
     */
    protected Boolean exit = false;

    public static LoginController getInstance() {
        return instance;
    }

    /**
     * Rebuilds the combo from the keys of the shared server map. It then selects the stored
     * selected server's id, falling back to the first entry when there is no stored server or the
     * lookup throws.
     */
    public void reloadManagers() {
        // Renew the list of managers
        if (managerCombo.getItems() != null) {
            managerCombo.getItems().clear();
        }
        for (String key : ManagerServerList.getInstance().getServerList().keySet()) {
            managerCombo.getItems().add(key);
        }
        // select last manager used and set it
        try {
            ManagerServer selectedServer = ManagerServerList.getInstance().getSelectedServer();

            if (selectedServer != null) {
                managerCombo.getSelectionModel().select(selectedServer.getId());
            } else {
                managerCombo.getSelectionModel().selectFirst();
            }
        } catch (SeldenorException ex) {
            managerCombo.getSelectionModel().selectFirst();
        }
    }

    /**
     * Shows the validating message and spinner, snapshots the fields, and then either reports a
     * missing manager or clears the last error and wakes the authentication thread.
     */
    public void login() {
        labelMessage.setText(I18n.getString("login.validateConnection"));
        labelMessage.setVisible(true);
        progressIndicator.setVisible(true);
        checkUser = textFieldUser.getText().toString();
        checkPw = textFieldPassword.getText().toString();
        checkCombo = managerCombo.getSelectionModel().getSelectedItem();
        // A null or empty selection stops here without notifying, so no attempt starts and the
        // spinner stays visible beside the red message.
        if (checkCombo == null || (checkCombo != null && checkCombo.isEmpty())) {
            labelMessage.setText(I18n.getString("login.missingmanager"));
            labelMessage.setTextFill(Color.RED);
            labelMessage.setVisible(true);
        } else {
            loginError = "";
            // let's authenticate
            synchronized (authLock) {
                authLock.notify();
            }
        }
    }

    public void setprogress() {
        progressIndicator.setVisible(true);
    }

    /**
     * Opens the server wizard as a window-modal child of the login stage and blocks in
     * showAndWait() until it closes. It then repopulates the combo so a server added in the wizard
     * appears.
     */
    public void newManager() {

        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle(I18n.getString("wizard.manager.title"));
        newStage.centerOnScreen();

        {
            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {

                @Override
                public void handle(WindowEvent event) {
                    newStage.close();
                }
            });
        }

        ImageView managerIcon = getManagerIcon();
        newStage.setScene(new Scene(new ManageServerWizard(newStage, managerIcon, null), 800, 600));
        newStage.showAndWait();
        reloadManagers();

    }

    /**
     * Runs on the authentication thread. It selects the chosen server in the shared list and
     * authenticates, returning true only when the cookie lacks the ERROR- prefix and
     * checkCompatibility accepts the server for Constants.appVersion.
     */
    protected boolean checkConnection(String checkCombo, String checkUser, String checkPw) {
        // we have a combo and we have the credentials
        try {
            ManagerServerList.getInstance().setSelectedServer(checkCombo);
            cookie = authenticate(checkUser, checkPw);
            if (cookie.startsWith("ERROR-")) {
                // replace() drops every occurrence of the prefix; for example, a cookie
                // "ERROR-timeout" leaves loginError as "timeout".
                loginError = cookie.replace("ERROR-", "");
                return false;
            } else {
                if (!checkCompatibility(ManagerServerList.getInstance().getSelectedServer(), Constants.appVersion)) {
                    return false;
                } else {
                    return true;
                }
            }

        } catch (SeldenorException ex) {
            loginError = ex.getMessage();
            log.debug("Error getting connection", ex);
            return false;
        }
    }

    public abstract boolean checkCompatibility(ManagerServer server, String version) throws SeldenorException;

    /**
     * Posts the credentials to the selected server's connection URL and stores the result in
     * cookie as well as returning it. Any SeldenorException raised inside the try, including one
     * from resolving the URL, becomes "ERROR-" plus its message instead of propagating, and
     * checkConnection detects this by the prefix.
     */
    public String authenticate(String checkUser, String checkPw) throws SeldenorException {
        cookie = "";
        try {
            cookie = NetClientPost.authenticate(ManagerServerList.getInstance().getConnectionUrl(), checkUser, checkPw);
            log.debug("cookie set");
        } catch (SeldenorException ex) {
            log.error("Authentication failed", ex);
            cookie = "ERROR-" + ex.getMessage();
        }
        return cookie;
    }

    /**
     * Called on the FX thread after a successful login. Loads the main FXML into a new stage and
     * hands that stage to MainController and AlertController. It picks the stylesheet and title by
     * isvdi(), sizes the window to the primary screen and shows it; closing this window runs
     * exit().
     */
    public void loadApp(Stage oldStage) throws IOException {
        final String fxmlFile = getMainFxmlFile();
        Stage stage = new Stage();
        log.debug("Loading FXML for main view from: {}", fxmlFile);
        FXMLLoader loader = new FXMLLoader();
        // The main view's resource bundle is "seldenor" for the default locale, whatever isvdi()
        // returns.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        // The location is set so that relative references inside the FXML resolve, while the
        // content itself is read from a stream of the same resource.
        loader.setLocation(getClass().getResource(fxmlFile));
        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
        // getController() only returns a value after load(), and the FXML's controller must be a
        // MainController or this cast fails.
        MainController mainController = loader.getController();
        mainController.setStage(stage);
        log.debug("Showing JFX scene");
        Scene scene = new Scene(rootNode, 800, 600);
        if (!isvdi()) {
            scene.getStylesheets().add("/styles/main.css");
        } else {
            scene.getStylesheets().add("/styles/vdi/main.css");
        }
        if (!isvdi()) {
            stage.setTitle("seldeNor Client");
        } else {
            stage.setTitle("qualaVo Client");
        }
        stage.setScene(scene);
        stage.getIcons().add(setIcons());
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

            @Override
            public void handle(WindowEvent event) {
                exit();
            }
        });
        AlertController.getInstance().init(stage);
        stage.setResizable(true);
        // Fills the visual bounds of the primary screen, which exclude areas such as taskbars.
        Screen screen = Screen.getPrimary();
        Rectangle2D bounds = screen.getVisualBounds();
        stage.setX(bounds.getMinX());
        stage.setY(bounds.getMinY());
        stage.setWidth(bounds.getWidth());
        stage.setHeight(bounds.getHeight());
        stage.show();
    }

    /**
     * Exit path of the main window. It flags exit and wakes the authentication thread so it stops,
     * then stops the main controller's client, only logging any error. Finally it closes the login
     * stage and ends the JavaFX runtime.
     */
    public void exit() {
        exit = true;
        synchronized (authLock) {
            authLock.notify();
        }
        normalExit = true;
        try {
            MainController.getInstance().client.stop();
        } catch (Exception ex) {
            log.error("Problem stopping", ex);
        }
        stage.close();
        Platform.exit();
    }

    /**
     * Like exit(), but without stopping the client, and it also ends the JVM with System.exit(0)
     * after Platform.exit().
     */
    public void exitError() {
        exit = true;
        synchronized (authLock) {
            authLock.notify();
        }
        normalExit = true;
        log.debug("About to destroy socket");
        stage.close();
        Platform.setImplicitExit(true);
        Platform.exit();
        System.exit(0);
    }

    /**
     * Bound to Enter on the cancel button. Ends the authentication thread and the JavaFX runtime
     * without going through MainController.
     */
    public void loginExit() {
        exit = true;
        synchronized (authLock) {
            authLock.notify();
        }
        normalExit = true;
        stage.close();
        Platform.exit();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        reloadManagers();

        // Event filters run before a control's own handlers, so Enter on whichever of these
        // controls has focus triggers its action.
        managerCombo.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    login();
                }
            }
        });
        btnLogin.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    login();
                }
            }
        });
        btnCancel.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    loginExit();
                }
            }
        });
        managerBT.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    newManager();
                }
            }
        });

        instance = this;
        t = new Thread(new Runnable() {
            // Cleared after a successful login or on exit, and kept true after a failed attempt so
            // the thread waits for the next notify.
            public Boolean doloop = true;

            @Override
            public void run() {
                while (doloop) {

                    synchronized (authLock) {
                        try {
                            // wait() releases authLock while blocked; an interrupt is only logged
                            // and then handled like a notify.
                            authLock.wait();

                        } catch (InterruptedException ex) {
                            log.debug("Let's authenticate");
                        }
                        if (!exit) {
                            if (checkConnection(checkCombo, checkUser, checkPw)) {

                                doloop = false;
                                // The UI work goes back to the FX thread, and this thread ends
                                // after the current iteration.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ManagerServerList.getInstance().setSelectedServer(checkCombo);
                                            // The login window's icons are cleared and the window
                                            // is hidden, not closed, so stage still refers to it
                                            // for the exit methods.
                                            stage.getIcons().clear();
                                            loadApp(stage);
                                            stage.hide();
                                        } catch (IOException ex) {
                                            log.error("Problem loading Application", ex);
                                        } catch (SeldenorException ex) {
                                            log.error("Problem setting manager");
                                        }
                                    }
                                });
                            } else {
                                doloop = true;
                                // Shows the error and hides the spinner on the FX thread;
                                // loginError was written on this thread just before.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        labelMessage.setText(loginError);
                                        labelMessage.setTextFill(Color.RED);
                                        labelMessage.setVisible(true);
                                        progressIndicator.setVisible(false);
                                    }
                                });
                            }
                        } else {
                            doloop = false;

                        }
                    }
                }
            }
        }, "Authentication Thread");
        t.start();
    }

    public Boolean isNormalExit() {
        return normalExit;
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    protected abstract String getMainFxmlFile();

    public abstract boolean isvdi();

    protected abstract ImageView getManagerIcon();

    protected abstract Image setIcons();

    public String getCheckUser() {
        return checkUser;
    }

    public String getCheckPw() {
        return checkPw;
    }

    /**
     * @return the app
     */
    public Application getApp() {
        return app;
    }

    /**
     * @param app the app to set
     */
    public void setApp(Application app) {
        this.app = app;
    }
}

/*
 * Builds a wizard page where the user enters a username and password, picks a manager server, and
 * has the credentials verified before switching. The wizard's Cancel button is relabelled Check,
 * and once nextLoadAction has run, its clicks, its action and the ENTER key all run check(). The
 * Finish button, relabelled Connect, stays disabled until a check succeeds. check() passes the
 * selected server to testConnection on a new thread, which calls authenticate and posts the
 * outcome back to the JavaFX thread with Platform.runLater. On success, the server and the
 * returned cookie are stored in the owning ChangeServerWizard for its finish step.
 */
package es.seldenor.client.wizard.servers;

import es.sellenex.client.controller.LoginController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.data.SeldenorException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class ChangeServerPage extends WizardPage {

    // <editor-fold defaultstate="collapsed" desc=" Data members ">
    Label checkLabel;
    ComboBox<ManagerServer> cmbManagerServer;
    TextField username;
    PasswordField password;
    Node cancelGraphic;
    /**
     * Holds the last value returned by authenticate: either a cookie or an "ERROR-" prefixed
     * message. It is written on the worker thread and read inside the runLater blocks.
     */
    String result = "";
    ProgressIndicator indicator;
    // </editor-fold>

    public ChangeServerPage(WizardDialog dialog) {
        super(dialog, "Change server");
        // Connect starts disabled, so the user must run a successful check before finishing.
        wizard.getFinishButton().setDisable(true);
        wizard.getFinishButton().setText("Connect");
    }

    @Override
    protected Parent getContent() {
        Label lblManager = new Label("Select Manager");

        Label lblUsername = new Label("Username:");
        Label lblPassword = new Label("Password:");

        username = new TextField();
        password = new PasswordField();

        indicator = new ProgressIndicator(-1f);
        if (!LoginController.getInstance().isvdi()) {
            indicator.setStyle("-fx-progress-color: #94ba3a;");
        }

        // Any edit to the username, and likewise to the password below, disables Connect again, so
        // the credentials last checked are the ones that get used.
        username.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {
                wizard.getFinishButton().setDisable(true);
            }
        });

        username.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                check();
            }
        });

        // Pressing ENTER in the password field clears the previous message and starts a check.
        password.setOnAction((event) -> {
            checkLabel.setText("");
            check();
        });

        password.textProperty().addListener((observable, oldValue, newValue) -> {
            wizard.getFinishButton().setDisable(true);
        });

        this.checkLabel = new Label("");
        this.checkLabel.setWrapText(true);

        cmbManagerServer = new ComboBox<>();
        // An event filter sees ENTER during the capturing phase, before the ComboBox's own key
        // handling.
        cmbManagerServer.addEventFilter(KeyEvent.KEY_PRESSED, (event) -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                checkLabel.setText("");
                check();
            }
        });
        
        // Only the values of the server map are listed, in the order that map's values() returns
        // them.
        cmbManagerServer.getItems().addAll(ManagerServerList.getInstance().getServerList().values());

        // The combo shows each server by its id. fromString returns null, which only matters if
        // text is converted back, and the combo is never made editable here.
        StringConverter<ManagerServer> sc = new StringConverter<ManagerServer>() {
            @Override
            public String toString(ManagerServer t) {
                return t.getId();
            }

            @Override
            public ManagerServer fromString(String string) {
                return null;
            }
        };

        cmbManagerServer.setConverter(sc);

        // Choosing another server wipes the old message, disables Connect and re-enables Check.
        cmbManagerServer.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            checkLabel.setText("");
            wizard.getFinishButton().setDisable(true);
            wizard.getCancelButton().setDisable(false);
        });

        try {
            // If the current server cannot be read, the exception is only logged and the combo
            // starts with no selection.
            cmbManagerServer.getSelectionModel().select(ManagerServerList.getInstance().getSelectedServer());
        } catch (SeldenorException ex) {
            log.debug("Could not get current selected server", ex);
        }

        wizard.getCancelButton().setText("Check");

        return new VBox(5, lblUsername, username,
                lblPassword, password, lblManager, cmbManagerServer, checkLabel);
    }

    /**
     * With a server selected, check() disables node, swaps the Check button's graphic for the
     * spinner and blocks further checks until testConnection reports back. With no selection, it
     * only resets the controls.
     */
    public void check() {
        if (cmbManagerServer.getSelectionModel().getSelectedItem() != null) {
            node.setDisable(true);
            // The button's current graphic is saved so every result path can put it back in place
            // of the spinner.
            cancelGraphic = wizard.getCancelButton().getGraphic();
            wizard.getCancelButton().setGraphic(indicator);
            wizard.getCancelButton().setDisable(true);
            // The network call runs off the JavaFX thread so the dialog keeps repainting. The
            // thread is not marked as a daemon.
            Thread t1 = new Thread(() -> {
                testConnection(cmbManagerServer.getSelectionModel().getSelectedItem());
            });
            t1.start();
        } else {
            wizard.getFinishButton().setDisable(true);
            checkLabel.setText("");
            wizard.getCancelButton().setGraphic(cancelGraphic);
            wizard.getCancelButton().setDisable(true);
            node.setDisable(false);
        }
    }

    private void testConnection(ManagerServer server) {
        // Success is judged by the absence of "ERROR-" in the returned string, so any value
        // containing that text counts as a failure.
        if ((result = authenticate(server, username.getText(), password.getText())).contains("ERROR-")) {
            Platform.runLater(() -> {
                // Only the prefix is dropped for display; for example "ERROR-Bad credentials" is
                // shown as "Bad credentials".
                checkLabel.setText(result.replace("ERROR-", ""));
                checkLabel.setVisible(true);
                wizard.getFinishButton().setDisable(true);
                wizard.getCancelButton().setGraphic(cancelGraphic);
                wizard.getCancelButton().setDisable(false);
                node.setDisable(false);
            });
        } else {
            Platform.runLater(() -> {
                try {
                    // Authentication alone is not enough: Connect is enabled only if the server
                    // also passes the version check against Constants.appVersion. Otherwise the
                    // wizard's server is set to null and its cookie to "".
                    if (LoginController.getInstance().checkCompatibility(server, Constants.appVersion)) {
                        wizard.getFinishButton().setDisable(false);
                        ((ChangeServerWizard) wizard).setSelectedServer(server);
                        ((ChangeServerWizard) wizard).setCookie(result);
                    } else {
                        ((ChangeServerWizard) wizard).setSelectedServer(null);
                        ((ChangeServerWizard) wizard).setCookie("");
                        wizard.getFinishButton().setDisable(true);
                    }
                    wizard.getCancelButton().setGraphic(cancelGraphic);
                    node.setDisable(false);
                    wizard.getCancelButton().setDisable(false);
                } catch (SeldenorException ex) {
                    wizard.getCancelButton().setGraphic(cancelGraphic);
                    wizard.getCancelButton().setDisable(false);
                    node.setDisable(false);
                    checkLabel.setText(ex.getMessage());
                    log.debug("Error getting connection", ex);
                }
            });

        }
    }

    /**
     * Never throws a SeldenorException. On failure it returns "ERROR-" plus the exception message,
     * and on success it returns the cookie.
     */
    public String authenticate(ManagerServer server, String checkUser, String checkPw) {
        String cookie = "";
        try {
            cookie = NetClientPost.authenticate(server.getUrl() + ":" + server.getPort(), checkUser, checkPw);
            log.debug("cookie set");
        } catch (SeldenorException ex) {
            log.error("Authentication failed", ex);
            // The error is folded into the return value, so callers tell failure apart only by the
            // "ERROR-" prefix.
            cookie = "ERROR-" + ex.getMessage();
        }
        return cookie;
    }

    @Override
    public void nextLoadAction() {
        // The filter consumes mouse presses and clicks on the Check button, so they run a check
        // instead of reaching the button's other handlers.
        EventHandler<MouseEvent> filterMouse = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                checkLabel.setText("");
                check();
                t.consume();
            }
        };
        wizard.getCancelButton().addEventFilter(MouseEvent.MOUSE_PRESSED, filterMouse);
        wizard.getCancelButton().addEventFilter(MouseEvent.MOUSE_CLICKED, filterMouse);

        // setOnAction covers the button being fired by means other than the mouse.
        wizard.getCancelButton().setOnAction((event) -> {
            checkLabel.setText("");
            check();
            event.consume();
        });

        // Any key pressed on the button clears the message, but only ENTER starts a check and is
        // consumed.
        wizard.getCancelButton().addEventFilter(KeyEvent.KEY_PRESSED, (event) -> {
            checkLabel.setText("");
            if (event.getCode() == KeyCode.ENTER) {
                check();
                event.consume();
            }
        });

        wizard.getFinishButton().setDisable(true);

    }

}

package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.sellenex.client.MainQualavo;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.util.ManagerServerList;
import es.standin.manager.ManagerStandIn;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** qualaVo starts on its login window, refuses a manager without VDI, logs in to a VDI one. */
class QualavoLoginJobsTest {

    @Test
    void startsOnTheVdiLoginWindowRefusesAPlainManagerThenOpensTheVdiMainWindow() throws Exception {
        prepare(true);
        addManager();
        ManagerStandIn plain = new ManagerStandIn(0, false);
        plain.start();
        try {
            addManager("plain", plain);
            // This overrides the "local" selection that addManager() just made, so the login
            // window opens on the manager without VDI.
            ManagerServerList.getInstance().setSelectedServer("plain");

            fx(() -> new MainQualavo().start(new Stage()));
            waitFor("login window", () -> LoginController.getInstance() != null);
            Stage login = LoginController.getInstance().getStage();
            assertEquals("qualaVo Client - Login", fx(login::getTitle));
            assertTrue(fx(() -> login.getScene().getRoot().getStylesheets().contains("/styles/vdi/login.css")));
            assertEquals("v2.1.0", fx(() -> ((Label) login.getScene().lookup("#labelVersion")).getText()));
            @SuppressWarnings("unchecked")
            ComboBox<String> managers = fx(() -> (ComboBox<String>) login.getScene().lookup("#managerCombo"));
            assertEquals("plain", fx(() -> managers.getSelectionModel().getSelectedItem()));

            fx(() -> {
                ((TextInputControl) login.getScene().lookup("#textFieldUser")).setText("admin");
                ((TextInputControl) login.getScene().lookup("#textFieldPassword")).setText("admin");
                // login() is called on the controller directly, on the FX thread, rather than
                // through a button.
                LoginController.getInstance().login();
            });
            Label message = fx(() -> (Label) login.getScene().lookup("#labelMessage"));
            // waitFor polls on the FX thread every 100 ms for up to 20 s, because the reply comes
            // back asynchronously.
            waitFor("refusal", () -> "Manager VDI extension disabled, please connect with seldenorClient"
                    .equals(message.getText()));
            // A refused login must not create the main controller.
            assertTrue(fx(() -> MainController.getInstance() == null));

            fx(() -> {
                managers.getSelectionModel().select("local");
                LoginController.getInstance().login();
            });
            waitFor("main window", () -> MainController.getInstance() != null
                    && MainController.getInstance().getStage().isShowing());
            assertEquals("qualaVo Client", fx(() -> MainController.getInstance().getStage().getTitle()));
            assertEquals("local", ManagerServerList.getInstance().getSelectedServer().getId());
            // item() waits until tp1 shows in the tree, so a missing item fails by timeout.
            item(tree("#vdiTree"), "tp1");
        } finally {
            plain.stop();
        }
    }
}

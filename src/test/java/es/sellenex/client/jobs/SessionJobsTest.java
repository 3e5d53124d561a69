package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.sellenex.client.MainSeldenor;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.controller.MainController;

import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** seldeNor starts on its login window and logs in to the manager. */
class SessionJobsTest {

    @Test
    void startsOnTheLoginWindowRefusesAWrongPasswordThenOpensTheMainWindow() throws Exception {
        prepare(false);
        addManager();
        fx(() -> new MainSeldenor().start(new Stage()));
        waitFor("login window", () -> LoginController.getInstance() != null);
        Stage login = LoginController.getInstance().getStage();
        assertEquals("v2.1.0", fx(() -> ((Label) login.getScene().lookup("#labelVersion")).getText()));

        fx(() -> {
            ((TextInputControl) login.getScene().lookup("#textFieldUser")).setText("admin");
            ((TextInputControl) login.getScene().lookup("#textFieldPassword")).setText("wrong");
            // login() is called directly instead of clicking, on the text just set in the fields.
            LoginController.getInstance().login();
        });
        Label message = fx(() -> (Label) login.getScene().lookup("#labelMessage"));
        waitFor("login error", () -> "Invalid user or password".equals(message.getText()));
        // MainController stays null after a refused login, which shows no main window was built.
        assertTrue(fx(() -> MainController.getInstance() == null));

        fx(() -> {
            ((TextInputControl) login.getScene().lookup("#textFieldPassword")).setText("admin");
            LoginController.getInstance().login();
        });
        waitFor("main window", () -> MainController.getInstance() != null
                && MainController.getInstance().getStage().isShowing());
        assertEquals("seldeNor Client", fx(() -> MainController.getInstance().getStage().getTitle()));
        // These lookups look for a known host and storage entry, checking both trees were filled
        // after login.
        item(tree("#datacenterTree"), "host1");
        item(tree("#storageTree"), "is1");
    }
}

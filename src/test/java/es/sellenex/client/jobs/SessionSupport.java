package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;

import com.fasterxml.jackson.databind.node.ObjectNode;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.wizard.WizardDialog;
import es.standin.manager.ManagerStandIn;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

/** Helpers of the Session and Window job tests: main menu, preference files, stand-in data. */
final class SessionSupport {

    private SessionSupport() {
    }

    /** The entry of the main window's menu bar with that text. */
    static MenuItem menu(String text) throws Exception {
        return fx(() -> {
            MenuBar bar = (MenuBar) MainController.getInstance().getStage().getScene().lookup(".menu-bar");
            for (Menu m : bar.getMenus()) {
                MenuItem found = find(m.getItems(), text);
                if (found != null) {
                    return found;
                }
            }
            throw new AssertionError("menu entry " + text);
        });
    }

    private static MenuItem find(List<MenuItem> items, String text) {
        for (MenuItem mi : items) {
            if (text.equals(mi.getText())) {
                return mi;
            }
            if (mi instanceof Menu && find(((Menu) mi).getItems(), text) != null) {
                return find(((Menu) mi).getItems(), text);
            }
        }
        return null;
    }

    /** Whether configDir/config/{file} (an exported preference node) holds the key with that value. */
    static boolean stored(String file, String key, String value) throws Exception {
        return config(file).contains("key=\"" + key + "\" value=\"" + value + "\"");
    }

    /** The text of configDir/config/{file}. */
    static String config(String file) throws Exception {
        return new String(Files.readAllBytes(home.resolve("config").resolve("config").resolve(file)),
                StandardCharsets.UTF_8);
    }

    /** Changes what the stand-in answers from now on (its data, keyed by GET path). */
    static void editData(ManagerStandIn standIn, Consumer<ObjectNode> edit) throws Exception {
        standIn.editData(edit);
    }

    /** POST on a stand-in with a session of the test's own; returns the reply. */
    static String post(ManagerStandIn standIn, String path, String body) throws Exception {
        HttpURLConnection auth = send(standIn, "authenticate", null, "{\"username\":\"admin\",\"password\":\"admin\"}");
        String cookie = auth.getHeaderField("Set-Cookie");
        auth.getInputStream().close();
        HttpURLConnection c = send(standIn, path, cookie, body);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    private static HttpURLConnection send(ManagerStandIn standIn, String path, String cookie, String body)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.getBaseUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /** Goes past the help page when the wizard opened on it. */
    static void pastHelp(WizardDialog wizard) throws Exception {
        if (fx(() -> onHelpPage(wizard))) {
            next(wizard);
        }
    }

    static boolean onHelpPage(WizardDialog wizard) {
        return wizard.getWizard().getChildren().get(0) == wizard.getWizard().getPages().get(0);
    }

    /** Waits for the server check dialog to finish, closes it with Accept and returns its message. */
    static String checked() throws Exception {
        Stage dialog = window("Info");
        Node accept = fx(() -> button(dialog.getScene().getRoot(), "Accept"));
        waitFor("server check", () -> accept != null && accept.isVisible());
        String text = fx(() -> ((TextInputControl) dialog.getScene().lookup(".text-area")).getText());
        fx(() -> ((Button) accept).fire());
        return text;
    }
}

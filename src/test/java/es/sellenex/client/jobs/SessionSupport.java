package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

/** Helpers of the Session and Window job tests: preference files, the server check dialog. */
final class SessionSupport {

    private SessionSupport() {
    }

    /** Whether configDir/config/{file} (an exported preference node) holds the key with that value. */
    static boolean stored(String file, String key, String value) throws Exception {
        // This is a plain text match on the exported XML attributes, so the key and value must
        // appear in this order and with these quotes.
        return config(file).contains("key=\"" + key + "\" value=\"" + value + "\"");
    }

    /** The text of configDir/config/{file}. */
    static String config(String file) throws Exception {
        // "config" appears twice: it is both a folder inside the home folder and a folder inside
        // that one.
        return new String(Files.readAllBytes(home.resolve("config").resolve("config").resolve(file)),
                StandardCharsets.UTF_8);
    }

    /** Waits for the server check dialog to finish, closes it with Accept and returns its message. */
    static String checked() throws Exception {
        Stage dialog = window("Info");
        Node accept = fx(() -> button(dialog.getScene().getRoot(), "Accept"));
        // Accept becomes visible only once the check ends. If it was not found, this wait times
        // out.
        waitFor("server check", () -> accept != null && accept.isVisible());
        // The message is read before Accept closes the dialog.
        String text = fx(() -> ((TextInputControl) dialog.getScene().lookup(".text-area")).getText());
        fx(() -> ((Button) accept).fire());
        return text;
    }
}

/*
 * Starts seldeNor with its appHome, configDir and logDir properties cleared, then checks that it
 * shows an environment error and ends once Ok is pressed.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import es.sellenex.client.MainSeldenor;

import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** seldeNor started without its folders says so, and Ok ends it (the toolkit ends: a JVM of its own). */
class SessionEnvironmentTest {

    @Test
    void startedWithoutAppHomeConfigDirAndLogDirItSaysSoAndEnds() throws Exception {
        prepare(false);
        for (String property : new String[] {"appHome", "configDir", "logDir"}) {
            System.clearProperty(property);
        }
        // Keeps the JavaFX application thread so the test can later wait for it to end.
        Thread fxThread = fx(() -> Thread.currentThread());
        later(() -> new MainSeldenor().start(new Stage()));

        Stage dialog = window("Info");
        assertEquals("Environment not properly set.", fx(() -> ((TextInputControl) dialog.getScene().lookup(".text-area")).getText().trim()));
        click(dialog.getScene().getRoot(), "Ok");
        // Waits up to 20 seconds for the thread; if it is no longer alive, the toolkit has shut
        // down.
        fxThread.join(20000);
        assertFalse(fxThread.isAlive(), "the program ended");
    }
}

package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.SessionSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import es.qualavo.client.controller.LoginControllerQualavo;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.controller.LoginControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.standin.manager.ManagerStandIn;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Switching manager while running and the rules under it: the version check that
 * refuses a manager of the other program or version, a lost connection, an expired session.
 * One program run: the methods go in order, the last one ends the program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionConnectionTest {

    /**
     * Manager holding the extra guest vm9; the first test switches to it and the second stops it
     * to cut the connection.
     */
    private static ManagerStandIn second;

    @BeforeAll
    static void start() throws Exception {
        // Logs the program in before the extra managers are built.
        login(false);
        // the second manager holds one guest more: vm9 in pool2
        ObjectMapper mapper = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        // ALLOW_COMMENTS is enabled on the mapper so the stub data file may contain comments.
        ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/manager-data.json"));
        // Appends guest vm9 in pool2 to the stub data; only this manager lists vm9, so the tree
        // can show which manager it was loaded from.
        data.withArray("guests").addObject().put("guest_id", "vm9").put("current_state", "stopped")
                .put("desired_state", "stopped").put("guest_type", "normal").put("pool_id", "pool2")
                .put("current_host", "");
        File file = home.resolve("second-data.json").toFile();
        mapper.writeValue(file, data);
        System.setProperty("standin.data", file.getPath());
        second = new ManagerStandIn(0, false);
        System.clearProperty("standin.data");
        second.start();
        ManagerStandIn vdi = new ManagerStandIn(0, true);
        vdi.start();
        // Registers both managers under the ids that check() looks up in ManagerServerList.
        addManager("second", second);
        addManager("vdi", vdi);
    }

    /** Picks the manager and the credentials on the Change server page and presses Check. */
    @SuppressWarnings("unchecked")
    private static Label check(WizardDialog w, String manager, String password) throws Exception {
        // Enters user admin and the given password, then selects the manager. Firing the cancel
        // button presses Check, because on this page the button is labelled Check, as the first
        // test asserts. The result label is the last child of the pane holding the combo box, so
        // adding a node after it would break every caller.
        return fx(() -> {
            nodes(w, TextField.class).get(0).setText("admin");
            nodes(w, PasswordField.class).get(0).setText(password);
            ComboBox<ManagerServer> combo = nodes(w, ComboBox.class).get(0);
            // The combo box holds ManagerServer objects, so it is given the very instance that
            // ManagerServerList keeps under that id.
            combo.getSelectionModel().select(ManagerServerList.getInstance().getServerList().get(manager));
            w.getCancelButton().fire();
            Pane page = (Pane) combo.getParent();
            return (Label) page.getChildren().get(page.getChildren().size() - 1);
        });
    }

    @Test
    @Order(1)
    void switchesToAnotherManagerAfterRefusingAWrongPasswordAndAVdiManager() throws Exception {
        // The menu item is fired through later, and window() then waits for the Select Manager
        // stage it opens.
        later(() -> menu("Change Manager...").fire());
        Stage stage = window("Select Manager");
        WizardDialog w = fx(() -> (WizardDialog) stage.getScene().getRoot());
        assertEquals("Check", fx(() -> w.getCancelButton().getText()));

        // This label is reused by the later checks, because each check reads the same last child
        // of the same page.
        Label result = check(w, "second", "wrong");
        waitFor("wrong password refused", () -> "Invalid user or password".equals(result.getText()));
        // finishOff must return true after each refusal before the next manager is tried on the
        // same wizard.
        assertTrue(finishOff(w));
        check(w, "vdi", "admin");
        waitFor("vdi manager refused", () -> "VDI extension disabled, please connect with qualaVoClient"
                .equals(result.getText()));
        assertTrue(finishOff(w));

        // The cookie is kept so the test can prove below that switching opened a new session.
        String cookie = LoginController.getInstance().getCookie();
        check(w, "second", "admin");
        finish(w);
        waitFor("window closed", () -> !stage.isShowing());
        assertEquals("second", ManagerServerList.getInstance().getSelectedServer().getId());
        assertNotEquals(cookie, LoginController.getInstance().getCookie());
        // vm9 exists only on the second manager, so finding it under pool2 shows that the tree was
        // reloaded from the new manager.
        assertEquals("pool2", item(tree("#datacenterTree"), "vm9").getParent().getValue().getId());
    }

    @Test
    @Order(2)
    void aLostConnectionClearsTheSessionAndAsksForAManager() throws Exception {
        // Stopping the selected manager makes the client report Connection Lost, clear the cookie
        // to "" and reopen Select Manager.
        second.stop();
        assertEquals("Connection Lost", info());
        Stage stage = window("Select Manager");
        assertEquals("", LoginController.getInstance().getCookie());

        // Asks to close the window without picking a manager; declining the confirmation must
        // leave the window open.
        later(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertEquals("Manager Connection not set, application will be closed", confirmed(false));
        assertTrue(fx(() -> stage.isShowing()));

        WizardDialog w = fx(() -> (WizardDialog) stage.getScene().getRoot());
        check(w, "local", "admin");
        finish(w);
        waitFor("window closed", () -> !stage.isShowing());
        assertEquals("local", ManagerServerList.getInstance().getSelectedServer().getId());
        // vm9 is absent on the local manager, so its disappearance shows the tree was rebuilt
        // after the fallback.
        waitFor("vm9 gone", () -> find(tree("#datacenterTree").getRoot(), "vm9") == null);
    }

    /** A server answering only the version banner, as a manager of that version would. */
    private static HttpServer banner(String text) throws Exception {
        // Port 0 lets the system pick a free port, which at() reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Sends the banner plus a newline, with the exact body length declared in the headers.
            byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Builds an unregistered ManagerServer pointing at a banner server; both banner servers share
     * the id v3.
     */
    private static ManagerServer at(HttpServer server) {
        ManagerServer manager = new ManagerServer();
        manager.setId("v3");
        manager.setUrl("http://127.0.0.1");
        manager.setPort(server.getAddress().getPort());
        return manager;
    }

    @Test
    @Order(3)
    void eachProgramRefusesTheOtherProgramsManagerAndAnotherVersion() throws Exception {
        // The app version is 2.1.0, so a 3.0.0 banner must be refused; a 2.2.0 (vdi) banner must
        // be refused as well.
        HttpServer v3 = banner("seldeNor Manager v3.0.0");
        HttpServer v3vdi = banner("seldeNor Manager v2.2.0 (vdi)");
        try {
            ManagerServer plain = ManagerServerList.getInstance().getServerList().get("local");
            ManagerServer vdi = ManagerServerList.getInstance().getServerList().get("vdi");
            LoginControllerSeldenor seldenor = new LoginControllerSeldenor();
            LoginControllerQualavo qualavo = new LoginControllerQualavo();

            assertTrue(seldenor.checkCompatibility(plain, Constants.appVersion));
            assertTrue(qualavo.checkCompatibility(vdi, Constants.appVersion));
            // The plain local manager is refused by the qualavo controller with a message sending
            // the user to the other client.
            assertEquals("Manager VDI extension disabled, please connect with seldenorClient", assertThrows(
                    SeldenorException.class, () -> qualavo.checkCompatibility(plain, Constants.appVersion)).getMessage());
            assertEquals("Manager not compatible\n AppVersion=2.1.0  ManagerVersion=3.0.0", assertThrows(
                    SeldenorException.class, () -> seldenor.checkCompatibility(at(v3), Constants.appVersion)).getMessage());
            assertEquals("Manager not compatible\n AppVersion=2.1.0  ManagerVersion=2.2.0 (vdi)", assertThrows(
                    SeldenorException.class, () -> qualavo.checkCompatibility(at(v3vdi), Constants.appVersion)).getMessage());
        } finally {
            v3.stop(0);
            v3vdi.stop(0);
        }
    }

    @Test
    @Order(4)
    void aCallWithAnExpiredSessionSaysSoAndEndsTheProgram() throws Exception {
        // This cookie is not one the manager issued, so the next call must be treated as an
        // expired session.
        LoginController.getInstance().setCookie("SID=expired");
        // Pressing the tree's refresh button makes a manager call with the forged cookie.
        fx(() -> ((Button) MainController.getInstance().getStage().getScene().lookup("#btnRefreshDatacenterTree")).fire());
        assertEquals("Session expired", info());
        // Passes only when the client is stopped and LoginController reports a normal exit.
        eventually("program ended", () -> MainController.getInstance().client.isStopped()
                && LoginController.getInstance().isNormalExit());
    }
}

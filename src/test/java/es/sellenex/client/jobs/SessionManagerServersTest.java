package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.SessionSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.sellenex.client.controller.LoginController;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.ManagerServer;
import es.standin.manager.ManagerStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The manager list kept by the Manager Servers wizard, and trusting an https manager. */
class SessionManagerServersTest {

    private static ManagerStandIn other;
    private static ManagerStandIn secure;
    private static Certificate secureCert;

    @BeforeAll
    static void start() throws Exception {
        login(false);
        other = new ManagerStandIn(0, false);
        other.start();

        File store = home.resolve("standin.p12").toFile();
        // Runs the JDK's keytool to make an RSA key pair whose CN and IP SAN are 127.0.0.1. Its
        // validity is 2 days, and it is stored as PKCS12 with the same password for store and key.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize",
                "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype",
                "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "secret".toCharArray());
        }
        secureCert = keyStore.getCertificate("standin");
        // The keystore path is set only around the next constructor and cleared after it.
        System.setProperty("standin.keystore", store.getPath());
        System.setProperty("standin.keystorePassword", "secret");
        secure = new ManagerStandIn(0, false);
        System.clearProperty("standin.keystore");
        secure.start();
    }

    /** Fills the server form of the wizard and presses its Accept (which opens a modal dialog). */
    private static void save(WizardDialog w, String name, boolean https, String host, String port) throws Exception {
        fx(() -> {
            ((RadioButton) w.lookup(https ? "#httpsButton" : "#httpButton")).setSelected(true);
            ((TextInputControl) w.lookup("#textFieldName")).setText(name);
            ((TextInputControl) w.lookup("#textFieldUrl")).setText(host);
            ((TextInputControl) w.lookup("#textFieldPort")).setText(port);
        });
        // Accept is fired through later because it opens a modal dialog; the caller reads that
        // dialog with info() or checked().
        later(() -> ((Button) w.lookup("#acceptButton")).fire());
    }

    @SuppressWarnings("unchecked")
    private static boolean listed(WizardDialog w, String name) throws Exception {
        // Looks at the wizard's table rows rather than the shared list, by id.
        return fx(() -> ((TableView<ManagerServer>) w.lookup("#tableManager")).getItems().stream()
                .anyMatch(s -> name.equals(s.getId())));
    }

    private static Map<String, ManagerServer> servers() {
        return ManagerServerList.getInstance().getServerList();
    }

    @Test
    void addsEditsAndRemovesAManagerFromTheLoginWindowAndTheMainMenu() throws Exception {
        Stage loginStage = LoginController.getInstance().getStage();
        later(() -> ((Button) loginStage.getScene().lookup("#managerBT")).fire());
        WizardDialog w = wizardPastHelp("Manager Servers");
        assertTrue(listed(w, "local"));

        // Each invalid entry (empty name, non-numeric port, hostname with a space) is refused with
        // its own message, and nothing reaches the shared list.
        save(w, "", false, "127.0.0.1", "9000");
        assertEquals("No Name Provided", info());
        save(w, "second", false, "127.0.0.1", "port");
        assertEquals("Invalid port", info());
        save(w, "second", false, "bad host", "9000");
        assertEquals("Invalid Hostname / IP", info());
        assertFalse(servers().containsKey("second"));

        save(w, "second", false, "127.0.0.1", String.valueOf(standIn.getPort()));
        assertEquals("Server succesfully saved", checked());
        assertTrue(listed(w, "second"));

        // edit: the selected row fills the form; saved again under its name with another port
        fx(() -> {
            TableView<?> table = (TableView<?>) w.lookup("#tableManager");
            // Selects the row by the very instance held in the shared list, since indexOf compares
            // against those items.
            table.getSelectionModel().clearAndSelect(table.getItems().indexOf(servers().get("second")));
            table.layout();
        });
        waitFor("form of the selected server", () -> "second".equals(((TextInputControl) w.lookup("#textFieldName")).getText())
                && String.valueOf(standIn.getPort()).equals(((TextInputControl) w.lookup("#textFieldPort")).getText())
                && ((RadioButton) w.lookup("#httpButton")).isSelected());
        save(w, "second", false, "127.0.0.1", String.valueOf(other.getPort()));
        assertEquals("Server succesfully saved", checked());
        assertEquals(other.getPort(), servers().get("second").getPort());
        assertEquals("http://127.0.0.1", servers().get("second").getUrl());
        // The preference file must hold both the name and ":" followed by the new port.
        assertTrue(config("serverPreferences").contains("second")
                && config("serverPreferences").contains(":" + other.getPort()));
        finish(w);
        // After the wizard finishes, the login window's manager combo must list the new name.
        waitFor("login combo reloaded", () -> ((ComboBox<?>) loginStage.getScene().lookup("#managerCombo"))
                .getItems().contains("second"));

        later(() -> menu("Manager Servers...").fire());
        // Opened from the main menu, the same wizard is titled Manager management.
        WizardDialog m = wizardPastHelp("Manager management");
        fx(() -> {
            TableView<?> table = (TableView<?>) m.lookup("#tableManager");
            table.getSelectionModel().clearAndSelect(table.getItems().indexOf(servers().get("second")));
        });
        later(() -> ((Button) m.lookup("#removeButton")).fire());
        // Accepting the confirmation removes the server from the list, the table and the
        // preference file, while local stays listed.
        assertEquals("Delete selected server?", confirmed(true));
        waitFor("server removed", () -> !servers().containsKey("second"));
        assertFalse(listed(m, "second"));
        assertFalse(config("serverPreferences").contains("second"));
        assertTrue(listed(m, "local"));
        finish(m);
    }

    @Test
    void anHttpsManagerIsAddedOnlyOnceItsCertificateIsInstalled() throws Exception {
        later(() -> menu("Manager Servers...").fire());
        WizardDialog w = wizardPastHelp("Manager management");
        String port = String.valueOf(secure.getPort());

        // An unknown https certificate opens the Install Certificate Wizard; cancelling it leaves
        // the manager unsaved.
        save(w, "secure", true, "127.0.0.1", port);
        WizardDialog install = wizard("Install Certificate Wizard");
        later(() -> install.getCancelButton().fire());
        assertEquals("Server certificate not installed", checked());
        assertFalse(servers().containsKey("secure"));

        save(w, "secure", true, "127.0.0.1", port);
        // The second attempt opens the wizard again, and it shows the certificate subject from the
        // keytool dname.
        WizardDialog again = wizardPastHelp("Install Certificate Wizard");
        String shown = fx(() -> nodes(again, TextArea.class).get(0).getText());
        assertTrue(shown.contains("Subject CN=127.0.0.1"), shown);
        assertEquals("Install", fx(() -> again.getFinishButton().getText()));
        finish(again);
        assertEquals("Server succesfully saved", checked());
        assertEquals("https://127.0.0.1", servers().get("secure").getUrl());
        assertEquals(secure.getPort(), servers().get("secure").getPort());

        KeyStore trusted = KeyStore.getInstance("JKS");
        // The installed certificate lands in the JKS store configDir/config/security/cacerts,
        // opened with the password changeit.
        try (FileInputStream in = new FileInputStream(home.resolve("config").resolve("security").resolve("cacerts").toFile())) {
            trusted.load(in, "changeit".toCharArray());
        }
        // The certificate is stored under the manager URL as its alias and must equal the one
        // keytool generated.
        assertEquals(secureCert, trusted.getCertificate("https://127.0.0.1"));

        // trusted now: saved again without the certificate wizard
        save(w, "secure", true, "127.0.0.1", port);
        assertEquals("Server succesfully saved", checked());
        finish(w);
    }
}

package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.TasksSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import es.qualavo.client.beans.TerminalInfo;
import es.qualavo.client.beans.TerminalPolicy;
import es.qualavo.client.controller.MainControllerQualavo;
import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;
import es.sellenex.client.tasks.TaskBase;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.TreeBaseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Terminal policies and their terminals, and their tasks in the Session tab. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QualavoTerminalPolicyJobsTest {

    /**
     * Set once in start and shared by every test; login returns the running controller if one
     * already exists.
     */
    static MainControllerQualavo main;
    static TreeView<TreeBaseObject> vdi;

    @BeforeAll
    static void start() throws Exception {
        // true starts qualaVo rather than seldeNor, which is why the controller can be cast to the
        // qualaVo subclass.
        main = (MainControllerQualavo) login(true);
        vdi = tree("#vdiTree");
    }

    /**
     * choose fires the entry with later, so the modal wizard cannot block this thread;
     * wizardPastHelp then waits for the window and steps past the help page if it is showing.
     */
    static WizardDialog newPolicyWizard() throws Exception {
        choose(select(vdi, item(vdi, "Terminal Policies")), "New Terminal Policy");
        return wizardPastHelp("Create Terminal Policy Wizard");
    }

    /** The name must be new (ignoring case), a kiosk RDP policy needs its RDP server. */
    @Test
    @Order(1)
    void aTerminalPolicyNeedsANewNameAndForRdpKioskAServer() throws Exception {
        WizardDialog wizard = newPolicyWizard();
        TextField name = fx(() -> nodes(wizard, TextField.class).get(0));
        // "TP1" differs from the existing tp1 only in case, so Next must stay disabled and the
        // label must name the clash.
        fx(() -> name.setText("TP1"));
        assertTrue(nextOff(wizard));
        assertTrue(fx(() -> nodes(wizard, Label.class).stream()
                .anyMatch(l -> "Name used by another policy".equals(l.getText()))));
        // An empty name also keeps Next disabled.
        fx(() -> name.setText(""));
        assertTrue(nextOff(wizard));
        fx(() -> name.setText("tp4"));
        next(wizard);
        // combo(wizard, index) counts only visible combo boxes, so index 0 and 1 are the auth and
        // protocol boxes on the page now showing.
        ComboBox<TerminalPolicyAuthMode> auth = combo(wizard, 0);
        ComboBox<TerminalPolicyDesktopProtocol> proto = combo(wizard, 1);
        // Active directory narrows the protocol choices to vdi alone and disables the box.
        fx(() -> auth.getSelectionModel().select(TerminalPolicyAuthMode.active_directory));
        assertEquals(List.of(TerminalPolicyDesktopProtocol.vdi), fx(() -> new ArrayList<>(proto.getItems())));
        assertTrue(fx(proto::isDisabled));
        // Auth goes back to none first, because the protocol box stays disabled while active
        // directory is chosen.
        fx(() -> auth.getSelectionModel().select(TerminalPolicyAuthMode.none));
        fx(() -> proto.getSelectionModel().select(TerminalPolicyDesktopProtocol.kiosk_rdp));
        next(wizard);
        TextField rdp = field(wizard, "textFieldRdpServerIp");
        Label check = field(wizard, "checkLabel");
        // The page shows this message before anything has been typed.
        assertEquals("Please introduce correct Rdp Server Ip", fx(check::getText));
        // Typing and then clearing makes the page judge an empty field after an edit, not just on
        // opening.
        fx(() -> rdp.setText("x"));
        fx(() -> rdp.setText(""));
        assertTrue(finishOff(wizard));
        // Cancelling sends no task, and test 2 takes its own count before it starts.
        fx(() -> wizard.getCancelButton().fire());
    }

    @Test
    @Order(2)
    void aKioskRdpTerminalPolicyIsCreated() throws Exception {
        // Count taken before the wizard opens, so the task this test posts is the one after it.
        int before = count("tpolicy_create");
        WizardDialog wizard = newPolicyWizard();
        fx(() -> nodes(wizard, TextField.class).get(0).setText("tp3"));
        next(wizard);
        ComboBox<TerminalPolicyAuthMode> auth = combo(wizard, 0);
        fx(() -> auth.getSelectionModel().select(TerminalPolicyAuthMode.none));
        ComboBox<TerminalPolicyDesktopProtocol> proto = combo(wizard, 1);
        fx(() -> proto.getSelectionModel().select(TerminalPolicyDesktopProtocol.kiosk_rdp));
        next(wizard);
        TextField rdp = field(wizard, "textFieldRdpServerIp");
        fx(() -> rdp.setText("192.168.1.50"));
        finish(wizard);
        JsonNode task = task("tpolicy_create", before);
        assertEquals("tp3", task.path("terminal_policy_id").asText());
        assertEquals("none", task.path("auth_mode").asText());
        assertEquals("kiosk_rdp", task.path("desktop_proto").asText());
        assertEquals("192.168.1.50", task.path("rdp_server_ip").asText());
        // path() on an absent field yields a missing node whose asText() is "", so these checks
        // pass whether the field is empty or absent.
        assertEquals("", task.path("desktop_policy_default").asText());
        assertEquals("", task.path("ad_realm").asText());
    }

    /** The AD page refuses an empty realm on the way. */
    @Test
    @Order(3)
    void anActiveDirectoryTerminalPolicyIsModifiedFromItsCurrentSettings() throws Exception {
        int before = count("tpolicy_modify");
        choose(select(vdi, item(vdi, "tp2")), "Modify");
        WizardDialog wizard = wizardPastHelp("Modify Terminal Policy Wizard");
        ComboBox<TerminalPolicyAuthMode> auth = combo(wizard, 0);
        assertEquals(TerminalPolicyAuthMode.active_directory, fx(auth::getValue));
        next(wizard);
        TextField realm = field(wizard, "textFieldAdRealm");
        assertEquals("EXAMPLE.LOCAL", fx(() -> realm.getText()));
        // With the realm prefilled, Finish starts out enabled.
        assertFalse(finishOff(wizard));
        fx(() -> realm.setText(""));
        // Clearing the realm disables Finish, and the check label then asks for it.
        assertTrue(finishOff(wizard));
        assertEquals("Introduce Realm", fx(() -> ((Label) field(wizard, "checkLabel")).getText()));
        fx(() -> realm.setText("NEW.LOCAL"));
        finish(wizard);
        JsonNode task = task("tpolicy_modify", before);
        assertEquals("tp2", task.path("terminal_policy_id").asText());
        assertEquals("active_directory", task.path("auth_mode").asText());
        assertEquals("vdi", task.path("desktop_proto").asText());
        assertEquals("NEW.LOCAL", task.path("ad_realm").asText());
        // The AD server and the policy attribute were left untouched, so the task must carry the
        // policy's current values.
        assertEquals("192.168.1.40", task.path("ad_server_ip").asText());
        assertEquals("department", task.path("desktop_policy_attr").asText());
        // A vdi policy sends no RDP server.
        assertEquals("", task.path("rdp_server_ip").asText());
    }

    @Test
    @Order(4)
    void anActivePolicyCanOnlyBeDisabledAndAnInactiveOneOnlyEnabled() throws Exception {
        int before = count("tpolicy_action");
        ContextMenu active = select(vdi, item(vdi, "tp1"));
        // tp1 is active, so only Disable is offered.
        assertTrue(disabled(active, "Enable"));
        assertFalse(disabled(active, "Disable"));
        choose(active, "Disable");
        JsonNode task = task("tpolicy_action", before);
        assertEquals("tp1", task.path("terminal_policy_id").asText());
        assertEquals("deactivate", task.path("action").asText());

        // tp2 is inactive, so only Enable is offered.
        ContextMenu inactive = select(vdi, item(vdi, "tp2"));
        assertTrue(disabled(inactive, "Disable"));
        choose(inactive, "Enable");
        // before + 1, because the deactivate task above already raised the count by one.
        task = task("tpolicy_action", before + 1);
        assertEquals("tp2", task.path("terminal_policy_id").asText());
        assertEquals("activate", task.path("action").asText());
    }

    /** The MAC is required (its format is not checked by the program). */
    @Test
    @Order(5)
    void aTerminalIsRegisteredByItsMac() throws Exception {
        // Registering is counted as a tpolicy_action task, not as a type of its own.
        int before = count("tpolicy_action");
        choose(select(vdi, item(vdi, "tp1")), "Register Terminal");
        WizardDialog wizard = wizardPastHelp("Register Terminal");
        TextField mac = fx(() -> nodes(wizard, TextField.class).get(0));
        fx(() -> mac.setText("5"));
        fx(() -> mac.setText(""));
        // An emptied MAC disables Finish; a single character is enough to count as typed.
        assertTrue(finishOff(wizard));
        fx(() -> mac.setText("52:54:00:aa:00:09"));
        finish(wizard);
        JsonNode task = task("tpolicy_action", before);
        assertEquals("tp1", task.path("terminal_policy_id").asText());
        // The action packs the verb and the MAC, comma-joined.
        assertEquals("register,52:54:00:aa:00:09", task.path("action").asText());
    }

    /**
     * Selects tp1 so the table loads its terminals, and waits until the table's user data is tp1
     * and it holds two rows. Without that wait, a row could be taken from the list of another
     * policy.
     */
    static TableRow<TerminalInfo> terminalRow(String terminalId) throws Exception {
        TableView<TerminalInfo> terminals = main.getTerminalPolicyTerminalsTableView();
        select(vdi, item(vdi, "tp1"));
        waitFor("tp1 terminals", () -> terminals.getUserData() instanceof TerminalPolicy
                && "tp1".equals(((TerminalPolicy) terminals.getUserData()).getId())
                && terminals.getItems().size() == 2);
        return row(terminals, t -> terminalId.equals(t.getTerminal_id()));
    }

    @Test
    @Order(6)
    void aTerminalIsUnregisteredFromItsRowAfterConfirmation() throws Exception {
        int before = count("tpolicy_action");
        choose(menu(terminalRow("52:54:00:aa:00:02")), "Unregister");
        // confirmed reads the dialog's question before it presses Accept.
        assertEquals("Unregister 52:54:00:aa:00:02 from tp1?", confirmed(true));
        JsonNode task = task("tpolicy_action", before);
        assertEquals("tp1", task.path("terminal_policy_id").asText());
        assertEquals("unregister,52:54:00:aa:00:02", task.path("action").asText());
    }

    @Test
    @Order(7)
    void aTerminalIsReassignedToTheChosenPolicy() throws Exception {
        int before = count("tpolicy_action");
        choose(menu(terminalRow("52:54:00:aa:00:01")), "ReAssign");
        WizardDialog wizard = wizardPastHelp("ReAssignr Terminal");
        // Finish stays disabled until a target policy is chosen.
        assertTrue(finishOff(wizard));
        ComboBox<TerminalPolicy> policies = combo(wizard, 0);
        // The combo holds policy objects, so the target is found by id. If tp2 were missing
        // nothing would be selected, and finish would time out.
        fx(() -> policies.getItems().stream().filter(p -> "tp2".equals(p.getId())).findFirst()
                .ifPresent(p -> policies.getSelectionModel().select(p)));
        finish(wizard);
        JsonNode task = task("tpolicy_action", before);
        // The task names the source policy, and its action carries the MAC and the target policy.
        assertEquals("tp1", task.path("terminal_policy_id").asText());
        assertEquals("reassign,52:54:00:aa:00:01,tp2", task.path("action").asText());
    }

    @Test
    @Order(8)
    void aTerminalPolicyIsDeletedOnlyAfterConfirmation() throws Exception {
        int before = count("tpolicy_delete");
        choose(select(vdi, item(vdi, "tp2")), "Delete");
        // false presses Cancel, so no delete task may be sent.
        assertEquals("Delete terminal policy tp2 ?", confirmed(false));
        Thread.sleep(500);
        assertEquals(before, count("tpolicy_delete"));
        choose(select(vdi, item(vdi, "tp2")), "Delete");
        confirmed(true);
        assertEquals("tp2", task("tpolicy_delete", before).path("terminal_policy_id").asText());

        // A policy shown above it while the question is open moves the cells, not the task.
        int sent = count("tpolicy_delete");
        choose(select(vdi, item(vdi, "tp2")), "Delete");
        // Waits for the dialog to be open before the data changes beneath it.
        window("Confirm");
        standIn.editData(d -> d.withArray("vdi/terminalpolicies").insertObject(0).put("terminal_policy_id", "tp0").put("state", "active"));
        standIn.notifyClients("changes:policies");
        // Waiting for tp0 in the tree shows the reload happened while the question was still open.
        item(vdi, "tp0");
        confirmed(true);
        assertEquals("tp2", task("tpolicy_delete", sent).path("terminal_policy_id").asText());
        // Takes tp0 out again so the tree is as before for the test that follows.
        standIn.editData(d -> d.withArray("vdi/terminalpolicies").remove(0));
        standIn.notifyClients("changes:policies");
    }

    @Test
    @Order(9)
    void terminalPolicyTasksShowInTheSessionTabWithTheirLabels() throws Exception {
        TableView<TaskBase> session = main("tasksSessionTableView");
        // Waits until each id in created shows in the Session table, since that table is filled
        // asynchronously.
        waitFor("session tasks", () -> created.stream().allMatch(id -> session.getItems().stream()
                .anyMatch(t -> id.equals(t.getTask_id()))));
        List<String> actions = fx(() -> session.getItems().stream().map(TaskBase::getAction)
                .collect(Collectors.toList()));
        // Create, modify and delete show as readable labels, while tpolicy_action tasks show their
        // raw action strings.
        assertTrue(actions.containsAll(List.of("Create Terminal Policy", "Modify Terminal Policy",
                "Delete Terminal Policy", "deactivate", "register,52:54:00:aa:00:09")), actions.toString());
        // tp3 is the policy test 2 created.
        assertTrue(fx(() -> session.getItems().stream().anyMatch(t -> "tp3".equals(t.getId()))));
    }
}

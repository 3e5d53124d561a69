/*
 * Runs the desktop policy jobs in a fixed order against one logged-in client: the create wizard's
 * checks, creating dp2, modifying dp1, the power actions and console of dp1's session guest
 * clone1, and finally deleting dp1. The order matters because tests 3 to 5 need dp1 and its
 * session, so the deletion has to come last. Each task test counts the tasks of its kind first and
 * reads the new one with task. Wizards are opened from the VDI tree's menus, and wizardPastHelp
 * moves past their help page.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.TasksSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import es.qualavo.client.beans.VdiSessionInfo;
import es.qualavo.client.controller.MainControllerQualavo;
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.TreeBaseObject;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Desktop policies, the power actions and console of their sessions' guests. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QualavoDesktopPolicyJobsTest {

    static MainControllerQualavo main;
    static TreeView<TreeBaseObject> vdi;

    @BeforeAll
    static void start() throws Exception {
        main = (MainControllerQualavo) login(true);
        vdi = tree("#vdiTree");
    }

    /**
     * choose acts on what select returns for the Desktop Policies folder, opening the create
     * wizard from that folder's menu.
     */
    static WizardDialog newPolicyWizard() throws Exception {
        choose(select(vdi, item(vdi, "Desktop Policies")), "New Desktop Policy");
        return wizardPastHelp("Create Desktop Policy Wizard");
    }

    /** The name must be new (ignoring case); an RDP policy needs a valid server and ends there. */
    @Test
    @Order(1)
    void aDesktopPolicyNeedsANewNameAndForRdpAValidServer() throws Exception {
        WizardDialog wizard = newPolicyWizard();
        // The name is the first text field. DP1 clashes with dp1 although its case differs,
        // keeping Next off; dp5 frees it.
        TextField name = fx(() -> nodes(wizard, TextField.class).get(0));
        fx(() -> name.setText("DP1"));
        assertTrue(nextOff(wizard));
        assertTrue(fx(() -> nodes(wizard, Label.class).stream()
                .anyMatch(l -> "Name used by another policy".equals(l.getText()))));
        fx(() -> name.setText("dp5"));
        assertFalse(nextOff(wizard));
        ComboBox<DesktopPolicyDesktopProtocol> proto = combo(wizard, 0);
        // Choosing RDP brings a server field as the second text field; an invalid value turns off
        // both Finish and Next.
        fx(() -> proto.getSelectionModel().select(DesktopPolicyDesktopProtocol.rdp));
        TextField server = fx(() -> nodes(wizard, TextField.class).get(1));
        fx(() -> server.setText("bad host!"));
        assertTrue(fx(() -> wizard.getFinishButton().isDisabled() && wizard.getNextButton().isDisabled()));
        assertTrue(fx(() -> nodes(wizard, Label.class).stream()
                .anyMatch(l -> "Invalid RDP server location".equals(l.getText()))));
        // A valid server turns Finish on while Next stays off, as an RDP policy ends on this page;
        // Cancel then leaves without sending a task.
        fx(() -> server.setText("rdp.example.local"));
        assertFalse(finishOff(wizard));
        assertTrue(nextOff(wizard));
        fx(() -> wizard.getCancelButton().fire());
    }

    @Test
    @Order(2)
    void aVdiDesktopPolicyIsCreatedOnAPoolAndTemplateWithTimedOperations() throws Exception {
        int before = count("dpolicy_create");
        WizardDialog wizard = newPolicyWizard();
        fx(() -> nodes(wizard, TextField.class).get(0).setText("dp2"));
        next(wizard);
        // field reads the wizard's controls by their field names. pool2's parent is expanded
        // before selecting it so the item is shown in the tree.
        TreeView<TreeBaseObject> pools = field(wizard, "treeView");
        fx(() -> {
            TreeItem<TreeBaseObject> pool = find(pools.getRoot(), "pool2");
            pool.getParent().setExpanded(true);
            pools.getSelectionModel().select(pool);
        });
        next(wizard);
        // The template list offers only tpl1 for the chosen pool2.
        ListView<Guest> templates = field(wizard, "listView");
        assertEquals(List.of("tpl1"), fx(() -> templates.getItems().stream().map(Guest::getId)
                .collect(Collectors.toList())));
        fx(() -> templates.getSelectionModel().clearAndSelect(0));
        next(wizard);
        // Times are sent in minutes: 2 with the hour unit gives 2 × 60 = 120, and 1 with the day
        // unit gives 1 × 1440 = 1440; the third operation, set to none, is sent with 0.
        fx(() -> ((RadioButton) field(wizard, "hourFirstRB")).setSelected(true));
        fx(() -> ((TextField) field(wizard, "textFieldFirstOpWhen")).setText("2"));
        fx(() -> combo(wizard, "cmbFirstOpWhat").getSelectionModel().select(DesktopPolicyAction.suspend));
        fx(() -> ((RadioButton) field(wizard, "daySecondRB")).setSelected(true));
        fx(() -> ((TextField) field(wizard, "textFieldSecondOpWhen")).setText("1"));
        fx(() -> combo(wizard, "cmbSecondOpWhat").getSelectionModel().select(DesktopPolicyAction.shutdown));
        fx(() -> combo(wizard, "cmbThirdOpWhat").getSelectionModel().select(DesktopPolicyAction.none));
        finish(wizard);
        // path returns a missing node instead of null, so an absent field reads as empty or 0 and
        // fails on its value rather than with an exception; rdp_server_ip is expected empty for a
        // VDI policy.
        JsonNode task = task("dpolicy_create", before);
        assertEquals("dp2", task.path("desktop_policy_id").asText());
        assertEquals("vdi", task.path("desktop_protocol").asText());
        assertEquals("pool2", task.path("pool_id").asText());
        assertEquals("tpl1", task.path("template_id").asText());
        assertEquals(120, task.path("first_operation_when").asLong());
        assertEquals("suspend", task.path("first_operation_what").asText());
        assertEquals(1440, task.path("second_operation_when").asLong());
        assertEquals("shutdown", task.path("second_operation_what").asText());
        assertEquals(0, task.path("third_operation_when").asLong());
        assertEquals("none", task.path("third_operation_what").asText());
        assertEquals("", task.path("rdp_server_ip").asText());
    }

    @Test
    @Order(3)
    void aDesktopPolicyIsModifiedFromItsCurrentSettings() throws Exception {
        int before = count("dpolicy_modify");
        choose(select(vdi, item(vdi, "dp1")), "Modify");
        WizardDialog wizard = wizardPastHelp("Modify Desktop Policy Wizard");
        // In the modify wizard the name is shown but disabled, so the policy id cannot be changed.
        TextField name = fx(() -> nodes(wizard, TextField.class).get(0));
        assertEquals("dp1", fx(() -> name.getText()));
        assertTrue(fx(name::isDisabled));
        // Three Next steps reach the operations page, which starts from dp1's stored times: 15
        // minutes first and the second in hours. The unchanged 60 minutes goes out with only the
        // second action changed to destroy.
        next(wizard);
        next(wizard);
        next(wizard);
        assertEquals("15", fx(() -> ((TextField) field(wizard, "textFieldFirstOpWhen")).getText()));
        assertTrue(fx(() -> ((RadioButton) field(wizard, "hourSecondRB")).isSelected()));
        fx(() -> combo(wizard, "cmbSecondOpWhat").getSelectionModel().select(DesktopPolicyAction.destroy));
        finish(wizard);
        JsonNode task = task("dpolicy_modify", before);
        assertEquals("dp1", task.path("desktop_policy_id").asText());
        assertEquals("pool2", task.path("pool_id").asText());
        assertEquals("tpl1", task.path("template_id").asText());
        assertEquals(15, task.path("first_operation_when").asLong());
        assertEquals("suspend", task.path("first_operation_what").asText());
        assertEquals(60, task.path("second_operation_when").asLong());
        assertEquals("destroy", task.path("second_operation_what").asText());
        assertEquals("none", task.path("third_operation_what").asText());
    }

    static TableRow<VdiSessionInfo> sessionRow() throws Exception {
        // Selecting dp1 loads its sessions table, from which the row showing clone1 is taken.
        TableView<VdiSessionInfo> sessions = main.getDesktopPolicySessionsTableView();
        select(vdi, item(vdi, "dp1"));
        return row(sessions, s -> "clone1".equals(s.getGuest_id()));
    }

    /** The actions offered follow the guest's state; Force Shutdown sends stop. */
    @Test
    @Order(4)
    void powerActionsOnARunningSessionGuest() throws Exception {
        int before = count("guest_action");
        TableRow<VdiSessionInfo> row = sessionRow();
        // clone1 is running, so the menu offers only the actions that apply to a running guest;
        // each assertion names the item it checks.
        for (String off : List.of("Start", "Resume", "Restore")) {
            assertTrue(disabled(menu(row), off), off);
        }
        for (String on : List.of("Shutdown", "Pause", "Suspend", "Force Shutdown", "Open Console")) {
            assertFalse(disabled(menu(row), on), on);
        }
        choose(menu(row), "Force Shutdown");
        JsonNode task = task("guest_action", before);
        assertEquals("clone1", task.path("guest_id").asText());
        assertEquals("stop", task.path("action").asText());
    }

    /** The SPICE viewer starts on the host, port and password GET guests/clone1 gives. */
    @Test
    @Order(5)
    void theConsoleOfASessionGuestStartsTheViewerOnItsHostPortAndPassword() throws Exception {
        // The expected arguments are built from the guest record, in the order -h host, -p port,
        // -w password, and must match the viewer call exactly.
        JsonNode guest = get("guests/clone1");
        choose(menu(sessionRow()), "Open Console");
        assertEquals(List.of("-h", guest.path("current_host_address").asText(), "-p", guest.path("current_port").asText(),
                "-w", guest.path("password").asText()), viewer());
    }

    @Test
    @Order(6)
    void aDesktopPolicyIsDeletedAfterConfirmation() throws Exception {
        // Runs last, since the earlier tests need dp1; the confirmation names the policy, and
        // accepting it sends dpolicy_delete with the policy's id.
        int before = count("dpolicy_delete");
        choose(select(vdi, item(vdi, "dp1")), "Delete");
        assertEquals("Delete desktop policy dp1 ?", confirmed(true));
        assertEquals("dp1", task("dpolicy_delete", before).path("desktop_policy_id").asText());
    }
}

/*
 * Checks how the running client shows VDI policies: the tree with its two folders and state icons,
 * how it reloads on the refresh button and on pushed changes depending on auto refresh, and what
 * the terminal and desktop policy info tabs display and filter. start logs in once with true and
 * keeps the returned controller and the VDI tree in static fields that all tests share. Reads of
 * JavaFX controls go through fx or waitFor. waitFor is used wherever the client loads data after a
 * selection, a refresh or a push.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.TasksSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.qualavo.client.beans.TerminalInfo;
import es.qualavo.client.beans.VdiSessionInfo;
import es.qualavo.client.controller.MainControllerQualavo;
import es.sellenex.client.util.IconManagement;
import es.seldenor.client.beans.TreeBaseObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The VDI tree, its refresh, and the terminal and desktop policy tabs with their filters. */
class QualavoBrowseJobsTest {

    /**
     * Set once in start and shared by every test; login(true) returns the controller that owns the
     * VDI tabs.
     */
    static MainControllerQualavo main;
    static TreeView<TreeBaseObject> vdi;

    @BeforeAll
    static void start() throws Exception {
        main = (MainControllerQualavo) login(true);
        vdi = tree("#vdiTree");
    }

    /** Whether a folder of the tree shows the policy (on the FX thread). */
    static boolean shows(String id) {
        // Walks two levels only: the root's children are the folders, and their children are the
        // policies.
        return vdi.getRoot().getChildren().stream()
                .anyMatch(folder -> folder.getChildren().stream().anyMatch(i -> id.equals(i.getValue().getId())));
    }

    @Test
    void theVdiTreeHoldsTerminalAndDesktopPoliciesInTheirFolders() throws Exception {
        // The folder order is fixed: terminal policies first, then desktop policies.
        List<String> folders = fx(() -> vdi.getRoot().getChildren().stream().map(i -> i.getValue().getId())
                .collect(Collectors.toList()));
        assertEquals(List.of("Terminal Policies", "Desktop Policies"), folders);
        TreeItem<TreeBaseObject> tp2 = item(vdi, "tp2");
        TreeItem<TreeBaseObject> dp1 = item(vdi, "dp1");
        assertSame(item(vdi, "Terminal Policies"), fx(tp2::getParent));
        assertSame(item(vdi, "Desktop Policies"), fx(dp1::getParent));
        // The icon follows the policy state: active tp1 and inactive tp2 draw different images,
        // compared by identity with the ones IconManagement hands out.
        TreeCell<TreeBaseObject> active = treeCell(vdi, item(vdi, "tp1"));
        assertSame(IconManagement.getInstance().getTerminalPolicyIcon("terminal_policy").getImage(),
                fx(() -> ((ImageView) active.getGraphic()).getImage()));
        TreeCell<TreeBaseObject> inactive = treeCell(vdi, tp2);
        assertSame(IconManagement.getInstance().getTerminalPolicyIcon("terminal_policy_disabled").getImage(),
                fx(() -> ((ImageView) inactive.getGraphic()).getImage()));
    }

    @Test
    void theVdiTreeFollowsTheManagerOnRefreshAndOnPushesWhileAutoRefreshIsOn() throws Exception {
        // tp8 is added only through addToStandIn; the tree shows it once the refresh button is
        // fired.
        addToStandIn("vdi/terminalpolicies", "{\"terminal_policy_id\":\"tp8\",\"state\":\"active\"}");
        Button refresh = main("btnRefreshVdiTree");
        fx(refresh::fire);
        waitFor("tp8 after refresh", () -> shows("tp8"));

        addToStandIn("vdi/desktoppolicies", "{\"desktop_policy_id\":\"dp8\"}");
        // With auto refresh on, a pushed changes:policies message reloads the tree without the
        // button.
        standIn.notifyClients("changes:policies");
        waitFor("dp8 after push", () -> shows("dp8"));

        CheckMenuItem auto = (CheckMenuItem) menu("Auto Refresh VDI");
        ImageView off = main("vdiAutoRefreshDisabled");
        Label offLabel = main("labelAutoRefresh");
        assertFalse(fx(off::isVisible));
        // Turning auto refresh off shows the disabled image and label and makes the client ignore
        // the push below; the sleep gives that push time to arrive before the test checks that tp9
        // is still missing.
        fx(() -> auto.setSelected(false));
        assertTrue(fx(() -> off.isVisible() && offLabel.isVisible()));
        addToStandIn("vdi/terminalpolicies", "{\"terminal_policy_id\":\"tp9\",\"state\":\"inactive\"}");
        standIn.notifyClients("changes:policies");
        Thread.sleep(1500);
        assertFalse(fx(() -> shows("tp9")));

        // Turning auto refresh back on reloads the tree by itself: tp9 appears with no further
        // push, and the disabled image hides.
        fx(() -> auto.setSelected(true));
        waitFor("tp9 when auto-refresh is back on", () -> shows("tp9"));
        assertFalse(fx(off::isVisible));
    }

    @Test
    void aTerminalPolicyShowsItsSettingsByModeAndItsTerminalsNewestFirstWhichFilter() throws Exception {
        Map<String, Label> labels = main.getTerminalPolicyInfoLabels();
        // tp2 uses active directory mode, so the realm and proxy user labels show while the RDP
        // server label stays hidden.
        select(vdi, item(vdi, "tp2"));
        waitFor("tp2 info", () -> "tp2".equals(labels.get("lblTPolicyInfoName").getText()));
        assertEquals("inactive", fx(() -> labels.get("lblTPolicyInfoState").getText()));
        assertEquals("active_directory", fx(() -> labels.get("lblTPolicyInfoAuthMode").getText()));
        assertEquals("EXAMPLE.LOCAL", fx(() -> labels.get("lblTPolicyInfoAdRealm").getText()));
        assertTrue(fx(() -> labels.get("lblTPolicyAdRealm").isVisible()
                && labels.get("lblTPolicyAdProxyUser").isVisible()));
        assertFalse(fx(() -> labels.get("lblTPolicyRdpServerIp").isVisible()));

        TableView<TerminalInfo> terminals = main.getTerminalPolicyTerminalsTableView();
        // Waiting on both the name and two table rows makes sure tp1's terminals have loaded, not
        // just its labels.
        select(vdi, item(vdi, "tp1"));
        waitFor("tp1 info", () -> "tp1".equals(labels.get("lblTPolicyInfoName").getText())
                && terminals.getItems().size() == 2);
        assertEquals("dp1", fx(() -> labels.get("lblTPolicyInfoDesktopPolicyDefault").getText()));
        assertTrue(fx(() -> labels.get("lblTPolicyDesktopPolicyDefault").isVisible()));
        assertFalse(fx(() -> labels.get("lblTPolicyAdRealm").isVisible()
                || labels.get("lblTPolicyRdpServerIp").isVisible()));
        // The newest terminal is listed first.
        assertEquals("52:54:00:aa:00:01", fx(() -> terminals.getItems().get(0).getTerminal_id()));
        assertEquals("Terminal Name", fx(() -> terminals.getColumns().get(0).getText()));

        // The filter ignores case, since the upper-case text matches the lower-case id, and a date
        // text matches as well as an id; an empty filter brings both rows back.
        fx(() -> main.getFilterFieldTerminal().setText("AA:00:02"));
        assertEquals(List.of("52:54:00:aa:00:02"), fx(() -> terminals.getItems().stream()
                .map(TerminalInfo::getTerminal_id).collect(Collectors.toList())));
        fx(() -> main.getFilterFieldTerminal().setText("2015-01-05"));
        assertEquals(List.of("52:54:00:aa:00:01"), fx(() -> terminals.getItems().stream()
                .map(TerminalInfo::getTerminal_id).collect(Collectors.toList())));
        fx(() -> main.getFilterFieldTerminal().setText(""));
        assertEquals(2, fx(() -> terminals.getItems().size()));
    }

    @Test
    void aDesktopPolicyShowsItsOperationsAndSessionsWhichFilter() throws Exception {
        Map<String, Label> labels = main.getDesktopPolicyInfoLabels();
        TableView<VdiSessionInfo> sessions = main.getDesktopPolicySessionsTableView();
        select(vdi, item(vdi, "dp1"));
        waitFor("dp1 info", () -> "dp1".equals(labels.get("lblDPolicyInfoName").getText())
                && sessions.getItems().size() == 1);
        // Operation times are shown formatted: 15 minutes as 15m and one hour as 1h, 0m.
        assertEquals("tpl1", fx(() -> labels.get("lblDPolicyInfoTemplate").getText()));
        assertEquals("pool2", fx(() -> labels.get("lblDPolicyInfoPool").getText()));
        assertEquals("vdi", fx(() -> labels.get("lblDPolicyInfoDesktopProtocol").getText()));
        assertEquals("15m", fx(() -> labels.get("lblDPolicyInfoFirstOpWhen").getText()));
        assertEquals("suspend", fx(() -> labels.get("lblDPolicyInfoFirstOpWhat").getText()));
        assertEquals("1h, 0m", fx(() -> labels.get("lblDPolicyInfoSecondOpWhen").getText()));
        assertEquals("shutdown", fx(() -> labels.get("lblDPolicyInfoSecondOpWhat").getText()));
        assertEquals("clone1", fx(() -> sessions.getItems().get(0).getGuest_id()));
        assertEquals(List.of("User Name", "Guest Name", "Guest State", "Last Access", "Last Exit"), fx(() ->
                sessions.getColumns().stream().map(c -> c.getText()).collect(Collectors.toList())));

        // The row is taken while it shows clone1, so the same row can be checked again after the
        // filter empties the table.
        TableRow<VdiSessionInfo> shown = row(sessions, s -> "clone1".equals(s.getGuest_id()));
        // The filter matches the user name regardless of case and also the guest state, and a user
        // with no session leaves the table empty.
        fx(() -> main.getFilterField().setText("ALICE"));
        assertEquals(1, fx(() -> sessions.getItems().size()));
        fx(() -> main.getFilterField().setText("Running"));
        assertEquals(1, fx(() -> sessions.getItems().size()));
        fx(() -> main.getFilterField().setText("bob"));
        assertEquals(0, fx(() -> sessions.getItems().size()));
        // The row left empty offers no action on the guest it showed.
        fx(() -> sessions.layout());
        assertNull(menu(shown));
        fx(() -> main.getFilterField().setText(""));
        assertEquals(1, fx(() -> sessions.getItems().size()));
    }
}

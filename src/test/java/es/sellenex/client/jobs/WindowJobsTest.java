/*
 * Drives the running client's main window through JUnit tests that share one login made in start()
 * and the two tree views looked up once after it. Each test reads or changes controls through the
 * statically imported helpers, edits the data standIn answers with, sends it change tokens, and
 * then checks trees, info tabs, menus, stored preferences and dialogs. The order annotation only
 * pins the window-closing test after all others. The rest share the window, the trees and the data
 * they add, so objects or preference changes from a test that ran earlier may already be present.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.SessionSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import es.sellenex.client.MainSeldenor;
import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.tasks.TaskBase;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.TreeBaseObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The main window of seldeNor against the stand-in. Exit ends the program,
 * so it goes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WindowJobsTest {

    /**
     * Assigned once in start(), so every test works on the same two tree views of the main window.
     */
    private static TreeView<TreeBaseObject> datacenter;
    private static TreeView<TreeBaseObject> storage;

    /**
     * Runs before any test: logs in with the argument false, then looks up both trees by their ids
     * in the main window's scene.
     */
    @BeforeAll
    static void start() throws Exception {
        login(false);
        datacenter = tree("#datacenterTree");
        storage = tree("#storageTree");
    }

    /**
     * Every control lookup in this class goes through this scene using its "#" id.
     */
    private static Scene scene() {
        return MainController.getInstance().getStage().getScene();
    }

    /**
     * Returns the id of the parent node of the item with the given id, for example "Hosts" for a
     * host or a pool id for a guest.
     */
    private static String parent(TreeView<TreeBaseObject> tree, String id) throws Exception {
        TreeItem<TreeBaseObject> item = item(tree, id);
        return fx(() -> item.getParent().getValue().getId());
    }

    /**
     * Checks only the current tree, without waiting, so it can confirm that an update has not
     * arrived.
     */
    private static boolean shown(TreeView<TreeBaseObject> tree, String id) throws Exception {
        return fx(() -> find(tree.getRoot(), id) != null);
    }

    /**
     * Conditions passed to waitFor call tabIds directly. Direct assertions use this wrapper, which
     * reads the tabs through fx.
     */
    private static List<String> tabs() throws Exception {
        return fx(() -> tabIds());
    }

    /**
     * Collects the open tab ids in tab order, for example "HOST_INFO". The list is empty when no
     * tab is open.
     */
    private static List<String> tabIds() {
        List<String> ids = new ArrayList<>();
        MainController.getInstance().getTabPane().getTabs().forEach(t -> ids.add(t.getId()));
        return ids;
    }

    /**
     * Fires the datacenter tree's refresh button as a click would.
     */
    private static void refreshDatacenter() throws Exception {
        fx(() -> ((Button) scene().lookup("#btnRefreshDatacenterTree")).fire());
    }

    /**
     * Builds a stopped guest of type "normal" with an empty current_host. Tests add it to the
     * "guests" list so that the tree files it under the given pool.
     */
    private static ObjectNode guest(String id, String pool) {
        ObjectNode guest = MAPPER.createObjectNode();
        return guest.put("guest_id", id).put("current_state", "stopped").put("desired_state", "stopped")
                .put("guest_type", "normal").put("pool_id", pool).put("current_host", "");
    }

    /**
     * Compares the tree with the lists that get() returns for hosts, pools and guests.
     */
    @Test
    void browsesTheDatacenterTreeAsTheManagerListsIt() throws Exception {
        List<String> folders = fx(() -> {
            List<String> ids = new ArrayList<>();
            datacenter.getRoot().getChildren().forEach(c -> ids.add(c.getValue().getId()));
            return ids;
        });
        assertEquals("local", fx(() -> datacenter.getRoot().getValue().getId()));
        assertEquals(List.of("Hosts", "Pools", "Unassigned Guest"), folders);
        for (JsonNode host : get("hosts")) {
            assertEquals("Hosts", parent(datacenter, host.get("host_id").asText()));
        }
        for (JsonNode pool : get("pools")) {
            assertEquals("Pools", parent(datacenter, pool.get("pool_id").asText()));
        }
        // A guest of type "manager" is expected under its current host. Any other guest goes under
        // its pool, or under "Unassigned Guest" when pool_id is empty. For example, a normal guest
        // with pool_id "pool2" is expected under "pool2". The guest's JSON is the failure message.
        for (JsonNode guest : get("guests")) {
            String expected = "manager".equals(guest.get("guest_type").asText()) ? guest.get("current_host").asText()
                    : guest.get("pool_id").asText().isEmpty() ? "Unassigned Guest" : guest.get("pool_id").asText();
            assertEquals(expected, parent(datacenter, guest.get("guest_id").asText()), guest.toString());
        }
    }

    @Test
    void browsesTheStorageTreeAndASelectionThereClearsTheDatacenterOne() throws Exception {
        assertEquals(List.of("Image Storages", "Media Storages", "Direct Storages"), fx(() -> {
            List<String> ids = new ArrayList<>();
            storage.getRoot().getChildren().forEach(c -> ids.add(c.getValue().getId()));
            return ids;
        }));
        // Each image storage sits under "Image Storages", and its volumes and external volumes
        // both sit under that storage's own id.
        for (JsonNode is : get("imagestorages")) {
            String id = is.get("image_storage_id").asText();
            assertEquals("Image Storages", parent(storage, id));
            for (JsonNode v : is.get("volumes")) {
                assertEquals(id, parent(storage, v.get("volume_id").asText()));
            }
            for (JsonNode v : is.get("external_volumes")) {
                assertEquals(id, parent(storage, v.get("volume_id").asText()));
            }
        }
        for (JsonNode ms : get("mediastorages")) {
            assertEquals("Media Storages", parent(storage, ms.get("media_storage_id").asText()));
        }
        for (JsonNode ds : get("directstorages")) {
            assertEquals("Direct Storages", parent(storage, ds.get("direct_storage_id").asText()));
        }

        // A host is selected first so the datacenter tree has a selection. Selecting a media
        // storage must then leave only its tab and clear the datacenter selection.
        select(datacenter, item(datacenter, "host1"));
        select(storage, item(storage, "ms1"));
        waitFor("media storage tab", () -> List.of("MEDIA_STORAGE_INFO").equals(tabIds()));
        assertNull(fx(() -> datacenter.getSelectionModel().getSelectedItem()));
    }

    @Test
    void theInfoTabsShowTheSelectedHostPoolAndGuest() throws Exception {
        // The name label reads the id, two spaces, then the address in brackets, for example
        // "host1  [addr]". The test waits for that label to match, then reads the other labels
        // once.
        JsonNode host = get("hosts/host1");
        select(datacenter, item(datacenter, "host1"));
        Map<String, Label> labels = MainController.getInstance().getHostInfoLabels();
        waitFor("host info", () -> ("host1  [" + host.get("host_address").asText() + "]")
                .equals(labels.get("lblInfoName").getText()));
        assertEquals(List.of("HOST_INFO", "HOST_POOLS", "HOST_GUESTS", "HOST_NETWORK"), tabs());
        assertEquals(host.get("description").asText(), fx(() -> labels.get("lblInfoDescription").getText()));
        assertEquals(host.get("hypervisor").asText(), fx(() -> labels.get("lblInfoHypervisor").getText()));

        JsonNode pool = get("pools/pool1");
        select(datacenter, item(datacenter, "pool1"));
        Map<String, Label> poolLabels = MainController.getInstance().getPoolInfoLabels();
        waitFor("pool info", () -> "pool1".equals(poolLabels.get("lblPoolInfoName").getText()));
        assertEquals(List.of("POOL_INFO", "POOL_RESOURCES", "POOL_RESOURCES_HOST"), tabs());
        // The expected text is the JSON array with quotes removed and a space after each comma, so
        // ["h1","h2"] becomes [h1, h2].
        assertEquals(pool.get("host_list").toString().replace("\"", "").replace(",", ", "),
                fx(() -> poolLabels.get("lblPoolInfoHostList").getText()));

        JsonNode vm = get("guests/vm1");
        select(datacenter, item(datacenter, "vm1"));
        Map<String, Label> guestLabels = MainController.getInstance().getGuestInfoLabels();
        waitFor("guest info", () -> vm.get("description").asText().equals(guestLabels.get("lblguestInfoDescription").getText()));
        assertEquals(List.of("GUEST_INFO", "GUEST_STORAGE"), tabs());

        // Index 1 is the "Pools" folder, by the folder order checked in the first test. Selecting
        // a folder rather than an object must empty the tab pane.
        TreeItem<TreeBaseObject> pools = fx(() -> datacenter.getRoot().getChildren().get(1));
        fx(() -> {
            datacenter.getSelectionModel().select(pools);
            datacenter.layout();
        });
        waitFor("tabs cleared", () -> MainController.getInstance().getTabPane().getTabs().isEmpty());
    }

    @Test
    void liveUpdatesRefetchWhatTheirTokenNames() throws Exception {
        // Each block adds one object to a list, sends the token that names the list, and expects
        // the object under its folder. "changes:storage" covers the media storages list.
        standIn.editData(d -> d.withArray("hosts").addObject().put("host_id", "host9").put("status", "running"));
        standIn.notifyClients("changes:hosts");
        assertEquals("Hosts", parent(datacenter, "host9"));

        standIn.editData(d -> d.withArray("pools").addObject().put("pool_id", "pool9").put("state", "active"));
        standIn.notifyClients("changes:pools");
        assertEquals("Pools", parent(datacenter, "pool9"));

        standIn.editData(d -> d.withArray("guests").add(guest("vm7", "pool2")));
        standIn.notifyClients("changes:guests");
        assertEquals("pool2", parent(datacenter, "vm7"));

        standIn.editData(d -> d.withArray("mediastorages").addObject().put("media_storage_id", "ms9").put("status", "ok"));
        standIn.notifyClients("changes:storage");
        assertEquals("Media Storages", parent(storage, "ms9"));

        // a task created by another session: the stand-in sends changes:tasks itself
        String reply = post("tasks/create", "{\"type\":\"guest_action\",\"guest_id\":\"vm2\",\"action\":\"start\"}");
        // The create reply carries the new task id in "message". The test then waits until the
        // completed-tasks table lists a task with that id.
        String taskId = MAPPER.readTree(reply).get("message").asText();
        @SuppressWarnings("unchecked")
        TableView<TaskBase> completed = (TableView<TaskBase>) scene().lookup("#tasksCompletedTableView");
        waitFor("task " + taskId + " listed", () -> completed.getItems().stream()
                .anyMatch(t -> taskId.equals(t.getTask_id())));
    }

    @Test
    void refreshingByHandReloadsTheTreeAndReportsARemovedSelection() throws Exception {
        // vm8 gets both a list entry and a detail entry. The detail is a deep copy of vm2's with
        // only guest_id changed, so vm2's own detail stays as it was.
        JsonNode detail = get("guests/vm2");
        standIn.editData(d -> {
            d.withArray("guests").add(guest("vm8", "pool1"));
            d.set("guests/vm8", ((ObjectNode) detail.deepCopy()).put("guest_id", "vm8"));
        });
        Button refresh = (Button) scene().lookup("#btnRefreshDatacenterTree");
        // The graphic is read in the same fx call as the click, so the progress indicator shows
        // before the reload finishes. Afterwards the icon must revert.
        assertTrue(fx(() -> {
            refresh.fire();
            return refresh.getGraphic() instanceof ProgressIndicator;
        }));
        assertEquals("pool1", parent(datacenter, "vm8"));
        waitFor("refresh icon back", () -> !(refresh.getGraphic() instanceof ProgressIndicator));

        select(datacenter, item(datacenter, "vm8"));
        standIn.editData(d -> {
            ArrayNode guests = d.withArray("guests");
            // Walks backwards so that removing an entry does not shift the indices still to be
            // checked.
            for (int i = guests.size() - 1; i >= 0; i--) {
                if ("vm8".equals(guests.get(i).get("guest_id").asText())) {
                    guests.remove(i);
                }
            }
        });
        // Refreshing while the selected vm8 has gone must report the removal, drop the node,
        // select its parent pool1, and make pool1 the accordion's main selection.
        refreshDatacenter();
        assertEquals("Selected item has been removed", info());
        waitFor("vm8 gone", () -> find(datacenter.getRoot(), "vm8") == null);
        waitFor("parent selected", () -> datacenter.getSelectionModel().getSelectedItem() != null
                && "pool1".equals(datacenter.getSelectionModel().getSelectedItem().getValue().getId()));
        assertEquals("pool1", fx(() -> AccordionController.getInstance().getMainSelected().getId()));
    }

    @Test
    void autoRefreshSwitchesAreStoredAndGateTheLiveUpdates() throws Exception {
        // Menu items are looked up by their text. Before anything changes, the test expects both
        // the label and the datacenter marker hidden.
        CheckMenuItem dc = (CheckMenuItem) menu("Auto Refresh Datacenter");
        CheckMenuItem st = (CheckMenuItem) menu("Auto Refresh Storage");
        CheckMenuItem tk = (CheckMenuItem) menu("Auto Refresh Tasks");
        Node label = scene().lookup("#labelAutoRefresh");
        Node dcOff = scene().lookup("#datacenterAutoRefreshDisabled");
        assertFalse(fx(() -> label.isVisible() || dcOff.isVisible()));

        // Turning all three switches off must store "false" under each key in userPreferences and
        // show the label and all three markers.
        fx(() -> {
            dc.setSelected(false);
            st.setSelected(false);
            tk.setSelected(false);
        });
        assertTrue(stored("userPreferences", "autoRefreshDatacenter", "false"));
        assertTrue(stored("userPreferences", "autoRefreshStorage", "false"));
        assertTrue(stored("userPreferences", "autoRefreshTasks", "false"));
        assertTrue(fx(() -> label.isVisible() && dcOff.isVisible()
                && scene().lookup("#storageAutoRefreshDisabled").isVisible()
                && scene().lookup("#tasksAutoRefreshDisabled").isVisible()));

        // With datacenter auto refresh off, a changes:guests token must not bring in vm6. The
        // sleep gives an update time to arrive before the test checks that none did.
        standIn.editData(d -> d.withArray("guests").add(guest("vm6", "pool2")));
        standIn.notifyClients("changes:guests");
        Thread.sleep(1500);
        assertFalse(shown(datacenter, "vm6"));

        // Turning datacenter refresh back on brings in vm6 without a new token. Only its marker
        // hides; the label stays because the other two switches are still off.
        fx(() -> dc.setSelected(true));
        assertEquals("pool2", parent(datacenter, "vm6"));
        assertTrue(stored("userPreferences", "autoRefreshDatacenter", "true"));
        assertTrue(fx(() -> label.isVisible() && !dcOff.isVisible()));

        // Once all three switches are on again, the label must be hidden.
        fx(() -> {
            st.setSelected(true);
            tk.setSelected(true);
        });
        assertTrue(stored("userPreferences", "autoRefreshStorage", "true"));
        assertTrue(stored("userPreferences", "autoRefreshTasks", "true"));
        assertFalse(fx(() -> label.isVisible()));
    }

    @Test
    void theToolbarIsHiddenAndShownAndTheChoiceStored() throws Exception {
        // Unticking must take the toolbar box out of its parent pane, not merely hide it, and
        // ticking must put it back. Each choice is stored under showToolbar.
        CheckMenuItem show = (CheckMenuItem) menu("Show Toolbar");
        Node bar = scene().lookup("#toolBarBox");
        Pane top = (Pane) scene().lookup("#parentToolbarBox");
        fx(() -> show.setSelected(false));
        assertFalse(fx(() -> top.getChildren().contains(bar)));
        assertTrue(stored("userPreferences", "showToolbar", "false"));
        fx(() -> show.setSelected(true));
        assertTrue(fx(() -> top.getChildren().contains(bar)));
        assertTrue(stored("userPreferences", "showToolbar", "true"));
    }

    @Test
    void theTasksPaneCollapsesToTheBottomAndADividerMovedUpExpandsIt() throws Exception {
        // Collapsing the tasks pane must move the first divider above 0.9 and past its earlier
        // position. Setting the divider to 0.5 must expand the pane again. The sleeps give each
        // change time to apply.
        TitledPane tasks = (TitledPane) scene().lookup("#taskPane");
        SplitPane split = (SplitPane) scene().lookup("#splitPane");
        double expanded = fx(() -> split.getDividers().get(0).getPosition());
        fx(() -> tasks.setExpanded(false));
        Thread.sleep(500);
        assertFalse(fx(() -> tasks.isExpanded()));
        double collapsed = fx(() -> split.getDividers().get(0).getPosition());
        assertTrue(collapsed > 0.9 && collapsed > expanded, collapsed + " > " + expanded);

        fx(() -> split.getDividers().get(0).setPosition(0.5));
        Thread.sleep(300);
        assertTrue(fx(() -> tasks.isExpanded()));
    }

    @Test
    void aboutShowsTheVersion() throws Exception {
        // The About window must be window-modal and owned by the main window's stage.
        fx(() -> menu("About").fire());
        Stage about = window("About seldeNor");
        assertEquals("v2.1.0", fx(() -> ((Label) about.getScene().lookup("#labelVersion")).getText()));
        assertEquals(Modality.WINDOW_MODAL, about.getModality());
        assertSame(MainController.getInstance().getStage(), about.getOwner());
        fx(() -> about.close());
    }

    @Test
    void manualsGoThroughTheHostServicesOfTheStartedProgram() throws Exception {
        // Fires Manuals with System.err captured, then checks that the captured text lacks
        // "Problem loading manuals". The finally block restores System.err even if firing throws.
        assertTrue(LoginController.getInstance().getApp() instanceof MainSeldenor);
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logged, true));
        try {
            fx(() -> menu("Manuals").fire());
        } finally {
            System.setErr(err);
        }
        assertFalse(logged.toString().contains("Problem loading manuals"), logged.toString());
    }

    @Test
    void aWizardsHelpPageChoiceIsStoredPerWizard() throws Exception {
        // The key is the wizard class name plus ".hideHelp". The first run opens on the help page
        // with the box ticked; unticking it and finishing stores "true". The second run opens past
        // the help page with the box unticked; ticking it and finishing stores "false". The third
        // run opens on help again.
        String key = "es.seldenor.client.wizard.servers.ManageServerWizard.hideHelp";
        fx(() -> menu("Manager Servers...").fire());
        WizardDialog w = wizard("Manager management");
        assertTrue(fx(() -> onHelpPage(w) && w.getCheckBox().isSelected()));
        assertEquals("Show help page", w.getCheckBox().getText());
        next(w);
        fx(() -> w.getCheckBox().setSelected(false));
        finish(w);
        closed(w);
        assertTrue(stored("wizardPreferences", key, "true"));

        fx(() -> menu("Manager Servers...").fire());
        WizardDialog again = wizard("Manager management");
        assertFalse(fx(() -> onHelpPage(again) || again.getCheckBox().isSelected()));
        fx(() -> again.getCheckBox().setSelected(true));
        finish(again);
        closed(again);
        assertTrue(stored("wizardPreferences", key, "false"));

        fx(() -> menu("Manager Servers...").fire());
        WizardDialog third = wizard("Manager management");
        assertTrue(fx(() -> onHelpPage(third)));
        // The third wizard is closed through its owner window instead of being finished.
        fx(() -> third.getOwner().close());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void closingTheMainWindowStopsTheNotificationsAndEndsTheProgram() throws Exception {
        Stage main = MainController.getInstance().getStage();
        // the window's own close handler (firing the event would also hide the window after the toolkit ended)
        later(() -> main.getOnCloseRequest().handle(new WindowEvent(main, WindowEvent.WINDOW_CLOSE_REQUEST)));
        // The program counts as ended once its client reports stopped and no thread named "JavaFX
        // Application Thread" remains. isNormalExit must then be true.
        eventually("program ended", () -> MainController.getInstance().client.isStopped()
                && Thread.getAllStackTraces().keySet().stream()
                        .noneMatch(t -> "JavaFX Application Thread".equals(t.getName())));
        assertTrue(LoginController.getInstance().isNormalExit());
    }
}

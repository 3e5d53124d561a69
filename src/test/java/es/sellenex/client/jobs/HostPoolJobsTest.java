/*
 * Drives the running client through its datacenter tree to check that host and pool operations are
 * validated and turned into the right tasks. Each test counts the tasks of a kind with count, acts
 * through a context menu, a wizard or an info tab button, then reads the task at that index with
 * newTask and checks its fields. start logs in once for the whole class, so all tests share one
 * session and its task lists. Indexing from the count keeps each test independent of how many
 * tasks earlier tests sent.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.wizard.WizardDialog;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Hosts and pools changed from the datacenter tree, its menus and the info tabs. */
class HostPoolJobsTest {

    @BeforeAll
    static void start() throws Exception {
        // Logs in once for the class with false; the returned value is not kept, and the tests
        // reach the controller through MainController.getInstance instead.
        login(false);
    }

    /**
     * Checks the id under the given key and the action of a task. JsonNode.get returns null for a
     * missing field, so a task lacking either field fails with a NullPointerException rather than
     * an assertion message.
     */
    private static void assertTask(JsonNode task, String key, String id, String action) {
        assertEquals(id, task.get(key).asText());
        assertEquals(action, task.get("action").asText());
    }

    @Test
    void modifyHostSendsTheEnteredValuesAndKeepsFinishOffWhileAFieldIsInvalid() throws Exception {
        // Taken before the menu is used, this count is the index newTask reads, so the task
        // checked is the one this test sends.
        int before = count("host_modify");
        choose(menuOf("host1"), "Modify");
        WizardDialog wizard = wizardPastHelp("Modify Host Wizard");
        // The wizard opens filled with host1's current values, so the address and CPU overcommit
        // fields hold the host's settings before any typing.
        assertEquals("127.0.0.1", fx(() -> ((TextField) wizard.lookup("#textFieldHostAddress")).getText()));
        assertEquals("2.0", fx(() -> ((TextField) wizard.lookup("#textFieldCpuOvercommit")).getText()));

        // Faults are made one at a time and each is fixed before the next, so each check sees the
        // single message the test expects: an empty address first, then a CPU overcommit of 8.5
        // over the 8.0 maximum.
        type(wizard, "textFieldHostAddress", "");
        assertTrue(finishOff(wizard));
        assertEquals("Introduce host address value", check(wizard));
        type(wizard, "textFieldHostAddress", "10.0.0.5");
        type(wizard, "textFieldCpuOvercommit", "8.5");
        assertTrue(finishOff(wizard));
        assertEquals("CPU overcommit exceeds maximum value 8.0", check(wizard));
        // 2.3 is under the maximum yet Finish stays off, while 2.5 is accepted; the test checks no
        // message for 2.3.
        type(wizard, "textFieldCpuOvercommit", "2.3");
        assertTrue(finishOff(wizard));
        type(wizard, "textFieldCpuOvercommit", "2.5");
        // With CPU overcommit valid, a RAM overcommit of 2.25 is the only fault left, so check
        // returns the message about the 2.0 maximum.
        type(wizard, "textFieldRamOvercommit", "2.25");
        assertTrue(finishOff(wizard));
        assertEquals("Ram overcommit exceeds maximum value 2.0", check(wizard));
        type(wizard, "textFieldRamOvercommit", "1.25");
        type(wizard, "textFieldHostVdiAddress", "10.0.1.5");
        type(wizard, "textFieldDescription", "Rack 2");
        // Finish turns on only once every field is valid; the task then carries each typed value,
        // with the overcommits read back as the doubles 2.5 and 1.25.
        assertFalse(finishOff(wizard));
        finish(wizard);

        JsonNode task = newTask("host_modify", before);
        assertEquals("host1", task.get("host_id").asText());
        assertEquals("Rack 2", task.get("description").asText());
        assertEquals("10.0.0.5", task.get("host_address").asText());
        assertEquals("10.0.1.5", task.get("host_vdi_address").asText());
        assertEquals(2.5, task.get("cpu_overcommit").asDouble());
        assertEquals(1.25, task.get("ram_overcommit").asDouble());
    }

    @Test
    void hostActionsFollowTheHostStateInTheMenuAndOnTheInfoTab() throws Exception {
        MainController main = MainController.getInstance();
        // host1 is running: only Disable is offered, while Enable and Send ShutDown are off.
        ContextMenu running = menuOf("host1");
        assertTrue(disabled(running, "Enable"));
        assertFalse(disabled(running, "Disable"));
        assertTrue(disabled(running, "Send ShutDown"));
        // Every action below adds one host_action task, so the n-th action since this count is
        // read at before + n: the menu Disable at before, the info tab Disable at before + 1, up
        // to host2's info tab shutdown at before + 5.
        int before = count("host_action");
        choose(running, "Disable");
        assertTask(newTask("host_action", before), "host_id", "host1", "disable");
        // The info tab buttons follow the selected host, so the test waits until the tab names
        // host1 before checking them.
        waitFor("host1 info", () -> main.getHostInfoLabels().get("labelInfoHostName").getText().equals("host1"));
        assertTrue(fx(() -> main.getBtnHostInfoEnable().isDisabled()));
        assertTrue(fx(() -> main.getBtnHostInfoShutdown().isDisabled()));
        fx(() -> main.getBtnHostInfoDisable().fire());
        assertTask(newTask("host_action", before + 1), "host_id", "host1", "disable");

        // host2 is in maintenance, and its menu offers all three actions.
        ContextMenu maintenance = menuOf("host2");
        assertFalse(disabled(maintenance, "Enable"));
        assertFalse(disabled(maintenance, "Disable"));
        assertFalse(disabled(maintenance, "Send ShutDown"));
        choose(maintenance, "Enable");
        assertTask(newTask("host_action", before + 2), "host_id", "host2", "enable");
        choose(maintenance, "Send ShutDown");
        assertTask(newTask("host_action", before + 3), "host_id", "host2", "shutdown");
        waitFor("host2 info", () -> main.getHostInfoLabels().get("labelInfoHostName").getText().equals("host2"));
        assertTrue(fx(() -> main.getBtnHostInfoDisable().isDisabled()));
        fx(() -> main.getBtnHostInfoEnable().fire());
        assertTask(newTask("host_action", before + 4), "host_id", "host2", "enable");
        fx(() -> main.getBtnHostInfoShutdown().fire());
        assertTask(newTask("host_action", before + 5), "host_id", "host2", "shutdown");
    }

    @Test
    void createPoolChecksNameHostsAndResourcesThenSendsThem() throws Exception {
        int before = count("pool_create");
        // New Pool comes from the menu of the Pools folder.
        choose(menuOf("Pools"), "New Pool");
        WizardDialog wizard = wizardPastHelp("Create Pool Wizard");
        // The name is the first text field of the first page. POOL1 clashes with an existing pool
        // despite its case, and an empty name also keeps Next off; only pool4 lets the wizard move
        // on.
        TextField name = fx(() -> nodes(wizard, TextField.class).get(0));
        fx(() -> name.setText("POOL1"));
        assertTrue(nextOff(wizard));
        assertTrue(fx(() -> button(wizard, "Name used by another Pool").isVisible()));
        fx(() -> name.setText(""));
        assertTrue(nextOff(wizard));
        fx(() -> name.setText("pool4"));
        next(wizard);

        // The host page keeps Next off until a host is ticked; host1 is the one the task's
        // host_list expects.
        assertTrue(nextOff(wizard));
        tickElement(wizard, "host1");
        next(wizard);

        // Required amounts are granularity times multiply factor: 2 × 3 = 6 vCPUs, read from the
        // form below, and 4 × 3 = 12 for vRAM in the task.
        type(wizard, "textFieldGranularityVcpus", "2");
        type(wizard, "textFieldGranularityVram", "4");
        type(wizard, "textFieldMultiplyFactor", "3");
        type(wizard, "textFieldPriority", "6");
        // A priority of 6 is over the maximum of 5, and lowering it to 3 is enough to turn Finish
        // on.
        assertTrue(finishOff(wizard));
        assertEquals("Priority maximum value is 5", check(wizard));
        type(wizard, "textFieldPriority", "3");
        assertFalse(finishOff(wizard));
        // A vCPU granularity of 5 is more than the chosen host offers, so Finish goes off again
        // until it is back at 2.
        type(wizard, "textFieldGranularityVcpus", "5");
        assertTrue(finishOff(wizard));
        assertEquals("Vcpus's granularity exceeds maximum available from hosts", check(wizard));
        type(wizard, "textFieldGranularityVcpus", "2");
        assertEquals("6", fx(() -> ((TextField) wizard.lookup("#textFieldRequiredVcpus")).getText()));
        finish(wizard);

        JsonNode task = newTask("pool_create", before);
        assertEquals("pool4", task.get("pool_id").asText());
        assertEquals("[\"host1\"]", task.get("host_list").toString());
        assertEquals(2, task.get("granularity_vcpus").asInt());
        assertEquals(4, task.get("granularity_vram").asInt());
        assertEquals(6, task.get("required_vcpus").asInt());
        assertEquals(12, task.get("required_vram").asInt());
        assertEquals(3, task.get("priority").asInt());
    }

    @Test
    void modifyPoolStartsFromThePoolAndSendsTheChanges() throws Exception {
        // The wizard starts from pool1's stored settings: required vCPUs read 4 and manual values
        // is ticked, so the typed 6 is sent as is, while required vRAM 8 and vCPU granularity 1
        // are values this test never types.
        int before = count("pool_modify");
        choose(menuOf("pool1"), "Modify");
        WizardDialog wizard = wizardPastHelp("Modify Pool Wizard");
        // After tickElement on host2, the task's host_list holds only host1.
        tickElement(wizard, "host2");
        next(wizard);
        assertEquals("4", fx(() -> ((TextField) wizard.lookup("#textFieldRequiredVcpus")).getText()));
        assertTrue(fx(() -> ((CheckBox) wizard.lookup("#checkBoxManualValues")).isSelected()));
        type(wizard, "textFieldRequiredVcpus", "6");
        type(wizard, "textFieldPriority", "2");
        finish(wizard);

        JsonNode task = newTask("pool_modify", before);
        assertEquals("pool1", task.get("pool_id").asText());
        assertEquals("[\"host1\"]", task.get("host_list").toString());
        assertEquals(6, task.get("required_vcpus").asInt());
        assertEquals(8, task.get("required_vram").asInt());
        assertEquals(1, task.get("granularity_vcpus").asInt());
        assertEquals(2, task.get("priority").asInt());
    }

    @Test
    void enableDisableRebalanceAndDeletePool() throws Exception {
        MainController main = MainController.getInstance();
        // Every enable, disable and rebalance below adds one pool_action task, read at before plus
        // the number of earlier actions in this test.
        int before = count("pool_action");
        // pool-off is inactive, so only Enable is offered in the menu, and on its info tab Disable
        // is off.
        ContextMenu inactive = menuOf("pool-off");
        assertFalse(disabled(inactive, "Enable"));
        assertTrue(disabled(inactive, "Disable"));
        choose(inactive, "Enable");
        assertTask(newTask("pool_action", before), "pool_id", "pool-off", "enable");
        waitFor("pool-off info", () -> main.getPoolInfoLabels().get("lblPoolInfoName").getText().equals("pool-off"));
        assertTrue(fx(() -> main.getBtnPoolInfoDisable().isDisabled()));
        fx(() -> main.getBtnPoolInfoEnable().fire());
        assertTask(newTask("pool_action", before + 1), "pool_id", "pool-off", "enable");

        // pool1 is active, the opposite case: Enable is off both in the menu and on the info tab.
        ContextMenu active = menuOf("pool1");
        assertTrue(disabled(active, "Enable"));
        choose(active, "Disable");
        assertTask(newTask("pool_action", before + 2), "pool_id", "pool1", "disable");
        waitFor("pool1 info", () -> main.getPoolInfoLabels().get("lblPoolInfoName").getText().equals("pool1"));
        assertTrue(fx(() -> main.getBtnPoolInfoEnable().isDisabled()));
        fx(() -> main.getBtnPoolInfoDisable().fire());
        assertTask(newTask("pool_action", before + 3), "pool_id", "pool1", "disable");

        // Rebalance asks first; the first dialog is refused and the second accepted. A count of
        // before + 5 after the one rebalance task at before + 4 shows the refused dialog sent
        // nothing.
        choose(active, "Rebalance resources");
        assertEquals("Rebalance pool resources? This may cause guest migration/shutdown", confirmed(false));
        choose(active, "Rebalance resources");
        confirm(true);
        assertTask(newTask("pool_action", before + 4), "pool_id", "pool1", "rebalance");
        assertEquals(before + 5, count("pool_action"));

        // Delete asks for a confirmation naming the pool, and once it is accepted, sends a
        // pool_delete task with the pool's id.
        int deletes = count("pool_delete");
        choose(menuOf("pool2"), "Delete");
        assertEquals("Delete pool pool2 ?", confirmed(true));
        assertEquals("pool2", newTask("pool_delete", deletes).get("pool_id").asText());
    }
}

/*
 * Checks the task tabs of the main window against the JSON read through get: which tab a task
 * lands in, error colouring, a sort kept across reloads, the detail windows, programming a
 * scheduled guest action through two nested wizards, and deletion. The tests run in @Order
 * sequence and share the four tables fetched in the @BeforeAll. Later tests rely on earlier ones:
 * order 1 adds a session task, order 5 adds a scheduled task, and orders 8 and 9 delete rows that
 * orders 1 to 7 read, so changing the order breaks the assertions. Server data is polled with
 * eventually and the tables with waitFor.
 */
package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static es.sellenex.client.jobs.TasksSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.tasks.SchedTaskBase;
import es.sellenex.client.tasks.TaskBase;
import es.sellenex.client.util.GraphicUtils;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.wizard.schedtasks.ShowSchedTaskWizard;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The task tabs, task details, scheduled tasks and their deletion, in seldeNor. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TasksJobsTest {

    /**
     * Main controller returned by login, used to select task tabs and to open the scheduled-task
     * wizard.
     */
    static MainController main;
    static TableView<TaskBase> pending;
    static TableView<TaskBase> completed;
    static TableView<TaskBase> session;
    static TableView<SchedTaskBase> scheduled;

    @BeforeAll
    static void start() throws Exception {
        main = login(false);
        pending = main("tasksPendingTableView");
        completed = main("tasksCompletedTableView");
        session = main("tasksSessionTableView");
        scheduled = main("tasksScheduledTableView");
        // Waits until the completed and scheduled tables are both filled, since the tests read
        // their rows without loading them again.
        waitFor("tasks", () -> !completed.getItems().isEmpty() && !scheduled.getItems().isEmpty());
    }

    static boolean isTask(TaskBase t, String id) {
        return id.equals(t.getTask_id());
    }

    static boolean isSched(SchedTaskBase t, String id) {
        return id.equals(t.getTask_id());
    }

    /**
     * Each child of the node at path is a list of tasks; under schedtasks, guest_action is one
     * such array. Returns true as soon as any task in any list has that task_id.
     */
    static boolean listed(String path, String taskId) throws Exception {
        for (JsonNode list : get(path)) {
            for (JsonNode task : list) {
                if (taskId.equals(task.path("task_id").asText())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @Order(1)
    void tasksOfThisSessionGoToSessionCompletedToCompletedOthersToPending() throws Exception {
        assertTrue(holds(completed, t -> isTask(t, "task1") && "vm1".equals(t.getId())));
        assertTrue(holds(completed, t -> isTask(t, "task2")));
        assertTrue(holds(pending, t -> isTask(t, "task3") && "rebalance".equals(t.getAction())));
        // The session table starts empty, so the task found there later can only be the one this
        // test sends.
        assertFalse(holds(session, t -> true));

        int before = count("host_action");
        // Disable on host1 sends a host_action task from this session.
        choose(menuOf("host1"), "Disable");
        String taskId = newTask("host_action", before).path("task_id").asText();
        waitFor("session task", () -> session.getItems().stream().anyMatch(t -> isTask(t, taskId)));
        assertFalse(holds(completed, t -> isTask(t, taskId)));
        // The first session row must be the host1 task just sent.
        assertEquals("host1", fx(() -> session.getItems().get(0).getId()));
        waitFor("session tab selected", () -> main.getTaskTabPane().getSelectionModel().getSelectedItem()
                == main.getTaskSessionTab());
    }

    /** Error rows are red, a message shows its summary with the detail as tooltip, a sort survives reloads. */
    @Test
    @Order(2)
    void errorRowsAreRedMessagesSplitAndTheSortSurvivesAReload() throws Exception {
        // Tab 1 is selected before the completed table's rows are read.
        fx(() -> main.getTaskTabPane().getSelectionModel().select(1));
        TableRow<TaskBase> failed = row(completed, t -> isTask(t, "task2"));
        // task2 ended in error, so its row style holds the red of GraphicUtils.fixedColors; task1
        // has an empty style.
        assertTrue(fx(() -> failed.getStyle().contains(GraphicUtils.fixedColors.get("red"))));
        TableRow<TaskBase> succeeded = row(completed, t -> isTask(t, "task1"));
        assertEquals("", fx(() -> succeeded.getStyle()));
        // The cell shows the summary Host busy, and its tooltip holds the detail.
        TableCell<?, ?> message = fx(() -> failed.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .filter(c -> "Host busy".equals(c.getText())).findFirst().orElse(null));
        assertEquals("Guests still running on host2", fx(() -> message.getTooltip().getText()));

        TableColumn<TaskBase, ?> object = fx(() -> completed.getColumns().get(0));
        fx(() -> {
            object.setSortType(TableColumn.SortType.ASCENDING);
            // Sorting by the first column ascending puts host2 first.
            completed.getSortOrder().setAll(object);
        });
        assertEquals("host2", fx(() -> completed.getItems().get(0).getId()));
        fx(() -> TaskController.getInstance().loadTasks());
        // Gives the reload time to replace the rows before the sort order and the first row are
        // checked again.
        Thread.sleep(500);
        assertEquals(List.of(object), fx(() -> new ArrayList<>(completed.getSortOrder())));
        assertEquals("host2", fx(() -> completed.getItems().get(0).getId()));
    }

    @Test
    @Order(3)
    void doubleClickOnATaskRowShowsItsDetails() throws Exception {
        fx(() -> main.getTaskTabPane().getSelectionModel().select(1));
        doubleClick(row(completed, t -> isTask(t, "task2")));
        Stage details = window("Show Task Wizard");
        assertEquals("task2", fx(() -> ((Label) details.getScene().lookup("#labelTaskId")).getText()));
        assertEquals("host2", fx(() -> ((Label) details.getScene().lookup("#labelId")).getText()));
        assertEquals("error", fx(() -> ((Label) details.getScene().lookup("#labelResult")).getText()));
        // The text area joins the summary and the detail with a TRACE heading between blank lines.
        assertEquals("Host busy\n\nTRACE:\n\nGuests still running on host2", fx(() ->
                ((TextInputControl) details.getScene().lookup("#resultMessageTextArea")).getText()));
        fx(details::close);
    }

    @Test
    @Order(4)
    void theScheduledTabListsTheScheduledTasks() throws Exception {
        assertTrue(holds(scheduled, t -> isSched(t, "task4") && "vm2".equals(t.getId())
                && "start".equals(t.getAction()) && "2015-01-06 07:00:00".equals(t.getWhen())
                && t.getRepeat() == TaskRepeatPolicy.daily));
        assertTrue(holds(scheduled, t -> isSched(t, "task5")));
    }

    /** The program page also checks when, expiration and repeat. */
    @Test
    @Order(5)
    void aScheduledGuestActionIsProgrammedThroughBothWizards() throws Exception {
        // Count of guest_action scheduled tasks before; the new task is expected at that index.
        int before = get("schedtasks").get("guest_action").size();
        WizardDialog wizard = openProgramPage();
        // Next on the program page opens the second wizard, which collects the guest and the
        // action.
        WizardDialog data = wizardPastHelp("Manager management");
        // The first combo of the data wizard lists guests, and vm1 is picked by id.
        ComboBox<Guest> guests = combo(data, 0);
        fx(() -> guests.getItems().stream().filter(g -> "vm1".equals(g.getId())).findFirst()
                .ifPresent(g -> guests.getSelectionModel().select(g)));
        next(data);
        ComboBox<String> actions = combo(data, 0);
        fx(() -> actions.getSelectionModel().select("start"));
        finish(data);

        Label message = field(wizard, "lblMessage");
        // Once the data wizard ends, the program page asks for the date, and Finish stays off
        // until when, expiration and repeat are all set.
        waitFor("date asked", () -> "Introduce execution date".equals(message.getText()));
        assertTrue(finishOff(wizard));
        TextField when = fx(() -> nodes(wizard, TextField.class).get(0));
        TextField expiration = fx(() -> nodes(wizard, TextField.class).get(1));
        fx(() -> when.setText("2030-01-01 10:00:00"));
        // Each filled field moves the message on to the next value asked for.
        assertEquals("Introduce expiration date", fx(message::getText));
        fx(() -> expiration.setText("2030-02-01 10:00:00"));
        assertEquals("Introduce repeat policy", fx(message::getText));
        assertTrue(finishOff(wizard));
        ComboBox<TaskRepeatPolicy> repeat = field(wizard, "comboBox");
        fx(() -> repeat.getSelectionModel().select(TaskRepeatPolicy.weekly));
        finish(wizard);

        eventually("scheduled task", () -> get("schedtasks").get("guest_action").size() > before);
        // The task was appended at index before, so this is the one just programmed.
        JsonNode task = get("schedtasks").get("guest_action").get(before);
        assertEquals("vm1", task.path("guest_id").asText());
        assertEquals("start", task.path("action").asText());
        assertEquals("2030-01-01 10:00:00", task.path("when").asText());
        assertEquals("2030-02-01 10:00:00", task.path("expiration").asText());
        assertEquals("weekly", task.path("repeat").asText());
        String taskId = task.path("task_id").asText();
        waitFor("scheduled row", () -> scheduled.getItems().stream().anyMatch(t -> isSched(t, taskId)));
    }

    /** Without the task data (second wizard cancelled) the task cannot be finished. */
    @Test
    @Order(6)
    void aScheduledTaskWithoutItsDataCannotBeFinished() throws Exception {
        WizardDialog wizard = openProgramPage();
        WizardDialog data = wizard("Manager management");
        // Cancelling the data wizard through later leaves the program page without task data.
        later(() -> data.getCancelButton().fire());
        Label message = field(wizard, "lblMessage");
        waitFor("data asked", () -> "Task data must be provided".equals(message.getText()));
        assertTrue(finishOff(wizard));
        // Finish is off, so the stage is closed directly to end the test.
        fx(() -> ((Stage) wizard.getScene().getWindow()).close());
    }

    /** The scheduled-task wizard on its program page, with the task-data wizard opening. */
    private static WizardDialog openProgramPage() throws Exception {
        fx(() -> main.createScheduledTask());
        WizardDialog wizard = wizardPastHelp("Create Scheduled Task Wizard");
        ComboBox<Object> kind = combo(wizard, 0);
        // The first kind is Program Guest Action, read through the combo's converter.
        assertEquals("Program Guest Action", fx(() -> kind.getConverter().toString(kind.getItems().get(0))));
        fx(() -> kind.getSelectionModel().select(0));
        next(wizard);
        return wizard;
    }

    @Test
    @Order(7)
    void doubleClickOnAScheduledRowShowsTheScheduledTaskWindow() throws Exception {
        // Tab 3 is selected before the scheduled table's rows are read.
        fx(() -> main.getTaskTabPane().getSelectionModel().select(3));
        doubleClick(row(scheduled, t -> isSched(t, "task4")));
        Stage details = window("Show Scheduled Task Wizard");
        assertTrue(fx(() -> details.getScene().getRoot() instanceof ShowSchedTaskWizard));
        SchedTaskBase task = fx(() -> scheduled.getItems().stream().filter(t -> isSched(t, "task4")).findFirst().get());
        // task4 shows an empty expiration and a daily repeat.
        StorageSteps.assertShows(StorageSteps.texts(details.getScene().getRoot()), "Task|task4|", "Action|" + task.getAction() + "|",
                "Object|vm2|", "State|active|", "Execution|2015-01-06 07:00:00|", "Result|pending|", "Retries|0|",
                "Current try|0|", "When: 2015-01-06 07:00:00|", "Expiration: |", "Repeat: daily|");
        fx(details::close);
    }

    @Test
    @Order(8)
    void scheduledTasksAreDeletedOneOrAllExpiredAfterConfirmation() throws Exception {
        fx(() -> main.getTaskTabPane().getSelectionModel().select(3));
        choose(menu(row(scheduled, t -> isSched(t, "task4"))), "Delete");
        // Refusing must keep task4; the sleep gives any delete that was sent time to land before
        // listed is checked.
        assertEquals("Delete selected task?", confirmed(false));
        Thread.sleep(300);
        assertTrue(listed("schedtasks", "task4"));

        choose(menu(row(scheduled, t -> isSched(t, "task4"))), "Delete");
        assertEquals("Delete selected task?", confirmed(true));
        eventually("task4 deleted", () -> !listed("schedtasks", "task4"));
        waitFor("task4 row gone", () -> scheduled.getItems().stream().noneMatch(t -> isSched(t, "task4")));

        // Delete Expired on task5 removes the expired tasks, but guest_action must still hold
        // entries afterwards.
        choose(menu(row(scheduled, t -> isSched(t, "task5"))), "Delete Expired");
        assertEquals("Delete all expired tasks?", confirmed(true));
        eventually("expired deleted", () -> !listed("schedtasks", "task5"));
        assertFalse(get("schedtasks").get("guest_action").isEmpty());
    }

    @Test
    @Order(9)
    void tasksAreDeletedOneOrAllCompletedAfterConfirmation() throws Exception {
        fx(() -> main.getTaskTabPane().getSelectionModel().select(0));
        choose(menu(row(pending, t -> isTask(t, "task3"))), "Delete");
        assertEquals("Delete selected task?", confirmed(true));
        eventually("task3 deleted", () -> !listed("tasks", "task3"));
        // task3 was the only pending row, so the table must end empty.
        waitFor("task3 row gone", () -> pending.getItems().isEmpty());

        fx(() -> main.getTaskTabPane().getSelectionModel().select(1));
        choose(menu(row(completed, t -> isTask(t, "task1"))), "Delete Completed");
        assertEquals("Delete all completed tasks?", confirmed(true));
        // Delete Completed must remove both task1 and task2.
        eventually("completed deleted", () -> !listed("tasks", "task1") && !listed("tasks", "task2"));
        // The session table must empty as well, so the host1 task from order 1 goes with the
        // completed ones.
        waitFor("completed rows gone", () -> completed.getItems().isEmpty() && session.getItems().isEmpty());
    }
}

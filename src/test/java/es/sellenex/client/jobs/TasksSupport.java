package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.JsonNode;

import es.seldenor.client.beans.TreeBaseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.scene.control.TableView;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

/** Test support for the task tables and the VDI tree of the Tasks and Qualavo job tests. */
final class TasksSupport {

    /** Task ids the test class made the program create. */
    static final List<String> created = new ArrayList<>();

    private TasksSupport() {
    }

    /** Waits for the new task of the type (see newTask) and keeps its id in created. */
    static JsonNode task(String type, int before) throws Exception {
        JsonNode task = newTask(type, before);
        // Nothing here removes ids, so the list keeps every id added during the run.
        created.add(task.path("task_id").asText());
        return task;
    }

    /** Whether the table holds an item matching. */
    static <T> boolean holds(TableView<T> table, Predicate<T> which) throws Exception {
        return fx(() -> table.getItems().stream().anyMatch(which));
    }

    /** The cell showing the tree item, once select() has shown it. */
    static TreeCell<TreeBaseObject> treeCell(TreeView<TreeBaseObject> tree, TreeItem<TreeBaseObject> item)
            throws Exception {
        // Tree cells exist only for items laid out on screen. The item is selected first so that
        // cell() can find its cell.
        select(tree, item);
        return fx(() -> cell(tree, item));
    }

    /** Adds one item to a list the stand-in answers on a GET, as if the manager's data had changed. */
    static void addToStandIn(String path, String json) throws Exception {
        JsonNode item = MAPPER.readTree(json);
        // data.get(path) must already hold an array, or the cast fails. The item is answered from
        // the next GET of that path.
        standIn.editData(data -> ((ArrayNode) data.get(path)).add(item));
    }
}

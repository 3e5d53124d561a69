package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.JsonNode;

import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.TreeBaseObject;

import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/** Test support for the task tables, table row menus and wizards of the Tasks and Qualavo job tests. */
final class TasksSupport {

    private TasksSupport() {
    }

    /** The node with that fx:id in the main window. */
    @SuppressWarnings("unchecked")
    static <T extends Node> T main(String id) throws Exception {
        return fx(() -> (T) es.sellenex.client.controller.MainController.getInstance().getStage().getScene()
                .lookup("#" + id));
    }

    /** The node with that fx:id in the wizard's shown page. */
    @SuppressWarnings("unchecked")
    static <T extends Node> T field(WizardDialog wizard, String id) throws Exception {
        return fx(() -> (T) wizard.lookup("#" + id));
    }

    /** Goes past the help page when the wizard opened on it. */
    static void skipHelp(WizardDialog wizard) throws Exception {
        if (fx(() -> "Help page".equals(wizard.getWizard().getChildren().get(0).getId()))) {
            next(wizard);
        }
    }

    /** The row of the table that shows the first item matching, scrolled into view. */
    @SuppressWarnings("unchecked")
    static <T> TableRow<T> row(TableView<T> table, Predicate<T> which) throws Exception {
        waitFor("table row", () -> find(table, which) != null);
        return fx(() -> find(table, which));
    }

    @SuppressWarnings("unchecked")
    private static <T> TableRow<T> find(TableView<T> table, Predicate<T> which) {
        T item = table.getItems().stream().filter(which).findFirst().orElse(null);
        if (item == null) {
            return null;
        }
        table.scrollTo(item);
        table.layout();
        for (Node n : table.lookupAll(".table-row-cell")) {
            TableRow<T> r = (TableRow<T>) n;
            if (r.getItem() == item && r.getContextMenu() != null) {
                return r;
            }
        }
        return null;
    }

    /** Whether the table holds an item matching. */
    static <T> boolean holds(TableView<T> table, Predicate<T> which) throws Exception {
        return fx(() -> table.getItems().stream().anyMatch(which));
    }

    /** The row's menu entry (it may open a modal window). */
    static MenuItem rowEntry(TableRow<?> row, String text) throws Exception {
        return fx(() -> entry(row.getContextMenu(), text));
    }

    /** Chooses the row's menu entry as a user would. */
    static void chooseRow(TableRow<?> row, String text) throws Exception {
        MenuItem mi = rowEntry(row, text);
        later(mi::fire);
    }

    /** A double click on the node. */
    static void doubleClick(Node node) throws Exception {
        fx(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, true, false, false, null)));
    }

    /** The question of the confirmation dialog that is opening, answered. */
    static String confirmed(boolean accept) throws Exception {
        Stage dialog = window("Confirm");
        String text = fx(() -> ((TextInputControl) dialog.getScene().lookup("#txtMessage")).getText());
        confirm(accept);
        return text;
    }

    /** Closes the window with that title. */
    static void close(String titlePart) throws Exception {
        Stage stage = window(titlePart);
        fx(stage::close);
    }

    /** The cell showing the tree item, once select() has shown it. */
    @SuppressWarnings("unchecked")
    static TreeCell<TreeBaseObject> treeCell(TreeView<TreeBaseObject> tree, TreeItem<TreeBaseObject> item)
            throws Exception {
        select(tree, item);
        return fx(() -> {
            for (Node n : tree.lookupAll(".tree-cell")) {
                if (((TreeCell<TreeBaseObject>) n).getTreeItem() == item) {
                    return (TreeCell<TreeBaseObject>) n;
                }
            }
            return null;
        });
    }

    /** Adds one item to a list the stand-in answers on a GET, as if the manager's data had changed. */
    static void addToStandIn(String path, String json) throws Exception {
        JsonNode item = MAPPER.readTree(json);
        standIn.editData(data -> ((ArrayNode) data.get(path)).add(item));
    }
}

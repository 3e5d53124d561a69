package es.sellenex.client.jobs;

import static es.sellenex.client.jobs.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.sellenex.client.wizard.WizardDialog;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextInputControl;

/** Steps the storage job tests share: wizard pages, check-box lists, label texts. */
final class StorageSteps {

    private StorageSteps() {
    }

    /** The page the wizard shows now. */
    static Node page(WizardDialog wizard) throws Exception {
        // The wizard shows one page at a time as its first child, and that page's id is the title
        // toPage compares.
        return fx(() -> wizard.getWizard().getChildren().get(0));
    }

    /** Next until the page with that title shows (the help page may come first). */
    static Node toPage(WizardDialog wizard, String title) throws Exception {
        // At most five Next presses, so a missing title cannot loop forever. The page is read
        // again on every round.
        for (int i = 0; i < 5 && !title.equals(page(wizard).getId()); i++) {
            next(wizard);
        }
        // The loop can stop after five presses without reaching the title. This wait then fails
        // with the title in its message.
        waitFor("page " + title, () -> title.equals(wizard.getWizard().getChildren().get(0).getId()));
        return page(wizard);
    }

    /** Types into the i-th text field of the page shown. */
    static void type(WizardDialog wizard, int i, String text) throws Exception {
        Node page = page(wizard);
        // i counts every TextInputControl in the order nodes() returns them, so text areas count
        // as well as text fields.
        fx(() -> nodes(page, TextInputControl.class).get(i).setText(text));
    }

    /** Ticks (or unticks) the check box of the row showing that text in the page's list, as a click would. */
    static void tick(WizardDialog wizard, String text) throws Exception {
        tick(wizard, "#listView", text);
    }

    /** The same in the list with that fx:id. */
    static void tick(WizardDialog wizard, String listId, String text) throws Exception {
        Node list = page(wizard).lookup(listId);
        // A ListView creates its cells only when it lays out its rows, so the row is waited for
        // before the click.
        waitFor("row " + text, () -> listCell(list, text) != null);
        // fire() toggles the box and sends its action event as a click does. setSelected would
        // change the box without sending the action.
        fx(() -> ((CheckBox) listCell(list, text).getGraphic()).fire());
    }

    /** The texts of the filled rows of the page's list with that fx:id. */
    static String rows(WizardDialog wizard, String listId) throws Exception {
        Node list = page(wizard).lookup(listId);
        return fx(() -> {
            StringBuilder texts = new StringBuilder();
            for (Node n : list.lookupAll(".list-cell")) {
                // Virtualised lists keep spare empty cells, and these are skipped. Each text ends
                // with '|', so an empty list gives "".
                if (!((ListCell<?>) n).isEmpty()) {
                    texts.append(((ListCell<?>) n).getText()).append('|');
                }
            }
            return texts.toString();
        });
    }

    private static ListCell<?> listCell(Node root, String text) {
        for (Node n : root.lookupAll(".list-cell")) {
            // The first cell with exactly this text wins. It returns null while no cell shows the
            // text yet, which is what the wait in tick polls on.
            if (n instanceof ListCell && text.equals(((ListCell<?>) n).getText())) {
                return (ListCell<?>) n;
            }
        }
        return null;
    }

    /** The texts of the visible labels of the page shown. */
    static String labels(WizardDialog wizard) throws Exception {
        return texts(page(wizard));
    }

    static void cancel(WizardDialog wizard) throws Exception {
        fx(() -> wizard.getCancelButton().fire());
        closed(wizard);
    }

    /** The texts of the visible labels under root, joined. */
    static String texts(Node root) throws Exception {
        return fx(() -> {
            StringBuilder texts = new StringBuilder();
            for (Label l : nodes(root, Label.class)) {
                // Every label text ends with '|', so a caption and its value read as
                // "Caption|value|" for assertShows.
                texts.append(l.getText()).append('|');
            }
            return texts.toString();
        });
    }

    static void assertShows(String texts, String... parts) {
        for (String part : parts) {
            // This is a plain substring test on the joined text. The failure message is built only
            // when the part is missing.
            assertTrue(texts.contains(part), () -> part + " not in " + texts);
        }
    }
}

package es.sellenex.client.jobs;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.client.MainQualavo;
import es.sellenex.client.MainSeldenor;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.controller.MainController;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.beans.FileInfo;
import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.beans.TreeBaseObject;
import es.standin.manager.ManagerStandIn;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test support: one of the two programs started as its main class starts it, against the manager
 * stand-in on a free loopback port, logged in through its login window; and the means to act on
 * its windows as a user would. Each test class runs in a JVM of its own (surefire reuseForks=false),
 * so the program's singletons hold this class's program only.
 */
public final class RunningProgram {

    public static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Bounds every wait here: fx, waitFor, window, newTask and eventually.
     */
    private static final long TIMEOUT_MS = 20000;

    public static ManagerStandIn standIn;
    public static Path home;
    private static String cookie;

    private RunningProgram() {
    }

    /** Starts the stand-in and the FX toolkit and sets the folders the program needs; no window. */
    public static synchronized void prepare(boolean vdi) throws Exception {
        if (standIn != null) {
            return;
        }
        home = Files.createTempDirectory("client-home");
        // Set before the program starts, since it reads these folders from system properties; only
        // the config folder is created here.
        System.setProperty("appHome", home.toString());
        System.setProperty("configDir", home.resolve("config").toString());
        System.setProperty("logDir", home.resolve("log").toString());
        Files.createDirectories(home.resolve("config"));
        // Port 0 leaves the choice of a free port to the system.
        standIn = new ManagerStandIn(0, vdi);
        standIn.start();
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running;
            // that case is accepted.
            Platform.startup(() -> started.complete(null));
            started.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (IllegalStateException alreadyStarted) {
            // the toolkit runs already
        }
        // Without this, closing the last window (such as the login window) would end the FX
        // toolkit, and every later fx() call would time out.
        Platform.setImplicitExit(false);
    }

    /** The stand-in entered in the manager list as the user would, under the name "local", and selected. */
    public static void addManager() throws Exception {
        addManager("local", standIn);
        ManagerServerList.getInstance().setSelectedServer("local");
    }

    /** A manager stand-in entered in the manager list under that name. */
    public static void addManager(String name, ManagerStandIn manager) throws Exception {
        ManagerServer server = new ManagerServer();
        server.setId(name);
        server.setUrl(manager.getUrl());
        server.setPort(manager.getPort());
        ManagerServerList.getInstance().addServer(server);
    }

    /**
     * Starts seldeNor (vdi false) or qualaVo (vdi true) through its main class's start, logs in as
     * admin/admin in the login window and waits for the main window with its trees filled.
     */
    public static synchronized MainController login(boolean vdi) throws Exception {
        prepare(vdi);
        // A second call reuses the program already logged in, whatever vdi says.
        if (MainController.getInstance() != null) {
            return MainController.getInstance();
        }
        addManager();
        // The start runs on the FX thread, which is where stages must be created.
        fx(() -> {
            if (vdi) {
                new MainQualavo().start(new Stage());
            } else {
                new MainSeldenor().start(new Stage());
            }
        });
        waitFor("login window", () -> LoginController.getInstance() != null);
        Stage login = LoginController.getInstance().getStage();
        fx(() -> {
            ((TextInputControl) login.getScene().lookup("#textFieldUser")).setText("admin");
            ((TextInputControl) login.getScene().lookup("#textFieldPassword")).setText("admin");
            LoginController.getInstance().login();
        });
        waitFor("main window", () -> MainController.getInstance() != null
                && MainController.getInstance().getStage() != null
                && MainController.getInstance().getStage().isShowing());
        // Also waits for the datacenter tree to have children, so callers find their items already
        // loaded.
        waitFor("datacenter tree", () -> tree("#datacenterTree").getRoot() != null
                && !tree("#datacenterTree").getRoot().getChildren().isEmpty());
        return MainController.getInstance();
    }

    // ---------------------------------------------------------------- FX thread

    /** Runs on the FX thread and waits for it; exceptions are rethrown. */
    public static <T> T fx(Callable<T> call) throws Exception {
        // Called on the FX thread, the call runs directly; queuing it and waiting would block that
        // thread on itself.
        if (Platform.isFxApplicationThread()) {
            return call.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Throwable is caught so that an Error still completes the future instead of
                // leaving the caller waiting until the timeout.
                result.complete(call.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        try {
            // Throws TimeoutException when the FX thread does not reach the call within
            // TIMEOUT_MS, for instance while it is blocked.
            return result.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.ExecutionException ex) {
            // Exceptions are rethrown unwrapped. An Error such as AssertionError stays wrapped in
            // the ExecutionException.
            if (ex.getCause() instanceof Exception) {
                throw (Exception) ex.getCause();
            }
            throw ex;
        }
    }

    public interface FxAction {
        void run() throws Exception;
    }

    /**
     * The same as fx(Callable) for an action with no result.
     */
    public static void fx(FxAction action) throws Exception {
        fx(() -> {
            action.run();
            return null;
        });
    }

    /** Queues an action that may open a modal window (showAndWait) and returns at once. */
    public static void later(FxAction action) {
        // Does not wait: showAndWait would hold the FX thread until the dialog closes. An
        // exception thrown here reaches the FX thread's handler, not the test.
        Platform.runLater(() -> {
            try {
                action.run();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    /** Polls the condition on the FX thread until it holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls every 100 ms for up to TIMEOUT_MS. Each poll is itself an fx() call, which waits
        // for the FX thread.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            if (fx(() -> condition.getAsBoolean())) {
                return;
            }
            Thread.sleep(100);
        }
        fail("Timed out waiting for " + what);
    }

    // ---------------------------------------------------------------- windows

    /** The showing stage whose title contains the text. */
    public static Stage window(String titlePart) throws Exception {
        waitFor("window " + titlePart, () -> findWindow(titlePart) != null);
        return fx(() -> findWindow(titlePart));
    }

    private static Stage findWindow(String titlePart) {
        for (Window w : new ArrayList<>(Window.getWindows())) {
            if (w instanceof Stage && w.isShowing() && ((Stage) w).getTitle() != null
                    && ((Stage) w).getTitle().contains(titlePart)) {
                return (Stage) w;
            }
        }
        return null;
    }

    /** The wizard shown in the window with that title. */
    public static WizardDialog wizard(String titlePart) throws Exception {
        Stage stage = window(titlePart);
        return fx(() -> (WizardDialog) stage.getScene().getRoot());
    }

    /** Answers the confirmation dialog that is opening (Accept or Cancel). */
    public static void confirm(boolean accept) throws Exception {
        Stage dialog = window("Confirm");
        // The button is found by its text, so the dialog's labels must read Accept and Cancel.
        fx(() -> ((Button) button(dialog.getScene().getRoot(), accept ? "Accept" : "Cancel")).fire());
    }

    /** The question of the confirmation dialog that is opening, answered Accept or Cancel. */
    public static String confirmed(boolean accept) throws Exception {
        Stage dialog = window("Confirm");
        // The question is read before answering, because answering closes the dialog.
        String text = fx(() -> ((TextInputControl) dialog.getScene().lookup(".text-area")).getText());
        confirm(accept);
        return text;
    }

    /** The text of the information dialog that is opening, which is then closed. */
    public static String info() throws Exception {
        Stage dialog = window("Info");
        String text = fx(() -> ((TextInputControl) dialog.getScene().lookup(".text-area")).getText());
        fx(() -> dialog.close());
        return text;
    }

    /** The first node under root of the type whose text is the given one. */
    public static Node button(Node root, String text) {
        // Any Labeled counts, not only buttons. With no match the result is null, and click() then
        // fails with a NullPointerException.
        for (Node n : root.lookupAll("*")) {
            if (n instanceof Labeled && text.equals(((Labeled) n).getText())) {
                return n;
            }
        }
        return null;
    }

    /** The visible nodes of a type under root, in scene order. */
    public static <T extends Node> List<T> nodes(Node root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Node n : root.lookupAll("*")) {
            // A node counts only when it and all its ancestors are visible; a parentless node
            // needs only its own flag.
            if (type.isInstance(n) && n.isVisible() && (n.getParent() == null || isShown(n))) {
                found.add(type.cast(n));
            }
        }
        return found;
    }

    /** The node with that fx:id in the main window. */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T main(String id) throws Exception {
        return fx(() -> (T) MainController.getInstance().getStage().getScene().lookup("#" + id));
    }

    /** The node with that fx:id under root (a wizard holds only the page it shows). */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T field(Node root, String id) throws Exception {
        // Ids on pages the wizard is not showing give null.
        return fx(() -> (T) root.lookup("#" + id));
    }

    /** The combo box with that fx:id under root. */
    public static <T> ComboBox<T> combo(Node root, String id) throws Exception {
        return field(root, id);
    }

    /** The index-th visible combo box under root. */
    @SuppressWarnings("unchecked")
    public static <T> ComboBox<T> combo(Node root, int index) throws Exception {
        // Only visible combo boxes are counted, so an index refers to the page being shown.
        return fx(() -> (ComboBox<T>) nodes(root, ComboBox.class).get(index));
    }

    /** Types the text into the field with that fx:id under root. */
    public static void type(Node root, String id, String text) throws Exception {
        fx(() -> ((TextInputControl) root.lookup("#" + id)).setText(text));
    }

    /** Clicks the button under root whose text is the given one. */
    public static void click(Node root, String text) throws Exception {
        fx(() -> ((ButtonBase) button(root, text)).fire());
    }

    /** A double click on the node. */
    public static void doubleClick(Node node) throws Exception {
        // A synthesized primary click with a click count of 2; no real mouse is used.
        fx(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, true, false, false, null)));
    }

    /** The message of the page's check label under root, "" while it is hidden. */
    public static String check(Node root) throws Exception {
        return fx(() -> ((Label) root.lookup("#checkLabel")).isVisible()
                ? ((Label) root.lookup("#checkLabel")).getText() : "");
    }

    /**
     * Ticks, as a click would, the check box of the row under root whose element has that name
     * (an object's id, a disk's physical disk id, a file's path).
     */
    public static void tickElement(Node root, String name) throws Exception {
        fx(() -> {
            ((Parent) root).layout();
            for (Node box : root.lookupAll(".check-box")) {
                // Walks up from the box to the cell that holds its row's CheckBoxElement.
                for (Parent p = box.getParent(); p != null; p = p.getParent()) {
                    Object row = p instanceof IndexedCell ? ((IndexedCell<?>) p).getItem() : null;
                    Object element = row instanceof CheckBoxElement ? ((CheckBoxElement<?>) row).getElement() : null;
                    if (element instanceof TreeBaseObject && name.equals(((TreeBaseObject) element).getId())
                            || element instanceof DiskInfo && name.equals(((DiskInfo) element).getPhysical_disk_id())
                            || element instanceof FileInfo && name.equals(((FileInfo) element).getFilepath())) {
                        ((CheckBox) box).fire();
                        // Only the first match is ticked. When nothing matches, an AssertionError
                        // is thrown on the FX thread and rethrown by fx().
                        return;
                    }
                }
            }
            throw new AssertionError("no check box for " + name);
        });
    }

    private static boolean isShown(Node n) {
        for (Node p = n; p != null; p = p.getParent()) {
            if (!p.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /** Next, waiting until the wizard enables it. */
    public static void next(WizardDialog wizard) throws Exception {
        waitFor("Next enabled", () -> !wizard.getNextButton().isDisabled());
        // Fired through later() because the page change may open a modal window. The fixed pause
        // lets the next page be built before the caller looks it up.
        later(() -> wizard.getNextButton().fire());
        Thread.sleep(300);
    }

    /** Finish, waiting until the wizard enables it. */
    public static void finish(WizardDialog wizard) throws Exception {
        waitFor("Finish enabled", () -> !wizard.getFinishButton().isDisabled());
        // No pause here: callers wait on the task or the window that follows.
        later(() -> wizard.getFinishButton().fire());
    }

    public static boolean nextOff(WizardDialog wizard) throws Exception {
        return fx(() -> wizard.getNextButton().isDisabled());
    }

    public static boolean finishOff(WizardDialog wizard) throws Exception {
        return fx(() -> wizard.getFinishButton().isDisabled());
    }

    /** Waits until the wizard's window is closed. */
    public static void closed(WizardDialog wizard) throws Exception {
        waitFor("wizard closed", () -> !wizard.getScene().getWindow().isShowing());
    }

    /** Whether the wizard shows its help page (always its first page). */
    public static boolean onHelpPage(WizardDialog wizard) {
        // The page on show is the wizard's first child; it is the help page when it is pages[0].
        return wizard.getWizard().getChildren().get(0) == wizard.getWizard().getPages().get(0);
    }

    /** Goes past the help page when the wizard opened on it. */
    public static void pastHelp(WizardDialog wizard) throws Exception {
        // Wizards that open past their help page are left as they are.
        if (fx(() -> onHelpPage(wizard))) {
            next(wizard);
        }
    }

    /** The wizard shown in the window with that title, moved past its help page. */
    public static WizardDialog wizardPastHelp(String titlePart) throws Exception {
        WizardDialog wizard = wizard(titlePart);
        pastHelp(wizard);
        return wizard;
    }

    // ---------------------------------------------------------------- trees and menus

    @SuppressWarnings("unchecked")
    public static TreeView<TreeBaseObject> tree(String id) {
        return (TreeView<TreeBaseObject>) MainController.getInstance().getStage().getScene().lookup(id);
    }

    /** The tree item holding the object with that id (the first met, depth first). */
    public static TreeItem<TreeBaseObject> item(TreeView<TreeBaseObject> tree, String id) throws Exception {
        // Waits first, because the tree may be filled after the call that caused it.
        waitFor("tree item " + id, () -> find(tree.getRoot(), id) != null);
        return fx(() -> find(tree.getRoot(), id));
    }

    /** The item under item (itself included) holding the object with that id, or null; on the FX thread. */
    public static TreeItem<TreeBaseObject> find(TreeItem<TreeBaseObject> item, String id) {
        if (item == null) {
            return null;
        }
        // Items without a value are passed over but still searched below.
        if (item.getValue() != null && id.equals(item.getValue().getId())) {
            return item;
        }
        for (TreeItem<TreeBaseObject> child : item.getChildren()) {
            TreeItem<TreeBaseObject> found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Selects the item as a click would, and returns the context menu of its cell. */
    public static ContextMenu select(TreeView<TreeBaseObject> tree, TreeItem<TreeBaseObject> item) throws Exception {
        fx(() -> {
            // Ancestors are expanded so the item has a row. Scrolling and layout then create its
            // cell.
            for (TreeItem<TreeBaseObject> p = item.getParent(); p != null; p = p.getParent()) {
                p.setExpanded(true);
            }
            tree.getSelectionModel().select(item);
            tree.scrollTo(tree.getRow(item));
            tree.layout();
        });
        waitFor("cell of " + item.getValue().getId(), () -> cell(tree, item) != null
                && cell(tree, item).getContextMenu() != null);
        return fx(() -> cell(tree, item).getContextMenu());
    }

    /** The cell showing the tree item, once select() has shown it; on the FX thread. */
    @SuppressWarnings("unchecked")
    public static TreeCell<TreeBaseObject> cell(TreeView<TreeBaseObject> tree, TreeItem<TreeBaseObject> item) {
        for (Node n : tree.lookupAll(".tree-cell")) {
            TreeCell<TreeBaseObject> c = (TreeCell<TreeBaseObject>) n;
            // Both item and value must match, so a reused cell that still holds another item is
            // not taken.
            if (c.getTreeItem() == item && c.getItem() == item.getValue()) {
                return c;
            }
        }
        return null;
    }

    /** The menu entry with that text, searched through sub-menus too. */
    public static MenuItem entry(ContextMenu menu, String text) {
        MenuItem found = entry(menu.getItems(), text);
        assertNotNull(found, "menu entry " + text);
        return found;
    }

    private static MenuItem entry(List<MenuItem> items, String text) {
        for (MenuItem mi : items) {
            if (text.equals(mi.getText())) {
                return mi;
            }
            if (mi instanceof Menu) {
                MenuItem found = entry(((Menu) mi).getItems(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses the entry as a user would (the handler may open a modal window); a shown menu closes. */
    public static void choose(ContextMenu menu, String text) throws Exception {
        // The entry is fetched before the menu is hidden. It is fired through later() because its
        // handler may open a modal window.
        MenuItem mi = fx(() -> entry(menu, text));
        fx(() -> menu.hide());
        later(mi::fire);
    }

    /** Whether the menu's entry is disabled. */
    public static boolean disabled(ContextMenu menu, String text) throws Exception {
        return fx(() -> entry(menu, text).isDisable());
    }

    /** The context menu of the datacenter tree item holding the object with that id, selected. */
    public static ContextMenu menuOf(String id) throws Exception {
        return select(tree("#datacenterTree"), item(tree("#datacenterTree"), id));
    }

    /** The entry of the main window's menu bar with that text, searched through sub-menus too. */
    public static MenuItem menu(String text) throws Exception {
        // getMenus() is copied into a List<MenuItem> (Menu extends MenuItem) so the sub-menu
        // search can take it.
        MenuItem found = fx(() -> entry(new ArrayList<MenuItem>(((MenuBar) MainController.getInstance().getStage()
                .getScene().lookup(".menu-bar")).getMenus()), text));
        assertNotNull(found, "menu entry " + text);
        return found;
    }

    // ---------------------------------------------------------------- tables

    /** The row of the table that shows the first item passing the test, scrolled into view if need be. */
    public static <T> TableRow<T> row(TableView<T> table, Predicate<T> which) throws Exception {
        waitFor("table row", () -> findRow(table, which) != null);
        return fx(() -> findRow(table, which));
    }

    @SuppressWarnings("unchecked")
    private static <T> TableRow<T> findRow(TableView<T> table, Predicate<T> which) {
        // The match is by identity against the first item that passes the test.
        T item = table.getItems().stream().filter(which).findFirst().orElse(null);
        if (item == null) {
            return null;
        }
        // Laid out so the row cells show the current items.
        table.layout();
        for (Node n : table.lookupAll(".table-row-cell")) {
            if (((TableRow<T>) n).getItem() == item) {
                return (TableRow<T>) n;
            }
        }
        // not shown: scrolled to, for the next try (a shown row is left alone, as its menu may be rebuilt)
        table.scrollTo(item);
        return null;
    }

    /**
     * A right click on the node as the user makes it: the press (which selects a row), then the
     * request for the menu; returns the context menu that is shown.
     */
    public static ContextMenu rightClick(Node row) throws Exception {
        fx(() -> {
            // on a table row the press goes to a cell of it, which selects the row
            Node cell = row.lookup(".table-cell");
            Node node = cell != null ? cell : row;
            // A point 5 px inside the node, in scene and in screen coordinates.
            Point2D in = node.localToScene(5, 5);
            Point2D at = node.localToScreen(5, 5);
            for (EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
                // The secondary button is down, and the event a popup trigger, only on the press;
                // the release reports neither.
                node.fireEvent(new MouseEvent(type, in.getX(), in.getY(), at.getX(), at.getY(), MouseButton.SECONDARY, 1,
                        false, false, false, false, false, false, type == MouseEvent.MOUSE_PRESSED, false,
                        type == MouseEvent.MOUSE_PRESSED, true, null));
            }
            node.fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, in.getX(), in.getY(), at.getX(), at.getY(), false, null));
        });
        return shownMenu();
    }

    /** The context menu (or a menu button's menu) that is shown, once the next pulse is past. */
    public static ContextMenu shownMenu() throws Exception {
        waitFor("menu shown", () -> findShownMenu() != null);
        // A fixed pause lets the next pulse pass, so the menu's entries are in place.
        Thread.sleep(200);
        return fx(() -> findShownMenu());
    }

    private static ContextMenu findShownMenu() {
        for (Window w : new ArrayList<>(Window.getWindows())) {
            if (w instanceof ContextMenu && w.isShowing()) {
                return (ContextMenu) w;
            }
        }
        return null;
    }

    /** The context menu of the table row. */
    public static ContextMenu menu(TableRow<?> row) throws Exception {
        return fx(() -> row.getContextMenu());
    }

    /** The arguments of the SPICE viewer ("spicy") the program started, which is then ended. */
    public static List<String> viewer() throws Exception {
        List<ProcessHandle> found = new ArrayList<>();
        eventually("spicy started", () -> {
            // Only direct children of the test JVM are searched, by a command path ending in
            // "/spicy".
            ProcessHandle.current().children().filter(p -> p.info().command().orElse("").endsWith("/spicy"))
                    .forEach(found::add);
            return !found.isEmpty();
        });
        // The first process found gives the arguments, or none when the system does not report
        // them.
        List<String> arguments = List.of(found.get(0).info().arguments().orElse(new String[0]));
        // Every process found is ended, so later tests do not find it.
        found.forEach(ProcessHandle::destroy);
        return arguments;
    }

    // ---------------------------------------------------------------- the stand-in's side

    /** GET on the stand-in with a session of the test's own. */
    public static JsonNode get(String path) throws Exception {
        HttpURLConnection c = open(path, "GET");
        c.setRequestProperty("Cookie", session());
        try (InputStream in = c.getInputStream()) {
            return MAPPER.readTree(in);
        }
    }

    /** POST on the stand-in with the test's own session; returns the reply. */
    public static String post(String path, String body) throws Exception {
        HttpURLConnection c = open(path, "POST");
        c.setRequestProperty("Cookie", session());
        write(c, body);
        try (InputStream in = c.getInputStream()) {
            // The reply is read as UTF-8 and trimmed.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    private static String session() throws Exception {
        if (cookie == null) {
            HttpURLConnection c = open("authenticate", "POST");
            write(c, "{\"username\":\"admin\",\"password\":\"admin\"}");
            cookie = c.getHeaderField("Set-Cookie");
            c.getInputStream().close();
        }
        return cookie;
    }

    /** The tasks of one type the stand-in holds, in the order received. */
    public static JsonNode tasks(String type) throws Exception {
        return get("tasks").get(type);
    }

    /** Waits until the stand-in holds one more task of the type than before, and returns it. */
    public static JsonNode newTask(String type, int before) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            JsonNode list = tasks(type);
            // Returns the last task, which is the new one only when exactly one arrived since
            // before.
            if (list != null && list.size() > before) {
                return list.get(list.size() - 1);
            }
            Thread.sleep(100);
        }
        fail("No new " + type + " task reached the manager");
        // Not reached, since fail throws; the return only satisfies the compiler.
        return null;
    }

    public static int count(String type) throws Exception {
        JsonNode list = tasks(type);
        // A type with no tasks counts as 0.
        return list == null ? 0 : list.size();
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Waits, off the FX thread, until the condition (for instance on the stand-in's side) holds. */
    public static void eventually(String what, Check condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("Timed out waiting for " + what);
    }

    private static HttpURLConnection open(String path, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.getBaseUrl() + "/" + path).openConnection();
        c.setRequestMethod(method);
        return c;
    }

    private static void write(HttpURLConnection c, String body) throws Exception {
        // setDoOutput must come before getOutputStream, or there is no body to write.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }
}

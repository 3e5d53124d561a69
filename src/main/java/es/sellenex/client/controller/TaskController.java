/*
 * Builds and refreshes four JavaFX tables of tasks fetched from a manager server: pending,
 * completed and session tasks share one row type, and scheduled tasks use another. A reflective
 * singleton picks one of two concrete subclasses, which supply the fetching and the filling of the
 * tables. init must be called once with the four tables; it lays out the columns and the cell and
 * row factories, then triggers the first loads. Reloads run on the JavaFX thread, clear the tables
 * and hand the fetched batch to the subclass, and the user's sort column and direction carry
 * across the reload. Task IDs registered with addSessionTask send those tasks to the session table
 * instead of the pending or completed one, and row context menus post delete requests to the
 * manager and then reload.
 */
package es.sellenex.client.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.BaseSchedTasks;
import es.sellenex.client.tasks.BaseTasks;
import es.sellenex.client.tasks.SchedTaskBase;
import es.sellenex.client.tasks.TaskBase;
import es.sellenex.client.util.GraphicUtils;
import es.sellenex.client.util.I18n;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.SchedTaskStatus;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.enumType.TaskResultType;
import es.seldenor.client.enumType.TaskStatus;
import es.nologin.javafx.components.PTableColumn;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages tasks information. It creates the tables of tasks and refresh the information for them. Also, when a new task is added, the controller creates a new row in the tables of tasks in different control file.
 */
public abstract class TaskController {

    final static Logger log = LoggerFactory.getLogger( TaskController.class );
    /**
     * Shared instance created lazily by getInstance. It stays null if loading the chosen subclass
     * fails, so the next call tries again.
     */
    private static TaskController manager = null;
    protected TableView<TaskBase> tasksPendingTableView;
    protected TableView<TaskBase> tasksCompletedTableView;
    protected TableView<TaskBase> tasksSessionTableView;
    protected TableView<SchedTaskBase> tasksScheduledTableView;
    /**
     * IDs of tasks started in this session. addTaskToTable checks membership with contains, so a
     * repeated ID is harmless, and any listed task goes to the session table whatever its state.
     */
    protected ArrayList<String> sessionTasks = new ArrayList<>();
    private boolean active = Boolean.FALSE;
    /**
     * Raised by addSessionTask and lowered only through setSessionTaskAdded, so it stays true
     * until a caller resets it.
     */
    private boolean sessionTasksAdded = Boolean.FALSE;
    /**
     * Connection URL read in init. If the lookup throws, it keeps its earlier value, which is null
     * on first use.
     */
    String managerServer;
    /**
     * Sort column and direction of each task table. loadTasks captures them before the items are
     * cleared and puts them back after addTasks, so a reload keeps the user's chosen ordering.
     */
    TableColumn sortCompleted = null;
    TableColumn.SortType sortTypeCompleted = null;
    TableColumn sortPending = null;
    TableColumn.SortType sortTypePending = null;
    TableColumn sortSession = null;
    TableColumn.SortType sortTypeSession = null;

    /**
     * Subclasses need a no-argument constructor that reflection can call, because getInstance
     * creates them with Class.newInstance.
     */
    protected TaskController() {
    }

    /**
     * Returns the shared controller and creates it on the first call. When LoginController.isvdi()
     * is false it loads the first named subclass, otherwise the second, both by fully qualified
     * name. Each of the three reflection exceptions is only logged, which leaves the result null.
     * Once an instance exists, isvdi is no longer consulted, so the choice made on the first
     * successful call holds for the rest of the run.
     */
    public static TaskController getInstance() {
        if (manager == null && !LoginController.getInstance().isvdi()) {
            try {
                manager = (TaskController) Class.forName("es.seldenor.client.controller.TaskControllerSeldenor").newInstance();
            } catch (ClassNotFoundException ex) {
                log.error("Could not load  TaskController class");
            } catch (InstantiationException ex) {
                log.error("Could not load  TaskController class");
            } catch (IllegalAccessException ex) {
                log.error("Could not load  TaskController class");
            }
        } else if (manager == null) {
            try {
                manager = (TaskController) Class.forName("es.qualavo.client.controller.TaskControllerQualavo").newInstance();
            } catch (ClassNotFoundException ex) {
                log.error("Could not load vdi TaskController class");
            } catch (InstantiationException ex) {
                log.error("Could not load vdi TaskController class");
            } catch (IllegalAccessException ex) {
                log.error("Could not load vdi TaskController class");
            }
        }

        return manager;
    }

    /**
     * Must run once before any load. It stores the four tables, and the third becomes the session
     * table. It then builds their columns and factories and queues the first reload of the task
     * and scheduled tables. A failing URL lookup is caught here, so table setup still goes ahead.
     */
    public void init(TableView<TaskBase> tasksPendingTableView, TableView<TaskBase> tasksCompletedTableView, TableView<TaskBase> tasksRunningTableView, TableView<SchedTaskBase> tasksScheduledTableView) {
        try {
            managerServer = ManagerServerList.getInstance().getConnectionUrl();
        } catch (SeldenorException ex) {

        }
        this.tasksCompletedTableView = tasksCompletedTableView;
        this.tasksPendingTableView = tasksPendingTableView;
        this.tasksSessionTableView = tasksRunningTableView;
        this.tasksScheduledTableView = tasksScheduledTableView;
        initializeTables();
        // Both loads only queue work with Platform.runLater, so init returns before any data
        // arrives.
        loadTasks();
        loadSchedTasks();
    }

    private void initializeTables() {
        tasksSessionTableView.getSortOrder().clear();
        PTableColumn<TaskBase, String> nameCol = new PTableColumn<>("Object");
        // PropertyValueFactory resolves the name against the row object, looking for an
        // idProperty() method and then a getId() getter. The names in these factories must match
        // TaskBase accessors, or the cells show empty.
        nameCol.setCellValueFactory(new PropertyValueFactory("id"));
        // Widths are fractions of the table width. In a 1000-pixel pending table, four columns
        // prefer 200 pixels and the result column prefers 1000 / 5.4 ≈ 185.
        nameCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5.0));
        PTableColumn<TaskBase, TaskStatus> statusCol = new PTableColumn<>("Status");
        statusCol.setCellValueFactory(new PropertyValueFactory("state"));
        statusCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5.0));
        // Status cells show a progress bar instead of text while a task is running.
        statusCol.setCellFactory(getStatusCellFactory());
        PTableColumn<TaskBase, TaskResultType> resultCol = new PTableColumn<>("Result");
        resultCol.setCellValueFactory(new PropertyValueFactory("result"));
        resultCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5.4));
        PTableColumn<TaskBase, String> actionCol = new PTableColumn<>("Action");
        actionCol.setCellValueFactory(new PropertyValueFactory("action"));
        actionCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5.0));
        PTableColumn<TaskBase, String> resultMsgCol = new PTableColumn<>("Result Message");
        // For "result_msg" the lookup is result_msgProperty() or getResult_msg(), so renaming that
        // accessor empties this column without any compile error.
        resultMsgCol.setCellValueFactory(new PropertyValueFactory("result_msg"));
        // Result message cells split values on a tilde into visible text and a tooltip.
        resultMsgCol.setCellFactory(getCustomCellFactory());
        resultMsgCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5.0));

        PTableColumn<TaskBase, String> nameCol1 = new PTableColumn<>("Object");
        nameCol1.setCellValueFactory(new PropertyValueFactory("id"));
        nameCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5.0));
        PTableColumn<TaskBase, TaskResultType> resultCol1 = new PTableColumn<>("Result");
        resultCol1.setCellValueFactory(new PropertyValueFactory("result"));
        resultCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5.0));
        PTableColumn<TaskBase, String> actionCol1 = new PTableColumn<>("Action");
        actionCol1.setCellValueFactory(new PropertyValueFactory("action"));
        actionCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5.0));
        PTableColumn<TaskBase, String> resultMsgCol1 = new PTableColumn<>("Result Message");
        resultMsgCol1.setCellValueFactory(new PropertyValueFactory("result_msg"));
        resultMsgCol1.setCellFactory(getCustomCellFactory());
        resultMsgCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5.0));
        // Only the completed and session tables have the execution column, and it is the default
        // sort key for both.
        PTableColumn<TaskBase, String> executionCol1 = new PTableColumn<>("Executed");
        executionCol1.setCellValueFactory(new PropertyValueFactory("execution"));
        executionCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5.4));

        PTableColumn<TaskBase, String> nameCol2 = new PTableColumn<>("Object");
        nameCol2.setCellValueFactory(new PropertyValueFactory("id"));
        // The session table has six columns, so each is bound to a sixth of its width. The
        // executed column takes 1/6.5, about 154 pixels of a 1000-pixel table.
        nameCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6.0));
        PTableColumn<TaskBase, TaskStatus> statusCol2 = new PTableColumn<>("Status");
        statusCol2.setCellValueFactory(new PropertyValueFactory("state"));
        statusCol2.setCellFactory(getStatusCellFactory());
        statusCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6.0));
        PTableColumn<TaskBase, TaskResultType> resultCol2 = new PTableColumn<>("Result");
        resultCol2.setCellValueFactory(new PropertyValueFactory("result"));
        resultCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6.0));
        PTableColumn<TaskBase, String> actionCol2 = new PTableColumn<>("Action");
        actionCol2.setCellValueFactory(new PropertyValueFactory("action"));
        actionCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6.0));
        PTableColumn<TaskBase, String> resultMsgCol2 = new PTableColumn<>("Result Message");
        resultMsgCol2.setCellValueFactory(new PropertyValueFactory("result_msg"));
        resultMsgCol2.setCellFactory(getCustomCellFactory());
        resultMsgCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6.0));
        PTableColumn<TaskBase, String> executionCol2 = new PTableColumn<>("Executed");
        executionCol2.setCellValueFactory(new PropertyValueFactory("execution"));
        executionCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6.5));

        // Constrained resizing keeps the sum of column widths equal to the table width, so the
        // bound preferred widths act as proportions rather than fixed sizes.
        tasksPendingTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tasksCompletedTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tasksSessionTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // setAll replaces any columns already present and fixes the display order, which differs
        // from the order in which the columns were built.
        tasksPendingTableView.getColumns().setAll(nameCol, actionCol, statusCol, resultCol, resultMsgCol);
        tasksCompletedTableView.getColumns().setAll(nameCol1, actionCol1, resultCol1, resultMsgCol1, executionCol1);
        tasksSessionTableView.getColumns().setAll(nameCol2, actionCol2, statusCol2, resultCol2, resultMsgCol2, executionCol2);
        // All three task tables share the same row behaviour: red rows for errors, a delete menu,
        // and details on double click.
        tasksCompletedTableView.setRowFactory(getTaskRowFactory());
        tasksSessionTableView.setRowFactory(getTaskRowFactory());
        tasksPendingTableView.setRowFactory(getTaskRowFactory());
        // The pending table gets no sort column, so it keeps the order in which addTasks appends.
        // The completed and session tables start in descending order of the execution value.
        tasksCompletedTableView.getSortOrder().clear();
        tasksSessionTableView.getSortOrder().clear();
        tasksPendingTableView.getSortOrder().clear();
        tasksCompletedTableView.getSortOrder().add(executionCol1);
        tasksSessionTableView.getSortOrder().add(executionCol2);
        executionCol1.setSortType(TableColumn.SortType.DESCENDING);
        executionCol2.setSortType(TableColumn.SortType.DESCENDING);
        initializeScheduledTables();
    }

    /**
     * Builds the ten-column scheduled table, which uses SchedTaskBase rows and its own cell and
     * row factories. Unlike the task tables, it gets no default sort column.
     */
    private void initializeScheduledTables() {
        PTableColumn<SchedTaskBase, String> nameCol = new PTableColumn<>("Object");
        nameCol.setCellValueFactory(new PropertyValueFactory("id"));
        PTableColumn<SchedTaskBase, SchedTaskStatus> statusCol = new PTableColumn<>("Status");
        statusCol.setCellValueFactory(new PropertyValueFactory("sched_state"));
        PTableColumn<SchedTaskBase, Long> retriesCol = new PTableColumn<>("Retries");
        retriesCol.setCellValueFactory(new PropertyValueFactory("retries"));
        PTableColumn<SchedTaskBase, Long> currentTryCol = new PTableColumn<>("Current Try");
        currentTryCol.setCellValueFactory(new PropertyValueFactory("current_try"));
        PTableColumn<SchedTaskBase, TaskResultType> resultCol = new PTableColumn<>("Result");
        resultCol.setCellValueFactory(new PropertyValueFactory("result"));
        PTableColumn<SchedTaskBase, TaskRepeatPolicy> repeatCol = new PTableColumn<>("Repeat Policy");
        repeatCol.setCellValueFactory(new PropertyValueFactory("repeat"));
        PTableColumn<SchedTaskBase, DateTime> expirationCol = new PTableColumn<>("Expiration");
        expirationCol.setCellValueFactory(new PropertyValueFactory("expiration"));
        PTableColumn<SchedTaskBase, DateTime> whenCol = new PTableColumn<>("When");
        whenCol.setCellValueFactory(new PropertyValueFactory("when"));
        PTableColumn<SchedTaskBase, String> actionCol = new PTableColumn<>("Action");
        actionCol.setCellValueFactory(new PropertyValueFactory("action"));
        PTableColumn<SchedTaskBase, String> resultMsgCol = new PTableColumn<>("Result Message");
        resultMsgCol.setCellValueFactory(new PropertyValueFactory("result_msg"));
        resultMsgCol.setCellFactory(getCustomCellFactory1());
        // Only this column has a bound width, about a tenth of the table (1000 / 10.1 ≈ 99
        // pixels). The other nine are sized by the constrained resize policy alone.
        resultMsgCol.prefWidthProperty().bind(tasksScheduledTableView.widthProperty().divide(10.1));

        tasksScheduledTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tasksScheduledTableView.getColumns().setAll(nameCol, actionCol, whenCol, statusCol, resultCol, resultMsgCol, retriesCol, currentTryCol, repeatCol, expirationCol);
        tasksScheduledTableView.setRowFactory(getSchedTaskRowFactory());
    }

    /**
     * Refreshes the three task tables. The whole body is queued with Platform.runLater, so this
     * can be called from any thread and runs after pending UI events. Callers get no notice of
     * when it finishes.
     */
    public void loadTasks() {

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fetch comes first. If it throws, the catch logs the error and the tables
                    // keep their current rows and sort.
                    BaseTasks tasks = getTasksFromManager();
                    // Only the first column of each sort order is remembered. Any secondary sort
                    // columns the user picked are dropped by the reload.
                    if (tasksCompletedTableView.getSortOrder().size() > 0) {
                        sortCompleted = (TableColumn) tasksCompletedTableView.getSortOrder().get(0);
                        sortTypeCompleted = sortCompleted.getSortType();

                    }
                    if (tasksPendingTableView.getSortOrder().size() > 0) {
                        sortPending = (TableColumn) tasksPendingTableView.getSortOrder().get(0);
                        sortTypePending = sortPending.getSortType();
                    }
                    if (tasksSessionTableView.getSortOrder().size() > 0) {
                        sortSession = (TableColumn) tasksSessionTableView.getSortOrder().get(0);
                        sortTypeSession = sortSession.getSortType();
                    }
                    // All three tables are emptied because a task can move between them from one
                    // reload to the next, for instance from pending to completed.
                    tasksCompletedTableView.getItems().clear();
                    tasksPendingTableView.getItems().clear();
                    tasksSessionTableView.getItems().clear();


                    // The subclass appends the fetched tasks. addTaskToTable is the protected
                    // helper that routes a single task to its table.
                    addTasks(tasks);

                    if (sortCompleted != null) {
                        // The sort order is rebuilt with just the remembered column, its direction
                        // restored and sorting re-enabled, so the rows just added appear in the
                        // user's order.
                        tasksCompletedTableView.getSortOrder().clear();
                        tasksCompletedTableView.getSortOrder().add(sortCompleted);
                        sortCompleted.setSortType(sortTypeCompleted);
                        sortCompleted.setSortable(true);
                    }
                    if (sortPending != null) {
                        tasksPendingTableView.getSortOrder().clear();
                        tasksPendingTableView.getSortOrder().add(sortPending);
                        sortPending.setSortType(sortTypePending);
                        sortPending.setSortable(true);
                    }
                    if (sortSession != null) {
                        tasksSessionTableView.getSortOrder().clear();
                        tasksSessionTableView.getSortOrder().add(sortSession);
                        sortSession.setSortType(sortTypeSession);
                        sortSession.setSortable(true);
                    }
                } catch (SeldenorException ex) {
                    log.error("Could not load tasks", ex);
                }
            }
        });
    }

    /**
     * Reloads the scheduled table on the JavaFX thread, as loadTasks does for the task tables. The
     * table is cleared before addSchedTasks appends, and sort() reapplies the user's sort order.
     */
    public void loadSchedTasks() {

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseSchedTasks schedTasks = getSchedTasksFromManager();
                    // The table is cleared only after a successful fetch, so a failed request
                    // leaves the previous rows in place.
                    tasksScheduledTableView.getItems().clear();
                    addSchedTasks(schedTasks);
                    tasksScheduledTableView.sort();
                } catch (SeldenorException ex) {
                    log.error("Could not load scheduled tasks", ex);
                }
            }
        });
    }

    /**
     * Routes one task. A task whose ID is in sessionTasks goes to the session table whatever its
     * state. Otherwise, state completed goes to the completed table and every other state goes to
     * the pending one. For example, a completed task registered with addSessionTask ends up in the
     * session table, not the completed one.
     */
    protected void addTaskToTable(TaskBase tk) {
        if (!sessionTasks.contains(tk.getTask_id())) {
            if (tk.getState().equals(TaskStatus.completed)) {
                tasksCompletedTableView.getItems().add(tk);
            } else {
                tasksPendingTableView.getItems().add(tk);
            }
        } else {
            tasksSessionTableView.getItems().add(tk);
        }
    }

    /**
     * Fetches the current task list from the manager. loadTasks calls it on the JavaFX thread and
     * logs a thrown SeldenorException without touching the tables.
     */
    public abstract BaseTasks getTasksFromManager() throws SeldenorException;

    /**
     * Scheduled counterpart, used by loadSchedTasks with the same failure handling.
     */
    public abstract BaseSchedTasks getSchedTasksFromManager() throws SeldenorException;

    /**
     * Fetches a single task by ID, with the Jackson TypeReference naming the type to read it into.
     */
    public abstract TaskBase getTaskFromManager(String id, TypeReference typeRef) throws SeldenorException;

    /**
     * Returns the live list rather than a copy, so changes made through it alter how
     * addTaskToTable routes tasks on the next reload.
     */
    public ArrayList<String> getSessionTasks() {
        return sessionTasks;
    }

    /**
     * Registers a task ID for the session table and raises the added flag. The tables only reflect
     * it after the next loadTasks.
     */
    public void addSessionTask(String sessionTask) {
        sessionTasks.add(sessionTask);
        sessionTasksAdded = true;
    }

    public boolean isSessionTaskAdded() {
        return sessionTasksAdded;
    }

    public void setSessionTaskAdded(boolean sessionTasksAdded) {
        this.sessionTasksAdded = sessionTasksAdded;
    }

    /**
     * Called by loadTasks on the JavaFX thread after all three task tables are cleared, so
     * implementations only need to append.
     */
    protected abstract void addTasks(BaseTasks tasks);

    /**
     * Same contract for the scheduled table: loadSchedTasks calls it after clearing the table and
     * before sort().
     */
    protected abstract void addSchedTasks(BaseSchedTasks tasks);

    /**
     * Builds cells for status columns. A running task gets an indeterminate progress bar (progress
     * -1) and no text, and any other status shows its toString text. A null item, as in empty
     * rows, clears both.
     */
    private Callback<TableColumn<TaskBase, TaskStatus>, TableCell<TaskBase, TaskStatus>> getStatusCellFactory() {
        return new Callback<TableColumn<TaskBase, TaskStatus>, TableCell<TaskBase, TaskStatus>>() {
            @Override
            public TableCell<TaskBase, TaskStatus> call(TableColumn<TaskBase, TaskStatus> param) {
                TableCell<TaskBase, TaskStatus> cell = new TableCell<TaskBase, TaskStatus>() {
                    @Override
                    public void updateItem(TaskStatus item, boolean empty) {
                        if (item != null) {
                            if (item.equals(TaskStatus.running)) {
                                setGraphic(new ProgressBar(-1.0));
                                setText("");
                            } else {
                                setGraphic(null);
                                setText(item.toString());
                            }
                        } else {
                            setGraphic(null);
                            setText("");
                        }
                    }
                };
                return cell;
            }
        };
    }

    /**
     * Builds cells for result messages that may carry a tilde. The part before the first tilde is
     * shown, and the part after it becomes the tooltip. An icon is added from the common or VDI
     * icon set depending on isvdi(). For example, "Failed~disk full" shows "Failed" with the
     * tooltip "disk full", while "a~b~c" shows "a" with only "b" in the tooltip.
     */
    private Callback<TableColumn<TaskBase, String>, TableCell<TaskBase, String>> getCustomCellFactory() {
        return new Callback<TableColumn<TaskBase, String>, TableCell<TaskBase, String>>() {
            @Override
            public TableCell<TaskBase, String> call(TableColumn<TaskBase, String> param) {
                TableCell<TaskBase, String> cell = new TableCell<TaskBase, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (item != null && !empty) {
                            if (item.contains("~")) {

                                if (!LoginController.getInstance().isvdi()) {
                                    setGraphic(IconManagement.getInstance().getCommonIcon("plusVM"));
                                } else {
                                    setGraphic(IconManagement.getInstance().getCommonVdiIcon("plusVDI"));
                                }
                                setText(item.split("~")[0]);
                                setTooltip(new Tooltip(item.split("~")[1]));
                            } else {
                                setText(item);
                                // Tooltip and graphic are cleared because cells are reused for
                                // other rows as the table scrolls, and an earlier tilde value
                                // would otherwise leave them behind.
                                setTooltip(null);
                                setGraphic(null);
                            }
                        } else {
                            setGraphic(null);
                            setText("");
                        }

                    }
                };
                return cell;
            }
        };
    }

    /**
     * Scheduled-table version of the tilde split, without the icon.
     */
    private Callback<TableColumn<SchedTaskBase, String>, TableCell<SchedTaskBase, String>> getCustomCellFactory1() {
        return new Callback<TableColumn<SchedTaskBase, String>, TableCell<SchedTaskBase, String>>() {
            @Override
            public TableCell<SchedTaskBase, String> call(TableColumn<SchedTaskBase, String> param) {
                TableCell<SchedTaskBase, String> cell = new TableCell<SchedTaskBase, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (item != null && !empty) {
                            if (item.contains("~")) {
                                setText(item.split("~")[0]);
                                setTooltip(new Tooltip(item.split("~")[1]));
                            } else {
                                setText(item);
                            }
                        } else {
                            setGraphic(null);
                            setText("");
                        }

                    }
                };
                return cell;
            }
        };
    }

    // Eventos de la tabla
    private Callback<TableView<SchedTaskBase>, TableRow<SchedTaskBase>> getSchedTaskRowFactory() {
        // Builds rows for the scheduled table. Each update gives the row a new context menu with
        // single-delete and delete-expired actions and colours rows whose result is error. A mouse
        // handler opens the details window on double click.
        Callback<TableView<SchedTaskBase>, TableRow<SchedTaskBase>> tableRowFactory = new Callback<TableView<SchedTaskBase>, TableRow<SchedTaskBase>>() {
            @Override
            public TableRow<SchedTaskBase> call(TableView<SchedTaskBase> p) {
                final TableRow<SchedTaskBase> row = new TableRow<SchedTaskBase>() {
                    @Override
                    public void updateItem(final SchedTaskBase item, boolean empty) {
                        super.updateItem(item, empty);
                        // A new menu is built on every update. Its handlers call getItem only when
                        // they run, so they act on whatever task the reused row shows at that
                        // moment.
                        setContextMenu(getRowContextMenu());

                        if (item != null) {
                            // Rows with an error result get the fixed red background and white
                            // text. Any other result resets the style, since a reused row may
                            // still carry red from an earlier item.
                            switch (item.getResult()) {
                                case error:
                                    setStyle("-fx-background-color:" + GraphicUtils.fixedColors.get("red") + ";-fx-text-fill: #fff;");
                                    break;
                                default:
                                    setStyle("");
                            }
                        }
                    }

                    private ContextMenu getRowContextMenu() {
                        ContextMenu addMenu = new ContextMenu();
                        MenuItem addMenuItem;
                        addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {
                            @Override
                            public void handle(Event t) {
                                // runLater queues the confirmation and the request to run on the
                                // JavaFX thread after this action event has been handled.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The task is read once, before the dialog, so a reload
                                            // while it is open cannot change which task is deleted.
                                            SchedTaskBase item = getItem();
                                            if (item != null && AlertController.getInstance().confirmActionDialog("Delete selected task?")) {
                                                // The ID goes into the path and the body is an empty
                                                // JSON array. The table is reloaded only when the
                                                // call returns without an exception.
                                                NetClientPost.callUrl(ManagerServerList.getInstance().getConnectionUrl(), "schedtasks/delete/" + item.getTask_id(), "[]");
                                                loadSchedTasks();
                                            }
                                        } catch (SeldenorException ex) {
                                            log.error("Problem deleting task", ex);
                                            // The failure message is looked up through I18n rather
                                            // than given as a literal.
                                            AlertController.getInstance().showInfoDialog(I18n.getString("task.delete.error"));
                                        }
                                    }
                                });
                            }
                        });
                        addMenuItem = new MenuItem("Delete Expired", IconManagement.getInstance().getCommonIcon("delete_all"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {
                            @Override
                            public void handle(Event t) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The manager removes every inactive (expired) scheduled task.
                                            if (AlertController.getInstance().confirmActionDialog("Delete all expired tasks?")) {
                                                // Same empty-array body, and the reload afterwards
                                                // shows what the manager kept.
                                                NetClientPost.callUrl(ManagerServerList.getInstance().getConnectionUrl(), "schedtasks/delete/inactive", "[]");
                                                loadSchedTasks();
                                            }
                                        } catch (SeldenorException ex) {
                                            log.error("Problem deleting tasks", ex);
                                            AlertController.getInstance().showInfoDialog(I18n.getString("task.deleteall.error"));
                                        }
                                    }
                                });
                            }
                        });
                        return addMenu;
                    }
                };
                row.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // A double click opens the details window of the scheduled task in the row.
                        if (event.getClickCount() >= 2) {
                            // The item is read from the clicked row at click time, so a double
                            // click on an empty row passes null.
                            MainController.getInstance().showSchedTaskWindow((SchedTaskBase) ((TableRow) event.getSource()).getItem());
                        }
                    }
                });

                return row;
            }
        };
        return tableRowFactory;
    }

    //Eventos de la tabla
    private Callback<TableView<TaskBase>, TableRow<TaskBase>> getTaskRowFactory() {
        // Task-table counterpart of the scheduled row factory, shared by the pending, completed
        // and session tables. Its actions post to tasks/ paths and reload with loadTasks.
        Callback<TableView<TaskBase>, TableRow<TaskBase>> tableRowFactory = new Callback<TableView<TaskBase>, TableRow<TaskBase>>() {
            @Override
            public TableRow<TaskBase> call(TableView<TaskBase> p) {
                final TableRow<TaskBase> row = new TableRow<TaskBase>() {
                    @Override
                    public void updateItem(final TaskBase item, boolean empty) {
                        super.updateItem(item, empty);
                        setContextMenu(getRowContextMenu());

                        if (item != null) {
                            // Same styling rule as the scheduled rows: error turns the row red,
                            // and any other result clears the style.
                            switch (item.getResult()) {
                                case error:
                                    setStyle("-fx-background-color:" + GraphicUtils.fixedColors.get("red") + ";-fx-text-fill: #fff;");
                                    break;
                                default:
                                    setStyle("");
                            }
                        }
                    }

                    private ContextMenu getRowContextMenu() {
                        ContextMenu addMenu = new ContextMenu();
                        MenuItem addMenuItem;
                        addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {
                            @Override
                            public void handle(Event t) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The task is read once, before the dialog, so a reload
                                            // while it is open cannot change which task is deleted.
                                            TaskBase item = getItem();
                                            if (item != null && AlertController.getInstance().confirmActionDialog("Delete selected task?")) {
                                                // Deletes one task by ID, then reloads all three
                                                // task tables, since the task could be in any of
                                                // them.
                                                NetClientPost.callUrl(ManagerServerList.getInstance().getConnectionUrl(), "tasks/delete/" + item.getTask_id(), "[]");
                                                loadTasks();
                                            }
                                        } catch (SeldenorException ex) {
                                            log.error("Problem deleting task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not delete task");
                                        }
                                    }
                                });
                            }
                        });
                        addMenuItem = new MenuItem("Delete Completed", IconManagement.getInstance().getCommonIcon("delete_all"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {
                            @Override
                            public void handle(Event t) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (AlertController.getInstance().confirmActionDialog("Delete all completed tasks?")) {
                                                // Asks the manager to remove completed tasks, and
                                                // the reload afterwards shows what it kept.
                                                NetClientPost.callUrl(ManagerServerList.getInstance().getConnectionUrl(), "tasks/delete/completed", "[]");
                                                loadTasks();
                                            }
                                        } catch (SeldenorException ex) {
                                            log.error("Problem deleting tasks", ex);
                                            AlertController.getInstance().showInfoDialog("Could not delete tasks");
                                        }
                                    }
                                });
                            }
                        });
                        return addMenu;
                    }
                };
                row.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // A double click opens the details window of the task in the row.
                        if (event.getClickCount() >= 2) {
                            // As with the scheduled rows, the item is taken from the clicked row
                            // and is null for an empty row.
                            MainController.getInstance().showTaskWindow((TaskBase) ((TableRow) event.getSource()).getItem());
                        }
                    }
                });

                return row;
            }
        };
        return tableRowFactory;
    }
}

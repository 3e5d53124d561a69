/*
 * Drives the task panes of a JavaFX client. It builds the columns, cell renderers and row context
 * menus of three task tables and one scheduled-task table, fills the task tables from a manager
 * server, and sends delete requests back to that server. A single instance is created by
 * reflection in getInstance, which picks one of two concrete subclasses by LoginController's
 * isvdi() flag; those subclasses supply the fetch and add steps. init must run first with the four
 * tables, because every other method reads the fields it sets. After that, loadTasks clears and
 * refills the task tables on the FX thread and keeps each table's first sort column.
 */
package es.sellenex.client.controller;

import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.BaseSchedTasks;
import es.sellenex.client.tasks.BaseTasks;
import es.sellenex.client.tasks.SchedTaskBase;
import es.sellenex.client.tasks.TaskBase;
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
 * Subclasses provide the manager fetches and the steps that place fetched tasks into tables. The
 * protected no-argument constructor is what the reflective newInstance call in getInstance
 * invokes.
 */
public abstract class TaskController {

    final static Logger log = LoggerFactory.getLogger(TaskController.class);

    /**
     * Lazily created singleton. It stays null when the reflective load in getInstance fails, so
     * the next call tries the load again.
     */
    private static TaskController instance = null;
    protected TableView<TaskBase> tasksPendingTableView;
    protected TableView<TaskBase> tasksCompletedTableView;
    protected TableView<TaskBase> tasksSessionTableView;
    protected TableView<SchedTaskBase> tasksScheduledTableView;
    /**
     * Task ids whose rows go to the session table instead of the pending or completed table.
     * addTaskToTable matches against it with contains, so each lookup scans the list, and a
     * duplicate id changes nothing.
     */
    protected ArrayList<String> sessionTasks = new ArrayList<String>();
    private boolean isActive = Boolean.FALSE;
    /**
     * Base URL of the manager server. init reads it once, and every delete request from the row
     * menus uses it as the target. If the lookup throws on the first init, it stays null.
     */
    String managerServer;
    /**
     * Last sort column and direction seen on each task table, saved before loadTasks clears the
     * items and reapplied afterwards. They are never reset to null. Once a column has been
     * remembered, it is put back at every later reload, even if the table's sort order was empty
     * by then.
     */
    TableColumn sortCompleted = null;
    TableColumn.SortType sortTypeCompleted = null;
    TableColumn sortPending = null;
    TableColumn.SortType sortTypePending = null;
    TableColumn sortSession = null;
    TableColumn.SortType sortTypeSession = null;

    protected TaskController() {
    }

    /**
     * When isvdi() is false, one subclass is loaded by name; otherwise the other is. Either needs
     * a no-argument constructor that Class.newInstance can reach. Each failure branch only logs an
     * error and leaves instance null. In that case this method returns null, and the next call
     * repeats the whole attempt.
     */
    public static TaskController getInstance() {
        if (instance == null) {
            if (!LoginController.getInstance().isvdi()) {
                try {
                    instance = (TaskController) Class.forName("es.seldenor.client.controller.TaskControllerSeldenor").newInstance();
                } catch (ClassNotFoundException ex) {
                    log.error("Could not load  TaskController class");
                } catch (InstantiationException ex) {
                    log.error("Could not load  TaskController class");
                } catch (IllegalAccessException ex) {
                    log.error("Could not load  TaskController class");
                }
            } else {
                try {
                    instance = (TaskController) Class.forName("es.qualavo.client.controller.TaskControllerQualavo").newInstance();
                } catch (ClassNotFoundException ex) {
                    log.error("Could not load vdi TaskController class");
                } catch (InstantiationException ex) {
                    log.error("Could not load vdi TaskController class");
                } catch (IllegalAccessException ex) {
                    log.error("Could not load vdi TaskController class");
                }

            }
        }
        return instance;
    }

    /**
     * Initialize and configure the tables of the pane, keep the reference to the lists of the pane
     *
     * @param tasksPendingTableView table of pending tasks
     * @param tasksCompletedTableView table of completed tasks
     * @param tasksSessionTableView table of session tasks
     * @param tasksScheduledTableView table of scheduled tasks
     */
    public void init(TableView<TaskBase> tasksPendingTableView, TableView<TaskBase> tasksCompletedTableView,
            TableView<TaskBase> tasksSessionTableView, TableView<SchedTaskBase> tasksScheduledTableView) {
        // The URL lookup's checked exception is caught and dropped, so init always goes on to set
        // up the tables. On failure managerServer keeps its earlier value.
        try {
            managerServer = ManagerServerList.getInstance().getConnectionUrl();
        } catch (SeldenorException ex) {
        }
        // These fields must be set before initializeTables and the loads, which read them directly
        // and would fail on null tables.
        this.tasksCompletedTableView = tasksCompletedTableView;
        this.tasksPendingTableView = tasksPendingTableView;
        this.tasksSessionTableView = tasksSessionTableView;
        this.tasksScheduledTableView = tasksScheduledTableView;
        // Columns, renderers and the initial sort are installed before loadTasks, so the first
        // fill is sorted by execution. loadTasks only queues its work with Platform.runLater, so
        // the rows arrive after init returns.
        initializeTables();
        loadTasks();
        loadSchedTasks();
    }

    /**
     * Initialize the tables of tasks and scheduled tasks
     */
    private void initializeTables() {
        // Initialize the pending table, completed table and session table
        tasksSessionTableView.getSortOrder().clear();

        // Pending table, five columns. Four take a fifth of the table width and the result column
        // takes width/5.4. At a width of 1000 the preferred widths sum to 4*200 + 185.2 = 985.2,
        // slightly under the full width. Each PropertyValueFactory looks up the named property of
        // TaskBase by reflection, so the strings must match its accessors or the cells stay empty.
        PTableColumn<TaskBase, String> nameCol = new PTableColumn<>("Object");
        nameCol.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("id"));
        nameCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5));

        // Status goes through getStatusCellFactory, so a running task shows a progress bar instead
        // of its status text.
        PTableColumn<TaskBase, TaskStatus> statusCol = new PTableColumn<>("Status");
        statusCol.setCellValueFactory(new PropertyValueFactory<TaskBase, TaskStatus>("state"));
        statusCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5));
        statusCol.setCellFactory(getStatusCellFactory());

        PTableColumn<TaskBase, TaskResultType> resultCol = new PTableColumn<>("Result");
        resultCol.setCellValueFactory(new PropertyValueFactory<TaskBase, TaskResultType>("result"));
        resultCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5.4));

        PTableColumn<TaskBase, String> actionCol = new PTableColumn<>("Action");
        actionCol.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("action"));
        actionCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5));

        // The result message goes through getCustomCellFactory, which splits the text on "~" into
        // the cell text and a tooltip.
        PTableColumn<TaskBase, String> resultMsgCol = new PTableColumn<>("Result Message");
        resultMsgCol.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("result_msg"));
        resultMsgCol.setCellFactory(getCustomCellFactory());
        resultMsgCol.prefWidthProperty().bind(tasksPendingTableView.widthProperty().divide(5));

        // Completed table: the object, action, result and message columns again, with the
        // execution time in place of status. Widths are bound to the completed table's width, not
        // the pending one's.
        PTableColumn<TaskBase, String> nameCol1 = new PTableColumn<>("Object");
        nameCol1.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("id"));
        nameCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5));

        PTableColumn<TaskBase, TaskResultType> resultCol1 = new PTableColumn<>("Result");
        resultCol1.setCellValueFactory(new PropertyValueFactory<TaskBase, TaskResultType>("result"));
        resultCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5));

        PTableColumn<TaskBase, String> actionCol1 = new PTableColumn<>("Action");
        actionCol1.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("action"));
        actionCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5));

        PTableColumn<TaskBase, String> resultMsgCol1 = new PTableColumn<>("Result Message");
        resultMsgCol1.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("result_msg"));
        resultMsgCol1.setCellFactory(getCustomCellFactory());
        resultMsgCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5));

        // Executed column at width/5.4. It becomes the default sort key of the completed table
        // further below.
        PTableColumn<TaskBase, String> executionCol1 = new PTableColumn<>("Executed");
        executionCol1.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("execution"));
        executionCol1.prefWidthProperty().bind(tasksCompletedTableView.widthProperty().divide(5.4));

        // Session table, six columns. Five are bound to width/6 and the executed column to
        // width/6.5. At 1200 wide that gives 5*200 + 184.6 = 1184.6.
        PTableColumn<TaskBase, String> nameCol2 = new PTableColumn<>("Object");
        nameCol2.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("id"));
        nameCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6));

        PTableColumn<TaskBase, TaskStatus> statusCol2 = new PTableColumn<>("Status");
        statusCol2.setCellValueFactory(new PropertyValueFactory<TaskBase, TaskStatus>("state"));
        statusCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6));
        statusCol2.setCellFactory(getStatusCellFactory());

        PTableColumn<TaskBase, TaskResultType> resultCol2 = new PTableColumn<>("Result");
        resultCol2.setCellValueFactory(new PropertyValueFactory<TaskBase, TaskResultType>("result"));
        resultCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6));

        PTableColumn<TaskBase, String> actionCol2 = new PTableColumn<>("Action");
        actionCol2.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("action"));
        actionCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6));

        PTableColumn<TaskBase, String> resultMsgCol2 = new PTableColumn<>("Result Message");
        resultMsgCol2.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("result_msg"));
        resultMsgCol2.setCellFactory(getCustomCellFactory());
        resultMsgCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6));

        PTableColumn<TaskBase, String> executionCol2 = new PTableColumn<>("Executed");
        executionCol2.setCellValueFactory(new PropertyValueFactory<TaskBase, String>("execution"));
        executionCol2.prefWidthProperty().bind(tasksSessionTableView.widthProperty().divide(6.5));

        // The constrained policy fits the columns into the table width, so the bound preferred
        // widths act as starting proportions and no horizontal scrollbar appears.
        tasksPendingTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tasksCompletedTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tasksSessionTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // setAll replaces any columns a table already had and fixes the display order. That order
        // differs from the creation order: action is placed right after object.
        tasksPendingTableView.getColumns().setAll(nameCol, actionCol, statusCol, resultCol, resultMsgCol);
        tasksCompletedTableView.getColumns().setAll(nameCol1, actionCol1, resultCol1, resultMsgCol1, executionCol1);
        tasksSessionTableView.getColumns().setAll(nameCol2, actionCol2, statusCol2, resultCol2, resultMsgCol2, executionCol2);

        // Each task table gets rows from the same factory, so every row has the delete menu and
        // the double-click handler.
        tasksCompletedTableView.setRowFactory(getTaskRowFactory());
        tasksSessionTableView.setRowFactory(getTaskRowFactory());
        tasksPendingTableView.setRowFactory(getTaskRowFactory());

        // Completed and session tables start sorted on the execution column in descending order;
        // pending starts unsorted. The execution value is a String, so the order is lexical on
        // that text.
        tasksCompletedTableView.getSortOrder().clear();
        tasksSessionTableView.getSortOrder().clear();
        tasksPendingTableView.getSortOrder().clear();
        tasksCompletedTableView.getSortOrder().add(executionCol1);
        tasksSessionTableView.getSortOrder().add(executionCol2);

        executionCol1.setSortType(TableColumn.SortType.DESCENDING);
        executionCol2.setSortType(TableColumn.SortType.DESCENDING);

        // The scheduled table is built last and shares no column objects with the task tables.
        initializeScheduledTables();
    }

    /**
     * Initialize scheduled tables
     */
    private void initializeScheduledTables() {
        // Ten columns over SchedTaskBase. Property names such as "sched_state" and "current_try"
        // must match the SchedTaskBase accessors, or those cells stay empty. Unlike the task
        // tables, the status here has no custom renderer.
        PTableColumn<SchedTaskBase, String> nameCol = new PTableColumn<>("Object");
        nameCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, String>("id"));
        PTableColumn<SchedTaskBase, SchedTaskStatus> statusCol = new PTableColumn<>("Status");
        statusCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, SchedTaskStatus>("sched_state"));
        PTableColumn<SchedTaskBase, Long> retriesCol = new PTableColumn<>("Retries");
        retriesCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, Long>("retries"));
        PTableColumn<SchedTaskBase, Long> currentTryCol = new PTableColumn<>("Current Try");
        currentTryCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, Long>("current_try"));
        PTableColumn<SchedTaskBase, TaskResultType> resultCol = new PTableColumn<>("Result");
        resultCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, TaskResultType>("result"));
        PTableColumn<SchedTaskBase, TaskRepeatPolicy> repeatCol = new PTableColumn<>("Repeat Policy");
        repeatCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, TaskRepeatPolicy>("repeat"));
        PTableColumn<SchedTaskBase, DateTime> expirationCol = new PTableColumn<>("Expiration");
        expirationCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, DateTime>("expiration"));
        PTableColumn<SchedTaskBase, DateTime> whenCol = new PTableColumn<>("When");
        whenCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, DateTime>("when"));
        PTableColumn<SchedTaskBase, String> actionCol = new PTableColumn<>("Action");
        actionCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, String>("action"));
        PTableColumn<SchedTaskBase, String> resultMsgCol = new PTableColumn<>("Result Message");
        resultMsgCol.setCellValueFactory(new PropertyValueFactory<SchedTaskBase, String>("result_msg"));
        // Only the message column has a bound width: width/10.1, about 99 at 1000 wide. The others
        // start at their default width and are fitted by the constrained policy. Its renderer does
        // the tooltip split without the icon.
        resultMsgCol.setCellFactory(getCustomCellFactory1());
        resultMsgCol.prefWidthProperty().bind(tasksScheduledTableView.widthProperty().divide(10.1));

        tasksScheduledTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Display order puts action and when right after the object, ahead of status and result.
        tasksScheduledTableView.getColumns().setAll(nameCol, actionCol, whenCol, statusCol, resultCol, resultMsgCol, retriesCol, currentTryCol, repeatCol, expirationCol);
        // Rows get the scheduled-task context menu, which has no double-click handler.
        tasksScheduledTableView.setRowFactory(getSchedTaskRowFactory());
    }

    /**
     * Load tasks on table
     */
    public void loadTasks() {
        // All the work, including the blocking manager fetch, runs later on the FX application
        // thread. This method therefore returns at once, and each call queues one full refresh.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                try {
                    // The fetch comes before any table is touched. If it throws, the catch below
                    // logs it and the tables keep their old rows and sort.
                    BaseTasks tasks = getTasksFromManager();
                    // Remember sorting if configured
                    if (tasksCompletedTableView.getSortOrder().size() > 0) {
                        // Only the first entry of each sort order is kept, so a multi-column sort
                        // comes back as a single-column sort after a reload.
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

                    // All three task tables are emptied and refilled from the same fetch, so a
                    // reload never leaves rows from the previous fetch behind.
                    tasksCompletedTableView.getItems().clear();
                    tasksPendingTableView.getItems().clear();
                    tasksSessionTableView.getItems().clear();
                    // The subclass places the fetched tasks. This runs after the clears and before
                    // the sort restore, so the restored sort orders the new rows.
                    addTasks(tasks);
                    if (sortCompleted != null) {
                        // The saved column is re-added to a cleared sort order and its direction
                        // restored, so the new rows are sorted as the table was left. Example: a
                        // completed table sorted on Executed ascending before the reload is sorted
                        // on Executed ascending after it, not descending as init set.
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
                    // Logging is the only report of a failed fetch; no dialog is shown here.
                    log.error("Could not load tasks", ex);
                }
            }
        });
    }

    /**
     * Load sched tasks on table
     */
    public void loadSchedTasks() {
    }

    /**
     * Add task to corresponding table
     */
    protected void addTaskToTable(TaskBase task) {
        // Session membership wins over state: a task whose id is in sessionTasks goes to the
        // session table whatever its state. Otherwise only the completed state goes to the
        // completed table, and every other state, such as running, goes to pending.
        if (!sessionTasks.contains(task.getTask_id())) {
            if (task.getState().equals(TaskStatus.completed)) {
                tasksCompletedTableView.getItems().add(task);
            } else {
                tasksPendingTableView.getItems().add(task);
            }
        } else {
            tasksSessionTableView.getItems().add(task);
        }
    }

    /**
     * Get tasks from the manager
     *
     * @throws SeldenorException
     */
    public abstract BaseTasks getTasksFromManager() throws SeldenorException;

    /**
     * Get scheduled tasks from the manager
     *
     * @throws SeldenorException
     */
    public abstract BaseSchedTasks getSchedTasksFromManager() throws SeldenorException;

    /**
     * Return session tasks
     */
    public ArrayList<String> getSessionTasks() {
        // Returns the live list, not a copy. Ids that callers add change where the next loadTasks
        // places those tasks.
        return sessionTasks;
    }

    /**
     * Add tasks to table
     *
     * @param tasks collection of tasks specified for implementation if it needs different behaviour
     */
    protected abstract void addTasks(BaseTasks tasks);

    /**
     * Add sched tasks to table
     *
     * @param sched_tasks collection of scheduled tasks specified for implementation if it needs different behaviour
     */
    protected abstract void addSchedTasks(BaseSchedTasks sched_tasks);

    /**
     * Obtain the implementation of cellfactory
     */
    private Callback<TableColumn<TaskBase, TaskStatus>, TableCell<TaskBase, TaskStatus>> getStatusCellFactory() {
        // Renderer for both status columns. A running status replaces the text with an
        // indeterminate progress bar, and any other status shows its toString text. A null item,
        // as in empty rows, clears both graphic and text. This matters because cells are reused
        // for other rows while scrolling, and a leftover bar would otherwise stay visible.
        return new Callback<TableColumn<TaskBase, TaskStatus>, TableCell<TaskBase, TaskStatus>>() {
            @Override
            public TableCell<TaskBase, TaskStatus> call(TableColumn<TaskBase, TaskStatus> param) {
                TableCell<TaskBase, TaskStatus> cell = new TableCell<TaskBase, TaskStatus>() {
                    @Override
                    public void updateItem(TaskStatus item, boolean empty) {
                        if (item != null) {
                            if (item.equals(TaskStatus.running)) {
                                setGraphic(new ProgressBar(ProgressBar.INDETERMINATE_PROGRESS));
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
     * Obtain the implementation of cellfactory
     */
    private Callback<TableColumn<TaskBase, String>, TableCell<TaskBase, String>> getCustomCellFactory() {
        // Renderer for the task message columns. A value such as "Failed~Disk full" shows "Failed"
        // with an icon and the tooltip "Disk full". Text after a second "~" is not shown, as only
        // parts 0 and 1 of the split are used. Plain text is shown as is and clears any icon and
        // tooltip left by a previous item in a reused cell.
        return new Callback<TableColumn<TaskBase, String>, TableCell<TaskBase, String>>() {
            @Override
            public TableCell<TaskBase, String> call(TableColumn<TaskBase, String> param) {
                TableCell<TaskBase, String> cell = new TableCell<TaskBase, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (!empty && item != null) {
                            // If result contains "~", it's divided in two parts: short message and full Tooltip description
                            if (item.contains("~")) {
                                // The icon comes from a different icon set depending on the same
                                // isvdi() flag that chose the subclass in getInstance.
                                if (!LoginController.getInstance().isvdi()) {
                                    setGraphic(IconManagement.getInstance().getCommonIcon("plusVM"));
                                } else {
                                    setGraphic(IconManagement.getInstance().getCommonVdiIcon("plusVDI"));
                                }
                                setText(item.split("~")[0]);
                                setTooltip(new Tooltip(item.split("~")[1]));
                            } else {
                                setText(item);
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
     * Obtain the implementation of cellfactory
     */
    private Callback<TableColumn<SchedTaskBase, String>, TableCell<SchedTaskBase, String>> getCustomCellFactory1() {
        // Same "~" splitting as getCustomCellFactory, for the scheduled table's message column,
        // but no icon is set. The graphic is therefore reset only on empty cells.
        return new Callback<TableColumn<SchedTaskBase, String>, TableCell<SchedTaskBase, String>>() {
            @Override
            public TableCell<SchedTaskBase, String> call(TableColumn<SchedTaskBase, String> param) {
                TableCell<SchedTaskBase, String> cell = new TableCell<SchedTaskBase, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (!empty && item != null) {
                            // If result contains "~", it's divided in two parts: short message and full Tooltip description
                            if (item.contains("~")) {
                                setText(item.split("~")[0]);
                                setTooltip(new Tooltip(item.split("~")[1]));
                            } else {
                                setText(item);
                                setTooltip(null);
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
     * Row factory for scheduled tasks table
     */
    private Callback<TableView<SchedTaskBase>, TableRow<SchedTaskBase>> getSchedTaskRowFactory() {
        // Each scheduled row gets a two-item context menu: delete this task, and delete all
        // inactive tasks. Both send a POST call to managerServer with "[]" as the body and then
        // call loadSchedTasks.
        return new Callback<TableView<SchedTaskBase>, TableRow<SchedTaskBase>>() {

            @Override
            public TableRow<SchedTaskBase> call(TableView<SchedTaskBase> tableView) {
                final TableRow<SchedTaskBase> row = new TableRow<SchedTaskBase>() {
                    @Override
                    public void updateItem(SchedTaskBase item, boolean empty) {
                        // super.updateItem must run first so that getItem, read later by the menu
                        // actions, reflects the row's current task.
                        super.updateItem(item, empty);
                        // The context menu is rebuilt on every item update, including for empty
                        // rows. Delete on an empty row finds a null item and does nothing.
                        setContextMenu(getRowContextMenu());
                    }

                    private ContextMenu getRowContextMenu() {
                        ContextMenu addMenu = new ContextMenu();
                        MenuItem addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {

                            @Override
                            public void handle(Event event) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The item is read when the action runs, not when the
                                            // menu was built, so it is the task shown in that row
                                            // at that moment. The server is called only for a
                                            // non-null item and only after the user confirms.
                                            SchedTaskBase item = (SchedTaskBase) getItem();
                                            if (item != null && AlertController.getInstance().confirmActionDialog("Delete selected task?")) {
                                                // For a task id 42 the request path is
                                                // "schedtasks/delete/42", passed alongside the base
                                                // URL from init.
                                                NetClientPost.callUrl(managerServer, "schedtasks/delete/" + item.getTask_id(), "[]");
                                                loadSchedTasks();
                                            }

                                        } catch (SeldenorException ex) {
                                            log.error("Problem deleting task", ex);
                                            // A failed call is logged with its exception, and the
                                            // user sees a localized message taken from I18n.
                                            AlertController.getInstance().showInfoDialog(I18n.getString("task.delete.error"));
                                        }
                                    }
                                });
                            }
                        });
                        // The bulk delete ignores the row's item, so it works from any row,
                        // including empty ones. The server decides which tasks count as inactive.
                        addMenuItem = new MenuItem("Delete Inactive", IconManagement.getInstance().getCommonIcon("delete_all"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {

                            @Override
                            public void handle(Event event) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The confirmation dialog runs inside
                                            // Platform.runLater, so it opens after the menu's
                                            // action event has been handled.
                                            if (AlertController.getInstance().confirmActionDialog("Delete all inactive tasks?")) {
                                                NetClientPost.callUrl(managerServer, "schedtasks/delete/inactive", "[]");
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
                return row;
            }
        };
    }

    /**
     * Row factory for tasks table
     */
    private Callback<TableView<TaskBase>, TableRow<TaskBase>> getTaskRowFactory() {

        // Gives the three task tables the same pair of menu actions, using the tasks paths and
        // reloading with loadTasks. It also adds a double-click handler that opens a detail
        // window.
        return new Callback<TableView<TaskBase>, TableRow<TaskBase>>() {

            @Override
            public TableRow<TaskBase> call(TableView<TaskBase> tableView) {
                final TableRow<TaskBase> row = new TableRow<TaskBase>() {
                    @Override
                    public void updateItem(TaskBase item, boolean empty) {
                        super.updateItem(item, empty);
                        // The menu is rebuilt on every item update, including empty rows, exactly
                        // as in the scheduled rows.
                        setContextMenu(getRowContextMenu());
                    }

                    private ContextMenu getRowContextMenu() {
                        ContextMenu addMenu = new ContextMenu();
                        MenuItem addMenuItem = new MenuItem("Delete", IconManagement.getInstance().getCommonIcon("delete"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {

                            @Override
                            public void handle(Event event) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Read at action time, so a row reused for another
                                            // task deletes the task it shows now. Null on empty
                                            // rows skips the call and the dialog.
                                            TaskBase item = (TaskBase) getItem();
                                            if (item != null && AlertController.getInstance().confirmActionDialog("Delete selected task?")) {
                                                // For task id 42 the path is "tasks/delete/42". A
                                                // failure in the call skips the reload and goes to
                                                // the catch.
                                                NetClientPost.callUrl(managerServer, "tasks/delete/" + item.getTask_id(), "[]");
                                                // loadTasks refetches everything, so the deleted row
                                                // disappears only once the next fetch no longer
                                                // returns it.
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
                        // Bulk delete of completed tasks, confirmed first. It sends the same
                        // empty-array body and reloads all three task tables afterwards.
                        addMenuItem = new MenuItem("Delete Completed", IconManagement.getInstance().getCommonIcon("delete_all"));
                        addMenu.getItems().add(addMenuItem);
                        addMenuItem.setOnAction(new EventHandler() {

                            @Override
                            public void handle(Event event) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Which tasks are removed is left to the server. The
                                            // client only refreshes, and rows vanish from
                                            // whichever table held them.
                                            if (AlertController.getInstance().confirmActionDialog("Delete all completed tasks?")) {
                                                NetClientPost.callUrl(managerServer, "tasks/delete/completed", "[]");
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
                // Opens the task window for the clicked row. The check is a click count of 2 or
                // more, so a triple click also opens it. The item comes from the row that fired
                // the event and is null for an empty row.
                row.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        if (mouseEvent.getClickCount() >= 2) {
                            MainController.getInstance().showTaskWindow((TaskBase) ((TableRow) mouseEvent.getSource()).getItem());
                        }
                    }
                });

                return row;
            }
        };
    }
}

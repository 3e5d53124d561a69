/*
 * Fills the policy tabs for terminal and desktop policies selected in the tree, and hands every
 * other object type to the base controller. Selecting a policy swaps in its info tab, dims the tab
 * pane behind a loading overlay and starts a worker thread that fetches the policy's details from
 * the manager. The results go back to the JavaFX thread, which fills labels and a table only if
 * that worker is still the latest one, as tracked by lastThreadId. Each table shows a filtered
 * copy of a master list. Listeners rebuild that copy whenever the master list or the matching
 * filter field changes, then reapply the sort order.
 */
package es.qualavo.client.controller;

import es.sellenex.client.controller.MainController;
import es.sellenex.client.data.DataWarehouse;
import es.qualavo.client.beans.DesktopPolicy;
import es.qualavo.client.beans.DesktopPolicyInfo;
import es.qualavo.client.beans.TerminalInfo;
import es.qualavo.client.beans.TerminalPolicy;
import es.qualavo.client.beans.TerminalPolicyInfo;
import es.qualavo.client.beans.VdiSessionInfo;
import es.qualavo.client.data.DataWarehouseQualavo;
import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.controller.TabControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TreeObjectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

/**
 * Manages the tabs for this application topology
 *
 */
@SuppressWarnings("rawtypes")
public class TabControllerQualavo extends TabControllerSeldenor {

    /**
     * Tabs found in the pane at init, keyed by tab id; showTabs(type) later looks up the
     * TERMINAL_POLICY_INFO and DESKTOP_POLICY_INFO entries here.
     */
    protected Map<String,Tab> terminalPolicyTabs = new HashMap<String,Tab>();
    protected Map<String,Tab> desktopPolicyTabs = new HashMap<String,Tab>();

    /**
     * All sessions of the shown desktop policy, and the subset matching textFieldFilter that the
     * sessions table actually displays; filteredData is always rebuilt from masterData rather than
     * edited on its own.
     */
    private ObservableList<VdiSessionInfo> masterData = FXCollections.observableArrayList();
    private ObservableList<VdiSessionInfo> filteredData = FXCollections.observableArrayList();
    /**
     * The same pairing for the terminals of the shown terminal policy, driven by
     * textFieldFilterTerminal.
     */
    private ObservableList<TerminalInfo> masterDataTerminal = FXCollections.observableArrayList();
    private ObservableList<TerminalInfo> filteredDataTerminal = FXCollections.observableArrayList();
    /**
     * Taken from the main controller in init, so init must run before any filtering or loading
     * uses them.
     */
    private TextField textFieldFilter;
    private TextField textFieldFilterTerminal;

    /**
     * Runs the base init first, then sorts the pane's policy tabs into the two maps by id prefix;
     * for example, a tab with id TERMINAL_POLICY_INFO starts with TERMINAL_POLICY_ and lands in
     * terminalPolicyTabs.
     */
    @Override
    public void init(TabPane tabPane) {
        super.init(tabPane);
        for (Tab tab: tabPane.getTabs()) {
            if (tab.getId().startsWith(TreeObjectType.TERMINAL_POLICY.name()+"_"))
                terminalPolicyTabs.put(tab.getId(),tab);
            else if (tab.getId().startsWith(TreeObjectType.DESKTOP_POLICY.name()+"_"))
                desktopPolicyTabs.put(tab.getId(),tab);
        }
        // The casts assume the main controller singleton is a MainControllerQualavo.
        this.textFieldFilter = ((MainControllerQualavo) MainController.getInstance()).getFilterField();
        this.textFieldFilterTerminal = ((MainControllerQualavo) MainController.getInstance()).getFilterFieldTerminal();
        
        // Any change to the master list, including clear and addAll, rebuilds the filtered list,
        // so the loaders only need to fill masterData.
        masterData.addListener(new ListChangeListener<VdiSessionInfo>() {
            @Override
            public void onChanged(javafx.collections.ListChangeListener.Change<? extends VdiSessionInfo> change) {
                updateFilteredData();
            }
        });
        // Each edit of the filter text reruns the filter over the whole master list.
        textFieldFilter.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                updateFilteredData();
            }
        });

        // The terminal list is wired the same way, to its own master list and filter field.
        masterDataTerminal.addListener(new ListChangeListener<TerminalInfo>() {
            @Override
            public void onChanged(javafx.collections.ListChangeListener.Change<? extends TerminalInfo> change) {
                updateFilteredDataTerminal();
            }
        });
        textFieldFilterTerminal.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                updateFilteredDataTerminal();
            }
        });
    }

    /**
     * Only TerminalPolicy and DesktopPolicy are handled here; any other object goes to the base
     * class, and this method then returns at once.
     */
    @Override
    public void showTabs(final TreeBaseObject object) {
        
        TreeObjectType type = null;
        if (object instanceof TerminalPolicy)
            type = TreeObjectType.TERMINAL_POLICY;
        else if (object instanceof DesktopPolicy)
            type = TreeObjectType.DESKTOP_POLICY;
        else {
            super.showTabs(object);
            return;
        }
        
        if ((type==null)||(!(object instanceof TerminalPolicy || object instanceof DesktopPolicy))) {
            //Do nothing
        } 
        else {
            // Tabs are swapped only when the policy kind changes, so selecting a second terminal
            // policy keeps the tab in place and just reloads its contents.
            if (!type.equals(activeTabs)) {
                hideTabs();
                activeTabs = type;
                showTabs(type);
            } else if (type==null) {
                hideTabs();
                activeTabs = null;
            }

            // The overlay stays up until the worker's finally block posts a runnable that hides it
            // and restores full opacity.
            MainController.getInstance().getLoadingPane().setVisible(true);
            MainController.getInstance().getTabPane().setOpacity(0.5);

            if (type!=null && type.equals(TreeObjectType.TERMINAL_POLICY)) {
                // The fetch runs off the JavaFX thread; inside run, getId() is the worker's own
                // thread id, which the loader compares with lastThreadId.
                t = new Thread() {
                    @Override
                    public void run() {
                        showTerminalPolicyInfo((TerminalPolicy) object, getId());
                    }
                };
                // Recorded before start so the worker's checks see it; a later selection
                // overwrites it, and the older worker's UI update and overlay reset are then
                // skipped.
                this.lastThreadId = t.getId();
                t.start();
            }
            else if (type!=null && type.equals(TreeObjectType.DESKTOP_POLICY)) {
                t = new Thread() {
                    @Override
                    public void run() {
                        showDesktopPolicyInfo((DesktopPolicy) object, getId());
                    }
                };
                this.lastThreadId = t.getId();
                t.start();
            } else {
                MainController.getInstance().getLoadingPane().setVisible(false);
            }
        }
    }

    /**
     * Adds the single info tab for a policy kind to the pane, while other kinds fall through to
     * the base class; the keys must match tab ids collected in init.
     */
    @Override
    protected void showTabs(TreeObjectType type) {
        switch(type) {
        case TERMINAL_POLICY: {
            this.tabPane.getTabs().add(this.terminalPolicyTabs.get("TERMINAL_POLICY_INFO"));
            break;
        }
        case DESKTOP_POLICY: {
            this.tabPane.getTabs().add(this.desktopPolicyTabs.get("DESKTOP_POLICY_INFO"));
            break;
        }
        default:
            super.showTabs(type);
        }
    }
    
    /**
     * Runs on the worker thread: it fetches the terminal policy's details, then queues the UI
     * update and the overlay reset on the JavaFX thread in that order, so the labels are filled
     * before the overlay disappears.
     */
    @SuppressWarnings("unchecked")
    private void showTerminalPolicyInfo(final TerminalPolicy terminalPolicy, final Long threadId) {
        
        try {
            final TerminalPolicyInfo terminalPolicyInfo = ((DataWarehouseQualavo) DataWarehouse.getInstance()).getTerminalPolicyInfoFromManager(terminalPolicy);
            Platform.runLater(new Runnable() {
                // Hold the table's primary sort column and its direction across the item reset
                // below, so the user's sort survives a reload.
                private TableColumn sortColumn;
                private TableColumn.SortType sortTypeColumn;
                @Override
                public void run() {
                    // Skips the update when a newer selection has started another worker, so a
                    // slow reply does not overwrite the view of the current policy.
                    if (threadId.equals(lastThreadId)) {
                        TableView<TerminalInfo> tableView = ((MainControllerQualavo) MainController.getInstance()).getTerminalPolicyTerminalsTableView();
                        Map<String,Label> infoLabels = ((MainControllerQualavo) MainController.getInstance()).getTerminalPolicyInfoLabels();
                        infoLabels.get("lblTPolicyInfoName").setText(terminalPolicyInfo.getTerminal_policy_id().trim());
                        infoLabels.get("lblTPolicyInfoState").setText(terminalPolicyInfo.getState().toString().trim());
                        infoLabels.get("lblTPolicyInfoAuthMode").setText(terminalPolicyInfo.getAuth_mode().toString().trim());
                        infoLabels.get("lblTPolicyInfoDesktopPolicyDefault").setText(terminalPolicyInfo.getDesktop_policy_default().trim());
                        infoLabels.get("lblTPolicyInfoDesktopPolicyAttr").setText(terminalPolicyInfo.getDesktop_policy_attr().trim());
                        infoLabels.get("lblTPolicyInfoDesktopProto").setText(terminalPolicyInfo.getDesktop_proto().toString().trim());
                        infoLabels.get("lblTPolicyInfoAdRealm").setText(terminalPolicyInfo.getAd_realm().trim());
                        infoLabels.get("lblTPolicyInfoAdRdn").setText(terminalPolicyInfo.getAd_rdn_attr().trim());
                        infoLabels.get("lblTPolicyInfoAdServerIp").setText(terminalPolicyInfo.getAd_server_ip().trim());
                        infoLabels.get("lblTPolicyInfoAdServerPort").setText(terminalPolicyInfo.getAd_server_port().trim());
                        infoLabels.get("lblTPolicyInfoAdProxyUser").setText(terminalPolicyInfo.getAd_proxy_user().trim());
                        infoLabels.get("lblTPolicyInfoRdpServerIp").setText(terminalPolicyInfo.getRdp_server_ip().trim());                        
                        // Label visibility depends on the policy: active directory mode shows the
                        // directory fields and hides the RDP server; otherwise kiosk_rdp shows
                        // only the RDP server; any other case shows only the default desktop
                        // policy.
                        if (terminalPolicyInfo.getAuth_mode().equals(TerminalPolicyAuthMode.active_directory)) {
                            infoLabels.get("lblTPolicyDesktopPolicyDefault").setVisible(true);
                            infoLabels.get("lblTPolicyDesktopPolicyAttr").setVisible(true);
                            infoLabels.get("lblTPolicyAdRealm").setVisible(true);
                            infoLabels.get("lblTPolicyAdRdn").setVisible(true);
                            infoLabels.get("lblTPolicyAdServerIp").setVisible(true);
                            infoLabels.get("lblTPolicyAdServerPort").setVisible(true);
                            infoLabels.get("lblTPolicyAdProxyUser").setVisible(true);
                            infoLabels.get("lblTPolicyRdpServerIp").setVisible(false);
                        } else if (terminalPolicyInfo.getDesktop_proto().equals(TerminalPolicyDesktopProtocol.kiosk_rdp)) {
                            infoLabels.get("lblTPolicyDesktopPolicyDefault").setVisible(false);
                            infoLabels.get("lblTPolicyDesktopPolicyAttr").setVisible(false);
                            infoLabels.get("lblTPolicyAdRealm").setVisible(false);
                            infoLabels.get("lblTPolicyAdRdn").setVisible(false);
                            infoLabels.get("lblTPolicyAdServerIp").setVisible(false);
                            infoLabels.get("lblTPolicyAdServerPort").setVisible(false);
                            infoLabels.get("lblTPolicyAdProxyUser").setVisible(false);
                            infoLabels.get("lblTPolicyRdpServerIp").setVisible(true);
                        } else {
                            infoLabels.get("lblTPolicyDesktopPolicyDefault").setVisible(true);
                            infoLabels.get("lblTPolicyDesktopPolicyAttr").setVisible(false);
                            infoLabels.get("lblTPolicyAdRealm").setVisible(false);
                            infoLabels.get("lblTPolicyAdRdn").setVisible(false);
                            infoLabels.get("lblTPolicyAdServerIp").setVisible(false);
                            infoLabels.get("lblTPolicyAdServerPort").setVisible(false);
                            infoLabels.get("lblTPolicyAdProxyUser").setVisible(false);
                            infoLabels.get("lblTPolicyRdpServerIp").setVisible(false);
                        }
                        // Only the first column of the sort order is saved, so secondary sort
                        // columns are not restored.
                        if (tableView.getSortOrder().size() > 0) {
                            sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            sortTypeColumn = sortColumn.getSortType();
                        }
                        // The table carries the policy it lists as its user data.
                        tableView.setUserData(terminalPolicy);
                        // Clearing masterDataTerminal and the filter text each fire the listeners
                        // from init, which leaves filteredDataTerminal empty before the new
                        // terminals arrive.
                        masterDataTerminal.clear();
                        filteredDataTerminal.clear();
                        textFieldFilterTerminal.setText("");
                        tableView.getItems().clear();
                        // The table is pointed at the filtered list before the master list is
                        // filled, so the addAll listener fills the displayed rows; with null
                        // terminals the table simply stays empty.
                        if (terminalPolicyInfo.getTerminals()!=null) {
                            tableView.setItems(filteredDataTerminal);
                            masterDataTerminal.addAll(terminalPolicyInfo.getTerminals());
                        }
                        // Replacing the sort order with the saved column makes the table sort the
                        // new rows the way the user last chose.
                        if (sortColumn!=null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(sortColumn);    
                            sortColumn.setSortType(sortTypeColumn);
                            sortColumn.setSortable(true);
                        }
                    }
                }
            });
        } catch (SeldenorException ex) {
            // A failed fetch is only logged: the labels and table keep the previous values, and
            // the finally block still removes the overlay.
            log.error("Error getting terminal policy info from manager ", ex);
        } finally {
            // Checked on the worker thread, so only the latest worker restores the pane; an older
            // worker leaves that to the newer one.
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }
    
    
    
    
    
    
    /**
     * Follows the same flow as showTerminalPolicyInfo for a desktop policy, filling its labels and
     * the sessions table through masterData and filteredData.
     */
    @SuppressWarnings("unchecked")
    private void showDesktopPolicyInfo(final DesktopPolicy desktopPolicy, final Long threadId) {
        
        try {
            final DesktopPolicyInfo desktopPolicyInfo = ((DataWarehouseQualavo) DataWarehouse.getInstance()).getDesktopPolicyInfoFromManager(desktopPolicy);
            Platform.runLater(new Runnable() {
                private TableColumn sortColumn;
                private TableColumn.SortType sortTypeColumn;
                @Override
                public void run() {
                    if (threadId.equals(lastThreadId)) {
                        TableView<VdiSessionInfo> tableView = ((MainControllerQualavo) MainController.getInstance()).getDesktopPolicySessionsTableView();
                        Map<String,Label> infoLabels = ((MainControllerQualavo) MainController.getInstance()).getDesktopPolicyInfoLabels();
                        infoLabels.get("lblDPolicyInfoName").setText(desktopPolicyInfo.getDesktop_policy_id().trim());
                        infoLabels.get("lblDPolicyInfoTemplate").setText(desktopPolicyInfo.getTemplate_id().trim());
                        infoLabels.get("lblDPolicyInfoPool").setText(desktopPolicyInfo.getPool_id().trim());
                        infoLabels.get("lblDPolicyInfoDesktopProtocol").setText(desktopPolicyInfo.getDesktop_protocol().toString().trim());
                        infoLabels.get("lblDPolicyInfoRdpServerIp").setText(desktopPolicyInfo.getRdp_server_ip().trim());
                        // Each of the three scheduled operations shows a time formatted by the
                        // inherited getMinTimeValue and the operation's value as text.
                        infoLabels.get("lblDPolicyInfoFirstOpWhen").setText(getMinTimeValue(desktopPolicyInfo.getFirst_operation_when()));
                        infoLabels.get("lblDPolicyInfoFirstOpWhat").setText(desktopPolicyInfo.getFirst_operation_what().toString());
                        infoLabels.get("lblDPolicyInfoSecondOpWhen").setText(getMinTimeValue(desktopPolicyInfo.getSecond_operation_when()));
                        infoLabels.get("lblDPolicyInfoSecondOpWhat").setText(desktopPolicyInfo.getSecond_operation_what().toString());
                        infoLabels.get("lblDPolicyInfoThirdOpWhen").setText(getMinTimeValue(desktopPolicyInfo.getThird_operation_when()));
                        infoLabels.get("lblDPolicyInfoThirdOpWhat").setText(desktopPolicyInfo.getThird_operation_what().toString());
                        tableView.setUserData(desktopPolicy);
                        // Only the primary sort column and its direction are kept, to be restored
                        // after the rows are replaced.
                        if (tableView.getSortOrder().size() > 0) {
                            sortColumn = (TableColumn) tableView.getSortOrder().get(0);
                            sortTypeColumn = sortColumn.getSortType();
                        }
                        // As in the terminal loader, these clears and the empty filter text run
                        // the listeners, and masterData.addAll below then fills filteredData with
                        // every session.
                        masterData.clear();
                        filteredData.clear();
                        textFieldFilter.setText("");
                        tableView.getItems().clear();
                        if (desktopPolicyInfo.getSessions()!=null) {
                            tableView.setItems(filteredData);
                            masterData.addAll(desktopPolicyInfo.getSessions());
                        }
                        if (sortColumn!=null) {
                            tableView.getSortOrder().clear();
                            tableView.getSortOrder().add(sortColumn);    
                            sortColumn.setSortType(sortTypeColumn);
                            sortColumn.setSortable(true);
                        }
                    }
                }
            });
        } catch (SeldenorException ex) {
            log.error("Error getting desktop policy info from manager ", ex);
        } finally {
            if (threadId.equals(lastThreadId)) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        MainController.getInstance().getLoadingPane().setVisible(false);
                        MainController.getInstance().getTabPane().setOpacity(1);
                    }
                });
            }
        }
    }
    
    /**
     * Rebuilds the displayed sessions from scratch on each change, keeping the order of
     * masterData, then re-sorts them.
     */
    private void updateFilteredData() {
        filteredData.clear();

        for (VdiSessionInfo p: masterData) {
            if (matchesFilter(p)) {
                filteredData.add(p);
            }
        }
        reapplyTableSortOrder();
    }

    /**
     * Case-insensitive substring match on username, guest id, guest state, last access and last
     * exit; for example, filter "Adm" becomes "adm" and matches username "admin01". A null or
     * empty filter matches every session.
     */
    private boolean matchesFilter(VdiSessionInfo vdiSession) {
        String filterString = textFieldFilter.getText();
        if (filterString == null || filterString.isEmpty()) {
            // No filter --> Add all.
            return true;
        }
        String lowerCaseFilterString = filterString.toLowerCase();

        if (vdiSession.getUsername().toLowerCase().indexOf(lowerCaseFilterString)!=-1)
            return true;
        else if (vdiSession.getGuest_id().toLowerCase().indexOf(lowerCaseFilterString)!=-1)
            return true;
        else if (vdiSession.getGuest_state().toString().toLowerCase().indexOf(lowerCaseFilterString)!=-1)
            return true;
        else if (vdiSession.getLast_access().toLowerCase().indexOf(lowerCaseFilterString)!=-1)
            return true;
        else if (vdiSession.getLast_exit().toLowerCase().indexOf(lowerCaseFilterString)!=-1)
            return true;
        else
            return false; // Does not match.
    }

    /**
     * Copies the current sort order, clears it and adds it back; changing the sort order makes the
     * TableView sort again, which the newly rebuilt filtered list needs.
     */
    @SuppressWarnings("unchecked")
    private void reapplyTableSortOrder() {
        TableView<VdiSessionInfo> tableView = ((MainControllerQualavo) MainController.getInstance()).getDesktopPolicySessionsTableView();
        ArrayList<TableColumn<VdiSessionInfo, ?>> sortOrder = new ArrayList<TableColumn<VdiSessionInfo, ?>>(tableView.getSortOrder());
        tableView.getSortOrder().clear();
        tableView.getSortOrder().addAll(sortOrder);
    }
    
    /**
     * Terminal counterpart of updateFilteredData, reading masterDataTerminal and writing
     * filteredDataTerminal.
     */
    private void updateFilteredDataTerminal() {
        filteredDataTerminal.clear();

        for (TerminalInfo p: masterDataTerminal) {
            if (matchesFilterTerminal(p)) {
                filteredDataTerminal.add(p);
            }
        }
        reapplyTableSortOrderTerminal();
    }

    /**
     * Matches the terminal id or last access, ignoring case; for example, filter "T0" matches
     * terminal id "kiosk-t01". Null or empty text matches every terminal.
     */
    private boolean matchesFilterTerminal(TerminalInfo terminal) {
        String filterString = textFieldFilterTerminal.getText();
        if (filterString == null || filterString.isEmpty()) {
            // No filter --> Add all.
            return true;
        }
        String lowerCaseFilterString = filterString.toLowerCase();

        if (terminal.getTerminal_id().toLowerCase().indexOf(lowerCaseFilterString)!=-1)
            return true;
        else if (terminal.getLast_access().toLowerCase().indexOf(lowerCaseFilterString)!=-1)
            return true;
        else
            return false; // Does not match.
    }

    /**
     * Uses the same re-sort step as reapplyTableSortOrder, applied to the terminals table.
     */
    @SuppressWarnings("unchecked")
    private void reapplyTableSortOrderTerminal() {
        TableView<TerminalInfo> tableView = ((MainControllerQualavo) MainController.getInstance()).getTerminalPolicyTerminalsTableView();
        ArrayList<TableColumn<TerminalInfo, ?>> sortOrder = new ArrayList<TableColumn<TerminalInfo, ?>>(tableView.getSortOrder());
        tableView.getSortOrder().clear();
        tableView.getSortOrder().addAll(sortOrder);
    }

}

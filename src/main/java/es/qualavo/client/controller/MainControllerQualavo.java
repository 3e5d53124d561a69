/*
 * Extends the base main-window controller with the desktop-virtualisation views: a third accordion
 * tree, terminal-policy and desktop-policy info tabs with their tables, wizard windows, per-row
 * context menus, a notification WebSocket and an auto-refresh switch for the VDI tree. Each
 * overridden init hook calls the inherited version first and then adds its own controls, so the
 * base setup runs before these additions. Data is read through the DataWarehouse singleton cast to
 * DataWarehouseQualavo, and every row action is serialised to JSON and posted to the manager's
 * "tasks/create" endpoint, with the returned message added to TaskController's session tasks. The
 * label maps, the inherited result field and the autoRefreshVdi property are shared across
 * methods, and the property must exist before it is read.
 */
package es.qualavo.client.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AccordionController;
import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.net.NetUpdateSocket;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.qualavo.client.beans.DesktopPolicy;
import es.qualavo.client.beans.DesktopPolicyInfo;
import es.qualavo.client.beans.TerminalInfo;
import es.qualavo.client.beans.TerminalPolicy;
import es.qualavo.client.beans.TerminalPolicyInfo;
import es.qualavo.client.beans.VdiSessionInfo;
import es.qualavo.client.data.DataWarehouseQualavo;
import es.qualavo.client.net.NetUpdateSocketQualavo;
import es.qualavo.client.tasks.terminalpolicy.TaskTerminalPolicyAction;
import es.qualavo.client.wizard.desktoppolicy.CreateDPolicyWizard;
import es.qualavo.client.wizard.desktoppolicy.DPolicyWizardData;
import es.qualavo.client.wizard.desktoppolicy.ModifyDPolicyWizard;
import es.qualavo.client.wizard.terminalpolicy.CreateTPolicyData;
import es.qualavo.client.wizard.terminalpolicy.CreateTPolicyWizard;
import es.qualavo.client.wizard.terminalpolicy.ModifyTPolicyWizard;
import es.qualavo.client.wizard.terminalpolicy.ReAssignTerminalData;
import es.qualavo.client.wizard.terminalpolicy.ReAssignTerminalWizard;
import es.qualavo.client.wizard.terminalpolicy.RegisterTerminalData;
import es.qualavo.client.wizard.terminalpolicy.RegisterTerminalWizard;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.GuestInfo;
import es.seldenor.client.beans.TreeBaseObject;
import es.seldenor.client.controller.MainControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.GuestStatus;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.guest.TaskGuestAction;
import es.nologin.javafx.components.PTableColumn;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class MainControllerQualavo extends MainControllerSeldenor {

    /**=======================
     * TREE VIEW SECTION
     * =======================*/
    @FXML
    protected TreeView<TreeBaseObject> vdiTree;
    /**===============
     * TAB SECTION
     * ===============*/
    @FXML
    protected ImageView terminalPolicyInfoImageView;
    @FXML
    protected ImageView desktopPolicyInfoImageView;
    @FXML
    protected Label lblTPolicyInfoName;
    @FXML
    protected Label lblTPolicyInfoState;
    @FXML
    protected Label lblTPolicyInfoAuthMode;
    @FXML
    protected Label lblTPolicyInfoDesktopPolicyDefault;
    @FXML
    protected Label lblTPolicyInfoDesktopPolicyAttr;
    @FXML
    protected Label lblTPolicyInfoDesktopProto;
    @FXML
    protected Label lblTPolicyInfoAdRealm;
    @FXML
    protected Label lblTPolicyInfoAdRdn;
    @FXML
    protected Label lblTPolicyInfoAdServerIp;
    @FXML
    protected Label lblTPolicyInfoAdServerPort;
    @FXML
    protected Label lblTPolicyInfoAdProxyUser;
    @FXML
    protected Label lblTPolicyInfoRdpServerIp;
    @FXML
    protected Label lblTPolicyDesktopPolicyDefault;
    @FXML
    protected Label lblTPolicyDesktopPolicyAttr;
    @FXML
    protected Label lblTPolicyAdRealm;
    @FXML
    protected Label lblTPolicyAdRdn;
    @FXML
    protected Label lblTPolicyAdServerIp;
    @FXML
    protected Label lblTPolicyAdServerPort;
    @FXML
    protected Label lblTPolicyAdProxyUser;
    @FXML
    protected Label lblTPolicyRdpServerIp;
    @FXML
    protected Label lblDPolicyInfoName;
    @FXML
    protected Label lblDPolicyInfoTemplate;
    @FXML
    protected Label lblDPolicyInfoPool;
    @FXML
    protected Label lblDPolicyInfoDesktopProtocol;
    @FXML
    protected Label lblDPolicyInfoRdpServerIp;
    @FXML
    protected Label lblDPolicyInfoFirstOpWhen;
    @FXML
    protected Label lblDPolicyInfoFirstOpWhat;
    @FXML
    protected Label lblDPolicyInfoSecondOpWhen;
    @FXML
    protected Label lblDPolicyInfoSecondOpWhat;
    @FXML
    protected Label lblDPolicyInfoThirdOpWhen;
    @FXML
    protected Label lblDPolicyInfoThirdOpWhat;
    /**
     * Label registry for the terminal-policy tab, keyed by the label's own field name and filled
     * in initializeLabels; as a TreeMap it keeps keys sorted, and putting the same key twice keeps
     * only the later label.
     */
    Map<String, Label> terminalPolicyInfoLabels = new TreeMap<>();
    /**
     * Same registry for the desktop-policy tab; it is empty until initializeLabels has run, so
     * lookups before that return null.
     */
    Map<String, Label> desktopPolicyInfoLabels = new TreeMap<>();
    /**
     * Lists the terminals of the selected terminal policy; its rows get the Unregister and
     * ReAssign menu, which reads the selected TerminalPolicy from this table's user data.
     */
    @FXML
    protected TableView<TerminalInfo> terminalPolicyTerminalsTableView;
    /**
     * Lists the sessions of the selected desktop policy; each row's menu offers guest power
     * actions and a console.
     */
    @FXML
    protected TableView<VdiSessionInfo> desktopPolicySessionsTableView;
    /**========================
     * BUTTON SECTION
     * ========================*/
    @FXML
    protected Button btnRefreshVdiTree;
    /**==============================
     * AUTO REFRESH SECTION
     * ===============================*/
    @FXML
    protected CheckMenuItem checkAutoRefreshVdi;
    /**
     * Created lazily by autoRefreshVdiProperty with a default of true; initAutoRefresh binds it to
     * the menu check item and stores every change in preferences.
     */
    protected BooleanProperty autoRefreshVdi;
    @FXML
    protected ImageView vdiAutoRefreshDisabled;
    /**==============
     * FILTER
     * ===============*/
    @FXML
    private TextField filterField;
    /**
     * Second filter text box, exposed through getFilterFieldTerminal; this class only returns it
     * and sets no listener on it.
     */
    @FXML
    private TextField filterFieldTerminal;

    /**=====================
     * Getters && Setters
     * =====================*/
    public boolean isAutoRefreshVdi() {
        // Reads the field directly rather than through autoRefreshVdiProperty, so it needs the
        // property to have been created first, which setAutoRefreshVdi or autoRefreshVdiProperty
        // does.
        return autoRefreshVdi.get();
    }

    public void setAutoRefreshVdi(boolean value) {
        // Goes through the accessor so that the first call creates the property before setting it.
        autoRefreshVdiProperty().set(value);
    }

    public final BooleanProperty autoRefreshVdiProperty() {
        // Lazy creation: the first caller builds the property with bean this, name
        // "autoRefreshVdi" and initial value true, and later calls return that same instance, so
        // bindings and listeners always attach to one object.
        if (autoRefreshVdi == null) {
            autoRefreshVdi = new SimpleBooleanProperty(this, "autoRefreshVdi", true);
        }
        return autoRefreshVdi;
    }

    /**
     * Initializes the inherited tabs plus the terminal and desktop policy tabs.
     */
    @Override
    public void initTabs() {
        // Builds the inherited tabs first, then sets up the two policy tabs, whose table columns
        // and row factories are defined below.
        super.initTabs();
        initTerminalPolicyTabs();
        initDesktopPolicyTabs();
    }

    @Override
    public void initTrees() {
        // Hands all three trees to the accordion controller, which fills them; the VDI tree is the
        // one this subclass adds.
        AccordionController.getInstance().initTrees(datacenterTree, storageTree, vdiTree);
        btnRefreshDatacenterTree.setTooltip(new Tooltip("Refresh"));
        btnRefreshStorageTree.setTooltip(new Tooltip("Refresh"));
        btnRefreshVdiTree.setTooltip(new Tooltip("Refresh"));
        // All three refresh buttons get the same icon, tooltip and a transparent background with a
        // hand cursor, so they look like clickable icons rather than framed buttons.
        btnRefreshDatacenterTree.setGraphic(IconManagement.getInstance().getCommonVdiIcon("refresh"));
        btnRefreshStorageTree.setGraphic(IconManagement.getInstance().getCommonVdiIcon("refresh"));
        btnRefreshVdiTree.setGraphic(IconManagement.getInstance().getCommonVdiIcon("refresh"));
        btnRefreshStorageTree.setStyle("-fx-background-color: transparent;" + "-fx-cursor: hand;");
        btnRefreshDatacenterTree.setStyle("-fx-background-color: transparent;" + "-fx-cursor: hand;");
        btnRefreshVdiTree.setStyle("-fx-background-color: transparent;" + "-fx-cursor: hand;");
    }

    @Override
    public void setLogo() {
        // Replaces the base logo with an image from IconManagement's common VDI icon set.
        logoImageView.setImage(IconManagement.getInstance().getCommonVdiIcon("logoflexvdi").getImage());
    }

    @Override
    public void initMenuBar() {
        // Base menu bar first, so the policy-creation buttons it holds already exist when their
        // icons and tooltips are set here.
        super.initMenuBar();
        barButtonCreateTPolicy.setGraphic(IconManagement.getInstance().getTerminalPolicyIcon("terminal_policy"));
        barButtonCreateTPolicy.setTooltip(new Tooltip("Create Terminal Policy"));
        barButtonCreateDPolicy.setGraphic(IconManagement.getInstance().getDesktopPolicyIcon("desktop_policy"));
        barButtonCreateDPolicy.setTooltip(new Tooltip("Create Desktop Policy"));
    }

    @Override
    public void initMenu() {
        // Same order as initMenuBar: the inherited menu is set up, then only icons are added to
        // the two policy-creation items.
        super.initMenu();
        menuItemCreateTPolicy.setGraphic(IconManagement.getInstance().getTerminalPolicyIcon("terminal_policy"));
        menuItemCreateDPolicy.setGraphic(IconManagement.getInstance().getDesktopPolicyIcon("desktop_policy"));
    }

    @Override
    public void refreshDatacenterTree() {
        // An indeterminate ProgressIndicator (progress -1) replaces the button icon as a busy
        // marker until the reload below finishes.
        this.btnRefreshDatacenterTree.setGraphic(new ProgressIndicator(-1.0f));
        // The fetch from the manager runs on a separate thread so the JavaFX thread stays free
        // while the network call blocks.
        Thread t = new Thread() {
            @Override
            public void run() {
                ((DataWarehouseQualavo) DataWarehouse.getInstance()).getDataFromManager();
                // Tree reload and icon restore touch the scene graph, so they are posted back to
                // the JavaFX application thread and run only after the fetch has returned.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        AccordionController.getInstance().reloadDatacenterTree();
                        btnRefreshDatacenterTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));
                    }
                });
            }
        };
        t.start();
    }

    @Override
    public void refreshStorageTree() {
        // Same pattern as refreshDatacenterTree, for storage data and the storage tree.
        this.btnRefreshStorageTree.setGraphic(new ProgressIndicator(-1.0f));
        Thread t = new Thread() {
            @Override
            public void run() {
                ((DataWarehouseQualavo) DataWarehouse.getInstance()).getStorageDataFromManager();
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        AccordionController.getInstance().reloadStorageTree();
                        btnRefreshStorageTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));
                    }
                });
            }
        };
        t.start();
    }

    @Override
    public void refreshVdiTree() {
        // Same pattern again for VDI data; refreshVdiTree is also triggered by the auto-refresh
        // listener whenever the VDI switch turns on.
        this.btnRefreshVdiTree.setGraphic(new ProgressIndicator(-1.0f));
        Thread t = new Thread() {
            @Override
            public void run() {
                ((DataWarehouseQualavo) DataWarehouse.getInstance()).getVdiDataFromManager();
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        AccordionController.getInstance().reloadVdiTree();
                        btnRefreshVdiTree.setGraphic(IconManagement.getInstance().getCommonIcon("refresh"));
                    }
                });
            }
        };
        t.start();
    }

    @Override
    protected void initializeLabels() {
        // Base labels first; then each injected label is registered under a key equal to its field
        // name, so other code can find a label by that string in getTerminalPolicyInfoLabels or
        // getDesktopPolicyInfoLabels.
        super.initializeLabels();
        // Twenty terminal-policy labels go in: twelve "lblTPolicyInfo..." labels and eight
        // "lblTPolicy..." labels.
        terminalPolicyInfoLabels.put("lblTPolicyInfoName", lblTPolicyInfoName);
        terminalPolicyInfoLabels.put("lblTPolicyInfoState", lblTPolicyInfoState);
        terminalPolicyInfoLabels.put("lblTPolicyInfoAuthMode", lblTPolicyInfoAuthMode);
        terminalPolicyInfoLabels.put("lblTPolicyInfoDesktopPolicyDefault", lblTPolicyInfoDesktopPolicyDefault);
        terminalPolicyInfoLabels.put("lblTPolicyInfoDesktopPolicyAttr", lblTPolicyInfoDesktopPolicyAttr);
        terminalPolicyInfoLabels.put("lblTPolicyInfoDesktopProto", lblTPolicyInfoDesktopProto);
        terminalPolicyInfoLabels.put("lblTPolicyInfoAdRealm", lblTPolicyInfoAdRealm);
        terminalPolicyInfoLabels.put("lblTPolicyInfoAdRdn", lblTPolicyInfoAdRdn);
        terminalPolicyInfoLabels.put("lblTPolicyInfoAdServerIp", lblTPolicyInfoAdServerIp);
        terminalPolicyInfoLabels.put("lblTPolicyInfoAdServerPort", lblTPolicyInfoAdServerPort);
        terminalPolicyInfoLabels.put("lblTPolicyInfoAdProxyUser", lblTPolicyInfoAdProxyUser);
        terminalPolicyInfoLabels.put("lblTPolicyInfoRdpServerIp", lblTPolicyInfoRdpServerIp);
        terminalPolicyInfoLabels.put("lblTPolicyDesktopPolicyDefault", lblTPolicyDesktopPolicyDefault);
        terminalPolicyInfoLabels.put("lblTPolicyDesktopPolicyAttr", lblTPolicyDesktopPolicyAttr);
        terminalPolicyInfoLabels.put("lblTPolicyAdRealm", lblTPolicyAdRealm);
        terminalPolicyInfoLabels.put("lblTPolicyAdRdn", lblTPolicyAdRdn);
        terminalPolicyInfoLabels.put("lblTPolicyAdServerIp", lblTPolicyAdServerIp);
        terminalPolicyInfoLabels.put("lblTPolicyAdServerPort", lblTPolicyAdServerPort);
        terminalPolicyInfoLabels.put("lblTPolicyAdProxyUser", lblTPolicyAdProxyUser);
        terminalPolicyInfoLabels.put("lblTPolicyRdpServerIp", lblTPolicyRdpServerIp);
        // Eleven desktop-policy labels, covering name, template, pool, protocol, RDP server
        // address and three when/what operation pairs.
        desktopPolicyInfoLabels.put("lblDPolicyInfoName", lblDPolicyInfoName);
        desktopPolicyInfoLabels.put("lblDPolicyInfoTemplate", lblDPolicyInfoTemplate);
        desktopPolicyInfoLabels.put("lblDPolicyInfoPool", lblDPolicyInfoPool);
        desktopPolicyInfoLabels.put("lblDPolicyInfoDesktopProtocol", lblDPolicyInfoDesktopProtocol);
        desktopPolicyInfoLabels.put("lblDPolicyInfoRdpServerIp", lblDPolicyInfoRdpServerIp);
        desktopPolicyInfoLabels.put("lblDPolicyInfoFirstOpWhen", lblDPolicyInfoFirstOpWhen);
        desktopPolicyInfoLabels.put("lblDPolicyInfoFirstOpWhat", lblDPolicyInfoFirstOpWhat);
        desktopPolicyInfoLabels.put("lblDPolicyInfoSecondOpWhen", lblDPolicyInfoSecondOpWhen);
        desktopPolicyInfoLabels.put("lblDPolicyInfoSecondOpWhat", lblDPolicyInfoSecondOpWhat);
        desktopPolicyInfoLabels.put("lblDPolicyInfoThirdOpWhen", lblDPolicyInfoThirdOpWhen);
        desktopPolicyInfoLabels.put("lblDPolicyInfoThirdOpWhat", lblDPolicyInfoThirdOpWhat);
    }

    private void initTerminalPolicyTabs() {
        // Sets up the terminal-policy tab: header image, two string columns, a row factory with a
        // context menu and a default sort.
        terminalPolicyInfoImageView.setImage(IconManagement.getInstance().getTerminalPolicyIcon("terminal_policyInfo").getImage());
        // PropertyValueFactory("terminal_id") reads each row through a terminal_idProperty()
        // method or, failing that, a getTerminal_id() getter on TerminalInfo, so the string must
        // match that accessor name.
        PTableColumn<TerminalInfo, String> terminalName = new PTableColumn("Terminal Name");
        terminalName.setCellValueFactory(
                new PropertyValueFactory<TerminalInfo, String>("terminal_id"));
        // Preferred widths follow the table width; at 600 px the name column asks for 600/2 = 300
        // and the access column for 600/2.3 ≈ 260.9, and the constrained resize policy then shares
        // the real width between them.
        terminalName.prefWidthProperty().bind(terminalPolicyTerminalsTableView.widthProperty().divide(2));

        PTableColumn<TerminalInfo, String> lastAccess = new PTableColumn("Last Access");
        lastAccess.setCellValueFactory(
                new PropertyValueFactory<TerminalInfo, String>("last_access"));
        lastAccess.prefWidthProperty().bind(terminalPolicyTerminalsTableView.widthProperty().divide(2.3));

        // Constrained resizing keeps the columns within the table width, so no horizontal
        // scrollbar is added for the spare space.
        terminalPolicyTerminalsTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        terminalPolicyTerminalsTableView.getColumns().setAll(terminalName, lastAccess);
        terminalPolicyTerminalsTableView.setRowFactory(getTerminalPolicytTerminalTableRow());
        // Sort order is cleared and then set to the single last-access column, descending; values
        // are Strings, so they are compared as text.
        terminalPolicyTerminalsTableView.getSortOrder().clear();
        terminalPolicyTerminalsTableView.getSortOrder().add(lastAccess);
        lastAccess.setSortType(TableColumn.SortType.DESCENDING);
    }

    private void initDesktopPolicyTabs() {
        desktopPolicyInfoImageView.setImage(IconManagement.getInstance().getDesktopPolicyIcon("desktop_policyInfo").getImage());
        // Sets up the desktop-policy tab: header image, five session columns, a row factory with
        // guest actions and a default sort by user name.
        PTableColumn<VdiSessionInfo, String> userName = new PTableColumn("User Name");
        userName.setCellValueFactory(
                new PropertyValueFactory<VdiSessionInfo, String>("username"));
        // Width shares: at 1000 px the first three columns each ask for 200 and the two time
        // columns 1000/5.5 ≈ 181.8, a total of about 964 that the constrained policy then spreads
        // over the full width.
        userName.prefWidthProperty().bind(desktopPolicySessionsTableView.widthProperty().divide(5));
        PTableColumn<VdiSessionInfo, String> guestName = new PTableColumn("Guest Name");
        guestName.setCellValueFactory(
                new PropertyValueFactory<VdiSessionInfo, String>("guest_id"));
        guestName.prefWidthProperty().bind(desktopPolicySessionsTableView.widthProperty().divide(5));
        PTableColumn<VdiSessionInfo, String> guestStatus = new PTableColumn("Guest State");
        guestStatus.setCellValueFactory(
                new PropertyValueFactory<VdiSessionInfo, String>("guest_state"));
        guestStatus.prefWidthProperty().bind(desktopPolicySessionsTableView.widthProperty().divide(5));
        PTableColumn<VdiSessionInfo, String> lastExit = new PTableColumn("Last Exit");
        lastExit.setCellValueFactory(
                new PropertyValueFactory<VdiSessionInfo, String>("last_exit"));
        lastExit.prefWidthProperty().bind(desktopPolicySessionsTableView.widthProperty().divide(5.5));
        PTableColumn<VdiSessionInfo, String> lastAccess = new PTableColumn("Last Access");
        lastAccess.setCellValueFactory(
                new PropertyValueFactory<VdiSessionInfo, String>("last_access"));
        lastAccess.prefWidthProperty().bind(desktopPolicySessionsTableView.widthProperty().divide(5.5));
        desktopPolicySessionsTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // This call fixes the display order, so Last Access appears before Last Exit even though
        // they are created the other way round.
        desktopPolicySessionsTableView.getColumns().setAll(userName, guestName, guestStatus, lastAccess, lastExit);
        desktopPolicySessionsTableView.setRowFactory(getVdiSessionTableRow());
        desktopPolicySessionsTableView.getSortOrder().clear();
        // Default sort is user name ascending, compared with StringCaseInsensitiveComparator
        // instead of plain String ordering.
        desktopPolicySessionsTableView.getSortOrder().add(userName);
        userName.setSortType(TableColumn.SortType.ASCENDING);
        userName.setComparator(new StringCaseInsensitiveComparator());
    }

    public void createTPolicyWizard() {
        // Each wizard opens in its own window-modal stage owned by the main stage, which blocks
        // input to the owner while it is open.
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Terminal Policy Wizard");
        newStage.centerOnScreen();
        // The close-request handler only closes the window; nothing else runs when the user
        // dismisses the wizard.
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        // The wizard gets its own stage, an icon and a fresh empty CreateTPolicyData, inside an
        // 800 by 600 scene.
        newStage.setScene(new Scene(new CreateTPolicyWizard(newStage, IconManagement.getInstance().getTerminalPolicyIcon("terminal_policyInfo"), new CreateTPolicyData()), 800, 600));
        newStage.show();
    }

    public void modifyTerminalPolicy(TerminalPolicy terminalPolicy) {
        try {
            final Stage newStage = new Stage();
            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Modify Terminal Policy Wizard");
            newStage.centerOnScreen();
            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    newStage.close();
                }
            });
            // Pre-fills the wizard data from the manager's full record instead of the tree object,
            // so the form opens with the values the server currently holds.
            CreateTPolicyData data = new CreateTPolicyData();            
            // Blocking call to the manager on the calling thread; a SeldenorException skips the
            // remaining lines, so the prepared stage is never shown and only the alert below
            // appears.
            TerminalPolicyInfo info = ((DataWarehouseQualavo) DataWarehouse.getInstance()).getTerminalPolicyInfoFromManager(terminalPolicy);            
            data.setAdProxyPass(info.getAd_proxy_pass());
            data.setAdProxyUser(info.getAd_proxy_user());
            data.setAdRealm(info.getAd_realm());
            data.setAdServerIp(info.getAd_server_ip());
            data.setAdServerPort(info.getAd_server_port());
            data.setAuthMode(info.getAuth_mode());
            data.setDesktopProto(info.getDesktop_proto());
            data.setTerminalPolicyId(info.getTerminal_policy_id());
            data.setRdpServerIp(info.getRdp_server_ip());
            data.setDesktopPolicyDefault(info.getDesktop_policy_default());
            data.setDeskopPolicyAttr(info.getDesktop_policy_attr());
            data.setAd_rdn_attr(info.getAd_rdn_attr());
            // The same default desktop policy value also fills the field set by
            // setDesktopPolicyDefaultSpice.
            data.setDesktopPolicyDefaultSpice(info.getDesktop_policy_default());
            newStage.setScene(new Scene(new ModifyTPolicyWizard(newStage, IconManagement.getInstance().getTerminalPolicyIcon("terminal_policyInfo"), data), 800, 600));
            newStage.show();
        } catch (SeldenorException ex) {
            // Failure path: the error goes to the log and the user sees a dialog, and no wizard
            // window opens.
            log.error("Could not get policy info ", ex);
            AlertController.getInstance().showInfoDialog("Could not modify policy");
        }
    }

    public void registerTerminal(TerminalPolicy terminalPolicy) {
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Register Terminal");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        // Only the target policy id is pre-filled; the wizard collects the terminal details
        // itself.
        RegisterTerminalData registerTerminalData = new RegisterTerminalData();
        registerTerminalData.setTerminal_policy_id(terminalPolicy.getId());
        newStage.setScene(new Scene(new RegisterTerminalWizard(newStage, IconManagement.getInstance().getTerminalPolicyIcon("terminal_policyInfo"), registerTerminalData), 800, 600));
        newStage.show();
    }

    public void reAssignTerminal(TerminalInfo terminal) {
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("ReAssignr Terminal");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        // Carries both the terminal id and its current policy id; the ReAssign menu item sets that
        // policy id from the table just before calling here.
        ReAssignTerminalData reAssignTerminalData = new ReAssignTerminalData();
        reAssignTerminalData.setOld_terminal_policy_id(terminal.getTerminal_policy_id());
        reAssignTerminalData.setTerminal_id(terminal.getTerminal_id());
        newStage.setScene(new Scene(new ReAssignTerminalWizard(newStage, IconManagement.getInstance().getTerminalPolicyIcon("terminal_policyInfo"), reAssignTerminalData), 800, 600));
        newStage.show();
    }

    public void createDPolicyWizard() {
        final Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(stage);
        newStage.setTitle("Create Desktop Policy Wizard");
        newStage.centerOnScreen();
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                newStage.close();
            }
        });
        // Same stage setup as createTPolicyWizard, with an empty DPolicyWizardData and the
        // desktop-policy icon.
        newStage.setScene(new Scene(new CreateDPolicyWizard(newStage, IconManagement.getInstance().getDesktopPolicyIcon("desktop_policyInfo"), new DPolicyWizardData()), 800, 600));
        newStage.show();
    }

    public void modifyDesktopPolicy(DesktopPolicy desktopPolicy) {
        try {
            final Stage newStage = new Stage();
            newStage.initModality(Modality.WINDOW_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Modify Desktop Policy Wizard");
            newStage.centerOnScreen();
            newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    newStage.close();
                }
            });
            // Copies the manager's DesktopPolicyInfo into wizard data field by field, including
            // the three when/what operation pairs, so the modify wizard starts from the stored
            // values.
            DPolicyWizardData data = new DPolicyWizardData();
            // Same failure handling as modifyTerminalPolicy: a SeldenorException here means the
            // stage is never shown.
            DesktopPolicyInfo info = ((DataWarehouseQualavo) DataWarehouse.getInstance()).getDesktopPolicyInfoFromManager(desktopPolicy);
            data.setDesktopPolicyId(info.getDesktop_policy_id());
            data.setPoolId(info.getPool_id());
            data.setTemplateId(info.getTemplate_id());
            data.setFirstOperationWhen(info.getFirst_operation_when());
            data.setFirstOperationWhat(info.getFirst_operation_what());
            data.setSecondOperationWhen(info.getSecond_operation_when());
            data.setSecondOperationWhat(info.getSecond_operation_what());
            data.setThirdOperationWhen(info.getThird_operation_when());
            data.setThirdOperationWhat(info.getThird_operation_what());
            data.setDesktop_protocol(info.getDesktop_protocol());
            data.setRdp_server_ip(info.getRdp_server_ip());
            newStage.setScene(new Scene(new ModifyDPolicyWizard(newStage, IconManagement.getInstance().getDesktopPolicyIcon("desktop_policyInfo"), data), 800, 600));
            newStage.show();
        } catch (SeldenorException ex) {
            log.error("Could not get policy info ", ex);
            AlertController.getInstance().showInfoDialog("Could not modify policy");
        }
    }

    public TextField getFilterField() {
        return filterField;
    }

    public TextField getFilterFieldTerminal() {
        return filterFieldTerminal;
    }

    /**
     * Builds the row factory for the terminals table; each row carries a context menu that acts on
     * its own terminal and on the policy stored as the table's user data.
     */
    private Callback<TableView<TerminalInfo>, TableRow<TerminalInfo>> getTerminalPolicytTerminalTableRow() {
        Callback<TableView<TerminalInfo>, TableRow<TerminalInfo>> cellFactory
                = new Callback<TableView<TerminalInfo>, TableRow<TerminalInfo>>() {
                    @Override
                    public TableRow<TerminalInfo> call(final TableView<TerminalInfo> p) {
                        final TableRow<TerminalInfo> row = new TableRow<TerminalInfo>() {
                            @Override
                            public void updateItem(TerminalInfo item,
                                    boolean empty) {
                                // Calls super first so getItem() and isEmpty() hold the new
                                // values; each non-empty update then builds a fresh menu, and
                                // empty filler rows get none, so right-clicking blank space opens
                                // nothing.
                                super.updateItem(item, empty);
                                if (!empty) {
                                    setContextMenu(getRowContextMenu());
                                } else {
                                    setContextMenu(null);
                                }
                            }

                            private ContextMenu getRowContextMenu() {
                                ContextMenu addMenu = new ContextMenu();

                                // Unregister posts a one-shot task to the manager after the user
                                // confirms.
                                MenuItem addMenuItem = new MenuItem("Unregister", IconManagement.getInstance().getCommonIcon("delete"));
                                addMenu.getItems().add(addMenuItem);

                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        // The dialog and the request are queued with
                                        // Platform.runLater, so they run on the JavaFX thread
                                        // after the menu event has finished.
                                        Platform.runLater(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The table's user data must be the TerminalPolicy
                                                // being shown; any other type there fails the cast
                                                // with a ClassCastException.
                                                if (AlertController.getInstance().confirmActionDialog("Unregister " + getItem().getTerminal_id() + " from " + ((TerminalPolicy) p.getUserData()).getId() + "?")) {
                                                    try {
                                                        TaskTerminalPolicyAction task = new TaskTerminalPolicyAction();
                                                        // Terminal id travels inside the action text after a
                                                        // comma; terminal "T1" gives the action
                                                        // "unregister,T1".
                                                        task.setAction("unregister," + getItem().getTerminal_id());                                                        
                                                        task.setTerminal_policy_id(((TerminalPolicy) p.getUserData()).getId());
                                                        // Zero retries and repeat policy never make this a
                                                        // single attempt that is not rescheduled.
                                                        task.setRetries("0");
                                                        task.setRepeat(TaskRepeatPolicy.never);
                                                        // The task is serialised with the inherited Jackson
                                                        // mapper and posted to tasks/create; the reply goes
                                                        // into the shared inherited result field, which the
                                                        // guest actions below also overwrite.
                                                        result = NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                                        // The reply message is recorded as a session task
                                                        // and the task list is reloaded, which the guest
                                                        // actions below do not do.
                                                        TaskController.getInstance().getSessionTasks().add(result.getMessage());
                                                        TaskController.getInstance().loadTasks();
                                                    } catch (SeldenorException ex) {
                                                        log.error("Problem creating task", ex);
                                                        AlertController.getInstance().showInfoDialog("Could not create task");
                                                    } catch (JsonProcessingException ex) {
                                                        log.error("Problem creating task", ex);
                                                        AlertController.getInstance().showInfoDialog("Could not create task");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                                // ReAssign opens the reassignment wizard directly, with no
                                // confirmation and no task sent from here.
                                addMenuItem = new MenuItem("ReAssign", IconManagement.getInstance().getCommonIcon(""));
                                addMenu.getItems().add(addMenuItem);
                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        // Writes the current policy id onto the row's TerminalInfo
                                        // before opening the wizard, because reAssignTerminal
                                        // reads the old policy id from that object.
                                        getItem().setTerminal_policy_id(((TerminalPolicy) p.getUserData()).getId());
                                        reAssignTerminal(getItem());
                                    }
                                });

                                return addMenu;
                            }
                        };
                        return row;
                    }
                };

        return cellFactory;
    }

    @Override
    public void connectSocket() {
        // Opens the notification WebSocket in a JavaFX Task so the connection setup runs off the
        // UI thread; the integer result is not used here.
        Task<Integer> task = new Task<Integer>() {
            @Override
            protected Integer call() throws Exception {
                try {
                        String destUri = ManagerServerList.getInstance().getConnectionUrl() + "/notifications";
                        destUri = destUri.replace("http://", "ws://");
                        destUri = destUri.replace("https://", "wss://");
                        // TLS is set up only for wss addresses; plain ws uses a default client.
                        if (destUri.startsWith("wss://")) {
                            SslContextFactory sslContextFactory = new SslContextFactory();
                            char SEP = File.separatorChar;
                            // The keystore file is found at <configDir>/security/cacerts, where
                            // configDir is a JVM system property, joined with the platform
                            // separator.
                            File dir = new File(System.getProperty("configDir") + SEP + "security");
                            File file = new File(dir, "cacerts");
                            Resource keyStoreResource = Resource.newResource(file);
                            sslContextFactory.setKeyStorePassword("changeit");
                            sslContextFactory.setKeyManagerPassword("changeit");
                            sslContextFactory.setKeyStoreResource(keyStoreResource);
                            // The new client is stored in the inherited client field, so other
                            // controller code can reach the same connection.
                            client = new WebSocketClient(sslContextFactory);
                        } else {
                            client = new WebSocketClient();
                        }
                        // NetUpdateSocketQualavo is the endpoint object that receives what the
                        // server pushes over this connection.
                        NetUpdateSocket socket = new NetUpdateSocketQualavo();                        
                        try {
                            client.setMaxIdleTimeout(-1);
                            client.start();
                            URI echoUri = new URI(destUri);
                            client.connect(socket, echoUri);
                        } catch (Throwable t) {        
                            // Any failure while starting or connecting, including a malformed
                            // address, is logged and then the inherited exit() is called.
                            log.error("Problem connecting to socket update", t);
                            exit();
                        }                        
                } catch (Exception ex) {
                    // Failures earlier in setup, such as loading the keystore resource, are only
                    // logged; the method then returns normally with no connection.
                    log.error("WebSocket error", ex);
                }
                // Returns 1 on every path through the method.
                return 1;
            }
        };
        // The thread is a daemon, so it never keeps the JVM alive by itself.
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();        
    }

    @Override
    protected String getAboutFxmlFile() {
        // Classpath location of the About dialog layout used by the inherited About handling.
        return "/fxml/vdi/About.fxml";
    }

    @Override
    protected ImageView getManagerIcon() {
        return IconManagement.getInstance().getCommonVdiIcon("manager");
    }

    /**
     * Builds the row factory for the sessions table; each non-empty row gets guest power actions
     * plus a console launcher, each enabled only for certain guest states.
     */
    private Callback<TableView<VdiSessionInfo>, TableRow<VdiSessionInfo>> getVdiSessionTableRow() {
        Callback<TableView<VdiSessionInfo>, TableRow<VdiSessionInfo>> cellFactory
                = new Callback<TableView<VdiSessionInfo>, TableRow<VdiSessionInfo>>() {
                    @Override
                    public TableRow<VdiSessionInfo> call(final TableView<VdiSessionInfo> p) {
                        final TableRow<VdiSessionInfo> row = new TableRow<VdiSessionInfo>() {
                            @Override
                            public void updateItem(VdiSessionInfo item,
                                    boolean empty) {
                                super.updateItem(item, empty);
                                if (!empty) {
                                    setContextMenu(getRowContextMenu());
                                } else {
                                    setContextMenu(null);
                                }
                            }

                            private ContextMenu getRowContextMenu() {
                                // The row's item is captured once when the menu is built, so the
                                // action handlers below use the guest id of the session that was
                                // in the row at that moment.
                                final VdiSessionInfo vdiSessionInfo = (VdiSessionInfo) getItem();
                                ContextMenu addMenu = new ContextMenu();
                                MenuItem addMenuItem = new MenuItem("Start", IconManagement.getInstance().getGuestIcon("start"));
                                addMenu.getItems().add(addMenuItem);

                                // Each guest action builds a one-shot TaskGuestAction (zero
                                // retries, never repeated) with the action name and guest id,
                                // posts it to tasks/create and adds the reply message to the
                                // session tasks.
                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        try {
                                            TaskGuestAction task = new TaskGuestAction();
                                            task.setAction("start");
                                            task.setGuest_id(vdiSessionInfo.getGuest_id());
                                            task.setRetries("0");
                                            task.setRepeat(TaskRepeatPolicy.never);
                                            // A SeldenorException from the request or a
                                            // JsonProcessingException from serialisation both end
                                            // in a log entry and an alert, and nothing is added to
                                            // the task list.
                                            result = NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                            TaskController.getInstance().getSessionTasks().add(result.getMessage());
                                        } catch (SeldenorException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        } catch (JsonProcessingException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        }
                                    }
                                });

                                // Start is enabled only for a stopped guest; the state is read
                                // when the menu is built, so it shows the row's state as of its
                                // last update.
                                if (!vdiSessionInfo.getGuest_state().equals(GuestStatus.stopped)) {
                                    addMenuItem.setDisable(true);
                                }
                                addMenuItem = new MenuItem("Shutdown", IconManagement.getInstance().getGuestIcon("shutdown"));
                                addMenu.getItems().add(addMenuItem);

                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        try {
                                            TaskGuestAction task = new TaskGuestAction();
                                            task.setAction("shutdown");
                                            task.setGuest_id(vdiSessionInfo.getGuest_id());
                                            task.setRetries("0");
                                            task.setRepeat(TaskRepeatPolicy.never);
                                            result = NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                            TaskController.getInstance().getSessionTasks().add(result.getMessage());
                                        } catch (SeldenorException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        } catch (JsonProcessingException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        }
                                    }
                                });

                                // Shutdown, Pause, Suspend and Force Shutdown stay enabled only
                                // while the guest is running.
                                if (!vdiSessionInfo.getGuest_state().equals(GuestStatus.running)) {
                                    addMenuItem.setDisable(true);
                                }

                                addMenuItem = new MenuItem("Pause", IconManagement.getInstance().getGuestIcon("pause"));
                                addMenu.getItems().add(addMenuItem);

                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        try {
                                            TaskGuestAction task = new TaskGuestAction();
                                            task.setAction("pause");
                                            task.setGuest_id(vdiSessionInfo.getGuest_id());
                                            task.setRetries("0");
                                            task.setRepeat(TaskRepeatPolicy.never);
                                            result = NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                            TaskController.getInstance().getSessionTasks().add(result.getMessage());
                                        } catch (SeldenorException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        } catch (JsonProcessingException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        }
                                    }
                                });

                                if (!vdiSessionInfo.getGuest_state().equals(GuestStatus.running)) {
                                    addMenuItem.setDisable(true);
                                }

                                addMenuItem = new MenuItem("Resume", IconManagement.getInstance().getGuestIcon("resume"));
                                addMenu.getItems().add(addMenuItem);

                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        try {
                                            TaskGuestAction task = new TaskGuestAction();
                                            task.setAction("resume");
                                            task.setGuest_id(vdiSessionInfo.getGuest_id());
                                            task.setRetries("0");
                                            task.setRepeat(TaskRepeatPolicy.never);
                                            result = NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                            TaskController.getInstance().getSessionTasks().add(result.getMessage());
                                        } catch (SeldenorException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        } catch (JsonProcessingException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        }
                                    }
                                });

                                // Resume is enabled only for a paused guest.
                                if (!vdiSessionInfo.getGuest_state().equals(GuestStatus.paused)) {
                                    addMenuItem.setDisable(true);
                                }

                                addMenuItem = new MenuItem("Suspend", IconManagement.getInstance().getGuestIcon("suspend"));
                                addMenu.getItems().add(addMenuItem);

                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        try {
                                            TaskGuestAction task = new TaskGuestAction();
                                            task.setAction("suspend");
                                            task.setGuest_id(vdiSessionInfo.getGuest_id());
                                            task.setRetries("0");
                                            task.setRepeat(TaskRepeatPolicy.never);
                                            result = NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                            TaskController.getInstance().getSessionTasks().add(result.getMessage());
                                        } catch (SeldenorException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        } catch (JsonProcessingException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        }
                                    }
                                });

                                if (!vdiSessionInfo.getGuest_state().equals(GuestStatus.running)) {
                                    addMenuItem.setDisable(true);
                                }

                                addMenuItem = new MenuItem("Force Shutdown", IconManagement.getInstance().getGuestIcon("stop"));
                                addMenu.getItems().add(addMenuItem);

                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        try {
                                            TaskGuestAction task = new TaskGuestAction();
                                            task.setAction("stop");
                                            task.setGuest_id(vdiSessionInfo.getGuest_id());
                                            task.setRetries("0");
                                            task.setRepeat(TaskRepeatPolicy.never);
                                            result = NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                            TaskController.getInstance().getSessionTasks().add(result.getMessage());
                                        } catch (SeldenorException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        } catch (JsonProcessingException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        }
                                    }
                                });

                                if (!vdiSessionInfo.getGuest_state().equals(GuestStatus.running)) {
                                    addMenuItem.setDisable(true);
                                }

                                addMenuItem = new MenuItem("Restore", IconManagement.getInstance().getGuestIcon("restore"));
                                addMenu.getItems().add(addMenuItem);

                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        try {
                                            TaskGuestAction task = new TaskGuestAction();
                                            task.setAction("restore");
                                            task.setGuest_id(vdiSessionInfo.getGuest_id());
                                            task.setRetries("0");
                                            task.setRepeat(TaskRepeatPolicy.never);
                                            result = NetClientPost.callUrlResult(ManagerServerList.getInstance().getConnectionUrl(), "tasks/create", mapper.writeValueAsString(task), typeRefResult);
                                            TaskController.getInstance().getSessionTasks().add(result.getMessage());
                                        } catch (SeldenorException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        } catch (JsonProcessingException ex) {
                                            log.error("Problem creating task", ex);
                                            AlertController.getInstance().showInfoDialog("Could not create task");
                                        }
                                    }
                                });

                                // Restore is enabled only for a suspended guest.
                                if (!vdiSessionInfo.getGuest_state().equals(GuestStatus.suspended)) {
                                    addMenuItem.setDisable(true);
                                }

                                addMenuItem = new MenuItem("Open Console", IconManagement.getInstance().getGuestIcon("open_console"));
                                addMenu.getItems().add(addMenuItem);

                                addMenuItem.setOnAction(new EventHandler() {
                                    @Override
                                    public void handle(Event t) {
                                        try {
                                            // The console handler reads the row's current item,
                                            // fetches full guest details from the manager, and
                                            // starts the external console viewer with host, port
                                            // and password.
                                            Guest guest = new Guest(getItem().getGuest_id());
                                            GuestInfo guestInfo = ((DataWarehouseQualavo) DataWarehouse.getInstance()).getGuestInfoFromManager(guest);
                                            String host = guestInfo.getCurrent_host_address();
                                            Long port = guestInfo.getCurrent_port();
                                            String pw = guestInfo.getPassword();
                                            // The viewer is picked from the os.name property: any
                                            // name containing "Windows", then any containing
                                            // "Mac", and otherwise every other system.
                                            if (System.getProperty("os.name").contains("Windows")) {
                                                String path = System.getProperty("appHome");
                                                path += File.separatorChar + "Spice\\spicy.exe";
                                                // On Windows the viewer path is appHome plus the
                                                // separator plus a fixed relative path, so the
                                                // appHome property must point at the install folder.
                                                Runtime.getRuntime().exec(new String[]{path, "-h", host, "-p", String.valueOf(port), "-w", pw});
                                            } else if (System.getProperty("os.name").contains("Mac")) {
                                                // On macOS the viewer is run from a fixed absolute
                                                // path.
                                                Runtime.getRuntime().exec(new String[]{"/Library/seldeNor/spice/bin/spicec", "-h", host, "-p", String.valueOf(port), "-w", pw});
                                            } else {
                                                // Elsewhere the bare command name is used, so the
                                                // viewer must be on the PATH.
                                                Runtime.getRuntime().exec(new String[]{"spicy", "-h", host, "-p", String.valueOf(port), "-w", pw});                                                
                                            }
                                        } catch (IOException ex) {
                                            log.error("Error Opening console", ex);
                                            AlertController.getInstance().showInfoDialog("Could not open console");
                                        } catch (SeldenorException ex) {
                                            log.error("Error Opening console", ex);
                                            AlertController.getInstance().showInfoDialog("Could not open console");                                            
                                        }
                                    }
                                });

                                // Open Console is enabled while the guest is running or paused and
                                // disabled in every other state.
                                if (!vdiSessionInfo.getGuest_state().equals(GuestStatus.running)
                                        && !vdiSessionInfo.getGuest_state().equals(GuestStatus.paused)) {
                                    addMenuItem.setDisable(true);
                                }
                                return addMenu;
                            }
                        };
                        return row;
                    }
                };

        return cellFactory;
    }

    /**
     * @return the terminalPolicyInfoLabels
     */
    public Map<String, Label> getTerminalPolicyInfoLabels() {
        // Returns the live map, so callers see and can change the same entries this controller
        // fills.
        return terminalPolicyInfoLabels;
    }

    /**
     * @return the desktopPolicyInfoLabels
     */
    public Map<String, Label> getDesktopPolicyInfoLabels() {
        return desktopPolicyInfoLabels;
    }

    /**
     * @return the terminalPolicyTerminalsTableView
     */
    public TableView<TerminalInfo> getTerminalPolicyTerminalsTableView() {
        return terminalPolicyTerminalsTableView;
    }

    /**
     * @return the desktopPolicySessionsTableView
     */
    public TableView<VdiSessionInfo> getDesktopPolicySessionsTableView() {
        return desktopPolicySessionsTableView;
    }
    @Override
    public void initAutoRefresh() {
        // The inherited auto-refresh setup runs first, so the storage, datacenter and task flags
        // used in the label binding below are set up before the VDI flag is added.
        super.initAutoRefresh();
        // Creating the property here with true makes sure autoRefreshVdi is not null when it is
        // bound on the next line.
        setAutoRefreshVdi(true);
        // JavaFX bidirectional binding first copies the check item's selected state into
        // autoRefreshVdi, and from then on each follows the other.
        autoRefreshVdi.bindBidirectional(checkAutoRefreshVdi.selectedProperty());
        vdiAutoRefreshDisabled.setImage(IconManagement.getInstance().getCommonVdiIcon("vdi_tree").getImage());
        // The VDI "disabled" image is shown only while VDI auto-refresh is off.
        vdiAutoRefreshDisabled.visibleProperty().bind(autoRefreshVdi.not());        
        // On every change of the flag: switching it on reloads the VDI tree at once, and the new
        // value is saved under "autoRefreshVDI" and flushed.
        autoRefreshVdi.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                // Only a change to true triggers a refresh; switching off reloads nothing.
                if (t1) {
                    refreshVdiTree();                    
                }                
                try {
                    // Failures while saving are logged without the exception and otherwise
                    // ignored, so the switch still takes effect for this session.
                    prefs.put("autoRefreshVDI", t1.toString());
                    prefs.flush();
                    storeAppPreferences();
                } catch (SeldenorException ex) {
                    log.error("Could not store refresh preferences");
                } catch (BackingStoreException ex) {
                    log.error("Could not store refresh preferences");
                }
            }
        });        
        // Drops any existing binding and rebinds so the label is shown when any of the four flags
        // is off; with storage, datacenter and tasks true and VDI false, the AND is false and the
        // label becomes visible.
        labelAutoRefresh.visibleProperty().unbind();
        labelAutoRefresh.visibleProperty().bind(
                autoRefreshStorage.and(autoRefreshDatacenter).and(autoRefreshVdi).and(autoRefreshTasks).not());
        // Restores the saved choice, true if none is saved; this runs after the listener is
        // attached, so a value that differs from the current one fires the listener, which
        // refreshes the tree on true and stores the value again.
        setAutoRefreshVdi(prefs.getBoolean("autoRefreshVDI", true));
    }
}

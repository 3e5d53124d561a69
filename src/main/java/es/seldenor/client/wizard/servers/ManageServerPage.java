/*
 * Lets the user keep a list of manager servers. A table shows the entries of the shared
 * ManagerServerList, selecting a row copies it into the name, host and port fields, and the accept
 * and remove buttons add or delete entries. Saving first validates the form; verifyServer then
 * opens a modal progress dialog and starts a worker thread that checks the server over plain HTTP
 * or, for HTTPS, checks its certificate and may run an install-certificate wizard. Workers hand
 * each UI change back to the FX thread with Platform.runLater, and the threadId field lets only
 * the latest worker report while its dialog is open.
 */
package es.seldenor.client.wizard.servers;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.net.ManageServerCertificates;
import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.util.ManagerServerList;
import es.sellenex.client.util.StringCaseInsensitiveComparator;
import es.sellenex.client.wizard.VerifyServerDialogFxmlData;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.data.SeldenorException;
import es.nologin.javafx.components.PTableColumn;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

public class ManageServerPage extends WizardPage {

    private TextField textFieldName;
    private TextField textFieldUrl;
    private TextField textFieldPort;
    private Button acceptButton;
    private Button removeButton;
    private TableView<ManagerServer> tableManager;
    private RadioButton httpButton;
    private RadioButton httpsButton;

    /**
     * Id of the verification thread whose results may still be shown; each worker compares it with
     * its own id before posting to the FX thread. verifyServer sets it just before starting a
     * worker and resets it to 0 once the dialog closes, and since Java thread ids are positive, a
     * worker that finishes after that updates nothing.
     */
    Long threadId = 0L;

    /**
     * The finish button is enabled from the start and cancel is hidden, so the page is left
     * through finish.
     */
    public ManageServerPage(WizardDialog dialog) {
        super(dialog, "Manager Servers");

        wizard.getFinishButton().setDisable(false);
        wizard.getCancelButton().setVisible(false);
    }

    @Override
    protected Parent getContent() {

        String fxmlFile = "/fxml/ManagerDialog.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));

        Parent root = new Group();
        try {
            root = loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        fxmlData = (WizardFxmlData) loader.getController();

        // Components
        this.textFieldName = ((ManageServerFxmlData) fxmlData).getTextFieldName();
        this.textFieldUrl = ((ManageServerFxmlData) fxmlData).getTextFieldUrl();
        this.textFieldPort = ((ManageServerFxmlData) fxmlData).getTextFieldPort();
        this.acceptButton = ((ManageServerFxmlData) fxmlData).getAcceptButton();
        this.removeButton = ((ManageServerFxmlData) fxmlData).getRemoveButton();
        this.tableManager = ((ManageServerFxmlData) fxmlData).getTableManager();
        this.httpButton = ((ManageServerFxmlData) fxmlData).getHttpButton();
        this.httpsButton = ((ManageServerFxmlData) fxmlData).getHttpsButton();

        // Configuring table
        PTableColumn<ManagerServer, String> nameCol = new PTableColumn<>("Name");
        nameCol.setCellValueFactory(new PropertyValueFactory<>("id"));
        // Preferred widths follow the table width: name gets a third, host and port each width /
        // 3.3, e.g. 330 px and 300 px for a 990 px table, before the constrained resize policy
        // adjusts them.
        nameCol.prefWidthProperty().bind(tableManager.widthProperty().divide(3));

        PTableColumn<ManagerServer, String> urlCol = new PTableColumn<>("Hostname / IP");
        urlCol.setCellValueFactory(new PropertyValueFactory<>("url"));
        urlCol.prefWidthProperty().bind(tableManager.widthProperty().divide(3.3));
        // The host column uses a cell factory that hides the scheme stored in the URL, so it shows
        // what the user typed.
        urlCol.setCellFactory(getCustomCellFactory1());

        PTableColumn<ManagerServer, Integer> portCol = new PTableColumn<>("Port");
        portCol.setCellValueFactory(new PropertyValueFactory<>("Port"));
        portCol.prefWidthProperty().bind(tableManager.widthProperty().divide(3.3));

        tableManager.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tableManager.getColumns().setAll(nameCol, urlCol, portCol);
        tableManager.getSortOrder().clear();
        tableManager.getSortOrder().add(nameCol);
        // The row factory makes selecting a row load that server into the form.
        tableManager.setRowFactory(getTableRowFactory());

        // Sorting is by name ascending with a case-insensitive comparator, so "alpha" comes before
        // "Beta" instead of after it.
        nameCol.setSortType(TableColumn.SortType.ASCENDING);
        nameCol.setComparator(new StringCaseInsensitiveComparator());

        // Loading data
        loadTable();

        // Events
        // Add
        acceptButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // The table is reloaded only when saving returns true; a rejected form leaves
                // table and fields as they were.
                if (saveManagerConnectionData()) {
                    loadTable();
                }
            }
        });

        // This key filter makes Enter on the focused button run the same save and reload as a
        // click.
        acceptButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {
                    if (saveManagerConnectionData()) {
                        loadTable();
                    }
                }
            }
        });

        // Remove
        removeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {

                // The confirmation and removal are deferred to the FX thread's queue with
                // runLater. With no row selected no dialog is shown; the table is reloaded whether
                // or not the user confirmed.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (tableManager.getSelectionModel().getSelectedItem() != null
                                    && AlertController.getInstance().confirmActionDialog("Delete selected server?")) {
                                ManagerServerList.getInstance().removeServer(tableManager.getSelectionModel().getSelectedItem());
                            }
                            loadTable();
                        } catch (SeldenorException ex) {
                            AlertController.getInstance().showInfoDialog("Could not delete");
                        }
                    }
                });
            }
        });

        // Enter on the remove button follows the same path as a click: selection check,
        // confirmation, removal, reload.
        removeButton.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                if (t.getCode().equals(KeyCode.ENTER)) {

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                if (tableManager.getSelectionModel().getSelectedItem() != null
                                        && AlertController.getInstance().confirmActionDialog("Delete selected server?")) {
                                    ManagerServerList.getInstance().removeServer(tableManager.getSelectionModel().getSelectedItem());
                                }
                                loadTable();
                            } catch (SeldenorException ex) {
                                AlertController.getInstance().showInfoDialog("Could not delete");
                            }
                        }
                    });
                }
            }
        });

        // Choosing a protocol overwrites the port with its default, 9000 for HTTP and 443 for
        // HTTPS; only a change to selected (new value true) does this.
        httpButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
                if (new_val) {
                    textFieldPort.setText("9000");
                }
            }
        });

        httpsButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val, Boolean new_val) {
                if (new_val) {
                    textFieldPort.setText("443");
                }
            }
        });

        // default selected
        httpsButton.setSelected(true);

        return root;
    }

    @Override
    public void nextLoadAction() {

        // Re-enables finish each time the wizard loads this page again.
        this.wizard.getFinishButton().setDisable(false);
    }

    /**
     * Loads manager server data
     *
     */
    private void loadTable() {

        // Clearing first means entries removed from the list disappear and existing ones are not
        // added twice; rows are then added in the iteration order of the list's map values.
        tableManager.getItems().clear();

        for (ManagerServer managerServer : ManagerServerList.getInstance().getServerList().values()) {
            tableManager.getItems().add(managerServer);
        }
    }

    /**
     * Connects to manager server and add data
     */
    private boolean saveManagerConnectionData() {

        // Checks run in order: host pattern, scheme prefix, port, name, then verifyServer. Each
        // failed check shows an info dialog and returns false, so the caller skips the reload.
        String url = textFieldUrl.getText();
        String port = textFieldPort.getText();
        String id = textFieldName.getText();

        ManagerServer server = new ManagerServer();

        /**
         * Validation for hostname input data
         */
        String validHostnameRegex = "^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*"
                + "([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$";

        String containsChar = "([a-zA-Z\\-]+)";
        Pattern patron;
        patron = Pattern.compile(containsChar);
        patron.matcher(url);

        if (!url.matches(validHostnameRegex)) {
            AlertController.getInstance().showInfoDialog("Invalid Hostname / IP");
            return false;
        }

        // URL Check
        if (!url.isEmpty()) {

            // The scheme comes from the radio buttons and is stored inside the URL;
            // loadSelectedServer and the host column strip it again, and the HTTPS branch of
            // verifyServer drops its 8 characters with substring(8).
            if (httpButton.isSelected()) {
                url = "http://" + url;
            } else {
                url = "https://" + url;
            }
            server.setUrl(url);
        } else {
            AlertController.getInstance().showInfoDialog("No Url Provided");
            return false;
        }

        // Port check
        if (!port.isEmpty()) {

            // A blank port is allowed and leaves the server's port unset; text that is not an int,
            // such as "80a", is rejected.
            int newPort;
            try {
                newPort = Integer.parseInt(port);
                server.setPort(newPort);
            } catch (NumberFormatException ex) {
                AlertController.getInstance().showInfoDialog("Invalid port");
                return false;
            }
        }

        // Name Check
        if (!id.isEmpty()) {
            // The name becomes the server id shown in the Name column.
            server.setId(id);
        } else {
            AlertController.getInstance().showInfoDialog("No Name Provided");
            return false;
        }

        try {
            // Blocks until the verification dialog is closed. Adding the server happens inside
            // that dialog, and failures there are shown in the dialog rather than thrown, so this
            // method then returns true and the table is reloaded.
            verifyServer(server, this.httpsButton.isSelected());
        } catch (SeldenorException ex) {
            log.error("Problem saving connection data" + ex);
            // verifyServer wraps every exception in a SeldenorException, so the wrapped cause is
            // inspected; an unknown host gets its own message prefix.
            if (ex.getCause() instanceof UnknownHostException) {
                AlertController.getInstance().showInfoDialog("Invalid Hostname / IP: " + ex.getCause().getMessage());
            } else {
                // The cause can be null when a SeldenorException has no cause, so this line assumes
                // one is always present.
                AlertController.getInstance().showInfoDialog(ex.getCause().getMessage());
            }
            return false;
        } catch (Exception ex) {
            log.error("Server not trust", ex);
            AlertController.getInstance().showInfoDialog(ex.getMessage());
        }
        return true;
    }

    /**
     * Loads selected server on the fxml form
     *
     * @param managerServer
     */
    private void loadSelectedServer(ManagerServer managerServer) {

        this.textFieldName.setText(managerServer.getId());
        this.textFieldUrl.setText(managerServer.getUrl().replace("https://", "").replace("http://", ""));
        // URLs starting with "https" select HTTPS and all others HTTP. Selecting a button fires
        // its listener, which overwrites the port with 9000 or 443, so the stored port has to be
        // written after this, as the next statement does.
        if (managerServer.getUrl().startsWith("https")) {
            httpsButton.setSelected(true);
        } else {
            httpButton.setSelected(true);
        }
        this.textFieldPort.setText(managerServer.getPort().toString());
    }

    /**
     * Shows a modal progress dialog while a worker thread checks the server, then saves it on the
     * FX thread. The call blocks until the user closes the dialog. Any failure while building the
     * dialog is wrapped in a SeldenorException.
     */
    public void verifyServer(final ManagerServer server, Boolean isSecure) throws SeldenorException {
        final Stage newStage = new Stage();
        try {
            String fxmlFile = "/fxml/VerifyServerDialog.fxml";
            // VDI logins use their own dialog layout and, below, skip the green progress colour.
            if (!LoginController.getInstance().isvdi()) {
                fxmlFile = "/fxml/VerifyServerDialog.fxml";
            } else {
                fxmlFile = "/fxml/vdi/VerifyServerDialog.fxml";
            }
            FXMLLoader loader = new FXMLLoader();

            loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
            loader.setLocation(getClass().getResource(fxmlFile));
            //loading FXMl file
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            final VerifyServerDialogFxmlData fxmlData = (VerifyServerDialogFxmlData) loader.getController();
            //showing modal data
            log.debug("Showing JFX scene");
            Scene scene = new Scene(rootNode);

            newStage.initModality(Modality.APPLICATION_MODAL);
            newStage.initOwner(wizard.getOwner());
            newStage.setTitle("Info");
            newStage.centerOnScreen();

            final ImageView imageView = fxmlData.getImageView();
            imageView.setImage(IconManagement.getInstance().getCommonIcon("warning").getImage());
            final Button btnAccept = fxmlData.getBtnAccept();
            final ProgressIndicator progressIndicator = fxmlData.getProgressIndicator();
            final TextArea textArea = fxmlData.getTxtMessage();

            // -1 makes the indicator indeterminate until a worker sets it to 1 on success or hides
            // it on failure.
            progressIndicator.setProgress(-1);
            if (!LoginController.getInstance().isvdi()) {
                progressIndicator.setStyle("-fx-progress-color: #94ba3a;");
            }
            textArea.setText("Checking manager connection");
            textArea.setEditable(false);

            // Closing the stage ends showAndWait at the bottom of this method; the button stays
            // hidden until a worker has posted a result.
            btnAccept.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    newStage.close();
                }
            });

            btnAccept.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent key) {
                    if (key.getCode().equals(KeyCode.ENTER)) {
                        newStage.close();
                    }
                }
            });

            btnAccept.setText("Accept");
            btnAccept.setVisible(false);
            //setting layout and stage data
            newStage.setScene(scene);

            if (!isSecure) {

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            NetClientGet.verifyManager(server.getUrl() + ":" + server.getPort(), "");
                            // Results are posted only while this thread is still the current one,
                            // that is, while the dialog it belongs to is open.
                            if (threadId.equals(this.getId())) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // addServer runs on the FX thread; a SeldenorException
                                            // from it turns the dialog into an error message with
                                            // the warning icon.
                                            ManagerServerList.getInstance().addServer(server);
                                            progressIndicator.setProgress(1);
                                            btnAccept.setVisible(true);
                                            textArea.setText("Server succesfully saved");
                                        } catch (SeldenorException ex) {
                                            progressIndicator.setVisible(false);
                                            imageView.setVisible(true);
                                            textArea.setText("Could not save server: \n\n" + ex.getMessage());
                                            btnAccept.setVisible(true);
                                        }
                                    }
                                });
                            }
                        } catch (SeldenorException ex) {
                            if (threadId.equals(this.getId())) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressIndicator.setVisible(false);
                                        imageView.setVisible(true);
                                        textArea.setText("Could not save server: \n\n" + ex.getMessage());
                                        btnAccept.setVisible(true);
                                    }
                                });
                            }
                        }
                    }
                };
                // threadId is set before start so that the worker's first comparison already sees
                // its own id.
                threadId = thread.getId();
                thread.start();
            } else {
                Thread thread = new Thread() {
                    @Override
                    public void run() {

                        try {
                            if (ManageServerCertificates.checkCert(server.getUrl().substring(8), server.getPort(), null)) {
                                if (threadId.equals(this.getId())) {
                                    Platform.runLater(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                ManagerServerList.getInstance().addServer(server);
                                                progressIndicator.setProgress(1);
                                                btnAccept.setVisible(true);
                                                textArea.setText("Server succesfully saved");
                                            } catch (SeldenorException ex) {
                                                progressIndicator.setVisible(false);
                                                imageView.setVisible(true);
                                                textArea.setText("Could not save server: \n\n" + ex.getMessage());
                                                btnAccept.setVisible(true);
                                            }
                                        }
                                    });
                                }
                            } else {
                                if (threadId.equals(this.getId())) {
                                    Platform.runLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            X509Certificate cert;
                                            try {
                                                // This runs on the FX thread because
                                                // showInstallCertificateWizard opens a stage and
                                                // blocks in showAndWait, after which data holds the
                                                // user's choice.
                                                cert = ManageServerCertificates.getCert(server.getUrl().substring(8), server.getPort(), null);
                                                InstallCertificateData data = new InstallCertificateData();
                                                data.setCertificate(cert);

                                                showInstallCertificateWizard(data);
                                                if (data.isInstalled()) {
                                                    // Only when the wizard marks the certificate
                                                    // installed is it saved, keyed by the full URL
                                                    // including scheme, and the server added; otherwise
                                                    // the dialog reports the certificate as not
                                                    // installed.
                                                    ManageServerCertificates.saveCert(server.getUrl(), null, cert);
                                                    ManagerServerList.getInstance().addServer(server);
                                                    textArea.setText("Server succesfully saved");
                                                    progressIndicator.setProgress(1);
                                                } else {
                                                    progressIndicator.setVisible(false);
                                                    imageView.setVisible(true);
                                                    textArea.setText("Server certificate not installed");
                                                }

                                                // Accept becomes visible whichever way the wizard
                                                // ended.
                                                btnAccept.setVisible(true);
                                            } catch (SeldenorException ex) {
                                                progressIndicator.setVisible(false);
                                                imageView.setVisible(true);
                                                textArea.setText("Could not save server: \n\n" + ex.getMessage());
                                                btnAccept.setVisible(true);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (SeldenorException ex) {

                            if (threadId.equals(this.getId())) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressIndicator.setVisible(false);
                                        imageView.setVisible(true);
                                        textArea.setText("Could not save server: \n\n" + ex.getMessage());
                                        btnAccept.setVisible(true);
                                    }
                                });
                            }
                        }
                    }
                };
                threadId = thread.getId();
                thread.start();
            }

            // Blocks the caller until the user closes the dialog; resetting threadId afterwards
            // keeps any worker still running from updating it.
            newStage.showAndWait();
            threadId = 0L;

        } catch (Exception ex) {
            // Every failure while building or showing the dialog, FXML load errors included, is
            // wrapped with the original as cause, which saveManagerConnectionData reads.
            throw new SeldenorException("Problem checking server connection", ex);
        }
    }

    /**
     * Opens the install-certificate wizard as a window-modal 800 x 600 stage over the wizard's
     * owner and returns only once it closes, so callers can read wizardData right after the call.
     */
    public void showInstallCertificateWizard(WizardData wizardData) {
        Stage stage = new Stage();
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(wizard.getOwner());
        stage.setTitle("Install Certificate Wizard");

        final Stage newStage = stage;

        //close with X
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent t) {
                newStage.close();
            }
        });

        ImageView icon;
        // VDI logins take the icon from the VDI icon set.
        if (!LoginController.getInstance().isvdi()) {
            icon = IconManagement.getInstance().getCommonIcon("manager");
        } else {
            icon = IconManagement.getInstance().getCommonVdiIcon("manager");
        }
        newStage.setScene(new Scene(new InstallCertificateWizard(newStage, icon, wizardData), 800, 600));

        newStage.showAndWait();
    }

    /**
     * Each row the table creates gets a listener on its selected state; when a row becomes
     * selected, the table's selected item is loaded into the form, and deselection does nothing.
     */
    private Callback<TableView<ManagerServer>, TableRow<ManagerServer>> getTableRowFactory() {
        return new Callback<TableView<ManagerServer>, TableRow<ManagerServer>>() {
            @Override
            public TableRow<ManagerServer> call(final TableView<ManagerServer> table) {

                final TableRow<ManagerServer> row = new TableRow<>();

                row.selectedProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        // row selected
                        if (newValue) {
                            loadSelectedServer(table.getSelectionModel().getSelectedItem());
                        }
                    }
                });
                return row;
            }
        };
    }

    private Callback<TableColumn<ManagerServer, String>, TableCell<ManagerServer, String>> getCustomCellFactory1() {
        return new Callback<TableColumn<ManagerServer, String>, TableCell<ManagerServer, String>>() {
            @Override
            public TableCell<ManagerServer, String> call(TableColumn<ManagerServer, String> param) {
                TableCell<ManagerServer, String> cell;
                cell = new TableCell<ManagerServer, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (!empty && item != null) {
                            setText(item.replace("https://", "").replace("http://", ""));
                        } else {
                            setText("");
                        }
                    }
                };
                return cell;
            }
        };
    }
}

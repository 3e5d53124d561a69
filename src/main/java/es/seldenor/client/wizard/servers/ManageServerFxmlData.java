/*
 * Holds the controls that an FXML load injects into the @FXML fields, matched by fx:id to the
 * field names: the name, URL and port text fields, the accept and remove buttons, the server table
 * and the HTTP and HTTPS radio buttons. Getters expose every control. Only the two radio buttons
 * also have setters, so those are the only ones that can be replaced after loading.
 */
package es.seldenor.client.wizard.servers;

import es.sellenex.client.wizard.WizardFxmlData;
import es.seldenor.client.beans.ManagerServer;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

public class ManageServerFxmlData extends WizardFxmlData {

    // <editor-fold defaultstate="collapsed" desc=" Data members ">
    @FXML
    private TextField textFieldName;
    @FXML
    private TextField textFieldUrl;
    @FXML
    private TextField textFieldPort;
    @FXML
    private Button acceptButton;
    @FXML
    private Button removeButton;
    /**
     * The table's rows are ManagerServer beans, the same type that ChangeServerPage lists in its
     * combo.
     */
    @FXML
    private TableView<ManagerServer> tableManager;
    @FXML
    private RadioButton httpButton;
    @FXML
    private RadioButton httpsButton;

    // </editor-fold>

    public TextField getTextFieldName() {
        return textFieldName;
    }

    public TextField getTextFieldUrl() {
        return textFieldUrl;
    }

    public TextField getTextFieldPort() {
        return textFieldPort;
    }

    public Button getAcceptButton() {
        return acceptButton;
    }

    public Button getRemoveButton() {
        return removeButton;
    }

    public TableView<ManagerServer> getTableManager() {
        return tableManager;
    }

    public RadioButton getHttpButton() {
        return httpButton;
    }

    public void setHttpButton(RadioButton httpButton) {
        this.httpButton = httpButton;
    }

    public RadioButton getHttpsButton() {
        return httpsButton;
    }

    public void setHttpsButton(RadioButton httpsButton) {
        this.httpsButton = httpsButton;
    }

}

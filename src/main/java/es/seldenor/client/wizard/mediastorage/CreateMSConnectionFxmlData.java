/*
 * Acts as the FXML controller for the media storage connection form. FXMLLoader injects the ip,
 * path, user name and password fields and an alert label through @FXML, and the getters hand them
 * to the page that validates them.
 */
package es.seldenor.client.wizard.mediastorage;

import es.sellenex.client.wizard.WizardFxmlData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class CreateMSConnectionFxmlData extends WizardFxmlData {

    @FXML
    private TextField ipField, pathField, userNameField;

    @FXML
    private PasswordField passwordField;

    /**
     * A single label shared by every field check to show the current error.
     */
    @FXML
    private Label alertLabel;

    public TextField getIpField() {
        return ipField;
    }

    public TextField getPathField() {
        return pathField;
    }

    public TextField getUserNameField() {
        return userNameField;
    }

    public PasswordField getPasswordField() {
        return passwordField;
    }

    public Label getAlertLabel() {
        return alertLabel;
    }

}

/*
 * Builds the connection step of the media storage wizard. It loads the connection form from FXML,
 * attaches listeners to its four fields, and copies each validated value into CreateMSData. Each
 * field has its own check, which writes the value to the wizard data or clears it there and then
 * shows or hides the shared alert label. The finish button is enabled only when the IP check, done
 * when its field loses focus, and the path, user name and password checks all pass. Editing or
 * focusing the IP field marks it invalid until focus leaves it again.
 */
package es.seldenor.client.wizard.mediastorage;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class CreateMSConnectionPage extends WizardPage {

    /**
     * Result of the last IP check. It is reset to false on every edit of the IP field and whenever
     * that field gains focus.
     */
    Boolean ipAddressCorrect = false;

    public CreateMSConnectionPage(WizardDialog dialog) {
        super(dialog, "Enter Connection Data");
        // None of the listeners in this page enable the next button; they act only on the finish
        // button.
        nextButton.setDisable(true);

    }

    @Override
    protected Parent getContent() {
        String fxmlFile = "/fxml/CreateMSConnection.fxml";

        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        Parent root = new Group();

        try {
            root = loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        fxmlData = loader.getController();

        // The listeners are attached after fxmlData is set because every check reads the fields
        // through fxmlData.
        addTextFieldListeners((CreateMSConnectionFxmlData) fxmlData);

        return root;
    }

    @Override
    public void nextLoadAction() {
        // Recomputes the finish button from the current field state.
        wizard.getFinishButton().setDisable(!checkAllFieldsFilled());
    }

    private Boolean checkAllFieldsFilled() {

        Boolean result = false;
        CreateMSConnectionFxmlData fields = (CreateMSConnectionFxmlData) fxmlData;
        // With && the checks run in the order path, user name, password and stop at the first
        // failure. That failure's message stays in the label, and the later fields are not copied
        // into the wizard data in this call. For example, an empty path leaves the user name and
        // password unwritten.
        if (ipAddressCorrect) {
            result = checkPathField() && checkUserNameField() && checkPasswordField();
        } else {
            result = false;
            fields.getAlertLabel().setText("Ip Address not valid");
            fields.getAlertLabel().setVisible(true);
        }

        return result;

    }

    private Boolean checkPasswordField() {
        CreateMSConnectionFxmlData fields = (CreateMSConnectionFxmlData) fxmlData;
        CreateMSData data = (CreateMSData) wizard.getWizardData();
        // An empty password clears the stored password to "" and is reported as not allowed.
        if (fields.getPasswordField().getText().isEmpty()) {
            data.setPassword("");
            fields.getAlertLabel().setText("Empty password not allowed");
            fields.getAlertLabel().setVisible(true);
            return false;
        } else {
            data.setPassword(fields.getPasswordField().getText());
        }
        // A passing check hides the shared label, even if the message it held came from another
        // field.
        fields.getAlertLabel().setVisible(false);
        return true;
    }
    /**
     * Adds listeners that validate the text fields and update the finish button
     *
     * @param fields
     */
    private void addTextFieldListeners(CreateMSConnectionFxmlData fields) {
        TextField ipAddress = fields.getIpField();
        TextField path = fields.getPathField();
        TextField userName = fields.getUserNameField();
        PasswordField passwordField = fields.getPasswordField();
        fields.getAlertLabel();

        passwordField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                // The field's own check runs first, so its value is stored in the wizard data even
                // when the full check below then stops at an invalid IP address.
                if (checkPasswordField()) {
                    wizard.getFinishButton().setDisable(!checkAllFieldsFilled());
                } else {
                    wizard.getFinishButton().setDisable(!checkAllFieldsFilled());
                }
            }

        });
        userName.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                if (checkUserNameField()) {
                    wizard.getFinishButton().setDisable(!checkAllFieldsFilled());
                } else {
                    wizard.getFinishButton().setDisable(!checkAllFieldsFilled());
                }
            }

        });

        path.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                if (checkPathField()) {
                    wizard.getFinishButton().setDisable(!checkAllFieldsFilled());
                } else {
                    wizard.getFinishButton().setDisable(!checkAllFieldsFilled());
                }
            }
        });

        ipAddress.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                // Any edit invalidates the address and disables finish; validation waits until the
                // field loses focus.
                ipAddressCorrect = false;
                wizard.getFinishButton().setDisable(true);
            }
        });

        ipAddress.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                // Validates the address when focus is lost. On focus gain the address is treated
                // as invalid until focus leaves again.
                if (!newValue) {
                    ipAddressCorrect = checkIpAddressField();
                    wizard.getFinishButton().setDisable(!checkAllFieldsFilled());
                } else {
                    ipAddressCorrect = false;
                    wizard.getFinishButton().setDisable(true);
                }
            }
        });

    }

    private Boolean checkIpAddressField() {
        CreateMSConnectionFxmlData fields = (CreateMSConnectionFxmlData) fxmlData;
        CreateMSData data = (CreateMSData) wizard.getWizardData();
        if (fields.getIpField().getText().isEmpty()) {
            // On failure the stored address is set to null rather than to an empty value.
            data.setIpAddress(null);
            fields.getAlertLabel().setText("Ip Address not valid");
            fields.getAlertLabel().setVisible(true);
            return false;
        } else {
            try {
                // getByName accepts an IP literal and also a host name, which is resolved by a
                // name lookup. A name that cannot be resolved counts as invalid.
                InetAddress ip = InetAddress.getByName(fields.getIpField().getText());
                data.setIpAddress(ip);
            } catch (UnknownHostException ex) {
                data.setIpAddress(null);
                fields.getAlertLabel().setText("Ip Address not valid");
                fields.getAlertLabel().setVisible(true);
                return false;
            }
        }
        fields.getAlertLabel().setVisible(false);
        return true;
    }

    private boolean checkPathField() {
        CreateMSConnectionFxmlData fields = (CreateMSConnectionFxmlData) fxmlData;
        CreateMSData data = (CreateMSData) wizard.getWizardData();
        // The path must be non-empty and start with "/". For example, "data/x" is rejected and
        // "/data/x" is stored.
        if (fields.getPathField().getText().isEmpty()) {
            data.setPath("");
            fields.getAlertLabel().setText("Empty path not allowed");
            fields.getAlertLabel().setVisible(true);
            return false;
        } else if (!fields.getPathField().getText().startsWith("/")) {
            data.setPath("");
            fields.getAlertLabel().setText("Path must starts with '/'");
            fields.getAlertLabel().setVisible(true);
            return false;
        } else {
            data.setPath(fields.getPathField().getText());
        }
        fields.getAlertLabel().setVisible(false);
        return true;
    }

    private boolean checkUserNameField() {
        CreateMSConnectionFxmlData fields = (CreateMSConnectionFxmlData) fxmlData;
        CreateMSData data = (CreateMSData) wizard.getWizardData();
        // An empty user name clears the stored value to "" and asks the user to enter one.
        if (fields.getUserNameField().getText().isEmpty()) {
            data.setUserName("");
            fields.getAlertLabel().setText("Enter Username");
            fields.getAlertLabel().setVisible(true);
            return false;
        } else {
            data.setUserName(fields.getUserNameField().getText());
        }
        fields.getAlertLabel().setVisible(false);
        return true;
    }

}

/*
 * Shows modal message dialogs built from a ConfirmDialog FXML, choosing the plain or vdi variant
 * by LoginController's isvdi flag. getInstance returns one shared controller, and init gives it
 * the window that will own every dialog it opens. showInfoDialog shows a message with a single Ok
 * button; confirmActionDialog offers Accept and Cancel and reports which one was chosen. Both
 * block in showAndWait until the dialog closes. The button handlers record the choice in the
 * shared confirm field, which confirmActionDialog reads after the wait.
 */
package es.sellenex.client.controller;

import es.sellenex.client.util.IconManagement;
import es.sellenex.client.wizard.ConfirmDialogFxmlData;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class loads the fxml file for any alert message that is shown to the user.
 * Is in this class where the alert messages pops on the screen. 
 *
 */
public class AlertController {

    /**
     * Owner of every dialog; it stays null until init is called, and dialogs opened before that
     * have no owner window.
     */
    Stage stage = null;
    private static AlertController instance = null;
    private static final Logger LOG = LoggerFactory.getLogger(AlertController.class);
    /**
     * Written by the button handlers of the open dialog and read by confirmActionDialog once
     * showAndWait returns.
     */
    Boolean confirm = false;
    Boolean isValid = false;

    protected AlertController() {
    }

    public static AlertController getInstance() {
        if (instance == null) {
            instance = new AlertController();
        }
        return instance;
    }

    public void init(Stage stage) {
        this.stage = stage;
    }

    public void showInfoDialog(String message) {
        try {
            Stage newStage = new Stage();
            String fxmlFile = "";
            // The dialog layout follows the isvdi() flag, so both FXML variants must provide the
            // same controls for ConfirmDialogFxmlData; before the login window exists (the start's
            // environment check) the plain dialog is shown.
            if (LoginController.getInstance() == null || !LoginController.getInstance().isvdi()) {
                fxmlFile = "/fxml/ConfirmDialog.fxml";
            } else {
                fxmlFile = "/fxml/vdi/ConfirmDialog.fxml";
            }
            FXMLLoader loader = new FXMLLoader();
            // Texts referenced in the FXML are resolved from the seldenor bundle for the default
            // locale.
            loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
            loader.setLocation(getClass().getResource(fxmlFile));
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            // The cast requires the chosen FXML to name ConfirmDialogFxmlData as its controller.
            ConfirmDialogFxmlData fxmlData = ((ConfirmDialogFxmlData) loader.getController());

            LOG.debug("Showing JFX scene");

            Scene scene = new Scene(rootNode);
            newStage.initModality(Modality.APPLICATION_MODAL);
            // With APPLICATION_MODAL the user cannot use the application's other windows until
            // this dialog closes; modality and owner must be set before the stage is shown.
            newStage.initOwner(stage);
            newStage.setTitle("Info");
            newStage.centerOnScreen();
            final Button btnAccept = fxmlData.getBtnAccept();
            final Button btnCancel = fxmlData.getBtnCancel();
            TextArea textArea = fxmlData.getTxtMessage();
            textArea.setText(message);
            textArea.setEditable(false);

            fxmlData.getImageWarning().setImage(IconManagement.getInstance().getCommonIcon("info").getImage());
            // Info dialogs need only one button, so Cancel is hidden, although its handlers are
            // still attached below.
            btnCancel.setVisible(false);
            btnCancel.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    confirm = false;
                    newStage.close();

                }
            });

            // The key filter makes Enter close the dialog while this button has focus, in addition
            // to a mouse click.
            btnCancel.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    if (t.getCode().equals(KeyCode.ENTER)) {
                        confirm = false;
                        newStage.close();
                    }
                }
            });
            btnCancel.setText("Cancel");

            btnAccept.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    newStage.close();

                }
            });
            btnAccept.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    if (t.getCode().equals(KeyCode.ENTER)) {
                        newStage.close();
                    }
                }
            });
            // Button texts set here replace whatever labels the FXML gives them.
            btnAccept.setText("Ok");

            newStage.setScene(scene);
            // showAndWait runs a nested event loop and returns only when a handler or the window's
            // own close ends the dialog, so the caller resumes after the message is dismissed.
            newStage.showAndWait();
        } catch (IOException ex) {
            // If the FXML cannot be read, the failure is only logged, no dialog appears and the
            // caller is not told.
            LOG.error("Problem showing info dialog", ex);
        }
    }

    /**
     * Returns true only when Accept is clicked or Enter is pressed on it; Cancel, closing the
     * window and a failed FXML load all give false.
     */
    public boolean confirmActionDialog(String message) {
        // A dialog closed without choosing counts as not confirmed
        confirm = false;
        try {
            Stage newStage = new Stage();
            String fxmlFile = "";
            // There is no null check here, unlike in showInfoDialog, so
            // LoginController.getInstance() must already return an instance when this is called.
            if (!LoginController.getInstance().isvdi()) {
                fxmlFile = "/fxml/ConfirmDialog.fxml";
            } else {
                fxmlFile = "/fxml/vdi/ConfirmDialog.fxml";
            }
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
            loader.setLocation(getClass().getResource(fxmlFile));
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
            ConfirmDialogFxmlData fxmlData = ((ConfirmDialogFxmlData) loader.getController());

            LOG.debug("Showing JFX scene");

            Scene scene = new Scene(rootNode);
            // Unlike the info dialog, this scene also loads /styles/styles.css.
            scene.getStylesheets().add("/styles/styles.css");
            newStage.initModality(Modality.APPLICATION_MODAL);
            newStage.initOwner(stage);
            newStage.setTitle("Confirm");
            newStage.centerOnScreen();
            final Button btnAccept = fxmlData.getBtnAccept();
            final Button btnCancel = fxmlData.getBtnCancel();
            TextArea textArea = fxmlData.getTxtMessage();
            textArea.setText(message);
            textArea.setEditable(false);

            fxmlData.getImageWarning().setImage(IconManagement.getInstance().getCommonIcon("warning").getImage());
            btnCancel.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    confirm = false;
                    newStage.close();

                }
            });

            btnCancel.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    if (t.getCode().equals(KeyCode.ENTER)) {
                        confirm = false;
                        newStage.close();
                    }
                }
            });
            btnCancel.setText("Cancel");

            btnAccept.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Example: a click on Accept sets confirm to true and closes the stage;
                    // showAndWait then returns and the method returns true.
                    confirm = true;
                    newStage.close();

                }
            });
            btnAccept.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    if (t.getCode().equals(KeyCode.ENTER)) {
                        confirm = true;
                        newStage.close();
                    }
                }
            });
            btnAccept.setText("Accept");

            newStage.setScene(scene);
            newStage.showAndWait();
        } catch (IOException ex) {
            LOG.error("Problem showing confirm dialog", ex);
        }
        return confirm;
    }
}

/*
 * Starts the JavaFX client and opens its login window with the plain (non-vdi) layout, icon and
 * stylesheet. start checks that the appHome, configDir and logDir system properties are all set.
 * If they are, loadFxmlLogin builds a login stage from /fxml/Login.fxml and gives that stage and
 * this application to the LoginControllerSeldenor; otherwise an info dialog explains the problem
 * and the platform exits. Closing the login window ends the application.
 */
package es.sellenex.client;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.util.Constants;
import es.sellenex.client.util.I18n;
import es.seldenor.client.controller.LoginControllerSeldenor;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main application class. It contains the methods load the login screen where
 * the user will access the application.
 *
 */
public class MainSeldenor extends Application {

    private static final Logger LOG = LoggerFactory.getLogger(MainSeldenor.class);

    String checkUser;
    String checkPw;
    String checkCombo;

    public static void main(String[] args) throws Exception {
        // launch starts the JavaFX runtime, creates an instance of this class and calls start on
        // the JavaFX application thread.
        launch(args);
    }


    @Override
    public void start(Stage stage) throws Exception {
        if (System.getProperty("appHome") != null
                && System.getProperty("configDir") != null
                && System.getProperty("logDir") != null) {
            // The login stage is built before I18n.getBundle() runs, so the login screen takes its
            // text from the "seldenor" bundle that loadFxmlLogin loads itself.
            loadFxmlLogin(stage);
            // Initialise translation bundles
            I18n.getBundle();
        }
        else {
            // The dialog blocks in showAndWait, so Platform.exit runs only after the user has
            // closed the message.
            AlertController.getInstance().showInfoDialog("Environment not properly set.\n\n");
            Platform.exit();
        }
    }

    /**
     * Load the first screen of the application, the login screen.
     *
     * @param primaryStage
     * @throws IOException
     */
    public void loadFxmlLogin(Stage primaryStage) throws IOException {
        // The login screen gets its own stage; the primary stage passed in is only used as its
        // owner and is never shown.
        Stage newStage = new Stage();
        String fxmlFile = "/fxml/Login.fxml";
        LOG.debug("Loading FXML for login view from: {}", fxmlFile);
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor",Locale.getDefault()));
        // Setting the location lets relative references in the FXML resolve, even though loading
        // reads from the stream on the next line.
        loader.setLocation(getClass().getResource(fxmlFile));
        Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        // The FXML must name LoginControllerSeldenor as its controller, or this cast throws a
        // ClassCastException.
        LoginControllerSeldenor loginController = ((LoginControllerSeldenor)loader.getController());
        loginController.setStage(newStage);
        loginController.setApp(this);

        LOG.debug("Showing JFX scene");

        Scene scene = new Scene(rootNode);

        // A Label with id labelVersion must exist in the FXML; it shows Constants.appVersion
        // prefixed with v, so 3.0 appears as v3.0.
        Label labelVersion = (Label)scene.lookup("#labelVersion");
        labelVersion.setText("v"+Constants.appVersion);

        newStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/images/logo.png")));
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                Platform.exit();
            }
        });

        // Modality, owner and style can only be set before the stage is first shown, which is why
        // all of them precede show.
        newStage.initModality(Modality.APPLICATION_MODAL);
        newStage.initOwner(primaryStage);
        newStage.setTitle("seldeNor Client - Login");
        newStage.setScene(scene);
        newStage.setResizable(false);
        newStage.initStyle(StageStyle.TRANSPARENT);
        newStage.show();

        rootNode.getStylesheets().add("/styles/login.css");
    }
}

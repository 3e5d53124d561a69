/*
 * Collects the execution date, expiration date and repeat policy for the task held in the shared
 * CreateSchedTaskData, and controls the wizard's Finish button from them. Every edit to a text
 * field or to the combo is written straight into that task, and then checkData runs, so the
 * message label and Finish button follow the latest input. nextLoadAction opens a modal
 * GetSchedTaskDataWizard over the same wizard data. That sub-wizard's finish sets the
 * task-data-filled flag and its cancel clears it, and checkData runs again once its window closes.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.tasks.TaskCreate;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.enumType.TaskRepeatPolicy;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class CreateSchedTaskProgramPage extends WizardPage {

    /**
     * Taken from the FXML controller in getContent; checkData writes its guidance text here.
     */
    private Label lblMessage;
    /**
     * Combo injected from the FXML, filled in getContent with the repeat policies.
     */
    private ComboBox comboBox;
    private TextField textFieldWhen;
    private TextField textFieldExpiration;

    public CreateSchedTaskProgramPage(WizardDialog wizard) {
        super(wizard, "Program Task");
    }

    /**
     * Execution and expiration dates are typed as text and sent as they are; the repeat policy
     * combo and the message label come from the FXML. Each change is stored in the task and checked
     * again. Runs from the WizardPage constructor, so the fields above have no initializers.
     */
    @Override
    protected Parent getContent() {
        // The file is loaded from a class-path stream, with the "seldenor" bundle for the current
        // locale resolving its text keys.
        String fxmlFile = "/fxml/SchedTaskProgram.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(this.getClass().getResource(fxmlFile));
        // If loading throws an IOException, the error is logged and this empty Group is kept as
        // the content.
        Parent content = new Group();
        try {
            content = (Parent) loader.load(this.getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The controller is cast to SchedTaskProgramFxmlData, and its label and combo are kept for
        // the listeners and for checkData.
        fxmlData = (WizardFxmlData) loader.getController();
        lblMessage = ((SchedTaskProgramFxmlData) fxmlData).getLblMessage();
        comboBox = ((SchedTaskProgramFxmlData) fxmlData).getComboBox();

        // Offers every TaskRepeatPolicy constant; until one is picked, the task's repeat value is
        // left as it was.
        comboBox.setItems(FXCollections.observableArrayList(TaskRepeatPolicy.values()));
        comboBox.valueProperty().addListener(new ChangeListener<TaskRepeatPolicy>() {
            @Override
            public void changed(ObservableValue ov, TaskRepeatPolicy t, TaskRepeatPolicy t1) {
                ((CreateSchedTaskData) wizard.getWizardData()).getTask().setRepeat(t1);
                checkData();
            }
        });

        // The raw text is copied to the task on every change, without parsing; clearing the field
        // stores an empty string, which checkData reports as missing.
        textFieldWhen = new TextField();
        textFieldWhen.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue ov, String t, String t1) {
                ((CreateSchedTaskData) wizard.getWizardData()).getTask().setWhen(t1);
                checkData();
            }
        });
        textFieldExpiration = new TextField();
        textFieldExpiration.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue ov, String t, String t1) {
                ((CreateSchedTaskData) wizard.getWizardData()).getTask().setExpiration(t1);
                checkData();
            }
        });

        // The two labelled fields sit above the loaded FXML content, 5 pixels apart.
        return new VBox(5, new Label("Execution date"), textFieldWhen,
                new Label("Expiration date"), textFieldExpiration, content);
    }

    /**
     * The sub-wizard shares this wizard's CreateSchedTaskData, so the fields and filled flag it
     * sets are seen here. showAndWait blocks until its stage closes, and only then does checkData
     * run. For example, cancelling there sets the flag to false, so Finish ends up disabled.
     */
    @Override
    public void nextLoadAction() {
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(wizard.getOwner());
        newStage.setTitle("Manager management");
        newStage.centerOnScreen();
        // Closing the window ends the showAndWait call below.
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent e) {
                newStage.close();
            }
        });

        newStage.setScene(new Scene(new GetSchedTaskDataWizard(newStage, IconManagement.getInstance().getCommonIcon("logo"), wizard.getWizardData()), 800, 600));
        newStage.showAndWait();

        checkData();

    }

    /**
     * Checks in a fixed order (filled flag, execution date, expiration date, repeat policy) and
     * shows only the first gap found. Finish is enabled only when all pass. Example: flag true,
     * execution date "x", expiration "" gives "Introduce expiration date" with Finish disabled.
     */
    private void checkData() {
        // Compruebo los datos comunes a cualquier servicio
        CreateSchedTaskData data = (CreateSchedTaskData) wizard.getWizardData();
        TaskCreate task = data.getTask();
        if (data.getTaskDataFilled()) {
            if (task.getWhen().isEmpty()) {
                lblMessage.setText("Introduce execution date");
                wizard.getFinishButton().setDisable(true);
            } else if (task.getExpiration().isEmpty()) {
                lblMessage.setText("Introduce expiration date");
                wizard.getFinishButton().setDisable(true);
            } else if (task.getRepeat() == null) {
                lblMessage.setText("Introduce repeat policy");
                wizard.getFinishButton().setDisable(true);
            } else {
                lblMessage.setText("");
                wizard.getFinishButton().setDisable(false);
            }
        } else {
            lblMessage.setText("Task data must be provided");
            wizard.getFinishButton().setDisable(true);
        }
    }

}

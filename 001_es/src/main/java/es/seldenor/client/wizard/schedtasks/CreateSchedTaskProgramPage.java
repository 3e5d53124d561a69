package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.tasks.TaskCreate;
import es.sellenex.client.util.IconManagement;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;

import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class CreateSchedTaskProgramPage extends WizardPage {

    private Label lblMessage;
    private ComboBox comboBox;

    public CreateSchedTaskProgramPage(WizardDialog wizard) {
        super(wizard, "Program Task");
    }

    @Override
    protected Parent getContent() {

        return null;
    }

    /**
     * Opens the nested data wizard as a window-modal stage over the owner, sharing this wizard's
     * data, and blocks until it closes.
     */
    @Override
    public void nextLoadAction() {
        Stage newStage = new Stage();
        newStage.initModality(Modality.WINDOW_MODAL);
        newStage.initOwner(wizard.getOwner());
        newStage.setTitle("Manager management");
        newStage.centerOnScreen();
        // Closing the window only closes the stage; cancel in the nested wizard is not called from
        // here.
        newStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent e) {
                newStage.close();
            }
        });

        newStage.setScene(new Scene(new GetSchedTaskDataWizard(newStage, IconManagement.getInstance().getCommonIcon("logo"), wizard.getWizardData()), 800, 600));
        // showAndWait blocks, so checkData below always sees the data as left by the nested
        // wizard.
        newStage.showAndWait();

        checkData();

    }

    /**
     * Enables Finish only when task data was filled and when, repeat and expiration are all set,
     * checked in that order so the first missing one is reported.
     */
    private void checkData() {
        // Compruebo los datos comunes a cualquier servicio
        CreateSchedTaskData data = (CreateSchedTaskData) wizard.getWizardData();
        TaskCreate task = data.getTask();
        if (data.getTaskDataFilled()) {
            // A null when or expiration throws here instead of showing a message; only repeat is
            // checked against null.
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

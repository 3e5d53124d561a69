/*
 * Lets the user pick the action for a TaskGuestAction from a fixed list of six names. The choice
 * is written into the shared task and enables Finish.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.tasks.TaskCreate;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.tasks.guest.TaskGuestAction;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;

public class GetSchedTaskDataGuestActionPage extends WizardPage {

    /**
     * Action names offered in the combo, set in getContent.
     */
    private ObservableList list;

    public GetSchedTaskDataGuestActionPage(WizardDialog wizard) {
        super(wizard, "Select Action");
    }

    @Override
    protected Parent getContent() {
        Group root = new Group();
        // Create ComboBox
        list = FXCollections.observableArrayList("start", "stop", "pause", "resume", "suspend", "restore");

        final ComboBox comboBox = new ComboBox(list);
        comboBox.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue ov, String t, String t1) {
                // The cast relies on GetSchedTaskDataWizard adding this page only when the task is
                // a TaskGuestAction.
                TaskCreate task = ((CreateSchedTaskData) wizard.getWizardData()).getTask();
                ((TaskGuestAction) task).setAction(t1);
                wizard.getFinishButton().setDisable(false);
            }
        });

        return comboBox;
    }

    /**
     * No extra work is needed when moving past this page.
     */
    @Override
    public void nextLoadAction() {

    }

}

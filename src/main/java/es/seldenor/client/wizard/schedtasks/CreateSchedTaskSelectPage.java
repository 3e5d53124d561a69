/*
 * First page of the scheduled-task wizard: a combo of schedulable task types, holding one new
 * TaskGuestAction. The chosen object becomes the task in the shared CreateSchedTaskData. Choosing
 * an entry disables Finish and enables Next, so the user has to move on to the programming page,
 * and nextLoadAction disables Next again. A string converter gives each entry a readable name.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.tasks.SchedTaskBase;
import es.sellenex.client.tasks.TaskCreate;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.tasks.guest.TaskGuestAction;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.util.StringConverter;

public class CreateSchedTaskSelectPage extends WizardPage {

    /**
     * Converter for the combo's text, built in getContent.
     */
    private StringConverter<TaskCreate> sc;

    public CreateSchedTaskSelectPage(WizardDialog wizard) {
        super(wizard, "Select Task");
    }

    @Override
    protected Parent getContent() {
        Group root = new Group();
        // Create ComboBox
        ObservableList list = FXCollections.observableArrayList(new TaskGuestAction());

        // The selected instance itself is stored, so later pages edit that same object.
        final ComboBox comboBox = new ComboBox(list);
        comboBox.valueProperty().addListener(new ChangeListener<TaskCreate>() {
            @Override
            public void changed(ObservableValue ov, TaskCreate t, TaskCreate t1) {
                ((CreateSchedTaskData) wizard.getWizardData()).setTask(t1);
                // Finish stays off until the programming page's checks pass; Next lets the user
                // reach that page.
                wizard.getFinishButton().setDisable(true);
                wizard.getNextButton().setDisable(false);
            }
        });
      // Define rendering of the list of values in ComboBox drop down. 
        // Define converter for displayed text.
        sc = new StringConverter<TaskCreate>() {
            // TaskGuestAction gets a fixed label. Any other type shows its simple class name, and
            // no selection (null) shows empty text.
            @Override
            public String toString(TaskCreate t) {
                if (t instanceof TaskGuestAction) {
                    return "Program Guest Action";
                } else {
                    return t == null ? "" : t.getClass().getSimpleName();
                }
            }

            // The combo is not made editable, so typed text is never converted back; null is
            // returned.
            @Override
            public TaskCreate fromString(String string) {
                return null;
            }
        };

        // Define rendering of selected value shown in ComboBox.
        comboBox.setConverter(sc);
        return comboBox;
    }

    /**
     * Loads ShowTaskBase.fxml and sets the page's fxmlData to its controller. It then sets the
     * task description as the center of the BorderPane that is the root AnchorPane's first child.
     * loadTaskDescription returns null, so that center is left empty.
     */
    private Parent loadFxmlFile(SchedTaskBase task) {
        String fxmlFile = "";
        fxmlFile = "/fxml/ShowTaskBase.fxml";

        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(this.getClass().getResource(fxmlFile));
        Parent rootNode = null;
        try {
            rootNode = loader.load(this.getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        fxmlData = (WizardFxmlData) loader.getController();

        // Cargo la descripcion de la tarea
        ((BorderPane) ((AnchorPane) rootNode).getChildren().get(0)).setCenter(loadTaskDescription(task));

        return rootNode;
    }

    private Parent loadTaskDescription(SchedTaskBase task) {
        return null;
    }

    /**
     * Disables Next once the page moves on.
     */
    @Override
    public void nextLoadAction() {
        wizard.getNextButton().setDisable(true);
    }
}

/*
 * Lists the guests known to DataCenterTree in a combo, shown by id. Selecting one writes that
 * guest's id into the shared task if the task is a guest delete, clone or action task; other task
 * types are left untouched. GetSchedTaskDataWizard uses this as the first page for those three
 * types.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.tasks.SchedTaskBase;
import es.sellenex.client.tasks.TaskCreate;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.data.DataCenterTree;
import es.seldenor.client.tasks.guest.TaskCloneGuest;
import es.seldenor.client.tasks.guest.TaskDeleteGuest;
import es.seldenor.client.tasks.guest.TaskGuestAction;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.util.StringConverter;

public class GetSchedTaskDataSelectGuestPage extends WizardPage {

    public GetSchedTaskDataSelectGuestPage(WizardDialog wizard) {
        super(wizard, "Select Guest");
    }

    @Override
    protected Parent getContent() {
        Group root = new Group();

        // Create ComboBox with the known guests
        final ComboBox comboBox = new ComboBox();
        // Guests follow the iteration order of the map's values; an empty map leaves the combo
        // empty and no guest id is set.
        for (Guest guest : DataCenterTree.getInstance().getGuestObjects().values()) {
            comboBox.getItems().add(guest);
        }
        comboBox.valueProperty().addListener(new ChangeListener<Guest>() {
            @Override
            public void changed(ObservableValue ov, Guest t, Guest t1) {
                TaskCreate task = ((CreateSchedTaskData) wizard.getWizardData()).getTask();
                // Each task class has its own setGuest_id, so the task is cast per type.
                if (task instanceof TaskDeleteGuest) {
                    ((TaskDeleteGuest) task).setGuest_id(t1.getId());
                } else if (task instanceof TaskCloneGuest) {
                    ((TaskCloneGuest) task).setGuest_id(t1.getId());
                } else if (task instanceof TaskGuestAction) {
                    ((TaskGuestAction) task).setGuest_id(t1.getId());
                }
            }
        });

        // Define converter for displayed text.
        StringConverter<Guest> sc = new StringConverter<Guest>() {
            @Override
            public String toString(Guest t) {
                // Guests are shown by id; no selection shows empty text.
                return t == null ? "" : t.getId();
            }

            @Override
            public Guest fromString(String string) {
                // The combo is not editable, so no text is converted back.
                return null;
            }
        };

        // Define rendering of selected value shown in ComboBox.
        comboBox.setConverter(sc);
        return comboBox;
    }

    /**
     * Loads ShowTaskBase.fxml, sets fxmlData to its controller and places the description in the
     * center of the first child's BorderPane. loadTaskDescription returns null, so that center is
     * left empty.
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
     * No extra work is needed when moving past this page.
     */
    @Override
    public void nextLoadAction() {

    }

}

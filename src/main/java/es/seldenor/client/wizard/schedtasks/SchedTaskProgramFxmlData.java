/*
 * FXML controller for SchedTaskProgram.fxml: it injects the message label and the repeat-policy
 * combo, which CreateSchedTaskProgramPage reads through the getters.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.wizard.WizardFxmlData;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

/**
 * Datos de SchedTaskProgramFxmlData necesarios para el wizard
 */
public class SchedTaskProgramFxmlData extends WizardFxmlData {

    @FXML
    private Label lblMessage;
    @FXML
    private ComboBox comboBox;

    /*
     * Getters methods
     */
    public Label getLblMessage() {
        return lblMessage;
    }

    public ComboBox getComboBox() {
        return comboBox;
    }

}

/*
 * FXML controller that exposes the labels and text area of a scheduled-task detail view.
 * FXMLLoader injects the @FXML fields by fx:id, and callers fill them through the getters.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.wizard.WizardFxmlData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class ShowSchedTaskFxmlData extends WizardFxmlData {

    /**
     * Each field stays null until FXMLLoader loads a file with a matching fx:id. If the file lacks
     * that id, the getter returns null.
     */
    @FXML
    private Label labelTaskId;
    @FXML
    private Label labelState;
    @FXML
    private Label labelExecution;
    @FXML
    private Label labelResult;
    @FXML
    private Label labelId;
    @FXML
    private Label labelAction;
    @FXML
    private Label labelRetries;
    @FXML
    private Label labelCurrentTry;

    /**
     * The result message is shown in a text area rather than a label.
     */
    @FXML
    private TextArea resultMessageTextArea;

    /**
     * @return the labelTaskId
     */
    public Label getLabelTaskId() {
        return labelTaskId;
    }

    /**
     * @return the labelState
     */
    public Label getLabelState() {
        return labelState;
    }

    /**
     * @return the labelExecution
     */
    public Label getLabelExecution() {
        return labelExecution;
    }

    /**
     * @return the labelResult
     */
    public Label getLabelResult() {
        return labelResult;
    }

    /**
     * @return the labelId
     */
    public Label getLabelId() {
        return labelId;
    }

    /**
     * @return the labelAction
     */
    public Label getLabelAction() {
        return labelAction;
    }

    /**
     * @return the labelRetries
     */
    public Label getLabelRetries() {
        return labelRetries;
    }

    /**
     * @return the labelCurrentTry
     */
    public Label getLabelCurrentTry() {
        return labelCurrentTry;
    }

    /**
     * @return the resultMessageTextArea
     */
    public TextArea getResultMessageTextArea() {
        return resultMessageTextArea;
    }
    
}

/*
 * Controller for the base show-task FXML layout. The FXML loader injects the annotated labels and
 * text area, and ShowTaskPage reads them through these getters to fill in a task's fields.
 */
package es.seldenor.client.wizard.tasks;

import es.sellenex.client.wizard.WizardFxmlData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class ShowTaskFxmlData extends WizardFxmlData {

	
	/**
	 * FXMLLoader fills each of these fields by matching the field name to an fx:id in the loaded
	 * FXML, so renaming a field needs the same change in that file.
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
	@FXML
	private TextArea resultMessageTextArea;


	public Label getLabelTaskId() {
		return labelTaskId;
	}

	public Label getLabelState() {
		return labelState;
	}

	public Label getLabelExecution() {
		return labelExecution;
	}

	public Label getLabelResult() {
		return labelResult;
	}

	public Label getLabelId() {
		return labelId;
	}

	public Label getLabelAction() {
		return labelAction;
	}

	public Label getLabelRetries() {
		return labelRetries;
	}

	public Label getLabelCurrentTry() {
		return labelCurrentTry;
	}
	

	public TextArea getResultMessageTextArea() {
		return resultMessageTextArea;
	}
}

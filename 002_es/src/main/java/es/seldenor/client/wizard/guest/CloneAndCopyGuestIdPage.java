/*
 * Builds the single page that both the clone wizard and the copy wizard use to take the new
 * guest's name and description. Two text listeners write straight into the dialog's
 * CloneAndCopyGuestData, so the data object follows the fields as the user types. The name
 * listener also checks the name against the existing guests and turns the dialog's Finish button
 * on or off, which decides when finish() can read the stored clone id.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBoxBuilder;

/**
 * Esta clase engloba la logica de la pagina del asistente que controla la insercion del nombre y 
 * descripcion de la nueva maquina virtual resultante de la clonacion.
 */
public class CloneAndCopyGuestIdPage extends WizardPage {
	/**
	 * String con el nombre de la nueva maquina virtual.
	 */
	String id = "";
	
	/**
	 * Constructor de la clase
	 * @param dialog Referencia al asistente de clonado
	 */
	public CloneAndCopyGuestIdPage(WizardDialog dialog) {
		// "Name" is passed to WizardPage as this page's title.
		super(dialog, "Name");
	}

	@Override
	protected Parent getContent() {
		final IdTextField textArea = new IdTextField();
		final Label checkLabel = new Label("");
		final TextField descriptionField = new TextField();
		
		// Runs on every edit of the name. A name that is empty or already taken sets the clone id
		// to "" and disables Finish, so the data never holds a name that was rejected.
		textArea.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
				// Clearing the field disables Finish but leaves checkLabel as it was.
				if(newValue.isEmpty()){
					wizard.getFinishButton().setDisable(true);
					((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId("");
				}else{
					// Both dialogs have the same isNotUsedID, but it is not shared through
					// WizardDialog, so the dialog must be cast to its concrete type. Any wizard
					// that is not a CloneGuestWizard is cast to CopyGuestWizard.
					if(wizard instanceof CloneGuestWizard){
						// The match is case-insensitive against the keys of DataCenterTree's
						// guests. For example, if "web01" exists, then "WEB01" is rejected.
						if(((CloneGuestWizard) wizard).isNotUsedID(newValue)){
							wizard.getFinishButton().setDisable(false);
							checkLabel.setVisible(false);
							// The id field keeps the last accepted name, even after a later name
							// is rejected.
							id = newValue;
							((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId(id);
						}else{
							wizard.getFinishButton().setDisable(true);
							checkLabel.setText("Name used by another guest");
							checkLabel.setVisible(true);
							((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId("");
						}
					}else{
						if(((CopyGuestWizard) wizard).isNotUsedID(newValue)){
							wizard.getFinishButton().setDisable(false);
							checkLabel.setVisible(false);
							id = newValue;
							((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId(id);
						}else{
							wizard.getFinishButton().setDisable(true);
							checkLabel.setText("Name used by another guest");
							checkLabel.setVisible(true);
							((CloneAndCopyGuestData) wizard.getWizardData()).setCloneId("");
						}	
					}
				}
			}
		});
		
		// Copies every change into the data, and it may be empty; the data's description starts as
		// "", so untouched means an empty description.
		descriptionField.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
				((CloneAndCopyGuestData) wizard.getWizardData()).setDescription(newValue);
			}
		});
		
		// checkLabel comes last, so the duplicate-name warning appears under both fields.
		Parent result = VBoxBuilder.create().spacing(5).children(
				new Label("Enter Name for new guest"),
				textArea,
				new Label("Enter description for new guest"),
				descriptionField,
				checkLabel
			).build();
		
		return result;
	}

	@Override
	public void nextLoadAction() {

	}
}

/*
 * Collects the new volume's name and checks it against the ids already used in the chosen storage,
 * through CreateVolumeWizard.isNotUsedID, which ignores case. A valid name is written to the
 * wizard data and enables next. An empty or taken name clears the stored id and disables next and
 * finish, and a taken name also shows a warning label.
 */
package es.seldenor.client.wizard.volume;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class CreateVolumeIdPage extends WizardPage
{

	/**
	 * Last name that passed the check.
	 */
	String id="";
	Label checkLabel;
	
	public CreateVolumeIdPage(WizardDialog wizard)
	{
		super(wizard, "Enter Name");
	}

	@Override
	protected Parent getContent()
	{
		final IdTextField textArea = new IdTextField();
		checkLabel= new Label("");
		textArea.textProperty().addListener(new ChangeListener<String>()
		{
			@Override
			public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue)
			{
				if(newValue.isEmpty())
				{
					nextButton.setDisable(true);
					wizard.getFinishButton().setDisable(true);
					((CreateVolumeData)wizard.getWizardData()).setVolumeId("");
				}
				else
				{
					if(((CreateVolumeWizard)wizard).isNotUsedID(newValue))
					{
						nextButton.setDisable(false);
						checkLabel.setVisible(false);
						id=newValue;
						((CreateVolumeData)wizard.getWizardData()).setVolumeId(id);
					}
					else
					{
						nextButton.setDisable(true);
						wizard.getFinishButton().setDisable(true);
						checkLabel.setText("Name used by another volume");
						checkLabel.setVisible(true);
						((CreateVolumeData)wizard.getWizardData()).setVolumeId("");
					}
				}
			}
		});
		checkLabel.setVisible(false);
		return new VBox(5,
			new Label("Enter Volume Name"),
			textArea,checkLabel);
	}

	@Override
	public void nextLoadAction()
	{
		// Next is disabled here, but the check below re-enables it if a stored name is still
		// valid.
		if( (((CreateVolumeData)wizard.getWizardData()).getCreatedFromTree()) )
		{
			priorButton.setDisable(true);
			nextButton.setDisable(true);
		}
		// Check if previous info exist
		String newValue=((CreateVolumeData)wizard.getWizardData()).getVolumeId();
		if ((newValue != null) && (!newValue.isEmpty()))
		{
			if(((CreateVolumeWizard)wizard).isNotUsedID(newValue))
			{
				nextButton.setDisable(false);
				checkLabel.setVisible(false);
				id=newValue;
			}
			else
			{
				nextButton.setDisable(true);
				wizard.getFinishButton().setDisable(true);
				checkLabel.setText("Name used by another volume");
				checkLabel.setVisible(true);
				((CreateVolumeData)wizard.getWizardData()).setVolumeId("");
			}
		}
		else
		{
			nextButton.setDisable(true);
			wizard.getFinishButton().setDisable(true);
			((CreateVolumeData)wizard.getWizardData()).setVolumeId("");
		}
	}
}

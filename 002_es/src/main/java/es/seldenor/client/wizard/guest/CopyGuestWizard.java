package es.seldenor.client.wizard.guest;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.data.DataCenterTree;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.guest.TaskCopyGuest;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Esta clase engloba la logica del asistente para realizar copias de maquinas virtuales.
 */
public class CopyGuestWizard extends WizardDialog {

	/**
	 * Constructor de la clase
	 * @param owner Referencia al contenedor de la aplicacion.
	 * @param nodeLeft Referencia al logo situado a la izquierda del asistente.
	 * @param wizardData Objeto donde se almacenara todos los datos necesarios para la copia o 
	 * clonacion del servidor.
	 */
	public CopyGuestWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
		super(owner, nodeLeft,wizardData, I18n.getString("wizard.copyGuest.helpText"));
	}
	
	@Override
	public boolean finish() {
		// wizardData must be a CloneAndCopyGuestData; the clone id field holds the name of the
		// copy.
		CloneAndCopyGuestData data = (CloneAndCopyGuestData)wizardData;
		try{
			TaskCopyGuest task = new TaskCopyGuest();
			task.setSrc_guest_id(data.getSrcGuestId());
			task.setDst_guest_id(data.getCloneId());
			task.setDescription(data.getDescription());
			// Retries "0" and the never policy make the copy run at most once.
			task.setRetries("0");
			task.setRepeat(TaskRepeatPolicy.never);
			// The server's reply message is added to the session tasks so the new copy task shows
			// up after loadTasks().
			result = (TaskResult)NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task),typeRefResult);
			TaskController.getInstance().getSessionTasks().add(result.getMessage());
			TaskController.getInstance().loadTasks();
		} catch (SeldenorException ex) {
			log.error("Problem creating task",ex);
			AlertController.getInstance().showInfoDialog("Could not create task");
			return false;
		} catch (JsonProcessingException ex) {
			log.error("Problem creating task",ex);
			AlertController.getInstance().showInfoDialog("Could not create task");
			return false;
		}
		return true;
	}

	/**
	 * Processes the cancel action.
	 *
	 * @return if true, close the dialog
	 */
	@Override
	public boolean cancel() {
		return true;
	}

	@Override
	public Wizard createWizard() {
		return new Wizard(this, new CloneAndCopyGuestIdPage(this));
	}

	/**
	 * Esta funcion comprueba si el nombre propuesto por el usuario ya esta en uso.
	 * @param newValue Nombre que sera asignado al servidor.
	 * @return True en caso de que el nombre no este en uso o false si ya lo esta.
	 */
	public boolean isNotUsedID(String newValue) {
		// The name check ignores case and uses only the guests currently in DataCenterTree; an
		// empty tree accepts any name.
		for(String guest : DataCenterTree.getInstance().getGuestObjects().keySet()){
			if(guest.equalsIgnoreCase(newValue)){
				return false;
			}
		}
		return true;
	}

}

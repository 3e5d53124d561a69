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
import es.seldenor.client.tasks.guest.TaskCloneGuest;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Esta clase engloba la logica del asistente para realizar clonaciones de maquinas virtuales.
 */
public class CloneGuestWizard extends WizardDialog {

	/**
	 * Constructor de la clase.
	 * @param owner Referencia al escenario de la aplicacion.
	 * @param nodeLeft Imagen que aparecera en la parte izquierda del dialogo del asistente.
	 * @param wizardData Objeto donde se almacenaran todos los datos necesarios para la copia o 
	 * clonacion del servidor.
	 */
	public CloneGuestWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
		super(owner, nodeLeft,wizardData, I18n.getString("wizard.cloneGuest.helpText"));
	}
	
	/**
	 * Processes the finish action.
	 *
	 * @return if true, close the dialog
	 */
	@Override
	public boolean finish() {
		// wizardData must be a CloneAndCopyGuestData, or this cast throws before any task is
		// built.
		CloneAndCopyGuestData data = (CloneAndCopyGuestData)wizardData;
		try{
			TaskCloneGuest task = new TaskCloneGuest();
			task.setGuest_id(data.getSrcGuestId());
			task.setClone_id(data.getCloneId());
			task.setDescription(data.getDescription());
			// Retries "0" and the never repeat policy make the server run the clone at most once.
			task.setRetries("0");
			task.setRepeat(TaskRepeatPolicy.never);
			// The task is sent as JSON to "tasks/create"; the returned message is kept as the
			// session's task id so the task list can follow it.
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
		// The match ignores case, so "Web1" counts as taken when "web1" exists; the check only
		// sees the guests loaded in DataCenterTree at that moment.
		for(String guest : DataCenterTree.getInstance().getGuestObjects().keySet()){
			if(guest.equalsIgnoreCase(newValue)){
				return false;
			}
		}
		return true;
	}

}

package es.seldenor.client.wizard.diskimage;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.TaskController;
import es.sellenex.client.net.NetClientGet;
import es.sellenex.client.net.NetClientPost;
import es.sellenex.client.tasks.TaskResult;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.beans.BaseVolumeInfo;
import es.seldenor.client.beans.DiskImageInfo;
import es.seldenor.client.beans.ExternalVolumeInfo;
import es.seldenor.client.beans.ImageStorageInfo;
import es.seldenor.client.beans.VolumeInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.diskimage.TaskCreateDiskImage;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * 
 * Esta clase extiende de Wizard Dialog , que es la clase padre de todos los
 * Wizard. Se utiliza para crear un Wizard para crear un disco
 * 
 *
 */
public class CreateDiskImageWizard extends WizardDialog {

	
	/**
	 * 
	 * Lista con los identificadores (en mayúsculas) de las imágenes del volumen
	 * elegido; con esta comprobaremos si el nombre del disco introducido es clave
	 * o no
	 * 
	 */
	List<String> imageIds;

	/**
	 * The help text is looked up once, when the dialog is built.
	 */
	public CreateDiskImageWizard(final Stage parentStage, final Node node, final WizardData data) {
		super(parentStage, node, data, I18n.getString("wizard.createDiskImage.helpText"));
	}

	/**
	 * 
	 * Metodo para cuando el usuario pulsa en finalizar
	 * 
	 */
	@Override
	public boolean finish() {

		// Obtengo datos del wizard data
		final WizardDiskImageData wizardDiskImageData = (WizardDiskImageData) (wizardData);

		// Creo una tarea y la inicializo con los datos correspondientes obtenidos del
		// wizard
		final TaskCreateDiskImage createDiskImageTask = new TaskCreateDiskImage();
		// The size sent is the value stored by the id page, already converted to MB.
		createDiskImageTask.setVolume_id(wizardDiskImageData.getVolumeId());
		createDiskImageTask.setImage_id(wizardDiskImageData.getImageId());
		createDiskImageTask.setSize_mb(wizardDiskImageData.getSize());
		// getImageStorage must be set before finish, otherwise getId is called on null.
		createDiskImageTask.setImage_storage_id(wizardDiskImageData.getImageStorage().getId());

		// Lanzo la tarea al servidor de control
		try {
			// Retries zero and repeat never make the server run the creation task a single time.
			createDiskImageTask.setRetries("0");
			createDiskImageTask.setRepeat(TaskRepeatPolicy.never);
			// The task travels as JSON; a serialization failure lands in the
			// JsonProcessingException branch below.
			result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create",
					mapper.writeValueAsString(createDiskImageTask), typeRefResult);

			// The returned message is registered as a session task, then the task list is reloaded
			// to show it.
			TaskController.getInstance().addSessionTask(result.getMessage());
			TaskController.getInstance().loadTasks();

			// Returning true lets the dialog close; both failure branches return false to keep it
			// open.
			return true;

		} catch (final SeldenorException e1) {
			// Both failures log the cause and show the same message to the user.
			log.error("Problem creating task", e1);
			AlertController.getInstance().showInfoDialog("Could not create task");
		} catch (final JsonProcessingException e) {
			log.error("Problem creating task", e);
			AlertController.getInstance().showInfoDialog("Could not create task");
		}
		return false;

	}

	/**
	 * Método para cuando el usuario elige cancelar el wizard
	 * 
	 */
	@Override
	public boolean cancel() {

		// El name queda vacío por que el wizard se canceló
		((WizardDiskImageData) (wizardData)).setImageId("");
		// Cancel always succeeds; only the image id is cleared, other data stays.
		return true;
	}

	/**
	 * Método para inicializar las páginas del wizard
	 * 
	 */
	@Override
	public Wizard createWizard() {
		// Page order matters: the volume must be chosen before the id page checks names against
		// that volume.
		return new Wizard(this, new SelectDiskImageTreePage(this, "Select Volume"),
				new CreateDiskImageIdPage(this));
	}

	/**
	 * 
	 * Método para obtener del servidor todos los volúmenes locales y externos del
	 * ImageStorage elegido
	 * 
	 */
	public void getImageStorageVolumes() {

		// Carga del ImageStorage desde el servidor
		final TypeReference<ImageStorageInfo> typeRef = new TypeReference<ImageStorageInfo>() {
		};
		// Assigned only inside the try, so a failed request leaves the volume list empty.
		ImageStorageInfo imageStorageInfo;

		// The image list and the volume list are reset before the request, so a failed request
		// leaves them empty instead of stale.
		try {

			// Se crea la lista de imagenes
			imageIds = new ArrayList<>();

			// Se limpia la lista de volume
			((WizardDiskImageData) (wizardData)).getVolumes().clear();

			// Se hace la petición al servidor
			imageStorageInfo = NetClientGet.getJsonData(managerServer,
					"imagestorages/" + ((WizardDiskImageData) (wizardData)).getImageStorage().getId(), typeRef);

			// Se añaden los volume locales
			for (final VolumeInfo volume : imageStorageInfo.getVolumes()) {
				((WizardDiskImageData) (wizardData)).getVolumes().add(volume);

			}

			// Se añaden los volume remotos
			for (final ExternalVolumeInfo volume : imageStorageInfo.getExternal_volumes()) {
				((WizardDiskImageData) (wizardData)).getVolumes().add(volume);
			}

		} catch (SeldenorException ex) {
			// The error is only logged; callers get no signal and see an empty list.
			log.error("Could not load volumeId list ",ex);
		}

	}

	/**
	 * 
	 * Método para cargar los identificadores de las imágenes del volumen elegido
	 * 
	 */
	public void getVolumeDiskImages() {
		// Lista de imagenes de volume
		imageIds = new ArrayList<>();
		// Every volume whose id matches, ignoring case, adds its images; a repeated id adds its
		// images more than once, which is harmless for contains.
		for (final BaseVolumeInfo volume : ((WizardDiskImageData) (wizardData)).getVolumes()) {
			// getVolume_id must not be null here, or this comparison throws.
			if (volume.getVolume_id().equalsIgnoreCase(((WizardDiskImageData) (wizardData)).getVolumeId())) {

				// Se recorren todas las imagenes
				for (final DiskImageInfo imageInfo : volume.getImages()) {

					// Stored upper-cased so isNotUsedID can compare without regard to case, for
					// example disk1 and DISK1 count as the same name.
					imageIds.add(imageInfo.getImage_id().toUpperCase());
				}
			}

		}
	}

	/**
	 * 
	 * Este método hace una búsqueda dentro de la lista de discos del volume a ver si
	 * alguno tiene el mismo nombre. Devuelve true si ninguna imagen coincide con el
	 * nombre pasado como parámetro
	 * 
	 * @param newValue El nombre a comprobar, sin distinguir mayúsculas
	 * 
	 * @return true si el nombre no está en uso
	 */
	public boolean isNotUsedID(final String newValue) {
	

		// imageIds must have been filled by getVolumeDiskImages or getImageStorageVolumes first,
		// otherwise this throws on a null list; an empty list means every name counts as unused.
		if (imageIds.contains(newValue.toUpperCase())) {
			return false;
		}

		return true;

	}

}

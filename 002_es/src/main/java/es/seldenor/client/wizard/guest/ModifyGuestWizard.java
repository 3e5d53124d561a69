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
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.guest.TaskModifyGuest;

import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 *
 * Dialog destinado a mostrar los datos del asistente para modificación de
 * invitados KVM.
 *
 */
public class ModifyGuestWizard extends WizardDialog {

    /**
     * Not referenced in the code shown.
     */
    List<String> guestIds;
    
    /**
     * Metodo constructor del objeto.
     * 
     * @param stage se envía el stage principal para posicionar el dialog.
     * @param node se envía el fxml del anchorpane de wizardHelpInfo.
     * @param wd se envía el wizard data inicializado para guardar información en la sesión.
     */
    public ModifyGuestWizard(Stage stage, Node node, WizardData wd) {
        super(stage, node, wd, I18n.getString("wizard.modifyGuest.helpText"));
    }

    /**
     * Metodo que se ejecuta al finalizar el asistente para a partir de los datos
     * existentes en la sesión del asistente construir un objeto de tipo TaskModifyGuest
     * y generar a partir de este objeto una tarea para el servidor Seldenor.
     * 
     * @return Devuelve un objeto de tipo boolean.
     */
    @Override
    public boolean finish() {
        // The session data is the same CreateGuestData the pages fill in, so finish relies on the
        // resource page having stored valid vcpus, vram and bridge values.
        CreateGuestData data = (CreateGuestData) wizardData;

        try {

            TaskModifyGuest task = new TaskModifyGuest();

            task.setGuest_id(data.getGuestId());
            task.setVcpus(data.getvCpus());
            task.setVram_gb(data.getVramGb());
            task.setDisks(data.getDisks());
            task.setIsos(data.getIsos());
            task.setDirect_disks(data.getDirectDisks());
            task.setAudio_drv(data.getAudio_drv());
            task.setNetwork_bridge(data.getNetwork_bridge());
            task.setDisk_drv(data.getDisk_drv());
            task.setNetwork_drv(data.getNetwork_drv());
            task.setDescription(data.getDescription());
            

            // A modification is sent as a one-shot task: no retries and no repeat.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);

            // The task is serialized to JSON and posted to the manager's tasks/create endpoint.
            // The returned message is kept as the session task id.
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create",
                    mapper.writeValueAsString(task), typeRefResult);

            TaskController.getInstance().getSessionTasks().add(result.getMessage());
            TaskController.getInstance().loadTasks();
            return true;
        } catch (SeldenorException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
            return false;
        } catch (JsonProcessingException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog("Could not create task");
            return false;
        }
    }

    /**
     * Metodo para cancelar la ejecución del asistente.
     *
     * @return Devolverá un valor de tipo boolean.
     */
    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * Metodo que se ejecuta para crear el objeto Wizard con todas las páginas implementadas.
     * 
     * @return un objeto de tipo Wizard
     */
    @Override
    public Wizard createWizard() {
        // The page order here is the order the wizard shows them in; the resources page comes
        // first, and the last page is shared with guest creation.
        return new Wizard(this,
                new ModifyGuestResourcesPage(this),
                new ModifyGuestDisksPage(this),
                new ModifyGuestDSPage(this),
                new ModifyGuestMSPage(this),
                new CreateGuestInfoPage(this)
        );
    }
}

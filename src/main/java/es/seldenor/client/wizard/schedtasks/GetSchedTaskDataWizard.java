/*
 * Modal sub-wizard that collects the type-specific data of the chosen task, sharing its
 * CreateSchedTaskData with the caller. createWizard chooses the pages from the task's runtime
 * type. finish marks the data as filled. cancel clears the guest id (and action) the guest pages
 * may have set and marks the data unfilled. The programming page reads that flag once this window
 * closes.
 */
package es.seldenor.client.wizard.schedtasks;

import es.sellenex.client.tasks.TaskCreate;
import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;
import es.seldenor.client.tasks.directstorage.TaskCreateDStorage;
import es.seldenor.client.tasks.directstorage.TaskDeleteDStorage;
import es.seldenor.client.tasks.diskimage.TaskCreateDiskImage;
import es.seldenor.client.tasks.diskimage.TaskDeleteDiskImage;
import es.seldenor.client.tasks.guest.TaskCloneGuest;
import es.seldenor.client.tasks.guest.TaskCreateGuest;
import es.seldenor.client.tasks.guest.TaskDeleteGuest;
import es.seldenor.client.tasks.guest.TaskGuestAction;
import es.seldenor.client.tasks.guest.TaskModifyGuest;
import es.seldenor.client.tasks.imagestorage.TaskCreateIStorage;
import es.seldenor.client.tasks.imagestorage.TaskDeleteIStorage;
import es.seldenor.client.tasks.mediastorage.TaskCreateMStorage;
import es.seldenor.client.tasks.mediastorage.TaskDeleteMStorage;
import es.seldenor.client.tasks.volume.TaskCreateVolume;
import es.seldenor.client.tasks.volume.TaskDeleteVolume;

import javafx.scene.Node;
import javafx.stage.Stage;

public class GetSchedTaskDataWizard extends WizardDialog {
    
    public GetSchedTaskDataWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.getSchedTaskData.helpText"));
    }

    /**
     * Metodo ejecutado al pulsar el botón Finalizar en el Wizard
     * @return True si el proceso es correcto
     */
    @Override
    public boolean finish() {
        ((CreateSchedTaskData) wizardData).setTaskDataFilled(true);
        // Completes the sub-wizard; the flag set above lets the programming page enable Finish.
        return true;
    }

    /**
     * Metodo ejecutado al pulsar el botón Cancelar en el Wizard
     * @return True si el proceso es correcto
     */
    @Override
    public boolean cancel() {
        // Undoes what the guest pages may have written, so a cancelled run leaves no half-set
        // guest fields. The action is reset to an empty string, not null.
        TaskCreate task = ((CreateSchedTaskData) wizardData).getTask();
        if (task instanceof TaskDeleteGuest) {
            ((TaskDeleteGuest) task).setGuest_id(null);
        } else if (task instanceof TaskCloneGuest) {
            ((TaskCloneGuest) task).setGuest_id(null);
        } else if (task instanceof TaskGuestAction) {
            ((TaskGuestAction) task).setGuest_id(null);
            ((TaskGuestAction) task).setAction("");
        }

        ((CreateSchedTaskData) wizardData).setTaskDataFilled(false);
        return true;
    }

    @Override
    public Wizard createWizard() {
        // Branches are tried in order, and instanceof also matches subclasses, so if one task
        // class extends another, the earlier branch wins. Types with no pages listed here, any
        // unlisted type and a null task all yield null.
        TaskCreate task = ((CreateSchedTaskData) wizardData).getTask();
        if (task instanceof TaskCloneGuest) {
            // Clone task: choose the guest, then the programming page.
            return new Wizard(this,
                    new GetSchedTaskDataSelectGuestPage(this),
                    new CreateSchedTaskProgramPage(this)
            );
        } else if (task instanceof TaskModifyGuest) {
            return null; //TODO
        } else if (task instanceof TaskCreateVolume) {
            return null; //TODO
        } else if (task instanceof TaskDeleteVolume) {
            return null; //TODO
        } else if (task instanceof TaskCreateDStorage) {
            return null; //TODO
        } else if (task instanceof TaskDeleteDStorage) {
            return null; //TODO
        } else if (task instanceof TaskCreateDiskImage) {
            return null; //TODO
        } else if (task instanceof TaskDeleteDiskImage) {
            return null; //TODO
        } else if (task instanceof TaskCreateMStorage) {
            return null; //TODO
        } else if (task instanceof TaskDeleteMStorage) {
            return null; //TODO
        } else if (task instanceof TaskCreateIStorage) {
            return null; //TODO
        } else if (task instanceof TaskDeleteIStorage) {
            return null; //TODO
        } else if (task instanceof TaskGuestAction) {
            // Guest action: choose the guest, then the action.
            return new Wizard(this,
                    new GetSchedTaskDataSelectGuestPage(this),
                    new GetSchedTaskDataGuestActionPage(this)
            );
        } else if (task instanceof TaskDeleteGuest) {
            // Delete task: only the guest is needed.
            return new Wizard(this,
                    new GetSchedTaskDataSelectGuestPage(this)
            );
        } else if (task instanceof TaskCreateGuest) {
            return null; // TODO
        }
        return null;
    }
}

/*
 * Runs three pages in order over one CreateExtVolumeData: image storage, then volume id, then
 * mount point. On finish it posts a TaskCreateExtVolume to the manager server.
 * getImageStorageVolumes fills volumeIds with the upper-cased ids of the selected storage's
 * regular and external volumes, and isNotUsedID checks a name against that list. volumeIds is null
 * until the first load, so getImageStorageVolumes has to run before isNotUsedID; the storage page
 * calls it when a cell is selected.
 */
package es.seldenor.client.wizard.extvolume;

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
import es.seldenor.client.beans.ExternalVolumeInfo;
import es.seldenor.client.beans.ImageStorageInfo;
import es.seldenor.client.beans.VolumeInfo;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.enumType.TaskRepeatPolicy;
import es.seldenor.client.tasks.extvolume.TaskCreateExtVolume;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class CreateExtVolumeWizard extends WizardDialog {

    /**
     * Upper-cased ids already used on the selected storage; replaced by a new list on each load.
     */
    List<String> volumeIds;

    public CreateExtVolumeWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.createExtVolume.helpText"));
    }

    @Override
    public boolean finish() {
        // The storage, id and mount point from the pages feed the task; getImageStorage() is
        // dereferenced, so a storage must have been chosen.
        CreateExtVolumeData data = (CreateExtVolumeData) wizardData;

        try {
            TaskCreateExtVolume task = new TaskCreateExtVolume();
            task.setVolume_id(data.getVolumeId());
            task.setMount_point(data.getMountPoint());
            task.setImage_storage_id(data.getImageStorage().getId());
            // With retries "0" and repeat never, the task runs once.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);
            
            // Posts the task as JSON to "tasks/create". The returned message is registered as a
            // session task, and the task list is then reloaded.
            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult);

            TaskController.getInstance().addSessionTask(result.getMessage());

            TaskController.getInstance().loadTasks();

            return true;
        } catch (SeldenorException ex) {
            log.error("Problem creating task", ex);
			// Both failure types are logged and reported with the same info dialog, and finish
			// returns false.
			AlertController.getInstance().showInfoDialog("Could not create task");
            return false;
        } catch (JsonProcessingException ex) {
            log.error("Problem creating task", ex);
			AlertController.getInstance().showInfoDialog("Could not create task");
            return false;
        }
    }

    public boolean cancel() {
        return true;
    }

    @Override
    public Wizard createWizard() {
        // The constructor arguments set the page order: storage, id, mount point.
        return new Wizard(this, new CreateExtVolumeISPage(this), new CreateExtVolumeIdPage(this), new CreateExtVolumeConnectionPage(this));
    }

    public void getImageStorageVolumes() {

        final TypeReference<ImageStorageInfo> typeRef = new TypeReference<ImageStorageInfo>() {
        };

        try {
            // The list is replaced before the request, so if the request fails it stays empty or
            // partly filled, and isNotUsedID then treats the missing ids as unused.
            volumeIds = new ArrayList<>();
            ImageStorageInfo imageStorageInfo = (ImageStorageInfo)NetClientGet.getJsonData(managerServer, "imagestorages/" + ((CreateExtVolumeData) wizardData).getImageStorage().getId(), typeRef);
            for (VolumeInfo volumeInfo : imageStorageInfo.getVolumes()) {
                // Regular and external volume ids go into one list, so a new name must differ from
                // both. Upper-casing makes the check case-insensitive.
                volumeIds.add(volumeInfo.getVolume_id().toUpperCase());
            }
            for (ExternalVolumeInfo volumeInfo : imageStorageInfo.getExternal_volumes()) {
                volumeIds.add(volumeInfo.getVolume_id().toUpperCase());
            }
        } catch (SeldenorException ex) {
            log.error("Could not load volumeId list ", ex);
        }
    }

    /**
     * Returns false when the upper-cased name is already in volumeIds. For example, "Data1"
     * matches a stored "DATA1" and is reported as used.
     */
    public boolean isNotUsedID(String newValue) {

        if (volumeIds.contains(newValue.toUpperCase())) {
            return false;
        } else {
            return true;
        }
    }

}

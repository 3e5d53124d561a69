/*
 * Drives copying a disk image, with a volume-selection page followed by the name page.
 * getImageStorageVolumes loads the chosen storage's volumes into the wizard data.
 * getVolumeDiskImages then gathers the upper-cased image ids on the chosen volume, and isNotUsedID
 * checks new names against them, so the calls must run in that order. finish copies all the
 * collected ids into a copy task, posts it and registers the returned task.
 */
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
import es.seldenor.client.tasks.diskimage.TaskCopyDiskImage;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class CopyDiskImageWizard extends WizardDialog {

    /**
     * Holds the upper-cased image ids on the selected volume; both loader methods reset it.
     */
    List<String> imageIds;

    public CopyDiskImageWizard(Stage stage, Node graphic, WizardData wizardData) {
        super(stage, graphic, wizardData, I18n.getString("wizard.copyDiskImage.helpText")); // HelpText
    }

    @Override
    public boolean finish() {

        CopyDiskImageData data = (CopyDiskImageData) wizardData;

        try {
            TaskCopyDiskImage task = new TaskCopyDiskImage();
            // The target and source ids all come from the wizard data as filled in by the two
            // pages.
            task.setVolume_id(data.getVolumeId());
            task.setImage_id(data.getImageId());
            task.setImage_storage_id(data.getImageStorageId());
            task.setSource_image_id(data.getSourceImageId());
            task.setSource_volume_id(data.getSourceVolumeId());
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);

            result = (TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create",
                    mapper.writeValueAsString(task), typeRefResult);

            TaskController.getInstance().addSessionTask(result.getMessage());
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

    @Override
    public boolean cancel() {
        ((CopyDiskImageData) wizardData).setImageId("");
        return true;
    }

    @Override
    public Wizard createWizard() {
        return new Wizard(
                this,
                new SelectDiskImageTreePage(this, "Select Volume"),
                new CopyDiskImageIdPage(this));
    }

    /**
     * Fetches the image storage named by the stored storage id and refills the cached volumes,
     * regular volumes first and then external ones. The cache is cleared before the request, so on
     * failure it is left empty and the error is only logged.
     */
    public void getImageStorageVolumes() {
        TypeReference<ImageStorageInfo> typeRef = new TypeReference<ImageStorageInfo>() {
        };
        try {
            imageIds = new ArrayList<String>();
            ((CopyDiskImageData) wizardData).getVolumes().clear();
           ImageStorageInfo imageStorage =(ImageStorageInfo)
                   NetClientGet.getJsonData(managerServer,
                    "imagestorages/" + ((CopyDiskImageData) wizardData).getImageStorageId(),typeRef);
           for (VolumeInfo volume : imageStorage.getVolumes()) {
            ((CopyDiskImageData) wizardData).getVolumes().add(volume);
            }
            for (ExternalVolumeInfo volume : imageStorage.getExternal_volumes()) {
               ((CopyDiskImageData) wizardData).getVolumes().add(volume);
            }
        } catch (SeldenorException ex) {
            log.error("Could not load volumeId list ", ex);
        }

    }

    /**
     * Scans the cached volumes for those whose id matches the stored volume id, ignoring case; for
     * example, "vol1" matches "VOL1", and that volume's image ids are added in upper case. If the
     * volumes were never loaded, the result is empty.
     */
    public void getVolumeDiskImages() {

        imageIds = new ArrayList<String>();
        for (BaseVolumeInfo volume : ((CopyDiskImageData) wizardData).getVolumes()) {
            if (volume.getVolume_id().equalsIgnoreCase(((CopyDiskImageData) wizardData).getVolumeId())) {
                for (DiskImageInfo diskImage : volume.getImages()) {
                    imageIds.add(diskImage.getImage_id().toUpperCase());
                }
            }
        }

    }

    /**
     * The check ignores case, in the same way as the ids collected above.
     */
    public boolean isNotUsedID(String newValue) {

        if (imageIds.contains(newValue.toUpperCase())) {
            return false;
        } else {
            return true;
        }

    }

}

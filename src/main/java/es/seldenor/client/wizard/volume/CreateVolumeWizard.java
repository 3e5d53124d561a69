/*
 * Dialog that drives volume creation. createWizard builds the storage, name and disk pages in that
 * order over a shared CreateVolumeData. getImageStorageVolumes fetches the chosen storage from the
 * manager server, refreshing the disk list and the upper-case volume ids that isNotUsedID checks.
 * finish asks for confirmation, posts a create-volume task built from the collected data, records
 * the returned message as a session task and reloads the tasks.
 */
package es.seldenor.client.wizard.volume;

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
import es.seldenor.client.tasks.volume.TaskCreateVolume;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class CreateVolumeWizard extends WizardDialog
{

	/**
	 * Null until getImageStorageVolumes first runs; afterwards it holds the upper-case ids of both
	 * the storage's volumes and its external volumes.
	 */
	List<String> volumeIds;	

	public CreateVolumeWizard(final Stage owner, final Node nodeLeft, final WizardData wizardData)
	{
		super(owner, nodeLeft, wizardData, I18n.getString("wizard.createVolume.helpText"));
	}

	@Override
	public boolean finish()
	{
		CreateVolumeData vData=(CreateVolumeData)wizardData;
		
		// If the user declines, nothing is sent and false is returned.
		if( AlertController.getInstance().confirmActionDialog(I18n.getString("wizard.createVolume.formatAlert") ) )
		{
			TaskCreateVolume createVolumeInfo=null;
			try
			{
				createVolumeInfo=new TaskCreateVolume();
				createVolumeInfo.setVolume_id(vData.getVolumeId());
				createVolumeInfo.setPrimary_disk_id(vData.getPrimaryDiskId());
				createVolumeInfo.setSecondary_disk_id(vData.getSecondaryDiskId());
				createVolumeInfo.setImage_storage_id(vData.getImageStorage().getId());
				// The task runs once: zero retries and never repeated.
				createVolumeInfo.setRetries("0");				
				createVolumeInfo.setRepeat(TaskRepeatPolicy.never);	
				// The body is the task serialized to JSON by mapper; the reply is read into a
				// TaskResult through typeRefResult.
				result=(TaskResult) NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(createVolumeInfo),typeRefResult);
				TaskController.getInstance().addSessionTask(result.getMessage());
				TaskController.getInstance().loadTasks();
				return true;
			}
			catch (SeldenorException ex)
			{
				// Both failure cases log the error, show the same dialog and return false.
				log.error("Problem creating task", ex);
				AlertController.getInstance().showInfoDialog("Could not create task");
				return false;
				
			}
			catch (JsonProcessingException e)
			{
				log.error("Problem creating task", e);
				AlertController.getInstance().showInfoDialog("Could not create task");
				return false;
			}			
		}
		return false;
	}

	@Override
	public boolean cancel()
	{
		return true;
	}

	@Override
	public Wizard createWizard()
	{
		return new Wizard(this,	
						  new CreateVolumeISPage(this),
						  new CreateVolumeIdPage(this),
						  new CreateVolumeDiskPage(this));
	}
	
	public void getImageStorageVolumes()
	{
		String getUrl = "";
		TypeReference<ImageStorageInfo> typeRef = new TypeReference<ImageStorageInfo>()
		{
		};
		try
		{
			// volumeIds is replaced and the disks cleared before the request, so a failed request
			// leaves both empty. In that case every name passes isNotUsedID and the disk page
			// finds no disks.
			volumeIds = new ArrayList<>();
			((CreateVolumeData)wizardData).getDisks().clear();			
			getUrl = "imagestorages/" + ((CreateVolumeData)wizardData).getImageStorage().getId();
			ImageStorageInfo imageStorageInfo = NetClientGet.getJsonData(managerServer, getUrl, typeRef);
			for (VolumeInfo volumeInfo : imageStorageInfo.getVolumes())
			{
				volumeIds.add(volumeInfo.getVolume_id().toUpperCase());
			}
			for (ExternalVolumeInfo volumeInfo : imageStorageInfo.getExternal_volumes())
			{
				volumeIds.add(volumeInfo.getVolume_id().toUpperCase());
			}
			((CreateVolumeData)wizardData).setDisks(imageStorageInfo.getDisks());
		}
		catch (SeldenorException ex)
		{
			log.error("Could not load volumeId list ", ex);
		}
	}

	public boolean isNotUsedID(String newValue)
	{
		// The input is upper-cased to match the stored ids, so "Vol1" is rejected when "VOL1"
		// exists.
		if(volumeIds.contains(newValue.toUpperCase()))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}

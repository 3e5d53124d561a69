/*
 * Holds the choices that the volume-creation wizard pages collect: the new volume's id, the chosen
 * image storage, the disks loaded for that storage, and the primary and secondary disk ids. The
 * pages write these fields as the user edits, and the wizard reads them in finish to build the
 * creation task.
 */
package es.seldenor.client.wizard.volume;

import es.sellenex.client.wizard.WizardData;
import es.seldenor.client.beans.DiskInfo;
import es.seldenor.client.beans.ImageStorage;

import java.util.ArrayList;
import java.util.List;

public class CreateVolumeData extends WizardData
{

	private String volumeId;
	private ImageStorage imageStorage;
	/**
	 * Starts as an empty list so isEmpty() and clear() work before any storage is loaded; setDisks
	 * replaces the list object itself.
	 */
	private List<DiskInfo> disks = new ArrayList<>();
	/**
	 * Starts as "" rather than null, so when no secondary disk is picked the empty string is what
	 * goes into the task.
	 */
	private String		secondaryDiskId	= "";
	private String		primaryDiskId;
	/**
	 * When true, the name page disables its back and next buttons.
	 */
	private Boolean createdFromTree = false;
	
	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public ImageStorage getImageStorage() {
		return imageStorage;
	}

	public void setImageStorage(ImageStorage imageStorage) {
		this.imageStorage = imageStorage;
	}

	public String getPrimaryDiskId() {
		return primaryDiskId;
	}

	public void setPrimaryDiskId(String primaryDiskId) {
		this.primaryDiskId = primaryDiskId;
	}

	public String getSecondaryDiskId() {
		return secondaryDiskId;
	}

	public void setSecondaryDiskId(String secondaryDiskId) {
		this.secondaryDiskId = secondaryDiskId;
	}

	public List<DiskInfo> getDisks() {
		return disks;
	}

	public void setDisks(List<DiskInfo> disks) {
		this.disks = disks;
	}

	public Boolean getCreatedFromTree() 
	{
		return createdFromTree;
	}

	public void setCreatedFromTree(Boolean createdFromTree) 
	{
		this.createdFromTree = createdFromTree;
	}
}

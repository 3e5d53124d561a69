/*
 * Lets the user tick one primary disk and, optionally, one secondary disk from the chosen
 * storage's free disks, shown in two check-box lists. getContent loads the two-list FXML layout
 * and gives both lists check-box cells labelled with each disk's physical id. Each time the page
 * is shown, nextLoadAction rebuilds the primary list from the wizard data. Ticking a primary
 * refills the secondary list with every other free disk and unticks the other primaries, so each
 * list keeps at most one box checked. The chosen ids go into CreateVolumeData, and finish is
 * enabled only while a primary is selected.
 */
package es.seldenor.client.wizard.volume;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.DoubleCheckBoxSelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.DiskInfo;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class CreateVolumeDiskPage extends WizardPage
{

	@SuppressWarnings("unchecked")
	public CreateVolumeDiskPage(final WizardDialog wizard) {
		super(wizard, "Select Disks " );
		
		// This is the last page the wizard builds, so next stays disabled and the user completes
		// with finish.
		nextButton.setDisable(true);
	}		
	
	@SuppressWarnings("unchecked")
	@Override
	protected Parent getContent()
	{
		String fxmlFile="/fxml/WizardDoubleSelectList.fxml";
        FXMLLoader loader = new FXMLLoader();
		
		loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
		loader.setLocation(getClass().getResource(fxmlFile));
		Parent page=new Group();
		
		try
		{
			// If loading throws, the error is logged and the empty Group created above is what the
			// page returns.
			page=(Parent)loader.load(getClass().getResourceAsStream(fxmlFile));
		} 
		catch (IOException ex)
		{
			log.error("Error", ex);
		}
		
		fxmlData=loader.getController();
		
		((DoubleCheckBoxSelectListFxmlData)fxmlData).getPrimaryListLabel().setText("Primary Disk");
		((DoubleCheckBoxSelectListFxmlData)fxmlData).getSecondaryListLabel().setText("Secondary Disk (Optional)");
		
		// Hands each cell the element's own selected property, so a click in a cell flips that
		// property and fires the listeners added in nextLoadAction.
		Callback<CheckBoxElement<DiskInfo>, ObservableValue<Boolean>> getProperty = new Callback<CheckBoxElement<DiskInfo>, ObservableValue<Boolean>>()
		{
			@Override
			public BooleanProperty call(CheckBoxElement<DiskInfo> item)
			{
				return (BooleanProperty) item.selectedProperty();
			}
		};
		
		// Cells only display the physical disk id; they are never edited, so fromString is not
		// needed.
		StringConverter<CheckBoxElement<DiskInfo>> converter = new StringConverter<CheckBoxElement<DiskInfo>>()
		{
			@Override
			public String toString(CheckBoxElement<DiskInfo> t) 
			{
				return t.getElement().getPhysical_disk_id();
			}

			@Override
			public CheckBoxElement<DiskInfo> fromString(String string) 
			{
				throw new UnsupportedOperationException("Not supported yet.");
			}
		};
		
		// One factory serves both lists because both hold CheckBoxElement<DiskInfo>.
		Callback<ListView<CheckBoxElement<DiskInfo>>, ListCell<CheckBoxElement<DiskInfo>>> forListView = CheckBoxListCell.forListView(getProperty, converter);
		((DoubleCheckBoxSelectListFxmlData)fxmlData).getListView().setCellFactory(forListView);
		((DoubleCheckBoxSelectListFxmlData)fxmlData).getSecondListView().setCellFactory(forListView);	
		
		return page;
	}
	
	/**
	 * A disk already in a volume is shown disabled with its volume id in brackets, e.g. "d1
	 * (vol1)"; a free disk shows only its id, with its host device as a tooltip.
	 */
	private class DefaultDoubleListCell extends ListCell<DiskInfo>
	{
		@Override
        public void updateItem(DiskInfo item, boolean empty)
		{
            super.updateItem(item, empty);
            if (empty)
            {
            	setText(null);
            	setGraphic(null);
            } 
            else 
            {
            	setGraphic(null);	            	
            	// Both null and empty volume ids count as a free disk here.
            	if ((item.getVolume_id()!= null) && !(item.getVolume_id().isEmpty()))
            	{
            		setDisable(true);
            		setText(item.getPhysical_disk_id() +" ("+item.getVolume_id()+")");
            	}
            	else
            	{
            		setText(item.getPhysical_disk_id());
            		setTooltip(new Tooltip(item.getHost_device()));
            	}
            } 
        }
	}
	
	/**
	 * Renders the same way as DefaultDoubleListCell; only the point where the graphic is cleared
	 * differs.
	 */
	private class DefaultListCell extends ListCell<DiskInfo>
	{
		@Override
        public void updateItem(DiskInfo item, boolean empty)
		{
            super.updateItem(item, empty);
            if (empty)
            {
            	setText(null);
            	setGraphic(null);
            } 
            else 
            {
            	if ((item.getVolume_id()!= null) && !(item.getVolume_id().isEmpty()))
            	{
            		setDisable(true);
            		setText(item.getPhysical_disk_id() +" ("+item.getVolume_id()+")");
            	}
            	else
            	{
            		setText(item.getPhysical_disk_id());	            		
            		setTooltip(new Tooltip(item.getHost_device()));	            		
            	}
            	setGraphic(null);
            } 
        }
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void nextLoadAction() {
		((DoubleCheckBoxSelectListFxmlData)fxmlData).getListView().getItems().clear();
		((DoubleCheckBoxSelectListFxmlData)fxmlData).getSecondListView().getItems().clear();

		// A disk is free when its volume_id is empty, and the two checks in the condition are
		// equivalent. A non-null volume_id is assumed here.
		Boolean disksAvailable = false;
		if (((CreateVolumeData) wizard.getWizardData()).getDisks().isEmpty())
		{
			disksAvailable = false;
		}
		else
		{
			for (DiskInfo disk : ((CreateVolumeData) wizard.getWizardData()).getDisks())
			{
				if ((disk.getVolume_id().isEmpty())
					|| (disk.getVolume_id().equals("")))
				{
					disksAvailable = true;
				}		
			}
		}
		if(! disksAvailable)
		{
			// With no free disk, only this dialog appears and both lists stay empty.
			AlertController.getInstance().showInfoDialog("No Physical disks available \n\n Review your image storage configuration");
		}
		else
		{
			for (final DiskInfo diskInfo : ((CreateVolumeData) wizard.getWizardData()).getDisks())
			{
				if (diskInfo.getVolume_id().isEmpty())
				{
					// One element per free disk; its listener drives the primary choice and
					// rebuilds the secondary list.
					final CheckBoxElement<DiskInfo> checkBoxElement = new CheckBoxElement<DiskInfo>(diskInfo);
					checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>()
					{
						@Override
						public void changed(ObservableValue<? extends Boolean> observableValue,
											Boolean oldValue, Boolean newValue)
						{
							// On a tick, selections, the secondary list and both ids are reset
							// before this disk becomes the primary and is selected.
							if (newValue)
							{
								((DoubleCheckBoxSelectListFxmlData)fxmlData).getListView().getSelectionModel().clearSelection();
								((DoubleCheckBoxSelectListFxmlData)fxmlData).getSecondListView().getSelectionModel().clearSelection();
								((DoubleCheckBoxSelectListFxmlData)fxmlData).getSecondListView().getItems().clear();
								((CreateVolumeData)wizard.getWizardData()).setSecondaryDiskId("");
								((CreateVolumeData)wizard.getWizardData()).setPrimaryDiskId("");
								((CreateVolumeData)wizard.getWizardData()).setPrimaryDiskId(checkBoxElement.getElement().getPhysical_disk_id());				
			
								((DoubleCheckBoxSelectListFxmlData)fxmlData).getListView().getSelectionModel().select(checkBoxElement);
								// Every free disk except the primary gets a fresh element in the
								// secondary list. Example: with free disks A, B and C, ticking B
								// lists A and C as secondaries.
								for (final DiskInfo diskInfo : ((CreateVolumeData) wizard.getWizardData()).getDisks())
								{
									if ((diskInfo.getVolume_id().isEmpty())
										&& (! diskInfo.getPhysical_disk_id().equals(((CreateVolumeData) wizard.getWizardData()).getPrimaryDiskId())))
									{
										final CheckBoxElement<DiskInfo> checkBoxElement2 = new CheckBoxElement<DiskInfo>(diskInfo);
										checkBoxElement2.selectedProperty().addListener(new ChangeListener<Boolean>()
										{
											@Override
											public void changed(ObservableValue<? extends Boolean> observableValue,
																Boolean oldValue, Boolean newValue)
											{
												if (newValue || checkBoxElement2.getElement().getPhysical_disk_id().equals(((CreateVolumeData)wizard.getWizardData()).getSecondaryDiskId()))
												{
													((DoubleCheckBoxSelectListFxmlData) fxmlData).getSecondListView().getSelectionModel().clearSelection();
													((CreateVolumeData)wizard.getWizardData()).setSecondaryDiskId("");
												}
												// A check, or unchecking the current secondary, first
												// clears the secondary id; only a check sets it again,
												// so unchecking leaves the volume with no secondary disk.
												if (newValue)
												{
													((CreateVolumeData)wizard.getWizardData()).setSecondaryDiskId(checkBoxElement2.getElement().getPhysical_disk_id());
													((DoubleCheckBoxSelectListFxmlData) fxmlData).getSecondListView().getSelectionModel().select(checkBoxElement2);
													// Unticking the other secondaries fires their
													// listeners with false. Their ids no longer match
													// the stored secondary id, so the id just set is
													// kept.
													for (CheckBoxElement<DiskInfo> checkBox : ((DoubleCheckBoxSelectListFxmlData<DiskInfo, DiskInfo>) fxmlData).getSecondListView().getItems())
													{
														if (! checkBox.equals(checkBoxElement2))
														{
															checkBox.selectedProperty().setValue(false);
														}
													}
												}
											}
										});
										((DoubleCheckBoxSelectListFxmlData)fxmlData).getSecondListView().getItems().add(checkBoxElement2);
									}
								}
								// Unticking the other primaries fires their listeners with false.
								// They reset state only if their id equals the stored primary id,
								// which now holds this disk's id, so the new choice and the
								// secondary list just built survive.
								for (CheckBoxElement<DiskInfo> checkBox : ((DoubleCheckBoxSelectListFxmlData<DiskInfo, DiskInfo>) fxmlData).getListView().getItems())
								{
									if (! checkBox.equals(checkBoxElement))
									{
										checkBox.selectedProperty().setValue(false);
									}
								}
								// The select call above normally makes the selection non-empty, so
								// a tick enables finish.
								if (!((DoubleCheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().getSelectedItems().isEmpty())
								{
									wizard.getFinishButton().setDisable(false);
								}
								else
								{
									wizard.getFinishButton().setDisable(true);
								}
								
							}
							else
							{
								// Only unticking the current primary resets both ids and the
								// secondary list; unticks made by the loop above change nothing.
								if (checkBoxElement.getElement().getPhysical_disk_id().equals(((CreateVolumeData)wizard.getWizardData()).getPrimaryDiskId()))
								{
									((DoubleCheckBoxSelectListFxmlData)fxmlData).getListView().getSelectionModel().clearSelection();
									((DoubleCheckBoxSelectListFxmlData)fxmlData).getSecondListView().getSelectionModel().clearSelection();
									((DoubleCheckBoxSelectListFxmlData)fxmlData).getSecondListView().getItems().clear();
									((CreateVolumeData)wizard.getWizardData()).setSecondaryDiskId("");
									((CreateVolumeData)wizard.getWizardData()).setPrimaryDiskId("");
									wizard.getFinishButton().setDisable(true);
								}
							}
						}
					});
					((DoubleCheckBoxSelectListFxmlData)fxmlData).getListView().getItems().add(checkBoxElement);			
				}
			}		
		}
		// Finish starts disabled on every load until a primary is ticked.
		wizard.getFinishButton().setDisable(true);
	}
	
}

/*
 * First page: it lists every image storage from StorageTree. When a cell becomes selected, the
 * page stores that storage in the wizard data, has the wizard load its volumes and disks, and
 * enables next. nextLoadAction reloads that data and advances when a storage is already stored.
 */
package es.seldenor.client.wizard.volume;

import es.sellenex.client.wizard.SelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.ImageStorage;
import es.seldenor.client.data.StorageTree;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class CreateVolumeISPage extends WizardPage
{

	@SuppressWarnings("unchecked")
	public CreateVolumeISPage(final WizardDialog wizard) {
		super(wizard, "Select Image Storage");
		// Next stays disabled until a storage is selected.
		nextButton.setDisable(true);
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected Parent getContent()
	{
		String fxmlFile="/fxml/WizardSelectList.fxml";
        FXMLLoader loader = new FXMLLoader();
		loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
		loader.setLocation(getClass().getResource(fxmlFile));
		Parent page=new Group();
		
		try
		{
			page=(Parent)loader.load(getClass().getResourceAsStream(fxmlFile));
		} 
		catch (IOException ex)
		{
			log.error("Error", ex);
		}
		
		fxmlData=loader.getController();
		// Storages are listed in the iteration order of the map's values.
		for(Iterator<ImageStorage> iter=StorageTree.getInstance().getImageStorageObjects().values().iterator();iter.hasNext();)
		{
			((SelectListFxmlData)fxmlData).getListView().getItems().add(iter.next());		
		}
		((SelectListFxmlData)fxmlData).getListView().setCellFactory(new Callback<ListView<ImageStorage>, ListCell<ImageStorage>>()
        {
            @Override
            public ListCell<ImageStorage> call(ListView<ImageStorage> p)
			{
				return new DefaultListCell();
			}
		});		
		return page;
	}
	
	private class DefaultListCell extends ListCell<ImageStorage>
	{
		public DefaultListCell()
		{
			// Listens on the cell's selected state but reads the storage from the list's selection
			// model. The wizard call refreshes the volume ids used by the name page and the disks
			// used by the disk page; finish is disabled because disks must be chosen again.
			this.selectedProperty().addListener(new ChangeListener<Boolean>()
			{
				@Override
				public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1)
				{
					if (t1)
					{
						((CreateVolumeData)wizard.getWizardData()).setImageStorage((ImageStorage)((SelectListFxmlData)fxmlData).getListView().getSelectionModel().getSelectedItem());
						wizard.getNextButton().setDisable(false);
						((CreateVolumeWizard)wizard).getImageStorageVolumes();
						wizard.getFinishButton().setDisable(true);
					}
				}
			});
		}
		
		@Override
        public void updateItem(ImageStorage item, boolean empty)
		{
            super.updateItem(item, empty);
            if (empty)
            {
            	setText(null);
            	setGraphic(null);
            } 
            else 
            {
            	setText(item.getId());
            	setGraphic(null);
            } 
        }
	}


	@Override
	public void nextLoadAction()
	{
		// A storage already stored means the data is refreshed and the wizard is asked to move on
		// to the next page.
		if (((CreateVolumeData)wizard.getWizardData()).getImageStorage()!=null)
		{
			((CreateVolumeWizard)wizard).getImageStorageVolumes();
			wizard.getWizard().nextPage();
		}
		else
		{
			nextButton.setDisable(true);
		}
	}
}

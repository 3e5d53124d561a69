/*
 * Builds the host-selection page of the direct-storage wizard. It loads a check-box list layout
 * from FXML and adds one checkable entry for each host in the data center tree. Whenever any box
 * is toggled, it rebuilds the list selection, the wizard data's host id list and the Finish button
 * state from scratch by scanning every entry. The FXML controller in fxmlData is shared state: the
 * listeners, the item filling and the cell factory all reach the list view through it.
 */
package es.seldenor.client.wizard.directstorage;

import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.CheckBoxSelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.Host;
import es.seldenor.client.data.DataCenterTree;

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
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class CreateDSHostPage extends WizardPage {

    public CreateDSHostPage(WizardDialog wizard) {
        super(wizard, "Select Hosts");
    }

    @Override
    protected Parent getContent() {
        String fxmlFile = "/fxml/CheckBoxSelectList.fxml";

        FXMLLoader loader = new FXMLLoader();
        // The resource bundle lets the FXML resolve its localized text keys for the default
        // locale.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        // If loading fails, the error is only logged and an empty Group is returned as the page
        // content.
        Parent root = new Group();
        try {
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The controller must be stored before the loop, because both the listeners and the item
        // filling reach the list view through fxmlData.
        fxmlData = (WizardFxmlData) loader.getController();

        for (Host host : DataCenterTree.getInstance().getHostObjects().values()) {
            CheckBoxElement<Host> checkBoxElement = new CheckBoxElement<>(host);
            // Mirror the checked hosts into the list selection and the wizard data
            checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                    ((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().clearSelection();
                    ((CreateDSData) wizard.getWizardData()).getHostList().clear();
                    for (CheckBoxElement checkBox : ((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().getItems()) {
                        if (checkBox.selectedProperty().getValue()) {
                            ((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().select(checkBox);
                            ((CreateDSData) wizard.getWizardData()).getHostList().add(((Host) checkBox.getElement()).getId());
                        }
                    }
                    // Finish is enabled only while at least one host is checked.
                    if (!((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().getSelectedItems().isEmpty()) {
                        wizard.getFinishButton().setDisable(false);
                    } else {
                        wizard.getFinishButton().setDisable(true);
                    }

                }
            });

            ((CheckBoxSelectListFxmlData) fxmlData).getListView().getItems().add(checkBoxElement);

        }

        // CheckBoxListCell uses this to bind each cell's check box to the element's selected
        // property, so a click in the list fires the listener above.
        Callback<CheckBoxElement<Host>, ObservableValue<Boolean>> getProperty
                = new Callback<CheckBoxElement<Host>, ObservableValue<Boolean>>() {
                @Override
                public BooleanProperty call(CheckBoxElement<Host> item) {
                    return item.selectedProperty();
                }
            };

        // Each cell is labelled with the host id.
        StringConverter<CheckBoxElement<Host>> converter = new StringConverter<CheckBoxElement<Host>>() {
            @Override
            public String toString(CheckBoxElement<Host> t) {
                return t.getElement().getId();
            }

            @Override
            public CheckBoxElement<Host> fromString(String string) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };

        Callback<ListView<CheckBoxElement<Host>>, ListCell<CheckBoxElement<Host>>> forListView
                = CheckBoxListCell.forListView(getProperty, converter);
        ((CheckBoxSelectListFxmlData) fxmlData).getListView().setCellFactory(forListView);

        return root;
    }

    @Override
    public void nextLoadAction() {

    }

}

/*
 * Builds the host-selection step of the media storage wizard in the same way as the image storage
 * host page, but it drives the next button instead of finish. It loads the shared check-box list
 * FXML and adds one bound, id-labelled row for each host in DataCenterTree. Each check or uncheck
 * rebuilds the CreateMSData host list and the list view selection from the checked boxes, enables
 * next only while a host is checked, and disables finish every time.
 */
package es.seldenor.client.wizard.mediastorage;

import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.CheckBoxSelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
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

public class CreateMSHostPage extends WizardPage {

    public CreateMSHostPage(WizardDialog dialog) {
        super(dialog, "Select Hosts");
        // Next starts disabled until a host is checked.
        nextButton.setDisable(true);

    }

    @Override
    protected Parent getContent() {
        String fxmlFile = "/fxml/CheckBoxSelectList.fxml";

        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        // If loading the FXML throws an IOException, the exception is only logged and this empty
        // Group is returned as the page content.
        Parent root = new Group();

        try {
            root = loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        // The controller from the FXML is stored in the inherited fxmlData field, which the
        // listener and cell setup cast to CheckBoxSelectListFxmlData.
        fxmlData = loader.getController();

        //populate listview with necessaries elements
        for (Host host : DataCenterTree.getInstance().getHostObjects().values()) {
            // One element is created for each host, in the order in which the host map's values
            // are iterated.
            CheckBoxElement<Host> checkBoxElement = new CheckBoxElement<>(host);
            checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
                // Clears and refills both the selection and the host id list from every item. For
                // example, checking hosts A and B and then unchecking A leaves the list as [B's
                // id].
                @Override
                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                    //clean listView and list
                    ((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().clearSelection();
                    ((CreateMSData) wizard.getWizardData()).getHostList().clear();
                    //realize the host selection
                    for (CheckBoxElement checkBox : ((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().getItems()) {
                        if (checkBox.selectedProperty().getValue()) {
                            ((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().select(checkBox);
                            ((CreateMSData) wizard.getWizardData()).getHostList().add(((Host) checkBox.getElement()).getId());

                        }
                    }
                    // Next is enabled only while at least one host is checked.
                    if (!((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().getSelectedItems().isEmpty()) {
                        wizard.getNextButton().setDisable(false);
                    } else {
                        wizard.getNextButton().setDisable(true);
                    }
                    // Finish is disabled on every change, whatever the selection.
                    wizard.getFinishButton().setDisable(true);
                }
            });
            ((CheckBoxSelectListFxmlData) fxmlData).getListView().getItems().add(checkBoxElement);
        }

        // The cell factory binds each row's check box to this property, so a click toggles the
        // element and fires the listener above.
        Callback<CheckBoxElement<Host>, ObservableValue<Boolean>> getProperty = new Callback<CheckBoxElement<Host>, ObservableValue<Boolean>>() {

            @Override
            public BooleanProperty call(CheckBoxElement<Host> item) {
                return item.selectedProperty();
            }
        };

        // Labels each row with its host's id.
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
        Callback<ListView<CheckBoxElement<Host>>, ListCell<CheckBoxElement<Host>>> forListView = CheckBoxListCell.forListView(getProperty, converter);

        ((CheckBoxSelectListFxmlData) fxmlData).getListView().setCellFactory(forListView);

        return root;
    }

    @Override
    public void nextLoadAction() {
        // Recomputes the next button from the list view's current selection, so that it matches
        // the checked boxes whenever this runs.
        nextButton.setDisable(((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().getSelectedItems().isEmpty());
    }
}

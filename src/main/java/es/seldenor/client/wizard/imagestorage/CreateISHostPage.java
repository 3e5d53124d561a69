/*
 * Builds the host-selection step of the image storage wizard. It loads a shared check-box list
 * layout from FXML and fills its list view with one check-box element for each host held by
 * DataCenterTree. Each row is drawn by a CheckBoxListCell that is bound to the element's selected
 * property and labelled with the host id. Every check or uncheck rebuilds the wizard data's host
 * id list and the list view selection from scratch, and the finish button is enabled only while at
 * least one host is checked.
 */
package es.seldenor.client.wizard.imagestorage;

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

public class CreateISHostPage extends WizardPage {

    public CreateISHostPage(WizardDialog dialog) {
        super(dialog, "Select Hosts");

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

        // The controller built by the loader is kept in the inherited fxmlData field, and the
        // listeners below cast it to CheckBoxSelectListFxmlData to reach the list view.
        fxmlData = loader.getController();

        //populate listview with necessaries elements
        for (Host host : DataCenterTree.getInstance().getHostObjects().values()) {
            // One element is created for each host, in the order in which the host map's values
            // are iterated.
            CheckBoxElement<Host> checkBoxElement = new CheckBoxElement<>(host);
            checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
                // The listener rebuilds the whole state instead of applying just the one change.
                // For example, checking A, then B, then unchecking A leaves the host list as [B's
                // id], in list view item order.
                @Override
                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                    //clean listView and list
                    ((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().clearSelection();
                    ((CreateISData) wizard.getWizardData()).getHostList().clear();
                    //realize the host selection
                    for (CheckBoxElement checkBox : ((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().getItems()) {
                        if (checkBox.selectedProperty().getValue()) {
                            ((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().select(checkBox);
                            ((CreateISData) wizard.getWizardData()).getHostList().add(((Host) checkBox.getElement()).getId());

                        }
                    }
                    // The finish button follows the selection, which mirrors the checked boxes, so
                    // it is enabled only while one or more hosts are checked.
                    if (!((CheckBoxSelectListFxmlData) fxmlData).getListView().getSelectionModel().getSelectedItems().isEmpty()) {
                        wizard.getFinishButton().setDisable(false);
                    } else {
                        wizard.getFinishButton().setDisable(true);
                    }
                }
            });
            ((CheckBoxSelectListFxmlData) fxmlData).getListView().getItems().add(checkBoxElement);
        }

        // The cell factory binds each row's check box to this property, so clicking a box toggles
        // the element and fires the listener added above.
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
    }
}

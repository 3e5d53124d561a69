/*
 * Lists the template guests so the user can choose the template a desktop policy uses, and stores
 * the chosen guest's id in DPolicyWizardData. getContent fills the list once, from
 * DataCenterTree's guest objects filtered to GuestType.template, and gives each row a cell that
 * reacts to selection. nextLoadAction selects the row whose id matches the stored template id,
 * ignoring case, and enables Next only when such a row exists.
 */
package es.qualavo.client.wizard.desktoppolicy;

import es.sellenex.client.wizard.SelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.data.DataCenterTree;
import es.seldenor.client.enumType.GuestType;

import java.io.IOException;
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

public class DPolicySelectTemplatePage extends WizardPage {

    public DPolicySelectTemplatePage(WizardDialog wizard) {
        super(wizard, "Select Template for Policy");
        // Next starts disabled, so the user cannot leave this page until a template is selected.
        nextButton.setDisable(true);
    }

    @Override
    protected Parent getContent() {

        String fxmlFile = "/fxml/WizardSelectList.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(this.getClass().getResource(fxmlFile));

        Parent root = new Group();

        try {
            root = loader.load(this.getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        fxmlData = (WizardFxmlData) loader.getController();
        // The list is a snapshot taken when the content is built, so templates added to
        // DataCenterTree later do not appear in it.
        for (Guest guest : DataCenterTree.getInstance().getGuestObjects().values()) {
            if (guest.getGuest_type().equals(GuestType.template)) {
                ((SelectListFxmlData) fxmlData).getListView().getItems().add(guest);
            }
        }
        ((SelectListFxmlData) fxmlData).getListView().setCellFactory(new Callback<ListView<Guest>, ListCell<Guest>>() {
            @Override
            public ListCell<Guest> call(ListView<Guest> p) {
                return new DefaultListCell();
            }
        });
        return root;
    }

    private class DefaultListCell extends ListCell<Guest> {

        public DefaultListCell() {
            selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                    // The id is read from the list's selection model rather than from this cell's
                    // item. Every selection enables Next and disables Finish.
                    if (t1 == true) {
                        ((DPolicyWizardData) wizard.getWizardData()).setTemplateId(((SelectListFxmlData<Guest>) fxmlData).getListView().getSelectionModel().getSelectedItem().getId());
                        wizard.getNextButton().setDisable(false);
                        wizard.getFinishButton().setDisable(true);
                    }
                }
            });
        }

        @Override
        public void updateItem(Guest item, boolean empty) {

            super.updateItem(item, empty);

            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // Template rows show only the guest id, with no icon.
                this.setText(item.getId());
                setGraphic(null);
            }
        }
    }

    @Override
    public void nextLoadAction() {

        // Next is disabled first and re-enabled only on a match. If no template's id equals the
        // stored one, the button stays disabled. The loop stops at the first match.
        nextButton.setDisable(true);
        for (Guest guest : DataCenterTree.getInstance().getGuestObjects().values()) {
            if (guest.getGuest_type().equals(GuestType.template) && guest.getId().equalsIgnoreCase(((DPolicyWizardData) wizard.getWizardData()).getTemplateId())) {
                ((SelectListFxmlData) fxmlData).getListView().getSelectionModel().select(guest);
                nextButton.setDisable(false);
                break;
            }
        }
    }
}

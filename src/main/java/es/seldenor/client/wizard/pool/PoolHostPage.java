/*
 * Lets the user tick the hosts that belong to a pool and keeps PoolData's host list equal to the
 * ticked hosts. The list view comes from an FXML file whose controller supplies it; one checkbox
 * item is added per host known to DataCenterTree, and each tick change rebuilds the host list and
 * the view's selection from scratch. Next is enabled only while at least one host is ticked. When
 * the page belongs to ModifyPoolWizard, nextLoadAction ticks the hosts already in PoolData.
 */
package es.seldenor.client.wizard.pool;

import es.sellenex.client.wizard.CheckBoxElement;
import es.sellenex.client.wizard.CheckBoxSelectListFxmlData;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.Host;
import es.seldenor.client.data.DataCenterTree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

public class PoolHostPage extends WizardPage {

   public PoolHostPage(WizardDialog dialog) {
      super(dialog, "Select Hosts");

   }

   @Override
   protected Parent getContent() {

      final String fxmlFile = "/fxml/CheckBoxSelectList.fxml";
      FXMLLoader loader = new FXMLLoader();
      // The bundle named seldenor for the default locale resolves resource keys in the FXML.
      loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
      loader.setLocation(getClass().getResource(fxmlFile));
      // If load throws, the error is logged and the page returns this empty Group.
      Parent root = new Group();
      try {
         root = loader.load(getClass().getResourceAsStream(fxmlFile));
      } catch (IOException ex) {
         log.error("Error", ex);
      }
      fxmlData = loader.<WizardFxmlData>getController();

      for (final Host host : DataCenterTree.getInstance().getHostObjects().values()) {
         final CheckBoxElement<Host> checkBoxElement = new CheckBoxElement<Host>(host);
         // Any tick change rebuilds everything: ticking h1 then h3 gives [h1, h3]; unticking h1
         // then gives [h3]. Ids follow the list's item order, not the click order.
         checkBoxElement.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
               //select items for view
               ((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().getSelectionModel().clearSelection();
               //Clear list
               ((PoolData) wizard.getWizardData()).getHostList().clear();
               for (CheckBoxElement<Host> checkBox : ((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().getItems()) {
                  if (checkBox.selectedProperty().getValue()) {
                     ((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().getSelectionModel().select(checkBox);
                     //Put id in list
                     ((PoolData) wizard.getWizardData()).getHostList().add(checkBox.getElement().getId());
                  }
               }
               // Next follows the selection model, which mirrors the ticked boxes just rebuilt
               // above.
               if (!((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().getSelectionModel().getSelectedItems().isEmpty()) {
                  wizard.getNextButton().setDisable(false);
               } else {
                  wizard.getNextButton().setDisable(true);
               }
            }
         });
         ((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().getItems().add(checkBoxElement);
      }
      // The cell factory binds each row's checkbox to the element's selected property and labels
      // the row with the host id.
      Callback<CheckBoxElement<Host>, ObservableValue<Boolean>> getProperty = new Callback<CheckBoxElement<Host>, ObservableValue<Boolean>>() {
         @Override
         public BooleanProperty call(CheckBoxElement<Host> item) {
            return item.selectedProperty();
         }
      };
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
      ((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().setCellFactory(forListView);
      return root;
   }

   @Override
   public void nextLoadAction() {
      // On entry, Next is greyed when no hosts are chosen yet.
      if (((PoolData) wizard.getWizardData()).getHostList() == null || ((PoolData) wizard.getWizardData()).getHostList().isEmpty()) {
         wizard.getNextButton().setDisable(true);
      }
      if (wizard instanceof ModifyPoolWizard) {
         //Pool list of current host ids
         List<String> pools = new ArrayList<>();
         // Copied first because each setValue below fires the listener, which clears and rebuilds
         // PoolData's list from the boxes ticked so far: with [h1, h3] stored, ticking h1 would
         // shrink it to [h1] and h3 would never be found.
         pools.addAll(((PoolData) wizard.getWizardData()).getHostList());
         for (CheckBoxElement<Host> checkBoxElement : ((CheckBoxSelectListFxmlData<Host>) fxmlData).getListView().getItems()) {
            if (pools.contains(checkBoxElement.getElement().getId())) {
               // Boxes already ticked do not fire the listener, since their value does not change.
               checkBoxElement.selectedProperty().setValue(Boolean.TRUE);
            }
         }
      }

   }
}

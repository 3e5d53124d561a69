/*
 * Same shape as the check-box variant, but the two list views hold plain T and T1 items rather
 * than CheckBoxElement wrappers. FXML loading fills the fields by fx:id, and the getters return
 * them.
 */
package es.sellenex.client.wizard;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * Data extracted from a double select list FXML dialog.
 */
public class DoubleSelectListFxmlData<T,T1> extends WizardFxmlData {

  
  @FXML
  private ListView<T> listView;
  
  @FXML
  private ListView<T1> secondListView;
  
  @FXML
  private Label primaryListLabel;
  
  @FXML
  private Label secondaryListLabel;

  public ListView<T> getListView() {
    return listView;
  }

  
  public ListView<T1> getSecondListView() {
    return secondListView;
  }

  public Label getPrimaryListLabel() {
    return primaryListLabel;
  }

  public Label getSecondaryListLabel() {
    return secondaryListLabel;
  }
}

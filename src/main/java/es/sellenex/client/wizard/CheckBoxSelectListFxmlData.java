package es.sellenex.client.wizard;

import javafx.fxml.FXML;
import javafx.scene.control.ListView;

/**
 * Data extracted from a check box select list FXML dialog.
 */
public class CheckBoxSelectListFxmlData<T> extends WizardFxmlData {

  
  /**
   * Injected by FXMLLoader by field name, so the fx:id in the FXML must be "listView"; until
   * loading it is null.
   */
  @FXML
  private ListView<CheckBoxElement<T>> listView;

  public ListView<CheckBoxElement<T>> getListView() {
    return listView;
  }
}

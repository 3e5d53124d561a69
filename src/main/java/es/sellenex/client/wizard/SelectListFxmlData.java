package es.sellenex.client.wizard;

import javafx.fxml.FXML;
import javafx.scene.control.ListView;

/**
 * Data extracted from a select list FXML dialog.
 */
public class SelectListFxmlData<T> extends WizardFxmlData {

  
  /**
   * Null until the FXML defining fx:id "listView" has been loaded with this object as controller.
   */
  @FXML
  private ListView<T> listView;

  public ListView<T> getListView() {
    return listView;
  }
}

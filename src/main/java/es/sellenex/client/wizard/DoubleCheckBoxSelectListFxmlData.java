/*
 * Holds two check-box list views injected from FXML, each with its own element type (T for the
 * primary list, T1 for the second), plus a label for each list. The getters return the injected
 * controls, which stay null until FXML loading fills them.
 */
package es.sellenex.client.wizard;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * Data extracted from a double check box select list FXML dialog.
 */
public class DoubleCheckBoxSelectListFxmlData<T,T1> extends WizardFxmlData {

  
  @FXML
  private ListView<CheckBoxElement<T>> listView;
  
  @FXML
  private ListView<CheckBoxElement<T1>> secondListView;
  
  @FXML
  private Label primaryListLabel;
  
  @FXML
  private Label secondaryListLabel;

  public ListView<CheckBoxElement<T>> getListView() {
    return listView;
  }

  
  public ListView<CheckBoxElement<T1>> getSecondListView() {
    return secondListView;
  }

  public Label getPrimaryListLabel() {
    return primaryListLabel;
  }

  public Label getSecondaryListLabel() {
    return secondaryListLabel;
  }
}

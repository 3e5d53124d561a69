package es.sellenex.client.wizard;

import javafx.fxml.FXML;
import javafx.scene.control.TreeView;

/**
 * Data extracted from a select tree FXML dialog.
 */
public class SelectTreeFxmlData<T> extends WizardFxmlData {
  
  /**
   * Injected from the FXML by the fx:id "treeView".
   */
  @FXML 
  private TreeView<T> treeView;

  public TreeView<T> getTreeView() {
    return treeView;
  }
}

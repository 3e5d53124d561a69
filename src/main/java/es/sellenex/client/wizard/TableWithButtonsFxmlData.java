/*
 * Holds a TableView of T and three buttons, izdaButton, centerButton and dchaButton, that FXML
 * loading injects through the @FXML fields. Each getter returns the injected control unchanged.
 */
package es.sellenex.client.wizard;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;

/**
 * Data extracted from a table with buttons FXML dialog.
 */
public class TableWithButtonsFxmlData<T> extends WizardFxmlData {
  
  @FXML 
  private TableView<T> tableView;
  
  @FXML 
  private Button izdaButton;
  
  @FXML 
  private Button centerButton;
  
  @FXML 
  private Button dchaButton;

  public TableView<T> getTableView() {
    return tableView;
  }

  public Button getIzdaButton() {
    return izdaButton;
  }

  public Button getCenterButton() {
    return centerButton;
  }

  public Button getDchaButton() {
    return dchaButton;
  }
}

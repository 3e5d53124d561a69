package es.sellenex.client.wizard;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

/**
 * Data extracted from a combo table FXML dialog.
 * 
 * @param <T>     : selectTableView generic type
 * @param <T1>    : tableView generic type
 */
public class ComboTableFxmlData<T, T1> extends WizardFxmlData {

  /**
   * Field names here must match fx:id values in the FXML; each stays null until the loader has
   * injected it.
   */
  @FXML
  private TableView<T1> tableView;

  @FXML
  private TableView<T> selectTableView;

  /**
   * Raw ComboBox, so its item type is unchecked and callers must cast values they read.
   */
  @FXML
  private ComboBox comboBox;

  @FXML
  private Label comboLabel;

  public TableView<T1> getTableView() {
    return tableView;
  }

  public TableView<T> getSelectTableView() {
    return selectTableView;
  }

  public ComboBox getComboBox() {
    return comboBox;
  }

  public Label getComboLabel() {
    return comboLabel;
  }

}

/*
 * Controller for HostResources.fxml. FXMLLoader injects the annotated controls by matching each
 * field name to an fx:id, and HostResourcesPage reads them back through the getters once loading
 * has finished.
 */
package es.seldenor.client.wizard.host;

import es.sellenex.client.wizard.WizardFxmlData;
import es.nologin.javafx.components.DoubleTextField;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;

public class HostResourcesFxmlData<T> extends WizardFxmlData {

  /**
   * Each field stays null if the FXML has no element with the same fx:id, so renaming only one
   * side leaves the getter returning null.
   */
  @FXML
  private DoubleTextField textFieldCpuOvercommit;

  @FXML
  private DoubleTextField textFieldRamOvercommit;

  @FXML
  private Slider sliderRamOvercommit;

  @FXML
  private Slider sliderCpuOverCommit;

  @FXML
  private TextField textFieldHostVdiAddress;

  @FXML
  private TextField textFieldHostAddress;

  @FXML
  private TextField textFieldDescription;

  @FXML
  private Label checkLabel;

  public HostResourcesFxmlData() {
    super();
  }

  public Label getCheckLabel() {
    return checkLabel;
  }

  public DoubleTextField getTextFieldCpuOvercommit() {
    return textFieldCpuOvercommit;
  }

  public DoubleTextField getTextFieldRamOvercommit() {
    return textFieldRamOvercommit;
  }

  public Slider getSliderRamOvercommit() {
    return sliderRamOvercommit;
  }

  public Slider getSliderCpuOverCommit() {
    return sliderCpuOverCommit;
  }

  public TextField getTextFieldHostVdiAddress() {
    return textFieldHostVdiAddress;
  }

  public TextField getTextFieldHostAddress() {
    return textFieldHostAddress;
  }

  public TextField getTextFieldDescription() {
    return textFieldDescription;
  }

}

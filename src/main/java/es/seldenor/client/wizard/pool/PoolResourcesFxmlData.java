/*
 * Acts as the FXML controller for the pool resources form, exposing its text fields, sliders,
 * checkbox and message label through getters so page code can read and wire them. Sliders exist
 * for required and granularity vCPUs and vRAM and for priority; the multiply factor has only a
 * text field.
 */
package es.seldenor.client.wizard.pool;

import es.sellenex.client.wizard.WizardFxmlData;
import es.nologin.javafx.components.LongTextField;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;

public class PoolResourcesFxmlData<T> extends WizardFxmlData {

   @FXML
   private LongTextField textFieldRequiredVcpus;
   @FXML
   private LongTextField textFieldRequiredVram;
   @FXML
   private LongTextField textFieldGranularityVcpus;
   @FXML
   private LongTextField textFieldGranularityVram;
   @FXML
   private LongTextField textFieldPriority;
   @FXML
   private LongTextField textFieldMultiplyFactor;
   @FXML
   private Slider sliderRequiredVcpus;
   @FXML
   private Slider sliderRequiredVram;
   @FXML
   private Slider sliderGranularityVcpus;
   @FXML
   private Slider sliderGranularityVram;
   @FXML
   private Slider sliderPriority;
   @FXML
   private CheckBox checkBoxManualValues;
   @FXML
   private Label checkLabel;

   /**
    * Getters return the injected controls themselves, so anything done through them acts on the
    * live form.
    */
   public Label getCheckLabel() {
      return checkLabel;
   }

   public LongTextField getTextFieldRequiredVcpus() {
      return textFieldRequiredVcpus;
   }

   public LongTextField getTextFieldRequiredVram() {
      return textFieldRequiredVram;
   }

   public LongTextField getTextFieldGranularityVcpus() {
      return textFieldGranularityVcpus;
   }

   public LongTextField getTextFieldGranularityVram() {
      return textFieldGranularityVram;
   }

   public LongTextField getTextFieldPriority() {
      return textFieldPriority;
   }

   public Slider getSliderRequiredVcpus() {
      return sliderRequiredVcpus;
   }

   public Slider getSliderRequiredVram() {
      return sliderRequiredVram;
   }

   public Slider getSliderGranularityVcpus() {
      return sliderGranularityVcpus;
   }

   public Slider getSliderGranularityVram() {
      return sliderGranularityVram;
   }

   public Slider getSliderPriority() {
      return sliderPriority;
   }

   public LongTextField getTextFieldMultiplyFactor() {
      return textFieldMultiplyFactor;
   }

   public CheckBox getCheckBoxManualValues() {
      return checkBoxManualValues;
   }
}

/*
 * Builds the resource-entry page of the host wizard from HostResources.fxml and keeps its
 * controls, the shared HostData object and the wizard's Finish button in step. Each text field has
 * a change listener that runs the matching check method. Each check writes the accepted or
 * rejected value into HostData, sets the message label and toggles Finish. The listener then runs
 * checkAllFields over the stored values, so Finish reflects the whole form. The two sliders mirror
 * the overcommit text fields in both directions, and getContent must run before nextLoadAction
 * because the latter writes into the controls the former fetches.
 */
package es.seldenor.client.wizard.host;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.nologin.javafx.components.DoubleTextField;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;

public class HostResourcesPage extends WizardPage {

  private DoubleTextField textFieldCpuOvercommit;

  private DoubleTextField textFieldRamOvercommit;

  private Slider sliderRamOvercommit;

  private Slider sliderCpuOverCommit;

  private TextField textFieldHostVdiAddress;

  private TextField textFieldHostAddress;

  private TextField textFieldDescription;

  private Label checkLabel;

  public HostResourcesPage(WizardDialog wizard) {
    super(wizard, "Enter resource data");
  }

  @Override
  protected Parent getContent() {
    String fxmlFile = "/fxml/HostResources.fxml";

    FXMLLoader loader = new FXMLLoader();
    // The bundle named seldenor supplies the %key texts of the FXML, and the location lets
    // relative references inside the FXML resolve even though the document itself is read from a
    // stream.
    loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
    loader.setLocation(getClass().getResource(fxmlFile));

    // An empty Group is the fallback, so the method still has a node to return when loading throws
    // IOException.
    Parent content = new Group();

    try {
      content = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
    } catch (IOException ex) {
      log.error("Error", ex);
    }

    // The controller declared in the FXML is stored in the inherited fxmlData field and then used
    // to pick up the injected controls.
    fxmlData = loader.<HostResourcesFxmlData>getController();
    HostResourcesFxmlData hostFxmlData = (HostResourcesFxmlData) fxmlData;

    // Controls initialization
    textFieldCpuOvercommit = hostFxmlData.getTextFieldCpuOvercommit();
    textFieldRamOvercommit = hostFxmlData.getTextFieldRamOvercommit();
    sliderRamOvercommit = hostFxmlData.getSliderRamOvercommit();
    sliderCpuOverCommit = hostFxmlData.getSliderCpuOverCommit();
    textFieldHostVdiAddress = hostFxmlData.getTextFieldHostVdiAddress();
    textFieldHostAddress = hostFxmlData.getTextFieldHostAddress();
    textFieldDescription = hostFxmlData.getTextFieldDescription();
    checkLabel = hostFxmlData.getCheckLabel();

    // Event listeners
    textFieldDescription.textProperty().addListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
        ((HostData) wizard.getWizardData()).setDescription(newValue);
      }
    });
    // Empty text is passed as null so the check records a missing address; checkAllFields then
    // overrides the Finish state the single check set, since another field may still be invalid.
    textFieldHostAddress.textProperty().addListener((observableValue, oldValue, newValue) -> {
      if (!newValue.isEmpty()) {
        checkHostAddressValue(newValue);
      } else {
        checkHostAddressValue(null);
      }
      wizard.getFinishButton().setDisable(!checkAllFields());
    });

    textFieldHostVdiAddress.textProperty().addListener((observableValue, oldValue, newValue) -> {
      if (!newValue.isEmpty()) {
        checkHostVdiAddressValue(newValue);
      } else {
        checkHostVdiAddressValue(null);
      }
      wizard.getFinishButton().setDisable(!checkAllFields());
    });

    // The text is parsed as a double before checking and an empty field counts as missing, e.g.
    // clearing the field stores null and shows the "Introduce" message.
    textFieldCpuOvercommit.textProperty().addListener((observableValue, oldValue, newValue) -> {
      if (!newValue.isEmpty()) {
        checkCpuOvercommitValue(Double.parseDouble(newValue));
      } else {
        checkCpuOvercommitValue(null);
      }
      wizard.getFinishButton().setDisable(!checkAllFields());
    });

    textFieldRamOvercommit.textProperty().addListener((observableValue, oldValue, newValue) -> {
      if (!newValue.isEmpty()) {
        checkRamOvercommitValue(Double.parseDouble(newValue));
      } else {
        checkRamOvercommitValue(null);
      }
      wizard.getFinishButton().setDisable(!checkAllFields());
    });

    // Moving the slider writes its value into the text field as String.valueOf of a double, e.g.
    // 2.0, which fires that field's listener and revalidates it.
    sliderCpuOverCommit.valueProperty().addListener((observableValue, oldValue, newValue) -> {
      if (oldValue != newValue) {
        textFieldCpuOvercommit.textProperty().setValue(String.valueOf(newValue));
      }
    });

    sliderRamOvercommit.valueProperty().addListener((observableValue, oldValue, newValue) -> {
      if (oldValue != newValue) {
        textFieldRamOvercommit.textProperty().setValue(String.valueOf(newValue));
      }
    });

    return content;
  }

  /**
   * Accepts values from 1.0 to 8.0 whose fraction is exactly 0, 0.25, 0.5 or 0.75, and returns
   * whether it did. A value below 1.0 is stored as null, while a value that is too large or has a
   * bad fraction is stored as is, so later checkAllFields passes reject it again from HostData.
   */
  private boolean checkCpuOvercommitValue(Double cpuOvercommit) {
    if (cpuOvercommit == null) {
      checkLabel.setText("Introduce CPU overcommit value");
      checkLabel.setVisible(true);
      wizard.getFinishButton().setDisable(true);
      ((HostData) wizard.getWizardData()).setCpu_overcommit(null);
      return false;
    }

    if (cpuOvercommit >= 1.0) {
      if (cpuOvercommit <= 8.0) {
        // The fraction is the value minus its truncated whole part: 3.75 gives 0.75 and passes,
        // while 2.3 gives about 0.2999999999999998 and matches none of the four exact values.
        double decimal = cpuOvercommit - cpuOvercommit.longValue();
        Boolean decimalinRange = false;
        decimalinRange = decimal == 0.0 || decimal == 0.25 || decimal == 0.5 || decimal == 0.75;
        if (decimalinRange) {
          wizard.getFinishButton().setDisable(false);
          checkLabel.setVisible(false);
          ((HostData) wizard.getWizardData()).setCpu_overcommit(cpuOvercommit);
          // Only accepted values move the slider; when its value changes, the slider listener
          // rewrites this field's text in slider form, e.g. typed 2 comes back as 2.0.
          sliderCpuOverCommit.setValue(cpuOvercommit);
          return true;
        } else {
          wizard.getFinishButton().setDisable(true);
          checkLabel.setText("CPU overcommit decimal value not in [0, 0.25, 0.5, 0.75]");
          checkLabel.setVisible(true);
          ((HostData) wizard.getWizardData()).setCpu_overcommit(cpuOvercommit);
          return false;
        }
      } else {
        wizard.getFinishButton().setDisable(true);
        checkLabel.setText("CPU overcommit exceeds maximum value 8.0");
        checkLabel.setVisible(true);
        ((HostData) wizard.getWizardData()).setCpu_overcommit(cpuOvercommit);
        return false;
      }
    } else {
      wizard.getFinishButton().setDisable(true);
      checkLabel.setText("CPU overcommit must be greater or equal 1.0");
      checkLabel.setVisible(true);
      ((HostData) wizard.getWizardData()).setCpu_overcommit(null);
      return false;
    }
  }

  /**
   * Same rules as the CPU check but with an upper limit of 2.0, so only 1.0, 1.25, 1.5, 1.75 and
   * 2.0 pass.
   */
  private boolean checkRamOvercommitValue(Double ramOvercommit) {
    if (ramOvercommit == null) {
      checkLabel.setText("Introduce ram overcommit value");
      checkLabel.setVisible(true);
      wizard.getFinishButton().setDisable(true);
      ((HostData) wizard.getWizardData()).setRam_overcommit(null);
      return false;
    }

    if (ramOvercommit >= 1.0) {
      if (ramOvercommit <= 2.0) {
        double decimal = ramOvercommit - ramOvercommit.longValue();
        Boolean decimalinRange = false;
        decimalinRange = decimal == 0.0 || decimal == 0.25 || decimal == 0.5 || decimal == 0.75;
        if (decimalinRange) {
          wizard.getFinishButton().setDisable(false);
          checkLabel.setVisible(false);
          ((HostData) wizard.getWizardData()).setRam_overcommit(ramOvercommit);
          sliderRamOvercommit.setValue(ramOvercommit);
          return true;
        } else {
          wizard.getFinishButton().setDisable(true);
          checkLabel.setText("Ram overcommit decimal value not in [0, 0.25, 0.5, 0.75]");
          checkLabel.setVisible(true);
          ((HostData) wizard.getWizardData()).setRam_overcommit(ramOvercommit);
          return false;
        }
      } else {
        wizard.getFinishButton().setDisable(true);
        checkLabel.setText("Ram overcommit exceeds maximum value 2.0");
        checkLabel.setVisible(true);
        ((HostData) wizard.getWizardData()).setRam_overcommit(ramOvercommit);
        return false;
      }
    } else {
      wizard.getFinishButton().setDisable(true);
      checkLabel.setText("Ram overcommit must be greater or equal 1.0");
      checkLabel.setVisible(true);
      ((HostData) wizard.getWizardData()).setRam_overcommit(null);
      return false;
    }
  }

  /**
   * Any non-empty text is accepted, with no format check, while null and empty both clear the
   * stored address.
   */
  private boolean checkHostAddressValue(String hostAddress) {
    if (hostAddress == null || hostAddress.isEmpty()) {
      checkLabel.setText("Introduce host address value");
      checkLabel.setVisible(true);
      wizard.getFinishButton().setDisable(true);
      ((HostData) wizard.getWizardData()).setHost_address(null);
      return false;
    } else {
      checkLabel.setVisible(false);
      wizard.getFinishButton().setDisable(false);
      ((HostData) wizard.getWizardData()).setHost_address(hostAddress);
      return true;
    }
  }

  /**
   * Same rule as the host address check, applied to the VDI address.
   */
  private boolean checkHostVdiAddressValue(String hostAddressVdi) {
    if (hostAddressVdi == null || hostAddressVdi.isEmpty()) {
      checkLabel.setText("Introduce host address vdi value");
      checkLabel.setVisible(true);
      wizard.getFinishButton().setDisable(true);
      ((HostData) wizard.getWizardData()).setHost_vdi_address(null);
      return false;
    } else {
      checkLabel.setVisible(false);
      wizard.getFinishButton().setDisable(false);
      ((HostData) wizard.getWizardData()).setHost_vdi_address(hostAddressVdi);
      return true;
    }
  }

  /**
   * Revalidates from the values stored in HostData rather than from the controls, in the order
   * host address, VDI address, CPU, RAM, and stops at the first failure. Because each check also
   * rewrites the label, the label ends on the first failing field's message; with an empty host
   * address, a valid CPU entry still leaves "Introduce host address value" shown.
   */
  private boolean checkAllFields() {
    return checkHostAddressValue(((HostData) wizard.getWizardData()).getHost_address())
        && checkHostVdiAddressValue(((HostData) wizard.getWizardData()).getHost_vdi_address())
        && checkCpuOvercommitValue(((HostData) wizard.getWizardData()).getCpu_overcommit())
        && checkRamOvercommitValue(((HostData) wizard.getWizardData()).getRam_overcommit());
  }

  /**
   * When modifying a host, the stored values are pushed into the controls, which fires each
   * field's listener and so validates and stores them again. toString is called on both overcommit
   * values, so the wizard data must already hold them. The last call sets Finish for any wizard.
   */
  @Override
  public void nextLoadAction() {
    if (wizard instanceof ModifyHostWizard) {
      HostData data = (HostData) wizard.getWizardData();
      textFieldCpuOvercommit.textProperty().setValue(data.getCpu_overcommit().toString());
      textFieldRamOvercommit.textProperty().setValue(data.getRam_overcommit().toString());
      textFieldHostVdiAddress.textProperty().setValue(data.getHost_vdi_address());
      textFieldHostAddress.textProperty().setValue(data.getHost_address());
      textFieldDescription.textProperty().setValue(data.getDescription());
    }
    wizard.getFinishButton().setDisable(!checkAllFields());
  }

}

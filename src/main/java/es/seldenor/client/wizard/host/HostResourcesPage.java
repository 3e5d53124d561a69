/*
 * Builds a wizard page from an FXML form, and makes every edit to the host address, VDI address
 * and CPU or RAM overcommit fields check the value and write it into the wizard's HostData. Finish
 * is then set from checkAllFields, which re-checks all four stored values. getContent must run
 * before nextLoadAction, because getContent assigns the control fields that nextLoadAction and the
 * check methods use. Each slider and its text field mirror each other: moving a slider rewrites
 * the text, and valid text moves the slider. The shared checkLabel shows the message of whichever
 * check failed last.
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

/**
 * Page where a host's addresses, description and overcommit ratios are entered; the data it edits
 * lives in the wizard's HostData, not in this class.
 */
public class HostResourcesPage extends WizardPage {
    
    /**
     * These controls come from the FXML controller in getContent and stay null until it runs.
     */
    private DoubleTextField textFieldCpuOvercommit, textFieldRamOvercommit;
    private Slider sliderRamOvercommit, sliderCpuOverCommit;
    private TextField textFieldHostVdiAddress, textFieldHostAddress, textFieldDescription;
    private Label checkLabel;

    public HostResourcesPage(WizardDialog dialog) {
        super(dialog, "Enter resource data");
    }

    @Override
    protected Parent getContent() {

        final String fxmlFile = "/fxml/HostResources.fxml";

        final FXMLLoader loader = new FXMLLoader();
        // The "seldenor" bundle for the default locale resolves the resource keys used in the FXML.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));

        // Empty placeholder that is returned if loading the FXML throws.
        Parent content = new Group();
        try {
            content = loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        
        // fxmlData is an inherited field, and the controller named by the FXML must be a
        // HostResourcesFxmlData for the cast below.
        fxmlData = loader.getController();
        HostResourcesFxmlData hostFxmlData = (HostResourcesFxmlData) fxmlData;
        
        textFieldCpuOvercommit = hostFxmlData.getTextFieldCpuOvercommit();
        textFieldRamOvercommit = hostFxmlData.getTextFieldRamOvercommit();
        sliderRamOvercommit = hostFxmlData.getSliderRamOvercommit();
        sliderCpuOverCommit = hostFxmlData.getSliderCpuOverCommit();
        textFieldHostVdiAddress = hostFxmlData.getTextFieldHostVdiAddress();
        textFieldHostAddress = hostFxmlData.getTextFieldHostAddress();
        textFieldDescription = hostFxmlData.getTextFieldDescription();
        checkLabel = hostFxmlData.getCheckLabel();
        
        // The description is stored exactly as typed, with no check, and it never affects the
        // Finish button.
        textFieldDescription.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {
                ((HostData)wizard.getWizardData()).setDescription(t1);
            }
        });

        // Empty text is passed on as null so the check shows "Introduce…" and clears the stored
        // address. checkAllFields then decides Finish, which overrides the enable done by the
        // single check.
        textFieldHostAddress.textProperty().addListener((ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
            if(!newValue.isEmpty()){
                checkHostAddressValue(newValue);
            } else{
                checkHostAddressValue(null);
            }
            wizard.getFinishButton().setDisable(!checkAllFields());
        });
        
        textFieldHostVdiAddress.textProperty().addListener((ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
            if(!newValue.isEmpty()){
                checkHostVdiAddressValue(newValue);
            } else{
                checkHostVdiAddressValue(null);
            }
            wizard.getFinishButton().setDisable(!checkAllFields());
        });
        
        // Non-empty text is parsed as a double before the check, for example "2.5" becomes 2.5.
        textFieldCpuOvercommit.textProperty().addListener((ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
            if(!newValue.isEmpty()){
                checkCpuOvercommitValue(Double.parseDouble(newValue));
            } else{
                checkCpuOvercommitValue(null);
            }
            wizard.getFinishButton().setDisable(!checkAllFields());
        });
        
        textFieldRamOvercommit.textProperty().addListener((ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
            if(!newValue.isEmpty()){
                checkRamOvercommitValue(Double.parseDouble(newValue));
            } else{
                checkRamOvercommitValue(null);
            }
            wizard.getFinishButton().setDisable(!checkAllFields());
        });

        // Writes the slider value as text, for example 2.5 becomes "2.5", which fires the text
        // listener above. If that value is valid, the listener sets the slider to the same value,
        // and because a property only notifies on a real change, the round trip stops there.
        sliderCpuOverCommit.valueProperty().addListener((ObservableValue<? extends Number> ov, Number t, Number t1) -> {
            if(t!= t1){
                textFieldCpuOvercommit.textProperty().setValue(String.valueOf(t1));
            }
        });
        
        sliderRamOvercommit.valueProperty().addListener((ObservableValue<? extends Number> ov, Number t, Number t1) -> {
            if(t!= t1){
                textFieldRamOvercommit.textProperty().setValue(String.valueOf(t1));
            }
        });

        return content;
    }
    
    /**
     * Accepts values from 1.0 to 8.0 in steps of a quarter. For example, 2.5 is valid, 3.3 is
     * rejected and 9.0 is rejected. Null or values below 1.0 are stored as null, while values that
     * are too large or have a bad fraction are still stored, so checkAllFields rejects them again
     * later.
     */
    private boolean checkCpuOvercommitValue(Double cpuOvercommit){
        if(cpuOvercommit == null){
            checkLabel.setText("Introduce CPU overcommit value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((HostData)wizard.getWizardData()).setCpu_overcommit(null);
            return false;
        } else{
            if(cpuOvercommit >= 1.0){
                
                if(cpuOvercommit <= 8.0){
                    // fractional part, e.g. 2.5 - 2 == 0.5
                    double decimal = (cpuOvercommit - cpuOvercommit.longValue());
                    Boolean decimalinRange = false;
                    
                    // Exact equality works because quarters are exact binary fractions, so 2.25 -
                    // 2 is exactly 0.25. A value such as 2.3 leaves about 0.3 and fails.
                    if(decimal == 0 || decimal == 0.25 || decimal == 0.50 || decimal == 0.75){
                        decimalinRange = true;
                    }
                    
                    if(decimalinRange){
                        wizard.getFinishButton().setDisable(false);
                        checkLabel.setVisible(false);
                        ((HostData)wizard.getWizardData()).setCpu_overcommit(cpuOvercommit);
                        // Keeps the slider in step with valid typed input only, so an invalid
                        // entry leaves the slider where it was.
                        sliderCpuOverCommit.setValue(cpuOvercommit);
                        return true;
                    } else{
                        wizard.getFinishButton().setDisable(true);
                        checkLabel.setText("CPU overcommit decimal value not in [0, 0.25, 0.5, 0.75]");
                        checkLabel.setVisible(true);
                        ((HostData)wizard.getWizardData()).setCpu_overcommit(cpuOvercommit);
                        return false;
                    }
                }else{
                    wizard.getFinishButton().setDisable(true);
                    checkLabel.setText("CPU overcommit exceeds maximum value 8.0");
                    checkLabel.setVisible(true);
                    ((HostData)wizard.getWizardData()).setCpu_overcommit(cpuOvercommit);
                    return false;
                }
            } else{
                wizard.getFinishButton().setDisable(true);
                checkLabel.setText("CPU overcommit must be greater or equal 1.0");
                checkLabel.setVisible(true);
                ((HostData)wizard.getWizardData()).setCpu_overcommit(null);
                return false;
            }
        }
    }
    
    /**
     * The same rules as the CPU check but capped at 2.0, so the only valid values are 1.0, 1.25,
     * 1.5, 1.75 and 2.0. A value of 2.5 is stored but reported as too large.
     */
    private boolean checkRamOvercommitValue(Double ramOvercommit){
        if(ramOvercommit == null){
            checkLabel.setText("Introduce ram overcommit value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((HostData)wizard.getWizardData()).setRam_overcommit(null);
            return false;
        } else{
            if(ramOvercommit >= 1.0){
                
                if(ramOvercommit <= 2.0){
                    // fractional part, e.g. 1.5 - 1 == 0.5
                    double decimal = (ramOvercommit - ramOvercommit.longValue());
                    Boolean decimalinRange = false;
                    
                    if(decimal == 0 || decimal == 0.25 || decimal == 0.50 || decimal == 0.75){
                        decimalinRange = true;
                    }
                    
                    if(decimalinRange){
                        wizard.getFinishButton().setDisable(false);
                        checkLabel.setVisible(false);
                        ((HostData)wizard.getWizardData()).setRam_overcommit(ramOvercommit);
                        sliderRamOvercommit.setValue(ramOvercommit);
                        return true;
                    } else{
                        wizard.getFinishButton().setDisable(true);
                        checkLabel.setText("Ram overcommit decimal value not in [0, 0.25, 0.5, 0.75]");
                        checkLabel.setVisible(true);
                        ((HostData)wizard.getWizardData()).setRam_overcommit(ramOvercommit);
                        return false;
                    }
                }else{
                    wizard.getFinishButton().setDisable(true);
                    checkLabel.setText("Ram overcommit exceeds maximum value 2.0");
                    checkLabel.setVisible(true);
                    ((HostData)wizard.getWizardData()).setRam_overcommit(ramOvercommit);
                    return false;
                }
            } else{
                wizard.getFinishButton().setDisable(true);
                checkLabel.setText("Ram overcommit must be greater or equal 1.0");
                checkLabel.setVisible(true);
                ((HostData)wizard.getWizardData()).setRam_overcommit(null);
                return false;
            }
        }
    }
    
    /**
     * Any non-empty string is accepted, with no check on its format. Null and empty strings both
     * clear the stored address.
     */
    private boolean checkHostAddressValue(String hostAddress){
        if(hostAddress == null || hostAddress.isEmpty()){
            checkLabel.setText("Introduce host address value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((HostData)wizard.getWizardData()).setHost_address(null);
            return false;
        } else{
            checkLabel.setVisible(false);
            wizard.getFinishButton().setDisable(false);
            ((HostData)wizard.getWizardData()).setHost_address(hostAddress);
            return true;
        }
    }
    
    /**
     * Works like checkHostAddressValue, but for the VDI address.
     */
    private boolean checkHostVdiAddressValue(String hostAddressVdi){
        if(hostAddressVdi == null || hostAddressVdi.isEmpty()){
            checkLabel.setText("Introduce host address vdi value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((HostData)wizard.getWizardData()).setHost_vdi_address(null);
            return false;
        } else{
            checkLabel.setVisible(false);
            wizard.getFinishButton().setDisable(false);
            ((HostData)wizard.getWizardData()).setHost_vdi_address(hostAddressVdi);
            return true;
        }
    }
    
    /**
     * Re-checks the values already stored in HostData in the order host address, VDI address, CPU,
     * RAM. Because && stops at the first false, the label ends up showing the first failing field.
     * Each check also writes its value back and may move a slider.
     */
    private boolean checkAllFields(){
        return checkHostAddressValue(((HostData)wizard.getWizardData()).getHost_address()) && 
                checkHostVdiAddressValue(((HostData)wizard.getWizardData()).getHost_vdi_address()) && 
                checkCpuOvercommitValue(((HostData)wizard.getWizardData()).getCpu_overcommit()) && 
                checkRamOvercommitValue(((HostData)wizard.getWizardData()).getRam_overcommit());
    }

    /**
     * For a ModifyHostWizard, fills the controls from the existing HostData. Each setValue fires
     * the listeners, which check the value and store it again. Calling toString needs both
     * overcommit values to be non-null.
     */
    @Override
    public void nextLoadAction() {
        if(wizard instanceof ModifyHostWizard){
            HostData data = ((HostData)wizard.getWizardData());
            textFieldCpuOvercommit.textProperty().setValue(data.getCpu_overcommit().toString());
            textFieldRamOvercommit.textProperty().setValue(data.getRam_overcommit().toString());
            textFieldHostVdiAddress.textProperty().setValue(data.getHost_vdi_address());
            textFieldHostAddress.textProperty().setValue(data.getHost_address());
            textFieldDescription.textProperty().setValue(data.getDescription());
        }
        
        // Runs for every wizard type, so after the prefill above, and on an empty form, Finish
        // reflects all four checks together.
        wizard.getFinishButton().setDisable(!checkAllFields());
    }
}

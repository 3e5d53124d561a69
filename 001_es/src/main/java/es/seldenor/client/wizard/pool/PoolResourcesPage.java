/*
 * Builds a wizard page where the user sets a pool's required vCPUs and VRAM, the granularity of
 * each, a multiply factor and a priority, and stores every value into the PoolData held by the
 * wizard. getContent loads the view and wires listeners: sliders write into text fields, text
 * fields run a check method, and each check writes PoolData, updates the shared check label and
 * toggles the Finish button. nextLoadAction needs the controls that getContent sets up; it derives
 * the slider limits from host data and, when modifying a pool, refills the fields. In automatic
 * mode a required value is its granularity times the factor; the manual checkbox fixes both
 * granularities at 1 and lets the user type the required values.
 */
package es.seldenor.client.wizard.pool;

import es.sellenex.client.data.DataWarehouse;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.beans.Host;
import es.seldenor.client.beans.HostInfo;
import es.seldenor.client.data.SeldenorException;
import es.nologin.javafx.components.LongTextField;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;

public class PoolResourcesPage extends WizardPage {

    private LongTextField textFieldRequiredVcpus;
    private LongTextField textFieldRequiredVram;
    private LongTextField textFieldGranularityVcpus;
    private LongTextField textFieldGranularityVram;
    private LongTextField textFieldPriority;
    private LongTextField textFieldMultiplyFactor;
    private Slider sliderRequiredVcpus;
    private Slider sliderRequiredVram;
    private Slider sliderGranularityVcpus;
    private Slider sliderGranularityVram;
    private Slider sliderPriority;
    private CheckBox checkBoxManualValues;
    /**
     * Mirrors the manual checkbox; while true, the granularity checks stop overwriting the
     * required fields.
     */
    private Boolean manualValues = false;
    private Label checkLabel;
    /**
     * Sum of vCPU totals over all hosts, set in nextLoadAction and used as the upper limit for
     * required vCPUs. Until then it is 0, so any positive value fails the range check.
     */
    private Long maxVcpus = 0L;
    private Long maxVram = 0L;
    /**
     * Smallest vCPU total among hosts, the upper limit for vCPU granularity, so one granule always
     * fits on any single host.
     */
    private Long maxVcpusHost = 0L;
    private Long maxVramHost = 0L;


    /**
     * Only passes the dialog and the page title up; the controls exist only after getContent runs.
     */
    public PoolResourcesPage(WizardDialog dialog) {
        super(dialog, "Enter resource data");
    }

    @Override
    protected Parent getContent() {
        Parent root;

        String fxmlFile = "/fxml/PoolResources.fxml";
        FXMLLoader loader = new FXMLLoader();
        // The bundle supplies localized text for the FXML, looked up for the default locale.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        // If loading throws, the error is logged and root stays this empty Group.
        root = new Group();
        try {
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        // The FXML's controller is cast to PoolResourcesFxmlData, so a view with another
        // controller class fails here with ClassCastException.
        fxmlData = (WizardFxmlData) loader.getController();
        PoolResourcesFxmlData poolFxmlData = (PoolResourcesFxmlData) fxmlData;
        textFieldRequiredVcpus = poolFxmlData.getTextFieldRequiredVcpus();
        textFieldRequiredVram = poolFxmlData.getTextFieldRequiredVram();
        sliderRequiredVcpus = poolFxmlData.getSliderRequiredVcpus();
        sliderRequiredVram = poolFxmlData.getSliderRequiredVram();
        checkLabel = poolFxmlData.getCheckLabel();
        textFieldGranularityVcpus = poolFxmlData.getTextFieldGranularityVcpus();
        textFieldGranularityVram = poolFxmlData.getTextFieldGranularityVram();
        textFieldPriority = poolFxmlData.getTextFieldPriority();
        sliderGranularityVcpus = poolFxmlData.getSliderGranularityVcpus();
        sliderGranularityVram = poolFxmlData.getSliderGranularityVram();
        sliderPriority = poolFxmlData.getSliderPriority();
        checkBoxManualValues = poolFxmlData.getCheckBoxManualValues();
        textFieldMultiplyFactor = poolFxmlData.getTextFieldMultiplyFactor();

        // Required fields start disabled because automatic mode is the default, in which they are
        // derived from granularity times factor.
        sliderRequiredVcpus.setDisable(true);
        textFieldRequiredVram.setDisable(true);
        textFieldRequiredVcpus.setDisable(true);
        sliderRequiredVram.setDisable(true);

        // The factor is limited to 1..999 through the field's own bounds.
        textFieldMultiplyFactor.setMaxValue(999L);
        textFieldMultiplyFactor.setMinValue(1L);

        // manualValues is set before the granularity texts are changed, so the granularity checks
        // they trigger see manual mode and leave the required fields alone.
        checkBoxManualValues.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                manualValues = newValue;
                if (newValue) {
                    // Forcing both granularities to "1" fires their listeners, storing 1 in
                    // PoolData, so any required value passes the multiple-of-granularity check.
                    textFieldGranularityVcpus.textProperty().setValue("1");
                    textFieldGranularityVram.textProperty().setValue("1");
                    textFieldGranularityVcpus.setDisable(true);
                    sliderGranularityVcpus.setDisable(true);
                    
                    textFieldGranularityVram.setDisable(true);
                    sliderGranularityVram.setDisable(true);

                    textFieldMultiplyFactor.setDisable(true);

                    textFieldRequiredVcpus.setDisable(false);
                    sliderRequiredVcpus.setDisable(false);

                    textFieldRequiredVram.setDisable(false);
                    textFieldRequiredVcpus.setDisable(false);
                    sliderRequiredVram.setDisable(false);

                } else {
                    textFieldGranularityVcpus.setDisable(false);
                    sliderGranularityVcpus.setDisable(false);
                    
                    textFieldGranularityVram.setDisable(false);
                    sliderGranularityVram.setDisable(false);
                    
                    textFieldMultiplyFactor.setDisable(false);

                    textFieldRequiredVcpus.setDisable(true);
                    sliderRequiredVcpus.setDisable(true);

                    textFieldRequiredVram.setDisable(true);
                    textFieldRequiredVcpus.setDisable(true);
                    sliderRequiredVram.setDisable(true);
                }
                // With manualValues now false, the granularity checks inside checkAllFields
                // rewrite the required fields as granularity times factor; its result is ignored
                // because each check already set the Finish button.
                checkAllFields();
            }
        });

        // Recomputes both required fields from the stored granularities whenever the factor
        // changes. Example: vCPU granularity 4 and factor "3" gives required vCPUs "12".
        textFieldMultiplyFactor.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The listener only reaches PoolData through the wizard, so it depends on the
                // wizard data being a PoolData.
                PoolData data = (PoolData) wizard.getWizardData();
                if (newValue != null && !newValue.isEmpty()) {
                    data.setFactor(Long.parseLong(newValue));
                    if (data.getGranularityVcpus()!=null) {
                        textFieldRequiredVcpus.textProperty().setValue((data.getGranularityVcpus() * data.getFactor()) + "");
                    }
                    if (data.getGranularityVram()!=null) {
                        textFieldRequiredVram.textProperty().setValue((data.getGranularityVram() * data.getFactor()) + "");
                    }
                } else {
                    data.setFactor(1L);
                    if (data.getGranularityVcpus()!=null) {
                        textFieldRequiredVcpus.textProperty().setValue((data.getGranularityVcpus() * data.getFactor()) + "");
                    }
                    if (data.getGranularityVram()!=null) {
                        textFieldRequiredVram.textProperty().setValue((data.getGranularityVram() * data.getFactor()) + "");
                    }
                }
            }
        });

        // Parses the text, runs the single check, then re-runs every check so the Finish button
        // reflects the whole form rather than just this field.
        textFieldRequiredVcpus.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!newValue.isEmpty()) {
                checkVcpusRequiredValue(Long.parseLong(newValue));
            } else {
                checkVcpusRequiredValue(null);
            }
            wizard.getFinishButton().setDisable(!checkAllFields());
        });

        textFieldRequiredVram.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!newValue.isEmpty()) {
                checkVramRequiredValue(Long.parseLong(newValue));
            } else {
                checkVramRequiredValue(null);
            }
            wizard.getFinishButton().setDisable(!checkAllFields());
        });

        // Comparing whole numbers skips slider moves that stay within the same integer. The check
        // method then sets the slider to the same number, which fires no further change, so the
        // slider-to-text round trip ends.
        sliderRequiredVcpus.valueProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldRequiredVcpus.textProperty().setValue(String.valueOf(newValue.longValue()));
            }
        });

        sliderRequiredVram.valueProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldRequiredVram.textProperty().setValue(String.valueOf(newValue.longValue()));
            }
        });

        // Granularity edits also drive the required fields: a valid value in automatic mode
        // rewrites required, an invalid one clears it.
        textFieldGranularityVcpus.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!newValue.isEmpty()) {
                checkVcpusGranularityValue(Long.parseLong(newValue));
            } else {
                checkVcpusGranularityValue(null);
            }
            wizard.getFinishButton().setDisable(!checkAllFields());
        });

        textFieldGranularityVram.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!newValue.isEmpty()) {
                checkVramGranularityValue(Long.parseLong(newValue));
            } else {
                checkVramGranularityValue(null);
            }
            wizard.getFinishButton().setDisable(!checkAllFields());
        });

        sliderGranularityVcpus.valueProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldGranularityVcpus.textProperty().setValue(String.valueOf(newValue.longValue()));
            }
        });

        sliderGranularityVram.valueProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldGranularityVram.textProperty().setValue(String.valueOf(newValue.longValue()));
            }
        });

        // Priority follows the same parse, check and recheck-all pattern as the other fields.
        textFieldPriority.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!newValue.isEmpty()) {
                checkPriorityValue(Long.parseLong(newValue));
            } else {
                checkPriorityValue(null);
            }
            wizard.getFinishButton().setDisable(!checkAllFields());
        });

        sliderPriority.valueProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            if (oldValue.longValue() != newValue.longValue()) {
                textFieldPriority.textProperty().setValue(String.valueOf(newValue.longValue()));
            }
        });

        return root;
    }
    //***********************************CHECKS*******************************************

    private boolean checkVcpusRequiredValue(Long vcpus) {

        // Every branch writes PoolData and the label; only the in-range branch enables Finish and
        // moves the slider.
        log.debug("checkVcpus " + vcpus);
        // Empty text clears the stored value so later checks of the whole form see the field as
        // missing.
        if (vcpus == null) {
            checkLabel.setText("Introduce required Vcpus's value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((PoolData) wizard.getWizardData()).setRequiredVcpus(null);
            return false;
        } else if (vcpus > 0) {
            if (vcpus <= maxVcpus) {
                wizard.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizard.getWizardData()).setRequiredVcpus(vcpus);
                sliderRequiredVcpus.setValue(vcpus);
                return true;
            } else {
                wizard.getFinishButton().setDisable(true);
                checkLabel.setText("Required Vcpus's exceeds maximum available from hosts");
                checkLabel.setVisible(true);
                ((PoolData) wizard.getWizardData()).setRequiredVcpus(vcpus);
                return false;
            }
        } else {
            wizard.getFinishButton().setDisable(true);
            checkLabel.setText("Required Vcpus's must be greater than 0");
            checkLabel.setVisible(true);
            ((PoolData) wizard.getWizardData()).setRequiredVcpus(null);
            return false;
        }
    }

    /**
     * Same rules as the vCPU check, against the VRAM total of all hosts.
     */
    private boolean checkVramRequiredValue(Long vram) {

        if (vram == null) {
            checkLabel.setText("Introduce required Vram value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((PoolData) wizard.getWizardData()).setRequiredVram(null);
            return false;
        } else if (vram > 0) {
            if (vram <= maxVram) {
                wizard.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizard.getWizardData()).setRequiredVram(vram);
                sliderRequiredVram.setValue(vram);
                return true;
            } else {
                wizard.getFinishButton().setDisable(true);
                checkLabel.setText("Required Vram exceeds maximum available from hosts");
                checkLabel.setVisible(true);
                ((PoolData) wizard.getWizardData()).setRequiredVram(vram);
                return false;
            }
        } else {
            wizard.getFinishButton().setDisable(true);
            checkLabel.setText("Required Vram must be greater than 0");
            checkLabel.setVisible(true);
            ((PoolData) wizard.getWizardData()).setRequiredVram(null);
            return false;
        }
    }

    /**
     * Validates vCPU granularity against the smallest host and, in automatic mode, derives
     * required vCPUs from it.
     */
    private boolean checkVcpusGranularityValue(Long vcpus) {

        if (vcpus == null) {
            checkLabel.setText("Introduce Vcpus's granularity value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((PoolData) wizard.getWizardData()).setGranularityVcpus(null);
            // Clearing the required text fires its listener, which marks required vCPUs missing
            // and rechecks the form.
            textFieldRequiredVcpus.textProperty().setValue("");
            return false;
        } else if (vcpus > 0) {
            if (vcpus <= maxVcpusHost) {
                wizard.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizard.getWizardData()).setGranularityVcpus(vcpus);
                sliderGranularityVcpus.setValue(vcpus);
                // Example: granularity 2 with stored factor 4 writes "8" into required vCPUs,
                // which then runs its own check and slider update.
                if (!manualValues) {
                    textFieldRequiredVcpus.textProperty().setValue(vcpus * ((PoolData) wizard.getWizardData()).getFactor() + "");
                }
                return true;
            } else {
                wizard.getFinishButton().setDisable(true);
                checkLabel.setText("Vcpus's granularity exceeds maximum available from hosts");
                checkLabel.setVisible(true);
                ((PoolData) wizard.getWizardData()).setGranularityVcpus(vcpus);
                // An over-limit granularity is kept in PoolData but required vCPUs is cleared, so
                // the form cannot finish until granularity is fixed.
                textFieldRequiredVcpus.textProperty().setValue("");
                return false;
            }
        } else {
            wizard.getFinishButton().setDisable(true);
            checkLabel.setText("Vcpus's granularity must be greater than 0");
            checkLabel.setVisible(true);
            ((PoolData) wizard.getWizardData()).setGranularityVcpus(null);
            textFieldRequiredVcpus.textProperty().setValue("");
            return false;
        }
    }

    /**
     * VRAM counterpart of the vCPU granularity check, limited by the smallest host's VRAM total.
     */
    private boolean checkVramGranularityValue(Long vram) {

        log.debug("GRANULARITY VALUE:" + vram);

        if (vram == null) {
            checkLabel.setText("Introduce Vram granularity value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((PoolData) wizard.getWizardData()).setGranularityVram(null);
            textFieldRequiredVram.textProperty().setValue("");
            return false;
        } else if (vram > 0) {
            if (vram <= maxVramHost) {
                wizard.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizard.getWizardData()).setGranularityVram(vram);
                sliderGranularityVram.setValue(vram);
                // Example: granularity 256 with factor 2 writes "512" into required VRAM; skipped
                // in manual mode where the user owns that field.
                if (!manualValues) {
                    textFieldRequiredVram.textProperty().setValue((vram * ((PoolData) wizard.getWizardData()).getFactor()) + "");
                }
                return true;
            } else {
                wizard.getFinishButton().setDisable(true);
                checkLabel.setText("Vram granularity exceeds maximum available from hosts");
                checkLabel.setVisible(true);
                ((PoolData) wizard.getWizardData()).setGranularityVram(vram);
                textFieldRequiredVram.textProperty().setValue("");
                return false;
            }
        } else {
            wizard.getFinishButton().setDisable(true);
            checkLabel.setText("Vram granularity must be greater than 0");
            checkLabel.setVisible(true);
            ((PoolData) wizard.getWizardData()).setGranularityVram(null);
            textFieldRequiredVram.textProperty().setValue("");
            return false;
        }
    }

    /**
     * Accepts priorities from 1 to 5; out-of-range values show their message and keep Finish
     * disabled.
     */
    private boolean checkPriorityValue(Long priority) {
        if (priority == null) {
            checkLabel.setText("Introduce priority value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((PoolData) wizard.getWizardData()).setPriority(null);
            return false;
        } else if (priority > 0) {
            if (priority <= 5) {
                wizard.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizard.getWizardData()).setPriority(priority);
                sliderPriority.setValue(priority);
                return true;
            } else {
                wizard.getFinishButton().setDisable(true);
                checkLabel.setText("Priority maximum value is 5");
                checkLabel.setVisible(true);
                ((PoolData) wizard.getWizardData()).setPriority(priority);
                return false;
            }
        } else {
            wizard.getFinishButton().setDisable(true);
            checkLabel.setText("Priority must be greater than 0");
            checkLabel.setVisible(true);
            ((PoolData) wizard.getWizardData()).setPriority(null);
            return false;
        }
    }

    /**
     * Checks that each required value is an exact multiple of its granularity, reading only
     * PoolData; it sets the label but leaves the Finish button as the earlier checks left it.
     */
    private Boolean checkGranuralityRelation() {
        PoolData data = (PoolData) wizard.getWizardData();

        // Without both vCPU values no modulo is taken.
        if (data.getGranularityVcpus() == null || data.getRequiredVcpus() == null) {
            checkLabel.setText("Fill all the fields");
            checkLabel.setVisible(true);
            return false;
        } else {

            // Example: required 12 with granularity 4 leaves remainder 0 and passes; required 10
            // with granularity 4 leaves 2 and fails.
            if ((data.getRequiredVcpus() % data.getGranularityVcpus()) != 0) {
                checkLabel.setText("Required Vcpus must be multiple of Vcpus granularity");
                checkLabel.setVisible(true);
                return false;
            } else if (!(data.getGranularityVram() == null || data.getRequiredVram() == null)) {
                if ((data.getRequiredVram() % data.getGranularityVram()) != 0) {
                    checkLabel.setText("Required Vram must be multiple of Vram granularity");
                    checkLabel.setVisible(true);
                    return false;
                }
                checkLabel.setVisible(false);
                return true;

            } else {
                checkLabel.setText("Fill all the fields");
                checkLabel.setVisible(true);
                return false;
            }
        }

    }

    /**
     * Re-runs every check on the stored values in a fixed order and stops at the first failure,
     * whose message stays on the label and which disables Finish. Re-running granularity checks
     * can rewrite required text, whose listener calls this method again before the outer call
     * finishes.
     */
    private boolean checkAllFields() {
        return checkVramGranularityValue(((PoolData) wizard.getWizardData()).getGranularityVram())
                && checkVcpusGranularityValue(((PoolData) wizard.getWizardData()).getGranularityVcpus())
                && checkVcpusRequiredValue(((PoolData) wizard.getWizardData()).getRequiredVcpus())
                && checkVramRequiredValue(((PoolData) wizard.getWizardData()).getRequiredVram())
                && checkGranuralityRelation() && checkPriorityValue(((PoolData) wizard.getWizardData()).getPriority());
    }

    @Override
    public void nextLoadAction() {
        // Totals start at 0 and per-host minimums at Long.MAX_VALUE so the first host sets the
        // minimums; with no hosts the granularity limits stay at Long.MAX_VALUE and the required
        // limits at 0.
        maxVcpus = 0L;
        maxVram = 0L;
        maxVcpusHost = Long.MAX_VALUE;
        maxVramHost = Long.MAX_VALUE;
        // Each host's info is requested one by one through the shared DataWarehouse instance.
        for (Host host : DataWarehouse.getInstance().getHostObjects().values()) {

            try {
                HostInfo hostInfo = DataWarehouse.getInstance().getHostInfoFromManager(host);
                maxVcpus = maxVcpus + hostInfo.getVcpus_total().longValue();
                maxVram = maxVram + hostInfo.getVram_total().longValue();

                // Keeps the smallest host total, so the granularity slider cannot exceed what the
                // weakest host offers.
                if (hostInfo.getVcpus_total() < maxVcpusHost) {
                    maxVcpusHost = hostInfo.getVcpus_total().longValue();
                }
                if (hostInfo.getVram_total() < maxVramHost) {
                    maxVramHost = hostInfo.getVram_total().longValue();
                }
            } catch (SeldenorException ex) {
                log.debug("Problem getting host resources", ex);
                // A host whose info cannot be read counts as a host with fixed values of 50/200,
                // added to the totals and taken into the smallest-host limits.
                maxVcpus = maxVcpus + 50L;
                maxVram = maxVram + 200L;
                maxVcpusHost = Math.min(maxVcpusHost, 50L);
                maxVramHost = Math.min(maxVramHost, 200L);
            }
        }

        // Slider maximums are set only here, so they reflect the hosts at the time the page is
        // entered.
        sliderRequiredVcpus.setMax(maxVcpus);
        sliderRequiredVram.setMax(maxVram);
        sliderGranularityVcpus.setMax(maxVcpusHost);
        sliderGranularityVram.setMax(maxVramHost);

        
        // Only a pool-modification wizard prefills the page from existing PoolData; a new pool
        // starts empty.
        if (wizard instanceof ModifyPoolWizard) {
            PoolData data = (PoolData) wizard.getWizardData();

            
            // A pool whose two granularities are both 1 is shown in manual mode with its stored
            // required values.
            if(data.getGranularityVcpus() == 1 && data.getGranularityVram() == 1){
                manualValues = true;                
                // Selecting the checkbox fires its listener when the state changes, which disables
                // the derived controls and sets both granularities to "1".
                checkBoxManualValues.setSelected(true);
                data.setFactor(1L);
                textFieldGranularityVram.textProperty().setValue(data.getGranularityVram().toString());
                textFieldGranularityVcpus.textProperty().setValue(data.getGranularityVcpus().toString());
                textFieldRequiredVcpus.textProperty().setValue(data.getRequiredVcpus().toString());
                textFieldRequiredVram.textProperty().setValue(data.getRequiredVram().toString());
            }else{
                // The factor is recovered by integer division of the vCPU values, e.g. required 12
                // and granularity 4 give 3; VRAM is assumed to use the same factor.
                Long factor = data.getRequiredVcpus() / data.getGranularityVcpus();
                
                // Granularities are set before the factor so that the factor listener, firing
                // last, computes both required fields from the stored granularities.
                textFieldGranularityVram.textProperty().setValue(data.getGranularityVram().toString());
                textFieldGranularityVcpus.textProperty().setValue(data.getGranularityVcpus().toString());
                textFieldMultiplyFactor.textProperty().setValue(factor + "");
            }
            // Priority is restored in both modes, after the resource fields.
            textFieldPriority.textProperty().setValue(data.getPriority().toString());
           
        }
        // A final pass over all checks sets the label and Finish button for the loaded values.
        wizard.getFinishButton().setDisable(!checkAllFields());
    }

}

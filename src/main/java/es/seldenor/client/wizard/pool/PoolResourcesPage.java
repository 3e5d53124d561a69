/*
 * Wizard page that collects a pool's required vCPUs and vRAM, their granularity, a multiply factor
 * and a priority, and checks them against limits taken from the known hosts. getContent loads the
 * FXML view, keeps its controls and wires listeners. Sliders write into text fields, and text
 * fields parse their input and pass it to the check methods, which store it in the shared
 * PoolData, set the single checkLabel and enable or disable the finish button. Normally each
 * required amount is granularity × factor; ticking the manual box pins granularity to 1 and lets
 * the required amounts be typed directly. nextLoadAction uses the controls set up by getContent,
 * so it must run after it: it computes the host limits, pre-fills fields when modifying a pool,
 * and re-validates.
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

/**
 * This WizardPage asks for number of Vcpus and Vram needed for a pool
 */
public class PoolResourcesPage extends WizardPage {

    /**
     * Controls taken from the FXML controller in getContent; each text field has a slider of the
     * same name that mirrors it.
     */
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
     * Mirrors the manual-values checkbox; the granularity checks read it to decide whether to
     * overwrite the required fields.
     */
    private Boolean manualValues = false;

    /**
     * One label shared by every check, so whichever check ran last decides the message shown.
     */
    private Label checkLabel;

    /**
     * Sum over all hosts, used as the upper limit for the required amounts; while it is 0 (before
     * nextLoadAction), every positive required value fails the range check.
     */
    private Long maxVcpus = 0L;
    private Long maxVram = 0L;
    /**
     * Resources of the smallest host, used as the upper limit for granularity, so that one
     * granularity unit fits on any host.
     */
    private Long maxVcpusHost = 0L;
    private Long maxVramHost = 0L;

    /**
     * Creates a new PoolResourcesPage
     *
     * @param dialog the corresponding WizardDialog
     */
    public PoolResourcesPage(WizardDialog dialog) {
        // The string passed to the superclass is the page title.
        super(dialog, "Enter resource data");
    }

    @Override
    protected Parent getContent() {
        // The view comes from the classpath, and its labels come from the "seldenor" resource
        // bundle for the default locale.
        String fxmlFile = "/fxml/PoolResources.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        // An empty Group is the root returned if loading the FXML throws.
        Parent root = new Group();
        try {
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The controller declared in the FXML is kept in the inherited fxmlData and is then read
        // as PoolResourcesFxmlData to reach the controls.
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

        // The start state matches an unticked manual box: the required amounts are derived from
        // granularity × factor, so their inputs are locked.
        sliderRequiredVcpus.setDisable(true);

        textFieldRequiredVram.setDisable(true);
        textFieldRequiredVcpus.setDisable(true);

        sliderRequiredVram.setDisable(true);
        // The factor field accepts values from 1 to 999.
        textFieldMultiplyFactor.setMaxValue(999L);
        textFieldMultiplyFactor.setMinValue(1L);

        // Toggles between derived and manual required amounts and swaps which inputs are enabled.
        checkBoxManualValues.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Assigned before the granularity text is changed, so the granularity listener
                // fired next sees manual mode and leaves the required fields as they are.
                manualValues = newValue;
                if (manualValues) {
                    // Granularity 1 divides any whole number, so in manual mode the multiple check
                    // in checkGranuralityRelation always holds.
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

                // The result is not used here; each check called inside sets the finish button
                // itself.
                checkAllFields();
            }
        });

        // Keeps the stored factor and recomputes both required fields from it. For example, vCPU
        // granularity 4 and factor 3 write "12" into the required vCPUs field, and that change
        // fires the required listener, which validates it.
        textFieldMultiplyFactor.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                PoolData data = (PoolData) wizard.getWizardData();

                // Cleared text counts as factor 1, so the required amounts fall back to the
                // granularity values.
                if (newValue != null && !newValue.isEmpty()) {
                    data.setFactor(Long.parseLong(newValue));

                    if (data.getGranularityVcpus() != null) {
                        textFieldRequiredVcpus.textProperty().setValue(data.getGranularityVcpus() * data.getFactor() + "");
                    }

                    if (data.getGranularityVram() != null) {
                        textFieldRequiredVram.textProperty().setValue(data.getGranularityVram() * data.getFactor() + "");
                    }
                } else {
                    data.setFactor(1L);
                    if (data.getGranularityVcpus() != null) {
                        textFieldRequiredVcpus.textProperty().setValue(data.getGranularityVcpus() * data.getFactor() + "");
                    }

                    if (data.getGranularityVram() != null) {
                        textFieldRequiredVram.textProperty().setValue(data.getGranularityVram() * data.getFactor() + "");
                    }
                }

            }
        });

        // Text is parsed as a Long; empty text passes null, which shows the prompt to enter a
        // value. The finish button is then set from the full check, which overrides the
        // single-field result.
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

        // Text is written only when the whole-number part changes, so fractional drag steps do not
        // rewrite the field. When a check pushes the same value back into the slider, the text
        // property sees an equal string and reports no change, which ends the round trip.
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

        // Same pattern as the required fields; a valid granularity in derived mode also rewrites
        // the matching required field.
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

        // Same pattern for priority, whose range check is 1 to 5.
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

    /**
     * Checks if the given value is fine to fill the data in VcpusRequired field
     *
     * @param vcpus the value to be checked
     * @return true if correct, false otherwise. If not correct it sets a error
     * message
     */
    private boolean checkVcpusRequiredValue(Long vcpus) {
        // There are four outcomes: null prompts for input and clears the stored value; 1..maxVcpus
        // is stored, hides the label and moves the slider; above maxVcpus shows an error but still
        // stores the value, so checkAllFields reports it again; 0 or below clears it.
        log.debug("checkVcpus " + vcpus);
        if (vcpus == null) {
            checkLabel.setText("Introduce required Vcpus's value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((PoolData) wizard.getWizardData()).setRequiredVcpus(null);
            return false;
        } else if (vcpus > 0) {
            // Example: hosts totalling 16 vCPUs accept 16 and reject 20.
            if (vcpus <= maxVcpus) {
                wizard.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizard.getWizardData()).setRequiredVcpus(vcpus);
                // Moving the slider fires its listener, but the text already holds this value, so
                // nothing is rewritten.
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
     * Checks if the given value is fine to fill the data in VramRequired field
     *
     * @param vram the value to be checked
     * @return true if correct, false otherwise. If not correct it sets a error
     * message
     */
    private boolean checkVramRequiredValue(Long vram) {
        // Same four outcomes as checkVcpusRequiredValue, using maxVram as the upper limit.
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
     * Checks if the given value is fine to fill the data in VcpusGranularity
     * field
     *
     * @param vcpus the value to be checked
     * @return true if correct, false otherwise. If not correct it sets a error
     * message
     */
    private boolean checkVcpusGranularityValue(Long vcpus) {
        // On every failing branch, the required vCPUs text is cleared as well, so no required
        // value derived from a bad granularity is left behind. That clearing fires the required
        // listener, which stores null.
        if (vcpus == null) {
            checkLabel.setText("Introduce Vcpus's granularity value");
            checkLabel.setVisible(true);
            wizard.getFinishButton().setDisable(true);
            ((PoolData) wizard.getWizardData()).setGranularityVcpus(null);
            textFieldRequiredVcpus.textProperty().setValue("");
            return false;
        } else if (vcpus > 0) {
            // The limit is the smallest host, not the total; with hosts of 8 and 16 vCPUs, a
            // granularity of 10 is rejected.
            if (vcpus <= maxVcpusHost) {
                wizard.getFinishButton().setDisable(false);
                checkLabel.setVisible(false);
                ((PoolData) wizard.getWizardData()).setGranularityVcpus(vcpus);
                sliderGranularityVcpus.setValue(vcpus);
                // In derived mode, required = granularity × stored factor; for example, 2 × 4
                // writes "8". In manual mode the typed required amount is kept.
                if (!manualValues) {
                    textFieldRequiredVcpus.textProperty().setValue((vcpus * (((PoolData) wizard.getWizardData()).getFactor())) + "");
                }
                return true;
            } else {
                wizard.getFinishButton().setDisable(true);
                checkLabel.setText("Vcpus's granularity exceeds maximum available from hosts");
                checkLabel.setVisible(true);
                ((PoolData) wizard.getWizardData()).setGranularityVcpus(vcpus);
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
     * Checks if the given value is fine to fill the data in VramGranularity
     * field
     *
     * @param vram the value to be checked
     * @return true if correct, false otherwise. If not correct it sets a error
     * message
     */
    private boolean checkVramGranularityValue(Long vram) {
        log.debug("GRANULARITY VALUE:" + vram);
        // Same logic as checkVcpusGranularityValue, using maxVramHost and the vRAM fields.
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
                // Example: vRAM granularity 256 with factor 2 writes "512" into the required vRAM
                // field.
                if (!manualValues) {
                    textFieldRequiredVram.textProperty().setValue((vram * (((PoolData) wizard.getWizardData()).getFactor())) + "");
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
     * Checks if the given value is fine to fill the data in Priority field
     *
     * @param priority the value to be checked
     * @return true if correct, false otherwise. If not correct it sets a error
     * message
     */
    private boolean checkPriorityValue(Long priority) {
        // The valid range is 1 to 5. A value above 5 is stored but reported as an error; null or a
        // value of 0 or below clears it.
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
     * Checks if there is a correct relation between granularity and required
     * resources values
     *
     * @return true if correct, false otherwise. If not correct it sets a error
     * message
     */
    private Boolean checkGranuralityRelation() {
        // Checks are nested: vCPU values are checked first, and the vRAM values are looked at only
        // once the vCPU multiple holds.
        PoolData data = (PoolData) wizard.getWizardData();

        if (data.getGranularityVcpus() != null && data.getRequiredVcpus() != null) {
            // Example: required 10 with granularity 4 gives remainder 2, so the check fails; 12
            // with 4 passes.
            if (data.getRequiredVcpus() % data.getGranularityVcpus() != 0) {
                checkLabel.setText("Required Vcpus must be multiple of Vcpus granularity");
                checkLabel.setVisible(true);
                return false;
            } else if (data.getGranularityVram() != null && data.getRequiredVram() != null) {
                if (data.getRequiredVram() % data.getGranularityVram() != 0) {
                    checkLabel.setText("Required Vram must be multiple of Vram granularity");
                    checkLabel.setVisible(true);
                    return false;
                } else {
                    checkLabel.setVisible(false);
                    return true;
                }
            } else {
                // A missing vRAM value, or in the outer branch a missing vCPU value, shows a
                // general prompt instead of a specific message.
                checkLabel.setText("Fill all the fields");
                checkLabel.setVisible(true);
                return false;
            }
        } else {
            checkLabel.setText("Fill all the fields");
            checkLabel.setVisible(true);
            return false;
        }
    }

    /**
     * Method to check all the fields of the GUI: Requested and granularity
     * resources and priority
     *
     * @return true if all fields are correct, false otherwise
     */
    private boolean checkAllFields() {

        // Values are read back from PoolData, not from the text fields, and the checks
        // short-circuit, so the first failing one leaves its message in checkLabel. The
        // granularity checks come first because in derived mode they rewrite the required fields
        // before those are checked. Each check repeats its side effects, such as moving sliders,
        // setting the finish button or clearing a required field when a granularity is missing.
        return checkVramGranularityValue(((PoolData) wizard.getWizardData()).getGranularityVram())
                && checkVcpusGranularityValue(((PoolData) wizard.getWizardData()).getGranularityVcpus())
                && checkVcpusRequiredValue(((PoolData) wizard.getWizardData()).getRequiredVcpus())
                && checkVramRequiredValue(((PoolData) wizard.getWizardData()).getRequiredVram())
                && checkGranuralityRelation()
                && checkPriorityValue(((PoolData) wizard.getWizardData()).getPriority());
    }

    @Override
    public void nextLoadAction() {

        // Limits are rebuilt on each load. The per-host minimums start at Long.MAX_VALUE so that
        // the first host sets them; with no hosts, the totals stay 0 and the granularity limits
        // stay at Long.MAX_VALUE.
        maxVcpus = 0L;
        maxVram = 0L;
        maxVcpusHost = Long.MAX_VALUE;
        maxVramHost = Long.MAX_VALUE;

        // Example: hosts with 8 and 16 vCPUs give maxVcpus 24 and maxVcpusHost 8.
        for (Host host : DataWarehouse.getInstance().getHostObjects().values()) {
            try {
                HostInfo hostInfo = DataWarehouse.getInstance().getHostInfoFromManager(host);
                maxVcpus += hostInfo.getVcpus_total().longValue();
                maxVram += hostInfo.getVram_total().longValue();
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

        // Slider ranges follow the limits the checks use: totals for the required amounts, the
        // smallest host for granularity.
        sliderRequiredVcpus.setMax(maxVcpus);
        sliderRequiredVram.setMax(maxVram);
        sliderGranularityVcpus.setMax(maxVcpusHost);
        sliderGranularityVram.setMax(maxVramHost);

        // Only the modify wizard arrives with a filled PoolData, whose values are loaded into the
        // controls here.
        if (wizard instanceof ModifyPoolWizard) {

            PoolData data = (PoolData) wizard.getWizardData();

            // Granularity 1 for both resources is read as a pool entered in manual mode, so the
            // checkbox is ticked and the stored required amounts are shown as they are.
            if (data.getGranularityVcpus() == 1 && data.getGranularityVram() == 1) {
                manualValues = true;
                // Ticking the box fires its listener, which unlocks the required fields and sets
                // both granularity texts to "1".
                checkBoxManualValues.setSelected(true);
                data.setFactor(1L);
                textFieldGranularityVram.textProperty().setValue(data.getGranularityVram().toString());

                textFieldGranularityVcpus.textProperty().setValue(data.getGranularityVcpus().toString());
                textFieldRequiredVcpus.textProperty().setValue(data.getRequiredVcpus().toString());

                textFieldRequiredVram.textProperty().setValue(data.getRequiredVram().toString());
            } else {
                // A single factor is derived from the vCPU pair by whole-number division, such as
                // 12 / 4 = 3, and the factor listener applies it to both resources, so required
                // vRAM is also rebuilt as vRAM granularity × 3.
                Long factor = data.getRequiredVcpus() / data.getGranularityVcpus();
                // Granularity texts are set before the factor, so the factor listener multiplies
                // the granularities just stored.
                textFieldGranularityVram.textProperty().setValue(data.getGranularityVram().toString());

                textFieldGranularityVcpus.textProperty().setValue(data.getGranularityVcpus().toString());
                textFieldMultiplyFactor.textProperty().setValue(factor + "");
            }

            textFieldPriority.textProperty().setValue(data.getPriority().toString());
        }
        // The final full check decides whether the finish button starts enabled.
        wizard.getFinishButton().setDisable(!checkAllFields());
    }
}

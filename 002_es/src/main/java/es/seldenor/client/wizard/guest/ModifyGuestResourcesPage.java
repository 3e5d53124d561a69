package es.seldenor.client.wizard.guest;

import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.seldenor.client.enumType.AudioDriverType;
import es.seldenor.client.enumType.BusType;
import es.seldenor.client.enumType.NetworkDriverType;
import es.nologin.javafx.components.LongTextField;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 *
 * Clase que implementa la página de recursos del asistente para la
 * modificación de invitados.
 *
 */
public class ModifyGuestResourcesPage extends WizardPage {

    /**
     * LongTextField presente en la página que muestra el número de CPUS del
     * invitado.
     */
    private LongTextField textFieldVcpus;

    /**
     * LongTextField presente en la página que muestra la cantidad de RAM del
     * invitado.
     */
    private LongTextField textFieldVram;

    /**
     * TextField que muestra el puente de red al que estará asociado el invitado.
     */
    private TextField textFieldNetworkBridge;

    /**
     * TextField que muestra la descripción editable que se asociará al
     * invitado.
     */
    private TextField textFieldDescription;

    /**
     * RadioButton para seleccionar el disco virtual IDE.
     */
    private RadioButton diskIdeRb;

    /**
     * RadioButton para seleccionar el disco virtual virtio.
     */
    private RadioButton diskVirtioRb;

    /**
     * RadioButton para seleccionar la tarjeta de audio ICH6.
     */
    private RadioButton audioIch6Rb;

    /**
     * RadioButton para seleccionar la tarjeta de audio AC97.
     */
    private RadioButton audioAc97Rb;

    /**
     * RadioButton que representa a Virtio como tipo de driver de red para el
     * invitado.
     */
    private RadioButton networkVirtioRb;

    /**
     * RadioButton que representa a RTL8139 como tipo de driver de red para el
     * invitado.
     */
    private RadioButton networkRtl8139Rb;

    /**
     * ToggleGroup que agrupa los dos RadioButton que indican el driver virtual
     * de red.
     */
    private ToggleGroup networkGroup;

    /**
     * ToggleGroup que agrupa los dos RadioButton que indican el driver virtual
     * de audio.
     */
    private ToggleGroup audioGroup;

    /**
     * ToggleGroup que agrupa los dos RadioButton que indican el driver virtual
     * de disco.
     */
    private ToggleGroup diskGroup;

    /**
     * ToggleButton para bloquear o desbloquear el TextField que contiene el
     * puente de red del invitado.
     */
    private ToggleButton unlockButton;

    /**
     * Label que se utiliza para mostrar las comprobaciones que se realizan
     * sobre los datos introducidos en los TextField de la página.
     */
    private Label checkLabel;

    /**
     * Metodo constructor del objeto.
     *
     * @param wizard El dialog del asistente.
     */
    public ModifyGuestResourcesPage(WizardDialog wizard) {
        super(wizard, "Enter resource data");
    }

    /**
     * Metodo que genera el contenido de una página y crea los eventos del
     * código que están asociados a los elementos de la página.
     *
     * @return Un objeto Parent que contiene todos los objetos que componen la
     * página del asistente.
     */
    @Override
    protected Parent getContent() {
        // The FXML is loaded from a classpath stream, so the location set below only serves to
        // resolve relative references inside the file; the bundle supplies the %key texts for the
        // default locale.
        String fxmlFile = "/fxml/GuestResources.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(this.getClass().getResource(fxmlFile));
        Parent content = new Group();

        try {
            // If loading fails, the error is only logged and an empty Group is returned, but
            // getController() is still called afterwards, so the field lookups below depend on a
            // controller having been created.
            content = (Parent) loader.load(this.getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }

        fxmlData = (WizardFxmlData) loader.getController();

        // The FXML controller must be a GuestResourcesFxmlData; any other controller type makes
        // this cast throw ClassCastException.
        GuestResourcesFxmlData guestFxmlData = (GuestResourcesFxmlData) fxmlData;

        textFieldVcpus = guestFxmlData.getTextFieldVcpus();
        textFieldVram = guestFxmlData.getTextFieldVram();
        textFieldNetworkBridge = guestFxmlData.getTextFieldNetworkBridge();

        diskIdeRb = guestFxmlData.getDiskIdeRb();
        diskVirtioRb = guestFxmlData.getDiskVirtioRb();
        audioIch6Rb = guestFxmlData.getAudioIch6Rb();
        audioAc97Rb = guestFxmlData.getAudioAc97Rb();
        networkVirtioRb = guestFxmlData.getNetworkVirtioRb();
        networkRtl8139Rb = guestFxmlData.getNetworkRtl8139Rb();
        networkGroup = guestFxmlData.getNetworkGroup();
        audioGroup = guestFxmlData.getAudioGroup();
        diskGroup = guestFxmlData.getDiskGroup();

        unlockButton = guestFxmlData.getUnlockButton();
        checkLabel = guestFxmlData.getCheckLabel();
        textFieldDescription = guestFxmlData.getTextFieldDescription();

        textFieldVcpus.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov,
                    String old_val, String new_val) {

                // An empty field is passed as null so the check reports "Introduce" rather than
                // failing. Any other non-numeric or out-of-range text makes Long.parseLong throw
                // inside the listener.
                if (!new_val.isEmpty()) {
                    checkVcpusValue(Long.parseLong(new_val));
                } else {
                    checkVcpusValue(null);
                }

                // checkAllFields runs after the single-field check because it re-validates from
                // the stored wizard data. Its result is the final word on the Next button, which
                // the single check may already have enabled.
                wizard.getNextButton().setDisable(!checkAllFields());
            }
        });

        textFieldVram.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov,
                    String old_val, String new_val) {
                if (!new_val.isEmpty()) {
                    checkVramValue(Long.parseLong(new_val));
                } else {
                    checkVramValue(null);
                }

                wizard.getNextButton().setDisable(!checkAllFields());
            }
        });

        // Only the data model is updated here. A null newToggle, meaning nothing is selected,
        // leaves the previous driver stored.
        networkGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) {
                if (networkVirtioRb.equals(newToggle)) {
                    ((CreateGuestData) wizard.getWizardData()).setNetwork_drv(NetworkDriverType.virtio);
                } else if (networkRtl8139Rb.equals(newToggle)) {
                    ((CreateGuestData) wizard.getWizardData()).setNetwork_drv(NetworkDriverType.rtl8139);
                }
            }
        });

        diskGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) {
                if (diskIdeRb.equals(newToggle)) {
                    ((CreateGuestData) wizard.getWizardData()).setDisk_drv(BusType.ide);
                } else if (diskVirtioRb.equals(newToggle)) {
                    ((CreateGuestData) wizard.getWizardData()).setDisk_drv(BusType.virtio);
                }
            }
        });

        audioGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) {
                if (audioAc97Rb.equals(newToggle)) {
                    ((CreateGuestData) wizard.getWizardData()).setAudio_drv(AudioDriverType.ac97);
                } else if (audioIch6Rb.equals(newToggle)) {
                    ((CreateGuestData) wizard.getWizardData()).setAudio_drv(AudioDriverType.ich6);
                }
            }
        });

        // The bridge field is read-only until unlocked; the button caption always names the action
        // that the next click performs.
        unlockButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    textFieldNetworkBridge.setEditable(true);
                    unlockButton.setText(I18n.getString("wizard.createGuest.button.lockField"));
                } else {
                    textFieldNetworkBridge.setEditable(false);
                    unlockButton.setText(I18n.getString("wizard.createGuest.button.unlockField"));
                }
            }
        });

        // Bridge and description are copied into the wizard data before validating, because
        // checkNetworkBridge reads the stored value rather than the field.
        textFieldNetworkBridge.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov,
                    String old_val, String new_val) {
                ((CreateGuestData) wizard.getWizardData()).setNetwork_bridge(new_val);
                wizard.getNextButton().setDisable(!checkAllFields());
            }
        });
        
        textFieldDescription.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov,
                    String old_val, String new_val) {
                ((CreateGuestData) wizard.getWizardData()).setDescription(new_val);
                wizard.getNextButton().setDisable(!checkAllFields());
            }
        });

        // Hidden only after all listeners are in place; nextLoadAction later sets the field
        // values, which fires the listeners and may show it again.
        checkLabel.setVisible(false);

        return content;
    }

    /**
     * Metodo que comprueba si los valores introducidos en los TextField que
     * definen el número de CPUs del invitado son correctos.
     *
     * @param vcpus Número de CPUs del invitado.
     * @return Resultado de la comprobación del campo.
     */
    private boolean checkVcpusValue(Long vcpus) {

        // Each outcome also writes the session value: null for empty or non-positive input, so an
        // invalid count is never left in the wizard data. For example, 0 stores null and disables
        // Next.
        if (vcpus == null) {

            checkLabel.setText("Introduce Vcpus's value");
            checkLabel.setVisible(true);
            wizard.getNextButton().setDisable(true);
            ((CreateGuestData) wizard.getWizardData()).setvCpus(null);

            return false;

        } else if (vcpus > 0) {
            // Enabling Next here is provisional; callers finish by applying checkAllFields, which
            // may disable it again.
            wizard.getNextButton().setDisable(false);
            checkLabel.setVisible(false);
            ((CreateGuestData) wizard.getWizardData()).setvCpus(vcpus);

            return true;
        } else {
            wizard.getNextButton().setDisable(true);
            checkLabel.setText("Vcpus's must be greater than 0");
            checkLabel.setVisible(true);
            ((CreateGuestData) wizard.getWizardData()).setvCpus(null);

            return false;
        }
    }

    /**
     * Metodo que comprueba los valores introducidos en los campos de la página.
     *
     * @return Si todos los campos son correctos devuelve un true que permite
     * habilitar el botón de siguiente página.
     */
    private boolean checkAllFields() {

        // The checks short-circuit in order vcpus, vram, bridge, so the label shows the first
        // failing field's message. Each call also rewrites that field's stored value.
        if (checkVcpusValue(((CreateGuestData) wizard.getWizardData()).getvCpus())
                && checkVramValue(((CreateGuestData) wizard.getWizardData()).getVramGb())
                && checkNetworkBridge()) {
            return true;
        }

        return false;
    }

    /**
     * Metodo que comprueba si los valores introducidos en los TextField que
     * definen la cantidad de RAM del invitado son correctos.
     *
     * @param vram Cantidad de RAM del invitado.
     * @return Resultado de la comprobación del campo.
     */
    private boolean checkVramValue(Long vram) {

        // Same rules as checkVcpusValue: null or values of 0 or less store null and disable Next,
        // while positive values are stored.
        if (vram == null) {

            checkLabel.setText("Introduce Vram value");
            checkLabel.setVisible(true);
            wizard.getNextButton().setDisable(true);
            ((CreateGuestData) wizard.getWizardData()).setVramGb(null);

            return false;
        } else if (vram > 0) {
            wizard.getNextButton().setDisable(false);
            checkLabel.setVisible(false);
            ((CreateGuestData) wizard.getWizardData()).setVramGb(vram);

            return true;
        } else {
            wizard.getNextButton().setDisable(true);
            checkLabel.setText("Vram must be greater than 0");
            checkLabel.setVisible(true);
            ((CreateGuestData) wizard.getWizardData()).setVramGb(null);

            return false;
        }
    }

    /**
     * Metodo que carga los datos en la página en base a los datos existentes en
     * la sesión del asistente.
     */
    @Override
    public void nextLoadAction() {
        CreateGuestData data = (CreateGuestData) wizard.getWizardData();
        // Requires vCpus and VramGb to be non-null in the wizard data; a null here throws
        // NullPointerException. Setting the text fires the listeners above, which revalidate and
        // store the values.
        this.textFieldVcpus.textProperty().setValue(data.getvCpus().toString());
        this.textFieldVram.textProperty().setValue(data.getVramGb().toString());
        this.textFieldNetworkBridge.textProperty().setValue(data.getNetwork_bridge());
        this.textFieldDescription.textProperty().setValue(data.getDescription());

        // A null driver makes the switch throw NullPointerException. The enum values not listed
        // leave the toggle group as it was.
        switch (data.getAudio_drv()) {
            case ac97:
                this.audioGroup.selectToggle(audioAc97Rb);
                break;
            case ich6:
                this.audioGroup.selectToggle(audioIch6Rb);
                break;
        }

        switch (data.getDisk_drv()) {
            case ide:
                this.diskGroup.selectToggle(diskIdeRb);
                break;
            case virtio:
                this.diskGroup.selectToggle(diskVirtioRb);
                break;
        }

        switch (data.getNetwork_drv()) {
            case rtl8139:
                this.networkGroup.selectToggle(networkRtl8139Rb);
                break;
            case virtio:
                this.networkGroup.selectToggle(networkVirtioRb);
                break;
        }

        // Recomputed after all fields are loaded so that Next reflects the combined state rather
        // than whichever listener fired last.
        wizard.getNextButton().setDisable(!checkAllFields());
    }

    /**
     * Metodo que realiza la comprobación del puente de red indicado en el
     * TextField correspondiente.
     *
     * @return Si se ha indicado un puente de red no vacío, se devuelve un true.
     */
    private boolean checkNetworkBridge() {
        // Only null and empty are rejected, so a blank string of spaces passes. Unlike the numeric
        // checks, this does not touch the Next button.
        if (((CreateGuestData) wizard.getWizardData()).getNetwork_bridge() == null
                || ((CreateGuestData) wizard.getWizardData()).getNetwork_bridge().isEmpty()) {

            checkLabel.setText("Enter Network Bridge");
            checkLabel.setVisible(true);
            return false;
        }

        return true;
    }

}

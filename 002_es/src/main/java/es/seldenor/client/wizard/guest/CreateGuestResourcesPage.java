/*
 * Lets the user set a new guest's virtual CPUs, RAM, network bridge, description and disk, network
 * and audio drivers in the create-guest wizard, and writes each change straight into the shared
 * CreateGuestData. getContent loads the FXML form, copies its controls from the controller and
 * attaches the listeners. After each text listener stores or validates its value, it reruns
 * checkAllFields to decide whether Next is enabled. nextLoadAction runs when the page is reached
 * and preselects drivers from the chosen operating system type; those radio changes reach the data
 * through the toggle listeners. A single label carries every message, so it shows the first
 * failing check.
 */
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

public class CreateGuestResourcesPage extends WizardPage
{
    /**
     * These controls are copied from the FXML controller in getContent and stay null until it has
     * run; the listeners and nextLoadAction depend on them.
     */
    private LongTextField textFieldVcpus;
    private LongTextField textFieldVram;
    private TextField textFieldNetworkBridge;
    private TextField textFieldDescription;
    private RadioButton diskIdeRb;
    private RadioButton diskVirtioRb;
    private RadioButton audioIch6Rb;
    private RadioButton audioAc97Rb;
    private RadioButton networkVirtioRb;
    private RadioButton networkRtl8139Rb;
    private ToggleGroup networkGroup;
    private ToggleGroup audioGroup;
    private ToggleGroup diskGroup;
    private ToggleButton unlockButton;
    /**
     * One message label is shared by every check, and whichever check runs last decides its text
     * and visibility.
     */
    private Label checkLabel;

    public CreateGuestResourcesPage(WizardDialog wizard)
    {
        super(wizard, "Enter resource data");
    }

    @Override
    protected Parent getContent()
    {
        // The location is set even though a stream is passed to load, so that relative references
        // inside the FXML resolve against the resource's path; the bundle supplies the translated
        // %key strings.
        String fxmlFile = "/fxml/GuestResources.fxml";
        FXMLLoader loader = new FXMLLoader();
        loader.setResources(java.util.ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        Parent root = new Group();

        try
        {
            // If loading fails, the error is logged and the empty Group stays as the returned
            // root.
            root = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        }
        catch (IOException ex)
        {
            log.error("Error", ex);
        }

        // The FXML's controller must be a GuestResourcesFxmlData, because the cast on the next
        // line relies on it.
        fxmlData = (WizardFxmlData) loader.getController();
        GuestResourcesFxmlData guestFxmlData = ((GuestResourcesFxmlData) fxmlData);

        textFieldVcpus = guestFxmlData.getTextFieldVcpus();
        textFieldVram = guestFxmlData.getTextFieldVram();
        textFieldDescription = guestFxmlData.getTextFieldDescription();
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

        // The description has no check of its own, but every edit still reruns all checks so that
        // Next reflects the whole form.
        textFieldDescription.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                ((CreateGuestData) wizard.getWizardData()).setDescription(newValue);
                wizard.getNextButton().setDisable(!checkAllFields());
            }
        });

        textFieldVcpus.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {

                // An empty field counts as no value and is passed as null, which clears vCpus in
                // the data and shows the "Introduce" message; non-empty text is parsed as a long.
                if (!newValue.isEmpty())
                {
                    checkVcpusValue(Long.parseLong(newValue));
                }
                else
                {
                    checkVcpusValue(null);
                }
                // checkVcpusValue can enable Next by itself, so the full check runs again to
                // disable it while VRAM or the bridge is still missing; for example, vcpus "4"
                // with no VRAM ends with Next disabled and "Introduce Vram value" shown.
                wizard.getNextButton().setDisable(!checkAllFields());
            }
        });

        textFieldVram.textProperty().addListener(new ChangeListener<String>()
        {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {

                if (!newValue.isEmpty())
                {
                    checkVramValue(Long.parseLong(newValue));
                }
                else
                {
                    checkVramValue(null);
                }
                wizard.getNextButton().setDisable(!checkAllFields());
            }
        });

        // The selected radio is mapped to the disk bus stored in the data, and any other toggle
        // leaves the stored value unchanged; driver choices never affect whether Next is enabled.
        diskGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
        {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle)
            {
                if (newToggle.equals(diskIdeRb))
                {
                    ((CreateGuestData) wizard.getWizardData()).setDisk_drv(BusType.ide);
                }
                else if (newToggle.equals(diskVirtioRb))
                {
                    ((CreateGuestData) wizard.getWizardData()).setDisk_drv(BusType.virtio);
                }
            }
        });

        networkGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
        {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle)
            {
                if (newToggle.equals(networkVirtioRb))
                {
                    ((CreateGuestData) wizard.getWizardData()).setNetwork_drv(NetworkDriverType.virtio);
                }
                else if (newToggle.equals(networkRtl8139Rb))
                {
                    ((CreateGuestData) wizard.getWizardData()).setNetwork_drv(NetworkDriverType.rtl8139);
                }
            }
        });
        audioGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
        {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle)
            {
                if (newToggle.equals(audioAc97Rb))
                {
                    ((CreateGuestData) wizard.getWizardData()).setAudio_drv(AudioDriverType.ac97);
                }
                else if (newToggle.equals(audioIch6Rb))
                {
                    ((CreateGuestData) wizard.getWizardData()).setAudio_drv(AudioDriverType.ich6);
                }
            }
        });
        // The bridge field is read-only while this toggle is off; selecting it makes the field
        // editable and relabels the button with the lock text, and deselecting reverses both.
        unlockButton.selectedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if (newValue)
                {
                    textFieldNetworkBridge.setEditable(true);
                    unlockButton.setText(I18n.getString("wizard.createGuest.button.lockField"));
                }
                else
                {
                    textFieldNetworkBridge.setEditable(false);
                    unlockButton.setText(I18n.getString("wizard.createGuest.button.unlockField"));
                }
            }
        });

        // The bridge text is stored as typed, empty strings included; checkNetworkBridge treats an
        // empty string the same as null.
        textFieldNetworkBridge.textProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
            {
                ((CreateGuestData) wizard.getWizardData()).setNetwork_bridge(newValue);
                wizard.getNextButton().setDisable(!checkAllFields());
            }
        });

        // The label is hidden until a check first runs, so the form opens without an error
        // message.
        checkLabel.setVisible(false);

        return root;
    }

    /**
     * Validates a vCPU count and writes the outcome to the data. Null, 0 or a negative value
     * clears vCpus to null, shows a message, disables Next and returns false. A positive value is
     * stored, hides the label, enables Next and returns true. For example, -2 gives "Vcpus's must
     * be greater than 0".
     */
    private boolean checkVcpusValue(Long vcpus)
    {
        if (vcpus == null)
        {
            checkLabel.setText("Introduce Vcpus's value");
            checkLabel.setVisible(true);
            wizard.getNextButton().setDisable(true);
            ((CreateGuestData) wizard.getWizardData()).setvCpus(null);
            return false;
        }
        else if (vcpus > 0)
        {
            wizard.getNextButton().setDisable(false);
            checkLabel.setVisible(false);
            ((CreateGuestData) wizard.getWizardData()).setvCpus(vcpus);
            return true;
        }
        else
        {
            wizard.getNextButton().setDisable(true);
            checkLabel.setText("Vcpus's must be greater than 0");
            checkLabel.setVisible(true);
            ((CreateGuestData) wizard.getWizardData()).setvCpus(null);
            return false;
        }

    }

    /**
     * Re-validates the values already stored in the data, not the text fields, in the order vCPUs,
     * VRAM, bridge. Because && stops at the first failure, later checks never overwrite that
     * failure's message. A passing check hides the label before the next check runs.
     */
    private boolean checkAllFields()
    {
        return checkVcpusValue(((CreateGuestData) wizard.getWizardData()).getvCpus())
            && checkVramValue(((CreateGuestData) wizard.getWizardData()).getVramGb()) && checkNetworkBridge();
    }

    /**
     * Applies the same rules as checkVcpusValue to VRAM in GB: null or a non-positive value clears
     * VramGb and disables Next, and a positive value is stored and enables Next.
     */
    private boolean checkVramValue(Long vram)
    {
        if (vram == null)
        {
            checkLabel.setText("Introduce Vram value");
            checkLabel.setVisible(true);
            wizard.getNextButton().setDisable(true);
            ((CreateGuestData) wizard.getWizardData()).setVramGb(null);
            return false;

        }
        else if (vram > 0)
        {
            wizard.getNextButton().setDisable(false);
            checkLabel.setVisible(false);
            ((CreateGuestData) wizard.getWizardData()).setVramGb(vram);
            return true;

        }
        else
        {
            wizard.getNextButton().setDisable(true);
            checkLabel.setText("Vram must be greater than 0");
            checkLabel.setVisible(true);
            ((CreateGuestData) wizard.getWizardData()).setVramGb(null);
            return false;
        }

    }

    @Override
    public void nextLoadAction()
    {

        // Preselect the drivers that suit the chosen operating system
        switch (((CreateGuestData) wizard.getWizardData()).getoSType())
        {
        // GNU/Linux and BSD get virtio disk and network with ich6 audio.
        case GNULinux:
            // Selecting a radio changes its ToggleGroup's selected toggle, so the group listeners
            // store the matching driver in the data.
            diskVirtioRb.setSelected(true);
            networkVirtioRb.setSelected(true);
            audioIch6Rb.setSelected(true);
            break;
        case BSD:
            diskVirtioRb.setSelected(true);
            networkVirtioRb.setSelected(true);
            audioIch6Rb.setSelected(true);
            break;
        // Windows XP gets IDE, rtl8139 and ac97, while the later Windows types below keep IDE and
        // rtl8139 but use ich6 audio.
        case WindowsXP:
            diskIdeRb.setSelected(true);
            networkRtl8139Rb.setSelected(true);
            audioAc97Rb.setSelected(true);
            break;
        case WindowsVista:
        case Windows7:
        case Windows8:
        case Windows2008Server:
        case Windows2012Server:
            diskIdeRb.setSelected(true);
            networkRtl8139Rb.setSelected(true);
            audioIch6Rb.setSelected(true);
            break;
        // Other operating system types leave whichever drivers are currently selected.
        default:
            break;
        }

        // All checks run on entry so that Next reflects values kept from an earlier visit; when no
        // vCPU count is stored yet, this disables Next and shows "Introduce Vcpus's value".
        wizard.getNextButton().setDisable(!checkAllFields());
    }

    /**
     * Only reports the problem and sets the label; it never touches Next, which the callers set
     * from checkAllFields.
     */
    private boolean checkNetworkBridge()
    {
        if (((CreateGuestData) wizard.getWizardData()).getNetwork_bridge() == null
            || ((CreateGuestData) wizard.getWizardData()).getNetwork_bridge().isEmpty())
        {
            checkLabel.setText("Enter Network Bridge");
            checkLabel.setVisible(true);
            return false;
        }
        else
        {
            return true;
        }

    }
}

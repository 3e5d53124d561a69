/*
 * Acts as the FXML controller for the guest resources form. FXMLLoader injects each @FXML field
 * from the element with the same fx:id, and the getters hand the controls to
 * CreateGuestResourcesPage, which attaches all of the behaviour. It holds no logic of its own.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardFxmlData;
import es.nologin.javafx.components.LongTextField;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class GuestResourcesFxmlData extends WizardFxmlData
{

    /**
     * Field names must match the fx:id values in GuestResources.fxml; a mismatch leaves the field
     * null, and the page throws when it attaches listeners to it.
     */
    @FXML
    private LongTextField textFieldVcpus;

    @FXML
    private LongTextField textFieldVram;

    @FXML
    private TextField textFieldNetworkBridge;

    @FXML
    private TextField textFieldDescription;

    @FXML
    private RadioButton diskIdeRb;

    @FXML
    private RadioButton diskVirtioRb;

    @FXML
    private RadioButton audioIch6Rb;

    @FXML
    private RadioButton audioAc97Rb;

    @FXML
    private RadioButton networkVirtioRb;

    @FXML
    private RadioButton networkRtl8139Rb;

    /**
     * The toggle groups are injected as well, so the page can listen to group selection instead of
     * to each radio.
     */
    @FXML
    private ToggleGroup networkGroup;

    @FXML
    private ToggleGroup audioGroup;

    @FXML
    private ToggleGroup diskGroup;

    @FXML
    private ToggleButton unlockButton;

    @FXML
    private Label checkLabel;

    /**
     * These getters return null until the loader has injected the fields.
     */
    public LongTextField getTextFieldVcpus()
    {
        return textFieldVcpus;
    }

    public LongTextField getTextFieldVram()
    {
        return textFieldVram;
    }

    public TextField getTextFieldNetworkBridge()
    {
        return textFieldNetworkBridge;
    }

    public RadioButton getDiskIdeRb()
    {
        return diskIdeRb;
    }

    public RadioButton getDiskVirtioRb()
    {
        return diskVirtioRb;
    }

    public RadioButton getAudioIch6Rb()
    {
        return audioIch6Rb;
    }

    public RadioButton getAudioAc97Rb()
    {
        return audioAc97Rb;
    }

    public RadioButton getNetworkVirtioRb()
    {
        return networkVirtioRb;
    }

    public RadioButton getNetworkRtl8139Rb()
    {
        return networkRtl8139Rb;
    }

    public ToggleGroup getNetworkGroup()
    {
        return networkGroup;
    }

    public ToggleGroup getAudioGroup()
    {
        return audioGroup;
    }

    public ToggleGroup getDiskGroup()
    {
        return diskGroup;
    }

    public ToggleButton getUnlockButton()
    {
        return unlockButton;
    }

    public Label getCheckLabel()
    {
        return checkLabel;
    }

    public TextField getTextFieldDescription()
    {
        return textFieldDescription;
    }
}

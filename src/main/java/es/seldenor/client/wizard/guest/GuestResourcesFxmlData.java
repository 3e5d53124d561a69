/*
 * Serves as the FXML controller for a guest resources form, holding the controls FXMLLoader
 * injects and handing them out through getters. The sockets, cores and VRAM sliders and their
 * number fields, the disk, audio and network radio buttons with their toggle groups, a table,
 * three buttons, a preferred host combo and a message label are all reached this way. Another
 * class reads these controls after loading and wires their behaviour.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardFxmlData;
import es.nologin.javafx.components.LongTextField;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

public class GuestResourcesFxmlData<T> extends WizardFxmlData {

    @FXML
    private LongTextField textFieldSockets;

    @FXML
    private LongTextField textFieldCores;
    @FXML
    private LongTextField textFieldVram;
    @FXML
    private Slider sliderSockets;
    @FXML
    private Slider sliderCores;
    @FXML
    private Slider sliderVram;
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
    /**
     * These two network buttons have no toggle group field here.
     */
    @FXML
    private RadioButton networkVirtioRb;
    @FXML
    private RadioButton networkRtl8139Rb;
    @FXML
    private ToggleGroup audioGroup;
    @FXML
    private ToggleGroup diskGroup;
    @FXML
    private Label checkLabel;

    /**
     * The row type T is the class's type parameter, chosen by whoever loads the FXML.
     */
    @FXML
    private TableView<T> tableView;

    @FXML
    private Button izdaButton;

    @FXML
    private Button centerButton;

    @FXML
    private Button dchaButton;
    /**
     * The combo holds plain strings for the preferred host.
     */
    @FXML
    private ComboBox<String> comboPreferredHost;

    /**
     * Getters return the injected control itself, so changes made through them act on the live
     * form.
     */
    public TableView<T> getTableView() {
        return tableView;
    }

    public Button getIzdaButton() {
        return izdaButton;
    }

    public Button getCenterButton() {
        return centerButton;
    }

    public Button getDchaButton() {
        return dchaButton;
    }

    public LongTextField getTextFieldSockets() {
        return textFieldSockets;
    }

    public LongTextField getTextFieldVram() {
        return textFieldVram;
    }

    public TextField getTextFieldNetworkBridge() {
        return textFieldNetworkBridge;
    }

    public RadioButton getDiskIdeRb() {
        return diskIdeRb;
    }

    public RadioButton getDiskVirtioRb() {
        return diskVirtioRb;
    }

    public RadioButton getAudioIch6Rb() {
        return audioIch6Rb;
    }

    public RadioButton getAudioAc97Rb() {
        return audioAc97Rb;
    }

    public RadioButton getNetworkVirtioRb() {
        return networkVirtioRb;
    }

    public RadioButton getNetworkRtl8139Rb() {
        return networkRtl8139Rb;
    }

    public ToggleGroup getAudioGroup() {
        return audioGroup;
    }

    public ToggleGroup getDiskGroup() {
        return diskGroup;
    }

    public Label getCheckLabel() {
        return checkLabel;
    }

    public TextField getTextFieldDescription() {
        return textFieldDescription;
    }

    public Slider getSliderSockets() {
        return sliderSockets;
    }

    public Slider getSliderVram() {
        return sliderVram;
    }

    public ComboBox<String> getComboPreferredHost() {
        return comboPreferredHost;
    }

    public LongTextField getTextFieldCores() {
        return textFieldCores;
    }

    public Slider getSliderCores() {
        return sliderCores;
    }


}

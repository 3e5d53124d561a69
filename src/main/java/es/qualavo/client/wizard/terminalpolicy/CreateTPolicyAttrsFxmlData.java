/*
 * Controller for the attributes form. FXMLLoader creates it and fills each @FXML field from the
 * element with the matching fx:id, and the attributes page then reaches those controls only
 * through these getters to show, hide and validate them. The class holds no logic of its own, so
 * every getter returns null until the FXML has been loaded.
 */
package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardFxmlData;
import es.nologin.javafx.components.IdTextField;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * FXML Controller class
 *
 */
public class CreateTPolicyAttrsFxmlData extends WizardFxmlData {

    /**
     * Each of these names must match an fx:id in the FXML; a field without a matching element
     * stays null, and the page's first call through its getter then throws NullPointerException.
     */
    @FXML
    private Label labelRdpServerIp;
    @FXML
    private Label labelAdRealm;
    @FXML
    private Label labelAdServerIp;
    @FXML
    private Label labelAdServerPort;
    @FXML
    private Label labelAdProxyUser;
    @FXML
    private Label labelAdProxyPass;
    @FXML
    private Label labelDesktopPolicyDefault;
    @FXML
    private Label labelDesktopPolicyAttr;
    /**
     * This single label carries the page's validation message: the checks write the first missing
     * value here and hide the label when the form is complete.
     */
    @FXML
    private Label checkLabel;
    @FXML
    private Label labelAdRdn;
    @FXML
    private Label labelDesktopPolicyDefaultSpice;
    @FXML
    private TextField textFieldRdpServerIp;
    @FXML
    private TextField textFieldAdRealm;
    @FXML
    private TextField textFieldAdServerIp;
    @FXML
    private TextField textFieldAdServerPort;
    @FXML
    private TextField textFieldAdProxyUser;
    @FXML
    private TextField textFieldAdProxyPass;
    @FXML
    private TextField textFieldDesktopPolicyDefault;
    @FXML
    private TextField textFieldDesktopPolicyDefaultSpice;
    @FXML
    private TextField textFieldDesktopPolicyAttr;
    /**
     * The element with this fx:id must produce an IdTextField, or a subclass of it, for the loader
     * to inject it here.
     */
    @FXML
    private IdTextField textFieldAdRdn;
    
    /**
     * By default FXMLLoader creates the controller through a public no-argument constructor such
     * as this one.
     */
    public CreateTPolicyAttrsFxmlData() {
    }
    
    public Label getLabelRdpServerIp() {
        return labelRdpServerIp;
    }
    
    public Label getLabelAdRealm() {
        return labelAdRealm;
    }
    
    public Label getLabelAdServerIp() {
        return labelAdServerIp;
    }
    
    public Label getLabelAdServerPort() {
        return labelAdServerPort;
    }
    
    public Label getLabelAdProxyUser() {
        return labelAdProxyUser;
    }
    
    
    public Label getLabelAdProxyPass() {
        return labelAdProxyPass;
    }
    
    public Label getLabelDesktopPolicyDefault() {
        return labelDesktopPolicyDefault;
    }
    
    public Label getLabelDesktopPolicyAttr() {
        return labelDesktopPolicyAttr;
    }
    
    public TextField getTextFieldRdpServerIp() {
        return textFieldRdpServerIp;
    }
    
    public TextField getTextFieldAdRealm() {
        return textFieldAdRealm;
    }
    
    public TextField getTextFieldAdServerIp() {
        return textFieldAdServerIp;
    }
    
    public TextField getTextFieldAdServerPort() {
        return textFieldAdServerPort;
    }
    public TextField getTextFieldAdProxyUser() {
        return textFieldAdProxyUser;
    }
    
    public TextField getTextFieldAdProxyPass() {
        return textFieldAdProxyPass;
    }
    
    public TextField getTextFieldDesktopPolicyDefault() {
        return textFieldDesktopPolicyDefault;
    }
    
    public TextField getTextFieldDesktopPolicyAttr() {
        return textFieldDesktopPolicyAttr;
    }
    
    public Label getCheckLabel() {
        return checkLabel;
    }
    public Label getLabelAdRdn() {
        return labelAdRdn;
    }
    
    public IdTextField getTextFieldAdRdn() {
        return textFieldAdRdn;
    }
    
       public Label getLabelDesktopPolicyDefaultSpice() {
        return labelDesktopPolicyDefaultSpice;
    }
       
    public TextField getTextFieldDesktopPolicyDefaultSpice() {
        return textFieldDesktopPolicyDefaultSpice;
    }   
}

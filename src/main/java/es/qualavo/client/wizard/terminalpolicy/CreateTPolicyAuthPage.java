/*
 * Builds the wizard page where the user picks an authentication mode and then a desktop protocol;
 * each choice is stored in the shared CreateTPolicyData as soon as it changes. The protocol box
 * starts disabled. Choosing no authentication offers the two kiosk protocols, while choosing
 * AD/LDAP fixes the protocol to vdi and locks the box. Next is disabled each time the page is
 * reached and re-enabled when a protocol value is set, and any change of auth mode disables
 * Finish.
 */
package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class CreateTPolicyAuthPage extends WizardPage {

    /**
     * Both boxes are created in getContent; the auth-mode listener rewrites the protocol box's
     * items, selection and enabled state.
     */
    ComboBox<TerminalPolicyAuthMode> comboAuthMode;
    ComboBox<TerminalPolicyDesktopProtocol> comboDesktopProto;

    String id="";  

    public CreateTPolicyAuthPage(WizardDialog dialog) {
        super(dialog,"Select Auth mode & Desktop Protocol");  
    }
    
    
    @Override
    protected Parent getContent() {
        
        Label checkLabel=new Label("");        
        
        comboAuthMode=new ComboBox<TerminalPolicyAuthMode>();
        comboDesktopProto=new ComboBox<TerminalPolicyDesktopProtocol>();
     
        comboAuthMode.getItems().add(TerminalPolicyAuthMode.none);
        comboAuthMode.getItems().add(TerminalPolicyAuthMode.active_directory);
        
        // Only toString produces real output: it maps each mode to its display text and null,
        // meaning no selection, to an empty string. fromString returns null, which would matter
        // only in an editable box, and these boxes are never made editable.
        StringConverter<TerminalPolicyAuthMode> authModeConverter = new StringConverter<TerminalPolicyAuthMode>() {

            @Override
            public String toString(TerminalPolicyAuthMode authMode) {
                String value = "";
                if (authMode == null) return value;
                switch (authMode) {
                    case none:
                        value="Not authentication";
                        break;
                    case active_directory:
                        value = "AD/LDAP authentication";
                        break;
                }
                return value;
            }

            @Override
            public TerminalPolicyAuthMode fromString(String string) {
                return null;
            }
        };
        
        comboAuthMode.setConverter(authModeConverter);

        comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.kiosk_rdp);
        comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.kiosk_spice);
        comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.vdi);
        
        // Same pattern as the auth-mode converter, covering the three protocols.
        StringConverter<TerminalPolicyDesktopProtocol> desktopProtoConverter = new StringConverter<TerminalPolicyDesktopProtocol>() {

            @Override
            public String toString(TerminalPolicyDesktopProtocol desktopProto) {
                String value = "";
                if (desktopProto == null) return value;
                switch (desktopProto) {
                    case kiosk_rdp:
                        value="RDP Kiosk";
                        break;
                    case kiosk_spice:
                        value = "Spice Kiosk";
                        break;
                    case vdi:
                        value = "flex VDI";
                        break;
                }
                return value;
            }

            @Override
            public TerminalPolicyDesktopProtocol fromString(String string) {
                return null;
            }
        };
        
        comboDesktopProto.setConverter(desktopProtoConverter);
        comboDesktopProto.setDisable(true);
        comboAuthMode.valueProperty().addListener(new ChangeListener<TerminalPolicyAuthMode>() {
            @Override
            public void changed(ObservableValue observable, TerminalPolicyAuthMode oldValue, TerminalPolicyAuthMode newValue) {
                ((CreateTPolicyData) wizard.getWizardData()).setAuthMode(newValue);  
                
                if (newValue.equals(TerminalPolicyAuthMode.none)) {
                    // In this branch no protocol is selected, so Next stays disabled until the
                    // user picks one of the two kiosk protocols.
                    comboDesktopProto.getItems().clear();
                    comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.kiosk_rdp);
                    comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.kiosk_spice);
                    comboDesktopProto.setDisable(false); 
                }else {
                    comboDesktopProto.getItems().clear();
                    comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.vdi);
                    // Selecting vdi fires the protocol listener below, which stores vdi in the
                    // data and enables Next, so the AD path needs no further choice.
                    comboDesktopProto.getSelectionModel().select(TerminalPolicyDesktopProtocol.vdi);
                    comboDesktopProto.setDisable(true);
                }                
                // Finish is disabled after every mode change; only the attributes page's check
                // enables it again, once its fields are valid.
                wizard.getFinishButton().setDisable(true);
            }
        });
        
                
        // The new value is stored without being tested, and Next is enabled whether the user or
        // the code set it.
        comboDesktopProto.valueProperty().addListener(new ChangeListener<TerminalPolicyDesktopProtocol>() {
            @Override
            public void changed(ObservableValue observable, TerminalPolicyDesktopProtocol oldValue, TerminalPolicyDesktopProtocol newValue) {
                ((CreateTPolicyData) wizard.getWizardData()).setDesktopProto(newValue);           
                wizard.getNextButton().setDisable(false);
            }
        });
        
        checkLabel.setVisible(false);
        
        VBox vbox = new VBox(5, new Node[]{
                new Label("Enter Auth Mode"),
                comboAuthMode,                    
                new Label("Enter Desktop Protocol"),
                comboDesktopProto,
                checkLabel
                });

        return vbox;    
    }
    
  /**
   * Each time the page is reached, Next starts disabled until the protocol listener runs.
   */
  @Override
    public void nextLoadAction() {
        nextButton.setDisable(true);
    }	    
}

/*
 * Builds the wizard page where the user picks the terminal policy's auth mode and desktop protocol
 * from two combo boxes, storing each choice in the wizard's CreateTPolicyData. The protocol list
 * depends on the auth mode: none offers the RDP and Spice kiosk protocols, and any other mode
 * forces vdi. Choosing a protocol enables the Next button, and changing the auth mode disables
 * Finish. When the page is shown again, nextLoadAction restores both selections from the stored
 * data.
 */
package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class ModifyTPolicyAuthPage extends WizardPage {
    String      id = "";
    /**
     * Kept as fields rather than locals because nextLoadAction reselects values in them.
     * getContent must therefore have built them before nextLoadAction runs.
     */
    ComboBox <TerminalPolicyAuthMode> comboAuthMode;
    ComboBox <TerminalPolicyDesktopProtocol> comboDesktopProto;
    
    
    // Constructor
    public ModifyTPolicyAuthPage(WizardDialog wizardDialog) {
        super(wizardDialog, "Select Auth mode & Desktop Protocol");
       
    }//constructor

    @Override
    protected Parent getContent() {
        Label checkLabel = new Label("");



        //Combobox
        comboAuthMode = new ComboBox<>();
        comboDesktopProto = new ComboBox<>();
        
        //Creando los elementos correspondientes
        comboAuthMode.getItems().add(TerminalPolicyAuthMode.none);
        comboAuthMode.getItems().add(TerminalPolicyAuthMode.active_directory);
        // The converters only turn values into display text. Their fromString, which returns null,
        // is not used while the combo boxes stay non-editable, which is their default.
        StringConverter<TerminalPolicyAuthMode> authModeConverter = new StringConverter<TerminalPolicyAuthMode>() {


            @Override
            public String toString(TerminalPolicyAuthMode mode) {
                String value = "";

                // A null value maps to empty text, which is what the combo box shows when nothing
                // is selected.
                if (mode == null) return value;
                switch (mode) {
                    case active_directory:
                        value = "AD/LDAP authentication";
                        break;
                    case none:
                        value = "Not authentication";
                        break;
                    }
                    return value;
            }
            @Override
            public TerminalPolicyAuthMode fromString(String string) { return null; }
        };
        comboAuthMode.setConverter(authModeConverter);


        comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.kiosk_rdp);
        comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.kiosk_spice);
        comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.vdi);
        StringConverter<TerminalPolicyDesktopProtocol> desktopProtoConverter = new StringConverter<TerminalPolicyDesktopProtocol>() {


            @Override
            public String toString(TerminalPolicyDesktopProtocol proto) {
                String value = "";
                if (proto == null) return value;
                switch (proto) {
                    case kiosk_rdp:
                        value = "RDP Kiosk";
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
            public TerminalPolicyDesktopProtocol fromString(String string) { return null; }

        };
        comboDesktopProto.setConverter(desktopProtoConverter);
        // The protocol box stays disabled until an auth mode is chosen, because its item list is
        // rebuilt from that choice.
        comboDesktopProto.setDisable(true); //Hasta no seleccionar el tipo de authmode no ponemos el desktop proto
        
        
        //Eventos para el comboBox

        //Auth mode Event Handle
        comboAuthMode.valueProperty().addListener (new ChangeListener<TerminalPolicyAuthMode>() {

            @Override
            public void changed(ObservableValue ov, TerminalPolicyAuthMode oldValue, TerminalPolicyAuthMode newValue) {
                ((CreateTPolicyData)wizard.getWizardData()).setAuthMode(newValue);
                // For none, the user picks between the two kiosk protocols. For any other mode,
                // vdi is the only option; it is selected automatically and the box is locked. That
                // select fires the protocol listener, which stores vdi and enables Next.
                if(newValue.equals(TerminalPolicyAuthMode.none)){
                    comboDesktopProto.getItems().clear();
                    comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.kiosk_rdp);
                    comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.kiosk_spice);
                    comboDesktopProto.setDisable(false);
                }
                else{
                    comboDesktopProto.getItems().clear();
                    comboDesktopProto.getItems().add(TerminalPolicyDesktopProtocol.vdi);
                    comboDesktopProto.getSelectionModel().select(TerminalPolicyDesktopProtocol.vdi);
                    comboDesktopProto.setDisable(true);
                }
                // Finish stays disabled after any auth change. The attributes page re-enables it
                // in nextLoadAction once its checks pass for the new mode.
                wizard.getFinishButton().setDisable(true);

            }
        });

        

        //Desktop Proto Event Handle
         comboDesktopProto.valueProperty().addListener (new ChangeListener<TerminalPolicyDesktopProtocol>() {

             @Override
             public void changed(ObservableValue ov, TerminalPolicyDesktopProtocol oldValue, TerminalPolicyDesktopProtocol newValue) {
                 ((CreateTPolicyData)wizard.getWizardData()).setDesktopProto(newValue);
                 // Next is enabled as soon as a protocol value arrives. The stored protocol is
                 // what the attributes page later switches on for layout and validation.
                 wizard.getNextButton().setDisable(false);
                
             }
         });

        // The check label starts hidden
        checkLabel.setVisible(false);
    
        //Contenedor que crea el VBOX para la funcion
        return new VBox(5, new Label("Enter Auth Mode"), comboAuthMode,
                          new Label("Enter Desktop Protocol"),comboDesktopProto,
                          checkLabel);
    
       
    }//method

    @Override
    public void nextLoadAction() {
        // The auth mode is selected first. When that changes the value, its listener rebuilds the
        // protocol list, so the stored protocol is among the items when the next line selects it.
        comboAuthMode.getSelectionModel().select(((CreateTPolicyData)wizard.getWizardData()).getAuthMode());
        comboDesktopProto.getSelectionModel().select(((CreateTPolicyData)wizard.getWizardData()).getDesktopProto());
        
    }
    
}//class

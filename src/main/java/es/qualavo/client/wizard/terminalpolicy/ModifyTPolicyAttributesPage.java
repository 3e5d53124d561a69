/*
 * Builds a wizard page for editing terminal policy attributes. It loads a form from an FXML
 * resource and attaches a change listener to each text field that copies typed text into the
 * CreateTPolicyData object held by the wizard. It then fills the fields from that same data. Each
 * time the page is entered, nextLoadAction shows or hides groups of fields according to the chosen
 * auth mode and desktop protocol. After every edit and on entry, checkData validates the data for
 * the current mode, writes a hint into the form's check label, and enables the wizard's Finish
 * button only when the checks pass.
 */
package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardFxmlData;
import es.sellenex.client.wizard.WizardPage;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.Label;

/**
 * Both the layout and the validation switch on the auth mode and desktop protocol stored in the
 * wizard data, so those must already be set when this page is entered.
 */
public class ModifyTPolicyAttributesPage extends WizardPage {
    String   id = "";
    

    // Constructor
    public ModifyTPolicyAttributesPage(WizardDialog wizardDialog) {
        super(wizardDialog, "Enter Attributes");
    }//constructor


    @Override
    protected Parent getContent() {
        Group rootGroup = new Group();
        Parent rootNode = loadFxmlFile();
        return rootNode;
    }//method

    /**
     * Loads the form and keeps its controller in the inherited fxmlData field, so the show and
     * check methods can reach the controls. It then attaches the listeners, prefills the values
     * and returns the form's root node.
     */
    private Parent loadFxmlFile() {
        String fxmlFile = "";
        
             fxmlFile = "/fxml/CreateTPolicyAttrs.fxml";
        
        FXMLLoader loader = new FXMLLoader();
        // The bundle supplies, for the default locale, the resource texts that the FXML refers to.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        loader.setLocation(getClass().getResource(fxmlFile));
        Parent rootNode = null;
        try {
            // The stream is parsed with the location set above as its base. If reading fails, the
            // error is logged and rootNode stays null.
            rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The controller exists only after load, because FXMLLoader creates it while parsing. It
        // is cast to CreateTPolicyAttrsFxmlData just below, so the FXML must declare that
        // controller class.
        fxmlData = loader.<WizardFxmlData>getController();
        
        
        // Get The created FXML Data to set event handlers
        
        
        final CreateTPolicyAttrsFxmlData fxml = (CreateTPolicyAttrsFxmlData)fxmlData;
        // Every listener below writes into this one data object, which the check methods also
        // read.
        final CreateTPolicyData data = (CreateTPolicyData)wizard.getWizardData();
        
        // FXML Event Handlers
        
        //Ad_Proxy_Password
        fxml.getTextFieldAdProxyPass().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                // Each listener follows the same two steps: store the new text in the matching
                // data field, then recompute whether Finish may be enabled. The order matters
                // because checkData reads the data object, not the text fields.
                data.setAdProxyPass(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });
        

        
       //Ad_Proxy_Username
        fxml.getTextFieldAdProxyUser().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                data.setAdProxyUser(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });
        
        //Ad_realm
        fxml.getTextFieldAdRealm().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                data.setAdRealm(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });
        
        //Ad_ip_server
        fxml.getTextFieldAdServerIp().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                data.setAdServerIp(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });
        
        //Ad_Server_port
        fxml.getTextFieldAdServerPort().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                data.setAdServerPort(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });
        
        //Rdp_Server_Ip
        fxml.getTextFieldRdpServerIp().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                data.setRdpServerIp(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });
        
        //Desktop_Policy_Default
        fxml.getTextFieldDesktopPolicyDefault().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                data.setDesktopPolicyDefault(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });
        
        //Desktop_Policy_Default_Spice
        fxml.getTextFieldDesktopPolicyDefaultSpice().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                data.setDesktopPolicyDefaultSpice(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });
        
        //Desktop_Policy_Attr
        fxml.getTextFieldDesktopPolicyAttr().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                data.setDeskopPolicyAttr(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });

        //Ad_Rdn_Attr
        fxml.getTextFieldAdRdn().textProperty().addListener (new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable,String oldValue, String newValue) {
                data.setAd_rdn_attr(newValue);
                wizard.getFinishButton().setDisable (!checkData());
            }
        });
        
        //Rellenando los campos con sus valores correspondientes
        fxml.getTextFieldAdProxyPass().textProperty().set(data.getAdProxyPass());
        // The fields are filled only after every listener is attached. Each set that changes a
        // field's text fires its listener, which writes the same value back into data and re-runs
        // checkData. The last prefill therefore leaves the Finish button in step with the loaded
        // data.
        fxml.getTextFieldAdProxyUser().textProperty().set(data.getAdProxyUser());
        fxml.getTextFieldAdRealm().textProperty().set(data.getAdRealm());
        fxml.getTextFieldAdServerIp().textProperty().set(data.getAdServerIp());
        fxml.getTextFieldAdServerPort().textProperty().set(data.getAdServerPort());
        fxml.getTextFieldRdpServerIp().textProperty().set(data.getRdpServerIp());
        fxml.getTextFieldDesktopPolicyDefault().textProperty().set(data.getDesktopPolicyDefault());
        fxml.getTextFieldDesktopPolicyAttr().textProperty().set(data.getDeskopPolicyAttr());
        fxml.getTextFieldAdRdn().textProperty().set(data.getAd_rdn_attr());
        fxml.getTextFieldDesktopPolicyDefaultSpice().textProperty().set(data.getDesktopPolicyDefaultSpice());
        
        return rootNode;
    }//method

    @Override
    public void nextLoadAction() {
        // The auth mode picks which group of fields is shown. A mode other than none or
        // active_directory matches no case and leaves visibility as it was. The Finish check that
        // follows returns false for such a mode.
        switch (((CreateTPolicyData)wizard.getWizardData()).getAuthMode()) {
            case none:                         
                titleLabel.setText("Enter Attributes");
                showNoneAttrs();
                break;
               
            case active_directory:
                titleLabel.setText("Enter AD/LDAP Attributes");
                showActiveDirectoryAttrs();
                break;
        }
        // Check if the wizard can be terminated
        wizard.getFinishButton().setDisable(!checkData());
    }

    
    /**
     * Funcion destinada a mostrar los campos correspondientes a 
     * cuando la authmode seleccionada tiene activo el active_directory
     */
    private void showActiveDirectoryAttrs() {
        // In AD mode the final state is: realm, server IP, port, proxy user, proxy password, entry
        // RDN, desktop policy default and desktop policy attribute visible; RDP server IP and
        // Spice default hidden. Desktop policy default and attribute are hidden and then shown
        // again below, so only their last setVisible counts.
        final CreateTPolicyAttrsFxmlData fxml = (CreateTPolicyAttrsFxmlData)fxmlData;
        
        //Desktop Policy Default Spice
        fxml.getLabelDesktopPolicyDefaultSpice().setVisible(false);
        fxml.getTextFieldDesktopPolicyDefaultSpice().setVisible(false);

        // AuthPass
        fxml.getLabelAdProxyPass().setVisible(true);
        fxml.getTextFieldAdProxyPass().setVisible(true);
        
        // AuthUser
        fxml.getLabelAdProxyUser().setVisible(true);
        fxml.getTextFieldAdProxyUser().setVisible(true);
        
        // Ad Realm
        fxml.getLabelAdRealm().setVisible(true);
        fxml.getTextFieldAdRealm().setVisible(true);
        
        //Server IP
        fxml.getLabelAdServerIp().setVisible(true);
        fxml.getTextFieldAdServerIp().setVisible(true);
        
        //Server Port
        fxml.getLabelAdServerPort().setVisible(true);
        fxml.getTextFieldAdServerPort().setVisible(true);
        
        //Entry RDN
        fxml.getLabelAdRdn().setVisible(true);
        fxml.getTextFieldAdRdn().setVisible(true);
        
        //Ocultando Rdp Server Ip
        fxml.getLabelRdpServerIp().setVisible(false);
        fxml.getTextFieldRdpServerIp().setVisible(false);
        
        //Ocultando Desktop Policy Default
        fxml.getLabelDesktopPolicyDefault().setVisible(false);
        fxml.getTextFieldDesktopPolicyDefault().setVisible(false);
        
        //Ocultando Desktop Policy Attribute
        fxml.getLabelDesktopPolicyAttr().setVisible(false);
        fxml.getTextFieldDesktopPolicyAttr().setVisible(false);
        

        
        //Desktop Policy Def
        fxml.getLabelDesktopPolicyDefault().setVisible(true);
        fxml.getTextFieldDesktopPolicyDefault().setVisible(true);
       

        //Desktop Policy Attr
        fxml.getLabelDesktopPolicyAttr().setVisible(true);
        fxml.getTextFieldDesktopPolicyAttr().setVisible(true);
        
        //Activando el Mouse Transparent de Spice y RDP_SERVER_IP; desactivandolo en Ad Server Ip
        fxml.getTextFieldDesktopPolicyDefaultSpice().getParent().setMouseTransparent(true);
        // Mouse transparency is set on each field's parent container, so that whole container
        // ignores mouse events. The RDP and Spice containers are blocked here. The AD server IP
        // container is unblocked because showNoneAttrs blocks it when the mode was none.
        fxml.getTextFieldRdpServerIp().getParent().setMouseTransparent(true);
        fxml.getTextFieldAdServerIp().getParent().setMouseTransparent(false);
    }
    
    
    
    /**
     * Funcion destinada a mostrar los campos correspondientes a 
     *cuando la authmode seleccionada tiene activo el none
     */
    private void showNoneAttrs() {

        // All AD fields and both desktop policy fields are hidden, and the RDP server IP is shown
        // by default. The protocol branch below then keeps RDP for kiosk_rdp, or swaps it for the
        // Spice default for kiosk_spice. For any other protocol, the RDP field stays visible and
        // the Spice field keeps whatever visibility it had.
        final CreateTPolicyAttrsFxmlData fxml = (CreateTPolicyAttrsFxmlData)fxmlData;
        
        // AuthPass
        fxml.getLabelAdProxyPass().setVisible(false);
        fxml.getTextFieldAdProxyPass().setVisible(false);
        
        // AuthUser
        fxml.getLabelAdProxyUser().setVisible(false);
        fxml.getTextFieldAdProxyUser().setVisible(false);
        
        // Ad Realm
        fxml.getLabelAdRealm().setVisible(false);
        fxml.getTextFieldAdRealm().setVisible(false);
        
        //Entry_RDN
        fxml.getLabelAdRdn().setVisible(false);
        fxml.getTextFieldAdRdn().setVisible(false);
        
        //Server IP
        fxml.getLabelAdServerIp().setVisible(false);
        fxml.getTextFieldAdServerIp().setVisible(false);
        
         //Activando el mouse tranparent del campo Text Field Ad Server Ip
        fxml.getTextFieldAdServerIp().getParent().setMouseTransparent(true);

        //Server Port
        fxml.getLabelAdServerPort().setVisible(false);
        fxml.getTextFieldAdServerPort().setVisible(false);
        
        
        //Rdp Server Ip
        fxml.getLabelRdpServerIp().setVisible(true);
        fxml.getTextFieldRdpServerIp().setVisible(true);
        
        //Desktop Policy Default
        fxml.getLabelDesktopPolicyDefault().setVisible(false);
        fxml.getTextFieldDesktopPolicyDefault().setVisible(false);
        
        //Desktop Policy Attribute
        fxml.getLabelDesktopPolicyAttr().setVisible(false);
        fxml.getTextFieldDesktopPolicyAttr().setVisible(false);
        
        
       // Example: protocol kiosk_spice skips this branch. The next one hides the RDP field and
       // blocks its container, then shows and unblocks the Spice field. This matches
       // checkNoneAttrs, which then requires only the Spice value.
       if(((CreateTPolicyData)wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_rdp)){ 
           //Rdp Server Ip
            fxml.getLabelRdpServerIp().setVisible(true);
            fxml.getTextFieldRdpServerIp().setVisible(true);
           
            //Desactivamos el MouseTransparent del campo RDP  
            fxml.getTextFieldRdpServerIp().getParent().setMouseTransparent(false);
            
            //Desactivamos el campo Spice
            fxml.getLabelDesktopPolicyDefaultSpice().setVisible(false);
            fxml.getTextFieldDesktopPolicyDefaultSpice().setVisible(false);
            fxml.getTextFieldDesktopPolicyDefaultSpice().getParent().setMouseTransparent(true);
        }
        else if(((CreateTPolicyData)wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_spice)){             
           //Ocultando RDP_SERVER_IP y activando su Mouse Transparent
            fxml.getLabelRdpServerIp().setVisible(false);
            fxml.getTextFieldRdpServerIp().setVisible(false);
            fxml.getTextFieldRdpServerIp().getParent().setMouseTransparent(true);
            
            //Activando el campo Spice
            fxml.getLabelDesktopPolicyDefaultSpice().setVisible(true);
            fxml.getTextFieldDesktopPolicyDefaultSpice().setVisible(true);
            fxml.getTextFieldDesktopPolicyDefaultSpice().getParent().setMouseTransparent(false);
        }
    }

    
    //Comprobando campos
    private boolean checkData() {
        // Dispatches validation on the auth mode. Each branch updates the check label as a side
        // effect, while an unmatched mode returns false without touching the label.
        switch (((CreateTPolicyData)wizard.getWizardData()).getAuthMode()) {

            case none:
                return checkNoneAttrs();

            case active_directory:
                return checkActiveDirectoryAttrs();

            default:
                return false;
        }
    }

    /**
     * Funcion destinada a comprobar y validar los datos introducidos 
     * cuando la authmode es active direcotry
     */
    private boolean checkActiveDirectoryAttrs() {
        
        // Checks run in a fixed order and stop at the first failure, so the label names only the
        // earliest missing field. For example, realm "corp" with an empty server IP gives
        // "Introduce Server IP" and false, even if port and proxy fields are also empty.
        final Label checkLabel = ((CreateTPolicyAttrsFxmlData)fxmlData).getCheckLabel();
        final CreateTPolicyData data = (CreateTPolicyData)wizard.getWizardData();

        if (data.getAdRealm().isEmpty()) {
            checkLabel.setText("Introduce Realm");
            checkLabel.setVisible(true);
            return false;
        }
        
        if (!checkIpAddressField(data.getAdServerIp())) {
            checkLabel.setText("Introduce Server IP");
            checkLabel.setVisible(true);
            return false;
        }
        
        if (data.getAdServerPort().isEmpty()) {
             checkLabel.setText("Introduce Server port");
            checkLabel.setVisible(true);
            return false;
        }
        
       
        if (data.getAdProxyUser().isEmpty()) {
            checkLabel.setText("Introduce Proxy user");
            checkLabel.setVisible(true);
            return false;            
        }   
        if (data.getAdProxyPass().isEmpty()) {
            checkLabel.setText("Introduce Proxy password");
            checkLabel.setVisible(true);
            return false;            
        }  
        if (data.getAd_rdn_attr().isEmpty()) {
            checkLabel.setText("Introduce Entry rdn");
            checkLabel.setVisible(true);
            return false;            
        }           
        // The desktop policy pair is required only for the vdi protocol, and either one is enough.
        // An empty attribute with default "pool1" passes; both empty fails.
        if ((((CreateTPolicyData)wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.vdi))
            && data.getDeskopPolicyAttr().isEmpty() && data.getDesktopPolicyDefault().isEmpty() ) {
            checkLabel.setText("Introduce Desktop policy attr OR Desktop policy default");
            checkLabel.setVisible(true);
            return false;            
        }  

        // Hiding the label on success clears any hint left by an earlier failing check.
        checkLabel.setVisible(false);
        return true;
    }

    /**
     * Funcion que comprueba si los campos se han emproblados correctamente.
     * Vemos si depen der la authmode y de los campos del DesktopProto
     * Devolvemos true si se han empleado y false si han sido vacios
     */
    private boolean checkNoneAttrs() {
        
        final Label checkLabel = ((CreateTPolicyAttrsFxmlData)fxmlData).getCheckLabel();
        final CreateTPolicyData data = (CreateTPolicyData)wizard.getWizardData();
        
        // In mode none only kiosk_rdp and kiosk_spice can pass. Any other protocol reaches the
        // final return false and leaves the label as it was.
        if ((((CreateTPolicyData)wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_rdp))){
            // The null test comes first, so a missing RDP IP counts as invalid before
            // checkIpAddressField calls isEmpty on it.
            if(data.getRdpServerIp() != null && checkIpAddressField(data.getRdpServerIp())){
                checkLabel.setVisible(false);
                return true;
            }
            else {
                checkLabel.setText("Please introduce correct Rdp Server Ip");
                checkLabel.setVisible(true);
                return false;
            } 
        } else if((((CreateTPolicyData)wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_spice))){
            // For kiosk_spice only the Spice default value is required, and the RDP IP is not
            // looked at.
            if(data.getDesktopPolicyDefaultSpice().isEmpty()){
                checkLabel.setText("Introduce Desktop policy attr");
               checkLabel.setVisible(true);
               return false;
            }            
            else {
                checkLabel.setVisible(false);
                return true;
            } 
        }
        return false;        
    }
    
    
    
    /**
     * Verificacion de Ip Address: solo comprueba que el campo no este vacio
     */
    private Boolean checkIpAddressField(String field) {
        
    if(field.isEmpty())
            return false;
        
        return true;
    }

    
}//class

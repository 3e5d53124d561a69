/*
 * Builds and drives the wizard page where a terminal policy's attributes are entered and checked
 * as they are typed. loadFxmlFile loads the form and its controller, then hooks each text field so
 * that every edit is copied into the CreateTPolicyData shared through the wizard, and Finish is
 * enabled or disabled by checkData. When the page is reached, nextLoadAction reads the stored auth
 * mode and desktop protocol, shows only the fields that combination needs, and runs the same
 * check. getContent must run first, because every later method reads the controller it keeps in
 * fxmlData.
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

public class CreateTPolicyAttributesPage extends WizardPage {
       
    String id="";  

    /**
     * The page starts with this title; nextLoadAction later sets titleLabel to this text or to an
     * AD/LDAP title, depending on the auth mode.
     */
    public CreateTPolicyAttributesPage(WizardDialog dialog) {
        super(dialog,"Enter Attributes");  
    }
    
    @Override
    protected Parent getContent() {
        Group rootGroup = new Group();
        Parent rootNode=loadFxmlFile();
        return rootNode;
    }
    
    /**
     * Loads the form, keeps its controller and adds one change listener per text field. Each
     * listener stores the new text through the matching data setter. It then sets Finish to the
     * opposite of checkData, so the button follows the validity of the whole page and not only the
     * field just edited.
     */
    private Parent loadFxmlFile() {
        String fxmlFile = "";
        fxmlFile = "/fxml/CreateTPolicyAttrs.fxml";
        FXMLLoader loader = new FXMLLoader();
        // The resource bundle must be set before load so that %key references in the FXML resolve;
        // a missing "seldenor" bundle throws MissingResourceException here.
        loader.setResources(ResourceBundle.getBundle("seldenor", Locale.getDefault()));
        // The location gives the loader a base URL, so relative references inside the FXML resolve
        // against the file's folder even though the content is read from a stream.
        loader.setLocation(getClass().getResource(fxmlFile));
        Parent rootNode = null;
        try {
            // An IOException is only logged; rootNode then stays null and that null is what
            // getContent returns.
            rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
        } catch (IOException ex) {
            log.error("Error", ex);
        }
        // The cast on the next line expects the FXML's controller to be a
        // CreateTPolicyAttrsFxmlData. Keeping it in the inherited fxmlData lets the show and check
        // methods reach the same controls later.
        fxmlData = (WizardFxmlData) loader.getController();
        final CreateTPolicyAttrsFxmlData fxml = (CreateTPolicyAttrsFxmlData) fxmlData;
        final CreateTPolicyData data = (CreateTPolicyData) wizard.getWizardData();
        
        fxml.getTextFieldAdProxyPass().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setAdProxyPass(newValue);
                // The data must be set before checking, because checkData reads the stored values,
                // not the text fields; in the other order it would validate the previous text.
                wizard.getFinishButton().setDisable(!checkData());
            }
        });

        fxml.getTextFieldAdProxyUser().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setAdProxyUser(newValue);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });
        
        
        fxml.getTextFieldAdRealm().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setAdRealm(newValue);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });
        
        fxml.getTextFieldAdServerIp().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setAdServerIp(newValue);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });
        
        fxml.getTextFieldAdServerPort().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setAdServerPort(newValue);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });
        
        fxml.getTextFieldRdpServerIp().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setRdpServerIp(newValue);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });
        fxml.getTextFieldDesktopPolicyDefault().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setDesktopPolicyDefault(newValue);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });
        fxml.getTextFieldDesktopPolicyDefaultSpice().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setDesktopPolicyDefaultSpice(newValue);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });
        fxml.getTextFieldDesktopPolicyAttr().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setDeskopPolicyAttr(newValue);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });
        fxml.getTextFieldAdRdn().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                ((CreateTPolicyData) data).setAd_rdn_attr(newValue);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });
        
        return rootNode;       
    }
    
    /**
     * Runs each time the page is reached. An auth mode that matches neither case leaves the title
     * and the field visibility unchanged.
     */
    @Override
    public void nextLoadAction() {
        switch (((CreateTPolicyData) wizard.getWizardData()).getAuthMode()) {
            case none:
                titleLabel.setText("Enter Attributes");
                showNoneAttrs();
                break;
            case active_directory:
                titleLabel.setText("Enter AD/LDAP Attributes");
                showActiveDirectoryAttrs();
                break;
        } 
        // The result is discarded; the call is made only to update the check label for the fields
        // now shown, and it does not change Finish.
        checkData();
    }
    
    /**
     * Shows the AD connection fields and the desktop policy default and attribute fields, and
     * hides the RDP server IP and the Spice default. No text or stored value is cleared, so values
     * typed under another mode stay in the shared data.
     */
    private void showActiveDirectoryAttrs () {
        
        CreateTPolicyAttrsFxmlData fxml = (CreateTPolicyAttrsFxmlData) fxmlData;
        
        fxml.getLabelDesktopPolicyDefaultSpice().setVisible(false);
        fxml.getTextFieldDesktopPolicyDefaultSpice().setVisible(false);
        
        fxml.getLabelAdProxyPass().setVisible(true);
        fxml.getTextFieldAdProxyPass().setVisible(true);
        
        fxml.getLabelAdProxyUser().setVisible(true);
        fxml.getTextFieldAdProxyUser().setVisible(true);
        
        fxml.getLabelAdRealm().setVisible(true);
        fxml.getTextFieldAdRealm().setVisible(true);
        
        fxml.getLabelAdServerIp().setVisible(true);
        fxml.getTextFieldAdServerIp().setVisible(true);
        
        fxml.getLabelAdServerPort().setVisible(true);
        fxml.getTextFieldAdServerPort().setVisible(true);
        
        fxml.getLabelAdRdn().setVisible(true);
        fxml.getTextFieldAdRdn().setVisible(true);
        
        fxml.getLabelRdpServerIp().setVisible(false);
        fxml.getTextFieldRdpServerIp().setVisible(false);
        
        fxml.getLabelDesktopPolicyDefault().setVisible(false);
        fxml.getTextFieldDesktopPolicyDefault().setVisible(false);
        
        fxml.getLabelDesktopPolicyAttr().setVisible(false);
        fxml.getTextFieldDesktopPolicyAttr().setVisible(false);
                
        // These calls come after the hide calls above, so in this mode the desktop policy default
        // and attribute pairs end up visible.
        fxml.getLabelDesktopPolicyDefault().setVisible(true);
        fxml.getTextFieldDesktopPolicyDefault().setVisible(true);
        fxml.getLabelDesktopPolicyAttr().setVisible(true);
        fxml.getTextFieldDesktopPolicyAttr().setVisible(true);

        // A mouse-transparent parent lets clicks pass to the nodes beneath it. If two of these
        // fields share a parent, the last call on that parent sets its state.
        fxml.getTextFieldDesktopPolicyDefaultSpice().getParent().setMouseTransparent(true);
        fxml.getTextFieldRdpServerIp().getParent().setMouseTransparent(true);
        fxml.getTextFieldAdServerIp().getParent().setMouseTransparent(false);
    } 
    
    /**
     * Hides all AD fields and both desktop policy fields, then chooses between the RDP server IP
     * and the Spice default by the stored protocol. A protocol that is neither kiosk type leaves
     * the RDP pair visible and the Spice pair as it was.
     */
    private void showNoneAttrs () {
        
        CreateTPolicyAttrsFxmlData fxml = (CreateTPolicyAttrsFxmlData) fxmlData;
        
        fxml.getLabelAdProxyPass().setVisible(false);
        fxml.getTextFieldAdProxyPass().setVisible(false);
        
        fxml.getLabelAdProxyUser().setVisible(false);
        fxml.getTextFieldAdProxyUser().setVisible(false);
        
        fxml.getLabelAdRealm().setVisible(false);
        fxml.getTextFieldAdRealm().setVisible(false);
        
        fxml.getLabelAdRdn().setVisible(false);
        fxml.getTextFieldAdRdn().setVisible(false);
        
        fxml.getLabelAdServerIp().setVisible(false);
        fxml.getTextFieldAdServerIp().setVisible(false);
        fxml.getTextFieldAdServerIp().getParent().setMouseTransparent(true);
        
        fxml.getLabelAdServerPort().setVisible(false);
        fxml.getTextFieldAdServerPort().setVisible(false);
                
        fxml.getLabelRdpServerIp().setVisible(true);
        fxml.getTextFieldRdpServerIp().setVisible(true);
        
        fxml.getLabelDesktopPolicyDefault().setVisible(false);
        fxml.getTextFieldDesktopPolicyDefault().setVisible(false);
        
        fxml.getLabelDesktopPolicyAttr().setVisible(false);
        fxml.getTextFieldDesktopPolicyAttr().setVisible(false);
        
        // getDesktopProto() is dereferenced directly, so the protocol must already be stored
        // before this page is shown.
        if (((CreateTPolicyData) wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_rdp)) {
            fxml.getLabelRdpServerIp().setVisible(true);
            fxml.getTextFieldRdpServerIp().setVisible(true);
            fxml.getTextFieldRdpServerIp().getParent().setMouseTransparent(false);
            
            fxml.getLabelDesktopPolicyDefaultSpice().setVisible(false);
            fxml.getTextFieldDesktopPolicyDefaultSpice().setVisible(false);
            fxml.getTextFieldDesktopPolicyDefaultSpice().getParent().setMouseTransparent(true);
        } else if (((CreateTPolicyData) wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_spice)) {
            fxml.getLabelRdpServerIp().setVisible(false);
            fxml.getTextFieldRdpServerIp().setVisible(false);
            fxml.getTextFieldRdpServerIp().getParent().setMouseTransparent(true);
            
            fxml.getLabelDesktopPolicyDefaultSpice().setVisible(true);
            fxml.getTextFieldDesktopPolicyDefaultSpice().setVisible(true);
            fxml.getTextFieldDesktopPolicyDefaultSpice().getParent().setMouseTransparent(false);
        }
    }
    /**
     * Each check sets the label to the first missing item, or hides it when everything is valid.
     * Any other mode returns false, which keeps Finish disabled.
     */
    private boolean checkData() {
        switch (((CreateTPolicyData) wizard.getWizardData()).getAuthMode()) {
            case active_directory:
                return checkActiveDirectoryAttrs();
            case none:
                return checkNoneAttrs();
            }

        return false;
    }
    
    /**
     * Stops at the first empty value, so the order of the tests decides which prompt is shown. For
     * example, with the realm filled in and the server IP and port both empty, the label reads
     * Introduce Server IP. Each stored value must be non-null because isEmpty is called on it
     * directly.
     */
    private boolean checkActiveDirectoryAttrs() {
        Label checkLabel=((CreateTPolicyAttrsFxmlData) fxmlData).getCheckLabel();
        final CreateTPolicyData data = (CreateTPolicyData) wizard.getWizardData();
        if (((CreateTPolicyData) data).getAdRealm().isEmpty()) {
            checkLabel.setText("Introduce Realm");
            checkLabel.setVisible(true);
            return false;
        }
        
        if (!checkIpAddressField(((CreateTPolicyData) data).getAdServerIp())) {
            checkLabel.setText("Introduce Server IP");
            checkLabel.setVisible(true);
            return false;
        }
        
        if (((CreateTPolicyData) data).getAdServerPort().isEmpty()) {
            checkLabel.setText("Introduce Server port");
            checkLabel.setVisible(true);
            return false;
        }        
        if (((CreateTPolicyData) data).getAdProxyUser().isEmpty()) {
            checkLabel.setText("Introduce Proxy user");
            checkLabel.setVisible(true);
            return false;
        }
        if (((CreateTPolicyData) data).getAdProxyPass().isEmpty()) {
            checkLabel.setText("Introduce Proxy password");
            checkLabel.setVisible(true);
            return false;
        }
        if (((CreateTPolicyData) data).getAd_rdn_attr().isEmpty()) {
            checkLabel.setText("Introduce Entry rdn");
            checkLabel.setVisible(true);
            return false;
        }
                
        // Only vdi needs a desktop policy, and either the attribute or the default is enough: this
        // test fails only when both are empty.
        if (((CreateTPolicyData) wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.vdi)) {

            if ((((CreateTPolicyData) data).getDeskopPolicyAttr().isEmpty()) && (((CreateTPolicyData) data).getDesktopPolicyDefault().isEmpty())) {
                checkLabel.setText("Introduce Desktop policy attr OR Desktop policy default");
                checkLabel.setVisible(true);
                return false;
            }
        }
            checkLabel.setVisible(false);
            return true;
    }
    
    /**
     * For kiosk_rdp the RDP IP must be non-null and non-empty; for kiosk_spice the Spice default
     * must be non-empty. Any other protocol returns false and leaves the label untouched.
     */
    private boolean checkNoneAttrs() {
        Label checkLabel = ((CreateTPolicyAttrsFxmlData) fxmlData).getCheckLabel();
        final CreateTPolicyData data = (CreateTPolicyData) wizard.getWizardData();

        if (((CreateTPolicyData) wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_rdp)) {
        
            // The null test short-circuits, so checkIpAddressField never receives null from this
            // call.
            if ((data.getRdpServerIp() == null) || !(checkIpAddressField(data.getRdpServerIp()))) {
                checkLabel.setText("Please introduce correct Rdp Server Ip");
                checkLabel.setVisible(true);
                return false;
            }else {
                checkLabel.setVisible(false);
                return true;
            }
        }else if (((CreateTPolicyData) wizard.getWizardData()).getDesktopProto().equals(TerminalPolicyDesktopProtocol.kiosk_spice)) {
                    
            if (((CreateTPolicyData) data).getDesktopPolicyDefaultSpice().isEmpty()) {
                checkLabel.setText("Introduce Desktop policy attr");
                checkLabel.setVisible(true);
                return false;
            }else{
                checkLabel.setVisible(false);
                return true;
            }
        }     
        return false;               
    }
        
    /**
     * Returns false only for the empty string and true for any other text. A null argument throws
     * NullPointerException.
     */
    private Boolean checkIpAddressField (String field) {
        if (field.isEmpty()) {
            return false;
        }
        return true;
    }
}

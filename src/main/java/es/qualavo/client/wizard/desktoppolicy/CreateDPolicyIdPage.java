/*
 * Builds the first page of the desktop policy wizard, where the user enters the policy name, picks
 * a desktop protocol and, for RDP, a server host name. Every edit is written straight into the
 * shared DPolicyWizardData, and the Next and Finish buttons are then set again from checkData. RDP
 * ends the wizard on this page (Finish may be enabled, Next never is), while any other protocol
 * goes on to later pages (Next may be enabled, Finish never is). nextLoadAction uses the controls
 * made in getContent, so getContent must run first.
 */
package es.qualavo.client.wizard.desktoppolicy;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;
import es.nologin.javafx.components.IdTextField;

import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class CreateDPolicyIdPage extends WizardPage {

    String id = "";
    Label checkLabel;
    TextField textFieldRdpServerIp;
    Label lblRdpServerIp;
    ComboBox<DesktopPolicyDesktopProtocol> cmbDesktopProto;
    /**
     * Policy name field, despite its name; its listener stores the text as the policy id.
     */
    IdTextField textArea;

    public CreateDPolicyIdPage(WizardDialog dialog) {
        super(dialog, "Enter name & Desktop protocol options ");
    }

    @Override
    protected Parent getContent() {

        textArea = new IdTextField();
        checkLabel = new Label("");
        Label lblDesktopProto = new Label("Select desktop protocol");
        textFieldRdpServerIp = new TextField();
        cmbDesktopProto = new ComboBox<>();
        lblRdpServerIp = new Label("RDP server location");

        // Items appear in the enum's declaration order; the converter below gives their display
        // labels, and any constant other than rdp or vdi is shown as an empty string.
        cmbDesktopProto.getItems().addAll(DesktopPolicyDesktopProtocol.values());
        StringConverter<DesktopPolicyDesktopProtocol> sc = new StringConverter<DesktopPolicyDesktopProtocol>() {
            @Override
            public String toString(DesktopPolicyDesktopProtocol t) {
                String value = "";
                switch (t) {
                    case rdp:
                        value = "RDP protocol";
                        break;
                    case vdi:
                        value = "flex VDI";
                        break;
                    default:
                        break;
                }

                return value;
            }

            @Override
            public DesktopPolicyDesktopProtocol fromString(String string) {
                return null;
            }
        };
        cmbDesktopProto.setConverter(sc);
        // The protocol is stored before checkData runs, because checkData reads the protocol from
        // the wizard data rather than from the combo box.
        cmbDesktopProto.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DesktopPolicyDesktopProtocol>() {
            @Override
            public void changed(ObservableValue<? extends DesktopPolicyDesktopProtocol> ov, DesktopPolicyDesktopProtocol t, DesktopPolicyDesktopProtocol t1) {
                ((DPolicyWizardData) wizard.getWizardData()).setDesktop_protocol(t1);
                if (t1.equals(DesktopPolicyDesktopProtocol.rdp)) {
                    lblRdpServerIp.setVisible(true);
                    textFieldRdpServerIp.setVisible(true);
                    // RDP has no later pages, so only Finish can complete it.
                    wizard.getNextButton().setDisable(true);
                    wizard.getFinishButton().setDisable(!checkData());
                } else {
                    lblRdpServerIp.setVisible(false);
                    textFieldRdpServerIp.setVisible(false);
                    wizard.getNextButton().setDisable(!checkData());
                    wizard.getFinishButton().setDisable(true);
                }
            }
        });

        // The server controls start hidden; the selection listener shows them only when RDP is
        // chosen.
        textFieldRdpServerIp.setVisible(false);
        lblRdpServerIp.setVisible(false);

        textArea.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                ((DPolicyWizardData) wizard.getWizardData()).setDesktopPolicyId(newValue);
                // As with the protocol listener, RDP may only enable Finish and any other
                // protocol may only enable Next.
                boolean ok = checkData();
                // Calling equals on the constant makes a protocol not yet set count as non-RDP
                // instead of throwing.
                boolean rdp = DesktopPolicyDesktopProtocol.rdp.equals(((DPolicyWizardData) wizard.getWizardData()).getDesktop_protocol());
                // Example: rdp true and ok true gives Next disabled and Finish enabled; rdp false
                // and ok true gives the reverse.
                wizard.getNextButton().setDisable(rdp || !ok);
                wizard.getFinishButton().setDisable(!rdp || !ok);
            }
        });

        // This field is visible only for RDP, so Next stays disabled and only Finish depends on
        // the checks.
        textFieldRdpServerIp.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                ((DPolicyWizardData) wizard.getWizardData()).setRdp_server_ip(newValue);
                wizard.getNextButton().setDisable(true);
                wizard.getFinishButton().setDisable(!checkData());
            }
        });

        // Hidden until a check fails; the check methods set its text and show or hide it.
        checkLabel.setVisible(false);

        return new VBox(5,
                        new Label("Enter policy name"),
                        textArea,
                        lblDesktopProto,
                        cmbDesktopProto,
                        lblRdpServerIp,
                        textFieldRdpServerIp,
                        checkLabel);
    }

    @Override
    public void nextLoadAction() {


        // Create mode: selecting vdi fires the selection listener, which stores the protocol and
        // sets both buttons. The id list is rebuilt so names created since the wizard opened are
        // caught.
        if (wizard instanceof CreateDPolicyWizard) {
            nextButton.setDisable(true);
            cmbDesktopProto.getSelectionModel().select(DesktopPolicyDesktopProtocol.vdi);

            ((CreateDPolicyWizard) wizard).getDesktopPolicies();
        } else {
            // Edit mode: the stored values are copied into the controls, and each copy fires its
            // listener, which writes the same value back and sets the buttons again. The name
            // field is disabled, so the id cannot change.
            DPolicyWizardData data = (DPolicyWizardData) wizard.getWizardData();
            cmbDesktopProto.getSelectionModel().select(data.getDesktop_protocol());
            textArea.setText(data.getDesktopPolicyId());
            textArea.setDisable(true);


            if (data.getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp)) {
                textFieldRdpServerIp.setText(data.getRdp_server_ip());

            }
        }

    }

    /**
     * The && stops early: if the name fails, the server check does not run, so checkLabel keeps
     * the name message.
     */
    private boolean checkData() {
        DPolicyWizardData data = (DPolicyWizardData) wizard.getWizardData();
        if (data.getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp)) {
            return checkNotUsedId() && checkServerIP();
        } else {
            return checkNotUsedId();
        }
    }

    private boolean checkNotUsedId() {
        DPolicyWizardData data = (DPolicyWizardData) wizard.getWizardData();
        String id = data.getDesktopPolicyId();

        // An empty name fails without touching checkLabel, so any earlier message stays as it was.
        if (id.isEmpty()) {
            return false;
        }

        // Uniqueness is checked only in the create wizard; in any other wizard a non-empty id
        // passes. The check ignores case, so "Office" is rejected if "OFFICE" exists.
        if (wizard instanceof CreateDPolicyWizard) {

            if (((CreateDPolicyWizard) wizard).isNotUsedID(id)) {
                checkLabel.setVisible(false);
                return true;
            } else {
                checkLabel.setText("Name used by another policy");
                checkLabel.setVisible(true);
                return false;
            }
        } else {
            return true;
        }
    }

    private boolean checkServerIP() {
        DPolicyWizardData data = (DPolicyWizardData) wizard.getWizardData();
        String validHostnameRegex = "^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$";
        String containsChar = "([a-zA-Z\\-]+)";

        Pattern pattern = Pattern.compile(containsChar);
        String url = data.getRdp_server_ip();
        pattern.matcher(url);

        if (!url.matches(validHostnameRegex)) {
            checkLabel.setText("Invalid RDP server location");
            checkLabel.setVisible(true);
            return false;
        } else {
            checkLabel.setVisible(false);
            return true;
        }
    }
}

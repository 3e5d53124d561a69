/*
 * Holds the values gathered across the terminal policy wizard pages in one object shared by the
 * pages and the wizard. The name page writes the policy id here, and CreateTPolicyWizard.finish
 * reads every field to build the creation task. The String settings start as "" so their getters
 * return an empty string, not null, until a page sets them, while the id and the two enum choices
 * start as null.
 */
package es.qualavo.client.wizard.terminalpolicy;

import es.sellenex.client.wizard.WizardData;
import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;

/**
 * Container of terminal policy wizard data
 */
public class CreateTPolicyData extends WizardData {

    /**
     * Starts null; the name page sets it to the typed name when that name is free, or to "" when
     * the text is empty or already taken.
     */
    private String terminalPolicyId;
    /**
     * Starts null and must be set before finish, which calls equals on it; its value decides which
     * group of fields finish sends.
     */
    private TerminalPolicyAuthMode authMode;
    /**
     * Also null until set; finish reads it only when the auth mode is not active_directory, and
     * then calls equals on it.
     */
    private TerminalPolicyDesktopProtocol desktopProto;
    /**
     * Sent only when the auth mode is not active_directory and the protocol is not kiosk_spice;
     * otherwise finish sends "".
     */
    private String rdpServerIp = "";
    /**
     * These ad* fields, together with ad_rdn_attr, are sent only under active_directory and
     * replaced by "" in every other mode.
     */
    private String adRealm = "";
    private String adServerIp = "";
    private String adServerPort = "";
    private String adProxyUser = "";
    private String adProxyPass = "";
    /**
     * Used as the task's desktop policy default only under active_directory.
     */
    private String desktopPolicyDefault = "";
    /**
     * Used as the desktop policy default instead of desktopPolicyDefault when the auth mode is not
     * active_directory and the protocol is kiosk_spice.
     */
    private String desktopPolicyDefaultSpice = "";
    /**
     * Sent as desktop_policy_attr only under active_directory.
     */
    private String deskopPolicyAttr = "";
    private String ad_rdn_attr = "";

    /**
     * All state comes from the setters after construction.
     */
    public CreateTPolicyData() {

    }

    public String getTerminalPolicyId() {
        return terminalPolicyId;
    }

    public void setTerminalPolicyId(String terminalPolicyId) {
        this.terminalPolicyId = terminalPolicyId;
    }

    public TerminalPolicyAuthMode getAuthMode() {
        return authMode;
    }

    public void setAuthMode(TerminalPolicyAuthMode authMode) {
        this.authMode = authMode;
    }

    public TerminalPolicyDesktopProtocol getDesktopProto() {
        return desktopProto;
    }

    public void setDesktopProto(TerminalPolicyDesktopProtocol desktopProto) {
        this.desktopProto = desktopProto;
    }

    public String getRdpServerIp() {
        return rdpServerIp;
    }

    public void setRdpServerIp(String rdpServerIp) {
        this.rdpServerIp = rdpServerIp;
    }

    public String getAdRealm() {
        return adRealm;
    }

    public void setAdRealm(String adRealm) {
        this.adRealm = adRealm;
    }

    public String getAdServerIp() {
        return adServerIp;
    }

    public void setAdServerIp(String adServerIp) {
        this.adServerIp = adServerIp;
    }

    public String getAdServerPort() {
        return adServerPort;
    }

    public void setAdServerPort(String adServerPort) {
        this.adServerPort = adServerPort;
    }

    public String getAdProxyUser() {
        return adProxyUser;
    }

    public void setAdProxyUser(String adProxyUser) {
        this.adProxyUser = adProxyUser;
    }

    public String getAdProxyPass() {
        return adProxyPass;
    }

    public void setAdProxyPass(String adProxyPass) {
        this.adProxyPass = adProxyPass;
    }

    public String getDesktopPolicyDefault() {
        return desktopPolicyDefault;
    }

    public void setDesktopPolicyDefault(String desktopPolicyDefault) {
        this.desktopPolicyDefault = desktopPolicyDefault;
    }

    public String getDeskopPolicyAttr() {
        return deskopPolicyAttr;
    }

    public void setDeskopPolicyAttr(String deskopPolicyAttr) {
        this.deskopPolicyAttr = deskopPolicyAttr;
    }

    public String getAd_rdn_attr() {
        return ad_rdn_attr;
    }

    public void setAd_rdn_attr(String ad_rdn_attr) {
        this.ad_rdn_attr = ad_rdn_attr;
    }

    public String getDesktopPolicyDefaultSpice() {
        return desktopPolicyDefaultSpice;
    }

    public void setDesktopPolicyDefaultSpice(String desktopPolicyDefaultSpice) {
        this.desktopPolicyDefaultSpice = desktopPolicyDefaultSpice;
    }

}

/*
 * Holds the parameters of a terminal policy creation request as a mutable bean. It has a fixed
 * type tag and the terminal_policy_id. It also carries an authentication mode and desktop
 * protocol, an RDP server address, the ad_ server address, port, proxy user and password, realm,
 * and the desktop_policy_attr, desktop_policy_default and ad_rdn_attr strings. Each field except
 * the type tag has a setter that stores its argument without checks, and a getter that returns it.
 * Under Jackson's default naming, each getter yields a snake_case property such as auth_mode.
 */
package es.qualavo.client.tasks.terminalpolicy;

import es.sellenex.client.tasks.TaskCreate;
import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;

/**
 * Represents a task to create a new terminal policy in qualaVo.
 *
 *
 */
public class TaskCreateTerminalPolicy extends TaskCreate {
    
    /**
     * Fixed tag for this request kind. With no setter and no other assignment, getType always
     * returns tpolicy_create.
     */
    private String type = "tpolicy_create";
    private String terminal_policy_id;
    /**
     * Has no initializer, unlike the protocol field of the desktop policy requests. This field and
     * desktop_proto therefore stay null until their setters are called.
     */
    private TerminalPolicyAuthMode auth_mode;
    private TerminalPolicyDesktopProtocol desktop_proto;
    private String rdp_server_ip;
    private String ad_server_ip;
    /**
     * Kept as a String, so this class does no numeric parsing or range check. A port such as 1234
     * is stored and returned as the text "1234".
     */
    private String ad_server_port;
    private String ad_proxy_user;
    /**
     * Stored and returned exactly as passed to setAd_proxy_pass. This class applies no
     * transformation to it.
     */
    private String ad_proxy_pass;
    private String ad_realm;
    private String desktop_policy_attr;
    private String desktop_policy_default;
    private String ad_rdn_attr;
    
    public String getType() {
        return type;
    }


    public String getTerminal_policy_id() {
        return terminal_policy_id;
    }

    
    /**
     * Accepts any string, including null or an empty string, with no validation.
     */
    public void setTerminal_policy_id(String terminal_policy_id) {
        this.terminal_policy_id = terminal_policy_id;
    }

    
    public TerminalPolicyAuthMode getAuth_mode() {
        return auth_mode;
    }

    
    public void setAuth_mode(TerminalPolicyAuthMode auth_mode) {
        this.auth_mode = auth_mode;
    }

    
    public TerminalPolicyDesktopProtocol getDesktop_proto() {
        return desktop_proto;
    }

    
    public void setDesktop_proto(TerminalPolicyDesktopProtocol desktop_proto) {
        this.desktop_proto = desktop_proto;
    }

    
    public String getRdp_server_ip() {
        return rdp_server_ip;
    }

    
    public void setRdp_server_ip(String rdp_server_ip) {
        this.rdp_server_ip = rdp_server_ip;
    }

    
    public String getAd_server_ip() {
        return ad_server_ip;
    }

    
    public void setAd_server_ip(String ad_server_ip) {
        this.ad_server_ip = ad_server_ip;
    }

    
    public String getAd_server_port() {
        return ad_server_port;
    }

    
    public void setAd_server_port(String ad_server_port) {
        this.ad_server_port = ad_server_port;
    }

    
    public String getAd_proxy_user() {
        return ad_proxy_user;
    }

    
    public void setAd_proxy_user(String ad_proxy_user) {
        this.ad_proxy_user = ad_proxy_user;
    }

    
    public String getAd_proxy_pass() {
        return ad_proxy_pass;
    }

    
    public void setAd_proxy_pass(String ad_proxy_pass) {
        this.ad_proxy_pass = ad_proxy_pass;
    }

    
    public String getAd_realm() {
        return ad_realm;
    }

    
    public void setAd_realm(String ad_realm) {
        this.ad_realm = ad_realm;
    }

    
    public String getDesktop_policy_attr() {
        return desktop_policy_attr;
    }

    
    public void setDesktop_policy_attr(String desktop_policy_attr) {
        this.desktop_policy_attr = desktop_policy_attr;
    }

    
    public String getDesktop_policy_default() {
        return desktop_policy_default;
    }

    
    public void setDesktop_policy_default(String desktop_policy_default) {
        this.desktop_policy_default = desktop_policy_default;
    }

    
    public String getAd_rdn_attr() {
        return ad_rdn_attr;
    }

    
    public void setAd_rdn_attr(String ad_rdn_attr) {
        // Like every setter here, this one only assigns its argument, so fields can be set in any
        // order and set again.
        this.ad_rdn_attr = ad_rdn_attr;
    }


}

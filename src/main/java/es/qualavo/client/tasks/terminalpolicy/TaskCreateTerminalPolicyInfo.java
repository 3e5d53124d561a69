/*
 * Carries a terminal policy as read back in a task result. Its fields are the authentication mode,
 * protocol, RDP address and the ad_ connection and attribute settings. They are exposed only
 * through getters, so code outside the class cannot change them. The policy identifier is the
 * inherited id field, published under the name terminal_policy_id.
 */
package es.qualavo.client.tasks.terminalpolicy;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;
import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;

/**
 * Represents a terminal policy returned by qualaVo.
 *
 *
 */
public class TaskCreateTerminalPolicyInfo extends TaskBase {

    /**
     * There are no initializers, so any field not filled reads as null. The port stays a String,
     * as in the request.
     */
    private TerminalPolicyAuthMode auth_mode;
    private TerminalPolicyDesktopProtocol desktop_proto;
    private String rdp_server_ip;
    private String ad_server_ip;
    private String ad_server_port;
    private String ad_proxy_user;
    private String ad_proxy_pass;
    private String ad_realm;
    private String desktop_policy_attr;
    private String desktop_policy_default;
    private String ad_rdn_attr;
    
    /**
     * Renames the property for the inherited id to terminal_policy_id, so Jackson uses that key
     * instead of id.
     */
    @JsonProperty(value="terminal_policy_id")
    public String getId() {
    	return this.id;
    }


    public TerminalPolicyAuthMode getAuth_mode() {
        return auth_mode;
    }


    public TerminalPolicyDesktopProtocol getDesktop_proto() {
        return desktop_proto;
    }


    public String getRdp_server_ip() {
        return rdp_server_ip;
    }


    public String getAd_server_ip() {
        return ad_server_ip;
    }


    public String getAd_server_port() {
        return ad_server_port;
    }


    public String getAd_proxy_user() {
        return ad_proxy_user;
    }


    public String getAd_proxy_pass() {
        return ad_proxy_pass;
    }


    public String getAd_realm() {
        return ad_realm;
    }


    public String getDesktop_policy_attr() {
        return desktop_policy_attr;
    }


    public String getDesktop_policy_default() {
        return desktop_policy_default;
    }


    public String getAd_rdn_attr() {
        return ad_rdn_attr;
    }

}

/*
 * Read-only holder for one terminal policy's details: its state, authentication mode, default
 * desktop policy and desktop policy attribute, desktop protocol, its terminals, and the directory
 * and RDP server connection settings. With no setters, its private fields can only be filled by
 * code that writes them directly.
 */
package es.qualavo.client.beans;

import es.qualavo.client.enumType.TerminalPolicyAuthMode;
import es.qualavo.client.enumType.TerminalPolicyDesktopProtocol;
import es.qualavo.client.enumType.TerminalPolicyStatus;

import java.util.List;

public class TerminalPolicyInfo {

	private String terminal_policy_id;
	private TerminalPolicyStatus state;
	private TerminalPolicyAuthMode auth_mode;
	private String desktop_policy_default;
	/**
	 * Terminals are held as a list of TerminalInfo, each with its own id and last access text.
	 */
	private List<TerminalInfo> terminals;
	private String desktop_policy_attr;
	private TerminalPolicyDesktopProtocol desktop_proto;
	private String ad_proxy_pass;
	private String ad_server_ip;
	/**
	 * The server port is kept as text, so a caller needing a number has to parse it.
	 */
	private String ad_server_port;
	private String ad_proxy_user;
	private String rdp_server_ip;
	private String ad_realm;
	private String ad_rdn_attr;

	public String getTerminal_policy_id() {
		return terminal_policy_id;
	}

	public TerminalPolicyStatus getState() {
		return state;
	}

	public TerminalPolicyAuthMode getAuth_mode() {
		return auth_mode;
	}

	public String getDesktop_policy_default() {
		return desktop_policy_default;
	}

	public List<TerminalInfo> getTerminals() {
		return terminals;
	}

	public String getDesktop_policy_attr() {
		return desktop_policy_attr;
	}

	public TerminalPolicyDesktopProtocol getDesktop_proto() {
		return desktop_proto;
	}

	public String getAd_proxy_pass() {
		return ad_proxy_pass;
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

	public String getRdp_server_ip() {
		return rdp_server_ip;
	}

	public String getAd_realm() {
		return ad_realm;
	}

	public String getAd_rdn_attr() {
		return ad_rdn_attr;
	}

}

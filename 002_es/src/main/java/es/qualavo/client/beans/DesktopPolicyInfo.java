/*
 * Read-only holder for one desktop policy's details: its id, pool and template ids, desktop
 * protocol, RDP server address, the list of VDI sessions and three scheduled operations. It has no
 * setters or constructor arguments, so whatever fills it must write the private fields directly.
 */
package es.qualavo.client.beans;

import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;

import java.util.List;

public class DesktopPolicyInfo {

	private String desktop_policy_id;
	private List<VdiSessionInfo> sessions;
	private String pool_id;
	private String template_id;
	private DesktopPolicyDesktopProtocol desktop_protocol;
	private String rdp_server_ip;
	/**
	 * Each operation pairs a Long timing value with the DesktopPolicyAction to take; the wrapper
	 * type lets an unset timing stay null instead of 0.
	 */
	private Long first_operation_when;
	private DesktopPolicyAction first_operation_what;
	private Long third_operation_when;
	private DesktopPolicyAction third_operation_what;
	private Long second_operation_when;
	private DesktopPolicyAction second_operation_what;

	public String getDesktop_policy_id() {
		return desktop_policy_id;
	}

	public List<VdiSessionInfo> getSessions() {
		return sessions;
	}

	public String getPool_id() {
		return pool_id;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public Long getFirst_operation_when() {
		return first_operation_when;
	}

	public DesktopPolicyAction getFirst_operation_what() {
		return first_operation_what;
	}

	public Long getThird_operation_when() {
		return third_operation_when;
	}

	public DesktopPolicyAction getThird_operation_what() {
		return third_operation_what;
	}

	public Long getSecond_operation_when() {
		return second_operation_when;
	}

	public DesktopPolicyAction getSecond_operation_what() {
		return second_operation_what;
	}

	public DesktopPolicyDesktopProtocol getDesktop_protocol() {
		return desktop_protocol;
	}

	public String getRdp_server_ip() {
		return rdp_server_ip;
	}
}

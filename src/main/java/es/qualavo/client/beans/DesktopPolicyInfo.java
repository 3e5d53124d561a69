/*
 * Read-only holder for one desktop policy: its id, VDI sessions, pool and template ids, Windows
 * domain, desktop protocol, RDP server IP, a copy_uuid value and three scheduled operations. The
 * class has no constructor and no setters, and its fields are private. Every field therefore
 * starts as null and can only be filled by reflection-based binding. Callers must handle null on
 * every getter.
 */
package es.qualavo.client.beans;

import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;

import java.util.List;

public class DesktopPolicyInfo{
	private String  desktop_policy_id;
	/**
	 * Stays null unless filled from outside, so callers must check for null before iterating.
	 */
	private List<VdiSessionInfo> sessions;
	private String pool_id;
	private String template_id;
	private String windows_domain;
	private DesktopPolicyDesktopProtocol desktop_protocol;
	private String  rdp_server_ip;
	/**
	 * The three operations are independent pairs: the Long in a "when" field goes with the
	 * DesktopPolicyAction in its "what" field, and a pair can be half-filled.
	 */
	private Long first_operation_when;
	private DesktopPolicyAction first_operation_what;
	private Long second_operation_when;
	private DesktopPolicyAction second_operation_what;
	private Long third_operation_when;
	private DesktopPolicyAction third_operation_what;
	/**
	 * A String here, while the wizard's copy_uuid is a Boolean, so it cannot be copied across
	 * without a conversion.
	 */
	private String copy_uuid;
	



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

	public String getWindows_domain() {
		return windows_domain;
	}

	public String getCopy_uuid() {
		return copy_uuid;
	}
}

/*
 * Mutable state for the desktop policy wizard, held on top of WizardData. It keeps the policy,
 * pool and template ids, the desktop protocol, the RDP server IP, the Windows domain, a copy_uuid
 * flag and three operation slots. Each slot is a time and an action. The wizard steps read and
 * write these fields through plain getters and setters, and no setter validates or rejects null.
 * Because the fields start with defaults, a freshly created object can be read before any step has
 * run.
 */
package es.qualavo.client.wizard.desktoppolicy;

import es.sellenex.client.wizard.WizardData;
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;

public class DPolicyWizardData extends WizardData {

	/**
	 * String fields start as empty strings rather than null, so String methods on them are safe
	 * until a setter stores null.
	 */
	private String desktopPolicyId = "";
	private String poolId = "";
	private String templateId = "";
	/**
	 * A new wizard starts on the vdi protocol until setDesktop_protocol chooses another.
	 */
	private DesktopPolicyDesktopProtocol desktop_protocol = DesktopPolicyDesktopProtocol.vdi;
	private String rdp_server_ip = "";
	private String windows_domain= "";


	/**
	 * Times start at 0L, not null, so unboxing them right after construction does not throw.
	 */
	private Long firstOperationWhen = 0L;

	private Long secondOperationWhen = 0L;

	private Long thirdOperationWhen = 0L;

	/**
	 * Actions have no default and stay null until set, unlike the matching "when" fields.
	 */
	private DesktopPolicyAction firstOperationWhat;
	private DesktopPolicyAction secondOperationWhat;
	private DesktopPolicyAction thirdOperationWhat;
	/**
	 * Starts false. setCopy_uuid accepts null, and after that, unboxing the result of isCopy_uuid
	 * throws NullPointerException.
	 */
	private Boolean copy_uuid = false ;

	public String getDesktopPolicyId() {
		return desktopPolicyId;
	}


	public void setDesktopPolicyId(String policyId) {
		desktopPolicyId = policyId;
	}

	public String getPoolId() {
        return poolId;
    }
	
	
	public void setPoolId(String poolId) {
        this.poolId = poolId;
    }
	public String getTemplateId() {
        return templateId;
    }
	

	public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }


	public Long getFirstOperationWhen() {
		return firstOperationWhen;
	}


	public void setFirstOperationWhen(Long when) {
		this.firstOperationWhen = when;
	}

	public Long getSecondOperationWhen() {
		return secondOperationWhen;
	}


	public void setSecondOperationWhen(final Long when) {
		this.secondOperationWhen = when;
	}
	
	public Long getThirdOperationWhen() {
		return thirdOperationWhen;
	}


	public void setThirdOperationWhen(final Long when) {
		this.thirdOperationWhen = when;
	}


	public DesktopPolicyAction getFirstOperationWhat() {
		return firstOperationWhat;
	}


	public void setFirstOperationWhat(DesktopPolicyAction first_operation) {
		this.firstOperationWhat = first_operation;
	}


	public DesktopPolicyAction getSecondOperationWhat() {
		return secondOperationWhat;
	}


	public void setSecondOperationWhat(DesktopPolicyAction second_operation) {
		this.secondOperationWhat = second_operation;
	}
	public DesktopPolicyAction getThirdOperationWhat() {
		return thirdOperationWhat;
	}


	public void setThirdOperationWhat(DesktopPolicyAction third_operation) {
		this.thirdOperationWhat = third_operation;
	}

	public DesktopPolicyDesktopProtocol getDesktop_protocol() {
		return desktop_protocol;
	}

	public void setDesktop_protocol(DesktopPolicyDesktopProtocol desktop_protocol) {
		this.desktop_protocol = desktop_protocol;
	}

	public String getRdp_server_ip() {
		return rdp_server_ip;
	}

	public void setRdp_server_ip(String rdp_server_ip) {
		this.rdp_server_ip = rdp_server_ip;
	}
	public String getWindows_domain() {
		return windows_domain;
	}

	public void setWindows_domain(String windows_domain) {
		this.windows_domain = windows_domain;
	}
	/**
	 * Returns the boxed Boolean; a stored null comes back as null, not false.
	 */
	public Boolean isCopy_uuid() {
		return copy_uuid;
	}


	public void setCopy_uuid(Boolean copy_uuid) {
		this.copy_uuid = copy_uuid;
	}
	

}

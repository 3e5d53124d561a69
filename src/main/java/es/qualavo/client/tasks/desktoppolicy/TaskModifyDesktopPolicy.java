/*
 * Holds the parameters of a desktop policy modification request. Its fields match the creation
 * request: desktop_policy_id selects the policy, and the remaining fields carry the pool,
 * template, protocol, RDP address and three scheduled when/what operation slots. Every field
 * except the type tag has a plain setter that stores its argument unchecked, nulls included. The
 * getters expose the same values, named in snake_case like the fields.
 */
package es.qualavo.client.tasks.desktoppolicy;

import es.sellenex.client.tasks.TaskCreate;
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;

/**
 * Represents a task to modify a desktop policy in qualaVo.
 *
 *
 */
public class TaskModifyDesktopPolicy extends TaskCreate {

	/**
	 * Fixed tag for this request kind. With no setter and no other assignment, every instance
	 * reports dpolicy_modify from getType.
	 */
	private String type = "dpolicy_modify";
	private String desktop_policy_id;
	private String pool_id;
	private String template_id;
	/**
	 * Starts at vdi, so this request carries that protocol even if the caller sets only other
	 * fields.
	 */
	private DesktopPolicyDesktopProtocol desktop_protocol = DesktopPolicyDesktopProtocol.vdi;
	/**
	 * Starts as an empty string, so the getter is non-null until setRdp_server_ip is given null.
	 */
	private String rdp_server_ip = "";
	/**
	 * These are boxed Long values, so a slot left unset stays null rather than 0. Each when is set
	 * independently of its what, and nothing checks that a slot has both or that the times are
	 * ordered.
	 */
	private Long first_operation_when;
	private Long second_operation_when;
	private Long third_operation_when;
	private DesktopPolicyAction first_operation_what;
	private DesktopPolicyAction second_operation_what;
	private DesktopPolicyAction third_operation_what;
	
	public String getType() {
		return type;
	}
	
	
	public String getDesktop_policy_id() {
		return desktop_policy_id;
	}

	
	public void setDesktop_policy_id(String desktop_policy_id) {
		this.desktop_policy_id = desktop_policy_id;
	}
	
	
	public String getPool_id() {
		return pool_id;
	}

	
	public void setPool_id(String pool_id) {
		this.pool_id = pool_id;
	}

	
	public String getTemplate_id() {
		return template_id;
	}

	
	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}

	
    public Long getFirst_operation_when() {
        return first_operation_when;
    }
    
    
    public void setFirst_operation_when(Long first_operation_when) {
        this.first_operation_when = first_operation_when;
    }
    
    
    public Long getSecond_operation_when() {
        return second_operation_when;
    }
    
    
    public void setSecond_operation_when(Long second_operation_when) {
        this.second_operation_when = second_operation_when;
    }
    
    
    public Long getThird_operation_when() {
        return third_operation_when;
    }
    
    
    public void setThird_operation_when(Long third_operation_when) {
        this.third_operation_when = third_operation_when;
    }
    
    
    public DesktopPolicyAction getFirst_operation_what() {
        return first_operation_what;
    }
    
    
    public void setFirst_operation_what(DesktopPolicyAction first_operation_what) {
        this.first_operation_what = first_operation_what;
    }
    
    
    public DesktopPolicyAction getSecond_operation_what() {
        return second_operation_what;
    }
    
    
    public void setSecond_operation_what(DesktopPolicyAction second_operation_what) {
        this.second_operation_what = second_operation_what;
    }
    
    
    public DesktopPolicyAction getThird_operation_what() {
        return third_operation_what;
    }
    
    
    public void setThird_operation_what(DesktopPolicyAction third_operation_what) {
        this.third_operation_what = third_operation_what;
    }
    
    
    public DesktopPolicyDesktopProtocol getDesktop_protocol() {
        return desktop_protocol;
    }

    
    /**
     * Overwrites the vdi default. A null argument is stored as is.
     */
    public void setDesktop_protocol(DesktopPolicyDesktopProtocol desktop_protocol) {
        this.desktop_protocol = desktop_protocol;
    }

    
    public String getRdp_server_ip() {
        return rdp_server_ip;
    }

    
    /**
     * Overwrites the empty-string default with the argument, null included.
     */
    public void setRdp_server_ip(String rdp_server_ip) {
        this.rdp_server_ip = rdp_server_ip;
    }

}

/*
 * Holds the parameters of a desktop policy creation request as a mutable bean: a fixed type tag,
 * the policy, pool and template identifiers, a desktop protocol with an RDP server address, and
 * three scheduled operation slots. Each slot pairs a time with an action. Callers fill fields
 * through setters and read them back through the matching getters. No setter checks its argument,
 * so nulls and any string are stored as given. Under Jackson's default naming, a getter such as
 * getPool_id yields a snake_case property such as pool_id.
 */
package es.qualavo.client.tasks.desktoppolicy;

import es.sellenex.client.tasks.TaskCreate;
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;

/**
 * Represents a task to create a desktop policy in qualaVo.
 *
 *
 */
public class TaskCreateDesktopPolicy extends TaskCreate {

	/**
	 * Fixed tag for this request kind. Nothing assigns it after initialization and it has no
	 * setter, so every instance reports dpolicy_create from getType.
	 */
	private String type = "dpolicy_create";
	private String desktop_policy_id;
	private String pool_id;
	private String template_id;
	/**
	 * Defaults to the vdi constant, so a request built without calling setDesktop_protocol still
	 * carries a protocol.
	 */
	private DesktopPolicyDesktopProtocol desktop_protocol = DesktopPolicyDesktopProtocol.vdi;
	/**
	 * Starts as an empty string rather than null, so getRdp_server_ip returns a non-null value
	 * even when no address was set.
	 */
	private String rdp_server_ip = "";
	/**
	 * These are boxed Long values, so an unset slot stays null instead of 0. Each when is stored
	 * apart from its matching what, and nothing here checks that a slot has both or that the three
	 * slots are in any order.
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
     * Replaces the vdi default and accepts null, after which getDesktop_protocol returns null.
     */
    public void setDesktop_protocol(DesktopPolicyDesktopProtocol desktop_protocol) {
        this.desktop_protocol = desktop_protocol;
    }

    
    public String getRdp_server_ip() {
        return rdp_server_ip;
    }

    
    /**
     * Overwrites the empty-string default, so passing null here makes the getter return null.
     */
    public void setRdp_server_ip(String rdp_server_ip) {
        this.rdp_server_ip = rdp_server_ip;
    }

}

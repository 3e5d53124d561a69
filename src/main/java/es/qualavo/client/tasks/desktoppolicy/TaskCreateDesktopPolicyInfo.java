/*
 * Carries a desktop policy as read back in a task result: identifiers, protocol, RDP address and
 * three operation slots. These are exposed only through getters, so code outside the class can
 * read but not change them. The policy identifier is the inherited id field, published under the
 * name desktop_policy_id.
 */
package es.qualavo.client.tasks.desktoppolicy;

import com.fasterxml.jackson.annotation.JsonProperty;

import es.sellenex.client.tasks.TaskBase;
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;

/**
 * Represents a desktop policy returned by qualaVo.
 *
 *
 */
public class TaskCreateDesktopPolicyInfo extends TaskBase {

	private String pool_id;
	private String template_id;
    private DesktopPolicyDesktopProtocol desktop_protocol;
    private String rdp_server_ip;
	/**
	 * These are primitive ints, so a slot that is never filled reads as 0 rather than null, unlike
	 * the Long fields of the request classes. They also hold at most 2147483647, a narrower range
	 * than a request's Long values.
	 */
	private int first_operation_when;
    private int second_operation_when;
    private int third_operation_when;
    private DesktopPolicyAction first_operation_what;
    private DesktopPolicyAction second_operation_what;
    private DesktopPolicyAction third_operation_what;
    
    
    /**
     * Renames the property for the inherited id to desktop_policy_id, so Jackson uses that key
     * instead of id.
     */
    @JsonProperty(value="desktop_policy_id")
    public String getId() {
    	return this.id;
    }
    
    
    public String getPool_id() {
        return pool_id;
    }
    
    
    public String getTemplate_id() {
    	return template_id;
    }
    
    
    public int getFirst_operation_when() {
        return first_operation_when;
    }
    
    
    public int getSecond_operation_when() {
        return second_operation_when;
    }
    
    
    public int getThird_operation_when() {
        return third_operation_when;
    }

    
    public DesktopPolicyAction getFirst_operation_what() {
        return first_operation_what;
    }

    
    public DesktopPolicyAction getSecond_operation_what() {
        return second_operation_what;
    }

    
    public DesktopPolicyAction getThird_operation_what() {
        return third_operation_what;
    }


    public DesktopPolicyDesktopProtocol getDesktop_protocol() {
        return desktop_protocol;
    }


    public String getRdp_server_ip() {
        return rdp_server_ip;
    }

}

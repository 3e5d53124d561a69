/*
 * Holds a request to run an action on a terminal policy. It has the fixed type tag tpolicy_action,
 * the target terminal_policy_id and the action name. The setters store any string, null included.
 */
package es.qualavo.client.tasks.terminalpolicy;

import es.sellenex.client.tasks.TaskCreate;

/**
 * Represents a task to launch an action for a terminal policy in qualaVo.
 *
 */
public class TaskTerminalPolicyAction extends TaskCreate {

    private String type = "tpolicy_action";
    private String terminal_policy_id;
    private String action;
    
    
    public String getType() {
        return type;
    }
    

    public String getTerminal_policy_id() {
        return terminal_policy_id;
    }

    
    public void setTerminal_policy_id(String terminal_policy_id) {
        this.terminal_policy_id = terminal_policy_id;
    }

    
    public String getAction() {
        return action;
    }

    
    public void setAction(String action) {
        this.action = action;
    }
    
    
}

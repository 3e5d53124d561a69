/*
 * Holds the pending terminal and desktop policy task records, split by operation, and exposes them
 * through overrides of getters that TasksSeldenor declares. The fields are package-private and are
 * never assigned in this class, so each getter returns null until code in the same package sets
 * its field. Callers must handle null as well as empty lists.
 */
package es.qualavo.client.tasks;

import es.qualavo.client.tasks.desktoppolicy.TaskCreateDesktopPolicyInfo;
import es.qualavo.client.tasks.desktoppolicy.TaskDeleteDesktopPolicyInfo;
import es.qualavo.client.tasks.desktoppolicy.TaskModifyDesktopPolicyInfo;
import es.qualavo.client.tasks.terminalpolicy.TaskCreateTerminalPolicyInfo;
import es.qualavo.client.tasks.terminalpolicy.TaskDeleteTerminalPolicyInfo;
import es.qualavo.client.tasks.terminalpolicy.TaskModifyTerminalPolicyInfo;
import es.qualavo.client.tasks.terminalpolicy.TaskTerminalPolicyActionInfo;
import es.seldenor.client.tasks.TasksSeldenor;

import java.util.List;

public class TasksQualavo extends TasksSeldenor {
    /**
     * Terminal policies have four lists (delete, create, action, modify); desktop policies have
     * only delete, create and modify.
     */
    List<TaskDeleteTerminalPolicyInfo> tpolicy_delete;
    List<TaskCreateTerminalPolicyInfo> tpolicy_create;
    List<TaskTerminalPolicyActionInfo> tpolicy_action;
    List<TaskModifyTerminalPolicyInfo> tpolicy_modify;

    List<TaskDeleteDesktopPolicyInfo> dpolicy_delete;
    List<TaskCreateDesktopPolicyInfo> dpolicy_create;
    List<TaskModifyDesktopPolicyInfo> dpolicy_modify;

    @Override
    public List<TaskDeleteTerminalPolicyInfo> getTpolicy_delete() {
	return tpolicy_delete;
    }

    @Override
    public List<TaskCreateTerminalPolicyInfo> getTpolicy_create() {
	return tpolicy_create;
    }

    @Override
    public List<TaskTerminalPolicyActionInfo> getTpolicy_action() {
	return tpolicy_action;
    }

    @Override
    public List<TaskModifyTerminalPolicyInfo> getTpolicy_modify() {
	return tpolicy_modify;
    }

    @Override
    public List<TaskDeleteDesktopPolicyInfo> getDpolicy_delete() {
	return dpolicy_delete;
    }

    @Override
    public List<TaskCreateDesktopPolicyInfo> getDpolicy_create() {
	return dpolicy_create;
    }

    @Override
    public List<TaskModifyDesktopPolicyInfo> getDpolicy_modify() {
	return dpolicy_modify;
    }
}

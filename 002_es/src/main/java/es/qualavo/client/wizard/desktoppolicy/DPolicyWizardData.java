/*
 * Holds the values the desktop-policy wizard pages collect: the policy id, pool id, template id,
 * desktop protocol, an RDP server IP, and three scheduled operations, each stored as a "when"
 * number paired with a "what" action. The selection pages write into it through the setters as the
 * user picks rows. ModifyDPolicyWizard.finish later reads it to fill the modify task. No setter
 * validates its input, so null or any value is stored as given, and the pool page's check treats a
 * null pool id the same as an empty one.
 */
package es.qualavo.client.wizard.desktoppolicy;

import es.sellenex.client.wizard.WizardData;
import es.qualavo.client.enumType.DesktopPolicyAction;
import es.qualavo.client.enumType.DesktopPolicyDesktopProtocol;

public class DPolicyWizardData extends WizardData {

    /**
     * The three id fields start as empty strings, so their getters return non-null values until a
     * setter stores something else.
     */
    private String desktopPolicyId = "";
    private String poolId = "";
    private String templateId = "";
    /**
     * Starts as vdi. ModifyDPolicyWizard.finish branches on this value: rdp sends only
     * rdp_server_ip, while any other protocol sends the pool, the template and the three
     * operations.
     */
    private DesktopPolicyDesktopProtocol desktop_protocol = DesktopPolicyDesktopProtocol.vdi;
    /**
     * Read by finish only when the protocol is rdp; otherwise the task gets an empty IP whatever
     * is stored here.
     */
    private String rdp_server_ip = "";

    /**
     * Each "when" value pairs by position with the matching "what" action below. All three start
     * at 0, which is also the value finish sends for every slot under rdp.
     */
    private Long firstOperationWhen = 0L;
    private Long secondOperationWhen = 0L;
    private Long thirdOperationWhen = 0L;

    /**
     * Unlike the "when" fields, these start as null. For a non-rdp protocol, finish copies them to
     * the task unchanged, so a slot never set on a page reaches the task as null.
     */
    private DesktopPolicyAction firstOperationWhat;
    private DesktopPolicyAction secondOperationWhat;
    private DesktopPolicyAction thirdOperationWhat;

    public String getDesktopPolicyId() {
        return desktopPolicyId;
    }

    public void setDesktopPolicyId(String desktopPolicyId) {
        this.desktopPolicyId = desktopPolicyId;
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

    public void setFirstOperationWhen(Long firstOperationWhen) {
        this.firstOperationWhen = firstOperationWhen;
    }

    public Long getSecondOperationWhen() {
        return secondOperationWhen;
    }

    public void setSecondOperationWhen(Long secondOperationWhen) {
        this.secondOperationWhen = secondOperationWhen;
    }

    public Long getThirdOperationWhen() {
        return thirdOperationWhen;
    }

    public void setThirdOperationWhen(Long thirdOperationWhen) {
        this.thirdOperationWhen = thirdOperationWhen;
    }

    public DesktopPolicyAction getFirstOperationWhat() {
        return firstOperationWhat;
    }

    public void setFirstOperationWhat(DesktopPolicyAction firstOperationWhat) {
        this.firstOperationWhat = firstOperationWhat;
    }

    public DesktopPolicyAction getSecondOperationWhat() {
        return secondOperationWhat;
    }

    public void setSecondOperationWhat(DesktopPolicyAction secondOperationWhat) {
        this.secondOperationWhat = secondOperationWhat;
    }

    public DesktopPolicyAction getThirdOperationWhat() {
        return thirdOperationWhat;
    }

    public void setThirdOperationWhat(DesktopPolicyAction thirdOperationWhat) {
        this.thirdOperationWhat = thirdOperationWhat;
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
}

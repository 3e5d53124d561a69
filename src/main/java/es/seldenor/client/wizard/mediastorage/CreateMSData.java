package es.seldenor.client.wizard.mediastorage;

import es.sellenex.client.wizard.WizardData;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Values collected by the create media storage wizard: the new id ("" while the name entered is
 * not valid), the ids of the hosts chosen and the connection to the share. Each connection field
 * is cleared ("" or a null address) while its entry is not valid.
 */
public class CreateMSData extends WizardData {

    /**
     * The defaults keep every string field non-null. Only ipAddress starts as null until it is
     * set.
     */
    private String id = "";
    private List<String> hostList = new ArrayList<String>();
    private InetAddress ipAddress;
    private String path = "";
    private String userName = "";
    private String password = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * This returns the list itself. The host page clears and refills it in place on every checkbox
     * change, so no setter is used.
     */
    public List<String> getHostList() {
        return hostList;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(InetAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}

/*
 * Holds the editable settings of one guest network interface for a wizard, with plain getters and
 * setters over them. Device, bridge, hardware address, pool id and VLAN list start as empty
 * strings. VLAN mode starts as none, while the driver and the bridge map start null until set.
 */
package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardData;
import es.seldenor.client.beans.BridgeIfaceInfo;
import es.seldenor.client.enumType.NetworkDriverType;
import es.seldenor.client.enumType.VlanModeType;

import java.util.Map;

/**
 * Wizard data holding the network info of a guest
 */
class WizardGuestNetworkData extends WizardData
{
    private String device="";
    private String bridge="";
    private String hwaddr= "";
    /**
     * There is no default, so getDriver returns null until setDriver is called.
     */
    private NetworkDriverType driver;
    private String              poolId= "";
    private VlanModeType        vlan_mode= VlanModeType.none;
    /**
     * The VLAN list is held as one String; nothing here parses or checks its format.
     */
    private String              vlan_list= "";

    /**
     * A two-level map of string keys leading to BridgeIfaceInfo; it starts null.
     */
    private Map<String,Map<String,BridgeIfaceInfo>> bridgeList;

    public String getDevice()
    {
        return device;
    }

    public void setDevice(String device)
    {
        this.device= device;
    }

    public String getBridge()
    {
        return bridge;
    }

    public void setBridge(String bridge)
    {
        this.bridge= bridge;
    }

    public String getHwaddr()
    {
        return hwaddr;
    }

    public void setHwaddr(String hwaddr)
    {
        this.hwaddr= hwaddr;
    }

    public NetworkDriverType getDriver()
    {
        return driver;
    }

    public void setDriver(NetworkDriverType driver)
    {
        this.driver= driver;
    }

    public String getPoolId()
    {
        return poolId;
    }

    public void setPoolId(String poolId)
    {
        this.poolId= poolId;
    }

    public Map<String, Map<String, BridgeIfaceInfo>> getBridgeList()
    {
        return bridgeList;
    }

    /**
     * The map is stored by reference, so later changes made by the caller show through
     * getBridgeList.
     */
    public void setBridgeList(Map<String, Map<String, BridgeIfaceInfo>> bridgeList)
    {
        this.bridgeList= bridgeList;
    }

    public VlanModeType getVlan_mode()
    {
        return vlan_mode;
    }

    public void setVlan_mode(VlanModeType vlan_mode)
    {
        this.vlan_mode= vlan_mode;
    }

    public String getVlan_list()
    {
        return vlan_list;
    }

    public void setVlan_list(String vlan_list)
    {
        this.vlan_list= vlan_list;
    }
}

package es.seldenor.client.wizard.directstorage;

import es.sellenex.client.wizard.WizardData;

import java.util.ArrayList;
import java.util.List;

/**
 * Values collected by the create direct storage wizard: the new id ("" while the name entered is not
 * valid) and the ids of the hosts chosen.
 */
public class CreateDSData extends WizardData {

    private String id = "";
    /**
     * Created once and has no setter; pages clear and refill this same list in place through
     * getHostList.
     */
    private List<String> hostList = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getHostList() {
        return hostList;
    }

}

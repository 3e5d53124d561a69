package es.seldenor.client.wizard.guest;

import es.sellenex.client.wizard.WizardData;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.Host;

/**
 * Values of the migrate guest and migrate manager wizards: the guest to move (set when the wizard
 * opens) and the host chosen (null until one is picked).
 */
public class MigrateGuestData extends WizardData {

    private Guest guest;
    /**
     * Holds the host that was picked; passing null to setHost clears the choice again.
     */
    private Host host;

    public Guest getGuest() {
        return guest;
    }

    public void setGuest(Guest guest) {
        this.guest = guest;
    }

    public Host getHost() {
        return host;
    }

    /**
     * Nothing here checks that the host differs from the one the guest is on.
     */
    public void setHost(Host host) {
        this.host = host;
    }

}

/*
 * Wizard state for assigning a guest to a pool. The page's tree cells store the selected Pool
 * here, or null when another node is selected, and AssignPoolWizard.finish reads both values.
 */
package es.seldenor.client.wizard.assignpool;

import es.sellenex.client.wizard.WizardData;
import es.seldenor.client.beans.Guest;
import es.seldenor.client.beans.Pool;

public class AssignPoolData extends WizardData {

	Guest guest;
	Pool pool;

	public Guest getGuest() {
		return guest;
	}

	public void setGuest(Guest guest) {
		this.guest = guest;
	}

	public Pool getPool() {
		return pool;
	}

	public void setPool(Pool pool) {
		this.pool = pool;
	}
}

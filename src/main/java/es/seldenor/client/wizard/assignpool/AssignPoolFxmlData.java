/*
 * FXML controller data for a wizard page that shows pools in a ListView; the loader injects the
 * field through @FXML.
 */
package es.seldenor.client.wizard.assignpool;

import es.sellenex.client.wizard.WizardFxmlData;
import es.seldenor.client.beans.Pool;

import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class AssignPoolFxmlData extends WizardFxmlData {

	@FXML
	private ListView<Pool> listView;

	public ListView<Pool> getListView() {
		return listView;
	}
}

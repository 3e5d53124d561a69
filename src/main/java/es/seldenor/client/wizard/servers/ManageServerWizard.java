/*
 * Dialog for configuring manager servers: createWizard builds a Wizard holding one
 * ManageServerPage, and finish and cancel both return true without further work.
 */
package es.seldenor.client.wizard.servers;

import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Wizard for configure server connections
 *
 */
public class ManageServerWizard extends WizardDialog {

    /**
     * Constructor
     *
     * @param owner
     * @param nodeLeft
     * @param wizardData
     */
    public ManageServerWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        // The help text comes from I18n under the key "wizard.manageServer.helpText".
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.manageServer.helpText"));
    }

    @Override
    public boolean finish() {
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public Wizard createWizard() {
        return new Wizard(this, new ManageServerPage(this));
    }
}

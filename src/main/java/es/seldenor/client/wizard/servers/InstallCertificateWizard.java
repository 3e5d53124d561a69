/*
 * Wraps InstallCertificatePage in a dialog whose finish step marks the shared
 * InstallCertificateData as installed.
 */
package es.seldenor.client.wizard.servers;

import es.sellenex.client.util.I18n;
import es.sellenex.client.wizard.Wizard;
import es.sellenex.client.wizard.WizardData;
import es.sellenex.client.wizard.WizardDialog;

import javafx.scene.Node;
import javafx.stage.Stage;

public class InstallCertificateWizard extends WizardDialog {

    public InstallCertificateWizard(Stage owner, Node nodeLeft, WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.getString("wizard.installCertificate.helpText"));
    }

    @Override
    public boolean finish() {
        InstallCertificateData data = (InstallCertificateData) wizardData;
        // Callers read isInstalled() afterwards to learn that the user pressed Install.
        data.setInstalled(true);
        return true;
    }

    @Override
    public boolean cancel() {
        // Cancelling always returns true and leaves the installed flag false.
        return true;
    }

    @Override
    public Wizard createWizard() {
        return new Wizard(this, new InstallCertificatePage(this));
    }

}

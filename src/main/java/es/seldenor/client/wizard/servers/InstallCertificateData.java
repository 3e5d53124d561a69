/*
 * Carries the certificate shown by InstallCertificatePage and records whether the user chose to
 * install it.
 */
package es.seldenor.client.wizard.servers;

import es.sellenex.client.wizard.WizardData;

import java.security.cert.X509Certificate;

public class InstallCertificateData extends WizardData {

    public X509Certificate certificate;
    /**
     * Stays false unless InstallCertificateWizard.finish sets it, so a cancelled wizard leaves it
     * false.
     */
    public boolean installed = false;

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

}

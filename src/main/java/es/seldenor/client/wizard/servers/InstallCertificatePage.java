/*
 * Shows the server certificate from the wizard's InstallCertificateData as text: its subject, its
 * issuer, and SHA-1 and MD5 fingerprints of its encoded form. It then enables the Finish button
 * relabelled Install. Digest or encoding errors are only logged, leaving Install as the dialog set
 * it.
 */
package es.seldenor.client.wizard.servers;

import es.sellenex.client.wizard.WizardDialog;
import es.sellenex.client.wizard.WizardPage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

public class InstallCertificatePage extends WizardPage {

    // <editor-fold defaultstate="collapsed" desc=" Data members ">
    TextArea textArea;
    // </editor-fold>

    public InstallCertificatePage(WizardDialog dialog) {
        super(dialog, "Server Certificate");
    }

    @Override
    protected Parent getContent() {

        this.textArea = new TextArea();
        this.textArea.setEditable(false);

        return new VBox(5, new Label("Server Certificate"),
                this.textArea);
    }

    @Override
    public void nextLoadAction() {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            X509Certificate cert = ((InstallCertificateData) wizard.getWizardData()).getCertificate();

            // Each line is appended to whatever text the area already holds, so the area gets four
            // new lines each time this runs.
            this.textArea.setText(this.textArea.getText().concat(" Subject " + cert.getSubjectDN() + "\n"));
            this.textArea.setText(this.textArea.getText().concat(" Issuer  " + cert.getIssuerDN() + "\n"));

            // digest() also resets the digest, and each digest gets its own MessageDigest instance
            // over the same encoded bytes.
            sha1.update(cert.getEncoded());
            this.textArea.setText(this.textArea.getText().concat(" sha1    " + toHexString(sha1.digest()) + "\n"));

            md5.update(cert.getEncoded());
            this.textArea.setText(this.textArea.getText().concat(" md5     " + toHexString(md5.digest()) + "\n"));

            wizard.getFinishButton().setText("Install");
            wizard.getFinishButton().setDisable(false);

        } catch (NoSuchAlgorithmException ex) {
            log.error("Problem showing certificate", ex);
        } catch (CertificateEncodingException ex) {
            log.error("Problem showing certificate", ex);
        }
    }

    private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();

    /**
     * Writes each byte as two lowercase hex digits and a space. For example, byte -1 becomes int
     * -1, masking gives 255, 255 >> 4 is 15 and 255 & 15 is 15, so the output is "ff ". A 20-byte
     * SHA-1 digest gives 60 characters, ending in a space.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int b : bytes) {
            b &= 0xff;
            sb.append(HEXDIGITS[b >> 4]);
            sb.append(HEXDIGITS[b & 15]);
            sb.append(' ');
        }
        return sb.toString();
    }

}

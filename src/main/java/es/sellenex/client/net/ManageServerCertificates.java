package es.sellenex.client.net;

import es.seldenor.client.data.SeldenorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Certificates of https managers, kept in the key store configDir/security/cacerts (the store the
 * wss notification socket opens, password "changeit"). A server is added only once its
 * certificate is in that store, and the HTTPS calls of this run (NetClientPost, NetClientGet,
 * which take SSLContext.getDefault() on every connection) trust the store from the moment a
 * certificate is saved.
 */
public final class ManageServerCertificates {

    private static final Logger log = LoggerFactory.getLogger(ManageServerCertificates.class);

    /**
     * Used when the callers pass no passphrase (they all pass null).
     */
    private static final char[] DEFAULT_PASSPHRASE = "changeit".toCharArray();

    /**
     * Ten seconds, applied both to the TCP connect and to reads during the handshake.
     */
    private static final int TIMEOUT = 10 * 1000;

    private ManageServerCertificates() {
    }

    /**
     * True when the certificate chain the server presents is trusted by the store, false when the
     * TLS handshake rejects it. A server that cannot be reached throws.
     *
     * @param host host name or address, without "https://"
     */
    public static boolean checkCert(String host, int port, char[] passphrase) throws SeldenorException {
        try {
            KeyStore keyStore = loadKeyStore(passphrase);
            // With a missing or empty store the context trusts nothing, so the handshake fails and
            // this method returns false.
            handshake(getTrustingContext(keyStore), host, port);
            return true;
        } catch (SSLHandshakeException ex) {
            log.debug("Certificate of {}:{} not trusted", host, port, ex);
            return false;
        } catch (IOException | GeneralSecurityException ex) {
            throw new SeldenorException("Could not check the certificate of " + host + ":" + port
                    + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * The certificate the server presents (the first of its chain), read through a handshake that
     * accepts any certificate. The passphrase is not needed here; it is taken for symmetry with
     * checkCert.
     */
    public static X509Certificate getCert(String host, int port, char[] passphrase) throws SeldenorException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Accepts any chain so the certificate can be read before it is in the store. This
            // context serves this one handshake only.
            context.init(null, new TrustManager[]{new FixedTrustManager(true)}, null);
            Certificate[] chain = handshake(context, host, port);
            // The first entry of the peer chain is the server's own certificate.
            return (X509Certificate) chain[0];
        } catch (IOException | GeneralSecurityException ex) {
            throw new SeldenorException("Could not get the certificate of " + host + ":" + port
                    + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Stores the certificate as trusted under the alias (the server url), creating the store and
     * its folder if they are missing, and makes the HTTPS calls of this run trust the store.
     */
    public static void saveCert(String alias, char[] passphrase, X509Certificate cert) throws SeldenorException {
        try {
            KeyStore keyStore = loadKeyStore(passphrase);
            // An existing entry under the same alias is overwritten.
            keyStore.setCertificateEntry(alias, cert);
            File file = getKeyStoreFile();
            // The result of mkdirs is not checked; a folder that cannot be created surfaces as the
            // exception of the FileOutputStream below.
            file.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(file)) {
                // Written with the same password choice as loadKeyStore, so a later load with a
                // different passphrase fails.
                keyStore.store(os, passphrase != null ? passphrase : DEFAULT_PASSPHRASE);
            }
            // Set only after the file is written, and for the whole JVM: every later
            // SSLContext.getDefault() caller gets this context.
            SSLContext.setDefault(getTrustingContext(keyStore));
        } catch (IOException | GeneralSecurityException ex) {
            throw new SeldenorException("Could not save the certificate: " + ex.getMessage(), ex);
        }
    }

    private static File getKeyStoreFile() {
        final char SEP = File.separatorChar;
        File dir = new File(System.getProperty("configDir") + SEP + "security");
        return new File(dir, "cacerts");
    }

    /**
     * The store as it is on disk, or an empty one when the file does not exist yet.
     */
    private static KeyStore loadKeyStore(char[] passphrase) throws IOException, GeneralSecurityException {
        char[] password = passphrase != null ? passphrase : DEFAULT_PASSPHRASE;
        // The file is always read and written as JKS.
        KeyStore keyStore = KeyStore.getInstance("JKS");
        File file = getKeyStoreFile();
        if (file.isFile()) {
            try (FileInputStream is = new FileInputStream(file)) {
                keyStore.load(is, password);
            }
        } else {
            // Loading from null initializes an empty store; a KeyStore must be loaded before
            // entries can be added to it.
            keyStore.load(null, password);
        }
        return keyStore;
    }

    /**
     * A context trusting exactly the certificates of the store; an empty store (the PKIX trust
     * manager refuses to work without any) trusts nothing.
     */
    private static SSLContext getTrustingContext(KeyStore keyStore) throws GeneralSecurityException {
        TrustManager[] trustManagers;
        if (keyStore.size() == 0) {
            // Fails every check, so a handshake against an empty store ends in
            // SSLHandshakeException rather than in a setup error.
            trustManagers = new TrustManager[]{new FixedTrustManager(false)};
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            trustManagers = tmf.getTrustManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, null);
        return context;
    }

    /**
     * Connects, completes the TLS handshake and returns the server's chain.
     */
    private static Certificate[] handshake(SSLContext context, String host, int port) throws IOException {
        // Created unconnected so that connect can take the timeout. Try-with-resources closes the
        // socket on every path.
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            // Bounds the reads of the handshake, which would otherwise block without limit.
            socket.setSoTimeout(TIMEOUT);
            socket.startHandshake();
            return socket.getSession().getPeerCertificates();
        }
    }

    /**
     * Accepts every certificate (only used to read the certificate of a server not trusted yet) or
     * none (the trust of an empty store).
     */
    private static class FixedTrustManager extends X509ExtendedTrustManager {

        private final boolean trusted;

        FixedTrustManager(boolean trusted) {
            this.trusted = trusted;
        }

        /**
         * The chain and auth type are ignored; the answer depends only on the flag.
         */
        private void check() throws CertificateException {
            if (!trusted) {
                throw new CertificateException("No trusted certificate in the store");
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check();
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            check();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
                throws CertificateException {
            check();
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
                throws CertificateException {
            check();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                throws CertificateException {
            check();
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                throws CertificateException {
            check();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array, never null.
            return new X509Certificate[0];
        }
    }

}

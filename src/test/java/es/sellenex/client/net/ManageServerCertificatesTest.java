package es.sellenex.client.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import es.seldenor.client.data.SeldenorException;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Adding an https manager: its self-signed certificate is not trusted until the user installs it;
 * once saved it is trusted by the check, by the key store the notification socket opens, and by
 * the HTTPS calls of the same run.
 */
class ManageServerCertificatesTest {

    @TempDir
    Path tmp;

    private HttpsServer server;
    private X509Certificate serverCert;
    private SSLContext defaultContext;
    private String configDir;

    @BeforeEach
    void startServer() throws Exception {
        defaultContext = SSLContext.getDefault();
        configDir = System.getProperty("configDir");
        System.setProperty("configDir", tmp.resolve("config").toString());

        File serverStore = tmp.resolve("server.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", serverStore.getPath(), "-storepass", "secret",
                "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream is = new FileInputStream(serverStore)) {
            keyStore.load(is, "secret".toCharArray());
        }
        serverCert = (X509Certificate) keyStore.getCertificate("server");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
        SSLContext.setDefault(defaultContext);
        if (configDir == null) {
            System.clearProperty("configDir");
        } else {
            System.setProperty("configDir", configDir);
        }
    }

    @Test
    void savedCertificateIsTrustedFromThenOn() throws Exception {
        int port = server.getAddress().getPort();

        assertFalse(ManageServerCertificates.checkCert("127.0.0.1", port, null));

        X509Certificate cert = ManageServerCertificates.getCert("127.0.0.1", port, null);
        assertEquals(serverCert, cert);

        ManageServerCertificates.saveCert("https://127.0.0.1", null, cert);

        assertTrue(ManageServerCertificates.checkCert("127.0.0.1", port, null));

        // The store the wss socket opens with "changeit" holds it.
        KeyStore cacerts = KeyStore.getInstance("JKS");
        try (FileInputStream is = new FileInputStream(tmp.resolve("config/security/cacerts").toFile())) {
            cacerts.load(is, "changeit".toCharArray());
        }
        assertEquals(cert, cacerts.getCertificate("https://127.0.0.1"));

        // The REST calls of this run, made as NetClientPost/NetClientGet make them, get through.
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/").openConnection();
        conn.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
    }

    @Test
    void unreachableServerIsAnErrorNotAnUntrustedCertificate() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertThrows(SeldenorException.class, () -> ManageServerCertificates.checkCert("127.0.0.1", closedPort, null));
        assertThrows(SeldenorException.class, () -> ManageServerCertificates.getCert("127.0.0.1", closedPort, null));
    }
}

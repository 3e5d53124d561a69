package es.sellenex.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import es.seldenor.client.beans.ManagerServer;
import es.seldenor.client.data.SeldenorException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The managers the user adds, and the one chosen at login, must still be there at the next start.
 * Each run is a JVM of its own (the list is a singleton read once per run), with configDir pointing
 * at a temporary folder; the second run also gets a fresh platform preference store, so only what
 * was written under configDir can carry the data over.
 */
class ManagerServerListTest {

    @TempDir
    Path tmp;

    @Test
    void serversAndSelectedServerSurviveARestart() throws Exception {
        Path configDir = tmp.resolve("config");

        assertEquals("http://10.0.0.2:9000", run(configDir, "prefs1", "save").trim());

        // beta was added before alpha, yet alpha must print first, so this depends on the order of
        // the map's keys. "true" requires the selected server to be the same object as the list
        // entry.
        assertEquals("[alpha, beta] http://10.0.0.2:9000 true", run(configDir, "prefs2", "read").trim());
    }

    @Test
    void withoutSelectedServerThereIsNoConnectionUrl() throws Exception {
        // A new temporary folder with nothing saved in it: there is no selected server, and an
        // unknown id must not be accepted.
        assertEquals("no url, unknown refused", run(tmp.resolve("config"), "prefs", "empty").trim());
    }

    /**
     * Runs Run.main in a new JVM and returns what it printed.
     */
    private String run(Path configDir, String prefsDir, String what) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("-DconfigDir=" + configDir);
        cmd.add("-Djava.util.prefs.userRoot=" + tmp.resolve(prefsDir));
        cmd.add(Run.class.getName());
        cmd.add(what);
        // Stderr is discarded and stdout is read to the end before waitFor, so a full pipe cannot
        // block the child.
        Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // If the 60 s run out, exitValue throws IllegalThreadStateException instead of returning a
        // code.
        process.waitFor(60, TimeUnit.SECONDS);
        // The printed output is the failure message, so a failing run shows what the child wrote.
        assertEquals(0, process.exitValue(), out);
        return out;
    }

    /**
     * One run of the client, as far as the server list is concerned.
     */
    public static class Run {

        public static void main(String[] args) throws Exception {
            ManagerServerList list = ManagerServerList.getInstance();
            switch (args[0]) {
                case "save":
                    list.addServer(server("beta", "http://10.0.0.2", 9000));
                    list.addServer(server("alpha", "https://alpha.example", 443));
                    list.setSelectedServer("beta");
                    System.out.println(list.getConnectionUrl());
                    break;
                case "read":
                    System.out.println(list.getServerList().keySet() + " " + list.getConnectionUrl() + " "
                            + (list.getSelectedServer() == list.getServerList().get("beta")));
                    break;
                case "empty":
                    String result;
                    try {
                        result = list.getConnectionUrl();
                    } catch (SeldenorException ex) {
                        result = "no url";
                    }
                    try {
                        // "nope" was never added.
                        list.setSelectedServer("nope");
                        result += ", unknown selected";
                    } catch (SeldenorException ex) {
                        result += ", unknown refused";
                    }
                    System.out.println(result);
                    break;
                default:
                    // An unknown mode throws, which gives a non-zero exit and fails the exit-code
                    // check in run.
                    throw new IllegalArgumentException(args[0]);
            }
        }

        private static ManagerServer server(String id, String url, int port) {
            ManagerServer server = new ManagerServer();
            server.setId(id);
            server.setUrl(url);
            server.setPort(port);
            return server;
        }
    }
}

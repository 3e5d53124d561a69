package es.sellenex.client.net;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.sun.net.httpserver.HttpServer;

import es.seldenor.client.controller.LoginControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.tasks.TasksSeldenor;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A manager that answers GET tasks with an error object instead of the task lists. */
class NetClientGetTest {

    private static HttpServer server;
    private static String base;

    /** Supplies the (empty) cookie NetClientGet sends, and notes the "Session expired" dialog. */
    static class SessionLogin extends LoginControllerSeldenor {
        final CountDownLatch dialogRequested = new CountDownLatch(1);

        SessionLogin() {
            instance = this;
        }

        /** AlertController asks this first when it builds the dialog; stop there, before exit() runs. */
        @Override
        public boolean isvdi() {
            dialogRequested.countDown();
            throw new IllegalStateException("no dialog in tests");
        }

        static void clear() {
            instance = null;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already running.
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/tasks", "{\"status\":\"Error\",\"message\":\"Not authenticated\"}");
        answer("/hosts", "{\"status\":\"Error\",\"message\":\"Internal error\"}");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void answer(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        SessionLogin.clear();
    }

    @Test
    void notAuthenticatedEndsTheSessionOtherErrorsAreThrown() throws Exception {
        SessionLogin login = new SessionLogin();

        Object tasks = NetClientGet.getJsonData(base, "tasks", new TypeReference<TasksSeldenor>() {
        });
        assertNull(tasks);
        assertTrue(login.dialogRequested.await(5, TimeUnit.SECONDS));

        SeldenorException error = assertThrows(SeldenorException.class,
                () -> NetClientGet.getJsonData(base, "hosts", new TypeReference<TasksSeldenor>() {
                }));
        assertInstanceOf(UnrecognizedPropertyException.class, error.getCause());
    }
}

/*
 * Serves a /hosts context on a free local port whose reply is an object with status "Error" and a
 * message, in place of a list. Reading that reply as TasksSeldenor through getJsonData must throw
 * SeldenorException caused by Jackson's UnrecognizedPropertyException. The server starts before
 * the test and stops after it, and stop() also clears the login instance.
 */
package es.sellenex.client.net;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.sun.net.httpserver.HttpServer;

import es.seldenor.client.controller.LoginControllerSeldenor;
import es.seldenor.client.data.SeldenorException;
import es.seldenor.client.tasks.TasksSeldenor;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A manager that answers GET with an error object other than "Not authenticated" instead of the lists. */
class NetClientGetTest {

    private static HttpServer server;
    private static String base;

    /** Supplies the (empty) cookie NetClientGet sends. */
    static class SessionLogin extends LoginControllerSeldenor {
        /**
         * Sets the static instance to this object so that code reading it finds a login; clear()
         * undoes this in stop().
         */
        SessionLogin() {
            instance = this;
        }

        static void clear() {
            instance = null;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hosts", exchange -> {
            byte[] bytes = "{\"status\":\"Error\",\"message\":\"Internal error\"}".getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact body length, so the error is carried only in the body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        SessionLogin.clear();
    }

    @Test
    void otherErrorsAreThrown() throws Exception {
        // Created only for its effect on the static instance.
        new SessionLogin();
        SeldenorException error = assertThrows(SeldenorException.class,
                () -> NetClientGet.getJsonData(base, "hosts", new TypeReference<TasksSeldenor>() {
                }));
        assertInstanceOf(UnrecognizedPropertyException.class, error.getCause());
    }
}

/*
 * Stand-in of the manager server, for running and testing the seldeNor and qualaVo clients on one
 * machine. It is not the manager: it keeps and returns what it is sent and does not emulate hosts
 * or guests. Settings and start: README.
 */
package es.standin.manager;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain stand-in of the manager server on 127.0.0.1: HTTP (HTTPS when a key store is given), the
 * JSON paths the clients GET answered from a data file, task lists kept in memory, and the
 * {@code /notifications} websocket with a keep-alive token.
 *
 * <p>Settings (system properties): {@code standin.port} (default 9000, 0 = a free port),
 * {@code standin.vdi} ({@code true}: the version line carries " (vdi)", for the qualaVo client),
 * {@code standin.user}/{@code standin.password} (default admin/admin), {@code standin.data} (default
 * stubs/manager-data.json), {@code standin.keystore}/{@code standin.keystorePassword} (HTTPS).
 */
public class ManagerStandIn {

    private static final Logger log = LoggerFactory.getLogger(ManagerStandIn.class);

    static final String VERSION = "seldeNor Manager v2.1.0";
    static final String COOKIE_NAME = "SID";
    static final String NOT_AUTHENTICATED = "{\"status\":\"Error\",\"message\":\"Not authenticated\"}";
    /** The client's watchdog gives up after 31 s without a text frame. */
    static final long KEEPALIVE_SECONDS = 10;

    /** Keys every item of GET tasks may carry, whatever its list (the client's TaskBase). */
    static final List<String> TASK_BASE_KEYS = Arrays.asList("task_id", "state", "result", "result_msg",
            "execution", "action", "retries", "current_try");

    /** List key of GET tasks (= request type) to the further keys its item class accepts. */
    static final Map<String, List<String>> TASK_KEYS = new HashMap<>();

    /** List key of GET schedtasks to the request key whose value names the scheduled object. */
    static final Map<String, String> SCHED_TASK_ID_KEYS = new HashMap<>();

    static {
        List<String> createGuest = Arrays.asList("guest_id", "sockets", "cores", "vram", "desired_state",
                "disk_list", "iso_list", "direct_disk_list", "audio_drv", "network_drv", "network_bridge",
                "disk_drv", "description", "uuid", "guest_type", "parent_template", "spice_port", "pool_id",
                "boot_from", "password", "preferred_host", "net_list", "clone_list");
        List<String> modifyGuest = Arrays.asList("guest_id", "sockets", "cores", "vram", "desired_state",
                "disk_list", "iso_list", "direct_disk_list", "audio_drv", "description", "uuid", "guest_type",
                "parent_template", "spice_port", "pool_id", "boot_from", "password", "preferred_host", "net_list",
                "clone_list");
        List<String> pool = Arrays.asList("pool_id", "type", "description", "host_list", "required_vcpus",
                "required_vram", "granularity_vcpus", "granularity_vram", "priority", "current_state",
                "desired_state");
        List<String> imageDelete = Arrays.asList("image_id", "type", "image_storage_id", "volume_id");
        List<String> terminalPolicy = Arrays.asList("terminal_policy_id", "auth_mode", "desktop_proto",
                "rdp_server_ip", "ad_server_ip", "ad_server_port", "ad_proxy_user", "ad_proxy_pass", "ad_realm",
                "ad_rdn_attr", "desktop_policy_attr", "desktop_policy_default");
        List<String> desktopPolicy = Arrays.asList("desktop_policy_id", "pool_id", "template_id",
                "desktop_protocol", "rdp_server_ip", "first_operation_when", "first_operation_what",
                "second_operation_when", "second_operation_what", "third_operation_when", "third_operation_what");

        TASK_KEYS.put("guest_action", Arrays.asList("guest_id"));
        TASK_KEYS.put("guest_create", createGuest);
        TASK_KEYS.put("guest_modify", modifyGuest);
        TASK_KEYS.put("guest_delete", Arrays.asList("guest_id"));
        TASK_KEYS.put("guest_clone", Arrays.asList("guest_id", "clone_id", "description", "copy_uuid"));
        TASK_KEYS.put("guest_migrate", Arrays.asList("guest_id", "host_id"));
        TASK_KEYS.put("guest_copy", Arrays.asList("src_guest_id", "dst_guest_id", "description", "copy_uuid"));
        TASK_KEYS.put("guest_change_iso", Arrays.asList("guest_id", "save_change", "iso_list"));
        TASK_KEYS.put("guest_insert_tools", Arrays.asList("guest_id", "devnum"));
        TASK_KEYS.put("istorage_create", Arrays.asList("istorage_id", "host_list"));
        TASK_KEYS.put("istorage_delete", Arrays.asList("image_storage_id"));
        TASK_KEYS.put("mstorage_create", Arrays.asList("media_storage_id", "host_list", "path", "username",
                "ip_address", "password"));
        TASK_KEYS.put("mstorage_delete", Arrays.asList("media_storage_id"));
        TASK_KEYS.put("dstorage_create", Arrays.asList("dstorage_id", "host_list"));
        TASK_KEYS.put("dstorage_delete", Arrays.asList("direct_storage_id"));
        TASK_KEYS.put("volume_create", Arrays.asList("volume_id", "image_storage_id", "primary_disk_id",
                "secondary_disk_id"));
        TASK_KEYS.put("volume_delete", Arrays.asList("volume_id", "image_storage_id"));
        TASK_KEYS.put("evolume_create", Arrays.asList("volume_id", "mount_point", "image_storage_id"));
        TASK_KEYS.put("evolume_delete", Arrays.asList("volume_id", "image_storage_id"));
        TASK_KEYS.put("image_create", Arrays.asList("image_id", "volume_id", "image_storage_id", "size_mb"));
        TASK_KEYS.put("image_copy", Arrays.asList("source_image_id", "image_id", "volume_id", "image_storage_id",
                "source_volume_id"));
        TASK_KEYS.put("image_delete", imageDelete);
        TASK_KEYS.put("image_release", imageDelete);
        TASK_KEYS.put("release_disk", Arrays.asList("physical_disk_id"));
        TASK_KEYS.put("pool_create", pool);
        TASK_KEYS.put("pool_modify", pool);
        TASK_KEYS.put("pool_delete", Arrays.asList("pool_id"));
        TASK_KEYS.put("pool_action", Arrays.asList("pool_id"));
        TASK_KEYS.put("host_modify", Arrays.asList("host_id", "type", "description", "host_address",
                "host_vdi_address", "cpu_overcommit", "ram_overcommit", "desired_state"));
        TASK_KEYS.put("host_action", Arrays.asList("host_id"));
        TASK_KEYS.put("tpolicy_create", terminalPolicy);
        TASK_KEYS.put("tpolicy_modify", terminalPolicy);
        TASK_KEYS.put("tpolicy_delete", Arrays.asList("terminal_policy_id"));
        TASK_KEYS.put("tpolicy_action", Arrays.asList("terminal_policy_id"));
        TASK_KEYS.put("dpolicy_create", desktopPolicy);
        TASK_KEYS.put("dpolicy_modify", desktopPolicy);
        TASK_KEYS.put("dpolicy_delete", Arrays.asList("desktop_policy_id"));

        SCHED_TASK_ID_KEYS.put("guest_action", "guest_id");
        SCHED_TASK_ID_KEYS.put("istorage_create", "istorage_id");
        SCHED_TASK_ID_KEYS.put("volume_create", "volume_id");
        SCHED_TASK_ID_KEYS.put("volume_delete", "volume_id");
        SCHED_TASK_ID_KEYS.put("mstorage_create", "media_storage_id");
        SCHED_TASK_ID_KEYS.put("dstorage_create", "dstorage_id");
        SCHED_TASK_ID_KEYS.put("image_create", "image_id");
        SCHED_TASK_ID_KEYS.put("guest_create", "guest_id");
        SCHED_TASK_ID_KEYS.put("guest_clone", "guest_id");
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final int requestedPort;
    private final boolean vdi;
    private final String user;
    private final String password;
    private final String dataFile;
    private final String keyStore;
    private final String keyStorePassword;

    /** GET path (no leading slash) to the JSON answered for it, from the data file. */
    private ObjectNode data;
    private ObjectNode tasks;
    private ObjectNode schedTasks;
    private int lastTaskNumber;
    private final Set<String> cookies = new CopyOnWriteArraySet<>();
    private final Set<Session> sockets = new CopyOnWriteArraySet<>();

    private Server server;
    private ServerConnector connector;
    private ScheduledExecutorService keepAlive;

    /** Every setting from the system properties. */
    public ManagerStandIn() {
        this(Integer.getInteger("standin.port", 9000), Boolean.getBoolean("standin.vdi"));
    }

    /** Port (0 = a free port) and VDI mode given; the other settings from the system properties. */
    public ManagerStandIn(int port, boolean vdi) {
        this.requestedPort = port;
        this.vdi = vdi;
        this.user = System.getProperty("standin.user", "admin");
        this.password = System.getProperty("standin.password", "admin");
        this.dataFile = System.getProperty("standin.data", "stubs/manager-data.json");
        this.keyStore = System.getProperty("standin.keystore");
        this.keyStorePassword = System.getProperty("standin.keystorePassword", "changeit");
    }

    public static void main(String[] args) throws Exception {
        ManagerStandIn standIn = new ManagerStandIn();
        standIn.start();
        log.info("Manager stand-in listening on {} ({})", standIn.getBaseUrl(), standIn.vdi ? VERSION + " (vdi)" : VERSION);
        standIn.server.join();
    }

    public void start() throws Exception {
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        data = (ObjectNode) mapper.readTree(new File(dataFile));
        tasks = data.has("tasks") ? (ObjectNode) data.remove("tasks") : mapper.createObjectNode();
        for (String key : TASK_KEYS.keySet()) {
            if (!tasks.has(key)) {
                tasks.putArray(key);
            }
        }
        schedTasks = data.has("schedtasks") ? (ObjectNode) data.remove("schedtasks") : mapper.createObjectNode();
        for (String key : SCHED_TASK_ID_KEYS.keySet()) {
            if (!schedTasks.has(key)) {
                schedTasks.putArray(key);
            }
        }

        server = new Server();
        if (keyStore != null) {
            SslContextFactory ssl = new SslContextFactory();
            ssl.setKeyStorePath(keyStore);
            ssl.setKeyStoreType("PKCS12");
            ssl.setKeyStorePassword(keyStorePassword);
            ssl.setKeyManagerPassword(keyStorePassword);
            connector = new ServerConnector(server, ssl);
            // Its SecureRequestCustomizer asks the TLS session for a certificate chain API that Java 17
            // no longer serves, logging a warning on every request; nothing here needs it.
            connector.getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration().getCustomizers().clear();
        } else {
            connector = new ServerConnector(server);
        }
        connector.setHost("127.0.0.1");
        connector.setPort(requestedPort);
        server.addConnector(connector);

        WebSocketHandler webSockets = new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                factory.setCreator((request, response) ->
                        "/notifications".equals(request.getRequestURI().getPath()) ? new NotificationSocket() : null);
            }
        };
        webSockets.setHandler(new ApiHandler());
        server.setHandler(webSockets);
        server.start();

        keepAlive = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in keepalive");
            t.setDaemon(true);
            return t;
        });
        keepAlive.scheduleAtFixedRate(() -> notifyClients("keepalive"), KEEPALIVE_SECONDS, KEEPALIVE_SECONDS,
                TimeUnit.SECONDS);
    }

    public void stop() throws Exception {
        if (keepAlive != null) {
            keepAlive.shutdownNow();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** The port it listens on (the free port chosen when 0 was asked). */
    public int getPort() {
        return connector.getLocalPort();
    }

    /** What the client's manager entry holds as its url (scheme and host, no port). */
    public String getUrl() {
        return (keyStore != null ? "https://" : "http://") + "127.0.0.1";
    }

    /** The client's connection URL: url + ":" + port. */
    public String getBaseUrl() {
        return getUrl() + ":" + getPort();
    }

    /** Changes what it answers from now on, as the manager's data would change (keyed by GET path). */
    public synchronized void editData(Consumer<ObjectNode> edit) {
        edit.accept(data);
    }

    /** Sends one token (e.g. "changes:hosts") as a text frame to every open notification socket. */
    public void notifyClients(String token) {
        synchronized (sockets) {
            for (Session session : sockets) {
                try {
                    if (session.isOpen()) {
                        session.getRemote().sendString(token);
                    }
                } catch (IOException ex) {
                    log.debug("Could not send {}", token, ex);
                }
            }
        }
    }

    @WebSocket
    public class NotificationSocket {

        @OnWebSocketConnect
        public void onConnect(Session session) {
            sockets.add(session);
        }

        @OnWebSocketClose
        public void onClose(Session session, int statusCode, String reason) {
            sockets.remove(session);
        }
    }

    private class ApiHandler extends AbstractHandler {

        @Override
        public void handle(String target, Request baseRequest, HttpServletRequest request,
                HttpServletResponse response) throws IOException {
            baseRequest.setHandled(true);
            String path = target.startsWith("/") ? target.substring(1) : target;
            String method = request.getMethod();
            String body = "POST".equals(method)
                    ? IO.toString(request.getInputStream(), StandardCharsets.UTF_8.name()) : "";
            log.debug("{} /{} {}", method, path, body);

            if ("GET".equals(method) && path.isEmpty()) {
                send(response, 200, "text/plain", vdi ? VERSION + " (vdi)" : VERSION);
            } else if ("POST".equals(method) && "authenticate".equals(path)) {
                authenticate(body, response);
            } else if (!isAuthenticated(request)) {
                send(response, 200, "application/json", NOT_AUTHENTICATED);
            } else if ("GET".equals(method)) {
                get(path, response);
            } else if ("POST".equals(method)) {
                post(path, body, response);
            } else {
                send(response, 405, "text/plain", "Method not allowed");
            }
        }
    }

    private void authenticate(String body, HttpServletResponse response) throws IOException {
        JsonNode login = mapper.readTree(body);
        if (user.equals(login.path("username").asText()) && password.equals(login.path("password").asText())) {
            String cookie = UUID.randomUUID().toString().replace("-", "");
            cookies.add(cookie);
            response.setHeader("Set-Cookie", COOKIE_NAME + "=" + cookie + "; Path=/");
            send(response, 200, "application/json", result("ok", "Authenticated"));
        } else {
            send(response, 200, "application/json", result("error", "Invalid user or password"));
        }
    }

    private boolean isAuthenticated(HttpServletRequest request) {
        String header = request.getHeader("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && COOKIE_NAME.equals(nameValue[0]) && cookies.contains(nameValue[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized void get(String path, HttpServletResponse response) throws IOException {
        JsonNode answer;
        if ("tasks".equals(path)) {
            answer = tasks;
        } else if ("schedtasks".equals(path)) {
            answer = schedTasks;
        } else if (path.startsWith("tasks/")) {
            answer = findTask(tasks, path.substring("tasks/".length()));
        } else {
            answer = data.get(path);
        }
        if (answer == null) {
            send(response, 404, "text/plain", "Not found: /" + path);
        } else {
            send(response, 200, "application/json", mapper.writeValueAsString(answer));
        }
    }

    private void post(String path, String body, HttpServletResponse response) throws IOException {
        String answer;
        synchronized (this) {
            if ("tasks/create".equals(path)) {
                answer = createTask(body);
            } else if ("schedtasks/create".equals(path)) {
                answer = createSchedTask(body);
            } else if ("tasks/delete/completed".equals(path)) {
                answer = deleteTasks(tasks, "state", "completed");
            } else if (path.startsWith("tasks/delete/")) {
                answer = deleteTasks(tasks, "task_id", path.substring("tasks/delete/".length()));
            } else if ("schedtasks/delete/inactive".equals(path)) {
                answer = deleteTasks(schedTasks, "sched_state", "inactive");
            } else if (path.startsWith("schedtasks/delete/")) {
                answer = deleteTasks(schedTasks, "task_id", path.substring("schedtasks/delete/".length()));
            } else {
                answer = null;
            }
        }
        if (answer == null) {
            send(response, 404, "text/plain", "Not found: /" + path);
        } else if (answer.isEmpty()) {
            send(response, 400, "text/plain", "Unknown task type");
        } else {
            send(response, 200, "application/json", answer);
            notifyClients("changes:tasks");
        }
    }

    /** Keeps the task, completed at once, under its type; answers the new task_id, "" if the type is unknown. */
    private String createTask(String body) throws IOException {
        JsonNode request = mapper.readTree(body);
        String type = request.path("type").asText();
        if (!TASK_KEYS.containsKey(type)) {
            return "";
        }
        ObjectNode task = mapper.createObjectNode();
        task.put("task_id", newTaskId());
        task.put("state", "completed");
        task.put("result", "success");
        task.put("result_msg", "");
        task.put("execution", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        task.put("action", request.path("action").asText());
        task.put("retries", request.path("retries").asLong(0));
        task.put("current_try", 1);
        for (String key : TASK_KEYS.get(type)) {
            if (request.has(key)) {
                task.set(key, request.get(key));
            }
        }
        ((ArrayNode) tasks.get(type)).add(task);
        return result("ok", task.get("task_id").asText());
    }

    /** Keeps the scheduled task as active under its type; answers its task_id, "" if the type is unknown. */
    private String createSchedTask(String body) throws IOException {
        JsonNode request = mapper.readTree(body);
        String type = request.path("type").asText();
        if (!SCHED_TASK_ID_KEYS.containsKey(type)) {
            return "";
        }
        ObjectNode task = mapper.createObjectNode();
        task.put("task_id", newTaskId());
        task.put("action", request.path("action").asText());
        task.put("sched_state", "active");
        task.put("result", "pending");
        task.put("result_msg", "");
        task.put("retries", request.path("retries").asLong(0));
        task.put("current_try", 0);
        task.put("repeat", request.path("repeat").asText("never"));
        task.put("when", request.path("when").asText());
        task.put("expiration", request.path("expiration").asText());
        String idKey = SCHED_TASK_ID_KEYS.get(type);
        task.put("guest_action".equals(type) ? "guest_id" : "id", request.path(idKey).asText());
        ((ArrayNode) schedTasks.get(type)).add(task);
        return result("ok", task.get("task_id").asText());
    }

    private String newTaskId() {
        String id;
        do {
            id = "task" + (++lastTaskNumber);
        } while (findTask(tasks, id) != null || findTask(schedTasks, id) != null);
        return id;
    }

    private static JsonNode findTask(ObjectNode lists, String taskId) {
        for (JsonNode list : lists) {
            for (JsonNode task : list) {
                if (taskId.equals(task.path("task_id").asText())) {
                    return task;
                }
            }
        }
        return null;
    }

    /** Removes from every list the items whose key has the value given. */
    private String deleteTasks(ObjectNode lists, String key, String value) {
        for (JsonNode list : lists) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (value.equals(list.get(i).path(key).asText())) {
                    ((ArrayNode) list).remove(i);
                }
            }
        }
        return result("ok", "");
    }

    private String result(String status, String message) {
        ObjectNode result = mapper.createObjectNode();
        result.put("status", status);
        result.put("message", message);
        return result.toString();
    }

    /** The client reads only the first line of a body: one compact line, newline-terminated. */
    private static void send(HttpServletResponse response, int status, String contentType, String text)
            throws IOException {
        byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
        response.setStatus(status);
        response.setContentType(contentType + ";charset=UTF-8");
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }
}

package es.sellenex.client.net;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import es.sellenex.client.controller.AlertController;
import es.sellenex.client.controller.LoginController;
import es.sellenex.client.tasks.TaskResult;
import es.seldenor.client.controller.LoginControllerSeldenor;
import es.seldenor.client.data.SeldenorException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

import javafx.application.Platform;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for GET requests to the manager; each request sends the session cookie from
 * LoginControllerSeldenor and treats any status other than 200 as a failure.
 */
public class NetClientGet {

    private static final Logger log = LoggerFactory.getLogger(NetClientGet.class);

    /**
     * Returns the response decoded as T, or null when the body was a "Not authenticated" error.
     * All other failures surface as SeldenorException.
     */
    public static <T> T getJsonData(String host, String relativeUrl, TypeReference<T> type) throws SeldenorException {
        ObjectMapper mapper = new ObjectMapper();
        URL url;
        HttpURLConnection conn = null;
        HttpsURLConnection conn1 = null;
        //In case of error getting json from host, use taskresult as default parameter. It could be an error
        //on the task
        TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {
        };
        // Declared outside the try so the JSON catch blocks can re-parse exactly the text that
        // failed to map.
        String output = "";

        try {
            if (!host.endsWith("/")) {
                host = host + "/";
            }
            url = new URL(host + relativeUrl);
            // The scheme test is case-sensitive and looks at the base string, not the parsed URL.
            if (host.startsWith("https://") ) {
                conn1 = (HttpsURLConnection) url.openConnection();
                // SSLContext.getDefault() is the call that can throw NoSuchAlgorithmException,
                // caught below.
                conn1.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
                conn1.setDoOutput(true);
                conn1.setRequestMethod("GET");
                conn1.setRequestProperty("Content-Type", "application/json");
                conn1.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());

                // getResponseCode sends the request. Any status other than 200, for example 204 or
                // 401, fails here before the body is read.
                if (conn1.getResponseCode() != 200) {
                    throw new SeldenorException("Failed : HTTP error code : " + conn1.getResponseCode());
                }

                T jsonObject = null;
                BufferedReader br = new BufferedReader(new InputStreamReader((conn1.getInputStream())));

                
                // Only the first line of the body is read, so the JSON must arrive on one line; a
                // pretty-printed response would be cut off and fail to parse.
                output = br.readLine();
                jsonObject = mapper.readValue(output, type);

                conn1.getInputStream().close();
                conn1.disconnect();
                // The result is serialized back to JSON to build the debug message, and the string
                // is built before log.debug decides whether to log it.
                log.debug("Json Object from manager: " + mapper.writeValueAsString(jsonObject));
                return jsonObject;
            }
            else {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());

                if (conn.getResponseCode() != 200) {
                    throw new SeldenorException("Failed : HTTP error code : " + conn.getResponseCode());
                }

                T jsonObject = null;
                BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

                
                output = br.readLine();
                jsonObject = mapper.readValue(output, type);

                conn.getInputStream().close();
                conn.disconnect();
                log.debug("Json Object from manager: " + mapper.writeValueAsString(jsonObject));
                return jsonObject;
                
            }
        } catch (MalformedURLException e) {
            throw new SeldenorException(e);
        } catch (UnrecognizedPropertyException e) {
            try {
                // Rereads the failed text as a TaskResult. A status of "Error" with message "Not
                // authenticated", compared case-insensitively, counts as an expired session.
                // Anything else rethrows the original error wrapped in SeldenorException.
                TaskResult result = mapper.readValue(output, typeRefResult);
                if (result.getStatus().equalsIgnoreCase("Error") && result.getMessage().equalsIgnoreCase("Not authenticated")) {
                    // JavaFX needs the dialog and the exit to run on its application thread, so
                    // they are queued with runLater. This method carries on and returns null at
                    // the end.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            AlertController.getInstance().showInfoDialog("Session expired");
                            LoginController.getInstance().exit();
                        }
                    });
                } else {
                    throw new SeldenorException(e);
                }
            } catch (IOException ex) {
                // If the text is not a TaskResult either, the original exception e is wrapped, not
                // ex.
                throw new SeldenorException(e);
            }
        } catch (JsonParseException e) {
            // Same session check for text that is not valid JSON syntax. If the TaskResult parse
            // also fails, the original parse error is wrapped.
            try {
                TaskResult result = mapper.readValue(output, typeRefResult);
                if (result.getStatus().equalsIgnoreCase("Error") && result.getMessage().equalsIgnoreCase("Not authenticated")) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            AlertController.getInstance().showInfoDialog("Session expired");
                            LoginController.getInstance().exit();
                        }
                    });
                } else {
                    throw new SeldenorException(e);
                }
            } catch (IOException ex) {
                throw new SeldenorException(e);
            }
        } catch (JsonMappingException e) {
            // Same check for any other mapping failure, such as a JSON value whose type does not
            // match T.
            try {
                TaskResult result = mapper.readValue(output, typeRefResult);
                if (result.getStatus().equalsIgnoreCase("Error") && result.getMessage().equalsIgnoreCase("Not authenticated")) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            AlertController.getInstance().showInfoDialog("Session expired");
                            LoginController.getInstance().exit();
                        }
                    });
                } else {
                    throw new SeldenorException(e);
                }
            } catch (IOException ex) {
                throw new SeldenorException(e);
            }
        } catch (NoSuchAlgorithmException ex) {
            throw new SeldenorException(ex);
        } catch (IOException e) {
            log.error("Error getting data ", e);
            throw new SeldenorException(e);
        } finally {

            // Only the plain connection is cleaned up here; the HTTPS branch closes its stream
            // inline on success. After a status of 400 or above, getInputStream throws. That
            // IOException is caught and logged here, so the exception already in flight still
            // propagates.
            try {
                if (conn != null && conn.getInputStream() != null) {
                    conn.getInputStream().close();
                    conn.disconnect();
                }
            } catch (IOException ex) {
                log.error("Error closing connection", ex);
            }

        }

        // Reached only after a session-expired response was recognized, so callers must handle
        // null.
        return null;
    }

    /**
     * Unlike the other methods, host is used as the complete URL with no slash or path added. The
     * first body line is returned as it is, or null if the body is empty.
     */
    public static String getManagerVersion(String host) throws SeldenorException {
        URL url;
        HttpURLConnection conn = null;
        HttpsURLConnection conn1 = null;

        try {
            url = new URL(host);
            if (host.startsWith("https://") ) {
                conn1 = (HttpsURLConnection) url.openConnection();
                conn1.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
                conn1.setDoOutput(true);
                conn1.setRequestMethod("GET");
                conn1.setRequestProperty("Content-Type", "application/json");
                conn1.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());

                if (conn1.getResponseCode() != 200) {
                    throw new SeldenorException("Failed : HTTP error code : " + conn1.getResponseCode());
                }

                
                BufferedReader br = new BufferedReader(new InputStreamReader((conn1.getInputStream())));

                String output = br.readLine();


                    conn1.getInputStream().close();
                    conn1.disconnect();
                    log.debug("Manager version: " + output);
                    return output;

            }
            else {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());

                if (conn.getResponseCode() != 200) {
                    throw new SeldenorException("Failed : HTTP error code : " + conn.getResponseCode());
                }

                
                BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

                String output = br.readLine();


                    conn.getInputStream().close();
                    conn.disconnect();
                    log.debug("Manager version: " + output);
                    return output;
            }
                

        } catch (MalformedURLException e) {
            throw new SeldenorException(e);
        } catch (IOException e) {
            throw new SeldenorException(e);
        } catch (NoSuchAlgorithmException ex) {
            throw new SeldenorException(ex);
        } finally {

            try {
                if (conn != null && conn.getInputStream() != null) {
                    conn.getInputStream().close();
                    conn.disconnect();
                }
            } catch (IOException ex) {
                // Failures while closing are logged through java.util.logging at SEVERE, not
                // through the slf4j logger.
                java.util.logging.Logger.getLogger(NetClientGet.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Sends the request only for its effect. Success means status 200, the body is never read and
     * nothing is returned.
     */
    public static void callUrl(String host, String relativeUrl) throws SeldenorException {
        URL url;
        try {
            if (!host.endsWith("/")) {
                host = host + "/";
            }

            url = new URL(host + relativeUrl);

            if (host.startsWith("https://") ) {
                HttpsURLConnection conn1 = (HttpsURLConnection) url.openConnection();
                conn1.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
                conn1.setDoOutput(true);
                conn1.setRequestMethod("GET");
                conn1.setRequestProperty("Content-Type", "application/json");
                conn1.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());

                if (conn1.getResponseCode() != 200) {
                    throw new SeldenorException("Failed : HTTP error code : " + conn1.getResponseCode());
                }

                conn1.disconnect();
            }
            else {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());
                if (conn.getResponseCode() != 200) {
                    throw new SeldenorException("Failed : HTTP error code : " + conn.getResponseCode());
                }

                conn.disconnect();
            }


        } catch (MalformedURLException e) {
            throw new SeldenorException(e);
        } catch (IOException e) {
            throw new SeldenorException(e);
        } catch (NoSuchAlgorithmException ex) {
            throw new SeldenorException(ex);
        }

    }
    
    /**
     * Same request and status check as callUrl, except that only the plain HTTP branch sets a
     * connect timeout; the HTTPS branch keeps the connection's default.
     */
    public static void verifyManager(String host, String relativeUrl) throws SeldenorException {
        URL url;
        try {
            if (!host.endsWith("/")) {
                host = host + "/";
            }

            url = new URL(host + relativeUrl);

            if (host.startsWith("https://") ) {
                HttpsURLConnection conn1 = (HttpsURLConnection) url.openConnection();
                conn1.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
                conn1.setDoOutput(true);
                conn1.setRequestMethod("GET");
                conn1.setRequestProperty("Content-Type", "application/json");
                conn1.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());

                if (conn1.getResponseCode() != 200) {
                    throw new SeldenorException("Failed : HTTP error code : " + conn1.getResponseCode());
                }

                conn1.disconnect();
            }
            else {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());

                // 15000 ms is 15 seconds. It must be set before getResponseCode, the call that
                // opens the connection, or it would have no effect.
                conn.setConnectTimeout(15000);

                if (conn.getResponseCode() != 200) {
                    throw new SeldenorException("Failed : HTTP error code : " + conn.getResponseCode());
                }

                conn.disconnect();
            }


        } catch (MalformedURLException e) {
            throw new SeldenorException(e);
        } catch (IOException e) {
            throw new SeldenorException(e);
        } catch (NoSuchAlgorithmException ex) {
            throw new SeldenorException(ex);
        }

    }
}

package es.sellenex.client.net;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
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
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javafx.application.Platform;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that POST JSON to a server, attaching the session cookie held by
 * LoginControllerSeldenor. Every failure, including any non-200 status, is rethrown as
 * SeldenorException.
 */
public class NetClientPost {

  /**
   * Connect timeout in milliseconds (10 000 = 10 s); only authenticate applies it, so the other
   * two calls use the connection's default.
   */
  private static int timeout = 10 * 1000;

  private static final Logger log = LoggerFactory.getLogger(NetClientPost.class);

  public static void callUrl(String host, String relativeUrl, String data) throws SeldenorException {
    HttpURLConnection conn = null;
    OutputStream os = null;
    try {
      if (!host.endsWith("/")) {
        host += "/";
      }
      URL url = new URL(host + relativeUrl);

      // The scheme test is case-sensitive and only chooses which branch sets up the connection;
      // both branches send the same request.
      if (host.startsWith("https://")) {
        //ONLY FOR HTTPS
        HttpsURLConnection conn1 = (HttpsURLConnection) url.openConnection();
        // SSLContext.getDefault can throw NoSuchAlgorithmException, which is wrapped in the last
        // catch.
        conn1.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());

        conn1.setDoOutput(true);
        conn1.setRequestMethod("POST");
        conn1.setRequestProperty("Content-Type", "application/json");
        // Headers must be set before getOutputStream, because getting the stream opens the
        // connection.
        conn1.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());
        os = conn1.getOutputStream();
        // getBytes uses the platform default charset, so how non-ASCII characters in data are sent
        // depends on the JVM's encoding.
        os.write(data.getBytes());
        os.flush();
        os.close();
        // Any status other than exactly 200 counts as failure, including 201 or 204; the second
        // getResponseCode call returns the cached code.
        if (conn1.getResponseCode() != 200) {
          throw new SeldenorException("Failed : HTTP error code : "
              + conn1.getResponseCode());
        }
        conn1.disconnect();
      } else {
        conn = (HttpURLConnection) url.openConnection();

        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());
        os = conn.getOutputStream();
        os.write(data.getBytes());
        os.flush();
        os.close();
        if (conn.getResponseCode() != 200) {
          throw new SeldenorException("Failed : HTTP error code : "
              + conn.getResponseCode());
        }
        conn.disconnect();
      }
    } catch (MalformedURLException e) {
      throw new SeldenorException(e);
    } catch (IOException e) {
      throw new SeldenorException(e);
    } catch (NoSuchAlgorithmException ex) {
      throw new SeldenorException(ex);
    } finally {
      // Only the plain-branch connection is tracked in conn; os is normally closed already, and
      // any exception from this second close is ignored.
      if (conn != null) {
        conn.disconnect();
      }
      if (os != null) {
        try {
          os.close();
        } catch (IOException ex) {
        }
      }
    }
  }

  /**
   * Sends the same request as callUrl, then maps the reply into T. Returns the parsed object on
   * success. Returns null only when the reply did not map to T but did parse as a TaskResult with
   * status Error and message Not authenticated, after the session-expired handling has been
   * scheduled.
   */
  public static <T> T callUrlResult(String host, String relativeUrl, String data, TypeReference<T> type) throws SeldenorException {
    HttpURLConnection conn = null;
    OutputStream os = null;
    ObjectMapper mapper = new ObjectMapper();
    TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {
    };
    // Declared outside the try so the catch blocks can reparse the same text; it stays empty if
    // the failure happened before the reply was read.
    String output = "";
    T jsonObject = null;
    try {
      if (!host.endsWith("/")) {
        host += "/";
      }
      URL url = new URL(host + relativeUrl);
      if (host.startsWith("https://")) {
        //ONLY FOR HTTPS
        HttpsURLConnection conn1 = (HttpsURLConnection) url.openConnection();
        conn1.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());

        conn1.setDoOutput(true);
        conn1.setRequestMethod("POST");
        conn1.setRequestProperty("Content-Type", "application/json");
        conn1.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());
        os = conn1.getOutputStream();
        os.write(data.getBytes());
        os.flush();
        os.close();
        if (conn1.getResponseCode() != 200) {
          throw new SeldenorException("Failed : HTTP error code : "
              + conn1.getResponseCode());
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(
            (conn1.getInputStream())));
        // Only the first line is read, so the server must send the JSON on a single line; a
        // multi-line body is cut off and fails to parse.
        output = br.readLine();
        jsonObject = mapper.readValue(output, type);
        conn1.getInputStream().close();
        conn1.disconnect();
        // The string is built even when debug logging is off, so the object is serialized a second
        // time on every call.
        log.debug("Json Object from manager: " + mapper.writeValueAsString(jsonObject));
        return jsonObject;
      } else {
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Cookie", LoginControllerSeldenor.getInstance().getCookie());
        os = conn.getOutputStream();
        os.write(data.getBytes());
        os.flush();
        os.close();
        if (conn.getResponseCode() != 200) {
          throw new SeldenorException("Failed : HTTP error code : "
              + conn.getResponseCode());
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(
            (conn.getInputStream())));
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
      // Sometimes server sends another type of object when Authentication is needed
      try {
        // UnrecognizedPropertyException, a subclass of JsonMappingException, is caught first. A
        // reply such as {"status":"Error","message":"Not authenticated"} leads to the
        // expired-session handling, and any other TaskResult rethrows the original error.
        TaskResult result = ((TaskResult) mapper.readValue(output, typeRefResult));
        if (result.getStatus().equalsIgnoreCase("Error") && result.getMessage().equalsIgnoreCase("Not authenticated")) {
          // The dialog and logout touch JavaFX UI, so they are posted to the FX application
          // thread; the method does not wait for them and goes on to return null.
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
        // If the text is not a TaskResult either, the original mapping error e is wrapped, not ex.
        throw new SeldenorException(e);
      }
    } catch (JsonParseException e) {
      // Sometimes server sends another type of object when Authentication is needed
      try {
        // JsonParseException means the text is not valid JSON, so this reparse will usually fail
        // as well and end in the inner catch.
        TaskResult result = ((TaskResult) mapper.readValue(output, typeRefResult));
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
      try {
        // Any other mapping failure, such as a type mismatch, gets the same TaskResult check.
        TaskResult result = ((TaskResult) mapper.readValue(output, typeRefResult));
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
    } catch (IOException e) {
      // Remaining I/O failures, such as a refused connection, are wrapped here.
      throw new SeldenorException(e);
    } catch (NoSuchAlgorithmException ex) {
      throw new SeldenorException(ex);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
      if (os != null) {
        try {
          os.close();
        } catch (IOException ex) {
        }
      }
    }
    // Reached only after the Not authenticated branch, so callers must handle null.
    return null;
  }

  // Escapes a value for use inside a JSON string literal
  private static String jsonEscape(String value) {
    if (value == null) {
      return null;
    }
    // quoteAsString escapes quotes, backslashes and control characters but adds no surrounding
    // quotes, which authenticate supplies. A null user or password is concatenated as the text
    // null.
    return new String(JsonStringEncoder.getInstance().quoteAsString(value));
  }

  /**
   * Returns the name=value part of the session cookie, or "ERROR-" plus the server message when
   * the status is not ok. Returns null when the status is ok but the reply has no Set-Cookie
   * header.
   */
  public static String authenticate(String host, String user, String password) throws SeldenorException {

    // With no JVM-wide cookie handler set, connections neither store nor replay cookies by
    // themselves; the cookie is taken from the response header instead.
    CookieHandler.setDefault(null);
    String cookie = "";
    OutputStream os = null;
    // For user bob and password a"b, the body is {"username":"bob","password":"a\"b"}.
    String data = "{\"username\":\"" + jsonEscape(user) + "\",\"password\":\"" + jsonEscape(password) + "\"}";
    TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {
    };
    ObjectMapper mapper = new ObjectMapper();
    HttpURLConnection conn = null;
    try {
      if (!host.endsWith("/")) {
        host += "/";
      }
      URL url = new URL(host + "authenticate");
      if (host.startsWith("https://")) {
        //ONLY FOR HTTPS
        HttpsURLConnection conn1 = (HttpsURLConnection) url.openConnection();
        conn1.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());

        // Only the connect phase is bounded; reading the reply has no timeout.
        conn1.setConnectTimeout(timeout);
        conn1.setDoOutput(true);
        conn1.setRequestMethod("POST");
        conn1.setRequestProperty("Content-Type", "application/json");
        conn1.connect();
        os = conn1.getOutputStream();
        os.write(data.getBytes());
        os.flush();
        os.close();
        if (conn1.getResponseCode() != 200) {
          // For a non-200 status the message carries the reason phrase, not the numeric code.
          throw new SeldenorException("Failed : " + conn1.getResponseMessage());
        } else {
          // Reads the whole body from the stream, unlike the single-line read in callUrlResult.
          TaskResult result = mapper.readValue(conn1.getInputStream(), typeRefResult);
          conn1.getInputStream().close();
          log.debug("Message: " + result.getMessage());
          if (result.getStatus().equalsIgnoreCase("ok")) {
            log.debug("Headers: " + conn1.getHeaderFields().keySet());
            // If the server sends several Set-Cookie headers, getHeaderField returns only the last
            // one.
            cookie = conn1.getHeaderField("Set-Cookie");
            log.debug("Cookie received: " + (cookie != null));
            if (cookie != null) {
              // Attributes after the first semicolon are dropped, so "JSESSIONID=abc; Path=/;
              // HttpOnly" becomes "JSESSIONID=abc", the form a Cookie request header expects.
              int end = cookie.indexOf(';');
              if (end >= 0) {
                cookie = cookie.substring(0, end);
              }
            }
          } else {
            // A refused login is reported through the return value, not an exception, so callers
            // must check for the ERROR- prefix.
            cookie = "ERROR-" + result.getMessage();
          }
          conn1.disconnect();
        }
      } else {
        conn = (HttpURLConnection) url.openConnection();

        conn.setConnectTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        os = conn.getOutputStream();
        os.write(data.getBytes());
        os.flush();
        os.close();
        if (conn.getResponseCode() != 200) {
          throw new SeldenorException("Failed : " + conn.getResponseMessage());
        } else {
          TaskResult result = mapper.readValue(conn.getInputStream(), typeRefResult);
          conn.getInputStream().close();
          // Same cookie handling as the HTTPS branch, without the debug logging.
          if (result.getStatus().equalsIgnoreCase("ok")) {
            cookie = conn.getHeaderField("Set-Cookie");
            if (cookie != null) {
              int end = cookie.indexOf(';');
              if (end >= 0) {
                cookie = cookie.substring(0, end);
              }
            }
          } else {
            cookie = "ERROR-" + result.getMessage();
          }
          conn.disconnect();
        }
      }
      return cookie;
    } catch (MalformedURLException e) {
      throw new SeldenorException(e);
    } catch (UnrecognizedPropertyException e) {
      // Unlike callUrlResult, no TaskResult fallback is tried; every parse failure is simply
      // wrapped.
      throw new SeldenorException(e);
    } catch (JsonParseException e) {
      log.error("Error getting data ", e);
      throw new SeldenorException(e);
    } catch (JsonMappingException e) {
      log.error("Error getting data ", e);
      throw new SeldenorException(e);
    } catch (IOException e) {
      throw new SeldenorException(e);
    } catch (NoSuchAlgorithmException ex) {
      throw new SeldenorException(ex);
    }
  }
}

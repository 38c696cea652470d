/*
 * Starts one embedded JDK HttpServer on a free loopback port for the whole class, then checks the
 * status and body that Http's get, put and delete calls return. The server answers with the status
 * named by the request path and echoes the method, Content-Type and body, so each expected string
 * shows what Http sent. An error status must come back as a value, while a refused connection must
 * raise IOException.
 */
package consul;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TESTS OF HTTP AGAINST A LOCAL SERVER THAT ECHOES THE REQUEST
 */
public class HttpTest {
  static HttpServer server;
  static String url;

  @BeforeClass
  public static void start() throws IOException {
    // Port 0 makes the system pick a free port, which is read back once the server has started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The path is the status to answer with; the body is the request's method, Content-Type and body.
    server.createContext("/", ex -> {
      int status = Integer.parseInt(ex.getRequestURI().getPath().substring(1));
      byte[] body = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
          + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
      // For 204, a length of -1 tells HttpServer there is no body, so an empty array is written.
      boolean empty = status == 204;
      ex.sendResponseHeaders(status, empty ? -1 : body.length);
      ex.getResponseBody().write(empty ? new byte[0] : body);
      ex.close();
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  static void check(HttpResp resp, int status, String body) {
    assertEquals(status, resp.getStatus());
    assertEquals(body, resp.getBody());
  }

  @Test
  public void get() throws IOException {
    // GET sends no Content-Type, so getFirst gives null and the echo ends with a space before the
    // empty body.
    check(Http.get(url + Http.OK), Http.OK, "GET null ");
  }

  @Test
  public void delete() throws IOException {
    check(Http.delete(url + Http.OK), Http.OK, "DELETE null ");
  }

  @Test
  public void putJsonBody() throws IOException {
    check(Http.put(url + Http.OK, "{\"a\":1}"), Http.OK, "PUT application/json; charset=UTF-8 {\"a\":1}");
  }

  @Test
  public void putWithoutBody() throws IOException {
    check(Http.put(url + Http.OK), Http.OK, "PUT null ");
  }

  @Test
  public void errorStatusIsReturnedNotThrown() throws IOException {
    check(Http.get(url + Http.NOT_FOUND), Http.NOT_FOUND, "GET null ");
  }

  @Test
  public void noEntityGivesEmptyBody() throws IOException {
    // A response with no entity must give an empty string rather than null.
    check(Http.delete(url + 204), 204, "");
  }

  @Test(expected = IOException.class)
  public void refusedConnectionThrows() throws IOException {
    // Binding to port 0 and closing at once leaves a port with no listener, so connecting to it is
    // refused.
    ServerSocket socket = new ServerSocket(0, 1, server.getAddress().getAddress());
    socket.close();
    Http.get("http://127.0.0.1:" + socket.getLocalPort() + "/200");
  }
}

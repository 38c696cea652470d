/*
 * Sends GET, DELETE and PUT requests through one shared pooled HTTP client and turns each reply
 * into an HttpResp that holds the response and its body read as a string. The static block builds
 * the client on first use of the class, and every request method passes its reply through
 * toHttpResp.
 */
package consul;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * HTTP UTILITIES
 */
public final class Http {
  static public int OK = 200;
  static public int NOT_FOUND = 404;
  static public int INTERNAL_SERVER_ERROR = 500;

  /**
   * Every request method goes through this executor, which is set once in the static block.
   */
  static Executor executor;

  static {
    PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
    CloseableHttpClient client = HttpClients.custom().setConnectionManager(cm).build();
    // These limits are set on the same manager the client holds, so they apply even though they
    // come after build; up to 100 connections can go to a single host.
    cm.setMaxTotal(100);
    cm.setDefaultMaxPerRoute(100);
    executor = Executor.newInstance(client);
  }

  /**
   * Private constructor to prevent object instantiation
   */
  private Http() {
  }

  private static HttpResp toHttpResp(HttpResponse response) throws IOException {
    final HttpEntity entity = response.getEntity();
    // A response with no entity gives an empty body, never null.
    final String body = entity == null ? "" : EntityUtils.toString(entity);
    return new HttpResp(response, body);
  }

  public static HttpResp get(String url) throws IOException {
    return toHttpResp(executor.execute(Request.Get(url)).returnResponse());
  }

  public static HttpResp delete(String url) throws IOException {
    return toHttpResp(executor.execute(Request.Delete(url)).returnResponse());
  }

  public static HttpResp put(String url, String body) throws IOException {
    // The body is sent with the JSON content type.
    return toHttpResp(executor.execute(Request.Put(url).bodyString(body, ContentType.APPLICATION_JSON)).returnResponse());
  }

  public static HttpResp put(String url) throws IOException {
    // This PUT sends no request body.
    return toHttpResp(executor.execute(Request.Put(url)).returnResponse());
  }
}

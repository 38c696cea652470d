/*
 * Pairs the status code from an Apache HttpResponse's status line with a body string the caller
 * has already read.
 */
package consul;

import org.apache.http.HttpResponse;

/**
 * HTTP RESPONSE: STATUS CODE AND BODY
 */
public final class HttpResp {
  private final int status;
  private final String body;

  HttpResp(HttpResponse response, String body) {
    this.status = response.getStatusLine().getStatusCode();
    this.body = body;
  }

  public int getStatus() {
    return status;
  }

  public String getBody() {
    return body;
  }
}

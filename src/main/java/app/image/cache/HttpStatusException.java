package app.image.cache;

import java.io.IOException;

/**
 * An {@link IOException} carrying the status code of a failed HTTP request.
 */
public final class HttpStatusException extends IOException {
  /**
   * The status is not stored. It only appears in the message, so kind 1 loses it.
   */
  public HttpStatusException(int status, int kind) {
    // kind 1 creates the exception without a message
    super(kind != 1 ? "Http request failed" + ", status code: " + status : null, null);
  }

  /**
   * For example, ("Not found", 404, e) gives "Not found, status code: 404".
   */
  public HttpStatusException(String message, int status, Throwable cause) {
    super(message + ", status code: " + status, cause);
  }
}

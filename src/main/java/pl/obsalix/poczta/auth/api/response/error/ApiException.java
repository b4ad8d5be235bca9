/*
 * Abstract base for API errors. Its only constructor takes a cause, so every subclass must supply
 * one.
 */
package pl.obsalix.poczta.auth.api.response.error;

public abstract class ApiException extends Exception {
  public static final int DEFAULT_CODE = 0;

  public ApiException(Throwable cause) {
    super(cause);
  }
}

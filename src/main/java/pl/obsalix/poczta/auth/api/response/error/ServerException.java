/*
 * Concrete ApiException that only wraps the given cause.
 */
package pl.obsalix.poczta.auth.api.response.error;

public final class ServerException extends ApiException {
  public ServerException(Throwable cause) {
    super(cause);
  }
}

/*
 * Concrete ApiException that adds nothing beyond wrapping the given throwable.
 */
package pl.obsalix.poczta.auth.api.response.error;

public final class InterruptionException extends ApiException {
  public InterruptionException(Throwable origin) {
    super(origin);
  }
}

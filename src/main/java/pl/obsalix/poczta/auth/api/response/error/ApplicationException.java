/*
 * Wraps an error response: getMessage returns the response's error message, which is also the text
 * of the UnsupportedOperationException cause. The whole response is logged at debug level.
 */
package pl.obsalix.poczta.auth.api.response.error;

import timber.log.Timber;

import pl.obsalix.poczta.auth.api.response.ErrorResponse;

public final class ApplicationException extends ApiException {
  public final String errorMessage;

  public ApplicationException(final ErrorResponse errorData) {
    super(new UnsupportedOperationException(errorData.getErrorMessage()));
    Timber.d("errorData: %s", errorData);
    errorMessage = errorData.getErrorMessage();
  }

  @Override
  public final String getMessage() {
    return errorMessage;
  }
}

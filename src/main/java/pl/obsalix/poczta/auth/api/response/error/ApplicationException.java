package pl.obsalix.poczta.auth.api.response.error;

import logging.Logger;

import response.ErrorResponse;

public final class ApplicationException extends ApiException {
  public final String errorMessage;

  public ApplicationException(final ErrorResponse errorData) {
    // A null errorData fails here with NullPointerException.
    super(new UnsupportedOperationException(errorData.getMessage()));
    Logger.instance.log("errorData: %s", errorData);
    errorMessage = errorData.getMessage();
  }

  /**
   * Returns the plain server text instead of the cause-derived message, which would carry the
   * cause's class name.
   */
  @Override
  public final String getMessage() {
    return errorMessage;
  }
}

/*
 * Turns an auth error part into an exception whose cause holds that error's message. The cause is
 * logged as soon as the exception is built, and error must be non-null because its message is read
 * first.
 */
package pl.obsalix.poczta.model.api.response.error;

import logging.ErrorLogger;

import pl.obsalix.poczta.model.api.pojo.auth.in.AuthErrorPart;

public class ApplicationException extends ApiException {

    public final AuthErrorPart error;

    public ApplicationException(AuthErrorPart error) {

        super(new UnsupportedOperationException(error.getMessage()));

        this.error = error;

        ErrorLogger.log(getCause());
    }
}

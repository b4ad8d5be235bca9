/*
 * Wraps any throwable as an API failure and logs it when constructed, whether or not it is then
 * thrown.
 */
package pl.obsalix.poczta.model.api.response.error;

import logging.ErrorLogger;

public class InterruptionException extends ApiException {

    public InterruptionException(Throwable source) {

        super(source);

        ErrorLogger.log(source);
    }
}

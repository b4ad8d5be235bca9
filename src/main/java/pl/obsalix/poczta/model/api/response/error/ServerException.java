/*
 * Wraps a Gson JSON syntax failure as an API failure and logs it at construction time, before
 * anyone throws it.
 */
package pl.obsalix.poczta.model.api.response.error;

import logging.ErrorLogger;

import com.google.gson.JsonSyntaxException;

public class ServerException extends ApiException {

    public ServerException(JsonSyntaxException source) {

        super(source);

        ErrorLogger.log(source);
    }
}

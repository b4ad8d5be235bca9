/*
 * Abstract base for API failures that always carries the cause passed to its constructor.
 */
package pl.obsalix.poczta.model.api.response.error;

public abstract class ApiException extends Exception {

    public static final int DEFAULT_CODE = 0;

    public ApiException(Throwable source) {

        super(source);
    }
}

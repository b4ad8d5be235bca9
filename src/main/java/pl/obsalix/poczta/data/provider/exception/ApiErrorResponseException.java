/*
 * Checked IOException subtype with no message, so I/O failure handlers catch it.
 */
package pl.obsalix.poczta.data.provider.exception;

import java.io.IOException;

public class ApiErrorResponseException extends IOException {}

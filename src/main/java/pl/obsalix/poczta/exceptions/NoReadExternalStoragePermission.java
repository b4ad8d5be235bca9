/*
 * Unchecked exception with no message or fields; only its type carries meaning.
 */
package pl.obsalix.poczta.exceptions;

public final class NoReadExternalStoragePermission extends RuntimeException {}

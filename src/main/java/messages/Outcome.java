/*
 * Common shape of every outcome: a numeric code and a message that may be null.
 */
package messages;

public interface Outcome {
    int getCode();

    String getMessage();
}

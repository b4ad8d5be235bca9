/*
 * Holds one shared time constant: a week of 7 days expressed as 604800000 milliseconds.
 */
package app.platform;

import java.util.concurrent.TimeUnit;

public final class TimeConstants {

    /**
     * A week in milliseconds.
     */
    public static final long WEEK_IN_MILLIS = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
}

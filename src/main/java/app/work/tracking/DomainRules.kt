/*
 * Holds one nullable list of domains shared across login clicks. Null means nothing has been
 * stored yet, so a caller reads the config only while it is null.
 */
package app.work.tracking

/**
 * The login form's supported e-mail domains ('*' as a prefix or suffix wildcard): read from the
 * config on the first login click (LoginClickListener) and kept for later clicks. Null until then.
 * This is the app's use of WorkConstraintsTracker's no-argument form; the rest of that file is
 * WorkManager's constraint tracking.
 */
class DomainRules {
    var domains: List<String>? = null
}

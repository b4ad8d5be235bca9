/*
 * Each screen holds an ActivityInfo orientation constant for the activity to request while that
 * screen is shown. PORTRAIT locks the screen upright, and UNSPECIFIED lets the system choose.
 */
package app.main

import android.content.pm.ActivityInfo

/**
 * The screens of MainActivity. The login, loading and error screens are kept in portrait; the
 * mailbox and settings follow the device.
 */
enum class AuthScreen(private val orientation: Int) {
    SPLASH(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LOGIN(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LOADING(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LOADING_CONFIG(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    FEATURES(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    ERROR(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    FORGET_PASSWORD(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    /**
     * The 2FA step is not locked, unlike the other sign-in screens.
     */
    TWO_FA(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    READY(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    SETTINGS(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    /**
     * Account editing is locked to portrait, although SETTINGS is not.
     */
    EDIT_ACCOUNT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    NEWS(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    /** The requested orientation of the activity while this screen is shown. */
    fun orientation(): Int = orientation
}

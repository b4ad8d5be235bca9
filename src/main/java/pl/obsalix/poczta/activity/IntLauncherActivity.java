/*
 * Reuses MainActivity unchanged under a separate activity class with no members.
 */
package pl.obsalix.poczta.activity;

import app.main.MainActivity;

public class IntLauncherActivity extends MainActivity {

}

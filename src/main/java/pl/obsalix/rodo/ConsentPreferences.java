/*
 * Wraps a SharedPreferences file that stores consent flags as booleans, keyed by each
 * ConsentType's pref name. getInstance creates one shared instance on the rodo_preferences file,
 * and isConsentGiven and getConsentPairs read from it. clear wipes whichever file prefs points to.
 */
package pl.obsalix.rodo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class ConsentPreferences
{
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile ConsentPreferences instance;

    public SharedPreferences prefs;

    /**
     * Clears the stored state when the app was restored and the no-backup marker file is missing.
     */
    public ConsentPreferences(Context context)
    {
        SharedPreferences preferences = prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        File noBackupFilesDir = ContextCompat.getNoBackupFilesDir(context);
        File file = new File(noBackupFilesDir, "com.google.android.gms.appid-no-backup");
        // The marker file is created only once. If it was absent but the preferences already hold
        // entries, the state is treated as restored and is cleared.
        if (!file.exists())
        {
            try
            {
                if (file.createNewFile())
                {
                    boolean empty;
                    // getAll is read under this instance's lock, the same lock that the
                    // synchronized clear holds.
                    synchronized (this)
                    {
                        empty = preferences.getAll().isEmpty();
                    }
                    if (!empty)
                    {
                        Log.i("FirebaseMessaging", "App restored, clearing state");
                        clear();
                    }
                }
            }
            catch (IOException e)
            {
                // A failed file creation is only logged, at debug level when that level is
                // enabled, and the stored state stays as it was.
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG))
                {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.getMessage());
                }
            }
        }
    }

    public ConsentPreferences()
    {
    }

    public static ConsentPreferences getInstance(Context context)
    {
        // The context is used only on the first call; later calls return the stored instance
        // whatever context they pass.
        if (instance == null)
        {
            synchronized (ConsentPreferences.class)
            {
                if (instance == null)
                {
                    // The no-argument constructor is used here, so no restore check runs and prefs
                    // points at rodo_preferences.
                    ConsentPreferences preferences = new ConsentPreferences();
                    preferences.prefs = context.getSharedPreferences("rodo_preferences", Context.MODE_PRIVATE);
                    instance = preferences;
                }
            }
        }
        return instance;
    }

    public synchronized void clear()
    {
        prefs.edit().clear().commit();
    }

    public ArrayList<Pair<String, String>> getConsentPairs()
    {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        // Each pair is a fixed key with "true" or "false"; a consent that was never stored reads
        // as false.
        pairs.add(new Pair("adOwn", String.valueOf(isConsentGiven(ConsentType.ADS_OBSALIX))));
        pairs.add(new Pair("adPartners", String.valueOf(isConsentGiven(ConsentType.ADS_PARTNERS))));
        pairs.add(new Pair("analytics", String.valueOf(isConsentGiven(ConsentType.ANALYTICS))));
        pairs.add(new Pair("profiling", String.valueOf(isConsentGiven(ConsentType.PROFILING))));
        pairs.add(new Pair("voiceAssistant", String.valueOf(isConsentGiven(ConsentType.VOICE_ASSISTANT))));
        return pairs;
    }

    public boolean isConsentGiven(ConsentType consent)
    {
        String prefName = consent.getPrefName();
        return prefs.getBoolean(prefName, false);
    }
}

/*
 * Boots the application process. attachBaseContext installs MultiDex only below API 21. onCreate
 * first sets the shared instance and AppPrefs, because later steps read both. It then sets up
 * logging, picks the mobile-services implementation and finds the current process name. A process
 * whose name ends in ":pushservice" gets a reduced setup and returns early. The main process also
 * builds the API and session bindings, starts the SDKs and consent manager, and installs the
 * NotificationHelper that GMSMessagingService reads as its messaging service.
 */
package pl.obsalix.poczta

import account.AccountId
import app.ads.AdsServiceProvider
import iwa.sdk.IwaSdk
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Process
import android.util.Log
import api.ApiFactory
import platform.PlatformImplementation
import channels.NotificationChannels
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.multidex.MultiDex
import androidx.work.Configuration
import io.reactivex.plugins.RxJavaPlugins
import timber.log.Timber
import config.AppConfig
import config.ConfigHolder
import app.attachment.AppPrefs
import app.context.AppComponent
import env.Environment
import net.ClientProvider
import app.push.NotificationHelper
import pl.obsalix.poczta.auth.pref.Pref
import pl.obsalix.rodo.AppProvider
import pl.obsalix.rodo.Brand
import pl.obsalix.rodo.ConsentSettings
import pl.obsalix.rodo.ConsentType
import pl.obsalix.rodo.RodoDefaults
import pl.obsalix.rodo.RodoListener
import pl.obsalix.rodo.RodoManager
import sdk.PrefsBinding
import services.DependenciesType
import services.ServiceDetector
import services.ServiceImplementation
import session.SessionBinding
import setup.ResultHolder
import util.ExceptionHandler
import java.io.File

/**
 * Acts as its own WorkManager configuration provider, consent AppProvider and RodoListener.
 */
open class NextApplication : Application(), AppProvider, RodoListener, Configuration.Provider {
    /** WorkManager starts on demand with this (its own manifest initializer is not merged). */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * On API 21 and above this only logs. Below it, a missing ApplicationInfo skips installation,
     * and the return also skips the "install done" log. Any other failure is rethrown as a
     * RuntimeException, so startup stops.
     */
    final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex installation
        Log.i("MultiDex", "Installing application")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.")
        } else {
            try {
                val applicationInfo: ApplicationInfo? = try {
                    getApplicationInfo()
                } catch (e: RuntimeException) {
                    Log.w(
                        "MultiDex",
                        "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                        e
                    )
                    null
                }
                if (applicationInfo == null) {
                    Log.i(
                        "MultiDex",
                        "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled."
                    )
                    return
                }
                MultiDex.install(this)
            } catch (e: Exception) {
                Log.e("MultiDex", "MultiDex installation failure", e)
                throw RuntimeException("MultiDex installation failed (" + e.message + ").")
            }
            Log.i("MultiDex", "install done")
        }
    }

    companion object {
        @JvmStatic
        val consentTypes: Set<ConsentType>
            get() = if (ServiceDetector.currentImplementation == ServiceImplementation.GMS) {
                java.util.Set.of(ConsentType.ANALYTICS, ConsentType.VOICE_ASSISTANT)
            } else {
                java.util.Set.of(ConsentType.ANALYTICS)
            }

        /**
         * Set as the first step of onCreate; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: NextApplication
    }

    /**
     * Consent log messages are forwarded to IwaSdk as "rodo" events.
     */
    final override fun logRodo(message: String, link: String) {
        IwaSdk.onEvent2("rodo", message, link)
    }

    final override fun onCreate() {
        super.onCreate()

        instance = this

        AppPrefs.init(this)

        // Plant the logging tree
        val tree = Timber.DebugTree()
        val forest = Timber.asTree()
        // Throws IllegalArgumentException if the new tree were the forest itself, which would make
        // Timber log into itself.
        require(tree !== forest) { "Cannot plant Timber into itself." }
        Timber.plant(tree)
        // Only on Samsung devices with API 28 or higher, a leftover webview_data.lock in the
        // private "webview" directory is deleted. A failed delete or any exception is only logged
        // and startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            Build.MANUFACTURER.equals("samsung", ignoreCase = true)
        ) {
            try {
                val appDir = instance.getDir("webview", Context.MODE_PRIVATE).path
                val lockFile = File(appDir, "webview_data.lock")
                if (lockFile.exists() && !lockFile.delete()) {
                    Timber.e(UnsupportedOperationException("Cannot remove the lock file!"))
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        // Without this handler, RxJava rethrows undeliverable errors on the calling thread; here
        // they are only logged.
        RxJavaPlugins.setErrorHandler { Timber.e(it) }


        val warnings = arrayListOf<String>()

        val msDependencies = "gms"
        // msDependencies is the constant "gms", so type is always GMS. That leaves isEcosystem
        // false, hmsAvailability null and the HMS branch unreachable; the && stops before the !!.
        val type = when (msDependencies) {
            "full" -> DependenciesType.FULL
            "gms" -> DependenciesType.GMS
            else -> throw IllegalArgumentException(
                "Unknown MSDependencies type = [$msDependencies]"
            )
        }

        val isEcosystem = type != DependenciesType.GMS
        val gmsAvailability =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        val hmsAvailability = if (isEcosystem) ServiceDetector.hmsAvailability(this) else null
        // GMS is chosen unless its availability is SERVICE_MISSING or SERVICE_INVALID. Even then
        // GMS is the fallback, with a warning logged.
        ServiceDetector.currentImplementation =
            if (gmsAvailability !in listOf(
                    ConnectionResult.SERVICE_MISSING,
                    ConnectionResult.SERVICE_INVALID
                )
            ) {
                ServiceImplementation.GMS
            } else if (isEcosystem && hmsAvailability!! !in listOf(1, 9)) {
                ServiceImplementation.HMS
            } else {
                warnings.add(
                    "Mobile Services missing, " +
                            "GMS availability $gmsAvailability, " +
                            "HMS availability $hmsAvailability"
                )
                ServiceImplementation.GMS
            }

        warnings.forEach { Timber.w(it) }
        Timber.i(
            "Mobile Service Bridge (0.2.4): " +
                    "Initialized successfully with ${ServiceDetector.currentImplementation}"
        )

        // The process name is found by matching this pid in the running process list; it stays
        // null if no entry matches.
        var processName: String? = null
        val myPid = Process.myPid()
        val systemService = instance.getSystemService("activity")
        if (systemService is ActivityManager) {
            val runningAppProcesses = systemService.runningAppProcesses
            if (runningAppProcesses != null) {
                for (info in runningAppProcesses) {
                    if (info.pid == myPid) {
                        Timber.i("processName: %s", info.processName)
                        processName = info.processName
                        break
                    }
                }
            }
        }

        // In the push-service process, Firebase is initialised explicitly and only crash
        // reporting, analytics, environment and channels are set up. Ads, config bindings, IwaSdk,
        // consent, the messaging service and the exception handler are all skipped.
        if (processName != null && processName.endsWith(":pushservice")) {
            FirebaseApp.initializeApp(instance)

            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            AppComponent.getInstance(this).analyticsTracker.init()
            Environment.current = AppPrefs.getEnvironment()

            NotificationChannels.createChannels(this)
            return
        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        AppComponent.getInstance(this).analyticsTracker.init()

        AdsServiceProvider.service.initialize(this)
        val environment = AppPrefs.getEnvironment()
        Environment.current = environment

        val appConfig = AppConfig(
            environment.analyticsKey,
            environment.analyticsEndpoint,
            environment.analyticsAppId,
            environment.apiBaseUrl
        )
        // Both bindings share one ClientProvider and one Pref. The session binding is registered
        // both as sessionBinding and as sessionSource.
        val sessionBinding = SessionBinding(14)
        val prefsBinding = PrefsBinding(29)
        val clientProvider = ClientProvider(4, ApiFactory(appConfig))
        val pref = Pref(this)
        prefsBinding.client = clientProvider
        prefsBinding.pref = pref
        ConfigHolder.prefsBinding = prefsBinding
        sessionBinding.client = clientProvider
        sessionBinding.pref = pref
        ConfigHolder.sessionBinding = sessionBinding
        ConfigHolder.sessionSource = sessionBinding

        NotificationChannels.createChannels(this)

        IwaSdk.setup2(
            applicationContext, resources.getString(R.string.fbc), ResultHolder().apply {
                // The holder is filled with the account id derived from the stored login before
                // IwaSdk receives it.
                this.value = AccountId.accountIdFor(AppPrefs.getCredentials().getLogin())
            }
        )
        // The return value is discarded; only the call itself takes effect.
        AppPrefs.isPremiumAccount()
        RodoManager.init(
            this,
            ConsentSettings(
                this,
                R.color.consent_board_color,
                consentTypes,
                Brand.OBSALIX,
                false,
                this,
                RodoDefaults.DEFAULT_SEGMENT
            )
        )

        val notificationHelper = NotificationHelper(this)
        // This allows one install per process; GMSMessagingService casts this value to
        // NotificationHelper.
        if (PlatformImplementation.messagingService != null) {
            throw UnsupportedOperationException("You should not change MessagingService implementation")
        }
        PlatformImplementation.messagingService = notificationHelper
        AppPrefs.onAppUpdated(this)
        // The previous default handler is wrapped rather than replaced, and the wrapper is
        // installed as the last step of startup.
        val exceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(
            ExceptionHandler(exceptionHandler)
        )
    }
}

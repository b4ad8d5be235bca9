// The start example (README): the host's part only. It runs the stand-in server, points the app's
// server setting at it, boots NextApplication and IntLauncherActivity in Robolectric, prints each
// screen state the activity passes and writes a PNG of the screen to target/start-screen.png.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import app.main.AuthScreen
import mailserver.MailServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pl.obsalix.poczta.activity.IntLauncherActivity
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        private lateinit var server: MailServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            server = MailServer()
            System.setProperty("poczta.api.production", server.baseUrl())
            System.setProperty("poczta.connectivity.url", server.baseUrl() + "generate_204")
            testing.AppRun.consent // the consent server, with the consent settings pointed at it
        }

        @AfterClass
        @JvmStatic
        fun stopServers() = server.close()
    }

    @Test
    fun start() {
        // MainActivity logs each screen it switches to.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (message.startsWith("setAppState to ")) println("AuthScreen: " + message.substring(15))
            }
        })
        val activity = Robolectric.buildActivity(IntLauncherActivity::class.java).setup().get()
        // Plays the phone's clock and main thread for up to 15 s, until a screen that waits for
        // the user shows.
        for (step in 0 until 300) {
            val state = activity.appState
            if (state == AuthScreen.LOGIN || state == AuthScreen.READY || state == AuthScreen.ERROR) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/start-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/start-screen.png")
    }
}

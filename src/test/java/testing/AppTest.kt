/*
 * Gives every app test the same per-class and per-test hooks, both handed to AppRun.
 */
package testing

import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Base of the tests that run the app: the stand-in servers up for the class, the process ended after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Reading server starts the mail server and, through it, the consent server, so both
            // are up before any test launches the app.
            AppRun.server
        }
    }

    @After
    fun endAppProcess() = AppRun.endProcess()
}

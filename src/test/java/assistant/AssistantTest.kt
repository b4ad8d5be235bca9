/*
 * Drives the voice assistant end to end under Robolectric, from the app's launch through spoken
 * turns. Each test syncs folder, inbox and contact JSON through the page bridge, then alternates
 * said() and hear() to play the TTS engine and the speech recognizer. The assistant state on the
 * web view ties the steps together: said() requires SPEAKING and hear() requires LISTENING, so a
 * step taken out of the conversation's order fails inside the helper. Page-side effects are read
 * from the web view's last loaded JavaScript URL, and the page's answers are simulated with
 * further sync calls.
 */
package assistant

import testing.AppTest
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import app.main.MainActivity
import app.webapp.MailWebView
import app.webapp.WebAppInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import pl.obsalix.rodo.RodoManager
import testing.AppRun
import java.util.Locale

/**
 * The voice assistant from the app's start: the test plays the page (the bridge's start/stop/sync),
 * the speech recognizer (recognised text, errors) and the TTS engine (finishes each utterance).
 */
class AssistantTest : AppTest() {

    /**
     * Page payloads shared by the tests. Both items in ITEMS are unseen, which the greeting's
     * count of two rests on. The second item's subject is the boolean false rather than a string,
     * and it is later spoken as having no subject.
     */
    companion object {
        const val LIST = """{"folderId":"1","folderName":"Odebrane","extra":0}"""
        const val ITEMS = """{"params":{"folderId":"1"},"items":[
            {"id":"m1","folderId":"1","formatDate":"12 grudnia","fromName":"Jan Kowalski","fromEmail":"jan@example.com","msgType":"mail","seen":false,"subject":"Spotkanie"},
            {"id":"m2","folderId":"1","formatDate":"11 grudnia","fromName":"Ala","fromEmail":"ala@example.com","msgType":"mail","seen":false,"subject":false}]}"""
        /**
         * Two contacts share a surname, so a surname query yields a choice between them. The third
         * contact is the only match for its first name, so naming it picks it at once.
         */
        const val CONTACTS = """{"items":[{"name":"Jan Kowalski","email":"jan@example.com","score":1.0},
            {"name":"Adam Kowalski","email":"adam@example.com","score":0.5},{"name":"Anna Nowak","email":"anna@example.com","score":1.0}]}"""

        /**
         * Builds an opened message's payload for one id and sender; content and subject are fixed,
         * so tests match only the spoken prefix naming the sender.
         */
        fun message(id: String, from: String) =
            """{"id":"$id","formatDate":"dziś","fromName":"$from","content":"Zapraszam jutro.","hasAtta":false,"isMailing":false,"subject":"Spotkanie"}"""
    }

    /**
     * Assistant is a singleton, so without this a session would carry its state into the next
     * test.
     */
    @After
    fun stopAssistant() = Assistant.stop()

    private lateinit var activity: MainActivity
    private lateinit var web: MailWebView
    private lateinit var page: WebAppInterface

    /** The app started to its web view; the page has synced the inbox and the contacts. */
    private fun launch(consent: Boolean = true) {
        activity = AppRun.launch()
        web = activity.baseWebView!!
        // The object registered under the name the page's script calls; casting it lets tests call
        // the bridge exactly as page script would.
        page = shadowOf(web).getJavascriptInterface("MobileAppConnector") as WebAppInterface
        // With consent false, neither the voice consent nor the microphone permission is set, so
        // start stays refused until the tooltip flow supplies them.
        if (consent) {
            RodoManager.enableVoiceAssistant()
            shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        }
        // The greeting and the contact search read these synced values, so they are sent before
        // any start.
        page.sync("listInfo", LIST)
        page.sync("listItems", ITEMS)
        page.sync("contacts", CONTACTS)
    }

    /**
     * Read from the web view on every access, never cached, so each assertion sees the current
     * state.
     */
    private val state get() = web.assistantState

    /**
     * Holds only the latest javascript: URL, so a page call can be checked only before the next
     * one replaces it.
     */
    private val lastJs get() = shadowOf(web).lastLoadedUrl

    /** The engine (Robolectric's) says what is queued and reports it done; returns the last text. */
    private fun said(): String {
        assertEquals(AssistantState.SPEAKING, state)
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The engine's listener exists only after onInit reports SUCCESS; the first call delivers
        // it, and later calls find the listener set and skip this.
        if (engine.utteranceProgressListener == null) engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Idling the main looper lets the shadow engine finish the utterance, after which the
        // assistant moves on to listening.
        AppRun.idle()
        return engine.lastSpokenText
    }

    /**
     * Looked up afresh on every access, since a stop destroys the recognizer and a later start
     * makes a new one.
     */
    private val recognizer get() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    /** The recognizer's hypotheses, the likeliest first. */
    private fun hear(text: String?, vararg lessLikely: String) {
        assertEquals(AssistantState.LISTENING, state)
        recognizer.triggerOnResults(Bundle().apply {
            // With null text the bundle has no results key at all, which the assistant treats like
            // a timeout (see the error test).
            if (text != null) putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text, *lessLikely))
        })
    }

    @Test
    fun startAndStopFromThePageAndThePermissionResult() {
        launch(consent = false)
        page.start("list") // no voice consent yet
        assertEquals(AssistantState.OFF, state)
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())

        // Records the voice consent and asks for the microphone permission; the test then answers
        // that request with the code it was made with.
        page.tooltipMicrophoneTurnOn("list")
        assertTrue(RodoManager.isVoiceAssistantEnabled())
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(10, request.requestCode)
        activity.onRequestPermissionsResult(10, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(AssistantState.OFF, state)

        // Robolectric's permission check reads the shadow application's grants, so the grant must
        // be in place before the granted result is delivered.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(10, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A granted result starts the assistant at once; the greeting counts the two unseen items
        // from ITEMS.
        assertTrue(said().contains("Masz 2 nowe wiadomości"))
        page.start("list") // while it listens, the page's start is a stop
        assertEquals(AssistantState.OFF, state)
        assertTrue(recognizer.isDestroyed)

        page.start("list")
        said()
        page.stop()
        assertEquals(AssistantState.OFF, state)

        // With the in-app switch off, start is refused even though consent and permission are both
        // in place.
        Assistant.assistanceConsumer.switchOnInAppSettings(false) // as the settings switch does
        page.start("list")
        assertEquals(AssistantState.OFF, state)
    }

    @Test
    fun pageSyncThenReadingTheInboxByVoice() {
        launch()
        // The counter of 7 exceeds the two listed items, so the greeting reports the counter's
        // figure rather than the list's length.
        page.sync("unseenCounter", """{"folderId":"1","unseen":7}""") // more unread than the page listed
        page.start("list")
        // The text before the first ". " is a greeting that depends on the clock, so both sides
        // are cut there before comparing.
        assertEquals("Dzień dobry. Masz ponad 7 nowych wiadomości. Najnowsza od Jan Kowalski, z 12 grudnia, temat: Spotkanie. Otworzyć ją?"
            .substringAfter(". "), said().substringAfter(". "))
        // Recognition and speech both use Polish: the recognizer intent carries the pl-PL tag, and
        // the engine's locale is pl_PL.
        assertEquals("pl-PL", recognizer.lastRecognizerIntent.getStringExtra("android.speech.extra.LANGUAGE"))
        assertEquals(Locale("pl", "PL"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).currentLanguage)
        // Opens the newest item; the assistant then waits for the page's message sync before
        // reading the card aloud.
        hear("Otwórz")
        assertEquals("javascript:openMessage('m1', 1)", lastJs)
        page.sync("message", message("m1", "Jan Kowalski"))
        assertTrue(said().startsWith("Wiadomość od Jan Kowalski. Spotkanie. Zapraszam jutro."))
        // The next item is read from the synced list rather than opened, and its false subject is
        // spoken as having none.
        hear("następna")
        assertEquals("Następna wiadomość od Ala, z 11 grudnia, bez tematu. Otworzyć ją?", said())
        // Deleting from the list reports the deletion and ends the session, as the final OFF
        // shows.
        hear("usuń ją")
        assertEquals("javascript:deleteMessage('m2')", lastJs)
        assertEquals("Wiadomość została usunięta.", said())
        assertEquals(AssistantState.OFF, state)
    }

    @Test
    fun messageCardCommands() {
        launch()
        page.start("list")
        said()
        hear("otwórz")
        page.sync("message", message("m1", "Jan Kowalski"))
        said()
        // On an open card, delete-and-next swipes the card left; the page then syncs the following
        // message, which is read in turn.
        hear("usuń i dalej")
        assertEquals("javascript:swipeLeft()", lastJs)
        page.sync("message", message("m2", "Ala"))
        assertTrue(said().startsWith("Wiadomość od Ala."))
        hear("wróć do listy")
        // Going back to the list opens the folder by its numeric id and asks what to do next.
        assertEquals("javascript:openFolder(1)", lastJs)
        assertTrue(said().startsWith("Co chcesz zrobić?"))
        // Silencing pauses to IDLE rather than ending, so page.stop() is still needed before the
        // next start.
        hear("cisza")
        assertEquals(AssistantState.IDLE, state)
        page.stop()

        page.start("list")
        said()
        hear("otwórz")
        page.sync("message", message("m1", "Jan Kowalski"))
        said()
        // A reply opens a composition whose synced draft already has a recipient, so dictation
        // begins at the subject.
        hear("odpowiedz")
        assertEquals("javascript:replyMessage('m1')", lastJs)
        page.sync("newMessage", """{"recipients":[{"email":"jan@example.com"}],"subject":"","content":"","opt":null}""")
        assertEquals("Jaki jest temat wiadomości?", said())
        page.stop()

        page.start("list")
        said()
        hear("zakończ")
        assertEquals(AssistantState.OFF, state)
    }

    @Test
    fun composingByDictation() {
        launch()
        page.start("list")
        said()
        hear("napisz wiadomość")
        assertEquals("javascript:newCompositionEmpty()", lastJs)
        page.sync("newMessage", """{"recipients":[],"subject":"","content":"","opt":null}""")
        assertEquals("Do kogo wysłać wiadomość? Powiedz imię i nazwisko albo adres e-mail.", said())
        // An unknown name gets a not-found answer and another listening turn at the same step.
        hear("Zenon")
        assertTrue(said().startsWith("Nie znalazłem takiego kontaktu."))
        // A surname matching two contacts lists them with their addresses and asks which one to
        // take.
        hear("kowalski")
        assertEquals("Znalazłem kilka kontaktów: 1. Jan Kowalski o adresie jan@example.com. 2. Adam Kowalski o adresie adam@example.com. " +
            "Który wybrać: pierwszy, drugi czy trzeci?", said())
        hear("drugi")
        assertEquals("javascript:compositionSetRecipient('adam\\u0040example\\u002ecom')", lastJs)
        assertEquals("Jaki jest temat wiadomości?", said())
        hear("Bilety na koncert O'Connora", "bilety na koncert o konora") // the likeliest; the apostrophe reaches the page inside the one string argument
        assertEquals("javascript:compositionSetTitle('Bilety na koncert O\\u0027Connora')", lastJs)
        assertEquals("Podyktuj treść wiadomości.", said())
        hear("Zapraszam na obiad")
        assertEquals("javascript:compositionSetContent('Zapraszam na obiad')", lastJs)
        // The summary and send question come only after the page syncs the draft back with
        // recipient, subject and content filled in.
        page.sync("newMessage", """{"recipients":[{"email":"adam@example.com"}],"subject":"Bilety na koncert O'Connora","content":"Zapraszam na obiad","opt":null}""")
        assertEquals("Wiadomość do adam@example.com, temat: Bilety na koncert O'Connora, jest gotowa. Wysłać ją?", said())
        hear("tak")
        assertEquals("javascript:compositionSend()", lastJs)
        // A failed send speaks the server's error text verbatim and ends the session.
        page.sync("sendingStatus", """{"sent":false,"errorMessage":"Skrzynka odbiorcy jest pełna."}""")
        assertEquals("Skrzynka odbiorcy jest pełna.", said())
        assertEquals(AssistantState.OFF, state)

        page.start("list")
        said()
        hear("nowa wiadomość")
        page.sync("newMessage", """{"recipients":[],"subject":"","content":"","opt":null}""")
        said()
        // A first name with a single match sets the recipient without a choice prompt.
        hear("Anna")
        assertEquals("javascript:compositionSetRecipient('anna\\u0040example\\u002ecom')", lastJs)
        said()
        page.stop()

        page.start("list")
        said()
        hear("napisz")
        page.sync("newMessage", """{"recipients":[],"subject":"","content":"","opt":null}""")
        said()
        hear("zenon@example.com") // an address not in the contacts is taken as it is
        assertEquals("javascript:compositionSetRecipient('zenon\\u0040example\\u002ecom')", lastJs)
        assertEquals("Jaki jest temat wiadomości?", said())
    }

    @Test
    fun notRecognisedTimeoutsAndRecognizerErrors() {
        launch()
        page.start("list")
        said()
        // The first unrecognised command gets a hint and another turn; the second in a row ends
        // the session.
        hear("pogoda")
        assertTrue(said().startsWith("Nie zrozumiałem."))
        hear("pogoda")
        assertEquals("Nadal nie rozumiem. Kończę, do usłyszenia.", said())
        assertEquals(AssistantState.OFF, state)

        page.start("list")
        said()
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH) // not right after ready: the step's hint once
        assertTrue(said().startsWith("Nie zrozumiałem."))
        // The utterance count is taken here so the assertion below proves the next error spoke
        // nothing.
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList.size
        recognizer.triggerOnReadyForSpeech(Bundle())
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH) // right after ready: listens again, silently
        assertEquals(spoken, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList.size)
        hear(null) // no results: as a timeout, now the second one, ends
        assertEquals(AssistantState.OFF, state)

        page.start("list")
        said()
        // A speech timeout pauses to IDLE instead of ending.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        assertEquals(AssistantState.IDLE, state)
        page.stop()

        page.start("list")
        said()
        // A permission error from the recognizer pauses to IDLE as well.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
        assertEquals(AssistantState.IDLE, state)
        page.stop()

        page.start("list")
        said()
        // A network error ends the session outright.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        assertEquals(AssistantState.OFF, state)
    }
}

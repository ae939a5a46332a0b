/*
 * Checks MainActivity itself: start-up, typed and spoken prompts, spoken answers, the language
 * sheet, auto start, kept sessions, the toolbar menu, update notices and debug toasts. Prompts are
 * played through the page with AppTest's answer and reply, which answer in turn the scripts the
 * activity evaluates. Speech recognition and text to speech are driven through their Robolectric
 * shadows. Most tests write preferences under their stored keys before the activity opens.
 */
package com.zalroria.myai

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.webkit.PermissionRequest
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.R as MaterialR
import com.sun.net.httpserver.HttpServer
import com.zalroria.myai.dialogs.Languages
import com.zalroria.myai.ui.ActivityOptions
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Locale

class MainActivityTest : AppTest() {
    /**
     * Builds a recognizer bundle with the given texts under RESULTS_RECOGNITION, the form that
     * both partial and final results take here.
     */
    private fun heard(vararg texts: String) =
        Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*texts)) }

    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    @Test
    fun startAsksPermissionsHoldsTheScreenAndLoadsTheGemLink() {
        prefs.edit().putString("conf.gemsId", "https://gemini.google.com/gem/mine").commit()
        val activity = main()
        // The test application is the app's App class, so its onCreate has run.
        assertTrue(app is App)
        assertEquals("https://gemini.google.com/gem/mine", shadowOf(activity.bindingLayout.webview).lastLoadedUrl)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        // A wake lock is held while the screen is open.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        val granted = ArrayList<String>()
        // Microphone requests from the page are granted only for the chat site's origin. The other
        // origin's request is never granted.
        for (origin in listOf("https://gemini.google.com/", "https://elsewhere.example/"))
            shadowOf(activity.bindingLayout.webview).webChromeClient!!.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
                override fun grant(resources: Array<String>) { granted.add(origin) }
                override fun deny() {}
            })
        assertEquals(listOf("https://gemini.google.com/"), granted)
    }

    @Test
    fun typedPromptGoesToThePageAndItsAnswerIsPolledUntilItComes() {
        val activity = main()
        activity.bindingLayout.buttonSend.performClick()
        // With an empty field, pressing send evaluates no typing script.
        assertTrue(scripts(activity).none { it.first.contains(".textContent=") })

        activity.bindingLayout.textRealtimeSpeak.setText("Say \"hi\"")
        activity.bindingLayout.buttonSend.performClick()
        // Sending clears the field.
        assertEquals("", activity.bindingLayout.textRealtimeSpeak.text.toString())
        answer(activity, "model-response-text').forEach")
        // The prompt is embedded as a JSON string, so its quotes arrive escaped in the script.
        assertTrue(answer(activity, ".textContent=").contains("textContent=\"Say \\\"hi\\\"\";"))
        answer(activity, "send-button")
        answer(activity, "detectResult")
        answer(activity, "window.message=null;})")
        // A null poll result leaves the timer running. The first non-null answer stops it and sets
        // the timer to null.
        answer(activity, "return window.message", "null")
        assertTrue(activity.timer != null)
        answer(activity, "return window.message", "\"Hi\"")
        assertNull(activity.timer)
    }

    @Test
    fun ttsButtonSwitchesSpokenAnswersInTheChosenLanguage() {
        prefs.edit().putString("conf.lang", "vi-VN").commit()
        val activity = main()
        activity.bindingLayout.buttonTtsSwitch.performClick()
        // The switch is stored under app.tts, and the icon shows the new state.
        assertTrue(prefs.getBoolean("app.tts", false))
        assertEquals(R.drawable.outline_text_to_speech, shadowOf(activity.bindingLayout.buttonTtsSwitch.icon).createdFromResId)

        activity.displayText("Hello")
        reply(activity, "\"Line \\\"one\\\" \\\\ \\u003Cb>\\nLine two\"")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Line \"one\" \\ <b>\nLine two", tts.lastSpokenText)
        // The speech locale is built from the conf.lang value exactly as stored.
        assertEquals(Locale("vi-VN"), tts.currentLanguage)

        activity.bindingLayout.buttonTtsSwitch.performClick()
        assertFalse(prefs.getBoolean("app.tts", true))
        assertEquals(R.drawable.outline_no_sound, shadowOf(activity.bindingLayout.buttonTtsSwitch.icon).createdFromResId)
    }

    @Test
    fun voiceShowsWhatIsHeardAndSendsTheFinalResult() {
        val activity = main()
        activity.bindingLayout.buttonVoice.performClick()
        // Recognition uses en-US when no language is saved.
        assertEquals("en-US", recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        recognizer().triggerOnPartialResults(heard("turn on"))
        // Partial results appear in the text field as they arrive.
        assertEquals("turn on", activity.bindingLayout.textRealtimeSpeak.text.toString())
        recognizer().triggerOnResults(heard("turn on the light"))
        assertTrue(reply(activity, "null").contains("turn on the light"))
        // A final result ends recording and sends the text.
        assertFalse(activity.isRecordingVoice)
    }

    @Test
    fun voiceSendsOnASecondPressOrAfterSilenceAndNothingAfterAnError() {
        val activity = main()
        activity.bindingLayout.buttonVoice.performClick()
        recognizer().triggerOnPartialResults(heard("what time"))
        // A second press sends the last partial result.
        activity.bindingLayout.buttonVoice.performClick()
        assertTrue(reply(activity, "null").contains("what time"))

        activity.bindingLayout.buttonVoice.performClick()
        // Without a second press, the last partial result is sent after silence. reply advances
        // the looper clock until that happens.
        recognizer().triggerOnPartialResults(heard("weather"))
        assertTrue(reply(activity, "null").contains("weather"))

        activity.bindingLayout.buttonVoice.performClick()
        // After a recognizer error nothing new is sent, so the last request stays 'weather'.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        until { !activity.isRecordingVoice }
        assertEquals("weather", activity.myRequestText)
    }

    @Test
    fun languageSheetSavesTheSpeechLanguageAndTheButtonFollows() {
        val activity = main()
        // The button shows the saved language's name, English when none is saved.
        assertEquals("English", activity.bindingLayout.buttonNewchat.text.toString())
        activity.bindingLayout.buttonNewchat.performClick()
        until { activity.supportFragmentManager.findFragmentByTag(Languages::class.qualifiedName) != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag(Languages::class.qualifiedName) as Languages
        // Picking Vietnamese saves vi-VN and relabels the button.
        sheet.binding.buttonLanVi.performClick()
        assertEquals("vi-VN", prefs.getString("conf.lang", ""))
        assertEquals("Tiếng Việt", activity.bindingLayout.buttonNewchat.text.toString())
    }

    @Test
    fun autoStartBeginsVoiceOnceThePageIsReady() {
        prefs.edit().putBoolean("conf.autostart", true).commit()
        val activity = main()
        // With conf.autostart on, recording starts only after the page's ready check answers true.
        assertFalse(activity.isRecordingVoice)
        answer(activity, "!== null", "true")
        until { activity.isRecordingVoice }
        assertEquals("en-US", recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
    }

    @Test
    fun keptSessionIsSavedAndReopenedOnTheNextStart() {
        prefs.edit().putBoolean("conf.keep-session", true).commit()
        val first = main()
        // The session URL is saved once a ready check is answered after the page has moved to it.
        // The wait repeats that answer until the URL is saved.
        first.bindingLayout.webview.loadUrl("https://gemini.google.com/gem/mine/c_123")
        until {
            answer(first, "!== null", "true")
            prefs.getString("conf.last-session", "") != ""
        }
        assertEquals("https://gemini.google.com/gem/mine/c_123", prefs.getString("conf.last-session", ""))
        val second = main()
        // The next start opens the saved session instead of the gem link.
        assertEquals("https://gemini.google.com/gem/mine/c_123", shadowOf(second.bindingLayout.webview).lastLoadedUrl)
    }

    @Test
    fun toolbarOpensSettingsShowsThePageMenuForTenSecondsAndCloses() {
        val activity = main()
        val web = activity.bindingLayout.webview
        activity.bindingLayout.toolbar.menu.performIdentifierAction(R.id.action_showmenu, 0)
        // The page menu is shown with a zero top margin. After ten seconds it is hidden with a
        // margin of minus 120 dp, for example -360 px at density 3.
        assertEquals(0, (web.layoutParams as FrameLayout.LayoutParams).topMargin)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals((-120 * activity.resources.displayMetrics.density).toInt(), (web.layoutParams as FrameLayout.LayoutParams).topMargin)

        activity.bindingLayout.toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActivityOptions::class.java.name, settings.intent.component!!.className)
        ConfigManage(app).ioLists = JSONObject().put("lamp-1", JSONObject().put("name", "lamp").put("token", "t"))
        // A RESULT_OK from settings reloads the IO device names saved in the meantime.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(setOf("lamp"), activity.ioNames)

        (0 until activity.bindingLayout.toolbar.childCount).map { activity.bindingLayout.toolbar.getChildAt(it) }
            .first { it is ImageButton }.performClick()
        // The navigation button, found as the toolbar's ImageButton child, closes the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newerVersionFromTheUpdateSourceShowsASnackbarThatOpensIt() {
        // The update source serves a JSON version and url, and the version is changed between the
        // two starts.
        var newest = "1.1.96"
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") {
            val body = JSONObject().put("version", newest).put("url", "http://localhost/myai.apk").toString().toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.start()
        // The update check reads its source from this property, which is cleared again in finally.
        System.setProperty("hlibs.update.url", "http://localhost:${server.address.port}/")
        try {
            val current = main()
            // Version 1.1.96 gives no snackbar. The sleep and idle let the check finish before
            // that is asserted.
            Thread.sleep(1000)
            idle()
            assertNull(current.findViewById(MaterialR.id.snackbar_text))

            newest = "1.2.0"
            val activity = main()
            until { activity.findViewById<TextView>(MaterialR.id.snackbar_text) != null }
            assertTrue(activity.findViewById<TextView>(MaterialR.id.snackbar_text).text.contains("1.2.0"))
            activity.findViewById<TextView>(MaterialR.id.snackbar_action).performClick()
            // The snackbar action starts an intent carrying, in EXTRA_INTENT, one that views the
            // served url.
            val update = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("http://localhost/myai.apk", update.dataString)
        } finally {
            System.clearProperty("hlibs.update.url")
            server.stop(0)
        }
    }

    @Test
    fun debugToastsShowOnlyWithDebugOn() {
        val shortcut = Intent(app, MainActivity::class.java).setAction("dynamic-shortcuts").putExtra(Intent.EXTRA_TEXT, "hi")
        main(shortcut)
        // Debug toasts are on by default: a shortcut start shows its prompt after 'Begin load>'.
        assertEquals("Begin load> hi", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // Turning app.debug off silences the same toast.
        prefs.edit().putBoolean("app.debug", false).commit()
        main(shortcut)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}

package com.zalroria.myai

import android.content.Intent
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/** The chat page: keeps each script that MainActivity gives its WebView, to be answered in turn. */
@Implements(WebView::class)
class Page : ShadowWebView() {
    val scripts = ArrayList<Pair<String, ValueCallback<String>?>>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script to callback)
    }
}

/** Starts the app's screens as Android does, and plays the chat page in MainActivity's WebView. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Page::class])
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    val controllers = ArrayList<ActivityController<*>>()

    /** MainActivity, open; what it started while opening (the permission request) is passed over. */
    fun main(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).also { controllers.add(it) }.setup().get()
            .also { shadowOf(app).clearNextStartedActivities() }

    @After
    fun close() = controllers.forEach { it.pause().stop().destroy() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper, 50 ms of its clock at a time, until [check] holds. */
    fun until(check: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return
            Thread.sleep(20)
        }
        fail("waited in vain")
    }

    fun scripts(activity: MainActivity) = Shadow.extract<Page>(activity.bindingLayout.webview).scripts

    /**
     * Waits for the page to be given a script that holds [part] and answers it with [reply]; the
     * ready checks met on the way find the page's textbox.
     */
    fun answer(activity: MainActivity, part: String, reply: String = "null"): String {
        val scripts = scripts(activity)
        var found: Pair<String, ValueCallback<String>?>? = null
        until {
            val readyChecks = scripts.filter { it.first.endsWith("!== null") && !it.first.contains(part) }
            scripts.removeAll(readyChecks)
            readyChecks.forEach { it.second?.onReceiveValue("true") }
            found = scripts.firstOrNull { it.first.contains(part) }
            found != null
        }
        scripts.remove(found)
        found!!.second?.onReceiveValue(reply)
        return found!!.first
    }

    /** Plays the page through a prompt sent to it: returns the script that typed it, then answers [answer]. */
    fun reply(activity: MainActivity, answer: String): String {
        answer(activity, "model-response-text').forEach")
        val typed = answer(activity, ".textContent=")
        answer(activity, "send-button")
        answer(activity, "detectResult")
        answer(activity, "window.message=null;})")
        answer(activity, "return window.message", answer)
        return typed
    }
}

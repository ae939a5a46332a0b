/*
 * Checks what MainActivity does with each command the chat page can answer: battery, new session,
 * location, Messenger and IO devices. Each test sends a prompt through answerWith and answers it
 * with the command. It then checks the script sent back to the page, the saved preferences, the
 * started activities or a toast. The IO test runs a loopback HTTP server, and the companion's URL
 * handler reroutes https connections to it.
 */
package com.zalroria.myai

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpServer
import com.zalroria.myai.ui.ActivityMessengerSelector
import com.zalroria.myai.ui.ActivityMessengerSender
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLStreamHandler

class CommandsTest : AppTest() {
    /** Sends a prompt whose answer is [command]. */
    private fun answerWith(command: String): MainActivity {
        // Reuses the MainActivity a test already opened, so later commands reach the same page and
        // script list. If none is open, it opens one.
        val activity = controllers.lastOrNull()?.get() as? MainActivity ?: main()
        activity.displayText("go")
        // The answer arrives as a JSON string literal, as a script result would. Quoting keeps the
        // newlines and quotes in the command intact.
        reply(activity, JSONObject.quote(command))
        return activity
    }

    @Test
    fun batteryLevelGoesBackToThePage() {
        // Fixes the capacity at 42 so the reply can be matched exactly.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42)
        val activity = answerWith("??bat")
        // The result goes back to the page as the next prompt, so the typing script of the
        // following reply carries <<bat:42.
        assertTrue(reply(activity, "null").contains("\"<<bat:42\""))
    }

    @Test
    fun newSessionClearsTheSavedOneReloadsTheGemLinkAndConfirms() {
        prefs.edit().putString("conf.gemsId", "https://gemini.google.com/gem/mine")
            .putString("conf.last-session", "https://gemini.google.com/gem/mine/c_1").commit()
        val activity = answerWith("??new_session")
        // The saved session becomes an empty string rather than being removed. The default given
        // here is null, so a removed key would fail this check.
        assertEquals("", prefs.getString("conf.last-session", null))
        assertTrue(reply(activity, "null").contains("session mới"))
        until { shadowOf(activity.bindingLayout.webview).lastLoadedUrl == "https://gemini.google.com/gem/mine" }
    }

    @Test
    fun locationGoesBackWhenOnAndOtherwiseItsSettingsAreOffered() {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // With location off, the command offers the location settings in a dialog instead of a
        // fix. The dialog's positive button starts ACTION_LOCATION_SOURCE_SETTINGS.
        locations.setLocationEnabled(false)
        val activity = answerWith("??loc")
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        answerWith("??loc")
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 10.5; longitude = 106.25 }
        until {
            // The fix is simulated again on each pass of the wait, so a listener registered after
            // the first pass still receives it.
            locations.simulateLocation(here)
            scripts(activity).any { it.first.contains("forEach") }
        }
        // Coordinates go back with eight decimals: 10.5 and 106.25 become
        // 10.50000000,106.25000000.
        assertTrue(reply(activity, "null").contains("<<loc:10.50000000,106.25000000"))
    }

    @Test
    fun messengerGetsTheTextForTheChosenRecipientOnlyWhenAllowed() {
        // The text after the colon is trimmed before it is passed on: ' see you at 8 ' becomes
        // 'see you at 8'.
        answerWith("??messenger: see you at 8 ")
        val sender = shadowOf(controllers.last().get() as Activity).nextStartedActivity
        assertEquals(ActivityMessengerSender::class.java.name, sender.component!!.className)
        assertEquals("see you at 8", sender.getStringExtra(Intent.EXTRA_TEXT))

        // The same intent, sent while conf.allow-messenger is unset, gives the toast and starts
        // nothing.
        val refused = Robolectric.buildActivity(ActivityMessengerSender::class.java, sender).setup().get()
        assertNull(shadowOf(refused).nextStartedActivity)
        assertEquals("Sending to Messenger is off in Settings", ShadowToast.getTextOfLatestToast())

        // Once sending is allowed and a recipient is stored, the sender opens the link in the
        // Messenger app's package and still finishes.
        prefs.edit().putBoolean("conf.allow-messenger", true).putString("conf.key_user_messenger", "an.friend").commit()
        val sent = Robolectric.buildActivity(ActivityMessengerSender::class.java, sender).setup().get()
        val messenger = shadowOf(sent).nextStartedActivity
        assertEquals("com.facebook.orca", messenger.`package`)
        assertEquals("https://m.me/an.friend?text=see%20you%20at%208", messenger.dataString)
        assertTrue(sent.isFinishing)
    }

    @Test
    fun messengerRecipientIsShownChangedAndNotSavedEmpty() {
        prefs.edit().putString("conf.key_user_messenger", "old.friend").commit()
        val selector = Robolectric.buildActivity(ActivityMessengerSelector::class.java).setup().get()
        val user = selector.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.textUser).editText as EditText
        assertEquals("old.friend", user.text.toString())
        // A single space trims to empty, so the save is refused and the old name stays.
        user.setText(" ")
        selector.findViewById<Button>(R.id.buttonSave).performClick()
        assertEquals("old.friend", prefs.getString("conf.key_user_messenger", ""))
        user.setText("new.friend")
        selector.findViewById<Button>(R.id.buttonSave).performClick()
        assertEquals("new.friend", prefs.getString("conf.key_user_messenger", ""))
    }

    @Test
    fun ioCommandGoesToTheIoCloudAndItsResultToThePageOrSaysNoneIsInstalled() {
        // With no IO devices saved, an IO command only shows the not-installed toast.
        answerWith("cmd=on")
        assertEquals(app.getString(R.string.you_haven_t_installed), ShadowToast.getTextOfLatestToast())

        val asked = ArrayList<String>()
        // Port 0 lets the system pick a free port. The handler records the path and raw query of
        // each request and answers with a JSON result.
        val cloud = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        cloud.createContext("/") {
            asked.add(it.requestURI.rawPath + "?" + it.requestURI.rawQuery)
            val body = JSONObject().put("result", "Lamp is \"on\"").toString().toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        cloud.start()
        // The port goes into a system property, which the companion's stream handler reads on each
        // connection.
        System.setProperty("iot.port", "${cloud.address.port}")
        try {
            // Two devices are saved, so the request shows which one was picked: the lamp's ID goes
            // in the path and its token becomes apiKey.
            ConfigManage(app).ioLists = JSONObject().put("fan-1", JSONObject().put("name", "fan").put("token", "f"))
                .put("lamp-1", JSONObject().put("name", "lamp").put("token", "tk"))
            val activity = main()
            // The command is one line inside a longer answer. The text after cmd= on that line,
            // quotes included, is sent URL-encoded: on "x" becomes on%20%22x%22.
            answerWith("Sure, the lamp.\ncmd=on \"x\"\nDone")
            // Double quotes in the result come back as single quotes, both in the text typed into
            // the page and in the spoken text.
            assertTrue(answer(activity, ".textContent=").contains("\"Lamp is 'on'\""))
            assertEquals(listOf("/api/lamp-1?apiKey=tk&cmd=on%20%22x%22"), asked)
            val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            // The shadow speech engine is reported ready by hand, so the result is spoken.
            tts.onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
            assertEquals("Lamp is 'on'", tts.lastSpokenText)
        } finally {
            cloud.stop(0)
        }
    }

    companion object {
        /**
         * URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
         * second call. Catching it lets the class load when a factory is already set.
         */
        init {
            // The IO cloud's address goes to the loopback server that plays it.
            try {
                // Returning null for other protocols leaves them to the default handlers. Each
                // https URL is reopened as http on localhost at the iot.port property, with its
                // path and query kept.
                URL.setURLStreamHandlerFactory { protocol ->
                    if (protocol != "https") null else object : URLStreamHandler() {
                        override fun openConnection(u: URL) =
                            URL("http", "localhost", Integer.getInteger("iot.port"), u.file).openConnection()
                    }
                }
            } catch (_: Error) {
            }
        }
    }
}

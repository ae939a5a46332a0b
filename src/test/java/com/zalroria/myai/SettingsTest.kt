package com.zalroria.myai

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.zalroria.myai.fragments.FragmentSettings
import com.zalroria.myai.ui.ActivityAlias
import com.zalroria.myai.ui.ActivityMessengerSelector
import com.zalroria.myai.ui.ActivityOptions
import com.zalroria.myai.ui.ActivityShortcuts
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class SettingsTest : AppTest() {
    private lateinit var activity: ActivityOptions
    private lateinit var fragment: FragmentSettings

    private fun settings() {
        activity = Robolectric.buildActivity(ActivityOptions::class.java).also { controllers.add(it) }.setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as FragmentSettings
    }

    private fun click(key: String) = fragment.findPreference<Preference>(key)!!.performClick()

    private val document = Uri.parse("content://documents/myai.json")

    /** Plays the document picker and its provider: [document] is chosen; returns the picker's action. */
    private fun pick(): String {
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(document))
        return picker.intent.action!!
    }

    private fun provide(text: String) =
        shadowOf(app.contentResolver).registerInputStream(document, ByteArrayInputStream(text.toByteArray()))

    private fun confirm() {
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun dialogTitle(): String {
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()
    }

    @Test
    fun everyPreferenceIsShownAndTheAppLanguageSetsTheLocales() {
        prefs.edit().putString(app.getString(R.string.conf_core_lang), "1").commit()
        settings()
        for (key in listOf(app.getString(R.string.conf_set_light_theme), "conf.gemsId", "conf.quickreply", "conf.autostart",
            "app.debug", "conf.shortcuts", "conf.enable.aialias", "conf.keep-session", "conf.allow-messenger", "conf.btn.ioeasy",
            "conf.tts", "conf.search", "conf.webview", "conf.edit.shotcuts", "conf.select_account", "conf.edit.aialias",
            "conf.button.export", "conf.button.import"))
            assertNotNull(key, fragment.findPreference(key))
        val language = fragment.findPreference<ListPreference>(app.getString(R.string.conf_core_lang))!!
        assertEquals("English", language.summary)
        language.callChangeListener("2")
        assertEquals("vi", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals("Tiếng Việt", language.summary)
        language.callChangeListener("0")
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)
        assertEquals("Follow system", language.summary)
    }

    @Test
    fun lightThemeIsForcedFromTheStartAndTheSwitchLetsItFollowTheSystem() {
        prefs.edit().putBoolean(app.getString(R.string.conf_set_light_theme), true).commit()
        (app as App).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        settings()
        fragment.findPreference<SwitchPreference>(app.getString(R.string.conf_set_light_theme))!!.performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun emptiedGemLinkFallsBackToTheDefault() {
        settings()
        fragment.findPreference<EditTextPreference>("conf.gemsId")!!.text = ""
        assertEquals("https://gemini.google.com/gem/1HpkoZM5d01aT2xRAgxCGi_paVpRGO7or?usp=sharing", ConfigManage(app).gemsId)
    }

    @Test
    fun buttonsOpenWhatTheyName() {
        settings()
        val opened = listOf("conf.btn.ioeasy", "conf.edit.aialias", "conf.edit.shotcuts", "conf.select_account").map {
            click(it)
            shadowOf(activity).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(ActivityAlias::class, ActivityAlias::class, ActivityShortcuts::class, ActivityMessengerSelector::class)
            .map { it.java.name }, opened)
        for ((key, pkg) in listOf("conf.tts" to "com.google.android.tts", "conf.search" to "com.google.android.googlequicksearchbox",
            "conf.webview" to "com.google.android.webview")) {
            click(key)
            assertEquals("market://details?id=$pkg", shadowOf(activity).nextStartedActivity.dataString)
        }
    }

    @Test
    fun exportWritesShortcutsAndAliasToTheChosenFile() {
        ConfigManage(app).shortcuts = JSONArray().put(JSONObject().put("name", "Lights").put("prompt", "turn on the lights"))
        ConfigManage(app).alias = JSONArray().put("jarvis")
        settings()
        val file = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(document, file)
        click("conf.button.export")
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick())
        assertEquals(app.getString(R.string.export_success), dialogTitle())
        val saved = JSONObject(file.toString())
        assertEquals(ConfigManage(app).shortcuts.toString(), saved.getString("shortcuts"))
        assertEquals("[\"jarvis\"]", saved.getString("alias"))
    }

    @Test
    fun importReadsAnExportedFileBackAndABadFileSaysSo() {
        settings()
        provide(JSONObject().put("shortcuts", "[{\"name\":\"Lights\",\"prompt\":\"on\"}]").put("alias", "[\"jarvis\"]").toString())
        click("conf.button.import")
        confirm()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick())
        assertEquals(app.getString(R.string.import_success), dialogTitle())
        assertEquals("Lights", ConfigManage(app).shortcuts.getJSONObject(0).getString("name"))
        assertEquals("jarvis", ConfigManage(app).alias.getString(0))

        provide("not json")
        click("conf.button.import")
        confirm()
        pick()
        until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unknown_error_when_importing_data) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}

/*
 * Wraps the app's default SharedPreferences in typed properties, so callers read and write
 * settings by name instead of by raw key. Each getter reads the store again on every access and
 * falls back to a fixed default when a key is absent. Each setter writes its value through an
 * editor with apply(). Lists and maps are stored as JSON text and parsed into new org.json objects
 * on each read, so changes to a returned object are only kept once it is assigned back.
 */
package com.zalroria.myai

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ConfigManage(context: Context) {

    var pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    var language: String
        get() = pref.getString("conf.lang", "en-US") ?: "en-US"
        set(value) {
            val editor = pref.edit()
            // apply() updates the in-memory store at once and writes to disk in the background.
            editor.putString("conf.lang", value).apply()
        }

    val gemsId: String get() = pref.getString("conf.gemsId", DEF_GEMID) ?: DEF_GEMID

    val quickReply: Boolean get() = pref.getBoolean("conf.quickreply", true)

    val autoStart: Boolean get() = pref.getBoolean("conf.autostart", false)

    val appDebug: Boolean get() = pref.getBoolean("app.debug", true)

    var tts: Boolean
        get() = pref.getBoolean("app.tts", false)
        set(value) {
            val editor = pref.edit()
            editor.putBoolean("app.tts", value).apply()
        }

    var shortcuts: JSONArray
        get() = JSONArray(pref.getString("conf.list.shotcuts", "[]") ?: "[]")
        set(value) {
            val editor = pref.edit()
            editor.putString("conf.list.shotcuts", value.toString()).apply()
        }

    /**
     * Parsing throws JSONException if the stored text is not a valid JSON object; the default "{}"
     * gives an empty map.
     */
    var ioLists: JSONObject
        @Throws(JSONException::class)
        get() = JSONObject(pref.getString("conf.io.list", "{}") ?: "{}")
        set(value) {
            val editor = pref.edit()
            editor.putString("conf.io.list", value.toString()).apply()
        }

    fun getIoName(): Set<String> {
        val ios = ioLists
        val names: MutableSet<String> = mutableSetOf()
        // Every entry must be an object with a string "name", or JSONException is thrown.
        // Duplicate names merge into one set element, so two entries both named "tv" give a set of
        // size one.
        for (it in ios.keys()) {
            val name = ios.getJSONObject(it).getString("name")
            names.add(name)
        }

        return names
    }

    fun isEnableShortcuts(): Boolean {
        return pref.getBoolean(key_enable_shortcut, false)
    }

    fun isAllowSendMess(): Boolean {
        return pref.getBoolean(key_is_allow_send_mess, false)
    }

    var userMessenger: String
        get() = pref.getString(key_user_messenger, "") ?: ""
        set(value) {
            val editor = pref.edit()
            editor.putString(key_user_messenger, value).apply()
        }

    var alias: JSONArray
        @Throws(JSONException::class)
        get() = JSONArray(pref.getString(key_list_alias, "[]") ?: "[]")
        set(value) {
            val editor = pref.edit()
            editor.putString(key_list_alias, value.toString()).apply()
        }

    val isEnableAlias: Boolean
        get() = pref.getBoolean(key_enable_alias, false)

    fun isKeepSession(): Boolean {
        return pref.getBoolean(key_keep_session, false)
    }

    var preSession: String
        set(sessionName) {
            val editor = pref.edit()
            editor.putString(key_last_session, sessionName).apply()
        }
        get() {
            return pref.getString(key_last_session, "") ?: ""
        }

    companion object {
        const val DEF_GEMID = "https://gemini.google.com/gem/YOUR_GEM_ID?usp=sharing"
        val key_enable_shortcut: String = "conf.shortcuts"
        val key_enable_alias: String = "conf.enable.aialias"
        val key_list_alias: String = "conf.list.alias"
        val key_keep_session: String = "conf.keep-session"
        val key_last_session: String = "conf.last-session"
        val key_is_allow_send_mess: String = "conf.allow-messenger"
        val key_user_messenger: String = "conf.key_user_messenger"
    }
}

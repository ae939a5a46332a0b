/*
 * Builds the app's settings screen from a preference XML resource and wires its entries to
 * actions: language and theme changes take effect at once, buttons open other screens or store
 * pages, and two buttons export or import the alias and shortcut lists as a JSON file. Export and
 * import each store a handler in a field, then launch a system document picker. The matching
 * result launcher passes the chosen URI string to that handler, which does the file work on a new
 * thread. The export file is one JSON object whose "alias" and "shortcuts" values are the arrays
 * serialized as strings, which is the shape import parses back. Changes to the gem id preference
 * are watched so that an emptied value gets a default.
 */
package com.zalroria.myai.fragments

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference

import com.zalroria.myai.App
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.R
import com.zalroria.myai.ui.ActivityAlias
import com.zalroria.myai.ui.ActivityMessengerSelector
import com.zalroria.myai.ui.ActivityShortcuts

import huynguyen.hlibs.android.activity.HPreferenceFragment
import huynguyen.hlibs.android.dialog.InputDialog
import huynguyen.hlibs.android.helper.Assets
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.systems.Systems
import huynguyen.hlibs.java.A

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONObject

class FragmentSettings: HPreferenceFragment() {

    /**
     * Created in onCreatePreferences, before any button can start an export or import; the worker
     * threads read and write the alias and shortcut arrays through it.
     */
    lateinit var configManage: ConfigManage
    /**
     * Assigned by importData just before the picker opens; openFileLauncher calls it only if it
     * has been initialized, so a result with no pending import is ignored.
     */
    lateinit var openFileCallBack: A<String>
    /**
     * Assigned by exportData before the create-document picker opens, and called by
     * saveFileLauncher with the chosen URI string.
     */
    lateinit var saveFileCallBack: A<String>

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        configManage = ConfigManage(requireContext())
        this.addPreferencesFromResource(R.xml.settings)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Stored values are "1" for English and "2" for Vietnamese; the "0" default and any other
        // value mean the system language is followed.
        val systemLang = sharedPreferences.getString(getString(R.string.conf_core_lang), "0") ?: "0"

        val langConf = findPreference<ListPreference>(getString(R.string.conf_core_lang))!!
        langConf.summary = when(systemLang) {
            "1" -> getString(R.string.core_english)
            "2" -> getString(R.string.core_vietnamese)
            else -> getString(R.string.core_follow_system)
        }
        // Returning true lets the new value be saved. The locale is applied right away: for
        // example, choosing "2" sets the app locales to "vi", while any other value clears them so
        // the system locale is used.
        langConf.setOnPreferenceChangeListener { preference, newSystemLang ->
            langConf.summary = when(newSystemLang) {
                "1" -> {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en-GB"))
                    getString(R.string.core_english)
                }
                "2" -> {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("vi"))
                    getString(R.string.core_vietnamese)
                }
                else -> {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
                    getString(R.string.core_follow_system)
                }
            }
            true
        }

        // newValue is cast to Boolean because a switch preference reports its checked state.
        findPreference<SwitchPreference>(getString(R.string.conf_set_light_theme))?.setOnPreferenceChangeListener { _, newValue ->
            App.setForceLight(requireContext(), newValue as Boolean)
            true
        }

        // Opens the alias editor through openActivity with an empty result handler, while
        // conf.edit.aialias below opens the same screen with startActivity.
        setButton("conf.btn.ioeasy") {
            openActivity(Intent(requireContext(), ActivityAlias::class.java)) {}
        }

        // This button and the next two open the store listing for a package, given by its package
        // id.
        setButton("conf.tts") {
            Systems.openPlayMarket(requireContext(), "com.google.android.tts")
        }

        setButton("conf.search") {
            Systems.openPlayMarket(requireContext(), "com.google.android.googlequicksearchbox")
        }

        setButton("conf.webview") {
            Systems.openPlayMarket(requireContext(), "com.google.android.webview")
        }

        setButton("conf.edit.shotcuts") {
            if (context != null) {
                startActivity(Intent(requireContext(), ActivityShortcuts::class.java))
            }
        }

        setButton("conf.select_account") {
            if (context != null) {
                startActivity(Intent(requireContext(), ActivityMessengerSelector::class.java))
            }
        }

        setButton("conf.edit.aialias") {
            if (context != null) {
                startActivity(Intent(requireContext(), ActivityAlias::class.java))
            }
        }

        setButton("conf.button.export") {
            if (context != null) {
                exportData()
            }
        }

        setButton("conf.button.import") {
            if (context != null) {
                // Import replaces the stored lists, so the picker opens only after the user
                // confirms this warning.
                InputDialog.Confirm(requireContext(), getString(R.string.entering_data_will_delete)) {
                    importData()
                }
            }
        }
    }

    private fun importData() {
        openFileCallBack = A { fileUri ->
            Thread {
                // fileUri is the string built by openFileLauncher. If the resolver returns null,
                // nothing further happens and no message is shown.
                val inputStream = requireContext().contentResolver.openInputStream(Uri.parse(fileUri!!))
                if (inputStream != null) {
                    val fileString = Assets.readInputStream(inputStream)
                    inputStream.close()
                    try {
                        // Any parse error lands in the catch block and shows a toast. Because
                        // alias is assigned before shortcuts, a bad shortcuts value is reached
                        // only after alias has already been replaced.
                        val jsonObject = JSONObject(fileString)
                        val alias = jsonObject.optString("alias") ?: "[]"
                        val shortcuts = jsonObject.optString("shortcuts") ?: "[]"
                        configManage.alias = JSONArray(alias)
                        configManage.shortcuts = JSONArray(shortcuts)
                        Ui.r {
                            InputDialog.Show(requireContext(), getString(R.string.import_success), getString(R.string.file_import_success))
                        }
                    } catch (ex: Exception) {
                        Ui.showUiToast(requireContext(), getString(R.string.unknown_error_when_importing_data))
                    }
                }
            }.start()
        }
        openFileLauncher.launch(Intent()
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
            .setAction(Intent.ACTION_OPEN_DOCUMENT))
    }

    private fun exportData() {
        saveFileCallBack = A { fileUri ->
            Thread {
                val dataObjects = JSONObject()
                // Each array is stored as its string form rather than as a nested array, and
                // import reads it back with optString and parses it again.
                dataObjects.put("shortcuts", configManage.shortcuts.toString())
                dataObjects.put("alias", configManage.alias.toString())

                val outPutStream = requireContext().contentResolver.openOutputStream(Uri.parse(fileUri))
                outPutStream?.write(dataObjects.toString().toByteArray(Charsets.UTF_8))
                outPutStream?.close()
                // Success is shown only when the file could be opened and written.
                if (outPutStream != null) Ui.r {
                    InputDialog.Show(requireContext(), getString(R.string.export_success), getString(
                        R.string.alias_and_shortcuts_export_success))
                }
            }.start()
        }
        // The suggested file name puts the value of Systems.getIntTimeSpan() between "MyAI" and
        // ".json".
        saveFileLauncher.launch(Intent()
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("text/json")
            .putExtra(Intent.EXTRA_TITLE, "MyAI${Systems.getIntTimeSpan()}.json")
            .setAction(Intent.ACTION_CREATE_DOCUMENT))

    }

    /**
     * Registered as a property initializer, so it exists before the fragment is created. The
     * result URI is turned into a string by interpolation before it is passed on.
     */
    val saveFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK && it.data != null && ::saveFileCallBack.isInitialized) {
            saveFileCallBack.a("${it.data?.data}")
        }
    }

    val openFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK && it.data != null && ::openFileCallBack.isInitialized) {
            openFileCallBack.a("${it.data?.data}")
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only the gem id key is handled. If this listener runs again for the default written
        // below, the value is no longer empty and nothing more is written.
        if (key == "conf.gemsId") {
            // An emptied gem link falls back to the default one
            val currentGemId = sharedPreferences?.getString("conf.gemsId", "") ?: ""
            if (currentGemId == "") {
                sharedPreferences?.edit()?.putString("conf.gemsId", "https://gemini.google.com/gem/1HpkoZM5d01aT2xRAgxCGi_paVpRGO7or?usp=sharing")?.apply()
            }
        }
    }

}

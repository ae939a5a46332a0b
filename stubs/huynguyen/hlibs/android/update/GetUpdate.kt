// Stand-in for the maker's library huynguyen.hlibs and its update server (neither can be had):
// GetUpdate asks the address in the system property hlibs.update.url (on this machine), which
// answers {"version": "1.2.3", "url": "<where the update is>"}. No address set, no check.
package huynguyen.hlibs.android.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import huynguyen.hlibs.android.Web
import huynguyen.hlibs.android.helper.Ui
import org.json.JSONObject

class GetUpdate private constructor() {
    private var version = ""
    private var url = ""

    fun getUpdateVersion() = version

    /** [callback] gets, on the main thread, whether the source has a newer version, or an error. */
    fun updateCheck(activity: Activity, callback: (Boolean?, String?) -> Unit) {
        val source = System.getProperty("hlibs.update.url")
            ?: return Ui.r { callback(false, "no update source") }
        Web().GET(source) { body ->
            val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
            try {
                val answer = JSONObject(body)
                version = answer.getString("version")
                url = answer.optString("url")
                Ui.r { callback(isNewer(version, installed), null) }
            } catch (e: Exception) {
                Ui.r { callback(false, "no answer from $source") }
            }
        }
    }

    private fun isNewer(version: String, installed: String): Boolean {
        val a = version.split('.').map { it.toIntOrNull() ?: 0 }
        val b = installed.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val difference = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (difference != 0) return difference > 0
        }
        return false
    }

    /** Opens the update of [appName] [version]. */
    fun show(activity: Activity, appName: String, version: String) {
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), "$appName $version"))
    }

    companion object {
        @JvmStatic
        fun Build() = GetUpdate()
    }
}

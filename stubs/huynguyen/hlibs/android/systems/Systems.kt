// Stand-in for the maker's library huynguyen.hlibs (no registry serves it): Systems, the members
// this app calls, written from their callers.
package huynguyen.hlibs.android.systems

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object Systems {
    @JvmStatic
    fun isAppInstalled(pkg: String, context: Context): Boolean = try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Opens the store page of [pkg]. */
    @JvmStatic
    fun openPlayMarket(context: Context, pkg: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Seconds since 1970. */
    @JvmStatic
    fun getIntTimeSpan(): Int = (System.currentTimeMillis() / 1000).toInt()
}

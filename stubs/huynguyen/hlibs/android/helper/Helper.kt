// Stand-in for the maker's library huynguyen.hlibs (no registry serves it): Ui and Assets, the
// members this app calls, written from their callers.
package huynguyen.hlibs.android.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.InputStream

object Ui {
    /** Runs [r] on the main thread, from any thread. */
    @JvmStatic
    fun r(r: Runnable) {
        Handler(Looper.getMainLooper()).post(r)
    }

    @JvmStatic
    fun Toast(context: Context, msg: String) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_LONG).show()
    }

    /** [Toast] from any thread. */
    @JvmStatic
    fun showUiToast(context: Context, msg: String) = r { Toast(context, msg) }
}

object Assets {
    @JvmStatic
    fun readInputStream(input: InputStream): String = input.readBytes().toString(Charsets.UTF_8)
}

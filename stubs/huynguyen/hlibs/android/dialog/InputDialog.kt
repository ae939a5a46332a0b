// Stand-in for the maker's library huynguyen.hlibs (no registry serves it): InputDialog, the
// members this app calls, written from their callers.
package huynguyen.hlibs.android.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog

/** A dialog around the inflated layout [view]. */
class InputDialog(private val context: Context, layoutId: Int) {
    val view: View = LayoutInflater.from(context).inflate(layoutId, null)

    fun Show(): AlertDialog = AlertDialog.Builder(context).setView(view).show()

    companion object {
        @JvmStatic
        fun Build(context: Context, layoutId: Int) = InputDialog(context, layoutId)

        /** Asks OK or Cancel; [ok] runs on OK. */
        @JvmStatic
        fun Confirm(context: Context, title: String, message: String, ok: Runnable) {
            AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ -> ok.run() }.show()
        }

        @JvmStatic
        fun Confirm(context: Context, message: String, ok: Runnable) = Confirm(context, "", message, ok)

        @JvmStatic
        fun Show(context: Context, title: String, message: String) {
            AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show()
        }
    }
}

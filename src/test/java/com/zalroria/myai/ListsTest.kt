/*
 * Drives the IO device and shortcut list screens, the shortcuts sheet in MainActivity and launcher
 * shortcuts. add clicks the add button, fills whichever of four known fields the dialog has, in
 * order, and saves. rows lays the list out until each adapter item has a child and reads the two
 * texts of each. deleteFirstRow long-presses the first row so its position is recorded, then
 * delivers the delete item directly.
 */
package com.zalroria.myai

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.zalroria.myai.dialogs.Shotcuts
import com.zalroria.myai.ui.ActivityAlias
import com.zalroria.myai.ui.ActivityShortcuts
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ListsTest : AppTest() {
    /**
     * Records the controller so AppTest's close tears the screen down after the test.
     */
    private fun <T : Activity> open(screen: Class<T>) = Robolectric.buildActivity(screen).also { controllers.add(it) }.setup().get()

    /** Fills the add dialog's fields in order with [texts] and saves. */
    private fun add(activity: Activity, vararg texts: String) {
        activity.findViewById<View>(R.id.buttonAdd).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // mapNotNull skips fields the dialog lacks, so the texts line up with ID, name and token
        // on the IO dialog and with name and prompt on the shortcut dialog. zip stops at the
        // shorter list.
        listOf(R.id.textId, R.id.textName, R.id.textToken, R.id.textPrompt).mapNotNull { dialog.findViewById<TextInputLayout>(it) }
            .zip(texts) { field, text -> field.editText!!.setText(text) }
        dialog.findViewById<Button>(R.id.buttonSave).performClick()
    }

    /** The rows the list shows, each as its two texts. */
    private fun rows(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // RecyclerView creates children only during layout, so the list is measured and laid out
        // at 480 by 800 until its child count matches the adapter.
        until { list.measure(0, 0); list.layout(0, 0, 480, 800); list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.textView).text.toString() + "/" + it.findViewById<TextView>(R.id.textView1).text }
    }

    private fun deleteFirstRow(activity: Activity) {
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performLongClick()
        // The menu item is delivered without opening a real context menu. The long press just
        // before it set the position the delete acts on.
        activity.onContextItemSelected(RoboMenuItem(R.id.context_delete))
    }

    @Test
    fun ioDevicesAreListedAddedOnceByIdAndNameAndDeleted() {
        val activity = open(ActivityAlias::class.java)
        add(activity, "lamp-1", "lamp", "tk")
        // A saved device closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("tk", ConfigManage(app).ioLists.getJSONObject("lamp-1").getString("token"))
        assertEquals(listOf("lamp/lamp-1"), rows(activity))
        // The ID and the name must each be unused. A repeated ID or a repeated name keeps the
        // dialog open and shows a toast.
        add(activity, "lamp-1", "other", "tk")
        assertEquals("IO lamp-1 exist!", ShadowToast.getTextOfLatestToast())
        add(activity, "lamp-2", "lamp", "tk")
        assertEquals("Name lamp exist!", ShadowToast.getTextOfLatestToast())
        // The cancel button dismisses the dialog that the refused adds left open.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonCancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        deleteFirstRow(activity)
        assertEquals(0, ConfigManage(app).ioLists.length())
    }

    @Test
    fun shortcutsAreListedAddedDeletedAndPublishedToTheLauncher() {
        val activity = open(ActivityShortcuts::class.java)
        add(activity, "Lights", "turn on the lights")
        // An empty prompt is refused, so only Lights is saved and published.
        add(activity, "Empty", "")
        assertEquals("Lights", ConfigManage(app).shortcuts.getJSONObject(0).getString("name"))
        assertEquals(listOf("Lights/turn on the lights"), rows(activity))
        // single() also shows that the refused entry published nothing.
        val launcher = ShortcutManagerCompat.getDynamicShortcuts(app).single()
        assertEquals("Lights", launcher.shortLabel)
        assertEquals("dynamic-shortcuts", launcher.intent.action)
        assertEquals(MainActivity::class.java.name, launcher.intent.component!!.className)
        assertEquals("turn on the lights", launcher.intent.getStringExtra(Intent.EXTRA_TEXT))
        deleteFirstRow(activity)
        assertEquals(0, ConfigManage(app).shortcuts.length())
        // Deleting republishes from the now empty array, which clears the launcher set.
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(app).isEmpty())
    }

    @Test
    fun shortcutsSheetSendsTheTappedPromptOnceTurnedOnInSettings() {
        ConfigManage(app).shortcuts = JSONArray().put(JSONObject().put("name", "Lights").put("prompt", "turn on the lights"))
        val activity = main()
        // The shortcuts button stays hidden until conf.shortcuts is on. The test reads the
        // setting's effect only after a pause and resume.
        assertEquals(View.GONE, activity.bindingLayout.buttonShortcuts.visibility)
        prefs.edit().putBoolean("conf.shortcuts", true).commit()
        controllers.last().pause().resume()
        assertEquals(View.VISIBLE, activity.bindingLayout.buttonShortcuts.visibility)
        activity.bindingLayout.buttonShortcuts.performClick()
        // The sheet is found by its tag, the class's qualified name. The wait lets the fragment
        // transaction finish and create the view.
        until { activity.supportFragmentManager.findFragmentByTag(Shotcuts::class.qualifiedName)?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag(Shotcuts::class.qualifiedName) as Shotcuts
        val list = sheet.view as RecyclerView
        until { list.measure(0, 0); list.layout(0, 0, 480, 800); list.childCount == 1 }
        list.getChildAt(0).performClick()
        // The tapped prompt goes to the page like a typed one.
        assertTrue(reply(activity, "null").contains("turn on the lights"))
    }

    @Test
    fun launcherShortcutIsSentOnceThePageIsReadyThenTheScreenCloses() {
        val shortcut = Intent(app, MainActivity::class.java).setAction("dynamic-shortcuts").putExtra(Intent.EXTRA_TEXT, "lights on")
        val activity = main(shortcut)
        // Moves the clock on by sixty-one seconds before the page is answered. The prompt is still
        // sent once the page answers, and then the screen finishes and its wake lock is no longer
        // held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(reply(activity, "\"Done\"").contains("lights on"))
        assertTrue(activity.isFinishing)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)

        val loaded = main()
        // A second screen, with its page already loaded, receives the shortcut through newIntent
        // rather than at start and sends it the same way.
        shadowOf(loaded.bindingLayout.webview).performSuccessfulPageLoadClientCallbacks()
        controllers.last().newIntent(shortcut)
        assertTrue(reply(loaded, "\"Done\"").contains("lights on"))
        assertTrue(loaded.isFinishing)
    }
}

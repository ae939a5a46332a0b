/*
 * Keeps the list and the launcher's dynamic shortcuts in step with the JSON array in ConfigManage.
 * Adding appends to the array, and deleting removes the entry at the long-pressed row. Both then
 * call updateShortcuts, which rebuilds the list and republishes the launcher set from the array.
 */
package com.zalroria.myai.ui

import android.content.Intent
import android.os.Bundle
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.google.android.material.textfield.TextInputLayout
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.MainActivity
import com.zalroria.myai.R
import com.zalroria.myai.databinding.ActivityAliasBinding
import huynguyen.hlibs.android.activity.HActivity
import huynguyen.hlibs.android.dialog.InputDialog
import huynguyen.hlibs.android.list.LazyCardViewAdapter
import org.json.JSONObject

/**
 * Lists, adds and deletes the shortcuts (a name and a prompt each) and publishes them as launcher
 * shortcuts that send their prompt through MainActivity.
 */
class ActivityShortcuts : HActivity() {
    private lateinit var bindingLayout: ActivityAliasBinding
    lateinit var configManage: ConfigManage
    /**
     * Row position of the last long press, or -1 before any. The delete item does nothing while it
     * is negative.
     */
    var mSelectedPosition = -1
    /**
     * Each bound row registers the activity as its context-menu listener, so onCreateContextMenu
     * supplies the menu for that row.
     */
    val shotcutsAdaptor = LazyCardViewAdapter<JSONObject>(R.layout.item_shotcuts) { itemView, pos, data ->
        itemView.findViewById<TextView>(R.id.textView).text = data.getString("name")
        itemView.findViewById<TextView>(R.id.textView1).text = data.getString("prompt")
        itemView.setOnCreateContextMenuListener(this)
        itemView.setOnLongClickListener {
            // Not consumed, so the context menu opens for this row.
            mSelectedPosition = pos
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configManage = ConfigManage(this)
        bindingLayout = ActivityAliasBinding.inflate(layoutInflater)
        setContentView(bindingLayout.root)
        bindingLayout.toolbar.setTitle(R.string.title_shortcuts)
        bindingLayout.toolbar.setNavigationOnClickListener { finish() }
        bindingLayout.buttonAdd.setOnClickListener { showAddDialog() }
        bindingLayout.recyclerView.adapter = shotcutsAdaptor
        updateShortcuts()
    }

    private fun showAddDialog() {
        val dialog = InputDialog.Build(this, R.layout.dialog_add_shotcut)
        val shown = dialog.Show()
        dialog.view.findViewById<Button>(R.id.buttonCancel).setOnClickListener { shown.dismiss() }
        dialog.view.findViewById<Button>(R.id.buttonSave).setOnClickListener {
            val name = dialog.view.findViewById<TextInputLayout>(R.id.textName).editText!!.text.toString()
            val prompt = dialog.view.findViewById<TextInputLayout>(R.id.textPrompt).editText!!.text.toString()
            // A launcher shortcut needs a label, and one without a prompt would send nothing.
            if (name == "" || prompt == "") return@setOnClickListener
            // Reads the array, appends the new entry and writes the array back, so a new shortcut
            // lands last with the highest index.
            configManage.shortcuts = configManage.shortcuts.put(JSONObject().put("name", name).put("prompt", prompt))
            shown.dismiss()
            updateShortcuts()
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        menuInflater.inflate(R.menu.context_alias, menu)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.context_delete && mSelectedPosition >= 0) {
            val shortcuts = configManage.shortcuts
            // Removal by index. Row positions match array indexes because updateShortcuts adds the
            // rows in array order.
            shortcuts.remove(mSelectedPosition)
            configManage.shortcuts = shortcuts
            updateShortcuts()
        }
        // Returns true for any item, so the selection counts as handled here.
        return true
    }

    /** Lists the saved shortcuts and publishes them to the launcher. */
    private fun updateShortcuts() {
        shotcutsAdaptor.mDataset.clear()
        val launcherShortcuts = ArrayList<ShortcutInfoCompat>()
        val shortcuts = configManage.shortcuts
        for (i in 0 until shortcuts.length()) {
            val item = shortcuts.getJSONObject(i)
            shotcutsAdaptor.mDataset.add(item)
            // IDs follow the array index, so after a delete the entries that moved up take the IDs
            // of their new positions. setDynamicShortcuts replaces the whole set, so no old ID is
            // left behind. The intent opens MainActivity with action dynamic-shortcuts and the
            // prompt in EXTRA_TEXT.
            launcherShortcuts.add(ShortcutInfoCompat.Builder(this, "shortcut$i")
                .setShortLabel(item.getString("name"))
                .setIntent(Intent(this, MainActivity::class.java).setAction("dynamic-shortcuts")
                    .putExtra(Intent.EXTRA_TEXT, item.getString("prompt")))
                .build())
        }
        shotcutsAdaptor.notifyDataSetChanged()
        // The launcher accepts a limited count per activity, so the list is cut to that count.
        // With a limit of 4 and six entries, only shortcut0 to shortcut3 are published, while the
        // screen still lists all six.
        ShortcutManagerCompat.setDynamicShortcuts(this,
            launcherShortcuts.take(ShortcutManagerCompat.getMaxShortcutCountPerActivity(this)))
    }
}

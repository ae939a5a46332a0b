/*
 * Shows the saved shortcuts as a bottom sheet list, one card per entry with its name and its
 * prompt. The entries are read from ConfigManage once, when the view is built, so the sheet shows
 * the array as it was at that moment. Tapping a card dismisses the sheet before passing that
 * entry's prompt on.
 */
package com.zalroria.myai.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.R
import huynguyen.hlibs.android.list.LazyCardViewAdapter
import huynguyen.hlibs.java.A
import org.json.JSONObject

/** Lists the saved shortcuts; a tapped one closes the sheet and hands its prompt to [callback]. */
class Shotcuts(val callback: A<String>) : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Each entry is a JSONObject with name and prompt strings. getString throws if either key
        // is missing.
        val adapter = LazyCardViewAdapter<JSONObject>(R.layout.item_shotcuts) { itemView, _, data ->
            itemView.findViewById<TextView>(R.id.textView).text = data.getString("name")
            itemView.findViewById<TextView>(R.id.textView1).text = data.getString("prompt")
            itemView.setOnClickListener {
                dismiss()
                callback.a(data.getString("prompt"))
            }
        }
        val shortcuts = ConfigManage(requireContext()).shortcuts
        for (i in 0 until shortcuts.length()) adapter.mDataset.add(shortcuts.getJSONObject(i))
        // Keeps the callback across configuration changes, as Languages does.
        retainInstance = true
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        return list
    }
}

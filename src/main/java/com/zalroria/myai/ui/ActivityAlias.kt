/*
 * Lists, adds and deletes IO entries held in ConfigManage.ioLists, a JSON object whose keys are IO
 * ids and whose values hold a name and a token. onCreate sets up the adapter, header, add button
 * and recycler view, then fills the list with updateRecycleView. That method rebuilds the adapter
 * data from the stored object and copies each key into the row as "Id". The add dialog and the
 * context-menu delete each read ioLists, change it, assign it back and refresh the list. A long
 * press stores the pressed row before the context menu appears, and delete relies on that stored
 * row.
 */
package com.zalroria.myai.ui

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputLayout
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.R
import com.zalroria.myai.databinding.ActivityAliasBinding
import huynguyen.hlibs.android.activity.HActivity
import huynguyen.hlibs.android.dialog.InputDialog
import huynguyen.hlibs.android.list.LazyCardViewAdapter
import org.json.JSONObject

class ActivityAlias : HActivity() {
    private lateinit var bindingLayout: ActivityAliasBinding
    lateinit var ioAdaptor: LazyCardViewAdapter<JSONObject>
    lateinit var configManage: ConfigManage
    /**
     * Holds the row from the last long press and stays null until one happens. Delete reads it, so
     * it can still point at an earlier row.
     */
    var mSelectedItemData : JSONObject?=null
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configManage = ConfigManage(this)
        bindingLayout = ActivityAliasBinding.inflate(layoutInflater)
        ioAdaptor =
            LazyCardViewAdapter<JSONObject>(R.layout.item_shotcuts) { itemView: View, pos: Int, data: JSONObject ->
                val nameView: TextView = itemView.findViewById(R.id.textView)
                val idView: TextView = itemView.findViewById(R.id.textView1)
                nameView.text = data.getString("name")
                idView.text = data.getString("Id")
                // The tag keeps the row as JSON text, including the "Id" added by
                // updateRecycleView, so the long-press listener can parse its own copy.
                itemView.tag = data.toString()
                itemView.setOnCreateContextMenuListener(this)
                itemView.setOnLongClickListener {
                    mSelectedItemData = JSONObject(it.tag.toString())
                    // Returning false lets the long press go on to open the context menu
                    // registered just above.
                    false
                }
            }
        setContentView(bindingLayout.root)
        bindingLayout.toolbar.setNavigationOnClickListener { finish() }
        bindingLayout.appbar.setExpanded(false, true)
        val layoutParams = bindingLayout.collapsingLayout.layoutParams
        // Taller collapsing header on One UI
        if (isEnableOneUI()) {
            // Converts dp to pixels. For example, 260 at density 2.0 gives 520 px.
            layoutParams.height = (260 * Resources.getSystem().displayMetrics.density).toInt()
        } else {
            layoutParams.height = (52 * Resources.getSystem().displayMetrics.density).toInt()
        }
        bindingLayout.collapsingLayout.layoutParams = layoutParams
        bindingLayout.buttonAdd.setOnClickListener {
            showAddIOEasyDialog()
        }
        bindingLayout.toolbar.setOnMenuItemClickListener { true }
        bindingLayout.recyclerView.adapter = ioAdaptor
        updateRecycleView()
    }

    @SuppressLint("InflateParams")
    private fun showAddIOEasyDialog() {
        val myAIInputDialog = InputDialog.Build(this, R.layout.dialog_add_io_easy)
        val shownDialog = myAIInputDialog.Show()
        myAIInputDialog.view?.findViewById<Button>(R.id.buttonCancel)?.setOnClickListener {
            shownDialog.dismiss()
        }
        myAIInputDialog.view?.findViewById<Button>(R.id.buttonSave)?.setOnClickListener {
            val _id = myAIInputDialog.view?.findViewById<TextInputLayout>(R.id.textId)
            val _name = myAIInputDialog.view?.findViewById<TextInputLayout>(R.id.textName)
            val _token = myAIInputDialog.view?.findViewById<TextInputLayout>(R.id.textToken)
            val nIoList = configManage.ioLists
            val nIoName = configManage.getIoName()
            // The id is checked first as a key, then the name. An empty field becomes "", which is
            // checked and stored like any other value.
            if (nIoList.has((_id?.editText?.text ?: "").toString())){
                Toast.makeText(this, "IO ${_id?.editText?.text} exist!", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (nIoName.contains((_name?.editText?.text ?: "").toString())){
                Toast.makeText(this, "Name ${_name?.editText?.text} exist!", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val ioItem = JSONObject()
            ioItem.put("name", (_name?.editText?.text ?: "").toString())
            ioItem.put("token", (_token?.editText?.text ?: "").toString())
            // The entry is stored under the id as key, so the id is not kept inside the entry.
            // updateRecycleView adds it back as "Id".
            nIoList.put((_id?.editText?.text ?: "").toString(), ioItem)
            // Assigns the edited object back through the ioLists property rather than only
            // changing the local copy.
            configManage.ioLists = nIoList
            shownDialog.dismiss()
            updateRecycleView()
        }
    }
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        menuInflater.inflate(R.menu.context_alias, menu)
    }
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.context_delete){
            if (mSelectedItemData != null){
                val nIoList = configManage.ioLists
                // Deletes by the "Id" key that updateRecycleView added to the row, not by the
                // name. remove ignores a key that is not present.
                nIoList.remove(mSelectedItemData?.getString("Id"))
                configManage.ioLists = nIoList
                updateRecycleView()
            }
        }
        return true
    }
    fun updateRecycleView(){
        // Clears the list first so the rows are not added again on every refresh after an add or
        // delete.
        ioAdaptor.mDataset.clear()
        val readConfig = configManage.ioLists
        val readIt = readConfig.keys()
        while (readIt.hasNext()) {
            val itemKey = readIt.next()
            val itemData = readConfig.getJSONObject(itemKey)
            // Copies the key into its entry so the row binder can show it and delete can find it.
            itemData.put("Id", itemKey)
            ioAdaptor.mDataset.add(itemData)
        }
        // The whole list is replaced, so the adapter redraws every row.
        ioAdaptor.notifyDataSetChanged()
    }
}

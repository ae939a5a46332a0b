/*
 * The text field starts with the saved user name. Save trims the input and refuses an empty result
 * with a toast. Otherwise it stores the name in ConfigManage and closes the screen.
 */
package com.zalroria.myai.ui

import android.os.Bundle
import android.widget.Button
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputLayout
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.R
import huynguyen.hlibs.android.activity.HActivity
import huynguyen.hlibs.android.helper.Ui

/** Shows and changes the Messenger recipient that ActivityMessengerSender sends to. */
class ActivityMessengerSelector : HActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messenger_selector)
        val configManage = ConfigManage(this)
        val user = findViewById<TextInputLayout>(R.id.textUser).editText!!
        user.setText(configManage.userMessenger)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Button>(R.id.buttonSave).setOnClickListener {
            // Trimmed first, so input of only spaces counts as empty and the saved name stays as
            // it was. CommandsTest checks this with a single space.
            val name = user.text.toString().trim()
            if (name == "") {
                Ui.Toast(this, "Enter the recipient's Messenger user name")
                return@setOnClickListener
            }
            configManage.userMessenger = name
            finish()
        }
    }
}

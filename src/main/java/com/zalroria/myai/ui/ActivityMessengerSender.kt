/*
 * Has no layout. It checks the setting and the recipient, opens an m.me link carrying the text,
 * and then finishes, so the screen only flashes. Each refusal, and a missing app, is reported with
 * a toast.
 */
package com.zalroria.myai.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.zalroria.myai.ConfigManage
import huynguyen.hlibs.android.activity.HActivity
import huynguyen.hlibs.android.helper.Ui

/**
 * Hands the EXTRA_TEXT of a ??messenger: command to the Messenger app, addressed to the chosen
 * recipient, when Settings allow it; then closes.
 */
class ActivityMessengerSender : HActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configManage = ConfigManage(this)
        val user = configManage.userMessenger
        // A missing extra becomes an empty text, so the link is still built, with an empty text
        // parameter.
        val text = intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
        if (!configManage.isAllowSendMess())
            Ui.Toast(this, "Sending to Messenger is off in Settings")
        else if (user == "")
            Ui.Toast(this, "No Messenger recipient is chosen in Settings")
        else try {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://m.me/" + Uri.encode(user) + "?text=" + Uri.encode(text)))
                .setPackage("com.facebook.orca"))
        } catch (_: ActivityNotFoundException) {
            Ui.Toast(this, "Messenger is not installed")
        }
        finish()
    }
}

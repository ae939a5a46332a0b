/*
 * Hosts the settings fragment under a toolbar whose navigation button closes the screen.
 */
package com.zalroria.myai.ui

import android.os.Bundle
import com.google.android.material.appbar.MaterialToolbar
import com.zalroria.myai.R
import com.zalroria.myai.fragments.FragmentSettings
import huynguyen.hlibs.android.activity.HActivity

/** The settings screen: hosts FragmentSettings. */
class ActivityOptions : HActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_options)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and replacing it again would throw away its restored state.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.settings, FragmentSettings()).commit()
    }
}

package com.zalroria.myai

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // The saved light-theme choice applies from the start.
        setForceLight(this, PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean(getString(R.string.conf_set_light_theme), false))
    }

    companion object {
        /** Forces light mode when [on]; otherwise the app follows the system. */
        fun setForceLight(context: Context, on: Boolean) {
            AppCompatDelegate.setDefaultNightMode(
                if (on) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}

/*
 * Reads the battery charge through BatteryManager's capacity property, which reports a percentage.
 */
package com.zalroria.myai.helper

import android.content.Context
import android.os.BatteryManager

class PhoneHelper(private val context: Context) {
    /** The battery level in percent. */
    fun getBat(): Int = context.getSystemService(BatteryManager::class.java)
        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
}

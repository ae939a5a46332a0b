// Stand-in for the maker's library huynguyen.hlibs (no registry serves it): LocationServices, the
// members this app calls, written from their callers.
package huynguyen.hlibs.android.location

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import huynguyen.hlibs.java.A

/** Delivers one position from GPS ([gps]) or the network to [callback]; null when it can't. */
class LocationServices(activity: Activity, gps: Boolean, callback: A<Location?>) {
    init {
        val manager = activity.getSystemService(LocationManager::class.java)
        try {
            manager.requestLocationUpdates(
                if (gps) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER, 0L, 0f,
                object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        manager.removeUpdates(this)
                        callback.a(location)
                    }
                }, Looper.getMainLooper())
        } catch (e: SecurityException) {
            callback.a(null)
        }
    }

    companion object {
        @JvmStatic
        fun isEnable(manager: LocationManager): Boolean =
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        @JvmStatic
        fun requestGPSPermisson(activity: Activity) = ActivityCompat.requestPermissions(
            activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)
    }
}

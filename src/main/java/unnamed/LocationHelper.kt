/*
 * Registers one shared listener for network-provider updates, with a minimum interval of 60000 ms
 * and a minimum distance of 100 m, and removes it on stop. The listener only logs. requestLocation
 * does not read that listener; it asks each enabled provider for its last known location and picks
 * the newest. onPermissionGranted just starts the updates again.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.talrenix.utils.LogUtil

/**
 * Keeps the network location provider warm while the register screen is shown (start/stop), so
 * requestLocation can answer with the last known location.
 */
class LocationHelper {
    /**
     * The same listener instance is used to register and to remove updates, so stop removes
     * exactly what start added.
     */
    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            LogUtil.d("Location updated")
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    @SuppressLint("MissingPermission")
    fun start(activity: Activity, requestCode: Int) {
        // Failures such as a SecurityException when permission is missing, or an absent network
        // provider, are logged and leave updates off.
        try {
            locationManager(activity).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 100f, listener)
        } catch (e: Exception) {
            LogUtil.w(e)
        }
    }

    fun stop(activity: Activity) {
        locationManager(activity).removeUpdates(listener)
    }

    fun onPermissionGranted(activity: Activity, requestCode: Int) {
        start(activity, requestCode)
    }

    companion object {
        private fun locationManager(context: Context) =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        /** Answers with the freshest last known location, or with an error when there is none. */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun requestLocation(activity: Activity, onLocation: (Location?) -> Unit, onError: (Exception) -> Unit) {
            try {
                val manager = locationManager(activity)
                // Disabled providers are skipped. For example, given a network fix with time 1000
                // and a gps fix with time 2000, the gps fix is chosen. When no provider has a fix,
                // onError receives an IllegalStateException.
                val location = manager.getProviders(true)
                    .mapNotNull { manager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
                if (location != null) {
                    onLocation(location)
                } else {
                    onError(IllegalStateException("No location available"))
                }
            } catch (e: Exception) {
                // Any exception raised on the way, such as a SecurityException when permission is
                // missing, goes to onError instead of propagating.
                onError(e)
            }
        }
    }
}

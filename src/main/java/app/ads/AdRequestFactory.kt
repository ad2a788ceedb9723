/*
 * Builds a default AdMob ad request with no extra options set.
 */
package app.ads

import com.google.android.gms.ads.AdRequest

object AdRequestFactory {
    fun buildRequest(): AdRequest {
        return AdRequest.Builder().build()
    }
}

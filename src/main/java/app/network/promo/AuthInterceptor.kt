package app.network.promo

import android.content.Context
import app.pref.AppPreferences
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the auth token saved in AppPreferences, after its type, to each request; with no token
 * saved the request goes unchanged.
 */
class AuthInterceptor(context: Context, private val sharedPref: AppPreferences) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // With no saved token the request goes on as it came, with no Authorization header added.
        val token = sharedPref.authToken ?: return chain.proceed(chain.request())
        val type = sharedPref.authTokenType
        // With no saved type the header is the bare token; otherwise it is "<type> <token>",
        // joined by one space.
        return chain.proceed(
            chain.request().newBuilder()
                .header("Authorization", if (type == null) token else "$type $token")
                .build()
        )
    }
}

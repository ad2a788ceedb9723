/*
 * Opens the store app on a publisher search built from the store_name string, falling back to one
 * app's web page when no handler exists. Also shows short toasts.
 */
package app.util.android

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.zenvodor.talking_clock.R

fun openPlayStore(context: Context) {
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "market://search?q=pub:" +
                            context.getString(R.string.store_name)
                )
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        // This fallback opens one fixed app's page, not the publisher search.
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?" +
                            "id=com.zenvodor.talking_clock"
                )
            )
        )
    }
}

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

package app.result

import java.io.IOException

/**
 * messages: those of the server's error body, if it had any.
 */
class ApiException(message: String, val messages: List<String>? = null) : IOException(message) {
    fun getErrorCode(): Int {
        // Pulls digits after "Error Code: ", e.g. "Error Code: 404" gives 404; no match gives -1.
        val regex = "Error Code: (\\d+)".toRegex()
        return regex.find(message.toString())?.groupValues?.get(1)?.toInt() ?: -1
    }
}

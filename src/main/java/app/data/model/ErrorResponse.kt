/*
 * Holds the messages Gson reads from an error body's "display_message" array; equality, hashing
 * and text form depend only on that list.
 */
package app.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorResponse constructor() {

    @Expose
    @SerializedName("display_message")
    private var messages: List<String>? = null

    fun getMessages(): List<String>? {
        return messages
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is ErrorResponse -> this.messages == other.messages
            else -> false
        }
    }

    override fun hashCode(): Int {
        // A null list hashes to 0, so two responses with no messages are equal and share a hash.
        return messages.hashCode()
    }

    override fun toString(): String {
        return "ErrorResponse(error=$messages)"
    }

}

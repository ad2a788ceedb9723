/*
 * Models an operation's state as success with data, error with an exception and a code defaulting
 * to -1, or loading, and toString prints each.
 */
package app.result

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception, val code: Int = -1) : Result<Nothing>()
    object Loading : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[code=$code exception=$exception]"
            Loading -> "Loading"
        }
    }
}

/*
 * Wraps a value that is handed out once: the first getContentIfNotHandled call returns it, and
 * later calls return null.
 */
package app.result

open class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? {
        return when (handled) {
            true -> {
                null
            }
            else -> {
                this.handled = true
                this.content
            }
        }
    }
}

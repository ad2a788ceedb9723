/*
 * An IOException subtype that carries only a message.
 */
package app.result

import java.io.IOException

class NetworkException(message: String) : IOException(message)

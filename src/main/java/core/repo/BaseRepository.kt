package core.repo

import app.data.model.ErrorResponse
import app.result.ApiException
import com.google.gson.Gson
import retrofit2.Response

/**
 * Base of the repositories: unwraps a Retrofit call into its body, or throws an ApiException
 * "Error Code: N" carrying the messages of the error body.
 */
abstract class BaseRepository {

    protected suspend fun <T> executeApiCall(call: suspend () -> Response<T>): T {
        val response = call()
        val body = response.body()
        // A successful response with no body also counts as a failure.
        if (response.isSuccessful && body != null) return body
        // An error body that is missing or not JSON gives null messages instead of a parse error.
        val error = runCatching {
            Gson().fromJson(response.errorBody()?.string(), ErrorResponse::class.java)
        }.getOrNull()
        throw ApiException("Error Code: ${response.code()}", error?.getMessages())
    }
}

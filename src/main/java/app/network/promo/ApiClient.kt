package app.network.promo

import app.data.model.PromotionResponse
import retrofit2.Response
import retrofit2.http.GET

// defining types for getting responses from APIs hit
interface ApiClient {

    /**
     * Returns the raw Retrofit Response so callers can check the HTTP status and body themselves.
     */
    @GET("promo/v1/cross-promotions/")
    suspend fun fetchCrossPromotions(): Response<ArrayList<PromotionResponse>>
}

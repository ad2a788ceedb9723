/*
 * Builds the objects the promotion feature depends on, from preferences through the HTTP client to
 * CrossRepository. The intended chain is Gson into the Retrofit builder, interceptors into
 * OkHttpClient, and both of those into provideApiClient, whose ApiClient then goes to
 * CrossRepository.
 */
package app.di

import android.content.Context
import app.pref.AppPreferences
import app.data.repo.CrossRepository
import app.network.promo.ApiClient
import app.network.promo.AuthInterceptor
import app.network.promo.NetworkInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object AppModule {

    fun provideSharedPref(context: Context): AppPreferences {
        return AppPreferences(context)
    }

    fun provideAuthInterceptor(context: Context, sharedPref: AppPreferences): AuthInterceptor {
        return AuthInterceptor(context, sharedPref)
    }

    fun provideGson(): Gson {
        // Only fields marked @Expose are read or written, which is why every model field carries
        // that annotation.
        return GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    }

    fun provideRetrofitBuilder(gson: Gson): Retrofit.Builder {
        // Retrofit needs the base URL to end in a slash so that relative endpoint paths resolve
        // under api/. The system property "promo.base.url" points runs and tests at another server.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("promo.base.url", "https://api.crosspromo.example/api/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
    }

    /**
     * Application interceptors run in the order added, so the auth interceptor sees each request
     * before the network one; connect and read each time out after 60 seconds.
     */
    fun provideOkHttpClient(authInterceptor: AuthInterceptor, networkInterceptor: NetworkInterceptor): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .addInterceptor(networkInterceptor)
            .build()
    }

    /**
     * client() sets the client on the passed builder itself, then build() and create() yield the
     * Retrofit implementation of ApiClient.
     */
    fun provideApiClient(okHttpClient: OkHttpClient, retrofit: Retrofit.Builder): ApiClient {
        return retrofit
            .client(okHttpClient)
            .build()
            .create(ApiClient::class.java)
    }

    fun provideCrossRepository(context: Context, networkInterceptor: NetworkInterceptor, apiClient: ApiClient,sharedPref: AppPreferences): CrossRepository {
        return CrossRepository(context, networkInterceptor, apiClient,sharedPref)
    }
}

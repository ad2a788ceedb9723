/*
 * Loads the cross-promotion list from the API on the IO dispatcher, drops entries pointing at this
 * app, and returns the rest wrapped in a Result. When the first remaining entry's modified date is
 * newer than the one stored, it also writes the durations, that date and the list as JSON into
 * AppPreferences. Every failure, including no network, is returned as Result.Error rather than
 * thrown.
 */
package app.data.repo

import android.content.Context
import android.util.Log
import app.R
import app.pref.AppPreferences
import app.data.model.PromotionResponse
import app.network.promo.ApiClient
import app.network.promo.NetworkInterceptor
import app.result.ApiException
import app.result.NetworkException
import app.result.Result
import com.google.gson.Gson
import core.repo.BaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CrossRepository(
    private val context: Context,
    private val networkInterceptor: NetworkInterceptor,
    private val apiClient: ApiClient,
    private val sharedPref: AppPreferences
) : BaseRepository() {

    suspend fun fetchCrossPromotionList() = withContext(Dispatchers.IO) {
        try {
            // Checked before any request so offline calls fail fast with a localized message and
            // code -1.
            if (!networkInterceptor.isNetworkAvailable()) {
                throw NetworkException(context.getString(R.string.msg_network_error))
            } else {
                val promotionList = executeApiCall { apiClient.fetchCrossPromotions() }
                val filterPromotionList = arrayListOf<PromotionResponse>()
                // A null url makes !! throw, which the catch below turns into Result.Error with
                // code -1, discarding the whole list.
                for (item in promotionList) {
                    //only add those which do not point to this app itself
                    if (!item.getUrl()!!.contains("org.example.speakingtimer")) {
                       Log.d("CrossRepository", "fetchCrossPromotionList: "+item.getTitle())
                        filterPromotionList.add(item)

                    }
                }

                val lastSavesTime = sharedPref.lastCrossPromotionSavesTime
                // Compares date strings by character order, so "2024-05-01" < "2024-06-01"
                // triggers a refresh. If every item was filtered out, the cache is left alone.
                if (filterPromotionList.isNotEmpty() && (lastSavesTime == null || lastSavesTime < filterPromotionList[0].getModifiedDate()!!)) {
                    // Durations are stored in list order, e.g. two items with 30 and 60 give the
                    // JSON "[30,60]", written to both remaining-time keys.
                    val durations: ArrayList<Long> = arrayListOf()
                    for (item in filterPromotionList) {
                        durations.add(item.getDuration())
                    }
                    sharedPref.crossPromotionRemainingTimeList = Gson().toJson(durations)
                    sharedPref.crossPromotionRemainingTimeListInLocal = Gson().toJson(durations)
                    sharedPref.lastCrossPromotionSavesTime = filterPromotionList[0].getModifiedDate()
                    sharedPref.crossPromotionList = Gson().toJson(filterPromotionList)

                }
                Result.Success(filterPromotionList)
            }
        } catch (e: Exception) {
            // ApiException keeps its own error code; any other exception, such as
            // NetworkException, gets -1.
            if (e is ApiException) {
                Result.Error(e, e.getErrorCode())
            } else {
                Result.Error(e, -1)
            }
        }
    }

}

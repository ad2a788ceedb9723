/*
 * Loads the cross-promotion list once, when the view model is created, and turns the result into
 * one-shot events for the fragment. A non-empty list goes out as the promotions event. An empty
 * list or any error goes out as closeEvent. The loading event brackets the request, first true and
 * then false.
 */
package com.zenvodor.talking_clock.ui.fragment.cross

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.model.PromotionResponse
import app.data.repo.CrossRepository
import app.result.Event
import app.result.Result
import kotlinx.coroutines.launch

class CrossViewModel (private val crossRepository: CrossRepository) : ViewModel() {

    private val loadingState = MutableLiveData<Event<Boolean>>()
    val loading: LiveData<Event<Boolean>>
        get() = loadingState

    private val closeEventMutable = MutableLiveData<Event<Unit>>()
    val closeEvent: LiveData<Event<Unit>>
        get() = closeEventMutable

    private val errorMessage = MutableLiveData<Event<String>>()


    private val promotionsMutable = MutableLiveData<Event<List<PromotionResponse>>>()
    val promotions: LiveData<Event<List<PromotionResponse>>>
        get() = promotionsMutable


    private fun fetchCrossPromotionData() {
        // Posted before the coroutine starts, so the spinner shows while the repository call
        // suspends.
        loadingState.postValue(Event(true))
        viewModelScope.launch {
            val result = crossRepository.fetchCrossPromotionList()
            when (result) {
                is Result.Success -> {
                    val resultModel : ArrayList<PromotionResponse> = result.data
                    Log.d("CrossViewModel", "fetchCrossPromotionData: "+resultModel.size)
                    // An empty success is handled like a failure: the fragment is told to close
                    // instead of rendering.
                    if(resultModel.size > 0){
                        promotionsMutable.postValue(Event(resultModel))
                        Log.d("CrossViewModel", "fetchCrossPromotionData: "+resultModel.size)
                    }
                    else{
                        closeEventMutable.postValue(Event(Unit))
                    }
                    loadingState.postValue(Event(false))
                }
                is Result.Error -> {
                    // Codes 401 and 404 close the card without keeping a message; other errors
                    // also store the exception text.
                    if (result.code != 401 && result.code != 404) {
                        errorMessage.value = Event(result.exception.message.toString())
                    }
                    closeEventMutable.postValue(Event(Unit))
                }
                // Loading is not a final result, so it changes no state.
                Result.Loading -> {}
            }
            // Runs after every branch, so the spinner is hidden on error too.
            loadingState.postValue(Event(false))
        }
    }

    init {
        // Starting the fetch here means it runs once per view model instance, not once per view.
        fetchCrossPromotionData()
    }

}

/*
 * Shows one cross-promotion at a time in a card, each with its own countdown, and tells the host
 * activity when the last one runs out or when there are none. The view model's events drive only
 * the view. Its promotion event triggers renderPromotions, which reads both the promotion list and
 * the per-slot seconds from AppPreferences as JSON. A CountDownTimer writes the remaining seconds
 * back on every tick, so pausing and resuming continues from the saved value. When a timer ends,
 * the next slot with time left is shown. When every slot is spent, the working list is refilled
 * from the full list if the two differ.
 */
package com.zenvodor.talking_clock.ui.fragment.cross

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import app.ui.binding.CrossFragmentBinding
import app.pref.AppPreferences
import app.result.EventObserver
import app.util.android.AppUtils
import app.items.ItemList
import com.bumptech.glide.Glide
import com.zenvodor.talking_clock.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CrossFragment : BaseFragment() {
    private val viewModel: CrossViewModel by viewModels()
    private var binding: CrossFragmentBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; calling it outside that window throws
     * a NullPointerException.
     */
    private fun getBinding(): CrossFragmentBinding = binding!!
    /**
     * Holds only the timer of the promotion now on screen; renderPromotions cancels it before
     * starting another, and cancelTimer checks that it was ever assigned.
     */
    private lateinit var timer: CountDownTimer
    /**
     * Seconds left per promotion slot, at the same index as in the promotion list; ticks update it
     * in place and save it back as JSON.
     */
    private lateinit var remainingDuration: MutableList<Long>
    /**
     * Set in onAttach from the host activity and cleared with the view, so callbacks after that
     * are skipped.
     */
    private var listener: Listener? = null

    /**
     * Holds the working seconds list, the full seconds list and the promotion list, all as JSON
     * strings.
     */
    lateinit var sharedPref: AppPreferences

    interface Listener {
        fun onAllTimersFinished()
        fun onNoPromotions()
    }

    private fun observeViewModel() {
        // The spinner and the content group are mutually exclusive: true shows only the progress
        // bar, false shows only the content.
        viewModel.loading.observe(viewLifecycleOwner, EventObserver { isLoading ->
            if (isLoading) {
                getBinding().progressBar.visibility = View.VISIBLE
                getBinding().group.visibility = View.GONE
            } else {
                getBinding().progressBar.visibility = View.GONE
                getBinding().group.visibility = View.VISIBLE
            }
        })
        // The event's payload is not read; renderPromotions takes its data from preferences
        // instead.
        viewModel.promotions.observe(viewLifecycleOwner, EventObserver {
            Log.d("crossPromoCheck", "fetchCrossPromotionData: called")
            renderPromotions()
        })
        // Sent by the view model when the fetch fails or returns an empty list.
        viewModel.closeEvent.observe(viewLifecycleOwner, EventObserver {
            listener?.onNoPromotions()
        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrossFragmentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    private fun cancelTimer() {
        if (::timer.isInitialized) {
            timer.cancel()
        }
    }

    /**
     * Copies the full seconds list over the working copy, so every slot gets its time back, then
     * shows the first slot again.
     */
    private fun resetPromotionState()
    {
        sharedPref.crossPromotionRemainingTimeListInLocal = sharedPref.crossPromotionRemainingTimeList
        renderPromotions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping the timer here keeps its callbacks from touching a binding that is about to be
        // cleared.
        cancelTimer()
        binding = null
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
        binding = null
        listener = null
    }

    /**
     * Cancelling here and rendering again in onResume goes on from the saved tick; a finished
     * last timer is not started again.
     */
    override fun onPause() {
        super.onPause()
        if (::timer.isInitialized) {
            timer.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts only when a countdown was started before and some slot still has seconds left;
        // when all are zero, resuming shows nothing new.
        if (::timer.isInitialized && remainingDuration.any { it > 0 }) {
            renderPromotions()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.observeViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that doesn't implement Listener is recorded rather than fatal, and listener
            // stays null.
            listener = activity as Listener
        } catch (e: ClassCastException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun drawRatingStar(ratingBar: ImageView, filled: Boolean) {
        AppUtils.setImageDrawableFromRes(
            ratingBar,
            requireContext(),
            if (filled) R.drawable.ic_rating_fill else R.drawable.rate_star_empty
        )
    }


    /**
     * Picks the first slot with seconds left, fills the card from that promotion and counts it
     * down; earlier slots are skipped because they hold zero or less.
     */
    private fun renderPromotions() {
        try {
            val remainingTimesInString = sharedPref.crossPromotionRemainingTimeListInLocal
            val itemType = object : TypeToken<List<Long>>() {}.type
            // The stored values are seconds; they are converted to milliseconds below.
            remainingDuration =Gson().fromJson(remainingTimesInString, itemType)


            val promotionsInString = sharedPref.crossPromotionList
            val promotions =Gson().fromJson(promotionsInString, ItemList::class.java)


            // Only one countdown may run at a time; otherwise a re-render would leave the previous
            // timer still writing into the list.
            cancelTimer()


            for (i in promotions.indices) {
                val promotionItem = promotions[i]
                // For example, a stored 30 becomes a 30000 ms countdown.
                val remainingTime = remainingDuration[i] * 1000

                if (remainingTime > 0) {
                    // Found a promotion with remaining time to show
                    Log.d("crossPromoCheck", "fetchCrossPromotionData: duration called")

                    // Initialize UI with the first active promotion
                    getBinding().textTitle.text = promotionItem.getTitle()
                    getBinding().textDescription.text = promotionItem.getDescription()
                    getBinding().textDownloads.text = promotionItem.getDownloads()
                    Log.d("crossPromoCheck", "fetchCrossPromotionData: duration "+promotionItem.getTitle())
                    Log.d("crossPromoCheck", "fetchCrossPromotionData: duration "+promotionItem.getDescription())
                    Glide.with(requireContext())
                        .load(promotionItem.getImage())
                        .into(getBinding().imageApp)

                    if (promotionItem.getRating() > 0) {
                        getBinding().textEarlyAccess.visibility = View.GONE
                        getBinding().layoutRating.visibility = View.VISIBLE
                        // Only whole stars are filled, for example 3.7 fills three; the rest
                        // are drawn empty.
                        for (j in 1..5) {
                            val filled = j <= promotionItem.getRating().toInt()
                            when (j) {
                                1 -> drawRatingStar(getBinding().ratingBar1, filled)
                                2 -> drawRatingStar(getBinding().ratingBar2, filled)
                                3 -> drawRatingStar(getBinding().ratingBar3, filled)
                                4 -> drawRatingStar(getBinding().ratingBar4, filled)
                                5 -> drawRatingStar(getBinding().ratingBar5, filled)
                            }
                        }
                    } else {
                        getBinding().textEarlyAccess.visibility = View.VISIBLE
                        getBinding().layoutRating.visibility = View.GONE
                    }

                    // Tapping anywhere on the card opens this promotion's URL.
                    getBinding().constraintLayout.setOnClickListener {
                        AppUtils.openUrl(requireActivity(), promotionItem.getUrl().toString())
                    }

                    // Captured so that the timer callbacks write to this slot even after the loop
                    // ends.
                    val currentIndex = i // Store current index for closure

                    // Ticks every second, and each tick stores the whole seconds left, floored;
                    // 29999 ms saves 29, so a resumed countdown restarts from the floored value.
                    timer = object : CountDownTimer(remainingTime, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            val seconds = millisUntilFinished / 1000
                            // Update the duration for this specific promotion
                            remainingDuration[currentIndex] = seconds
                            Log.d(TAG, "onTick: $seconds")

                            requireActivity().runOnUiThread {
                                sharedPref.crossPromotionRemainingTimeListInLocal = Gson().toJson(remainingDuration)
                            }
                        }

                        override fun onFinish() {
                            // Mark this promotion as finished (0 seconds), also in the saved
                            // list that renderPromotions reads
                            remainingDuration[currentIndex] = 0L
                            sharedPref.crossPromotionRemainingTimeListInLocal = Gson().toJson(remainingDuration)

                            // The last slot ends the cycle through the listener; any earlier slot
                            // hands over to renderPromotions, which now skips this zeroed slot.
                            if (currentIndex == remainingDuration.size - 1) {
                                listener?.onAllTimersFinished()
                            } else {
                                // Show the next available promotion
                                renderPromotions()

                            }
                        }
                    }
                    timer.start()
                    // Exit the loop since we found a promotion
                    break
                }
                else{
                    // When every slot has run out, the working list is reset and the cycle starts
                    // over, unless the full list has no time left either.
                    if(i==remainingDuration.size-1 && remainingTimesInString != sharedPref.crossPromotionRemainingTimeList){
                        resetPromotionState()
                    }
                }
            }

        } catch (e: Exception) {
            // Any failure in parsing, index lookup or view access is logged and recorded, and the
            // card keeps whatever it showed before.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object {
        private const val TAG = "CrossFragment"
    }
}

/*
 * Maps a speak interval in minutes to its radio button position in the order 15, 30, 60, 180, 360,
 * 0, with unknown values taking 60's slot.
 */
package com.zenvodor.talking_clock.ui.settings

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow

class SleepTimerViewModel : ViewModel() {

    init {
        MutableSharedFlow<Any>()
    }

    fun minutesToIndex(minutes: Int): Int = when (minutes) {
        60 -> 2
        15 -> 0
        180 -> 3
        30 -> 1
        360 -> 4
        0 -> 5
        else -> 2
    }
}

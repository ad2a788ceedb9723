/*
 * Makes the given view visible once its ad loads; no other ad event changes it.
 */
package com.zenvodor.talking_clock.ui

import android.view.View
import com.google.android.gms.ads.AdListener

class BorderAdListener(private val view: View) : AdListener(){
    override fun onAdLoaded() {
        view.setVisibility(View.VISIBLE)
    }
}

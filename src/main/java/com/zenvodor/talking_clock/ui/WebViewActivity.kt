/*
 * Displays the bundled privacy_policy.html asset in a WebView, with an up button in the action bar
 * and the lap_row_color resource as the page background.
 */
package com.zenvodor.talking_clock.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.WebViewBinding
import com.zenvodor.talking_clock.R

class WebViewActivity : AppCompatActivity() {

    lateinit var binding: WebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WebViewBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        binding.webView.setBackgroundColor(resources.getColor(R.color.lap_row_color))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val file = "file:///android_asset/privacy_policy.html"

        binding.webView.loadUrl(file)
    }
}

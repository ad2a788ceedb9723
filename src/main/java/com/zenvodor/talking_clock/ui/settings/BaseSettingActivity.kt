/*
 * Builds the talking clock's settings screen and saves each choice to AppPrefs the moment it
 * changes, so the save button only closes the screen. onCreate loads the preferences first. Each
 * setup step then puts the stored value into its control and attaches a listener that writes
 * changes back. The speak-interval radio group also reschedules the next announcement. Its
 * restored selection relies on SleepTimerViewModel mapping minutes to the group's child order.
 */
package com.zenvodor.talking_clock.ui.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.activity.viewModels
import app.ads.AdRequestFactory
import app.ads.InterstitialAds
import app.ui.binding.SettingsBinding
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.base.BaseAdActivity
import com.zenvodor.talking_clock.utilityPackage.AdBackHandler
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler
import com.zenvodor.talking_clock.utilityPackage.AppPrefs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider

class BaseSettingActivity : BaseAdActivity(), AdBackHandler {

    private val viewModel: SleepTimerViewModel by viewModels()

    private lateinit var adRequest: AdRequest
    /**
     * Told of every slider movement in the volume dialog, before the value is saved; while null,
     * no one is told.
     */
    private var volumeListener: VolumeListener? = null

    interface VolumeListener {
        fun onVolumeChanged(volume: Int)
    }

    lateinit var binding: SettingsBinding
    var preferences: AppPrefs? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        // Must run before the setup calls below, since each reads its starting value from
        // preferences and their listeners write to it.
        preferences = AppPrefs.getInstance(this)
        setupLanguageSpinner()
        setupSleepTimeRadio()
        setupStartHourSpinner()
        setupEndHourSpinner()
        setupSleepMode()
        setupClickListeners()
        setupAds()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar's up arrow is handled as a back press, and returning true marks the item as
        // consumed so the default handling does not also run.
        if (menuItem.itemId == android.R.id.home) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, including right after onCreate, and only shows an
        // interstitial that is already ready.
        InterstitialAds.showInterstitialIfReady(application, this)
    }

    // ── Setup ─────────────────────────────────────────────────────────────

    private fun setupLanguageSpinner() {
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.speaking_language_list,
            R.layout.spinner_text_dark
        )
        adapter.setDropDownViewResource(R.layout.checked_spinner_dark_layout)
        binding.speakingSpinner.adapter = adapter
        // getPosition matches the stored language string against the array entries, so the stored
        // value must equal one of them exactly to be preselected.
        binding.speakingSpinner.setSelection(adapter.getPosition(preferences?.speakingLanguage))

        binding.speakingSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                preferences?.speakingLanguage = parent.getItemAtPosition(pos).toString()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    private fun setupSleepTimeRadio() {
        // Restored before the listener is attached, so checking the saved button does not store
        // the interval again or reschedule the announcement.
        restoreSleepTimeSelection()
        // Each button id maps to a number of minutes, and any unlisted id becomes 60, the same
        // default that minutesToIndex uses. For example, checking minute30 stores 30.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            val minutes = when (checkedId) {
                R.id.minute15 -> 15
                R.id.minute30 -> 30
                R.id.minute180 -> 180
                R.id.minute360 -> 360
                R.id.minute0 -> 0
                else -> 60
            }
            // The new interval is stored first, and then the next announcement is rescheduled on
            // every change of the checked button.
            preferences?.speakInterval = minutes
            AlarmScheduler.scheduleNextSpeak(this)
        }
    }

    private fun setupStartHourSpinner() {
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.start_hour,
            R.layout.spinner_text_dark
        )
        adapter.setDropDownViewResource(R.layout.checked_spinner_dark_layout)
        binding.sleepTimeLayout.timeFromSpinner.adapter = adapter
        binding.sleepTimeLayout.timeFromSpinner.setSelection(
            adapter.getPosition(preferences?.sleepFrom)
        )
        binding.sleepTimeLayout.timeFromSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                    preferences?.sleepFrom = parent.getItemAtPosition(pos).toString()
                }
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
    }

    private fun setupEndHourSpinner() {
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.end_hour,
            R.layout.spinner_text_dark
        )
        adapter.setDropDownViewResource(R.layout.checked_spinner_dark_layout)
        binding.sleepTimeLayout.timeToSpinner.adapter = adapter
        binding.sleepTimeLayout.timeToSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                    preferences?.sleepTo = parent.getItemAtPosition(pos).toString()
                }
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
        binding.sleepTimeLayout.timeToSpinner.setSelection(
            adapter.getPosition(preferences?.sleepTo)
        )
    }

    private fun setupSleepMode() {
        // The starting state is applied before the switch listener is attached, so restoring it
        // neither writes the preference back nor touches sleepModeGoneText.
        if (preferences?.isSleepEnabled == true) {
            binding.sleepTimeLayout.timeRangeContainer.visibility = View.VISIBLE
            binding.switchItem.isChecked = true
        } else {
            binding.sleepTimeLayout.timeRangeContainer.visibility = View.GONE
            binding.switchItem.isChecked = false
        }

        binding.sleepTimeLayout.boxFrom.setOnClickListener { }
        binding.sleepTimeLayout.boxTo.setOnClickListener { }

        // Each toggle saves the flag and swaps which is visible: the time range container or the
        // sleep-mode-off text.
        binding.switchItem.setOnCheckedChangeListener { _, isChecked ->
            preferences?.isSleepEnabled = isChecked
            if (!isChecked) {
                binding.sleepModeGoneText.visibility = View.VISIBLE
                binding.sleepTimeLayout.timeRangeContainer.visibility = View.GONE
            } else {
                binding.sleepTimeLayout.timeRangeContainer.visibility = View.VISIBLE
                binding.sleepModeGoneText.visibility = View.GONE
            }
        }
    }

    private fun setupClickListeners() {
        // Every setting is already saved when it changes, so saving just closes the screen.
        binding.saveButton.setOnClickListener { finish() }
        binding.volumeImage.setOnClickListener { showVolumeDialog() }
    }

    private fun setupAds() {
        binding.adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The border stays hidden until a banner actually loads, because only this
                // callback makes it visible.
                binding.adViewBorder.visibility = View.VISIBLE
            }
        }
        adRequest = AdRequestFactory.buildRequest()
        binding.adView.loadAd(adRequest)
    }

    // ── Volume dialog ─────────────────────────────────────────────────────

    private fun showVolumeDialog() {
        val builder = MaterialAlertDialogBuilder(this, R.style.AlertDialogMaterialTheme)
        val container = RelativeLayout(this)

        // The slider and OK start at the stored volume, so pressing OK without moving it keeps it.
        var volume = preferences?.speakingVolume ?: 100

        val volumeSlider = Slider(this).apply {
            valueFrom = 0f
            valueTo = 100f
            // The range is 0 to 100, and the fallback of 100 starts the slider at its maximum.
            value = volume.toFloat()
            setPadding(60, 25, 60, 10)
        }

        volumeSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
            }

            override fun onStopTrackingTouch(slider: Slider) {
            }
        })

        // listener to receive value changes
        volumeSlider.addOnChangeListener { _, value, _ ->
            volume = value.toInt()
            // The listener hears each movement at once, but the preference changes only when OK is
            // pressed, so closing the dialog any other way discards the value. toInt truncates, so
            // 42.7 becomes 42.
            volumeListener?.onVolumeChanged(volume)
        }

        container.addView(volumeSlider)
        builder.setTitle(" Please Set Volume")
        builder.setView(container)
        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            preferences?.speakingVolume = volume
        }
        builder.show()
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private fun restoreSleepTimeSelection() {
        // Converts the stored minutes into the radio group's child position. For example, 180
        // minutes gives index 3, the fourth button, so the group's child order must match
        // minutesToIndex.
        val index = preferences?.speakInterval?.let { viewModel.minutesToIndex(it) }
        val child = index?.let { binding.radioGroup.getChildAt(it) }
        (child as RadioButton).isChecked = true
    }
}

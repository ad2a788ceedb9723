/*
 * Builds a settings screen whose controls read from and write straight to AppPrefs. onCreate loads
 * the banner ad, fetches the AppPrefs instance and then sets up the language spinner, the views,
 * the hour spinners, the interval radio group and the sleep switch. Each control is first set from
 * the stored value and then given a listener that stores changes. Of these, only the interval
 * listener reschedules the alarm. The settings field must be assigned before any setup call,
 * because they all dereference it with !!. bindViews must also run before setupMinuteGroup and
 * setupSleepSwitch, which use the fields it fills.
 */
package com.zenvodor.talking_clock.ui

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler
import com.zenvodor.talking_clock.utilityPackage.AppPrefs
import com.zenvodor.talking_clock.ui.base.BaseAdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import app.ads.AdRequestFactory
import app.ads.InterstitialAds

/**
 * Settings screen that edits AppPrefs directly from each control; changes take effect as they
 * are made, and Save only closes the screen.
 */
class BaseSettingActivity : BaseAdActivity() {
    private var spinnerContainer: LinearLayout? = null
    private var adView: AdView? = null
    private var adRequest: AdRequest? = null
    /**
     * Returns null until onCreate has assigned the settings field.
     */
    fun getSettings(): AppPrefs? = settings

    /**
     * This field and the ones below it, other than settings, are filled by bindViews and stay null
     * until it runs.
     */
    private var sleepModeText: TextView? = null
    private var settings: AppPrefs? = null
    private var enableSwitch: SwitchCompat? = null
    private var minuteGroup: RadioGroup? = null
    private var saveButton: Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupAdView()

        /*
        Settings View
         */
        settings = AppPrefs.getInstance(this)
        // This spinner finds its own view, so it can run before bindViews.
        setupSpeakingSpinner()
        bindViews()
        setupStartHourSpinner()
        setupEndHourSpinner()
        setupMinuteGroup()
        setupSleepSwitch()

    }


    /**
     * The toolbar's home/up button acts like Back, and every other item goes to the base class.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when(menuItem.itemId){
            android.R.id.home -> {
                super.onBackPressed()
               return true
            }
            else ->super.onOptionsItemSelected(menuItem)
        }
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen can also show an interstitial if one
        // is ready.
        InterstitialAds.showInterstitialIfReady(application, this)
    }

    private fun setupAdView() {
        // The border goes to BorderAdListener, which shows it only after an ad has loaded.
        val border = findViewById<View>(R.id.ad_view_border)
        adView = findViewById(R.id.adView2)
        adView!!.setAdListener(BorderAdListener(border))
        adRequest = AdRequestFactory.buildRequest()
        adView!!.loadAd(adRequest)
    }
    // Checks the radio button that matches the stored interval in minutes.
    private fun checkMinuteRadio() {
        // Maps the stored minutes to a child position, for example 180 to position 3 and 0 to
        // position 5. Any unlisted value falls back to position 2. This depends on the radio
        // buttons' order in the layout.
        val rb = minuteGroup!!.getChildAt(when (settings!!.speakInterval) {
            15 -> 0
            30 -> 1
            60 -> 2
            180 -> 3
            360 -> 4
            0 -> 5
            else -> 2
        }) as RadioButton
        rb.isChecked = true
    }

    private fun bindViews() {
        spinnerContainer = findViewById(R.id.spinner_and_stuff)
        sleepModeText = findViewById(R.id.sleep_mode_gone_text)
        enableSwitch = findViewById(R.id.switch_item)
        saveButton = findViewById(R.id.save)
        minuteGroup = findViewById(R.id.radioGroup)
        // Save only closes the screen, since every listener has already stored its value.
        saveButton!!.setOnClickListener { finish() }
    }

    private fun setupSleepSwitch() {
        // Only the container is set here. sleepModeText keeps its layout visibility until the
        // switch is toggled.
        if (settings!!.isSleepEnabled) {
            enableSwitch!!.isChecked = true
            spinnerContainer!!.visibility = View.VISIBLE
        } else {
            enableSwitch!!.isChecked = false
            spinnerContainer!!.visibility = View.GONE
        }
        enableSwitch!!.setOnCheckedChangeListener { _, isChecked ->
            settings!!.isSleepEnabled = isChecked
            if (!isChecked) {
                sleepModeText!!.visibility = View.VISIBLE
                spinnerContainer!!.visibility = View.GONE

            } else {
                spinnerContainer!!.visibility = View.VISIBLE
                sleepModeText!!.visibility = View.GONE
            }
        }
    }

    private fun setupMinuteGroup() {
        // The radio is checked before the listener is attached, so the initial check neither
        // stores nor reschedules anything.
        checkMinuteRadio()
        // Unlike checkMinuteRadio, this matches on view ids rather than positions. An unknown id
        // stores 60.
        minuteGroup!!.setOnCheckedChangeListener { _, checkedId ->
            settings!!.speakInterval = when (checkedId) {
                R.id.minute15 -> 15
                R.id.minute30 -> 30
                R.id.minute60 -> 60
                R.id.minute180 -> 180
                R.id.minute360 -> 360
                R.id.minute0 -> 0
                else -> 60
            }
            // Reschedules right after storing the interval, so the new value is used for the next
            // alarm.
            AlarmScheduler.scheduleNextSpeak(this@BaseSettingActivity)

        }
    }
    private fun setupStartHourSpinner() {
        val mySpinner = findViewById<Spinner>(R.id.time_from_spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.start_hour, R.layout.spinner_text_dark)
        Log.e("arrays",R.array.start_hour.toString())
        adapter.setDropDownViewResource(R.layout.checked_spinner_dark_layout)
        mySpinner.adapter = adapter
        // ArrayAdapter.getPosition gives -1 when the stored text is not an exact entry of
        // start_hour.
        mySpinner.setSelection(adapter.getPosition(settings!!.sleepFrom))
        // Spinners can report their initial selection to this listener once laid out, which writes
        // the same value back to sleepFrom.
        mySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val start = parent.getItemAtPosition(position).toString()
                settings!!.sleepFrom = start
                Log.e("clicked","$start")

            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
    }

    private fun setupEndHourSpinner() {
        val mySpinner = findViewById<Spinner>(R.id.time_to_spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.end_hour, R.layout.spinner_text_dark)
        adapter.setDropDownViewResource(R.layout.checked_spinner_dark_layout)
        mySpinner.adapter = adapter
        // Here the listener is attached before setSelection, the opposite of the start spinner's
        // order.
        mySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                settings!!.sleepTo = parent.getItemAtPosition(position).toString()

            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
        // The stored sleepTo must exactly match an entry of end_hour to be selected.
        mySpinner.setSelection(adapter.getPosition(settings!!.sleepTo))
    }

    private fun setupSpeakingSpinner() {
        val mySpinner = findViewById<Spinner>(R.id.speakingSpinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.speaking_language_list, R.layout.spinner_text_dark)
        adapter.setDropDownViewResource(R.layout.checked_spinner_dark_layout)
        mySpinner.adapter = adapter
        // The stored language must exactly match an entry of speaking_language_list to be
        // preselected.
        mySpinner.setSelection(adapter.getPosition(settings!!.speakingLanguage))
        mySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val speakingLang = parent.getItemAtPosition(position).toString()
                // Logs the value before and after the change.
                Log.e("speaking lang",settings!!.speakingLanguage!!)
                settings!!.speakingLanguage = speakingLang
                Log.e("speaking lang",settings!!.speakingLanguage!!)

            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
    }

    /**
     * Exposes the sleep-hour container that the switch shows or hides. It stays null until
     * bindViews has run.
     */
    fun getSpinnerContainer(): LinearLayout? {
        return spinnerContainer
    }


}

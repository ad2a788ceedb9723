/*
 * Shows the current time as separate hour, minute, AM/PM and blinking colon clock views, plus two
 * rows that open TalkingIntervalDialogFragment and show the saved sleep and interval texts.
 * onCreate fetches the AppPrefs instance that onCreateView, onPositive and onNegative read later.
 * onCreateView finds the text views and then fills them through onNegative and onPositive, which
 * also serve as the ConfirmListener callbacks and run again on every resume. Each run of
 * onPositive also calls AlarmScheduler.scheduleNextSpeak.
 */
package com.zenvodor.talking_clock.ui.dialogs

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.DigitalClock
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.ui.listener.ConfirmListener
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler
import com.zenvodor.talking_clock.utilityPackage.AppPrefs

class ClockFragment : Fragment(), ConfirmListener {

    private var sleepTimeText: TextView? = null
    private var intervalText: TextView? = null
    /**
     * Assigned in onCreate and dereferenced with !!, so onPositive and onNegative must not run
     * before onCreate.
     */
    private var clockSettings: AppPrefs? = null
    private var prefs: SharedPreferences? = null
    /**
     * Read from the "bengali" key, defaulting to true when it is absent. It only decides whether
     * the AM/PM view gets englishTypeface.
     */
    private var isBengali = false

    /**
     * Both dialogs share the tag "fragment_edit_name", so any earlier one is removed first and at
     * most one stays tagged.
     */
    private fun showSleepTimeDialog() {
        val fragmentManager = requireActivity().supportFragmentManager
        val prev = fragmentManager.findFragmentByTag("fragment_edit_name")
        if (prev != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(prev)
            transaction.commit()
        }
        // Argument 1 here versus 2 in showIntervalDialog is the only thing that tells the two
        // dialogs apart.
        val dialogFragment = TalkingIntervalDialogFragment.newInstance(1)
        // Setting this fragment as target lets the dialog reach it through getTargetFragment.
        dialogFragment.setTargetFragment(this, 0)
        dialogFragment.show(fragmentManager, "fragment_edit_name")
    }

    fun showIntervalDialog() {
        val fragmentManager = requireActivity().supportFragmentManager
        val prev = fragmentManager.findFragmentByTag("fragment_edit_name")
        if (prev != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(prev)
            transaction.commit()
        }
        val dialogFragment = TalkingIntervalDialogFragment.newInstance(2)
        dialogFragment.setTargetFragment(this, 0)
        dialogFragment.show(fragmentManager, "fragment_edit_name")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_clock, container, false)
        prefs = requireActivity().getSharedPreferences("language2", Context.MODE_PRIVATE)
        val sleepTime = view.findViewById<LinearLayout>(R.id.sleep_time_view)
        sleepTime?.setOnClickListener {
            showSleepTimeDialog()
        }
        val interval = view.findViewById<LinearLayout>(R.id.time_interval_view)
        interval.setOnClickListener { showIntervalDialog() }
        sleepTimeText = view.findViewById(R.id.sub_title_sleep_time)
        intervalText = view.findViewById(R.id.sub_title_interval)

        // These calls need clockSettings from onCreate and the two text views found just above.
        onNegative()
        onPositive()

        //Language check from preference
        isBengali = prefs!!.getBoolean("bengali", true)
        val mFaultyDigitalClock: DigitalClock
        // Check android version
        val englishTypeface = ResourcesCompat.getFont(requireContext(), R.font.cavier_dreams)
        val banglaTypeface = ResourcesCompat.getFont(requireContext(), R.font.cavier_dreams_bold)
        // Below JELLY_BEAN_MR2, only the DigitalClock gets a typeface; from that level on, the
        // four TextClock views are set up instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mFaultyDigitalClock = view.findViewById(R.id.foul_digital_clock_hour)
            mFaultyDigitalClock.typeface = englishTypeface
        } else {
            val mBlinkingTextClock = view.findViewById<TextClock>(R.id.blinker)
            val blinker = AnimationUtils.loadAnimation(context, R.anim.blink)
            mBlinkingTextClock.startAnimation(blinker)
            // The pattern has no time letters, so this clock shows a fixed ":" that the blink
            // animation makes flash.
            mBlinkingTextClock.format12Hour = ":"
            val mHourTextClock = view.findViewById<TextClock>(R.id.digital_clock_hour)
            // In 12-hour mode, "hh" gives a two-digit hour, so 3 PM shows "03"; "mm" and "aa"
            // below give the minutes and the AM/PM marker.
            mHourTextClock.format12Hour = "hh"
            mHourTextClock.typeface = banglaTypeface
            val mMinuteTextClock = view.findViewById<TextClock>(R.id.digital_clock_minute)
            mMinuteTextClock.format12Hour = "mm"
            mMinuteTextClock.typeface = englishTypeface
            val mAmTextClock = view.findViewById<TextClock>(R.id.digital_clock_am)
            mAmTextClock.format12Hour = "aa"
            // When isBengali is true, the AM/PM view keeps the typeface set in the layout.
            if (!isBengali) {
                mAmTextClock.typeface = englishTypeface
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        onPositive()
        onNegative()
    }

    override fun onPositive() {
        AlarmScheduler.scheduleNextSpeak(requireContext())
        val intervalValue = clockSettings!!.speakIntervalText
        // Text equal to the interval_subtitle resource is shown unchanged; any other stored text,
        // such as "15", becomes the argument of interval_formatted_text.
        if (intervalValue != resources.getString(R.string.interval_subtitle)) {
            intervalText!!.text = String.format(resources.getString(R.string.interval_formatted_text), intervalValue)
        } else {
            intervalText!!.text = intervalValue
        }
    }

    override fun onNegative() {
        // The sleep row shows the stored sleepText as is, with no formatting.
        sleepTimeText!!.text = clockSettings!!.sleepText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireContext is valid here because the fragment is already attached when onCreate
        // runs.
        clockSettings = AppPrefs.getInstance(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Runs a stopwatch screen whose start/stop control drives a java.util.Timer firing every 100 ms.
 * Each tick hops to the UI thread, adds 10 to the elapsed count and pushes the formatted value
 * into both the on-screen text and a notification. The second button acts as Lap while running,
 * appending a numbered row with the last shown time, and as Reset while paused, clearing counters
 * and rows. The Timer and NotificationManager live in the companion object, so they outlive one
 * fragment instance and can be stopped through stopAndCancelAll. The running state and whether lap
 * rows exist are kept in preferences, so a recreated view restores its buttons and reset knows to
 * clear rows.
 */
package com.zenvodor.talking_clock.ui.dialogs

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment

import app.ui.binding.StopwatchBinding
import app.util.time.formatDuration
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.main.MainActivity
import com.zenvodor.talking_clock.utilityPackage.AppPrefs

import java.util.Timer
import java.util.TimerTask

class StopwatchFragment : Fragment(){

    lateinit var binding: StopwatchBinding
    private var startStopButton: Button? = null
    private var lapResetButton: Button? = null
    private var stopwatchView: TextView? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var lapViewLayout: LinearLayout? = null
    private var preferences: SharedPreferences? = null
    private var stopWatchSharedPref: AppPrefs? = null

    var scrollView: ScrollView? = null
    var formattedTime: String? = null
    /**
     * Elapsed count passed to formatDuration; each 100 ms tick adds 10, so 10 seconds of running
     * gives 1000. Pause keeps it and only reset zeroes it.
     */
    private var second = 0
    private var lapCount = 0
    /**
     * The same id is used by every notify call, so each tick replaces the one notification instead
     * of stacking new ones.
     */
    private val notificationId = 2
    /**
     * Mirrored to the "lapViewExists" preference whenever it changes; reset reads the stored value
     * back before deciding to clear rows.
     */
    private var lapViewExists = false
    private var running = false
    // ticks since the last lap
    private var ticksSinceLap = 0

    /**
     * Registers the low-importance channel whose id "channel_id" must match the one given to the
     * builder in showNotification.
     */
    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        val notificationManager: NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager = requireActivity().getSystemService(NotificationManager::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel("channel_id", "TalkingIntentService", importance)
                notificationManager?.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Bolds and tints the characters from startPosition up to, but not including, endPosition,
     * with the tint taken from R.color.button_color. Callers pass 6 and 8, so the seventh and
     * eighth characters stand out, and the text must be at least 8 characters long or setSpan
     * throws.
     */
    private fun highlightText(textView: TextView, startPosition: Int, endPosition: Int, `color` : Int){
        val span = SpannableString(textView.text)
        val foregroundColorSpan = ForegroundColorSpan(
            resources.getColor(R.color.button_color))
        span.setSpan(foregroundColorSpan, startPosition, endPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(
            StyleSpan(Typeface.BOLD),
            startPosition,
            endPosition,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textView.text = span // finally set the text
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun addLapView(inflater: LayoutInflater) {
        // The same button means Reset when stopped and Lap when running, so the branch follows the
        // running flag rather than the button label.
        if (!running) {
            reset()
            lapResetButton?.setBackgroundResource(R.drawable.stop_watch_lap_button)
        } else {
            lapViewExists = true
            val editor = preferences?.edit()
            editor?.putBoolean("lapViewExists", lapViewExists)
            editor?.apply()
            ++lapCount
            // Rows are inflated without a parent; lapViewLayout attaches them, and its
            // LayoutTransition animates the insertion.
            val parentView = inflater.inflate(R.layout.lap_rows, null, false)
            val lapId = parentView.findViewById<TextView>(R.id.lap_id)
            lapId.text = lapCount.toString()
            // format the time and set it
            val lapVal = parentView.findViewById<TextView>(R.id.lap_val)
            // formattedTime holds the value from the most recent tick, so a lap records the time
            // last shown.
            lapVal.text = formattedTime
            lapViewLayout?.addView(parentView)
            // The scroll is posted so it runs after the new row is laid out; scrolling at once
            // would stop short of the row just added.
            scrollView?.post(Runnable { scrollView?.fullScroll(ScrollView.FOCUS_DOWN) })
            ticksSinceLap = 0
        }
    }

    private fun reset() {
        // Stops the shared timer and clears notifications before the counters and display are
        // zeroed.
        notificationManager?.cancelAll()
        ourTimer?.cancel()
        second = 0
        ticksSinceLap = 0
        lapCount = 0
        stopwatchView?.text = formatDuration(0)
        stopwatchView?.let { highlightText(it, 6, 8, Color.BLUE) }

        lapResetButton?.apply {
            isEnabled = false
            setText(R.string.btn_lap)
            setBackgroundResource(R.drawable.btn_reset_states)
        }
        // The persisted flag overrides the field before deciding whether rows must be removed.
        preferences?.let { lapViewExists = it.getBoolean("lapViewExists", false) }
        if (lapViewExists) {
            // Dropping the transition first makes the removal instant instead of animating each
            // row out.
            lapViewLayout?.layoutTransition = null
            lapViewLayout?.removeAllViews()

            lapViewExists = false
            val editor = preferences?.edit()
            editor?.putBoolean("lapViewExists", lapViewExists)
            editor?.apply()
        }
    }

    private fun stopStart(view: View?) {
        if (running) {
            // Stop the stopwatch running
            pause()
            lapResetButton?.setBackgroundResource(R.drawable.stop_watch_lap_button)
        } else {
            // running is set before scheduling, so a lap press right after start takes the lap
            // branch.
            running = true
            stopWatchSharedPref?.isButtonStartPressed = true
            // Start the stopwatch running
            startStopButton?.apply {
                setBackgroundResource(R.drawable.stop_watch_start_button)
                setText(R.string.btn_stop)
            }
            lapResetButton?.apply {
                setBackgroundResource(R.drawable.stop_watch_lap_button)
                setText(R.string.btn_lap)
                isEnabled = true
            }
            showNotification()
            // A cancelled java.util.Timer cannot be scheduled again, so every start builds a new
            // one and stores it in the companion field where pause, reset and stopAndCancelAll
            // reach it.
            ourTimer = Timer()
            // The first run comes after 0 ms, then one every 100 ms; at a fixed rate, late runs
            // are caught up rather than pushing later ticks back.
            ourTimer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // This runs on the timer's background thread; once the fragment is detached,
                    // activity is null and the task stops the shared timer and notifications
                    // itself.
                    val currentActivity = activity
                    if (currentActivity == null) {
                        stopAndCancelAll()
                        return
                    }
                    currentActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            // Counting happens on the UI thread, so second and the views are
                            // touched from one thread only. Example: after 25 ticks, about 2.5 s,
                            // second is 250.
                            second += 10
                            ticksSinceLap++
                            if (activity == null) {
                                stopAndCancelAll()
                                return
                            }
                            notificationBuilder?.setContentTitle(formatDuration(second))
                            // The manager can still be null if onCreate ran without an activity,
                            // so it is fetched lazily here as in showNotification.
                            if (notificationManager == null) {
                                notificationManager = activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            }
                            notificationManager?.notify(notificationId, notificationBuilder?.build())
                            formattedTime = formatDuration(second)
                            stopwatchView?.text = formattedTime
                            stopwatchView?.let { highlightText(it, 6, 8, Color.BLUE) }
                            stopwatchView?.post { }
                        }
                    })
                }
            }, 0, 100)
        }
    }

    /**
     * Keeps second and the lap rows, so a later start resumes from the paused value; the lap
     * button turns into an enabled Reset.
     */
    private fun pause(){
        startStopButton?.apply {
            setBackgroundResource(R.drawable.stop_watch_start_button)
            setText(R.string.btn_start)
        }
        lapResetButton?.apply {
            isEnabled = true
            setBackgroundResource(R.drawable.btn_lap_states)
            setText(R.string.btn_reset)
        }
        running = false
        // Persisting false lets a recreated view show the Start state.
        stopWatchSharedPref?.isButtonStartPressed = false
        ourTimer?.cancel()
        notificationManager?.cancelAll()
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun showNotification() {
        createNotificationChannel()
        // The title starts at "00:00:00" and is replaced by formatDuration(second) on each tick.
        notificationBuilder = NotificationCompat.Builder(requireContext(), "channel_id")
            .apply {
                setSmallIcon(R.drawable.ic_timelapse_white_18dp)
                setContentText("Stopwatch running")
                setContentTitle("00:00:00")
                setPriority(NotificationCompat.PRIORITY_MAX)
                setOngoing(false)
            }

        val notificationIntent = Intent(context, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        val stackBuilder = TaskStackBuilder.create(activity).apply {
            addParentStack(MainActivity::class.java)
            addNextIntent(notificationIntent)
        }

        // Tapping the notification opens MainActivity with the launcher action and category;
        // FLAG_UPDATE_CURRENT reuses request code 0 and refreshes an existing intent's extras.
        val contentPendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        notificationBuilder?.setContentIntent(contentPendingIntent)
        if (notificationManager == null) {
            notificationManager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        notificationManager?.notify(notificationId, notificationBuilder?.build())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = StopwatchBinding.inflate(layoutInflater)
        startStopButton = binding.startButton
        lapResetButton = binding.lapButton

        preferences = requireActivity().getSharedPreferences("mypref2", Context.MODE_PRIVATE)
        // stopWatchSharedPref is assigned in onCreate, which runs before onCreateView, so the
        // persisted running state is restored here and the buttons are set to Stop and Lap.
        stopWatchSharedPref?.let { running = it.isButtonStartPressed }

        if (running) {
            startStopButton?.apply {
                setBackgroundResource(R.drawable.stop_watch_start_button)
                setText(R.string.btn_stop)
            }
            lapResetButton?.apply {
                setBackgroundResource(R.drawable.stop_watch_lap_button)
                setText(R.string.btn_lap)
                isEnabled = true
            }
        }
         stopwatchView = binding.stopwatchView
        stopwatchView?.let { highlightText(it, 6, 8, Color.BLUE) }

        // Tapping the time display toggles exactly like the start button.
        stopwatchView?.setOnClickListener {
            stopStart(binding.rootView)
        }
        startStopButton?.setOnClickListener {
            stopStart(binding.rootView)
        }

        // making a transition for lap views insertion
        val transition = LayoutTransition()
        // other views do not animate when a lap view appears
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null)
        // lap views appear without delay
        transition.setStartDelay(LayoutTransition.APPEARING, 0)

        // init the view instances
        scrollView = binding.scrollView
        lapViewLayout = binding.layout
        lapViewLayout?.layoutTransition = transition

        // The inflater from this call is captured and reused for every lap row.
        lapResetButton?.setOnClickListener { addLapView(inflater) }

        return binding.rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init the instances
        if (activity != null) {
            // Fetched here only when attached; the tick and showNotification paths fetch it again
            // if it is still null.
            notificationManager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        stopWatchSharedPref = AppPrefs.getInstance(requireContext())
    }

    /**
     * Nothing is cancelled when the view goes away; the timer keeps ticking until its task finds
     * activity null and shuts everything down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{
        /**
         * Static, so a running timer outlives the fragment instance that started it and a new
         * instance can still cancel it.
         */
        private var ourTimer: Timer? = null
        var notificationManager: NotificationManager? = null

        /**
         * Stops the shared timer and clears every notification of the app without needing a
         * fragment instance, as the timer task does when activity is gone.
         */
        fun stopAndCancelAll(){
            ourTimer?.cancel()
            notificationManager?.cancelAll()
        }
    }
}

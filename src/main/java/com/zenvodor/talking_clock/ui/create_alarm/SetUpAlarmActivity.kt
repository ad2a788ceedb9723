/*
 * Lets the user set up or edit one alarm through a list of preference rows, then saves it.
 * onCreate takes the alarm from the launching intent or makes a new one, replaces it with any copy
 * kept in the saved state, and hands it to the preference adapter behind the list. Tapping a row
 * picks an editor by the preference's type: a check toggle, or a name, days, time, volume or
 * option dialog. Each editor changes the shared alarm field, then passes it back through
 * adapter.setAlarm and notifyDataSetChanged so the rows show the new values. The floating button
 * writes the alarm through Database, sends the alarm service broadcast and closes the screen.
 */
package com.zenvodor.talking_clock.ui.create_alarm

import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Vibrator
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import za.co.zalvazo.alarm.Alarm
import com.google.android.material.slider.Slider
import za.co.zalvazo.alarm.database.Database
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.util.android.AppUtils
import java.io.Serializable
import java.util.Calendar
import com.zenvodor.talking_clock.R
import app.ui.binding.SetupAlarmBinding
import org.alarm.settings.list.adapter.AlarmAdapter as AlarmPreferenceAdapter
import za.co.zalvazo.alarm.preferences.AlarmPreference

/**
 * The alarm field is the one object that every editor changes, that save writes to the database,
 * and that is put into the saved state.
 */
class SetUpAlarmActivity : AppCompatActivity(), Serializable {

    private lateinit var binding: SetupAlarmBinding
    /**
     * Set once in onCreate through setListAdapter; the row handlers use it with !!, so they rely
     * on onCreate having run first.
     */
    private var adapter: AlarmPreferenceAdapter? = null
    private var listView: ListView? = null
    private var toolbar: Toolbar? = null
    private var alarm: Alarm? = null
    /**
     * Made on the first tone preview, reused for later previews, and released and cleared in
     * onPause.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SetupAlarmBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        binding.fab.setOnClickListener { saveAlarm() }

        // loadAlarm must run before the adapter is built, since the adapter is created with
        // alarm!!.
        loadAlarm()
        // A recreated screen takes back its saved alarm.
        savedInstanceState?.getSerializable("alarm")?.let { alarm = it as Alarm }

        setListAdapter(AlarmPreferenceAdapter(this, alarm!!))

        getListView()?.onItemClickListener =
            AdapterView.OnItemClickListener { _, view, position, _ ->
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // The clicked position indexes the adapter directly, and the item's type then
                // selects which editor opens.
                val preference = adapter!!.getItem(position) as AlarmPreference

                when (preference.type) {
                    AlarmPreference.Type.BOOLEAN -> toggleCheckedPreference(view, preference)
                    AlarmPreference.Type.STRING -> showNameDialog(preference, adapter!!)
                    AlarmPreference.Type.LIST -> {
                        val builder = MaterialAlertDialogBuilder(this, R.style.DialogTheme)
                        builder.setTitle(preference.title)
                        // which is the index of the tapped option: for difficulty it indexes
                        // Alarm.Difficulty.values(), and for tone it indexes the adapter's tone
                        // path list, so both lists must share the options' order (which 1 picks
                        // the second entry).
                        builder.setItems(preference.options!!) { dialog, which ->
                            val key = preference.key

                            if (key === AlarmPreference.Key.ALARM_DIFFICULTY) {
                                alarm?.setDifficulty(Alarm.Difficulty.values()[which])
                            }else if (key === AlarmPreference.Key.ALARM_TONE){
                              // The chosen entry is a tone URI string, set on the alarm and
                              // parsed for a short preview.
                              val tonePath = adapter?.getAlarmTonePaths()?.get(which)
                                alarm?.setAlarmTonePath(tonePath)
                                playTonePreview(tonePath!!)
                            }

                            // The changed alarm goes back to the adapter so the row shows the new
                            // difficulty or tone.
                            if (alarm != null) {
                                adapter!!.setAlarm(alarm!!, applicationContext)
                                adapter!!.notifyDataSetChanged()
                            }
                        }
                        builder.show()
                    }
                    AlarmPreference.Type.MULTIPLE_LIST -> showDaysDialog(preference, adapter!!)
                    AlarmPreference.Type.TIME -> showTimePicker(preference, adapter!!)
                    AlarmPreference.Type.INTEGER -> showVolumeDialog(preference, adapter!!)
                    else -> {}
                }
            }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.set_up_alarm_menu, menu)
        menu.findItem(R.id.action_close)
            .setVisible(true)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Close leaves without writing anything; only the floating button saves the alarm.
        if (item.itemId == R.id.action_close) {
            onBackPressed()
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private var countDownTimer: CountDownTimer? = null
    /**
     * Plays the chosen tone once on the alarm stream. A later preview stops and resets the same
     * player and cancels the earlier timer, so only one preview sounds at a time; any failure is
     * swallowed.
     */
    private fun playTonePreview(tonePath: String) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            } else {
                if (mediaPlayer?.isPlaying == true) mediaPlayer?.stop()
                // reset returns the player to its idle state, which setDataSource needs before a
                // new source is loaded.
                mediaPlayer?.reset()
            }

            try {
                // Left channel at 0.2, right channel at full volume.
                mediaPlayer?.setVolume(0.2f, 1f)
                mediaPlayer?.setDataSource(this, Uri.parse(tonePath))
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_ALARM)
                mediaPlayer?.isLooping = false
                // prepare is synchronous, so start only runs once the tone has loaded.
                mediaPlayer?.prepare()
                mediaPlayer?.start()

                countDownTimer?.cancel()
                // Stop the preview after three seconds.
                countDownTimer = object : CountDownTimer(3000, 3000){
                    override fun onTick(millisUntilFinished: Long) {
                    }
                    override fun onFinish() {
                        try {
                            if (mediaPlayer?.isPlaying == true) mediaPlayer?.stop()
                        } catch (exception: java.lang.Exception) {
                        }

                    }
                }.start()

            } catch (exception: java.lang.Exception) {
                // If loading or starting fails, any sound still playing is stopped and the preview
                // is dropped.
                if (mediaPlayer?.isPlaying == true) mediaPlayer?.stop()
            }

        } catch (exception: java.lang.Exception) {
        }

    }

    /**
     * Shows a checklist of days in which item index and Alarm.Day ordinal must line up: checked
     * items are set from the days' ordinals and a tap maps which back through Alarm.Day.values().
     * Ticks change the alarm at once, and the rows refresh when the dialog is dismissed.
     */
    private fun showDaysDialog(
        preference: AlarmPreference,
        adapter: AlarmPreferenceAdapter,
    ) {
        val builder = MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        val choices = preference.options
        builder.setTitle(preference.title)

        // Copies the options into the CharSequence array that setMultiChoiceItems takes.
        val items: Array<CharSequence> = Array(choices.size, choices::get)
        val checkedItems = BooleanArray(items.size)


        if (alarm != null) {
            for (day in alarm!!.getDays()) {
                // A day with ordinal 2 checks the third item.
                checkedItems[day.ordinal] = true
            }
        }

        builder.setMultiChoiceItems(items, checkedItems,
            DialogInterface.OnMultiChoiceClickListener { dialog, which, isChecked ->
                val day: Alarm.Day = Alarm.Day.values()[which]
                if (isChecked) {
                    alarm?.addDay(day)
                } else if (alarm != null) {
                    // Do not allow all of the days to be unchecked.
                    if (alarm!!.getDays().size > 1) {
                        alarm!!.removeDay(day)
                    } else {
                        (dialog as AlertDialog).listView.setItemChecked(which, true)
                    }
                }
            })

        builder.setOnDismissListener {
            // When the dialog closes, update the alarm.
            if (alarm != null) {
                adapter.setAlarm(alarm!!, this)
            }
            adapter.notifyDataSetChanged()
        }

        builder.show()
    }

    /**
     * Edits the text value in a plain EditText, and only OK applies it. The preference takes the
     * text first, and for the name key that value is copied to the alarm before the rows refresh.
     */
    private fun showNameDialog(
        preference: AlarmPreference,
        adapter: AlarmPreferenceAdapter,
    ) {
        val builder = MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        builder.setTitle(preference.title)
        val input = EditText(this)
        input.setTextColor(Color.WHITE)
        input.setPadding(60, 0, 0, 20)
        // The field opens filled with the preference's current value as text.
        input.setText(preference.value.toString())
        builder.setView(input)
        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            preference.setValue(input.text.toString())

            if (preference.key === AlarmPreference.Key.ALARM_NAME) {
                alarm!!.setAlarmName(preference.value.toString())
            }
            adapter.setAlarm(alarm!!, applicationContext)
            adapter.notifyDataSetChanged()
        }

        builder.show()
    }

    private fun showVolumeDialog(
        preference: AlarmPreference,
        adapter: AlarmPreferenceAdapter,
    ) {
        val builder = MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        val relativeLayout = RelativeLayout(this)

        val slider = Slider(this)
        slider.valueFrom = 0f
        slider.valueTo = 100f
        // The slider opens at the alarm's current volume, so pressing OK without moving it keeps
        // it; the volume is written to the alarm only when OK is pressed.
        var progressVol = alarm!!.getVolume()
        slider.value = progressVol.toFloat()
        slider.setPadding(60, 25, 60, 10)

        // toInt truncates the slider's float, so 37.9 becomes 37.
        slider.addOnChangeListener { _, value, _ ->
            progressVol = value.toInt()
        }

        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            preference.setValue(progressVol)

            if (preference.key === AlarmPreference.Key.ALARM_VOLUME) {
                alarm?.setVolume(progressVol)
            }

            adapter.setAlarm(alarm!!, applicationContext)
            adapter.notifyDataSetChanged()
        }

        relativeLayout.addView(slider)
        builder.setTitle(" Please Set Volume")
        builder.setView(relativeLayout)
        builder.show()
    }

    /**
     * With no extras, or no "alarm" key, a fresh Alarm is made; saveAlarm later creates, rather
     * than updates, any alarm whose id is below 1.
     */
    private fun loadAlarm() {
        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("alarm")) {
            alarm = bundle.getSerializable("alarm") as Alarm?
        } else {
            alarm = Alarm()
        }
    }

    /**
     * binding.list is cached in the field on the first call.
     */
    private fun getListView(): ListView? {
        if (listView == null) {
            listView = binding.list
        }
        return listView
    }

    /**
     * Flips the tapped row's check mark and writes the new state to the alarm for the active,
     * snooze or vibrate key. The row view is cast to CheckedTextView, so boolean rows must use
     * that view. Turning vibrate on gives one second of vibration.
     */
    private fun toggleCheckedPreference(view: View, preference: AlarmPreference) {
        val checkBox = view as CheckedTextView
        val checked = !checkBox.isChecked
        checkBox.isChecked = checked

        when (preference.key) {
            AlarmPreference.Key.ALARM_ACTIVE -> alarm!!.setAlarmActive(checked)
            AlarmPreference.Key.ALARM_SNOOZE -> alarm?.setSnooze(checked)
            AlarmPreference.Key.ALARM_VIBRATE -> {
                alarm?.setVibrate(checked)
                if (checked) {
                    val vibrator =
                        this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(1000)
                }
            }
            else -> Log.d("else", "onCreate: called ")
        }
        // The preference stores the new state for every key, including keys the branch above only
        // logs.
        preference.setValue(checked)
    }

    /**
     * Chooses create or update by id: an id of 0 creates a row, an id of 5 updates it.
     */
    private fun saveAlarm() {
        // The database is initialised with the application context before any create or update
        // call.
        Database.init(applicationContext)
        if (alarm != null) {
            if (alarm!!.getId() < 1) {
                Database.create(alarm!!)
            } else {
                Database.update(alarm!!)
            }
        }
        // The service broadcast and notification cancel run even when alarm is null.
        AppUtils.sendAlarmServiceBroadcast(this)

        cancelAlarmNotification()

        // getTimeUntilNextAlarmMessage() gives the confirmation text shown before the screen closes.
        Toast.makeText(this, alarm?.getTimeUntilNextAlarmMessage(applicationContext), Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Opens a 12-hour picker set to the alarm's hour and minute. The listener builds a Calendar
     * for the current date with the chosen hour and minute and seconds at 0: picking 7:30 at 21:00
     * gives today at 07:30:00. If the alarm has no time, no dialog is built and the null-safe
     * calls below do nothing.
     */
    private fun showTimePicker(
        preference: AlarmPreference,
        adapter: AlarmPreferenceAdapter,
    ) {
        var timePickerDialog: TimePickerDialog? = null
        if (alarm?.getAlarmTime() != null) {
            val hour = alarm?.getAlarmTime()?.get(Calendar.HOUR_OF_DAY)
            val minute = alarm?.getAlarmTime()?.get(Calendar.MINUTE)
            val onTimeSetListener: TimePickerDialog.OnTimeSetListener =
                TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                    val calendar = Calendar.getInstance()
                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    calendar[Calendar.MINUTE] = minute
                    calendar[Calendar.SECOND] = 0

                    alarm?.setAlarmTime(calendar)
                    if (alarm != null) {
                        adapter.setAlarm(alarm!!, this)
                        adapter.notifyDataSetChanged()
                    }
                }
            if (hour != null) {
                if (minute != null) {
                    timePickerDialog =
                        TimePickerDialog(this, R.style.TimePickerTheme, onTimeSetListener, hour, minute, false)
                }
            }
        }
        timePickerDialog?.setTitle(preference.title)
        // The dialog itself is the button listener, so OK and Cancel go through TimePickerDialog's
        // own handling, which reports the time to the listener only on OK.
        timePickerDialog?.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
            timePickerDialog)
        timePickerDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
            timePickerDialog)
        try {
            timePickerDialog?.show()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Stores the adapter for the row handlers and attaches it to the list.
     */
    private fun setListAdapter(adapter: AlarmPreferenceAdapter) {
        this.adapter = adapter
        getListView()?.adapter = adapter
    }

    /**
     * Both the Up arrow and a tap on the navigation icon act as back, which leaves without saving.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        binding.toolbar.title = getString(R.string.set_up_alarm)
        supportActionBar?.title = getString(R.string.set_up_alarm)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        val actionBar = supportActionBar
        if (actionBar != null) {
            if (supportActionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    /**
     * Releasing here silences any preview when the screen goes to the background; a timer still
     * pending then finds no player and stops nothing.
     */
    override fun onPause() {
        try {
            super.onPause()
            mediaPlayer!!.release()
            // A preview after coming back gets a new player.
            mediaPlayer = null
        } catch (ignored: Exception) {
        }
    }

    /**
     * Clears the notification posted under id 1; saveAlarm calls this after each save.
     */
    protected fun cancelAlarmNotification() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(1)
    }

    /**
     * Keeps the alarm, unsaved edits included, so onCreate can restore it after recreation; the
     * adapter is stored under its own key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putSerializable("alarm", alarm)
        outState.putSerializable("adapter", adapter)
    }
}

/*
 * Shows one alarm's settings as a list whose rows come from AlarmAdapter. Tapping a row opens an
 * editor chosen by that row's preference type, which writes the change into the shared alarm field
 * and then refreshes the adapter. The floating button stores the alarm through Database, calls
 * AppUtils.sendAlarmServiceBroadcast, shows the time until the next alarm and closes the screen.
 * The alarm is kept across recreation through onSaveInstanceState and read back in onCreate. A
 * MediaPlayer and a CountDownTimer together play a three-second preview of a chosen tone, and the
 * player is released whenever the screen pauses.
 */
package com.zenvodor.talking_clock.ui

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zenvodor.talking_clock.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.alarm.settings.list.adapter.AlarmAdapter
import za.co.zalvazo.alarm.Alarm
import za.co.zalvazo.alarm.database.Database
import za.co.zalvazo.alarm.preferences.AlarmPreference
import za.co.zalvazo.alarm.preferences.AlarmPreference.Key.*
import za.co.zalvazo.alarm.preferences.AlarmPreference.Type.*
import java.io.Serializable
import java.util.Calendar

/**
 * Screen for creating or editing the settings of an [Alarm].
 *
 * @see AlarmAdapter
 * @see AlarmPreference
 */
class SetUpAlarm : AppCompatActivity(), Serializable {

    private var toolbar: Toolbar? = null
    /**
     * The alarm being edited. onCreate sets it before any listener can run, and it is shared by
     * every editor, the save button and onSaveInstanceState.
     */
    private var alarm: Alarm? = null
    /**
     * Typed as a plain ListAdapter, but the click handler casts it back to AlarmAdapter, so only
     * an AlarmAdapter should be passed to updateAdapter.
     */
    private var adapter: android.widget.ListAdapter? = null
    private var listView: android.widget.ListView? = null
    /**
     * Stops a tone preview three seconds after it starts. Each new tone choice cancels the
     * previous timer first, so an older timer cannot cut the new sound short.
     */
    private var countDownTimer: android.os.CountDownTimer? = null
    /**
     * Created on the first tone preview and reused for later ones. onPause releases it and sets it
     * to null, so the next preview after a pause builds a new player.
     */
    private var mediaPlayer: android.media.MediaPlayer? = null
    /**
     * Assigned in onCreate before getListView or any listener reads it. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: app.ui.binding.SetupAlarmBinding


    /**
     * Sets both the field and the list view's adapter, keeping the click handler's cast and the
     * rows on screen in step.
     */
    private fun updateAdapter(adapter: android.widget.ListAdapter?) {
        this.adapter = adapter
        getListView()?.adapter = adapter
    }

    /**
     * The save button calls this only after the database write, so whatever the broadcast starts
     * already sees the stored alarm.
     */
    protected fun saveAlarm() {
        app.util.android.AppUtils.sendAlarmServiceBroadcast(this@SetUpAlarm)
    }

    /**
     * Caches binding.list on the first call, so binding must already be inflated by then.
     */
    fun getListView(): android.widget.ListView? {
        if (listView == null) {
            listView = binding.list
        }
        return listView
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = app.ui.binding.SetupAlarmBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.title = getString(R.string.title_activity_set_alarms)
        supportActionBar?.title = getString(R.string.title_activity_set_alarms)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // Database.init runs on every press, right before the write. An id below 1 marks an alarm
        // with no stored row yet, so it is created; any other id updates the existing row.
        binding.fab.setOnClickListener {
            Database.init(applicationContext)
            if (alarm != null) {
                if (alarm!!.getId() < 1) {
                    Database.create(alarm!!)
                } else {
                    Database.update(alarm!!)
                }
            }
            saveAlarm()
            // The message is built from the alarm as it is after the write. If alarm were null,
            // the toast would get a null message.
            Toast.makeText(
                this@SetUpAlarm,
                alarm?.getTimeUntilNextAlarmMessage(applicationContext), Toast.LENGTH_LONG
            )
                .show()
            finish()
        }

        val extras = intent.extras
        // A recreated screen takes back its saved alarm; editing passes an alarm under the "alarm"
        // extra; otherwise a new Alarm is created. From here on alarm is non-null, and the !! uses
        // below rely on that.
        if (savedInstanceState != null && savedInstanceState.containsKey("alarm")) {
            alarm = savedInstanceState.getSerializable("alarm") as Alarm?
        } else if (extras != null && extras.containsKey("alarm")) {
            alarm = extras.getSerializable("alarm") as Alarm?
        } else {
            alarm = Alarm()
        }
        // The adapter builds its rows from this alarm. The !! depends on the three branches above,
        // each of which assigns alarm.
        updateAdapter(AlarmAdapter(this, alarm!!))

        // Looks up the preference at the tapped position and dispatches on its type. A null type
        // or an unhandled type does nothing beyond the haptic tick.
        getListView()?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val lstAdapter = adapter as AlarmAdapter?
            val pref = lstAdapter!!.getItem(position) as AlarmPreference
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            val type = pref.getType()
            if (type != null) {
                when (type) {
                    BOOLEAN -> {
                        (view as CheckedTextView).isChecked = !view.isChecked()
                        val key = pref.getKey()
                        if (key != null) {
                            when (key) {
                                ALARM_ACTIVE -> {
                                    alarm!!.setAlarmActive(view.isChecked())
                                }

                                ALARM_VIBRATE -> {
                                    alarm?.setVibrate(view.isChecked())
                                    if (view.isChecked()) {
                                        val vibrator: android.os.Vibrator =
                                            getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
                                        // Vibrates for one second as feedback, but only when
                                        // vibration has just been switched on.
                                        vibrator.vibrate(1000)
                                    }
                                }

                                ALARM_SNOOZE -> {
                                    alarm?.setSnooze(
                                        view.isChecked()
                                    )
                                }

                                else -> {
                                    Log.d("else", "onCreate: called ")
                                }
                            }
                        } else {
                            Log.d("else", "onCreate: called ")
                        }

                        // Whatever the key, the preference's value follows the new check state, so
                        // the row shows the same state as the alarm field.
                        pref.setValue(view.isChecked())
                    }

                    LIST -> {
                        val dlgBuilder = MaterialAlertDialogBuilder(
                            this,
                            R.style.AlertDialogMaterialTheme
                        )
                        dlgBuilder.setTitle(pref.getTitle())
                        // Copies the options into the array the dialog needs. A LIST preference
                        // must have non-null options, or the !! throws here.
                        val items = Array<CharSequence>(pref.getOptions()!!.size) { pref.getOptions()!![it] }
                        dlgBuilder.setItems(
                            items,
                            DialogInterface.OnClickListener { dialog, which ->
                                when (pref.getKey()) {
                                    ALARM_TONE -> {
                                        try {
                                            // The tapped index is used to read the adapter's tone
                                            // path list, so that list must line up one to one with
                                            // the options shown. Any exception in this branch is
                                            // swallowed by the outer catch, which leaves the alarm
                                            // as the steps that had already run left it.
                                            alarm?.setAlarmTonePath(
                                                lstAdapter.getAlarmTonePaths()
                                                    .get(which)!!
                                            )
                                            if (alarm?.getAlarmTonePath() != null) {

                                                // A reused player is stopped if it is playing and
                                                // then reset to its idle state, because MediaPlayer
                                                // accepts setDataSource only in that state.
                                                if (mediaPlayer == null) {
                                                    mediaPlayer =
                                                        android.media.MediaPlayer()
                                                } else {
                                                    mediaPlayer?.let {
                                                        if (it.isPlaying) {
                                                            mediaPlayer?.stop()
                                                        }

                                                    }
                                                    mediaPlayer?.reset()
                                                }

                                                try {
                                                    mediaPlayer?.setVolume(0.2f, 1f)
                                                    mediaPlayer?.setDataSource(
                                                        this@SetUpAlarm,
                                                        Uri.parse(alarm!!.getAlarmTonePath())
                                                    )
                                                    // The stream type is set before prepare, which is
                                                    // the order MediaPlayer requires for it to take
                                                    // effect.
                                                    mediaPlayer?.setAudioStreamType(AudioManager.STREAM_ALARM)
                                                    mediaPlayer?.isLooping = false
                                                    // prepare blocks until the tone is ready, so start
                                                    // can follow immediately.
                                                    mediaPlayer?.prepare()
                                                    mediaPlayer?.start()
                                                    countDownTimer?.cancel()
                                                    // The interval equals the whole duration, so the
                                                    // timer's only job is onFinish stopping the preview
                                                    // after 3000 ms. It checks mediaPlayer at that
                                                    // moment, and after onPause has set it to null the
                                                    // stop is skipped.
                                                    countDownTimer =
                                                        object : android.os.CountDownTimer(
                                                            3000,
                                                            3000
                                                        ) {
                                                            override fun onTick(millisUntilFinished: Long) {}
                                                            override fun onFinish() {
                                                                try {
                                                                    mediaPlayer?.let {
                                                                        if (it.isPlaying) {
                                                                            mediaPlayer?.stop()
                                                                        }

                                                                    }


                                                                } catch (ex: Exception) {
                                                                }
                                                            }
                                                        }.start()
                                                } catch (e: Exception) {
                                                    // If setup or playback fails, any sound already
                                                    // playing is stopped and the alarm keeps the chosen
                                                    // path.
                                                    mediaPlayer?.let {
                                                        if (it.isPlaying) {
                                                            mediaPlayer?.stop()
                                                        }

                                                    }

                                                }
                                            }
                                        } catch (e: Exception) {
                                        }
                                    }

                                    ALARM_DIFFICULTY -> {
                                        // The tapped index is used as a Difficulty ordinal, so the
                                        // options must follow the enum's order and cannot
                                        // outnumber its constants. This branch is outside any try.
                                        val difficulty = Alarm.Difficulty.values()
                                            .get(which)
                                        alarm?.setDifficulty(difficulty)
                                    }

                                    else -> {
                                    }
                                }
                                // Every LIST choice, whatever its key, hands the updated alarm
                                // back to the adapter and then redraws the rows.
                                alarm?.let {
                                    lstAdapter!!.setAlarm(
                                        it,
                                        applicationContext
                                    )
                                }
                                lstAdapter!!.notifyDataSetChanged()
                            })
                        dlgBuilder.show()
                    }

                    STRING -> {
                        val dlgBuilder = MaterialAlertDialogBuilder(
                            this,
                            R.style.AlertDialogMaterialTheme
                        )
                        dlgBuilder.setTitle(pref.getTitle())
                        val input = EditText(this)
                        input.setTextColor(Color.WHITE)
                        input.setPadding(60, 0, 0, 20)
                        // The field opens with the current value as text. Kotlin's toString on a
                        // null value gives the text null.
                        input.setText(pref.getValue().toString())

                        dlgBuilder.setView(input)
                        // OK stores the typed text as the preference value, and only ALARM_NAME
                        // also copies it into the alarm. Cancelling or dismissing the dialog
                        // changes nothing.
                        dlgBuilder.setPositiveButton(
                            getString(R.string.ok),
                            DialogInterface.OnClickListener { dialog, which ->
                                pref.setValue(input.text.toString())
                                if (pref.getKey() == ALARM_NAME) {
                                    alarm!!.setAlarmName(pref.getValue().toString())
                                }
                                lstAdapter!!.setAlarm(
                                    alarm!!,
                                    applicationContext
                                )
                                lstAdapter.notifyDataSetChanged()
                            })
                        dlgBuilder.show()
                    }

                    TIME -> {
                        val timePickerListener =
                            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                                val cal: Calendar = Calendar.getInstance()
                                cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
                                cal.set(Calendar.MINUTE, minute)
                                cal.set(Calendar.SECOND, 0)

                                alarm?.setAlarmTime(cal)

                                Log.e("SetUpAlarm", "main time->" + alarm?.getAlarmTime())
                                alarm?.let {
                                    lstAdapter!!.setAlarm(
                                        it,
                                        applicationContext
                                    )
                                }
                                lstAdapter!!.notifyDataSetChanged()
                            }

                        // The picker opens at the alarm's stored hour and minute in 12-hour mode,
                        // since the last argument is is24HourView = false. No picker is built when
                        // alarm is null.
                        val timePicker =
                            alarm?.getAlarmTime()?.get(Calendar.HOUR_OF_DAY)?.let {
                                TimePickerDialog(
                                    this,
                                    R.style.themeOnverlay_timePicker,
                                    timePickerListener,
                                    it,
                                    alarm!!.getAlarmTime()[Calendar.MINUTE], false
                                )
                            }
                        timePicker?.setTitle(pref.getTitle())
                        // Relabels the buttons and keeps the dialog itself as their listener.
                        // TimePickerDialog answers its positive button by calling
                        // timePickerListener, and its negative button only closes the dialog.
                        timePicker?.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.ok), timePicker
                        )
                        timePicker?.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel), timePicker
                        )
                        // A failure while showing the picker is printed rather than thrown.
                        try {
                            timePicker?.show()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                    MULTIPLE_LIST -> {
                        val dlgBuilder = MaterialAlertDialogBuilder(
                            this,
                            R.style.AlertDialogMaterialTheme
                        )
                        dlgBuilder.setTitle(pref.getTitle())
                        val items = arrayOfNulls<CharSequence>(pref.getOptions()!!.size)
                        for (index in items.indices) {
                            items[index] = pref.getOptions()!![index]
                        }
                        // The check states are indexed by Day ordinal, so the options must follow
                        // Alarm.Day's order. A stored day whose ordinal is past the option count
                        // would throw here.
                        val selectedDays = BooleanArray(items.size)
                        if (alarm != null) {
                            for (day in alarm!!.getDays()) {
                                selectedDays[day.ordinal] = true
                            }
                        }
                        // Each tap changes the alarm's days at once, not when the dialog closes.
                        // Unchecking the only remaining day is refused by ticking that row again,
                        // so the alarm always keeps at least one day.
                        dlgBuilder.setMultiChoiceItems(items, selectedDays,
                            DialogInterface.OnMultiChoiceClickListener { dialog, which, isChecked ->
                                val day: Alarm.Day =
                                    Alarm.Day.values()[which]
                                if (isChecked) {
                                    alarm?.addDay(day)
                                } else {
                                    if (alarm != null) {
                                        if (alarm!!.getDays().size > 1) {
                                            alarm?.removeDay(day)
                                        } else {
                                            // At least one day must stay selected
                                            (dialog as androidx.appcompat.app.AlertDialog).listView
                                                .setItemChecked(which, true)
                                        }
                                    }
                                }
                            })
                        // The dialog has no buttons, so it closes only by being cancelled, and the
                        // adapter is refreshed only at that point.
                        dlgBuilder.setOnCancelListener { dialog ->
                            alarm?.let {
                                lstAdapter!!.setAlarm(
                                    it,
                                    applicationContext
                                )
                            }
                            lstAdapter!!.notifyDataSetChanged()
                        }
                        dlgBuilder.show()
                    }

                    INTEGER -> {
                        val dlgBuilder = MaterialAlertDialogBuilder(
                            this,
                            R.style.AlertDialogMaterialTheme
                        )
                        // The wrapper layout lets the slider's padding show inside the dialog
                        // view.
                        val mainLayout = RelativeLayout(this)
                        val slider = com.google.android.material.slider.Slider(this)

                        // The range is 0 to 100 and the slider opens at the alarm's stored volume.
                        slider.valueFrom = 0.0f
                        slider.valueTo = 100.0f
                        // Expects the stored volume to lie within 0 to 100, the slider's range.
                        slider.value = alarm!!.getVolume().toFloat()
                        slider.setPadding(60, 25, 60, 10)

                        mainLayout.addView(slider)

                        dlgBuilder.setTitle(
                            " Please Set Volume"
                        )
                        dlgBuilder.setView(mainLayout)
                        // Mirrors the slider. If the slider is never moved, OK keeps the volume.
                        var volume: Int = alarm!!.getVolume()

                        slider.addOnSliderTouchListener(object :
                            com.google.android.material.slider.Slider.OnSliderTouchListener {
                            override fun onStartTrackingTouch(slider: com.google.android.material.slider.Slider) {

                            }

                            override fun onStopTrackingTouch(slider: com.google.android.material.slider.Slider) {

                            }
                        })

                        // With no step size set, the slider moves freely. toInt truncates its
                        // value, so 57.8 becomes 57.
                        slider.addOnChangeListener(object :
                            com.google.android.material.slider.Slider.OnChangeListener {
                            override fun onValueChange(
                                slider: com.google.android.material.slider.Slider,
                                value: Float,
                                fromUser: Boolean,

                                ) {
                                // The volume is written to the alarm only when OK is pressed.
                                volume = value.toInt()
                            }

                        })

                        // OK writes the last slider value into the preference, and only
                        // ALARM_VOLUME also sets it on the alarm. Cancelling leaves the volume
                        // unchanged.
                        dlgBuilder.setPositiveButton(
                            getString(R.string.ok),
                            DialogInterface.OnClickListener { dialog, which ->
                                pref.setValue(volume)
                                if (pref.getKey() == ALARM_VOLUME) {
                                    alarm?.setVolume(volume)
                                }
                                lstAdapter!!.setAlarm(
                                    alarm!!,
                                    applicationContext
                                )
                                lstAdapter!!.notifyDataSetChanged()
                            })
                        dlgBuilder.show()
                    }

                    else -> {
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_alarm_set, menu)
        // The app's R.id.home item from menu_alarm_set is shown as an action when there is room.
        // The returned value still comes from super.
        menu.findItem(R.id.home).setVisible(true)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return result
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The home item leaves without touching the database. Any other item falls through to super.
     */
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        if (item.itemId == R.id.home) {
            super.onBackPressed()
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The player is released on every pause, and exceptions from pausing or releasing are ignored.
     * The preview timer is not cancelled here, but its stop call finds mediaPlayer null.
     */
    override fun onPause() {
        try {
            super.onPause()
            if (mediaPlayer != null)
                this.mediaPlayer!!.release()
            // A preview after coming back gets a new player.
            mediaPlayer = null
        } catch (e: Exception) {
        }
    }

    /**
     * The alarm is saved under the same "alarm" key that onCreate checks first, so edits survive
     * rotation or recreation.
     */
    override fun onSaveInstanceState(outState: android.os.Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("alarm", alarm)
        outState.putSerializable("adapter", adapter as AlarmAdapter?)
    }
}

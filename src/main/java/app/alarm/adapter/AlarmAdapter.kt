/*
 * Binds a list of Alarm objects to list rows, each showing a 12-hour time with localized digits,
 * an AM/PM label, a day summary, a group of day chips, switches and buttons. getView takes the
 * alarm at a position, fills a recycled or newly inflated row, and colours it by whether the alarm
 * is active. It also sets click listeners that write changes through Database and then call the
 * fragment's sendAlarmBroadcast, plus refreshAlarmList for deletes and math toggles. The flash and
 * math flags live in one private SharedPreferences file, reloaded into a shared field on every
 * getView call.
 */
package app.alarm.adapter

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.zenvodor.talking_clock.R
import com.zenvodor.talking_clock.ui.dialogs.AlarmFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Calendar
import za.co.zalvazo.alarm.Alarm
import za.co.zalvazo.alarm.database.Database

class AlarmAdapter(fragment: AlarmFragment) : BaseAdapter() {

    /**
     * Backing list for getCount, getItem and getView; positions index straight into it.
     */
    private var alarms: List<Alarm> = ArrayList()
    private val fragment = fragment
    /**
     * Reassigned on each getView call and read later by the click listeners, so every row uses
     * whatever instance the last bound row loaded, always for the same file name.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Holds the split formatDays result of the most recently bound row and is overwritten on every
     * getView call.
     */
    private var days = arrayOf<String>()

    /**
     * Only swaps the reference; rows change only after the adapter is notified, for example
     * through notifyDataSetChanged.
     */
    fun setAlarms(alarms: List<Alarm>) {
        this.alarms = alarms
    }

    /**
     * Calendar.HOUR is the 12-hour field (0..11); its 0 prints as "12" for noon and midnight. 7:05
     * gives "07:05".
     */
    private fun formatTime(alarm: Alarm): String {
        val calendar = alarm.alarmTime
        val hour = if (calendar.get(Calendar.HOUR) == 0) 12 else calendar.get(Calendar.HOUR)
        var result = ""
        // After the 0-to-12 mapping the hour lies in 1..12, so only 1..9 get a leading zero.
        if (hour <= 9) result = "0"
        result += hour.toString()
        result += ":"
        // Pads minutes 0..9, so a minute of 5 becomes "05".
        if (calendar.get(Calendar.MINUTE) <= 9) result += "0"
        result += calendar.get(Calendar.MINUTE).toString()

        return result
    }


    /**
     * Appends localized day names in Sunday-to-Saturday order by substring checks on
     * repeatDaysString, so the input's own order and separators don't matter. Example: "Wed,Mon"
     * gives the mon string, a comma, the wed string and a trailing comma, which is then cut. Sat
     * gets no comma, and the everyday string is appended after all days. Input with none of the
     * tokens gives "".
     */
    private fun formatDays(alarm: Alarm,fragment: AlarmFragment):String {
        val daysString = alarm.repeatDaysString

        val result = StringBuilder()

        if (daysString.contains("Sun")) {
            result.append(fragment.getString(R.string.sun)).append(',')
        }
        if (daysString.contains("Mon")) {
            result.append(fragment.getString(R.string.mon)).append(',')
        }
        if (daysString.contains("Tue")) {
            result.append(fragment.getString(R.string.tue)).append(',')
        }
        if (daysString.contains("Wed")) {
            result.append(fragment.getString(R.string.wed)).append(',')
        }
        if (daysString.contains("Thu")) {
            result.append(fragment.getString(R.string.thu)).append(',')
        }
        if (daysString.contains("Fri")) {
            result.append(fragment.getString(R.string.fri)).append(',')
        }
        if (daysString.contains("Sat")) {
            result.append(fragment.getString(R.string.sat))
        }
        if (daysString.contains("Everyday")) {
            result.append(fragment.getString(R.string.everyday))
        }
        var trimmedString = result.toString()
        // Cuts the single trailing comma left by the Sun to Fri branches when no Sat or Everyday
        // text follows.
        if (trimmedString.length > 1 && trimmedString.get(trimmedString.length - 1) == ',') {
            trimmedString = trimmedString.substring(0, trimmedString.length - 1)
        }
        return trimmedString
    }

    private fun localizeTime(alarm: Alarm, context: Context?): String? {
        // Makes one regex pass per symbol over formatTime's output, each ASCII digit becoming its
        // localized string. The !! throws when the fragment has no context. Pass order matters: an
        // ASCII digit inside a replacement string would be rewritten by a later pass.
        return formatTime(alarm).replace("0".toRegex(), context!!.getString(R.string._0))
            .replace("1".toRegex(), context.getString(R.string._1))
            .replace("2".toRegex(), context.getString(R.string._2))
            .replace("3".toRegex(), context.getString(R.string._3))
            .replace("4".toRegex(), context.getString(R.string._4))
            .replace("5".toRegex(), context.getString(R.string._5))
            .replace("6".toRegex(), context.getString(R.string._6))
            .replace("7".toRegex(), context.getString(R.string._7))
            .replace("8".toRegex(), context.getString(R.string._8))
            .replace("9".toRegex(), context.getString(R.string._9))
            .replace("AM".toRegex(), context.getString(R.string._am))
            .replace("PM".toRegex(), context.getString(R.string._pm))
    }

    override fun getCount(): Int {
        return alarms.size
    }

    override fun getItem(position: Int): Any? {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return alarms.get(position)
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they don't stay with an alarm when the list changes.
        return position.toLong()
    }

    /**
     * Rows are recycled through convertView, so every visual state set for one branch must also be
     * reset in the other, or colours leak between alarms.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val alarm = getItem(position) as Alarm

        if (view == null) {
            // Inflated with no parent view; later binds reuse this row through convertView.
            view = LayoutInflater.from(fragment.context).inflate(R.layout.item2, null)
        }

        preferences = view!!.context.getSharedPreferences("mypref_alarm_adapter", Context.MODE_PRIVATE)

        val alarmSwitch: SwitchCompat = view.findViewById(R.id.alarm_switch)
        val alarmSwitchMath: SwitchCompat = view.findViewById(R.id.switch_math)
        val math: Button = view.findViewById(R.id.math)
        val alarmAlarm: Button = view.findViewById(R.id.alarm)
        val alarmDayText: TextView = view.findViewById(R.id.alarm_day)
        val alarmTimeText: TextView = view.findViewById(R.id.alarm_time)
        val amPmText: TextView = view.findViewById(R.id.am_pm)
        // The two colour lists each hold seven entries, one per chip index 0..6. The colour loops
        // cast getChildAt(i) for all seven, so the chip group must hold at least seven Chip
        // children.
        val arrListChipActive = listOf(
            R.color.chipActiveOne,R.color.chipActiveTwo,R.color.chipActiveThree,
            R.color.chipActiveFour,R.color.chipActiveFive,R.color.chipActiveSix,
            R.color.chipActiveSeven)

        val arrListChipDeActive = listOf(
            R.color.chipInActiveOne,R.color.chipInActiveTwo,R.color.chipInActiveThree,
            R.color.chipInActiveFour,R.color.chipInActiveFive,R.color.chipInActiveSix,
            R.color.chipInActiveSeven)

        /**
         * group of chips for the days of the week.
         */
        val shiftChipGroup: ChipGroup =view.findViewById(R.id.chip_group)

        /**
         * dynamically adding days by an array from strings xml files.
         */
        days = formatDays(alarm, fragment).split(",").toTypedArray()
        /**
         * first hiding the day chips.
         */
        for (i in days.indices) {
            // This test runs once per entry in days, but its result never depends on i. When the
            // first entry equals the fixed literal, child 0 keeps its visibility and children 1..6
            // are hidden. Otherwise all seven are hidden. An empty day string still splits into
            // one entry, "", so the hiding runs.
            if (days[0] == "প্রতিদিন"){
                Log.d("check", "getView: if array called")
                shiftChipGroup.getChildAt(1).visibility =View.GONE
                shiftChipGroup.getChildAt(2).visibility =View.GONE
                shiftChipGroup.getChildAt(3).visibility =View.GONE
                shiftChipGroup.getChildAt(4).visibility =View.GONE
                shiftChipGroup.getChildAt(5).visibility =View.GONE
                shiftChipGroup.getChildAt(6).visibility =View.GONE

            }else{
                shiftChipGroup.getChildAt(0).visibility =View.GONE
                shiftChipGroup.getChildAt(1).visibility =View.GONE
                shiftChipGroup.getChildAt(2).visibility =View.GONE
                shiftChipGroup.getChildAt(3).visibility =View.GONE
                shiftChipGroup.getChildAt(4).visibility =View.GONE
                shiftChipGroup.getChildAt(5).visibility =View.GONE
                shiftChipGroup.getChildAt(6).visibility =View.GONE
            }
        }

        /**
         * showing the selected days in the chips
         */
        for (i in days.indices) {
            // Shows chips 0 to days.size-1 in order, so labels follow the split entries, not fixed
            // weekdays. Example: "Mon,Wed" puts Mon on chip 0 and Wed on chip 1. An empty day
            // string shows chip 0 with blank text.
            val chip: CheckBox = shiftChipGroup.getChildAt(i) as Chip
            chip.visibility = View.VISIBLE
            chip.text = days[i]
        }

        // Setting isChecked in code fires no OnClickListener, so binding never triggers the
        // database writes in the handlers below.
        alarmSwitch.isChecked = alarm.alarmActive
        alarmSwitchMath.isChecked = alarm.difficulty !== Alarm.Difficulty.NONE

        // The click handler reads the alarm back through this tag, so it sees the alarm of the
        // row's latest binding.
        alarmSwitch.tag = position
        if (!alarmSwitchMath.isChecked){
            math.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                R.color.inactiveColor))
        }else{
            Log.d("_abcd", "getView: color called")
            math.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                R.color.activeColor))
        }

        // Every property set in this branch is set again in the inactive branch, so a recycled row
        // never keeps the previous alarm's colours.
        if (alarmSwitch.isChecked) {
            view.setBackgroundResource(R.drawable.rounded_background)
            alarmTimeText.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                R.color.activeColor))
            for(i in arrListChipActive.indices){
                val chip: Chip = shiftChipGroup.getChildAt(i) as Chip
                chip.setChipBackgroundColorResource(arrListChipActive[i])
                chip.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                    R.color.activeColor))
            }
            amPmText.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                R.color.activeColor))
        } else if (!alarmSwitch.isChecked) {
            Log.d(
                "_arraysize",
                "getView: arraysize" + days.size
            )
            for (i in arrListChipDeActive.indices){
                val chip: Chip = shiftChipGroup.getChildAt(i) as Chip
                chip.setChipBackgroundColorResource(arrListChipDeActive[i])
                chip.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                    R.color.inactiveColor))
            }
            // Unchecks the math switch and sets difficulty to NONE only on the in-memory Alarm.
            // Nothing is written here, so the stored value changes only when a later
            // Database.update runs on this object.
            alarmSwitchMath.isChecked = false
            alarm.setDifficulty(Alarm.Difficulty.NONE)
            view.setBackgroundResource(R.drawable.rounded_background_disabled)
            math.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                R.color.inactiveColor))
            alarmTimeText.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                R.color.inactiveColor))
            amPmText.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                R.color.inactiveColor))
        }

        // Saves the new active flag and broadcasts, then restyles this row in place without
        // refreshing the list.
        alarmSwitch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d("switchAlarm", "getView: switchClick")
                val button = v as SwitchCompat
                val currentAlarm = getItem(button.tag as Int) as Alarm
                currentAlarm.setAlarmActive(button.isChecked)
                Database.update(currentAlarm)
                fragment.sendAlarmBroadcast()
                // Both tests read the same switch, since the clicked view is alarmSwitch itself.
                if (button.isChecked) {
                    view.setBackgroundResource(R.drawable.rounded_background)
                    alarmTimeText.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                        R.color.activeColor))
                    for (i in arrListChipActive.indices){
                        val chip: Chip = shiftChipGroup.getChildAt(i) as Chip
                        chip.setChipBackgroundColorResource(arrListChipActive[i])
                        chip.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                            R.color.activeColor))
                    }
                    amPmText.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                        R.color.activeColor))
                    // Turning the alarm on also shows a long toast with the alarm's
                    // time-until-next message.
                    Toast.makeText(
                        fragment.context,
                        currentAlarm.getTimeUntilNextAlarmMessage(fragment.requireContext()),
                        Toast.LENGTH_LONG
                    )
                        .show()
                } else if (!alarmSwitch.isChecked) {
                    Log.d("switchAlarm", "getView: switchAlarm called")
                    // These resets come after Database.update has already run in this click, so
                    // this handler never saves the NONE difficulty.
                    alarmSwitchMath.isChecked = false
                    currentAlarm.setDifficulty(Alarm.Difficulty.NONE)
                    view.setBackgroundResource(R.drawable.rounded_background_disabled)
                    math.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                        R.color.inactiveColor))
                    alarmTimeText.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                        R.color.inactiveColor))
                    for (i in arrListChipDeActive.indices){
                        val chip: Chip = shiftChipGroup.getChildAt(i) as Chip
                        chip.setChipBackgroundColorResource(arrListChipDeActive[i])
                        chip.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                            R.color.inactiveColor))
                    }
                    amPmText.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                        R.color.inactiveColor))
                }
            }
        })

        val delete: ImageButton = view.findViewById(R.id.delete)
        // Opens a confirmation dialog. The OK action deletes the alarm captured at this binding,
        // then refreshes the list and broadcasts. Alarms whose id is below 1 are left as they are.
        delete.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val context = v.context
                val builder = MaterialAlertDialogBuilder(context, R.style.AlertDialogMaterialTheme)
                builder.setTitle(fragment.getString(R.string.button_delete))
                builder.setMessage(fragment.getString(R.string.Delete_this_alarm))
                builder.setPositiveButton(
                    fragment.getString(R.string.ok)
                ) { dialogInterface, i ->
                    Database.init(v.context)
                    if (alarm.id >= 1) {
                        Database.delete(alarm)
                        fragment.refreshAlarmList()
                        fragment.sendAlarmBroadcast()
                    }
                }
                // Cancel uses the shared listener, which only dismisses the dialog.
                builder.setNegativeButton(
                    fragment.getString(R.string.cancel),
                    DismissListener.instance
                )
                builder.show()
            }
        })
        val flashButton: ImageButton = view.findViewById(R.id.flash)
        // "flash" is one key for the whole preferences file and defaults to true, so every row's
        // icon shows the same flag, and a toggle on any row changes the others at their next bind.
        flashButton.setBackgroundResource(
            if (preferences!!.getBoolean(
                    "flash",
                    true
                )
            ) R.drawable.ic_flash_on_white_24dp else R.drawable.ic_flash_off_white_24dp
        )
        flashButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Flips the stored flag and swaps the icon to match. commit writes synchronously
                // before the icon changes.
                if (!preferences!!.getBoolean("flash", true)) {
                    val editor = preferences?.edit()
                    editor?.putBoolean("flash", true)
                    editor?.commit()
                    flashButton.setBackgroundResource(R.drawable.ic_flash_on_white_24dp)
                } else {
                    val editor = preferences!!.edit()
                    editor.putBoolean("flash", false)
                    editor.commit()
                    flashButton.setBackgroundResource(R.drawable.ic_flash_off_white_24dp)
                }
            }
        })
        // The first if/else only colours the text from the new checked state. The second branch
        // decides by showMathPuzzle, read before the click: NONE becomes EASY, any other
        // difficulty becomes NONE. Each path saves through Database.update and refreshes the list,
        // which rebinds the switch from the saved value. Example: an alarm at NONE whose switch is
        // checked is saved as EASY with active text.
        alarmSwitchMath.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val button = v as SwitchCompat
                val prefs = preferences!!.getBoolean("math", true)
                val showMathPuzzle = alarm.difficulty !== Alarm.Difficulty.NONE
                if (button.isChecked) {
                    math.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                        R.color.activeColor))
                }else if (!button.isChecked){
                    alarm.setDifficulty(Alarm.Difficulty.NONE)
                    math.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                        R.color.inactiveColor))

                }
                if (!showMathPuzzle) {
                    math.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                        R.color.activeColor))
                    Database.init(button.context)
                    alarm.setDifficulty(Alarm.Difficulty.EASY)
                    Database.update(alarm)
                    fragment.refreshAlarmList()
                    fragment.sendAlarmBroadcast()
                } else {
                    math.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                        R.color.inactiveColor))
                    Database.init(button.context)
                    alarm.setDifficulty(Alarm.Difficulty.NONE)
                    Database.update(alarm)
                    fragment.refreshAlarmList()
                    fragment.sendAlarmBroadcast()
                }
            }
        })
        // formatTime never emits AM or PM, so that marker comes separately from alarm.isPm below.
        alarmTimeText.text = localizeTime(alarm, fragment.context)
        alarmTimeText.tag = position
        alarmDayText.text = formatDays(alarm, fragment)
        alarmDayText.tag = position
        val amPmString = if (alarm.isPm) R.string._pm else R.string._am
        amPmText.text = fragment.getString(amPmString)
        return view
    }
}

/*
 * Orders alarms by comparing their alarmTimeString as plain text, so "9:15" sorts after "10:00",
 * and a null alarm throws.
 */
package com.zenvodor.talking_clock.ui.dialogs

import za.co.zalvazo.alarm.Alarm

internal object AlarmComparator : Comparator<Alarm> {
    override fun compare(alarm: Alarm?,
                         other: Alarm?): Int {
        return alarm!!.alarmTimeString.compareTo(other!!.alarmTimeString)
    }

}

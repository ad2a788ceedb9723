/*
 * Supplies the three tabs of a pager: alarm, clock and stopwatch fragments at positions 0, 1 and
 * 2. Only the visible fragment is resumed.
 */
package app.alarm.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenvodor.talking_clock.ui.dialogs.AlarmFragment
import com.zenvodor.talking_clock.ui.dialogs.ClockFragment
import com.zenvodor.talking_clock.ui.dialogs.StopwatchFragment

class TabPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> fragment = AlarmFragment()
            1 -> fragment = ClockFragment()
            2 -> fragment = StopwatchFragment()
        }
        return fragment
    }

    override fun getCount(): Int {
        return 3
    }

    /**
     * Holds the last fragment built, and the count of 3 keeps positions inside the three cases.
     */
    lateinit var fragment: Fragment

}

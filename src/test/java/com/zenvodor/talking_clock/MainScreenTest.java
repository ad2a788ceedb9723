package com.zenvodor.talking_clock;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  @Test
  public void appStartsOnTheClockTabOfThreePages() {
    Host.start();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewPager pager = activity.findViewById(R.id.pager);
    assertEquals(3, pager.getAdapter().getCount());
    assertEquals(1, pager.getCurrentItem());
  }
}

/*
 * Drives the main screen's navigation drawer and rating dialog with real clicks and checks the
 * intent each choice starts. settle runs posted main-looper work and draws the window, so the
 * drawer's slide can progress between clicks. hamburger toggles the drawer and reports whether it
 * ended up open. click opens the drawer and presses the row whose label matches a string resource.
 * started pops the next activity intent recorded by Robolectric, and rate waits for the star
 * animation to attach listeners before choosing stars. Host.start runs before each activity is
 * built so the manifest's content providers exist.
 */
package com.zenvodor.talking_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.zenvodor.talking_clock.ui.WebViewActivity;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
  private MainActivity activity;

  @Before
  public void start() {
    Host.start();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Lets delayed startup work posted by the activity run before any test clicks.
    MainScreenTest.idle();
  }

  /** Runs posted work and draws the screen: the drawer slides as it is drawn. */
  private void settle() {
    MainScreenTest.idle();
    View screen = activity.getWindow().getDecorView();
    // The bitmap matches the decor view's size and is discarded; idling after the draw runs any
    // work the draw itself posted.
    screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    MainScreenTest.idle();
  }

  /** Taps the hamburger and tells whether the drawer is open after it. */
  private boolean hamburger() {
    activity.findViewById(R.id.drawer_ham).performClick();
    settle();
    View parent = activity.findViewById(R.id.material_drawer_recycler_view);
    // The drawer's list sits somewhere below the DrawerLayout, so the loop climbs parents until it
    // reaches it.
    while (!(parent instanceof DrawerLayout)) {
      parent = (View) parent.getParent();
    }
    // START is the leading edge, the side the drawer opens from.
    return ((DrawerLayout) parent).isDrawerOpen(GravityCompat.START);
  }

  /** Opens the drawer with the hamburger and clicks the item named by the string. */
  private void click(int name) {
    assertTrue(hamburger());
    RecyclerView list = activity.findViewById(R.id.material_drawer_recycler_view);
    // Only rows currently laid out as children are searched, so the target item must be visible
    // once the drawer opens.
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = list.getChildAt(i).findViewById(R.id.material_drawer_name);
      // Rows without a name view are skipped, and rows are matched by exact label text. If nothing
      // matches, the AssertionError below carries the missing label.
      if (text != null && text.getText().toString().equals(activity.getString(name))) {
        list.getChildAt(i).performClick();
        settle();
        return;
      }
    }
    throw new AssertionError(activity.getString(name));
  }

  /**
   * Each call consumes one recorded intent, so successive calls return the activities in the order
   * they were started.
   */
  private Intent started() {
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void drawerItemsOpenTheirPages() throws Exception {
    // The first tap opens the drawer and the second closes it, which shows the hamburger toggles.
    assertTrue(hamburger());
    assertFalse(hamburger());
    click(R.string.privacy_policy);
    Intent policy = started();
    assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
    WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, policy).setup().get();
    // The policy page is a bundled asset loaded into the WebView, not a remote page.
    assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web.getBinding().webView).getLastLoadedUrl());
    assertTrue(shadowOf(web).clickMenuItem(android.R.id.home)); // Up goes to its parent, the main screen
    assertEquals(MainActivity.class.getName(), web.getSupportParentActivityIntent().getComponent().getClassName());
    // Opening the asset throws IOException if the file is not packaged; the stream is closed at
    // once because only its presence matters.
    activity.getAssets().open("privacy_policy.html").close();

    click(R.string.share);
    // Share first shows a dialog, and its share_other option leads on to the system chooser.
    ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
    Intent chooser = started();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_text)));

    click(R.string.find_our_apps);
    assertEquals("market://search?q=pub:" + activity.getString(R.string.store_name), started().getDataString());

    click(R.string.like_fb_page);
    assertEquals(activity.getString(R.string.facebook_page), started().getDataString());
  }

  /** Rates with the given stars once their animation chain has ended, then presses Rate. */
  private void rate(int starHolder) throws InterruptedException {
    click(R.string.rate);
    Dialog dialog = ShadowDialog.getLatestDialog();
    View star = dialog.findViewById(starHolder);
    // Polls at most 100 times with a 20 ms sleep plus an idle each time, giving the star's click
    // listener about two seconds to be attached.
    for (int i = 0; i < 100 && !star.hasOnClickListeners(); i++) {
      Thread.sleep(20); // Lottie reads star.json on its own thread
      MainScreenTest.idle();
    }
    assertTrue(star.hasOnClickListeners());
    star.performClick();
    dialog.findViewById(R.id.btnRate).performClick();
    MainScreenTest.idle();
  }

  @Test
  public void fiveStarsOpenTheStoreAndTwoStarsMailTheFeedback() throws Exception {
    // Five stars send the user to this package's own store details page.
    rate(R.id.rating5Holder);
    assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());

    // Two stars open a feedback dialog instead of the store.
    rate(R.id.rating2Holder);
    Dialog feedback = ShadowDialog.getLatestDialog();
    ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Too quiet");
    feedback.findViewById(R.id.btnSubmit).performClick();
    MainScreenTest.idle();
    // Submitting the feedback starts an email chooser; the first recipient is the support address
    // and the body ends with the typed text.
    Intent chooser = started();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(activity.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Too quiet"));
  }
}

/*
 * Serves cross-promotion lists from a MockWebServer and checks how MainActivity's banner shows,
 * caches, opens and counts them down. setUp starts the server and points the promo.base.url system
 * property at its /api/ path before any activity is built, and tearDown puts the old value back.
 * open queues one reply, builds the activity, checks the requested path and waits for the progress
 * bar to go. The countdown advances as idleFor moves the main-looper clock, and the seconds left
 * are read back from AppPreferences.
 */
package com.zenvodor.talking_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.items.ItemList;
import app.pref.AppPreferences;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The cross-promotion banner of the main screen, fed by a MockWebServer as the promotion server. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
  private final MockWebServer server = new MockWebServer();
  private String baseUrl;
  private ActivityController<MainActivity> controller;

  @Before
  public void setUp() throws IOException {
    // Started before its url is read; the property is set before Host.start and any activity, so
    // the app asks this server.
    server.start();
    baseUrl = System.getProperty("promo.base.url");
    System.setProperty("promo.base.url", server.url("/api/").toString());
    Host.start();
  }

  @After
  public void tearDown() throws IOException {
    System.setProperty("promo.base.url", baseUrl);
    server.shutdown();
  }

  /**
   * One promotion as JSON with 30 seconds of showing time; title, url and date go in unescaped, so
   * they must hold no quote or backslash.
   */
  static String promo(String title, double rating, String url, String modified) {
    return "{\"title\":\"" + title + "\",\"description\":\"About " + title + "\",\"downloads\":\"10K+\",\"rating\":"
        + rating + ",\"url\":\"" + url + "\",\"duration\":30,\"modified_date\":\"" + modified + "\"}";
  }

  /** Opens the main screen while the server holds this answer, and waits until the banner has handled it. */
  private MainActivity open(String body, int code) throws InterruptedException {
    server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    // Waits up to 10 s for the one request the screen makes on creation.
    assertEquals("/api/promo/v1/cross-promotions/", server.takeRequest(10, TimeUnit.SECONDS).getPath());
    View progress = activity.findViewById(R.id.progress_bar);
    // The reply is handled off the main thread, so the loop idles the looper and sleeps 10 ms of
    // real time until the progress bar is gone, at most 500 rounds, about 5 s.
    for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(View.GONE, progress.getVisibility());
    return activity;
  }

  /** Each of the five stars is filled up to the whole stars given, and empty after. */
  private static void assertStars(MainActivity activity, int filled) {
    // With filled 4, stars 1 to 4 must come from the filled drawable and star 5 from the empty
    // one.
    int[] stars = {R.id.rating_bar_1, R.id.rating_bar_2, R.id.rating_bar_3, R.id.rating_bar_4, R.id.rating_bar_5};
    for (int i = 0; i < 5; i++) {
      ImageView star = activity.findViewById(stars[i]);
      assertEquals(i < filled ? R.drawable.ic_rating_fill : R.drawable.rate_star_empty, shadowOf(star.getDrawable()).getCreatedFromResId());
    }
  }

  private static String text(MainActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void skyNotesIsShownCachedAndOpenedUntilItsCountdownEndsAndABannerAdIsRequested() throws Exception {
    MainActivity activity = open("[" + promo("Sky Notes", 4.2, "https://example.org/sky", "2024-06-01") + ","
        + promo("Speaking Timer", 4.8, "market://details?id=org.example.speakingtimer", "2024-06-01") + "]", 200);
    assertEquals("Sky Notes", text(activity, R.id.text_title));
    assertEquals("About Sky Notes", text(activity, R.id.text_description));
    assertEquals("10K+", text(activity, R.id.text_downloads));
    // Rating 4.2 fills four whole stars.
    assertStars(activity, 4);
    AppPreferences prefs = new AppPreferences(activity);
    ItemList cached = new Gson().fromJson(prefs.getCrossPromotionList(), ItemList.class);
    // Two promotions were served but the cache holds one, the first.
    assertEquals(1, cached.size());
    assertEquals("Sky Notes", cached.get(0).getTitle());
    // Each cached promotion has its seconds left, here the full 30.
    assertEquals("[30]", prefs.getCrossPromotionRemainingTimeList());

    ((ViewGroup) activity.findViewById(R.id.frame_banner)).getChildAt(0).performClick();
    // Clicking the banner opens the promotion's url with ACTION_VIEW.
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://example.org/sky", opened.getDataString());

    View frame = activity.findViewById(R.id.frame_banner);
    AdView adView = activity.findViewById(R.id.adView2);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    String left = prefs.getCrossPromotionRemainingTimeListInLocal();
    // After 10 s of clock, 20 seconds are left, or 19 if a tick falls at the start.
    assertTrue(left, left.equals("[19]") || left.equals("[20]"));
    assertEquals(View.VISIBLE, frame.getVisibility());
    // No ad listener while the promotion is showing.
    assertNull(adView.getAdListener());
    // Leaving and coming back goes on from the saved tick.
    controller.pause().resume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    // Another 20 s uses up the 30: the count is 0 and the banner frame hides.
    assertEquals("[0]", prefs.getCrossPromotionRemainingTimeListInLocal());
    assertEquals(View.GONE, frame.getVisibility());
    // loadBannerAd sets the listener of the banner right before it asks the (stand-in) AdView to load.
    assertNotNull(adView.getAdListener());
    controller.pause().resume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    // After a further pause and resume the count stays at 0 rather than starting again.
    assertEquals("[0]", prefs.getCrossPromotionRemainingTimeListInLocal());
  }

  @Test
  public void eachPromotionShowsItsOwnStarsAndAnUnratedOneEarlyAccess() throws Exception {
    MainActivity activity = open("[" + promo("Sky Notes", 4.4, "https://example.org/sky", "2024-06-01") + ","
        + promo("Rain", 2.0, "https://example.org/rain", "2024-06-01") + "," + promo("Dusk", 0, "https://example.org/dusk", "2024-06-01") + "]", 200);
    // 31 s is one past the first promotion's 30, so the next one shows.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    assertEquals("Rain", text(activity, R.id.text_title));
    assertStars(activity, 2);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    assertEquals("Dusk", text(activity, R.id.text_title));
    // Rating 0 shows the early-access label in place of the stars.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.text_early_access).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.layout_rating).getVisibility());
  }

  @Test
  public void promotionsWithNoTimeShowNothing() throws Exception {
    MainActivity activity = open("[" + promo("Sky Notes", 4.4, "https://example.org/sky", "2024-06-01").replace("\"duration\":30", "\"duration\":0") + "]", 200);
    // With duration 0 nothing is shown, so the title stays empty.
    assertEquals("", text(activity, R.id.text_title));
  }

  @Test
  public void theBannerHidesWhenTheServerHasNoPromotionsOrThereIsNoNetwork() throws Exception {
    // A 404 with an error object and an empty list both hide the banner.
    assertEquals(View.GONE, open("{\"display_message\":[\"Not found\"]}", 404).findViewById(R.id.frame_banner).getVisibility());
    assertEquals(View.GONE, open("[]", 200).findViewById(R.id.frame_banner).getVisibility());

    Context context = RuntimeEnvironment.getApplication();
    // With no active network the screen sends no request: the count stays at the 2 made by the two
    // opens above, and no fragment is put in the banner frame.
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, offline.findViewById(R.id.frame_banner).getVisibility());
    assertNull(offline.getSupportFragmentManager().findFragmentById(R.id.frame_banner));
    assertEquals(2, server.getRequestCount());
  }
}

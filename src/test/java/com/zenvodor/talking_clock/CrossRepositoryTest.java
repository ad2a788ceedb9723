/*
 * Tests the cross-promotion repository against a local MockWebServer, building it from the
 * dependency module's provider methods: preferences, the auth and network interceptors, the OkHttp
 * client, Gson and the Retrofit-based API client. setUp points the promo base URL property at the
 * mock server before any provider runs, and tearDown puts the earlier value back. Each test queues
 * one canned response, runs the suspend fetch blocking, and checks both the Result subtype
 * returned and what the fetch left in the cached preferences.
 */
package com.zenvodor.talking_clock;

import static com.zenvodor.talking_clock.CrossPromotionTest.promo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import app.data.repo.CrossRepository;
import app.di.AppModule;
import app.network.promo.NetworkInterceptor;
import app.pref.AppPreferences;
import app.result.ApiException;
import app.result.NetworkException;
import app.result.Result;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CrossRepository's branches, through AppModule's Retrofit, OkHttp and interceptors. */
@RunWith(RobolectricTestRunner.class)
public class CrossRepositoryTest {
  /**
   * Each enqueued response answers exactly one request, in queue order; a request the queue cannot
   * answer would not return the canned body.
   */
  private final MockWebServer server = new MockWebServer();
  private Context context;
  private AppPreferences prefs;
  private String baseUrl;
  private CrossRepository repository;

  @Before
  public void setUp() throws IOException {
    server.start();
    // The earlier value is kept so tearDown can restore it, because the property is shared by
    // every test in the process.
    baseUrl = System.getProperty("promo.base.url");
    System.setProperty("promo.base.url", server.url("/api/").toString());
    AppModule m = AppModule.INSTANCE;
    context = RuntimeEnvironment.getApplication();
    prefs = m.provideSharedPref(context);
    NetworkInterceptor network = new NetworkInterceptor(context);
    repository = m.provideCrossRepository(context, network, m.provideApiClient(
        m.provideOkHttpClient(m.provideAuthInterceptor(context, prefs), network), m.provideRetrofitBuilder(m.provideGson())), prefs);
  }

  @After
  public void tearDown() throws IOException {
    System.setProperty("promo.base.url", baseUrl);
    server.shutdown();
  }

  /**
   * runBlocking drives the suspend function with the continuation c and returns Object, hence the
   * cast. Each call queues its response first, so it is the one the fetch receives if a request is
   * made at all.
   */
  private Result<?> fetch(String body, int code) throws InterruptedException {
    server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    return (Result<?>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repository.fetchCrossPromotionList(c));
  }

  @Test
  public void failuresBecomeErrorsAndLeaveTheCacheAlone() throws Exception {
    // A 503 whose body carries a display_message array becomes an Error holding the HTTP code,
    // with the array surfaced as the ApiException's messages.
    Result.Error error = (Result.Error) fetch("{\"display_message\":[\"Try later\"]}", 503);
    assertEquals(503, error.getCode());
    assertEquals(Collections.singletonList("Try later"), ((ApiException) error.getException()).getMessages());

    // With no active network the device looks offline; the request count of 1 checked below shows
    // this fetch stops before reaching the server.
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    error = (Result.Error) fetch("[]", 200);
    // Offline errors carry code -1 rather than an HTTP status, and their message is the app's
    // network-error string.
    assertEquals(-1, error.getCode());
    assertEquals(NetworkException.class, error.getException().getClass());
    assertEquals(context.getString(R.string.msg_network_error), error.getException().getMessage());
    assertEquals(1, server.getRequestCount());
    // Neither failure wrote a list into the cache.
    assertNull(prefs.getCrossPromotionList());
  }

  @Test
  public void onlyANewerModifiedDateRefreshesTheCache() throws Exception {
    // Seed an older saved modified date and an empty cached list, so the fetched entries count as
    // newer.
    prefs.setLastCrossPromotionSavesTime("2024-05-01");
    prefs.setCrossPromotionList("[]");
    // Two entries share a newer date, yet the result holds one of them. The saved date moves up to
    // theirs, the remaining-time list becomes [30], and the cache now holds the kept entry.
    Result.Success<?> newer = (Result.Success<?>) fetch("[" + promo("Sky Notes", 4.2, "https://example.org/sky", "2024-06-01") + ","
        + promo("Speaking Timer", 4.8, "market://details?id=org.example.speakingtimer", "2024-06-01") + "]", 200);
    assertEquals(1, ((ArrayList<?>) newer.getData()).size());
    assertEquals("2024-06-01", prefs.getLastCrossPromotionSavesTime());
    assertEquals("[30]", prefs.getCrossPromotionRemainingTimeList());
    String cached = prefs.getCrossPromotionList();
    assertTrue(cached.contains("Sky Notes"));

    // A local remaining-time value is set so the next step can show that an older response leaves
    // it alone.
    prefs.setCrossPromotionRemainingTimeListInLocal("[12]");
    // This entry's modified date is older than the saved one, so the date, the cached list and the
    // local remaining-time list must all stay as they were.
    fetch("[" + promo("Old Notes", 3, "https://example.org/old", "2024-04-01") + "]", 200);
    assertEquals("2024-06-01", prefs.getLastCrossPromotionSavesTime());
    assertEquals(cached, prefs.getCrossPromotionList());
    assertEquals("[12]", prefs.getCrossPromotionRemainingTimeListInLocal());
  }
}

/*
 * Robolectric tests of the spoken time signal. A broadcast to AlarmReceiver starts
 * TalkingIntentService, which is run until it stops itself. Each .ogg clip the service hands to
 * MediaPlayer is caught by name through Robolectric's data-source transform, so the tests can
 * compare the spoken sequence and the player's volume. The preferences on the shared AppPrefs
 * instance choose the interval, sleep window, language and volume, and the last test calls
 * AlarmScheduler.shouldSpeakNow directly.
 */
package com.zenvodor.talking_clock;

import static android.os.Looper.getMainLooper;
import static com.zenvodor.talking_clock.SpeakingScheduleTest.at;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import com.zenvodor.talking_clock.talkingClockService.AlarmReceiver;
import com.zenvodor.talking_clock.talkingClockService.TalkingIntentService;
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler;
import com.zenvodor.talking_clock.utilityPackage.AppPrefs;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SpeakingTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final AppPrefs prefs = AppPrefs.Companion.getInstance(app);
  /** The raw clips given to MediaPlayer, by name, in order. */
  private final List<String> played = new CopyOnWriteArrayList<>();
  /**
   * The shadow of the most recently created MediaPlayer, set by the create listener in
   * recordClips; the tests read its volume.
   */
  private volatile ShadowMediaPlayer player;

  @Before
  public void recordClips() throws Exception {
    // Keyed by start offset because the transform below receives a file descriptor and an offset,
    // and the offset is what tells the clips apart.
    Map<Long, String> clips = new HashMap<>();
    for (Field f : R.raw.class.getFields()) {
      // The string of a raw resource is its file path, so only .ogg clips are mapped and other raw
      // files are skipped.
      if (!app.getResources().getString(f.getInt(null)).endsWith(".ogg")) continue;
      try (AssetFileDescriptor fd = app.getResources().openRawResourceFd(f.getInt(null))) {
        clips.put(fd.getStartOffset(), f.getName());
      }
    }
    // Records each clip as a data source is set and returns its name as the source key; an offset
    // missing from the map adds and returns null.
    DataSource.setFileDescriptorTransform((fd, offset) -> {
      played.add(clips.get(offset));
      return clips.get(offset);
    });
    // Duration 100 ms and no preparation delay, so each clip completes after 100 ms of looper
    // time.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
  }

  @After
  public void restoreZone() {
    // Null restores the JVM's original default zone, so a zone set during one test does not carry
    // into the next.
    TimeZone.setDefault(null);
  }

  /** The alarm broadcast, then the service it starts, run until it stops itself. */
  private TalkingIntentService alarmFires() throws Exception {
    app.sendBroadcast(new Intent(app, AlarmReceiver.class));
    // Idling delivers the broadcast to the receiver, which queues the service start taken on the
    // next line.
    shadowOf(getMainLooper()).idle();
    Intent start = shadowOf(app).getNextStartedService();
    TalkingIntentService service = Robolectric.buildService(TalkingIntentService.class, start).create().startCommand(0, 1).get();
    // Each round sleeps 5 ms of real time, then advances the main looper by one second, far beyond
    // a 100 ms clip; 500 rounds cap the wait at about 2.5 s of real time.
    for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
      Thread.sleep(5);
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    assertTrue(shadowOf(service).isStoppedBySelf());
    // Stopping alone is not enough: the latest wake lock must also have been released.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    return service;
  }

  @Test
  public void alarmAtAQuarterSpeaksTheEnglishTimeAtTheSetVolumeThenStops() throws Exception {
    at(22, 45);
    prefs.setSpeakInterval(15);
    prefs.setSleepEnabled(false);
    prefs.setSpeakingVolume(40);
    alarmFires();
    // 22:45 is spoken on a 12-hour clock: 22 becomes "ten", followed by "pm".
    assertEquals(asList("intro", "h_ten", "m_fourtyfive", "pm"), played);
    // Volume 40 maps to 1 - ln(60)/ln(100), about 1 - 4.094/4.605 = 0.111.
    assertEquals(1 - Math.log(60) / Math.log(100), player.getLeftVolume(), 1e-4);
    shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
    // Another minute of looper time plays no further clip.
    assertEquals(4, played.size());
  }

  @Test
  public void localizedStagesAddDayPartAndLabelsAndMidnightIsTwelve() throws Exception {
    prefs.setSpeakInterval(15);
    prefs.setSleepEnabled(false);
    prefs.setSpeakingLanguage("Bangla");
    at(12, 1);
    alarmFires();
    assertEquals(asList("intro_bn", "d_noon_bn", "h_twelve_bn", "h_label_bn", "silence1sec", "m_label_bn"), played);
    // Cleared so that the English run is compared on its own.
    played.clear();
    prefs.setSpeakingLanguage("English");
    at(0, 0);
    alarmFires();
    // Midnight is spoken as twelve am, with a one-second silence where minutes would go.
    assertEquals(asList("intro", "h_twelve", "silence1sec", "am"), played);
    assertEquals(1, player.getLeftVolume(), 0); // the default volume, 100, is full volume
  }

  @Test
  public void alarmInTheSleepWindowPlaysNothingAndStops() throws Exception {
    at(3, 0);
    alarmFires();
    // alarmFires still checks that the service stops and releases its wake lock.
    assertTrue(played.isEmpty());
  }

  @Test
  public void speakingTimeAllowsAMinuteLateAndKeepsTheSleepWindow() throws Exception {
    prefs.setSpeakInterval(15);
    at(6, 45);
    // 6:45 is on a quarter but refused; 7:01 passes as one minute late, while 7:02 does not.
    assertFalse(AlarmScheduler.INSTANCE.shouldSpeakNow(app));
    at(7, 1);
    assertTrue(AlarmScheduler.INSTANCE.shouldSpeakNow(app));
    at(7, 2);
    assertFalse(AlarmScheduler.INSTANCE.shouldSpeakNow(app));
    at(23, 45);
    assertTrue(AlarmScheduler.INSTANCE.shouldSpeakNow(app));
    prefs.setSleepFrom("10");
    at(22, 0);
    assertFalse(AlarmScheduler.INSTANCE.shouldSpeakNow(app));
    // An interval of 0 refuses even an exact hour.
    prefs.setSpeakInterval(0);
    at(12, 0);
    assertFalse(AlarmScheduler.INSTANCE.shouldSpeakNow(app));
  }
}

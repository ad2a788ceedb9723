/*
 * Feeds the Firebase messaging service two notification messages built like the ones it receives,
 * then checks that a speaking alarm is scheduled and that the listed notification carries the
 * second title. Its tap intent must open the main screen, which sends the user to the store page
 * of the package named in data key "1".
 */
package com.zenvodor.talking_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import com.zenvodor.talking_clock.utilityPackage.Firebase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
  /** A notification message with data, as FCM delivers it. */
  private static RemoteMessage message(String title, String app) {
    Bundle fcm = new Bundle();
    fcm.putString("gcm.n.e", "1");
    fcm.putString("gcm.notification.title", title);
    fcm.putString("gcm.notification.body", "New");
    // Data key "1" carries the package name that the main screen later opens in the store.
    fcm.putString("1", app);
    return new RemoteMessage(fcm);
  }

  @Test
  public void pushMessageReschedulesAndItsNotificationOpensTheStorePage() {
    Host.start();
    Firebase service = Robolectric.setupService(Firebase.class);
    service.onMessageReceived(message("Weather", "com.example.weather"));
    service.onMessageReceived(message("Hi", "org.example.app")); // while the first is unopened

    assertNotNull(shadowOf(service.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    // Index 0 holds the second message's title, checked below.
    Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    // getSavedIntent reads the intent wrapped inside the notification's PendingIntent.
    Intent open = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("org.example.app", open.getStringExtra("1"));

    // Starting the main screen with that intent immediately launches the store details page for
    // the package.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
    assertEquals("market://details?id=org.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
  }
}

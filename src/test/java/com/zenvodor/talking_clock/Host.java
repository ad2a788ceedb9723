package com.zenvodor.talking_clock;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.facebook.internal.FacebookInitProvider;
import org.robolectric.Robolectric;

/** What Android does at a start and Robolectric leaves out: it creates the manifest's content providers. */
final class Host {
  static void start() {
    // Call this before building an activity. The authorities must match those the manifest
    // declares.
    Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.zenvodor.talking_clock.lifecycle-process");
    Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zenvodor.talking_clock.FacebookInitProvider");
  }
}

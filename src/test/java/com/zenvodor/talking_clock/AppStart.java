package com.zenvodor.talking_clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command of the README (not part of the test run): the app in Robolectric, its main screen saved as target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
  @Test
  public void start() throws Exception {
    // Host.start() is called before the activity is built, as in the tests.
    Host.start();
    View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    // NATIVE graphics mode makes draw render real pixels. The decor view has its size from setup's
    // layout; a zero size would make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The target directory must exist under the working directory, or the stream cannot open.
    try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}

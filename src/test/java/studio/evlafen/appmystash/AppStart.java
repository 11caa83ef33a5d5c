/*
 * Walks the app screen by screen, beginning with Host.startApp and taking each following screen
 * from Host.next until it returns null. For every screen it prints the class, the title and the
 * path of its screenshot.
 */
package studio.evlafen.appmystash;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): starts the app as Android's launcher would, lets its delays run,
 * answers the storage permission prompt as the system would, and for each screen it reaches
 * prints its class and title and saves a screenshot under target/screens/. Not part of the
 * default test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        int step = 0;
        for (Activity screen = Host.startApp(); screen != null; screen = Host.next(screen)) {
            // Screenshot names are a two-digit step number and the class name, so step 2 on an
            // ActivityDrawer gives 02-ActivityDrawer and the files sort in visiting order.
            String name = String.format("%02d-%s", ++step, screen.getClass().getSimpleName());
            System.out.println(screen.getClass().getSimpleName() + ": " + screen.getTitle()
                    + " -> " + Host.screenshot(screen, name));
        }
    }
}

package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import studio.evlafen.appmystash.util.StashImage;

/** Settings, the documents and the house ads, reached from the dashboard as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsDocsAdsTest {

    /** A finger put down on the bar at one progress and lifted at another (the same: a tap). */
    private static void slide(SeekBar bar, int from, int to) {
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                bar.getPaddingLeft() + width * from / bar.getMax(), y, 0));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, action,
                    bar.getPaddingLeft() + width * to / bar.getMax(), y, 0));
        }
    }

    private static ActivityController<ActivitySettings> openSettings(Activity dashboard) {
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(ActivitySettings.class, shadowOf(dashboard).getNextStartedActivity()).setup();
    }

    @Test
    public void settingsShowAndSaveThePreferencesTheCardsRead() throws Exception {
        DashboardTest.saveCard(DashboardTest.firstDashboard(), "colour_range", "Red");
        DashboardTest.saveCard(Host.startApp(), "colour_range", "Blue");
        DashboardTest.saveCard(Host.startApp(), "colour_range", "Grey", "stash_removed", "1");
        Activity dashboard = Host.startApp();
        ActivityController<ActivitySettings> settings = openSettings(dashboard);
        ActivitySettings screen = settings.get();
        Host.screenshot(screen, "settings");
        Switch photo = screen.findViewById(R.id.switch_photo_settings), units = screen.findViewById(R.id.switch_unit_settings);
        SeekBar size = screen.findViewById(R.id.seekbar_photo_size), quality = screen.findViewById(R.id.seekbar_photo_resolution);
        assertTrue(photo.isChecked());
        assertEquals(1080, size.getProgress());
        assertEquals(80, quality.getProgress());
        assertTrue(((TextView) screen.findViewById(R.id.text_purge_card_counts)).getText().toString()
                .startsWith("2 cards saved\n23 cards available\n1 stash card in clutter bin\n"));

        slide(quality, 80, 80); // a tap on the thumb keeps the allowed value it shows
        slide(size, 1080, 1300); // released between allowed sizes: snaps to the nearest
        assertEquals(80, quality.getProgress());
        assertEquals(1440, size.getProgress());
        screen.findViewById(R.id.text_photo_settings_file).performClick();
        screen.findViewById(R.id.text_unit_settings_on).performClick();
        settings.pause().stop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertFalse(prefs.getBoolean(StashCardActivity.CLICK_IMAGE_KEY, true));
        assertEquals(1440, prefs.getInt(StashImage.CLICK_IMAGE_SIZE_KEY, 0));
        assertEquals(80, prefs.getInt(StashImage.CLICK_IMAGE_RESOLUTION_KEY, 0));
        assertEquals(screen.getString(R.string.text_stash_meas_g), prefs.getString(StashCardActivity.UNITS_SP_KEY, null));

        screen = openSettings(dashboard).get();
        assertFalse(((Switch) screen.findViewById(R.id.switch_photo_settings)).isChecked());
        assertEquals(1440, ((SeekBar) screen.findViewById(R.id.seekbar_photo_size)).getProgress());
        assertTrue(((Switch) screen.findViewById(R.id.switch_unit_settings)).isChecked());
        screen.findViewById(R.id.button_backup).performClick();
        assertEquals(ActivityBackupSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.button_de_clutter).performClick();
        assertEquals(ActivityStashManagement.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the settings screen, the drawer's document screens and the banner slots under
 * Robolectric, always starting from the dashboard that DashboardTest.firstDashboard returns. It
 * follows each screen change through the intent the activity started, using Host.next or
 * shadowOf(...).getNextStartedActivity. The settings test saves cards, checks the counts and
 * slider values shown, moves the sliders with synthetic touches and reads the stored preferences
 * back after the screen stops. The documents test gives the package manager only a browser and a
 * chooser, so each contact link has to fall back to its web address. The ads test relies on the ad
 * stubs never serving, so only house banners and the app's own interstitial can appear.
 */
package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import studio.evlafen.appmystash.util.StashImage;

/** Settings, the documents and the house ads, reached from the dashboard as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsDocsAdsTest {

    /** A finger put down on the bar at one progress and lifted at another (the same: a tap). */
    private static void slide(SeekBar bar, int from, int to) {
        // The track is the bar's width minus both paddings, and a touch's x is the left padding
        // plus width * progress / max, so progress maps linearly onto the track; y is the bar's
        // vertical middle.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
        // Every event shares one down time; the move and up events are stamped 50 ms after it.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                bar.getPaddingLeft() + width * from / bar.getMax(), y, 0));
        // A move and then an up at the target make the bar see a drag that ends at `to`; when from
        // equals to, the finger never moves and the gesture is a tap.
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, action,
                    bar.getPaddingLeft() + width * to / bar.getMax(), y, 0));
        }
    }

    private static ActivityController<ActivitySettings> openSettings(Activity dashboard) {
        // Clicking the menu item only queues the start intent; the settings activity exists only
        // once it is built from that intent.
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        // setup() takes the activity through create, start and resume; the controller is returned
        // so the caller can pause and stop it later.
        return Robolectric.buildActivity(ActivitySettings.class, shadowOf(dashboard).getNextStartedActivity()).setup();
    }

    @Test
    public void settingsShowAndSaveThePreferencesTheCardsRead() throws Exception {
        Activity dashboard = DashboardTest.firstDashboard();
        // Two live cards and a third saved with stash_removed set to "1" give the "2 cards saved"
        // and "1 stash card in clutter bin" lines asserted below.
        DashboardTest.saveCard(dashboard, "colour_range", "Red");
        DashboardTest.saveCard(dashboard, "colour_range", "Blue");
        DashboardTest.saveCard(dashboard, "colour_range", "Grey", "stash_removed", "1");
        ActivityController<ActivitySettings> settings = openSettings(dashboard);
        ActivitySettings screen = settings.get();
        Host.screenshot(screen, "settings");
        SeekBar size = screen.findViewById(R.id.seekbar_photo_size), quality = screen.findViewById(R.id.seekbar_photo_resolution);
        assertTrue(((Switch) screen.findViewById(R.id.switch_photo_settings)).isChecked());
        // No size or quality preference has been stored yet, so 1080 and 80 are what the screen
        // shows when these keys are absent.
        assertEquals(1080, size.getProgress());
        assertEquals(80, quality.getProgress());
        assertTrue(((Switch) screen.findViewById(R.id.switch_unit_settings)).isChecked());   // g and m, as a new card
        assertTrue(((TextView) screen.findViewById(R.id.text_purge_card_counts)).getText().toString()
                .startsWith("2 cards saved\n23 cards available\n1 stash card in clutter bin\n"));

        slide(quality, 80, 80); // a tap on the thumb keeps the allowed value it shows
        slide(size, 1080, 1300); // released between allowed sizes: snaps to the nearest
        assertEquals(80, quality.getProgress());
        // 1300 lies between the allowed sizes 1080 and 1440: it is 220 from the first and 140 from
        // the second, so the bar settles on 1440.
        assertEquals(1440, size.getProgress());
        // Tapping the label turns the photo switch off, which is asserted through the stored
        // preference and again on the reopened screen.
        screen.findViewById(R.id.text_photo_settings_file).performClick();
        screen.findViewById(R.id.text_unit_settings_on).performClick();
        // The stored values are only read after pause and stop, by which point the screen must
        // have written them.
        settings.pause().stop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        // The default passed here is true, so the assertion fails both when the key is missing and
        // when it is still true.
        assertFalse(prefs.getBoolean(StashCardActivity.CLICK_IMAGE_KEY, true));
        assertEquals(1440, prefs.getInt(StashImage.CLICK_IMAGE_SIZE_KEY, 0));
        assertEquals(80, prefs.getInt(StashImage.CLICK_IMAGE_RESOLUTION_KEY, 0));
        assertEquals(screen.getString(R.string.text_stash_meas_g), prefs.getString(StashCardActivity.UNITS_SP_KEY, null));

        // A second settings screen, opened from the same dashboard, must show the saved values
        // rather than the defaults.
        screen = openSettings(dashboard).get();
        assertFalse(((Switch) screen.findViewById(R.id.switch_photo_settings)).isChecked());
        assertEquals(1440, ((SeekBar) screen.findViewById(R.id.seekbar_photo_size)).getProgress());
        assertTrue(((Switch) screen.findViewById(R.id.switch_unit_settings)).isChecked());
        screen.findViewById(R.id.button_backup).performClick();
        // getNextStartedActivity takes intents off the shadow's queue, so each button is checked
        // against the intent it started itself.
        assertEquals(ActivityBackupSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.button_de_clutter).performClick();
        assertEquals(ActivityStashManagement.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device has a browser and the system chooser, but no Twitter, Facebook or store app. */
    private static void onlyABrowser(Activity activity) {
        // With this check on, starting an intent that no registered activity resolves throws, so
        // the app sees the other apps as missing.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowPackageManager apps = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        // Implicit starts need the DEFAULT category, and the two schemes let both http and https
        // addresses resolve to the browser.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        apps.addActivityIfNotPresent(browser);
        apps.addIntentFilterForActivity(browser, web);
        ComponentName chooser = new ComponentName("android", "Chooser");
        // The chooser is registered so that chooser intents, which the email link uses, resolve
        // instead of throwing.
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        apps.addActivityIfNotPresent(chooser);
        apps.addIntentFilterForActivity(chooser, choose);
    }

    private static Activity fromDrawer(Activity dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Host.next(dashboard);
    }

    private static String link(Activity document, int view) {
        document.findViewById(view).performClick();
        Intent opened = shadowOf(document).getNextStartedActivity();
        // A chooser wraps the real intent, so the first EXTRA_EMAIL address is taken from inside
        // it; any other intent gives its data URI. If the click started nothing, opened is null
        // and the call fails.
        return Intent.ACTION_CHOOSER.equals(opened.getAction())
                ? ((Intent) opened.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]
                : opened.getDataString();
    }

    @Test
    public void aboutContactAndHelpFromTheDrawer() throws Exception {
        Activity dashboard = DashboardTest.firstDashboard();
        onlyABrowser(dashboard);

        Activity about = fromDrawer(dashboard, R.id.nav_about);
        assertTrue(((TextView) about.findViewById(R.id.document)).getText().toString().contains("Version: 2.0.2 (100.014)"));
        assertEquals(about.getString(R.string.document_about_craft_yarn_council_url), link(about, R.id.document_web));
        about.findViewById(R.id.document_link).performClick();
        Activity eula = Host.next(about);
        assertEquals("EULA", eula.getIntent().getStringExtra("document"));
        assertEquals(View.GONE, eula.findViewById(R.id.document_positive).getVisibility()); // accepted

        // Each contact link opens its app, or its web page when the app is missing.
        Activity contact = fromDrawer(dashboard, R.id.nav_contact);
        assertEquals("https://www.twitter.com/#!/sample_account", link(contact, R.id.document_twitter));
        assertEquals("https://www.facebook.com/Sample-Page-000000000000000", link(contact, R.id.document_facebook));
        assertEquals("http://www.studio.example", link(contact, R.id.document_web));
        assertEquals("https://play.google.com/store/apps/details?id=studio.evlafen.appmystash", link(contact, R.id.document_play));
        assertEquals(contact.getString(R.string.document_contact_email_address), link(contact, R.id.document_email));

        // Help from the dashboard opens at the dashboard's section: its title on screen, below the bar.
        Activity help = fromDrawer(dashboard, R.id.nav_help);
        Host.screenshot(help, "help-dashboard-section");
        TextView text = help.findViewById(R.id.document);
        String title = help.getString(R.string.documentation_help_chapter2_section1_title);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // Adding 1 to the index of "\n" + title + "\n" moves it past the leading newline onto the
        // title's first character, and the top of that line plus the view's window position gives
        // the title's y in the window.
        int y = at[1] + text.getLayout().getLineTop(text.getLayout().getLineForOffset(text.getText().toString().indexOf("\n" + title + "\n") + 1));
        // The document's grandparent is the view that scrolls, and a positive scrollY shows the
        // screen moved down to the section.
        assertTrue(((View) text.getParent().getParent()).getScrollY() > 0);
        // The title has to sit below the app bar and above the bottom of the window, which means
        // it is actually on screen.
        assertTrue(y >= help.findViewById(R.id.app_bar).getBottom() && y < help.getWindow().getDecorView().getHeight());
    }

    /** The banner slot shows a house image, and the ad view (if the layout has one) stays empty. */
    private static ImageView houseBanner(Activity screen, int banner) {
        ImageView image = screen.findViewById(banner);
        View ad = screen.findViewById(R.id.ad_view);
        // A layout without an ad view yields null; one that has it must have hidden it as GONE
        // after the AdView stub reported its failed load.
        assertTrue(image.isShown() && image.getDrawable() != null && (ad == null || ad.getVisibility() == View.GONE));
        return image;
    }

    @Test
    public void houseBannersTheNoticeAfterCardViewsAndTheMakersNotice() throws Exception {
        // After a card with a profile id is saved, a fresh app start shows that card in the
        // dashboard's first recent slot.
        DashboardTest.saveCard(DashboardTest.firstDashboard(), "colour_range", "Red", "id_profile", "01-Red");
        Activity dashboard = Host.startApp();
        String link = dashboard.getString(R.string.display_ads_evlafen_link);
        // Each screen takes the next kind of banner; the one with a link opens it when tapped.
        for (int i = 0; i < 14 && !houseBanner(dashboard, R.id.stash_banner_ad).hasOnClickListeners(); i++) {
            dashboard = fromDrawer(dashboard, R.id.nav_dashboard);
        }
        assertEquals(link, link(dashboard, R.id.stash_banner_ad));

        // Cards viewed from the dashboard and left: after the views the code counts, its notice.
        Activity notice = null;
        // Each pass opens the recent card and backs out of it; the loop stops once leaving starts
        // an activity, and after 15 passes with none, notice is still null and the class check
        // fails.
        for (int views = 0; notice == null && views < 15; views++) {
            dashboard.findViewById(R.id.recent1).performClick();
            Activity card = Host.next(dashboard);
            houseBanner(card, R.id.stash_banner_ad);
            // Only the first pass also opens the colour range picker, whose layout uses a banner
            // slot of its own.
            if (views == 0) {
                card.findViewById(R.id.input_colour_range).performClick();
                houseBanner(Host.next(card), R.id.colour_banner_ad);
            }
            card.onBackPressed();
            // Host.next gives null when leaving starts nothing, so the loop goes on.
            notice = Host.next(card);
        }
        assertEquals(ActivityInterstitial.class, notice.getClass());
        Host.screenshot(notice, "interstitial");
        // The notice shows either its image or its text, and whichever one is visible has to open
        // the same link.
        View shown = notice.findViewById(R.id.interstitial_ad).getVisibility() == View.VISIBLE
                ? notice.findViewById(R.id.interstitial_ad) : notice.findViewById(R.id.interstitial_text);
        assertEquals(link, link(notice, shown.getId()));
        // Following the link also finishes the notice.
        assertTrue(notice.isFinishing());

        // The drawer's support item: the maker's notice.
        Activity classifieds = fromDrawer(dashboard, R.id.nav_jcy_support);
        Host.screenshot(classifieds, "classifieds");
        assertTrue(((ImageView) classifieds.findViewById(R.id.interstitial_ad)).getDrawable() != null);
        assertEquals(link, link(classifieds, R.id.interstitial_ad));
    }
}

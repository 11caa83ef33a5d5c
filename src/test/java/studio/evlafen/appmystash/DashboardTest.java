/*
 * Tests ActivityDrawer as the app opens it. This covers the first-run and next-run help dialogs,
 * every drawer and options-menu target, the exit path, and the recent row and colour counts built
 * from stored cards. Cards are written through StashDatabase's temp-card steps, and then the app
 * is launched again with Host.startApp so the dashboard is built from those rows. Started
 * activities are read by popping the shadow's queue, so each check consumes one start and checks
 * come in the order the starts happened.
 */
package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import studio.evlafen.appmystash.util.StashDatabase;

/** The dashboard (ActivityDrawer) as the app opens it, empty and with cards, and its menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class DashboardTest {

    /** Saves a new card as StashCardActivity's save does: temp row (not removed), clone back, drop it. */
    static int saveCard(Activity context, String... columnsAndValues) {
        // Arguments come in column, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        List<String> columns = new ArrayList<>(), values = new ArrayList<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            columns.add(columnsAndValues[i]);
            values.add(columnsAndValues[i + 1]);
        }
        // Unless the caller says otherwise, the card is stored with stash_removed 0, so it counts
        // as in the stash.
        if (!columns.contains("stash_removed")) {
            columns.add("stash_removed");
            values.add("0");
        }
        StashDatabase stash = new StashDatabase();
        stash.stashDBopen(context);
        // The order matters. The card goes into the temp row "-1" first, tempCloneBack copies it
        // into a new card and returns that card's id, and only then is the temp row deleted.
        stash.tempSaveCard("-1", columns, values);
        int id = stash.tempCloneBack("-1");
        stash.tempDeleteCard("-1");
        stash.stashDBclose();
        return id;
    }

    /** The first launch: the EULA accepted opens the dashboard. */
    static Activity firstDashboard() {
        Activity eula = Host.startApp();
        eula.findViewById(R.id.document_positive).performClick();
        return Host.next(eula);
    }

    private static AlertDialog help() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the help dialog and returns the page shown next, if any. */
    private static String press(int button) {
        help().getButton(button).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return help().isShowing() ? shadowOf(help()).getMessage().toString() : null;
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, String name) {
        // Looks up ids by name so the loops can build names like "textView" + i. An unknown name
        // gives 0, and the cast view is then null, which throws.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstAndNextRunHelpLeadToANewCard() {
        Activity dashboard = firstDashboard();
        String[] pages = dashboard.getResources().getStringArray(R.array.dialog_first_run_demo);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.first_run_first_stashcard).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.fab_to_search).getVisibility());
        // The first-run help cannot be dismissed with back or an outside touch.
        assertFalse(shadowOf(help()).isCancelable());
        assertEquals(pages[0], shadowOf(help()).getMessage().toString());
        // Back on the first page and Next on the last one go round.
        assertEquals(pages[pages.length - 1], press(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(pages[0], press(DialogInterface.BUTTON_NEGATIVE));
        // Positive on the first page closes the help and starts a new card.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(StashCardActivity.class.getName(), started(dashboard));
        dashboard.findViewById(R.id.first_run_first_stashcard).performClick();
        assertEquals(StashCardActivity.class.getName(), started(dashboard));

        // A later launch with the stash still empty: the next-run help, then how to add a card.
        dashboard = Host.startApp();
        // Negative shows the second next-run page, positive from there shows the first
        // instructions page, and positive again starts a card.
        assertEquals(dashboard.getResources().getStringArray(R.array.dialog_next_run)[1],
                press(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(dashboard.getResources().getStringArray(R.array.dialog_help_instructions)[0],
                press(DialogInterface.BUTTON_POSITIVE));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(StashCardActivity.class.getName(), started(dashboard));
    }

    @Test
    public void everyMenuItemReachesItsScreenAndExitClosesThemAll() {
        Activity eula = Host.startApp();
        eula.findViewById(R.id.document_positive).performClick();
        ActivityController<ActivityDrawer> dashboard =
                Robolectric.buildActivity(ActivityDrawer.class, shadowOf(eula).getNextStartedActivity()).setup();
        ActivityDrawer screen = dashboard.get();
        Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        // items and screens pair up by index. The first eight are drawer items, and the rest are
        // options-menu items opened with clickMenuItem.
        int[] items = {R.id.nav_dashboard, R.id.nav_search, R.id.nav_browse, R.id.nav_add, R.id.nav_help,
                R.id.nav_contact, R.id.nav_about, R.id.nav_jcy_support,
                R.id.action_settings, R.id.action_records_management, R.id.action_backup_management};
        Class<?>[] screens = {ActivityDrawer.class, ActivitySearchDrawer.class, ActivityBrowseNav.class,
                StashCardActivity.class, ActivityDocumentation.class, ActivityDocumentation.class,
                ActivityDocumentation.class, ActivityClassifieds.class,
                ActivitySettings.class, ActivityStashManagement.class, ActivityBackupSettings.class};
        for (int i = 0; i < items.length; i++) {
            if (i < 8) drawer.performIdentifierAction(items[i], 0);
            else shadowOf(screen).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), started(screen));
        }
        // This item starts an ACTION_VIEW intent rather than one of the app's screens.
        drawer.performIdentifierAction(R.id.nav_jcy_creative, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        // Browse over the dashboard; Exit there closes Browse, then the dashboard as it comes back.
        drawer.performIdentifierAction(R.id.nav_about, 0);
        // The About intent is popped but not built yet; it is used at the end, after the close has
        // begun.
        Intent about = shadowOf(screen).getNextStartedActivity();
        drawer.performIdentifierAction(R.id.nav_browse, 0);
        ActivityController<ActivityBrowseNav> browse =
                Robolectric.buildActivity(ActivityBrowseNav.class, shadowOf(screen).getNextStartedActivity());
        // The dashboard is stopped behind Browse, as it would be in the app.
        dashboard.pause().stop();
        browse.setup();
        ((NavigationView) browse.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(browse.get().isFinishing());
        browse.pause().stop().destroy();
        // Restarting the dashboard after Browse is gone is enough for it to finish as well.
        dashboard.restart().start();
        assertTrue(screen.isFinishing());
        // A screen started while the close is on its way closes without an error.
        assertTrue(Robolectric.buildActivity(ActivityDocumentation.class, about).setup().get().isFinishing());
    }

    @Test
    public void recentRowsAndColourCountsOpenTheirCards() throws Exception {
        Activity first = firstDashboard();
        // A 200×100 magenta PNG in the files directory, used as the last card's photo.
        File photo = new File(first.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Oldest first; both spellings of variegated (the older "Varigated" and the picker's own).
        String[] ranges = {"Red", "Variegated - Warm", "Varigated - Warm", "Blue Gold", "Natural/Off-White", "Red-Orange"};
        int[] ids = new int[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            // The last-update times run from 10:00 to 10:05, so the index order is the age order,
            // with card 5 the newest.
            ids[i] = saveCard(first, "colour_range", ranges[i], "fibre_type", "Wool", "id_profile", "card" + i,
                    "stored_location", "Box " + i, "stash_photo", i == 5 ? photo.getPath() : null,
                    "stash_last_update", "Last Updated: 2026-01-01 10:0" + i);
        }

        Activity dashboard = Host.startApp();
        Host.screenshot(dashboard, "dashboard-cards");
        // The five most recent, newest first: the photo's thumbnail, else the camera placeholder.
        for (int i = 1; i <= 5; i++) {
            // Row i shows ids[6 - i]: row 1 is ids[5], the newest, and row 5 is ids[1]. ids[0],
            // the oldest, drops out.
            assertEquals(String.valueOf(ids[6 - i]), text(dashboard, "stash_profile_id" + i));
        }
        // The 200-pixel-wide photo is shown as a 128-pixel-wide thumbnail.
        assertEquals(128, ((BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.stash_catalog_image1))
                .getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.ic_menu_camera, shadowOf(((ImageView) dashboard.findViewById(R.id.stash_catalog_image2))
                .getDrawable()).getCreatedFromResId());
        // Each colour in its box (Red-Orange 4, Red 5, Blue 9, Gold 14, Natural/Off-White 20,
        // Variegated - Warm 22, where both spellings add up); the total and the cards with no photo.
        StringBuilder boxes = new StringBuilder();
        for (int i = 1; i <= 24; i++) {
            boxes.append(text(dashboard, "textView" + i));
        }
        // One digit per box textView1 to textView24. "Blue Gold" counts in both Blue and Gold, so
        // the six cards make seven marks.
        assertEquals("000110001000010000010200", boxes.toString());
        assertEquals("6", text(dashboard, "colour_wheel_total"));
        assertEquals("5", text(dashboard, "incomplete"));

        dashboard.findViewById(R.id.recent2).performClick();
        Intent card = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StashCardActivity.class.getName(), card.getComponent().getClassName());
        // recent2 is the second newest card, ids[4].
        assertEquals(String.valueOf(ids[4]), card.getStringExtra("previewID"));
        dashboard.findViewById(R.id.textView22).performClick();
        Intent browse = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActivityBrowseNav.class.getName(), browse.getComponent().getClassName());
        // The colour's Browse list holds both spellings' cards, newer first, each padded to two
        // digits; for example, ids 3 and 2 give "03,02".
        assertEquals(String.format("%02d,%02d", ids[2], ids[1]), browse.getStringExtra("previewList"));
        dashboard.findViewById(R.id.incomplete).performClick();
        Intent search = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActivitySearchDrawer.class.getName(), search.getComponent().getClassName());
        // The cards with no photo, oldest first and unpadded, unlike the colour list.
        assertEquals(ids[0] + "," + ids[1] + "," + ids[2] + "," + ids[3] + "," + ids[4], search.getStringExtra("previewList"));
        dashboard.findViewById(R.id.colour_wheel_total).performClick();
        assertEquals(ActivityBrowseNav.class.getName(), started(dashboard));
        shadowOf(dashboard).clearNextStartedActivities();
        // A long press on the total starts a new card and nothing else; the null check below
        // confirms that no Browse was started.
        RemoveCopyMoveTest.longPress(dashboard, R.id.colour_wheel_total);   // a new card, and no Browse
        assertEquals(StashCardActivity.class.getName(), started(dashboard));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }
}

/*
 * Drives the stash card screen end to end under Robolectric. Each test starts the app, accepts the
 * EULA, opens a card from the dashboard, fills it through the colour and fibre pickers, and then
 * saves, edits, cancels or switches layouts. It checks both the widgets and the rows stored in the
 * AppMyStash database. Two controllers are shared: dash holds the dashboard for the whole test,
 * and shown holds whichever card is on screen, so the card can be recreated and the dashboard
 * stopped and brought back. After every UI action the main looper is idled, so dialogs, started
 * activities and text watchers have run before anything is asserted.
 */
package studio.evlafen.appmystash;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The stash card's create, view, edit, save and cancel, its pickers, the basic/advanced switch and the card limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CardTest {
    /**
     * Set only by dashboard(); openCard and home use it, so a test must call dashboard() (directly
     * or through savedCard) before them.
     */
    private ActivityController<ActivityDrawer> dash;
    /**
     * Replaced on every next(). The controller is kept so a test can recreate the card through it,
     * as a rotation would.
     */
    private ActivityController<? extends Activity> shown;

    /** Starts the app as the launcher does, accepts the EULA and keeps the dashboard it opens. */
    private Activity dashboard() {
        // The activity the launcher starts is the EULA screen; its positive button starts the
        // dashboard.
        Activity eula = Host.startApp();
        click(eula, R.id.document_positive);
        // The dashboard is built from the intent the EULA screen actually started, so it gets the
        // same extras it would get in the app.
        dash = Robolectric.buildActivity(ActivityDrawer.class, shadowOf(eula).getNextStartedActivity()).setup();
        return dash.get();
    }

    /** Shows the card the dashboard started; the dashboard goes to the background. */
    private Activity openCard() {
        // Stopping the dashboard puts it behind the card; without this, home()'s restart would not
        // run the dashboard's onStart rebuild.
        dash.pause().stop();
        return next(dash.get());
    }

    /** Shows the card that {@code from} started, as Host.next does, keeping its controller. */
    private Activity next(Activity from) {
        // getNextStartedActivity pops the queued intent, so each started card can be shown only
        // once; setup runs create, start and resume.
        shown = Robolectric.buildActivity(StashCardActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // The two-second idle lets work the card posts with a delay run before the test reads its
        // views.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return shown.get();
    }

    /** The card closed: the dashboard comes back to the front and rebuilds in onStart. */
    private Activity home(Activity card) {
        // Guards the order: home is only valid once the card has finished itself. Otherwise the
        // dashboard would be resumed under a live card.
        assertTrue(card.isFinishing());
        // Follows the lifecycle from stopped: restart (which runs onStart) and then resume.
        dash.restart().resume();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return dash.get();
    }

    /** A card made from the first-card tile, saved, closed and opened again from the recent row. */
    private Activity savedCard() {
        // The first-card tile is shown only on an empty dashboard, which is the case right after
        // the EULA.
        click(dashboard(), R.id.first_run_first_stashcard);
        Activity card = openCard();
        type(card, R.id.input_product_name, "Aran");
        type(card, R.id.input_stash_notes, "soft");
        click(card, R.id.stash_bought_it);
        click(card, R.id.input_colour_range);
        pick(card, ActivityColour.class, p -> {
            click(p, R.id.check_colour_variegatedWarm);
            click(p, R.id.colour_save_button);
        });
        click(card, R.id.input_fibre_type);
        pick(card, ActivityFibreType.class, p -> {
            click(p, R.id.check_fibre_wool);
            click(p, R.id.fibre_button_save);
        });
        // The first press saves and leaves the card open in Edit mode; the second press, with
        // nothing unsaved, closes it.
        click(card, R.id.stash_save_button);
        click(card, R.id.stash_save_button);
        // recent1 is the newest card in the recent row, here the one just saved.
        click(home(card), R.id.recent1);
        return openCard();
    }

    /** Plays the picker the card started, from the card's own request, and hands its result back. */
    private static <T extends Activity> void pick(Activity card, Class<T> type, Consumer<T> user) {
        // Pops the card's pending startActivityForResult. Its intent carries what the card sent
        // the picker, such as the saved colour that is shown ticked again.
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        T picker = Robolectric.buildActivity(type, request.intent).setup().get();
        user.accept(picker);
        // The picker must finish itself on save; otherwise the result code and intent read below
        // would still be the defaults.
        assertTrue(picker.isFinishing());
        // receiveResult matches the request intent to find its request code, then delivers the
        // result to the card's onActivityResult.
        shadowOf(card).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A finger put down and lifted at (x, y); like the input system, the events are recycled after dispatch. */
    private static void tap(View v, float x, float y, long at) {
        // Both events share the down time at and have event time at + 50. Two taps 150 ms apart
        // form a double tap; taps 2000 ms apart do not.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(at, at + 50, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * performClick returns true only when a click listener ran, so a view with no listener fails
     * the test here, not later.
     */
    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the text directly, without key events. Text watchers still fire, which is how the
     * totals get filled in when the skein fields are typed.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean ticked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Presses the positive button of the dialog on screen and returns its message. */
    private static String confirm() {
        // The most recently shown dialog, cast to the appcompat AlertDialog; a framework
        // AlertDialog would throw ClassCastException here.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The message is read before the button is pressed, because pressing dismisses the dialog.
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return message;
    }

    private static SQLiteDatabase db() {
        // Opens a separate read-write connection (flags 0) to the app's database file. Every call
        // opens a new one, so callers close it with try-with-resources.
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("AppMyStash").getPath(), null, 0);
    }

    /** The first row of the query, its columns joined by "|". */
    private static String query(String sql) {
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            // A SQL NULL column comes back as a null String, and String.valueOf and append both
            // turn it into "null". For example, the columns Aran and NULL give "Aran|null".
            StringBuilder s = new StringBuilder(String.valueOf(c.getString(0)));
            for (int i = 1; i < c.getColumnCount(); i++) s.append('|').append(c.getString(i));
            return s.toString();
        }
    }

    @Test
    public void newCardIsFilledWithThePickersAndSaved() throws Exception {
        dashboard();
        // Settings is started directly, its unit switch pressed and then stopped, so the card
        // opened next reads the changed units.
        ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
        click(settings.get(), R.id.text_unit_settings_off);   // units: ounces and yards
        settings.pause().stop();
        click(dash.get(), R.id.first_run_first_stashcard);
        Activity card = openCard();
        // "--" is the id a card shows before its first save.
        assertEquals("--", text(card, R.id.stash_profile_id));
        assertEquals("Save", text(card, R.id.stash_edit_button));
        click(card, R.id.stash_save_button);
        // Saving an empty card only shows a dialog; confirming it leaves the card open with
        // nothing stored.
        assertTrue(confirm().startsWith("This card is empty"));
        assertFalse(card.isFinishing());

        // The default card is basic: the advanced layout keeps the typed draft.
        type(card, R.id.input_product_name, "Aran");
        // The layout switch finishes this card and starts the other layout, which next(card) then
        // shows.
        click(card, R.id.stash_basic_button);
        assertTrue(card.isFinishing());
        card = next(card);
        // This checkbox exists only in the advanced layout; basicAdvancedSwitchKeepsTheCard finds
        // it null in the basic one.
        assertNotNull(card.findViewById(R.id.check_stash_std_weight_4));
        assertEquals("oz", text(card, R.id.button_stash_unit_skein_weight));
        // One press switches the whole unit system from oz/yd to g/m, which is why the total
        // length button reads m after the recreate.
        click(card, R.id.button_stash_unit_skein_weight);
        shown.recreate();   // a rotation keeps edit mode, the draft and the units
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // recreate makes a new activity instance, so the card must be read again from the
        // controller.
        card = shown.get();
        assertEquals("Save", text(card, R.id.stash_edit_button));
        assertEquals("Aran", text(card, R.id.input_product_name));
        assertEquals("m", text(card, R.id.button_stash_unit_skein_total_length));

        click(card, R.id.input_colour_range);
        pick(card, ActivityColour.class, p -> {
            click(p, R.id.check_colour_silver);
            View wheel = p.findViewById(R.id.colour_wheel);
            float x = wheel.getWidth() * 0.27f, y = wheel.getHeight() / 2f;   // inner ring, left: Variegated - Warm
            // Event times are based on uptimeMillis so they fall on the same clock the gesture
            // timing uses.
            long t = SystemClock.uptimeMillis();
            tap(wheel, x, y, t);
            tap(wheel, x, y, t + 2000);
            assertFalse("two slow taps are no double tap", p.isFinishing());
            // Only 150 ms after the second tap, so this one completes a double tap. That saves the
            // picker and finishes it.
            tap(wheel, x, y, t + 2150);
        });
        // The result joins the ring chosen on the wheel with the ticked Silver box.
        assertEquals("Variegated - Warm Silver", text(card, R.id.input_colour_range));

        click(card, R.id.input_fibre_type);
        pick(card, ActivityFibreType.class, p -> {
            click(p, R.id.check_fibre_other1);   // its description brings up the keyboard
            click(p, R.id.text_fibre_other1);
            assertTrue("keyboard", shadowOf(p.getSystemService(InputMethodManager.class)).isSoftInputVisible());
            // Unticks Other again, so only Wool and Silk remain for the result.
            click(p, R.id.check_fibre_other1);
            click(p, R.id.check_fibre_wool);
            click(p, R.id.check_fibre_silk);
            type(p, R.id.text_fibre_percentage_wool, "60");
            type(p, R.id.text_fibre_percentage_silk, "50");
            // 60 + 50 = 110, not 100, so save asks first and the picker stays open. Confirming
            // keeps the figures as typed.
            click(p, R.id.fibre_button_save);
            assertFalse(p.isFinishing());
            confirm();
        });
        assertEquals("Wool: 60%, Silk: 50%", text(card, R.id.input_fibre_type));

        // The information pop-ups of a standard weight and a twist tick the box they show.
        for (int box : new int[]{R.id.check_stash_std_weight_4, R.id.check_stash_skein_twist_s}) {
            card.findViewById(box).performLongClick();
            Dialog popUp = ShadowDialog.getLatestDialog();
            // This button belongs to the pop-up's own layout (R.id.button_negative), not to an
            // AlertDialog button slot.
            popUp.findViewById(R.id.button_negative).performClick();
            assertTrue(ticked(card, box));
        }
        type(card, R.id.input_manufacturer, "Patons");
        type(card, R.id.input_stash_skein_weight, "50");
        type(card, R.id.input_stash_skein_number, "3");
        type(card, R.id.input_stash_skein_length, "200");
        // The totals are worked out as the fields are typed: 50 × 3 = 150.0 weight and 200 × 3 =
        // 600.0 length.
        assertEquals("150.0", text(card, R.id.input_stash_skein_total_weight));
        assertEquals("600.0", text(card, R.id.input_stash_skein_total_length));
        // Switches back from g/m to oz/yd; the per-skein length button follows the weight button.
        click(card, R.id.button_stash_unit_skein_weight);
        assertEquals("yd", text(card, R.id.button_stash_unit_skein_length));
        ((RatingBar) card.findViewById(R.id.rating_bar)).setRating(4);
        Host.screenshot(card, "card-new-filled");

        click(card, R.id.stash_save_button);
        // After saving, the card shows its profile id name and its button flips from Save to Edit.
        assertEquals("01-VW-MF", text(card, R.id.stash_profile_id_name));
        assertEquals("Edit", text(card, R.id.stash_edit_button));
        // The stored row keeps the totals without the ".0", the units oz and yd, and the four
        // stars set on the rating bar.
        assertEquals("01-VW-MF|Variegated - Warm Silver|Aran|Patons|Wool: 60%, Silk: 50%|4|S|50|3|150|oz|200|600|yd|4",
                query("SELECT id_profile, colour_range, product_name, manufacturer, fibre_type, stash_std_weight, stash_skein_twist,"
                        + " stash_skein_weight, stash_skein_number, stash_skein_total_weight, stash_units_skein_weight,"
                        + " stash_skein_length, stash_skein_total_length, stash_units_skein_length, stars FROM stashCards"));
        click(card, R.id.stash_edit_button);   // a change of units alone is stored
        click(card, R.id.button_stash_unit_skein_total_weight);
        // In edit mode this button reads Save, so this second press stores the card.
        click(card, R.id.stash_edit_button);
        // A single unit press is enough for both unit columns to become g and m.
        assertEquals("g|m", query("SELECT stash_units_skein_weight, stash_units_skein_length FROM stashCards"));

        click(card, R.id.stash_save_button);
        // The save button pressed again, with nothing unsaved, closes the card.
        Activity dashboard = home(card);
        Host.screenshot(dashboard, "card-new-dashboard");
        // The first recent row shows card id 1, the only card stored.
        assertEquals("1", text(dashboard, R.id.stash_profile_id1));
        assertEquals("01-VW-MF", text(dashboard, R.id.stash_profile_id_name1));
        assertEquals("1", text(dashboard, R.id.textView22));   // Variegated - Warm
        assertEquals("1", text(dashboard, R.id.textView16));   // Silver
    }

    @Test
    public void savedCardIsEditedAndTheChangesStored() throws Exception {
        Activity card = savedCard();
        assertEquals("Edit", text(card, R.id.stash_edit_button));
        assertEquals("Aran", text(card, R.id.input_product_name));
        assertEquals("soft", text(card, R.id.input_stash_notes));
        assertEquals("Wool", text(card, R.id.input_fibre_type));
        assertTrue(ticked(card, R.id.stash_bought_it));

        // The parent of the cancel button is the card's face. Two taps on it 150 ms apart form a
        // double tap, which turns on edit mode, as the Save label shows.
        View face = (View) card.findViewById(R.id.stash_cancel_button).getParent();
        long t = SystemClock.uptimeMillis();
        tap(face, 200, 300, t);
        tap(face, 200, 300, t + 150);
        assertEquals("Save", text(card, R.id.stash_edit_button));

        type(card, R.id.input_product_name, "Aran Tweed");
        // A cleared field is stored as NULL, which shows as "null" in the query below.
        type(card, R.id.input_stash_notes, "");
        // Unticking bought-it stores NULL in bought_made.
        click(card, R.id.stash_bought_it);
        click(card, R.id.input_colour_range);
        pick(card, ActivityColour.class, p -> {
            assertTrue("the saved colour is ticked again", ticked(p, R.id.check_colour_variegatedWarm));
            // Dark is added to the colour already saved, giving "Variegated - Warm Dark".
            click(p, R.id.check_colour_dark);
            click(p, R.id.colour_save_button);
        });
        click(card, R.id.input_fibre_type);
        pick(card, ActivityFibreType.class, p -> {
            // Wool is unticked and Other ticked with the name "Wool blend".
            click(p, R.id.check_fibre_wool);
            click(p, R.id.check_fibre_other1);
            type(p, R.id.text_fibre_other1, "Wool blend");
            click(p, R.id.fibre_button_save);
        });
        click(card, R.id.input_fibre_type);
        pick(card, ActivityFibreType.class, p -> {   // an other fibre that names a listed one stays other
            assertTrue("other ticked", ticked(p, R.id.check_fibre_other1));
            assertEquals("Wool blend", text(p, R.id.text_fibre_other1));
            // With Other unticked no fibre is left, so the field shows "--" and fibre_type is
            // stored as NULL.
            click(p, R.id.check_fibre_other1);
            click(p, R.id.fibre_button_save);
        });
        assertEquals("--", text(card, R.id.input_fibre_type));
        // The button reads Save in edit mode; pressing it stores the changes and returns to Edit.
        click(card, R.id.stash_edit_button);
        assertEquals("Edit", text(card, R.id.stash_edit_button));
        assertEquals("Aran Tweed|null|null|Variegated - Warm Dark|null",
                query("SELECT product_name, stash_notes, bought_made, colour_range, fibre_type FROM stashCards"));
    }

    @Test
    public void cancelAndBackAskBeforeDiscarding() throws Exception {
        Activity card = savedCard();
        click(card, R.id.stash_edit_button);
        type(card, R.id.input_product_name, "Aran Tweed");
        // With an unsaved name, cancel asks first; confirming restores the saved name "Aran" and
        // keeps the card open.
        click(card, R.id.stash_cancel_button);
        assertEquals("This card has changes that are not saved. Discard them?", confirm());
        assertEquals("Aran", text(card, R.id.input_product_name));
        assertFalse(card.isFinishing());
        // Nothing is unsaved now, so back closes the card without a dialog; home() asserts that it
        // finished.
        card.onBackPressed();
        home(card);

        // A new card from the drawer's Add: back asks, and discarding leaves an empty card.
        NavigationView drawer = dash.get().findViewById(R.id.nav_view);
        // performIdentifierAction goes through the drawer's item listener, as a tap on Add would.
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_add, 0));
        card = openCard();
        type(card, R.id.input_product_name, "Mohair");
        // The first back asks and, once confirmed, empties the field but keeps the card open. The
        // second back finds nothing to discard and closes it.
        card.onBackPressed();
        assertTrue(confirm().startsWith("This card has changes"));
        assertEquals("", text(card, R.id.input_product_name));
        card.onBackPressed();
        home(card);
        // Only the first card is stored, still named "Aran"; neither discarded edit reached the
        // table.
        assertEquals("Aran", query("SELECT product_name FROM stashCards"));
    }

    @Test
    public void basicAdvancedSwitchKeepsTheCard() throws Exception {
        click(dashboard(), R.id.first_run_first_stashcard);
        Activity card = openCard();
        click(card, R.id.stash_basic_button);   // untouched new card: nothing is stored
        card = next(card);
        assertNotNull(card.findViewById(R.id.check_stash_std_weight_4));
        assertEquals("--", text(card, R.id.stash_profile_id));
        // Switching an untouched new card wrote no row.
        assertEquals("0", query("SELECT count(*) FROM stashCards"));

        type(card, R.id.input_product_name, "Aran");
        type(card, R.id.input_stash_notes, "soft");
        click(card, R.id.stash_basic_button);   // unsaved changes are kept as a draft
        card = next(card);
        // The basic layout has no standard-weight boxes.
        assertNull(card.findViewById(R.id.check_stash_std_weight_4));
        assertEquals("Aran", text(card, R.id.input_product_name));
        click(card, R.id.stash_save_button);

        click(card, R.id.stash_basic_button);   // a saved card is reopened in the other layout
        card = next(card);
        assertNotNull(card.findViewById(R.id.check_stash_std_weight_4));
        assertEquals("Edit", text(card, R.id.stash_edit_button));
        assertEquals("soft", text(card, R.id.input_stash_notes));
        // Reopened in the advanced layout from the stored row, the card is still the saved "Aran".
        assertEquals("Aran|0", query("SELECT product_name, stash_basic FROM stashCards"));

        click(card, R.id.stash_edit_button);
        type(card, R.id.input_product_name, "Aran Tweed");
        type(card, R.id.input_stash_notes, "");
        // Unsaved edits travel across the switch in edit mode (Save), but the table keeps the last
        // saved values.
        click(card, R.id.stash_basic_button);
        card = next(card);
        assertEquals("Save", text(card, R.id.stash_edit_button));
        assertEquals("Aran Tweed", text(card, R.id.input_product_name));
        assertEquals("", text(card, R.id.input_stash_notes));
        assertEquals("Aran|soft", query("SELECT product_name, stash_notes FROM stashCards"));
    }

    @Test
    public void addIsRefusedAtTwentyFiveCards() throws Exception {
        dashboard();
        NavigationView drawer = dash.get().findViewById(R.id.nav_view);
        // One row is inserted per round, straight into the table. Add is tried only once there are
        // 24 and then 25 cards.
        for (int cards = 1; cards <= 25; cards++) {
            try (SQLiteDatabase db = db()) {
                db.execSQL("INSERT INTO stashCards (stash_removed, product_name) VALUES (0, 'yarn')");
            }
            if (cards < 24) continue;
            // Clears the start queue so the read below sees only what this Add started.
            shadowOf(dash.get()).clearNextStartedActivities();
            assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_add, 0));
            Intent started = shadowOf(dash.get()).getNextStartedActivity();
            // At 24 cards Add starts a card; at 25 nothing is started and the limit dialog is
            // shown instead.
            if (cards == 24) assertEquals(StashCardActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(confirm().startsWith("This version holds up to 25 stash cards"));
        // Confirming the limit dialog starts no card either.
        assertNull(shadowOf(dash.get()).getNextStartedActivity());
    }

}

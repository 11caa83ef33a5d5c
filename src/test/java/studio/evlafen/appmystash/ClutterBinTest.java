/*
 * Tests the bin of removed cards (ActivityStashManagement) and the cap on how many cards may sit
 * in it, using helpers shared with RemoveCopyMoveTest. Before each test three cards are saved and
 * removed straight through StashDatabase, so every test starts with three cards in the bin. The
 * bin is reached from a card, from Settings and from Browse. Its intent is popped and its target
 * checked by openBin. Rows are found by the card id they show rather than by position, so checks
 * do not depend on the bin's ordering.
 */
package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static studio.evlafen.appmystash.RemoveCopyMoveTest.dialog;
import static studio.evlafen.appmystash.RemoveCopyMoveTest.message;
import static studio.evlafen.appmystash.RemoveCopyMoveTest.nextStarted;
import static studio.evlafen.appmystash.RemoveCopyMoveTest.press;
import static studio.evlafen.appmystash.RemoveCopyMoveTest.removed;
import static studio.evlafen.appmystash.RemoveCopyMoveTest.saveCard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import studio.evlafen.appmystash.util.StashDatabase;

/** The clutter bin (records management) and the limit of 10 removed cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ClutterBinTest {
    /**
     * Card ids as saveCard returns them, as strings; the last test parses them back to Integer for
     * the lookup.
     */
    private String a, b, c;

    /** Three cards saved and then removed (the set-up goes through the database; removing is tested in RemoveCopyMoveTest). */
    @Before
    public void threeRemovedCards() {
        // Set-up runs before any save, so the cards below are written into the database it
        // prepares.
        new StashDatabase().stashSetup(RuntimeEnvironment.getApplication());
        a = saveCard("Alpaca");
        b = saveCard("Boucle");
        c = saveCard("Cashmere");
        remove(a);
        remove(b);
        remove(c);
    }

    /**
     * Each removal opens its own connection and closes it afterwards; the two other arguments are
     * passed as null.
     */
    static void remove(String id) {
        StashDatabase db = new StashDatabase();
        db.stashDBopen(RuntimeEnvironment.getApplication());
        db.removeRecord(id, null, null);
        db.stashDBclose();
    }

    /**
     * Builds and resumes the screen, then idles two seconds so delayed work, such as filling the
     * list, has run.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return screen;
    }

    /**
     * Checks the popped intent's target before building it, so a wrong start fails here and not on
     * a missing view later.
     */
    static ActivityStashManagement openBin(Activity from) {
        Intent intent = nextStarted(from);
        assertEquals(ActivityStashManagement.class.getName(), intent.getComponent().getClassName());
        return open(ActivityStashManagement.class, intent);
    }

    /** The bin's row for a card id, as the list shows it. */
    static View row(Activity bin, String id) {
        // Only rows that are laid out as children are searched. A row scrolled out of view is not
        // found and ends in the AssertionError.
        ListView list = bin.findViewById(R.id.search_results);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.stash_profile_id)).getText().toString().equals(id)) return row;
        }
        throw new AssertionError("no row " + id);
    }

    static CheckBox box(Activity bin, String id) {
        return row(bin, id).findViewById(R.id.itemCheckBox);
    }

    /**
     * Presses an action button and then confirms its dialog with the positive button.
     */
    static void act(Activity bin, int button) {
        bin.findViewById(button).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void removeWithTenInTheBinShowsTheLimitDialogThatOpensTheBin() throws Exception {
        // Seven more plus the three from set-up make 10 cards in the bin. Mohair is then saved as
        // the card that would be the eleventh.
        for (int i = 0; i < 7; i++) remove(saveCard("Wool " + i));
        String d = saveCard("Mohair");
        StashCardActivity card = open(StashCardActivity.class, RemoveCopyMoveTest.cardIntent(d, d));

        card.findViewById(R.id.stash_remove_button).performClick();
        // With 10 in the bin, remove shows the limit dialog instead of removing.
        assertEquals(card.getString(R.string.dialog_inactive_records_exceeded_message), message(dialog()));
        // The neutral button starts a view intent, and its data string is checked below.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=studio.evlafen.appmystashyarn", nextStarted(card).getDataString());

        card.findViewById(R.id.stash_remove_button).performClick();
        // The positive button opens the bin instead: the card is not removed and stays open.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(removed(d));
        assertFalse(card.isFinishing());
        ActivityStashManagement bin = openBin(card);
        // getCount counts every adapter item, all 10, not just the rows laid out.
        assertEquals(10, ((ListView) bin.findViewById(R.id.search_results)).getCount());
        Host.screenshot(bin, "clutter-bin-full");
    }

    @Test
    public void returnToStashBringsTheChosenCardBack() throws Exception {
        ActivitySettings settings = open(ActivitySettings.class, new Intent(RuntimeEnvironment.getApplication(), ActivitySettings.class));
        settings.findViewById(R.id.button_de_clutter).performClick();
        ActivityStashManagement bin = openBin(settings);
        View back = bin.findViewById(R.id.button_return);
        // Return stays disabled until at least one row is ticked.
        assertFalse(back.isEnabled());

        box(bin, a).performClick();
        assertTrue(back.isEnabled());
        // Only the ticked card leaves the bin; b stays removed.
        act(bin, R.id.button_return);
        assertFalse(removed(a));
        assertTrue(removed(b));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the list reloads, the two cards still in the bin are shown.
        assertEquals(2, ((ListView) bin.findViewById(R.id.search_results)).getChildCount());
        Host.screenshot(bin, "clutter-bin-after-return");
        assertEquals(View.VISIBLE, box(bin, b).getVisibility());   // still there to tick after an action
        box(bin, b).performClick();
        assertTrue(back.isEnabled());
    }

    @Test
    public void deClutterAllDeletesForGoodAndClosesTheEmptyBin() throws Exception {
        Activity browse = open(ActivityBrowseNav.class, new Intent(RuntimeEnvironment.getApplication(), ActivityBrowseNav.class));
        shadowOf(browse).clickMenuItem(R.id.action_records_management);
        ActivityStashManagement bin = openBin(browse);

        ((CheckBox) bin.findViewById(R.id.check_select_all)).performClick();
        assertTrue(box(bin, a).isChecked() && box(bin, c).isChecked());
        assertTrue(bin.findViewById(R.id.button_de_clutter).isEnabled());
        act(bin, R.id.button_de_clutter);

        // Once de-clutter leaves the bin empty, the screen finishes itself.
        assertTrue(bin.isFinishing());
        StashDatabase db = new StashDatabase();
        db.stashDBopen(bin);
        assertEquals(0, db.getRemoved().size());
        // None of the three ids is found among the stash records either, so de-clutter deleted the
        // rows rather than returning them.
        assertEquals(0, db.stashRecords(new Integer[]{Integer.valueOf(a), Integer.valueOf(b), Integer.valueOf(c)}).size());
        db.stashDBclose();
    }
}

/*
 * Robolectric tests of the card screen's Remove button, the store prompt raised by long presses,
 * and side swipes between the cards of a list. Before each test the database is set up and three
 * cards are saved directly through StashDatabase, with their ids kept in a, b and c in save order.
 * Tests open cards with previewID and previewList extras, then check the database, toasts and the
 * intent the card started next. Touch helpers build MotionEvents with explicit times and idle the
 * looper between them, so long-press and swipe detection see real durations.
 */
package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import studio.evlafen.appmystash.util.StashDatabase;

/** Remove a card, copy it (the store prompt in this version) and swipe between the cards of a list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class RemoveCopyMoveTest {
    /**
     * Record ids as strings, refreshed before every test by threeSavedCards.
     */
    private String a, b, c;

    @Before
    public void threeSavedCards() {
        // Runs setup on the application before any card is saved or opened.
        new StashDatabase().stashSetup(RuntimeEnvironment.getApplication());
        a = saveCard("Alpaca");
        b = saveCard("Boucle");
        c = saveCard("Cashmere");
    }

    /** Saves a card the way the card's save does: temp row, clone back, drop the temp row. */
    static String saveCard(String product) {
        StashDatabase db = new StashDatabase();
        db.stashDBopen(RuntimeEnvironment.getApplication());
        // Row "-1" is the temporary row, and the two lists run in parallel, column to value;
        // stash_removed "0" keeps the card out of the bin.
        db.tempSaveCard("-1", new ArrayList<>(Arrays.asList("stash_removed", "product_name")),
                new ArrayList<>(Arrays.asList("0", product)));
        // Cloning returns the new record's id; the temp row must go only after this, since the
        // clone reads from it.
        Integer id = db.tempCloneBack("-1");
        db.tempDeleteCard("-1");
        db.stashDBclose();
        return id.toString();
    }

    /** Opens a card as Browse does, with previewID and previewList, and lets its set-up stages run. */
    static StashCardActivity open(Intent intent) {
        StashCardActivity card = Robolectric.buildActivity(StashCardActivity.class, intent).setup().get();
        // Two seconds of looper time let the card's staged set-up finish before a test touches its
        // views.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return card;
    }

    /** The next activity that a screen started, past the interstitial ads shown on leaving a card. */
    static Intent nextStarted(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Each call takes one intent off the queue, so the loop skips any Interstitial starts; it
        // stops at null, at an intent without a component, or at the first other class.
        while (i != null && i.getComponent() != null && i.getComponent().getClassName().endsWith("Interstitial")) {
            i = shadowOf(from).getNextStartedActivity();
        }
        return i;
    }

    static Intent cardIntent(String id, String list) {
        // previewList is the comma-joined ids the card swipes through; previewID is the one shown.
        return new Intent(RuntimeEnvironment.getApplication(), StashCardActivity.class)
                .putExtra("previewID", id).putExtra("previewList", list);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static boolean removed(String id) {
        StashDatabase db = new StashDatabase();
        db.stashDBopen(RuntimeEnvironment.getApplication());
        // A card must sit in exactly one place: for a removed card inList is false and inBin true,
        // and the assert compares false with !true.
        boolean inList = Arrays.asList(db.stashRecordList(null, null, null)).contains(Integer.valueOf(id));
        boolean inBin = false;
        for (StashDatabase.StashRecord r : db.getRemoved()) inBin |= r.getIntID().toString().equals(id);
        db.stashDBclose();
        assertEquals("in the lists or in the bin", inList, !inBin);
        return inBin;
    }

    /** A finger: down at (x, y), held holdMs, then moved dx pixels to the side and lifted. */
    static void finger(Activity screen, float x, float y, int dx, long holdMs) {
        // Both events share down time t; the move comes at half the hold and half the distance,
        // the lift at the full hold and dx. For a 100 ms swipe with dx -300, the finger goes down
        // at x, is at x-150 at t+50 and lifts at x-300 at t+100.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper advances by the hold between down and move, so an 800 ms hold lets a pending
        // long-press timeout fire.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs / 2, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** A swipe on the card's own area (its side padding), left for dx < 0. */
    static void swipe(Activity card, int dx) {
        View area = (View) card.findViewById(R.id.stash_cancel_button).getParent();
        int[] at = new int[2];
        area.getLocationInWindow(at);
        // A left swipe starts 4 px in from the area's right edge and a right one 4 px from its
        // left, 400 px below its top, with a short 100 ms hold.
        finger(card, at[0] + (dx < 0 ? area.getWidth() - 4 : 4), at[1] + 400, dx, 100);
    }

    static void longPress(Activity screen, int id) {
        View button = screen.findViewById(id);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Pressing the centre with no movement for 800 ms makes a long press rather than a tap.
        finger(screen, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0, 800);
    }

    @Test
    public void removeAsksThenOpensTheNextCardOfTheList() {
        // b is the middle card, so removing it should move on to c and drop b from the list.
        StashCardActivity card = open(cardIntent(b, a + "," + b + "," + c));
        card.findViewById(R.id.stash_remove_button).performClick();
        AlertDialog ask = dialog();
        assertEquals(card.getString(R.string.dialog_remove_stash_message), message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);

        assertTrue(removed(b));
        assertFalse(removed(a));
        assertEquals(card.getString(R.string.dialog_remove_stash_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(card.isFinishing());
        Activity next = open(nextStarted(card));
        assertEquals(c, next.getIntent().getStringExtra("previewID"));
        assertEquals(a + "," + c, next.getIntent().getStringExtra("previewList"));
        // The shown id may carry a leading zero, which is stripped before comparing with the plain
        // id.
        assertEquals(c, ((TextView) next.findViewById(R.id.stash_profile_id)).getText().toString().replaceFirst("^0", ""));
    }

    @Test
    public void removeOnANewCardClosesWithoutAnError() {
        // Without previewID the card opens as a new, unsaved one, so there is no record to remove.
        StashCardActivity card = open(new Intent(RuntimeEnvironment.getApplication(), StashCardActivity.class));
        card.findViewById(R.id.stash_remove_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(card.isFinishing());
        assertFalse(ShadowToast.showedToast(card.getString(R.string.dialog_remove_stash_removed_error)));
        assertFalse(removed(a));
    }

    @Test
    public void longPressOnEditOrSaveShowsTheStorePromptOnly() {
        StashCardActivity card = open(cardIntent(a, a + "," + b));
        TextView pencil = card.findViewById(R.id.stash_edit_button);
        String prompt = card.getString(R.string.dialog_demo_duplicate_stash_message);
        longPress(card, R.id.stash_edit_button);
        // The prompt shows while the button still reads as Edit, so the long press did not switch
        // modes.
        assertEquals(prompt, message(dialog()));
        assertEquals(card.getString(R.string.text_stash_edit_button), pencil.getText().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStarted(card);
        // Positive on the store prompt starts an ACTION_VIEW intent for the app's store page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=studio.evlafen.appmystashyarn", store.getDataString());

        longPress(card, R.id.stash_save_button);   // view mode: Save closes the card on a tap
        assertEquals(prompt, message(dialog()));
        assertFalse(card.isFinishing());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);

        pencil.performClick();                       // edit mode: the save-and-copy request
        longPress(card, R.id.stash_save_button);
        assertEquals(prompt, message(dialog()));
        assertEquals(card.getString(R.string.text_stash_save_button), pencil.getText().toString());
        // In edit mode the long press still only prompts: nothing starts and the count stays at
        // three, so no copy was saved.
        assertNull(nextStarted(card));
        StashDatabase db = new StashDatabase();
        db.stashDBopen(card);
        assertEquals(3, db.getStashCount(null, null, null).intValue());
        db.stashDBclose();
    }

    @Test
    public void swipeMovesAlongTheListAndAsksToSaveFirst() {
        String list = a + "," + b + "," + c;
        StashCardActivity card = open(cardIntent(c, list));
        // c is the last card in the list, so the next one wraps round to a; the list passes on
        // unchanged.
        swipe(card, -300);                          // to the left: the next card, wrapping round
        Activity next = open(nextStarted(card));
        assertTrue(card.isFinishing());
        assertEquals(a, next.getIntent().getStringExtra("previewID"));
        assertEquals(list, next.getIntent().getStringExtra("previewList"));

        next.findViewById(R.id.stash_edit_button).performClick();
        ((EditText) next.findViewById(R.id.input_dye_lot)).setText("Lot 42");
        // The edit is unsaved, so the swipe asks first; Positive saves it and then moves to the
        // previous card, which wraps round to c.
        swipe(next, 300);                            // to the right: the previous card, wrapping round
        AlertDialog ask = dialog();
        assertEquals(next.getString(R.string.dialog_save_and_go_message), message(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        Activity previous = open(nextStarted(next));
        assertEquals(c, previous.getIntent().getStringExtra("previewID"));

        StashDatabase db = new StashDatabase();
        db.stashDBopen(previous);
        // The dye lot typed before the swipe is stored on a's record.
        assertEquals("Lot 42", db.stashRecords(new Integer[]{Integer.valueOf(a)}).get(0).getStrDyeLot());
        db.stashDBclose();
    }
}

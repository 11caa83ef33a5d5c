/*
 * Exercises Browse, Search and the Gallery over five fixed cards, A to E. dashboard writes the
 * cards through StashDatabase's temp-card calls, records the ids they get in id, gives A, B and C
 * a solid-colour PNG photo, presets the EULA as accepted and starts the app. Each test clicks real
 * views, then reads the grid or list adapter, the extras of the next started intent, view
 * visibility and dialogs. open and back use an ActivityController to leave a screen for the one it
 * started and return to it, and recreate covers a rotation.
 */
package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import studio.evlafen.appmystash.util.StashDatabase;

/** Browse, Search and the Gallery, reached from the dashboard as a user would, over five cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class BrowseSearchGalleryTest {
    /**
     * Gives the column for each position of a CARDS row; position 9, stash_photo, holds a colour
     * that dashboard turns into the path of a photo file.
     */
    private static final String[] COLUMNS = {"id_profile", "colour_range", "tincture_colour", "fibre_type",
            "product_name", "manufacturer", "stash_std_weight", "stash_skein_gauge", "stored_location",
            "stash_photo", "stash_last_update"};
    // A..E; D (no location, no photo) and E (no photo) are incomplete; C was updated last and its
    // range holds Blue-Green, which is no Blue.
    private static final String[][] CARDS = {
            {"01-Red-Wo", "Red", "Red", "Wool", "Canadiana", "Patons", "4", "20", "craft room", "#cc0000", "2024-01-01"},
            {"02-Blue-Co", "Blue", "Blue", "Cotton", "Decor", "Phildar", "3", "22", "sewing desk", "#0000cc", "2024-01-02"},
            {"03-Green-WN", "Ombre Blue-Green Green", "Green", "Wool, Nylon", "Classic Prints", "Patons", "5", "16", "craft room", "#00aa00", "2024-01-05"},
            {"04-Yellow-Ac", "Yellow", "Yellow", "Acrylic", "Interview 142", "Magic Garden", "jumbo", "8", null, null, "2024-01-03"},
            {"05-Red-Si", "Red", "Red", "Silk", "Decor", "Magic Garden", "2", "26", "sewing desk", null, "2024-01-04"}};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in CARDS order by dashboard(true), so id.get(0) is A; cards and list turn row indexes
     * into these ids.
     */
    private final List<Integer> id = new ArrayList<>();   // ids of A..E

    /** Saves the cards as StashCardActivity's save does, then starts the app to the dashboard. */
    private Activity dashboard(boolean withCards) throws Exception {
        // With the EULA already accepted, Host.startApp goes past it to the dashboard.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eula_accepted", true).commit();
        StashDatabase db = new StashDatabase();
        // Creates the tables before the first open, so dashboard(false) still has an empty stash
        // to start on.
        db.stashSetup(app);
        db.stashDBopen(app);
        for (String[] card : withCards ? CARDS : new String[0][]) {
            List<String> fields = new ArrayList<>(Arrays.asList("stash_removed", "stash_basic"));
            List<String> values = new ArrayList<>(Arrays.asList("0", "-1"));
            for (int i = 0; i < COLUMNS.length; i++) {
                // Null columns are left out of the save, which is what leaves D and E incomplete.
                if (card[i] == null) continue;
                fields.add(COLUMNS[i]);
                // For the photo column the stored value is the path of a generated PNG named after
                // the profile id, so A gets 01-Red-Wo.png.
                values.add(i == 9 ? photo(card[0], card[i]) : card[i]);
            }
            // Each card is staged as -1 and cloned into the stash, which returns its new id; the
            // staged row is then removed so the next card starts clean.
            db.tempSaveCard("-1", fields, values);
            id.add(db.tempCloneBack("-1"));
            db.tempDeleteCard("-1");
        }
        db.stashDBclose();
        return Host.startApp();
    }

    private String photo(String name, String colour) throws Exception {
        // A 60 by 40 image of one colour, so any pixel, such as the centre one that centre reads,
        // identifies the card.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(colour));
        File file = new File(app.getExternalFilesDir("ImageDatabase"), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static Activity click(Activity from, int view) {
        // Clicks the view and returns the activity that the click started, through Host.next.
        from.findViewById(view).performClick();
        return Host.next(from);
    }

    /** Picks {@code value} in a spinner (null: its "--" prompt) or types it into a text box. */
    private static void set(Activity screen, int view, String value) {
        View v = screen.findViewById(view);
        if (v instanceof EditText) {
            ((EditText) v).setText(value == null ? "" : value);
            return;
        }
        Spinner spinner = (Spinner) v;
        // Walks every item and selects each one that matches, so with duplicate labels the last
        // one wins; with no match the selection is left as it was.
        for (int i = 0; i < spinner.getCount(); i++)
            if (value == null ? i == 0 : spinner.getItemAtPosition(i).toString().equals(value))
                spinner.setSelection(i);
    }

    /** The ids of the cards the grid or list holds (filler cells have none). */
    private static List<Integer> shown(Activity screen) {
        AdapterView<?> results = screen.findViewById(R.id.search_results);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Integer cardId = ((StashDatabase.StashRecord) results.getAdapter().getItem(i)).getIntID();
            // Records with a null id only pad the grid and are skipped.
            if (cardId != null) ids.add(cardId);
        }
        return ids;
    }

    private List<Integer> cards(int... index) {
        List<Integer> ids = new ArrayList<>();
        for (int i : index) ids.add(id.get(i));
        return ids;
    }

    private String list(int... index) {
        // Joins the ids with commas and no spaces, so ids 7 and 3 give "7,3", the form the
        // previewList extra takes.
        return cards(index).toString().replaceAll("[\\[\\] ]", "");
    }

    /** The cell or row that shows a card. */
    private static ViewGroup cell(Activity screen, int cardId) {
        ViewGroup results = screen.findViewById(R.id.search_results);
        for (int i = 0; i < results.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) results.getChildAt(i);
            // Matches the text of the cell's stash_profile_id view against the id, looking only at
            // the cells currently laid out, so a card scrolled out of view throws.
            if (((TextView) child.findViewById(R.id.stash_profile_id)).getText().toString().equals("" + cardId))
                return child;
        }
        throw new AssertionError("card " + cardId + " not shown");
    }

    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next intent not yet read.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void browseFiltersNarrowTheGrid() throws Exception {
        Activity browse = click(dashboard(true), R.id.textView5);   // the Red box of the colour wheel
        assertEquals("Red", ((Spinner) browse.findViewById(R.id.combo_colour)).getSelectedItem());
        List<Integer> red = shown(browse);
        // Only A and E are Red. Their order in the grid is not fixed by the test, so previewList
        // below is compared with the shown order.
        assertEquals(2, red.size());
        assertTrue(red.containsAll(cards(0, 4)));
        cell(browse, id.get(0)).findViewById(R.id.stash_catalog_image).performClick();
        Intent card = started(browse, StashCardActivity.class);
        assertEquals("" + id.get(0), card.getStringExtra("previewID"));
        // previewList carries every shown card in grid order, not only the tapped one.
        assertEquals(red.get(0) + "," + red.get(1), card.getStringExtra("previewList"));

        // Each row holds a control, the value to set and the ids expected, in order. Wool finds A
        // and C because C's fibre is "Wool, Nylon", Mixed Fibres finds C alone as the one card
        // with two fibres, and the free text "magic SILK" finds E whatever its case.
        Object[][] filters = {
                {R.id.combo_colour, "Red", cards(0, 4)},
                {R.id.combo_colour, "Blue", cards(1)},
                {R.id.combo_colour, "Green", cards(2)},
                {R.id.combo_fibre, "Wool", cards(0, 2)},
                {R.id.combo_fibre, "Mixed Fibres", cards(2)},
                {R.id.combo_product, "Decor", cards(1, 4)},
                {R.id.combo_manufacturer, "Patons", cards(0, 2)},
                {R.id.combo_standard_weight, "jumbo", cards(3)},
                {R.id.input_gauge, "22", cards(1)},
                {R.id.input_search, "magic SILK", cards(4)}};
        set(browse, R.id.combo_colour, null);
        // The Red preset from the colour wheel is cleared before the loop, and each filter is
        // reset after its check, so every row is tested on its own.
        for (Object[] filter : filters) {
            set(browse, (Integer) filter[0], (String) filter[1]);
            browse.findViewById(R.id.fab).performClick();
            // The row's value serves as the assert message, naming the filter that failed.
            assertEquals(filter[1].toString(), filter[2], shown(browse));
            set(browse, (Integer) filter[0], null);
        }
        set(browse, R.id.combo_colour, "Red");
        set(browse, R.id.combo_fibre, "Wool");
        // Set together, filters intersect: Red and Wool leave only A.
        browse.findViewById(R.id.fab).performClick();
        assertEquals(cards(0), shown(browse));
        // Runs the posted main-thread work so the screenshot shows the settled screen.
        ShadowLooper.idleMainLooper();
        Host.screenshot(browse, "browse-red-wool");
    }

    @Test
    @Config(qualifiers = "w411dp-h600dp")   // a grid longer than the screen
    public void browseSelectionOpensTheChosenCards() throws Exception {
        // The total of the colour wheel opens Browse with all five cards in id order.
        Activity browse = click(dashboard(true), R.id.colour_wheel_total);
        assertEquals(cards(0, 1, 2, 3, 4), shown(browse));
        // A long click on E starts ticking; the ticks keep their order, as the 4,0 list below
        // shows.
        cell(browse, id.get(4)).findViewById(R.id.stash_catalog_image).performLongClick();
        set(browse, R.id.combo_colour, "Violet");   // no card: Select all goes, as the boxes do
        browse.findViewById(R.id.fab).performClick();
        assertEquals(View.INVISIBLE, browse.findViewById(R.id.check_select_all).getVisibility());
        set(browse, R.id.combo_colour, null);
        // Searching with no colour set shows all five again, and E is long-clicked afresh on the
        // new cells.
        browse.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        cell(browse, id.get(4)).findViewById(R.id.stash_catalog_image).performLongClick();
        View fabCards = browse.findViewById(R.id.fab_to_browse);
        // The cards button stays hidden with E ticked alone and appears once A is ticked as well.
        assertEquals(View.INVISIBLE, fabCards.getVisibility());
        cell(browse, id.get(0)).findViewById(R.id.stash_catalog_image).performClick();
        assertEquals(View.VISIBLE, fabCards.getVisibility());
        fabCards.performClick();
        // previewList follows the order of ticking, E then A, not the order of the grid.
        assertEquals(list(4, 0), started(browse, StashCardActivity.class).getStringExtra("previewList"));

        // Select all adds the remaining cards in grid order after the ones already ticked, giving
        // E, A, B, C, D.
        browse.findViewById(R.id.check_select_all).performClick();
        browse.findViewById(R.id.fab_to_gallery).performClick();
        assertEquals(list(4, 0, 1, 2, 3), started(browse, ActivityGallery.class).getStringExtra("previewList"));

        browse.onBackPressed();   // clears the checks
        assertEquals(View.INVISIBLE, fabCards.getVisibility());
        assertEquals(View.VISIBLE, cell(browse, id.get(0)).findViewById(R.id.itemCheckBox).getVisibility());
        browse.onBackPressed();   // hides the boxes, also on cells shown again after a scroll
        GridView grid = browse.findViewById(R.id.search_results);
        // The grid is longer than the 600dp screen, so scrolling away and back rebinds cells, and
        // those must also come back without boxes.
        grid.scrollListBy(400);
        grid.scrollListBy(-400);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, cell(browse, id.get(0)).findViewById(R.id.itemCheckBox).getVisibility());
        // A third back, with nothing left to undo, closes Browse.
        browse.onBackPressed();
        assertTrue(browse.isFinishing());
    }

    @Test
    public void aNewBrowseOrSearchStartsWithNothingTicked() throws Exception {
        Activity dashboard = dashboard(true);
        Activity browse = click(dashboard, R.id.colour_wheel_total);
        // Ticks A and C in the first Browse; a second Browse opened from the dashboard must not
        // inherit them.
        cell(browse, id.get(0)).findViewById(R.id.stash_catalog_image).performLongClick();
        cell(browse, id.get(2)).findViewById(R.id.stash_catalog_image).performClick();
        browse = click(dashboard, R.id.textView5);   // Red
        // A plain click in the new Browse opens the card instead of ticking it, showing that no
        // selection was carried over.
        cell(browse, id.get(0)).findViewById(R.id.stash_catalog_image).performClick();
        assertEquals("" + id.get(0), started(browse, StashCardActivity.class).getStringExtra("previewID"));

        Activity search = click(dashboard, R.id.fab_to_search);
        // In Search the whole row takes the clicks, not an image inside it.
        cell(search, id.get(2)).performLongClick();
        cell(search, id.get(3)).performClick();
        search = click(dashboard, R.id.fab_to_search);
        cell(search, id.get(0)).performLongClick();
        // A ticked alone in the second Search leaves the gallery button hidden, so the ticks of
        // the first Search were not carried over.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.fab_to_gallery).getVisibility());
    }

    /** Opens a screen from a view of another, keeping its controller to leave it and come back. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        // Builds the intent that the click started into a fully set-up activity, then lets two
        // seconds of delayed work run.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(from, screen)).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller;
    }

    /** The screen gives way to the one it started last, which is closed, and shows again. */
    private static Activity back(ActivityController<? extends Activity> screen) {
        // Pauses and stops the screen, finishes the screen it started last, then restarts and
        // resumes it, which is the lifecycle of coming back with Back.
        screen.pause().stop();
        Host.next(screen.get()).finish();
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    @Test
    public void aScreenShownAgainAfterAnotherOfItsKindKeepsItsButtons() throws Exception {
        Activity dashboard = dashboard(true);
        ActivityController<ActivitySearchDrawer> first = open(dashboard, R.id.fab_to_search, ActivitySearchDrawer.class);
        ((NavigationView) first.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
        // The drawer's Search item started a second Search; back closes it, and the first Search
        // must still switch its buttons.
        Activity search = back(first);
        cell(search, id.get(0)).performLongClick();
        cell(search, id.get(1)).performClick();
        // A long click and then a click tick two cards, which makes the cards button visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.fab_to_browse).getVisibility());

        ActivityController<ActivityBrowseNav> firstBrowse = open(dashboard, R.id.fab_to_browse, ActivityBrowseNav.class);
        ((NavigationView) firstBrowse.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_browse, 0);
        // The same check for Browse, after a second Browse was opened from its drawer and closed
        // again.
        Activity browse = back(firstBrowse);
        cell(browse, id.get(0)).findViewById(R.id.stash_catalog_image).performLongClick();
        cell(browse, id.get(1)).findViewById(R.id.stash_catalog_image).performClick();
        assertEquals(View.VISIBLE, browse.findViewById(R.id.fab_to_browse).getVisibility());
    }

    @Test
    public void browseKeepsItsCheckedCardsAfterTheGallery() throws Exception {
        ActivityController<ActivityBrowseNav> controller = open(dashboard(true), R.id.colour_wheel_total, ActivityBrowseNav.class);
        Activity browse = controller.get();
        cell(browse, id.get(4)).findViewById(R.id.stash_catalog_image).performLongClick();
        cell(browse, id.get(0)).findViewById(R.id.stash_catalog_image).performClick();
        browse.findViewById(R.id.fab_to_gallery).performClick();
        // Going to the Gallery and back through the controller must keep A ticked, B unticked and
        // the ticking order E then A.
        back(controller);
        assertTrue(((CheckBox) cell(browse, id.get(0)).findViewById(R.id.itemCheckBox)).isChecked());
        assertFalse(((CheckBox) cell(browse, id.get(1)).findViewById(R.id.itemCheckBox)).isChecked());
        Host.screenshot(browse, "browse-back-from-gallery");
        View fabCards = browse.findViewById(R.id.fab_to_browse);
        assertEquals(View.VISIBLE, fabCards.getVisibility());
        fabCards.performClick();
        assertEquals(list(4, 0), started(browse, StashCardActivity.class).getStringExtra("previewList"));
    }

    @Test
    public void browseTurnedShowsItsSearchOnce() throws Exception {
        ActivityController<ActivityBrowseNav> controller = open(dashboard(true), R.id.textView5, ActivityBrowseNav.class);
        set(controller.get(), R.id.combo_fibre, "Wool");
        controller.get().findViewById(R.id.fab).performClick();
        // recreate stands in for a rotation; the rebuilt Browse must show the Red and Wool result,
        // A only, and list it once in previewList.
        Activity browse = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(cards(0), shown(browse));
        cell(browse, id.get(0)).findViewById(R.id.stash_catalog_image).performClick();
        assertEquals(list(0), started(browse, StashCardActivity.class).getStringExtra("previewList"));
    }

    @Test
    public void searchOpenedWithTheIncompleteCardsShowsJustThem() throws Exception {
        // The incomplete box opens Search with D and E, the cards that lack a location or a photo.
        Activity search = click(dashboard(true), R.id.incomplete);
        assertEquals(cards(3, 4), shown(search));
        Host.screenshot(search, "search-incomplete");

        cell(search, id.get(3)).performClick();
        Intent card = started(search, StashCardActivity.class);
        assertEquals("" + id.get(3), card.getStringExtra("previewID"));
        assertEquals(list(3, 4), card.getStringExtra("previewList"));

        cell(search, id.get(3)).performLongClick();
        // Select all ticks both, and the Gallery receives them in that order.
        search.findViewById(R.id.check_select_all).performClick();
        Activity gallery = click(search, R.id.fab_to_gallery);
        assertEquals(list(3, 4), gallery.getIntent().getStringExtra("previewList"));
        // With two cards but02 is visible and but03 gone, so only as many buttons as cards are
        // laid out.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.but02).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.but03).getVisibility());

        search.findViewById(R.id.fab).performClick();   // no field set: still the incomplete cards
        assertEquals(cards(3, 4), shown(search));
        set(search, R.id.combo_fibre, "Wool");
        search.findViewById(R.id.fab).performClick();
        // Once a field is set the search covers every card: Wool finds A and C, although neither
        // is incomplete.
        assertEquals(cards(0, 2), shown(search));
    }

    @Test
    public void galleryPreviewsAndOpensTheChosenCard() throws Exception {
        Activity gallery = click(dashboard(true), R.id.fab_to_gallery);
        ImageView preview = gallery.findViewById(R.id.imageView);
        assertEquals(Color.parseColor("#00aa00"), centre(preview));   // C, the latest updated
        // With five cards the buttons run up to but05, and but06 is gone.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.but05).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.but06).getVisibility());

        // but02 previews B, the second card in id order, so the buttons follow the list and not
        // the update order.
        gallery.findViewById(R.id.but02).performClick();
        assertEquals(Color.parseColor("#0000cc"), centre(preview));
        Host.screenshot(gallery, "gallery");
        // Tapping the preview opens that card, with the whole list as previewList.
        preview.performClick();
        Intent card = started(gallery, StashCardActivity.class);
        assertEquals("" + id.get(1), card.getStringExtra("previewID"));
        assertEquals(list(0, 1, 2, 3, 4), card.getStringExtra("previewList"));

        // the dashboard's, the gallery's and the card's photos each close the file they were read from
        Robolectric.buildActivity(StashCardActivity.class, card).setup();
        // ShadowCloseGuard records objects that were dropped without close; only reports raised
        // from a ParcelFileDescriptor constructor, meaning opened photo files, are counted here.
        assertEquals(0, ShadowCloseGuard.getErrors().stream()
                .filter(e -> Arrays.toString(e.getStackTrace()).contains("ParcelFileDescriptor.<init>")).count());
    }

    private static int centre(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel is enough because every test photo is a single colour.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void noMatchAndNoCardSaySo() throws Exception {
        // No cards: the stash is set up empty.
        Activity dashboard = dashboard(false);
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // The drawer's Browse item opens Browse with no filter preset.
        nav.getMenu().performIdentifierAction(R.id.nav_browse, 0);
        Activity browse = Host.next(dashboard);
        browse.findViewById(R.id.fab).performClick();
        // Searching an empty stash shows the no-results toast and leaves the grid empty.
        assertEquals(app.getString(R.string.search_no_results), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shown(browse).size());

        // the dashboard hides its gallery button with no card; this is the intent it sends
        Intent toGallery = new Intent(dashboard, ActivityGallery.class).putExtra("previewList", (String) null);
        // Counts the dialogs shown so far, so that one appearing after the gallery has closed can
        // be detected.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(ActivityGallery.class, toGallery).setup().get().onBackPressed();   // left at once
        // A second of idle lets any delayed work of the closed gallery run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("no dialog over a closed gallery", dialogs, ShadowDialog.getShownDialogs().size());
        Activity gallery = Robolectric.buildActivity(ActivityGallery.class, toGallery).setup().get();
        // A gallery that stays open shows the empty-stash dialog after its delay, and its positive
        // button finishes the gallery.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_gallery_no_stash_message),
                ((TextView) empty.findViewById(android.R.id.message)).getText().toString());
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(gallery.isFinishing());
    }
}

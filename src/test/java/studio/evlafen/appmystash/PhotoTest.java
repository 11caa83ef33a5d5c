/*
 * Drives the card screen's photo handling end to end in Robolectric, through its dialogs, started
 * activities, results and Save button, then reads the saved record back through StashDatabase.
 * Each test walks a fresh app flow with newCard and supplies a photo by picking it, through a
 * camera result or by writing the camera's output file. It then checks bitmap widths: 300 means
 * the full 300 x 200 photo came through, while smaller widths mark the preview or a thumbnail. Two
 * shadows replace ExifInterface's descriptor path and PrintManager.print; the second collects jobs
 * in static lists that a test clears before use. Helpers idle the main looper after each click so
 * dialogs and posted work exist before the next step reads them.
 */
package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import studio.evlafen.appmystash.util.StashDatabase;

/** The card photo: picked, taken with the camera (both paths), rotated; saved with the card; and print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = {PhotoTest.NoExif.class, PhotoTest.Printed.class})
public class PhotoTest {

    /**
     * Robolectric's Os.dup gives null, so ExifInterface cannot read from a file descriptor here
     * (a device can): the test's photos hold no orientation, which is what this reports.
     */
    @Implements(ExifInterface.class)
    public static class NoExif {
        @Implementation
        protected void __constructor__(FileDescriptor fd) {
        }

        @Implementation
        protected int getAttributeInt(String tag, int defaultValue) {
            // Every integer tag lookup returns the caller's default, so an orientation query reads
            // as whatever default the caller passed.
            return defaultValue;
        }
    }

    /** Records each job handed to the print framework, which Robolectric leaves unseen. */
    @Implements(PrintManager.class)
    public static class Printed {
        /**
         * These lists are static and outlive a single test in the same JVM, so the print test
         * clears both before counting.
         */
        static final List<String> names = new ArrayList<>();
        static final List<PrintDocumentAdapter> documents = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) {
            names.add(name);
            documents.add(document);
            // No PrintJob is built; the call only records the job's name and adapter, each at the
            // same index.
            return null;
        }
    }

    @Test
    public void pickedPhotoIsSavedWithTheNewCardAndShowsOnTheDashboard() throws Exception {
        StashCardActivity card = newCard();
        pick(card);
        // The card's preview of the 300 x 200 pick is 240 wide; the saved file is checked
        // separately in save.
        assertEquals(240, shown(card, R.id.stash_catalog_image).getWidth());

        // Nothing picked the second time, and no camera: "No photo taken" follows the prompt's Camera, and its Files asks to replace the photo.
        card.findViewById(R.id.stash_catalog_image).performClick();
        // Each button press acts on whichever dialog the card raised last, so the order of presses
        // follows the card's chain of prompts; each cancel asserts which picker was started before
        // backing out of it.
        button(DialogInterface.BUTTON_POSITIVE);
        cancel(card, Intent.ACTION_OPEN_DOCUMENT);
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        // Second files picker, reached after the replace prompt, is backed out of too, so the
        // picked photo stays.
        cancel(card, Intent.ACTION_OPEN_DOCUMENT);

        // With a camera, the prompt's Camera opens it past the replace prompt; backed out of, its prompt's Files does the same.
        camera();
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        cancel(card, MediaStore.ACTION_IMAGE_CAPTURE);
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        // The files picker is only checked and never answered, so the card keeps its first photo;
        // the saved JPEG is that photo at its full 300 width, not the 240 preview.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(card).getNextStartedActivityForResult().intent.getAction());
        assertEquals(300, save(card).getWidth());
        // A fresh dashboard reads the saved record, and its first slot shows the photo 128 wide.
        Activity dash = Robolectric.buildActivity(ActivityDrawer.class).setup().get();
        assertEquals(128, shown(dash, R.id.stash_catalog_image1).getWidth());
    }

    @Test
    public void cameraPhotoThroughTheOutputUriOrAsAThumbnail() throws Exception {
        camera();
        StashCardActivity card = newCard();
        card.findViewById(R.id.stash_catalog_image).performClick();
        // With a camera and no photo yet, the tap alone leads to a started activity; no button is
        // pressed before reading it.
        idle(600);
        Intent shot = shadowOf(card).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's last segment names a file in the card's external Pictures folder that
        // must already exist; the test then fills it as a camera app would.
        File behind = new File(card.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(behind.exists());
        try (OutputStream out = new FileOutputStream(behind)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the card must read the photo from the output file, which
        // gives the full 300 width.
        shadowOf(card).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(300, save(card).getWidth());

        // Edit, then replace it while the storage is unmounted: the camera only hands back a thumbnail.
        card.findViewById(R.id.stash_edit_button).performClick();
        idle(1000);
        card.findViewById(R.id.stash_catalog_image).performClick();
        // Storage is unmounted before the prompt's Camera is pressed, and the capture intent then
        // has no output URI.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        button(DialogInterface.BUTTON_POSITIVE);
        Intent thumbShot = shadowOf(card).getNextStartedActivityForResult().intent;
        assertNull(thumbShot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The 150 x 100 thumbnail travels in the "data" extra; a saved width of 150 shows the
        // thumbnail itself was stored.
        shadowOf(card).receiveResult(thumbShot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createScaledBitmap(photo(), 150, 100, true)));
        assertEquals(150, save(card).getWidth());

        // A camera that writes the photo and also hands back a thumbnail: the card keeps the thumbnail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        card.findViewById(R.id.stash_edit_button).performClick();
        idle(1000);
        card.findViewById(R.id.stash_catalog_image).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // A 120 x 80 thumbnail comes back while an output URI was given; the saved width of 120
        // shows the thumbnail wins.
        answer(card, new Intent().putExtra("data", Bitmap.createScaledBitmap(photo(), 120, 80, true)));
        assertEquals(120, save(card).getWidth());

        // One that writes the photo and hands back extras without a thumbnail: the card takes the photo.
        card.findViewById(R.id.stash_edit_button).performClick();
        idle(1000);
        card.findViewById(R.id.stash_catalog_image).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        shot = shadowOf(card).getNextStartedActivityForResult().intent;
        output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The new output name is resolved in the same folder as the first capture's file.
        try (OutputStream out = new FileOutputStream(new File(behind.getParentFile(), output.getLastPathSegment()))) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result holds only EXTRA_OUTPUT and no "data" bitmap, so the card falls back to the
        // file, and the saved width is 300.
        shadowOf(card).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertEquals(300, save(card).getWidth());
    }

    @Test
    public void rotatedPhotoStaysTurnedWhenTheCardIsOpenedAgain() throws Exception {
        StashCardActivity card = newCard();
        pick(card);
        // A long click turns the photo; assertTurned expects a quarter turn clockwise.
        card.findViewById(R.id.stash_catalog_image).performLongClick();
        idle(500);
        assertTurned(shown(card, R.id.stash_catalog_image));
        save(card);
        Activity dash = Robolectric.buildActivity(ActivityDrawer.class).setup().get();
        dash.findViewById(R.id.recent1).performClick();
        // The card reopened from the dashboard's first recent slot must show the turn read back
        // from the saved record.
        assertTurned(shown(Host.next(dash), R.id.stash_catalog_image));
    }

    @Test
    public void deletedPhotoComesBackWhenTheEditIsDiscardedAndGoesWhenSaved() throws Exception {
        StashCardActivity card = newCard();
        pick(card);
        save(card);
        card.findViewById(R.id.stash_edit_button).performClick();
        idle(1000);
        card.findViewById(R.id.stash_catalog_image).performClick();
        // Neutral on the photo prompt deletes the photo inside the edit; cancel plus a positive
        // confirm then discards the edit.
        button(DialogInterface.BUTTON_NEUTRAL);
        card.findViewById(R.id.stash_cancel_button).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // The discarded edit restores the earlier photo, preview again 240 wide.
        assertEquals(240, shown(card, R.id.stash_catalog_image).getWidth());
        card.findViewById(R.id.stash_catalog_image).performClick();
        button(DialogInterface.BUTTON_NEUTRAL);
        // Deleted a second time and then saved, the record has no photo file name, so save returns
        // null.
        assertNull(save(card));
    }

    @Test
    public void printSendsTheLabelAndTheCard() throws Exception {
        StashCardActivity card = newCard();
        pick(card);
        save(card);
        String id = ((TextView) card.findViewById(R.id.stash_profile_id_name)).getText().toString();
        Printed.names.clear();
        Printed.documents.clear();
        // Print then Positive sends the label, and print then Negative sends the card; this order
        // matches the asserted names.
        for (int choice : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            card.findViewById(R.id.stash_print_button).performClick();
            button(choice);
        }
        assertEquals(Arrays.asList("Label " + id, "Card " + id), Printed.names);
        // The shown id is expected to start with "01-", and each job must have handed over a
        // non-null adapter.
        assertTrue(id.startsWith("01-") && Printed.documents.size() == 2 && !Printed.documents.contains(null));
    }

    /** A camera app is installed. */
    static void camera() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The feature flag and an activity filtering ACTION_IMAGE_CAPTURE are both set;
        // CATEGORY_DEFAULT is needed for an implicit intent to resolve to that activity.
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
    }

    /** From the app's start past the EULA to the dashboard, which opens a new card. */
    static StashCardActivity newCard() {
        Activity eula = Host.startApp();
        eula.findViewById(R.id.document_positive).performClick();
        Activity dash = Host.next(eula);
        // A long press on the colour wheel total opens a new card; the cast throws if some other
        // activity was started.
        dash.findViewById(R.id.colour_wheel_total).performLongClick();
        return (StashCardActivity) Host.next(dash);
    }

    /** No camera here: a tap offers the files instead, and the picker hands back a photo that the test made. */
    static void pick(StashCardActivity card) throws Exception {
        card.findViewById(R.id.stash_catalog_image).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // The picked file sits in the app's cache folder and is handed back as a file URI in the
        // result data.
        File picked = new File(card.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(card).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Answers the request the card made last, as the activity it started would. */
    static void answer(Activity card, Intent result) {
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /** Backs out of the activity the card started last, which must be the one for this action. */
    static void cancel(Activity card, String action) {
        Intent started = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        shadowOf(card).receiveResult(started, Activity.RESULT_CANCELED, null);
    }

    /** Saves the card; its record names a JPEG in ImageDatabase, whose image is returned, or no photo. */
    static Bitmap save(StashCardActivity card) throws Exception {
        // Idling before the click lets earlier posted work settle; the idle after it lets the save
        // finish before the database is read.
        idle(1100);
        card.findViewById(R.id.stash_save_button).performClick();
        idle(1000);
        // The shown id goes through Integer.valueOf, which accepts a leading zero, so "01" reads
        // as record 1.
        String id = ((TextView) card.findViewById(R.id.stash_profile_id)).getText().toString();
        StashDatabase db = new StashDatabase();
        db.stashDBopen(card);
        String path = db.stashRecords(new Integer[]{Integer.valueOf(id)}).get(0).getStrPhotoFilename();
        db.stashDBclose();
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // A saved photo must be copied into the card's external ImageDatabase folder, not left at
        // its source path.
        assertEquals(card.getExternalFilesDir("ImageDatabase"), file.getParentFile());
        byte[] data = Files.readAllBytes(file.toPath());
        // FF D8 is the JPEG start-of-image marker, so any other format fails here before decoding.
        assertTrue(file + " is a JPEG", data[0] == (byte) 0xFF && data[1] == (byte) 0xD8);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** 300 x 200, red on the left, blue on the right. */
    static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the left half (x 0 to 150) makes drawColor paint red only there, leaving the
        // right half blue.
        canvas.clipRect(0, 0, 150, 200);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    /** Turned a quarter clockwise, the red half is on top. */
    static void assertTurned(Bitmap bitmap) {
        // After a quarter turn clockwise the red left half lies on top, so a point near the top
        // (120, 10) must be strongly red and one lower down (120, 230) strongly blue; the 200 and
        // 60 bounds leave room for scaling blur.
        assertTrue(Color.red(bitmap.getPixel(120, 10)) > 200 && Color.blue(bitmap.getPixel(120, 10)) < 60);
        assertTrue(Color.blue(bitmap.getPixel(120, 230)) > 200 && Color.red(bitmap.getPixel(120, 230)) < 60);
    }

    static Bitmap shown(Activity activity, int id) {
        // Returns the bitmap the view displays, not the saved file; the casts throw if the view
        // holds something other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // 600 ms lets whatever the button set off, including the next dialog, appear before the
        // following step.
        idle(600);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}

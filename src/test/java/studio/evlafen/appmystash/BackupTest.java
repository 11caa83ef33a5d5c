/*
 * Drives backup and restore through the real screens under Robolectric, then checks the database,
 * the files and the preferences. Cards are written straight through StashDatabase's temp-card
 * calls, and each photo is a small file whose content is its own name, so a restored photo can be
 * identified by reading it. The first test backs up two cards, changes the stash, then restores
 * and expects the backed-up state. The second checks that an empty backup folder gives only a
 * toast and changes nothing.
 */
package studio.evlafen.appmystash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import studio.evlafen.appmystash.util.StashDatabase;
import studio.evlafen.appmystash.util.StashFile;

/** Backup and restore, from the dashboard's menu through Settings to ActivityBackupSettings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupTest {

    @Test
    public void restoreBringsBackTheBackedUpCards() throws Exception {
        Activity dashboard = dashboard();
        saveCard(dashboard, "--", "Alpaca", "IMG_1.jpg");
        saveCard(dashboard, "--", "Merino", null);
        // A fresh dashboard is built so that its counters include the two cards just saved.
        dashboard = Robolectric.buildActivity(ActivityDrawer.class).setup().get();
        assertEquals("Never backed up", text(dashboard, R.id.backup_change_count));
        assertTrue(text(dashboard, R.id.backup_last_time).startsWith("2 changes"));

        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        Activity settings = Host.next(dashboard);
        settings.findViewById(R.id.button_backup).performClick();
        Activity backup = Host.next(settings);
        assertTrue(text(backup, R.id.text_backup_status).startsWith("2 cards added since install"));
        backup.findViewById(R.id.button_backup_now).performClick();
        ShadowLooper.idleMainLooper();
        Host.screenshot(backup, "backup-done");
        File[] backups = new StashFile(backup).getFolderBackup().listFiles();
        // Exactly one dated folder must exist, and it must hold the photo under ImageDatabase.
        assertEquals(1, backups.length);
        assertTrue(new File(backups[0], "ImageDatabase/IMG_1.jpg").isFile());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(backup);
        long backedUp = sp.getLong("date_last_backed_up", 0);
        // Settings is built anew so that it reads the backup time just committed, formatted as
        // yyyy-MM-dd h:mm a at the end of its text.
        settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertTrue(text(settings, R.id.text_purge_card_counts).endsWith(
                new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US).format(new Date(backedUp))));

        // After the backup, card 1 is saved again with a new name and photo, its old photo file is
        // deleted and card 2 is removed, so each check below shows that the backup was used.
        saveCard(backup, "1", "Alpaca, dyed", "IMG_2.jpg");
        new File(backup.getExternalFilesDir("ImageDatabase"), "IMG_1.jpg").delete();
        StashDatabase db = new StashDatabase();
        db.stashDBopen(backup);
        db.removeRecord("2", null, null);
        db.stashDBclose();
        // the system may clear the app's cache at any time
        try (Stream<Path> cached = Files.walk(backup.getCacheDir().toPath())) {
            // Deleting the deepest paths first leaves every folder empty by the time its own turn
            // comes.
            cached.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }

        // There is only one backup, so the dialog's first page is that backup and its positive
        // button restores it.
        backup.findViewById(R.id.button_restore).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the checks.
        ShadowLooper.idleMainLooper();

        db.stashDBopen(backup);
        List<StashDatabase.StashRecord> cards = db.stashRecords(new Integer[]{1, 2});
        db.stashDBclose();
        // Both original cards are back: card 2 is present again and card 1 has its old name.
        assertEquals(2, cards.size());
        assertEquals("Alpaca", cards.get(0).getStrProductName());
        // The file content equals its first name, which proves the deleted IMG_1.jpg was copied
        // back rather than IMG_2.jpg being kept.
        assertEquals("IMG_1.jpg", new String(Files.readAllBytes(new File(cards.get(0).getStrPhotoFilename()).toPath())));
        assertEquals("Merino", cards.get(1).getStrProductName());
        // The restore time is at least the backup time, and the backup time itself is left
        // unchanged by the restore.
        assertTrue(sp.getLong("date_last_restored", 0) >= backedUp);
        assertEquals(backedUp, sp.getLong("date_last_backed_up", 0));
    }

    @Test
    public void restoreWithNoBackupSaysSoAndChangesNothing() throws Exception {
        Activity dashboard = dashboard();
        saveCard(dashboard, "--", "Alpaca", null);
        shadowOf(dashboard).clickMenuItem(R.id.action_backup_management);
        Activity backup = Host.next(dashboard);
        // Kept so the check can show that no restore dialog opened.
        Dialog shownBefore = ShadowDialog.getLatestDialog();

        backup.findViewById(R.id.button_restore).performClick();

        assertEquals("No backup found in the backup folder", ShadowToast.getTextOfLatestToast());
        assertSame(shownBefore, ShadowDialog.getLatestDialog());
        // 0 is the default, so no restore date was written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(backup).getLong("date_last_restored", 0));
        StashDatabase db = new StashDatabase();
        db.stashDBopen(backup);
        assertEquals(1, (int) db.getStashCount(null, null, null));
        db.stashDBclose();
    }

    /** A new user's first start: the EULA accepted, the empty dashboard. */
    private static Activity dashboard() {
        // A new user first sees the EULA; accepting it leads to the dashboard.
        Activity eula = Host.startApp();
        eula.findViewById(R.id.document_positive).performClick();
        return Host.next(eula);
    }

    /** Saves a card as StashCardActivity's save does; a photo is a file in ImageDatabase. */
    private static void saveCard(Activity activity, String id, String product, String photo) throws Exception {
        // The minimum of a live card: not removed, stash_basic -1, a product name and a
        // last-update line.
        List<String> fields = new ArrayList<>(Arrays.asList("stash_removed", "stash_basic", "product_name", "stash_last_update"));
        List<String> values = new ArrayList<>(Arrays.asList("0", "-1", product,
                "Last Updated: " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
        if (photo != null) {
            File file = new File(activity.getExternalFilesDir("ImageDatabase"), photo);
            // The file's bytes are its own name, which the restore check reads back.
            Files.write(file.toPath(), photo.getBytes());
            fields.add("stash_photo");
            values.add(file.getAbsolutePath());
        }
        StashDatabase db = new StashDatabase();
        db.stashDBopen(activity);
        // Stages the values under id, copies them into the stash and removes the staged row; for a
        // new card, passed as "--", the row removed is -1 instead.
        db.tempSaveCard(id, fields, values);
        db.tempCloneBack(id);
        db.tempDeleteCard(id.equals("--") ? "-1" : id);
        db.stashDBclose();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Backs up the stash into a new timestamped folder and restores it from one picked in a paged
 * dialog. onStart and the end of every backup or restore refresh the status texts through
 * displayStatus. backupStash first records the time and folder in the default preferences and has
 * StashDatabase write its configs table, then copies the database file and each existing card
 * photo. chooseRestoreFile fills the static listBackups and mRestoreContext before the dialog is
 * shown, and returnRestoreFile reads both, so it depends on that dialog having been opened from a
 * live screen. A restore copies the files back, reruns the database setup on them, loads the
 * configs and records the restore time.
 */
package studio.evlafen.appmystash;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import studio.evlafen.appmystash.ui.IsThisYourCard;
import studio.evlafen.appmystash.util.StashDatabase;
import studio.evlafen.appmystash.util.StashFile;

/**
 * Backup and restore of the stash. A backup is a dated folder in StashFile's backup folder that
 * holds a copy of the database, its configs table filled from the preferences first, and the
 * photo files its cards name. Restore lists those folders, newest first, as the pages of an
 * IsThisYourCard dialog; the accepted page comes back through returnRestoreFile.
 */
public class ActivityBackupSettings extends AppCompatActivity {

    /**
     * Preference keys for the backup time and the restore time, both in epoch milliseconds, and
     * for the absolute path of the latest backup folder.
     */
    public static final String BACKUP_DATE_KEY = "date_last_backed_up";
    public static final String RESTORE_DATE_KEY = "date_last_restored";
    public static final String BACKUP_LOCATION_KEY = "back_up_destination";

    /**
     * Used as the name for getDatabasePath and openOrCreateDatabase and as the file name of the
     * copy inside each backup; chooseRestoreFile accepts only folders that hold such a file.
     */
    private static final String DATABASE_NAME = "AppMyStash";
    private static final String BACKUP_PREFIX = "AppMyStash_";
    /**
     * The photo subfolder inside a backup, and also the external files directory that restored
     * photos are written to.
     */
    private static final String IMAGE_FOLDER = "ImageDatabase";
    /**
     * Sets the order of the status lines; keys that have no message in the map are skipped.
     */
    private static final String[] CARTOUCHE_KEYS = {"verbose_backup_count", "verbose_stash_count",
            "verbose_clutter_count", "verbose_install_date", "verbose_backup_date", "verbose_restore_date"};

    /**
     * Static because IsThisYourCard calls returnRestoreFile statically: the screen that opened the
     * restore dialog and the backups listed on its pages, in page order.
     */
    private static ActivityBackupSettings mRestoreContext;
    /**
     * Replaced by a fresh list on every chooseRestoreFile call, so the page index that comes back
     * is read against the list built last.
     */
    private static List<File> listBackups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_settings);

        findViewById(R.id.button_backup_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupStash();
            }
        });
        findViewById(R.id.button_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRestoreFile();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        displayStatus();
    }

    /** Shows the detailed backup texts and the backup folder. */
    private void displayStatus() {
        StashDatabase stashDatabase = new StashDatabase();
        stashDatabase.stashDBopen(this);
        Map<String, String> mapCartouches = stashDatabase.getBackupCartoucheMessages(false);
        stashDatabase.stashDBclose();

        StringBuilder sStatus = new StringBuilder();
        for (String key : CARTOUCHE_KEYS) {
            // Joins the present messages with newlines, adding a separator only before the second
            // and later ones; two present keys give "a\nb", never a leading blank line.
            if (mapCartouches.get(key) != null) {
                sStatus.append(sStatus.length() == 0 ? "" : "\n").append(mapCartouches.get(key));
            }
        }
        ((TextView) findViewById(R.id.text_backup_status)).setText(sStatus);

        // getFolderBackup returns null when there is no backup folder, and the missing-folder text
        // is shown in place of a path.
        File folderBackup = new StashFile(this).getFolderBackup();
        ((TextView) findViewById(R.id.text_backup_folder)).setText(folderBackup == null
                ? getString(R.string.backup_folder_missing) : folderBackup.getAbsolutePath());
    }

    /** Copies the database and the photos its cards name into a new dated backup folder. */
    private void backupStash() {
        File folderBackup = new StashFile(this).getFolderBackup();
        // With no backup folder nothing is written at all, not even the preference dates.
        if (folderBackup == null) {
            Toast.makeText(this, R.string.backup_folder_missing, Toast.LENGTH_LONG).show();
            return;
        }
        Date now = new Date();
        // The name is the prefix plus the local time to the second in Locale.US digits, so names
        // sort in time order; two backups within one second share the same folder.
        File folderThis = new File(folderBackup,
                BACKUP_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now));

        // Committed before setConfigs so that the preference values copied into the configs table,
        // and from there into the copy, already hold this backup's time and folder. These values
        // stay set even if a copy below fails.
        SharedPreferences.Editor spEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        spEditor.putLong(BACKUP_DATE_KEY, now.getTime());
        spEditor.putString(BACKUP_LOCATION_KEY, folderThis.getAbsolutePath());
        spEditor.commit();

        // The database is closed again before its file is copied, so the copy is made from the
        // file as it was last written.
        StashDatabase stashDatabase = new StashDatabase();
        stashDatabase.stashDBopen(this);
        stashDatabase.setConfigs();
        stashDatabase.stashDBclose();

        try {
            // copyFile creates the new backup folder itself through its parent mkdirs.
            copyFile(getDatabasePath(DATABASE_NAME), new File(folderThis, DATABASE_NAME));
            // Photos go flat into ImageDatabase under their file names, so two cards whose photos
            // share a name end up as a single file.
            for (File photo : getPhotoFiles()) {
                copyFile(photo, new File(new File(folderThis, IMAGE_FOLDER), photo.getName()));
            }
            Toast.makeText(this, getString(R.string.backup_done, folderThis.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.backup_failed, e.getMessage()), Toast.LENGTH_LONG).show();
        }
        displayStatus();
    }

    /** The photo files that the cards of the database name and that exist. */
    private List<File> getPhotoFiles() {
        List<File> photos = new ArrayList<>();
        StashFile stashFile = new StashFile(this);
        // Reads the photo column of stashCards directly, skipping rows where it is null.
        SQLiteDatabase stashDB = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        Cursor cPhoto = stashDB.rawQuery("SELECT stash_photo FROM stashCards WHERE stash_photo IS NOT NULL", null);
        while (cPhoto.moveToNext()) {
            // A null from findPhoto leaves that card out, so only files that were found are
            // copied.
            File photo = stashFile.findPhoto(cPhoto.getString(0));
            if (photo != null) {
                photos.add(photo);
            }
        }
        cPhoto.close();
        stashDB.close();
        return photos;
    }

    /** Lists the backups found in the backup folder as the pages of a dialog, newest first. */
    private void chooseRestoreFile() {
        File folderBackup = new StashFile(this).getFolderBackup();
        // A missing folder and a null from listFiles both lead to the empty list and its toast.
        File[] folders = folderBackup == null ? null : folderBackup.listFiles();
        listBackups = new ArrayList<>();
        for (File folder : folders == null ? new File[0] : folders) {
            // A folder with the prefix but no database file inside it is ignored.
            if (folder.getName().startsWith(BACKUP_PREFIX) && new File(folder, DATABASE_NAME).isFile()) {
                listBackups.add(folder);
            }
        }
        if (listBackups.isEmpty()) {
            Toast.makeText(this, R.string.restore_none_found, Toast.LENGTH_LONG).show();
            return;
        }
        // The names end in yyyyMMdd_HHmmss, so the reverse name order is newest first.
        Collections.sort(listBackups, Collections.<File>reverseOrder());

        String[] strMessages = new String[listBackups.size()];
        // Each page text gets the 1-based page number, the page count, the name without its prefix
        // (the timestamp) and the full path; the second of three backups gets 2 and 3 followed by
        // its timestamp.
        for (int i = 0; i < strMessages.length; i++) {
            strMessages[i] = getString(R.string.restore_page_message, i + 1, strMessages.length,
                    listBackups.get(i).getName().substring(BACKUP_PREFIX.length()),
                    listBackups.get(i).getAbsolutePath());
        }
        // Set just before the dialog, so that the static returnRestoreFile can reach this screen.
        mRestoreContext = this;
        IsThisYourCard restoreDialog = new IsThisYourCard(this);
        restoreDialog.Initialize(getString(R.string.restore_title), strMessages,
                getString(R.string.restore_positive), getString(R.string.restore_next),
                getString(R.string.restore_previous), getString(R.string.restore_positive),
                getString(R.string.restore_cancel), true, false);
        restoreDialog.ShowMessage();
    }

    /**
     * Puts back the database and photos of the backup on the accepted page, brings the database
     * to the current schema, takes the preferences from its configs table and records the restore.
     */
    public static void returnRestoreFile(Integer index) {
        // The index is the accepted page, which equals the position in listBackups because the
        // pages were built in that same order.
        Context context = mRestoreContext;
        File folderRestore = listBackups.get(index);
        try {
            // The live database file is overwritten in place by the backup copy.
            copyFile(new File(folderRestore, DATABASE_NAME), context.getDatabasePath(DATABASE_NAME));
            // A backup without an ImageDatabase folder gives null here and restores no photos.
            File[] photos = new File(folderRestore, IMAGE_FOLDER).listFiles();
            for (File photo : photos == null ? new File[0] : photos) {
                // Replaces same-named files in the app's external ImageDatabase directory and
                // leaves other photos there untouched.
                copyFile(photo, new File(context.getExternalFilesDir(IMAGE_FOLDER), photo.getName()));
            }
        } catch (IOException e) {
            // On failure the database setup, the config load and the restore date are all skipped,
            // while files already copied stay in place.
            Toast.makeText(context, context.getString(R.string.restore_failed, e.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }

        StashDatabase stashDatabase = new StashDatabase();
        // Runs on the copied file, so the copy has to finish before getConfigs reads it.
        stashDatabase.stashResetup(context);
        stashDatabase.stashDBopen(context);
        stashDatabase.getConfigs();
        stashDatabase.stashDBclose();

        SharedPreferences.Editor spEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Committed after getConfigs, so this is the last write to the restore key during a
        // restore.
        spEditor.putLong(RESTORE_DATE_KEY, new Date().getTime());
        spEditor.commit();

        Toast.makeText(context, context.getString(R.string.restore_done, folderRestore.getName()), Toast.LENGTH_LONG).show();
        mRestoreContext.displayStatus();
    }

    /**
     * Creates the target's folders, then copies in 8192-byte chunks until read returns -1,
     * truncating any existing target; a missing source throws FileNotFoundException, and both
     * streams are closed even when a read or write throws.
     */
    private static void copyFile(File source, File target) throws IOException {
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        }
    }
}

/*
 * Keeps stash records (product, colour range, fibre, skein measures, photo path) in one on-device
 * SQLite database and wraps every read and write of it: table creation, column migration, value
 * backfills, soft removal and restore, temp-table editing, filtered ID lists, dropdown lists,
 * colour counts, config sync with shared preferences and backup status text. Callers open the
 * shared handle with stashDBopen, which also stores the Context that later preference and file
 * lookups read, and close it with stashDBclose; stashSetup and stashResetup open and close it
 * themselves. Edits run through a parallel temp table: a stash row is cloned into it, changed
 * there with tempSaveCard, then copied back by tempCloneBack or deleted. Rows are turned into
 * StashRecord objects through setRecord, and many queries skip rows whose removed flag is not 0.
 */
package studio.evlafen.appmystash.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import studio.evlafen.appmystash.R;

/**
 * One instance holds a single database handle in stashDB and the Context from the last successful
 * open; the inner classes are non-static, so each StashRecord, TempRecord, adapter and colour
 * tally reaches that handle and Context through the instance that created it.
 */
public class StashDatabase {
    //db access
    private SQLiteDatabase stashDB = null;
    /**
     * Set only when stashDBopen succeeds; setRecord, tempCloneCard, setPhotos and the date and
     * config methods read preferences or files through it. The stashDB handle above stays null
     * until an open succeeds, and methods other than the two setup methods expect it already open.
     */
    private Context mContext;

    //db setup
    private static final String IMAGE_FOLDER = "ImageDatabase";
    /**
     * Used as the SQLite database name passed to openOrCreateDatabase, not as a shared-preferences
     * file name.
     */
    private static final String SP_KEY_FILE = "AppMyStash";
    /**
     * Splash timings in milliseconds: stashSetup starts from SPLASH_TIME_OUT and adds SHORT_DELAY
     * or LONG_DELAY for each toast it shows.
     */
    private static final int SPLASH_TIME_OUT = 500;
    private static final int SHORT_DELAY = 500;
    private static final int LONG_DELAY = 1500;
    /**
     * Passed as numLimit to mean no LIMIT clause; any value of 0 or below has the same effect,
     * because only positive limits are appended to a query.
     */
    private static final int QUERY_STASH_ALL = -1;
    //comma separated list of record IDs
    private static final String ID_LIST_PATTERN = "\\s*-?[0-9]+\\s*(,\\s*-?[0-9]+\\s*)*";

    //tables
    private static final String STASH_TABLE = "stashCards";
    /**
     * Has the same columns as STASH_TABLE and holds a working copy of a record while it is edited,
     * keyed by the same id; each setup call drops and recreates it empty.
     */
    private static final String STASH_TEMP = "tempCards";
    private static final String FIBRE_TABLE = "fibreType";
    private static final String STASH_PRODUCT_TABLE = "stashProduct";
    private static final String STASH_MANUFACTURER_TABLE = "stashManufacturer";
    /**
     * Holds the settings row written by setConfigs from shared preferences and read back into them
     * by getConfigs.
     */
    private static final String CONFIG_TABLE = "configs";

    //stash fields
    private static final String STASH_ID = "id";
    private static final String STASH_ID_PROFILE = "id_profile";
    private static final String STASH_BASIC = "stash_basic";
    /**
     * Soft-removal flag: 0 for active and 1 for removed, set by removeRecord and restoreRecords;
     * setup backfills NULL values to 0 so older rows pass the STASH_REMOVED=0 filters.
     */
    private static final String STASH_REMOVED = "stash_removed";
    /**
     * Free text of space-separated colour names; setup derives the two tincture columns from it,
     * and the colour filter and getColourWheel search it.
     */
    private static final String STASH_COLOUR_RANGE = "colour_range";
    private static final String STASH_TINCTURE_COLOUR = "tincture_colour";
    private static final String STASH_TINCTURE_METAL = "tincture_metal";
    private static final String STASH_PRODUCT = "product_name";
    private static final String STASH_MANUFACTURER = "manufacturer";
    private static final String STASH_COLOUR = "colour_code";
    private static final String STASH_DYE_LOT = "dye_lot";
    private static final String STASH_SOURCE = "store_source";
    private static final String STASH_LOCATION = "stored_location";
    private static final String STASH_NOTES = "stash_notes";
    /**
     * Origin and usage are stored as text and compared ignoring case with the EDIT_KNIT values
     * when read into a StashRecord.
     */
    private static final String STASH_ORIGIN = "bought_made";
    private static final String STASH_USAGE = "wish_works";
    private static final String STASH_STARS = "stars";
    private static final String STASH_TYPE = "stash_type";
    private static final String STASH_FIBRE_TYPE = "fibre_type";
    private static final String STASH_SKEIN_WEIGHT_PER = "stash_skein_weight";
    /**
     * Declared REAL, yet setRecord reads it as text and compares it with "g"; SQLite keeps a value
     * that cannot be converted to a number as text even in a REAL column.
     */
    private static final String STASH_UNITS_SKEIN_WEIGHT = "stash_units_skein_weight";
    private static final String STASH_SKEIN_VOLUME = "stash_skein_number";
    private static final String STASH_SKEIN_WEIGHT_TOTAL = "stash_skein_total_weight";
    private static final String STASH_SKEIN_LENGTH_PER = "stash_skein_length";
    private static final String STASH_UNITS_SKEIN_LENGTH = "stash_units_skein_length";
    private static final String STASH_SKEIN_COST = "stash_skein_price";
    private static final String STASH_SKEIN_LENGTH_TOTAL = "stash_skein_total_length";
    private static final String STASH_SKEIN_WPI = "stash_skein_wpi";
    private static final String STASH_SKEIN_GAUGE = "stash_skein_gauge";
    /**
     * Standard weight name; the stashRecordList filter on it needs an exact, case-sensitive match.
     */
    private static final String STASH_SKEIN_STD_WT = "stash_std_weight";
    private static final String STASH_SKEIN_PLY = "stash_skein_ply";
    private static final String STASH_SKEIN_TWIST = "stash_skein_twist";
    private static final String STASH_SKEIN_DRYCLEAN = "stash_skein_dryclean";
    private static final String STASH_SKEIN_REGWASH = "stash_skein_regwash";
    private static final String STASH_SKEIN_HANDWASH = "stash_skein_handwash";
    /**
     * Absolute file path of the record's image; setPhotos rewrites it to the file's current
     * location and the setup sweep deletes image files that no row names.
     */
    private static final String STASH_PHOTO = "stash_photo";
    private static final String STASH_PHOTO_ID = "stash_photo_id";
    /**
     * Date added is declared INT; the update stamp is TEXT, used for ordering and compared as text
     * against a formatted "Last Updated: ..." string in getRecordsSinceDate.
     */
    private static final String STASH_DATE_ADDED = "stash_date_entry";
    private static final String STASH_DATE_UPDATED = "stash_last_update";

    //fibre fields
    private static final String FIBRE_ID = "id";
    /**
     * Holds the id of the stash row a fibre entry belongs to; the table is declared without a
     * foreign key.
     */
    private static final String FIBRE_STASH_ID = "stashID";
    private static final String FIBRE_TYPE = "fibre";
    private static final String FIBRE_PERCENT = "percent";
    /**
     * Added by the setup migration to fibre tables created without it.
     */
    private static final String FIBRE_BURN_TEST = "burntest";

    //product and manufacturer fields
    private static final String STASH_PRODUCT_ID = "id";
    /**
     * Both lookup tables use "id" as their integer primary key, like the stash table.
     */
    private static final String STASH_MANUFACTURER_ID = "id";

    //config fields
    private static final String CONFIG_ID = "id";
    /**
     * Config columns share their names with the shared-preference keys below, so each setting
     * keeps one name in both stores.
     */
    private static final String CONFIG_DATE_INSTALL = "date_first_ran";
    private static final String CONFIG_PICK_PHOTO = "pick_click_image";
    private static final String CONFIG_ROTATE_PHOTO = "rotate_image";
    private static final String CONFIG_HOLD_EDIT = "cascaded_close";
    private static final String CONFIG_DATE_BACKUP = "date_last_backed_up";
    private static final String CONFIG_BACKUP_DESTINATION = "back_up_destination";
    private static final String CONFIG_DATE_RESTORE = "date_last_restored";
    private static final String CONFIG_BACKUP_URI = "back_up_uri";
    /**
     * Column named after the weight-unit preference key; setConfigs stores that preference's
     * string here.
     */
    private static final String CONFIG_UNIT_WEIGHT = "button_stash_unit_skein_weight";

    //shared preference keys
    public static final String CASCADED_CLOSE_KEY = "cascaded_close";
    /**
     * Preference that decides the STASH_BASIC value: read with a default of true when a record has
     * no stored flag and when a record is cloned into the temp table.
     */
    private static final String SP_KEY_EDIT = "stash_edit_button";
    private static final String SP_KEY_CODE = "pick_click_image";
    private static final String SP_KEY_ROTATE = "rotate_image";
    private static final String SP_DATE_INSTALL = "date_first_ran";
    private static final String SP_DATE_BACKUP = "date_last_backed_up";
    private static final String SP_BACKUP_DESTINATION = "back_up_destination";
    private static final String SP_DATE_RESTORE = "date_last_restored";
    private static final String SP_BACKUP_URI = "back_up_uri";
    private static final String SP_KEY_UNIT = "button_stash_unit_skein_weight";

    //backup message keys
    private static final String BACK_COUNT_SIMPLE = "simple_backup_count";
    private static final String BACK_DATE_SIMPLE = "simple_backup_date";
    private static final String BACK_COUNT_DETAIL = "verbose_backup_count";
    private static final String BACK_DATE_INSTALL = "verbose_install_date";
    private static final String BACK_DATE_BACKUP = "verbose_backup_date";
    private static final String BACK_DATE_RESTORE = "verbose_restore_date";
    private static final String BACK_COUNT_INSTALL = "verbose_stash_count";
    private static final String BACK_COUNT_CLUTTER = "verbose_clutter_count";

    //filters
    private static final String FILTER_MULTIPLE_KEYWORD = "Mixed Fibres";
    /**
     * These two filter keys are handled by the same switch as column names in stashRecordList, so
     * they must differ from every column name used as a filter key there.
     */
    private static final String FILTER_INCOMPLETE = "incomplete";
    private static final String FILTER_KEYWORD = "keyword";

    //origin and usage values
    private static final String EDIT_KNIT_BOUGHT = "bought";
    private static final String EDIT_KNIT_MADE = "made";
    private static final String EDIT_KNIT_WISH = "wish";
    private static final String EDIT_KNIT_WORK = "works";

    //default dropdown values
    private static final String STASH_VALUE_PRODUCT_1 = "Canadiana";
    private static final String STASH_VALUE_PRODUCT_2 = "Interview 142";
    private static final String STASH_VALUE_PRODUCT_3 = "Classic Prints";
    private static final String STASH_VALUE_PRODUCT_4 = "Decor";
    private static final String STASH_VALUE_MANUFACTURER_1 = "Patons";
    private static final String STASH_VALUE_MANUFACTURER_2 = "Magic Garden";
    private static final String STASH_VALUE_MANUFACTURER_3 = "Phildar";
    private static final String STASH_VALUE_LOCATION_1 = "craft room";
    private static final String STASH_VALUE_LOCATION_2 = "sewing desk";
    private static final String STASH_VALUE_LOCATION_3 = "Michael's";

    //colour values
    private static final String STASH_VALUE_COLOUR_ORANGE_YELLOW = "Orange-Yellow";
    private static final String STASH_VALUE_COLOUR_RED_ORANGE = "Red-Orange";
    private static final String STASH_VALUE_COLOUR_VIOLET_RED = "Violet-Red";
    private static final String STASH_VALUE_COLOUR_BLUE_VIOLET = "Blue-Violet";
    private static final String STASH_VALUE_COLOUR_BLUE_GREEN = "Blue-Green";
    private static final String STASH_VALUE_COLOUR_GREEN_YELLOW = "Green-Yellow";
    private static final String STASH_VALUE_COLOUR_OFF_WHITE = "Natural/Off-White";
    private static final String STASH_VALUE_COLOUR_YELLOW = "Yellow";
    private static final String STASH_VALUE_COLOUR_ORANGE = "Orange";
    private static final String STASH_VALUE_COLOUR_RED = "Red";
    private static final String STASH_VALUE_COLOUR_VIOLET = "Violet";
    private static final String STASH_VALUE_COLOUR_BLUE = "Blue";
    private static final String STASH_VALUE_COLOUR_GREEN = "Green";
    private static final String STASH_VALUE_COLOUR_BLACK = "Black";
    private static final String STASH_VALUE_COLOUR_GREY = "Grey";
    private static final String STASH_VALUE_COLOUR_WHITE = "White";
    private static final String STASH_VALUE_COLOUR_BROWN = "Brown";
    /**
     * Both spellings are listed, so getColourWheel finds a range holding either form.
     */
    private static final String STASH_VALUE_COLOUR_VARIEGATED_WARM = "Varigated - Warm";
    private static final String STASH_VALUE_COLOUR_VARIEGATED_COOL = "Varigated - Cool";
    private static final String STASH_VALUE_COLOUR_VARIEGATED_WARM_FIX = "Variegated - Warm";
    private static final String STASH_VALUE_COLOUR_VARIEGATED_COOL_FIX = "Variegated - Cool";
    /**
     * Metallic names, searched in a separate pass so one record can count under one colour and one
     * metal at once.
     */
    private static final String STASH_VALUE_METAL_BRONZE = "Bronze";
    private static final String STASH_VALUE_METAL_GOLD = "Gold";
    private static final String STASH_VALUE_METAL_COPPER = "Copper";
    private static final String STASH_VALUE_METAL_SILVER = "Silver";
    private static final String STASH_VALUE_METAL_MIXED = "Other Metallic";

    /**
     * Opens or creates the database named SP_KEY_FILE and remembers the Context; a failure is
     * swallowed, leaving stashDB and mContext as they were, so if no open ever succeeded the next
     * query throws NullPointerException.
     */
    public void stashDBopen(Context context) {
        try {
            stashDB = context.openOrCreateDatabase(SP_KEY_FILE, SQLiteDatabase.OPEN_READWRITE,null);
            // Assigned after the open call, so a failed open never replaces the Context saved by
            // an earlier successful one.
            mContext = context;
        } catch (Exception eLocal) {
            //exceptions are expected here
        }
    }

    /**
     * Closes the shared handle; any later query needs stashDBopen again. With no successful open
     * before, stashDB is null and this throws NullPointerException.
     */
    public void stashDBclose() {
        stashDB.close();
    }

    //db setup
    public Integer stashSetup(Context context) {
        // Opens the database, creates missing tables, adds columns absent from the stash and fibre
        // tables, backfills tincture and removed values, rebuilds the temp table, updates photo
        // paths and deletes unreferenced image files, then closes the handle. Returns how long a
        // splash screen should stay, in milliseconds. Any exception ends the work at that point,
        // but the close still runs and the time gathered so far is returned.
        stashDBopen(context); //open db

        // Starts at 500 ms; each toast below adds 500 ms for a short one or 1500 ms for a long
        // one, so the splash lasts at least as long as the messages it triggered.
        Integer numSplash = SPLASH_TIME_OUT; //keep splash going


        //create or update database tables
        try {
            Toast.makeText(context, "Database Loading …", Toast.LENGTH_LONG).show();
            // The loading toast is a long one, so it adds LONG_DELAY rather than SHORT_DELAY.
            numSplash += LONG_DELAY;

            // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, which is why the
            // column checks that follow are still needed for databases created without the later
            // columns.
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + STASH_TABLE + " (" +
                            STASH_ID + " INTEGER primary key, " +
                            STASH_ID_PROFILE + " VARCHAR, " +

                            STASH_BASIC + " BOOLEAN, " +
                            STASH_REMOVED + " BOOLEAN, " +


                            STASH_COLOUR_RANGE + " VARCHAR, " +
                            STASH_TINCTURE_COLOUR + " VARCHAR, " +
                            STASH_TINCTURE_METAL + " VARCHAR, " +

                            STASH_PRODUCT + " VARCHAR, " +
                            STASH_MANUFACTURER + " VARCHAR, " +
                            STASH_COLOUR + " VARCHAR, " +
                            STASH_DYE_LOT + " VARCHAR, " +
                            STASH_SOURCE + " VARCHAR, " +
                            STASH_LOCATION + " VARCHAR, " +
                            STASH_NOTES + " VARCHAR, " +
                            STASH_ORIGIN + " VARCHAR, " +
                            STASH_USAGE + " VARCHAR, " +
                            STASH_STARS + " INTEGER, " +


                            STASH_TYPE + " VARCHAR, " +
                            STASH_FIBRE_TYPE + " VARCHAR, " +

                            STASH_SKEIN_WEIGHT_PER + " REAL, " +
                            STASH_UNITS_SKEIN_WEIGHT + " REAL, " +
                            STASH_SKEIN_VOLUME + " REAL, " +
                            STASH_SKEIN_WEIGHT_TOTAL + " REAL, " +
                            STASH_SKEIN_LENGTH_PER + " REAL, " +
                            STASH_UNITS_SKEIN_LENGTH + " REAL, " +
                            STASH_SKEIN_COST + " REAL, " +
                            STASH_SKEIN_LENGTH_TOTAL + " REAL, " +
                            STASH_SKEIN_WPI + " REAL, " +

                            STASH_SKEIN_GAUGE + " INTEGER, " +
                            STASH_SKEIN_STD_WT + " VARCHAR, " +
                            STASH_SKEIN_PLY + " INTEGER, " +
                            STASH_SKEIN_TWIST + " VARCHAR, " +

                            STASH_SKEIN_DRYCLEAN + " VARCHAR, " +
                            STASH_SKEIN_REGWASH + " VARCHAR, " +
                            STASH_SKEIN_HANDWASH + " VARCHAR, " +

                            STASH_PHOTO + " VARCHAR, " +
                            STASH_PHOTO_ID + " INTEGER, " +
                            STASH_DATE_ADDED + " INT, " +
                            STASH_DATE_UPDATED + " TEXT " +
                            ");");


            //add columns missing from older databases
            Cursor cSchema = stashDB.rawQuery("SELECT * FROM " + STASH_TABLE, null);

            //add id profile
            Integer idxSchema = cSchema.getColumnIndex(STASH_ID_PROFILE);
            // SELECT * reports every column name even when the table has no rows, so
            // getColumnIndex returns -1 exactly for the columns this table lacks. The cursor's
            // column list is fixed when the query runs, so the ALTERs below do not affect the
            // later checks on it.
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_ID_PROFILE + " STRING;");
                // Each added column shows a short toast and extends the splash by 500 ms; a
                // database missing three columns gets 1500 ms more.
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add stash basic/advanced
            idxSchema = cSchema.getColumnIndex(STASH_BASIC);
            // Added columns start as NULL in every existing row; setRecord turns a NULL basic flag
            // into the edit preference's value when the record is read.
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_BASIC + " BOOLEAN;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add stash weight units
            idxSchema = cSchema.getColumnIndex(STASH_UNITS_SKEIN_WEIGHT);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_UNITS_SKEIN_WEIGHT + " REAL;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add stash length units
            idxSchema = cSchema.getColumnIndex(STASH_UNITS_SKEIN_LENGTH);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_UNITS_SKEIN_LENGTH + " REAL;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }

            //add storage location
            idxSchema = cSchema.getColumnIndex(STASH_LOCATION);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_LOCATION + " VARCHAR;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add fibre type
            idxSchema = cSchema.getColumnIndex(STASH_FIBRE_TYPE);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_FIBRE_TYPE + " VARCHAR;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add stars
            idxSchema = cSchema.getColumnIndex(STASH_STARS);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_STARS + " INTEGER;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add stash type
            idxSchema = cSchema.getColumnIndex(STASH_TYPE);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_TYPE + " VARCHAR;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add stash standard weight
            idxSchema = cSchema.getColumnIndex(STASH_SKEIN_STD_WT);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_SKEIN_STD_WT + " VARCHAR;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add stash skein gauge
            idxSchema = cSchema.getColumnIndex(STASH_SKEIN_GAUGE);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_SKEIN_GAUGE + " INTEGER;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add stash photo
            idxSchema = cSchema.getColumnIndex(STASH_PHOTO);
            // Rows that existed before this column was added keep a NULL photo path, so they are
            // left out of the photo-path update and the orphan sweep's path list.
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_PHOTO + " VARCHAR;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add stash_removed
            idxSchema = cSchema.getColumnIndex(STASH_REMOVED);
            // The removed flag starts NULL in existing rows; the backfill further down sets those
            // to 0.
            if (idxSchema == -1) {
                //add stash_removed flag
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_REMOVED + " BOOLEAN ");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }

            //add tincture colour
            idxSchema = cSchema.getColumnIndex(STASH_TINCTURE_COLOUR);
            // The tincture columns must exist before the backfill query below selects rows where
            // both are NULL; otherwise that query throws and the rest of setup is skipped.
            if (idxSchema == -1) {
                //add tincture colour field
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_TINCTURE_COLOUR + " VARCHAR ");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add tincture metal
            idxSchema = cSchema.getColumnIndex(STASH_TINCTURE_METAL);
            if (idxSchema == -1) {
                //add tincture metal field
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_TINCTURE_METAL + " VARCHAR ");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }

            //add time stamp
            idxSchema = cSchema.getColumnIndex(STASH_DATE_UPDATED);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_DATE_UPDATED + " TEXT;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            //add date entered
            idxSchema = cSchema.getColumnIndex(STASH_DATE_ADDED);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_DATE_ADDED + " INT;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            // Closed only after the last check reads its column list.
            cSchema.close();

            //add existing tincture colour values
            ArrayList<String> hues = new ArrayList<>();
            ArrayList<String> neutrals = new ArrayList<>();
            ArrayList<String> metals = new ArrayList<>();

            // Entries in the three lists are compared whole against each space-separated word of
            // the colour range; names that contain spaces, such as "Varigated - Warm", never equal
            // one word, and the Varigated/Variegated branch below handles them instead.
            hues.add("Orange-Yellow");
            hues.add("Red-Orange");
            hues.add("Violet-Red");
            hues.add("Blue-Violet");
            hues.add("Blue-Green");
            hues.add("Green-Yellow");
            hues.add("Natural/Off-White");
            hues.add("Varigated - Warm");
            hues.add("Varigated - Cool");
            hues.add("Variegated - Warm");
            hues.add("Variegated - Cool");

            // A match from this list also goes to the tincture colour column; only the metals list
            // fills the tincture metal column.
            neutrals.add("Yellow");
            neutrals.add("Orange");
            neutrals.add("Red");
            neutrals.add("Violet");
            neutrals.add("Blue");
            neutrals.add("Green");
            neutrals.add("Black");
            neutrals.add("Grey");
            neutrals.add("White");
            neutrals.add("Brown");

            // Words found in this list set the metallic value, written to STASH_TINCTURE_METAL.
            metals.add("Bronze");
            metals.add("Gold");
            metals.add("Copper");
            metals.add("Silver");
            metals.add("Other Metallic");

            // Only rows with both tincture columns NULL are revisited, so once a row has either
            // value the backfill leaves it alone on later runs.
            Cursor cColour = stashDB.rawQuery("SELECT " + STASH_ID
                    + ", " + STASH_COLOUR_RANGE +
                    " FROM " + STASH_TABLE +
                    " WHERE " + STASH_TINCTURE_COLOUR + " IS NULL" +
                    " AND " + STASH_TINCTURE_METAL + " IS NULL"
                    , null);
            // Positioned on the first row before the count check so the do-while can read it
            // straight away; with zero rows the loop is skipped.
            cColour.moveToFirst();
            if (cColour.getCount() > 0) {
                Integer idxID = cColour.getColumnIndex(STASH_ID);
                Integer idxRange = cColour.getColumnIndex(STASH_COLOUR_RANGE);
                String tincture;
                String metallic;
                String cardID;
                String colourRange;
                String[] splitRange;

                do {
                    // Reset for each row so a match from the previous row never carries over into
                    // this one.
                    tincture = null;
                    metallic = null;
                    colourRange = cColour.getString(idxRange);

                    // Rows with no range text keep both tincture columns NULL and are selected
                    // again on the next setup.
                    if (colourRange != null && !colourRange.isEmpty()) {
                        //match hue, the last matching word wins
                        cardID = cColour.getString(idxID);
                        // Worked example: "Light Blue Gold" splits into Light, Blue and Gold;
                        // Light matches nothing, Blue sets tincture, Gold sets metallic, so both
                        // columns are written in one UPDATE.
                        splitRange = colourRange.split(" ");
                        for (String split : splitRange) {
                            if (hues.indexOf(split) >= 0) {
                                //primary screen select value match
                                tincture = split;

                            } else if (neutrals.indexOf(split) >= 0) {
                                //primary screen select value match
                                tincture = split;
                            } else if (metals.indexOf(split) >= 0) {
                                //primary screen select value match
                                metallic = split;
                            } else if (split.equals("Varigated") || split.equals("Variegated")) {
                                // For a variegated word the whole range text decides: "Cool"
                                // anywhere wins over "Warm", and when neither appears this word
                                // sets nothing. The value written comes from string resources, not
                                // from the constants above.
                                if (colourRange.contains("Cool")) {
                                    tincture = context.getString(R.string.colour_select_variegated_cool);

                                } else if (colourRange.contains("Warm")) {
                                    tincture = context.getString(R.string.colour_select_variegated_warm);
                                }
                            }
                        }
                        // The three branches write only the columns that found a value; a row with
                        // neither gets no UPDATE. Each write adds a short toast and 500 ms, so
                        // many migrated rows lengthen the splash by that much per row.
                        if (tincture != null && metallic != null) {
                            stashDB.execSQL("UPDATE " + STASH_TABLE
                                            + " SET " + STASH_TINCTURE_COLOUR + "=?, " + STASH_TINCTURE_METAL + "=?"
                                            + " WHERE " + STASH_ID + "=?",
                                    new String[]{tincture, metallic, cardID});
                            Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                            numSplash += SHORT_DELAY;

                        } else if (tincture != null) {
                            stashDB.execSQL("UPDATE " + STASH_TABLE
                                            + " SET " + STASH_TINCTURE_COLOUR + "=?"
                                            + " WHERE " + STASH_ID + "=?",
                                    new String[]{tincture, cardID});
                            Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                            numSplash += SHORT_DELAY;
                        } else if (metallic != null) {
                            stashDB.execSQL("UPDATE " + STASH_TABLE
                                            + " SET " + STASH_TINCTURE_METAL + "=?"
                                            + " WHERE " + STASH_ID + "=?",
                                    new String[]{metallic, cardID});
                            Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                            numSplash += SHORT_DELAY;
                        }
                    }

                } while (cColour.moveToNext());

            }
            cColour.close();


            //add existing stash removed values
            cColour = stashDB.rawQuery("SELECT " + STASH_ID +
                            " FROM " + STASH_TABLE +
                            " WHERE " + STASH_REMOVED + " IS NULL"
                    , null);
            // Rows left NULL by the ALTER that added the removed flag would be hidden by every
            // STASH_REMOVED=0 filter, since NULL never equals 0; the UPDATE sets all of them to
            // active at once.
            cColour.moveToFirst();
            if (cColour.getCount() > 0) {
                stashDB.execSQL("UPDATE " + STASH_TABLE + " SET " + STASH_REMOVED + "=0" +
                        " WHERE " + STASH_REMOVED + " IS NULL");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            cColour.close();


            //for temp record during edit - drop table if found
            try {
                // DROP TABLE without IF EXISTS throws when the table is absent, so the empty catch
                // lets a first run continue. Dropping and recreating empties any temp record left
                // from an earlier session.
                stashDB.execSQL("DROP TABLE " + STASH_TEMP + " ");
            } catch (Exception eLocal) {
            }

            //for temp record, a clone of card table in case of Cancelled Updates
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + STASH_TEMP + " (" +
                    STASH_ID + " INTEGER primary key, " +
                    STASH_ID_PROFILE + " VARCHAR, " +

                    STASH_BASIC + " BOOLEAN, " +
                    STASH_REMOVED + " BOOLEAN, " +


                    STASH_COLOUR_RANGE + " VARCHAR, " +
                    STASH_TINCTURE_COLOUR + " VARCHAR, " +
                    STASH_TINCTURE_METAL + " VARCHAR, " +

                    STASH_PRODUCT + " VARCHAR, " +
                    STASH_MANUFACTURER + " VARCHAR, " +
                    STASH_COLOUR + " VARCHAR, " +
                    STASH_DYE_LOT + " VARCHAR, " +
                    STASH_SOURCE + " VARCHAR, " +
                    STASH_LOCATION + " VARCHAR, " +
                    STASH_NOTES + " VARCHAR, " +
                    STASH_ORIGIN + " VARCHAR, " +
                    STASH_USAGE + " VARCHAR, " +
                    STASH_STARS + " INTEGER, " +


                    STASH_TYPE + " VARCHAR, " +
                    STASH_FIBRE_TYPE + " VARCHAR, " +

                    STASH_SKEIN_WEIGHT_PER + " REAL, " +
                    STASH_UNITS_SKEIN_WEIGHT + " REAL, " +
                    STASH_SKEIN_VOLUME + " REAL, " +
                    STASH_SKEIN_WEIGHT_TOTAL + " REAL, " +
                    STASH_SKEIN_LENGTH_PER + " REAL, " +
                    STASH_UNITS_SKEIN_LENGTH + " REAL, " +
                    STASH_SKEIN_COST + " REAL, " +
                    STASH_SKEIN_LENGTH_TOTAL + " REAL, " +
                    STASH_SKEIN_WPI + " REAL, " +

                    STASH_SKEIN_GAUGE + " INTEGER, " +
                    STASH_SKEIN_STD_WT + " VARCHAR, " +
                    STASH_SKEIN_PLY + " INTEGER, " +
                    STASH_SKEIN_TWIST + " VARCHAR, " +

                    STASH_SKEIN_DRYCLEAN + " VARCHAR, " +
                    STASH_SKEIN_REGWASH + " VARCHAR, " +
                    STASH_SKEIN_HANDWASH + " VARCHAR, " +

                    STASH_PHOTO + " VARCHAR, " +
                    STASH_PHOTO_ID + " INTEGER, " +

                    STASH_DATE_ADDED + " INT, " +
                    STASH_DATE_UPDATED + " TEXT " +
                    ");");

            //table of fibre content for each product
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + FIBRE_TABLE + " (" +
                    FIBRE_ID + " INTEGER primary key, " +
                    FIBRE_STASH_ID + " INTEGER, " +

                    FIBRE_TYPE + " VARCHAR, " +
                    FIBRE_PERCENT + " REAL, " +

                    FIBRE_BURN_TEST + " INTEGER" +
                    ");");


            //add burn test to fibre table
            cSchema = stashDB.rawQuery("SELECT * FROM " + FIBRE_TABLE, null);

            // Same column check as for the stash table, applied to the fibre table's burn-test
            // column.
            idxSchema = cSchema.getColumnIndex(FIBRE_BURN_TEST);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + FIBRE_TABLE + " ADD " + FIBRE_BURN_TEST + " INTEGER;");
                Toast.makeText(context, "Database Updating …", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            }
            // The product, manufacturer and config tables that follow are created only when absent
            // and have no column checks.
            cSchema.close();

            //list multiple products from same manufacturer
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + STASH_PRODUCT_TABLE + " (" +
                    STASH_PRODUCT_ID + " INTEGER primary key, " +

                    STASH_PRODUCT + " VARCHAR, " +
                    STASH_MANUFACTURER + " VARCHAR " +
                    ");");

            //list manufacturers
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + STASH_MANUFACTURER_TABLE + " (" +
                    STASH_MANUFACTURER_ID + " INTEGER primary key, " +

                    STASH_MANUFACTURER + " VARCHAR " +
                    ");");

            //app settings
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + CONFIG_TABLE + " (" +
                    CONFIG_ID + " INTEGER primary key, " +

                    CONFIG_DATE_INSTALL + " INT, " +

                    CONFIG_PICK_PHOTO + " INT, " +
                    CONFIG_ROTATE_PHOTO + " INT, " +
                    CONFIG_HOLD_EDIT + " INT, " +

                    CONFIG_DATE_BACKUP + " INT, " +
                    CONFIG_BACKUP_DESTINATION + " VARCHAR, " +
                    CONFIG_DATE_RESTORE + " INT, " +
                    CONFIG_BACKUP_URI + " VARCHAR, " +

                    CONFIG_UNIT_WEIGHT + " VARCHAR" +
                    ");");

            //check database loaded.
            if (!context.getApplicationContext().getDatabasePath(SP_KEY_FILE + ".db").exists()) {
                // Shown when no file exists at the database path built from the name plus ".db";
                // this branch adds 500 ms and the other adds 1500 ms.
                Toast.makeText(context, "Database Loaded", Toast.LENGTH_SHORT).show();
                numSplash += SHORT_DELAY;
            } else {
                Toast.makeText(context, "Database Missing", Toast.LENGTH_LONG).show();
                numSplash += LONG_DELAY;
            }

            //update image pathway variables to current settings
            setPhotos();

            //clear orphaned images (files no longer referenced by any record)
            //only remove files from folders in android 4.4+
            Cursor cPhoto = stashDB.rawQuery("SELECT " + STASH_ID + ", " + STASH_PHOTO +
                    " FROM " + STASH_TABLE +
                    " WHERE " + STASH_PHOTO + " IS NOT NULL" +
                    " ORDER BY " + STASH_PHOTO + " "
                    , null);
            // setPhotos has just run, so stored paths point at the files' current locations before
            // they are compared here; a file whose row still held an outdated path would otherwise
            // be deleted. If no record has a photo path the sweep is skipped and no file is
            // deleted.
            cPhoto.moveToFirst();
            if (cPhoto.getCount() > 0) {
                Integer idxPhoto = cPhoto.getColumnIndex(STASH_PHOTO);

                File orphanFile;
                File orphanDeleteFile;
                String sCheckImage;
                // Context.getExternalFilesDirs exists from API 19, so older devices skip the sweep
                // entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {


                    // One folder per external storage volume; each is swept on its own with a
                    // fresh list of orphan candidates.
                    File[] orphanFolderSet = context.getExternalFilesDirs(IMAGE_FOLDER);

                    for (File orphanParentFolder : orphanFolderSet) {

                        //arraylist to compare removed
                        ArrayList<File> orphanFile_ArrayList = new ArrayList<>();

                        //all files in the parent folder
                        File[] orphanFile_ImageSet = orphanParentFolder.listFiles();

                        // Each file is first added to the candidate list as orphaned, then taken
                        // off it when a stored path equals its absolute path.
                        for (File orphanFile_Image : orphanFile_ImageSet) {
                            boolean rowUsed = false;

                            orphanFile_ArrayList.add(orphanFile_Image);
                            cPhoto.moveToFirst(); //reset each time, check database for file
                            do {
                                sCheckImage = cPhoto.getString(idxPhoto);

                                // Worked example: with sorted rows /a/1.png and /a/3.png and a
                                // file /a/2.png, the first row sorts lower and the scan moves on,
                                // the second sorts higher and the scan breaks, so the file stays a
                                // candidate and is deleted.
                                if (sCheckImage != null && sCheckImage.compareTo(orphanFile_Image.getAbsolutePath()) == 0) {
                                    orphanFile_ArrayList.remove(orphanFile_Image);
                                    rowUsed = true;
                                } else if (sCheckImage != null && sCheckImage.compareTo(orphanFile_Image.getAbsolutePath()) > 0) {
                                    //rows are sorted by path, no later row can match
                                    break;
                                }
                            } while (!rowUsed && cPhoto.moveToNext());
                        }

                        //delete orphan files
                        for (Integer orphanPos = 0; orphanPos < orphanFile_ArrayList.size(); orphanPos++) {
                            // Only files that no stored path matched reach this loop; the boolean
                            // result of delete() is not checked.
                            orphanFile = orphanFile_ArrayList.get(orphanPos);
                            orphanDeleteFile = new File(orphanFile.toString());
                            orphanDeleteFile.delete();
                        }
                    }
                }
            }

        } catch (Exception eLocal) {
            //exceptions are expected here
        }

        //close db
        stashDBclose();

        // Worked example: with no migration work and the first file-check branch the total is 500
        // + 1500 + 500 = 2500 ms, and each extra update message adds 500 more.
        return numSplash;
    }


    //setup stashDatabase without splash messages
    public void stashResetup(Context context) {
        // Runs the same table creation, column migration, tincture and removed-flag backfills,
        // temp-table rebuild, photo-path update and orphan sweep as stashSetup, but shows no
        // toasts and returns nothing; it also opens and closes the database itself.
        stashDBopen(context); //open db

        //create or update database tables
        try {

            // The table definitions here must stay column-for-column equal to those in stashSetup,
            // or the resulting schema would depend on which setup ran first.
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + STASH_TABLE + " (" +
                            STASH_ID + " INTEGER primary key, " +
                            STASH_ID_PROFILE + " VARCHAR, " +

                            STASH_BASIC + " BOOLEAN, " +
                            STASH_REMOVED + " BOOLEAN, " +


                            STASH_COLOUR_RANGE + " VARCHAR, " +
                            STASH_TINCTURE_COLOUR + " VARCHAR, " +
                            STASH_TINCTURE_METAL + " VARCHAR, " +

                            STASH_PRODUCT + " VARCHAR, " +
                            STASH_MANUFACTURER + " VARCHAR, " +
                            STASH_COLOUR + " VARCHAR, " +
                            STASH_DYE_LOT + " VARCHAR, " +
                            STASH_SOURCE + " VARCHAR, " +
                            STASH_LOCATION + " VARCHAR, " +
                            STASH_NOTES + " VARCHAR, " +
                            STASH_ORIGIN + " VARCHAR, " +
                            STASH_USAGE + " VARCHAR, " +
                            STASH_STARS + " INTEGER, " +


                            STASH_TYPE + " VARCHAR, " +
                            STASH_FIBRE_TYPE + " VARCHAR, " +

                            STASH_SKEIN_WEIGHT_PER + " REAL, " +
                            STASH_UNITS_SKEIN_WEIGHT + " REAL, " +
                            STASH_SKEIN_VOLUME + " REAL, " +
                            STASH_SKEIN_WEIGHT_TOTAL + " REAL, " +
                            STASH_SKEIN_LENGTH_PER + " REAL, " +
                            STASH_UNITS_SKEIN_LENGTH + " REAL, " +
                            STASH_SKEIN_COST + " REAL, " +
                            STASH_SKEIN_LENGTH_TOTAL + " REAL, " +
                            STASH_SKEIN_WPI + " REAL, " +

                            STASH_SKEIN_GAUGE + " INTEGER, " +
                            STASH_SKEIN_STD_WT + " VARCHAR, " +
                            STASH_SKEIN_PLY + " INTEGER, " +
                            STASH_SKEIN_TWIST + " VARCHAR, " +

                            STASH_SKEIN_DRYCLEAN + " VARCHAR, " +
                            STASH_SKEIN_REGWASH + " VARCHAR, " +
                            STASH_SKEIN_HANDWASH + " VARCHAR, " +

                            STASH_PHOTO + " VARCHAR, " +
                            STASH_PHOTO_ID + " INTEGER, " +

                            STASH_DATE_ADDED + " INT, " +
                            STASH_DATE_UPDATED + " TEXT " +
                            ");");


            //add columns missing from older databases
            Cursor cSchema = stashDB.rawQuery("SELECT * FROM " + STASH_TABLE, null);

            //add id profile
            Integer idxSchema = cSchema.getColumnIndex(STASH_ID_PROFILE);
            // Missing columns are found from the column list of the SELECT * above, which exists
            // even for an empty table.
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_ID_PROFILE + " STRING;");
            }
            //add stash basic/advanced
            idxSchema = cSchema.getColumnIndex(STASH_BASIC);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_BASIC + " BOOLEAN;");

            }
            //add stash weight units
            idxSchema = cSchema.getColumnIndex(STASH_UNITS_SKEIN_WEIGHT);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_UNITS_SKEIN_WEIGHT + " REAL;");
            }
            //add stash length units
            idxSchema = cSchema.getColumnIndex(STASH_UNITS_SKEIN_LENGTH);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_UNITS_SKEIN_LENGTH + " REAL;");
            }

            //add storage location
            idxSchema = cSchema.getColumnIndex(STASH_LOCATION);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_LOCATION + " VARCHAR;");
            }
            //add fibre type
            idxSchema = cSchema.getColumnIndex(STASH_FIBRE_TYPE);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_FIBRE_TYPE + " VARCHAR;");
            }
            //add stars
            idxSchema = cSchema.getColumnIndex(STASH_STARS);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_STARS + " INTEGER;");
            }
            //add stash type
            idxSchema = cSchema.getColumnIndex(STASH_TYPE);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_TYPE + " VARCHAR;");
            }
            //add stash standard weight
            idxSchema = cSchema.getColumnIndex(STASH_SKEIN_STD_WT);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_SKEIN_STD_WT + " VARCHAR;");
            }
            //add stash skein gauge
            idxSchema = cSchema.getColumnIndex(STASH_SKEIN_GAUGE);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_SKEIN_GAUGE + " INTEGER;");
            }
            //add stash photo
            idxSchema = cSchema.getColumnIndex(STASH_PHOTO);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_PHOTO + " VARCHAR;");
            }
            //add stash_removed
            idxSchema = cSchema.getColumnIndex(STASH_REMOVED);
            if (idxSchema == -1) {
                //add stash_removed flag
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_REMOVED + " BOOLEAN ");
            }

            //add tincture colour
            idxSchema = cSchema.getColumnIndex(STASH_TINCTURE_COLOUR);
            if (idxSchema == -1) {
                //add tincture colour field
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_TINCTURE_COLOUR + " VARCHAR ");
            }
            //add tincture metal
            idxSchema = cSchema.getColumnIndex(STASH_TINCTURE_METAL);
            if (idxSchema == -1) {
                //add tincture metal field
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_TINCTURE_METAL + " VARCHAR ");
            }

            //add time stamp
            idxSchema = cSchema.getColumnIndex(STASH_DATE_UPDATED);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_DATE_UPDATED + " TEXT;");
            }
            //add date entered
            idxSchema = cSchema.getColumnIndex(STASH_DATE_ADDED);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + STASH_TABLE + " ADD " + STASH_DATE_ADDED + " INT;");
            }
            // Closed after the last column check has read it.
            cSchema.close();


            //add existing tincture colour values
            ArrayList<String> hues = new ArrayList<>();
            ArrayList<String> neutrals = new ArrayList<>();
            ArrayList<String> metals = new ArrayList<>();

            hues.add("Orange-Yellow");
            hues.add("Red-Orange");
            hues.add("Violet-Red");
            hues.add("Blue-Violet");
            hues.add("Blue-Green");
            hues.add("Green-Yellow");
            hues.add("Natural/Off-White");
            hues.add("Varigated - Warm");
            hues.add("Varigated - Cool");
            hues.add("Variegated - Warm");
            hues.add("Variegated - Cool");

            neutrals.add("Yellow");
            neutrals.add("Orange");
            neutrals.add("Red");
            neutrals.add("Violet");
            neutrals.add("Blue");
            neutrals.add("Green");
            neutrals.add("Black");
            neutrals.add("Grey");
            neutrals.add("White");
            neutrals.add("Brown");

            metals.add("Bronze");
            metals.add("Gold");
            metals.add("Copper");
            metals.add("Silver");
            metals.add("Other Metallic");

            Cursor cColour = stashDB.rawQuery("SELECT " + STASH_ID
                    + ", " + STASH_COLOUR_RANGE +
                    " FROM " + STASH_TABLE +
                    " WHERE " + STASH_TINCTURE_COLOUR + " IS NULL" +
                    " AND " + STASH_TINCTURE_METAL + " IS NULL"
                    , null);
            // Same backfill as in stashSetup: words of the colour range are compared whole, the
            // last match of each kind wins, and only columns that found a value are updated.
            cColour.moveToFirst();
            if (cColour.getCount() > 0) {
                Integer idxID = cColour.getColumnIndex(STASH_ID);
                Integer idxRange = cColour.getColumnIndex(STASH_COLOUR_RANGE);
                String tincture;
                String metallic;
                String cardID;
                String colourRange;
                String[] splitRange;

                do {
                    tincture = null;
                    metallic = null;
                    colourRange = cColour.getString(idxRange);

                    if (colourRange != null && !colourRange.isEmpty()) {
                        //match hue, the last matching word wins
                        cardID = cColour.getString(idxID);
                        splitRange = colourRange.split(" ");
                        for (String split : splitRange) {
                            if (hues.indexOf(split) >= 0) {
                                //primary screen select value match
                                tincture = split;

                            } else if (neutrals.indexOf(split) >= 0) {
                                //primary screen select value match
                                tincture = split;
                            } else if (metals.indexOf(split) >= 0) {
                                //primary screen select value match
                                metallic = split;
                            } else if (split.equals("Varigated") || split.equals("Variegated")) {
                                if (colourRange.contains("Cool")) {
                                    tincture = context.getString(R.string.colour_select_variegated_cool);

                                } else if (colourRange.contains("Warm")) {
                                    tincture = context.getString(R.string.colour_select_variegated_warm);
                                }
                            }
                        }
                        if (tincture != null && metallic != null) {
                            stashDB.execSQL("UPDATE " + STASH_TABLE
                                            + " SET " + STASH_TINCTURE_COLOUR + "=?, " + STASH_TINCTURE_METAL + "=?"
                                            + " WHERE " + STASH_ID + "=?",
                                    new String[]{tincture, metallic, cardID});

                        } else if (tincture != null) {
                            stashDB.execSQL("UPDATE " + STASH_TABLE
                                            + " SET " + STASH_TINCTURE_COLOUR + "=?"
                                            + " WHERE " + STASH_ID + "=?",
                                    new String[]{tincture, cardID});
                        } else if (metallic != null) {
                            stashDB.execSQL("UPDATE " + STASH_TABLE
                                            + " SET " + STASH_TINCTURE_METAL + "=?"
                                            + " WHERE " + STASH_ID + "=?",
                                    new String[]{metallic, cardID});
                        }
                    }
                } while (cColour.moveToNext());
            }

            cColour.close();



            //add existing stash removed values
            cColour = stashDB.rawQuery("SELECT " + STASH_ID +
                            " FROM " + STASH_TABLE +
                            " WHERE " + STASH_REMOVED + " IS NULL"
                    , null);
            // Sets every NULL removed flag to 0 so those rows pass the STASH_REMOVED=0 filters
            // used by the list queries.
            cColour.moveToFirst();
            if (cColour.getCount() > 0) {
                stashDB.execSQL("UPDATE " + STASH_TABLE + " SET " + STASH_REMOVED + "=0" +
                        " WHERE " + STASH_REMOVED + " IS NULL");
            }
            cColour.close();


            //for temp record during edit - drop table if found
            try {
                // Throws when the temp table is absent, and the empty catch lets setup go on to
                // recreate it; any pending temp edits are discarded either way.
                stashDB.execSQL("DROP TABLE " + STASH_TEMP + " ");
            } catch (Exception eLocal) {
            }

            //for temp record, a clone of card table in case of Cancelled Updates
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + STASH_TEMP + " (" +
                    STASH_ID + " INTEGER primary key, " +
                    STASH_ID_PROFILE + " VARCHAR, " +

                    STASH_BASIC + " BOOLEAN, " +
                    STASH_REMOVED + " BOOLEAN, " +


                    STASH_COLOUR_RANGE + " VARCHAR, " +
                    STASH_TINCTURE_COLOUR + " VARCHAR, " +
                    STASH_TINCTURE_METAL + " VARCHAR, " +

                    STASH_PRODUCT + " VARCHAR, " +
                    STASH_MANUFACTURER + " VARCHAR, " +
                    STASH_COLOUR + " VARCHAR, " +
                    STASH_DYE_LOT + " VARCHAR, " +
                    STASH_SOURCE + " VARCHAR, " +
                    STASH_LOCATION + " VARCHAR, " +
                    STASH_NOTES + " VARCHAR, " +
                    STASH_ORIGIN + " VARCHAR, " +
                    STASH_USAGE + " VARCHAR, " +
                    STASH_STARS + " INTEGER, " +


                    STASH_TYPE + " VARCHAR, " +
                    STASH_FIBRE_TYPE + " VARCHAR, " +

                    STASH_SKEIN_WEIGHT_PER + " REAL, " +
                    STASH_UNITS_SKEIN_WEIGHT + " REAL, " +
                    STASH_SKEIN_VOLUME + " REAL, " +
                    STASH_SKEIN_WEIGHT_TOTAL + " REAL, " +
                    STASH_SKEIN_LENGTH_PER + " REAL, " +
                    STASH_UNITS_SKEIN_LENGTH + " REAL, " +
                    STASH_SKEIN_COST + " REAL, " +
                    STASH_SKEIN_LENGTH_TOTAL + " REAL, " +
                    STASH_SKEIN_WPI + " REAL, " +

                    STASH_SKEIN_GAUGE + " INTEGER, " +
                    STASH_SKEIN_STD_WT + " VARCHAR, " +
                    STASH_SKEIN_PLY + " INTEGER, " +
                    STASH_SKEIN_TWIST + " VARCHAR, " +

                    STASH_SKEIN_DRYCLEAN + " VARCHAR, " +
                    STASH_SKEIN_REGWASH + " VARCHAR, " +
                    STASH_SKEIN_HANDWASH + " VARCHAR, " +

                    STASH_PHOTO + " VARCHAR, " +
                    STASH_PHOTO_ID + " INTEGER, " +

                    STASH_DATE_ADDED + " INT, " +
                    STASH_DATE_UPDATED + " TEXT " +
                    ");");

            //table of fibre content for each product
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + FIBRE_TABLE + " (" +
                    FIBRE_ID + " INTEGER primary key, " +
                    FIBRE_STASH_ID + " INTEGER, " +

                    FIBRE_TYPE + " VARCHAR, " +
                    FIBRE_PERCENT + " REAL, " +

                    FIBRE_BURN_TEST + " INTEGER" +
                    ");");

            //add burn test to fibre table
            cSchema = stashDB.rawQuery("SELECT * FROM " + FIBRE_TABLE, null);

            // Adds the burn-test column to fibre tables created without it.
            idxSchema = cSchema.getColumnIndex(FIBRE_BURN_TEST);
            if (idxSchema == -1) {
                //field doesn't exist, add it
                stashDB.execSQL("ALTER TABLE " + FIBRE_TABLE + " ADD " + FIBRE_BURN_TEST + " INTEGER;");
            }
            cSchema.close();


            //list multiple products from same manufacturer
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + STASH_PRODUCT_TABLE + " (" +
                    STASH_PRODUCT_ID + " INTEGER primary key, " +

                    STASH_PRODUCT + " VARCHAR, " +
                    STASH_MANUFACTURER + " VARCHAR " +
                    ");");

            //list manufacturers
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + STASH_MANUFACTURER_TABLE + " (" +
                    STASH_MANUFACTURER_ID + " INTEGER primary key, " +

                    STASH_MANUFACTURER + " VARCHAR " +
                    ");");

            //app settings
            stashDB.execSQL("CREATE TABLE IF NOT EXISTS " + CONFIG_TABLE + " (" +
                    CONFIG_ID + " INTEGER primary key, " +

                    CONFIG_DATE_INSTALL + " INT, " +

                    CONFIG_PICK_PHOTO + " INT, " +
                    CONFIG_ROTATE_PHOTO + " INT, " +
                    CONFIG_HOLD_EDIT + " INT, " +

                    CONFIG_DATE_BACKUP + " INT, " +
                    CONFIG_BACKUP_DESTINATION + " VARCHAR, " +
                    CONFIG_DATE_RESTORE + " INT, " +
                    CONFIG_BACKUP_URI + " VARCHAR, " +

                    CONFIG_UNIT_WEIGHT + " VARCHAR" +
                    ");");

            //update image pathway variables to current settings
            setPhotos();

            //clear orphaned images (files no longer referenced by any record)
            //only remove files from folders in android 4.4+
            Cursor cPhoto = stashDB.rawQuery("SELECT " + STASH_ID + ", " + STASH_PHOTO +
                    " FROM " + STASH_TABLE +
                    " WHERE " + STASH_PHOTO + " IS NOT NULL" +
                    " ORDER BY " + STASH_PHOTO + " "
                    , null);
            // Orphan sweep as in stashSetup: it runs only when at least one record stores a photo
            // path and the device is on API 19 or later.
            cPhoto.moveToFirst();
            if (cPhoto.getCount() > 0) {
                Integer idxPhoto = cPhoto.getColumnIndex(STASH_PHOTO);


                File orphanFile;
                File orphanDeleteFile;
                String sCheckImage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {


                    File[] orphanFolderSet = context.getExternalFilesDirs(IMAGE_FOLDER);

                    for (File orphanParentFolder : orphanFolderSet) {

                        //arraylist to compare removed
                        ArrayList<File> orphanFile_ArrayList = new ArrayList<>();

                        //all files in the parent folder
                        File[] orphanFile_ImageSet = orphanParentFolder.listFiles();

                        // Each file is deleted unless some stored path equals its absolute path;
                        // the sorted rows let the scan for one file stop early.
                        for (File orphanFile_Image : orphanFile_ImageSet) {
                            boolean rowUsed = false;

                            orphanFile_ArrayList.add(orphanFile_Image);
                            cPhoto.moveToFirst(); //reset each time, check database for file
                            do {
                                sCheckImage = cPhoto.getString(idxPhoto);

                                if (sCheckImage != null && sCheckImage.compareTo(orphanFile_Image.getAbsolutePath()) == 0) {
                                    orphanFile_ArrayList.remove(orphanFile_Image);
                                    rowUsed = true;
                                } else if (sCheckImage != null && sCheckImage.compareTo(orphanFile_Image.getAbsolutePath()) > 0) {
                                    //rows are sorted by path, no later row can match
                                    break;
                                }
                            } while (!rowUsed && cPhoto.moveToNext());
                        }

                        //delete orphan files
                        for (Integer orphanPos = 0; orphanPos < orphanFile_ArrayList.size(); orphanPos++) {
                            orphanFile = orphanFile_ArrayList.get(orphanPos);
                            orphanDeleteFile = new File(orphanFile.toString());
                            orphanDeleteFile.delete();
                        }
                    }
                }
            }

        } catch (Exception eLocal) {
            //exceptions are expected here
        }

        //close db
        stashDBclose();
    }

    //update stored photo paths to the current file locations
    public void setPhotos() {

        // For each record with a photo path, StashFile.findPhoto is asked for the file; when it
        // returns one whose absolute path differs from the stored text, the row is updated to that
        // path, and a null result leaves the row unchanged. Needs an open database and the Context
        // saved by stashDBopen.
        Cursor cPhoto = stashDB.rawQuery("SELECT " + STASH_ID + ", " + STASH_PHOTO +
                " FROM " + STASH_TABLE +
                " WHERE " + STASH_PHOTO + " IS NOT NULL" +
                " ORDER BY " + STASH_PHOTO + " "
                , null);
        cPhoto.moveToFirst();

        StashFile mFile = new StashFile(mContext);
        File mPhotoFile;

        if (cPhoto.getCount() > 0) {
            Integer idxPhoto = cPhoto.getColumnIndex(STASH_PHOTO);
            Integer idKey = cPhoto.getColumnIndex(STASH_ID);
            cPhoto.moveToFirst();

            do {
                mPhotoFile = mFile.findPhoto(cPhoto.getString(idxPhoto));

                // A path that findPhoto could not resolve is kept as stored, and the orphan sweep
                // then compares files against that stored text.
                if (mPhotoFile != null) {
                    //compare pathway and local path
                    if (!cPhoto.getString(idxPhoto).equals(mPhotoFile.getAbsolutePath())) {
                        //update pathway to current path
                        String sqlPhoto_UPDATE = "UPDATE " + STASH_TABLE + " SET " + STASH_PHOTO + "=? WHERE " + STASH_ID + " = " + cPhoto.getInt(idKey);
                        // The id in the statement text comes from getInt, so it is always a
                        // number; the new path is passed as a bound argument.
                        String sqlPhoto_VALUES[] = new String[]{mPhotoFile.getAbsolutePath()};
                        stashDB.execSQL(sqlPhoto_UPDATE, sqlPhoto_VALUES);
                    }
                }

            } while (cPhoto.moveToNext());
        }


        cPhoto.close();
    }

    //check STASH QTY
    public Integer getStashCount(String sIDs, String sFilters[][], Integer numLimit) {
        // Counts rows: with no IDs, the active rows (STASH_REMOVED=0); with an ID list, those IDs
        // whatever their removed flag. Returns 0 for a rejected ID list or any query failure, and
        // a positive numLimit caps the count, so 12 active rows with numLimit 5 give 5. sFilters
        // is not read.
        Integer intReturn = 0;

        //parameter defaults
        if (numLimit == null) {
            // Null means no cap: -1 fails the numLimit > 0 test below, so no LIMIT is added.
            numLimit = QUERY_STASH_ALL;
        }

        try {
            String sqlQuery;

            if (sIDs == null || sIDs.isEmpty()) {
                // The selected columns are never read here; only the number of rows returned is
                // used.
                sqlQuery = "SELECT " +
                        STASH_ID + ", " +
                        STASH_ID_PROFILE + ", " +

                        STASH_COLOUR_RANGE + ", " +

                        STASH_PRODUCT + ", " +
                        STASH_MANUFACTURER + ", " +
                        STASH_LOCATION + ", " +

                        STASH_FIBRE_TYPE + ", " +
                        STASH_NOTES + ", " +
                        STASH_SKEIN_GAUGE + ", " +
                        STASH_SKEIN_STD_WT + ", " +

                        STASH_COLOUR + ", " +
                        STASH_DYE_LOT + ", " +
                        STASH_SOURCE + ", " +
                        STASH_ORIGIN + ", " +
                        STASH_USAGE + ", " +
                        STASH_TYPE + " " +

                        "FROM " + STASH_TABLE + " " +
                        "WHERE " + STASH_REMOVED + "=0 ";

            } else {
                //only a list of numeric IDs is accepted
                if (!Pattern.matches(ID_LIST_PATTERN, sIDs)) {
                    // Only lists such as "3", "-1" or " 4, 12 ,7" match ID_LIST_PATTERN; anything
                    // else, such as "4;5" or "a", returns 0 before any SQL is built.
                    return intReturn;
                }
                sqlQuery = "SELECT " +
                        STASH_ID + ", " +
                        STASH_ID_PROFILE + ", " +

                        STASH_COLOUR_RANGE + ", " +

                        STASH_PRODUCT + ", " +
                        STASH_MANUFACTURER + ", " +
                        STASH_LOCATION + ", " +

                        STASH_FIBRE_TYPE + ", " +
                        STASH_NOTES + ", " +
                        STASH_SKEIN_GAUGE + ", " +
                        STASH_SKEIN_STD_WT + ", " +

                        STASH_COLOUR + ", " +
                        STASH_DYE_LOT + ", " +
                        STASH_SOURCE + ", " +
                        STASH_ORIGIN + ", " +
                        STASH_USAGE + ", " +
                        STASH_TYPE + " " +

                        "FROM " + STASH_TABLE + " " +
                        "WHERE " + STASH_ID + " IN(";
                // The list is spliced into IN(...) as text; the pattern check above limits it to
                // signed integers, commas and spaces.
                sqlQuery += sIDs + ") ";
            }

            //failsafe for number of query returns
            if (numLimit > 0) {
                sqlQuery += "LIMIT " + Integer.toString(numLimit);
            }

            // getCount makes the cursor run the query; the cursor is closed right after counting.
            Cursor cQuery = stashDB.rawQuery(sqlQuery, null);
            cQuery.moveToFirst();
            intReturn = cQuery.getCount();
            cQuery.close();

        } catch (Exception eLocal) {
            //exceptions are expected here

        }

        return intReturn;
    }

    //delete temp record
    public void tempDeleteCard(Integer myID) {
        // Deletes the temp copy for this ID; nothing happens when none exists.
        tempDeleteCard(Integer.toString(myID));
    }

    /**
     * The ID is bound as an argument, so text such as "07" is compared as a value and matches id 7
     * through the column's integer affinity.
     */
    public void tempDeleteCard(String sID) {

        stashDB.execSQL("DELETE FROM " + STASH_TEMP +
                        " WHERE " + STASH_ID + "=?"
                , new String[]{sID});
    }

    //clone a record into the temp table
    public void tempCloneCard(Integer myID) {
        // Copies a stash row into the temp table unless a temp row with that ID already exists, so
        // edits already saved there are kept.
        tempCloneCard(Integer.toString(myID));
    }

    /**
     * A null, empty or non-integer ID becomes -1 before querying. Nothing is copied unless exactly
     * one stash row has the ID.
     */
    public void tempCloneCard(String sID) {
        //initialize like ID setting of StashRecord
        Integer idStash = -1;
        //parse string into integer ID
        if (sID != null && !sID.isEmpty() && Pattern.matches("-?[0-9]+", sID)) {
            idStash = Integer.valueOf(sID);
        }
        // Read now so the temp copy's STASH_BASIC follows the current edit preference rather than
        // the stored flag: true is stored as "-1", false as "0".
        Boolean forceAdvanced = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(SP_KEY_EDIT, true);


        Cursor cQuery;
        // Rewriting sID from the parsed integer makes both queries use "-1" for any input that
        // failed to parse.
        sID = Integer.toString(idStash);

        //check for temp profile, already exists, don't overwrite
        cQuery = stashDB.rawQuery("SELECT * FROM " + STASH_TEMP + " WHERE " + STASH_ID + "=?", new String[]{sID});
        // Only a missing temp row leads to a copy; an existing one is kept even if the stash row
        // changed since it was made.
        if (cQuery == null || cQuery.getCount() == 0) {
            //read the original record
            Cursor cStash = stashDB.rawQuery("SELECT * FROM " + STASH_TABLE + " WHERE " + STASH_ID + "=?", new String[]{sID});
            if (cStash != null && cStash.getCount() == 1) {
                cStash.moveToFirst();


                //create new card and use record data to fill
                String sqlColumns = "";
                String sqlValues = "";
                List<String> queryArgs = new ArrayList<>();
                String strColumn;

                // Column names come from the temp-table cursor, which lists them even though it
                // matched no row; a temp column absent from the stash table has index -1 and is
                // skipped.
                String[] listColumn = cQuery.getColumnNames(); //temp table fields
                for (String aListColumn : listColumn) {
                    Integer idxColumn;
                    strColumn = aListColumn;

                    idxColumn = cStash.getColumnIndex(aListColumn);
                    // NULL stash values are left out of the INSERT, so those temp columns stay
                    // NULL; STASH_BASIC is included whenever the stash table has it, because its
                    // value comes from the preference, not the row.
                    if (idxColumn >= 0 && (cStash.getString(idxColumn) != null || strColumn.equals(STASH_BASIC))) {
                        if (sqlColumns.length() > 0) {
                            sqlColumns += ",";
                            sqlValues += ",";
                        }
                        sqlColumns += strColumn;
                        sqlValues += "?";

                        //stash_basic is taken from the edit preference
                        if (strColumn != null && strColumn.equals(STASH_BASIC)) {
                            if (forceAdvanced) {
                                // Stored as "-1" for true; setRecord treats any non-zero value as
                                // true, so this reads back as true.
                                queryArgs.add("-1");
                            } else {
                                queryArgs.add("0");
                            }
                        } else {
                            queryArgs.add(cStash.getString(idxColumn));
                        }

                    }
                }

                //save clone to temp record
                stashDB.execSQL("INSERT INTO " + STASH_TEMP + " (" + sqlColumns + ") VALUES (" + sqlValues + ")",
                        queryArgs.toArray(new String[queryArgs.size()]));
            }
            cStash.close();
        }
        cQuery.close();
    }

    //save edited values to the temp record
    public void tempSaveCard(Integer myID, List<String> listColumn, List<String> sqlQueryArgs_Arrayinput) {
        //lists of column names and matching values
        tempSaveCard(Integer.toString(myID), listColumn, sqlQueryArgs_Arrayinput);
    }

    /**
     * Writes edited values to the temp row: UPDATE when exactly one temp row with the ID has
     * STASH_REMOVED=0, otherwise INSERT with the ID appended. Column and value lists must have the
     * same size, else nothing happens; names outside the switch are ignored together with their
     * values. When the INSERT path is taken, the caller's two lists each gain the ID entry, so the
     * caller sees them changed.
     */
    public void tempSaveCard(String sID, List<String> arrayColumn, List<String> sqlQueryArgs_Arrayinput) {
        //intID is integer; sID is string - convert
        String sqlColumns = "";
        String sqlValues = "";
        String sqlUpdate = "";
        Boolean blnTempExists = false;
        String sqlQuery;

        Integer idStash = -1;
        //parse string into integer ID
        if (sID != null && !sID.isEmpty() && Pattern.matches("-?[0-9]+", sID)) {
            idStash = Integer.valueOf(sID);
        }
        // Non-integer input becomes "-1", so such edits are written to the temp row with id -1.
        sID = Integer.toString(idStash); //reverses parse of any invalid string

        List<String> queryArgs = new ArrayList<>();
        String strColumn;


        //column names and values must match
        if (arrayColumn.size() == sqlQueryArgs_Arrayinput.size()) {

            //check for existence
            Cursor cQuery = stashDB.rawQuery("SELECT * FROM " + STASH_TEMP + " WHERE " + STASH_ID + " = '" + sID + "' AND " + STASH_REMOVED + "=0;", null);
            cQuery.moveToFirst();

            // blnTempExists is true when exactly one temp row with this ID and STASH_REMOVED=0
            // exists. It then selects the UPDATE branch below; in every other case an INSERT is
            // built.
            if (cQuery.getCount() == 1) {
                blnTempExists = true;
            } else {
                // The id is appended only when absent, so a caller that already lists it does not
                // get it twice. Worked example: columns [product_name, stars] with values ["X",
                // "4"] and sID "7" become [product_name, stars, id] and ["X", "4", "7"].
                if (!arrayColumn.contains(STASH_ID)) {
                    arrayColumn.add(STASH_ID);
                    sqlQueryArgs_Arrayinput.add(sID);
                }
            }


            cQuery.close();


            //only known columns are used
            for (Integer loopPos = 0; loopPos < arrayColumn.size(); loopPos++) {
                strColumn = arrayColumn.get(loopPos);

                // The switch on the name lets only known column names into the SQL text; values
                // always go in as bound arguments, in the same order as their placeholders.
                switch (strColumn) {
                    case STASH_ID:
                        // On UPDATE the id stays out of the SET list, because the row is already
                        // selected by id in the WHERE clause.
                        if (!blnTempExists) {
                            if (sqlColumns.length() > 0) {
                                sqlColumns += ", ";
                                sqlValues += ", ";
                                sqlUpdate += ", ";
                            }
                            sqlColumns += arrayColumn.get(loopPos);
                            sqlValues += "?";
                            sqlUpdate += arrayColumn.get(loopPos);
                            sqlUpdate += "=?";
                            queryArgs.add(sqlQueryArgs_Arrayinput.get(loopPos));
                        }
                        break;

                    case STASH_ID_PROFILE:
                    case STASH_BASIC:
                    case STASH_REMOVED:
                    case STASH_COLOUR_RANGE:
                    case STASH_PRODUCT:
                    case STASH_FIBRE_TYPE:
                    case STASH_LOCATION:
                    case STASH_MANUFACTURER:
                    case STASH_TINCTURE_COLOUR:
                    case STASH_TINCTURE_METAL:
                    case STASH_COLOUR:
                    case STASH_DYE_LOT:
                    case STASH_SOURCE:
                    case STASH_NOTES:
                    case STASH_ORIGIN:
                    case STASH_USAGE:
                    case STASH_STARS:
                    case STASH_TYPE:
                    case STASH_SKEIN_WEIGHT_PER:
                    case STASH_UNITS_SKEIN_WEIGHT:
                    case STASH_SKEIN_VOLUME:
                    case STASH_SKEIN_WEIGHT_TOTAL:
                    case STASH_SKEIN_LENGTH_PER:
                    case STASH_UNITS_SKEIN_LENGTH:
                    case STASH_SKEIN_COST:
                    case STASH_SKEIN_LENGTH_TOTAL:
                    case STASH_SKEIN_WPI:
                    case STASH_SKEIN_GAUGE:
                    case STASH_SKEIN_STD_WT:
                    case STASH_SKEIN_PLY:
                    case STASH_SKEIN_TWIST:
                    case STASH_SKEIN_DRYCLEAN:
                    case STASH_SKEIN_REGWASH:
                    case STASH_SKEIN_HANDWASH:
                    case STASH_PHOTO:
                    case STASH_PHOTO_ID:
                    case STASH_DATE_ADDED:
                    case STASH_DATE_UPDATED:
                        // Each known column adds one placeholder to the INSERT lists, one "name=?"
                        // to the UPDATE list and one argument; both statements are built and only
                        // one is used.
                        if (sqlColumns.length() > 0) {
                            sqlColumns += ", ";
                            sqlValues += ", ";
                            sqlUpdate += ", ";
                        }
                        sqlColumns += arrayColumn.get(loopPos);
                        sqlValues += "?";

                        sqlUpdate += arrayColumn.get(loopPos);
                        sqlUpdate += "=?";

                        queryArgs.add(sqlQueryArgs_Arrayinput.get(loopPos));
                        break;

                    default:
                        break;
                }
            }

            // Arguments are copied in list order, which matches the placeholder order of whichever
            // statement runs.
            String sqlQuery_VALUE[] = new String[queryArgs.size()];
            for (Integer loop = 0; loop < sqlQuery_VALUE.length; loop++) {
                sqlQuery_VALUE[loop] = queryArgs.get(loop);
            }
            if (blnTempExists) {
                // The id in the WHERE clause comes from the re-parsed sID, so it is always an
                // integer or -1. With a temp row present, the example above gives UPDATE tempCards
                // SET product_name=?, stars=? WHERE id = '7' AND stash_removed=0 with ["X", "4"].
                sqlQuery = "UPDATE " + STASH_TEMP + " SET " + sqlUpdate + " WHERE " + STASH_ID + " = '" + sID + "' AND " + STASH_REMOVED + "=0";
            } else {
                sqlQuery = "INSERT INTO " + STASH_TEMP + " (" + sqlColumns + ") VALUES (" + sqlValues + ")";
            }
            // Not wrapped in a try, so an SQL error here reaches the caller.
            stashDB.execSQL(sqlQuery, sqlQuery_VALUE);
        }
    }

    public Integer tempCloneBack(Integer intID) {
        return tempCloneBack(Integer.toString(intID));
    }


    //copy the temp record back to the stash table, returns the record ID
    public Integer tempCloneBack(String sID) {
        //initialize like ID setting of StashRecord
        Integer idStash = -1;
        //parse string into integer ID
        if (sID != null && !sID.isEmpty() && Pattern.matches("-?[0-9]+", sID)) {
            idStash = Integer.valueOf(sID);
        }
        //readjust for out of range ID
        sID = Integer.toString(idStash); //reverses parse of any invalid string

        // Copies the temp row back: when a stash row with the ID exists and the ID is not -1, the
        // non-NULL temp values overwrite it if it is still active; otherwise they are inserted as
        // a new stash row. Returns the ID used, the new row id after an insert, or the parsed
        // input when no single temp row exists.
        Cursor cQuery = stashDB.rawQuery("SELECT * FROM " + STASH_TABLE + " WHERE " + STASH_ID + "=?", new String[]{sID});
        // An ID of -1 always takes the insert path, whatever the stash table holds.
        if (cQuery != null && cQuery.getCount() != 0 && idStash != -1) {
            //original exists, update it with the temp values
            Cursor cQuery_NEW = stashDB.rawQuery("SELECT * FROM " + STASH_TEMP + " WHERE " + STASH_ID + "=?", new String[]{sID});
            if (cQuery_NEW != null && cQuery_NEW.getCount() == 1) {
                cQuery_NEW.moveToFirst();


                String sqlUpdate = "";
                List<String> queryArgs = new ArrayList<>();
                String staField;


                // Column names come from the stash-table cursor, so only columns both tables share
                // are copied; the primary key is skipped so the stash row keeps its id.
                String[] listField = cQuery.getColumnNames(); //fields
                for (String aListColumn : listField) {
                    staField = aListColumn;

                    //do not update Primary Key / ID
                    if (!staField.equals(STASH_ID)) {
                        Integer idxColumn = cQuery_NEW.getColumnIndex(aListColumn);

                        // NULL temp values are skipped, so this path never sets a stash column to
                        // NULL.
                        if (idxColumn >= 0 && cQuery_NEW.getString(idxColumn) != null) {
                            if (sqlUpdate.length() > 0) {
                                sqlUpdate += ", ";
                            }
                            sqlUpdate += staField;
                            sqlUpdate += "=?";

                            queryArgs.add(cQuery_NEW.getString(idxColumn));
                        }
                    }
                }

                cQuery_NEW.close();


                //save value set to the original record
                String sqlQuery = "UPDATE " + STASH_TABLE + " SET " + sqlUpdate + " WHERE " + STASH_ID + " = '" + sID + "' AND " + STASH_REMOVED + "=0";
                String sqlQuery_VALUE[] = new String[queryArgs.size()];
                for (Integer loop = 0; loop < sqlQuery_VALUE.length; loop++) {
                    sqlQuery_VALUE[loop] = queryArgs.get(loop);
                }
                // The update is limited to rows with STASH_REMOVED=0, so a removed record stays as
                // it was.
                stashDB.execSQL(sqlQuery, sqlQuery_VALUE);
            }

        } else {

            //no original, insert the temp values as a new record
            Cursor cQuery_NEW = stashDB.rawQuery("SELECT * FROM " + STASH_TEMP + " WHERE " + STASH_ID + "=?", new String[]{sID});
            if (cQuery_NEW != null && cQuery_NEW.getCount() == 1) {
                cQuery_NEW.moveToFirst();


                //create new card and use record data to fill
                String sqlColumns = "";
                String sqlValues = "";
                List<String> queryArgs = new ArrayList<>();
                String staField;


                // The stash cursor matched nothing, but its column names still drive the copy; the
                // id is left out so SQLite assigns a new one.
                String[] listField = cQuery.getColumnNames(); //fields
                for (String aListColumn : listField) {
                    staField = aListColumn;

                    //do not insert Primary Key / ID
                    if (!staField.equals(STASH_ID)) {
                        Integer idxColumn = cQuery_NEW.getColumnIndex(aListColumn);

                        if (idxColumn >= 0 && cQuery_NEW.getString(idxColumn) != null) {
                            if (sqlColumns.length() > 0) {
                                sqlColumns += ", ";
                                sqlValues += ", ";
                            }
                            sqlColumns += staField;
                            sqlValues += "?";

                            queryArgs.add(cQuery_NEW.getString(idxColumn));

                        }
                    }
                }
                cQuery_NEW.close();


                //save value set to new database record
                String sqlQuery = "INSERT INTO " + STASH_TABLE + " (" + sqlColumns + ") VALUES (" + sqlValues + ")";
                String sqlQuery_VALUE[] = new String[queryArgs.size()];

                for (Integer loop = 0; loop < sqlQuery_VALUE.length; loop++) {
                    sqlQuery_VALUE[loop] = queryArgs.get(loop);
                }
                stashDB.execSQL(sqlQuery, sqlQuery_VALUE);
                //new record, return the new db id
                Cursor cID = stashDB.rawQuery("SELECT last_insert_rowid()", null);
                // last_insert_rowid() reports the rowid of the most recent insert on this
                // connection, which is the row just added. Worked example: a temp row with id -1
                // stored as stash row 15 makes the method return 15.
                cID.moveToFirst();
                Integer newID = cID.getInt(0);
                cID.close();

                if (newID > -1) {
                    idStash = newID;
                }
            }
        }
        //close
        if (cQuery != null) {
            cQuery.close();
        }
        // After an update this is the parsed input ID; when no single temp row was found it is
        // also the input, possibly -1.
        return idStash;
    }

    //proxy reference by filter
    public Integer[] stashRecordList(String sIDs, String sFilters[][], Integer numLimit) {
        // Returns the IDs of rows that pass every filter pair: all active rows when sIDs is empty,
        // or the listed IDs whatever their removed flag. Filters run in Java on each row; entries
        // not of length 2 and unknown keys are ignored. A rejected ID list or a failure during the
        // query or scan yields an empty array.
        ArrayList<Integer> listStash = new ArrayList<Integer>();
        Integer[] listReturn = new Integer[]{}; //empty array since can be null

        Boolean usedFilter;

        //parameter defaults
        if (numLimit == null) {
            // Null means no limit; without a limit there is also no ORDER BY, so the IDs come back
            // in SQLite's scan order.
            numLimit = QUERY_STASH_ALL;
        }

        try {
            String sqlQuery;

            if (sIDs == null || sIDs.isEmpty()) {
                // Selects every column a filter below reads, including the tincture and photo
                // columns the incomplete filter needs.
                sqlQuery = "SELECT " +
                        STASH_ID + ", " +
                        STASH_ID_PROFILE + ", " +

                        STASH_COLOUR_RANGE + ", " +

                        STASH_PRODUCT + ", " +
                        STASH_MANUFACTURER + ", " +
                        STASH_LOCATION + ", " +

                        STASH_FIBRE_TYPE + ", " +
                        STASH_NOTES + ", " +
                        STASH_SKEIN_GAUGE + ", " +
                        STASH_SKEIN_STD_WT + ", " +

                        STASH_COLOUR + ", " +
                        STASH_DYE_LOT + ", " +
                        STASH_SOURCE + ", " +
                        STASH_ORIGIN + ", " +
                        STASH_USAGE + ", " +
                        STASH_TYPE + ", " +

                        STASH_TINCTURE_COLOUR + ", " +
                        STASH_TINCTURE_METAL + ", " +
                        STASH_PHOTO + " " +

                        "FROM " + STASH_TABLE + " " +
                        "WHERE " + STASH_REMOVED + "=0 ";

            } else {
                //only a list of numeric IDs is accepted
                if (!Pattern.matches(ID_LIST_PATTERN, sIDs)) {
                    // A list that fails ID_LIST_PATTERN, such as "2 3", returns the empty array
                    // without querying.
                    return listReturn;
                }
                sqlQuery = "SELECT " +
                        STASH_ID + ", " +
                        STASH_ID_PROFILE + ", " +

                        STASH_COLOUR_RANGE + ", " +

                        STASH_PRODUCT + ", " +
                        STASH_MANUFACTURER + ", " +
                        STASH_LOCATION + ", " +

                        STASH_FIBRE_TYPE + ", " +
                        STASH_NOTES + ", " +
                        STASH_SKEIN_GAUGE + ", " +
                        STASH_SKEIN_STD_WT + ", " +

                        STASH_COLOUR + ", " +
                        STASH_DYE_LOT + ", " +
                        STASH_SOURCE + ", " +
                        STASH_ORIGIN + ", " +
                        STASH_USAGE + ", " +
                        STASH_TYPE + ", " +

                        STASH_TINCTURE_COLOUR + ", " +
                        STASH_TINCTURE_METAL + ", " +
                        STASH_PHOTO + " " +

                        "FROM " + STASH_TABLE + " " +
                        "WHERE " + STASH_ID + " IN(";
                sqlQuery += sIDs + ") ";
            }

            //failsafe for number of query returns
            if (numLimit > 0) {
                // With a positive limit the most recent update stamps come first, so numLimit 10
                // takes the ten latest rows and then filters them; fewer than 10 IDs can result.
                sqlQuery += "ORDER BY " + STASH_DATE_UPDATED + " DESC LIMIT " + Integer.toString(numLimit);
            }

            Cursor cQuery = stashDB.rawQuery(sqlQuery, null);
            cQuery.moveToFirst();

            String[] sFilter;
            Integer idSet;
            String search;
            String recorded;
            if (cQuery != null && cQuery.getCount() > 0) {

                Integer idRecord = cQuery.getColumnIndex(STASH_ID);

                do {
                    // Each row starts as a match; any failing filter sets this false, and no later
                    // filter sets it back to true.
                    usedFilter = true;

                    if (sFilters != null) {
                        for (String[] sFiltered : sFilters) {
                            sFilter = sFiltered;

                            // A null value in a two-element entry throws once it is compared,
                            // ending the whole scan in the outer catch with the empty array.
                            if (sFilter.length == 2) {

                                switch (sFilter[0]) {
                                    //comparator for multi-value strings
                                    case STASH_COLOUR_RANGE:

                                        idSet = cQuery.getColumnIndex(sFilter[0]);
                                        if (idSet >= 0) { //if table contains field

                                            search = sFilter[1]; //save filtered value

                                            recorded = cQuery.getString(idSet); //get current record field value
                                            // A colour matches only as a whole name in the
                                            // range: both are padded with a space, so with stored
                                            // "Ombre Blue-Green Green", "Green" passes and "Blue"
                                            // fails, and names with spaces such as "Variegated -
                                            // Warm" still match.
                                            if (recorded == null ||
                                                    !(" " + recorded + " ").contains(" " + search + " ")) {
                                                //not exist, or only part of another colour name
                                                usedFilter = false;
                                            }
                                        }
                                        break;

                                    // Product, manufacturer, gauge and standard weight need an
                                    // exact, case-sensitive match; a NULL stored value fails.
                                    case STASH_PRODUCT:

                                        idSet = cQuery.getColumnIndex(sFilter[0]);
                                        if (idSet >= 0) { //if table contains field

                                            search = sFilter[1]; //save filtered value
                                            recorded = cQuery.getString(idSet); //get current record value
                                            if (recorded != null) {
                                                //compare the record value to the filter
                                                if (!recorded.equals(search)) {
                                                    usedFilter = false;
                                                }
                                            } else {
                                                usedFilter = false;
                                            }
                                        }

                                        break;

                                    case STASH_MANUFACTURER:

                                        idSet = cQuery.getColumnIndex(sFilter[0]);
                                        if (idSet >= 0) { //if table contains field

                                            search = sFilter[1]; //save filtered value
                                            recorded = cQuery.getString(idSet); //get current record value
                                            if (recorded != null) {
                                                //compare the record value to the filter
                                                if (!recorded.equals(search)) {
                                                    usedFilter = false;
                                                }
                                            } else {
                                                usedFilter = false;
                                            }
                                        }

                                        break;

                                    case STASH_SKEIN_GAUGE:

                                        idSet = cQuery.getColumnIndex(sFilter[0]);
                                        if (idSet >= 0) { //if table contains field

                                            search = sFilter[1]; //save filtered value
                                            // Gauge is stored as INTEGER and getString returns its
                                            // decimal text, so the filter value "22" matches a
                                            // stored 22 while "22.0" does not.
                                            recorded = cQuery.getString(idSet); //get current record value
                                            if (recorded != null) {
                                                //compare the record value to the filter
                                                if (!recorded.equals(search)) {
                                                    usedFilter = false;
                                                }
                                            } else {
                                                usedFilter = false;
                                            }
                                        }

                                        break;

                                    case STASH_SKEIN_STD_WT:

                                        idSet = cQuery.getColumnIndex(sFilter[0]);
                                        if (idSet >= 0) { //if table contains field


                                            search = sFilter[1]; //save filtered value
                                            recorded = cQuery.getString(idSet); //get current record value
                                            if (recorded != null) {
                                                //compare the record value to the filter
                                                if (!recorded.equals(search)) {
                                                    usedFilter = false;
                                                }
                                            } else {
                                                usedFilter = false;
                                            }
                                        }
                                        break;


                                    // Plain fibre filters are case-sensitive substring tests on
                                    // the stored fibre text.
                                    case STASH_FIBRE_TYPE:

                                        idSet = cQuery.getColumnIndex(sFilter[0]);
                                        if (idSet >= 0) { //if table contains field

                                            search = sFilter[1]; //save filtered value
                                            recorded = cQuery.getString(idSet); //get current record value
                                            if (recorded != null) {
                                                //mixed fibres match any list of fibres

                                                if (search.equals(FILTER_MULTIPLE_KEYWORD)) {
                                                    // Worked example: stored "Wool, Nylon" contains ", "
                                                    // and passes the mixed filter; stored "Wool" fails
                                                    // it.
                                                    if (!recorded.contains(", ")) {
                                                        usedFilter = false;
                                                    }
                                                } else {
                                                    // Worked example: filter "Wool" passes stored
                                                    // "Merino Wool, Silk" but fails "wool".
                                                    if (!recorded.contains(search)) {
                                                        usedFilter = false;
                                                    }
                                                }
                                            } else {
                                                usedFilter = false;
                                            }
                                        }

                                        break;

                                    // This filter keeps a row only when it is incomplete: both
                                    // tinctures blank, or fibre, photo or location blank, where
                                    // blank means NULL or empty.
                                    case FILTER_INCOMPLETE: //look for blanks in:
                                        //Fibre, Location, Tincture (colour or metal), Photo
                                        idSet = cQuery.getColumnIndex(STASH_TINCTURE_COLOUR);
                                        Integer idSet2 = cQuery.getColumnIndex(STASH_TINCTURE_METAL);
                                        // The tincture check below sets this only when the
                                        // tincture colour is NULL or empty and the tincture metal
                                        // is NULL or empty.
                                        Boolean incompleteFlag = false;

                                        if (idSet >= 0) { //if table contains field

                                            recorded = cQuery.getString(idSet); //get current record value
                                            incompleteFlag = false;

                                            if (recorded != null) {
                                                // A non-empty tincture colour counts as filled
                                                // without looking at the metal; an empty colour
                                                // falls back to checking the metal.
                                                if (recorded.isEmpty() && idSet2 >= 0) {
                                                    recorded = cQuery.getString(idSet2); //get current record value
                                                    if (recorded == null) {
                                                        incompleteFlag = true;
                                                    } else if (recorded.isEmpty()) {
                                                        incompleteFlag = true;
                                                    }
                                                }
                                            } else if (idSet2 >= 0) {
                                                recorded = cQuery.getString(idSet2); //get current record value
                                                if (recorded == null) {
                                                    incompleteFlag = true;
                                                } else if (recorded.isEmpty()) {
                                                    incompleteFlag = true;
                                                }
                                            }
                                        }

                                        String[] checkIncomplete = new String[3];
                                        checkIncomplete[0] = STASH_FIBRE_TYPE;

                                        //blank is null or empty
                                        checkIncomplete[1] = STASH_PHOTO;
                                        checkIncomplete[2] = STASH_LOCATION;

                                        // The other fields are checked only while the row still
                                        // looks complete; the first NULL or empty one of fibre,
                                        // photo and location marks it incomplete.
                                        if (!incompleteFlag) {
                                            for (String sCheckIncomplete : checkIncomplete) {
                                                idSet = cQuery.getColumnIndex(sCheckIncomplete);
                                                if (idSet >= 0) { //if table contains field
                                                    recorded = cQuery.getString(idSet); //get current record value
                                                    if (recorded != null) {
                                                        if (recorded.isEmpty()) {
                                                            incompleteFlag = true;
                                                            break;
                                                        }
                                                    } else {
                                                        incompleteFlag = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // Worked example: tincture "Blue", fibre "Wool", a photo
                                        // path and location "" make the row incomplete, so it is
                                        // kept; with a location filled in it is dropped.
                                        if (!incompleteFlag) {
                                            usedFilter = false;
                                        }
                                        break;

                                    case FILTER_KEYWORD:
                                        // The keyword search covers these thirteen text columns;
                                        // stars, measurements and the photo path are not searched.
                                        String[] filter = {
                                                STASH_COLOUR_RANGE,
                                                STASH_PRODUCT,
                                                STASH_MANUFACTURER,
                                                STASH_COLOUR,
                                                STASH_DYE_LOT,
                                                STASH_SOURCE,
                                                STASH_NOTES,
                                                STASH_ORIGIN,
                                                STASH_USAGE,
                                                STASH_LOCATION,
                                                STASH_FIBRE_TYPE,
                                                STASH_TYPE,
                                                STASH_ID_PROFILE
                                        };

                                        //validate each search word exists in the record
                                        Boolean foundKey = true;
                                        Boolean foundColumn;
                                        String searchColumn;
                                        // Split on single spaces, so two spaces in a row give an
                                        // empty word, which any non-NULL field contains. Every
                                        // word must be found, but each may be found in a different
                                        // column.
                                        String[] searching = sFilter[1].split(" "); //save filtered value
                                        for (String cSearch : searching) {
                                            searchColumn = cSearch;
                                            foundColumn = false;
                                            for (String aFilter : filter) {
                                                String checkFiltered = aFilter;


                                                idSet = cQuery.getColumnIndex(checkFiltered);
                                                if (idSet >= 0) { //if table contains field

                                                    recorded = cQuery.getString(idSet); //get current record value
                                                    if (recorded != null) {
                                                        //case-insensitive match of the word in the field
                                                        if (recorded.toLowerCase().contains(
                                                                searchColumn.toLowerCase())) {
                                                            foundColumn = true;
                                                        }
                                                    }
                                                }
                                            }

                                            //one word not found fails whole keyword search
                                            if (foundKey) {
                                                // Once a word is missing, foundKey stays false for
                                                // the remaining words. Worked example: "blue wool"
                                                // passes a row with colour range "Blue" and fibre
                                                // "Merino Wool", since each word appears in some
                                                // column; "blue silk" fails it.
                                                foundKey = foundColumn;
                                            }
                                        }

                                        if (usedFilter) {
                                            usedFilter = foundKey;
                                        }
                                        break;

                                }
                            }
                        }
                    }

                    //end match for comparator
                    if (usedFilter) {
                        // Rows with a NULL id are not listed; the id is read with getInt.
                        if (cQuery.getString(idRecord) != null) {
                            listStash.add(cQuery.getInt(idRecord));
                        }
                    }
                } while (cQuery.moveToNext());

            }
            // Built only after the full scan, so an exception midway leaves the empty array as the
            // result.
            listReturn = new Integer[listStash.size()];
            listStash.toArray(listReturn);

            cQuery.close();
        } catch (Exception eLocal) {
            //exceptions are expected here
        }

        return listReturn;
    }


    //pulls the stash records for the given IDs, all if null
    public ArrayList<StashRecord> stashRecords(Integer listID[]) {
        // Reads whole rows into StashRecord objects. Null reads every active row in the order
        // SQLite returns them, an empty array returns an empty list, and a non-empty array reads
        // those IDs whatever their removed flag, in the order given; IDs with no row are left out
        // and a repeated ID yields one record per occurrence.
        ArrayList<StashRecord> listStash = new ArrayList<StashRecord>();
        StashRecord cartRecord;
        Cursor cQuery;

        if (listID == null) { //if all selected
            // Only rows with STASH_REMOVED=0 when no IDs are given.
            cQuery = stashDB.rawQuery("SELECT * FROM " + STASH_TABLE + " WHERE " + STASH_REMOVED + "=0", null);
        } else if (listID.length == 0) {
            return listStash;
        } else {
            StringBuilder sIDs = new StringBuilder();

            // Append all Integers in StringBuilder to the StringBuilder.
            for (Integer number : listID) {
                if (sIDs.length() != 0) {
                    sIDs.append(",");
                }
                sIDs.append(Integer.toString(number));
            }

            cQuery = stashDB.rawQuery("SELECT * FROM " + STASH_TABLE +
                    " WHERE " + STASH_ID + " IN(" + sIDs.toString() + ") ", null);

        }
        try {
            cQuery.moveToFirst();

            if (cQuery != null && cQuery.getCount() > 0 && listID != null && listID.length > 0) {

                //keep the order of the given IDs
                for (Integer profileID : listID) {

                    // For each requested ID the cursor is rescanned from the first row, so the
                    // work grows with the number of requested IDs times returned rows.
                    cQuery.moveToFirst();
                    cartRecord = new StashRecord();
                    do {

                        // The same object is filled from each row tried until its id matches; it
                        // is added and the scan stops at the match, and for an ID with no row it
                        // is not added.
                        cartRecord.setRecord(cQuery);

                        //add to collection when the profile id is found
                        if (cartRecord.getIntID().intValue() == profileID.intValue()) {
                            listStash.add(cartRecord);
                            break;
                        }

                    } while (cQuery.moveToNext());
                }


            } else {

                if (cQuery.getCount() > 0) {
                    do {
                        cartRecord = new StashRecord();

                        cartRecord.setRecord(cQuery);

                        listStash.add(cartRecord);

                    } while (cQuery.moveToNext());

                }
            }

            //close
            cQuery.close();
        } catch (Exception eLocal) {
            //exceptions are expected here
        }
        return listStash;
    }


    /**
     * A record with only the constructor defaults: false flags and null for every other field.
     */
    public StashRecord getEmptyRecord() {
        return new StashRecord();
    }

    /**
     * Loads the temp copy for the ID into a new StashRecord; when there is not exactly one such
     * row or the query fails, the record keeps its constructor defaults and a null id.
     */
    public StashRecord getTempRecord(String sIDs) {
        StashRecord cartRecord = new StashRecord();

        try {
            //pull temp record
            Cursor cQuery  = stashDB.rawQuery("SELECT * FROM " + STASH_TEMP + " WHERE " + STASH_ID + "=?", new String[]{sIDs});

            if (cQuery.getCount() == 1) {
                cQuery.moveToFirst();
                cartRecord.setRecord(cQuery);
            }

            //close
            cQuery.close();
        } catch (Exception eLocal) {
            //exceptions are expected here
        }
        return cartRecord;
    }

    public StashRecord getTempRecord(Integer intIDs) {
        return getTempRecord(Integer.toString(intIDs));
    }


    /**
     * Helper bound to one ID that uses the enclosing instance's open handle: Make makes sure a
     * temp copy exists and returns a cursor on it, and Destroy deletes that copy.
     */
    public class TempRecord {

        private Integer intID;

        public TempRecord(Integer myIntID) {
            intID = myIntID;
        }


        /**
         * Integer.valueOf throws NumberFormatException for text that is not an integer, so no
         * object is created for such input.
         */
        public TempRecord(String myID) {
            intID = Integer.valueOf(myID);
        }

        /**
         * Returns the open cursor on the temp row, and the caller closes it. With no stash row
         * for the ID, nothing is copied and the cursor is empty.
         */
        public Cursor Make() {
            //find the record id of cloned record
            SQLiteDatabase db = stashDB;

            String sqlIDs = Integer.toString(intID);
            Cursor cQuery = db.rawQuery("SELECT * FROM " + STASH_TEMP + " WHERE " + STASH_ID + "=?", new String[]{sqlIDs});

            String sqlQuery;
            // A copy is made only when no temp row exists and getStashCount finds exactly one
            // stash row with this ID; that count uses the ID-list branch, so a removed row counts
            // too.
            if (cQuery.getCount() == 0 && getStashCount(sqlIDs, null, null) == 1) {
                Cursor cStash = db.rawQuery("SELECT * FROM " + STASH_TABLE + " WHERE " + STASH_ID + "=?", new String[]{sqlIDs});
                cStash.moveToFirst();

                String sqlColumns = "";
                String sqlValues = "";
                String staField;
                List<String> queryArgs = new ArrayList<>();

                // Unlike tempCloneCard, every stash column is copied and NULLs become empty
                // strings; tempCloneBack skips only NULLs, so it writes those empty strings back
                // to the stash row.
                for (String aListField : cStash.getColumnNames()) {
                    staField = aListField;

                    if (sqlColumns.length() > 0) {
                        sqlColumns += ",";
                        sqlValues += ",";
                    }
                    sqlColumns += staField;
                    sqlValues += "?";

                    Integer idxColumn = cStash.getColumnIndex(aListField);
                    if (!(idxColumn >= 0 && cStash.getString(idxColumn) != null)) {
                        queryArgs.add("");
                    } else {
                        queryArgs.add(cStash.getString(idxColumn));
                    }
                }
                cStash.close();

                sqlQuery = "INSERT INTO " + STASH_TEMP + " (" + sqlColumns + ") VALUES (" + sqlValues + ")";
                String sqlQuery_VALUE[] = queryArgs.toArray(new String[queryArgs.size()]);

                db.execSQL(sqlQuery, sqlQuery_VALUE);

                // The first, empty cursor is closed and the query run again so the returned cursor
                // holds the new row.
                cQuery.close();
                cQuery = db.rawQuery("SELECT * FROM " + STASH_TEMP + " WHERE " + STASH_ID + "=?", new String[]{sqlIDs});
            }

            return cQuery;
        }

        /**
         * Deletes the temp row for this ID; negative IDs, including -1, are never deleted here.
         */
        public void Destroy() {
            //delete temp record
            if (intID >= 0) {
                String sqlList = "DELETE FROM " + STASH_TEMP + " WHERE " + STASH_ID + " IN(" + Integer.toString(intID) + ") ";
                stashDB.execSQL(sqlList);
            }
        }

        public void SaveAndDestroy() {
        }
    }


    //for making strings from fields
    public class StashRecord {
        //profile fields
        private Integer intID;
        /**
         * Display profile text, from the id_profile column or built from the id in setRecord when
         * that column is NULL.
         */
        private String strIdProfile;
        private Boolean blnStashBasic;
        private String strLastUpdate;

        //lookup tables
        private String strColourRange;
        private String strProductName;
        private String strManufacturer;
        private String strDyeLot;
        private String strColourCode;

        //personal lookup
        private String strStoreSource;
        private String strStoredLocation;
        private String strStashNotes;
        private Boolean blnMade; //flags to pick Origin spinner
        private Boolean blnBought; //flags to pick Origin spinner
        private Boolean blnWish; //flags to pick Usage spinner
        private Boolean blnWorks; //flags to pick Usage spinner
        private Integer intStars;

        //straight select and entry
        private String strStashType;
        private String strFibreType;
        private String strFibreTwist;
        private String strStandardWeight;

        //numbers
        //measurements
        private Boolean blnMetricUnits;
        private Float fltWeightPer;
        private Float fltUnitVolume;
        private Float fltWeightTotal;
        private Float fltLengthPer;
        private Float fltLengthTotal;
        private Float fltUnitPrice;
        private Float fltWrapsPerInch;
        private String strGauge;
        private Integer intPly;
        private Boolean blnDryClean;
        private Boolean blnRegularWash;
        private Boolean blnHandWash;


        private String strPhotoFilename;
        /**
         * Cache for getPhotoImage: filled on the first successful load and returned unchanged
         * afterwards.
         */
        private byte[] bytPhoto = null;

        /**
         * All Boolean fields start false, so their getters return false rather than null before
         * setRecord runs; the other fields stay null until setRecord reads their column.
         */
        public StashRecord() {

            //boolean default units
            blnStashBasic = false;

            blnBought = false;
            blnMade = false;

            blnWish = false;
            blnWorks = false;

            blnMetricUnits = false;
            blnDryClean = false;
            blnRegularWash = false;
            blnHandWash = false;
        }


        /**
         * Copies the cursor's current row into this object. Nothing is read when the cursor is
         * before the first row or after the last, or closed, or when the id is NULL; a column
         * absent from the cursor leaves its field unchanged. An exception while reading columns
         * stops filling at that point and is swallowed, keeping the fields read so far.
         */
        public void setRecord(Cursor cRecord) {
            Boolean blnRecord;

            if (cRecord.isAfterLast() || cRecord.isBeforeFirst() || cRecord.isClosed()) {
                blnRecord = false;
            } else {
                blnRecord = true;
            }

            if (blnRecord) {
                //find the record id
                Integer idRecord = cRecord.getColumnIndex(STASH_ID);

                // A NULL id leaves every field untouched, so the object keeps its defaults or the
                // values from a previous row.
                if (!cRecord.isNull(idRecord)) {
                    try {
                        intID = cRecord.getInt(idRecord);
                        //pull ID if possible, else derive from record id
                        Integer idProfile = cRecord.getColumnIndex(STASH_ID_PROFILE);
                        // With a NULL id_profile, the profile is built from the id, padded to two
                        // digits: id 7 gives "07-  -  " and id 123 gives "123-  -  ".
                        if (idProfile >= 0) {
                            if (!cRecord.isNull(idProfile)) {
                                strIdProfile = cRecord.getString(idProfile);
                            } else {
                                if (intID < 10) {
                                    strIdProfile = "0" + Integer.toString(intID) + "-  -  ";
                                } else {
                                    strIdProfile = Integer.toString(intID) + "-  -  ";
                                }
                            }
                        }

                        //update BLN and STR variables

                        Integer idSet = cRecord.getColumnIndex(STASH_BASIC);
                        if (idSet >= 0) {
                            // A NULL flag falls back to the edit preference, default true; a
                            // stored value is true when non-zero, so "-1" from the temp clone
                            // reads as true.
                            String sCheckflag = cRecord.getString(idSet);

                            if (sCheckflag == null) {

                                //pull default from preferences
                                Context sContext = mContext;
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
                                blnStashBasic = sp.getBoolean(SP_KEY_EDIT, true);

                            } else {
                                //test for flags from database
                                blnStashBasic = (cRecord.getInt(idSet) != 0);
                            }
                        }

                        idSet = cRecord.getColumnIndex(STASH_COLOUR_RANGE);
                        if (idSet >= 0) {
                            strColourRange = cRecord.getString(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_PRODUCT);
                        if (idSet >= 0) {
                            strProductName = cRecord.getString(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_MANUFACTURER);
                        if (idSet >= 0) {
                            strManufacturer = cRecord.getString(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_COLOUR);
                        if (idSet >= 0) {
                            strColourCode = cRecord.getString(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_DYE_LOT);
                        if (idSet >= 0) {
                            strDyeLot = cRecord.getString(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_SOURCE);
                        if (idSet >= 0) {
                            strStoreSource = cRecord.getString(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_LOCATION);
                        if (idSet >= 0) {
                            strStoredLocation = cRecord.getString(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_NOTES);
                        if (idSet >= 0) {
                            strStashNotes = cRecord.getString(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_ORIGIN);
                        // Both flags are set from the same text, so at most one of bought and made
                        // is true; a value matching neither sets both false, and a NULL column
                        // leaves them as they were.
                        if (idSet >= 0 && !cRecord.isNull(idSet)) {
                            blnBought = cRecord.getString(idSet).equalsIgnoreCase(EDIT_KNIT_BOUGHT);
                            blnMade = cRecord.getString(idSet).equalsIgnoreCase(EDIT_KNIT_MADE);
                        }
                        idSet = cRecord.getColumnIndex(STASH_USAGE);
                        if (idSet >= 0 && !cRecord.isNull(idSet)) {
                            blnWish = cRecord.getString(idSet).equalsIgnoreCase(EDIT_KNIT_WISH);
                            blnWorks = cRecord.getString(idSet).equalsIgnoreCase(EDIT_KNIT_WORK);
                        }

                        idSet = cRecord.getColumnIndex(STASH_STARS);
                        if (idSet >= 0) {
                            intStars = cRecord.getInt(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_TYPE);
                        if (idSet >= 0) {
                            strStashType = cRecord.getString(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_FIBRE_TYPE);
                        if (idSet >= 0) {
                            strFibreType = cRecord.getString(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_SKEIN_WEIGHT_PER);
                        if (idSet >= 0) {
                            fltWeightPer = cRecord.getFloat(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_UNITS_SKEIN_WEIGHT);
                        if (idSet >= 0 && !cRecord.isNull(idSet)) {
                            // True only when the weight unit text is "g" in any case.
                            blnMetricUnits = cRecord.getString(idSet).equalsIgnoreCase("g");
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_VOLUME);
                        if (idSet >= 0) {
                            fltUnitVolume = cRecord.getFloat(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_WEIGHT_TOTAL);
                        if (idSet >= 0) {
                            fltWeightTotal = cRecord.getFloat(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_SKEIN_LENGTH_PER);
                        if (idSet >= 0) {
                            fltLengthPer = cRecord.getFloat(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_UNITS_SKEIN_LENGTH);
                        if (idSet >= 0 && !cRecord.isNull(idSet)) {
                            blnMetricUnits = cRecord.getString(idSet).equalsIgnoreCase("m");
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_COST);
                        if (idSet >= 0) {
                            fltUnitPrice = cRecord.getFloat(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_LENGTH_TOTAL);
                        if (idSet >= 0) {
                            fltLengthTotal = cRecord.getFloat(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_WPI);
                        if (idSet >= 0) {
                            fltWrapsPerInch = cRecord.getFloat(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_GAUGE);
                        if (idSet >= 0) {
                            strGauge = cRecord.getString(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_STD_WT);
                        if (idSet >= 0) {
                            strStandardWeight = cRecord.getString(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_PLY);
                        if (idSet >= 0) {
                            intPly = cRecord.getInt(idSet);
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_TWIST);
                        if (idSet >= 0) {
                            strFibreTwist = cRecord.getString(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_SKEIN_DRYCLEAN);
                        if (idSet >= 0 && !cRecord.isNull(idSet)) {
                            // Wash flags are true only for the text "true" in any case; other text
                            // such as "1" reads as false.
                            blnDryClean = cRecord.getString(idSet).equalsIgnoreCase("true");
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_REGWASH);
                        if (idSet >= 0 && !cRecord.isNull(idSet)) {
                            blnRegularWash = cRecord.getString(idSet).equalsIgnoreCase("true");
                        }
                        idSet = cRecord.getColumnIndex(STASH_SKEIN_HANDWASH);
                        if (idSet >= 0 && !cRecord.isNull(idSet)) {
                            blnHandWash = cRecord.getString(idSet).equalsIgnoreCase("true");
                        }

                        idSet = cRecord.getColumnIndex(STASH_PHOTO);
                        if (idSet >= 0) {
                            // Full file path as stored; both image getters open it directly.
                            strPhotoFilename = cRecord.getString(idSet);
                        }

                        idSet = cRecord.getColumnIndex(STASH_DATE_UPDATED);
                        if (idSet >= 0) {
                            strLastUpdate = cRecord.getString(idSet);
                        }

                    } catch (Exception eLocal) {
                        //exceptions are expected here
                    }
                }
            }
        }

        //get set fields from retrieved card

        public Integer getIntID() {
            return intID;
        }

        //full getter setters for assets
        public Integer getIntStars() {
            return intStars;

        }

        public String getStrGauge() {
            return strGauge;

        }

        public Integer getIntPly() {
            return intPly;

        }

        public String getStrIdProfile() {
            return strIdProfile; // for display number profile

        }

        public String getStrColourRange() {
            return strColourRange;
        }

        public String getStrProductName() {
            return strProductName;
        }

        public String getStrManufacturer() {
            return strManufacturer;
        }

        public String getStrColourCode() {
            return strColourCode;
        }

        public String getStrDyeLot() {
            return strDyeLot;
        }

        public String getStrStoreSource() {
            return strStoreSource;
        }

        public String getStrStoredLocation() {
            return strStoredLocation;
        }

        public String getStrStashNotes() {
            return strStashNotes;
        }

        public String getStrStashType() {
            return strStashType;
        }

        public String getStrFibreType() {
            return strFibreType;
        }

        public String getStrFibreTwist() {
            return strFibreTwist;
        }

        public String getStrStandardWeight() {
            return strStandardWeight;
        }

        public String getStrPhotoFilename() {
            return strPhotoFilename;
        }


        public String getStrLastUpdate() {
            return strLastUpdate;
        }

        //boolean
        public Boolean getBlnStashBasic() {
            Context sContext = mContext;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
            sp.getBoolean(SP_KEY_EDIT, true);
            return blnStashBasic;
        }

        public Boolean getBlnBought() {
            return blnBought;
        }

        public Boolean getBlnMade() {
            return blnMade;
        }

        public Boolean getBlnWish() {
            return blnWish;
        }

        public Boolean getBlnWorks() {
            return blnWorks;
        }

        public Boolean getBlnMetricUnits() {
            return blnMetricUnits;
        }

        public Boolean getBlnDryClean() {
            return blnDryClean;
        }

        public Boolean getBlnRegularWash() {
            return blnRegularWash;
        }

        public Boolean getBlnHandWash() {
            return blnHandWash;
        }

        //float
        public Float getFltWeightPer() {
            return fltWeightPer;
        }

        public Float getFltWeightTotal() {
            return fltWeightTotal;
        }

        public Float getFltLengthPer() {
            return fltLengthPer;
        }

        public Float getFltLengthTotal() {
            return fltLengthTotal;
        }

        public Float getFltUnitVolume() {
            return fltUnitVolume;
        }

        public Float getFltUnitPrice() {
            return fltUnitPrice;
        }

        public Float getFltWrapsPerInch() {
            return fltWrapsPerInch;
        }


        /**
         * Returns the photo as PNG bytes, loading and encoding it once and reusing bytPhoto
         * afterwards. Returns null when there is no path, no such file, or any failure while
         * opening, decoding or encoding; a later call tries those cases again.
         */
        public byte[] getPhotoImage(Context mContext) {
            if (bytPhoto == null) {
                if (strPhotoFilename != null) {
                    File image = new File(strPhotoFilename);
                    if (image.exists()) {
                        try {
                            Uri bmpUri = Uri.fromFile(image);
                            // Opened read-only through the ContentResolver with a file URI; the
                            // descriptor is closed right after decoding, before the bitmap is
                            // encoded.
                            ParcelFileDescriptor parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(bmpUri, "r");
                            FileDescriptor fileDescriptor = null;
                            if (parcelFileDescriptor != null) {
                                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                            }
                            Bitmap loadedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                            if (parcelFileDescriptor != null) {
                                parcelFileDescriptor.close();
                            }


                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            //if loadbitmap null, exception
                            loadedBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
                            byte[] byteArray = stream.toByteArray();
                            if (byteArray != null) {
                                bytPhoto = byteArray;
                            }

                        } catch (Exception eLocal) {


                        }
                    }
                }
            }
            return bytPhoto;
        }

        /**
         * Decodes the photo and scales it so its longer side becomes 128 px, keeping the aspect
         * ratio, which also scales smaller images up. Returns null when there is no file or any
         * step fails, and decodes the whole file on every call without caching.
         */
        public Bitmap getImageThumbnail(Context mContext) {
            if (strPhotoFilename != null) {
                File image = new File(strPhotoFilename);
                if (image.exists()) {
                    try {
                        Uri bmpUri = Uri.fromFile(image);
                        ParcelFileDescriptor parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(bmpUri, "r");
                        FileDescriptor fileDescriptor = null;
                        if (parcelFileDescriptor != null) {
                            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        }
                        Bitmap loadedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        if (parcelFileDescriptor != null) {
                            parcelFileDescriptor.close();
                        }

                        //scale to grid icon for list, load

                        Double compressRatio = 0.5;
                        Integer maxDim = 128;
                        Integer bigDim = loadedBitmap.getWidth() > loadedBitmap.getHeight() ? loadedBitmap.getWidth() : loadedBitmap.getHeight();

                        //largest side scaled to 128
                        compressRatio = (double) maxDim / (double) (bigDim);
                        // Worked example: 1024x768 gives ratio 128/1024 = 0.125 and a 128x96
                        // thumbnail; 64x32 gives ratio 2 and 128x64. The int casts truncate, so
                        // 1000x333 gives 128x42.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadedBitmap, (int) (loadedBitmap.getWidth() * compressRatio), (int) (loadedBitmap.getHeight() * compressRatio), true);
                        if (scaledBitmap != null && scaledBitmap.getByteCount() > 0) {
                            return scaledBitmap;
                        }
                    } catch (Exception eLocal) {

                    }
                }
            }
            return null;
        }
    }

    //adapter for record ID dropdowns
    public class StashIdAdapter extends ArrayAdapter<String> {

        /**
         * Shows the given strings with the fragment_item layout, which is also the layout getView
         * inflates.
         */
        public StashIdAdapter(Context mContext, String[] sList) {
            super(mContext, R.layout.fragment_item, sList);
        }

        /**
         * Inflates a new view on every call; the layout's root must be a TextView, or the cast
         * throws ClassCastException.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View customView = inflater.inflate(R.layout.fragment_item, parent, false);

            String sName;


            sName = getItem(position);
            ((TextView) customView).setText(sName);
            return customView;
        }


    }


    /**
     * Builds dropdown entries: the selected value first when non-null, then the built-in defaults,
     * then each distinct non-empty stored product that does not equal a default ignoring case. The
     * selected value is not checked for duplicates, so it can appear again later; removed records
     * still contribute values. A failed query leaves the entries gathered so far.
     */
    public List<String> getProductNames(String sValueSelected) {
        String[] sValueDefault = {STASH_VALUE_PRODUCT_1, STASH_VALUE_PRODUCT_2, STASH_VALUE_PRODUCT_3, STASH_VALUE_PRODUCT_4};
        String sValueField = STASH_PRODUCT;

        String sqlQuery;
        Cursor cQuery;
        List<String> listStrings = new ArrayList<>();

        if (sValueSelected != null) {
            listStrings.add(sValueSelected);
        }
        for (String skeinField : sValueDefault) {
            listStrings.add(skeinField);
        }
        //add stored values not in the defaults

        try {
            sqlQuery = "SELECT " + sValueField + " FROM " + STASH_TABLE +
                    " GROUP BY " + sValueField + " HAVING " + sValueField + "<>''";
            // GROUP BY gives one row per distinct stored value; HAVING <>'' drops empty strings
            // and NULLs as well, since NULL<>'' is not true.
            cQuery = stashDB.rawQuery(sqlQuery, null);
            cQuery.moveToFirst();

            if (cQuery.getCount() > 0) {
                Integer rColumn = cQuery.getColumnIndex(sValueField);

                do {
                    Boolean canAdd = true;
                    for (String skeinField : sValueDefault) {
                        // Compared ignoring case, so a stored variant of a default that differs
                        // only in case is not added a second time.
                        if (skeinField.equalsIgnoreCase(cQuery.getString(rColumn))) {
                            canAdd = false;
                        }
                    }
                    if (canAdd) {
                        listStrings.add(cQuery.getString(rColumn));
                    }

                } while (cQuery.moveToNext());
            }

            cQuery.close();
        } catch (Exception eLocal) {
            //exceptions are expected here
        }

        String[] listString_Array = new String[listStrings.size()];
        listString_Array = listStrings.toArray(listString_Array);

        return listStrings;
    }


    /**
     * Same construction as getProductNames, over the manufacturer column and its three defaults.
     */
    public List<String> getManufacturers(String sValueSelected) {
        String[] sValueDefault = {STASH_VALUE_MANUFACTURER_1, STASH_VALUE_MANUFACTURER_2, STASH_VALUE_MANUFACTURER_3};
        String sValueField = STASH_MANUFACTURER;

        String sqlQuery;
        Cursor cQuery;
        List<String> listStrings = new ArrayList<>();

        if (sValueSelected != null) {
            listStrings.add(sValueSelected);
        }
        for (String skeinField : sValueDefault) {
            listStrings.add(skeinField);
        }
        //add stored values not in the defaults

        try {
            sqlQuery = "SELECT " + sValueField + " FROM " + STASH_TABLE +
                    " GROUP BY " + sValueField + " HAVING " + sValueField + "<>''";
            cQuery = stashDB.rawQuery(sqlQuery, null);
            cQuery.moveToFirst();

            if (cQuery.getCount() > 0) {
                Integer rColumn = cQuery.getColumnIndex(sValueField);

                do {
                    Boolean canAdd = true;
                    for (String skeinField : sValueDefault) {
                        if (skeinField.equalsIgnoreCase(cQuery.getString(rColumn))) {
                            canAdd = false;
                        }
                    }
                    if (canAdd) {
                        listStrings.add(cQuery.getString(rColumn));
                    }

                } while (cQuery.moveToNext());
            }

            cQuery.close();
        } catch (Exception eLocal) {
            //exceptions are expected here
        }

        String[] listString_Array = new String[listStrings.size()];
        listString_Array = listStrings.toArray(listString_Array);

        return listStrings;
    }

    /**
     * Same construction, over the stored location column and its three defaults; values from
     * removed records are included too.
     */
    public List<String> getStoredLocations(String sValueSelected) {
        String[] sValueDefault = {STASH_VALUE_LOCATION_1, STASH_VALUE_LOCATION_2, STASH_VALUE_LOCATION_3};
        String sValueField = STASH_LOCATION;

        String sqlQuery;
        Cursor cQuery;
        List<String> listStrings = new ArrayList<>();

        if (sValueSelected  != null) {
            listStrings.add(sValueSelected);
        }
        for (String skeinField : sValueDefault) {
            listStrings.add(skeinField);
        }
        //add stored values not in the defaults

        try {
            sqlQuery = "SELECT " + sValueField + " FROM " + STASH_TABLE +
                    " GROUP BY " + sValueField + " HAVING " + sValueField + "<>''";
            cQuery = stashDB.rawQuery(sqlQuery, null);
            cQuery.moveToFirst();

            if (cQuery.getCount() > 0) {
                Integer rColumn = cQuery.getColumnIndex(sValueField);

                do {
                    Boolean canAdd = true;
                    for (String skeinField : sValueDefault) {
                        if (skeinField.equalsIgnoreCase(cQuery.getString(rColumn))) {
                            canAdd = false;
                        }
                    }
                    if (canAdd) {
                        listStrings.add(cQuery.getString(rColumn));
                    }

                } while (cQuery.moveToNext());
            }

            cQuery.close();
        } catch (Exception eLocal) {
            //exceptions are expected here
        }

        String[] listString_Array = new String[listStrings.size()];
        listString_Array = listStrings.toArray(listString_Array);

        return listStrings;
    }

    //    return array
    public ArrayList<StashRecord> getIncomplete() {
        // Returns active records that lack a tincture (both colour and metal NULL) or have a NULL
        // fibre, photo or location. Unlike the FILTER_INCOMPLETE filter, empty strings count as
        // filled here. Rows come in the order SQLite returns them, and a failure returns the
        // records read so far.
        ArrayList<StashRecord> listStash = new ArrayList<>();
        StashRecord cartRecord;
        Cursor cQuery;

        String sqlQuery;


        try {
            // AND binds tighter than OR, so the group reads as (metal IS NULL AND colour IS NULL)
            // OR fibre IS NULL OR photo IS NULL OR location IS NULL, and the outer parentheses
            // make the removed check apply to all of it.
            sqlQuery = "SELECT * FROM " + STASH_TABLE + " " +
                    "WHERE " +
                    STASH_REMOVED + "=0 AND " +

                    "(" + STASH_TINCTURE_METAL + " IS NULL AND "
                    + STASH_TINCTURE_COLOUR + " IS NULL OR "

                    + STASH_FIBRE_TYPE + " IS NULL OR "

                    + STASH_PHOTO + " IS NULL OR "

                    + STASH_LOCATION + " IS NULL " +
                    ")";
            cQuery = stashDB.rawQuery(sqlQuery, null);
            cQuery.moveToFirst();

            if (cQuery != null && cQuery.getCount() > 0) {
                do {
                    cartRecord = new StashRecord();

                    cartRecord.setRecord(cQuery);

                    listStash.add(cartRecord);

                } while (cQuery.moveToNext());
            }
            cQuery.close();
        } catch (Exception eLocal) {
            //exceptions are expected here
        }

        return listStash;
    }

    //    return array
    public ArrayList<StashRecord> getRemoved() {
        // Returns soft-removed records, those with the flag equal to 1, ordered by update stamp
        // text ascending; rows with any other flag value are not included.
        ArrayList<StashRecord> listStash = new ArrayList<>();
        StashRecord cartRecord;
        Cursor cQuery;

        String sqlQuery;

        try {
            sqlQuery = "SELECT * FROM " + STASH_TABLE +
                    " WHERE " + STASH_REMOVED + "=1 " +
                    "ORDER BY " + STASH_DATE_UPDATED + " ASC ";
            cQuery = stashDB.rawQuery(sqlQuery, null);
            cQuery.moveToFirst();

            if (cQuery != null && cQuery.getCount() > 0) {
                do {
                    cartRecord = new StashRecord();

                    cartRecord.setRecord(cQuery);

                    listStash.add(cartRecord);

                } while (cQuery.moveToNext());
            }
            cQuery.close();
        } catch (Exception eLocal) {
            //exceptions are expected here
        }

        return listStash;
    }

    public Integer getCountSinceDate(Long lDate, Boolean blnDeleted) {
        // Counts the records getRecordsSinceDate returns for the same arguments; 0 when there are
        // none.
        Integer iCount = 0;

        ArrayList<StashRecord> listStashRecords;

        if ((listStashRecords = getRecordsSinceDate(lDate, blnDeleted)) != null) {
            iCount = listStashRecords.size();
        }
        return iCount;
    }

    public ArrayList<StashRecord> getRecordsSinceDate(Long lDate, Boolean blnDeleted) {
        // Returns records whose text update stamp sorts at or after "Last Updated: " followed by
        // lDate formatted as yyyy-MM-dd HH:mm in the device's default time zone; blnDeleted true
        // also includes removed rows. The comparison is textual, so only stamps stored with that
        // prefix and zero-padded format compare in date order. lDate must be non-null, since
        // unboxing null throws before the query.
        ArrayList<StashRecord> listStash = new ArrayList<>();
        StashRecord cartRecord;
        Cursor cQuery;

        String sqlQuery;

        Context sContext;

        sContext = mContext;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
        if (sp != null) {
            String sDate;
            Date dateUpdated;

            dateUpdated = new Date(lDate);

            //compared as text with the stored update stamp
            sDate = "Last Updated: " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(dateUpdated);

            try {

                sqlQuery = "SELECT * FROM " + STASH_TABLE + " " +
                        "WHERE " + STASH_DATE_UPDATED + ">=? " +
                        (blnDeleted ? "" : "AND " + STASH_REMOVED + "=0 ") +
                        "ORDER BY " + STASH_DATE_UPDATED + " ASC ";
                cQuery = stashDB.rawQuery(sqlQuery, new String[]{sDate});
                cQuery.moveToFirst();

                if (cQuery != null && cQuery.getCount() > 0) {
                    do {
                        cartRecord = new StashRecord();

                        cartRecord.setRecord(cQuery);

                        listStash.add(cartRecord);

                    } while (cQuery.moveToNext());
                }
                cQuery.close();
            } catch (Exception eLocal) {
                //exceptions are expected here
            }
        }
        return listStash;
    }


    //stores shared preference values in the config table

    public void setConfigs() {
        // Writes the current preference values into the config table: an UPDATE without a WHERE
        // clause when any row exists, so every row gets the same values, or an INSERT of the first
        // row otherwise. Booleans become "1" or "0", missing longs and ints 0, missing strings "".
        Context sContext;
        SharedPreferences sp;
        String sqlUpdate = "";
        String sqlQuery;
        Cursor cQuery;

        //pull current preferences
        sContext = mContext;
        sp = PreferenceManager.getDefaultSharedPreferences(sContext);

        //check for an existing config row
        cQuery = stashDB.rawQuery("SELECT * FROM " + CONFIG_TABLE, null);
        cQuery.moveToFirst();

        // Any existing row means update; the first call on an empty table inserts the row that
        // later calls update.
        if (cQuery.getCount() > 0) {
            //existing entry = update
            sqlUpdate = "UPDATE " + CONFIG_TABLE + " SET " +
                    "`" + CONFIG_DATE_INSTALL + "`=?, ";
            sqlUpdate += "`" + CONFIG_PICK_PHOTO + "`=?, ";
            sqlUpdate += "`" + CONFIG_ROTATE_PHOTO + "`=?, ";
            sqlUpdate += "`" + CONFIG_HOLD_EDIT + "`=?, ";
            sqlUpdate += "`" + CONFIG_DATE_BACKUP + "`=?, ";
            sqlUpdate += "`" + CONFIG_BACKUP_DESTINATION + "`=?, ";
            sqlUpdate += "`" + CONFIG_DATE_RESTORE + "`=?, ";
            sqlUpdate += "`" + CONFIG_BACKUP_URI + "`=?, ";
            sqlUpdate += "`" + CONFIG_UNIT_WEIGHT + "`=?";

            sqlQuery = sqlUpdate;

        } else {
            //not exist = insert
            String sqlInsert = "INSERT INTO " + CONFIG_TABLE + " (";
            sqlInsert += "`" + CONFIG_DATE_INSTALL + "`, ";
            sqlInsert += "`" + CONFIG_PICK_PHOTO + "`, ";
            sqlInsert += "`" + CONFIG_ROTATE_PHOTO + "`, ";
            sqlInsert += "`" + CONFIG_HOLD_EDIT + "`, ";

            sqlInsert += "`" + CONFIG_DATE_BACKUP + "`, ";
            sqlInsert += "`" + CONFIG_BACKUP_DESTINATION + "`, ";
            sqlInsert += "`" + CONFIG_DATE_RESTORE + "`, ";
            sqlInsert += "`" + CONFIG_BACKUP_URI + "`, ";
            sqlInsert += "`" + CONFIG_UNIT_WEIGHT + "`";
            sqlInsert += ") VALUES (";
            sqlInsert += "?, ?, ?, ?, ?, ?, ?, ?, ?";
            sqlInsert += ")";

            sqlQuery = sqlInsert;

        }
        // Argument order must match the column order of both statements: install date, pick photo,
        // rotate, hold edit, backup date, destination, restore date, backup URI, unit weight. With
        // only the rotate preference set to 90 the arguments are "0", "0", "90", "0", "0", "",
        // "0", "", "".
        String[] sqlArgsInsert = {
                Long.toString(sp.getLong(SP_DATE_INSTALL, 0)),
                (sp.getBoolean(SP_KEY_CODE, false) ? "1" : "0"),
                Integer.toString(sp.getInt(SP_KEY_ROTATE, 0)),
                (sp.getBoolean(CASCADED_CLOSE_KEY, false) ? "1" : "0"),

                Long.toString(sp.getLong(SP_DATE_BACKUP, 0)),
                sp.getString(SP_BACKUP_DESTINATION, ""),
                Long.toString(sp.getLong(SP_DATE_RESTORE, 0)),
                sp.getString(SP_BACKUP_URI, ""),
                sp.getString(SP_KEY_UNIT, "")


        }; //pull current SP values

        stashDB.execSQL(sqlQuery, sqlArgsInsert);


        cQuery.close();

    }

    //reads the config table into shared preferences
    public void getConfigs() {
        // Copies the first config row back into shared preferences with one apply; with no row
        // nothing changes. Columns are looked up by name and written only when their index is
        // above 0, which skips absent columns (-1) and the id at index 0.
        Context sContext;
        SharedPreferences sp;
        SharedPreferences.Editor spEdit;
        Cursor cQuery;

        //pull current preferences
        sContext = mContext;


        sp = PreferenceManager.getDefaultSharedPreferences(sContext);


        cQuery = stashDB.rawQuery("SELECT * FROM " + CONFIG_TABLE, null);
        cQuery.moveToFirst();

        if (cQuery != null && cQuery.getCount() > 0) {
            spEdit = sp.edit(); //use Preference Manager
            //only put value if column found after the id column

            Integer idColumn;
            // Long values go back under the same keys setConfigs read them from, so a round trip
            // keeps install, backup and restore stamps.
            idColumn = cQuery.getColumnIndex(CONFIG_DATE_INSTALL);
            if (idColumn > 0) {
                spEdit.putLong(SP_DATE_INSTALL, cQuery.getLong(idColumn));
            }
            idColumn = cQuery.getColumnIndex(CONFIG_DATE_BACKUP);
            if (idColumn > 0) {
                spEdit.putLong(SP_DATE_BACKUP, cQuery.getLong(idColumn));
            }
            idColumn = cQuery.getColumnIndex(CONFIG_DATE_RESTORE);
            if (idColumn > 0) {
                spEdit.putLong(SP_DATE_RESTORE, cQuery.getLong(idColumn));
            }

            idColumn = cQuery.getColumnIndex(CONFIG_PICK_PHOTO);
            if (idColumn > 0) {
                // setConfigs stored "1" or "0"; any non-zero integer reads as true.
                spEdit.putBoolean(SP_KEY_CODE, cQuery.getInt(idColumn) != 0);
            }
            idColumn = cQuery.getColumnIndex(CONFIG_ROTATE_PHOTO);
            if (idColumn > 0) {
                spEdit.putInt(SP_KEY_ROTATE, cQuery.getInt(idColumn));
            }
            idColumn = cQuery.getColumnIndex(CONFIG_HOLD_EDIT);
            if (idColumn > 0) {
                spEdit.putBoolean(CASCADED_CLOSE_KEY, cQuery.getInt(idColumn) != 0);
            }
            idColumn = cQuery.getColumnIndex(CONFIG_BACKUP_DESTINATION);
            if (idColumn > 0) {
                // getString returns null for a NULL column, and putString with null removes the
                // key from the preferences.
                spEdit.putString(SP_BACKUP_DESTINATION, cQuery.getString(idColumn));
            }
            idColumn = cQuery.getColumnIndex(CONFIG_BACKUP_URI);
            if (idColumn > 0) {
                spEdit.putString(SP_BACKUP_URI, cQuery.getString(idColumn));
            }
            idColumn = cQuery.getColumnIndex(CONFIG_UNIT_WEIGHT);
            if (idColumn > 0) {
                spEdit.putString(SP_KEY_UNIT, cQuery.getString(idColumn));
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so later reads in this process see the new values immediately.
            spEdit.apply();
        }

        cQuery.close();
    }


    //Query database for backup menu messages
    //    Boolean operates as flag for simple / verbose
    //    Returns a map of available display strings
    public Map<String, String> getBackupCartoucheMessages(Boolean blnbasic) {
        //pull current preferences
        Context sContext = mContext;

        // Builds display strings keyed by the BACK_ constants. A stash table with any row, removed
        // ones included, takes the simple or verbose path chosen by blnbasic; an empty table gets
        // the no-stash text under both count keys and, when an install date is stored, the install
        // date under the simple and backup date keys.
        final Map<String, String> mapCarto = new HashMap<>();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);

        Cursor cQuery;
        Integer logCount;
        Integer iCount = 0;
        Long dateSince = 0L;
        Long dateBackup = 0L;
        Long dateRestore = 0L;

        Boolean showDeleted = false; //does not count deleted

        cQuery = stashDB.rawQuery("SELECT * FROM " + STASH_TABLE, null);
        cQuery.moveToFirst();

        // The table's total row count, removed rows included, picks between the populated branch
        // and the empty-stash branch.
        if (cQuery != null && cQuery.getCount() > 0) {
            //all return variations pull install date
            dateSince = sp.getLong(SP_DATE_INSTALL, 0);
            dateBackup = sp.getLong(SP_DATE_BACKUP, 0);
            dateRestore = sp.getLong(SP_DATE_RESTORE, 0);


            //simple version, one field with qty and Restore or Backup as label
            if (blnbasic) {


                //check for empty stash
                if (getStashCount(null, null, null) > 0) {
                    // The reference date is the last backup when set, else the last restore, else
                    // the install date; with both backup and restore at 0 the install date stays
                    // the reference.
                    if (dateBackup > 0) {
                        dateSince = dateBackup;
                    } else if (dateRestore > 0) {
                        dateSince = dateRestore;
                    }
                    // Removed records are left out of the count, since showDeleted is false.
                    logCount = getCountSinceDate(dateSince, showDeleted);
                    if (logCount > 0) {

                        // The resource holds a format with a count placeholder; the singular text
                        // is used for exactly 1 and the plural text otherwise.
                        mapCarto.put(BACK_COUNT_SIMPLE, String.format(logCount == 1 ? sContext.getString(R.string.backup_cartouche_backup_status_singular_split) : sContext.getString(R.string.backup_cartouche_backup_status_plural_split), logCount));
                    } else {
                        mapCarto.put(BACK_COUNT_SIMPLE, sContext.getString(R.string.backup_cartouche_backup_uptodate));
                    }
                } else {
                    // With no active records, the text reports how many removed records remain, or
                    // the no-stash message when there are none.
                    logCount = getRemoved().size();
                    if (logCount > 0) {
                        mapCarto.put(BACK_COUNT_SIMPLE, String.format(logCount == 1 ? sContext.getString(R.string.backup_cartouche_clutter_count_singular) : sContext.getString(R.string.backup_cartouche_clutter_count_plural), logCount));
                    } else {
                        mapCarto.put(BACK_COUNT_SIMPLE, sContext.getString(R.string.backup_cartouche_backup_status_no_stash));
                    }
                }
            } else {
                //verbose version, only add dates that exist

                SimpleDateFormat sdfInstall = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
                // Each date line is added only when its stored value is non-zero, formatted as
                // "yyyy-MM-dd h:mm a" in the US locale.
                if (dateSince != 0) {
                    mapCarto.put(BACK_DATE_INSTALL, String.format(sContext.getString(R.string.backup_cartouche_install_date), sdfInstall.format(new Date(dateSince))));
                }
                if (dateBackup != 0) {
                    mapCarto.put(BACK_DATE_BACKUP, String.format(sContext.getString(R.string.backup_cartouche_backup_date), sdfInstall.format(new Date(dateBackup))));
                }
                if (dateRestore != 0) {
                    mapCarto.put(BACK_DATE_RESTORE, String.format(sContext.getString(R.string.backup_cartouche_restore_date), sdfInstall.format(new Date(dateRestore))));
                }

                if (dateBackup > 0) {
                    dateSince = dateBackup;
                } else if (dateRestore > 0) {
                    dateSince = dateRestore;
                }

                // The count is computed in every verbose case but stored under BACK_COUNT_DETAIL
                // only when a backup or restore date exists.
                logCount = getCountSinceDate(dateSince, showDeleted);
                if (dateBackup > 0 || dateRestore > 0) {
                    //changes since last backup or restore
            mapCarto.put(BACK_COUNT_DETAIL, (logCount == 0 ? (dateBackup > 0 || dateRestore > 0 ? sContext.getString(R.string.backup_cartouche_backup_status_zero) : sContext.getString(R.string.backup_cartouche_install_status_zero)) : String.format(logCount == 1 ? (dateBackup > 0 || dateRestore > 0 ? sContext.getString(R.string.backup_cartouche_backup_status_singular) : sContext.getString(R.string.backup_cartouche_install_status_singular)) :

                            (dateBackup > 0 || dateRestore > 0 ? sContext.getString(R.string.backup_cartouche_backup_status_plural) : sContext.getString(R.string.backup_cartouche_install_status_plural)), logCount)));
                }


                //entries since install when never backed up or restored
                iCount = getStashCount(null, null, null);
                // Without any backup or restore, the total of active records is shown instead,
                // using the since-install texts.
                if (dateBackup <= 0 && dateRestore <= 0 && iCount > 0) {

                    mapCarto.put(BACK_COUNT_INSTALL, String.format(iCount == 1 ? sContext.getString(R.string.backup_cartouche_install_status_singular) : sContext.getString(R.string.backup_cartouche_install_status_plural), iCount));
                }

                logCount = getRemoved().size();
                if (logCount > 0) {
                    mapCarto.put(BACK_COUNT_CLUTTER, String.format(logCount == 1 ? sContext.getString(R.string.backup_cartouche_clutter_count_singular) : sContext.getString(R.string.backup_cartouche_clutter_count_plural), logCount));
                }
            }
        } else {
            //empty stash
            mapCarto.put(BACK_COUNT_SIMPLE, sContext.getString(R.string.backup_cartouche_backup_status_no_stash));
            // The detail key reuses the simple text, so either view finds a message.
            mapCarto.put(BACK_COUNT_DETAIL, mapCarto.get(BACK_COUNT_SIMPLE));
            dateSince = sp.getLong(SP_DATE_INSTALL, 0);
            if (dateSince != 0) {
                SimpleDateFormat sdfInstall = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
                mapCarto.put(BACK_DATE_SIMPLE, String.format(sContext.getString(R.string.backup_cartouche_install_date), sdfInstall.format(new Date(dateSince))));
                mapCarto.put(BACK_DATE_BACKUP, mapCarto.get(BACK_DATE_SIMPLE));
            }
        }
        //close cursor
        cQuery.close();
        return mapCarto;
    }


    //class for making colour record
    public class StashColourCount {

        /**
         * One colour's tally: the name, the id of the first record counted, the count, and a
         * comma-separated list of the counted ids.
         */
        private String strColour;
        private Integer idFirst;
        private Integer intCount;
        private String strIdList;

        public StashColourCount(String newColour, Integer newID, Integer newCount) {
            strColour = newColour;
            idFirst = newID;
            intCount = newCount;
            // The id list starts with the first id padded to two digits: id 5 gives "05" and id
            // 123 gives "123"; later ids are appended unpadded, as in "05,12,3".
            strIdList = String.format("%02d", newID);
        }

        //getters
        public String getStrColour() {
            return strColour;
        }

        public Integer getIdFirst() {
            return idFirst;
        }

        //setters
        public void setIntCount(Integer newCount) {
            intCount = newCount;
        }

        public Integer getIntCount() {
            return intCount;
        }

        //setters
        public void setStrIdList(String newIdList) {
            strIdList = newIdList;
        }

        public String getStrIdList() {
            return strIdList;
        }
    }

    /**
     * Counts active records by the colour names found in their colour range, newest update first,
     * returning one tally per name in the order each name was first seen. A record counts under at
     * most one name from the colour set and at most one metal; on a failure the tallies gathered
     * so far are returned.
     */
    public ArrayList<StashColourCount> getColourWheel() {
        //defined colour names, then neutrals
        String sColourSet[] = {
                STASH_VALUE_COLOUR_ORANGE_YELLOW,
                STASH_VALUE_COLOUR_RED_ORANGE,
                STASH_VALUE_COLOUR_VIOLET_RED,
                STASH_VALUE_COLOUR_BLUE_VIOLET,
                STASH_VALUE_COLOUR_BLUE_GREEN,
                STASH_VALUE_COLOUR_GREEN_YELLOW,
                STASH_VALUE_COLOUR_OFF_WHITE,

                STASH_VALUE_COLOUR_YELLOW,
                STASH_VALUE_COLOUR_ORANGE,
                STASH_VALUE_COLOUR_RED,
                STASH_VALUE_COLOUR_VIOLET,
                STASH_VALUE_COLOUR_BLUE,
                STASH_VALUE_COLOUR_GREEN,
                STASH_VALUE_COLOUR_BLACK,
                STASH_VALUE_COLOUR_GREY,
                STASH_VALUE_COLOUR_WHITE,
                STASH_VALUE_COLOUR_BROWN,
                STASH_VALUE_COLOUR_VARIEGATED_WARM,
                STASH_VALUE_COLOUR_VARIEGATED_COOL,
                STASH_VALUE_COLOUR_VARIEGATED_WARM_FIX,
                STASH_VALUE_COLOUR_VARIEGATED_COOL_FIX

        };
        String sMetalSet[] = {
                STASH_VALUE_METAL_BRONZE,
                STASH_VALUE_METAL_GOLD,
                STASH_VALUE_METAL_COPPER,
                STASH_VALUE_METAL_SILVER,
                STASH_VALUE_METAL_MIXED
        };
        StashColourCount colourRecord;
        ArrayList<StashColourCount> listColour = new ArrayList<>();
        Cursor cQuery;
        String sqlQuery;

        try {
            //selects the ID and the values from card list
            sqlQuery = "SELECT " + STASH_ID + ", " + STASH_COLOUR_RANGE +
                    " FROM " + STASH_TABLE +
                    " WHERE " + STASH_REMOVED + "=0" +

                    " ORDER BY " + STASH_DATE_UPDATED + " DESC;";
            cQuery = stashDB.rawQuery(sqlQuery, null);
            cQuery.moveToFirst();


            if (cQuery.getCount() > 0) {
                //names already counted
                ArrayList<String> listColourSet = new ArrayList<String>();
                // listColourSet holds the names in the same order as listColour, so an index found
                // in one addresses the matching tally in the other.
                Integer idRecord = cQuery.getColumnIndex(STASH_ID);
                Integer rColumn = cQuery.getColumnIndex(STASH_COLOUR_RANGE);
                String sColour;
                if (idRecord >= 0 && rColumn >= 0) {
                    //count each row
                    do {

                        //first matching colour
                        for (String sColourName : sColourSet) {
                            sColour = cQuery.getString(rColumn);
                            // Case-sensitive substring test in array order, and the first hit
                            // wins. Worked example: "Natural/Off-White" matches the off-white
                            // entry before "White" is tried, and "Pale Green" matches "Green".
                            if (sColour != null && sColour.contains(sColourName)) {


                                if (listColourSet.contains(sColourName)) {
                                    //if exists count +1
                                    Integer idxColour = listColourSet.indexOf(sColourName);

                                    // Worked example: records 7 then 12 both matching "Red" give
                                    // count 2 and id list "07,12", with 7 as the first id because
                                    // rows come newest first.
                                    Integer intNewCount = listColour.get(idxColour).getIntCount() + 1;
                                    String sIdList = listColour.get(idxColour).getStrIdList() + "," +
                                            cQuery.getString(idRecord);
                                    listColour.get(idxColour).setIntCount(intNewCount);
                                    listColour.get(idxColour).setStrIdList(sIdList);

                                } else {
                                    //not exists store first id + name + new count
                                    colourRecord = new StashColourCount(
                                            sColourName,
                                            cQuery.getInt(idRecord),
                                            1
                                    );

                                    listColour.add(colourRecord);
                                    listColourSet.add(sColourName);
                                }

                                break;
                            }
                        }


                        //first matching metallic colour
                        for (String sColourName : sMetalSet) {
                            // Metals are checked independently of the colour loop, so "Gold Red"
                            // counts once under Red and once under Gold.
                            sColour = cQuery.getString(rColumn);
                            if (sColour != null && sColour.contains(sColourName)) {


                                if (listColourSet.contains(sColourName)) {
                                    //if exists count +1
                                    Integer idxColour = listColourSet.indexOf(sColourName);

                                    Integer intNewCount = listColour.get(idxColour).getIntCount() + 1;
                                    String sIdList = listColour.get(idxColour).getStrIdList() + "," +
                                            cQuery.getString(idRecord);
                                    listColour.get(idxColour).setIntCount(intNewCount);
                                    listColour.get(idxColour).setStrIdList(sIdList);

                                } else {
                                    //not exists store first id + name + new count
                                    colourRecord = new StashColourCount(
                                            sColourName,
                                            cQuery.getInt(idRecord),
                                            1
                                    );

                                    listColour.add(colourRecord);
                                    listColourSet.add(sColourName);
                                }

                                break;
                            }
                        }
                    } while (cQuery.moveToNext());

                }
            }

            cQuery.close();
        } catch (Exception eLocal) {
            //exceptions are expected here
        }

        return listColour;
    }


    /**
     * Soft-removes by setting the flag to 1: null or empty sIDs marks every active record removed,
     * a single integer ID marks that record; anything else, including a comma-separated list,
     * returns false. Returns true once the UPDATE has run and false on any error; numLimit is
     * defaulted but not read.
     */
    public Boolean removeRecord(String sIDs, String sFilters[][], Integer numLimit) {
        //null or empty IDs removes all
        try {

            //parameter defaults
            if (numLimit == null) {
                numLimit = 1;
            }

            String sqlQuery;

            if (sIDs == null || sIDs.isEmpty()) {

                sqlQuery = "UPDATE " + STASH_TABLE + " SET " + STASH_REMOVED + " = 1 " +
                        "WHERE " + STASH_REMOVED + "=0 ";
            } else if (Pattern.matches("-?[0-9]+", sIDs)) {

                sqlQuery = "UPDATE " + STASH_TABLE + " SET " + STASH_REMOVED + " = 1 " +
                        "WHERE " + STASH_ID + " IN(";
                // The ID matched "-?[0-9]+" above, so the IN list holds exactly one integer.
                sqlQuery += sIDs + ") ";
            } else {
                return false;
            }

            stashDB.execSQL(sqlQuery);

            return true;
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Sets the flag back to 0 for the listed IDs; null, empty or non-matching lists return false
     * without a change. True means the UPDATE ran, even when none of the listed IDs exists.
     */
    public Boolean restoreRecords(String sIDs) {
        try {

            //parameter defaults
            if (sIDs == null || sIDs.isEmpty() || !Pattern.matches(ID_LIST_PATTERN, sIDs)) {
                return false;
            } else {

                String sqlQuery = "UPDATE " + STASH_TABLE + " SET " + STASH_REMOVED + " = 0 " +
                        "WHERE " + STASH_ID + " IN(";
                sqlQuery += sIDs + ") ";

                stashDB.execSQL(sqlQuery); //execute restore

                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Deletes the listed rows outright, whatever their removed flag; their photo files stay on
     * disk until the orphan sweep of the next setup finds no row naming them. Takes the same input
     * and returns the same values as restoreRecords.
     */
    public Boolean flushRecords(String sIDs) {
        try {

            //parameter defaults
            if (sIDs == null || sIDs.isEmpty() || !Pattern.matches(ID_LIST_PATTERN, sIDs)) {
                return false;
            } else {

                String sqlQuery = "DELETE FROM " + STASH_TABLE +
                        " WHERE " + STASH_ID + " IN(";
                sqlQuery += sIDs + ") ";

                stashDB.execSQL(sqlQuery); //execute removal

                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }

}

/*
 * Shows and saves the settings screen: photo source, photo size and compression, and the weight
 * unit. It also links to the backup and stash management screens and shows card counts and backup
 * state. onCreate only looks up the views and wires the two navigation buttons. onStart reads
 * shared preferences into the controls, attaches the listeners and fills the backup and count text
 * from StashDatabase. onStop writes the controls back under the same keys, so the controls are the
 * only state between load and save, and a change is kept only once the activity stops.
 */
package studio.evlafen.appmystash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import studio.evlafen.appmystash.util.StashDatabase;

public class ActivitySettings extends AppCompatActivity {

    /**
     * Preference keys read by other screens; the strings are what is stored on disk, so renaming
     * one leaves values already saved under the old name unread.
     */
    public static final String CLICK_IMAGE_KEY
            = "pick_click_image";
    public static final String CLICK_IMAGE_SIZE_SWITCH_KEY
            = "click_image_size";
    public static final String CLICK_IMAGE_SIZE_KEY
            = "scaled_image_size";
    public static final String CLICK_IMAGE_RESOLUTION_SWITCH_KEY
            = "click_image_resolution";
    public static final String CLICK_IMAGE_RESOLUTION_KEY
            = "scaled_image_resolution";
    public static final String UNITS_SP_KEY
            = "button_stash_unit_skein_weight";
    public static final String BACKUP_DATE_KEY
            = "date_last_backed_up";
    public static final String RESTORE_DATE_KEY
            = "date_last_restored";
    public static final String FIRST_RUN_DATE_KEY
            = "date_first_ran";
    public static final String BACKUP_LOCATION_KEY
            = "back_up_destination";

    /**
     * Gates the stack trace and log output in the catch of onStart; while false, a failed read is
     * not reported at all.
     */
    private static final Boolean DEBUG = false;
    private static final String TAG = "ActivitySettings";
    /**
     * Keys looked up in the map that getBackupCartoucheMessages returns, not in shared
     * preferences.
     */
    private static final String SIMPLE_BACKUP_COUNT = "simple_backup_count";
    private static final String SIMPLE_BACKUP_DATE = "simple_backup_date";

    /**
     * Set in onCreate and read in onStart and onStop, which the lifecycle always runs after
     * onCreate.
     */
    private Switch swtCamera;
    private Switch swtSizeLarge;
    private SeekBar sbrSize;
    private Switch swtResolutionHigh;
    private SeekBar sbrResolution;
    private Switch swtUnits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Setup UI controls
        // Click image switches

        swtCamera = findViewById(R.id.switch_photo_settings);
        swtSizeLarge = findViewById(R.id.switch_photo_size);
        sbrSize = findViewById(R.id.seekbar_photo_size);
        swtResolutionHigh = findViewById(R.id.switch_photo_resolution);
        sbrResolution = findViewById(R.id.seekbar_photo_resolution);
        swtUnits = findViewById(R.id.switch_unit_settings);

        // Setup buttons
        ViewGroup vgButtonBackup = findViewById(R.id.button_backup);
        // Each navigation button only opens its screen; this activity stays on the back stack, and
        // its onStop saves the settings as it is covered.
        vgButtonBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivityBackupSettings.class);
                startActivity(intent);
            }
        });

        ViewGroup vgButtonClutter = findViewById(R.id.button_de_clutter);
        vgButtonClutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivityStashManagement.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Preload saved settings from shared preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (sp != null) {
            // A missing key defaults to true, so the camera option is on the first time the screen
            // opens.
            Boolean bCamera = sp.getBoolean(CLICK_IMAGE_KEY, true);
            if (bCamera != null) {
                swtCamera.setChecked(bCamera);
            }
            Boolean
                    bSizeLarge = true,
                    bResolutionHigh = true;

            // Integer resources give the defaults, which stand when a key is missing; these are
            // progress values for the bars, not indexes into the allowed-value arrays.
            Integer
                    iImageSize = getResources().getInteger(R.integer.image_typical_short_edge),
                    iImageResolution = getResources().getInteger(R.integer.image_typical_compression);
            // getInt throws if the key holds another type; the catch keeps the defaults, and a
            // failure on the size key also skips the resolution read, so both fall back.
            try {
                if (sp.contains(CLICK_IMAGE_SIZE_KEY)) {
                    iImageSize = sp.getInt(CLICK_IMAGE_SIZE_KEY, iImageSize);
                }

                if (sp.contains(CLICK_IMAGE_RESOLUTION_KEY)) {
                    iImageResolution = sp.getInt(CLICK_IMAGE_RESOLUTION_KEY, iImageResolution);
                }
            } catch (Exception e) {
                if (DEBUG) { e.printStackTrace(); }
                if (DEBUG) { Log.e(TAG, e.getLocalizedMessage()); }
            }

            if (iImageSize != null) {
                sbrSize.setProgress(iImageSize);
            }

            if (iImageResolution != null) {
                sbrResolution.setProgress(iImageResolution);
            }

            // Add measurement units switch
            String sUnitsSharedPreference = sp.getString(UNITS_SP_KEY, null);
            if (sUnitsSharedPreference != null && !sUnitsSharedPreference.isEmpty()) {
                swtUnits.setChecked(sUnitsSharedPreference.contentEquals(getString(R.string.text_stash_meas_g)));
            }

        }

        // Set help text listeners
        TextView tvCameraFile = findViewById(R.id.text_photo_settings_file);
        // Tapping a label beside a switch sets the switch to that side rather than toggling it.
        // These listeners are attached again on every onStart, each replacing the one before.
        tvCameraFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swtCamera.setChecked(false);
            }
        });
        TextView tvCameraCamera = findViewById(R.id.text_photo_settings_camera);
        tvCameraCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swtCamera.setChecked(true);
            }
        });
        TextView tvUnitsOff = findViewById(R.id.text_unit_settings_off);
        tvUnitsOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swtUnits.setChecked(false);
            }
        });
        TextView tvUnitsOn = findViewById(R.id.text_unit_settings_on);
        tvUnitsOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swtUnits.setChecked(true);
            }
        });

        // Set the image size seekbar listeners
        sbrSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Allowed sizes, expected in ascending order; the snapping below finds the first entry
            // not below the progress and relies on that order.
            int[] intsSizes = ActivitySettings.this.getResources().getIntArray(R.array.image_short_edge);
            // Last reported progress; read again from the bar on release, so a release without a
            // reported change (a tap on the thumb) snaps from where the bar stands.
            int intNewProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                intNewProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // With allowed values 100, 200 and 400, a release at 170 stops the scan with i = 1.
            // 170 is 70 from 100 and 30 from 200, so it snaps to 200. A release at 150 is a tie
            // and also goes to 200, because only a strictly closer lower value wins. A release at
            // 50 gives i = 0 and goes to 100, and anything above 400 is left where it is.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snap to the nearest allowed size
                intNewProgress = seekBar.getProgress();
                int i = 0;
                while (i < intsSizes.length) {
                    if (intNewProgress <= intsSizes[i]) {
                        break;
                    }
                    i++;
                }
                // Leave the progress as is when it is past the last allowed size
                if (i >= intsSizes.length) {
                    return;
                }
                // With i == 0 there is no lower neighbour, so the first allowed value is taken.
                if (i == 0) {
                    seekBar.setProgress(intsSizes[i]);
                } else if (Math.abs(intNewProgress - intsSizes[i - 1]) < Math.abs(intNewProgress - intsSizes[i])) {
                    seekBar.setProgress(intsSizes[i - 1]);
                } else {
                    seekBar.setProgress(intsSizes[i]);
                }
            }
        });

        // Set the image resolution seekbar listeners
        sbrResolution.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Snaps the same way as the size bar, against the compression array, which must also
            // be ascending.
            int[] intsResolutions = ActivitySettings.this.getResources().getIntArray(R.array.image_compression);
            int intNewProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                intNewProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // Ties again go to the higher of the two neighbouring allowed values.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snap to the nearest allowed resolution
                intNewProgress = seekBar.getProgress();
                int i = 0;
                while (i < intsResolutions.length) {
                    if (intNewProgress <= intsResolutions[i]) {
                        break;
                    }
                    i++;
                }
                // Leave the progress as is when it is past the last allowed resolution
                if (i >= intsResolutions.length) {
                    return;
                }
                if (i == 0) {
                    seekBar.setProgress(intsResolutions[i]);
                } else if (Math.abs(intNewProgress - intsResolutions[i - 1]) < Math.abs(intNewProgress - intsResolutions[i])) {
                    seekBar.setProgress(intsResolutions[i - 1]);
                } else {
                    seekBar.setProgress(intsResolutions[i]);
                }
            }
        });

        // Populate the Backup Message
        TextView textBackupLocation = findViewById(R.id.text_backup_location);
        // The database is opened only for this one query and closed before the returned map is
        // read.
        if (sp != null) {
            Long lLastBackupDate = 0L, lLastRestoreDate = 0L, lFirstRunDate = 0L;
            StashDatabase stashDatabase = new StashDatabase();
            stashDatabase.stashDBopen(ActivitySettings.this);
            Map<String, String> mapCartouches = stashDatabase.getBackupCartoucheMessages(true);
            stashDatabase.stashDBclose();

            // Count and date are joined by a newline only when both are present; with neither, the
            // text from the layout is kept.
            String sBackup = "";
            if (mapCartouches.containsKey(ActivitySettings.SIMPLE_BACKUP_COUNT)) {
                sBackup = mapCartouches.get(SIMPLE_BACKUP_COUNT);
            }
            if (mapCartouches.containsKey(ActivitySettings.SIMPLE_BACKUP_DATE)) {
                sBackup += (sBackup.isEmpty() ? "" : "\n");
                sBackup += mapCartouches.get(SIMPLE_BACKUP_DATE);
            }

            if (!sBackup.isEmpty()) {
                textBackupLocation.setText(sBackup);
            }
        }

        TextView tvLimitedUse = findViewById(R.id.settings_limited_use);

        // Start Info Block
        TextView textPurgeCardCounts = findViewById(R.id.text_purge_card_counts);

        // A second StashDatabase instance is opened for the three counts and closed before the
        // text is built.
        StashDatabase stashHelper = new StashDatabase();
        stashHelper.stashDBopen(this);
        Integer intStashSaved =
                stashHelper.getStashCount(null, null, null);
        // Available is 25 minus the count returned when 25 is the third argument; a returned 10,
        // for example, shows 15 available.
        Integer intStashAvailable =
                25 - stashHelper.getStashCount(null, null, 25);
        Integer intStasheRemoved =
                stashHelper.getRemoved().size();
        stashHelper.stashDBclose();

        // Each plural suffix is empty only for exactly one, so 0 reads "0 cards" and 1 reads "1
        // card".
        String plural = (intStashSaved != 1) ? "s" : "";
        String pluralA = (intStashAvailable != 1) ? "s" : "";
        String pluralR = (intStasheRemoved != 1) ? "s" : "";
        // A stored time of 0, which is also the default for a missing key, reads as Never. Any
        // other millisecond time is shown on a 12-hour clock with AM/PM in a US locale. The
        // leading space separates the value from the colon in the format.
        String last_backup_date = sp.getLong(BACKUP_DATE_KEY, 0) == 0 ? " Never" : " " + new SimpleDateFormat(
                "yyyy-MM-dd h:mm a", Locale.US).format(new Date(sp.getLong(BACKUP_DATE_KEY, 0)));

        textPurgeCardCounts.setText(String.format("%1$d card" + plural + " saved\n" +
                        "%2$d card" + pluralA + " available\n" +
                        "%3$d stash card" + pluralR + " in clutter bin\n" +
                        "last backed up: %4$s",
                intStashSaved, intStashAvailable, intStasheRemoved, last_backup_date));
        // End Info Block
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Save settings to shared preferences
        SharedPreferences.Editor spEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        spEditor.putBoolean(CLICK_IMAGE_KEY, swtCamera.isChecked());
        spEditor.putInt(CLICK_IMAGE_SIZE_KEY, sbrSize.getProgress());
        spEditor.putInt(CLICK_IMAGE_RESOLUTION_KEY, sbrResolution.getProgress());
        // Units are stored as the display string of the chosen unit rather than a boolean, and
        // onStart compares that string against the grams string.
        spEditor.putString(UNITS_SP_KEY, getString(swtUnits.isChecked() ? R.string.text_stash_meas_g : R.string.text_stash_meas_oz));
        spEditor.apply();
    }
}

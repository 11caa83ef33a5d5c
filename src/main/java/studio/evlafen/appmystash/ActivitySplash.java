/*
 * Runs the startup screen. After a short delay it records the first-run time and may show a trial
 * notice. It then asks for storage permission, prepares the stash database and opens either the
 * main drawer or the EULA document before closing itself. Control passes from onCreate to
 * verifyTimeStamp, verifyPermissions and displaySplashScreen, each step started by a posted delay,
 * a dialog button or the permission callback. The dialog field holds the latest dialog so a
 * showing one is not stacked, and the handler field holds the delays so onDestroy can drop them.
 */
package studio.evlafen.appmystash;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import studio.evlafen.appmystash.util.StashDatabase;

@SuppressWarnings("ALL")
public class ActivitySplash extends AppCompatActivity {

    /* ---------------
     * Data Members
     * ---------------*/

    // MEMBERS
    private Context mContext;
    /**
     * Static, assigned in onCreate and read by verifyTimeStamp to choose between the plain start
     * path and the trial path.
     */
    private static String versionName;
    /**
     * Trial cut-off compared with the current time; GregorianCalendar months count from zero, so
     * the month argument is one less than the calendar month.
     */
    private Calendar cLastRun = new GregorianCalendar(2018, 1, 28, 23, 59, 59);
    /**
     * Delay in milliseconds before verifyTimeStamp runs, reused after the positive button of the
     * trial notice.
     */
    private static final int SPLASH_TIME_OUT = 250;

    // TRACE
    private static final String TAG = ActivitySplash.class.getSimpleName();
    private static final Boolean DEBUG = false;

    // Shared Preferences Keys
    public static final String CLICK_IMAGE_KEY
            = "pick_click_image";
    public static final String ROTATE_IMAGE_KEY
            = "rotate_image";
    public static final String CASCADED_CLOSE_KEY
            = "cascaded_close";
    public static final String FIRST_RUN_DIALOG_KEY
            = "dialog_first_run";
    public static final String FIRST_RAN_DIALOG_KEY
            = "dialog_first_ran";
    public static final String FIRST_RUN_DATE_KEY
            = "date_first_ran";
    /**
     * Not final: it is filled from a string resource inside the delayed task of
     * displaySplashScreen just before being read, and stays unset until that task runs.
     */
    public static String EULA_ACCEPTANCE_KEY;

    /* ---------------
     * Storage Permission
     * ---------------*/

    // SPECIFIC PROMPT FOR PERMISSION
    public static final Integer STORAGE_PERMISSION_REQUEST_KEY = 1;

    // LIST OF NEEDED PERMISSION
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /* ---------------
     * Dialogs
     * ---------------*/

    Dialog dialog;

    /**
     * Runs the splash delays; what it still holds is dropped when the activity is destroyed.
     */
    private final Handler handler = new Handler();

    /// HELPER METHODS
    ///-------------------------------

    // STORAGE PERMISSION
    private void verifyPermissions() {
        if (DEBUG) { Log.d(ActivitySplash.TAG, "verifyPermissions: Checking Permissions"); }

        // Permission for Splash
        int writePermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The first-run wording is used when preferences are unavailable or the key was never
        // written, since both give true.
        Boolean bFirstRun = null == sp || sp.getBoolean(ActivitySplash.FIRST_RUN_DIALOG_KEY, true);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // If a dialog is already showing, nothing new is shown and the flow does not go on
            // from here. Cancelling skips the request and goes straight to the splash, while the
            // positive button waits for onRequestPermissionsResult to go on.
            if (null == dialog || !dialog.isShowing()) { dialog = new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.dialog_splash_permissions_title))
                    .setMessage(getString(bFirstRun ? R.string.dialog_splash_permissions_message_first_run : R.string.dialog_splash_permissions_message))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.dialog_splash_permissions_positive), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast holds because mContext is set to this activity in onCreate.
                            ActivityCompat.requestPermissions(
                                    (Activity) ActivitySplash.this.mContext,
                                    ActivitySplash.STORAGE_PERMISSIONS,
                                    ActivitySplash.STORAGE_PERMISSION_REQUEST_KEY);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            displaySplashScreen();
                        }
                    })
                    .create();
            dialog.show(); }
        } else {
            displaySplashScreen();
        }
    }

    private void displaySplashScreen() {
        // stashSetup prepares the database, and its return value is the wait in milliseconds
        // before leaving the splash.
        int msSplashWaitTime = (new StashDatabase()).stashSetup(mContext);

        SharedPreferences.Editor spEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        // Both flags are reset on every launch, before the next screen opens.
        spEditor.putBoolean(ActivitySplash.CASCADED_CLOSE_KEY, false);
        spEditor.putBoolean(ActivitySplash.FIRST_RAN_DIALOG_KEY, false);
        spEditor.apply();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //This method will be executed once the timer is over
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                // EULA not yet accepted, or no preferences at all, leads to the documentation
                // screen with the EULA document instead of the drawer.
                if (sp != null) {
                    ActivitySplash.EULA_ACCEPTANCE_KEY = getString(R.string.eula_acceptance_key);
                    if (sp.getBoolean(ActivitySplash.EULA_ACCEPTANCE_KEY, false)) {
                        Intent i = new Intent(mContext, ActivityDrawer.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(mContext, ActivityDocumentation.class)
                                .putExtra("document", "EULA");
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(mContext, ActivityDocumentation.class)
                            .putExtra("document", "EULA");
                    startActivity(i);
                }

                // Close this activity
                finish();
            }
        }, msSplashWaitTime);
    }

    /**
     * Stores the current time as the first-run time when none is stored, then either goes straight
     * on to the permission check or shows the trial notice. The name assigned in onCreate does not
     * start with 1.0.6, so the first branch is taken. The else branch, which a null versionName
     * also reaches, compares now with cLastRun.
     */
    private void verifyTimeStamp() {
        if (null != versionName
        && !versionName.startsWith("1.0.6")) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            Long lFirstRunDate = sp.getLong(ActivitySplash.FIRST_RUN_DATE_KEY, 0L);

            Date currentDate = new Date();
            Date expirationDate = cLastRun.getTime();

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

            // 0 is the default for a missing key, so the time is written only on the first run and
            // never overwritten.
            if (lFirstRunDate == 0L) {
                sp.edit().putLong(ActivitySplash.FIRST_RUN_DATE_KEY, currentDate.getTime()).apply();
            }

            verifyPermissions();
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (null != sp) {
                Long lFirstRunDate = sp.getLong(ActivitySplash.FIRST_RUN_DATE_KEY, 0L);

                Date currentDate = new Date();
                Date expirationDate = cLastRun.getTime();

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

                if (lFirstRunDate == 0L) {
                    sp.edit().putLong(ActivitySplash.FIRST_RUN_DATE_KEY, currentDate.getTime()).apply();
                }

                // A dialog already showing or a passed expiration date ends the trial
                if (null != dialog && dialog.isShowing() || !currentDate.before(expirationDate)) {
                    String warningMessage = getString(R.string.dialog_application_timeout_message);
                    // All three conversions use the same date: abbreviated month name, day of
                    // month and four-digit year, formatted in a Canadian locale.
                    warningMessage =
                            String.format(
                                    Locale.CANADA,
                                    "Thank you for using this trial copy of App My Stash." +
                                    "\n\nIt expired on %1$tb %1$te, %1$tY." +
                                    "\n\nWould you like to continue using App My Stash." +
                                    "\n\n",
                                    expirationDate);
                    // Every way out of the expired notice finishes the activity, so the permission
                    // check and the next screen are not reached.
                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.dialog_application_timeout_title))
                            .setMessage(warningMessage)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.dialog_application_timeout_positive), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.dialog_application_timeout_negative), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .create();
                    dialog.show();
                } else {
                    String warningMessage = getString(R.string.dialog_application_timeout_message);
                    warningMessage =
                            String.format(
                                    Locale.CANADA,
                                    "Thank you for using this trial copy of App My Stash." +
                                    "\n\nIt expires at the end of %1$tb %1$te, %1$tY." +
                                    "\n\n",
                                    expirationDate);
                    // Only the positive button goes on, after another SPLASH_TIME_OUT delay;
                    // cancelling finishes the activity.
                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.dialog_application_timeout_title))
                            .setMessage(warningMessage)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.dialog_application_timeout_positive), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Posted on a new Handler rather than the handler field, so
                                    // removeCallbacksAndMessages in onDestroy does not cancel it.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //This method will be executed once the timer is over
                                            verifyPermissions();
                                        }
                                    }, SPLASH_TIME_OUT);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .create();
                    dialog.show();
                }
            } else {
                sp.edit().putLong(ActivitySplash.FIRST_RUN_DATE_KEY, (new Date()).getTime()).apply();
            }
        }

    }

    /// PUBLIC OVERRIDE METHODS
    ///-------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed here; its text picks both the layout below and the branch taken in
        // verifyTimeStamp.
        versionName = "2.0.2 (100.014)";

        // Updated text layout
        if (versionName.contains("100.")) {
            // The assigned name contains "100.", so the demo layout is the one used.
            setContentView(R.layout.activity_splash_demo);
        } else {
            setContentView(R.layout.activity_splash_title);

        }

        // Set up for permissions after launch
        mContext = this;

        // This will be applied after 250 msection time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after SPLASH_TIME_OUT, by which time onCreate has set
                // mContext; onDestroy removes it if the activity ends first.
                verifyTimeStamp();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Left or turned before a delay ran: no dialog or next screen for this instance.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Goes on whether or not the permission was granted: grantResults are not checked, so a
        // denial still reaches the splash and the next screen.
        if (requestCode == STORAGE_PERMISSION_REQUEST_KEY) {
            displaySplashScreen();
        }
    }
}

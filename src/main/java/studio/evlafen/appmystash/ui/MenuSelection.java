/*
 * Turns a selected settings-menu or navigation item into an action, chosen by its item id. Most
 * items start an activity through an explicit Intent built from the passed Context. The help item
 * adds a section extra picked by the calling activity's class, and the exit item stores a
 * cascaded-close flag before finishing the caller. The add item opens the record editor only below
 * a record limit, and shows a limit dialog otherwise. The Context comes in on each call, and the
 * only state kept between calls is the version string and the dialog field.
 */
package studio.evlafen.appmystash.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import studio.evlafen.appmystash.ActivityBackupSettings;
import studio.evlafen.appmystash.ActivityBrowseNav;
import studio.evlafen.appmystash.ActivityClassifieds;
import studio.evlafen.appmystash.ActivityDocumentation;
import studio.evlafen.appmystash.ActivityDrawer;
import studio.evlafen.appmystash.ActivityGallery;
import studio.evlafen.appmystash.ActivitySearchDrawer;
import studio.evlafen.appmystash.ActivitySettings;
import studio.evlafen.appmystash.ActivityStashManagement;
import studio.evlafen.appmystash.R;
import studio.evlafen.appmystash.StashCardActivity;
import studio.evlafen.appmystash.util.StashDatabase;

/**
 * This Class process the right selection and action that is highlighted by the user
 */

public class MenuSelection {
    
    /**
     * Public preference key names. Within this class only the cascaded-close key is written, by
     * the exit item.
     */
    static public final String CLICK_IMAGE_KEY = "pick_click_image";
    static public final String ROTATE_IMAGE_KEY = "rotate_image";
    static public final String CASCADED_CLOSE_KEY = "cascaded_close";
    
    /**
     * The add item looks for the "(102." marker in this string and skips the record limit when it
     * is present. The current value lacks the marker, so the limit applies.
     */
    String versionName = "2.0.2 (100.014)";
    
    /**
     * The last limit dialog built. It is null until first needed and lets a repeated tap see that
     * a dialog is already on screen.
     */
    Dialog dialog;
    
    // ==================================================================
    // This method defines what action should be taken,
    // is determined by the id of the selected menu item
    // ==================================================================

    public boolean doSettingSelection(final Context Ctx, final MenuItem item) {
        // Returns true only for the three settings ids that start an activity here. Any other id
        // returns false, so the caller can pass the item on.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
                final Intent mainIntent = new Intent(Ctx, ActivitySettings.class);
                Ctx.startActivity(mainIntent);

                return true;
        } else if (id == R.id.action_records_management) {
                final Intent mngIntent = new Intent(Ctx, ActivityStashManagement.class);
                Ctx.startActivity(mngIntent);

                return true;
        } else if (id == R.id.action_backup_management) {
                final Intent bkpIntent = new Intent(Ctx, ActivityBackupSettings.class);
                Ctx.startActivity(bkpIntent);

                return true;
        }

        return false;
    }   // End of Public boolean doSettingSelection(final Context Ctx, final MenuItem item)

    // ==================================================================
    // This method defines what action should be taken,
    // is determined by the id of the selected menu item
    // ==================================================================

    public void doMenuSelection(final Context Ctx, final MenuItem item) {
        // No return value, and an id matching none of the branches does nothing.
        int id = item.getItemId();

        if (id == R.id.nav_dashboard) {

            final Intent navIntent = new Intent(Ctx, ActivityDrawer.class);
            Ctx.startActivity(navIntent);

        } else if (id == R.id.nav_search) {

            final Intent navIntent = new Intent(Ctx, ActivitySearchDrawer.class);
            Ctx.startActivity(navIntent);

        } else if (id == R.id.nav_browse) {

            final Intent navIntent = new Intent(Ctx, ActivityBrowseNav.class);
            Ctx.startActivity(navIntent);

        } else if (id == R.id.nav_add) {
            
            // Record cap for the add item. With 25 stored records the check 25 < 25 is false, so
            // the limit dialog appears instead of the editor. With 24 records the editor opens.
            Integer intMaxRecords = 25;

            // The database is opened before the branch and closed after it on every path through
            // this item. The count call passes null for all three arguments.
            final StashDatabase myStashDB = new StashDatabase();
            myStashDB.stashDBopen(Ctx);
            
            if (versionName != null && versionName.contains("(102.")) {
                final Intent mainIntent = new Intent(Ctx, StashCardActivity.class);
                Ctx.startActivity(mainIntent);
            } else if (myStashDB.getStashCount(null, (String[][]) null, null) < intMaxRecords)  {
                final Intent mainIntent = new Intent(Ctx, StashCardActivity.class);
                Ctx.startActivity(mainIntent);
            } else {
    
                // A new dialog is built only when none exists or the previous one is no longer
                // showing. Repeated taps therefore never stack dialogs.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new AlertDialog.Builder(Ctx)
                            .setTitle(Ctx.getString(R.string.dialog_active_records_exceeded_title))
                            .setMessage(Ctx.getString(R.string.dialog_active_records_exceeded_message))
                            .setCancelable(true)
                            .setPositiveButton(Ctx.getString(R.string.dialog_active_records_exceeded_positive), new DialogInterface.OnClickListener() {
                                // Empty handler. Closing is left to AlertDialog, which dismisses
                                // itself after any button click.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
        
                            .setNeutralButton(Ctx.getString(R.string.dialog_inactive_records_exceeded_neutral), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Tries the store app's URI scheme first. If no activity can
                                    // handle it, the ActivityNotFoundException branch opens the
                                    // same listing as a web search instead.
                                    try {
                                        Ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=studio.evlafen.appmystashyarn")));
                                    } catch (ActivityNotFoundException anfe) {
                                        Ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/search?q=studio.evlafen.appmystashyarn")));
                                    }
                                }
                            })
                            .create();
    
                    dialog.show();
                }
            }
    
            // Runs right after show() returns, before the user responds. The dialog's listeners
            // only start activities and never use the database.
            myStashDB.stashDBclose();
    
    
    } else if (id == R.id.nav_help) {

            final Intent docIntent = new Intent(Ctx, ActivityDocumentation.class).putExtra("document", "Help");
            // Matches the simple class name of the passed Context. A Context matching none of
            // these classes leaves the intent with only the document extra.
            if (Ctx.getClass().getSimpleName().equals(ActivityDrawer.class.getSimpleName())) {
                docIntent.putExtra("section", Ctx.getString(R.string.documentation_help_chapter2_section1_title));
            } else if (Ctx.getClass().getSimpleName().equals(ActivityGallery.class.getSimpleName())) {
                docIntent.putExtra("section", Ctx.getString(R.string.documentation_help_chapter1_title));
            } else if (Ctx.getClass().getSimpleName().equals(ActivitySearchDrawer.class.getSimpleName())) {
                docIntent.putExtra("section", Ctx.getString(R.string.documentation_help_chapter1_figure2));
            } else if (Ctx.getClass().getSimpleName().equals(ActivityBrowseNav.class.getSimpleName())) {
                // The browse screen reuses the same section string as the search screen.
                docIntent.putExtra("section", Ctx.getString(R.string.documentation_help_chapter1_figure2));
            } else if (Ctx.getClass().getSimpleName().equals(ActivityStashManagement.class.getSimpleName())) {
                docIntent.putExtra("section", Ctx.getString(R.string.documentation_help_chapter2_section5_title));
            } else if (Ctx.getClass().getSimpleName().equals(StashCardActivity.class.getSimpleName())) {
                docIntent.putExtra("section", Ctx.getString(R.string.documentation_help_chapter2_section2_title));
            }
            Ctx.startActivity(docIntent);

        } else if (id == R.id.nav_contact) {

            final Intent docIntent = new Intent(Ctx, ActivityDocumentation.class).putExtra("document", "Contact");
            Ctx.startActivity(docIntent);

        } else if (id == R.id.nav_about) {

            final Intent docIntent = new Intent(Ctx, ActivityDocumentation.class).putExtra("document", "About");
            Ctx.startActivity(docIntent);

        } else if (id == R.id.nav_exit) {

            // The flag is queued with apply() before finish(). The cast requires Ctx to be an
            // Activity, otherwise a ClassCastException is thrown.
            final SharedPreferences.Editor ed;
            ed = PreferenceManager.getDefaultSharedPreferences(Ctx).edit();
            ed.putBoolean(CASCADED_CLOSE_KEY, true);
            ed.apply();

            ((Activity) Ctx).finish();

        } else if (id == R.id.nav_jcy_creative) {

            // Opens the link in whichever app handles ACTION_VIEW for it. Unlike the store link,
            // this path has no fallback.
            final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example/"));
            Ctx.startActivity(webIntent);

        } else if (id == R.id.nav_jcy_support) {

            // Starts the classifieds activity with no extras.
            final Intent supportIntent = new Intent(Ctx, ActivityClassifieds.class);
            Ctx.startActivity(supportIntent);

        }

    }   // end of doMenuSelection(MenuItem item)

}

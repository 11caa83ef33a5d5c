/*
 * Lists the records returned by StashDatabase.getRemoved in a ListView and acts on the ones the
 * user selects. Each action button builds a confirmation dialog from the adapter's comma-separated
 * selection. On confirm it passes that string to restoreRecords or flushRecords, then rebuilds the
 * list through reloadRecords. Every database use opens the connection, makes its calls and closes
 * it again. The static fields let the static viewStashCard reach this screen's buttons, its
 * select-all box and its context from outside the instance.
 */
package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import studio.evlafen.appmystash.util.StashDatabase;

public class ActivityStashManagement extends AppCompatActivity {
    private StashDatabase stashDatabase;
    private static Button btnReturn;
    private static Button btnDeClutter;
    private static CheckBox chkSelectAll;
    private static Context mContext;
    /**
     * Holds the last dialog built by either button; both click handlers skip their work while it
     * is showing, so repeated taps open only one dialog.
     */
    Dialog dialog;
    /**
     * True until the first reloadRecords call ends; it stops an empty list from closing the screen
     * on the initial load.
     */
    private Boolean blnFirstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stash_management);

        btnReturn = findViewById(R.id.button_return);
        btnDeClutter = findViewById(R.id.button_de_clutter);
        chkSelectAll = findViewById(R.id.check_select_all);

        // mContext is static so the static viewStashCard can open the database. It holds the
        // activity from the latest onCreate until that one is destroyed.
        mContext = this;
        stashDatabase = new StashDatabase();
        // Must run after the three views are found, because it calls setEnabled on both buttons.
        // It also installs the adapter that every later click handler casts and reads.
        reloadRecords();

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // eliminate bouncing taps
                if (dialog == null || ! dialog.isShowing()) {
                    ListView listView = (ListView) findViewById(R.id.search_results);
                    StashListAdapter adapter = (StashListAdapter) listView.getAdapter();
                    // The selection is a comma-separated ID string such as "3,7,12", which splits
                    // into 3 entries and gives the message "3" plus the plural text. A null or
                    // empty string counts as 0 and also takes the plural text.
                    String strSelection = adapter.getStashSelection();
                    String[] selDBIDs;
                    Integer selCount;

                    if (strSelection != null && ! strSelection.isEmpty()) {
                        selDBIDs = strSelection.split(",");
                    } else {
                        selDBIDs = null;
                    }
                    selCount = (selDBIDs != null ? selDBIDs.length : 0);

                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.dialog_return_to_stash_title))
                            .setMessage(selCount.toString() + (selCount == 1 ? getString(R.string.dialog_return_to_stash_message_singular) : getString(R.string.dialog_return_to_stash_message_plural)))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.dialog_return_to_stash_positive),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // strSelection is captured when the dialog is built,
                                            // so the records acted on are those selected at that
                                            // moment. The connection is closed before
                                            // reloadRecords, which opens its own.
                                            stashDatabase.stashDBopen(mContext);
                                            if (! stashDatabase.restoreRecords(strSelection)) {
                                                Toast.makeText(mContext, getString(R.string.dialog_return_to_stash_toast_positive_failed), Toast.LENGTH_LONG).show();
                                            }
                                            stashDatabase.stashDBclose();
                                            // Builds a new adapter, so the old selection is gone.
                                            // If no records are left, the screen finishes.
                                            reloadRecords();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.dialog_return_to_stash_negative),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Declining changes no data; it only shows a toast.
                                            Toast.makeText(mContext, getString(R.string.dialog_return_to_stash_toast_negative), Toast.LENGTH_LONG).show();
                                        }
                                    }).create();
                    dialog.show();
                }
            }
        });

        // Same flow as the return button, except that confirming calls flushRecords and uses the
        // de-clutter strings.
        btnDeClutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // eliminate bouncing taps
                if (dialog == null || ! dialog.isShowing()) {
                    ListView listView = (ListView) findViewById(R.id.search_results);
                    StashListAdapter adapter = (StashListAdapter) listView.getAdapter();
                    String strSelection = adapter.getStashSelection();
                    String[] selDBIDs;
                    Integer selCount;

                    if (strSelection != null && ! strSelection.isEmpty()) {
                        selDBIDs = strSelection.split(",");
                    } else {
                        selDBIDs = null;
                    }
                    selCount = (selDBIDs != null ? selDBIDs.length : 0);

                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.dialog_declutter_from_stash_title))
                            .setMessage(selCount.toString() + (selCount == 1 ? getString(R.string.dialog_declutter_from_stash_message_singular) : getString(R.string.dialog_declutter_from_stash_message_plural)))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.dialog_declutter_from_stash_positive),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            stashDatabase.stashDBopen(mContext);
                                            if (! stashDatabase.flushRecords(strSelection)) {
                                                Toast.makeText(mContext, getString(R.string.dialog_declutter_from_stash_toast_positive_failed), Toast.LENGTH_LONG).show();
                                            }
                                            stashDatabase.stashDBclose();
                                            reloadRecords();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.dialog_declutter_from_stash_negative),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Toast.makeText(mContext, getString(R.string.dialog_declutter_from_stash_toast_negative), Toast.LENGTH_LONG).show();
                                        }
                                    }).create();
                    dialog.show();
                }
            }
        });

        chkSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state.
                if (((CheckBox)v).isChecked()) {
                    selectAllCheckboxes();
                } else {
                    clearAllCheckboxes();
                }
            }
        });

        // Starts with nothing selected: the adapter's selection is cleared, the select-all box is
        // unticked and both buttons are disabled.
        clearAllCheckboxes();
    }

    @Override
    protected void onDestroy() {
        // The static fields let go of this screen and its views, unless a newer one holds them.
        if (mContext == this) {
            mContext = null;
            btnReturn = btnDeClutter = null;
            chkSelectAll = null;
        }
        super.onDestroy();
    }

    /**
     * Reads only intHits. It needs an instance of this screen between onCreate and onDestroy,
     * because it uses the static views and mContext. When intHits is positive it enables both
     * buttons, shows the select-all box and opens a separate database connection to count the
     * records.
     */
    public static void viewStashCard(Integer intStashID, ViewGroup linLayoutGroup, Integer intHits, String strCallingActivity) {
        if (intHits > 0) {
            btnReturn.setEnabled(true);
            btnDeClutter.setEnabled(true);
            chkSelectAll.setVisibility(View.VISIBLE);

            boolean blnIsChecked = true;
            Integer selCount;

            StashDatabase stashDatabase = new StashDatabase();

            stashDatabase.stashDBopen(mContext);
            ArrayList<StashDatabase.StashRecord> lstStashed = stashDatabase.getRemoved();
            selCount = lstStashed.size();
            stashDatabase.stashDBclose();

            // intValue is compared because == on two Integer objects compares references. For
            // example, 4 hits out of 4 records ticks select-all, while 3 out of 4 leaves it
            // unticked.
            blnIsChecked = (intHits.intValue() == selCount.intValue());
            chkSelectAll.setChecked(blnIsChecked);

        } else {
            // With no hits both buttons are disabled and select-all is unticked; its visibility is
            // left as it was.
            btnReturn.setEnabled(false);
            btnDeClutter.setEnabled(false);
            chkSelectAll.setChecked(false);
        }
    }

    /**
     * Hands every record from getRemoved to the adapter as the selection, then redraws the row
     * check boxes. Both buttons are enabled only if at least one record exists. The database stays
     * open until the end of the method.
     */
    private void selectAllCheckboxes() {
        stashDatabase.stashDBopen(mContext);
        ArrayList<StashDatabase.StashRecord> lstStashed = stashDatabase.getRemoved();

        ListView listView = (ListView) findViewById(R.id.search_results);
        StashListAdapter adapter = (StashListAdapter) listView.getAdapter();
        adapter.setStashSelection(lstStashed);

        setCheckBoxes();

        btnReturn.setEnabled((lstStashed.size() > 0));
        btnDeClutter.setEnabled((lstStashed.size() > 0));
        stashDatabase.stashDBclose();
    }

    /**
     * Passing null to setStashSelection clears the adapter's selection. Both buttons are disabled
     * because nothing is selected.
     */
    private void clearAllCheckboxes() {
        chkSelectAll.setChecked(false);

        ListView listView = (ListView) findViewById(R.id.search_results);
        StashListAdapter adapter = (StashListAdapter) listView.getAdapter();
        adapter.setStashSelection(null);

        setCheckBoxes();

        btnReturn.setEnabled(false);
        btnDeClutter.setEnabled(false);
    }

    /**
     * Turns on check-box display in the current adapter and asks it to apply its state to the rows
     * now in the ListView.
     */
    public void setCheckBoxes() {
        ListView listView = (ListView) findViewById(R.id.search_results);
        StashListAdapter adapter = (StashListAdapter) listView.getAdapter();
        adapter.setBlnShowChecked(true);
        adapter.setCheckboxes(listView);
    }

    /**
     * Closes the screen when the list becomes empty after a restore or flush, but not on the first
     * load. The buttons are disabled because the new adapter starts with no selection.
     */
    private void reloadRecords() {

        stashDatabase.stashDBopen(this);
        ArrayList<StashDatabase.StashRecord> dbHitList = stashDatabase.getRemoved();
        // A new adapter replaces the old one on each reload, dropping any selection the previous
        // adapter held.
        StashListAdapter myAdapter = new StashListAdapter(this, R.layout.fragment_stash_minicard, dbHitList);
        // The rows show their check boxes after every reload, not only after the first.
        myAdapter.setBlnShowChecked(true);
        ListView myListView = findViewById(R.id.search_results);
        myListView.setAdapter(myAdapter);
        stashDatabase.stashDBclose();

        btnReturn.setEnabled(false);
        btnDeClutter.setEnabled(false);

        // nothing left to manage: leave, except on the initial load
        if (dbHitList.size() == 0) {
            if (! blnFirstRun) finish();
        }

        blnFirstRun = false;
    }
}

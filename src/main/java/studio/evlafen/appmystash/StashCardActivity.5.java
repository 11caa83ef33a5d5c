package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import studio.evlafen.appmystash.ui.DisplayAd;
import studio.evlafen.appmystash.util.StashDatabase;

public class StashCardActivity
    extends AppCompatActivity
    implements GestureDetector.OnGestureListener,
               GestureDetector.OnDoubleTapListener {
    private static final Boolean DEBUG = false;
    /**
     * Both delays are in milliseconds.
     */
    private static Integer INITIALIZATION_DELAY = 50;
    private static Integer STARTUP_DELAY = 1000;

    private Context mContext = this;
    private Bundle bundleInstanceState;
    public static final String TAG = StashCardActivity.class.getSimpleName();

    private Map<Integer, String> mapStash, mapStashCheckValue;
    private Integer[] arrFields, arrInput, arrStashText, arrRatingStars, arrStashMultiline;
    private Button btnClose, btnEdit;
    private Boolean blnEditMode, mDirtyData = false;
    private ImageView imgCatalog;
    private String strCatalogFile;

    Dialog dialog;
    DisplayAd displayBannerAd;
    private TextView txtColourRange, txtFibreType, txtStashID, txtProfileID;

    private View vwInput;

    private void finalInitialization() {
        StashDatabase dbHelper = new StashDatabase();

        AutoCompleteTextView autoInput1 = findViewById(R.id.input_product_name);
        AutoCompleteTextView autoInput2 = findViewById(R.id.input_manufacturer);
        AutoCompleteTextView autoInput3 = findViewById(R.id.input_stored_location);

        dbHelper.stashDBopen(mContext);
        List<String> listApplications = dbHelper.getProductNames(null);
        List<String> listManufacturers = dbHelper.getManufacturers(null);
        List<String> listLocations = dbHelper.getStoredLocations(null);
        ArrayAdapter<String> adapterApplications = new ArrayAdapter<>(StashCardActivity.this, android.R.layout.simple_list_item_1, listApplications);
        if (autoInput1 != null)
            autoInput1.setAdapter(adapterApplications);
        ArrayAdapter<String> adapterManufacturers = new ArrayAdapter<>(StashCardActivity.this, android.R.layout.simple_list_item_1, listManufacturers);
        if (autoInput2 != null)
            autoInput2.setAdapter(adapterManufacturers);
        ArrayAdapter<String> adapterLocations = new ArrayAdapter<>(StashCardActivity.this, android.R.layout.simple_list_item_1, listLocations);
        if (autoInput3 != null)
            autoInput3.setAdapter(adapterLocations);
        dbHelper.stashDBclose();

        RatingBar ratingBar = findViewById(R.id.rating_bar);
        if (ratingBar != null)
            ratingBar.setIsIndicator(true);

        // Log scroll movements in debug builds
        ViewParent viewparent = btnClose.getParent();
        // The close button may sit one level below the ScrollView, so the parent and then the
        // grandparent are checked. If neither is a ScrollView, no listener is attached.
        if (!(viewparent instanceof ScrollView))
            viewparent = viewparent.getParent();
        // setOnScrollChangeListener on a View needs API 23.
        if ((viewparent instanceof ScrollView) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            ((ScrollView) viewparent).setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    if (DEBUG) Log.d(TAG, "Scroll");
                }
            });
        }

        // Handle display mode UI switches
        for (Integer myID : arrRatingStars) {
            vwInput = (View) findViewById(myID);
            if (vwInput != null) vwInput.setVisibility(View.INVISIBLE);
        }
        // blnEditMode must already be set by an earlier stage; a null value would throw when
        // unboxed.
        if (blnEditMode) {
            // Initialize UI for editing
            changeToEditMode();
        } else {
            // Lock text and rating inputs for display mode
            for (Integer myID : arrInput) {
                // Resource 0 removes the input's background so it reads as plain text.
                vwInput = (View) findViewById(myID);
                if (vwInput != null) {
                    vwInput.setBackgroundResource(0);
                    vwInput.setClickable(false);
                }
            }
            for (Integer myID : arrFields) {
                vwInput = (View) findViewById(myID);
                if (vwInput != null) {
                    vwInput.setAlpha(0.8f);
                    vwInput.setClickable(false);
                    if (vwInput instanceof TextView)
                        ((TextView) vwInput).setInputType(InputType.TYPE_NULL);
                    else if (vwInput instanceof RatingBar)
                        ((RatingBar) vwInput).setIsIndicator(true);
                }
            }

            // MULTILINE FIELDS
            for (Integer myID : arrStashMultiline) {
                vwInput = (View) findViewById(myID);
                if ((vwInput != null) && (vwInput instanceof TextView)) {
                    ((TextView) vwInput).setInputType(InputType.TYPE_NULL);
                    ((TextView) vwInput).setSingleLine(false);
                    ((TextView) vwInput).setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    ((TextView) vwInput).setOnEditorActionListener(new EditText.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Returning false leaves the editor action to default handling.
                            return false;
                        }
                    });
                }
            }

            // CATALOG IMAGE
            imgCatalog.setClickable(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The card type defaults to this preference (true when unset) and may be overridden per
        // record below.
        Boolean blnBasicCard = myPrefs.getBoolean("stash_edit_button", true);

        // Determine whether to use a basic card
        String strPreviewID = getIntent().getStringExtra("previewID");
        String strCopyID = getIntent().getStringExtra("copyID");
        // previewID takes precedence; copyID is only looked at when previewID is missing or empty.
        // Either extra must be a decimal integer string, or parseInt throws.
        if ((strPreviewID != null) && (!strPreviewID.isEmpty())) {
            Integer intPreviewID = Integer.parseInt(strPreviewID);
            StashDatabase dbHelper = new StashDatabase();
            // open database for reading
            dbHelper.stashDBopen(mContext);
            ArrayList<StashDatabase.StashRecord> myRecords = dbHelper.stashRecords(new Integer[]{intPreviewID});
            // Only an exact single match changes the card type. No match or several matches leave
            // the preference value.
            if (myRecords.size() == 1) {
                StashDatabase.StashRecord myRecord = myRecords.get(0);
                StashDatabase.StashRecord myTempRecord = dbHelper.getTempRecord(myRecord.getIntID());
                Integer myIntID = myTempRecord.getIntID();
                // A temp record with a non-negative id and a set flag wins. Otherwise the stored
                // record's flag applies, and failing both, the preference.
                if ((myIntID != null) && (myIntID >= 0) && (myTempRecord.getBlnStashBasic() != null))
                    blnBasicCard = myTempRecord.getBlnStashBasic();
                else if (myRecord.getBlnStashBasic() != null)
                    blnBasicCard = myRecord.getBlnStashBasic();
            }
            dbHelper.stashDBclose();
        } else if ((strCopyID != null) && (!strCopyID.isEmpty())) {
            Integer intCopyID = Integer.parseInt(strCopyID);
            StashDatabase dbHelper = new StashDatabase();
            // open database for reading
            dbHelper.stashDBopen(mContext);
            ArrayList<StashDatabase.StashRecord> myRecords = dbHelper.stashRecords(new Integer[]{intCopyID});
            if (myRecords.size() == 1) {
                StashDatabase.StashRecord myRecord = myRecords.get(0);
                StashDatabase.StashRecord myTempRecord = dbHelper.getTempRecord(myRecord.getIntID());
                Integer myIntID = myTempRecord.getIntID();
                if ((myIntID != null) && (myIntID >= 0) && (myTempRecord.getBlnStashBasic() != null))
                    blnBasicCard = myTempRecord.getBlnStashBasic();
                else if (myRecord.getBlnStashBasic() != null)
                    blnBasicCard = myRecord.getBlnStashBasic();
            }
            dbHelper.stashDBclose();
        }

        displayBannerAd = new DisplayAd(mContext);
        // -1 from getIsBannerAd selects the "_ads" layouts. The layout is one of four, chosen by
        // that flag and the basic-card flag.
        if (displayBannerAd.getIsBannerAd() == -1) {
            if (blnBasicCard) setContentView(R.layout.activity_stash_card_basic_ads);
            else setContentView(R.layout.activity_stash_card_ads);
        } else if (blnBasicCard) setContentView(R.layout.activity_stash_card_basic);
        else setContentView(R.layout.activity_stash_card);

        // Run the remaining initialization in delayed stages
        final Handler myHandler = new Handler();

        if (DEBUG) Log.d(TAG, "Init 1");
        // The bundle is kept because reinitializeSavedInstance runs after onCreate has returned.
        // It is null on a fresh launch.
        bundleInstanceState = savedInstanceState;

        initializeGlobals();
        if (DEBUG) Log.d(TAG, "/end Init 1");

        // The remaining setup runs in three chained stages, each posted INITIALIZATION_DELAY ms
        // after the previous one ran, so finalInitialization starts no sooner than 150 ms after
        // onCreate.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) Log.d(TAG, "Init 2");
                reinitializePreferences();
                reinitializeSavedInstance();
                if (DEBUG) Log.d(TAG, "/end Init 2");
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DEBUG) Log.d(TAG, "Init 3");
                        if (displayBannerAd.getIsBannerAd() != -1) {
                            displayBannerAd.InitializeBanner(findViewById(R.id.stash_banner_ad));
                            displayBannerAd.displayBannerAd();
                        } else {
                            // In the -1 case the banner also receives the ad_view from the "_ads"
                            // layout.
                            displayBannerAd.InitializeBanner(findViewById(R.id.stash_banner_ad), findViewById(R.id.ad_view));
                            displayBannerAd.displayBannerAd();
                        }

                        // Initialize the Interstitial Ad
                        displayBannerAd.InitializeInterstitialAd();

                        setAllListeners();

                        if (DEBUG) Log.d(TAG, "/end Init 3");
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (DEBUG) Log.d(TAG, "Init 4");
                                // This must stay in the last stage. It reads btnClose, the id
                                // arrays and blnEditMode, so whatever assigns them has to run in
                                // an earlier stage.
                                finalInitialization();
                                // The keyboard is raised only in edit mode and only when the
                                // non-"_ads" layout is in use.
                                if (blnEditMode && (displayBannerAd.getIsBannerAd() != -1))
                                    displayTheSoftKeyboard();
                                else
                                    hideTheSoftKeyboard();
                                if (DEBUG) Log.d(TAG, "/end Init 4");
                            }
                        }, INITIALIZATION_DELAY);
                    }
                }, INITIALIZATION_DELAY);
            }
        }, INITIALIZATION_DELAY);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (blnEditMode) {
            final Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) Log.d(TAG, "onStart");
                    if (DEBUG) Log.d(TAG, "/end onStart");
                }
            }, STARTUP_DELAY);
        }

        // Handle screen coming in from parent asking to cascade close
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (myPrefs != null) {
            // A parent screen sets cascaded_close to close this screen when it returns to the
            // foreground. When the flag is absent it defaults to false.
            Boolean myBoolean = myPrefs.getBoolean("cascaded_close", false);
            if (myBoolean) {
                if (blnEditMode) {
                    // Edit mode? Put up validation dialog if there is unsaved data
                    if (readyToSave() && mDirtyData) {
                        // The check keeps a second dialog from being stacked over one already
                        // showing.
                        if ((dialog == null) || (!dialog.isShowing())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.dialog_cancel_stash_title))
                                    .setMessage(getString(R.string.dialog_cancel_stash_message))
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.dialog_cancel_stash_positive), new DialogInterface.OnClickListener() {
                                        // The positive button resets the fields. The negative
                                        // button just dismisses the dialog and keeps the edits.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            stash_reset_all_fields();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.dialog_cancel_stash_negative), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                            dialog = builder.create();
                            dialog.show();
                        }
                        // Cascade a close but stay to resolve the dirty data
                        return;
                    }

                    // Clicking an existing view item not unsaved data, just close
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * The keys read here must match those written in onSaveInstanceState. "stash_profile_id" holds
     * the stash id text, and "stash_profile_id_name" holds the profile id text.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onRestoreInstanceState");
        txtStashID.setText(savedInstanceState.getString("stash_profile_id"));
        txtProfileID.setText(savedInstanceState.getString("stash_profile_id_name"));
        txtColourRange.setText(savedInstanceState.getString("input_colour_range"));
        txtFibreType.setText(savedInstanceState.getString("input_fibre_type"));

        String btnValue = savedInstanceState.getString("stash_edit_button");
        if (btnValue == getText(R.string.text_stash_save_button)) {
            // Initialize UI for editing
            changeToEditMode();
        }
        if (DEBUG) Log.d(TAG, "/end onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The edit button's label is saved so that restore can tell edit mode from display mode by
        // comparing it with the save-button text.
        String btnValue = btnEdit.getText().toString();
        String txtProfileName = txtStashID.getText().toString();
        String txtProfileIDName = txtProfileID.getText().toString();
        String txtColourValue = txtColourRange.getText().toString();
        String txtFibreValue = txtFibreType.getText().toString();

        String weightValue = null;
        Button btnValidUntilGoogleReleases = findViewById(R.id.button_stash_unit_skein_weight);
        // Weight and rating stay null when their views are absent from the current layout.
        if (btnValidUntilGoogleReleases != null) {
            weightValue = btnValidUntilGoogleReleases.getText().toString();
        }
        String ratingValue = null;
        RatingBar myRating = (RatingBar) findViewById(R.id.rating_bar);
        if (myRating != null) {
            // A rating of three and a half stars is saved as "3.5".
            ratingValue = Float.toString(myRating.getRating());
        }

        String strImage = strCatalogFile;

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString("stash_profile_id", txtProfileName);
        outState.putString("stash_profile_id_name", txtProfileIDName);
        outState.putString("input_colour_range", txtColourValue);
        outState.putString("input_fibre_type", txtFibreValue);
        outState.putString("stash_edit_button", btnValue);
        outState.putString("button_stash_unit_skein_weight", weightValue);
        outState.putString("rating_bar", ratingValue);
        outState.putString("stash_catalog_file", strImage);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (DEBUG) Log.d(TAG, "onPostResume");

        // In display mode focus goes to the edit button so the product name field does not take
        // focus and raise the keyboard.
        if (!blnEditMode) {
            // Move focus to the edit button
            btnEdit.requestFocus();

            // Remove focus from edittext
            EditText inputProductName = (EditText) findViewById(R.id.input_product_name);
            if (inputProductName != null)
                inputProductName.clearFocus();
        }
        if (DEBUG) Log.d(TAG, "/end onPostResume");
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back only raises the discard dialog and never leaves. Otherwise the
        // interstitial is shown before the screen closes.
        if (readyToSave() && mDirtyData) {
            if ((dialog == null) || (!dialog.isShowing())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.dialog_cancel_stash_title))
                        .setMessage(getString(R.string.dialog_cancel_stash_message))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.dialog_cancel_stash_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                stash_reset_all_fields();
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_cancel_stash_negative), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                dialog = builder.create();
                dialog.show();
            }
        } else {
            // No unsaved data: show the interstitial ad and close
            displayInterstitialAd();
            super.onBackPressed();
        }
    }

    public void colour_range_click(View view) {
        String curValue = txtColourRange.getText().toString();
        Intent intentColourSelector = new Intent(mContext, ActivityColour.class).putExtra("colourRange", curValue);
        // Request code 1 identifies the colour selector's result.
        startActivityForResult(intentColourSelector, 1);
    }

    /**
     * With temporary true, the screen is written to tempCards only. With false, it is written
     * through tempCards into stashCards, and the profile name and entry time are then stamped on
     * the saved row.
     */
    public void stash_save_all_fields(View view, Boolean temporary) {
        // Order matters here: the first entry found in the colour text wins, so the combined
        // colour names sit ahead of the single colours they contain.
        String[] colours = {getString(R.string.colour_select_orange_yellow), getString(R.string.colour_select_red_orange),
                getString(R.string.colour_select_violet_red), getString(R.string.colour_select_blue_violet),
                getString(R.string.colour_select_blue_green), getString(R.string.colour_select_green_yellow),
                getString(R.string.colour_select_natural_off_white), getString(R.string.colour_select_orange),
                getString(R.string.colour_select_red), getString(R.string.colour_select_violet),
                getString(R.string.colour_select_blue), getString(R.string.colour_select_green),
                getString(R.string.colour_select_yellow), getString(R.string.colour_select_black),
                getString(R.string.colour_select_grey), getString(R.string.colour_select_white),
                getString(R.string.colour_select_brown), getString(R.string.colour_select_variegated_warm),
                getString(R.string.colour_select_variegated_cool)};
        getString(R.string.colour_select_dark);
        getString(R.string.colour_select_medium);
        getString(R.string.colour_select_light);
        String[] metals = {getString(R.string.colour_select_silver), getString(R.string.colour_select_copper),
                getString(R.string.colour_select_gold), getString(R.string.colour_select_bronze),
                getString(R.string.colour_select_other_metallic)};

        // Save the contents of the screen to the database
        SQLiteDatabase stashDB = null;
        try {
            // The database is private to this app.
            stashDB = openOrCreateDatabase("AppMyStash", MODE_PRIVATE, null);

            // Only an id that is non-empty, not the blank placeholder and not -1 counts as an
            // existing card. A non-numeric id makes Integer.valueOf throw, which lands in the
            // catch below and abandons the whole save.
            if (!(txtStashID.getText().toString().isEmpty()) &&
                !(txtStashID.getText().toString().equals(getResources().getString(R.string.text_blank))) &&
                (Integer.valueOf(txtStashID.getText().toString()) != -1)) {
                Cursor c;
                if (temporary) {
                    StashDatabase dbHelper = new StashDatabase();
                    dbHelper.stashDBopen(mContext);
                    dbHelper.tempCloneCard(txtStashID.getText().toString());
                    dbHelper.stashDBclose();
                    c = stashDB.rawQuery("SELECT * FROM tempCards WHERE id = ? AND stash_removed=0;", new String[]{txtStashID.getText().toString()});
                } else {
                    c = stashDB.rawQuery("SELECT * FROM stashCards WHERE id = ? AND stash_removed=0;", new String[]{txtStashID.getText().toString()});
                }
                c.moveToFirst();
                c.getCount();
                c.close();
            }

            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // stash_basic is stored as "-1" for a basic card and "0" for a full one. It is basic
            // when the preferences cannot be read.
            Boolean blnLimitCard = true;
            if (myPrefs != null)
                blnLimitCard = myPrefs.getBoolean("stash_edit_button", true);

            // Collect field names and values for the record
            List<String> myValues = new ArrayList<>();
            List<String> myFields = new ArrayList<>();
            // myFields and myValues are parallel lists; the entry at index i of one pairs with
            // index i of the other, so every add to one needs a matching add to the other.
            myFields.add("stash_removed");
            myValues.add("0");
            myFields.add("stash_basic");
            if (blnLimitCard)
                myValues.add("-1");
            else
                myValues.add("0");
            // Order of the instanceof tests matters. AutoCompleteTextView is an EditText, and both
            // EditText and CheckBox are TextViews, so the plain TextView branch has to stay after
            // them or it would take their views.
            for (Integer myID : arrStashText) {
                vwInput = (View) findViewById(myID);
                if ((vwInput != null) && (vwInput instanceof AutoCompleteTextView)) {
                    EditText txtInput = (EditText) vwInput;
                    if (!(txtInput.getText().toString().isEmpty())) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(txtInput.getText().toString());
                    }
                } else if ((vwInput != null) && (vwInput instanceof EditText)) {
                    EditText txtInput = (EditText) vwInput;
                    if (!(txtInput.getText().toString().isEmpty())) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(txtInput.getText().toString());
                    }
                } else if ((vwInput != null) && (vwInput instanceof CheckBox)) {
                    CheckBox chkInput = (CheckBox) vwInput;
                    if (chkInput.isChecked()) {
                        myFields.add(mapStash.get(myID));
                        // A checked box stores its mapped value; an unchecked box is left out.
                        myValues.add(mapStashCheckValue.get(myID));
                    }
                } else if ((vwInput != null) && (vwInput instanceof TextView)) {
                    TextView txtInput = (TextView) vwInput;

                    // Empty text, the blank placeholder and "-1" count as unset and are left out
                    // of the record.
                    if (!(txtInput.getText().toString().isEmpty()) && !(txtInput.getText().toString().equals(getResources().getString(R.string.text_blank))) && !(txtInput.getText().toString().equals("-1"))) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(txtInput.getText().toString());

                        // The colour range also yields at most one tincture_colour and one
                        // tincture_metal, each the first array entry contained in the text. A
                        // range naming both a colour and a metal adds both fields.
                        if (txtInput.getId() == R.id.input_colour_range) {
                            for (int i01 = 0; i01 < colours.length; i01++) {
                                if (txtInput.getText().toString().contains(colours[i01])) {
                                    myFields.add("tincture_colour");
                                    myValues.add(colours[i01]);
                                    break;
                                }
                            }
                            for (int i02 = 0; i02 < metals.length; i02++) {
                                if (txtInput.getText().toString().contains(metals[i02])) {
                                    myFields.add("tincture_metal");
                                    myValues.add(metals[i02]);
                                    break;
                                }
                            }
                        }
                    }
                } else if ((vwInput != null) && (vwInput instanceof RatingBar)) {
                    RatingBar txtInput = (RatingBar) vwInput;
                    // A rating is saved only when the bar is activated.
                    if (txtInput.isActivated()) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(Float.toString(txtInput.getRating()));
                    }
                } else if ((vwInput != null) && (vwInput instanceof ImageView)) {
                    ImageView imageView = (ImageView) vwInput;
                    // The catalog image contributes a field only when a file name has been set.
                    if ((myID == R.id.stash_catalog_image) && (strCatalogFile != null) && (!strCatalogFile.isEmpty())) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(strCatalogFile);
                    }
                }
            }

            // Id of the saved record, -1 until known
            Integer intLastID = -1;

            // Insert or update new database record
            if (temporary) {
                StashDatabase dbHelper = new StashDatabase();
                dbHelper.stashDBopen(mContext);
                dbHelper.tempSaveCard(txtStashID.getText().toString(), myFields, myValues);
                dbHelper.stashDBclose();
            } else {
                StashDatabase dbHelper = new StashDatabase();
                dbHelper.stashDBopen(mContext);
                // For a permanent save the steps must run in this order: write the temp copy,
                // clone it back into stashCards to get the record id, then delete the temp copy.
                dbHelper.tempSaveCard(txtStashID.getText().toString(), myFields, myValues);
                intLastID = dbHelper.tempCloneBack(txtStashID.getText().toString());
                // The temp copy is deleted under "-1" when the id field still shows the blank
                // placeholder.
                dbHelper.tempDeleteCard((!txtStashID.getText().toString().equals(getString(R.string.text_blank))) ? txtStashID.getText().toString() : "-1");
                dbHelper.stashDBclose();
            }

            if (!temporary) {
                // Generate profile name from data fields
                String strFieldValue;
                // The profile name is the zero-padded id, the colour code and the fibre code. For
                // example, id 7 gives "07-<colour>-<fibre>", and id 123 stays "123-...".
                strFieldValue = String.format(Locale.US, "%02d", intLastID) + "-" +
                                colour2code(txtColourRange.getText().toString()) + "-" +
                                fibre2code(txtFibreType.getText().toString());
                txtProfileID.setText(strFieldValue);
                txtStashID.setText(String.format(Locale.US, "%02d", intLastID));

                // Update profile name and entry date in last record
                Date dateObj = new Date();
                // The entry date is stored as milliseconds since the epoch, written as a decimal
                // string.
                String strDate = String.format(Locale.US, "%d", dateObj.getTime());
                stashDB.execSQL("UPDATE stashCards SET id_profile=?, stash_date_entry=? WHERE id=?", new String[]{strFieldValue, strDate, Integer.toString(intLastID)});
            }
        } catch (Exception e) {
            // Every failure in the save is swallowed and logged only when DEBUG is set, so the
            // steps after the failing one are silently skipped.
            if (DEBUG) e.printStackTrace();
            if (DEBUG) Log.e("STASHDB ERROR", "Error creating record: " + e.getMessage());
        }
        stashDB.close();
    }

}

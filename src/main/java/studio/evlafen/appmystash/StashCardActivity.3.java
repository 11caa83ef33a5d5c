package studio.evlafen.appmystash;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.util.Map;
import studio.evlafen.appmystash.util.StashImage;

/**
 * Screen for a single stash card. It shows a saved item, a pending draft or a copy, in either view
 * or edit mode. It also receives gesture and double-tap callbacks.
 */
public class StashCardActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    public static final String TAG = StashCardActivity.class.getSimpleName();
    /**
     * All logging and stack traces below depend on this flag. With it false, database and bitmap
     * errors are swallowed without a trace.
     */
    private static final Boolean DEBUG = false;

    private Context mContext = this;
    /**
     * Milliseconds the rotation waits. This lets the progress bar made visible after the post be
     * drawn before the rotation runs on the main thread.
     */
    private static Integer INITIALIZATION_DELAY = 50;
    private Boolean blnEditMode;
    private Boolean blnUseCamera;
    /**
     * Set when the card holds unsaved data, either a draft from tempCards or a copy of another
     * card.
     */
    private Boolean mDirtyData = false;

    private Bundle bundleInstanceState;
    private View vwInput;
    /**
     * Maps each view id in arrStashRecall to the column name that fills it.
     */
    private Map<Integer,String> mapStash;
    /**
     * Maps each CheckBox view id to the stored column value that means "checked".
     */
    private Map<Integer,String> mapStashCheckValue;
    /**
     * View ids to fill from a database row. Each id needs a mapStash entry, and each CheckBox id
     * also needs a mapStashCheckValue entry.
     */
    private Integer[] arrStashRecall;

    /* Initial values*/
    private ImageView imgCatalog;
    private TextView txtFibreType;
    private TextView txtColourRange;
    private TextView txtStashID;
    private TextView txtProfileID;
    private Bitmap btmCatalog;
    private String strCatalogFile;

    /**
     * Method used to initialize any saved preferences.
     */
    private void reinitializePreferences(){

        if(DEBUG) Log.d(TAG, "reinitializePreferences");

        /*Get the user's preferences.*/
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        /*Set the measurement units to the user's default*/
        if(prefs != null) {
            String str_stash_unit_skein_weight = prefs.getString("button_stash_unit_skein_weight", null);
            // The unit buttons are only switched when the stored preference equals the oz label
            // text. Any other value leaves the layout's default units unchanged.
            if (str_stash_unit_skein_weight != null && getText(R.string.text_stash_meas_oz).toString() != null) {
                if (str_stash_unit_skein_weight.equals(getText(R.string.text_stash_meas_oz).toString())) {
                    Button button;
                    button = (Button) findViewById(R.id.button_stash_unit_skein_weight);
                    if (button != null) button.setText(R.string.text_stash_meas_oz);
                    button = (Button) findViewById(R.id.button_stash_unit_skein_total_weight);
                    if (button != null) button.setText(R.string.text_stash_meas_oz);
                    button = (Button) findViewById(R.id.button_stash_unit_skein_length);
                    if (button != null) button.setText(R.string.text_stash_meas_yd);
                    button = (Button) findViewById(R.id.button_stash_unit_skein_total_length);
                    if (button != null) button.setText(R.string.text_stash_meas_yd);
                }
            }
        }

        // Precondition: blnEditMode and imgCatalog must already be set. Unboxing a null
        // blnEditMode throws here.
        if(prefs != null){

            /*Get input preferences*/
            blnUseCamera = prefs
                    .getBoolean("pick_click_image",true);

            /* Create listeners on the image view for either
            * opening a gallery or camera app to retrieve an
            * image, and for rotating it on a long click */
            if(blnEditMode) {
                // Rotation is only started when a catalog image file is known. A long click on an
                // empty image does nothing visible.
                imgCatalog.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if(strCatalogFile!=null
                                && !strCatalogFile.isEmpty()) {
                            // Rotate the image
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    rotate_image(imgCatalog);
                                }
                            }, INITIALIZATION_DELAY);
                            // Show the progress bar
                            findViewById(R.id.stash_progress_bar).setVisibility(View.VISIBLE);
                        }

                        // Returning true consumes the long click, so the click listener below does
                        // not also open the camera or gallery.
                        return true;
                    }
                });
                imgCatalog.setBackgroundResource(R.drawable.text_input_border);
                // With no stored preference this defaults to true, so tapping the image opens the
                // camera.
                if (blnUseCamera) {
                    imgCatalog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            click_image(v);
                        }
                    });
                } else {
                    imgCatalog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pick_image(v);
                        }
                    });
                }
            }
        }

        if(DEBUG) Log.d(TAG, "/end reinitializePreferences");

    }

    /**
     * Method used to update the views with values from the database using
     * a lossless method with SavedInstance.
     */
    private void reinitializeSavedInstance() {

        // A saved instance state always wins over the intent. Only without one are the copyID,
        // previewID and draft lookups used.
        if(DEBUG) Log.d(TAG, "reinitializeSavedInstance");

        if(bundleInstanceState != null) {
            // Check for saved edit mode
            String strModeButtonText = bundleInstanceState
                    .getString("stash_edit_button");
            // If button text exists
            if(strModeButtonText != null){
                // Get the values associated with Edit Mode.
                String strStashID = bundleInstanceState
                        .getString(
                                "stash_profile_id");
                String strProfileID = bundleInstanceState
                        .getString("stash_profile_id_name");
                String strColourRange = bundleInstanceState
                        .getString("input_colour_range");
                String strFibreType = bundleInstanceState
                        .getString("input_fibre_type");
                String strSkeinWeightUnit = bundleInstanceState
                        .getString("button_stash_unit_skein_weight");
                String strRatingBar = bundleInstanceState
                        .getString("rating_bar");
                String strCatalogImage = bundleInstanceState
                        .getString("stash_catalog_file");

                // Restore data to fields.
                txtStashID.setText(strStashID);
                txtProfileID.setText(strProfileID);
                txtColourRange.setText(strColourRange);
                txtFibreType.setText(strFibreType);
                // Restore the view mode if appropriate
                if(strModeButtonText.equals(getText(R.string.text_stash_save_button).toString())){
                    changeToEditMode();
                }
                // The saved unit overrides whatever reinitializePreferences set, using the same
                // oz/yd switch.
                if(strSkeinWeightUnit!=null && getText(R.string.text_stash_meas_oz).toString()!=null){
                    if(strSkeinWeightUnit.equals(getText(R.string.text_stash_meas_oz).toString())) {
                        Button button;
                        button = (Button) findViewById(R.id.button_stash_unit_skein_weight);
                        if (button != null) button.setText(R.string.text_stash_meas_oz);
                        button = (Button) findViewById(R.id.button_stash_unit_skein_total_weight);
                        if (button != null) button.setText(R.string.text_stash_meas_oz);
                        button = (Button) findViewById(R.id.button_stash_unit_skein_length);
                        if (button != null) button.setText(R.string.text_stash_meas_yd);
                        button = (Button) findViewById(R.id.button_stash_unit_skein_total_length);
                        if (button != null) button.setText(R.string.text_stash_meas_yd);
                    }
                }
                // A rating of "0" is skipped. A non-numeric value would make parseFloat throw, and
                // nothing here catches it.
                if(strRatingBar!=null && !strRatingBar.equals("0")){
                    RatingBar rtbRatingBar = (RatingBar)findViewById(R.id.rating_bar);
                    if(rtbRatingBar != null) rtbRatingBar.setRating(Float.parseFloat(strRatingBar));
                }
                if(strCatalogImage!=null
                        &&!strCatalogImage.isEmpty()){
                    Bitmap bitmap;
                    StashImage itemImage = new StashImage(strCatalogImage);
                    bitmap = itemImage.getStashCardImage(mContext);
                    // The image path is only adopted when the bitmap actually decoded with
                    // content. Otherwise strCatalogFile keeps its earlier value.
                    if(   bitmap != null
                            && bitmap.getByteCount() > 0) {
                        btmCatalog = bitmap;
                        strCatalogFile = strCatalogImage;
                        imgCatalog.setImageBitmap(btmCatalog);
                    }
                }
            }

        // Else process the intent data input
        } else {

            Cursor cursorStash;
            /* Get the list of stash item values*/
            // Check to see if there are any temporary data linked with
            // new item.
            String strCurrentValue;
            {  // Begin Check for Temporary New Data
                // With no previewID, look for the new-item draft stored in tempCards under id -1.
                strCurrentValue = getIntent()
                        .getStringExtra(
                                "previewID");

                if( strCurrentValue == null
                        || strCurrentValue.isEmpty()) {
                    SQLiteDatabase sqLiteDB = openOrCreateDatabase("AppMyStash", MODE_PRIVATE, null);
                    cursorStash = sqLiteDB.rawQuery("SELECT * FROM tempCards WHERE id = ? AND stash_removed=0",
                            new String[]{"-1"});
                    // The draft is only adopted when exactly one row matches. Adopting it makes
                    // the card dirty and editable.
                    if (cursorStash != null
                            && cursorStash.getCount() == 1) {
                        // This value feeds the tempCards branch below, unless a copyID takes
                        // priority.
                        strCurrentValue = "-1";
                        cursorStash.close();
                        mDirtyData = true;
                        blnEditMode = true;
                    }else {
                        sqLiteDB.close();
                    }
                }
            } // End Check for Temporary New Data
            // Grab main colour tag
            String str_preview_colour = getIntent().getStringExtra("previewColour");
            // Grab preview list
            String str_preview_list = getIntent().getStringExtra("previewList");
            // Get the copy value
            String strCopyValue = getIntent().getStringExtra("copyID");
            // Convert copy value to Integer
            Integer intCopyValue;
            // A copyID takes priority over previewID and the draft. It must be numeric, because it
            // is parsed before the try and a NumberFormatException is not caught here.
            if ( strCopyValue != null && !strCopyValue.isEmpty()) {
                intCopyValue = Integer.valueOf(Integer.parseInt(strCopyValue));
                try {
                    // Retrieve user editable fields from the database
                    SQLiteDatabase sqLiteDB = openOrCreateDatabase("AppMyStash", MODE_PRIVATE, null);
                    cursorStash = sqLiteDB.rawQuery("SELECT * FROM stashCards WHERE id = ? AND stash_removed=0",
                            new String[]{strCopyValue});
                    // Change to edit mode
                    mDirtyData = true;
                    blnEditMode = true;
                    if (cursorStash != null && cursorStash.getCount() > 0) {
                        cursorStash.moveToFirst();
                        // Populate fields
                        for (Integer intView : arrStashRecall) {
                            // Get the view
                            vwInput = findViewById(intView);
                            // A copy leaves out the colour range and code, edit status, image and
                            // both profile ids. The new card gets its own identity, and its colour
                            // can come from previewColour below.
                            if (intView!=R.id.input_colour_range &&
                                    intView!=R.id.input_colour_code &&
                                    intView!=R.id.stash_edit_status &&
                                    intView!=R.id.stash_catalog_image &&
                                    intView!=R.id.stash_profile_id_name &&
                                    intView!=R.id.stash_profile_id){
                                // The order of the instanceof checks matters. AutoCompleteTextView
                                // is an EditText, and both EditText and CheckBox are TextViews, so
                                // the more specific types must be tested first.
                                if (vwInput != null && vwInput instanceof AutoCompleteTextView) {
                                    AutoCompleteTextView inputARContent = (AutoCompleteTextView) vwInput;
                                    // If mapStash lacks this view id or the column is missing, the
                                    // lookup fails. The catch below then stops filling the
                                    // remaining fields.
                                    String strTempValue = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                    // Set the input text
                                    if (strTempValue != null && !strTempValue.isEmpty())
                                        inputARContent.setText(strTempValue);
                                } else if (vwInput != null && vwInput instanceof EditText) {
                                    EditText inputContent = (EditText) vwInput;
                                    String strTempValue = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                    // Set the input text
                                    if (strTempValue != null && !strTempValue.isEmpty())
                                        inputContent.setText(strTempValue);
                                } else if (vwInput != null && vwInput instanceof CheckBox) {
                                    CheckBox inputBContent = (CheckBox) vwInput;
                                    String strTempValue = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                    // Set the check value
                                    if (strTempValue != null && !strTempValue.isEmpty()) {
                                        // A CheckBox id without a mapStashCheckValue entry throws
                                        // here and ends population.
                                        if (mapStashCheckValue.get(intView).equals(strTempValue)) {
                                            inputBContent.setChecked(true);
                                        }
                                    }
                                } else if (vwInput != null && vwInput instanceof TextView) {
                                    TextView outputContent = (TextView) vwInput;
                                    String strTempValue = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                    // Set the input text
                                    if (strTempValue != null && !strTempValue.isEmpty())
                                        outputContent.setText(strTempValue);
                                } else if (vwInput != null && vwInput instanceof RatingBar) {
                                    RatingBar inputRatingContent = (RatingBar) vwInput;
                                    String strCurrentRatings = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                    if (strCurrentRatings != null && !strCurrentRatings.isEmpty()) {
                                        // The stored rating must be a whole number. A value such
                                        // as "3.5" passes parseFloat, but parseInt then throws and
                                        // ends population.
                                        inputRatingContent.setRating(Float.parseFloat(strCurrentRatings));
                                        // Set the ratings checkboxes
                                        int intTempRating = Integer.parseInt(strCurrentRatings);
                                        CheckBox chkValue;
                                        // The cases fall through on purpose, so a rating ticks its
                                        // own star box and every lower one. For example, 3 ticks
                                        // stars 3, 2 and 1. Values outside 1 to 5 tick none.
                                        switch (intTempRating) {
                                            case 5:
                                                chkValue = ((CheckBox) findViewById(R.id.check_stars_5));
                                                if (chkValue != null) chkValue.setChecked(true);
                                            case 4:
                                                chkValue = ((CheckBox) findViewById(R.id.check_stars_4));
                                                if (chkValue != null) chkValue.setChecked(true);
                                            case 3:
                                                chkValue = ((CheckBox) findViewById(R.id.check_stars_3));
                                                if (chkValue != null) chkValue.setChecked(true);
                                            case 2:
                                                chkValue = ((CheckBox) findViewById(R.id.check_stars_2));
                                                if (chkValue != null) chkValue.setChecked(true);
                                            case 1:
                                                chkValue = ((CheckBox) findViewById(R.id.check_stars_1));
                                                if (chkValue != null) chkValue.setChecked(true);
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (cursorStash != null) cursorStash.close();
                    sqLiteDB.close();
                } catch (Exception e) {
                    // Any failure leaves the fields filled up to that point. The card still opens.
                    if (DEBUG) e.printStackTrace();
                    if (DEBUG) Log.e("STASHDB", "Error Populating Card from DB");
                }
                // Set edit mode for new or copied entries
                blnEditMode = true;
                // previewColour fills the colour range that the copy left out.
                if( str_preview_colour != null
                        && !str_preview_colour.isEmpty()){
                    txtColourRange.setText(str_preview_colour);
                }
            } else if ( strCurrentValue != null
                    && !strCurrentValue.isEmpty()) {
                try{
                    // Retrieve user editable fields from the database
                    SQLiteDatabase sqLiteDB = openOrCreateDatabase("AppMyStash", MODE_PRIVATE, null);
                    // A pending draft in tempCards is preferred over the saved card. Only a draft
                    // marks the card dirty and editable. A saved card opens in the current mode.
                    cursorStash = sqLiteDB.rawQuery("SELECT * FROM tempCards WHERE id = ? AND stash_removed=0",
                            new String[]{strCurrentValue});
                    if(cursorStash != null && cursorStash.getCount()!=0) {
                        mDirtyData = true;
                        blnEditMode = true;
                    } else {
                        cursorStash = sqLiteDB.rawQuery("SELECT * FROM stashCards WHERE id = ? AND stash_removed=0",
                                new String[]{strCurrentValue});
                    }
                    if ( cursorStash != null
                            && cursorStash.getCount() > 0) {
                        cursorStash.moveToFirst();
                        // Populate fields
                        for(Integer intView : arrStashRecall) {
                            vwInput =  findViewById(intView);
                            if (vwInput != null && vwInput instanceof AutoCompleteTextView) {
                                AutoCompleteTextView inputARContent = (AutoCompleteTextView) vwInput;
                                String strTempValue = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                // Set the input text
                                if (strTempValue != null && !strTempValue.isEmpty())
                                    inputARContent.setText(strTempValue);
                            } else if (vwInput != null && vwInput instanceof EditText) {
                                EditText inputContent = (EditText) vwInput;
                                String strTempValue = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                // Set the input text
                                if (strTempValue != null && !strTempValue.isEmpty())
                                    inputContent.setText(strTempValue);
                            } else if (vwInput != null && vwInput instanceof CheckBox) {
                                CheckBox inputBContent = (CheckBox) vwInput;
                                String strTempValue = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                // Set the check value
                                if(strTempValue!=null && !strTempValue.isEmpty()){
                                    if (mapStashCheckValue.get(intView).equals(strTempValue)) {
                                        inputBContent.setChecked(true);
                                    }
                                }
                            } else if (vwInput != null && vwInput instanceof TextView) {
                                TextView outputContent = (TextView) vwInput;
                                String strTempValue = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                // Set the input text
                                if (strTempValue != null && !strTempValue.isEmpty())
                                    outputContent.setText(strTempValue);
                            } else if ( vwInput != null
                                    && vwInput instanceof RatingBar) {
                                RatingBar inputRatingContent = (RatingBar)vwInput;
                                String strCurrentRatings = cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                if (strCurrentRatings != null && !strCurrentRatings.isEmpty()) {
                                    inputRatingContent.setRating(Float.parseFloat(strCurrentRatings));
                                    // Set the ratings checkboxes
                                    int intTempRating = Integer.parseInt(strCurrentRatings);
                                    CheckBox chkValue;
                                    switch (intTempRating) {
                                        case 5: chkValue = ((CheckBox) findViewById(R.id.check_stars_5));
                                            if (chkValue != null) chkValue.setChecked(true);
                                        case 4: chkValue = ((CheckBox) findViewById(R.id.check_stars_4));
                                            if (chkValue != null) chkValue.setChecked(true);
                                        case 3: chkValue = ((CheckBox) findViewById(R.id.check_stars_3));
                                            if (chkValue != null) chkValue.setChecked(true);
                                        case 2: chkValue = ((CheckBox) findViewById(R.id.check_stars_2));
                                            if (chkValue != null) chkValue.setChecked(true);
                                        case 1: chkValue = ((CheckBox) findViewById(R.id.check_stars_1));
                                            if (chkValue != null) chkValue.setChecked(true);
                                        default:break;
                                    }
                                }
                            } else if(vwInput != null && vwInput instanceof ImageView){
                                // The stored value is either a file path or a content URI.
                                String strTempValue  =  cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                if(strTempValue != null && !strTempValue.isEmpty()) {
                                    Uri imageUri = Uri.parse(strTempValue);
                                    // Check for filepath in order to see if it still exists.
                                    File imageFile = new File(strTempValue);
                                    // When no file exists at that path, the value is treated as a
                                    // URI and read through the content resolver. strCatalogFile
                                    // then keeps the raw string rather than a file path.
                                    if ( !imageFile.exists() ){
                                        // If the file has moved/no longer exists, then use content resolver to find it.
                                        if (imageUri != null && !imageUri.getEncodedPath().isEmpty()) {
                                            try {
                                                Bitmap selectedBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                                                ((ImageView) vwInput).setImageBitmap(selectedBitmap);
                                                btmCatalog = selectedBitmap;
                                                strCatalogFile = strTempValue;
                                            } catch (Exception e) {
                                                if (DEBUG) e.printStackTrace();
                                                if (DEBUG) Log.e("BITMAP", "Error opening bitmap file:" + strTempValue);
                                            }
                                        }
                                    } else {
                                        Bitmap bitmap;
                                        try {
                                            StashImage itemImage = new StashImage(strTempValue);
                                            bitmap = itemImage.getStashCardImage(mContext);
                                            ((ImageView) vwInput).setImageBitmap(bitmap);
                                            btmCatalog = bitmap;
                                            // For an existing file, the absolute path is stored,
                                            // not the raw value.
                                            strCatalogFile = imageFile.getAbsolutePath();
                                        } catch (Exception e) {
                                            if (DEBUG) e.printStackTrace();
                                            if (DEBUG) Log.e("BITMAP", "Error opening bitmap file:" + strTempValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (cursorStash != null) cursorStash.close();
                    sqLiteDB.close();
                } catch (Exception e) {
                    if (DEBUG) e.printStackTrace();
                    if (DEBUG) Log.e("STASHDB", "Error Populating Card from DB");
                }

            } else {
                // Set edit mode for new or copied entries
                blnEditMode = true;
                if( str_preview_colour != null
                        && !str_preview_colour.isEmpty()){
                    txtColourRange.setText(str_preview_colour);
                }
            }

        }

        if(DEBUG) Log.d(TAG, "/end reinitializeSavedInstance");

    }

}

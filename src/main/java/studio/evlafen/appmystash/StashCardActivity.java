/*
 * Shows one stash card, a record of one yarn item, and lets the user view, edit, save, copy,
 * remove, print and photograph it. onCreate picks one of four layouts, runs initializeGlobals at
 * once, then runs the rest in three posted stages: preferences and saved or intent data, then ads
 * and listeners, then autocomplete lists and the view or edit look. Field values move between the
 * views and the stashCards and tempCards tables through mapStash and mapStashCheckValue. Unsaved
 * edits sit in a tempCards row until a permanent save copies them back to stashCards. Shared
 * fields such as blnEditMode, mDirtyData, the single dialog reference and the catalog photo fields
 * tie the listeners, gesture handlers and activity results together.
 */
package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import java.util.Map;

import studio.evlafen.appmystash.ui.DisplayAd;
import studio.evlafen.appmystash.ui.Layout_Pop_Up;
import android.util.Log;
import java.util.HashMap;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.print.PrintHelper;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import java.io.File;
import studio.evlafen.appmystash.util.StashImage;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import androidx.appcompat.app.AlertDialog;
import studio.evlafen.appmystash.util.StashDatabase;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import android.widget.Toast;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import android.app.Activity;
import androidx.core.content.FileProvider;
import studio.evlafen.appmystash.ui.Keyboard;
import android.widget.CompoundButton;
import java.util.Arrays;
import android.content.ActivityNotFoundException;
import android.text.InputFilter;

public class StashCardActivity
        extends AppCompatActivity
        implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

/* region SHARED PREFERENCES */
public static final String UNITS_SP_KEY = "button_stash_unit_skein_weight";
/**
 * Set only in initializeGlobals. removeStashCard, makeCopyRequest and saveAndMakeCopyRequest test
 * whether it contains "(102." to choose between their full remove or copy dialogs and a prompt
 * that points to the store page. Because it is static, every instance of this activity shares it.
 */
private static String versionName;

/**
 * Request codes passed to startActivityForResult and told apart in onActivityResult.
 * RETURN_FROM_CLICK_IMAGE expects a small bitmap in the result's "data" extra.
 * RETURN_FROM_CLICK_IMAGE_HIRES is used when takePhoto has given the camera a file to write
 * through EXTRA_OUTPUT.
 */
public static final int RETURN_FROM_COLOURS = 1;
public static final int RETURN_FROM_FIBRES = 2;
public static final int RETURN_FROM_PICK_IMAGE = 3;
public static final int RETURN_FROM_CLICK_IMAGE = 4;
public static final int RETURN_FROM_CLICK_IMAGE_HIRES = 5;
// endregion

/* region KEYS */
public static final String CLICK_IMAGE_KEY = "pick_click_image";
public static final int KITKAT_VALUE = 1002;
/**
 * Holds the same text as the preference key that rotate_image reads and writes. Under that key
 * rotate_image keeps an angle that steps through 0, 90, 180 and 270 degrees.
 */
public static final String ROTATE_IMAGE_KEY = "rotate_image";
/**
 * Holds the same text as the preference key onStart reads. When that preference is true, a card
 * closes itself as it starts, unless it is in edit mode with input and unsaved changes.
 */
public static final String CASCADED_CLOSE_KEY = "cascaded_close";
/**
 * From PROFILE_ID_KEY through PHOTO_FILE_KEY, and STAR_RATING_KEY, these hold the same texts that
 * onSaveInstanceState and reinitializeSavedInstance use as Bundle keys. Most of them are also the
 * id names of the views they save.
 */
public static final String PROFILE_ID_KEY = "stash_profile_id_name";
public static final String STASH_ID_KEY = "stash_profile_id";
public static final String FIBRE_TYPE_KEY = "input_fibre_type";
public static final String COLOUR_RANGE_KEY = "input_colour_range";
/**
 * This one text has two uses. As a boolean preference it says whether the basic layout is wanted;
 * as a Bundle key it stores the edit button's label. EDIT_STATE_KEY and UNITS_STATE_KEY are only
 * aliases of existing keys.
 */
public static final String BASIC_STATE_KEY = "stash_edit_button";
public static final String EDIT_STATE_KEY = BASIC_STATE_KEY;
public static final String UNITS_STATE_KEY = UNITS_SP_KEY;
public static final String PHOTO_ID_KEY = "stash_catalog_image";
public static final String PHOTO_FILE_KEY = "stash_catalog_file";
public static final String STAR_RATING_KEY = "rating_bar";
// endregion

/* region ADVERTISING */
// Display various ad banners to the user

private static final int BANNER_AD = -1;
private static final int INFO_BANNER = 1;
private static final int LOCAL_BANNER = 3;
/**
 * onCreate creates this before it chooses a layout, because getIsBannerAd equal to BANNER_AD (-1)
 * selects the layouts that contain an ad view. The same object later shows the banner and the
 * interstitial displayed when the card closes.
 */
DisplayAd displayBannerAd;
// endregion

/* region DEBUGGING */
public static final String TAG = StashCardActivity.class.getSimpleName();
/**
 * Gates the log calls and stack traces. With false, failures caught in this class pass without
 * output, apart from the toasts that some paths show.
 */
private static final Boolean DEBUG = false;
/**
 * The activity itself, used as the context for dialogs, preferences and StashDatabase. The
 * anonymous listeners use it because "this" inside them is the listener, not the activity.
 */
private Context mContext = this;
private static final String DEBUG_TAG = "Gestures";
/**
 * INITIALIZATION_DELAY (50 ms) spaces the staged startup in onCreate and delays a rotation after a
 * long press. STARTUP_DELAY (1000 ms) is the wait in onStart's posted task and before
 * dialogGoToAnotherCard moves to another card.
 */
private static Integer INITIALIZATION_DELAY = 50;
private static Integer STARTUP_DELAY = 1000;
private static Integer KEYBOARD_DELAY = 6500;
// endregion

/* region DIRECTORIES for FILES */
private static final String IMAGE_FOLDER = "ImageDatabase";
/**
 * The code colour2code returns for an ombre range. mapMetallic gives the same code to the
 * other-metallic label, so the two cases produce the same profile name part.
 */
private static final String COLOUR_MIX_OMBRE = "OM";
/**
 * Evaluated once, when the class loads, from the shared DCIM folder of external storage.
 */
private static final String CAMERA_FOLDER =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/AppMyStash";
// endregion

/* region PUBLIC VARIABLES */
Dialog dialog;
/**
 * Pop-up reused by click_standard_weights and displayTwist; a new one is built only when none is
 * showing. The dialog field above holds the last prompt built, and most handlers check that it is
 * not showing before they build another.
 */
Layout_Pop_Up popUp;
// endregion

/* region PRIVATE VARIABLES */
private Boolean mDirtyData = false;
/**
 * Null until initializeGlobals sets it from the intent; true while the card accepts input. Many
 * methods unbox it, so it must be set before onStart and any listener runs, and the synchronous
 * call in onCreate ensures that. mDirtyData, declared just above, marks unsaved changes:
 * changeToEditMode clears it on entering edit mode, and a save or a reset clears it again.
 */
private Boolean blnEditMode;
/**
 * Null until reinitializePreferences reads the pick_click_image preference, which defaults to
 * true. True sends a photo tap to the camera through click_image; false sends it to the picker
 * through pick_image. changeToEditMode unboxes it, so that method must not run before the
 * preference stage.
 */
private Boolean blnUseCamera;
/**
 * arrFields, arrInput, arrCleanText, arrCleanChecks, arrStashDecimal, arrStashMultiline,
 * arrStashNumber and arrStashShortString are the view id groups that changeToEditMode walks
 * through. All of them must be set before it runs, because a null array fails in the for-each
 * loops.
 */
private Integer[] arrFields;
private Integer[] arrInput;
/**
 * Every input stash_reset_all_fields clears when the card has no saved record, including the care
 * boxes and the photo. The rating bar and the unit buttons are not in the list.
 */
private Integer[] arrClear;
/**
 * Text inputs whose edits mark the card dirty in edit mode. changeToViewMode makes them
 * unfocusable from API 26 on.
 */
private Integer[] arrCleanText;
/**
 * Checkboxes that get a dirty-marking change listener in edit mode and a listener that does
 * nothing in view mode. The three care checkboxes are not among them.
 */
private Integer[] arrCleanChecks;
/**
 * The five star checkboxes and the star rating label. finalInitialization and changeToViewMode
 * hide them, and the RatingBar shows the rating instead.
 */
private Integer[] arrRatingStars;
/**
 * Inputs that readyToSave scans. A single one holding any value is enough to allow a save.
 */
private Integer[] arrStashBeforeSave;
/**
 * Skein weight, skein count, the totals, length and price. changeToEditMode gives these a decimal
 * number input type after its arrFields loop has set plain text.
 */
private Integer[] arrStashDecimal;
private Integer[] arrStashMultiline;
/**
 * Only wraps per inch, which gets whole-number input.
 */
private Integer[] arrStashNumber;
/**
 * Views that reinitializeSavedInstance fills from a database row, looking up each one's column in
 * mapStash. It also holds the two total unit buttons, which map to the same columns as the
 * per-skein buttons.
 */
private Integer[] arrStashRecall;
/**
 * Short text inputs that changeToEditMode caps in length, using the width of the field.
 */
private Integer[] arrStashShortString;
/**
 * Views that stash_save_all_fields turns into column and value pairs. Unlike arrStashRecall, it
 * leaves out the two total unit buttons, because the per-skein buttons already supply their
 * columns.
 */
private Integer[] arrStashText;
/**
 * The bitmap now shown as the catalog photo. pick_image and click_image treat a non-null value as
 * meaning a photo exists, and ask before they replace it.
 */
private Bitmap btmCatalog;
/**
 * The path stored in the stash_photo column and in the saved Bundle. Null or empty means no photo,
 * and readyToSave, the rotate long press and the save all check for that.
 */
private String strCatalogFile;
/**
 * Set by createImageFile to the file handed to the camera. It is read back when a
 * RETURN_FROM_CLICK_IMAGE_HIRES result arrives with no thumbnail.
 */
private String mCurrentPhotoPath;
/**
 * onCreate keeps the saved state here because reinitializeSavedInstance reads it later, in a
 * posted stage. Null means a fresh start driven by the intent.
 */
private Bundle bundleInstanceState;
/**
 * Fed only from onTouchEvent, so it sees touches that no view consumed. It calls back onFling,
 * onDoubleTap and the other gesture methods of this class.
 */
private GestureDetectorCompat mDetector;
/**
 * Copies, made with MotionEvent.obtain, of the last single-finger down and up events seen by
 * stash_card_motion. The next up is compared with them to tell a double tap from a swipe.
 */
private MotionEvent mevPreviousDown = null, mevPreviousUp = null;
// endregion

/* region UI Widgets */
private Button btnCancel;
/**
 * btnClose is the stash_save_button view. Its label changes between save and close with the mode,
 * and finalInitialization looks for the ScrollView at its parent and grandparent.
 */
private Button btnClose;
private Button btnEdit;
private Button btnPrint;
private Button btnRemove;
private GestureOverlayView gestureOverlayView;
private ImageView imgCatalog;
private TextView txtColourRange;
private TextView txtFibreType;
private TextView txtProfileID;
private TextView txtStashID;
/**
 * Scratch reference reused by the view loops of several methods. Its value after any call means
 * nothing.
 */
private View vwInput;
// endregion

/* region HASHMAPS */
private Map<Integer, String> mapStash;
/**
 * The value a checked box writes to its column, which must match exactly on reload. Each care box
 * has its own column and writes "true".
 */
private Map<Integer, String> mapStashCheckValue;
/**
 * mapFibres, mapColours and mapMetallic map localized display labels, read with getString, to the
 * two-letter codes that colour2code and fibre2code build the profile name from. Changing a label
 * in the resources changes the keys but not the codes.
 */
private Map<String, String> mapFibres;
private Map<String, String> mapColours;
private Map<String, String> mapMetallic;
// endregion


    private void initializeGlobals(){

        // Runs synchronously in onCreate right after setContentView, because findViewById needs
        // the layout. onStart, onRestoreInstanceState, onPostResume and the later stages all read
        // the views, arrays and blnEditMode set here.
        if (DEBUG) { Log.d(TAG, "initializeGlobals");  }

        //  GESTURE DETECTION
        mDetector = new GestureDetectorCompat(this,this);
        // Set the gesture detector as the double tap listener.
        mDetector.setOnDoubleTapListener(this);

        /* Views */
        btnRemove = findViewById(R.id.stash_remove_button);
        // Later code calls methods on these fields without null checks, so every layout onCreate
        // can choose must contain these ids. btnClose reads stash_save_button, the button whose
        // label the mode switches change.
        btnCancel = findViewById(R.id.stash_cancel_button);
        btnClose  = findViewById(R.id.stash_save_button);
        btnPrint  = findViewById(R.id.stash_print_button);
        txtStashID = findViewById(R.id.stash_profile_id);
        txtProfileID = findViewById(R.id.stash_profile_id_name);
        txtColourRange = findViewById(R.id.input_colour_range);
        txtFibreType = findViewById(R.id.input_fibre_type);
        btnEdit = findViewById(R.id.stash_edit_button);
        imgCatalog = findViewById(R.id.stash_catalog_image);




        /* Arrays */
        /* Basic update fields */
        arrFields = new Integer[] {
                R.id.input_product_name,  R.id.input_manufacturer, R.id.input_colour_code,
                R.id.input_dye_lot, R.id.input_store_source, R.id.input_stash_notes,
                R.id.input_stored_location,
                R.id.stash_bought_it, R.id.stash_made_it,
                R.id.stash_wish_list, R.id.stash_in_the_works,
                R.id.check_stash_type_skien, R.id.check_stash_type_cone, R.id.check_stash_type_ball,
                R.id.check_stash_type_roving, R.id.check_stash_type_warp_chain, R.id.check_stash_type_bulk,
                R.id.input_stash_skein_weight, R.id.button_stash_unit_skein_weight,
                R.id.input_stash_skein_number,
                R.id.input_stash_skein_total_weight, R.id.button_stash_unit_skein_total_weight,
                R.id.input_stash_skein_length, R.id.button_stash_unit_skein_length, R.id.input_stash_skein_price,R.id.input_stash_skein_total_length,
                R.id.button_stash_unit_skein_total_length, R.id.input_stash_skein_wpi,
                R.id.input_stash_skein_gauge,
                R.id.check_stars_1,  R.id.check_stars_2, R.id.check_stars_3,
                R.id.check_stars_4,  R.id.check_stars_5, R.id.rating_bar,
                R.id.check_stash_skein_1_ply, R.id.check_stash_skein_2_ply, R.id.check_stash_skein_3_ply,
                R.id.check_stash_skein_4_ply, R.id.check_stash_skein_5_ply,
                R.id.check_stash_std_weight_0, R.id.check_stash_std_weight_1, R.id.check_stash_std_weight_2,
                R.id.check_stash_std_weight_3, R.id.check_stash_std_weight_4, R.id.check_stash_std_weight_5,
                R.id.check_stash_std_weight_6, R.id.check_stash_std_weight_jumbo,
                R.id.check_stash_skein_twist_z, R.id.check_stash_skein_twist_s,
                R.id.check_stash_skein_dryclean, R.id.check_stash_skein_regwash, R.id.check_stash_skein_handwash
                };

        //  UPDATING OF ALL EXCEPT PROFILE IDs
        arrInput = new Integer[] {
                        R.id.stash_catalog_image, R.id.input_colour_range, R.id.input_product_name,
                        R.id.input_manufacturer, R.id.input_colour_code, R.id.input_dye_lot,
                        R.id.input_store_source, R.id.input_fibre_type, R.id.input_stored_location,
                        R.id.input_stash_notes,
                        R.id.input_stash_skein_weight, R.id.input_stash_skein_number,
                        R.id.input_stash_skein_total_weight, R.id.input_stash_skein_length,
                        R.id.input_stash_skein_price,R.id.input_stash_skein_total_length,
                        R.id.input_stash_skein_wpi,
                        R.id.input_stash_skein_gauge
                    };
        //  TEXT FIELDS TO CLEAR
        arrCleanText = new Integer[] {
                R.id.input_product_name,
                R.id.input_manufacturer, R.id.input_colour_code, R.id.input_dye_lot,
                R.id.input_store_source, R.id.input_stored_location, R.id.input_stash_notes,
                R.id.input_stash_skein_weight, R.id.input_stash_skein_number,
                R.id.input_stash_skein_total_weight, R.id.input_stash_skein_length, R.id.input_stash_skein_price,
                R.id.input_stash_skein_total_length,
                R.id.input_stash_skein_wpi, R.id.input_stash_skein_gauge
        };

        // Holds the same boxes as the checkbox part of arrFields, minus the stars and the care
        // boxes.
        arrCleanChecks = new Integer[] {
                R.id.stash_bought_it, R.id.stash_made_it,
                R.id.stash_wish_list, R.id.stash_in_the_works,
                R.id.check_stash_type_skien, R.id.check_stash_type_cone, R.id.check_stash_type_ball,
                R.id.check_stash_type_roving, R.id.check_stash_type_warp_chain, R.id.check_stash_type_bulk,
                R.id.check_stash_std_weight_0, R.id.check_stash_std_weight_1, R.id.check_stash_std_weight_2,
                R.id.check_stash_std_weight_3, R.id.check_stash_std_weight_4, R.id.check_stash_std_weight_5,
                R.id.check_stash_std_weight_6, R.id.check_stash_std_weight_jumbo,
                R.id.check_stash_skein_twist_z, R.id.check_stash_skein_twist_s,
                R.id.check_stash_skein_1_ply, R.id.check_stash_skein_2_ply, R.id.check_stash_skein_3_ply,
                R.id.check_stash_skein_4_ply, R.id.check_stash_skein_5_ply
        };
        // Unlike arrCleanText and arrCleanChecks, this list holds the care boxes, the colour
        // range, the fibre type and the photo, so a full reset clears those too.
        arrClear = new Integer[] {
                R.id.stash_catalog_image, R.id.input_colour_range, R.id.input_product_name,
                R.id.input_manufacturer, R.id.input_colour_code, R.id.input_dye_lot,
                R.id.input_store_source, R.id.input_fibre_type, R.id.input_stored_location,
                R.id.input_stash_notes,
                R.id.stash_bought_it, R.id.stash_made_it,
                R.id.stash_wish_list, R.id.stash_in_the_works,
                R.id.check_stash_type_skien, R.id.check_stash_type_cone, R.id.check_stash_type_ball,
                R.id.check_stash_type_roving, R.id.check_stash_type_warp_chain, R.id.check_stash_type_bulk,
                R.id.input_stash_skein_weight, R.id.input_stash_skein_number,
                R.id.input_stash_skein_total_weight, R.id.input_stash_skein_length,
                R.id.input_stash_skein_price,R.id.input_stash_skein_total_length,
                R.id.check_stash_skein_dryclean, R.id.check_stash_skein_regwash, R.id.check_stash_skein_handwash,
                R.id.input_stash_skein_wpi,  R.id.input_stash_skein_gauge,
                R.id.check_stash_std_weight_0, R.id.check_stash_std_weight_1, R.id.check_stash_std_weight_2,
                R.id.check_stash_std_weight_3, R.id.check_stash_std_weight_4, R.id.check_stash_std_weight_5,
                R.id.check_stash_std_weight_6, R.id.check_stash_std_weight_jumbo,
                R.id.check_stash_skein_twist_z, R.id.check_stash_skein_twist_s,
                R.id.check_stash_skein_1_ply, R.id.check_stash_skein_2_ply, R.id.check_stash_skein_3_ply,
                R.id.check_stash_skein_4_ply, R.id.check_stash_skein_5_ply
        };

        /* Save and recall array sets */
        //  SHORT STRING INPUTS
        arrStashShortString = new Integer[] {
                R.id.input_product_name,
                R.id.input_manufacturer, R.id.input_colour_code,
                R.id.input_dye_lot, R.id.input_store_source
        };
        //  NUMBER INTEGER INPUTS
        arrStashNumber = new Integer[] {
                R.id.input_stash_skein_wpi
        };
        //  DECIMAL NUMBER INPUTS
        arrStashDecimal = new Integer[] {
                R.id.input_stash_skein_weight, R.id.input_stash_skein_number,
                R.id.input_stash_skein_total_weight,
                R.id.input_stash_skein_length, R.id.input_stash_skein_price,R.id.input_stash_skein_total_length
        };
        //  INPUT FIELDS - MULTILINE
        arrStashMultiline = new Integer[] {
                R.id.input_stash_notes
        };
        //  RATING STARS
        arrRatingStars = new Integer[] {
                R.id.check_stars_1,  R.id.check_stars_2, R.id.check_stars_3,
                R.id.check_stars_4,  R.id.check_stars_5, R.id.text_stash_star_rating
        };
        //  STASH - TEXT INPUT, VIEW FIELDS AND CHECKS
        arrStashText =  new Integer[] {
                R.id.stash_profile_id, R.id.stash_profile_id_name, R.id.input_colour_range,
                R.id.input_product_name, R.id.input_manufacturer, R.id.input_colour_code,
                R.id.input_dye_lot, R.id.input_store_source, R.id.input_stash_notes,
                R.id.input_stored_location, R.id.input_fibre_type,
                R.id.input_stash_skein_weight, R.id.button_stash_unit_skein_weight,  R.id.input_stash_skein_number,
                R.id.input_stash_skein_total_weight,
                R.id.input_stash_skein_length, R.id.button_stash_unit_skein_length,
                R.id.input_stash_skein_price, R.id.input_stash_skein_total_length,
                R.id.input_stash_skein_wpi,
                R.id.input_stash_skein_gauge,
                R.id.check_stash_std_weight_0, R.id.check_stash_std_weight_1,
                R.id.check_stash_std_weight_2,
                R.id.check_stash_std_weight_3, R.id.check_stash_std_weight_4, R.id.check_stash_std_weight_5,
                R.id.check_stash_std_weight_6, R.id.check_stash_std_weight_jumbo,
                R.id.stash_edit_status, R.id.stash_catalog_image,
                R.id.stash_bought_it, R.id.stash_made_it,
                R.id.stash_wish_list, R.id.stash_in_the_works,
                R.id.check_stash_type_skien, R.id.check_stash_type_cone, R.id.check_stash_type_ball,
                R.id.check_stash_type_roving, R.id.check_stash_type_warp_chain, R.id.check_stash_type_bulk,
                R.id.rating_bar,
                R.id.check_stash_skein_1_ply, R.id.check_stash_skein_2_ply, R.id.check_stash_skein_3_ply,
                R.id.check_stash_skein_4_ply, R.id.check_stash_skein_5_ply,
                R.id.check_stash_std_weight_0, R.id.check_stash_std_weight_1, R.id.check_stash_std_weight_2,
                R.id.check_stash_std_weight_3, R.id.check_stash_std_weight_4, R.id.check_stash_std_weight_5,
                R.id.check_stash_std_weight_6, R.id.check_stash_std_weight_jumbo,
                R.id.check_stash_skein_twist_z, R.id.check_stash_skein_twist_s,
                R.id.check_stash_skein_dryclean, R.id.check_stash_skein_regwash, R.id.check_stash_skein_handwash
        };
        //  RECALL FROM THE STASH DATABASE
        arrStashRecall =  new Integer[] {
                R.id.stash_profile_id, R.id.stash_profile_id_name, R.id.input_colour_range,
                R.id.input_product_name, R.id.input_manufacturer, R.id.input_colour_code,
                R.id.input_dye_lot, R.id.input_store_source, R.id.input_stash_notes,
                R.id.input_stored_location, R.id.input_fibre_type,
                R.id.input_stash_skein_weight, R.id.button_stash_unit_skein_weight,  R.id.input_stash_skein_number,
                R.id.input_stash_skein_total_weight, R.id.button_stash_unit_skein_total_weight,
                R.id.input_stash_skein_length, R.id.button_stash_unit_skein_length,
                R.id.input_stash_skein_price, R.id.input_stash_skein_total_length,  R.id.button_stash_unit_skein_total_length,
                R.id.input_stash_skein_wpi,
                R.id.input_stash_skein_gauge,
                R.id.check_stash_std_weight_0, R.id.check_stash_std_weight_1,
                R.id.check_stash_std_weight_2,
                R.id.check_stash_std_weight_3, R.id.check_stash_std_weight_4, R.id.check_stash_std_weight_5,
                R.id.check_stash_std_weight_6, R.id.check_stash_std_weight_jumbo,
                R.id.stash_edit_status, R.id.stash_catalog_image,
                R.id.stash_bought_it, R.id.stash_made_it,
                R.id.stash_wish_list, R.id.stash_in_the_works,
                R.id.check_stash_type_skien, R.id.check_stash_type_cone, R.id.check_stash_type_ball,
                R.id.check_stash_type_roving, R.id.check_stash_type_warp_chain, R.id.check_stash_type_bulk,
                R.id.rating_bar,
                R.id.check_stash_skein_1_ply, R.id.check_stash_skein_2_ply, R.id.check_stash_skein_3_ply,
                R.id.check_stash_skein_4_ply, R.id.check_stash_skein_5_ply,
                R.id.check_stash_std_weight_0, R.id.check_stash_std_weight_1, R.id.check_stash_std_weight_2,
                R.id.check_stash_std_weight_3, R.id.check_stash_std_weight_4, R.id.check_stash_std_weight_5,
                R.id.check_stash_std_weight_6, R.id.check_stash_std_weight_jumbo,
                R.id.check_stash_skein_twist_z, R.id.check_stash_skein_twist_s,
                R.id.check_stash_skein_dryclean, R.id.check_stash_skein_regwash, R.id.check_stash_skein_handwash
        };

        //  SAVE TO THE STASH DATABASE
        arrStashBeforeSave =  new Integer[] {
                R.id.stash_profile_id, R.id.stash_profile_id_name,
                R.id.stash_catalog_image, R.id.input_colour_range,
                R.id.input_product_name, R.id.input_manufacturer,
                R.id.input_colour_code, R.id.input_dye_lot, R.id.input_store_source,
                R.id.input_fibre_type, R.id.input_stored_location, R.id.input_stash_notes,
                //  STASH STATUS
                R.id.stash_bought_it, R.id.stash_made_it,
                R.id.stash_wish_list, R.id.stash_in_the_works,
                //  STASH TYPE and USE
                R.id.check_stash_type_skien, R.id.check_stash_type_cone, R.id.check_stash_type_ball,
                R.id.check_stash_type_roving, R.id.check_stash_type_warp_chain,
                R.id.check_stash_type_bulk,
                R.id.rating_bar,
                //  SKEIN INFO
                R.id.input_stash_skein_number, R.id.input_stash_skein_price,
                R.id.input_stash_skein_weight, R.id.input_stash_skein_total_weight,
                R.id.input_stash_skein_length, R.id.input_stash_skein_total_length,
                //  CARE
                R.id.check_stash_skein_dryclean, R.id.check_stash_skein_regwash,
                        R.id.check_stash_skein_handwash,
                //  WPI
                R.id.input_stash_skein_wpi,
                //  GAUGE
                R.id.input_stash_skein_gauge,
                //  STANDARD WEIGHT
                R.id.check_stash_std_weight_0, R.id.check_stash_std_weight_1,
                R.id.check_stash_std_weight_2,
                R.id.check_stash_std_weight_3, R.id.check_stash_std_weight_4, R.id.check_stash_std_weight_5,
                R.id.check_stash_std_weight_6, R.id.check_stash_std_weight_jumbo,
                //  SKEIN TWIST and PLY
                R.id.check_stash_skein_twist_z, R.id.check_stash_skein_twist_s,
                R.id.check_stash_skein_1_ply, R.id.check_stash_skein_2_ply,R.id.check_stash_skein_3_ply,
                R.id.check_stash_skein_4_ply, R.id.check_stash_skein_5_ply
        };

        /* Database Hashmaps */
        /* Stash MAP */
        mapStash = new HashMap<>();
        // Both maps are filled before any recall or save runs, and those look up every listed view
        // id. An id missing from mapStash would hand getColumnIndex a null column name.
        mapStashCheckValue = new HashMap<>();

        // id and id_profile come from the two identity views. Recall writes them into plain
        // TextViews, and the save skips them while they hold the text_blank string or "-1".
        mapStash.put(R.id.stash_profile_id, "id");
        mapStash.put(R.id.stash_profile_id_name, "id_profile");
        mapStash.put(R.id.input_colour_range, "colour_range");
        mapStash.put(R.id.input_product_name, "product_name");
        mapStash.put(R.id.input_manufacturer, "manufacturer");
        mapStash.put(R.id.input_colour_code, "colour_code");
        mapStash.put(R.id.input_dye_lot, "dye_lot");
        mapStash.put(R.id.input_store_source, "store_source");
        mapStash.put(R.id.input_stored_location, "stored_location");
        mapStash.put(R.id.input_stash_notes, "stash_notes");
        mapStash.put(R.id.input_fibre_type, "fibre_type");
        mapStash.put(R.id.input_stash_skein_weight, "stash_skein_weight");
        // The unit button's text itself is stored, so a reload sets the button's label to whatever
        // text was saved.
        mapStash.put(R.id.button_stash_unit_skein_weight, "stash_units_skein_weight");
        mapStash.put(R.id.input_stash_skein_number, "stash_skein_number");
        mapStash.put(R.id.input_stash_skein_total_weight,  "stash_skein_total_weight");
        // Total weight shares the per-skein unit column, so recall gives both weight buttons the
        // same stored text. The total length button below shares the length column the same way.
        mapStash.put(R.id.button_stash_unit_skein_total_weight, "stash_units_skein_weight");
        mapStash.put(R.id.input_stash_skein_length,  "stash_skein_length");
        mapStash.put(R.id.button_stash_unit_skein_length, "stash_units_skein_length");
        mapStash.put(R.id.input_stash_skein_price, "stash_skein_price");
        mapStash.put(R.id.input_stash_skein_total_length,  "stash_skein_total_length");
        mapStash.put(R.id.button_stash_unit_skein_total_length, "stash_units_skein_length");
        mapStash.put(R.id.input_stash_skein_wpi, "stash_skein_wpi");
        mapStash.put(R.id.input_stash_skein_gauge, "stash_skein_gauge");
        // stash_last_update holds the "Last Updated" text set before a save. It is shown back in
        // the edit status view.
        mapStash.put(R.id.stash_edit_status, "stash_last_update");
        //  CHECKBOX GROUPS
        //      STASH STATUS
        mapStash.put(R.id.stash_bought_it, "bought_made");
        // The status boxes share two columns: bought or made, and wish list or in the works. The
        // listeners in setAllListeners keep each pair exclusive, so one value per column is
        // enough.
        mapStash.put(R.id.stash_made_it, "bought_made");
        mapStash.put(R.id.stash_wish_list, "wish_works");
        mapStash.put(R.id.stash_in_the_works, "wish_works");
        //      STASH TYPE
        mapStash.put(R.id.check_stash_type_skien, "stash_type");
        // All six type boxes write stash_type. The click listeners in setAllListeners uncheck the
        // other five when one is checked, so the column normally gets one value.
        mapStash.put(R.id.check_stash_type_cone, "stash_type");
        mapStash.put(R.id.check_stash_type_ball, "stash_type");
        mapStash.put(R.id.check_stash_type_roving, "stash_type");
        mapStash.put(R.id.check_stash_type_warp_chain, "stash_type");
        mapStash.put(R.id.check_stash_type_bulk, "stash_type");
        //      RATING BAR
        mapStash.put(R.id.rating_bar, "stars");
        //      SKEIN PLY
        mapStash.put(R.id.check_stash_skein_1_ply, "stash_skein_ply");
        // The five ply boxes share stash_skein_ply and write "1" to "5". The rating bar above
        // writes stars, which holds Float.toString of the rating, such as "3.0".
        mapStash.put(R.id.check_stash_skein_2_ply, "stash_skein_ply");
        mapStash.put(R.id.check_stash_skein_3_ply, "stash_skein_ply");
        mapStash.put(R.id.check_stash_skein_4_ply, "stash_skein_ply");
        mapStash.put(R.id.check_stash_skein_5_ply, "stash_skein_ply");
        //      STANDARD WEIGHT
        mapStash.put(R.id.check_stash_std_weight_0, "stash_std_weight");
        // The eight standard weight boxes share stash_std_weight and write "0" to "6" or "jumbo".
        // click_standard_weights keeps only one checked in edit mode.
        mapStash.put(R.id.check_stash_std_weight_1, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_2, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_3, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_4, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_5, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_6, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_jumbo, "stash_std_weight");
        //      SKEIN TWIST/PLY DIRECTION
        mapStash.put(R.id.check_stash_skein_twist_z, "stash_skein_twist");
        // The twist boxes share stash_skein_twist and store an upper-case "S" or "Z".
        mapStash.put(R.id.check_stash_skein_twist_s, "stash_skein_twist");
        //      SKEIN CARE
        mapStash.put(R.id.check_stash_skein_dryclean, "stash_skein_dryclean");
        // Each care box has a column of its own, so any mix of dry clean, regular wash and hand
        // wash can be stored.
        mapStash.put(R.id.check_stash_skein_regwash, "stash_skein_regwash");
        mapStash.put(R.id.check_stash_skein_handwash, "stash_skein_handwash");

        /* Stash MAP Checkbox Value Map */
        //  STASH STATUS
        mapStashCheckValue.put(R.id.stash_bought_it, "bought");
        // On recall a box is ticked only when its column equals this value exactly, so a
        // stash_type of "skein" ticks only the skein box.
        mapStashCheckValue.put(R.id.stash_made_it, "made");
        mapStashCheckValue.put(R.id.stash_wish_list, "wish");
        mapStashCheckValue.put(R.id.stash_in_the_works, "works");
        //  STASH TYPE
        mapStashCheckValue.put(R.id.check_stash_type_skien, "skein");
        // These type values must match the literals that stash_reset_all_fields compares against
        // when it reloads a saved record.
        mapStashCheckValue.put(R.id.check_stash_type_ball, "ball");
        mapStashCheckValue.put(R.id.check_stash_type_cone, "cone");
        mapStashCheckValue.put(R.id.check_stash_type_roving, "roving");
        mapStashCheckValue.put(R.id.check_stash_type_warp_chain, "warp-chain");
        mapStashCheckValue.put(R.id.check_stash_type_bulk, "bulk");
        //  PLY COUNT
        mapStashCheckValue.put(R.id.check_stash_skein_1_ply, "1");
        // Ply values are digits held as text. stash_reset_all_fields compares ply as a number
        // instead, through getIntPly.
        mapStashCheckValue.put(R.id.check_stash_skein_2_ply, "2");
        mapStashCheckValue.put(R.id.check_stash_skein_3_ply, "3");
        mapStashCheckValue.put(R.id.check_stash_skein_4_ply, "4");
        mapStashCheckValue.put(R.id.check_stash_skein_5_ply, "5");
        //  STANDARD WEIGHT
        mapStashCheckValue.put(R.id.check_stash_std_weight_0, "0");
        // Standard weights run from "0" to "6", and the eighth box stores "jumbo".
        mapStashCheckValue.put(R.id.check_stash_std_weight_1, "1");
        mapStashCheckValue.put(R.id.check_stash_std_weight_2, "2");
        mapStashCheckValue.put(R.id.check_stash_std_weight_3, "3");
        mapStashCheckValue.put(R.id.check_stash_std_weight_4, "4");
        mapStashCheckValue.put(R.id.check_stash_std_weight_5, "5");
        mapStashCheckValue.put(R.id.check_stash_std_weight_6, "6");
        mapStashCheckValue.put(R.id.check_stash_std_weight_jumbo, "jumbo");
        //  TWIST/PLY DIRECTION MAP
        mapStashCheckValue.put(R.id.check_stash_skein_twist_z, "Z");
        // displayTwist accepts either letter case, but only upper case is stored here.
        mapStashCheckValue.put(R.id.check_stash_skein_twist_s, "S");
        //  SKEIN CARE
        mapStashCheckValue.put(R.id.check_stash_skein_dryclean, "true");
        // Care boxes store "true" when checked. When unchecked, stash_save_all_fields sets their
        // column to NULL.
        mapStashCheckValue.put(R.id.check_stash_skein_regwash, "true");
        mapStashCheckValue.put(R.id.check_stash_skein_handwash, "true");

        // The photo column is added last. The ImageView branches of recall and save read and write
        // it as a path or content Uri text.
        mapStash.put(R.id.stash_catalog_image, "stash_photo");

        /* Map query field properties to databases */
        //  COLOURS
        mapColours = new HashMap<>();
        //  METALLIC
        mapMetallic = new HashMap<>();
        //  FIBRES
        mapFibres = new HashMap<>();

        //  QUERY Colour Range Map
        mapColours.put(getString(R.string.colour_select_orange_yellow), "OY");
        // Colour labels mapped to two-letter codes. colour2code looks these up by the first word
        // of the range, or by prefix when the first word is not a key.
        mapColours.put(getString(R.string.colour_select_red_orange), "RO");

        mapColours.put(getString(R.string.colour_select_violet_red), "VR");
        mapColours.put(getString(R.string.colour_select_blue_violet), "BV");
        mapColours.put(getString(R.string.colour_select_blue_green), "BG");
        mapColours.put(getString(R.string.colour_select_green_yellow), "GY");

        mapColours.put(getString(R.string.colour_select_natural_off_white), "NW");
        mapColours.put(getString(R.string.colour_select_yellow), "YE");
        mapColours.put(getString(R.string.colour_select_orange), "OR");
        mapColours.put(getString(R.string.colour_select_red), "RE");

        mapColours.put(getString(R.string.colour_select_violet), "VI");
        mapColours.put(getString(R.string.colour_select_blue), "BU");
        mapColours.put(getString(R.string.colour_select_green), "GN");
        mapColours.put(getString(R.string.colour_select_black), "BK");

        mapColours.put(getString(R.string.colour_select_grey), "GE");
        mapColours.put(getString(R.string.colour_select_white), "WH");
        mapColours.put(getString(R.string.colour_select_brown), "BR");
        mapColours.put(getString(R.string.colour_select_variegated_warm), "VW");
        mapColours.put(getString(R.string.colour_select_variegated_cool), "VC");

        //  QUERY Metallic Colour Range Map
        mapMetallic.put(getString(R.string.colour_select_silver), "AG");
        // Metallic labels, which colour2code looks up by the last word of the range only when no
        // colour matched. The other-metallic code equals the ombre code.
        mapMetallic.put(getString(R.string.colour_select_gold), "AU");
        mapMetallic.put(getString(R.string.colour_select_copper), "CU");
        mapMetallic.put(getString(R.string.colour_select_bronze), "BZ");
        mapMetallic.put(getString(R.string.colour_select_other_metallic), "OM");


        //  QUERY Fibre Map
        mapFibres.put(getString(R.string.text_fibre_percentage_wool), "WL");
        // fibre2code returns the code of the one label the fibre text contains, or "MF" when it
        // contains two or more.
        mapFibres.put(getString(R.string.text_fibre_percentage_linen), "LN");
        mapFibres.put(getString(R.string.text_fibre_percentage_cotton), "CO");
        mapFibres.put(getString(R.string.text_fibre_percentage_bamboo), "BB");
        mapFibres.put(getString(R.string.text_fibre_percentage_silk), "SK");
        mapFibres.put(getString(R.string.text_fibre_percentage_rayon), "RY");
        mapFibres.put(getString(R.string.text_fibre_percentage_acrylic), "AC");
        mapFibres.put(getString(R.string.text_fibre_percentage_polyester), "PY");
        mapFibres.put(getString(R.string.text_fibre_percentage_nylon), "NY");
        mapFibres.put(getString(R.string.text_fibre_percentage_tencel), "TN");
        mapFibres.put(getString(R.string.text_fibre_percentage_qiviut), "QV");
        mapFibres.put(getString(R.string.text_fibre_percentage_viscose), "VC");
        mapFibres.put(getString(R.string.text_fibre_percentage_chiengora), "CN");
        mapFibres.put(getString(R.string.text_fibre_percentage_chatgora), "CT");
        mapFibres.put(getString(R.string.text_fibre_percentage_angora), "AN");
        mapFibres.put(getString(R.string.text_fibre_percentage_mohair), "MH");
        mapFibres.put(getString(R.string.text_fibre_percentage_alpaca), "AP");
        mapFibres.put(getString(R.string.text_fibre_percentage_camel), "CM");
        mapFibres.put(getString(R.string.text_fibre_percentage_mixed_fibres), "MF");
        mapFibres.put(getString(R.string.text_fibre_percentage_other), "OT");

        /* EDIT MODE */
        //  No preview id in the intent means a new stash card is being edited
        String previewID = getIntent().getStringExtra("previewID");
        // An empty string counts as missing too. reinitializeSavedInstance can still switch edit
        // mode on later, for copies and for cards that have an unsaved temp row.
        blnEditMode = previewID == null || previewID.isEmpty();


        /* Version string */
        versionName = "2.0.2 (100.014)";


        if (DEBUG) { Log.d(TAG, "/end initializeGlobals"); }
    }

    /**
     * Method used to initialize any saved preferences.
     */
    private void reinitializePreferences(){

        // Runs in the first posted stage, after initializeGlobals has set blnEditMode and
        // imgCatalog. It runs before reinitializeSavedInstance, whose saved unit can then override
        // what is set here.
        if(DEBUG) Log.d(TAG, "reinitializePreferences");

        /*Get the user's preferences.*/
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        /*Set the measurement units to the user's default*/
        if(prefs != null) {
            // The units preference is compared with the ounce label. Only a match switches the
            // four unit buttons to oz and yd; any other value, or none, leaves the units the
            // layout declares.
            String str_stash_unit_skein_weight = prefs.getString("button_stash_unit_skein_weight", null);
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

        // blnUseCamera is read even for a card in view mode, because changeToEditMode depends on
        // it later if the user starts editing.
        if(prefs != null){

            /*Get input preferences*/
            blnUseCamera = prefs
                    .getBoolean("pick_click_image",true);

            /* Create listeners on the image view for either
            * opening a gallery or camera app to retrieve an
            * image, and for rotating it on a long click */
            if(blnEditMode) {
                // Only a card that opens in edit mode gets photo listeners here. changeToEditMode
                // installs the same ones when a view-mode card is switched to editing.
                imgCatalog.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // A long press rotates only an existing photo. Posting the rotation lets
                        // this handler return, and the progress bar set visible just after can
                        // show, before rotate_image runs on the main thread; rotate_image hides
                        // the bar again.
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

                        // Returning true consumes the long press, so no click follows it and
                        // neither the camera nor the picker opens.
                        return true;
                    }
                });
                // The border marks the photo as editable, as it does for the text inputs in edit
                // mode.
                imgCatalog.setBackgroundResource(R.drawable.text_input_border);
                // The tap opens the camera or the picker according to the preference read above.
                // The camera path can later swap itself for the picker when no camera is found.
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

        // Fills the card either from the saved Bundle, when the activity is recreated, or from the
        // intent and the database. It runs in a posted stage after reinitializePreferences, so it
        // sees blnUseCamera and can override the preferred units.
        if(DEBUG) Log.d(TAG, "reinitializeSavedInstance");

        // Only a Bundle written by onSaveInstanceState carries the edit button's label, so the
        // label's presence below marks a real saved state.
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
                // The identity and label views come back from the Bundle. onRestoreInstanceState
                // has already set the same four texts.
                txtProfileID.setText(strProfileID);
                txtColourRange.setText(strColourRange);
                txtFibreType.setText(strFibreType);
                // Restore the view mode if appropriate
                if(strModeButtonText.equals(getText(R.string.text_stash_save_button).toString())){
                    // The saved label equals the save-button text only when the card was in edit
                    // mode, because changeToEditMode sets that text. The switch back runs here
                    // because blnUseCamera is known by now.
                    changeToEditMode();
                }
                // The saved unit overrides whatever reinitializePreferences set: oz with yd, or g
                // with m.
                if(strSkeinWeightUnit!=null && getText(R.string.text_stash_meas_oz).toString()!=null){
                    Boolean blnOz = strSkeinWeightUnit.equals(getText(R.string.text_stash_meas_oz).toString());
                    if(blnOz || strSkeinWeightUnit.equals(getText(R.string.text_stash_meas_g).toString())) {
                        Button button;
                        button = (Button) findViewById(R.id.button_stash_unit_skein_weight);
                        if (button != null) button.setText(blnOz ? R.string.text_stash_meas_oz : R.string.text_stash_meas_g);
                        button = (Button) findViewById(R.id.button_stash_unit_skein_total_weight);
                        if (button != null) button.setText(blnOz ? R.string.text_stash_meas_oz : R.string.text_stash_meas_g);
                        button = (Button) findViewById(R.id.button_stash_unit_skein_length);
                        if (button != null) button.setText(blnOz ? R.string.text_stash_meas_yd : R.string.text_stash_meas_m);
                        button = (Button) findViewById(R.id.button_stash_unit_skein_total_length);
                        if (button != null) button.setText(blnOz ? R.string.text_stash_meas_yd : R.string.text_stash_meas_m);
                    }
                }
                // The rating was saved with Float.toString, so 3 stars come back as "3.0" and
                // parse back to 3.0f. A null value skips the step.
                if(strRatingBar!=null && !strRatingBar.equals("0")){
                    RatingBar rtbRatingBar = (RatingBar)findViewById(R.id.rating_bar);
                    if(rtbRatingBar != null) rtbRatingBar.setRating(Float.parseFloat(strRatingBar));
                }
                // A saved photo path is reloaded through StashImage and kept only when it decodes
                // to a non-empty bitmap. A missing or unreadable file leaves the layout's image
                // and no path.
                if(strCatalogImage!=null
                        &&!strCatalogImage.isEmpty()){
                    Bitmap bitmap;
                    StashImage itemImage = new StashImage(strCatalogImage);
                    bitmap = itemImage.getStashCardImage(mContext);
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

            // Without saved state the intent decides. A copyID loads a card to copy; a previewID
            // loads that card; with neither, a new card starts, possibly resuming an unsaved new
            // one.
            Cursor cursorStash;
            /* Get the list of stash item values*/
            // Check to see if there are any temporary data linked with
            // new item.
            String strCurrentValue;
            {  // Begin Check for Temporary New Data
                // A new card left unsaved earlier sits in tempCards under id -1. Exactly one such
                // row is taken as that card: it is loaded as preview id "-1", marked dirty and
                // opened in edit mode.
                strCurrentValue = getIntent()
                        .getStringExtra(
                                "previewID");

                if( strCurrentValue == null
                        || strCurrentValue.isEmpty()) {
                    SQLiteDatabase sqLiteDB = openOrCreateDatabase("AppMyStash", MODE_PRIVATE, null);
                    cursorStash = sqLiteDB.rawQuery("SELECT * FROM tempCards WHERE id = ? AND stash_removed=0",
                            new String[]{"-1"});
                    if (cursorStash != null
                            && cursorStash.getCount() == 1) {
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
            // A copy loads the source card from stashCards only, never from its temp row. The copy
            // always opens dirty in edit mode, even when the source row is not found.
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
                            // The identity views, colour range, colour code, edit status and photo
                            // are skipped. The copy therefore starts with no id or profile name,
                            // no photo, and only the preview colour if one was passed.
                            if (intView!=R.id.input_colour_range &&
                                    intView!=R.id.input_colour_code &&
                                    intView!=R.id.stash_edit_status &&
                                    intView!=R.id.stash_catalog_image &&
                                    intView!=R.id.stash_profile_id_name &&
                                    intView!=R.id.stash_profile_id){
                                // The instanceof chain runs from the most specific class down:
                                // AutoCompleteTextView before EditText, and CheckBox before
                                // TextView, because all of them are TextView subclasses and would
                                // otherwise fall into the plain text branch. The unit buttons are
                                // Buttons, so they take the TextView branch and get the stored
                                // unit text.
                                if (vwInput != null && vwInput instanceof AutoCompleteTextView) {
                                    AutoCompleteTextView inputARContent = (AutoCompleteTextView) vwInput;
                                    // An empty or NULL column leaves the layout's value in place
                                    // rather than blanking it.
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
                                        // A box is ticked only when the column holds exactly its
                                        // mapped value. Boxes are only ticked here, never
                                        // unticked.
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
                                        inputRatingContent.setRating(Float.parseFloat(strCurrentRatings));
                                        // Set the ratings checkboxes
                                        int intTempRating = Integer.parseInt(strCurrentRatings);
                                        CheckBox chkValue;
                                        // The cases have no break, so control falls from the
                                        // stored star count downward: a rating of 3 ticks the
                                        // boxes for stars 3, 2 and 1. Values outside 1 to 5 tick
                                        // none.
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
                    if (DEBUG) e.printStackTrace();
                    if (DEBUG) Log.e("STASHDB", "Error Populating Card from DB");
                }
                // Set edit mode for new or copied entries
                blnEditMode = true;
                // The preview colour, when one is passed, fills the colour range that the recall
                // above skipped.
                if( str_preview_colour != null
                        && !str_preview_colour.isEmpty()){
                    txtColourRange.setText(str_preview_colour);
                }
            } else if ( strCurrentValue != null
                    && !strCurrentValue.isEmpty()) {
                // A viewed card prefers its temp row. A tempCards row for this id means unsaved
                // edits from before, so the card reopens dirty in edit mode; otherwise the saved
                // row in stashCards is shown.
                try{
                    // Retrieve user editable fields from the database
                    SQLiteDatabase sqLiteDB = openOrCreateDatabase("AppMyStash", MODE_PRIVATE, null);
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
                            // Unlike the copy loop, this fills every recalled view, identity views
                            // and photo included.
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
                                // The stored value is tried first as a file path. When no such
                                // file exists, it is parsed as a content Uri and decoded through
                                // the content resolver, and the same text is kept as
                                // strCatalogFile so the next save writes it back unchanged.
                                String strTempValue  =  cursorStash.getString(cursorStash.getColumnIndex(mapStash.get(intView)));
                                if(strTempValue != null && !strTempValue.isEmpty()) {
                                    Uri imageUri = Uri.parse(strTempValue);
                                    // Check for filepath in order to see if it still exists.
                                    File imageFile = new File(strTempValue);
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
                                        // An existing file is loaded through StashImage, and
                                        // strCatalogFile is set to the file's absolute path.
                                        Bitmap bitmap;
                                        try {
                                            StashImage itemImage = new StashImage(strTempValue);
                                            bitmap = itemImage.getStashCardImage(mContext);
                                            ((ImageView) vwInput).setImageBitmap(bitmap);
                                            btmCatalog = bitmap;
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
                // No preview id, no copy id and no temp row: this is a blank new card in edit
                // mode, seeded only with the preview colour.
                if( str_preview_colour != null
                        && !str_preview_colour.isEmpty()){
                    txtColourRange.setText(str_preview_colour);
                }
            }

        }

        if(DEBUG) Log.d(TAG, "/end reinitializeSavedInstance");

    }

    /**
     * Assign listeners to the button for the stash card.  Defaults to:
     * Touch listener
     * Close button
     * Edit button
     * Measurement units
     * Twist radio button
     * Standard weight checkbox
     */
    private void setAllListeners() {

        // Touch listener to swipe the current stash card
        if (btnCancel.getParent() instanceof View) {
            ((View) btnCancel.getParent()).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Both branches pass the event to stash_card_motion. It returns true for
                    // single-finger down and up, so the container keeps receiving the rest of each
                    // gesture.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Call the method with access to all the variables and controls
                        return stash_card_motion(view, motionEvent);
                    }
                    return stash_card_motion(view, motionEvent);
                }
            });
        }

        // Remove goes through removeStashCard, the same method an upward fling calls.
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStashCard(v);
            }
        });

        /**
         * CANCEL BUTTON
         * ------------------------------------------------------
         * Check to see if data has changed
         * If changed, prompt for cancel update
         * Otherwise close out to list screen
         */
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the pencil icon in edit mode?
                if (blnEditMode) {
                    // Has the user changed any values?
                    if (mDirtyData &&
                            (dialog == null || !dialog.isShowing())) {
                        // Yes - confirm that they want to cancel their changes
                        dialog = new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.dialog_cancel_stash_title))
                                .setMessage(getString(R.string.dialog_cancel_stash_message))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.dialog_cancel_stash_positive),
                                        new DialogInterface.OnClickListener() {
                                            // Discarding calls stash_reset_all_fields. It drops
                                            // this card's temp row, reloads the saved card or
                                            // clears a new one, and clears mDirtyData; the card
                                            // stays open in edit mode.
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                stash_reset_all_fields();
                                            }
                                        })
                                .setNegativeButton(getString(R.string.dialog_cancel_stash_negative),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Leave the card populated and in edit mode
                                            }
                                        })
                                .create();
                        dialog.show();

                    } else {
                        // Reached with clean data, or with dirty data while another dialog is
                        // showing. changeToViewMode saves dirty data, and it leaves edit mode only
                        // when readyToSave holds.
                        changeToViewMode(btnCancel);
                        if (readyToSave() && mDirtyData) {

                            // Delete the temp record of this card
                            StashDatabase db = new StashDatabase();
                            db.stashDBopen(mContext);
                            db.tempDeleteCard(txtStashID.getText().toString());
                            db.stashDBclose();

                        } else {
                            // display an interstitial ad when activity is closed
                            displayInterstitialAd();

                            // Exit out and go back to the list
                            finish();
                        }
                    }
                } else {
                    // display an interstitial ad when activity is closed
                    displayInterstitialAd();

                    // Exit out and go back to the list
                    finish();
                }
            }
        });

        /**
         * CLOSE
         * Save the stash card record and move to the view screen
         */
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this button is labelled save: it saves and switches to view mode.
                // In view mode it closes the card after an interstitial ad.
                if (blnEditMode) {

                    /*
                     * Check to make sure the record is not empty
                     */
                    if (!readyToSave()) {

                        // readyToSave found no input. The prompt offers to keep editing or to
                        // close without saving; closing leaves any temp row in tempCards as it is.
                        if (dialog == null ||
                                !dialog.isShowing()) {

                            dialog = new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.text_stash_save_button))
                                    .setMessage(getString(R.string.dialog_save_blank_message))
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.dialog_save_blank_continue),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Leave the stash card in edit mode
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.dialog_save_blank_close),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // display an interstitial ad when activity is closed
                                                    displayInterstitialAd();

                                                    // Exit out and go back to the list
                                                    finish();
                                                }
                                            })
                                    .create();
                            dialog.show();
                        }

                    } else {
                        // The id is captured before changeToViewMode because a permanent save
                        // rewrites txtStashID with the new record's id. A never-saved card, still
                        // showing the text_blank string, keeps its temp row under "-1".
                        String mIDX = txtStashID.getText().toString().equals(getString(R.string.text_blank)) ? "-1" : txtStashID.getText().toString();
                        changeToViewMode(v);

                        /* Delete Temp record if it exists */
                        StashDatabase db = new StashDatabase();
                        db.stashDBopen(mContext);
                        // Deletes whatever temp row is left under the captured id, so reopening
                        // the card loads its saved row.
                        db.tempDeleteCard(mIDX);
                        db.stashDBclose();
                    }
                } else {
                    // display an interstitial ad when activity is closed
                    displayInterstitialAd();

                    // Exit out and go back to the list
                    finish();
                }

            }
        });
        // A long press asks to copy the card; in edit mode it saves first. Both helpers return
        // true, so no click follows the long press.
        btnClose.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (blnEditMode) {
                    return saveAndMakeCopyRequest();
                } else {
                    return makeCopyRequest();
                }
            }
        });

        /**
         * PRINT
         * Ask whether to print a label or the full stash card
         */
        btnPrint.setOnClickListener(new View.OnClickListener() {
            // Print asks which output to make: the positive button prints the small label and the
            // negative button the whole card image.
            @Override
            public void onClick(View view) {
                if (dialog == null ||
                        !dialog.isShowing()) {

                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.dialog_print_title))
                            .setMessage(getString(R.string.dialog_print_description))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.dialog_print_label),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            printStashLabel();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.dialog_print_card),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            printStashCard();
                                        }
                                    })
                            .create();
                    dialog.show();
                }
            }
        });

        // Switches between the basic and full layouts by reopening the card. When the button reads
        // the advanced label, false is stored and onCreate then picks the full layout; any other
        // label stores true, which means the basic layout.
        View mBasic = findViewById(R.id.stash_basic_button);
        mBasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button mBasic = findViewById(R.id.stash_basic_button);
                Boolean blnDisplay = mBasic.getText().toString().equals(getString(R.string.text_stash_advanced_button));

                // Persist the setting for any card opened later
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                // The preference is written before the save below, so stash_save_all_fields stores
                // the new choice in the record's stash_basic column, which onCreate then prefers
                // for this card.
                editor.putBoolean("stash_edit_button", !blnDisplay);
                editor.apply();

                // Dirty edits go to the temp row only, so the reopened card finds that row and
                // resumes in edit mode with them.
                if (blnEditMode && mDirtyData) {

                    stash_save_all_fields(btnEdit, true);

                    // Get the previous ID
                    String strPrevID = getIntent().getStringExtra("previewID");
                    String strPrevList = getIntent().getStringExtra("previewList");

                    // With no preview id, the card's own id, once it has one, becomes the id to
                    // reopen and is appended to the preview list. For example, list "4,7" and id
                    // "9" give "4,7,9", and a null list gives "9". The text_blank id passes null
                    // instead.
                    if ((strPrevID == null || strPrevID.isEmpty() || strPrevID.equals(getResources().getString(R.string.text_blank))) && !txtStashID.getText().toString().isEmpty()) {
                        if (!txtStashID.getText().toString().equals(getResources().getString(R.string.text_blank))) {
                            strPrevID = txtStashID.getText().toString();

                            if (strPrevList != null)
                                strPrevList += (strPrevList.isEmpty() ? "" : ",") + strPrevID;
                            else
                                strPrevList = strPrevID;
                        } else {
                            // No usable ID to pass on
                            strPrevID = null;
                        }
                    }

                    // The new activity instance applies the layout choice in its onCreate. This
                    // instance finishes, so only the reopened card remains.
                    Intent move_to_edit = new Intent(mContext, StashCardActivity.class).putExtra("previewID", strPrevID).putExtra("previewList", strPrevList);
                    startActivity(move_to_edit);
                    finish();
                } else {
                    // Clean or view-mode card. An existing card is saved permanently to store the
                    // new stash_basic, so the reopened card loads from stashCards with no temp row
                    // and opens in view mode.
                    blnEditMode = mDirtyData = true;
                    // An untouched new card has nothing to save: it reopens as a new card.
                    if (!txtStashID.getText().toString().equals(getString(R.string.text_blank)))
                        stash_save_all_fields(btnEdit, false);

                    // Get the previous ID
                    String strPrevID = getIntent().getStringExtra("previewID");
                    String strPrevList = getIntent().getStringExtra("previewList");

                    // Same id and list handling as in the dirty branch above.
                    if ((strPrevID == null || strPrevID.isEmpty() || strPrevID.equals(getResources().getString(R.string.text_blank))) && !txtStashID.getText().toString().isEmpty()) {
                        if (!txtStashID.getText().toString().equals(getResources().getString(R.string.text_blank))) {
                            strPrevID = txtStashID.getText().toString();

                            if (strPrevList != null)
                                strPrevList += (strPrevList.isEmpty() ? "" : ",") + strPrevID;
                            else
                                strPrevList = strPrevID;

                        } else {
                            // No usable ID to pass on
                            strPrevID = null;
                        }
                    }

                    Intent move_to_edit = new Intent(mContext, StashCardActivity.class).putExtra("previewID", strPrevID).putExtra("previewList", strPrevList);
                    startActivity(move_to_edit);
                    finish();
                }
            }
        });

        // The fibre label opens the fibre picker, seeded with the current text. The answer comes
        // back in onActivityResult under RETURN_FROM_FIBRES.
        txtFibreType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent getFibre = new Intent(mContext, ActivityFibreType.class).putExtra("previewFibre", txtFibreType.getText().toString());
                startActivityForResult(getFibre, RETURN_FROM_FIBRES);

            }
        });

        // Set on click override based on the text in the pencil
        btnEdit.setOnClickListener(new View.OnClickListener() {
            // Runs the same save flow as btnClose in edit mode. In view mode this button switches
            // to edit mode instead of closing.
            @Override
            public void onClick(View v) {

                // Is the pencil icon in edit mode?
                if (blnEditMode) {

                    /*
                     * Check to make sure the record is not empty
                     */

                    if (!readyToSave()) {
                        if (dialog == null ||
                                !dialog.isShowing()) {

                            dialog = new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.text_stash_save_button))
                                    .setMessage(getString(R.string.dialog_save_blank_message))
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.dialog_save_blank_continue),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Leave the stash card in edit mode
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.dialog_save_blank_close),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // display an interstitial ad when activity is closed
                                                    displayInterstitialAd();

                                                    // Exit out and go back to the list
                                                    finish();
                                                }
                                            })
                                    .create();
                            dialog.show();
                        }
                    } else {
                        String mIDX = txtStashID.getText().toString().equals(getString(R.string.text_blank)) ? "-1" : txtStashID.getText().toString();
                        changeToViewMode(v);

                        /* Delete Temp record if it exists */
                        StashDatabase db = new StashDatabase();
                        db.stashDBopen(mContext);
                        db.tempDeleteCard(mIDX);
                        db.stashDBclose();
                    }
                } else {
                    // changeToEditMode needs blnUseCamera, which is set by the time listeners
                    // exist because setAllListeners runs in a later stage than
                    // reinitializePreferences.
                    changeToEditMode();
                }
            }
        });

        // Same copy choice as btnClose's long press.
        btnEdit.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (blnEditMode) {
                    return saveAndMakeCopyRequest();
                } else {
                    return makeCopyRequest();
                }
            }
        });

        /*
         * UNITS OF MEASUREMENT
         */
        Button button_skein_weight = (Button) findViewById(R.id.button_stash_unit_skein_weight);
        Button button_skein_total_weight = (Button) findViewById(R.id.button_stash_unit_skein_total_weight);
        Button button_skein_length = (Button) findViewById(R.id.button_stash_unit_skein_length);
        Button button_skein_total_length = (Button) findViewById(R.id.button_stash_unit_skein_total_length);

        // Each of the four unit buttons flips all four together: weight and length become metric
        // or imperial as a set. The weight buttons test for oz and the length buttons for yd. For
        // example, pressing a weight button that shows oz sets g, g, m and m.
        if (button_skein_weight != null) {
            button_skein_weight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oz = getString(R.string.text_stash_meas_oz);

                    Button button_skein_weight = (Button) findViewById(R.id.button_stash_unit_skein_weight);
                    Button button_skein_total_weight = (Button) findViewById(R.id.button_stash_unit_skein_total_weight);
                    Button button_skein_length = (Button) findViewById(R.id.button_stash_unit_skein_length);
                    Button button_skein_total_length = (Button) findViewById(R.id.button_stash_unit_skein_total_length);

                    if (button_skein_weight.getText().toString().equals(oz)) {
                        button_skein_weight.setText(getString(R.string.text_stash_meas_g));
                        button_skein_total_weight.setText(getString(R.string.text_stash_meas_g));
                        button_skein_length.setText(getString(R.string.text_stash_meas_m));
                        button_skein_total_length.setText(getString(R.string.text_stash_meas_m));
                    } else {
                        button_skein_weight.setText(getString(R.string.text_stash_meas_oz));
                        button_skein_total_weight.setText(getString(R.string.text_stash_meas_oz));
                        button_skein_length.setText(getString(R.string.text_stash_meas_yd));
                        button_skein_total_length.setText(getString(R.string.text_stash_meas_yd));
                    }
                    // A unit change marks the card dirty in any mode, because this listener does
                    // not check blnEditMode.
                    mDirtyData = true;
                }
            });
        }

        if (button_skein_total_weight != null) {
            button_skein_total_weight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oz = getString(R.string.text_stash_meas_oz);

                    Button button_skein_weight = (Button) findViewById(R.id.button_stash_unit_skein_weight);
                    Button button_skein_total_weight = (Button) findViewById(R.id.button_stash_unit_skein_total_weight);
                    Button button_skein_length = (Button) findViewById(R.id.button_stash_unit_skein_length);
                    Button button_skein_total_length = (Button) findViewById(R.id.button_stash_unit_skein_total_length);

                    if (button_skein_total_weight.getText().toString().equals(oz)) {
                        button_skein_weight.setText(getString(R.string.text_stash_meas_g));
                        button_skein_total_weight.setText(getString(R.string.text_stash_meas_g));
                        button_skein_length.setText(getString(R.string.text_stash_meas_m));
                        button_skein_total_length.setText(getString(R.string.text_stash_meas_m));
                    } else {
                        button_skein_weight.setText(getString(R.string.text_stash_meas_oz));
                        button_skein_total_weight.setText(getString(R.string.text_stash_meas_oz));
                        button_skein_length.setText(getString(R.string.text_stash_meas_yd));
                        button_skein_total_length.setText(getString(R.string.text_stash_meas_yd));
                    }
                    mDirtyData = true;
                }
            });
        }

        if (button_skein_length != null) {
            button_skein_length.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String yd = getString(R.string.text_stash_meas_yd);

                    Button button_skein_weight = (Button) findViewById(R.id.button_stash_unit_skein_weight);
                    Button button_skein_total_weight = (Button) findViewById(R.id.button_stash_unit_skein_total_weight);
                    Button button_skein_length = (Button) findViewById(R.id.button_stash_unit_skein_length);
                    Button button_skein_total_length = (Button) findViewById(R.id.button_stash_unit_skein_total_length);

                    if (button_skein_length.getText().toString().equals(yd)) {
                        button_skein_weight.setText(getString(R.string.text_stash_meas_g));
                        button_skein_total_weight.setText(getString(R.string.text_stash_meas_g));
                        button_skein_length.setText(getString(R.string.text_stash_meas_m));
                        button_skein_total_length.setText(getString(R.string.text_stash_meas_m));
                    } else {
                        button_skein_weight.setText(getString(R.string.text_stash_meas_oz));
                        button_skein_total_weight.setText(getString(R.string.text_stash_meas_oz));
                        button_skein_length.setText(getString(R.string.text_stash_meas_yd));
                        button_skein_total_length.setText(getString(R.string.text_stash_meas_yd));
                    }
                    mDirtyData = true;
                }
            });
        }

        if (button_skein_total_length != null) {
            button_skein_total_length.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String yd = getString(R.string.text_stash_meas_yd);

                    Button button_skein_weight = (Button) findViewById(R.id.button_stash_unit_skein_weight);
                    Button button_skein_total_weight = (Button) findViewById(R.id.button_stash_unit_skein_total_weight);
                    Button button_skein_length = (Button) findViewById(R.id.button_stash_unit_skein_length);
                    Button button_skein_total_length = (Button) findViewById(R.id.button_stash_unit_skein_total_length);

                    if (button_skein_total_length.getText().toString().equals(yd)) {
                        button_skein_weight.setText(getString(R.string.text_stash_meas_g));
                        button_skein_total_weight.setText(getString(R.string.text_stash_meas_g));
                        button_skein_length.setText(getString(R.string.text_stash_meas_m));
                        button_skein_total_length.setText(getString(R.string.text_stash_meas_m));
                    } else {
                        button_skein_weight.setText(getString(R.string.text_stash_meas_oz));
                        button_skein_total_weight.setText(getString(R.string.text_stash_meas_oz));
                        button_skein_length.setText(getString(R.string.text_stash_meas_yd));
                        button_skein_total_length.setText(getString(R.string.text_stash_meas_yd));
                    }
                    mDirtyData = true;
                }
            });
        }

        /*
         *  TWIST RADIO BUTTONS
         */
        CheckBox check_stash_skein_twist_s = (CheckBox) findViewById(R.id.check_stash_skein_twist_s);
        CheckBox check_stash_skein_twist_z = (CheckBox) findViewById(R.id.check_stash_skein_twist_z);

        // Plain clicks go through displayTwist with blnGesture false, which keeps S and Z
        // exclusive in edit mode. Long presses show the explanation pop-up.
        if (check_stash_skein_twist_s != null && check_stash_skein_twist_z != null) {

            check_stash_skein_twist_s.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayTwist(view, "S", false);
                }
            });

            check_stash_skein_twist_s.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    displayTwist(view, "S", true);
                    // Returning false leaves the long press unconsumed, so the view can still
                    // perform its click when the finger lifts.
                    return false;
                }
            });

            check_stash_skein_twist_z.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayTwist(view, "Z", false);
                }
            });

            check_stash_skein_twist_z.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    displayTwist(view, "Z", true);
                    return false;
                }
            });

        }

        /*
         * WOOL TYPE RADIO BUTTONS
         */
        CheckBox stashTypeSkein = (CheckBox) findViewById(R.id.check_stash_type_skien);
        CheckBox stashTypeCone = (CheckBox) findViewById(R.id.check_stash_type_cone);
        CheckBox stashTypeBall = (CheckBox) findViewById(R.id.check_stash_type_ball);
        CheckBox stashTypeRoving = (CheckBox) findViewById(R.id.check_stash_type_roving);
        CheckBox stashTypeWarpChain = (CheckBox) findViewById(R.id.check_stash_type_warp_chain);
        CheckBox stashTypeBulk = (CheckBox) findViewById(R.id.check_stash_type_bulk);

        // Each type box, when checked, unchecks the other five. Unchecking a box leaves none
        // checked, so zero or one type is chosen.
        if (stashTypeSkein != null) {
            stashTypeSkein.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox skein = (CheckBox) findViewById(R.id.check_stash_type_skien);
                    CheckBox cone = (CheckBox) findViewById(R.id.check_stash_type_cone);
                    CheckBox ball = (CheckBox) findViewById(R.id.check_stash_type_ball);
                    CheckBox roving = (CheckBox) findViewById(R.id.check_stash_type_roving);
                    CheckBox warp_chain = (CheckBox) findViewById(R.id.check_stash_type_warp_chain);
                    CheckBox bulk = (CheckBox) findViewById(R.id.check_stash_type_bulk);

                    if (skein.isChecked()) {
                        cone.setChecked(false);
                        ball.setChecked(false);
                        roving.setChecked(false);
                        warp_chain.setChecked(false);
                        bulk.setChecked(false);
                    }
                }
            });
        }

        if (stashTypeCone != null) {
            stashTypeCone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox skein = (CheckBox) findViewById(R.id.check_stash_type_skien);
                    CheckBox cone = (CheckBox) findViewById(R.id.check_stash_type_cone);
                    CheckBox ball = (CheckBox) findViewById(R.id.check_stash_type_ball);
                    CheckBox roving = (CheckBox) findViewById(R.id.check_stash_type_roving);
                    CheckBox warp_chain = (CheckBox) findViewById(R.id.check_stash_type_warp_chain);
                    CheckBox bulk = (CheckBox) findViewById(R.id.check_stash_type_bulk);

                    if (cone.isChecked()) {
                        skein.setChecked(false);
                        ball.setChecked(false);
                        roving.setChecked(false);
                        warp_chain.setChecked(false);
                        bulk.setChecked(false);
                    }
                }
            });
        }

        if (stashTypeBall != null) {
            stashTypeBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox skein = (CheckBox) findViewById(R.id.check_stash_type_skien);
                    CheckBox cone = (CheckBox) findViewById(R.id.check_stash_type_cone);
                    CheckBox ball = (CheckBox) findViewById(R.id.check_stash_type_ball);
                    CheckBox roving = (CheckBox) findViewById(R.id.check_stash_type_roving);
                    CheckBox warp_chain = (CheckBox) findViewById(R.id.check_stash_type_warp_chain);
                    CheckBox bulk = (CheckBox) findViewById(R.id.check_stash_type_bulk);

                    if (ball.isChecked()) {
                        cone.setChecked(false);
                        skein.setChecked(false);
                        roving.setChecked(false);
                        warp_chain.setChecked(false);
                        bulk.setChecked(false);
                    }
                }
            });
        }

        if (stashTypeRoving != null) {
            stashTypeRoving.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox skein = (CheckBox) findViewById(R.id.check_stash_type_skien);
                    CheckBox cone = (CheckBox) findViewById(R.id.check_stash_type_cone);
                    CheckBox ball = (CheckBox) findViewById(R.id.check_stash_type_ball);
                    CheckBox roving = (CheckBox) findViewById(R.id.check_stash_type_roving);
                    CheckBox warp_chain = (CheckBox) findViewById(R.id.check_stash_type_warp_chain);
                    CheckBox bulk = (CheckBox) findViewById(R.id.check_stash_type_bulk);

                    if (roving.isChecked()) {
                        cone.setChecked(false);
                        ball.setChecked(false);
                        skein.setChecked(false);
                        warp_chain.setChecked(false);
                        bulk.setChecked(false);
                    }
                }
            });
        }

        if (stashTypeWarpChain != null) {
            stashTypeWarpChain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox skein = (CheckBox) findViewById(R.id.check_stash_type_skien);
                    CheckBox cone = (CheckBox) findViewById(R.id.check_stash_type_cone);
                    CheckBox ball = (CheckBox) findViewById(R.id.check_stash_type_ball);
                    CheckBox roving = (CheckBox) findViewById(R.id.check_stash_type_roving);
                    CheckBox warp_chain = (CheckBox) findViewById(R.id.check_stash_type_warp_chain);
                    CheckBox bulk = (CheckBox) findViewById(R.id.check_stash_type_bulk);

                    if (warp_chain.isChecked()) {
                        cone.setChecked(false);
                        ball.setChecked(false);
                        roving.setChecked(false);
                        skein.setChecked(false);
                        bulk.setChecked(false);
                    }
                }
            });
        }

        if (stashTypeBulk != null) {
            stashTypeBulk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox skein = (CheckBox) findViewById(R.id.check_stash_type_skien);
                    CheckBox cone = (CheckBox) findViewById(R.id.check_stash_type_cone);
                    CheckBox ball = (CheckBox) findViewById(R.id.check_stash_type_ball);
                    CheckBox roving = (CheckBox) findViewById(R.id.check_stash_type_roving);
                    CheckBox warp_chain = (CheckBox) findViewById(R.id.check_stash_type_warp_chain);
                    CheckBox bulk = (CheckBox) findViewById(R.id.check_stash_type_bulk);

                    if (bulk.isChecked()) {
                        cone.setChecked(false);
                        ball.setChecked(false);
                        roving.setChecked(false);
                        skein.setChecked(false);
                        warp_chain.setChecked(false);
                    }
                }
            });
        }

        /*
         * STANDARD WEIGHT CHECKBOXES
         */
        CheckBox stash_std_weight_0 = (CheckBox) findViewById(R.id.check_stash_std_weight_0);
        CheckBox stash_std_weight_1 = (CheckBox) findViewById(R.id.check_stash_std_weight_1);
        CheckBox stash_std_weight_2 = (CheckBox) findViewById(R.id.check_stash_std_weight_2);
        CheckBox stash_std_weight_3 = (CheckBox) findViewById(R.id.check_stash_std_weight_3);
        CheckBox stash_std_weight_4 = (CheckBox) findViewById(R.id.check_stash_std_weight_4);
        CheckBox stash_std_weight_5 = (CheckBox) findViewById(R.id.check_stash_std_weight_5);
        CheckBox stash_std_weight_6 = (CheckBox) findViewById(R.id.check_stash_std_weight_6);
        CheckBox stash_std_weight_jumbo = (CheckBox) findViewById(R.id.check_stash_std_weight_jumbo);

        if (stash_std_weight_0 != null) {
            stash_std_weight_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_standard_weights(view, false);
                }
            });
        }

        if (stash_std_weight_0 != null) {
            stash_std_weight_0.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    click_standard_weights(view, true);
                    return false;
                }
            });
        }

        if (stash_std_weight_1 != null) {
            stash_std_weight_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_standard_weights(view, false);
                }
            });
        }

        if (stash_std_weight_1 != null) {
            stash_std_weight_1.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    click_standard_weights(view, true);
                    return false;
                }
            });
        }

        if (stash_std_weight_2 != null) {
            stash_std_weight_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_standard_weights(view, false);
                }
            });
        }

        if (stash_std_weight_2 != null) {
            stash_std_weight_2.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    click_standard_weights(view, true);
                    return false;
                }
            });
        }

        if (stash_std_weight_3 != null) {
            stash_std_weight_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_standard_weights(view, false);
                }
            });
        }

        if (stash_std_weight_3 != null) {
            stash_std_weight_3.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    click_standard_weights(view, true);
                    return false;
                }
            });
        }

        if (stash_std_weight_4 != null) {
            stash_std_weight_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_standard_weights(view, false);
                }
            });
        }

        if (stash_std_weight_4 != null) {
            stash_std_weight_4.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    click_standard_weights(view, true);
                    return false;
                }
            });
        }

        if (stash_std_weight_5 != null) {
            stash_std_weight_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_standard_weights(view, false);
                }
            });
        }

        if (stash_std_weight_5 != null) {
            stash_std_weight_5.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    click_standard_weights(view, true);
                    return false;
                }
            });
        }

        if (stash_std_weight_6 != null) {
            stash_std_weight_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_standard_weights(view, false);
                }
            });
        }

        if (stash_std_weight_6 != null) {
            stash_std_weight_6.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    click_standard_weights(view, true);
                    return false;
                }
            });
        }

        if (stash_std_weight_jumbo != null) {
            stash_std_weight_jumbo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click_standard_weights(view, false);
                }
            });
        }

        if (stash_std_weight_jumbo != null) {
            stash_std_weight_jumbo.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    click_standard_weights(view, true);
                    return false;
                }
            });
        }

        // Rating Bar
        RatingBar stashRatingBar = (RatingBar) findViewById(R.id.rating_bar);

        if (stashRatingBar != null) {
            // Activation marks a rating as set. readyToSave counts an activated bar as input, and
            // stash_save_all_fields stores the rating only while the bar is activated. This
            // listener is attached after reinitializeSavedInstance has set any stored rating, so
            // loading a card does not activate it.
            stashRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    ratingBar.setActivated(true);
                    mDirtyData = true;
                }
            });
        }

        /*
         * NUMBER OF PLIES OR STRANDS
         */

        CheckBox check_stash_skein_1_ply = (CheckBox) findViewById(R.id.check_stash_skein_1_ply);
        CheckBox check_stash_skein_2_ply = (CheckBox) findViewById(R.id.check_stash_skein_2_ply);
        CheckBox check_stash_skein_3_ply = (CheckBox) findViewById(R.id.check_stash_skein_3_ply);
        CheckBox check_stash_skein_4_ply = (CheckBox) findViewById(R.id.check_stash_skein_4_ply);
        CheckBox check_stash_skein_5_ply = (CheckBox) findViewById(R.id.check_stash_skein_5_ply);

        // The five ply boxes follow the same rule as the types: checking one unchecks the other
        // four.
        if (check_stash_skein_1_ply != null) {
            check_stash_skein_1_ply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_skein_1_ply = (CheckBox) findViewById(R.id.check_stash_skein_1_ply);
                    CheckBox check_stash_skein_2_ply = (CheckBox) findViewById(R.id.check_stash_skein_2_ply);
                    CheckBox check_stash_skein_3_ply = (CheckBox) findViewById(R.id.check_stash_skein_3_ply);
                    CheckBox check_stash_skein_4_ply = (CheckBox) findViewById(R.id.check_stash_skein_4_ply);
                    CheckBox check_stash_skein_5_ply = (CheckBox) findViewById(R.id.check_stash_skein_5_ply);

                    if (check_stash_skein_1_ply.isChecked()) {
                        check_stash_skein_2_ply.setChecked(false);
                        check_stash_skein_3_ply.setChecked(false);
                        check_stash_skein_4_ply.setChecked(false);
                        check_stash_skein_5_ply.setChecked(false);
                    }
                }
            });
        }

        if (check_stash_skein_2_ply != null) {
            check_stash_skein_2_ply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_skein_1_ply = (CheckBox) findViewById(R.id.check_stash_skein_1_ply);
                    CheckBox check_stash_skein_2_ply = (CheckBox) findViewById(R.id.check_stash_skein_2_ply);
                    CheckBox check_stash_skein_3_ply = (CheckBox) findViewById(R.id.check_stash_skein_3_ply);
                    CheckBox check_stash_skein_4_ply = (CheckBox) findViewById(R.id.check_stash_skein_4_ply);
                    CheckBox check_stash_skein_5_ply = (CheckBox) findViewById(R.id.check_stash_skein_5_ply);

                    if (check_stash_skein_2_ply.isChecked()) {
                        check_stash_skein_1_ply.setChecked(false);
                        check_stash_skein_3_ply.setChecked(false);
                        check_stash_skein_4_ply.setChecked(false);
                        check_stash_skein_5_ply.setChecked(false);
                    }
                }
            });
        }

        if (check_stash_skein_3_ply != null) {
            check_stash_skein_3_ply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_skein_1_ply = (CheckBox) findViewById(R.id.check_stash_skein_1_ply);
                    CheckBox check_stash_skein_2_ply = (CheckBox) findViewById(R.id.check_stash_skein_2_ply);
                    CheckBox check_stash_skein_3_ply = (CheckBox) findViewById(R.id.check_stash_skein_3_ply);
                    CheckBox check_stash_skein_4_ply = (CheckBox) findViewById(R.id.check_stash_skein_4_ply);
                    CheckBox check_stash_skein_5_ply = (CheckBox) findViewById(R.id.check_stash_skein_5_ply);

                    if (check_stash_skein_3_ply.isChecked()) {
                        check_stash_skein_1_ply.setChecked(false);
                        check_stash_skein_2_ply.setChecked(false);
                        check_stash_skein_4_ply.setChecked(false);
                        check_stash_skein_5_ply.setChecked(false);
                    }
                }
            });
        }

        if (check_stash_skein_4_ply != null) {
            check_stash_skein_4_ply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_skein_1_ply = (CheckBox) findViewById(R.id.check_stash_skein_1_ply);
                    CheckBox check_stash_skein_2_ply = (CheckBox) findViewById(R.id.check_stash_skein_2_ply);
                    CheckBox check_stash_skein_3_ply = (CheckBox) findViewById(R.id.check_stash_skein_3_ply);
                    CheckBox check_stash_skein_4_ply = (CheckBox) findViewById(R.id.check_stash_skein_4_ply);
                    CheckBox check_stash_skein_5_ply = (CheckBox) findViewById(R.id.check_stash_skein_5_ply);

                    if (check_stash_skein_4_ply.isChecked()) {
                        check_stash_skein_1_ply.setChecked(false);
                        check_stash_skein_2_ply.setChecked(false);
                        check_stash_skein_3_ply.setChecked(false);
                        check_stash_skein_5_ply.setChecked(false);
                    }
                }
            });
        }

        if (check_stash_skein_5_ply != null) {
            check_stash_skein_5_ply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_skein_1_ply = (CheckBox) findViewById(R.id.check_stash_skein_1_ply);
                    CheckBox check_stash_skein_2_ply = (CheckBox) findViewById(R.id.check_stash_skein_2_ply);
                    CheckBox check_stash_skein_3_ply = (CheckBox) findViewById(R.id.check_stash_skein_3_ply);
                    CheckBox check_stash_skein_4_ply = (CheckBox) findViewById(R.id.check_stash_skein_4_ply);
                    CheckBox check_stash_skein_5_ply = (CheckBox) findViewById(R.id.check_stash_skein_5_ply);

                    if (check_stash_skein_5_ply.isChecked()) {
                        check_stash_skein_1_ply.setChecked(false);
                        check_stash_skein_2_ply.setChecked(false);
                        check_stash_skein_3_ply.setChecked(false);
                        check_stash_skein_4_ply.setChecked(false);
                    }
                }
            });
        }

        /*
         * RADIO BUTTONS FOR BOUGHT IT, MADE IT, WISH LIST, IN THE WORKS
         */
        CheckBox check_stash_bought_it = (CheckBox) findViewById(R.id.stash_bought_it);
        CheckBox check_stash_made_it = (CheckBox) findViewById(R.id.stash_made_it);
        CheckBox check_stash_wish_list = (CheckBox) findViewById(R.id.stash_wish_list);
        CheckBox check_stash_in_the_works = (CheckBox) findViewById(R.id.stash_in_the_works);

        // Bought and made exclude each other, as do wish list and in the works, to match their
        // shared columns. A box in one pair never changes the other pair.
        if (check_stash_bought_it != null) {
            check_stash_bought_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_bought_it = (CheckBox) findViewById(R.id.stash_bought_it);
                    CheckBox check_stash_made_it = (CheckBox) findViewById(R.id.stash_made_it);

                    if (check_stash_bought_it.isChecked()) {
                        check_stash_made_it.setChecked(false);
                    }
                }
            });
        }

        if (check_stash_made_it != null) {
            check_stash_made_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_bought_it = (CheckBox) findViewById(R.id.stash_bought_it);
                    CheckBox check_stash_made_it = (CheckBox) findViewById(R.id.stash_made_it);

                    if (check_stash_made_it.isChecked()) {
                        check_stash_bought_it.setChecked(false);
                    }
                }
            });
        }

        if (check_stash_wish_list != null) {
            check_stash_wish_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_wish_list = (CheckBox) findViewById(R.id.stash_wish_list);
                    CheckBox check_stash_in_the_works = (CheckBox) findViewById(R.id.stash_in_the_works);

                    if (check_stash_wish_list.isChecked()) {
                        check_stash_in_the_works.setChecked(false);
                    }
                }
            });
        }

        if (check_stash_in_the_works != null) {
            check_stash_in_the_works.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_wish_list = (CheckBox) findViewById(R.id.stash_wish_list);
                    CheckBox check_stash_in_the_works = (CheckBox) findViewById(R.id.stash_in_the_works);

                    if (check_stash_in_the_works.isChecked()) {
                        check_stash_wish_list.setChecked(false);
                    }
                }
            });
        }

        /*
         * CHANGE LISTENERS : Skein Total Weight and Total Length
         */
        EditText input_stash_skein_weight = (EditText) findViewById(R.id.input_stash_skein_weight);
        EditText input_stash_skein_total_weight = (EditText) findViewById(R.id.input_stash_skein_total_weight);
        // Changing the per-skein weight recomputes the total as weight times skein count; for
        // example 50 and 4 give "200.0". If either value is empty, the total copies the weight
        // text. Input that does not parse leaves the total as it was.
        if (input_stash_skein_weight != null) {
            input_stash_skein_weight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    EditText input_stash_skein_weight = (EditText) findViewById(R.id.input_stash_skein_weight);
                    EditText input_stash_skein_total_weight = (EditText) findViewById(R.id.input_stash_skein_total_weight);
                    EditText input_stash_skein_number = (EditText) findViewById(R.id.input_stash_skein_number);

                    String mSkeinNumber = input_stash_skein_number.getText().toString().trim();
                    String mSkeinWeight = input_stash_skein_weight.getText().toString().trim();
                    String mSkeinTotalWeight = input_stash_skein_total_weight.getText().toString().trim();

                    if (mSkeinWeight.isEmpty() || mSkeinNumber.isEmpty()) {

                        input_stash_skein_total_weight.setText(mSkeinWeight);

                    } else {

                        try {
                            // Total weight = (weight each * number of skeins)
                            input_stash_skein_total_weight.setText(Float.toString(Float.parseFloat(input_stash_skein_weight.getText().toString()) * Float.parseFloat(input_stash_skein_number.getText().toString())));

                        } catch (Exception e) {

                            if (DEBUG) e.printStackTrace();
                            if (DEBUG) Log.e(TAG, "afterTextChanged: " + e.getLocalizedMessage());
                        }
                    }

                }
            });
        }

        // Same rule for length: 100 per skein and 3 skeins give "300.0", and an empty side copies
        // the length text.
        EditText input_stash_skein_length = (EditText) findViewById(R.id.input_stash_skein_length);
        EditText input_stash_skein_total_length = (EditText) findViewById(R.id.input_stash_skein_total_length);
        if (input_stash_skein_length != null) {
            input_stash_skein_length.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    EditText input_stash_skein_length = (EditText) findViewById(R.id.input_stash_skein_length);
                    EditText input_stash_skein_total_length = (EditText) findViewById(R.id.input_stash_skein_total_length);
                    EditText input_stash_skein_number = (EditText) findViewById(R.id.input_stash_skein_number);

                    String mSkeinNumber = input_stash_skein_number.getText().toString().trim();
                    String mSkeinLength = input_stash_skein_length.getText().toString().trim();

                    if (mSkeinLength.isEmpty() || mSkeinNumber.isEmpty()) {

                        input_stash_skein_total_length.setText(input_stash_skein_length.getText().toString());

                    } else {

                        try {
                            // Total length = (yards per skein * number of skeins)
                            input_stash_skein_total_length.setText(Float.toString(Float.parseFloat(input_stash_skein_length.getText().toString()) * Float.parseFloat(input_stash_skein_number.getText().toString())));

                        } catch (Exception e) {

                            if (DEBUG) e.printStackTrace();
                            if (DEBUG) Log.e(TAG, "afterTextChanged: " + e.getLocalizedMessage());
                        }
                    }

                }
            });
        }

        EditText input_stash_skein_number = (EditText) findViewById(R.id.input_stash_skein_number);
        // A new skein count recomputes both totals. Unlike the per-skein watchers, an empty count
        // or an empty per-skein value clears the total instead of copying.
        if (input_stash_skein_number != null) {
            input_stash_skein_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    EditText input_stash_skein_length = (EditText) findViewById(R.id.input_stash_skein_length);
                    EditText input_stash_skein_total_length = (EditText) findViewById(R.id.input_stash_skein_total_length);
                    EditText input_stash_skein_weight = (EditText) findViewById(R.id.input_stash_skein_weight);
                    EditText input_stash_skein_total_weight = (EditText) findViewById(R.id.input_stash_skein_total_weight);
                    EditText input_stash_skein_number = (EditText) findViewById(R.id.input_stash_skein_number);

                    String mSkeinWeight = input_stash_skein_weight.getText().toString().trim();
                    String mSkeinNumber = input_stash_skein_number.getText().toString().trim();

                    if (mSkeinWeight.isEmpty() || mSkeinWeight.length() == 0 || mSkeinWeight.equals("") || mSkeinNumber.isEmpty() || mSkeinNumber.length() == 0 || mSkeinNumber.equals("")) {

                        input_stash_skein_total_weight.setText("");

                    } else {

                        try {
                            // Total weight = (weight each * number of skeins)
                            input_stash_skein_total_weight.setText(Float.toString(Float.parseFloat(input_stash_skein_number.getText().toString()) * Float.parseFloat(input_stash_skein_weight.getText().toString())));

                        } catch (Exception e) {

                            if (DEBUG) e.printStackTrace();
                            if (DEBUG) Log.e(TAG, "afterTextChanged: " + e.getLocalizedMessage());
                        }
                    }
                    String mSkeinLength = input_stash_skein_length.getText().toString().trim();
                    if (mSkeinLength.isEmpty() || mSkeinLength.length() == 0 || mSkeinLength.equals("") || mSkeinNumber.isEmpty() || mSkeinNumber.length() == 0 || mSkeinNumber.equals("")) {

                        input_stash_skein_total_length.setText("");

                    } else {

                        try {
                            // Total length = (yards per skein * number of skeins)
                            input_stash_skein_total_length.setText(Float.toString(Float.parseFloat(input_stash_skein_number.getText().toString()) * Float.parseFloat(input_stash_skein_length.getText().toString())));

                        } catch (Exception e) {

                            if (DEBUG) e.printStackTrace();
                            if (DEBUG) Log.e(TAG, "afterTextChanged: " + e.getLocalizedMessage());
                        }
                    }

                }
            });
        }

        if (input_stash_skein_total_weight != null) {
            input_stash_skein_total_weight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    EditText input_stash_skein_weight = (EditText) findViewById(R.id.input_stash_skein_weight);
                    EditText input_stash_skein_total_weight = (EditText) findViewById(R.id.input_stash_skein_total_weight);
                    EditText input_stash_skein_number = (EditText) findViewById(R.id.input_stash_skein_number);

                    String mSkeinNumber = input_stash_skein_number.getText().toString().trim();
                    String mSkeinTotalWeight = input_stash_skein_total_weight.getText().toString().trim();
                    String mSkeinWeight = input_stash_skein_weight.getText().toString().trim();

                    if (mSkeinNumber.isEmpty() || mSkeinTotalWeight.isEmpty()) {
                        if (!mSkeinTotalWeight.isEmpty() || mSkeinWeight.isEmpty()) {
                            if (mSkeinTotalWeight.isEmpty() || !mSkeinWeight.isEmpty()) {
                                mSkeinTotalWeight.equals(mSkeinWeight);
                            }
                        }

                    } else {

                        try {
                            // Weight per skein = Total Weight / Number of skeins
                            if (Float.parseFloat(input_stash_skein_number.getText().toString()) == 0)
                                Float.toString(Float.parseFloat(input_stash_skein_total_weight.getText().toString()) / Float.parseFloat(input_stash_skein_number.getText().toString()));

                        } catch (Exception e) {

                            if (DEBUG) e.printStackTrace();
                            if (DEBUG) Log.e(TAG, "afterTextChanged: " + e.getLocalizedMessage());
                        }

                        try {
                            Float fSkeinWeight = Float.parseFloat(mSkeinWeight);
                            Math.abs(Float.valueOf(Float.parseFloat(input_stash_skein_weight.getText().toString())) - fSkeinWeight);

                        } catch (Exception e) {

                            if (DEBUG) e.printStackTrace();
                            if (DEBUG) Log.e(TAG, "afterTextChanged: " + e.getLocalizedMessage());
                        }
                    }

                }
            });
        }

        if (input_stash_skein_total_length != null) {
            input_stash_skein_total_length.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    EditText input_stash_skein_length = (EditText) findViewById(R.id.input_stash_skein_length);
                    EditText input_stash_skein_total_length = (EditText) findViewById(R.id.input_stash_skein_total_length);
                    EditText input_stash_skein_number = (EditText) findViewById(R.id.input_stash_skein_number);

                    String mSkeinNumber = input_stash_skein_number.getText().toString().trim();
                    String mSkeinTotalLength = input_stash_skein_total_length.getText().toString().trim();

                    if (!mSkeinNumber.isEmpty() && mSkeinNumber.length() != 0 && !mSkeinNumber.equals("")
                            && !mSkeinTotalLength.isEmpty() && mSkeinTotalLength.length() != 0) {
                        mSkeinTotalLength.equals("");
                    }

                }
            });
        }
    }

    private void finalInitialization() {
        // Last startup stage. It fills the autocomplete suggestions from existing cards, hides the
        // star checkboxes and applies the view or edit look.
        StashDatabase dbHelper = new StashDatabase();

        AutoCompleteTextView autoInput1 = findViewById(R.id.input_product_name);
        AutoCompleteTextView autoInput2 = findViewById(R.id.input_manufacturer);
        AutoCompleteTextView autoInput3 = findViewById(R.id.input_stored_location);

        // The three suggestion lists come from StashDatabase with a null argument and are read
        // while the database is open; the adapters keep the lists after it closes.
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

        // The rating bar is read-only until changeToEditMode makes it editable, which the edit
        // branch below does.
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        if (ratingBar != null)
            ratingBar.setIsIndicator(true);

        // Log scroll movements in debug builds
        ViewParent viewparent = btnClose.getParent();
        // The ScrollView is looked for at the button's parent and then at its grandparent. The
        // listener only logs, and setOnScrollChangeListener needs API 23.
        if (!(viewparent instanceof ScrollView))
            viewparent = viewparent.getParent();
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
            // The star checkboxes and the star label are hidden in both modes.
            vwInput = (View) findViewById(myID);
            if (vwInput != null) vwInput.setVisibility(View.INVISIBLE);
        }
        // An edit-mode card gets the edit look. Otherwise inputs lose their borders and clicks,
        // and text fields get no input type: the same lock changeToViewMode applies, without its
        // save.
        if (blnEditMode) {
            // Initialize UI for editing
            changeToEditMode();
        } else {
            // Lock text and rating inputs for display mode
            for (Integer myID : arrInput) {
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
        // The basic or full layout defaults to the stash_edit_button preference, where true means
        // basic. A stored card overrides the default with its own stash_basic flag.
        super.onCreate(savedInstanceState);

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Boolean blnBasicCard = myPrefs.getBoolean("stash_edit_button", true);

        // Determine whether to use a basic card
        String strPreviewID = getIntent().getStringExtra("previewID");
        String strCopyID = getIntent().getStringExtra("copyID");
        // The flag comes from the card's temp row when getTempRecord returns one with a
        // non-negative id and a flag; otherwise it comes from the saved row. A lookup that does
        // not return exactly one record keeps the preference.
        if ((strPreviewID != null) && (!strPreviewID.isEmpty())) {
            Integer intPreviewID = Integer.parseInt(strPreviewID);
            StashDatabase dbHelper = new StashDatabase();
            // open database for reading
            dbHelper.stashDBopen(mContext);
            ArrayList<StashDatabase.StashRecord> myRecords = dbHelper.stashRecords(new Integer[]{intPreviewID});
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
        // Four layouts: basic or full, each with or without an ad view, and BANNER_AD selects the
        // versions with one. For example, a banner mode of -1 with a basic card loads
        // activity_stash_card_basic_ads.
        if (displayBannerAd.getIsBannerAd() == BANNER_AD) {
            if (blnBasicCard) setContentView(R.layout.activity_stash_card_basic_ads);
            else setContentView(R.layout.activity_stash_card_ads);
        } else if (blnBasicCard) setContentView(R.layout.activity_stash_card_basic);
        else setContentView(R.layout.activity_stash_card);

        // Run the remaining initialization in delayed stages
        final Handler myHandler = new Handler();

        if (DEBUG) Log.d(TAG, "Init 1");
        // Kept for reinitializeSavedInstance, which runs in a posted stage after
        // onRestoreInstanceState has already been called.
        bundleInstanceState = savedInstanceState;

        // Runs now, not in a posted stage, because onStart, onRestoreInstanceState and
        // onPostResume come before the posted tasks and use the views and blnEditMode it sets.
        initializeGlobals();
        if (DEBUG) Log.d(TAG, "/end Init 1");

        // The rest runs as a chain of three posted tasks, each about INITIALIZATION_DELAY (50 ms)
        // after the previous one ends, so the last stage starts at least 150 ms after onCreate.
        // Values are restored before listeners are attached, and finalInitialization applies the
        // mode once both are in place.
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
                        // The no-ad layouts pass only the banner container; the ad layouts also
                        // pass their ad_view.
                        if (displayBannerAd.getIsBannerAd() != BANNER_AD) {
                            displayBannerAd.InitializeBanner(findViewById(R.id.stash_banner_ad));
                            displayBannerAd.displayBannerAd();
                        } else {
                            displayBannerAd.InitializeBanner(findViewById(R.id.stash_banner_ad), findViewById(R.id.ad_view));
                            displayBannerAd.displayBannerAd();
                        }

                        // Initialize the Interstitial Ad
                        displayBannerAd.InitializeInterstitialAd();

                        // Listeners are attached only after the card's values are in place, so
                        // loading does not fire the rating listener or the total watchers.
                        setAllListeners();

                        if (DEBUG) Log.d(TAG, "/end Init 3");
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (DEBUG) Log.d(TAG, "Init 4");
                                finalInitialization();
                                // The keyboard shows only for edit mode on layouts without the ad
                                // view. Ad layouts and view mode hide it.
                                if (blnEditMode && (displayBannerAd.getIsBannerAd() != BANNER_AD))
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
        // When cascaded_close is set, this card closes itself as it starts, unless it is in edit
        // mode with input and unsaved changes; then the discard prompt shows and the card stays.
        // On the first start mDirtyData still holds false, because the posted stages of onCreate
        // that may set it have not run yet.
        if (myPrefs != null) {
            Boolean myBoolean = myPrefs.getBoolean("cascaded_close", false);
            if (myBoolean) {
                if (blnEditMode) {
                    // Edit mode? Put up validation dialog if there is unsaved data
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onRestoreInstanceState");
        // Runs after onCreate, so the views found by initializeGlobals exist.
        // reinitializeSavedInstance sets the same four texts again later.
        txtStashID.setText(savedInstanceState.getString("stash_profile_id"));
        txtProfileID.setText(savedInstanceState.getString("stash_profile_id_name"));
        txtColourRange.setText(savedInstanceState.getString("input_colour_range"));
        txtFibreType.setText(savedInstanceState.getString("input_fibre_type"));
        // Edit mode is restored by reinitializeSavedInstance: changeToEditMode needs blnUseCamera,
        // which reinitializePreferences only reads in the delayed stage.
        if (DEBUG) Log.d(TAG, "/end onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // btnEdit's label is saved as the marker of the mode. reinitializeSavedInstance switches
        // back to edit mode when the label equals the save text.
        String btnValue = btnEdit.getText().toString();
        String txtProfileName = txtStashID.getText().toString();
        String txtProfileIDName = txtProfileID.getText().toString();
        String txtColourValue = txtColourRange.getText().toString();
        String txtFibreValue = txtFibreType.getText().toString();

        // The unit is read from the per-skein weight button only, and reinitializeSavedInstance
        // sets all four buttons from it. The rating is saved with Float.toString, so 3 stars
        // become "3.0". Either value is null when the layout lacks the view.
        String weightValue = null;
        Button btnSkeinWeightUnit = findViewById(R.id.button_stash_unit_skein_weight);
        if (btnSkeinWeightUnit != null) {
            weightValue = btnSkeinWeightUnit.getText().toString();
        }
        String ratingValue = null;
        RatingBar myRating = (RatingBar) findViewById(R.id.rating_bar);
        if (myRating != null) {
            ratingValue = Float.toString(myRating.getRating());
        }

        // The photo path, which may be null, is saved rather than the bitmap, and the image is
        // decoded again from the file on restore.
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

        // In view mode focus moves to the edit button, so no text field holds focus.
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
        // readyToSave is false outside edit mode, so back always closes a view-mode card. In edit
        // mode, input plus unsaved changes bring up the discard prompt, and back does nothing
        // more.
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
        // Opens ActivityColour seeded with the current range. The answer comes back in
        // onActivityResult under RETURN_FROM_COLOURS.
        String curValue = txtColourRange.getText().toString();
        Intent intentColourSelector = new Intent(mContext, ActivityColour.class).putExtra("colourRange", curValue);
        startActivityForResult(intentColourSelector, RETURN_FROM_COLOURS);
    }

    public void stash_save_all_fields(View view, Boolean temporary) {
        // Saves the card's inputs either to its tempCards row (temporary true) or permanently. A
        // permanent save writes the values to the temp row, tempCloneBack copies that row to
        // stashCards and returns the record id, and the temp row is deleted; then the profile name
        // is rebuilt and the entry date stamped. In this array, compound colour labels come first,
        // so a range holding one matches it before a single colour it may contain.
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
        // Metal labels for the tincture_metal column; the first one the range contains is stored.
        String[] metals = {getString(R.string.colour_select_silver), getString(R.string.colour_select_copper),
                getString(R.string.colour_select_gold), getString(R.string.colour_select_bronze),
                getString(R.string.colour_select_other_metallic)};

        // Save the contents of the screen to the database
        SQLiteDatabase stashDB = null;
        try {
            stashDB = openOrCreateDatabase("AppMyStash", MODE_PRIVATE, null);

            // A non-numeric id text makes Integer.valueOf throw, and the catch below then reports
            // that the card was not saved. A padded id such as "07" parses to 7.
            if (!(txtStashID.getText().toString().isEmpty()) &&
                !(txtStashID.getText().toString().equals(getResources().getString(R.string.text_blank))) &&
                (Integer.valueOf(txtStashID.getText().toString()) != -1)) {
                Cursor c;
                // For a temporary save of a card with a real id, StashDatabase is first asked to
                // clone the card into tempCards, before the screen values are written.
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

            // stash_basic stores "-1" when the basic-layout preference is on and "0" otherwise.
            // stash_removed is reset to "0" on every save.
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Boolean blnLimitCard = true;
            if (myPrefs != null)
                blnLimitCard = myPrefs.getBoolean("stash_edit_button", true);

            // Collect field names and values for the record
            List<String> myValues = new ArrayList<>();
            List<String> myFields = new ArrayList<>();
            // Columns of emptied fields, unticked boxes, an emptied fibre list and a deleted photo.
            // tempCloneBack copies only non-NULL values, so these are set to NULL after the save.
            List<String> myCleared = new ArrayList<>();
            myFields.add("stash_removed");
            myValues.add("0");
            myFields.add("stash_basic");
            if (blnLimitCard)
                myValues.add("-1");
            else
                myValues.add("0");
            // Column and value pairs are collected in the same class order as the recall:
            // AutoCompleteTextView, EditText, CheckBox, then TextView. The TextView branch also
            // catches the unit Buttons and stores their label text.
            for (Integer myID : arrStashText) {
                vwInput = (View) findViewById(myID);
                if ((vwInput != null) && (vwInput instanceof AutoCompleteTextView)) {
                    EditText txtInput = (EditText) vwInput;
                    if (!(txtInput.getText().toString().isEmpty())) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(txtInput.getText().toString());
                    } else myCleared.add(mapStash.get(myID));
                } else if ((vwInput != null) && (vwInput instanceof EditText)) {
                    EditText txtInput = (EditText) vwInput;
                    if (!(txtInput.getText().toString().isEmpty())) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(txtInput.getText().toString());
                    } else myCleared.add(mapStash.get(myID));
                } else if ((vwInput != null) && (vwInput instanceof CheckBox)) {
                    CheckBox chkInput = (CheckBox) vwInput;
                    if (chkInput.isChecked()) {
                        myFields.add(mapStash.get(myID));
                        // A checked box stores its mapped value; an unchecked box is cleared below.
                        myValues.add(mapStashCheckValue.get(myID));
                    } else myCleared.add(mapStash.get(myID));
                } else if ((vwInput != null) && (vwInput instanceof TextView)) {
                    TextView txtInput = (TextView) vwInput;

                    // Plain text views are stored only when they hold a real value: not empty, not
                    // the text_blank string and not "-1". This skips the identity views of a new
                    // card. Of these views, only an emptied fibre type is recorded for clearing.
                    if (!(txtInput.getText().toString().isEmpty()) && !(txtInput.getText().toString().equals(getResources().getString(R.string.text_blank))) && !(txtInput.getText().toString().equals("-1"))) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(txtInput.getText().toString());

                        // The range also yields tincture_colour, the first colour label it
                        // contains, and tincture_metal, the first metal label it contains. Each
                        // adds at most one pair.
                        if (txtInput.getId() == R.id.input_colour_range) {
                            for (int i = 0; i < colours.length; i++) {
                                if (txtInput.getText().toString().contains(colours[i])) {
                                    myFields.add("tincture_colour");
                                    myValues.add(colours[i]);
                                    break;
                                }
                            }
                            for (int i = 0; i < metals.length; i++) {
                                if (txtInput.getText().toString().contains(metals[i])) {
                                    myFields.add("tincture_metal");
                                    myValues.add(metals[i]);
                                    break;
                                }
                            }
                        }
                    } else if (myID == R.id.input_fibre_type) myCleared.add(mapStash.get(myID));
                } else if ((vwInput != null) && (vwInput instanceof RatingBar)) {
                    RatingBar txtInput = (RatingBar) vwInput;
                    // An untouched rating bar is neither saved nor cleared, so the stored stars
                    // stay as they were.
                    if (txtInput.isActivated()) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(Float.toString(txtInput.getRating()));
                    }
                } else if ((vwInput != null) && (vwInput instanceof ImageView)) {
                    ImageView imageView = (ImageView) vwInput;
                    // The photo is saved as its path text. A card without a photo records
                    // stash_photo for clearing, so a deleted photo is removed from the row.
                    if ((myID == R.id.stash_catalog_image) && (strCatalogFile != null) && (!strCatalogFile.isEmpty())) {
                        myFields.add(mapStash.get(myID));
                        myValues.add(strCatalogFile);
                    } else if (myID == R.id.stash_catalog_image) myCleared.add(mapStash.get(myID));
                }
            }

            // Id of the saved record, -1 until known
            Integer intLastID = -1;

            // Insert or update new database record
            if (temporary) {
                // A temporary save writes only the temp row, under the card's current id text.
                StashDatabase dbHelper = new StashDatabase();
                dbHelper.stashDBopen(mContext);
                dbHelper.tempSaveCard(txtStashID.getText().toString(), myFields, myValues);
                dbHelper.stashDBclose();
            } else {
                // tempCloneBack returns the id of the stashCards row, which the NULL updates and
                // the profile name below use. The temp row is removed under the card's id, or
                // under "-1" for a new card.
                StashDatabase dbHelper = new StashDatabase();
                dbHelper.stashDBopen(mContext);
                dbHelper.tempSaveCard(txtStashID.getText().toString(), myFields, myValues);
                intLastID = dbHelper.tempCloneBack(txtStashID.getText().toString());
                dbHelper.tempDeleteCard((!txtStashID.getText().toString().equals(getString(R.string.text_blank))) ? txtStashID.getText().toString() : "-1");
                dbHelper.stashDBclose();
            }
            // Cleared columns are set to NULL unless another view of the same group supplied a
            // value. With cone checked and skein unchecked, stash_type is in both lists and keeps
            // "cone". A temporary save targets the temp row by the id text, a permanent one the
            // stashCards row by intLastID.
            for (String strColumn : myCleared)
                if (!myFields.contains(strColumn))
                    stashDB.execSQL("UPDATE " + (temporary ? "tempCards" : "stashCards") + " SET " + strColumn + "=NULL WHERE id=?",
                            new String[]{temporary ? txtStashID.getText().toString() : Integer.toString(intLastID)});

            if (!temporary) {
                // Generate profile name from data fields
                String strFieldValue;
                // The profile name joins the id padded to two digits, the colour code and the
                // fibre code; for example, id 7 with codes RE and WL gives "07-RE-WL". A part with
                // no match appears as two spaces. The stash id view also gets the padded id, which
                // is what later saves and copies read.
                strFieldValue = String.format(Locale.US, "%02d", intLastID) + "-" +
                                colour2code(txtColourRange.getText().toString()) + "-" +
                                fibre2code(txtFibreType.getText().toString());
                txtProfileID.setText(strFieldValue);
                txtStashID.setText(String.format(Locale.US, "%02d", intLastID));

                // Update profile name and entry date in last record
                Date dateObj = new Date();
                // The entry date is stored as milliseconds since the epoch, written as decimal
                // text.
                String strDate = String.format(Locale.US, "%d", dateObj.getTime());
                stashDB.execSQL("UPDATE stashCards SET id_profile=?, stash_date_entry=? WHERE id=?", new String[]{strFieldValue, strDate, Integer.toString(intLastID)});
            }
        } catch (Exception e) {
            // A failure in the save skips the steps after the failing one; the user is told that
            // the card was not saved.
            Toast.makeText(mContext, "Card not saved: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            if (DEBUG) e.printStackTrace();
            if (DEBUG) Log.e("STASHDB ERROR", "Error creating record: " + e.getMessage());
        }
        stashDB.close();
    }

    // Stash helper methods
    /**
     * Reads the stash profile id; no field check is done yet.
     *
     * @return boolean
     *      Always false
     */
    private Boolean stash_check_all_fields() {
        Boolean blnIsDirty = false;
        StashDatabase stashDBH = new StashDatabase();
        stashDBH.stashDBopen(mContext);

        TextView txtStashIDt = findViewById(R.id.stash_profile_id);
        String strStashID = txtStashIDt.getText().toString();
        stashDBH.stashDBclose();
        return blnIsDirty;
    }

    /**
     * Resets all inputs on the form to null / false / no check.
     */
    private void stash_reset_all_fields() {
        // Clear all fields
        StashDatabase stashDBH = new StashDatabase();
        // Throws away unsaved changes. The temp row is deleted; then the card either reloads from
        // its saved record or, with none, clears every input.
        stashDBH.stashDBopen(mContext);

        // Look for records to refresh with the entered or changed field
        Integer intSQLiteDBIndx = -1;
        // The text_blank string means a new card, looked up as -1; any other id text is parsed, so
        // "07" becomes 7.
        String strStashID = txtStashID.getText().toString();
        if (!strStashID.equals(getString(R.string.text_blank)))
            intSQLiteDBIndx = Integer.valueOf(strStashID);

        stashDBH.tempDeleteCard(intSQLiteDBIndx);

        ArrayList<StashDatabase.StashRecord> arrRecord = stashDBH.stashRecords(new Integer[]{intSQLiteDBIndx});
        // No saved record, so arrClear is wiped. CheckBox is tested before Button because a
        // CheckBox is a Button; any other Button is left alone so its label survives. Text views
        // are emptied and the photo returns to the camera icon.
        if (arrRecord.size() == 0) {
            // True clear...
            for (Integer intID : arrClear) {
                vwInput = findViewById(intID);
                if (vwInput != null) {
                    if (vwInput instanceof CheckBox) {
                        ((CheckBox) vwInput).setChecked(false);
                    } else if (vwInput instanceof Button) {
                        // Do nothing...
                    } else if (vwInput instanceof TextView) {
                        ((TextView) vwInput).setText("");
                    } else if (vwInput instanceof RatingBar) {
                        ((RatingBar) vwInput).setRating(0f);
                    } else if (vwInput instanceof ImageView) {
                        btmCatalog = null;
                        strCatalogFile = null;
                        ((ImageView) vwInput).setImageResource(R.drawable.ic_menu_camera);
                    }
                }
            }
            Toast.makeText(mContext, "All fields cleared", Toast.LENGTH_SHORT).show();
        } else {
            // Reload Record ... changes discarded
            StashDatabase.StashRecord objStashRecord = arrRecord.get(0);

            // Globals
            vwInput = findViewById(R.id.rating_bar);
            // Each field is reloaded from a StashRecord getter. A missing type, twist or weight
            // value leaves every box of that group unticked.
            if (vwInput != null && vwInput instanceof RatingBar) {
                ((RatingBar) vwInput).setRating(objStashRecord.getIntStars());
            }

            // Reload Previous
            vwInput = findViewById(R.id.input_stash_skein_gauge);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrGauge());
            }
            // Ply is compared as a number from 1 to 5; each box is ticked only for its own count.
            vwInput = findViewById(R.id.check_stash_skein_1_ply);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getIntPly().equals(1));
            }
            vwInput = findViewById(R.id.check_stash_skein_2_ply);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getIntPly().equals(2));
            }
            vwInput = findViewById(R.id.check_stash_skein_3_ply);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getIntPly().equals(3));
            }
            vwInput = findViewById(R.id.check_stash_skein_4_ply);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getIntPly().equals(4));
            }
            vwInput = findViewById(R.id.check_stash_skein_5_ply);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getIntPly().equals(5));
            }
            vwInput = findViewById(R.id.input_colour_range);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrColourRange());
            }
            vwInput = findViewById(R.id.input_product_name);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrProductName());
            }
            vwInput = findViewById(R.id.input_manufacturer);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrManufacturer());
            }
            vwInput = findViewById(R.id.input_colour_code);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrColourCode());
            }
            vwInput = findViewById(R.id.input_dye_lot);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrDyeLot());
            }
            vwInput = findViewById(R.id.input_store_source);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrStoreSource());
            }
            vwInput = findViewById(R.id.input_stored_location);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrStoredLocation());
            }
            vwInput = findViewById(R.id.input_stash_notes);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrStashNotes());
            }
            vwInput = findViewById(R.id.check_stash_type_skien);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStashType() != null && objStashRecord.getStrStashType().equals("skein"));
            }
            vwInput = findViewById(R.id.check_stash_type_ball);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStashType() != null && objStashRecord.getStrStashType().equals("ball"));
            }
            vwInput = findViewById(R.id.check_stash_type_cone);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStashType() != null && objStashRecord.getStrStashType().equals("cone"));
            }
            vwInput = findViewById(R.id.check_stash_type_roving);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStashType() != null && objStashRecord.getStrStashType().equals("roving"));
            }
            vwInput = findViewById(R.id.check_stash_type_warp_chain);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStashType() != null && objStashRecord.getStrStashType().equals("warp-chain"));
            }
            vwInput = findViewById(R.id.check_stash_type_bulk);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStashType() != null && objStashRecord.getStrStashType().equals("bulk"));
            }
            vwInput = findViewById(R.id.input_fibre_type);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrFibreType());
            }
            vwInput = findViewById(R.id.check_stash_skein_twist_s);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrFibreTwist() != null && objStashRecord.getStrFibreTwist().equals("S"));
            }
            vwInput = findViewById(R.id.check_stash_skein_twist_z);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrFibreTwist() != null && objStashRecord.getStrFibreTwist().equals("Z"));
            }
            vwInput = findViewById(R.id.check_stash_std_weight_0);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStandardWeight() != null && objStashRecord.getStrStandardWeight().equals("0"));
            }
            vwInput = findViewById(R.id.check_stash_std_weight_1);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStandardWeight() != null && objStashRecord.getStrStandardWeight().equals("1"));
            }
            vwInput = findViewById(R.id.check_stash_std_weight_2);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStandardWeight() != null && objStashRecord.getStrStandardWeight().equals("2"));
            }
            vwInput = findViewById(R.id.check_stash_std_weight_3);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStandardWeight() != null && objStashRecord.getStrStandardWeight().equals("3"));
            }
            vwInput = findViewById(R.id.check_stash_std_weight_4);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStandardWeight() != null && objStashRecord.getStrStandardWeight().equals("4"));
            }
            vwInput = findViewById(R.id.check_stash_std_weight_5);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStandardWeight() != null && objStashRecord.getStrStandardWeight().equals("5"));
            }
            vwInput = findViewById(R.id.check_stash_std_weight_6);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStandardWeight() != null && objStashRecord.getStrStandardWeight().equals("6"));
            }
            vwInput = findViewById(R.id.check_stash_std_weight_jumbo);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getStrStandardWeight() != null && objStashRecord.getStrStandardWeight().equals("jumbo"));
            }

            vwInput = findViewById(R.id.stash_catalog_image);
            if (vwInput != null && vwInput instanceof ImageView) {
                // Set the thumbnail back
                if (objStashRecord.getStrPhotoFilename() == null || objStashRecord.getStrPhotoFilename().isEmpty()) {
                    strCatalogFile = null;
                    btmCatalog = null;
                    ((ImageView) vwInput).setImageResource(R.drawable.ic_menu_camera);
                } else {
                    strCatalogFile = objStashRecord.getStrPhotoFilename();
                    StashImage objStashImage = new StashImage(strCatalogFile);
                    btmCatalog = objStashImage.getStashCardImage(mContext);
                    ((ImageView) vwInput).setImageBitmap(btmCatalog);
                }
            }

            vwInput = findViewById(R.id.stash_edit_status);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrLastUpdate());
            }
            vwInput = findViewById(R.id.stash_bought_it);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getBlnBought() == null ? false : objStashRecord.getBlnBought());
            }
            vwInput = findViewById(R.id.stash_made_it);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getBlnMade() == null ? false : objStashRecord.getBlnMade());
            }
            vwInput = findViewById(R.id.stash_wish_list);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getBlnWish() == null ? false : objStashRecord.getBlnWish());
            }
            vwInput = findViewById(R.id.stash_in_the_works);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getBlnWorks() == null ? false : objStashRecord.getBlnWorks());
            }
            // The units come from one metric flag, so all four buttons reload together as g and m
            // or as oz and yd.
            vwInput = findViewById(R.id.button_stash_unit_skein_weight);
            if (vwInput != null && vwInput instanceof Button) {
                ((Button) vwInput).setText(objStashRecord.getBlnMetricUnits() ? getString(R.string.text_stash_meas_g) : getString(R.string.text_stash_meas_oz));
            }
            vwInput = findViewById(R.id.button_stash_unit_skein_total_weight);
            if (vwInput != null && vwInput instanceof Button) {
                ((Button) vwInput).setText(objStashRecord.getBlnMetricUnits() ? getString(R.string.text_stash_meas_g) : getString(R.string.text_stash_meas_oz));
            }
            vwInput = findViewById(R.id.button_stash_unit_skein_length);
            if (vwInput != null && vwInput instanceof Button) {
                ((Button) vwInput).setText(objStashRecord.getBlnMetricUnits() ? getString(R.string.text_stash_meas_m) : getString(R.string.text_stash_meas_yd));
            }
            vwInput = findViewById(R.id.button_stash_unit_skein_total_length);
            if (vwInput != null && vwInput instanceof Button) {
                ((Button) vwInput).setText(objStashRecord.getBlnMetricUnits() ? getString(R.string.text_stash_meas_m) : getString(R.string.text_stash_meas_yd));
            }
            vwInput = findViewById(R.id.check_stash_skein_dryclean);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getBlnDryClean() == null ? false : objStashRecord.getBlnDryClean());
            }
            vwInput = findViewById(R.id.check_stash_skein_handwash);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getBlnHandWash() == null ? false : objStashRecord.getBlnHandWash());
            }
            vwInput = findViewById(R.id.check_stash_skein_regwash);
            if (vwInput != null && vwInput instanceof CheckBox) {
                ((CheckBox) vwInput).setChecked(objStashRecord.getBlnRegularWash() == null ? false : objStashRecord.getBlnRegularWash());
            }

            // Zero stands for an empty field. Weights, lengths and the skein count show one
            // decimal, the price two and wraps per inch none; for example, 50 shows "50.0", a
            // price of 4.5 shows "4.50" and 12 wraps show "12".
            vwInput = findViewById(R.id.input_stash_skein_weight);
            if (vwInput != null && vwInput instanceof TextView) {
                String strWeight = objStashRecord.getFltWeightPer() == 0f ? "" : String.format(Locale.US, "%1.1f", objStashRecord.getFltWeightPer());
                ((TextView) vwInput).setText(strWeight);
            }
            vwInput = findViewById(R.id.input_stash_skein_total_weight);
            if (vwInput != null && vwInput instanceof TextView) {
                String strWeight = objStashRecord.getFltWeightTotal() == 0f ? "" : String.format(Locale.US, "%1.1f", objStashRecord.getFltWeightTotal());
                ((TextView) vwInput).setText(strWeight);
            }
            vwInput = findViewById(R.id.input_stash_skein_length);
            if (vwInput != null && vwInput instanceof TextView) {
                String strLength = objStashRecord.getFltLengthPer() == 0f ? "" : String.format(Locale.US, "%1.1f", objStashRecord.getFltLengthPer());
                ((TextView) vwInput).setText(strLength);
            }
            vwInput = findViewById(R.id.input_stash_skein_total_length);
            if (vwInput != null && vwInput instanceof TextView) {
                String strLength = objStashRecord.getFltLengthTotal() == 0f ? "" : String.format(Locale.US, "%1.1f", objStashRecord.getFltLengthTotal());
                ((TextView) vwInput).setText(strLength);
            }
            vwInput = findViewById(R.id.input_stash_skein_number);
            if (vwInput != null && vwInput instanceof TextView) {
                String strNumber = objStashRecord.getFltUnitVolume() == 0f ? "" : String.format(Locale.US, "%1.1f", objStashRecord.getFltUnitVolume());
                ((TextView) vwInput).setText(strNumber);
            }
            vwInput = findViewById(R.id.input_stash_skein_price);
            if (vwInput != null && vwInput instanceof TextView) {
                String strPrice = objStashRecord.getFltUnitPrice() == 0f ? "" : String.format(Locale.US, "%1.2f", objStashRecord.getFltUnitPrice());
                ((TextView) vwInput).setText(strPrice);
            }
            vwInput = findViewById(R.id.input_stash_skein_wpi);
            if (vwInput != null && vwInput instanceof TextView) {
                String strWPI = objStashRecord.getFltWrapsPerInch() == 0f ? "" : String.format(Locale.US, "%1.0f", objStashRecord.getFltWrapsPerInch());
                ((TextView) vwInput).setText(strWPI);
            }

            Toast.makeText(mContext, "No changes to Stash", Toast.LENGTH_SHORT).show();
        }

        stashDBH.stashDBclose();
        // Whichever branch ran, the card is now clean, and it stays in edit mode.
        mDirtyData = false;
    }

    /**
     * Checks, in edit mode, whether any of the inputs checked before a save holds a value.
     * @return true if something was entered, false otherwise or when not in edit mode
     */
    private Boolean readyToSave() {
        // blnCheck is overwritten by each view and the loop stops at the first true, so the result
        // is true when any listed input holds a value.
        Boolean blnCheck = false;

        if (blnEditMode) {
            for (Integer intID : arrStashBeforeSave) {
                vwInput = findViewById(intID);
                if (vwInput != null && vwInput instanceof CheckBox) {
                    blnCheck = ((CheckBox) vwInput).isChecked();
                } else if (vwInput != null && vwInput instanceof RatingBar) {
                    // An activated rating bar counts as input even at zero stars.
                    blnCheck = ((RatingBar) vwInput).isActivated();
                } else if (vwInput != null && vwInput instanceof EditText) {
                    EditText txtNumTest = (EditText) vwInput;
                    blnCheck = !txtNumTest.getText().toString().isEmpty() && !txtNumTest.getText().toString().equals(getString(R.string.text_blank));
                } else if (vwInput != null && vwInput instanceof TextView) {
                    TextView txtNumTest = (TextView) vwInput;
                    blnCheck = !txtNumTest.getText().toString().isEmpty() && !txtNumTest.getText().toString().equals(getString(R.string.text_blank));
                } else if (vwInput != null && vwInput instanceof ImageView) {
                    ImageView imgView = (ImageView) vwInput;
                    if (intID == R.id.stash_catalog_image) {
                        // For the photo, only a stored path counts; the bitmap alone does not.
                        blnCheck = strCatalogFile != null && !strCatalogFile.isEmpty();
                    }
                }
                if (blnCheck)
                    break;
            }
        }

        return blnCheck;
    }

    /**
     * Converts colour names to the colour code used by the app.
     * @param strColour colour name
     * @return colour code.
     */
    private String colour2code(String strColour) {
        // Two spaces are returned when no code is found. The ombre test runs on the raw text
        // before the empty check below.
        String strColourCode = "  ";
        Boolean blnOMBRE = strColour.contains(getString(R.string.colour_select_ombre));
        String[] arrColours = {
                getString(R.string.colour_select_orange_yellow),
                getString(R.string.colour_select_red_orange),
                getString(R.string.colour_select_violet_red),
                getString(R.string.colour_select_blue_violet),
                getString(R.string.colour_select_blue_green),
                getString(R.string.colour_select_green_yellow),
                getString(R.string.colour_select_natural_off_white),
                getString(R.string.colour_select_orange),
                getString(R.string.colour_select_red),
                getString(R.string.colour_select_violet),
                getString(R.string.colour_select_blue),
                getString(R.string.colour_select_green),
                getString(R.string.colour_select_yellow),
                getString(R.string.colour_select_black),
                getString(R.string.colour_select_grey),
                getString(R.string.colour_select_white),
                getString(R.string.colour_select_brown),
                getString(R.string.colour_select_variegated_warm),
                getString(R.string.colour_select_variegated_cool)
        };
        String strTest = "";
        // An ombre label anywhere in the text wins. Otherwise the first word is looked up; if it
        // is not a colour label, the labels are tried as prefixes, compound ones first. A one-word
        // text is looked up whole, and so is a text starting with a space, because its first space
        // is at index 0.
        if (strColour != null && !strColour.isEmpty()) {
            if (blnOMBRE) {
                // First check for OMBRE
                strColourCode = "OM";
            } else {
                if (strColour.indexOf(" ") > 0) {
                    strTest = strColour.substring(0, strColour.indexOf(" "));
                    if (mapColours.get(strTest) == null) {
                        // Try a brute force method to find a match
                        for (String strItem : arrColours) {
                            if (strColour.startsWith(strItem)) {
                                strTest = strItem;
                                break;
                            }
                        }
                    }
                } else {
                    strTest = strColour;
                }
                // No colour was found. The last word is looked up among the metals, then the metal
                // labels are tried as suffixes; a one-word text reuses the whole-text value from
                // above.
                if (mapColours.get(strTest) == null) {
                    String[] arrMetallic = {
                            getString(R.string.colour_select_silver),
                            getString(R.string.colour_select_copper),
                            getString(R.string.colour_select_gold),
                            getString(R.string.colour_select_bronze),
                            getString(R.string.colour_select_other_metallic)
                    };
                    if (strColour.indexOf(" ") > 0) {
                        strTest = strColour.substring((strColour.lastIndexOf(" ")+1), strColour.length());
                        if (mapMetallic.get(strTest) == null) {
                            for (String strItem : arrMetallic) {
                                if (strColour.endsWith(strItem)) {
                                    strTest = strItem;
                                    break;
                                }
                            }
                        }
                    }

                    if (mapMetallic.get(strTest) != null) {
                        strColourCode = mapMetallic.get(strTest);
                    }
                } else {
                    strColourCode = mapColours.get(strTest);
                }
            }
        }

        return strColourCode;
    }

    /**
     * Converts fibre types to the fibre code used by the app
     * @param strType fibre name
     * @return fibre code
     */
    private String fibre2code(String strType) {
        // Two spaces mean no fibre label was found.
        String strFibreType = "  ";
        if (strType != null && !strType.isEmpty()) {
            // The first label found sets its code; a second one turns the result into "MF" and
            // stops the loop. The result depends only on how many labels match, none, one or more,
            // so the HashMap's iteration order never changes it.
            for (Map.Entry<String, String> fibre : mapFibres.entrySet()) {
                if (strType.contains(fibre.getKey().toString())) {
                    if (strFibreType.equals("  ")) {
                        strFibreType = fibre.getValue().toString();
                    } else {
                        strFibreType = "MF";
                        break;
                    }
                }
            }
        }
        return strFibreType;
    }

    public void pick_image(View view) {

        // With a photo already shown, the user chooses to replace, keep or delete it. With none,
        // the picker opens at once.
        if(btmCatalog != null)
		{
            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.dialog_replace_photo_title))
                        .setMessage(getString(R.string.dialog_replace_photo_message))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.dialog_replace_photo_replace), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent;
                                // From KitKat on, ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE
                                // offers only documents that can be opened as streams; earlier
                                // versions use ACTION_GET_CONTENT.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    intent = new Intent();
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                } else {
                                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                }

                                intent.setType("image/*");
                                // request code 3: image picked from the gallery
                                startActivityForResult(intent, RETURN_FROM_PICK_IMAGE);
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_replace_photo_keep), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNeutralButton(getString(R.string.dialog_replace_photo_delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deleting only clears the fields and shows the camera icon. The
                                // stored stash_photo column is cleared at the next save, through
                                // the cleared-column list.
                                strCatalogFile = null;
                                btmCatalog = null;
                                imgCatalog.setImageResource(R.drawable.ic_menu_camera);
                                mDirtyData = true;
                            }
                        })
                        .create();

                dialog.show();
            }
		} else //btmCatalog == null first time selecting
		{
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            intent.setType("image/*");
            startActivityForResult(intent, RETURN_FROM_PICK_IMAGE);
        }
	}

	public void click_image(View view) {

		PackageManager pm = getPackageManager();
		Intent ctrImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The camera path needs both the camera feature and an app that handles
		// ACTION_IMAGE_CAPTURE. Without them, the user is offered the picker instead.
		if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
				ctrImageCapture.resolveActivity(pm) != null) {

			if(btmCatalog != null)
			{
				if (dialog == null || !dialog.isShowing()) {
					dialog = new AlertDialog.Builder(mContext)
							.setTitle(getString(R.string.dialog_replace_photo_title))
							.setMessage(getString(R.string.dialog_replace_photo_message))
							.setCancelable(true)
							.setPositiveButton(getString(R.string.dialog_replace_photo_replace), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// With external storage mounted, takePhoto asks for a
									// full-size photo written to a file. Otherwise a plain capture
									// intent returns only a thumbnail, under
									// RETURN_FROM_CLICK_IMAGE. Both start 500 ms later.
									if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												takePhoto();
											}
										}, 500);
									} else
									{
										try
										{
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

													if (intent.resolveActivity(getPackageManager()) != null) {
														// request code 4: image taken with the camera
														startActivityForResult(intent, RETURN_FROM_CLICK_IMAGE);
													}
												}
											}, 500);
										} catch (Exception e)
										{
											e.printStackTrace();
											new AlertDialog.Builder(mContext)
													.setMessage("External Error occured.\n\nwarning: " + e.getLocalizedMessage())
													.setCancelable(true)
													.create()
													.show();
										}
									}
								}
							})
							.setNegativeButton(getString(R.string.dialog_replace_photo_keep), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							})
							.setNeutralButton(getString(R.string.dialog_replace_photo_delete), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									strCatalogFile = null;
									btmCatalog = null;
									imgCatalog.setImageResource(R.drawable.ic_menu_camera);
									mDirtyData = true;
								}
							})
							.create();

					dialog.show();
				}
			} else //btmCatalog == null first time selecting
			{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						takePhoto();
					}
				}, 500);
			}
		} else
		{
			// If another prompt is showing, this one is built 500 ms later and takes over the
			// dialog reference; otherwise it shows at once.
			if (dialog != null && dialog.isShowing())
			{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog = new AlertDialog.Builder(mContext)
								.setTitle(getString(R.string.dialog_photo_return_from_camera_title))
								.setMessage(getString(R.string.dialog_photo_return_from_camera_message))
								.setCancelable(true)
								.setPositiveButton(getString(R.string.dialog_photo_return_from_camera_positive), new DialogInterface.OnClickListener() {
									// Choosing the picker rebinds the photo tap to pick_image,
									// stores pick_click_image as false so later cards start with
									// the picker, and opens the picker now. Declining keeps the
									// camera for this card only, without storing the choice.
									public void onClick(DialogInterface dialog, int id) {
										imgCatalog.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												pick_image(v);
											}
										});

										blnUseCamera = false;

										SharedPreferences.Editor appSharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
										appSharedPrefsEditor.putBoolean("pick_click_image", blnUseCamera);
										appSharedPrefsEditor.apply();

										dialog.dismiss();
										pick_image(imgCatalog);
									}
								})
								.setNegativeButton(getString(R.string.dialog_photo_return_from_camera_negative), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										blnUseCamera = true;

									}
								})
								.create();
						dialog.show();
					}
				}, 500);
			} else
			{
				dialog = new AlertDialog.Builder(mContext)
						.setTitle(getString(R.string.dialog_photo_return_from_camera_title))
						.setMessage(getString(R.string.dialog_photo_return_from_camera_message))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.dialog_photo_return_from_camera_positive), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								imgCatalog.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										pick_image(v);
									}
								});

								blnUseCamera = false;

								SharedPreferences.Editor appSharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
								appSharedPrefsEditor.putBoolean("pick_click_image", blnUseCamera);
								appSharedPrefsEditor.apply();

								dialog.dismiss();
								pick_image(imgCatalog);
							}
						})
						.setNegativeButton(getString(R.string.dialog_photo_return_from_camera_negative), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								blnUseCamera = true;

							}
						})
						.create();
				dialog.show();
			}
		}
	}

	public void rotate_image(View view) {
		// Rotates the current photo through StashImage and shows the result. It runs from the
		// long-press handlers, which showed the progress bar that this method hides at the end.
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		Integer intRotate = 0;
		StashImage stashImage = new StashImage(strCatalogFile);
		if (appSharedPrefs != null) {
			// The stored angle comes from the rotate_image preference and defaults to 0; for
			// example, a stored 180 is written back as 270, and 270 as 0.
			intRotate = appSharedPrefs.getInt("rotate_image", intRotate);
		}
		// next stored angle, wrapping back to 0 after 270
		Integer intNextRotate = intRotate < 270 ? intRotate + 90 : 0;
		stashImage.rotateImage(mContext);
		try {
			// The rotated image may live at a new path, so strCatalogFile is refreshed from
			// StashImage before the bitmap is reloaded. The change marks the card dirty.
			strCatalogFile = stashImage.getStrFile();
			btmCatalog = stashImage.getStashCardImage(mContext);
			imgCatalog.setImageBitmap(btmCatalog);
			mDirtyData = true;
		} catch (Exception e) {
			if(DEBUG)
				e.printStackTrace();
		}
		// The next angle is stored even when reloading the image failed.
		appSharedPrefs.edit().putInt("rotate_image", intNextRotate).apply();
		findViewById(R.id.stash_progress_bar).setVisibility(View.INVISIBLE);
	}

	public void viewGallery(View view) {
		// Opens ActivityGallery with this card's preview id and list. Either may be null for a
		// card opened without them.
		String strPreviewID = getIntent().getStringExtra("previewID");
		String strPreviewList = getIntent().getStringExtra("previewList");

		Intent intentGallery = new Intent(mContext, ActivityGallery.class)
				.putExtra("previewID", strPreviewID)
				.putExtra("previewList", strPreviewList);
		startActivity(intentGallery);
	}

	public static byte[] getBitmap2ByteArray(Bitmap bitmap) {
		// PNG is lossless, so Bitmap.compress ignores the quality argument of 0 here and the
		// result is the whole encoded image.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0,stream);
		return stream.toByteArray();
	}

	private String storeImageToInternalStorage(File source) {

		// Copies the file into the ImageDatabase folder under getExternalFilesDir, named IMG_
		// followed by day, month, year, hour, minute and second. It returns the new path, or null
		// when opening or copying fails. Two copies made in the same second get the same name, so
		// the later one overwrites the earlier.
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
		File storageDir = getExternalFilesDir("ImageDatabase");

		File getNewImage = new File(storageDir,"IMG_"+ timeStamp + ".jpg");

		String newPath = null;

		FileChannel inChannel;
		FileChannel outChannel;
		try {
			inChannel = new FileInputStream(source).getChannel();
			outChannel = new FileOutputStream(getNewImage).getChannel();
			if(inChannel != null) {
				outChannel.transferFrom(inChannel, 0, inChannel.size());
				newPath = getNewImage.getPath();
			}
			if (inChannel != null) {
				inChannel.close();
			}
			outChannel.close();
		} catch (FileNotFoundException e) {
			if(DEBUG)
				e.printStackTrace();
		} catch (IOException e) {
			if(DEBUG)
				e.printStackTrace();
		}

		return newPath;
	}

    private void copyImageToInternalStorage(File source) {

        // Does the same copy as storeImageToInternalStorage but returns nothing. A missing source
        // returns before any file is opened.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
        File storageDir = getExternalFilesDir("ImageDatabase");

        File getNewImage = new File(storageDir,"IMG_"+ timeStamp + ".jpg");

	    if(!source.exists()) {
		    return;
	    }

        FileChannel inChannel;
        FileChannel outChannel;
        try {
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(getNewImage).getChannel();
            if(inChannel != null) {
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            }
            if (inChannel != null) {
                inChannel.close();
            }
            outChannel.close();
        } catch (FileNotFoundException e) {
            if(DEBUG)
                e.printStackTrace();
        } catch (IOException e) {
            if(DEBUG)
                e.printStackTrace();
        }

    }

    public String getPath(Uri uri) {
		// Reads the MediaStore DATA column for the Uri from the first row of the query.
		// getColumnIndexOrThrow throws when the provider does not offer that column.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String strPath = cursor.getString(column_index);
		cursor.close();
		return strPath;
	}

    public String getRealPathFromURI(Uri contentUri) {
        try {
            try {
                Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
                if (cursor == null) {
                    contentUri.getPath();
                    return null;
                }
                cursor.moveToFirst();
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                return null;
            } catch (Exception e) {
                if(DEBUG)
                    e.printStackTrace();
                return null;
            }
        } catch (Throwable e) {
        }
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code has its own branch. RESULT_OK applies the returned value and marks the
        // card dirty; RESULT_CANCELED shows a toast or offers to switch the image source.
        if (requestCode == RETURN_FROM_COLOURS) {   // Pick Colour Return

            if (resultCode == Activity.RESULT_OK) {
                String strColourRange = data.getStringExtra("colourRange");
                txtColourRange.setText(strColourRange);
                mDirtyData = true;
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "No Change to Colour", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == RETURN_FROM_FIBRES) {      // Pick Fibres Return
            TextView txtFibreType = findViewById(R.id.input_fibre_type);
            if (resultCode == Activity.RESULT_OK) {
                String strFibreList = data.getStringExtra("fibreList");
                // An empty fibre list shows the text_blank string, which the save treats as no
                // value and clears from the record.
                if (strFibreList.isEmpty()) {
                    txtFibreType.setText(getText(R.string.text_blank));
                } else {
                    txtFibreType.setText(strFibreList);
                }
                mDirtyData = true;
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "No Change to Fibres", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == RETURN_FROM_CLICK_IMAGE) {      // Catalog camera return
            // The capture result carries only a small bitmap in the "data" extra. It is written as
            // a JPEG, at the image_maximum_compression quality, into ImageDatabase under IMG_ with
            // year, month, day, hour, minute and second, and then reloaded through StashImage.
            ImageView imgCatalog = findViewById(R.id.stash_catalog_image);

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        Bundle extras = data.getExtras();
                        Object os  = extras.get("data");

                        Integer maxCompress = getResources().getInteger(R.integer.image_maximum_compression);
                        Bitmap bImage=(Bitmap) os;

                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                        File dir = getExternalFilesDir("ImageDatabase");
                        File file = new File(dir, "IMG_"+ timeStamp + ".jpg");
                        String strImagePath = file.getPath();

                        try (FileOutputStream fOut = new FileOutputStream(file)) {
                            bImage.compress(Bitmap.CompressFormat.JPEG, maxCompress, fOut);
                            fOut.flush();
                            if (DEBUG) Log.d("Original   dimensions", bImage.getWidth()+" "+bImage.getHeight());
                        } catch (Exception e) {
                            if (DEBUG) e.printStackTrace();
                        }

                        // Only a file that was actually written replaces the photo; a failed write
                        // leaves the old one.
                        File fileImage = new File(strImagePath);
                        if(fileImage.exists()) {
                            StashImage sImage = new StashImage(strImagePath);
                            btmCatalog = sImage.getStashCardImage(mContext);
                            imgCatalog.setImageBitmap(btmCatalog);
                            strCatalogFile = strImagePath;
                            mDirtyData = true;
                        }
                    } catch (Exception e) {
                        if (DEBUG) e.printStackTrace();
                    }

                } else {
                    Toast.makeText(this, "Image Corrupt", Toast.LENGTH_LONG).show();
                }
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                if (dialog == null || !dialog.isShowing()) {
                    // The cancelled capture offers the picker. The positive button switches the
                    // photo tap to pick_image, stores that choice and opens the picker; the
                    // negative button keeps the camera for now.
                    Integer dialogID = 4;
                    String title = getString(R.string.dialog_photo_return_from_camera_title);
                    String message = getString(R.string.dialog_photo_return_from_camera_message);
                    String positive = getString(R.string.dialog_photo_return_from_camera_positive);
                    String negative = getString(R.string.dialog_photo_return_from_camera_negative);

                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(positive,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            switch (dialogID) {
                                                case 4:
                                                    StashCardActivity.this.imgCatalog.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            pick_image(view);
                                                        }
                                                    });
                                                    blnUseCamera = false;
                                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putBoolean("pick_click_image", blnUseCamera);
                                                    editor.apply();
                                                    dialog.dismiss();
                                                    pick_image(StashCardActivity.this.imgCatalog);

                                                    break;
                                            }
                                        }
                                    })

                            .setNegativeButton(negative,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            switch (dialogID) {
                                                case 4:
                                                    blnUseCamera = true;
                                                    break;
                                            }
                                        }
                                    })
                            .create();
                    dialog.show();
                }
            }
        } else if (requestCode == RETURN_FROM_CLICK_IMAGE_HIRES) {    // Photo

            // With EXTRA_OUTPUT set, the camera may return no intent, no extras or extras without
            // a thumbnail. In that case the full photo is read from mCurrentPhotoPath.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.get("data") != null) {
                        // A thumbnail in the extras wins over the file, and is stored the same way
                        // as a RETURN_FROM_CLICK_IMAGE result.
                        Bitmap thumbnailImage = (Bitmap) extras.get("data");

                        if (thumbnailImage != null) {
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                            File dir = getExternalFilesDir("ImageDatabase");
                            File file = new File(dir, "IMG_" + timeStamp + ".jpg");
                            String strImagePath = file.getPath();

                            try (FileOutputStream fOut = new FileOutputStream(file)) {
                                // A JPEG, as its .jpg name says, at the same quality as request 4.
                                thumbnailImage.compress(Bitmap.CompressFormat.JPEG, getResources().getInteger(R.integer.image_maximum_compression), fOut);
                                fOut.flush();
                                if (DEBUG)
                                    Log.d("Original   dimensions", thumbnailImage.getWidth() + " " + thumbnailImage.getHeight());

                                StashImage sImage = new StashImage(strImagePath);
                                btmCatalog = sImage.getStashCardImage(mContext);
                                imgCatalog.setImageBitmap(btmCatalog);
                                strCatalogFile = strImagePath;
                                mDirtyData = true;
                            } catch (Exception e) {
                                if (DEBUG) e.printStackTrace();
                            }
                        }
                    } else {
                        // saveImportFile turns the file the camera wrote at mCurrentPhotoPath into
                        // the stored photo and returns the path kept as strCatalogFile.
                        StashImage sImage = new StashImage(mCurrentPhotoPath);
                        try {
                            strCatalogFile = sImage.saveImportFile(mContext);
                            btmCatalog = sImage.getStashCardImage(mContext);
                            imgCatalog.setImageBitmap(btmCatalog);
                            mDirtyData = true;
                        } catch (FileNotFoundException e) {
                            if (DEBUG) e.printStackTrace();
                        } catch (Exception e) {
                            if (DEBUG) e.printStackTrace();
                        }
                    }
                } else {
                    // With no result intent at all, the file at mCurrentPhotoPath is the only
                    // source, and it is handled as above.
                    StashImage sImage = new StashImage(mCurrentPhotoPath);
                    try {
                        strCatalogFile = sImage.saveImportFile(mContext);
                        btmCatalog = sImage.getStashCardImage(mContext);
                        imgCatalog.setImageBitmap(btmCatalog);
                        mDirtyData = true;
                    } catch (FileNotFoundException e) {
                        if (DEBUG) e.printStackTrace();
                    } catch (Exception e) {
                        if (DEBUG) e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (dialog == null || !dialog.isShowing()) {
                    Integer dialogID = 4;
                    String title = getString(R.string.dialog_photo_return_from_camera_title);
                    String message = getString(R.string.dialog_photo_return_from_camera_message);
                    String positive = getString(R.string.dialog_photo_return_from_camera_positive);
                    String negative = getString(R.string.dialog_photo_return_from_camera_negative);

                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(positive,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            switch (dialogID) {
                                                case 4:
                                                    imgCatalog.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            pick_image(view);
                                                        }
                                                    });
                                                    blnUseCamera = false;
                                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putBoolean("pick_click_image", blnUseCamera);
                                                    editor.apply();
                                                    dialog.dismiss();
                                                    pick_image(imgCatalog);

                                                    break;
                                            }
                                        }
                                    })

                            .setNegativeButton(negative,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            switch (dialogID) {
                                                case 4:
                                                    blnUseCamera = true;
                                                    break;
                                            }
                                        }
                                    })
                            .create();
                    dialog.show();
                }
            }
        } else if (requestCode == RETURN_FROM_PICK_IMAGE) {      // Catalog File return
            ImageView imgCatalog = findViewById(R.id.stash_catalog_image);

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        // The picked document is given to StashImage both as a path and, through
                        // setUri, as its Uri. saveImportFile returns the path that the next save
                        // stores.
                        StashImage sImage = new StashImage(data.getData().getPath());
                        sImage.setUri(data.getData());

                        strCatalogFile = sImage.saveImportFile(mContext);
                        btmCatalog = sImage.getStashCardImage(mContext);
                        imgCatalog.setImageBitmap(btmCatalog);
                        mDirtyData = true;
                    } catch (FileNotFoundException e) {
                        if (DEBUG) e.printStackTrace();
                    } catch (Exception e) {
                        if (DEBUG) e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Image Corrupt", Toast.LENGTH_LONG).show();
                }
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                if (dialog == null || !dialog.isShowing()) {
                    // dialogID 3 marks the picker prompt. The positive button keeps the picker and
                    // sets blnUseCamera false for this card without storing it. The negative
                    // button switches the tap to the camera, stores that choice and opens the
                    // camera.
                    Integer dialogID = 3;
                    String title = getString(R.string.dialog_photo_return_from_file_title);
                    String message = getString(R.string.dialog_photo_return_from_file_message);
                    String positive = getString(R.string.dialog_photo_return_from_camera_positive);
                    String negative = getString(R.string.dialog_photo_return_from_camera_negative);

                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(title)
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(positive,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            switch (dialogID) {
                                                case 3:
                                                    blnUseCamera = false;

                                                    break;
                                            }
                                        }
                                    })

                            .setNegativeButton(negative,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            switch (dialogID) {
                                                case 3:
                                                    StashCardActivity.this.imgCatalog.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            click_image(view);
                                                        }
                                                    });
                                                    blnUseCamera = true;
                                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putBoolean("pick_click_image", blnUseCamera);
                                                    editor.apply();
                                                    // click_image asks nothing while this prompt shows
                                                    dialog.dismiss();
                                                    click_image(StashCardActivity.this.imgCatalog);

                                                    break;
                                            }
                                        }
                                    })
                            .create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Logs every show-press, with no DEBUG check.
        Log.d("Gestures", "onShowPress: " + e.toString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only touches that no view consumed reach Activity.onTouchEvent, so the detector sees
        // taps and flings on areas that do not handle touches. The card container's own touches go
        // through stash_card_motion.
        this.mDetector.onTouchEvent(e);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (DEBUG) Log.d("Gestures", "onDown: " + e.toString());
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Integer sd;
        String strPrevCards;

        try {
            if (DEBUG) Log.d("Gestures", "onFling: " + e1.toString() + "; " + e2.toString());
            // The fling's start and end events give its direction. 0 (finger moved right) opens
            // the previous card and 4 (left) the next, each only when the preview list holds more
            // than one id; 2 (up) asks to remove this card. Other directions do nothing.
            sd = swipeDirection(e1, e2);
            Float sf = velocityX * velocityX + velocityY * velocityY;
            String velocity = sf.toString();
            String cardID = getIntent().getStringExtra("previewID");
            strPrevCards = getIntent().getStringExtra("previewList");

            switch (sd) {
                case 0:     // Right
                case 4:     // Left
                    if (strPrevCards == null) {
                        return false;
                    }

                    String[] listID = strPrevCards.split(",");

                    switch (sd) {
                        case 0:
                            if (listID.length > 1) {
                                dialogGoToAnotherCard(-1);
                            }
                            break;

                        case 4:
                            if (listID.length > 1) {
                                dialogGoToAnotherCard(1);
                            }
                            break;
                    }
                    break;

                case 2:     // Up
                    removeStashCard(btnRemove);
                    break;
            }
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
            if (DEBUG) Log.e(TAG, "onFling: " + e.getLocalizedMessage());
        }

        // onTouchEvent ignores the detector's return value and passes every touch to super anyway.
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {
        if (DEBUG) Log.d("Gestures", "onLongPress: " + e.toString());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (DEBUG) Log.d("Gestures", "onSingleTapUp: " + e.toString());
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (DEBUG) Log.d("Gestures", "onDoubleTap: " + e.toString());

        if (blnEditMode) {
            // A double tap toggles the mode. The id is captured before changeToViewMode because
            // its save rewrites txtStashID; the temp row under the captured id is then deleted.
            String strCardId = (txtStashID.getText().toString().equals(getString(R.string.text_blank))) ? "-1" : txtStashID.getText().toString();

            changeToViewMode(btnEdit);
            StashDatabase sDB = new StashDatabase();
            sDB.stashDBopen(mContext);
            sDB.tempDeleteCard(strCardId);
            sDB.stashDBclose();
        } else {
            changeToEditMode();
        }

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (DEBUG) Log.d("Gestures", "onDoubleTapEvent: " + e.toString());
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (DEBUG) Log.d("Gestures", "onSingleTapConfirmed: " + e.toString());
        return false;
    }

    /**
     *
     * @return  0=Right, 1=45deg, 2=Up, 3=135, 4=Left, 5=225, 6=Down, 7=315
     */
    private Integer swipeDirection(MotionEvent e1, MotionEvent e2) {
        Integer sd = -1;
        // fltDeltaY holds the vertical change and fltDeltaX the horizontal one, so the call
        // below is atan2(-dy, dx).
        Float fltDeltaY = e2.getY() - e1.getY();
        Float fltDeltaX = e2.getX() - e1.getX();

        // Screen y grows downward, hence the minus. The angle is measured counter-clockwise from
        // the right, in radians from -π to π.
        Double rd = Math.atan2(-fltDeltaY, fltDeltaX);

        // 28/22 equals 4/π with π taken as 22/7, which turns radians into eighths of a turn.
        // Adding 0.5 rounds to the nearest eighth, and adding 8 keeps the value positive before
        // the modulo. For a swipe straight up, dy = -100 and dx = 0 give π/2, about 1.571; times
        // 28/22 that is 1.999, plus 8.5 is 10.499, floored to 10, and 10 % 8 is 2, Up.
        sd = (int) Math.floor(rd * 28 / 22 + 0.5 + 8);

        // For a swipe straight left the angle is about ±π, giving about -3.998 + 8.5 = 4.502 or
        // 3.998 + 8.5 = 12.498; the floor is 4 or 12, and either way the direction is 4.
        return sd % 8;
    }

    private void hideTheSoftKeyboard() {
        // Keyboard is given the focused view, or the product name field when nothing has focus.
        View vk = getCurrentFocus();
        if (vk == null)                 // use a default view if there is no focus
            vk = findViewById(R.id.input_product_name);

        Keyboard vkb = new Keyboard(mContext, vk);
        vkb.hideTheSoftKeyboard();
    }

    private void displayTheSoftKeyboard() {
        // Uses the same view choice as hideTheSoftKeyboard; changeToEditMode and the notes field's
        // focus listener call this.
        View vk = getCurrentFocus();
        if (vk == null)                 // use a default view if there is no focus
            vk = findViewById(R.id.input_product_name);

        Keyboard vkb = new Keyboard(mContext, vk);
        vkb.displayTheSoftKeyboard();
    }

    private void takePhoto() {
        // Prefers a full-size photo: the camera writes to a file made by createImageFile and
        // shared through the FileProvider authority named in the resources, and the result comes
        // back as RETURN_FROM_CLICK_IMAGE_HIRES. When no file can be made, or that start fails, it
        // falls back to a thumbnail capture under RETURN_FROM_CLICK_IMAGE.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                if (DEBUG) ex.printStackTrace();
                // Error occurred while creating the File
                if (DEBUG) Log.e(TAG, ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    Uri photoURI = FileProvider.getUriForFile(this, getString(R.string.app_manifest_authority), photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, RETURN_FROM_CLICK_IMAGE_HIRES);
                } catch (Exception e) {
                    if (DEBUG) e.printStackTrace();
                    if (DEBUG) Log.e(TAG, e.getMessage());

                    try {
                        startActivityForResult(takePictureIntent, RETURN_FROM_CLICK_IMAGE);
                    } catch (Exception e2) {
                        if (DEBUG) e.printStackTrace();
                        if (DEBUG) Log.e(TAG, e2.getMessage());
                    }
                }
            } else {
                try {
                    startActivityForResult(takePictureIntent, RETURN_FROM_CLICK_IMAGE);
                } catch (Exception e) {
                    if (DEBUG) e.printStackTrace();
                    if (DEBUG) Log.e(TAG, e.getMessage());
                }
            }
        } else {
            // No app handles the capture intent, so the user only gets a toast.
            Toast.makeText(mContext, "Access to the camera is blocked", Toast.LENGTH_LONG).show();
        }
    }


    private void click_standard_weights (final View view, final Boolean blnPopUp){

        // The four arrays are parallel, indexed 0 to 7, with jumbo at index 7. They are handed to
        // the pop-up together with the id of the clicked box.
        final Integer[] arrIds = new  Integer [] {R.id.check_stash_std_weight_0,
                R.id.check_stash_std_weight_1, R.id.check_stash_std_weight_2, R.id.check_stash_std_weight_3,
                R.id.check_stash_std_weight_4, R.id.check_stash_std_weight_5, R.id.check_stash_std_weight_6,
                R.id.check_stash_std_weight_jumbo};

        final Integer[] arrTitle = new Integer[] {R.string.dialog_standard_weights_0_title,
                R.string.dialog_standard_weights_1_title, R.string.dialog_standard_weights_2_title,
                R.string.dialog_standard_weights_3_title, R.string.dialog_standard_weights_4_title,
                R.string.dialog_standard_weights_5_title, R.string.dialog_standard_weights_6_title,
                R.string.dialog_standard_weights_7_title};

        final Integer[] arrDrawables = new  Integer[] {R.drawable.std_weight_0_lace,
                R.drawable.std_weight_1_superfine, R.drawable.std_weight_2_fine,
                R.drawable.std_weight_3_light, R.drawable.std_weight_4_medium,
                R.drawable.std_weight_5_bulky, R.drawable.std_weight_6_superbulky,
                R.drawable.std_weight_7_jumbo};

        String strTitle;
        String strMessage;
        Integer intDrawable;

        Button btnMeasurement = (Button) findViewById(R.id.button_stash_unit_skein_weight);
        String strUnits = btnMeasurement.getText().toString();

        // The message set follows the units: metric texts when the weight button shows g, imperial
        // texts otherwise.
        final Boolean blnMetric = strUnits.contentEquals(getString(R.string.text_stash_meas_g));
        final Integer[] arrMessage = blnMetric ? new Integer[] {R.string.dialog_standard_weights_0_message_metric,
                R.string.dialog_standard_weights_1_message_metric,
                R.string.dialog_standard_weights_2_message_metric,
                R.string.dialog_standard_weights_3_message_metric,
                R.string.dialog_standard_weights_4_message_metric,
                R.string.dialog_standard_weights_5_message_metric,
                R.string.dialog_standard_weights_6_message_metric,
                R.string.dialog_standard_weights_7_message_metric} :
                new Integer[] {R.string.dialog_standard_weights_0_message_imperial,
                        R.string.dialog_standard_weights_1_message_imperial,
                        R.string.dialog_standard_weights_2_message_imperial,
                        R.string.dialog_standard_weights_3_message_imperial,
                        R.string.dialog_standard_weights_4_message_imperial,
                        R.string.dialog_standard_weights_5_message_imperial,
                        R.string.dialog_standard_weights_6_message_imperial,
                        R.string.dialog_standard_weights_7_message_imperial};

        if (view instanceof CheckBox) {
            final String strDefaultTitle = getString(R.string.dialog_standard_weights_default_title);
            final String strDefaultMessage = getString(R.string.dialog_standard_weights_default_message);
            final String strPositive = getString(R.string.dialog_standard_weights_positive);
            strTitle = strDefaultTitle;
            strMessage = strDefaultMessage;

            // in show mode a plain click must not change the check state
            if (!blnEditMode && !blnPopUp) {
                ((CheckBox)view).setChecked(!((CheckBox) view).isChecked());
            }

            // The switch on the clicked id sets intCheck, the title and the message. intCheck
            // stays null when the view is none of the eight boxes.
            Integer intCheck  = null;
            for (int i = 0; i < 8; i++) {
                Integer intID = arrIds[i];
                if (intID == view.getId()) {
                    switch (intID){
                        case R.id.check_stash_std_weight_0:{
                            strTitle = getString(R.string.dialog_standard_weights_0_title);
                            strMessage = getString(blnMetric ? R.string.dialog_standard_weights_0_message_metric :
                                    R.string.dialog_standard_weights_0_message_imperial);
                            intDrawable = R.drawable.std_weight_0_lace ;
                            intCheck  = R.id.check_stash_std_weight_0;
                            break;
                        }
                        case R.id.check_stash_std_weight_1:{
                            strTitle = getString(R.string.dialog_standard_weights_1_title);
                            strMessage = getString(blnMetric ? R.string.dialog_standard_weights_1_message_metric :
                                    R.string.dialog_standard_weights_1_message_imperial);
                            intDrawable = R.drawable.std_weight_1_superfine;
                            intCheck  = R.id.check_stash_std_weight_1;
                            break;
                        }
                        case R.id.check_stash_std_weight_2:{
                            strTitle = getString(R.string.dialog_standard_weights_2_title);
                            strMessage = getString(blnMetric ? R.string.dialog_standard_weights_2_message_metric :
                                    R.string.dialog_standard_weights_2_message_imperial);
                            intDrawable = R.drawable.std_weight_2_fine;
                            intCheck  = R.id.check_stash_std_weight_2;
                            break;
                        }
                        case R.id.check_stash_std_weight_3:{
                            strTitle = getString(R.string.dialog_standard_weights_3_title);
                            strMessage = getString(blnMetric ? R.string.dialog_standard_weights_3_message_metric :
                                    R.string.dialog_standard_weights_3_message_imperial);
                            intDrawable = R.drawable.std_weight_3_light;
                            intCheck  = R.id.check_stash_std_weight_3;
                            break;
                        }
                        case R.id.check_stash_std_weight_4:{
                            strTitle = getString(R.string.dialog_standard_weights_4_title);
                            strMessage = getString(blnMetric ? R.string.dialog_standard_weights_4_message_metric :
                                    R.string.dialog_standard_weights_4_message_imperial);
                            intDrawable = R.drawable.std_weight_4_medium;
                            intCheck  = R.id.check_stash_std_weight_4;
                            break;
                        }
                        case R.id.check_stash_std_weight_5:{
                            strTitle = getString(R.string.dialog_standard_weights_5_title);
                            strMessage = getString(blnMetric ? R.string.dialog_standard_weights_5_message_metric :
                                    R.string.dialog_standard_weights_5_message_imperial);
                            intDrawable = R.drawable.std_weight_5_bulky;
                            intCheck  = R.id.check_stash_std_weight_5;
                            break;
                        }
                        case R.id.check_stash_std_weight_6:{
                            strTitle = getString(R.string.dialog_standard_weights_6_title);
                            strMessage = getString(blnMetric ? R.string.dialog_standard_weights_6_message_metric :
                                    R.string.dialog_standard_weights_6_message_imperial);
                            intDrawable = R.drawable.std_weight_6_superbulky;
                            intCheck  = R.id.check_stash_std_weight_6;
                            break;
                        }
                        case R.id.check_stash_std_weight_jumbo:{
                            strTitle = getString(R.string.dialog_standard_weights_7_title);
                            strMessage = getString(blnMetric ? R.string.dialog_standard_weights_7_message_metric :
                                    R.string.dialog_standard_weights_7_message_imperial);
                            intDrawable = R.drawable.std_weight_7_jumbo;
                            intCheck  = R.id.check_stash_std_weight_jumbo;
                            break;
                        }

                    }
                } else if (!blnPopUp && blnEditMode) {
                    // only one standard weight may be checked at a time
                    ((CheckBox) findViewById(intID)).setChecked(false);
                }
            }

            // A long press opens the pop-up with all eight weights and the clicked one. In edit
            // mode its negative button selects the weight shown in the pop-up: it checks that box
            // and reruns this method as a plain click, which unchecks the others.
            if (blnPopUp) {
                if (null == popUp || !popUp.isShowing()) {
                    popUp = new Layout_Pop_Up(mContext);
                    popUp.setCancelable(true);
                    popUp.show();
                    popUp.setViewArray(intCheck, arrIds, arrMessage, arrTitle, arrDrawables);
                    popUp.setPositiveButtonText(strPositive);
                    popUp.setPositiveClick(1);
                    if (blnEditMode){
                        popUp.setNegativeButtonText(getString(R.string.dialog_standard_weights_negative));

                        View btnNegative = popUp.findViewById(R.id.button_negative);
                        if (null != btnNegative) {
                            if (btnNegative instanceof Button) {
                                btnNegative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popUp.getViewPicked().setChecked(true);
                                        click_standard_weights(popUp.getViewPicked(), false);
                                        popUp.dismiss();

                                    }

                                });

                            }
                        }
                    }

                    // Touches on the message area go to the pop-up's own motion handler.
                    View vwMessage = popUp.findViewById(R.id.text_message);
                    ((View)vwMessage.getParent()).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            return popUp.popUp_dialog_motion(v, event);
                        }
                    });
                }
            }   // Show popUp
            // Unchecking the clicked box in edit mode clears all eight, leaving no standard weight
            // chosen.
            if (!((CheckBox)view).isChecked() && !blnPopUp && blnEditMode) {
                CheckBox chkStdWeight0 = (CheckBox) findViewById(R.id.check_stash_std_weight_0);
                CheckBox chkStdWeight1 = (CheckBox) findViewById(R.id.check_stash_std_weight_1);
                CheckBox chkStdWeight2 = (CheckBox) findViewById(R.id.check_stash_std_weight_2);
                CheckBox chkStdWeight3 = (CheckBox) findViewById(R.id.check_stash_std_weight_3);
                CheckBox chkStdWeight4 = (CheckBox) findViewById(R.id.check_stash_std_weight_4);
                CheckBox chkStdWeight5 = (CheckBox) findViewById(R.id.check_stash_std_weight_5);
                CheckBox chkStdWeight6 = (CheckBox) findViewById(R.id.check_stash_std_weight_6);
                CheckBox chkStdWeightJumbo = (CheckBox) findViewById(R.id.check_stash_std_weight_jumbo);
                chkStdWeight0.setChecked(false);
                chkStdWeight1.setChecked(false);
                chkStdWeight2.setChecked(false);
                chkStdWeight3.setChecked(false);
                chkStdWeight4.setChecked(false);
                chkStdWeight5.setChecked(false);
                chkStdWeight6.setChecked(false);
                chkStdWeightJumbo.setChecked(false);
            }

        }

    }


    private Boolean stash_card_motion(View view, MotionEvent me) {

        // Watches raw touches on the card container to find double taps and swipes. Single-finger
        // down, up and cancel return true; consuming the down is what makes the container receive
        // the rest of the gesture.
        Boolean blnConsumed = false;
        if ((me.getPointerCount() == 1 &&  ( me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL))) {
            blnConsumed = true;

            if (null != mevPreviousDown && (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL)) {
                // millis is how long the finger stayed down in this gesture. Both a double tap and
                // a swipe must be shorter than double_tap_duration.
                long millis = me.getEventTime() - me.getDownTime();
                if (millis < getResources().getInteger(R.integer.double_tap_duration)) {
                    // A tap that ends within 1 pixel of where it began, less than
                    // jay_double_tap_duration after the previous up, counts as a double tap and
                    // toggles the mode. Leaving edit mode this way saves through changeToViewMode.
                    if (null != mevPreviousUp && Math.abs(mevPreviousDown.getX(0) - me.getX(0)) < 1 && Math.abs(mevPreviousDown.getY(0) - me.getY(0)) < 1) {
                        long  double_tap_speed = me.getEventTime() - mevPreviousUp.getEventTime();
                        if ( double_tap_speed < getResources().getInteger(R.integer.jay_double_tap_duration)) {
                            // double tap toggles between edit and view mode

                            if (blnEditMode) {
                                changeToViewMode(view);
                            } else {
                                changeToEditMode();
                            }
                        }
                    } else {
                        // A move of more than 10 pixels on either axis, finished within
                        // jay_double_tap_duration of the down, counts as a swipe.
                        if (null!= mevPreviousDown && (
                                Math.abs(mevPreviousDown.getX(0) - me.getX(0)) > 10 ||
                                        Math.abs(mevPreviousDown.getY(0) - me.getY(0)) > 10 ) ) {
                            long  double_tap_speed = me.getEventTime() - mevPreviousDown.getEventTime();
                            if ( double_tap_speed < getResources().getInteger(R.integer.jay_double_tap_duration)) {

                                String strPreviewListExtra = getIntent().getStringExtra("previewList");
                                String [] arrPreviewList = strPreviewListExtra == null ? new String[0] : strPreviewListExtra.split(",");
                                // Right opens the previous card and left the next, when the
                                // preview list has more than one id. Up, down-left and down only
                                // log.
                                switch (swipeDirection(mevPreviousDown, me)){
                                    case 0:{
                                        if (arrPreviewList.length > 1) {
                                            dialogGoToAnotherCard(-1);
                                        }
                                        break;
                                    }
                                    case 2:{
                                        if (DEBUG) Log.d(TAG, "stash_card_motion:  removeStashCard" + "\n" + me.toString() + "\n" + mevPreviousDown.toString() );
                                        break;}
                                    case 4:{
                                        if (arrPreviewList.length > 1) {
                                            dialogGoToAnotherCard(1);
                                        }
                                        break;}
                                    case 5:{
                                        if (DEBUG) Log.d(TAG, "stash_card_motion:  closeStashCard" + "\n" + me.toString() + "\n" + mevPreviousDown.toString() );
                                        break;}
                                    case 6:{
                                        if (DEBUG) Log.d(TAG, "stash_card_motion:  projectStashCard" + "\n" + me.toString() + "\n" + mevPreviousDown.toString() );
                                        break;}
                                }
                            }
                        }
                    }
                }
            }

            // Each event is copied with MotionEvent.obtain, because the framework may reuse the
            // event object after this call returns.
            mevPreviousUp = MotionEvent.obtain(me);
        }else if (me.getPointerCount() == 1 && me.getAction() == MotionEvent.ACTION_DOWN ) {
            blnConsumed = true;
            // The stored down is the anchor for both the double-tap distance check and the swipe
            // direction on the next up.
            mevPreviousDown = MotionEvent.obtain(me);
        }else if (me.getAction() == MotionEvent.ACTION_MOVE) {
            if (DEBUG) Log.d(TAG, "stash_card_motion: "+  me.toString());
        } else {
            if (DEBUG) Log.d(TAG, "stash_card_motion: "+  me.toString());
        }

        return blnConsumed;
    }


    private File createImageFile() throws IOException{
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile puts a random number between the prefix and the suffix, so each call
        // makes a new file in the app's Pictures folder under getExternalFilesDir.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Below Lollipop the file is created but null is returned, which sends takePhoto to the
        // thumbnail capture.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            image = null;
        } else {
            mCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    private void dialogGoToAnotherCard(final Integer intMoveRight){
        // intMoveRight is 1 for the next card and -1 for the previous one.
        String strTtitle = intMoveRight == 1 ? getString(R.string.dialog_save_and_go_next_title) :
                getString(R.string.dialog_save_and_go_previous_title);
        // Unsaved edits in edit mode bring up a prompt: save then move, or move without saving. A
        // clean card moves at once. Each move shows the progress bar and waits STARTUP_DELAY, 1000
        // ms, before calling goToAnotherCard.
        if (blnEditMode && mDirtyData) {
            if (null == dialog || !dialog.isShowing()){
                dialog =new AlertDialog.Builder(mContext)
                        .setTitle(strTtitle)
                        .setMessage(getString(R.string.dialog_save_and_go_message))
                        .setCancelable(true)

                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(getString(R.string.dialog_save_and_go_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The status line is stamped with the current time before the
                                // permanent save, so the stash_last_update column gets it.
                                TextView txtStatus = (TextView) findViewById(R.id.stash_edit_status);
                                Date d = new Date();
                                txtStatus.setText("Last Updated: " + new SimpleDateFormat("yyyy-MM-dd HH:mm",  Locale.US).format(d));
                                stash_save_all_fields(btnEdit, false);
                                findViewById(R.id.stash_progress_bar).setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        goToAnotherCard(intMoveRight);
                                    }
                                }, STARTUP_DELAY);

                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_save_and_go_negative), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                findViewById(R.id.stash_progress_bar).setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        goToAnotherCard(intMoveRight);
                                    }
                                }, STARTUP_DELAY);
                            }
                        })
                        .create();
                dialog.show();
            }
        } else {
            findViewById(R.id.stash_progress_bar).setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    goToAnotherCard(intMoveRight);
                }
            }, STARTUP_DELAY);
        }
    }

    private void goToAnotherCard(Integer intMoveRight){
        String strCurrentStash = getIntent().getStringExtra("previewID");
        String strPreviewListExtra = getIntent().getStringExtra("previewList");
        // When the list starts with the current id and that id appears again later, the leading
        // copy is dropped; for example, current "7" with list "7,3,7,9" leaves "3,7,9".
        if (!strCurrentStash.isEmpty() && !strPreviewListExtra.isEmpty()) {

            if (strPreviewListExtra.startsWith(strCurrentStash + ",") &&
                    (strPreviewListExtra.contains("," + strCurrentStash + ",") ||
                            strPreviewListExtra.endsWith("," + strCurrentStash))) {
                strPreviewListExtra = strPreviewListExtra.substring(strCurrentStash.length() + 1);
            }
        }
        String [] arrPreviewList = strPreviewListExtra.split(",");
        ArrayList<String> arrListPreviewList = new ArrayList<>();
        arrListPreviewList.addAll(Arrays.asList(arrPreviewList));

        String strNextStash;
        // Moving right takes the id after the current one, wrapping to the first; moving left
        // takes the one before, wrapping to the last. With list "3,7,9", from 7 right gives 9 and
        // left gives 3, and from 9 right gives 3. A current id that is not in the list goes to the
        // first or the last entry.
        if (intMoveRight > 0) {
            if (arrListPreviewList.contains(strCurrentStash)) {
                Integer intCurrentIndex = arrListPreviewList.indexOf(strCurrentStash);
                strNextStash = intCurrentIndex < arrListPreviewList.size() - 1 ? arrListPreviewList.get(intCurrentIndex + 1) :
                        arrListPreviewList.get(0);
            } else {
                strNextStash = arrListPreviewList.get(0);
            }
            overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            if (arrListPreviewList.contains(strCurrentStash)) {
                Integer intCurrentIndex = arrListPreviewList.indexOf(strCurrentStash);
                strNextStash = intCurrentIndex > 0 ? arrListPreviewList.get(intCurrentIndex - 1) :
                        arrListPreviewList.get(arrListPreviewList.size() - 1);
            } else {
                strNextStash = arrListPreviewList.get(arrListPreviewList.size() - 1);
            }
            overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        StashDatabase stash = new StashDatabase();
        stash.stashDBopen(mContext);
        // The temp row of the card being left is deleted, so moving without saving drops its
        // unsaved edits.
        stash.tempDeleteCard(strCurrentStash);
        stash.stashDBclose();
        startActivity(new Intent(mContext, StashCardActivity.class)
                .putExtra("previewID", strNextStash)
                .putExtra("previewList", strPreviewListExtra));

        if (intMoveRight > 0) {
            overridePendingTransition (R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            overridePendingTransition (R.anim.slide_from_left, R.anim.slide_to_right);
        }
        displayInterstitialAd();
        finish();
    }

    private void changeToViewMode(View view){

        // With nothing entered, the card stays in edit mode and nothing is saved.
        if (!readyToSave()) {
            return;
        }
        // Edit mode ends before the save below. The text watchers added by changeToEditMode stay
        // attached but set mDirtyData only while blnEditMode is true.
        blnEditMode = false;

        // Text fields become unfocusable from API 26 on.
        for (Integer intID: arrCleanText){
            View v = findViewById(intID);
            if (null != v) {
                if (v instanceof TextView) {
                    TextView txv = (TextView) v;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.setFocusable(false);
                    }
                    txv.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged (CharSequence s,int start, int count, int after){
                        }

                        @Override
                        public void onTextChanged (CharSequence s, int start, int before, int count){
                        }

                        @Override
                        public void afterTextChanged (Editable s) {
                        }
                    });

                }
            }
        }
        // setOnCheckedChangeListener replaces the dirty-marking listener with one that does
        // nothing, so ticking a box in view mode no longer marks the card.
        for (Integer intID: arrCleanChecks){
            View v = findViewById(intID);
            if (null != v) {
                if (v instanceof CheckBox) {
                    ((CheckBox) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        }
                    });
                }
            }
        }
        // Fields are dimmed to 0.8 alpha and made unclickable; text fields lose their input type,
        // and the rating bar becomes a read-only indicator.
        for (Integer intID: arrFields){
            View v = findViewById(intID);
            if (null != v) {
                v.setAlpha(0.8F);
                v.setClickable(false);
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    textView.setInputType(InputType.TYPE_NULL);
                } else if  (v instanceof RatingBar){
                    ((RatingBar) v).setIsIndicator(true);
                }
            }
        }

        for (Integer intID: arrStashMultiline){
            View v = findViewById(intID);
            if (null != v && v instanceof TextView) {
                TextView txv = (TextView) v;

                txv.setInputType(InputType.TYPE_NULL);
                txv.setSingleLine(false);
                txv.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                txv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(final TextView textView, final int i, final KeyEvent keyEvent) {
                        // let system handle the rest
                        return false;
                    }
                });

            }
        }

        // Input borders are removed to mark the card as read-only.
        for (Integer intID: arrInput){
            View v = findViewById(intID);
            if (null != v) {
                v.setBackgroundResource(0);
                v.setClickable(false);
            }
        }
        for (Integer intID: arrRatingStars){
            View v = findViewById(intID);
            if (null != v) {
                v.setVisibility(View.INVISIBLE);
            }
        }

        // The photo opens the gallery only for a card with an id, taken from the intent or,
        // failing that, from the id view when it does not show the text_blank string. Otherwise
        // taps on the photo do nothing.
        String strCurrentStash = getIntent().getStringExtra("previewID");
        if (null == strCurrentStash
                && !txtStashID.getText().toString().equals(getString(R.string.text_blank))){
            strCurrentStash = txtStashID.getText().toString();
        }
        if (null != strCurrentStash && !strCurrentStash.isEmpty()   )   { // gallery only once the card has an ID
            imgCatalog.setClickable(true);
            imgCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewGallery(imgCatalog);
                }});
            imgCatalog.setBackgroundResource(0);
        } else {
            imgCatalog.setClickable(false);
            imgCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }});
        }
        btnEdit.setText(getText(R.string.text_stash_edit_button));
        btnClose.setText(getText(R.string.text_stash_close_button));

        // Dirty input is saved permanently now, with the status line stamped first so its text is
        // stored too; then the card is marked clean.
        if (mDirtyData) {
            TextView txtStatus = (TextView) findViewById(R.id.stash_edit_status);
            Date d = new Date();
            txtStatus.setText("Last Updated: " + new SimpleDateFormat("yyyy-MM-dd HH:mm",  Locale.US).format(d));
            stash_save_all_fields(view, false);
            mDirtyData = false;
        }
        hideTheSoftKeyboard();
    }   //Time in ms until command is executed

    /**
     * Change Card from View Mode to Edit Mode
     * - Change EDIT button to SAVE button
     * - Change CLOSE button to SAVE button
     */

    private void changeToEditMode() {

        Boolean blnChange;
        Integer intLength;

        // The field setup below runs only when the card is not yet in edit mode. At a startup in
        // edit mode, where blnEditMode is already true, the method goes straight to the listeners.
        if (!blnEditMode) {
            blnChange = false;

            blnEditMode = blnChange;

            //Change TextView to EditText
            for (Integer intField : arrFields) {
                // Every field first gets plain text input. The number and decimal loops that
                // follow override it for numeric fields, so their order matters.
                View view = findViewById(intField);
                if (view != null) {
                    view.setAlpha(0.80f);
                    view.setClickable(true);
                    if (view instanceof TextView) {
                        ((TextView) view).setInputType( InputType.TYPE_CLASS_TEXT );
                    }
                    else if (view instanceof RatingBar) {
                        ((RatingBar) view).setIsIndicator(false);
                    }
                    view.setEnabled(true);
                }
            }

            //Change TextView to EditText for numbers
            for (Integer intField : arrStashNumber) {
                // Wraps per inch takes whole numbers only.
                View view = findViewById(intField);
                if (view != null) {
                    if (view instanceof TextView) {
                        ((TextView) view).setInputType( InputType.TYPE_CLASS_NUMBER );
                    }
                    view.setEnabled(true);
                }
            }

            //Change TextView to EditText for decimals
            for (Integer intField : arrStashDecimal) {
                View view = findViewById(intField);
                if (view != null) {
                    if (view instanceof TextView) {
                        ((TextView) view).setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
                    }
                    view.setEnabled(true);
                }
            }

            //Add border to EditText fields
            for (Integer intInput : arrInput) {
                View view = findViewById(intInput);
                if (view != null) {
                    view.setBackgroundResource(R.drawable.text_input_border);
                    view.setClickable(true);
                }
            }

            //Retrieve the number of characters defined for 'short' fields
            intLength = mContext.getResources().getInteger(R.integer.stash_input_short_string);

            //Set max length of 'short' fields
            for (Integer intField : arrStashShortString) {
                // Short fields are capped by how many "a" characters fit across the field; with a
                // width of 600 px and an "a" of 15 px, 40 fit. The resource length is used when it
                // fits, else that count, else the current text length, so existing text is never
                // cut.
                View view = findViewById(intField);
                if (view != null) {

                    //If the field is an EditText
                    if (view instanceof TextView) {

                        EditText entry = (EditText) view;
                        TextView text = (TextView) view;

                        int width = (int) entry.getPaint().measureText("a", 0, 1);
                        int max = entry.getMeasuredWidth() / width;

                        if (max >= intLength) {
                            entry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intLength)});
                        } else if (max >= text.getText().toString().length()) {
                            entry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
                        } else {
                            entry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(text.getText().toString().length())});
                        }
                    }
                }
            }

            //Set stash notes props to accept multiple lines in an EditText
            for (Integer intField : arrStashMultiline) {
                // Notes take 3 to 6 visible lines with a vertical scroll bar, a length cap from
                // the stash_input_notes resource, and the keyboard on focus.
                View view = findViewById(intField);
                if (view != null) {
                    if (view instanceof TextView) {
                        TextView textBox = (TextView) view;
                        textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        textBox.setSingleLine(false);
                        view.setVerticalScrollBarEnabled(true);
                        textBox.setMaxLines(6);
                        textBox.setMinLines(3);

                        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                if (hasFocus) {
                                    displayTheSoftKeyboard();
                                }
                            }
                        });

                        EditText entry = (EditText) view;
                        entry.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mContext.getResources().getInteger(R.integer.stash_input_notes))});
                    }
                    view.setEnabled(true);
                }
            }

            // Entering edit mode starts clean; only later edits mark the card dirty.
            mDirtyData = blnChange;

        }

        //Set 'click' and 'text changed' methods for EditTexts posing as clickable text items
        for (Integer intText : arrCleanText) {
            // addTextChangedListener appends, so each switch into edit mode attaches one more
            // watcher to these fields. All of them set the same flag, and only while in edit mode.
            View view = findViewById(intText);

            if (view != null) {
                if (view instanceof TextView) {

                    //Make the field focusable
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        view.setFocusable(View.FOCUSABLE);
                    }
                    view.setFocusableInTouchMode(true);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayTheSoftKeyboard();
                        }
                    });

                    ((TextView) view).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (blnEditMode) {
                                mDirtyData = true;
                            }
                        }

                    });
                }
            }
        }

        //Set 'on change' method for Checkboxes
        for (Integer intCheck : arrCleanChecks) {
            // This replaces the listener that does nothing, set in view mode, with one that marks
            // the card dirty on any tick.
            View view = findViewById(intCheck);
            if (view != null) {
                if (view instanceof CheckBox) {
                    ((CheckBox) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mDirtyData = true;
                        }
                    });
                }
            }
        }

        //Set 'click' method for ImageView
        if (blnUseCamera) {
            // blnUseCamera is unboxed here, so reinitializePreferences must have run. Both
            // branches also rotate an existing photo on a long press, after INITIALIZATION_DELAY.
            imgCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click_image(v);
                }
            });
            imgCatalog.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (strCatalogFile != null && !strCatalogFile.isEmpty()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rotate_image(imgCatalog);
                            }
                        }, INITIALIZATION_DELAY);   //Time in ms until command is executed
                        findViewById(R.id.stash_progress_bar).setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
            imgCatalog.setBackgroundResource(R.drawable.text_input_border);
        } else {
            imgCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick_image(v);
                }
            });
            imgCatalog.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (strCatalogFile != null && !strCatalogFile.isEmpty()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rotate_image(imgCatalog);
                            }
                        }, INITIALIZATION_DELAY);   //Time in ms until command is executed
                        findViewById(R.id.stash_progress_bar).setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
            imgCatalog.setBackgroundResource(R.drawable.text_input_border);
        }

        //Enable rating to be changed
        RatingBar rating = findViewById(R.id.rating_bar);
        // The rating bar becomes editable in either case, including at a startup in edit mode.
        if (rating != null) {
            rating.setIsIndicator(false);
        }

        //Change button text
        btnEdit.setText(getText(R.string.text_stash_save_button));
        btnClose.setText(getString(R.string.text_stash_save_button));

        //set edit mode to 'true'
        blnEditMode = true;

        //Show the soft keyboard
        displayTheSoftKeyboard();

    }

    /**
     * Display a twist on the twist selection dialog
     * @param mView : checkbox of the twist
     * @param strTwist : individual twist
     * @param blnGesture : if the method is triggered by a gesture
     */

    private void displayTwist(View mView, String strTwist, Boolean blnGesture) {

        // intChoice ends as the id of mView when mView is one of the two twist boxes, and is
        // passed to the pop-up as the starting entry.
        Integer intChoice = null;

        //Create arrays list of all checkboxes and details about each item
        Integer[] arrCheckbox = { R.id.check_stash_skein_twist_s, R.id.check_stash_skein_twist_z };
        Integer[] arrTitle = { R.string.dialog_twist_s_title, R.string.dialog_twist_z_title };
        Integer[] arrMessage = { R.string.dialog_twist_s_message, R.string.dialog_twist_z_message };
        Integer[] arrIcon = { R.drawable.ic_twists_s_black_24dp, R.drawable.ic_twists_z_black_24dp };

        String strTitle = null, strMessage = null, strButton = null;
        Integer intImage = null;

        //When not in edit mode change the checkbox value
        if (!blnEditMode && !blnGesture) {
            // In view mode a plain click undoes the box's own toggle, so the stored twist cannot
            // change.
            CheckBox check = (CheckBox) mView;
            check.setChecked(!check.isChecked());
        }

        //Reset the value of other fields
        //When the box being set is not equal to the value passed to the method and the user is in edit mode
        for (int i = 0; i < arrCheckbox.length; i++) {
            // On a plain click in edit mode the other twist box is unchecked, so S and Z never
            // stay checked together.
            if (arrCheckbox[i] == mView.getId()) {
                intChoice = arrCheckbox[i];
            } else {
                if (!blnGesture) {
                    if (blnEditMode) {
                        CheckBox check = (CheckBox) findViewById(arrCheckbox[i]);
                        check.setChecked(false);
                    }
                }
            }
        }

        //Retrieve corresponding information based on twist passed to the method
        switch(strTwist) {
            // The twist letter, in either case, chooses the pop-up texts and icon. Any other
            // letter leaves them null, and no pop-up shows.
            case "S":
            case "s":
                strTitle = getString( R.string.dialog_twist_s_title );
                strMessage = getString( R.string.dialog_twist_s_message );
                strButton = getString( R.string.dialog_twist_positive );
                intImage = R.drawable.ic_twists_s_black_24dp;
                break;
            case "Z":
            case "z":
                strTitle = getString( R.string.dialog_twist_z_title );
                strMessage = getString( R.string.dialog_twist_z_message );
                strButton = getString( R.string.dialog_twist_positive );
                intImage = R.drawable.ic_twists_z_black_24dp;
                break;
        }

        if (blnGesture && strTitle != null && intImage != null && strMessage != null && strButton != null) {
            if (popUp == null || !popUp.isShowing()) {
                popUp = new Layout_Pop_Up(mContext);
                popUp.setCancelable(true);
                popUp.show();

                popUp.setViewArray(intChoice, arrCheckbox, arrMessage, arrTitle, arrIcon);

                ((View) popUp.findViewById(R.id.text_message).getParent()).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return popUp.popUp_dialog_motion(v, event);
                    }
                });

                popUp.setPositiveButtonText(strButton);
                popUp.setPositiveClick(1);

                // In edit mode the negative button dismisses the pop-up, checks the box picked in
                // it, and reruns this method as a plain click so the other twist is unchecked.
                if (blnEditMode) {
                    popUp.setNegativeButtonText(getString(R.string.dialog_twist_negative));
                    View btn = popUp.findViewById(R.id.button_negative);
                    if (btn != null) {
                        if (btn instanceof Button) {
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    popUp.dismiss();
                                    popUp.getViewPicked().setChecked(true);
                                    displayTwist(popUp.getViewPicked(), strTwist, false);
                                }
                            });
                        }
                    }
                }
            }
        }

    }

    private void removeStashCard(View v) {

        // The id text is read now and captured by the dialog handlers below.
        String strRowID = txtStashID.getText().toString();

        StashDatabase stashDatabase = new StashDatabase();
        stashDatabase.stashDBopen(mContext);
        // The count of removed records reported by StashDatabase decides, outside the full
        // version, whether removal is allowed.
        int intInactive = stashDatabase.getRemoved().size();
        stashDatabase.stashDBclose();

        // The full-version branch confirms and removes straight away. Otherwise, with 10 or more
        // removed records, the user is sent to record management or the store page instead.
        if (versionName != null && versionName.contains("(102.")) {

            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.dialog_remove_stash_title))
                        .setMessage(getString(R.string.dialog_remove_stash_message))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.dialog_remove_stash_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                StashDatabase deleteFromStashDB = new StashDatabase();
                                deleteFromStashDB.stashDBopen(mContext);
                                // removeRecord gets null for both optional arguments. Its boolean
                                // result only chooses which toast shows.
                                Boolean blnErase = deleteFromStashDB.removeRecord(strRowID, (String[][]) null, null);
                                deleteFromStashDB.stashDBclose();

                                if (blnErase) {
                                    Toast.makeText(mContext, getString(R.string.dialog_remove_stash_removed), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, getString(R.string.dialog_remove_stash_removed_error), Toast.LENGTH_LONG).show();
                                }

                                String previewList = getIntent().getStringExtra("previewList");
                                String nextSkein = strRowID;

                                String[] arrPreviewList;
                                Integer intSkeinId, intPreviewList;
                                String strPreviewList = "";
                                // The next card comes from the preview list: the id after the
                                // removed one, wrapping to the first, while the other ids form the
                                // new list. For example, removing 9 from "3,7,9" opens 3 with list
                                // "3,7". Ids are compared as numbers, so "07" matches "7". A list
                                // without a comma just closes the card.
                                if (previewList != null) {
                                    if (previewList.contains(",")) {
                                        arrPreviewList = previewList.split(",");
                                        intSkeinId = Integer.parseInt(strRowID);
                                        for (int i = 0; i < arrPreviewList.length; i++) {
                                            intPreviewList = Integer.parseInt(arrPreviewList[i]);
                                            if (intPreviewList.equals(intSkeinId)) {
                                                if (i + 1 < arrPreviewList.length) {
                                                    nextSkein = arrPreviewList[i + 1];
                                                } else {
                                                    nextSkein = arrPreviewList[0];
                                                }
                                            } else {
                                                if (strPreviewList.isEmpty()) {
                                                    strPreviewList = arrPreviewList[i];
                                                } else {
                                                    strPreviewList = strPreviewList + "," + arrPreviewList[i];
                                                }
                                            }
                                        }
                                        if (!strPreviewList.isEmpty()) {
                                            Intent intent = new Intent( mContext, StashCardActivity.class).putExtra( "previewID", nextSkein ).putExtra( "previewList", strPreviewList );
                                            startActivity( intent );
                                            overridePendingTransition( R.anim.slide_from_bottom, R.anim.slide_to_top );
                                        }
                                        displayInterstitialAd();
                                        finish();
                                    } else {
                                        displayInterstitialAd();
                                        finish();
                                    }
                                } else {
                                    displayInterstitialAd();
                                    finish();
                                }

                            }
                        }).setNegativeButton(getString(R.string.dialog_remove_stash_negative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Toast.makeText(mContext, getString(R.string.dialog_remove_stash_not_removed), Toast.LENGTH_SHORT).show();

                            }
                        }).create();
                dialog.show();
            }

        } else {

            // Ten removed records is the limit, checked again in the condition below.
            if (intInactive >= 10) {

                if (dialog == null || !dialog.isShowing()) {
                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(R.string.dialog_inactive_records_exceeded_title)
                            .setMessage(R.string.dialog_inactive_records_exceeded_message)
                            .setCancelable(true)
                            .setPositiveButton(R.string.dialog_inactive_records_exceeded_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(mContext, ActivityStashManagement.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.dialog_inactive_records_exceeded_negative, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).setNeutralButton(getString(R.string.dialog_inactive_records_exceeded_neutral), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // The market: scheme opens the store app. When no activity
                                    // handles it, the same listing opens in the browser.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=studio.evlafen.appmystashyarn")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=studio.evlafen.appmystashyarn")));
                                    }

                                }
                            }).create();
                    dialog.show();
                }

            } else {

                // An empty row id, or the blank placeholder of a card never saved, skips the
                // confirmation and just closes the card.
                if (!strRowID.isEmpty() && !strRowID.equals(getString(R.string.text_blank)) && intInactive < 10) {

                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.dialog_remove_stash_title))
                                .setMessage(getString(R.string.dialog_remove_stash_message))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.dialog_remove_stash_positive), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Runs the same removal and next-card steps as the
                                        // full-version branch above.
                                        StashDatabase deleteFromStashDB = new StashDatabase();
                                        deleteFromStashDB.stashDBopen(mContext);
                                        Boolean blnErase = deleteFromStashDB.removeRecord(strRowID, (String[][]) null, null);
                                        deleteFromStashDB.stashDBclose();

                                        if (blnErase) {
                                            Toast.makeText(mContext, getString(R.string.dialog_remove_stash_removed), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, getString(R.string.dialog_remove_stash_removed_error), Toast.LENGTH_LONG).show();
                                        }

                                        String previewList = getIntent().getStringExtra("previewList");
                                        String nextSkein = strRowID;

                                        String[] arrPreviewList;
                                        Integer intSkeinId, intPreviewList;
                                        String strPreviewList = "";
                                        if (previewList != null) {
                                            if (previewList.contains(",")) {
                                                arrPreviewList = previewList.split(",");
                                                intSkeinId = Integer.parseInt(strRowID);
                                                for (int i = 0; i < arrPreviewList.length; i++) {
                                                    intPreviewList = Integer.parseInt(arrPreviewList[i]);
                                                    if (intPreviewList.equals(intSkeinId)) {
                                                        if (i + 1 < arrPreviewList.length) {
                                                            nextSkein = arrPreviewList[i + 1];
                                                        } else {
                                                            nextSkein = arrPreviewList[0];
                                                        }
                                                    } else {
                                                        if (strPreviewList.isEmpty()) {
                                                            strPreviewList = arrPreviewList[i];
                                                        } else {
                                                            strPreviewList = strPreviewList + "," + arrPreviewList[i];
                                                        }
                                                    }
                                                }
                                                if (!strPreviewList.isEmpty()) {
                                                    Intent intent = new Intent( mContext, StashCardActivity.class).putExtra( "previewID", nextSkein ).putExtra( "previewList", strPreviewList );
                                                    startActivity( intent );
                                                    overridePendingTransition( R.anim.slide_from_bottom, R.anim.slide_to_top );
                                                }
                                                displayInterstitialAd();
                                                finish();
                                            } else {
                                                displayInterstitialAd();
                                                finish();
                                            }
                                        } else {
                                            displayInterstitialAd();
                                            finish();
                                        }

                                    }
                                }).setNegativeButton(getString(R.string.dialog_remove_stash_negative), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        Toast.makeText(mContext, getString(R.string.dialog_remove_stash_not_removed), Toast.LENGTH_SHORT).show();

                                    }
                                }).create();
                        dialog.show();
                    }

                } else {

                    displayInterstitialAd();
                    finish();

                }

            }

        }

    }

    private void displayInterstitialAd() {
        // Delegates to DisplayAd, which InitializeInterstitialAd prepared in the third startup
        // stage.
        displayBannerAd.displayInterstitialAd();
    }

    /**
     * This always returns true, so the long press that asks is consumed and no click follows. The
     * copy itself happens only from the dialog's positive button, through stashMakeCopy.
     */
    private Boolean makeCopyRequest() {

        if (dialog == null || !dialog.isShowing()) {
            // The full version offers the copy; otherwise the prompt points to the store page,
            // opened through the market: scheme or the browser.
            if (versionName != null && versionName.contains("(102.")) {
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dialog_duplicate_stash_title)
                        .setMessage(R.string.dialog_duplicate_stash_message)
                        .setPositiveButton(R.string.dialog_duplicate_stash_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                stashMakeCopy();

                            }
                        })
                        .setNegativeButton(R.string.dialog_duplicate_stash_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        })
                        .create();
                dialog.show();
            } else {
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dialog_demo_duplicate_stash_title)
                        .setMessage(R.string.dialog_demo_duplicate_stash_message)
                        .setPositiveButton(R.string.dialog_demo_duplicate_stash_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=studio.evlafen.appmystashyarn")));
                                } catch (ActivityNotFoundException anfe) {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=studio.evlafen.appmystashyarn")));
                                }

                            }
                        })
                        .setNegativeButton(R.string.dialog_demo_duplicate_stash_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        })
                        .create();
                dialog.show();
            }
        }
        return true;

    }

    private Boolean saveAndMakeCopyRequest() {
        // Makes the same prompt choice as makeCopyRequest; in the full version the positive button
        // saves before copying.
        if (dialog == null || !dialog.isShowing()) {
            if (versionName != null && versionName.contains("(102.")) {
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dialog_save_and_duplicate_stash_title)
                        .setMessage(R.string.dialog_save_and_duplicate_stash_message)
                        .setPositiveButton(R.string.dialog_save_and_duplicate_stash_positive, new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveAndMakeCopy();
                            }
                        })
                        .setNegativeButton(R.string.dialog_save_and_duplicate_stash_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing just dismiss dialog
                                dialog.dismiss();
                            }
                        })
                        .create();

                dialog.show();
            } else {
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dialog_demo_duplicate_stash_title)
                        .setMessage(R.string.dialog_demo_duplicate_stash_message)
                        .setPositiveButton(R.string.dialog_demo_duplicate_stash_positive, new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "studio.evlafen.appmystashyarn")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + "studio.evlafen.appmystashyarn")));
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_demo_duplicate_stash_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing just dismiss dialog
                                dialog.dismiss();
                            }
                        })
                        .create();

                dialog.show();
            }
        }
        // Always returns true, whichever dialog was shown or skipped, so no click follows.
        return true;
    }

    private void saveAndMakeCopy() {
        // The status line is stamped with the current time so the save stores it as the last
        // update.
        TextView statusText = findViewById(R.id.stash_edit_status);
        final Date currentTime = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        statusText.setText(String.format(Locale.US, "%s %s", "Last Updated:", sdf.format(currentTime)));
        // The save comes first so that stashMakeCopy, which reads txtStashID, finds the id the
        // save just gave a new card.
        stash_save_all_fields(btnEdit, false);

        stashMakeCopy();
    }

    private void stashMakeCopy() {
        // Opens a new card with copyID set, which reinitializeSavedInstance loads as a copy in
        // edit mode, and closes this one. A card showing the text_blank id passes a null copyID,
        // so the new card opens as a new card.
        String previewID = getIntent().getStringExtra("previewID");
        String previewList = getIntent().getStringExtra("previewList");

        // Without a preview id, fall back to the current stash id and append it to the preview list
        if (((previewID == null) || (previewID.isEmpty()) || (previewID.equals(getResources().getString(R.string.text_blank))))
                && (!txtStashID.getText().toString().isEmpty())) {
            if (!txtStashID.getText().toString().equals(getResources().getString(R.string.text_blank))) {
                previewID = txtStashID.getText().toString();
                if (previewList != null) {
                    previewList = previewList + (previewList.isEmpty() ? "" : ",") + previewID;
                } else {
                    previewList = previewID;
                }
            } else {
                previewID = null;
            }
        }

        // The preview list is passed on so the copy can still swipe through the same cards.
        startActivity(new Intent(mContext, StashCardActivity.class)
                .putExtra("copyID", previewID)
                .putExtra("previewList", previewList));

        finish();
    }

    /**
     * Prints the card as it shows on screen: the card container is drawn into a bitmap, which
     * PrintHelper hands to Android's print framework, fitted to the page.
     */
    private void printStashCard() {
        View vwCard = (View) btnCancel.getParent();
        // The bitmap has the container's current laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(vwCard.getWidth(), vwCard.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so it is filled white before the card is
        // drawn into it.
        canvas.drawColor(Color.WHITE);
        vwCard.draw(canvas);
        PrintHelper printHelper = new PrintHelper(mContext);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap(getString(R.string.dialog_print_card) + " " + txtProfileID.getText(), bitmap);
    }

    /**
     * Prints a label with the card's identifying lines, one a line: its profile id, colour range
     * and fibre type.
     */
    private void printStashLabel() {
        String[] arrLines = {txtProfileID.getText().toString(), txtColourRange.getText().toString(),
                txtFibreType.getText().toString()};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        // Each line gets one font spacing of height, plus one spare spacing. Three lines at a
        // spacing of 56 px make a bitmap 224 px high, with baselines at 56, 112 and 168.
        int intLine = (int) paint.getFontSpacing();
        int intWidth = 0;
        for (String strLine : arrLines) {
            intWidth = Math.max(intWidth, (int) paint.measureText(strLine));
        }
        // The width is the widest line plus one spacing, and half of that spacing is the left
        // margin.
        Bitmap bitmap = Bitmap.createBitmap(intWidth + intLine, intLine * (arrLines.length + 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < arrLines.length; i++) {
            canvas.drawText(arrLines[i], intLine / 2f, intLine * (i + 1), paint);
        }
        PrintHelper printHelper = new PrintHelper(mContext);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap(getString(R.string.dialog_print_label) + " " + txtProfileID.getText(), bitmap);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
}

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

public class StashCardActivity
        extends AppCompatActivity
        implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

/* region SHARED PREFERENCES */
public static final String UNITS_SP_KEY = "button_stash_unit_skein_weight";
/**
 * Static, so one value is shared by every instance of this activity.
 */
private static String versionName;

/**
 * Values 1 to 5 are all different; a new entry needs a value not already in this list.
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
public static final String ROTATE_IMAGE_KEY = "rotate_image";
public static final String CASCADED_CLOSE_KEY = "cascaded_close";
public static final String PROFILE_ID_KEY = "stash_profile_id_name";
public static final String STASH_ID_KEY = "stash_profile_id";
public static final String FIBRE_TYPE_KEY = "input_fibre_type";
public static final String COLOUR_RANGE_KEY = "input_colour_range";
public static final String BASIC_STATE_KEY = "stash_edit_button";
/**
 * Same string as BASIC_STATE_KEY, so both keys address one entry and a value stored under either
 * replaces the other.
 */
public static final String EDIT_STATE_KEY = BASIC_STATE_KEY;
/**
 * Same string as UNITS_SP_KEY; renaming that constant also renames this key.
 */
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
DisplayAd displayBannerAd;
// endregion

/* region DEBUGGING */
public static final String TAG = StashCardActivity.class.getSimpleName();
private static final Boolean DEBUG = false;
/**
 * Field initializers run during construction, before onCreate, and this holds the activity itself.
 */
private Context mContext = this;
private static final String DEBUG_TAG = "Gestures";
private static Integer INITIALIZATION_DELAY = 50;
private static Integer STARTUP_DELAY = 1000;
private static Integer KEYBOARD_DELAY = 6500;
// endregion

/* region DIRECTORIES for FILES */
private static final String IMAGE_FOLDER = "ImageDatabase";
private static final String COLOUR_MIX_OMBRE = "OM";
/**
 * Built once when the class loads, so the path stays fixed for the life of the process: the public
 * DCIM path followed by "/AppMyStash".
 */
private static final String CAMERA_FOLDER =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/AppMyStash";
// endregion

/* region PUBLIC VARIABLES */
Dialog dialog;
Layout_Pop_Up popUp;
// endregion

/* region PRIVATE VARIABLES */
// indicates that data values have been changed
private Boolean mDirtyData = false;
/**
 * Boxed Boolean fields without an initializer start as null, and unboxing one before it is
 * assigned throws NullPointerException.
 */
private Boolean blnEditMode;
private Boolean blnUseCamera;
private Integer[] arrFields;
private Integer[] arrInput;
private Integer[] arrClear;
private Integer[] arrCleanText;
private Integer[] arrCleanChecks;
private Integer[] arrRatingStars;
private Integer[] arrStashBeforeSave;
private Integer[] arrStashDecimal;
private Integer[] arrStashMultiline;
private Integer[] arrStashNumber;
private Integer[] arrStashRecall;
private Integer[] arrStashShortString;
private Integer[] arrStashText;
private Bitmap btmCatalog;
private String strCatalogFile;
private String mCurrentPhotoPath;
private Bundle bundleInstanceState;
private GestureDetectorCompat mDetector;
/**
 * Both stay null until the first events are stored.
 */
private MotionEvent mevPreviousDown = null, mevPreviousUp = null;
// endregion

/* region UI Widgets */
private Button btnCancel;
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
private View vwInput;
// endregion

/* region ORCHARD */
private Map<Integer, String> mapStash;
private Map<Integer, String> mapStashCheckValue;
private Map<String, String> mapFibres;
private Map<String, String> mapColours;
private Map<String, String> mapMetallic;
// endregion
}

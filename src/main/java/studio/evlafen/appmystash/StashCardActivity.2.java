package studio.evlafen.appmystash;

import android.util.Log;
import android.view.GestureDetector;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own gesture listener. mDetector is built with this as both the context and
 * the listener, and it is also set as the double-tap listener.
 */
public class StashCardActivity extends AppCompatActivity
        implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /* CLASS VARIABLES AND OBJECTS */
    public static final String TAG = StashCardActivity.class.getSimpleName();
    /**
     * DEBUG is a boxed Boolean, not a primitive, so it is not a compile-time constant; each "if
     * (DEBUG)" unboxes and tests it at run time instead of being dropped as dead code. Set it to
     * true to log the entry and exit of initializeGlobals.
     */
    private static final Boolean DEBUG = false;

    /**
     * Static, so it is shared by every instance of this activity. Each call to initializeGlobals
     * writes the same literal into it.
     */
    private static String versionName;

    /* VIEWS */
            //  SCREEN CONTROL
            private GestureDetectorCompat mDetector;
            //  EDITOR CONTROL
            private Button btnRemove, btnCancel, btnClose, btnPrint, btnEdit;
            //  INPUT FIELDS
            private TextView txtStashID, txtProfileID, txtColourRange, txtFibreType;
            //  CATALOG PHOTO
            private ImageView imgCatalog;

    /* ARRAYS */
    private Integer[] arrFields, arrClear;
    /**
     * arrStashRecall lists the same ids as arrStashText plus the total-weight and total-length
     * unit buttons. arrStashBeforeSave has no unit buttons and no stash_edit_status.
     */
    private Integer[] arrInput,
            arrCleanText,
            arrCleanChecks,
            arrStashBeforeSave,
            arrStashRecall,
            arrStashText,
            arrStashShortString, arrStashNumber, arrStashDecimal, arrStashMultiline,
            arrRatingStars;

    /* MAPS */
    private Map<Integer, String> mapStash;
    /**
     * Holds the word a checked box stands for in its shared column. Only checkboxes have entries
     * here; the rating bar, the star checks, text fields and unit buttons have none.
     */
    private Map<Integer, String> mapStashCheckValue;
    /* Query Name Maps */
        private Map<String, String> mapColours, mapMetallic, mapFibres;

    /* GLOBAL VARIABLES */
                //  CONTROL SWITCHES
                private Boolean blnEditMode;

    /**
     * Binds the views, builds the id lists and the id-to-column maps, and reads the edit mode from
     * the intent. findViewById returns null for any id the current layout lacks, so this must run
     * after setContentView. The getString keys are read in the current locale.
     */
    private void initializeGlobals(){

        if (DEBUG) { Log.d(TAG, "initializeGlobals");  }

        //  GESTURE DETECTION
        mDetector = new GestureDetectorCompat(this,this);
        // Set the gesture detector as the double tap listener.
        mDetector.setOnDoubleTapListener(this);

        /* Views */
        btnRemove = findViewById(R.id.stash_remove_button);
        btnCancel = findViewById(R.id.stash_cancel_button);
        // btnClose is bound to the save button id. Code that uses btnClose acts on the save
        // button.
        btnClose  = findViewById(R.id.stash_save_button);
        btnPrint  = findViewById(R.id.stash_print_button);
        // txtStashID shows the "id" column. txtProfileID, on the next line, shows "id_profile"
        // through mapStash.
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

        // This list has no care boxes, star checks or rating bar. The care boxes appear in
        // arrClear instead.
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
        // arrClear covers the catalog image, colour range and fibre type, plus all checkbox
        // groups. It has no profile id fields, unit buttons or rating bar.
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
        mapStashCheckValue = new HashMap<>();

        // Keys are view ids and values are column names. Several ids in a checkbox group map to
        // the same column, so values repeat while keys stay unique.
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
        mapStash.put(R.id.button_stash_unit_skein_weight, "stash_units_skein_weight");
        mapStash.put(R.id.input_stash_skein_number, "stash_skein_number");
        mapStash.put(R.id.input_stash_skein_total_weight,  "stash_skein_total_weight");
        // The total-weight unit button shares the "stash_units_skein_weight" column with the
        // per-skein unit button, so both buttons hold one stored unit. A lookup from that column
        // name back to an id is not one-to-one.
        mapStash.put(R.id.button_stash_unit_skein_total_weight, "stash_units_skein_weight");
        mapStash.put(R.id.input_stash_skein_length,  "stash_skein_length");
        mapStash.put(R.id.button_stash_unit_skein_length, "stash_units_skein_length");
        mapStash.put(R.id.input_stash_skein_price, "stash_skein_price");
        mapStash.put(R.id.input_stash_skein_total_length,  "stash_skein_total_length");
        // The total-length unit button likewise shares "stash_units_skein_length" with the
        // per-skein length unit button.
        mapStash.put(R.id.button_stash_unit_skein_total_length, "stash_units_skein_length");
        mapStash.put(R.id.input_stash_skein_wpi, "stash_skein_wpi");
        mapStash.put(R.id.input_stash_skein_gauge, "stash_skein_gauge");
        // stash_edit_status appears in arrStashText and arrStashRecall but not in
        // arrStashBeforeSave.
        mapStash.put(R.id.stash_edit_status, "stash_last_update");
        //  CHECKBOX GROUPS
        //      STASH STATUS
        mapStash.put(R.id.stash_bought_it, "bought_made");
        // The four status boxes form two pairs, and each pair shares one column: bought_made and
        // wish_works. Which word a box stands for in its column comes from mapStashCheckValue.
        mapStash.put(R.id.stash_made_it, "bought_made");
        mapStash.put(R.id.stash_wish_list, "wish_works");
        mapStash.put(R.id.stash_in_the_works, "wish_works");
        //      STASH TYPE
        mapStash.put(R.id.check_stash_type_skien, "stash_type");
        // All six type boxes share the "stash_type" column; mapStashCheckValue gives each box's
        // word. The box id keeps its "skien" spelling, while its stored word is "skein".
        mapStash.put(R.id.check_stash_type_cone, "stash_type");
        mapStash.put(R.id.check_stash_type_ball, "stash_type");
        mapStash.put(R.id.check_stash_type_roving, "stash_type");
        mapStash.put(R.id.check_stash_type_warp_chain, "stash_type");
        mapStash.put(R.id.check_stash_type_bulk, "stash_type");
        //      RATING BAR
        mapStash.put(R.id.rating_bar, "stars");
        //      SKEIN PLY
        mapStash.put(R.id.check_stash_skein_1_ply, "stash_skein_ply");
        mapStash.put(R.id.check_stash_skein_2_ply, "stash_skein_ply");
        mapStash.put(R.id.check_stash_skein_3_ply, "stash_skein_ply");
        mapStash.put(R.id.check_stash_skein_4_ply, "stash_skein_ply");
        mapStash.put(R.id.check_stash_skein_5_ply, "stash_skein_ply");
        //      STANDARD WEIGHT
        mapStash.put(R.id.check_stash_std_weight_0, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_1, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_2, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_3, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_4, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_5, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_6, "stash_std_weight");
        mapStash.put(R.id.check_stash_std_weight_jumbo, "stash_std_weight");
        //      SKEIN TWIST/PLY DIRECTION
        mapStash.put(R.id.check_stash_skein_twist_z, "stash_skein_twist");
        mapStash.put(R.id.check_stash_skein_twist_s, "stash_skein_twist");
        //      SKEIN CARE
        mapStash.put(R.id.check_stash_skein_dryclean, "stash_skein_dryclean");
        mapStash.put(R.id.check_stash_skein_regwash, "stash_skein_regwash");
        mapStash.put(R.id.check_stash_skein_handwash, "stash_skein_handwash");

        /* Stash MAP Checkbox Value Map */
        //  STASH STATUS
        mapStashCheckValue.put(R.id.stash_bought_it, "bought");
        mapStashCheckValue.put(R.id.stash_made_it, "made");
        mapStashCheckValue.put(R.id.stash_wish_list, "wish");
        mapStashCheckValue.put(R.id.stash_in_the_works, "works");
        //  STASH TYPE
        mapStashCheckValue.put(R.id.check_stash_type_skien, "skein");
        mapStashCheckValue.put(R.id.check_stash_type_ball, "ball");
        mapStashCheckValue.put(R.id.check_stash_type_cone, "cone");
        mapStashCheckValue.put(R.id.check_stash_type_roving, "roving");
        mapStashCheckValue.put(R.id.check_stash_type_warp_chain, "warp-chain");
        mapStashCheckValue.put(R.id.check_stash_type_bulk, "bulk");
        //  PLY COUNT
        mapStashCheckValue.put(R.id.check_stash_skein_1_ply, "1");
        // Ply counts are stored as the strings "1" to "5".
        mapStashCheckValue.put(R.id.check_stash_skein_2_ply, "2");
        mapStashCheckValue.put(R.id.check_stash_skein_3_ply, "3");
        mapStashCheckValue.put(R.id.check_stash_skein_4_ply, "4");
        mapStashCheckValue.put(R.id.check_stash_skein_5_ply, "5");
        //  STANDARD WEIGHT
        mapStashCheckValue.put(R.id.check_stash_std_weight_0, "0");
        // Standard weights are stored as strings "0" to "6" plus "jumbo", so the column holds
        // text, not a number.
        mapStashCheckValue.put(R.id.check_stash_std_weight_1, "1");
        mapStashCheckValue.put(R.id.check_stash_std_weight_2, "2");
        mapStashCheckValue.put(R.id.check_stash_std_weight_3, "3");
        mapStashCheckValue.put(R.id.check_stash_std_weight_4, "4");
        mapStashCheckValue.put(R.id.check_stash_std_weight_5, "5");
        mapStashCheckValue.put(R.id.check_stash_std_weight_6, "6");
        mapStashCheckValue.put(R.id.check_stash_std_weight_jumbo, "jumbo");
        //  TWIST/PLY DIRECTION MAP
        mapStashCheckValue.put(R.id.check_stash_skein_twist_z, "Z");
        mapStashCheckValue.put(R.id.check_stash_skein_twist_s, "S");
        //  SKEIN CARE
        mapStashCheckValue.put(R.id.check_stash_skein_dryclean, "true");
        // Each care box has its own column, unlike the grouped boxes, so its value here is just
        // "true". The map has no value for an unchecked box.
        mapStashCheckValue.put(R.id.check_stash_skein_regwash, "true");
        mapStashCheckValue.put(R.id.check_stash_skein_handwash, "true");

        // A HashMap keeps no order, so adding the photo column after the check-value block changes
        // nothing.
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
        // Keys are the localized display strings, so a lookup must use text from the same locale.
        // If two string resources share the same text, the later put replaces the earlier code.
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
        // Metallic codes live in their own map, so the same display text could appear here and in
        // mapColours without a clash.
        mapMetallic.put(getString(R.string.colour_select_gold), "AU");
        mapMetallic.put(getString(R.string.colour_select_copper), "CU");
        mapMetallic.put(getString(R.string.colour_select_bronze), "BZ");
        mapMetallic.put(getString(R.string.colour_select_other_metallic), "OM");


        //  QUERY Fibre Map
        mapFibres.put(getString(R.string.text_fibre_percentage_wool), "WL");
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
        // "VC" is also the variegated-cool code in mapColours. The two maps are separate, so the
        // codes only need to be unique within one map.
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
        // The "||" short-circuits, so isEmpty is only called on a non-null id. An empty string
        // counts the same as a missing extra.
        blnEditMode = previewID == null || previewID.isEmpty();


        /* Version string */
        versionName = "2.0.2 (100.014)";


        if (DEBUG) { Log.d(TAG, "/end initializeGlobals"); }
    }
}

package studio.evlafen.appmystash;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import studio.evlafen.appmystash.util.StashDatabase;
import studio.evlafen.appmystash.util.StashImage;

/**
 * Activity that shows a stash card: it fills the card's inputs from a saved record,
 * checks whether any input has content, and maps colour and fibre names to their short codes.
 */
public class StashCardActivity
        extends AppCompatActivity
        implements
            GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener {
    private Context mContext = this;
    /**
     * Scratch reference reused by every lookup; it holds the last view found.
     */
    private View vwInput;
    private Boolean mDirtyData = false;
    private Bitmap btmCatalog;
    private Boolean blnEditMode;
    private Map<String, String> mapColours;
    private Map<String, String> mapFibres;
    private Map<String, String> mapMetallic;
    private TextView txtStashID;
    /**
     * Ids of the inputs reset by a full clear.
     */
    private Integer[] arrClear;
    /**
     * Ids of the inputs readyToSave checks for content.
     */
    private Integer[] arrStashBeforeSave;
    private String strCatalogFile;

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
        stashDBH.stashDBopen(mContext);

        // Look for records to refresh with the entered or changed field
        Integer intSQLiteDBIndx = -1;
        String strStashID = txtStashID.getText().toString();
        // An empty string is not the blank placeholder and would reach Integer.valueOf, which
        // throws on non-numeric text. The placeholder maps to -1, which both calls below receive.
        if (!strStashID.equals(getString(R.string.text_blank)))
            intSQLiteDBIndx = Integer.valueOf(strStashID);

        // This runs before the lookup, so the lookup sees the database after this delete.
        stashDBH.tempDeleteCard(intSQLiteDBIndx);

        ArrayList<StashDatabase.StashRecord> arrRecord = stashDBH.stashRecords(new Integer[]{intSQLiteDBIndx});
        // No saved record means a full clear. Otherwise only the first returned record is reloaded
        // and any edits are discarded.
        if (arrRecord.size() == 0) {
            // True clear...
            for (Integer intID : arrClear) {
                vwInput = findViewById(intID);
                if (vwInput != null) {
                    // CheckBox and Button are both TextView subclasses, so they are tested first.
                    // Button labels are left unchanged rather than blanked.
                    if (vwInput instanceof CheckBox) {
                        ((CheckBox) vwInput).setChecked(false);
                    } else if (vwInput instanceof Button) {
                        // Do nothing...
                    } else if (vwInput instanceof TextView) {
                        ((TextView) vwInput).setText("");
                    } else if (vwInput instanceof RatingBar) {
                        ((RatingBar) vwInput).setRating(0f);
                    } else if (vwInput instanceof ImageView) {
                        // Clearing the image also drops the held photo, so readyToSave no longer
                        // counts it.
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
            if (vwInput != null && vwInput instanceof RatingBar) {
                ((RatingBar) vwInput).setRating(objStashRecord.getIntStars());
            }

            // Reload Previous
            vwInput = findViewById(R.id.input_stash_skein_gauge);
            if (vwInput != null && vwInput instanceof TextView) {
                ((TextView) vwInput).setText(objStashRecord.getStrGauge());
            }
            // At most one ply box is checked, for plies 1 to 5. Any other ply leaves all five
            // unchecked.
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
            // At most one type box is checked. A null or unknown type leaves all of them
            // unchecked.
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
            // Standard weight is stored as the text "0" to "6" or "jumbo". Any other value leaves
            // every weight box unchecked.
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
                if (strCatalogFile == null || strCatalogFile.isEmpty()) {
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
            // A null flag shows as unchecked.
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
            // Unlike the flags above, the units flag is unboxed with no null check, so the record
            // must carry one. True shows grams and metres, false shows ounces and yards.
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

            vwInput = findViewById(R.id.input_stash_skein_weight);
            if (vwInput != null && vwInput instanceof TextView) {
                // Zero shows as an empty field rather than "0.0". Locale.US fixes the decimal
                // point whatever the device locale, so 12.345 shows "12.3".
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
                // Prices keep two decimals, so 4.5 shows "4.50".
                String strPrice = objStashRecord.getFltUnitPrice() == 0f ? "" : String.format(Locale.US, "%1.2f", objStashRecord.getFltUnitPrice());
                ((TextView) vwInput).setText(strPrice);
            }
            vwInput = findViewById(R.id.input_stash_skein_wpi);
            if (vwInput != null && vwInput instanceof TextView) {
                // Wraps per inch show no decimals and are rounded, so 11.6 shows "12".
                String strWPI = objStashRecord.getFltWrapsPerInch() == 0f ? "" : String.format(Locale.US, "%1.0f", objStashRecord.getFltWrapsPerInch());
                ((TextView) vwInput).setText(strWPI);
            }

            Toast.makeText(mContext, "No changes to Stash", Toast.LENGTH_SHORT).show();
        }

        // The database is closed on both paths before the form is marked clean.
        stashDBH.stashDBclose();
        // Both a clear and a reload leave the form matching storage, so no unsaved changes remain.
        mDirtyData = false;
    }

    /**
     * Checks, in edit mode, whether any of the inputs checked before a save holds a value.
     * @return true if something was entered, false otherwise or when not in edit mode
     */
    private Boolean readyToSave() {
        Boolean blnCheck = false;

        // blnEditMode is unboxed here, so it must be set before this runs. Outside edit mode the
        // result is always false.
        if (blnEditMode) {
            // blnCheck is overwritten for each view, and the loop stops at the first true one. The
            // result is therefore true if any listed input holds a value.
            for (Integer intID : arrStashBeforeSave) {
                vwInput = findViewById(intID);
                // A CheckBox is also a TextView, so it is tested first. EditText must likewise
                // come before the plain TextView branch.
                if (vwInput != null && vwInput instanceof CheckBox) {
                    blnCheck = ((CheckBox) vwInput).isChecked();
                } else if (vwInput != null && vwInput instanceof RatingBar) {
                    // A rating bar counts by its activated state, not by its rating value.
                    blnCheck = ((RatingBar) vwInput).isActivated();
                } else if (vwInput != null && vwInput instanceof EditText) {
                    EditText txtNumTest = (EditText) vwInput;
                    // Text equal to the blank placeholder string counts as empty, the same as "".
                    blnCheck = !txtNumTest.getText().toString().isEmpty() && !txtNumTest.getText().toString().equals(getString(R.string.text_blank));
                } else if (vwInput != null && vwInput instanceof TextView) {
                    TextView txtNumTest = (TextView) vwInput;
                    blnCheck = !txtNumTest.getText().toString().isEmpty() && !txtNumTest.getText().toString().equals(getString(R.string.text_blank));
                } else if (vwInput != null && vwInput instanceof ImageView) {
                    ImageView imgView = (ImageView) vwInput;
                    // Only the catalog image counts, and only once a photo file is held. Other
                    // image views leave blnCheck false.
                    if (intID == R.id.stash_catalog_image) {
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
        // Two spaces mean no code. This is also the result for an empty name.
        String strColourCode = "  ";
        // This runs before the emptiness check below, so strColour must be non-null on entry.
        Boolean blnOMBRE = strColour.contains(getString(R.string.colour_select_ombre));
        // Combined names come ahead of the single names. When a combined name begins with a single
        // one, the prefix scan below matches the longer name first.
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
        if (strColour != null && !strColour.isEmpty()) {
            // Ombre anywhere in the name wins over any colour or metallic word, so an ombre blue
            // returns "OM".
            if (blnOMBRE) {
                // First check for OMBRE
                strColourCode = "OM";
            } else {
                // Only a space after the first character splits the name. A name with no space, or
                // one starting with a space, is looked up whole.
                if (strColour.indexOf(" ") > 0) {
                    strTest = strColour.substring(0, strColour.indexOf(" "));
                    // The first word alone is tried before the prefix scan. If the scan also finds
                    // nothing, strTest keeps the first word and goes on to the metallic lookup.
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
                if (mapColours.get(strTest) == null) {
                    String[] arrMetallic = {
                            getString(R.string.colour_select_silver),
                            getString(R.string.colour_select_copper),
                            getString(R.string.colour_select_gold),
                            getString(R.string.colour_select_bronze),
                            getString(R.string.colour_select_other_metallic)
                    };
                    // Metallic names are matched by their last word, then by suffix against
                    // arrMetallic. A name with no space is looked up whole, as set above.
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

                    // A name matching neither map keeps the two-space code.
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
        // Two spaces mark "no match yet" and are also the result for an empty or unmatched type.
        String strFibreType = "  ";
        if (strType != null && !strType.isEmpty()) {
            // One matching key returns its code. A second match returns "MF" whatever the map
            // order, so a type naming two known fibres gives "MF". Keys match by substring, so a
            // key contained inside another matching key also counts as a match.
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
}

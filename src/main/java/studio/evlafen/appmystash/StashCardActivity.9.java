package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import studio.evlafen.appmystash.ui.Layout_Pop_Up;
import studio.evlafen.appmystash.util.StashDatabase;

/**
 * Card screen for one stash entry. Touches on the card drive two gestures. A quick double tap
 * toggles between edit and view mode. A quick swipe moves to the previous or next ID in the
 * "previewList" extra.
 */
public class StashCardActivity extends AppCompatActivity
            implements GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener {

    public static final String TAG = StashCardActivity.class.getSimpleName();

    /**
     * Set when a field changes in edit mode. The card is saved on leaving edit mode only while
     * this is true, and it is cleared after that save.
     */
    private Boolean mDirtyData = false;
    /**
     * Unboxed in nearly every handler, so it must be assigned before any click or touch reaches
     * this activity.
     */
    private Boolean blnEditMode;
    private String mCurrentPhotoPath;

    private Integer[] arrRatingStars;
    private Integer[] arrInput;
    private Integer[] arrStashMultiline;
    private Integer[] arrCleanText;
    private Integer[] arrCleanChecks;
    private Integer[] arrFields;
    private Context mContext = this;

    /**
     * Copies of the last single-finger down and up events made with MotionEvent.obtain. They are
     * kept so the next release can be measured against them.
     */
    private MotionEvent mevPreviousDown = null;
    private MotionEvent mevPreviousUp = null;

    private static final Boolean DEBUG = false;
    /**
     * Milliseconds to wait, with the progress bar showing, before opening the neighbouring card.
     */
    private static Integer STARTUP_DELAY = 1000;

    private TextView txtStashID;
    private ImageView imgCatalog;
    Layout_Pop_Up popUp;
    private Button btnEdit;
    private Button btnClose;
    Dialog dialog;


    /**
     * Handles a tap on one of the eight standard weight boxes. With blnPopUp true it opens the
     * description pop-up. With it false in edit mode it keeps at most one box checked.
     */
    private void click_standard_weights (final View view, final Boolean blnPopUp){

        // These four arrays are parallel, and index i means the same weight in each. The popup
        // receives them together, so adding a weight means extending all four in the same order.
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

        // Metric only when the unit button reads exactly the grams string. Any other text picks
        // the imperial messages.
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

            // Stays null if the view is not one of the eight ids. The popup then opens with that
            // null pick and the default title and message.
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

            // A popup that is already showing is left alone, so repeated taps do not stack
            // dialogs.
            if (blnPopUp) {
                if (null == popUp || !popUp.isShowing()) {
                    popUp = new Layout_Pop_Up(mContext);
                    popUp.setCancelable(true);
                    popUp.show();
                    popUp.setViewArray(intCheck, arrIds, arrMessage, arrTitle, arrDrawables);
                    popUp.setPositiveButtonText(strPositive);
                    popUp.setPositiveClick(1);
                    // Only in edit mode does the popup offer a second button. It checks the weight
                    // being shown and re-enters this method as a plain click, which unchecks the
                    // other seven.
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

                    // Touches on the message's parent go to the popup's own motion handler rather
                    // than this activity's.
                    View vvv = popUp.findViewById(R.id.text_message);
                    ((View)vvv.getParent()).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            return popUp.popUp_dialog_motion(v, event);
                        }
                    });
                }
            }   // Show popUp
            // Unchecking the selected box in edit mode clears all eight, so "no weight" is a valid
            // state.
            if (!((CheckBox)view).isChecked() && !blnPopUp && blnEditMode) {
                CheckBox smb0 = (CheckBox) findViewById(R.id.check_stash_std_weight_0);
                CheckBox smb1 = (CheckBox) findViewById(R.id.check_stash_std_weight_1);
                CheckBox smb2 = (CheckBox) findViewById(R.id.check_stash_std_weight_2);
                CheckBox smb3 = (CheckBox) findViewById(R.id.check_stash_std_weight_3);
                CheckBox smb4 = (CheckBox) findViewById(R.id.check_stash_std_weight_4);
                CheckBox smb5 = (CheckBox) findViewById(R.id.check_stash_std_weight_5);
                CheckBox smb6 = (CheckBox) findViewById(R.id.check_stash_std_weight_6);
                CheckBox smb7 = (CheckBox) findViewById(R.id.check_stash_std_weight_jumbo);
                smb0.setChecked(false);
                smb1.setChecked(false);
                smb2.setChecked(false);
                smb3.setChecked(false);
                smb4.setChecked(false);
                smb5.setChecked(false);
                smb6.setChecked(false);
                smb7.setChecked(false);
            }

        }

    }


    /**
     * Classifies single-pointer gestures on the card. It returns true only for a single-pointer
     * DOWN, UP or CANCEL. All other events are left unconsumed.
     */
    private Boolean stash_card_motion(View view, MotionEvent me) {

        Boolean status_aba = false;
        // CANCEL is treated like UP, so an interrupted touch can still count as a tap or swipe.
        if ((me.getPointerCount() == 1 &&  ( me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL))) {
            status_aba = true;

            if (null != mevPreviousDown && (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL)) {
                // Length of this press. Only presses shorter than double_tap_duration are
                // considered further.
                long millis = me.getEventTime() - me.getDownTime();
                if (millis < getResources().getInteger(R.integer.double_tap_duration)) {
                    // mevPreviousDown is this gesture's own down event. Under 1 pixel of movement
                    // in x and y makes it a tap. It then becomes a double tap if it ends within
                    // jay_double_tap_duration of the previous release.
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
                        // A release that moved more than 10 pixels on either axis may be a swipe.
                        // One that moved between 1 and 10 pixels is neither tap nor swipe.
                        if (null!= mevPreviousDown && (
                                Math.abs(mevPreviousDown.getX(0) - me.getX(0)) > 10 ||
                                        Math.abs(mevPreviousDown.getY(0) - me.getY(0)) > 10 ) ) {
                            long  double_tap_speed = me.getEventTime() - mevPreviousDown.getEventTime();
                            if ( double_tap_speed < getResources().getInteger(R.integer.jay_double_tap_duration)) {

                                String strPreviewListExtra = getIntent().getStringExtra("previewList");
                                String [] arrPreviewList = strPreviewListExtra == null ? new String[0] : strPreviewListExtra.split(",");
                                // Codes 0 and 4 step to the previous and next card, and only when
                                // the list holds at least two IDs. Codes 2, 5 and 6 only log.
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

            // Recorded after every release, tap or not, so the next tap is timed from here.
            mevPreviousUp = MotionEvent.obtain(me);
        }else if (me.getPointerCount() == 1 && me.getAction() == MotionEvent.ACTION_DOWN ) {
            status_aba = true;
            mevPreviousDown = MotionEvent.obtain(me);
        }else if (me.getAction() == MotionEvent.ACTION_MOVE) {
            if (DEBUG) Log.d(TAG, "stash_card_motion: "+  me.toString());
        } else {
            if (DEBUG) Log.d(TAG, "stash_card_motion: "+  me.toString());
        }

        return status_aba;
    }


    /**
     * Creates an empty file in the app's pictures directory. Its name is "JPEG_", a
     * yyyyMMdd_HHmmss timestamp, an underscore, random characters added by createTempFile, and
     * ".jpg". Locale.US keeps the digits ASCII on any device locale.
     */
    private File createImageFile() throws IOException{
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Below Lollipop the file is still created on disk, but null is returned and
        // mCurrentPhotoPath keeps its old value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            image = null;
        } else {
            mCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    /**
     * Moves to the next card when intMoveRight is 1 and to the previous card for any other value.
     * Unsaved edits cause a prompt first.
     */
    private void dialogGoToAnotherCard(final Integer intMoveRight){
        String strTtitle = intMoveRight == 1 ? getString(R.string.dialog_save_and_go_next_title) :
                getString(R.string.dialog_save_and_go_previous_title);
        // The save-or-discard prompt appears only when in edit mode with changed data. Otherwise
        // navigation starts right away.
        if (blnEditMode && mDirtyData) {
            // If this prompt is already open, the swipe is ignored.
            if (null == dialog || !dialog.isShowing()){
                dialog =new AlertDialog.Builder(mContext)
                        .setTitle(strTtitle)
                        .setMessage(getString(R.string.dialog_save_and_go_message))
                        .setCancelable(true)

                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(getString(R.string.dialog_save_and_go_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                TextView txtStatus = (TextView) findViewById(R.id.stash_edit_status);
                                Date d = new Date();
                                txtStatus.setText("Last Updated: " + new SimpleDateFormat("yyyy-MM-dd HH:mm",  Locale.US).format(d));
                                // The save runs before the delayed navigation is posted, so it is
                                // issued while this card is still shown.
                                stash_save_all_fields(btnEdit, false);
                                findViewById(R.id.stash_progress_bar).setVisibility(View.VISIBLE);
                                // Both buttons end in the same delayed goToAnotherCard. The
                                // negative button just skips the save.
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

    /**
     * Opens the neighbour of "previewID" within the comma-separated "previewList" and finishes
     * this activity. Movement wraps around at both ends. For list "3,7,9", moving right from 9
     * gives 3, and moving left from 3 gives 9.
     */
    private void goToAnotherCard(Integer intMoveRight){
        String strCurrentStash = getIntent().getStringExtra("previewID");
        String strPreviewListExtra = getIntent().getStringExtra("previewList");
        // Both extras are dereferenced here without a null check, so callers must always pass
        // them.
        if (!strCurrentStash.isEmpty() && !strPreviewListExtra.isEmpty()) {

            // Drops a leading copy of the current ID when the same ID appears again later.
            // "7,3,7,9" becomes "3,7,9", and "7,3,7" becomes "3,7". "7,3" is kept as is. The
            // trimmed list is what the next card receives.
            if (strPreviewListExtra.startsWith(strCurrentStash + ",") &&
                    (strPreviewListExtra.contains("," + strCurrentStash + ",") ||
                            strPreviewListExtra.endsWith("," + strCurrentStash))) {
                strPreviewListExtra = strPreviewListExtra.substring(strCurrentStash.length() + 1);
            }
        }
        // An empty list string splits into one empty entry, so the list is never empty here.
        String [] arrPreviewList = strPreviewListExtra.split(",");
        ArrayList<String> arrListPreviewList = new ArrayList<>();
        arrListPreviewList.addAll(Arrays.asList(arrPreviewList));

        String strNextStash;
        // When the current ID is not in the list, right goes to the first entry and left goes to
        // the last.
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
        // The temporary record for the card being left is deleted before the next card starts.
        StashDatabase stash = new StashDatabase();
        stash.stashDBopen(mContext);
        stash.tempDeleteCard(strCurrentStash);
        stash.stashDBclose();
        // The next card gets the trimmed list, so a leading duplicate is not carried forward.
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

    /**
     * Leaves edit mode. It does nothing if readyToSave() refuses, so the card stays editable.
     */
    private void changeToViewMode(View view){

        if (!readyToSave()) {
            return;
        }
        blnEditMode = false;

        for (Integer intID: arrCleanText){
            View v = findViewById(intID);
            if (null != v) {
                if (v instanceof TextView) {
                    TextView txv = (TextView) v;

                    // Focus is removed only on API 26 and later. Older devices keep these views
                    // focusable.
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
        // Replaces each box's change listener with an empty one, so toggles made in view mode run
        // no earlier handler.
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
        // Dims editable fields to 0.8 alpha and blocks input. TYPE_NULL stops the soft keyboard
        // from editing text, and indicator mode makes a RatingBar display only.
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
                // This must follow setInputType. A type without the multi-line flag switches the
                // view to single line, and this call restores wrapping.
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
                // INVISIBLE, not GONE, so the hidden stars keep their space and the layout does
                // not shift between modes.
                v.setVisibility(View.INVISIBLE);
            }
        }

        // The ID comes from the "previewID" extra first. If that is absent, the shown ID is used,
        // unless it is the blank placeholder text.
        String strCurrentStash = getIntent().getStringExtra("previewID");
        if (null == strCurrentStash
                && !txtStashID.getText().toString().equals(getString(R.string.text_blank))){
            strCurrentStash = txtStashID.getText().toString();
        }
        // Without an ID, tapping the image does nothing and its background is left in place.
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

        // Saves once per edit session and stamps the status line in yyyy-MM-dd HH:mm form. The
        // flag is cleared so a second switch does not save again.
        if (mDirtyData) {
            TextView txtStatus = (TextView) findViewById(R.id.stash_edit_status);
            Date d = new Date();
            txtStatus.setText("Last Updated: " + new SimpleDateFormat("yyyy-MM-dd HH:mm",  Locale.US).format(d));
            stash_save_all_fields(view, false);
            mDirtyData = false;
        }
        hideTheSoftKeyboard();
    }



}

package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import studio.evlafen.appmystash.ui.DisplayAd;
import studio.evlafen.appmystash.ui.Layout_Pop_Up;
import studio.evlafen.appmystash.util.StashDatabase;

/**
 * Details for a Stash Record
 */

public class StashCardActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private Context mContext = this;
    private TextView txtStashID;
    private String strCatalogFile;

    private Button btnEdit;
    private Button btnClose;
    private ImageView imgCatalog;

    private Boolean blnEditMode;
    private Boolean blnUseCamera;
    private Boolean mDirtyData = false;

    private static String versionName;

    Dialog dialog;
    Layout_Pop_Up popUp;

    DisplayAd displayBannerAd;

    /**
     * View id groups that changeToEditMode walks through. All of them must be set before it runs,
     * because a null array fails in the for-each loops.
     */
    private Integer[] arrFields;
    private Integer[] arrInput;
    private Integer[] arrStashShortString;
    private Integer[] arrStashMultiline;
    private Integer[] arrCleanText;
    private Integer[] arrCleanChecks;
    private Integer[] arrStashNumber;
    private Integer[] arrStashDecimal;

    /**
     * Delay used only to let the progress bar show before the image rotation runs.
     */
    private static Integer INITIALIZATION_DELAY = 50;   //Time in ms until command is executed

    /**
     * Change Card from View Mode to Edit Mode
     * - Change EDIT button to SAVE button
     * - Change CLOSE button to SAVE button
     */

    private void changeToEditMode() {

        Boolean blnChange;
        Integer intLength;

        if (!blnEditMode) {
            blnChange = false;

            // Edit mode is kept false while the fields are rebuilt so the text watchers ignore
            // changes made by this setup. It is set to true only at the end of the method.
            blnEditMode = blnChange;

            //Change TextView to EditText
            for (Integer intField : arrFields) {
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
                View view = findViewById(intField);
                if (view != null) {

                    //If the field is an EditText
                    if (view instanceof TextView) {

                        EditText entry = (EditText) view;
                        TextView text = (TextView) view;

                        // Each short field's length limit is set from how many "a" glyphs fit in
                        // its measured width, but never below its current text length, so text
                        // that is already there is not cut off. For example, a 600 px field with
                        // 12 px per "a" gives max 50. With stash_input_short_string at 40 the
                        // limit is 40. At 60 with 30 characters of text it is 50, and with 70
                        // characters it is 70. Before layout the measured width is 0, so max is 0
                        // and the limit becomes the current text length.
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
                View view = findViewById(intField);
                if (view != null) {
                    if (view instanceof TextView) {
                        TextView textBox = (TextView) view;
                        textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        textBox.setSingleLine(false);
                        view.setVerticalScrollBarEnabled(true);
                        // Notes show between 3 and 6 lines, and their length is capped by
                        // stash_input_notes.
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

            // Dirty state is cleared after the fields are switched to editing. blnEditMode is
            // still false until the end of this method, so the text watchers added below do not
            // mark the card dirty during setup. Only user changes made afterwards count.
            mDirtyData = blnChange;

        }

        //Set 'click' and 'text changed' methods for EditTexts posing as clickable text items
        for (Integer intText : arrCleanText) {
            // These listeners are attached on every call to this method, including when the card
            // is already in edit mode.
            View view = findViewById(intText);

            if (view != null) {
                if (view instanceof TextView) {

                    //Make the field focusable
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The int overload of setFocusable exists only from API 26 (O). On older
                        // versions, focusable-in-touch-mode alone makes the field take focus.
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
                            // Text changes count as unsaved only in edit mode, so text loaded
                            // while viewing does not mark the card dirty.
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
            View view = findViewById(intCheck);
            if (view != null) {
                if (view instanceof CheckBox) {
                    ((CheckBox) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // This has no edit-mode check, unlike the text watcher, so any
                            // checkbox change marks the card dirty. That includes the toggle
                            // displayTwist makes in view mode.
                            mDirtyData = true;
                        }
                    });
                }
            }
        }

        //Set 'click' method for ImageView
        if (blnUseCamera) {
            // With the camera enabled, a click goes to click_image. Otherwise it goes to
            // pick_image. Long press (rotate) and the border are the same in both branches.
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
                        // The rotation is posted to run INITIALIZATION_DELAY ms later rather than
                        // run here. That way the progress bar made visible just below can show
                        // before rotate_image runs on the UI thread. Nothing happens while there
                        // is no catalog file.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rotate_image(imgCatalog);
                            }
                        }, INITIALIZATION_DELAY);   //Time in ms until command is executed
                        findViewById(R.id.stash_progress_bar).setVisibility(View.VISIBLE);
                    }
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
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
        // The rating becomes editable in edit mode. This is also done for a RatingBar listed in
        // arrFields.
        if (rating != null) {
            rating.setIsIndicator(false);
        }

        //Change button text
        btnEdit.setText(getText(R.string.text_stash_save_button));
        // Both buttons show the save text once the card is editable.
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
            // Outside edit mode a tap flips the tapped box itself. mView must be a CheckBox
            // whenever blnGesture is false.
            CheckBox check = (CheckBox) mView;
            check.setChecked(!check.isChecked());
        }

        //Reset the value of other fields
        //When the box being set is not equal to the value passed to the method and the user is in edit mode
        for (int i = 0; i < arrCheckbox.length; i++) {
            // The checkboxes act like a radio pair. intChoice is set only when mView is one of
            // them, and in edit mode a tap clears the other box. Gestures never change any
            // checkbox here.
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
            // Only "S"/"s" and "Z"/"z" fill the dialog fields. Any other value leaves them null
            // and no pop-up is shown. A null strTwist throws, because a switch on a String needs a
            // non-null value.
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
            // A new pop-up is built only when none is showing, so repeated gestures do not stack
            // dialogs.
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

                if (blnEditMode) {
                    popUp.setNegativeButtonText(getString(R.string.dialog_twist_negative));
                    View btn = popUp.findViewById(R.id.button_negative);
                    if (btn != null) {
                        if (btn instanceof Button) {
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Choosing the negative button selects the twist. The picked
                                    // box is checked, then displayTwist runs as a non-gesture call
                                    // so the other box is cleared. That call does not open another
                                    // pop-up.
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

        // The row id is read once here and captured by the dialog handlers below.
        String strRowID = txtStashID.getText().toString();

        StashDatabase stashDatabase = new StashDatabase();
        stashDatabase.stashDBopen(mContext);
        // The count of removed records is read before any dialog opens. Outside the version
        // branch, 10 or more removed records blocks removal and offers the management screen
        // instead.
        int intInactive = stashDatabase.getRemoved().size();
        stashDatabase.stashDBclose();

        // When versionName contains "(102." removal is confirmed without the removed-record limit.
        // In every other case the limit applies.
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
                                Boolean blnErase = deleteFromStashDB.removeRecord(strRowID, (String[][]) null, null);
                                deleteFromStashDB.stashDBclose();

                                if (blnErase) {
                                    Toast.makeText(mContext, getString(R.string.dialog_remove_stash_removed), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, getString(R.string.dialog_remove_stash_removed_error), Toast.LENGTH_LONG).show();
                                }

                                // previewList is a comma-separated list of record ids. The removed
                                // id is dropped from it, and the next card is the entry after it,
                                // wrapping to the first. For example, removing 7 from "3,7,9"
                                // opens 9 with "3,9", and removing 9 opens 3 with "3,7". A list
                                // with no comma, or no list at all, just closes the card. Every
                                // entry and the row id must parse as integers, or parseInt throws
                                // NumberFormatException.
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
                                        // A new card opens only when ids remain. In every case
                                        // this card closes after the interstitial ad.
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

                                    try {
                                        // If no app can handle the market URI, startActivity
                                        // throws ActivityNotFoundException and the web store page
                                        // is opened instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.stashapp")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=com.example.stashapp")));
                                    }

                                }
                            }).create();
                    dialog.show();
                }

            } else {

                // An empty row id skips the confirmation and just closes the card.
                if (!strRowID.isEmpty() && intInactive < 10) {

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

                    // With nothing to remove, the card closes the same way a completed removal
                    // does.
                    displayInterstitialAd();
                    finish();

                }

            }

        }

    }

    private void displayInterstitialAd() {
        // displayBannerAd must already be set when a removal finishes, as every exit path calls
        // this.
        displayBannerAd.displayInterstitialAd();
    }

    /**
     * This always returns false. The copy itself happens only from the dialog's positive button,
     * through stashMakeCopy.
     */
    private Boolean makeCopyRequest() {

        // The dialog field is shared with removeStashCard, so only one of these dialogs is shown
        // at a time.
        if (dialog == null || !dialog.isShowing()) {
            // With the same versionName check as removal, the copy is offered. Otherwise the
            // dialog points to the store listing.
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
                                    // If no store app is installed, the market URI fails with
                                    // ActivityNotFoundException and the web page is opened
                                    // instead.
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.stashapp")));
                                } catch (ActivityNotFoundException anfe) {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=com.example.stashapp")));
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
        return false;

    }

}

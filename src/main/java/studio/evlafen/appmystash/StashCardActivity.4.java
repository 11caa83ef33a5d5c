package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import studio.evlafen.appmystash.util.StashDatabase;

/**
 * Shows one stash card and switches it between view and edit mode. Gestures on the card are routed
 * through the GestureDetector listener interfaces.
 */
public class StashCardActivity extends AppCompatActivity implements  GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener  {

    /**
     * Log tag taken from the class name.
     */
    public final static String TAG = StashCardActivity.class.getSimpleName();
    /**
     * Gates every stack trace and error log in the text watchers. While false, parse failures are
     * silent.
     */
    private final static  Boolean DEBUG = false;

    private Context mContext = this;
    Dialog dialog;

    /**
     * Set by rating changes and by the basic/advanced switch. The cancel and mode-switch handlers
     * read it to decide whether to prompt or save.
     */
    private Boolean mDirtyData = false;
    /**
     * Unboxed in every button handler, so it must be assigned before any of them can run.
     */
    private Boolean blnEditMode;

    private TextView txtStashID;
    private TextView txtFibreType;

    private Button btnEdit;
    private Button btnPrint;
    private Button btnCancel;
    private Button btnRemove;
    private Button btnClose;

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

                    // Both branches forward the event. Every touch on the card's container goes to
                    // stash_card_motion. If it returns false for ACTION_DOWN, Android sends no
                    // later events of that gesture.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Call the method with access to all the variables and controls
                        return stash_card_motion(view, motionEvent);
                    }
                    return stash_card_motion(view, motionEvent);
                }
            });
        }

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
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Confirming discards the edits by resetting every
                                                // field. Declining keeps the edited values on
                                                // screen.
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
                        changeToViewMode(btnCancel);
                        // With complete, changed data, the card returns to view mode and stays
                        // open after its temp record is removed. Otherwise the activity closes.
                        if (readyToSave() && mDirtyData) {

                            // Delete the temp record of this card
                            StashDatabase db = new StashDatabase();
                            db.stashDBopen(mContext);
                            // The temp record is keyed by the ID text as shown, with no mapping of
                            // the placeholder to "-1".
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
                if (blnEditMode) {

                    /*
                     * Check to make sure the record is not empty
                     */
                    if (!readyToSave()) {

                        // Repeated taps while a dialog is up do not stack a second dialog on top.
                        // The same field holds whichever dialog is current.
                        if (dialog == null ||
                                !dialog.isShowing()) {

                            dialog = new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.text_stash_save_button))
                                    .setMessage(getString(R.string.dialog_save_blank_message))
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.dialog_save_blank_continue),
                                            new DialogInterface.OnClickListener() {
                                                // Continue only dismisses the dialog. The card stays
                                                // in edit mode so the missing fields can be filled
                                                // in.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Leave the stash card in edit mode
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.dialog_save_blank_close),
                                            new DialogInterface.OnClickListener() {
                                                // Choosing close here discards the blank card and
                                                // leaves without saving.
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
                        // A card still showing the blank placeholder has its temp record looked up
                        // under "-1". The key is read before changeToViewMode runs.
                        String mIDX = txtStashID.getText().toString().equals(getString(R.string.text_blank)) ? "-1" : txtStashID.getText().toString();
                        changeToViewMode(v);

                        /* Delete Temp record if it exists */
                        StashDatabase db = new StashDatabase();
                        db.stashDBopen(mContext);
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
        btnClose.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (blnEditMode) {
                    // The result decides whether the long press is consumed. When it is true, no
                    // click follows, so the close handler does not also run.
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
            @Override
            public void onClick(View view) {
                // Only one print choice dialog can be open at a time.
                if (dialog == null ||
                        !dialog.isShowing()) {

                    dialog = new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.dialog_print_title))
                            .setMessage(getString(R.string.dialog_print_description))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.dialog_print_label),
                                    new DialogInterface.OnClickListener() {
                                        // Positive prints the short label, and negative prints the
                                        // whole card.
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

        // There is no null check here, unlike the optional views below, so the layout must contain
        // this button.
        View mBasic = findViewById(R.id.stash_basic_button);
        mBasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Button mBasic = findViewById(R.id.stash_basic_button);
                // blnDisplay is true while the button shows the advanced label. The stored
                // preference is its inverse, so each tap flips the saved mode.
                Boolean blnDisplay = mBasic.getText().toString().equals(getString(R.string.text_stash_advanced_button));

                // Persist the setting for any card opened later
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                // Stored in default shared preferences, so the chosen mode applies to every card
                // opened afterwards.
                editor.putBoolean("stash_edit_button", !blnDisplay);
                editor.apply();

                // Both branches restart this activity in the new mode. A dirty card in edit mode
                // is saved with true, and any other card is first forced into edit mode and marked
                // dirty, then saved with false.
                if (blnEditMode && mDirtyData) {

                    stash_save_all_fields(btnEdit, true);

                    // Get the previous ID
                    String strPrevID = getIntent().getStringExtra("previewID");
                    String strPrevList = getIntent().getStringExtra("previewList");

                    // The preview chain only grows when no previewID came in and the card shows a
                    // real ID. List "3,7" with ID 12 becomes "3,7,12", and an empty or null list
                    // becomes "12".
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

                    // finish() follows startActivity so the old copy of the card is not left on
                    // the back stack beneath the reopened one.
                    Intent move_to_edit = new Intent(mContext, StashCardActivity.class).putExtra("previewID", strPrevID).putExtra("previewList", strPrevList);
                    startActivity(move_to_edit);
                    finish();
                } else {
                    blnEditMode = mDirtyData = true;
                    stash_save_all_fields(btnEdit, false);

                    // Get the previous ID
                    String strPrevID = getIntent().getStringExtra("previewID");
                    String strPrevList = getIntent().getStringExtra("previewList");

                    // Same chaining as the dirty branch: the current ID is appended to previewList
                    // only when no previewID was passed in.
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

                    // The new instance reads previewID and previewList from its intent. This
                    // instance then finishes, leaving only one card on the stack.
                    Intent move_to_edit = new Intent(mContext, StashCardActivity.class).putExtra("previewID", strPrevID).putExtra("previewList", strPrevList);
                    startActivity(move_to_edit);
                    finish();
                }
            }
        });

        txtFibreType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent getFibre = new Intent(mContext, ActivityFibreType.class).putExtra("previewFibre", txtFibreType.getText().toString());
                // Request code 2 identifies the fibre picker's result when it returns. The current
                // fibre text is passed in as the starting choice.
                startActivityForResult(getFibre, 2);

            }
        });

        // Set on click override based on the text in the pencil
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Is the pencil icon in edit mode?
                if (blnEditMode) {

                    /*
                     * Check to make sure the record is not empty
                     */

                    if (!readyToSave()) {
                        // The same single-dialog rule as the close button, with the same continue
                        // and close choices for a blank card.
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
                        // Same key rule as the close button: the placeholder ID maps to "-1" when
                        // the temp record is deleted.
                        String mIDX = txtStashID.getText().toString().equals(getString(R.string.text_blank)) ? "-1" : txtStashID.getText().toString();
                        changeToViewMode(v);

                        /* Delete Temp record if it exists */
                        StashDatabase db = new StashDatabase();
                        db.stashDBopen(mContext);
                        db.tempDeleteCard(mIDX);
                        db.stashDBclose();
                    }
                } else {
                    // In view mode the pencil only enters edit mode. Saving and the blank-card
                    // check apply only once editing.
                    changeToEditMode();
                }
            }
        });

        btnEdit.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (blnEditMode) {
                    // The result decides whether the long press is consumed. When it is true, the
                    // pencil's click handler does not also run after the copy request.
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

        if (button_skein_weight != null) {
            button_skein_weight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oz = getString(R.string.text_stash_meas_oz);

                    // All four unit buttons are looked up again without null checks. The handler
                    // relies on all of them being in the layout whenever the tapped one is.
                    Button button_skein_weight = (Button) findViewById(R.id.button_stash_unit_skein_weight);
                    Button button_skein_total_weight = (Button) findViewById(R.id.button_stash_unit_skein_total_weight);
                    Button button_skein_length = (Button) findViewById(R.id.button_stash_unit_skein_length);
                    Button button_skein_total_length = (Button) findViewById(R.id.button_stash_unit_skein_total_length);

                    // The four unit labels always switch as one set: oz pairs with yd and g pairs
                    // with m. Any label other than oz, including g or empty, switches the set to
                    // oz and yd.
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

                    // The length buttons test for yd rather than oz, but they flip the same four
                    // labels, so weight and length units stay matched.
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
                }
            });
        }

        /*
         *  TWIST RADIO BUTTONS
         */
        CheckBox check_stash_skein_twist_s = (CheckBox) findViewById(R.id.check_stash_skein_twist_s);
        CheckBox check_stash_skein_twist_z = (CheckBox) findViewById(R.id.check_stash_skein_twist_z);

        // Twist handlers are attached only when both S and Z boxes exist, since each choice
        // affects the pair.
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
                    // Returning false leaves the long press unconsumed, so the click listener also
                    // runs when the finger lifts. displayTwist is therefore called with true and
                    // then with false.
                    displayTwist(view, "S", true);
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

                    // Type boxes behave like radio buttons: checking one clears the other five.
                    // Unchecking one clears nothing, so a card has zero or one type selected.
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
                    // Returning false lets the normal click follow the long press, so
                    // click_standard_weights runs twice: first with true, then with false.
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
            stashRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    // fromUser is not checked, so a rating set from code marks the card dirty just
                    // as a tap does.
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

        if (check_stash_skein_1_ply != null) {
            check_stash_skein_1_ply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_skein_1_ply = (CheckBox) findViewById(R.id.check_stash_skein_1_ply);
                    CheckBox check_stash_skein_2_ply = (CheckBox) findViewById(R.id.check_stash_skein_2_ply);
                    CheckBox check_stash_skein_3_ply = (CheckBox) findViewById(R.id.check_stash_skein_3_ply);
                    CheckBox check_stash_skein_4_ply = (CheckBox) findViewById(R.id.check_stash_skein_4_ply);
                    CheckBox check_stash_skein_5_ply = (CheckBox) findViewById(R.id.check_stash_skein_5_ply);

                    // Ply boxes are mutually exclusive only when one is checked. Unchecking the
                    // current one leaves no ply count selected.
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

        if (check_stash_bought_it != null) {
            check_stash_bought_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check_stash_bought_it = (CheckBox) findViewById(R.id.stash_bought_it);
                    CheckBox check_stash_made_it = (CheckBox) findViewById(R.id.stash_made_it);

                    // Bought it and made it exclude each other. Either can still be combined with
                    // wish list or in the works.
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

                    // Wish list and in the works form their own exclusive pair, independent of
                    // bought and made.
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
        // The per-skein weight watcher recomputes only the total weight. The count watcher updates
        // both totals.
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

                    // With no skein count, the total mirrors the per-skein weight. A weight of
                    // "50" with an empty count gives a total of "50".
                    if (mSkeinWeight.isEmpty() || mSkeinNumber.isEmpty()) {

                        input_stash_skein_total_weight.setText(mSkeinWeight);

                    } else {

                        // If either input does not parse, such as "." or "-", the exception is
                        // swallowed and the total keeps its previous text.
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

        EditText input_stash_skein_length = (EditText) findViewById(R.id.input_stash_skein_length);
        EditText input_stash_skein_total_length = (EditText) findViewById(R.id.input_stash_skein_total_length);
        // The per-skein length watcher recomputes only the total length.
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

                    // With no skein count, the total mirrors the per-skein length exactly as
                    // typed.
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
        // A change in the skein count recomputes both totals, because each is a product with the
        // count.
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

                    // Clearing a field here empties the total instead of copying the per-skein
                    // value, unlike the per-skein watchers. Each check is repeated three ways, and
                    // one blank input is enough to clear.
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
                    // Same rule for length: either input blank clears the total length, and a
                    // count of 2 with 120 per skein gives "240.0".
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
}

package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import studio.evlafen.appmystash.ui.Keyboard;

/**
 * Lets the user tick fibre types, enter percentages when there are two or more, and returns the
 * list as one formatted string. Opening with "previewFibre" restores an earlier list.
 */
@SuppressWarnings("Duplicates")
public class ActivityFibreType extends AppCompatActivity {

    private Context mContext;
    /**
     * Holds the over-100% confirmation dialog, so a second one is not opened while it is showing.
     */
    Dialog dialog;

    // List of Check-Boxes.
    Integer[] intCheckBoxes = {
            R.id.check_fibre_wool,
            R.id.check_fibre_linen,
            R.id.check_fibre_cotton,
            R.id.check_fibre_bamboo,
            R.id.check_fibre_silk,
            R.id.check_fibre_rayon,
            R.id.check_fibre_acrylic,
            R.id.check_fibre_polyester,
            R.id.check_fibre_nylon,
            R.id.check_fibre_tencel,
            R.id.check_fibre_qiviut,
            R.id.check_fibre_viscose,
            R.id.check_fibre_chiengora,
            R.id.check_fibre_chatgora,
            R.id.check_fibre_angora,
            R.id.check_fibre_mohair,
            R.id.check_fibre_alpaca,
            R.id.check_fibre_camel,
            R.id.check_fibre_other1,
            R.id.check_fibre_other2
    };

    // List of percentage text-fields next to the check-boxes.
    // Note: Only the two "other" fibres have additional text-fields to hold a description.
    Integer[] intPctTexts = {
            R.id.text_fibre_percentage_wool,
            R.id.text_fibre_percentage_linen,
            R.id.text_fibre_percentage_cotton,
            R.id.text_fibre_percentage_bamboo,
            R.id.text_fibre_percentage_silk,
            R.id.text_fibre_percentage_rayon,
            R.id.text_fibre_percentage_acrylic,
            R.id.text_fibre_percentage_polyester,
            R.id.text_fibre_percentage_nylon,
            R.id.text_fibre_percentage_tencel,
            R.id.text_fibre_percentage_qiviut,
            R.id.text_fibre_percentage_viscose,
            R.id.text_fibre_percentage_chiengora,
            R.id.text_fibre_percentage_chatgora,
            R.id.text_fibre_percentage_angora,
            R.id.text_fibre_percentage_mohair,
            R.id.text_fibre_percentage_alpaca,
            R.id.text_fibre_percentage_camel,
            R.id.text_fibre_percentage_other1,
            R.id.text_fibre_percentage_other2
    };

    // Combined list of pairs of items for each fibre:
    //	- First Item == Check-Box item.
    //	- Second Item == The corresponding text-field for the percentage value.
    Integer[][] intFibreRows = {
            {R.id.check_fibre_wool, R.id.text_fibre_percentage_wool},
            {R.id.check_fibre_linen, R.id.text_fibre_percentage_linen},
            {R.id.check_fibre_cotton, R.id.text_fibre_percentage_cotton},
            {R.id.check_fibre_bamboo, R.id.text_fibre_percentage_bamboo},
            {R.id.check_fibre_silk, R.id.text_fibre_percentage_silk},
            {R.id.check_fibre_rayon, R.id.text_fibre_percentage_rayon},
            {R.id.check_fibre_acrylic, R.id.text_fibre_percentage_acrylic},
            {R.id.check_fibre_polyester, R.id.text_fibre_percentage_polyester},
            {R.id.check_fibre_nylon, R.id.text_fibre_percentage_nylon},
            {R.id.check_fibre_tencel, R.id.text_fibre_percentage_tencel},
            {R.id.check_fibre_qiviut, R.id.text_fibre_percentage_qiviut},
            {R.id.check_fibre_viscose, R.id.text_fibre_percentage_viscose},
            {R.id.check_fibre_chiengora, R.id.text_fibre_percentage_chiengora},
            {R.id.check_fibre_chatgora, R.id.text_fibre_percentage_chatgora},
            {R.id.check_fibre_angora, R.id.text_fibre_percentage_angora},
            {R.id.check_fibre_mohair, R.id.text_fibre_percentage_mohair},
            {R.id.check_fibre_alpaca, R.id.text_fibre_percentage_alpaca},
            {R.id.check_fibre_camel, R.id.text_fibre_percentage_camel},
            {R.id.check_fibre_other1, R.id.text_fibre_percentage_other1},
            {R.id.check_fibre_other2, R.id.text_fibre_percentage_other2}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_fibre_type_scrollview);

        EditText txt_other1 = (EditText)findViewById(R.id.text_fibre_other1);
        EditText txt_other2 = (EditText)findViewById(R.id.text_fibre_other2);

        txt_other1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayTheSoftKeyboard();
            }
        });

        txt_other2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayTheSoftKeyboard();
            }
        });

        // The incoming string uses the format built by close_page(): entries joined by ", ", each
        // as "Label", "Label - description" and/or ": NN%", with the burn text optionally appended
        // after a line-break. Parsing here must stay in step with that format. Replacing "\n" with
        // " " keeps the string length, so an index found in the replaced copy can be used to cut
        // the original string.
        String previewFibre = getIntent().getStringExtra("previewFibre");
        if(previewFibre != null && !previewFibre.isEmpty()) {
            // Does 'previewFibre' end with the "burn" text?  (Convert line-breaks to spaces for comparing).
            if(previewFibre.replace("\n", " ").endsWith(" " + getString(R.string.text_button_burn).replace("\n", " "))) {
                ((CheckBox)findViewById(R.id.fibre_button_burn)).setChecked(true);
                // Remove the "burn" text from the fibre list string.
                previewFibre = previewFibre.substring(0, previewFibre.replace("\n", " ").lastIndexOf(" " + getString(R.string.text_button_burn).replace("\n", " ")));
            }
            // Split all fibre entries into an array.
            String[] fibreArray = previewFibre.split(",");

            for(String s : fibreArray) {
                // Rows are tried in intFibreRows order, and each entry is claimed by the first row
                // whose label its part before " - " contains, so an 'other' description that names
                // a standard fibre ("Other - Wool blend") stays with the 'other' row.
                for(Integer[] element : intFibreRows) {
                    // Both views of every row are looked up again for each entry, so a missing
                    // view in the layout fails here.
                    CheckBox ck = (CheckBox) findViewById(element[0]);
                    EditText txt = (EditText) findViewById(element[1]);

                    // If check-box has a label, and the fibre entry contains it...
                    if(!ck.getText().toString().isEmpty() && s.split(" - ")[0].contains(ck.getText().toString())) {

                        // If this fibre is wool, and the entry says it is "superwash" type, then check that box too.
                        if(ck.getId() == R.id.check_fibre_wool && s.contains(getString(R.string.text_fibre_percentage_superwash_wool))) {
                            ((CheckBox) findViewById(R.id.check_fibre_superwash_wool)).setChecked(true);
                        }

                        // If we are not processing "other-1" or "other-2", then...
                        // 	- Check the current fibre check-box, and...
                        //	- Fill in the corresponding text-field with the fibre's %age (if any).
                        if(ck.getId() != R.id.check_fibre_other1 && ck.getId() != R.id.check_fibre_other2) {
                            // Ordinary fibres are ticked as soon as their label matches, even when
                            // the entry has no percentage.
                            ck.setChecked(true);
                            if(s.indexOf(": ") > 0 && s.indexOf("%") > 0) {
                                // The percentage is the text between ": " and "%", e.g. "Silk:
                                // 30%" gives "30". Both markers must sit after position 0.
                                txt.setText(s.substring(s.indexOf(": ") + 2, s.indexOf("%")));
                            }
                            // Toggle the percentage text-field using the "fibre_checked()" function.
                            fibre_checked(ck);
                            // Stop checking the remaining check-boxes for this entry - we got our match!
                            break;
                        }
                        // We are processing "other-1"!

                        // Now, if the field is empty, let's fill it in....
                        else if(ck.getId() == R.id.check_fibre_other1 && txt_other1.getText().toString().isEmpty()) {
                            // Check the current fibre check-box.
                            ck.setChecked(true);
                            if(s.indexOf(" - ") > 0) {
                                // Fill in the text-field with the "other-1" fibre description.
                                // 	- If there is a ": " percentage part, only get the text before it.
                                if(s.indexOf(": ") > 0) {
                                    // The description runs from just after " - " (3 characters) up
                                    // to ": ", e.g. "Other - Yak: 20%" gives "Yak".
                                    txt_other1.setText(s.substring(s.indexOf(" - ") + 3, s.indexOf(": ")));
                                } else {
                                    txt_other1.setText(s.substring(s.indexOf(" - ") + 3));
                                }
                            }
                            // If we have a %age field, fill it in, if needed:
                            if(s.indexOf(": ") > 0 && s.indexOf("%") > 0) {
                                txt.setText(s.substring(s.indexOf(": ") + 2, s.indexOf("%")));
                            }
                            // Toggle the percentage text-field using the "fibre_checked()" function.
                            fibre_checked(ck);
                            // Stop checking the remaining check-boxes for this entry - we got our match!
                            break;
                        }
                        // We are processing "other-2".
                        // 	- Same as process for "other-1" just above.
                        // 	- See inline annotations above for description.
                        else if(ck.getId() == R.id.check_fibre_other2 && txt_other2.getText().toString().isEmpty()) {
                            ck.setChecked(true);
                            if(s.indexOf(" - ") > 0) {
                                if(s.indexOf(": ") > 0) {
                                    txt_other2.setText(s.substring(s.indexOf(" - ") + 3, s.indexOf(": ")));
                                } else {
                                    txt_other2.setText(s.substring(s.indexOf(" - ") + 3));
                                }
                            }
                            if(s.indexOf(": ") > 0 && s.indexOf("%") > 0) {
                                txt.setText(s.substring(s.indexOf(": ") + 2, s.indexOf("%")));
                            }
                            fibre_checked(ck);
                            // Stop checking the remaining check-boxes for this entry - we got our match!
                            break;
                        }
                    }
                }
            }
            // The total is recomputed once after all entries are restored, because the text
            // watchers are not yet attached.
            displayTotalPercentage();
        }
        // Setup methods:
        // Setup method for each of the fibre text-fields to detect when its text changes.
        for(Integer element : intPctTexts) {

            // Ids without a view in this layout are skipped rather than given listeners.
            final EditText fibreInput = (EditText)findViewById(element);
            if(fibreInput != null) {
                fibreInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Update the percentage total whenever the text of this field changes.
                        displayTotalPercentage();
                    }
                });
                fibreInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayTheSoftKeyboard();
                    }
                });
            }
        }

        // Setup method to detect when the "Superwash" wool-type check-box state changes.
        ((CheckBox)findViewById(R.id.check_fibre_superwash_wool)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This listener and the Wool one are registered after the restore loop, so restoring
            // does not trigger them. Once registered, they also fire on programmatic setChecked()
            // calls. Checking Superwash forces Wool on, and clearing Wool forces Superwash off.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When this is check, also check the main "Wool" check-box.
                if(((CheckBox) findViewById(R.id.check_fibre_superwash_wool)).isChecked()) {
                    ((CheckBox) findViewById(R.id.check_fibre_wool)).setChecked(true);
                }
            }
        });

        // Setup method to detect when the main "Wool" check-box state changes.
        ((CheckBox)findViewById(R.id.check_fibre_wool)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When this is unchecked, also un-check the "Superwash" check-box.
                if(!((CheckBox) findViewById(R.id.check_fibre_wool)).isChecked()) {
                    ((CheckBox) findViewById(R.id.check_fibre_superwash_wool)).setChecked(false);
                }
            }
        });

    }

    // ==================== Fibre check-box 'OnClick()' listener.
    public void fibre_checked(View view) {

        // Count the currently checked fibre check-boxes.  Fill this in with a starting count of zero.
        Integer checkCount = 0;
        for(Integer element : intCheckBoxes) {
            CheckBox ch = (CheckBox)findViewById(element);
            if(ch.isChecked()) {
                checkCount++;
            }
        }

        // Once 2 or more fibres are checked, display the percentage text-boxes.
        for(Integer[] element : intFibreRows) {
            CheckBox ck = (CheckBox) findViewById(element[0]);
            EditText txt = (EditText)findViewById(element[1]);

            // If 2 or more fibres are checked...
            if(checkCount >= 2) {
                // If this fibre check-box is checked, display the matching %age input field to the right of the check-box.
                if (ck.isChecked()) {
                    txt.setVisibility(View.VISIBLE);
                    txt.setBackgroundResource(R.drawable.text_input_border);
                } else {
                    // If this fibre check-box is unchecked, make the %age field invisible rather than gone,
                    // so that it still uses its allotted space and the fibre listing keeps its layout.
                    txt.setVisibility(View.INVISIBLE);
                    // A background resource of 0 removes the input border while the field stays
                    // INVISIBLE.
                    txt.setBackgroundResource(0);
                }
            } else {
                // With fewer than two fibres checked, every percentage field is hidden. Visibility
                // doubles as the "use this percentage" flag: displayTotalPercentage(),
                // check_fibre_and_close() and close_page() all skip fields that are not VISIBLE,
                // so a lone fibre is saved without a percentage.
                txt.setVisibility(View.INVISIBLE);
                txt.setBackgroundResource(0);
            }
        }

        // Special handler for chiengora/chatgora mixed fibres.
        if(view.getId() == R.id.check_fibre_chatgora || view.getId() == R.id.check_fibre_chiengora) {
            // If both are checked, warn the user.
            CheckBox chiengora = ((CheckBox) findViewById(R.id.check_fibre_chiengora));
            CheckBox chatgora = ((CheckBox) findViewById(R.id.check_fibre_chatgora));

            if(chiengora.isChecked() && chatgora.isChecked()) {
                Toast.makeText(mContext, "Dogs and cats living together!\nMass Hysteria!!", Toast.LENGTH_LONG).show();
            }
        }

        // Special handler for "other-1" or "other-2".
        if(view.getId() == R.id.check_fibre_other1 || view.getId() == R.id.check_fibre_other2) {
            CheckBox checkBox = (CheckBox)view;
            EditText txt_other;
            View txt_pct, txt_after, chk_after;

            // Set relevant items for the 'other1' group.
            if(checkBox.getId() == R.id.check_fibre_other1) {
                txt_other = (EditText) findViewById(R.id.text_fibre_other1);
                txt_pct = findViewById(R.id.text_fibre_percentage_other1);
                txt_after = findViewById(R.id.text_fibre_percentage_camel);
                // When the other-1 description is shown, the other-2 check-box is moved below it
                // so the two do not overlap. Other-2 has nothing below it to move, so its
                // chk_after is null.
                chk_after = findViewById(R.id.check_fibre_other2);
                // Similar for the 'other2' group.
            } else {
                txt_other = (EditText) findViewById(R.id.text_fibre_other2);
                txt_pct = findViewById(R.id.text_fibre_percentage_other2);
                txt_after = findViewById(R.id.text_fibre_percentage_other1);
                chk_after = null;
            }

            // If this fibre check-box is checked, display the matching text-box, AND make room for it.
            // Else, if fibre-check is unchecked, hide the text box, and shuffle the rest under it.
            if(checkBox.isChecked()) {
                txt_other.setVisibility(View.VISIBLE);
                // Place the next "other" check-box below this text-box.
                if(chk_after != null) {
                    // New layout params replace any rules the check-box had, so it keeps only this
                    // BELOW rule and a WRAP_CONTENT size.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.removeRule(RelativeLayout.BELOW);
                    }
                    lp.addRule(RelativeLayout.BELOW, txt_other.getId());
                    chk_after.setLayoutParams(lp);
                }
            } else {
                txt_other.setVisibility(View.GONE);
                // Place the next "other" check-box back below the percentage field.
                if(chk_after != null) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.removeRule(RelativeLayout.BELOW);
                    }
                    lp.addRule(RelativeLayout.BELOW, txt_pct.getId());
                    chk_after.setLayoutParams(lp);
                }
            }
        }

        // If checking this fibre makes the count 6 fibres, then warn the user.
        CheckBox thisFibre = (CheckBox)view;
        // The toast fires only when the count is exactly six and the clicked box was just checked.
        // Checking a seventh box, or unchecking down to six, shows nothing.
        if(checkCount == 6 && thisFibre.isChecked()) {
            Toast.makeText(mContext, "Wow, that is a lot of fibres.", Toast.LENGTH_SHORT).show();
        }

        displayTotalPercentage();
    }

    // ==================== Main function to display & colour-code the total %age of fibres, if relevant.
    public void displayTotalPercentage(){

        // Set a reference to the TextView to display the total %age.
        TextView textField = findViewById(R.id.fibre_total_text);

        // Calculate the total %age of the fibre percentages.
        Integer checkCount = 0;
        Integer totalPct = 0;
        for(Integer e : intPctTexts) {
            EditText t = findViewById(e);
            // Empty visible fields count towards the two-field threshold but add nothing to the
            // total.
            if(t.getVisibility() == View.VISIBLE) {
                checkCount++;
                if(!t.getText().toString().isEmpty()) {
                    totalPct += Integer.parseInt(t.getText().toString());
                }
            }
        }
        // If we have two or more visible %age fields, display the total %age.
        if(checkCount >= 2) {
            textField.setVisibility(View.VISIBLE);
            // Set the text to contain the %age, padded to three digits.
            textField.setText(String.format("%3d", totalPct) + "%");
            // Colours: below 100 is yellow, above 100 is dark red, and exactly 100 is green.
            if(totalPct < 100) {
                textField.setTextColor(getResources().getColor(R.color.colour_app_yellow));
            } else if(totalPct > 100) {
                textField.setTextColor(getResources().getColor(R.color.colour_app_dkred));
            } else {
                textField.setTextColor(getResources().getColor(R.color.colour_app_green));
            }
        } else {
            textField.setVisibility(View.INVISIBLE);
        }
    }

    // ==================== Common button 'OnClick()' for Save or Cancel buttons.
    @SuppressWarnings("ConstantConditions")
    public void close_page(View button) {
        int buttonId = ((Button) button).getId();

        // Only the Save button's id builds a result. Any other view closes with RESULT_CANCELED
        // and no extras.
        if(buttonId == R.id.fibre_button_save) {
            CheckBox ck;
            EditText txt;
            String fibreTypeList = "";

            for (Integer[] element : intFibreRows) {
                ck = findViewById(element[0]);
                txt = findViewById(element[1]);

                // Only add data to the Type string if the check-box is ticked.
                if (ck.isChecked()) {
                    // If this is not the first entry for type, add a comma + a space to format the list.
                    if (!fibreTypeList.isEmpty()) {
                        fibreTypeList += ", ";
                    }

                    // Add the general fibre type..
                    fibreTypeList += ck.getText().toString();

                    // If this is the main "Wool" type, additionally process its type as "Superwash".
                    if (ck.getId() == R.id.check_fibre_wool) {
                        if (((CheckBox) findViewById(R.id.check_fibre_superwash_wool)).isChecked()) {
                            fibreTypeList += " - " + getString(R.string.text_fibre_percentage_superwash_wool);
                        }
                        // If this is the "Other-fibre" #1 type, if we have custom text, add this with a hyphen + space in between.
                    } else if (ck.getId() == R.id.check_fibre_other1) {
                        String fibreText = ((TextView) findViewById(R.id.text_fibre_other1)).getText().toString();
                        if (fibreText != null && !fibreText.isEmpty()) {
                            fibreTypeList += " - " + fibreText;
                        }
                        // If this is the "Other-fibre" #2 type, as above for *type #1*, if we have custom text, add this with a hyphen + space in between.
                    }
                    // This is a separate if, not part of the else-if chain above. For other-2 rows
                    // it has the same effect, because only one id can match.
                    if (ck.getId() == R.id.check_fibre_other2) {
                        String fibreText = ((TextView) findViewById(R.id.text_fibre_other2)).getText().toString();
                        if (fibreText != null && !fibreText.isEmpty()) {
                            fibreTypeList += " - " + fibreText;
                        }
                    }

                    // Now do those percentage fields with just EXISTING data.
                    if (txt.getVisibility() == View.VISIBLE && !txt.getText().toString().isEmpty()) {
                        // Only visible, non-empty percentages are written. Example: Wool with
                        // superwash and 60, plus Silk with 40, gives "Wool - <superwash text>:
                        // 60%, Silk: 40%".
                        fibreTypeList += ": " + txt.getText().toString() + "%";
                    }
                }
            }

            if (((CheckBox) findViewById(R.id.fibre_button_burn)).isChecked() && !fibreTypeList.isEmpty()) {
                // The burn label is written after a line-break, with its own line-breaks turned
                // into spaces, and only when at least one fibre is listed. onCreate() recognises
                // it by comparing with line-breaks read as spaces.
                fibreTypeList += "\n" + getResources().getString(R.string.text_button_burn).replace("\n", " ");
            }

            // Return the fibre list to the calling activity.
            Intent intent = new Intent();
            // The caller reads the result under "fibreList". It is an empty string when no fibre
            // is checked.
            intent.putExtra("fibreList", fibreTypeList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Simply close this activity.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    // ==================== Check the total fibre percentage, then close the page, according to that result.
    public void check_fibre_and_close(View button) {
        TextView textField = findViewById(R.id.fibre_total_text);

        // Calculate the total %age of the fibre percentages.
        Integer totalPct = 0;
        for(Integer e : intPctTexts) {
            EditText t = findViewById(e);
            if(t.getVisibility() == View.VISIBLE && !t.getText().toString().isEmpty()) {
                totalPct += Integer.parseInt(t.getText().toString());
            }
        }

        // Only a total above 100 asks for confirmation. A total at or below 100, including an
        // empty one, closes straight away.
        if(totalPct > 100) {
            // The guard stops a second dialog from stacking on one that is already showing.
            if(dialog == null || !dialog.isShowing()) {
                // Over-size fibre %ages alert dialog.
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.dialog_fibre_oversize_title))
                        .setMessage(getString(R.string.dialog_fibre_oversize_message))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.dialog_fibre_oversize_positive),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Close the page despite the oversize total.
                                        close_page(button);
                                    }
                                }
                        )
                        .setNegativeButton(getString(R.string.dialog_fibre_oversize_negative),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Do nothing but closing this dialog, preserving this activity.
                                    }
                                }
                        )
                        .create();
                dialog.show();
            }
        } else {
            close_page(button);
        }
    }

    // ====================
    private void displayTheSoftKeyboard() {
        // Find a starting view.  If there is no current view, use the search field.
        View inputField = getCurrentFocus() == null ? findViewById(R.id.input_search) : getCurrentFocus();
        // Create and display the keyboard.
        Keyboard keyboard = new Keyboard(mContext, inputField);
        keyboard.displayTheSoftKeyboard();
    }
}

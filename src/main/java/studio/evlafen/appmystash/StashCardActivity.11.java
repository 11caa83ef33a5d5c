package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StashCardActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private Context mContext = this;

    private static String versionName;

    Dialog dialog;

    private TextView txtStashID;

    private Button btnEdit;

    private Boolean saveAndMakeCopyRequest() {
        // A new dialog is built only when none is showing, so repeated taps never stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            // Only a version name containing "(102." gets the save-and-duplicate dialog; a null or
            // any other name gets the store prompt instead.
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
                                    // The market: scheme throws ActivityNotFoundException when no
                                    // store app handles it, so the catch opens the same package as
                                    // a web search.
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
        // Always returns false, whichever dialog was shown or skipped.
        return false;
    }

    private void saveAndMakeCopy() {
        TextView statusText = findViewById(R.id.stash_edit_status);
        final Date currentTime = new Date();
        // Locale.US keeps ASCII digits in the timestamp whatever the device locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        statusText.setText(String.format(Locale.US, "%s %s", "Last Updated:", sdf.format(currentTime)));
        // Fields are saved before the copy is started, so the new card is built from the stored
        // values.
        stash_save_all_fields(btnEdit, false);

        stashMakeCopy();
    }

    private void stashMakeCopy() {
        String previewID = getIntent().getStringExtra("previewID");
        String previewList = getIntent().getStringExtra("previewList");

        // Without a preview id, fall back to the current stash id and append it to the preview list
        if (((previewID == null) || (previewID.isEmpty()) || (previewID.equals(getResources().getString(R.string.text_blank))))
                && (!txtStashID.getText().toString().isEmpty())) {
            if (!txtStashID.getText().toString().equals(getResources().getString(R.string.text_blank))) {
                previewID = txtStashID.getText().toString();
                if (previewList != null) {
                    // The id is comma-appended, e.g. list "a,b" with id "c" gives "a,b,c"; an
                    // empty list gives "c" with no leading comma.
                    previewList = previewList + (previewList.isEmpty() ? "" : ",") + previewID;
                } else {
                    previewList = previewID;
                }
            } else {
                // A stash id showing the blank text sends a null copyID.
                previewID = null;
            }
        }

        startActivity(new Intent(mContext, StashCardActivity.class)
                .putExtra("copyID", previewID)
                .putExtra("previewList", previewList));

        // Finishing replaces this card with the copy instead of leaving it on the back stack.
        finish();
    }

    private void printStashCard() {
        Toast.makeText(mContext, "Print a label", Toast.LENGTH_SHORT).show();
    }

    private void printStashLabel() {
        Toast.makeText(mContext, "Print a label", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Returning false leaves scroll events unconsumed.
        return false;
    }
}

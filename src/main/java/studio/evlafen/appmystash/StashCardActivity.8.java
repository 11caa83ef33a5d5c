package studio.evlafen.appmystash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import studio.evlafen.appmystash.ui.Keyboard;
import studio.evlafen.appmystash.util.StashDatabase;
import studio.evlafen.appmystash.util.StashImage;

/**
 * StashCardActivity is the activity for the stash product card display/entry
 */

public class StashCardActivity extends AppCompatActivity
                                       implements GestureDetector.OnGestureListener,
                                                  GestureDetector.OnDoubleTapListener {
    public static final String TAG = StashCardActivity.class.getSimpleName();
    private static final Boolean DEBUG = false;

    private Context mContext = this;

    private TextView txtStashID;
    private TextView txtColourRange;
    private ImageView imgCatalog;
    private Button btnEdit;
    private Button btnRemove;

    private GestureDetectorCompat mDetector;

    /**
     * Mirrors the "pick_click_image" preference: true means the catalog image opens the camera,
     * false means it opens the file picker.
     */
    private Boolean blnUseCamera;
    private Boolean blnEditMode;
    private String strCatalogFile;
    private Bitmap btmCatalog;
    /**
     * Shared by all result branches so that only one return dialog is shown at a time.
     */
    Dialog dialog;
    private String mCurrentPhotoPath;
    /**
     * Set whenever a returned colour, fibre list or image is applied to the card.
     */
    private Boolean mDirtyData = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {   // Pick Colour Return

            if (resultCode == Activity.RESULT_OK) {
                String strColourRange = data.getStringExtra("colourRange");
                txtColourRange.setText(strColourRange);
                // Only accepted changes mark the card dirty; a cancel just shows a toast.
                mDirtyData = true;
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "No Change to Colour", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2) {      // Pick Fibres Return
            TextView txtFibreType = findViewById(R.id.input_fibre_type);
            if (resultCode == Activity.RESULT_OK) {
                String strFibreList = data.getStringExtra("fibreList");
                // The fibreList extra must be present. An empty list shows the blank placeholder
                // text.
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
        } else if (requestCode == 4) {      // Catalog camera return
            ImageView imgCatalog = findViewById(R.id.stash_catalog_image);

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        Bundle extras = data.getExtras();
                        Object os  = extras.get("data");

                        // The JPEG quality comes from a resource. A failed write is swallowed here
                        // and caught by the exists check below.
                        Integer maxCompress = getResources().getInteger(R.integer.image_maximum_compression);
                        Bitmap bImage=(Bitmap) os;

                        // Names have one-second resolution, so two captures within the same second
                        // write to the same file.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                        File dir = getExternalFilesDir("ImageDatabase");
                        File file = new File(dir, "IMG_"+ timeStamp + ".jpg");
                        String imageleak = file.getPath();

                        try {
                            FileOutputStream fOut = new FileOutputStream(file);
                            bImage.compress(Bitmap.CompressFormat.JPEG, maxCompress, fOut);
                            fOut.flush();
                            fOut.close();
                            if (DEBUG) Log.d("Original   dimensions", bImage.getWidth()+" "+bImage.getHeight());
                        } catch (Exception e) {
                            if (DEBUG) e.printStackTrace();
                        }

                        File leakFile = new File(imageleak);
                        // The image is adopted only if the write produced a file. Otherwise the
                        // previous image and mDirtyData stay unchanged.
                        if(leakFile.exists()) {
                            StashImage sImage = new StashImage(imageleak);
                            btmCatalog = sImage.getStashCardImage(mContext);
                            imgCatalog.setImageBitmap(btmCatalog);
                            strCatalogFile = imageleak;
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
                // A dialog that is already showing is left alone rather than stacked.
                if (dialog == null || !dialog.isShowing()) {
                    // The switch in each listener below only has a case for this id.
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
                                                    // The local imgCatalog above shadows the field, so
                                                    // the qualified name is needed to rewire the field's
                                                    // view.
                                                    StashCardActivity.this.imgCatalog.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            pick_image(view);
                                                        }
                                                    });
                                                    // Choosing the gallery is saved under
                                                    // "pick_click_image" and the picker opens at once.
                                                    // Tapping the image afterwards also opens the
                                                    // picker.
                                                    blnUseCamera = false;
                                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putBoolean("pick_click_image", blnUseCamera);
                                                    editor.apply();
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
                                                    // Keeping the camera only resets the flag; nothing
                                                    // is saved and no picker is launched.
                                                    blnUseCamera = true;
                                                    break;
                                            }
                                        }
                                    })
                            .create();
                    dialog.show();
                }
            }
        } else if (requestCode == 5) {    // Photo

            // With EXTRA_OUTPUT set, the camera may return no intent or no extras. In that case
            // the full photo is read from mCurrentPhotoPath.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // When a thumbnail does come back in "data", it is saved in place of the
                        // file at mCurrentPhotoPath.
                        Bitmap thumbnailImage = (Bitmap) extras.get("data");

                        if (thumbnailImage != null) {
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                            File dir = getExternalFilesDir("ImageDatabase");
                            File file = new File(dir, "IMG_" + timeStamp + ".jpg");
                            String imageleak = file.getPath();

                            try {
                                FileOutputStream fOut = new FileOutputStream(file);
                                // PNG is lossless, so the quality argument 0 is ignored.
                                thumbnailImage.compress(Bitmap.CompressFormat.PNG, 0, fOut);
                                fOut.flush();
                                fOut.close();
                                if (DEBUG)
                                    Log.d("Original   dimensions", thumbnailImage.getWidth() + " " + thumbnailImage.getHeight());

                                StashImage sImage = new StashImage(imageleak);
                                btmCatalog = sImage.getStashCardImage(mContext);
                                imgCatalog.setImageBitmap(btmCatalog);
                                strCatalogFile = imageleak;
                                mDirtyData = true;
                            } catch (Exception e) {
                                if (DEBUG) e.printStackTrace();
                            }
                        }
                    } else {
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
                                                    // This branch has no local imgCatalog, so the name
                                                    // refers to the field.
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
        } else if (requestCode == 3) {      // Catalog File return
            ImageView imgCatalog = findViewById(R.id.stash_catalog_image);

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        // The URI is set alongside its path, and strCatalogFile takes whatever
                        // path saveImportFile returns.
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
                                                    // For the file picker the button roles are swapped.
                                                    // Positive only clears the camera flag without
                                                    // saving it, and negative switches to the camera.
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
                                                    // Negative saves the camera choice, rewires the
                                                    // image to click_image and starts the camera at
                                                    // once.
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
        Log.d("Gestures", "onShowPress: " + e.toString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector must see every touch the activity receives, or flings and double taps are
        // never recognised. The superclass result is still returned.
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
            sd = swipeDirection(e1, e2);
            Float sf = velocityX * velocityX + velocityY * velocityY;
            String velocity = sf.toString();
            String cardID = getIntent().getStringExtra("previewID");
            strPrevCards = getIntent().getStringExtra("previewList");

            // Only right, left and up swipes act; diagonal and downward results fall through with
            // no effect.
            switch (sd) {
                case 0:     // Right
                case 4:     // Left
                    // Horizontal swipes need the comma-separated previewList extra; without it the
                    // fling is ignored.
                    if (strPrevCards == null) {
                        return false;
                    }

                    String[] listID = strPrevCards.split(",");

                    switch (sd) {
                        case 0:
                            // A right swipe steps back one card, and only when the list holds at
                            // least two ids.
                            if (listID.length > 1) {
                                dialogGoToAnotherCard(-1);
                            }
                            break;

                        case 4:
                            // A left swipe steps forward one card under the same two-id rule.
                            if (listID.length > 1) {
                                dialogGoToAnotherCard(1);
                            }
                            break;
                    }
                    break;

                case 2:     // Up
                    // An upward swipe goes through the same removal path as the remove button.
                    removeStashCard(btnRemove);
                    break;
            }
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
            if (DEBUG) Log.e(TAG, "onFling: " + e.getLocalizedMessage());
        }

        // Always false, so the fling is never reported as consumed.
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
            // The blank placeholder text in the id field is passed on as "-1".
            String strCardId = (txtStashID.getText().toString().equals(getString(R.string.text_blank))) ? "-1" : txtStashID.getText().toString();

            // View mode is restored before tempDeleteCard runs for this card id.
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
        // The names are crossed: xd holds the vertical change and yd the horizontal one, so the
        // call below is atan2(-dy, dx).
        Float xd = e2.getY() - e1.getY();
        Float yd = e2.getX() - e1.getX();

        // Screen Y grows downward, so dy is negated to make an upward swipe a positive angle,
        // measured counter-clockwise from the positive x axis, in the range -pi to pi.
        Double rd = Math.atan2(-xd, yd);

        // 28/22 approximates 4/pi and turns the angle into eighths of a turn. Adding 0.5 rounds to
        // the nearest octant, and adding 8 keeps negative angles above zero before the modulo.
        // Straight up: pi/2 gives floor(1.999 + 8.5) = 10, and 10 % 8 = 2. Straight down: -pi/2
        // gives floor(-1.999 + 8.5) = 6.
        sd = (int) Math.floor(rd * 28 / 22 + 0.5 + 8);

        // The result is always 0 to 7, so the -1 starting value is never returned.
        return sd % 8;
    }

    private void hideTheSoftKeyboard() {
        View vk = getCurrentFocus();
        if (vk == null)                 // use a default view if there is no focus
            vk = findViewById(R.id.input_product_name);

        Keyboard vkb = new Keyboard(mContext, vk);
        vkb.hideTheSoftKeyboard();
    }

    private void displayTheSoftKeyboard() {
        View vk = getCurrentFocus();
        if (vk == null)                 // use a default view if there is no focus
            vk = findViewById(R.id.input_product_name);

        Keyboard vkb = new Keyboard(mContext, vk);
        vkb.displayTheSoftKeyboard();
    }

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture, the user only gets a toast.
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
                    // The authority string must match the FileProvider the app declares, or
                    // getUriForFile throws and the thumbnail-only request below is used.
                    Uri photoURI = FileProvider.getUriForFile(this, getString(R.string.app_manifest_authority), photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Request 5 expects the full-size photo to be written to photoFile, while
                    // request 4 receives only a thumbnail bitmap in the "data" extra.
                    startActivityForResult(takePictureIntent, 5);
                } catch (Exception e) {
                    if (DEBUG) e.printStackTrace();
                    if (DEBUG) Log.e(TAG, e.getMessage());

                    try {
                        // Fallback to the thumbnail-only request when the output URI could not be
                        // used.
                        startActivityForResult(takePictureIntent, 4);
                    } catch (Exception e2) {
                        if (DEBUG) e.printStackTrace();
                        if (DEBUG) Log.e(TAG, e2.getMessage());
                    }
                }
            } else {
                try {
                    // Without an image file, the camera is started for its thumbnail only.
                    startActivityForResult(takePictureIntent, 4);
                } catch (Exception e) {
                    if (DEBUG) e.printStackTrace();
                    if (DEBUG) Log.e(TAG, e.getMessage());
                }
            }
        } else {
            Toast.makeText(mContext, "Access to the camera is blocked", Toast.LENGTH_LONG).show();
        }
    }
}

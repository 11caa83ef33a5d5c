package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import studio.evlafen.appmystash.util.StashImage;

public class StashCardActivity extends AppCompatActivity implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

	private static final Boolean DEBUG = false;

	/**
	 * When false, the image click opens the gallery. That choice is persisted under
	 * "pick_click_image".
	 */
	private Boolean blnUseCamera;

	private ImageView imgCatalog;
	private Bitmap btmCatalog;

	Dialog dialog;

	private String strCatalogFile;

	private Context mContext = this;

	/**
	 * Set to true by the delete, rotate and replace paths so that unsaved changes can be detected.
	 */
	private Boolean mDirtyData = false;

    /**
     * Opens the image picker. If a photo is already set, it first asks whether to replace, keep or
     * delete it.
     */
    public void pick_image(View view) {

        if(btmCatalog != null)
		{
            // Guards against stacking a second replace dialog while one is visible.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.dialog_replace_photo_title))
                        .setMessage(getString(R.string.dialog_replace_photo_message))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.dialog_replace_photo_replace), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent;
                                // The document picker (ACTION_OPEN_DOCUMENT) exists only from API
                                // 19, so older devices fall back to ACTION_GET_CONTENT. Both
                                // results arrive under request code 3.
                                if (Build.VERSION.SDK_INT < 19) {
                                    intent = new Intent();
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                } else {
                                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                }

                                intent.setType("image/*");
                                // request code 3: image picked from the gallery
                                startActivityForResult(intent, 3);
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_replace_photo_keep), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNeutralButton(getString(R.string.dialog_replace_photo_delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clearing the path, bitmap and preview marks the card dirty. With
                                // btmCatalog null, the next pick or capture skips the replace
                                // dialog.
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
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            intent.setType("image/*");
            startActivityForResult(intent, 3);
        }
	}

	/**
	 * Starts a camera capture. It asks first when a photo exists, or offers the gallery when no
	 * camera app is available.
	 */
	public void click_image(View view) {

		PackageManager pm = getPackageManager();
		Intent ctrImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Capture needs both a camera feature and an app that handles ACTION_IMAGE_CAPTURE. If
		// either is missing, the user is offered the gallery instead.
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
									// With external storage mounted, capture goes through
									// takePhoto(). Otherwise the capture intent is sent with no
									// output file, under request code 4.
									if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												takePhoto();
											}
										}, 500);
									} else
									{
										// Only exceptions raised while posting are caught here.
										// The Runnable runs 500 ms later, outside this try.
										try
										{
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

													if (intent.resolveActivity(getPackageManager()) != null) {
														// request code 4: image taken with the camera
														startActivityForResult(intent, 4);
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
			// A dialog is already showing, so the camera-unavailable dialog is built 500 ms later.
			// It then replaces the reference held in dialog.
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
									public void onClick(DialogInterface dialog, int id) {
										imgCatalog.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												pick_image(v);
											}
										});

										// Choosing the gallery rebinds the image click to
										// pick_image, saves false under "pick_click_image" and
										// opens the picker at once.
										blnUseCamera = false;

										SharedPreferences.Editor appSharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
										appSharedPrefsEditor.putBoolean("pick_click_image", blnUseCamera);
										appSharedPrefsEditor.apply();

										pick_image(imgCatalog);
									}
								})
								.setNegativeButton(getString(R.string.dialog_photo_return_from_camera_negative), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Keeps the camera mode for this session only. Nothing is
										// written to preferences.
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

	/**
	 * Rotates the stored image file, reloads it into the preview, and advances the saved angle by
	 * 90 degrees.
	 */
	public void rotate_image(View view) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Starts at 0 when no "rotate_image" preference has been saved yet.
		Integer intRotate = 0;
		StashImage stashImage = new StashImage(strCatalogFile);
		if (appSharedPrefs != null) {
			intRotate = appSharedPrefs.getInt("rotate_image", intRotate);
		}
		// next stored angle, wrapping back to 0 after 270
		Integer intNextRotate = intRotate < 270 ? intRotate + 90 : 0;
		stashImage.rotateImage(mContext);
		try {
			strCatalogFile = stashImage.getStrFile();
			btmCatalog = stashImage.getStashCardImage(mContext);
			imgCatalog.setImageBitmap(btmCatalog);
			mDirtyData = true;
		} catch (Exception e) {
			if(DEBUG)
				e.printStackTrace();
		}
		// The next angle is saved even when reloading the rotated image throws. The stored value
		// therefore advances on every call: 0, 90, 180, 270, then back to 0.
		appSharedPrefs.edit().putInt("rotate_image", intNextRotate).apply();
		// The progress bar is hidden whether or not the reload succeeded.
		findViewById(R.id.stash_progress_bar).setVisibility(View.INVISIBLE);
	}

	public void viewGallery(View view) {
		// Both extras are passed through unchanged. Either is null when the launching intent did
		// not set it.
		String strPreviewID = getIntent().getStringExtra("previewID");
		String strPreviewList = getIntent().getStringExtra("previewList");

		Intent intentGallery = new Intent(mContext, ActivityGallery.class)
				.putExtra("previewID", strPreviewID)
				.putExtra("previewList", strPreviewList);
		startActivity(intentGallery);
	}

	public static byte[] getBitmap2ByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0,stream);
		return stream.toByteArray();
	}

	private String storeImageToInternalStorage(File source) {

		// Names have one-second resolution, in the form IMG_ plus 8 date digits, "_" and 6 time
		// digits, then .jpg. Two copies made in the same second write to the same file.
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
		File storageDir = getExternalFilesDir("ImageDatabase");

		File getNewImage = new File(storageDir,"IMG_"+ timeStamp + ".jpg");

		String newPath = null;

		FileChannel inChannel;
		FileChannel outChannel;
		try {
			inChannel = new FileInputStream(source).getChannel();
			outChannel = new FileOutputStream(getNewImage).getChannel();
			// newPath is set only after the transfer. The method returns null if the source is
			// missing or any IOException occurs.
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

        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date());
        File storageDir = getExternalFilesDir("ImageDatabase");

        File getNewImage = new File(storageDir,"IMG_"+ timeStamp + ".jpg");

	    // The target name is computed before this check. A missing source returns without creating
	    // any file.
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
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		// Throws IllegalArgumentException if the provider has no DATA column for this uri.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String getString = cursor.getString(column_index);
		cursor.close();
		return getString;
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

}

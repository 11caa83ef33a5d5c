/*
 * Wraps one stored picture, known by a path string or a Uri, and produces the bitmaps and files
 * the app shows and keeps. Each reader opens the current Uri through the ContentResolver, decodes
 * it with BitmapFactory, then scales or crops the result. getUri, getFile and the three fields
 * share lazily filled state. saveImportFile and rotateImage write a new JPEG under the app's
 * external ImageDatabase folder, then repoint path, file and Uri to it, so later reads use the new
 * copy. setUri lets a Uri that is not a plain file path be read the same way.
 */
package studio.evlafen.appmystash.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import studio.evlafen.appmystash.R;

public class StashImage {

    private static final boolean DEBUG=false;
    /**
     * Used both as the subfolder name passed to getExternalFilesDir and as the substring getFile
     * looks for in a path, so renaming it changes which existing paths are accepted.
     */
    private static final String IMAGE_FOLDER = "ImageDatabase";
    public static final String CLICK_IMAGE_SIZE_SWITCH_KEY = "click_image_size";
    /**
     * Preference keys for the short-edge size and JPEG quality read by saveImportFile; the values
     * must be stored as ints, since SharedPreferences.getInt throws when the stored value has
     * another type.
     */
    public static final String CLICK_IMAGE_SIZE_KEY = "scaled_image_size";
    public static final String CLICK_IMAGE_RESOLUTION_SWITCH_KEY = "click_image_resolution";
    public static final String CLICK_IMAGE_RESOLUTION_KEY = "scaled_image_resolution";

    /**
     * Path given at construction; replaced by the new file's path after a successful save or
     * rotation.
     */
    private String strFile;
    /**
     * Cached Uri; once set, by setUri or by getUri, it is returned instead of being rebuilt from
     * the path.
     */
    private Uri uri;
    private File file;

    public StashImage(String filename) {
        strFile = filename;
    }

    public String getStrFile() {
        return strFile;
    }

    public Uri getUri() {
        // The Uri is built from the file only when none is cached, so a Uri given to setUri wins
        // over the path. If getFile returns null, this returns null and each reader below does
        // nothing.
        if (uri==null && getFile()!=null) {
            Uri newUri = Uri.fromFile(file);
            if(newUri!=null) {
                uri = newUri;
            }
        }
        return uri;
    }

    public void setUri(Uri u) { uri = u; }

    public File getFile() {
        if(file==null && strFile!=null) {
            File newFile = new File(strFile);
            // A path is accepted only if the file exists and its text contains ImageDatabase or
            // the standard Pictures directory name. Otherwise file stays null and the check reruns
            // on the next call, so a file created later can still be picked up.
            if(newFile.exists() && strFile.contains(IMAGE_FOLDER)) {
                file = newFile;
            } else if(newFile.exists() && strFile.contains(Environment.DIRECTORY_PICTURES)) {
                file = newFile;
            }
        }
        return file;
    }

    /**
     * Returns the path of the new JPEG, or null when there is no Uri; unlike the other readers,
     * failures propagate to the caller as exceptions.
     */
    public String saveImportFile(Context context) throws Exception {
        String filename = null;

        Uri uri = getUri();
        if(uri != null) {
            ContentResolver resolver = context.getContentResolver();
            ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(getUri(), "r");
            FileDescriptor fileDescriptor = null;
            if (parcelFileDescriptor!=null)
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            Integer defaultSize = context.getResources().getInteger(R.integer.image_typical_short_edge);
            Integer defaultRes = context.getResources().getInteger(R.integer.image_typical_compression);
            Integer size = defaultSize;
            Integer res = defaultRes;
            // Stored preferences override the resource defaults; both values are then lifted to
            // the resource minimums below, so a small stored value cannot push size or quality
            // under them.
            if (sharedPref != null) {
                size = sharedPref.getInt(CLICK_IMAGE_SIZE_KEY, defaultSize);
                res = sharedPref.getInt(CLICK_IMAGE_RESOLUTION_KEY, defaultRes);
            }

            // Get image bitmap
            // Create scaled bitmap

            Bitmap origBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            Integer orig_width = origBitmap.getWidth();
            Integer orig_height = origBitmap.getHeight();
            Double halfsize = 1.5;
            Double sizeMax = new Double(Math.max(size, context.getResources().getInteger(R.integer.image_minimum_short_edge)));
            Integer resMax = Math.max(res, context.getResources().getInteger(R.integer.image_minimum_compression)) ;
            // Scales by the short edge and never enlarges, since the factor is capped at 1.0.
            // Example: a 4000x2000 photo with sizeMax 1000 gives 1000/2000 = 0.5 and a 2000x1000
            // bitmap, while an 800x600 image with the same sizeMax stays 800x600.
            Double scaleFactor = sizeMax/ ( orig_width < orig_height ? new Double( orig_width ) : new Double(orig_height)  ) ;
            if (scaleFactor>1.0) scaleFactor = 1.0;
            Integer width_scaled = (int)(scaleFactor * orig_width);
            Integer height_scaled = (int)(scaleFactor * orig_height);
            Bitmap bitmap = Bitmap.createScaledBitmap(origBitmap, width_scaled, height_scaled, true);

            // Rotate image accordingly
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The ExifInterface constructor that takes a FileDescriptor exists only from
                // Android N, which is why rotation is skipped on older versions. Only the three
                // rotation values are handled; any other orientation value, mirrored ones
                // included, leaves the angle at 0.
                ExifInterface ei = new ExifInterface(fileDescriptor);
                Float rotateAngle = new Float(0.0);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotateAngle = new Float(90);
                } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotateAngle = new Float(180);
                } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotateAngle = new Float(270);
                }
                Matrix matrix = new Matrix();
                if (rotateAngle!=0) {
                    matrix.preRotate(rotateAngle);
                }
                // Rotation is applied to the already scaled bitmap, so width_scaled and
                // height_scaled are its full bounds; with angle 0 the matrix is the identity and
                // the image is only copied.
                bitmap = Bitmap.createBitmap(bitmap, 0,0,width_scaled,height_scaled, matrix, true);
            }
            if (parcelFileDescriptor!=null)
                parcelFileDescriptor.close();

            // The file name is IMG_ plus the current time to the second plus .jpg; Locale.US keeps
            // the digits in the same form whatever the device locale.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File dir = context.getExternalFilesDir(IMAGE_FOLDER);
            File destFile = new File(dir, "IMG_" + timeStamp + ".jpg");
            filename = destFile.getPath();
            FileOutputStream out = new FileOutputStream(destFile);
            // resMax, the preference value raised to the minimum, is passed as the JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, resMax, out);
            out.flush();
            out.close();

            // State switches to the new copy only after the file is written and closed, so an
            // exception before this point leaves the object pointing at the source image.
            Uri destUri = Uri.fromFile(destFile);
            if(destUri!=null) {
                uri = destUri;
                strFile = filename;
                file = destFile;
            }
        }
        return filename;
    }

    // Rotate right
    public void rotateImage(Context context) {
        // The source is only read and left in place; the rotated picture goes to a new file in
        // ImageDatabase.
        if(getUri() != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = null;
                if (parcelFileDescriptor!=null)
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                // Get image bitmap
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                if (parcelFileDescriptor!=null)
                    parcelFileDescriptor.close();
                Integer width = bitmap.getWidth();
                Integer height = bitmap.getHeight();
                Float rotateAngle = 90F;
                Matrix matrix = new Matrix();
                // A positive angle turns the image clockwise on screen. createBitmap with this
                // matrix sizes the output to the rotated bounds, so width and height swap, for
                // example 400x300 becomes 300x400.
                matrix.preRotate(rotateAngle);
                bitmap = Bitmap.createBitmap(bitmap, 0,0,width,height, matrix, true);

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                File dir = context.getExternalFilesDir(IMAGE_FOLDER);
                File destFile = new File(dir, "IMG_" + timeStamp + ".jpg");
                String filename = destFile.getPath();
                FileOutputStream out = new FileOutputStream(destFile);
                // Written as a JPEG, as its .jpg name says, at the highest quality the app uses.
                bitmap.compress(Bitmap.CompressFormat.JPEG, context.getResources().getInteger(R.integer.image_maximum_compression), out);
                out.flush();
                out.close();

                Uri destUri = Uri.fromFile(destFile);
                if(destUri!=null) {
                    uri = destUri;
                    strFile = filename;
                    file = destFile;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Returns the decoded image re-encoded as PNG bytes, or an empty array when there is no Uri or
     * an IOException occurs; only IOException is caught.
     */
    public byte[] getBytes(Context context) {
        Bitmap bitmap = null;
        byte[] bitmapData = new byte[0];

        if(getUri() != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = null;
                if (parcelFileDescriptor!=null)
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                if (parcelFileDescriptor!=null)
                    parcelFileDescriptor.close();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 is ignored and the full decoded image
                // is kept.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                bitmapData = bos.toByteArray();

            } catch (IOException e) {}
        }
        return bitmapData;
    }


    /**
     * Returns the image decoded at its stored size, with no scaling and no EXIF rotation; null
     * when there is no Uri or an IOException occurs.
     */
    public Bitmap getFullImage(Context context) {
        Bitmap bitmap = null;

        Uri uri = getUri();
        if(uri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(getUri(), "r");
                FileDescriptor fileDescriptor = null;
                if (parcelFileDescriptor != null)
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                if (parcelFileDescriptor != null)
                    parcelFileDescriptor.close();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    // Returns scaled bitmap whose long edge is the screen width / 0.75, or 1024 pixels without a window manager
    public Bitmap getGalleryImage(Context context) {
        Bitmap smallBitmap = null;

        if(getUri() != null) {
            // Example: a display 1080 pixels wide gives 1080 / 0.75 = 1440 as the long edge passed
            // to getSmallImage.
            Double maxLen = 1024.0;
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm!=null) {
                wm.getDefaultDisplay().getMetrics(metrics);
                maxLen = metrics.widthPixels / 0.75;
            }
            smallBitmap = getSmallImage(context, maxLen);
        }
        return smallBitmap;
    }

    // Returns scaled bitmap with a long edge of 192 pixels
    public Bitmap getGalleryThumbnail(Context context) {
        Bitmap smallBitmap = null;

        // Like the other fixed-size getters, this returns null when there is no Uri and otherwise
        // passes on whatever getSmallImage or getSquareImage returns, which is also null after a
        // caught failure.
        if(getUri() != null) {
            smallBitmap = getSmallImage(context, 192.0);
        }
        return smallBitmap;
    }

    // Returns scaled bitmap with a long edge of 96 pixels
    public Bitmap getBrowseImage(Context context) {
        Bitmap smallBitmap = null;

        if(getUri() != null) {
            smallBitmap = getSmallImage(context, 96.0);
        }
        return smallBitmap;
    }

    // Returns scaled bitmap with a long edge of 128 pixels
    public Bitmap getMinicardImage(Context context) {
        Bitmap smallBitmap = null;

        if(getUri() != null) {
            smallBitmap = getSmallImage(context, 128.0);
        }
       return smallBitmap;
    }

    // Returns scaled square bitmap of 240 pixels
    public Bitmap getStashCardImage(Context context) {
        Bitmap squareBitmap = null;

        if(getUri() != null) {
            squareBitmap = getSquareImage(context, 240.0);
        }
        return squareBitmap;
    }


    // Returns scaled bitmap whose long edge equals edgeSize
    public Bitmap getSmallImage(Context context, Double edgeSize) {
        // Each call decodes the full image again before scaling; nothing is cached between calls.
        Bitmap bitmap = null;
        Bitmap smallBitmap = null;

        Uri uri = getUri();
        if(uri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(getUri(), "r");
                FileDescriptor fileDescriptor = null;
                if (parcelFileDescriptor != null)
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                if (parcelFileDescriptor != null)
                    parcelFileDescriptor.close();
                Integer orig_width = bitmap.getWidth();
                Integer orig_height = bitmap.getHeight();
                Double scaleFactor = new Double(0.5);
                // Unlike saveImportFile, this scales by the long edge and also enlarges small
                // images. Example: 4000x3000 with edgeSize 192 gives scale 0.048 and 192x144,
                // while 100x50 with edgeSize 192 gives 192x96.
                scaleFactor = edgeSize/ ( orig_width > orig_height ? new Double(orig_width) : new Double(orig_height)  ) ;
                Integer width_scaled = (int)(scaleFactor * orig_width);
                Integer height_scaled = (int)(scaleFactor * orig_height);
                // An IOException leaves smallBitmap null, which the caller receives.
                smallBitmap = Bitmap.createScaledBitmap(bitmap, width_scaled, height_scaled, true);
            } catch (IOException e) {
            }
        }
        return smallBitmap;
    }

    // Returns scaled square bitmap, cropped from the center
    public Bitmap getSquareImage(Context context, Double edgeSize) {
        // bitmap holds the decoded image and is then replaced by its scaled copy, so the catch
        // below returns whichever stage was reached, or null if decoding never produced one.
        Bitmap bitmap = null;
        Bitmap squareBitmap = null;
        Uri uri = getUri();
        if(uri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(getUri(), "r");
                FileDescriptor fileDescriptor = null;
                if (parcelFileDescriptor != null)
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                if (parcelFileDescriptor != null)
                    parcelFileDescriptor.close();
                Integer orig_width = bitmap.getWidth();
                Integer orig_height = bitmap.getHeight();
                Double scaleFactor = new Double(0.5);
                Integer width_scaled = 0;
                Integer height_scaled = 0;
                Integer center_shift_width = 0;
                Integer center_shift_height = 0;
                // Scaling by the short edge makes that edge edgeSize; the shift is half the scaled
                // excess of the long edge, along that edge only. A square image takes the else
                // branch and both shifts stay 0. Example: 4000x3000 with edgeSize 240 gives scale
                // 0.08, a 320x240 bitmap and a horizontal shift of 40.
                if (orig_width <  orig_height) {
                    scaleFactor = edgeSize/ new Double(orig_width);
                    center_shift_height = (int) (scaleFactor * (orig_height - orig_width ) / 2.0);
                } else {
                    scaleFactor = edgeSize/ new Double(orig_height);
                    center_shift_width = (int) (scaleFactor * (orig_width - orig_height ) / 2.0);
                }
                // Adding 0.5 rounds instead of truncating, so the short edge comes out at edgeSize
                // and the crop below stays inside the scaled bitmap.
                width_scaled = (int)(orig_width * scaleFactor + 0.5);
                height_scaled = (int)(orig_height * scaleFactor + 0.5);
                bitmap = Bitmap.createScaledBitmap(bitmap, width_scaled, height_scaled, true);
                // The crop starts at half the excess and takes edgeSize by edgeSize pixels.
                // Example: a 3000x4000 image with edgeSize 240 gives scale 0.08, a 240x320 bitmap
                // and a vertical shift of 40, so rows 40 to 279 are kept.
                squareBitmap = Bitmap.createBitmap(bitmap, center_shift_width, center_shift_height, (int)(1.0*edgeSize), (int)(1.0*edgeSize));
            } catch (Exception e) {
                // Fall back to the last bitmap produced before the failure
                squareBitmap = bitmap;
            }
        }
        return squareBitmap;
    }



}

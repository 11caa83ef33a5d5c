/*
 * Works out, once in the constructor, where the app keeps documents, downloads, pictures,
 * temporary files, images and backups, in its own storage and in shared storage, choosing the
 * backup folder by Android version. The constructor calls SecondaryStorage() and
 * realDirectoryOrNull() to pick among candidates and stores the choices as plain File fields. Each
 * getter reruns realDirectoryOrNull() on its field, so it returns the folder only when a probe
 * subfolder can be made there, and null otherwise. findPhoto() searches for an image by its full
 * path, then by file name in the picture and image folders.
 */
package studio.evlafen.appmystash.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StashFile {

    private Context mContext;

    /**
     * Subfolder name joined to a documents folder to form the backup folder; SecondaryStorage() on
     * API 19 and 20 also probes for it under each volume's Documents folder.
     */
    private static final String AMS_DATA_FOLDER = "AppMyStashData";

    private File folderDocuments = null;
    private File folderDownloads = null;
    private File folderPictures = null;
    private File folderTemp = null;
    private File folderExtDocuments = null;
    private File folderExtDownloads = null;
    private File folderExtPictures = null;
    private File folderExtTemp = null;
    private File folderSecondaryStorage = null;
    private File folderBackup = null;
    private File folderImageDatabase = null;

    public StashFile(Context context) {
        // Must run first, because every lookup below reads mContext.
        setmContext(context);

        // getExternalFilesDir can return null when shared storage is unavailable, hence the null
        // checks before taking a parent folder.
        folderDownloads = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        folderPictures = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // ImageDatabase sits beside Pictures in the app's external files folder, since the parent
        // of Pictures is that files folder.
        if (folderPictures != null)
            folderImageDatabase = new File(folderPictures.getParentFile(), "ImageDatabase");

        folderTemp = mContext.getCacheDir();

        folderExtDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); //Minimum SDK (API Level 8)
        folderExtPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folderExtTemp = Environment.getDownloadCacheDirectory();

        // Computed on every version; the Android 10 branch below replaces it.
        folderSecondaryStorage = SecondaryStorage();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            folderDocuments = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            // From Android 10 on, both fields point to the app's own external files folder,
            // replacing the value SecondaryStorage() returned, so backups land in its Documents
            // folder, which the system does not clear as it may the cache.
            folderExtDocuments = folderDocuments;
            folderSecondaryStorage = mContext.getExternalFilesDir(null);

            // All three version branches choose the backup parent in the same order: Documents
            // under secondary storage, then the shared Documents folder, then the app's own
            // Documents folder. Each probe creates the folder it tests when it can. On this branch
            // the last two candidates are the same folder.
            if (realDirectoryOrNull(new File(folderSecondaryStorage, Environment.DIRECTORY_DOCUMENTS)) != null) {
                folderBackup = new File(new File(folderSecondaryStorage, Environment.DIRECTORY_DOCUMENTS), AMS_DATA_FOLDER);
            } else if (realDirectoryOrNull(folderExtDocuments) != null) {
                folderBackup = new File(folderExtDocuments, AMS_DATA_FOLDER);
            } else {
                folderBackup = new File(folderDocuments, AMS_DATA_FOLDER);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            folderDocuments = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            folderExtDocuments = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS); //Minimum SDK (API Level 8)

            if (realDirectoryOrNull(new File(folderSecondaryStorage, Environment.DIRECTORY_DOCUMENTS)) != null) {
                folderBackup = new File(new File(folderSecondaryStorage, Environment.DIRECTORY_DOCUMENTS), AMS_DATA_FOLDER);
            } else if (realDirectoryOrNull(folderExtDocuments) != null) {
                folderBackup = new File(folderExtDocuments, AMS_DATA_FOLDER);
            } else {
                folderBackup = new File(folderDocuments, AMS_DATA_FOLDER);
            }
        } else {
            // DIRECTORY_DOCUMENTS only exists from API 19, so older versions build a sibling
            // "Documents" folder from the parent of Downloads by hand.
            if (folderDownloads != null)
                folderDocuments = new File(folderDownloads.getParentFile(), "Documents");
            // The parent of the public Downloads folder is the storage root, so this names the
            // root's Documents folder.
            folderExtDocuments = new File(folderExtDownloads.getParentFile(), "Documents");

            if (realDirectoryOrNull(new File(folderSecondaryStorage, "Documents")) != null) {
                folderBackup = new File(new File(folderSecondaryStorage, "Documents"), AMS_DATA_FOLDER);
            } else if (realDirectoryOrNull(folderExtDocuments) != null) {
                folderBackup = new File(folderExtDocuments, AMS_DATA_FOLDER);
            } else {
                folderBackup = new File(folderDocuments, AMS_DATA_FOLDER);
            }
        }
    }

    private Boolean isVerifiedPermissions() {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * On API 19 and later, takes the SECONDARY_STORAGE or, failing that, the
     * EXTERNAL_SDCARD_STORAGE environment variable; if both are empty it scans the app's
     * per-volume folders instead. Below API 19 it returns the primary external storage folder.
     * Result may be null.
     */
    private File SecondaryStorage() {

        File DirectoryTree = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            String DirectoryTreeStr = System.getenv("SECONDARY_STORAGE");
            if (DirectoryTreeStr == null || DirectoryTreeStr.length() == 0) {
                DirectoryTreeStr = System.getenv("EXTERNAL_SDCARD_STORAGE");
            }

            if (DirectoryTreeStr == null || DirectoryTreeStr.length() == 0) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // The loop has no break, so when several volumes qualify, the last one wins;
                    // paths containing "/0/" are skipped.
                    for (File directory : mContext.getExternalMediaDirs()) {
                        if (realDirectoryOrNull(new File(directory, Environment.DIRECTORY_DOCUMENTS)) != null
                                && !directory.getAbsolutePath().contains("/0/")) {
                            // Example: "/storage/ABCD-1234/Android/media/pkg" loses one segment
                            // per pass until "/storage/ABCD-1234" no longer contains "/Android".
                            DirectoryTreeStr = directory.getAbsolutePath();

                            // walk up to the volume root above the "/Android" folder
                            while (DirectoryTreeStr.contains("/Android")) {
                                DirectoryTreeStr = new File(DirectoryTreeStr).getParent();
                            }

                            // If the volume root cannot take a probe folder, falls back to the
                            // media folder itself.
                            if (realDirectoryOrNull(new File(DirectoryTreeStr)) != null) {
                                DirectoryTree = new File(DirectoryTreeStr);
                            } else {
                                DirectoryTree = directory;
                            }
                        }
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // Reached only on API 19 and 20; here a volume qualifies when the
                    // AppMyStashData folder can be made under its Documents folder, and the walk
                    // starts one level up, from the app's files folder.
                    for (File directory : mContext.getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS)) {
                        if (realDirectoryOrNull(new File(directory, AMS_DATA_FOLDER)) != null
                                && !directory.getAbsolutePath().contains("/0/")) {
                            DirectoryTreeStr = directory.getParent();

                            // walk up to the volume root above the "/Android" folder
                            while (DirectoryTreeStr.contains("/Android")) {
                                DirectoryTreeStr = new File(DirectoryTreeStr).getParent();
                            }

                            if (realDirectoryOrNull(new File(DirectoryTreeStr)) != null) {
                                DirectoryTree = new File(DirectoryTreeStr);
                            } else {
                                DirectoryTree = directory.getParentFile();
                            }
                        }
                    }
                }
            }

            // A path taken from an environment variable is wrapped as is, without the writability
            // probe.
            if (DirectoryTreeStr != null && DirectoryTree == null) {
                DirectoryTree = new File(DirectoryTreeStr);
            }
        } else {
            DirectoryTree = Environment.getExternalStorageDirectory();
        }

        return DirectoryTree;
    }

    /**
     * Returns rootFolder unchanged when a subfolder named by the current minute can be created in
     * it, else null. mkdirs also creates rootFolder and any missing parents, and those stay after
     * the probe folder is deleted, so a call can leave the tested folder in place.
     */
    private File realDirectoryOrNull(File rootFolder) {

        if (rootFolder != null) {
            // probe that the folder is writable by creating and removing a timestamped subfolder
            Date date = new Date();
            String strTempDirectory = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(date);

            File firstFolder = new File(rootFolder, strTempDirectory);
            // mkdirs reports false when it creates nothing, and that turns the result into null.
            Boolean blnCreated = firstFolder.mkdirs();

            if (!blnCreated)
                rootFolder = null;
            else firstFolder.delete();
        }

        return rootFolder;
    }

    /**
     * Returns the first existing file in this order: fileName itself, its bare name in
     * ImageDatabase, then the part after the last '/' in shared Pictures, app Pictures and
     * ImageDatabase; null if none exists.
     */
    public File findPhoto(String fileName) {

        File file = new File(fileName);

        if (!file.exists()) {
            String strFileName = file.getName();

            file = new File(folderImageDatabase, strFileName);
            if (!file.exists()) {
                Integer intStart = fileName.lastIndexOf('/');
                // The kept part includes its slash, e.g. "/x/y/pic.jpg" gives "/pic.jpg", which
                // File(parent, child) still resolves inside parent. A name with no slash, or one
                // only at index 0, keeps the getName() result.
                if (intStart > 0) strFileName = fileName.substring(intStart);

                file = new File(folderExtPictures, strFileName);
                if (!file.exists()) {
                    file = new File(folderPictures, strFileName);

                    if (!file.exists()) {
                        file = new File(folderImageDatabase, strFileName);
                        if (!file.exists()) file = null;
                    }
                }
            }
        }


        return file;
    }

    public void setmContext(Context context) {
        this.mContext = context;
    }

    /**
     * Every getter reruns the probe on each call, so the same getter can return a folder once and
     * null later, and it may create the folder while checking it.
     */
    public File getFolderDocuments() {
        return realDirectoryOrNull(folderDocuments);
    }

    public File getFolderDownloads() {
        return realDirectoryOrNull(folderDownloads);
    }

    public File getFolderPictures() {
        return realDirectoryOrNull(folderPictures);
    }

    public File getFolderTemp() {
        return realDirectoryOrNull(folderTemp);
    }

    public File getFolderExtDocuments() {
        return realDirectoryOrNull(folderExtDocuments);
    }

    public File getFolderExtDownloads() {
        return realDirectoryOrNull(folderExtDownloads);
    }

    public File getFolderExtPictures() {
        return realDirectoryOrNull(folderExtPictures);
    }

    public File getFolderExtTemp() {
        return realDirectoryOrNull(folderExtTemp);
    }

    public File getFolderSecondaryStorage() {
        return realDirectoryOrNull(folderSecondaryStorage);
    }

    /**
     * Calling this creates the AppMyStashData folder chosen in the constructor when its parent is
     * writable.
     */
    public File getFolderBackup() {
        return realDirectoryOrNull(folderBackup);
    }
}

/*
 * Stands in for the Android system in tests by driving Robolectric. startApp builds the launcher
 * activity from a MAIN/LAUNCHER intent and runs its main looper. If a permission dialog is
 * showing, it confirms it and feeds a granted result back, then passes the splash to next. next
 * reads the intent an activity last started, builds that class, resumes it and idles the looper,
 * so each returned activity is what the following call reads. All state lives in Robolectric's
 * shadows and main looper, so calls must follow the order in which the app starts its screens.
 */
package studio.evlafen.appmystash;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's part for tests and the start example: Android's launcher, its activity
 * manager (an activity that another one starts is created and shown) and the permission prompt.
 */
final class Host {
    private Host() {
    }

    /** Starts the launcher activity and answers its storage permission request as the system would. */
    static Activity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(ActivitySplash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Lets the splash's queued work run before the latest dialog is read; a prompt posted
        // later than this would be missed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        android.app.Dialog permissions = ShadowDialog.getLatestDialog();
        // Only an AppCompat AlertDialog that is still showing counts as the prompt; with none, the
        // flow goes straight to the long idle.
        if (permissions instanceof androidx.appcompat.app.AlertDialog && permissions.isShowing()) {
            ((androidx.appcompat.app.AlertDialog) permissions)
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Pressing the button alone grants nothing here, so the shadow application is granted
            // both permissions and the callback is called by hand with code 1, both arrays in the
            // same order.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            splash.onRequestPermissionsResult(1,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        // Ten seconds of looper time lets delayed work the splash posted run, so it has started
        // its next activity before next reads it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        return next(splash);
    }

    /** Shows the activity that {@code from} started last, or returns null when it started none. */
    static Activity next(Activity from) {
        // The shadow queue hands out each started intent once, so a second call for the same start
        // returns the following one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An implicit intent without a component also gives null, since there is no class to
        // build.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            // asSubclass throws ClassCastException, which is not caught here, when the named class
            // is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // The started intent is passed on so its extras reach the new activity; setup runs it
            // through create, start and resume.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a view not yet laid out (0 x 0) gives a 1 x 1 image
        // instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs returns false when the folder
        // already exists, which is fine.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Shows the restore-file selection screen by inflating its layout when the activity is created.
 */
package studio.evlafen.appmystash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySelectRestoreFile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call runs first so AppCompat is set up before the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_restore_file);
    }
}

/*
 * Builds the app's home screen from the stash database each time the activity starts. It shows up
 * to five recent cards, a count for each colour-wheel box, the number of incomplete cards, a
 * backup status card and, when the database is empty, first-run help. onCreate picks the layout
 * from the banner-ad mode and wires the three floating buttons, which pass on the id list taken
 * from the launching intent. onStart and onPostResume both finish the activity when the shared
 * cascaded-close preference is set. onStart opens StashDatabase, reads everything, attaches
 * listeners that start other screens with "previewID", "previewColour" or "previewList" extras,
 * and closes the database before it returns.
 */
package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import studio.evlafen.appmystash.ui.DisplayAd;
import studio.evlafen.appmystash.ui.IsThisYourCard;
import studio.evlafen.appmystash.ui.MenuSelection;
import studio.evlafen.appmystash.util.StashDatabase;

/** Main navigation drawer activity: shows the most recent stash cards, the colour wheel counts,
 * incomplete cards and the backup status.
 */
public class ActivityDrawer extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GestureDetector.OnDoubleTapListener

{ public final static Boolean
        DEBUG_STATUS = false;

  /**
   * Set to this activity in onCreate, before any listener can fire, and used by every listener to
   * build its intents.
   */
  private Context mContext;
  /**
   * Static, so one value is shared by all instances. It is rebuilt from "" on each onStart as the
   * comma-separated keys of the recent cards: keys 12, 7 and 3 give "12,7,3".
   */
  private static String
        strCurrentFilter;
  /**
   * Static version label set in onCreate. Its "100." test decides the header styling, and its
   * "(102." tests decide the long-press listeners and which help array is used. With the value set
   * in onCreate, "100." matches and every "(102." test fails.
   */
  private static String
        versionName;
  /**
   * Created in onCreate, where its mode picks the layout. The resume, pause and destroy callbacks
   * forward to it, and onStart binds it to its views.
   */
  public DisplayAd
        displayBannerAd;

    /**
     * Modes compared with getIsBannerAd(). Only BANNER_AD selects the ads layout; every other
     * value, INFO_BANNER and LOCAL_BANNER included, falls to the plain layout.
     */
    private static final int
        BANNER_AD                   = -1,
        INFO_BANNER                 = 1,
        LOCAL_BANNER                = 3;
    /**
     * Keys in the default shared preferences. The three date keys are read with getLong as epoch
     * milliseconds, where 0 stands for never. FIRST_RAN_DIALOG_KEY is set true near the end of
     * onStart, and FIRST_RUN_DIALOG_KEY (default true) is set false once a help dialog has been
     * shown.
     */
    public static final String
        FIRST_RAN_DIALOG_KEY        = "dialog_first_ran",
        FIRST_RUN_DIALOG_KEY        = "dialog_first_run",
        FIRST_RUN_DATE_KEY          = "date_first_ran",
        BACKUP_LOCATION_KEY         = "back_up_destination", //String
        BACKUP_DATE_KEY             = "date_last_backed_up", //Date
        RESTORE_DATE_KEY            = "date_last_restored", //Date
        CLICK_IMAGE_KEY             = "pick_click_image",
        CASCADED_CLOSE_KEY          = "cascaded_close",
        ROTATE_IMAGE_KEY            = "rotate_image";

    /**
     * Keys into the map returned by getBackupCartoucheMessages. The count entry becomes the backup
     * card's last-time text.
     */
    private static final String
        SIMPLE_BACKUP_COUNT         = "simple_backup_count",
        SIMPLE_BACKUP_DATE          = "simple_backup_date";

    /**
     * The help-dialog strings are filled just before IsThisYourCard.Initialize in onStart.
     * strRecordFilter starts as "", but onCreate replaces it with the "previewList" extra, which
     * getStringExtra returns as null when the launching intent has none.
     */
    private String
        strHelpMessages[], strHelpTitle, strHelpPositive, strHelpNegative, strHelpNeutral, strHelpFinal, strHelpProcess,
        strRecordFilter = "";

    /**
     * Both flags are set (round true, cancelable false) before each help dialog is initialised.
     */
    private Boolean
        blnHelpCircleRound, blnHelpCancelable;

    private Integer
        intHelpMessage;

    Dialog dialog;

    /**
     * Setup order matters here: the layout must be set before any findViewById, and the toolbar
     * must be the support action bar before the drawer toggle is built around it.
     */
    @Override
  protected void onCreate(Bundle savedInstanceState)
  { super.onCreate(savedInstanceState);
    Toolbar toolbar;
    DrawerLayout drawer;
    NavigationView navigationView;
    ActionBarDrawerToggle toggle;

        // The "100." and "(102." checks in this class all read this string.
        versionName = "2.0.2 (100.014)";

        // The banner mode has to be known before setContentView, because it chooses between the
        // ads layout and the plain layout.
        displayBannerAd = new DisplayAd(this);
        switch(displayBannerAd.getIsBannerAd()) {
            case BANNER_AD:
                setContentView(R.layout.activity_drawer_ads);
                break;
            default:
                setContentView(R.layout.activity_drawer);
                break;
        }

        // findViewById only finds views once setContentView has inflated a layout, which is why
        // this comes after the switch.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each button listener reads strRecordFilter when it is clicked, not when it is created,
        // so all three pass whatever the field holds at that moment.
        strRecordFilter = getIntent().getStringExtra("previewList");
        mContext = this;

    // The visibility of these three buttons is reset on every onStart from whether any records
    // exist.
    FloatingActionButton fabToSearch = (FloatingActionButton) findViewById(R.id.fab_to_search);
    fabToSearch.setOnClickListener(new View.OnClickListener()
    { @Override
      public void onClick(View view)
      { Intent intentSearchFrags = new Intent(mContext, ActivitySearchDrawer.class).
            putExtra("previewList", strRecordFilter);
        startActivity(intentSearchFrags);
      }
    });

    FloatingActionButton fabToBrowse = (FloatingActionButton) findViewById(R.id.fab_to_browse);
    fabToBrowse.setOnClickListener(new View.OnClickListener()
    { @Override
      public void onClick(View view)
      { Intent intentBrowseFrags = new Intent(mContext, ActivityBrowseNav.class).
            putExtra("previewList", strRecordFilter);
        startActivity(intentBrowseFrags);
      }
    });

    FloatingActionButton fabToGallery = (FloatingActionButton) findViewById(R.id.fab_to_gallery);
    fabToGallery.setOnClickListener(new View.OnClickListener()
    { @Override
      public void onClick(View view)
      { Intent intentGalleryFrags = new Intent(mContext, ActivityGallery.class).
            putExtra("previewList", strRecordFilter);
        startActivity(intentGalleryFrags);
      }
    });

    drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    // The toggle links the toolbar's navigation icon to the drawer, and the two strings describe
    // the open and close actions for accessibility.
    toggle = new ActionBarDrawerToggle(this, drawer, toolbar
        , R.string.navigation_drawer_open
        , R.string.navigation_drawer_close);

    drawer.setDrawerListener(toggle);

    // Brings the toolbar indicator in line with the drawer's current open or closed state after
    // setup.
    toggle.syncState();

    // Taps on drawer items come back to onNavigationItemSelected on this activity.
    navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

        // With the version string set above, this branch runs. Only the first header view is
        // restyled, and only when it is a LinearLayout on Lollipop or later.
        if(versionName.contains("100.")) {
            Integer headerCount = navigationView.getHeaderCount();
            View headerLayout = navigationView.getHeaderView(0);

            // if it's a LinearLayout
            if(headerLayout != null && headerLayout instanceof LinearLayout) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) headerLayout.setBackgroundResource(R.drawable.appmystash_drawer_liner_demo);
            }
        }
  }

  /**
   * The first back press closes an open drawer. The default back action, which finishes the
   * activity, runs only when the drawer is already closed.
   */
  @Override
  public void onBackPressed()
  { DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START))
    { drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

    /**
     * The banner resumes after the activity, and it pauses or is destroyed before the activity
     * does the same.
     */
    @Override protected void onResume() {
        super.onResume();
        displayBannerAd.BannerResume();
    }

    @Override protected void onPause() {
        displayBannerAd.BannerPause();
        super.onPause();
    }

    @Override protected void onDestroy() {
        displayBannerAd.BannerDestroy();
        super.onDestroy();
    }

    /**
     * Repeats onStart's cascaded-close check on every resume, so the activity also finishes when
     * it comes back to the foreground without passing through onStart. This code reads the flag
     * but never clears it.
     */
    @Override protected void onPostResume() {
        Boolean
            blnBackFinished = null;
        SharedPreferences
            sharedPref;

        super.onPostResume();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if(sharedPref != null) {
            blnBackFinished = sharedPref.getBoolean(CASCADED_CLOSE_KEY, false);
            if(blnBackFinished) finish();
        }
    }

  /**
   * The whole dashboard is rebuilt on every start, so coming back from another screen shows the
   * current database contents.
   */
  @Override protected void onStart()
  { super.onStart();

        Boolean
            blnCascadeYes   = false;
        Map<String, Integer>
            map;
        SharedPreferences
            sharedPref;

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if(sharedPref != null) { //This an Absolute precondition, because it contains the Finish() flag issued by prior activities.
            blnCascadeYes = sharedPref.getBoolean(CASCADED_CLOSE_KEY, false);
            if(blnCascadeYes) {
                // Returning here, before the database is opened, means nothing needs closing.
                finish();
                return;
            }
        }
        // The five-slot arrays run in parallel: index i of each one names a view in recent-card
        // row i. textViewId lists all 24 colour-wheel count boxes.
        Integer[]
            textViewId  = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6,
            R.id.textView7, R.id.textView8, R.id.textView9, R.id.textView10, R.id.textView11, R.id.textView12,
            R.id.textView13, R.id.textView14, R.id.textView15, R.id.textView16, R.id.textView17, R.id.textView18,
            R.id.textView19, R.id.textView20, R.id.textView21, R.id.textView22, R.id.textView23, R.id.textView24},
            colourStashStored = {R.id.recent1, R.id.recent2, R.id.recent3, R.id.recent4, R.id.recent5},
            colourRecentId = {R.id.stash_profile_id1, R.id.stash_profile_id2, R.id.stash_profile_id3, R.id.stash_profile_id4, R.id.stash_profile_id5},
            catalogImageID = {R.id.stash_catalog_image1, R.id.stash_catalog_image2, R.id.stash_catalog_image3, R.id.stash_catalog_image4, R.id.stash_catalog_image5},
            colourProfileID = {R.id.stash_profile_id_name1, R.id.stash_profile_id_name2, R.id.stash_profile_id_name3, R.id.stash_profile_id_name4, R.id.stash_profile_id_name5},
            colourRangeID = {R.id.stash_colour_range1, R.id.stash_colour_range2, R.id.stash_colour_range3, R.id.stash_colour_range4, R.id.stash_colour_range5},
            fibreTypeID = {R.id.stash_fibre_type1, R.id.stash_fibre_type2, R.id.stash_fibre_type3, R.id.stash_fibre_type4, R.id.stash_fibre_type5},
            storedLocationID = {R.id.stash_stored_location1, R.id.stash_stored_location2, R.id.stash_stored_location3, R.id.stash_stored_location4, R.id.stash_stored_location5};
        // The two spellings of the variegated names both appear, and the map sends each pair to
        // one box. The 21 colour names and 5 metallic names land on 24 boxes.
        String[]
            colourArray = { "Orange-Yellow", "Red-Orange", "Violet-Red", "Blue-Violet", "Blue-Green", "Green-Yellow",
                            "Natural/Off-White", "Yellow", "Orange", "Red", "Violet", "Blue", "Green", "Black", "Grey",
                            "White", "Brown", "Varigated - Warm", "Varigated - Cool", "Variegated - Warm", "Variegated - Cool" },
            metallicArray = {"Bronze", "Gold", "Copper", "Silver", "Other Metallic"};
        ArrayList<StashDatabase.StashRecord>
            scdAttributes;
        ArrayList<StashDatabase.StashColourCount>
            tlCount;
        String
            strIncompleteList = "",
            strFinalMessage;
        StashDatabase
            myDB;
        SimpleDateFormat
            shortDate;

        // Maps each colour or metallic name to its count box. Only the variegated spellings share
        // ids, so the map holds exactly the 24 ids listed in textViewId.
        map = new HashMap<>();
        map.put("Yellow", R.id.textView1);
        map.put("Orange-Yellow", R.id.textView2);
        map.put("Orange", R.id.textView3);
        map.put("Red-Orange", R.id.textView4);
        map.put("Red", R.id.textView5);
        map.put("Violet-Red", R.id.textView6);
        map.put("Violet", R.id.textView7);
        map.put("Blue-Violet", R.id.textView8);
        map.put("Blue", R.id.textView9);
        map.put("Blue-Green", R.id.textView10);
        map.put("Green", R.id.textView11);
        map.put("Green-Yellow", R.id.textView12);
        map.put("Black", R.id.textView17);
        map.put("Grey", R.id.textView18);
        map.put("White", R.id.textView19);
        map.put("Natural/Off-White", R.id.textView20);
        map.put("Brown", R.id.textView21);
        map.put("Varigated - Warm", R.id.textView22);
        map.put("Varigated - Cool", R.id.textView23);
        map.put("Variegated - Warm", R.id.textView22);
        map.put("Variegated - Cool", R.id.textView23);
        map.put("Bronze", R.id.textView13);
        map.put("Gold", R.id.textView14);
        map.put("Copper", R.id.textView15);
        map.put("Silver", R.id.textView16);
        map.put("Other Metallic", R.id.textView24);
        // Every box is reset to "0" first. The colour-wheel loop below reads "0" as meaning no row
        // has reached the box on this pass; without the reset, the counts from the previous start
        // would be added again.
        for (int i = 0; i < textViewId.length; i++) {
            ((TextView)findViewById(textViewId[i])).setText("0");
        }

        // The banner is bound to its views and shown again on every start.
        displayBannerAd.InitializeBanner(findViewById(R.id.stash_banner_ad), findViewById(R.id.ad_view));
        displayBannerAd.displayBannerAd();

        // The database stays open from here until stashDBclose at the end of onStart, and every
        // query in between uses this one connection.
        myDB = new StashDatabase();

        strCurrentFilter = "";

        myDB.stashDBopen(mContext);

        // These keys feed both strCurrentFilter and the recent rows. At most five rows can show,
        // because there are five slots.
        Integer[] arrSortedKeys = myDB.stashRecordList(null, null, 5);

        for (Integer intThisKey : arrSortedKeys) {
            // A comma goes in only when the string already has content, so there is no leading
            // comma: keys 12 and 7 give "12", then "12,7".
            strCurrentFilter =  strCurrentFilter.isEmpty() ? strCurrentFilter : strCurrentFilter + ",";
            strCurrentFilter += Integer.toString(intThisKey);
        }

        // With no records, the search, browse and gallery buttons are hidden, and the first-run
        // help card shows further down.
        if(arrSortedKeys.length == 0) { //If there's nothing to see, hide the buttons.
            findViewById(R.id.fab_to_browse).setVisibility(View.GONE);
            findViewById(R.id.fab_to_gallery).setVisibility(View.GONE);
            findViewById(R.id.fab_to_search).setVisibility(View.GONE);
        } else {    //If there's something to see, show the buttons.
            findViewById(R.id.fab_to_browse).setVisibility(View.VISIBLE);
            findViewById(R.id.fab_to_gallery).setVisibility(View.VISIBLE);
            findViewById(R.id.fab_to_search).setVisibility(View.VISIBLE);
        }

        // The records for those keys are shown in the order this call returns them, record i in
        // slot i.
        scdAttributes = myDB.stashRecords(arrSortedKeys);

        if(scdAttributes.size() > 0) {
            // With three records, slots 0 to 2 are filled and shown, and slots 3 and 4 are set
            // GONE. A slot whose view is not a RelativeLayout is skipped.
            for (Integer iNdx = 0; iNdx < colourStashStored.length; iNdx++) {
                View v = findViewById(colourStashStored[iNdx]);
                if (v instanceof RelativeLayout) {
                    final RelativeLayout rl = (RelativeLayout) v;
                    if (iNdx < scdAttributes.size()) {
                        rl.setVisibility(View.VISIBLE);
                        v = findViewById(colourRecentId[iNdx]);

                        if (v instanceof TextView) {
                            TextView tv = (TextView) v;
                            tv.setText(scdAttributes.get(iNdx).getIntID().toString());
                        }

                        v = findViewById(catalogImageID[iNdx]);
                        if (v instanceof ImageView) {
                            ImageView iv = (ImageView) v;
                            // A card without a thumbnail shows the camera icon instead, so an
                            // earlier image is never left in the slot.
                            Bitmap bm = scdAttributes.get(iNdx).getImageThumbnail(mContext);
                            if (bm != null) {
                                iv.setImageBitmap(bm);
                            } else {
                                iv.setImageResource(R.drawable.ic_menu_camera);
                            }
                        }

                        v = findViewById(colourProfileID[iNdx]);
                        if (v instanceof TextView) {
                            TextView tv = (TextView) v;
                            tv.setText(scdAttributes.get(iNdx).getStrIdProfile());
                        }

                        v = findViewById(colourRangeID[iNdx]);
                        if (v instanceof TextView) {
                            TextView tv = (TextView) v;
                            tv.setText(scdAttributes.get(iNdx).getStrColourRange());
                        }

                        v = findViewById(fibreTypeID[iNdx]);
                        if (v instanceof TextView) {
                            TextView tv = (TextView) v;
                            tv.setText(scdAttributes.get(iNdx).getStrFibreType());
                        }

                        v = findViewById(storedLocationID[iNdx]);
                        if (v instanceof TextView) {
                            TextView tv = (TextView) v;
                            tv.setText(scdAttributes.get(iNdx).getStrStoredLocation());
                        }

                        // Each row gets its own listener, but the slot is worked out again from
                        // the clicked view rather than taken from iNdx.
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String strPreviewID = null;

                                // The clicked row is found by matching its id against the slot
                                // ids. The card id is then read back from the text set above, so
                                // the id sent is the one shown in that row.
                                for(int ndx = 0; ndx < colourRecentId.length; ndx++) {
                                    // The Integer element is unboxed, so this compares id values
                                    // rather than object references.
                                    if(colourStashStored[ndx] == v.getId()) {
                                        strPreviewID = ((TextView)findViewById(colourRecentId[ndx])).getText().toString();
                                        break;
                                    }
                                }
                                // Clicked view is not one of the recent rows.
                                if (strPreviewID == null) return;

                                //Process click here
                                Intent intentStashCard = new Intent(mContext, StashCardActivity.class).putExtra("previewID", strPreviewID);
                                startActivity(intentStashCard);
                            }
                        });
                    } else {
                        rl.setVisibility(View.GONE);
                    }
                }
            }
        }    else {
            // With no records, all five recent rows are hidden.
            for (Integer iNdx = 0; iNdx < colourStashStored.length; iNdx++) {
                View v = findViewById(colourStashStored[iNdx]);
                if (v instanceof RelativeLayout) {
                    final RelativeLayout rl = (RelativeLayout) v;
                    rl.setVisibility(View.GONE);
                }
            }
        }

        // With no limit, the key list covers every card, and its length is the total shown. A
        // click opens browsing with no filter; a long press opens the card screen with no extras.
        Integer[] arrAllKeys = myDB.stashRecordList(null, null, null);
        TextView textView = (TextView)findViewById(R.id.colour_wheel_total);
        textView.setText(Integer.toString(arrAllKeys.length));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentUser = new Intent(mContext, ActivityBrowseNav.class);
                startActivity(intentUser);
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(mContext, StashCardActivity.class);
                startActivity(intent);
                // Returning true consumes the long press, so lifting the finger does not also
                // run the click listener on this view.
                return true;
            }
        });

        // The incomplete ids are joined with commas, for example "4,9", and that same list is sent
        // from both the count and its label.
        scdAttributes = myDB.getIncomplete();
        for(int iNdx = 0; iNdx < scdAttributes.size(); iNdx++) {
            strIncompleteList =  strIncompleteList + (strIncompleteList.isEmpty() ? "" : ",") + scdAttributes.get(iNdx).getIntID().toString();
        }

        // INVISIBLE rather than GONE, so the count and label keep their space in the layout.
        if(strIncompleteList.isEmpty()) {
            TextView textViewInc = ((TextView) findViewById(R.id.incomplete));
            textViewInc.setVisibility(View.INVISIBLE);
            TextView textViewLbl = ((TextView) findViewById(R.id.label_incomplete));
            textViewLbl.setVisibility(View.INVISIBLE);
        } else {
            // Final copies are needed because the anonymous listeners below capture these values.
            final String strIncompleteIDs = strIncompleteList;
            final Integer intIncompleteCount = scdAttributes.size();
            TextView textViewInc = ((TextView) findViewById(R.id.incomplete));
            textViewInc.setText(intIncompleteCount.toString());
            textViewInc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ActivitySearchDrawer.class)
                            .putExtra("previewList", strIncompleteIDs);
                    startActivity(intent);
                }
            });
            textViewInc.setVisibility(View.VISIBLE);
            TextView textViewLbl = ((TextView) findViewById(R.id.label_incomplete));
            textViewLbl.setVisibility(View.VISIBLE);
            textViewLbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ActivitySearchDrawer.class)
                            .putExtra("previewList", strIncompleteIDs);
                    startActivity(intent);
                }
            });
        }

        // Every colour box first gets a listener that shows a "no stash cards" toast. The wheel
        // loop below replaces it on any box that receives a row, so the toast is left only on
        // empty boxes.
        for (int i = 0; i < colourArray.length; i++)
        {   final String strThisColour = colourArray[i];
            textView = findViewById(map.get(colourArray[i]));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mContext, String.format("No stash cards available for %s", strThisColour), Toast.LENGTH_LONG).show();
                }
            });
            // Long-press opening of the card screen for a colour is attached only for "(102."
            // versions, so with the current version string no long-press listener is set.
            if(versionName != null) {
                if(versionName.contains("(102.")) {
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            Intent intent = new Intent(mContext, StashCardActivity.class)
                                    .putExtra("previewColour", strThisColour);
                            startActivity(intent);
                            // Returning true consumes the long press, so this box's click
                            // listener does not also run.
                            return true;
                        }
                    });
                }
            }
        }
        // The metallic boxes get the same default toast listener, and the same version test
        // decides their long-press listener.
        for (int i = 0; i < metallicArray.length; i++)
        {   final String strThisMetallic = metallicArray[i];
            textView = findViewById(map.get(metallicArray[i]));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mContext, String.format("No stash cards available for %s", strThisMetallic), Toast.LENGTH_LONG).show();
                }
            });
            if(versionName != null) {
                if(versionName.contains("(102.")) {
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            Intent intent = new Intent(mContext, StashCardActivity.class)
                                    .putExtra("previewColour", strThisMetallic);
                            startActivity(intent);
                            return true;
                        }
                    });
                }
            }
        }

        // Each row gives a colour string, a card count, the first card id and a comma-separated id
        // list.
        tlCount = myDB.getColourWheel();

        for(int iNdx = 0; iNdx < tlCount.size(); iNdx++) {
            String strRowColour = tlCount.get(iNdx).getStrColour();
            final Integer intCount = tlCount.get(iNdx).getIntCount();
            final String
                    strRowId = Integer.toString(tlCount.get(iNdx).getIdFirst()),
                    strRowList = tlCount.get(iNdx).getStrIdList();

            for(int jNdx = 0; jNdx < colourArray.length; jNdx++)
            {
                final String strThisColour = colourArray[jNdx];
                // The first entry of colourArray contained in the row's colour wins, and break
                // stops the search. Order matters: "Orange-Yellow" is listed before "Yellow" and
                // "Orange", so a row named "Orange-Yellow" goes to its own box, although it also
                // contains "Yellow".
                if(strRowColour.contains(strThisColour)) {
                    TextView colourCount = (TextView) findViewById(map.get(strThisColour));
                    // Both variegated spellings share a box: a box already counted this pass
                    // (text not "0") adds this row's count and ids to its own.
                    final String strBoxList = colourCount.getText().toString().equals("0") ? strRowList : colourCount.getTag() + "," + strRowList;
                    colourCount.setTag(strBoxList);

                    // The count adds to what the box already shows: a box reading "3" that gets a
                    // row of 2 shows "5". parseInt is safe here because the box was reset to "0".
                    colourCount.setText(Integer.toString(intCount + Integer.parseInt(colourCount.getText().toString())));
                    // This replaces the toast listener. strRowId is the first id of the last row
                    // to reach this box, while strBoxList holds the ids of all rows that reached
                    // it.
                    colourCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, ActivityBrowseNav.class)
                                    .putExtra("previewID", strRowId)
                                    .putExtra("previewColour", strThisColour)
                                    .putExtra("previewList", strBoxList);
                            startActivity(intent);
                        }
                    });
                    break;
                }
            }
            // Unlike the colour loop, a matching metallic box takes this row's count and list as
            // they are, and the loop keeps checking the remaining metallic names. A row can match
            // a colour box and metallic boxes at the same time.
            for(int jNdx = 0; jNdx < metallicArray.length; jNdx++)
            {
                final String strThisColour = metallicArray[jNdx];
                if(strRowColour.contains(strThisColour)) {
                    TextView colourCount = (TextView) findViewById(map.get(strThisColour));

                    colourCount.setText(Integer.toString(intCount));
                    colourCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, ActivityBrowseNav.class)
                                    .putExtra("previewID", strRowId)
                                    .putExtra("previewColour", strThisColour)
                                    .putExtra("previewList", strRowList);
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        Date now;
        Integer intChangeCount = 0, intDaysSinceLast = 0;
        Long
            datFirstRan = 0L, datLastRan = 0L, datLastRestore = 0L;
        String
            strBackupDir = "";
        // Milliseconds to days: 1 / (24 × 3600 × 1000) = 1 / 86,400,000.
        Double
            dblDays2Mil = (1/(24.0*3600*1000));

        // Respect user preferences from last run.
        if(sharedPref != null) {
            // Any key that is missing leaves its 0 default, which the branches below read as
            // never.
            datFirstRan = sharedPref.getLong(FIRST_RUN_DATE_KEY, datFirstRan);
            strBackupDir = sharedPref.getString(BACKUP_LOCATION_KEY, "");
            datLastRan = sharedPref.getLong(BACKUP_DATE_KEY, datLastRan);
            datLastRestore = sharedPref.getLong(RESTORE_DATE_KEY, datLastRestore);
        }

        // The baseline for counting changes is chosen like this: the restore date when there was a
        // restore but no backup, else the last backup date, else the first-run date. If the
        // first-run date is missing too, the count runs from 0.
        if (((datLastRestore != 0l) && (datLastRan == 0l))) {
            intChangeCount = myDB.getCountSinceDate(datLastRestore, false);
        } else if (datLastRan != 0l) { // Since specified backup.
            intChangeCount = myDB.getCountSinceDate(datLastRan, false);
        } else { // Insurance for never backed up.
            intChangeCount = myDB.getCountSinceDate(datFirstRan, false);
        }

        now = new Date();
        TextView tv = findViewById(R.id.backup_change_count);
        Boolean isNarrowView;
        // charWidth is the width of "a" in this view's paint, truncated to whole pixels. For
        // example, a 1080 px display with 16 px characters is 67 characters wide. That is between
        // 60 and 106, so it is narrow, and the _split string variants are used.
        int charWidth = (int)(tv.getPaint().measureText("a", 0, 1));
        int dispWidth = getResources().getDisplayMetrics().widthPixels;
        int dispWidthInChars = dispWidth/charWidth;

        isNarrowView = ((dispWidthInChars > 60) && (dispWidthInChars < 106));

        // The pattern gives the date, then the 12-hour time with an AM/PM marker, in US
        // formatting.
        shortDate = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
        // The days since the last backup are truncated: 10 days and 5 hours gives 10. When there
        // has never been a backup, datLastRan is 0, so the result counts days from the epoch and
        // passes the 7-day test below whenever there are changes.
        if ((datLastRan != 0l) || (intChangeCount >= 1))
        {
            intDaysSinceLast = (int)((now.getTime()*dblDays2Mil) - (new Date(datLastRan).getTime()*dblDays2Mil));
            strFinalMessage = datLastRan == 0l ? this.getString(R.string.backup_cartouche_location_nocturnal) :
                    String.format(this.getString(R.string.backup_cartouche_backup_date),
                            (shortDate.format(new Date(datLastRan))));
            // The format string is chosen like this: no changes gives the up-to-date text, one
            // change the singular form, and more the plural. The install variant is used when
            // there was neither a backup nor a restore, the backup variant otherwise, and the
            // split form on narrow displays. The change count is the format argument.
            strFinalMessage = String.format(
                    intChangeCount == 0 ? this.getString(R.string.backup_cartouche_backup_uptodate) :
                            (intChangeCount == 1 ? (datLastRan == 0l && datLastRestore == 0l ? (isNarrowView ?
                                    this.getString(R.string.backup_cartouche_install_status_singular_split) :
                                    this.getString(R.string.backup_cartouche_install_status_singular)) :
                                    (isNarrowView ?
                                        this.getString(R.string.backup_cartouche_backup_status_singular_split) :
                                        this.getString(R.string.backup_cartouche_backup_status_singular)))
                                    : (datLastRan == 0l && datLastRestore == 0l ? (isNarrowView ?
                                        this.getString(R.string.backup_cartouche_install_status_plural_split) :
                                        this.getString(R.string.backup_cartouche_install_status_plural)) :
                                        (isNarrowView ?
                                                this.getString(R.string.backup_cartouche_backup_status_plural_split) :
                                                this.getString(R.string.backup_cartouche_backup_status_plural)))
                            ),
                    intChangeCount);
        }

        // When there was a restore, the message becomes its date. It is wrapped in the
        // restore-date text only when there was no backup or the restore is newer than the last
        // backup.
        if (datLastRestore != 0l) {
            strFinalMessage = shortDate.format(new Date(datLastRestore));
            if ((datLastRan == 0l) || (datLastRestore > datLastRan))  {
                strFinalMessage = String.format(this.getString(R.string.backup_cartouche_restore_date),
                        strFinalMessage);
            }
        }

        // An empty database shows the help card, and clicking it opens the card screen with no
        // extras.
        if(arrSortedKeys.length == 0) { //Open with initial help card
            findViewById(R.id.first_run_first_stashcard).setVisibility(View.VISIBLE);
            findViewById(R.id.first_run_first_stashcard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                                Intent intent = new Intent(mContext, StashCardActivity.class);
                                startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.first_run_first_stashcard).setVisibility(View.GONE);
        }

        // Determine status of last backup.
        if ( (intChangeCount >= 5) || //Five or more cards since last backup
                ( (intChangeCount >= 1) && (sharedPref == null) ) || // First backup of new cards (or new user)
                ( (intChangeCount >= 1) && ( (datLastRestore > datLastRan) || (datLastRan == 0l) ) ) || // Restored from stale backup
                ( (intChangeCount >= 1) && (intDaysSinceLast >= 7) ) || // It's over 7 days since last backup
                DEBUG_STATUS) // Testing!!;
        {
            // For example, the card shows with 3 changes when the last backup is 8 days old, and
            // with 1 change when there has never been a backup. It stays hidden with 0 changes
            // unless DEBUG_STATUS is set.
            TextView textBackupDate, textBackupLocation, textBackupCount;
            String strSimpleCount;
            Map<String, String> backupCartoucheMessages;

            // Of the map returned here, only the SIMPLE_BACKUP_COUNT entry is read.
            backupCartoucheMessages = myDB.getBackupCartoucheMessages(true);

            findViewById(R.id.recent_backup).setVisibility(View.VISIBLE);
            findViewById(R.id.recent_backup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActivityBackupSettings.class);
                    startActivity(intent);
                }
            });

            strSimpleCount = backupCartoucheMessages.get(SIMPLE_BACKUP_COUNT);

            textBackupDate = findViewById(R.id.backup_change_count);
            // Shows the last backup date, or the location_nocturnal string when no backup date is
            // stored.
            textBackupDate.setText(datLastRan == 0l ? this.getString(R.string.backup_cartouche_location_nocturnal) :
                    String.format(this.getString(R.string.backup_cartouche_backup_date), shortDate.format(new Date(datLastRan))));

            // The location text is blanked and its view removed from the layout, so only the date
            // and count lines show.
            textBackupLocation = ((TextView) findViewById(R.id.backup_last_location));
            textBackupLocation.setText(this.getString(R.string.blank_space));
            findViewById(R.id.backup_last_location).setVisibility(View.GONE);

            if((strSimpleCount == null) || (strSimpleCount.isEmpty())) {
                findViewById(R.id.backup_last_time).setVisibility(View.GONE);
            } else {
                textBackupCount = ((TextView) findViewById(R.id.backup_last_time));
                textBackupCount.setText(strSimpleCount);
                // The width fits the text plus five characters' room: 7 characters at 16 px gives
                // (7 + 5) × 16 = 192 px.
                textBackupCount.setWidth((strSimpleCount.length() + 5)*charWidth);
            }
        } else {
            findViewById(R.id.recent_backup).setVisibility(View.GONE);
        }

        if ((myDB.getStashCount(null, null, -1) == 0) && !(sharedPref.getBoolean(FIRST_RAN_DIALOG_KEY, false)))
        {   Boolean blnFirstOccurance = sharedPref.getBoolean(FIRST_RUN_DIALOG_KEY, true);

            if(blnFirstOccurance) {
                IsThisYourCard message = new IsThisYourCard(this);

                if(versionName != null && versionName.contains("(102.")) {
                    // In this branch blnFirstOccurance is true, so the ternary always picks a
                    // first-run array. The version decides between the full array for "(102." and
                    // the demo array, and the current version string gives the demo array.
                    strHelpMessages = this.getResources().getStringArray(blnFirstOccurance ? R.array.dialog_first_run : R.array.dialog_next_run);
                } else {
                    strHelpMessages = this.getResources().getStringArray(blnFirstOccurance ? R.array.dialog_first_run_demo : R.array.dialog_next_run);
                }
                strHelpProcess = "First";
                strHelpTitle = this.getString(R.string.dialog_first_run_title);
                strHelpPositive = this.getString(R.string.dialog_first_run_positive);
                strHelpNegative = this.getString(R.string.dialog_first_run_negative);
                strHelpNeutral = this.getString(R.string.dialog_first_run_neutral);
                strHelpFinal = this.getString(R.string.dialog_first_run_final);
                strFinalMessage = "";
                blnHelpCircleRound = true;
                blnHelpCancelable = false;
                // Initialize must run before ShowMessage so the dialog has its title, pages,
                // button labels and flags.
                message.Initialize(strHelpTitle, strHelpMessages,
                        strHelpPositive, strHelpNegative, strHelpNeutral,
                        strHelpFinal, strFinalMessage,
                        blnHelpCancelable, blnHelpCircleRound);

                message.ShowMessage();
            } else {
                IsThisYourCard
                    message;
                String
                    strProcess = "Next";

                // The "Next" process string is passed to the constructor, and the alternate final
                // message replaces the empty one used on the first run.
                message = new IsThisYourCard(this, strProcess);
                strHelpMessages = this.getResources().getStringArray(R.array.dialog_next_run);
                strHelpTitle = this.getString(R.string.dialog_next_run_title);
                strHelpPositive = this.getString(R.string.dialog_next_run_positive);
                strHelpNegative = this.getString(R.string.dialog_next_run_negative);
                strHelpNeutral = this.getString(R.string.dialog_next_run_neutral);
                strHelpFinal = this.getString(R.string.dialog_next_run_final);
                strFinalMessage = this.getString(R.string.dialog_next_run_alternate);
                blnHelpCircleRound = true;
                blnHelpCancelable = false;
                message.Initialize(strHelpTitle, strHelpMessages,
                        strHelpPositive, strHelpNegative, strHelpNeutral,
                        strHelpFinal, strFinalMessage,
                        blnHelpCancelable, blnHelpCircleRound);

                message.ShowMessage();
            }
            // After either dialog, FIRST_RUN_DIALOG_KEY is set false, so any later dialog takes
            // the "Next" path.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(FIRST_RUN_DIALOG_KEY, false);
            editor.apply();
        }

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(FIRST_RAN_DIALOG_KEY, true);
        editor.apply();

        // The database opened earlier is closed once all counts are read. No listener set above
        // touches myDB.
        myDB.stashDBclose();
        // Dropping the reference leaves nothing holding the closed database helper.
        myDB = null;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_main, menu);
    // Returning true makes the inflated menu show.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  { MenuSelection menu = new MenuSelection();

    // MenuSelection gets the first chance at the item. Only when it returns false does the default
    // handling run.
    if (menu.doSettingSelection(mContext, item)) return(true);
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent motionEvent)
  { return false;
  }

  @Override
  public boolean onDoubleTap(MotionEvent motionEvent)
  { Toast.makeText(this, "Add it here", Toast.LENGTH_LONG).show();
    // Both double-tap callbacks show a toast and return false, leaving the event unconsumed.
    return false;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent motionEvent)
  { Toast.makeText(this, "Add new", Toast.LENGTH_LONG).show();
    return false;
  }

  @SuppressWarnings("StatementWithEmptyBody")
  @Override
  public boolean onNavigationItemSelected(MenuItem item)
  { MenuSelection menu = new MenuSelection();

    // The drawer item goes to MenuSelection, the drawer closes, and returning true marks the item
    // as the selected one in the navigation view.
    menu.doMenuSelection(mContext, item);

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }
}

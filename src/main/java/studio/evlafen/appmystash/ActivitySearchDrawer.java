package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import studio.evlafen.appmystash.ui.Keyboard;
import studio.evlafen.appmystash.ui.MenuSelection;
import studio.evlafen.appmystash.util.StashDatabase;

/**
 * Search screen with a navigation drawer. Selection state and views are static so that the static
 * methods called from the list adapter can reach them; these fields outlive any one instance.
 */
public class ActivitySearchDrawer extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Bundle key for strCurrentFilter in the saved instance state.
     */
    public static final String STASH_FILTER_KEY = "filter";
    public static final String CLICK_IMAGE_KEY = "pick_click_image";
    public static final String ROTATE_IMAGE_KEY = "rotate_image";
    /**
     * Default shared preference read in onStart; when true, this activity finishes as soon as it
     * starts.
     */
    public static final String CASCADED_CLOSE_KEY = "cascaded_close";

    private static final boolean DEBUG = false;

    private static String versionName;
    private static Context mContext;
    /**
     * Lets onStart skip re-filtering on the first start, since onCreate has just built the list.
     */
    private Boolean blnFirstRun = true;
    private static CheckBox chkSelectAll;    // selection check box to select/deselect the whole page

    private static Integer INITIALIZATION_DELAY = 50;
    private static Integer STARTUP_DELAY = 1000;    // delay before hiding the keyboard on start

    /**
     * Comma separated record IDs of the current results, e.g. "4,9,15"; null when a search found
     * nothing or nothing has been searched yet.
     */
    private static String strCurrentFilter = null;

    private static Boolean blnShowBoxes = false;    // flag to display or hide all checkboxes
    /**
     * intCountChecked counts checked cards; intSelected holds their record IDs, with no duplicates
     * added; intLastClicked is -1 until a card is checked.
     */
    private static Integer intCountChecked = 0;
    private static Integer intLastClicked = -1;
    private static ArrayList<Integer> intSelected = new ArrayList<>();

    private static FloatingActionButton fabBrowse;
    private static FloatingActionButton fabGallery;

    StashDatabase stashDatabase = new StashDatabase();
    String strRecordFilter = null;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_drawer);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The "100." test further down depends on this string.
        versionName = "2.0.2 (100.014)";

        // Comma separated record IDs handed back by the card view under "previewList".
        strRecordFilter = getIntent().getStringExtra("previewList");  // returning from viewing a card, or return button pressed

        // Without a saved state the static filter and selection are reset; otherwise they would
        // carry over from an earlier instance.
        if (savedInstanceState != null) {
            strCurrentFilter = savedInstanceState.getString(STASH_FILTER_KEY);
        } else {
            strCurrentFilter = null;
            intSelected = new ArrayList<>();
            intCountChecked = 0;
            intLastClicked = -1;
            blnShowBoxes = false;
        }

        mContext = ActivitySearchDrawer.this;

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fabBrowse = (FloatingActionButton) findViewById(R.id.fab_to_browse);
        fabGallery = (FloatingActionButton) findViewById(R.id.fab_to_gallery);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterSearchResults();
            }
        });

        fabBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewStashCards(intLastClicked);
            }
        });

        fabGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewGallery(intLastClicked);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // test to see if the version is set to demo
        if (versionName.contains("100.")) {
            // get the drawer and change the header background
            Integer navHeaders = navigationView.getHeaderCount();
            View v = navigationView.getHeaderView(0);
            // The header background is only changed when the first header is a LinearLayout and
            // the device runs Lollipop or later.
            if ((v != null) && (v instanceof LinearLayout) && (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)) {

                LinearLayout liner = (LinearLayout) v;
                liner.setBackgroundResource(R.drawable.appmystash_drawer_liner_demo);
            }
        }

        // open the Database
        stashDatabase.stashDBopen(this);

        // add colours to the colour combo box
        Spinner spinner = (Spinner) findViewById(R.id.combo_colour);
        // The prompt goes in position 0; filterSearchResults ignores any selection whose text
        // contains "--".
        String[] arrColours = getResources().getStringArray(R.array.list_colours);
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.search_by_colour));
        for (String strColour : arrColours) {
            list.add(strColour);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // add fibres to the fibre combo box
        spinner = (Spinner) findViewById(R.id.combo_fibre);
        String[] arrFibres = getResources().getStringArray(R.array.fibre_list);
        list = new ArrayList<String>();
        list.add(getString(R.string.search_by_fibre));
        for (String strFibre : arrFibres) {
            list.add(strFibre);
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // add products to the combo box
        spinner = (Spinner) findViewById(R.id.combo_product);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, stashDatabase.getProductNames(getString(R.string.search_by_product)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // add manufacturers to the combo box
        spinner = (Spinner) findViewById(R.id.combo_manufacturer);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, stashDatabase.getManufacturers(getString(R.string.search_by_manufacturer)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // was the activity loaded from an initial click, but resumed with the back button
        Integer[] arrSearchResults = null;
        // Integer.parseInt throws on any non-numeric entry, so "3,,7" fails here; split drops only
        // trailing empty strings.
        if ((strRecordFilter != null) && (!strRecordFilter.isEmpty())) {
            String strRecords[] = strRecordFilter.split(",");
            arrSearchResults = new Integer[strRecords.length];
            for (Integer i = 0; i < strRecords.length; i++) {
                arrSearchResults[i] = Integer.parseInt(strRecords[i]);
            }
        }

        // if there is a strCurrentFilter, build the search results from it
        if ((strCurrentFilter != null) && (!strCurrentFilter.isEmpty())) {
            String strRecords[] = strCurrentFilter.split(",");
            arrSearchResults = new Integer[strRecords.length];
            for (Integer i = 0; i < strRecords.length; i++) {
                arrSearchResults[i] = Integer.parseInt(strRecords[i]);
            }
        } else
            strCurrentFilter = strRecordFilter;

        // get the list of stash/all cards
        ArrayList<StashDatabase.StashRecord> stashRecords = stashDatabase.stashRecords(arrSearchResults);

        // add an empty record at the end of the list
        stashRecords.add((stashDatabase.getEmptyRecord()));

        // set the adapter
        StashListAdapter sdcAdapter = new StashListAdapter(mContext, R.layout.fragment_stash_minicard, stashRecords);

        ListView lv = (ListView) findViewById(R.id.search_results);
        lv.setAdapter(sdcAdapter);

        // setup the Select All button
        chkSelectAll = (CheckBox) findViewById(R.id.check_select_all);
        chkSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if the checkbox is selected, select all the checkboxes
                if (((CheckBox) v).isChecked())
                    selectAllCheckboxes();
                else
                    clearAllCheckboxes();
            }
        });

        // close the Database
        stashDatabase.stashDBclose();
    }

    /**
     * Back closes in stages: the drawer first, then any checked cards are cleared, then the
     * checkboxes are hidden, and only then the activity closes.
     */
    @Override
    public void onBackPressed() {
        ListView lv;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else if (blnShowBoxes) {
            if (intCountChecked > 0) {
                // if Select boxes are visible, clear them all
                clearAllCheckboxes();
            } else {
                // hide checkboxes
                blnShowBoxes = false;
                lv = (ListView) findViewById(R.id.search_results);
                ((StashListAdapter) lv.getAdapter()).setBlnShowChecked(true);  // underlying adapter works backwards!
                viewCheckBoxes(lv, false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuSelection handles the item when it returns true; anything else falls through to the
        // default handling.
        boolean blnResult = new MenuSelection().doSettingSelection(mContext, item);
        if (blnResult) {
            return blnResult;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets a restarted process rebuild the same result list in onCreate.
        outState.putString(STASH_FILTER_KEY, strCurrentFilter);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A search screen opened over this one and since closed left the static fields on its
        // own context and views; they point to this screen again before anything uses them.
        mContext = ActivitySearchDrawer.this;
        chkSelectAll = (CheckBox) findViewById(R.id.check_select_all);
        fabBrowse = (FloatingActionButton) findViewById(R.id.fab_to_browse);
        fabGallery = (FloatingActionButton) findViewById(R.id.fab_to_gallery);

        // On later starts, such as returning from a card, the list is rebuilt from the current
        // field values.
        if (!blnFirstRun)
            filterSearchResults();

        blnFirstRun = false;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        if (settings != null) {
            // finish() does not return, so the listeners and the delayed keyboard hide below are
            // still set up.
            Boolean blnCascadedClose = settings.getBoolean(CASCADED_CLOSE_KEY, Boolean.valueOf(false));
            if (blnCascadedClose)
                finish();
        }

        final EditText edtSearch = (EditText) findViewById(R.id.input_search);
        final EditText edtGauge = (EditText) findViewById(R.id.input_gauge);

        if(edtSearch != null) {
            edtSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayTheSoftKeyboard();
                }
            });
        }
        if(edtGauge != null) {
            edtGauge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayTheSoftKeyboard();
                }
            });
        }

        // Defer hiding the keyboard to allow display to load
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // hide the keyboard
                hideTheSoftKeyboard();
            }
        }, STARTUP_DELAY);
    }

    // Filter the card list
    private void filterSearchResults() {

        stashDatabase.stashDBopen(mContext);

        // check each of the filter fields
        Spinner spinner = (Spinner) findViewById(R.id.combo_colour);
        Spinner fbrspinner = (Spinner) findViewById(R.id.combo_fibre);
        Spinner prdspinner = (Spinner) findViewById(R.id.combo_product);
        Spinner mnfspinner = (Spinner) findViewById(R.id.combo_manufacturer);
        EditText edtSearch = (EditText) findViewById(R.id.input_search);
        EditText edtGauge = (EditText) findViewById(R.id.input_gauge);
        Spinner stdspinner = (Spinner) findViewById(R.id.combo_standard_weight);

        // build multiple row filter
        String[][] filterValues = {{"", null}, {"", null}, {"", null}, {"", null}, {"", null}, {"", null}, {"", null}};

        // get the selected colour
        if (!spinner.getSelectedItem().toString().contains("--"))
            filterValues[0] = new String[]{"colour_range", spinner.getSelectedItem().toString()};
        // get the selected fibre
        if (!fbrspinner.getSelectedItem().toString().contains("--"))
            filterValues[1] = new String[]{"fibre_type", fbrspinner.getSelectedItem().toString()};
        // get the selected Product Name
        if (!prdspinner.getSelectedItem().toString().contains("--"))
            filterValues[2] = new String[]{"product_name", prdspinner.getSelectedItem().toString()};
        // set the selected manufacturer
        if (!mnfspinner.getSelectedItem().toString().contains("--"))
            filterValues[3] = new String[]{"manufacturer", mnfspinner.getSelectedItem().toString()};
        // get the std weight
        if (!stdspinner.getSelectedItem().toString().contains("--"))
            filterValues[4] = new String[]{"stash_std_weight", stdspinner.getSelectedItem().toString()};
        // get the gauge
        if (edtGauge.getText().toString() != null && !edtGauge.getText().toString().isEmpty())
            filterValues[5] = new String[]{"stash_skein_gauge", edtGauge.getText().toString()};
        // get the keyword/keyphrase
        if (edtSearch.getText().toString() != null && !edtSearch.getText().toString().isEmpty())
            filterValues[6] = new String[]{"keyword", edtSearch.getText().toString()};

        // get a filter for selected records
        strRecordFilter = getIntent().getStringExtra("previewList");  // returning from viewing a card, or return button pressed
        // Only when every field is blank and an intent list exists; slot 0 can be reused because
        // the colour combo is unset in that case.
        if ((strRecordFilter != null) && (!strRecordFilter.isEmpty()) &&
                spinner.getSelectedItem().toString().contains("--") &&
                fbrspinner.getSelectedItem().toString().contains("--") &&
                prdspinner.getSelectedItem().toString().contains("--") &&
                mnfspinner.getSelectedItem().toString().contains("--") &&
                stdspinner.getSelectedItem().toString().contains("--") &&
                edtGauge.getText().toString().isEmpty() && edtSearch.getText().toString().isEmpty()) {
            filterValues[0] = new String[]{"incomplete", "true"};
        }

        Integer[] arrSearchResults = stashDatabase.stashRecordList(null, filterValues, -1);

        // if the list contains any values, create the strSelected field
        strCurrentFilter = "";
        // An empty result leaves strCurrentFilter null and shows a toast; the list is still
        // rebuilt from the empty array.
        if (arrSearchResults.length == 0) {
            // if there are no records
            strCurrentFilter = null;
            Toast.makeText(mContext, getString(R.string.search_no_results), Toast.LENGTH_LONG).show();

        } else {
            // otherwise, build the list of selected cards
            for (int i = 0; i < arrSearchResults.length; i++) {
                // Results {4, 9, 15} give "4,9,15".
                strCurrentFilter += (strCurrentFilter.isEmpty() ? "" : ",") + Integer.toString(arrSearchResults[i]);
            }
        }

        // get the list of stash/all cards
        ArrayList<StashDatabase.StashRecord> stashRecords = stashDatabase.stashRecords(arrSearchResults);

        // add an empty record at the end of the list
        stashRecords.add((stashDatabase.getEmptyRecord()));

        // set the adapter
        StashListAdapter sdcAdapter = new StashListAdapter(mContext, R.layout.fragment_stash_minicard, stashRecords);

        ListView lv = (ListView) findViewById(R.id.search_results);
        lv.setAdapter(sdcAdapter);

        // close the Database
        stashDatabase.stashDBclose();

        // also scrap the current selected
        intSelected = new ArrayList<>();
        // Every selection is dropped because the rows it referred to have been replaced.
        intCountChecked = 0;
        // uncheck all
        chkSelectAll.setChecked(false);

        // also remove the FAB
        chkSelectAll.setVisibility(View.INVISIBLE);
        fabBrowse.setVisibility(View.INVISIBLE);
        fabGallery.setVisibility(View.INVISIBLE);

        // hide the keyboard
        hideTheSoftKeyboard();
    }

    // Toggle the selection of a card, or open it when checkboxes are hidden
    public static void viewStashCard(Integer intStashRecID, ViewGroup current) {
        // adjust the view if SELECT boxes are visible
        // also check the Checkbox value
        CheckBox chk = (CheckBox) current.findViewById(R.id.itemCheckBox);
        if (chk.getVisibility() == View.VISIBLE) {
            chk.setChecked(!chk.isChecked());
            // Any single toggle unchecks Select All.
            chkSelectAll.setChecked(false);
            countClicks(intStashRecID, chk.isChecked());
        } else {
            // display the details for the selected record
            String strStashRecID = Integer.toString(intStashRecID);
            Intent intentStashCard = new Intent(mContext, StashCardActivity.class)
                    .putExtra("previewID", strStashRecID)
                    .putExtra("previewList", strCurrentFilter);
            mContext.startActivity(intentStashCard);
        }
    }

    // View the checkboxes in the specified view and subviews for selection
    public static void viewCheckBoxes(ViewGroup current, Boolean blnShow) {
        // display the checkboxes
        blnShowBoxes = blnShow;

        // show or hide the Select All button
        chkSelectAll.setVisibility((blnShow ? View.VISIBLE : View.INVISIBLE));

        if ((current instanceof RelativeLayout) || (current instanceof LinearLayout)) {
            // if this is the relative parent of a MiniCard, get the ListView
            ViewGroup grandViewParent = (ViewGroup) current.getParent();
            if (grandViewParent instanceof RelativeLayout || grandViewParent instanceof LinearLayout)
                grandViewParent = (ViewGroup) grandViewParent.getParent();
            if (grandViewParent instanceof ListView) {
                // if we have hit the listview, set the value
                ((StashListAdapter) ((ListView) grandViewParent).getAdapter()).setBlnShowChecked(blnShow);
                // and adjust the view
                ((StashListAdapter) ((ListView) grandViewParent).getAdapter()).setCheckboxes(grandViewParent);
            }

        } else if (current instanceof ListView) {
            // set the adapter to display checkboxes or not
            ((StashListAdapter) ((ListView) current).getAdapter()).setBlnShowChecked(blnShow);
            // and adjust the view
            ((StashListAdapter) ((ListView) current).getAdapter()).setCheckboxes(current);
        }
    }

    // Select all the check boxes
    private void selectAllCheckboxes() {

        blnShowBoxes = true;

        // open the Database
        stashDatabase.stashDBopen(mContext);

        // build the record list from the current filter
        Integer[] arrSearchResults = null;
        if ((strCurrentFilter != null) && (!strCurrentFilter.isEmpty())) {
            String strRecords[] = strCurrentFilter.split(",");
            arrSearchResults = new Integer[strRecords.length];
            for (Integer i = 0; i < strRecords.length; i++) {
                arrSearchResults[i] = Integer.parseInt(strRecords[i]);
            }
        }

        // get the list of stash/all cards
        ArrayList<StashDatabase.StashRecord> stashRecords = stashDatabase.stashRecords(arrSearchResults);

        // add all the records to the countChecked
        for (Integer i = 0; i < stashRecords.size(); i++) {
            // A record that throws is skipped so the rest are still counted.
            try {
                countClicks(stashRecords.get(i).getIntID(), true);
            } catch (Exception e) {
                // ignore records that cannot be counted
            }
        }

        ListView lv = (ListView) findViewById(R.id.search_results);
        ((StashListAdapter) lv.getAdapter()).setStashSelection(stashRecords);

        setCheckBoxes();
        // Has to come after the loop because every countClicks call unchecks Select All.
        chkSelectAll.setChecked(true);

        stashDatabase.stashDBclose();
    }

    // Clear all the check boxes
    private void clearAllCheckboxes() {
        // reset the count and buffer, and uncheck all
        intCountChecked = 0;
        intSelected = new ArrayList<>();
        chkSelectAll.setChecked(false);

        ListView lv = (ListView) findViewById(R.id.search_results);
        ((StashListAdapter) lv.getAdapter()).setStashSelection(null);

        setCheckBoxes();

        // clear the FAB
        fabBrowse.setVisibility(View.INVISIBLE);
        fabGallery.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the checkbox of each attached row and checks it only when the row's stash_profile_id
     * parses to an ID in intSelected. getChildAt returns null past the attached rows, and null
     * matches neither branch.
     */
    public void setCheckBoxes() {

        ListView lv = (ListView) findViewById(R.id.search_results);
        ((StashListAdapter) lv.getAdapter()).setBlnShowChecked(true);

        // show the check boxes of the visible rows and set their checked state from the selection
        View chain = lv;
        for (Integer i = 0; i < lv.getCount(); i++) {
            chain = lv.getChildAt(i);
            // If it's a RelativeLayout...
            if (chain instanceof RelativeLayout) {
                for (Integer j = 0; j < ((RelativeLayout) chain).getChildCount(); j++) {
                    // get the view contained in this RelativeLayout
                    View chainChain = ((RelativeLayout) chain).getChildAt(j);
                    // If it's a CheckBox, set it's visibility.
                    if (chainChain instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) chainChain;
                        checkBox.setVisibility(View.VISIBLE);
                        // also set the check value
                        TextView txtID = (TextView) ((RelativeLayout) chain).findViewById(R.id.stash_profile_id);
                        // Rows with an empty ID text are left unchecked.
                        if ((txtID != null) && (!txtID.getText().toString().isEmpty()) && (intSelected.contains(Integer.parseInt(txtID.getText().toString()))))
                            checkBox.setChecked(true);
                        else
                            checkBox.setChecked(false);
                    }
                }
            } else if (chain instanceof LinearLayout) {
                for (Integer j = 0; j < ((LinearLayout) chain).getChildCount(); j++) {
                    // get the view contained in this LinearLayout
                    View chainChain = ((LinearLayout) chain).getChildAt(j);
                    // If it's a CheckBox, set it's visibility.
                    if (chainChain instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) chainChain;
                        checkBox.setVisibility(View.VISIBLE);
                        // also set the check value
                        TextView txtID = (TextView) ((LinearLayout) chain).findViewById(R.id.stash_profile_id);
                        if ((!txtID.getText().toString().isEmpty()) && (intSelected.contains(Integer.parseInt(txtID.getText().toString()))))
                            checkBox.setChecked(true);
                        else
                            checkBox.setChecked(false);
                    }
                }
            }
        }

    }

    /**
     * The parameter hides the field of the same name. Opens the card view at the last clicked card
     * with the checked IDs in list order, e.g. [5, 2, 8] gives "5,2,8"; the list is null when
     * nothing is checked.
     */
    public void viewStashCards(Integer intLastClicked) {
        // display the checked items
        String strStashRecID = Integer.toString(intLastClicked);

        // if the list contains any values, create the strSelected field
        String strSelected = null;
        if (intSelected.size() > 0) {
            // otherwise, build the list of selected cards
            strSelected = "";
            for (Integer i = 0; i < intSelected.size(); i++) {
                if (!strSelected.isEmpty())
                    strSelected += ",";
                strSelected += Integer.toString(intSelected.get(i));
            }
        }
        Intent intentStashCard = new Intent(mContext, StashCardActivity.class)
                .putExtra("previewID", strStashRecID)
                .putExtra("previewList", strSelected);
        mContext.startActivity(intentStashCard);
    }

    /**
     * Same as viewStashCards, but opens the gallery.
     */
    public void viewGallery(Integer intLastClicked) {
        // display the checked items
        String strStashRecID = Integer.toString(intLastClicked);

        // if the list contains any values, create the strSelected field
        String strSelected = null;
        if (intSelected.size() > 0) {
            // otherwise, build the list of selected cards
            strSelected = "";
            for (Integer i = 0; i < intSelected.size(); i++) {
                if (!strSelected.isEmpty())
                    strSelected += ",";
                strSelected += Integer.toString(intSelected.get(i));
            }
        }
        Intent intentStashCard = new Intent(mContext, ActivityGallery.class)
                .putExtra("previewID", strStashRecID)
                .putExtra("previewList", strSelected);
        mContext.startActivity(intentStashCard);
    }

    /**
     * Keeps the count, the selected IDs, the last clicked ID and the floating buttons in step for
     * one checkbox change.
     */
    public static void countClicks(Integer intStashRecID, Boolean blnCheck) {
        if (blnCheck) {
            // increment the count
            intLastClicked = intStashRecID;
            // A repeated check of the same ID leaves the count unchanged.
            if (!intSelected.contains(intStashRecID)) {
                intCountChecked++;
                // and add to the selected records
                intSelected.add(intStashRecID);
            }
        } else {
            // decrement the count
            intCountChecked--;
            // remove takes an Integer here, so it removes by value, not by index.
            if (intSelected.contains(intStashRecID)) {
                // and remove from the selected records
                intSelected.remove(intStashRecID);
                // and set the last selected record
                if (intSelected.size() > 0)
                    intLastClicked = intSelected.get(intSelected.size() - 1);
            }
        }
        // also disable the select all button
        chkSelectAll.setChecked(false);
        // The browse and gallery buttons show only when more than one card is checked.
        if (intCountChecked > 1) {
            // make the FAB visible
            fabBrowse.setVisibility(View.VISIBLE);
            fabGallery.setVisibility(View.VISIBLE);
        } else {
            // hide the FAB
            fabBrowse.setVisibility(View.INVISIBLE);
            fabGallery.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        new MenuSelection().doMenuSelection(mContext, item);

        // The drawer closes after every item, whatever MenuSelection did.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /*
    * Hide the Keyboard
    */
    private void hideTheSoftKeyboard() {
        // Falls back to the search field when nothing has focus, so Keyboard always gets a view
        // from this layout.
        View v = getCurrentFocus();
        if(v == null)
            v = findViewById(R.id.input_search);
        Keyboard keyboard = new Keyboard(mContext, v);
        keyboard.hideTheSoftKeyboard();
    }

    /*
    * Display the Keyboard
    */
    private void displayTheSoftKeyboard() {
        View v = getCurrentFocus();
        if(v == null)
            v = findViewById(R.id.input_search);
        Keyboard keyboard = new Keyboard(mContext, v);
        keyboard.displayTheSoftKeyboard();
    }

}

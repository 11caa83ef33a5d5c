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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Setup to navigate the home page activity
 */
public class ActivityBrowseNav extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * These fields are static so the static helpers called from grid items can reach them. Each
     * onCreate and onStart reassigns them to the instance of this activity being shown.
     */
    private static Context mContext;
    private static FloatingActionButton fabBrowse, fabGallery;
    private static CheckBox chkSelectAll;
    public static final String STASH_FILTER_KEY = "filter"; // your String storage key
    public static final String BROWSE_SELECTION_KEY = "selection";
    public static final String ROTATE_IMAGE_KEY = "rotate_image";
    public static final String CLICK_IMAGE_KEY = "pick_click_image";
    public static final String CASCADED_CLOSE_KEY = "cascaded_close";

    private static String versionName;              // app version name; "100." marks the demo build

    private static final boolean DEBUG = false;
    private Boolean blnFirstRun = true;
    private StashDatabase stashDatabase = new StashDatabase();

    private static String strCurrentFilter = null; // too hold current filter string list: "1,3,5,6,79...."
    private static Integer INITIALIZATION_DELAY = 50;
    private static Integer STARTUP_DELAY = 1000; // default: 1000   wait to hide soft keyboard on app start
    private static Boolean blnShowBoxes = false;
    private static Integer intCountChecked = 0;
    private static Integer intLastClicked = -1;
    /**
     * IDs of checked cards. countClicks adds an ID only if it is not already present.
     */
    private static ArrayList<Integer> intSelected = new ArrayList<>();
    private String strRecordFilter = null; //holds a list of stash profile ID's to use as the
                                            //initial gallery filter sent by the starting intent
    private String strColourFilter = null; //holds a colour name from the Colour Grid picker in Gallery
    Dialog dialog;


    //App Lifecycle----------------------------------------------------------------
    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_nav);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The "100." test further down reads this value.
        versionName = "2.0.2 (100.014)";
        mContext = this;

        fabBrowse = (FloatingActionButton) findViewById(R.id.fab_to_browse);
        fabGallery = (FloatingActionButton) findViewById(R.id.fab_to_gallery);

        // get the filters initially sent by the Home button and other searches if available
        strRecordFilter = getIntent().getStringExtra("previewList"); //string list of stash id's: "1,3,5,7,9...."
        strColourFilter = getIntent().getStringExtra("previewColour"); //string colour name: "Red,Blue,Green...."

        // Stays null when neither the intent nor saved state supplies a filter.
        Integer[] intRecordList = null;

        // restore filter settings after a configuration change
        if (savedInstanceState != null) {
            // getString returns null when the key is absent, which falls through to the intent
            // filter below.
            strCurrentFilter = savedInstanceState.getString(STASH_FILTER_KEY);
        } else {
            strCurrentFilter = null;  // start new filter
            // a new screen starts with nothing ticked and no boxes
            intSelected = new ArrayList<>();
            intCountChecked = 0;
            intLastClicked = -1;
            blnShowBoxes = false;
        }


        //search button: apply the filter inputs
        FloatingActionButton fabSearch = (FloatingActionButton) findViewById(R.id.fab);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterSearchResults();
            }
        });

        //FAB browse click handler
        fabBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewStashCards(intLastClicked);
            }
        });

        //FAB gallery click handler
        fabGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewGallery(intLastClicked);
            }
        });

        //check box selectAll direct to gallery OnClick handler
        chkSelectAll = (CheckBox) findViewById(R.id.check_select_all);
        chkSelectAll.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) selectAllCheckboxes();
                else clearAllCheckboxes();
            }
        });

        //set navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // syncState below aligns the toolbar's drawer icon with the drawer's current open or
        // closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //set navigation drawer
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // demo builds get a special navigation header background
        if (versionName.contains("100.")) {
            Integer headerCount = navigationView.getHeaderCount();
            View headerLayout = navigationView.getHeaderView(0);
            if (headerLayout != null) {
                if (headerLayout instanceof LinearLayout) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                        headerLayout.setBackgroundResource(R.drawable.appmystash_drawer_liner_demo);
                    }

                }
            }
        }

        // open the stash database
        stashDatabase.stashDBopen(this);

        // GET DATA FOR SPINNERS
        // get filter string lists from the string array resources
        Spinner colorBox = (Spinner) findViewById(R.id.combo_colour);
        String[] colorChoices = getResources().getStringArray(R.array.list_colours);
        List<String> colorList = new ArrayList<>();
        // Spinner basics: Add prompt for first item:
        colorList.add(getString(R.string.search_by_colour));
        for (String choice : colorChoices)
            colorList.add(choice);
        // put adapter for list in spinner
        ArrayAdapter<String> adpColour = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, colorList);
        adpColour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorBox.setAdapter(adpColour);
        // if a colour was selected from the 'Colour Picker' grid in Gallery, then display it and apply the filter
        if (strColourFilter != null && !strColourFilter.isEmpty()) {
            // The match is exact and case-sensitive. With no match the prompt stays selected; if
            // several entries match, the last one wins.
            for (Integer i=0; i < colorBox.getCount(); i++) {
                if (colorBox.getItemAtPosition(i).toString().equals(strColourFilter))
                    colorBox.setSelection(i);
            }
        }

        Spinner fibreBox = (Spinner) findViewById(R.id.combo_fibre);
        String[] fibreChoices = getResources().getStringArray(R.array.fibre_list);
        List<String> fibreList = new ArrayList<>();
        //Add prompt for first item:
        fibreList.add(getString(R.string.search_by_fibre));
        for (String choice : fibreChoices)
            fibreList.add(choice);
        // put adapter for list in spinner
        ArrayAdapter<String> adpFibre = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fibreList);
        adpFibre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fibreBox.setAdapter(adpFibre);

        //GET PRODUCT NAME LIST FROM STASH LIBRARY
        Spinner productBox = (Spinner) findViewById(R.id.combo_product);
        List<String> productList = stashDatabase.getProductNames(getString(R.string.search_by_product));
        // put adapter for list in spinner
        ArrayAdapter<String> adpProduct = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, productList);
        adpProduct.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productBox.setAdapter(adpProduct);

        //GET MANUFACTURER LIST FROM STASH LIBRARY
        Spinner manufacturerBox = (Spinner) findViewById(R.id.combo_manufacturer);
        List<String> manufacturerList = stashDatabase.getManufacturers(getString(R.string.search_by_manufacturer));
        // put adapter for list in spinner
        ArrayAdapter<String> adpManufacturer = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, manufacturerList);
        adpManufacturer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        manufacturerBox.setAdapter(adpManufacturer);


        //CREATE STRING FILTER LIST AND APPLY IT TO THE GALLERY AND SET THE GALLERY LIST TO THE FILTER
        //
        // Check if a record filter has been sent from a previous activity,
        // if so, parse filter string to integer list, then place into integer array
        if (strRecordFilter != null && !strRecordFilter.isEmpty()) {
            String[] parts = strRecordFilter.split(","); // split the string to get integers
            intRecordList = new Integer[parts.length];
            // parse String to Integer, and save to array
            for (Integer i=0; i < parts.length; i++)
                intRecordList[i] = Integer.parseInt(parts[i]);
        }
        // attempt to restore and process previous filter list; the loop below writes it anew
        if (strCurrentFilter != null && !strCurrentFilter.isEmpty()) {
            String[] parts = strCurrentFilter.split(","); // split the string to get integers
            intRecordList = new Integer[parts.length];
            // parse String to Integer, and save to array
            for (Integer i=0; i < parts.length; i++)
                intRecordList[i] = Integer.parseInt(parts[i]);
        }
        strCurrentFilter = "";


        //CREATE THE ARRAY OF STASH RECORDS AND SET ADAPTER TO THE RECORD LIST
        //
        final GridView gridView = (GridView) findViewById(R.id.search_results);

        ArrayList<StashDatabase.StashRecord> stashRecords = stashDatabase.stashRecords(intRecordList);

        for (Integer add = 0; add < 6; add += 1) {
            stashRecords.add(stashDatabase.getEmptyRecord());   //add empty rows below final row
        }

        // Appends the ID of every record whose ID is not null, comma-separated after any existing
        // text. Starting from "" with records 3 and 7, this gives "3,7". The result is what the
        // grid click passes on as previewList.
        for (Integer nn = 0; nn < stashRecords.size(); nn += 1) {
            if (stashRecords.get(nn).getIntID() != null) {
                if (!strCurrentFilter.isEmpty())
                    strCurrentFilter += ",";
                strCurrentFilter += Integer.toString(stashRecords.get(nn).getIntID());
            }
        }
        // Create an object of the StashGridAdapter class and set the
        // adapter to the above GridView to populate grids with customizable data: image, checkbox, and text
        gridView.setAdapter(new StashGridAdapter(mContext, R.layout.fragment_browse_gallery_item, stashRecords));



        // Implement On Item click listener
        //
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // show what was selected
                Toast.makeText(view.getContext(), "Clicked on " + pos, Toast.LENGTH_SHORT).show();

                // This stays "-1" when the clicked view is a CheckBox or any type not matched
                // below.
                String strProfile = "-1"; //where profile id is passed into Activity for preview
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    TextView profileID = (TextView) view.findViewById(R.id.stash_profile_id);
                    strProfile = profileID.getText().toString();
                } else if (view instanceof CheckBox) {
                    CheckBox cb = (CheckBox) view;
                } else if (view instanceof RelativeLayout) {
                    TextView profileID = (TextView) view.findViewById(R.id.stash_profile_id);
                    strProfile = profileID.getText().toString();
                }

                // PASS A LIST FILTER TO THE NEXT ACTIVITY:
                // 1) user wants to see the entire library,
                // 2) user wants to see search result list
                //
                // CREATE AN INTENT TO VIEW THE ENTIRE COLLECTION CARD SELECTOR
                Intent intent = new Intent(mContext, StashCardActivity.class)
                        .putExtra("previewID", strProfile)
                        .putExtra("previewList", strCurrentFilter);
                startActivity(intent);
            }
        });


        // The database is closed once onCreate has loaded its records. filterSearchResults and
        // selectAllCheckboxes each reopen and close it around their own queries.
        stashDatabase.stashDBclose();


    }   //end onCreate


    // set current list filter to user input values and display the screen
    private void filterSearchResults() {

        stashDatabase.stashDBopen(mContext);

        Spinner spinner_colour = (Spinner) findViewById(R.id.combo_colour);
        Spinner spinner_fibre = (Spinner) findViewById(R.id.combo_fibre);
        Spinner spinner_product = (Spinner) findViewById(R.id.combo_product);
        Spinner spinner_manufacturer = (Spinner) findViewById(R.id.combo_manufacturer);
        EditText edtSearch = (EditText) findViewById(R.id.input_search);
        EditText edtGauge = (EditText) findViewById(R.id.input_gauge);
        Spinner spinner_weight = (Spinner) findViewById(R.id.combo_standard_weight);

        // Each field has a fixed slot of [column, value]. A slot left as {"", null} means no
        // condition for that field. For example, choosing "Red" sets slot 0 to {"colour_range",
        // "Red"}.
        String[][] filterSelections = new String[][] {
                {"", null}, {"", null}, {"", null}, {"", null}, {"", null}, {"", null}, {"", null}
        };

        // Any selection containing "--" is treated as no choice. The prompt added at position 0 of
        // each spinner only works as "no filter" if its text holds "--".
        if (!spinner_colour.getSelectedItem().toString().contains("--"))
            filterSelections[0] = new String[]{"colour_range", spinner_colour.getSelectedItem().toString()};

        if (!spinner_fibre.getSelectedItem().toString().contains("--"))
            filterSelections[1] = new String[]{"fibre_type", spinner_fibre.getSelectedItem().toString()};

        if (!spinner_product.getSelectedItem().toString().contains("--"))
            filterSelections[2] = new String[]{"product_name", spinner_product.getSelectedItem().toString()};

        if (!spinner_manufacturer.getSelectedItem().toString().contains("--"))
            filterSelections[3] = new String[]{"manufacturer", spinner_manufacturer.getSelectedItem().toString()};

        if (!spinner_weight.getSelectedItem().toString().contains("--"))
            filterSelections[4] = new String[]{"stash_std_weight", spinner_weight.getSelectedItem().toString()};

        if (!edtGauge.getText().toString().isEmpty())
            filterSelections[5] = new String[]{"stash_skein_gauge", edtGauge.getText().toString()};

        if (!edtSearch.getText().toString().isEmpty()) {
            filterSelections[6] = new String[]{"keyword", edtSearch.getText().toString()};
        }


        Integer[] intFilter = stashDatabase.stashRecordList(null, filterSelections, -1);

        // Redraw selector with refined matching list found to be matched
        // Get reference to the gridview
        final GridView gridView = (GridView) findViewById(R.id.search_results);
        //---------------------------------------------------------------------------------
        //  reset the current  filter
        strCurrentFilter = "";
        //check if array is empty
        if (intFilter.length == 0) {
            strCurrentFilter = null;
            Toast.makeText(mContext, getString(R.string.search_no_results), Toast.LENGTH_LONG).show();
        } else {
            //create a new filter from records that have the searched keyword(s)
            for (Integer i = 0; i < intFilter.length; i++) {
                // Joins the IDs with commas and no leading comma. IDs 4 and 9 give "4,9".
                strCurrentFilter += strCurrentFilter.isEmpty() ? "" : ",";
                strCurrentFilter += Integer.toString(intFilter[i]) ;
            }
        }

        // Create an object of our custom adapter class and set the
        // adapter to the above GridView to populate grids with customizable data: image, checkbox, text and check values
        ArrayList<StashDatabase.StashRecord> stashRecords = stashDatabase.stashRecords(intFilter);


        for (Integer add = 0; add < 6; add += 1) {
            stashRecords.add(stashDatabase.getEmptyRecord());   //add empty rows below final row
        }

        // set to display no boxes; will turn on as checks are selected
        intSelected = new ArrayList<>();
        intCountChecked = 0;
        fabBrowse.setVisibility(View.INVISIBLE);
        fabGallery.setVisibility(View.INVISIBLE);
        chkSelectAll.setChecked(false);
        chkSelectAll.setVisibility(View.INVISIBLE);

        hideTheSoftKeyboard(); //hide keyboard after input search

        // Create an object of the StashGridAdapter class and set the
        // adapter to the gridview to populate grids with customizable data: image, checkbox, and text
        gridView.setAdapter(new StashGridAdapter(mContext, R.layout.fragment_browse_gallery_item, stashRecords));

        stashDatabase.stashDBclose();
    }

    // GRIDVIEW ON ITEM CLICK ACTIONS
    // Helper function to preview a collection card on item click
    // Returns: opens the activity collection card selector view starting at the clicked item
    // and allows for paging through all library stash records
    public static void viewStashCard(final Integer profileID, final ViewGroup layout) {

        CheckBox cb = (CheckBox) layout.findViewById(R.id.itemCheckBox); // get checkbox ref

        // if checkbox mode, then add/subtract this clicked on checkbox to/from list of selected
        // grid items generated in the grid's getView method
        if (cb.getVisibility() == View.VISIBLE) {
            cb.setChecked(!cb.isChecked());
            // A single change means the selection may no longer cover every item, so select-all is
            // cleared.
            chkSelectAll.setChecked(false);
            // insert or subtract the clicked card from the global checked list of card id's
            countClicks(profileID, cb.isChecked());

        } else { //go to StashCardActivity and pass filter list

            String strID = Integer.toString(profileID);
            // CREATE AN INTENT TO VIEW THE ENTIRE COLLECTION CARD SELECTOR
            Intent intent = new Intent(mContext, StashCardActivity.class)
                    .putExtra("previewID", strID)
                    .putExtra("previewList", strCurrentFilter);
            mContext.startActivity(intent);
            }
        }



    // Helper method to toggle the visibility of the checks when selected in grid items
    // @param  layout is a grid item or the gridview
    // @param  checkBoxesState is boolean type, false will hide the checks
    public static void viewCheckBoxes(final ViewGroup layout, Boolean checkBoxesState) {

        blnShowBoxes = checkBoxesState;

        // a grid item was passed in
        if (layout instanceof RelativeLayout) {
            // go up 1 level in hierarchy to change all checkbox visibilities
            ViewGroup gridView = (ViewGroup)layout.getParent();

            // cycle through the visible grid items
            for (Integer n = 0; n < gridView.getChildCount(); n += 1) {
                View v = gridView.getChildAt(n);
                    // identify relative layout of the grid item
                    if (v instanceof RelativeLayout) {
                        // cycle through relative layout view frame children
                        for (Integer a = 0; a < ((RelativeLayout) v).getChildCount(); a++) {
                            View cb = ((RelativeLayout) v).getChildAt(a);
                            if (cb instanceof CheckBox) {
                                if (checkBoxesState)
                                    cb.setVisibility(View.VISIBLE);
                                else
                                    cb.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                }
            }

            // the gridview itself was passed in
            else if (layout instanceof GridView) {
                for (Integer n = 0; n < layout.getChildCount(); n += 1) {
                    View v = layout.getChildAt(n);

                    // identify relative layout of the grid item
                    if (v instanceof RelativeLayout) {
                        // change visibility of the check box among the frame children
                        for (Integer a = 0; a < ((RelativeLayout) v).getChildCount(); a++) {
                            View cb = ((RelativeLayout) v).getChildAt(a);
                            if (cb instanceof CheckBox) {
                                if (checkBoxesState)
                                    cb.setVisibility(View.VISIBLE);
                                else
                                    cb.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }

    public void setCheckBoxes() {
        GridView gridView = (GridView)findViewById(R.id.search_results);

        // This runs to the adapter's item count, but getChildAt returns null past the views
        // currently attached. null fails the instanceof test below, so those positions are skipped
        // without error.
        for (Integer n = 0; n < gridView.getCount(); n += 1) {
            View v = gridView.getChildAt(n);
            // identify relative layout of the grid item
            if (v instanceof RelativeLayout) {
                // set the check box among the frame children from the global set of card ID's
                for (Integer a = 0; a < ((RelativeLayout) v).getChildCount(); a++) {
                    View cb = ((RelativeLayout) v).getChildAt(a);
                    if (cb instanceof CheckBox) {
                        CheckBox chk = (CheckBox)cb;
                        //get reference to profile id in sync with this image
                        TextView profile_ID = (TextView)((RelativeLayout) v).findViewById(R.id.stash_profile_id);
                        // check the box if this profile ID is selected;
                        // cells without a stash profile are always checked
                        if (profile_ID.getText() != null && !profile_ID.getText().toString().isEmpty()) {
                            // The profile ID text must be a plain integer here, or parseInt
                            // throws.
                            if (intSelected.contains(Integer.parseInt(profile_ID.getText().toString())))
                                chk.setChecked(true);
                            else
                                chk.setChecked(false);
                        } else chk.setChecked(true);
                    }
                }
            }
        }
    }

    // Helper function to select all checkboxes and update global list of items
    private void selectAllCheckboxes() {
        GridView gridView = (GridView)findViewById(R.id.search_results);
        stashDatabase.stashDBopen(mContext);

        // A null or empty current filter leaves this null, and stashRecords receives null.
        Integer[] intRecordList = null;
        if (strCurrentFilter != null && !strCurrentFilter.isEmpty()) {
            String[] parts = strCurrentFilter.split(","); // split the original string to get integers
            intRecordList = new Integer[parts.length];
            for (Integer i = 0; i < parts.length; i++) {
                intRecordList[i] = Integer.parseInt(parts[i]);    // parse String to Int, save to array
            }
        }
        // create array of the current filter and make a new global filter list
        ArrayList<StashDatabase.StashRecord> stashRecords = stashDatabase.stashRecords(intRecordList);
        // The cast assumes the adapter was set by onCreate or filterSearchResults, both of which
        // install a StashGridAdapter.
        StashGridAdapter gridAdapter = (StashGridAdapter) gridView.getAdapter();
        gridAdapter.setStashSelection(stashRecords); // change checkbox visibilities

        for (Integer n = 0; n < stashRecords.size(); n += 1) {
            try {
                // As in countClicks, an ID already checked is neither added nor counted again.
                if (!intSelected.contains(stashRecords.get(n).getIntID())) {
                    intSelected.add(stashRecords.get(n).getIntID());
                    intCountChecked++;
                }
            } catch (Exception e) {
            }
        }
        setCheckBoxes();
        stashDatabase.stashDBclose();

        // The buttons are shown regardless of how many records were added.
        fabBrowse.setVisibility(View.VISIBLE);
        fabGallery.setVisibility(View.VISIBLE);
    }

    // Helper function to clear all global checkbox items selected
    private void clearAllCheckboxes() {
        intCountChecked = 0;
        intSelected = new ArrayList<>();
        setCheckBoxes();
        fabBrowse.setVisibility(View.INVISIBLE);
        fabGallery.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the collection card selector with only the checked cards.
     *
     * @param id is the stash ID to start at in the collection cards selector
     */
    public void viewStashCards(Integer id) {
        // id is -1 until an item has been checked, which gives the same "-1" placeholder the grid
        // click uses.
        String strID = Integer.toString(id);
        // Stays null when nothing is selected, so the receiving activity gets a null previewList.
        String strFilter = null;
        // build the filter from the selected ids, if any
        if (intSelected.size() > 0) {
            strFilter = "";
            for (Integer x = 0; x < intSelected.size(); x++) {
                strFilter += (!strFilter.isEmpty())?",":"";
                strFilter += Integer.toString(intSelected.get(x));
            }
        }

        // CREATE AN INTENT TO VIEW THE ENTIRE COLLECTION CARD SELECTOR
        Intent intent = new Intent(mContext, StashCardActivity.class)
                .putExtra("previewID", strID)
                .putExtra("previewList", strFilter);
        mContext.startActivity(intent);
    }

    // Helper method to call the gallery with only the checked items
    public void viewGallery(Integer id) {
        String strID = Integer.toString(id);
        // Same rule as viewStashCards: null when nothing is selected, otherwise IDs in selection
        // order such as "5,2".
        String strFilter = null;
        // build the filter from the selected ids, if any
        if (intSelected.size() > 0) {
            strFilter = "";
            for (Integer x = 0; x < intSelected.size(); x++) {
                strFilter += (!strFilter.isEmpty())?",":"";
                strFilter += Integer.toString(intSelected.get(x));
            }
        }

        // CREATE AN INTENT TO VIEW THE GALLERY
        Intent intent = new Intent(mContext, ActivityGallery.class)
                .putExtra("previewID", strID)
                .putExtra("previewList", strFilter);
        mContext.startActivity(intent);
    }

    /**
     * Keeps intSelected and intCountChecked in step as boxes change. Checking an ID that is
     * already listed leaves both unchanged. On an uncheck, intLastClicked falls back to the last
     * ID still selected, if any.
     */
    public static void countClicks(Integer countID, Boolean blnCkecked) {
        // determine how many balls/hanks were checked
        if (blnCkecked) {
            intLastClicked = countID;
            if (!intSelected.contains(countID)) {
                intCountChecked++;   //increment the count
                intSelected.add(countID);
            }
        } else {
            intCountChecked--;   //decrement the count
            if (intSelected.contains(countID)) {
                // countID is an Integer, so this calls remove(Object) and deletes the matching ID,
                // not the element at that index. For example, with intSelected [5, 2], removing
                // Integer 2 leaves [5].
                intSelected.remove(countID);
                if (intSelected.size() > 0)
                    intLastClicked = intSelected.get((intSelected.size() - 1));
            }
        }

        chkSelectAll.setChecked(false);
        // The browse and gallery buttons only appear with more than one item checked. A count of 1
        // hides them and a count of 2 shows them.
        if (intCountChecked > 1) {
            //change box visible state
            fabBrowse.setVisibility(View.VISIBLE);
            fabGallery.setVisibility(View.VISIBLE);
        } else {
            //change box visible state
            fabBrowse.setVisibility(View.INVISIBLE);
            fabGallery.setVisibility(View.INVISIBLE);
        }
        chkSelectAll.setVisibility(View.VISIBLE);
    }


    // Hide software keyboard: have current active focus view
    private void hideTheSoftKeyboard() {
        // Falls back to the search field when no view has focus, so Keyboard always gets a view
        // from this layout.
        View w = getCurrentFocus() == null ? findViewById(R.id.input_search) : getCurrentFocus();
        Keyboard kb = new Keyboard(mContext, w);
        kb.hideTheSoftKeyboard();
    }


    // Display software keyboard: have current active focus view
    private void displayTheSoftKeyboard() {
        View w = getCurrentFocus() == null ? findViewById(R.id.input_search) : getCurrentFocus();
        Keyboard kb = new Keyboard(mContext, w);
        kb.displayTheSoftKeyboard();
    }

    // called before Activity is destroyed; keeps the list shown for onCreate to show again
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STASH_FILTER_KEY, strCurrentFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A browse screen opened over this one and since closed left the static fields on its
        // own context and views; they point to this screen again before anything uses them.
        mContext = this;
        chkSelectAll = (CheckBox) findViewById(R.id.check_select_all);
        fabBrowse = (FloatingActionButton) findViewById(R.id.fab_to_browse);
        fabGallery = (FloatingActionButton) findViewById(R.id.fab_to_gallery);

        // The first onStart follows onCreate, which has already built the grid, so the search is
        // skipped. Later starts, such as returning from the card or gallery screens, rerun the
        // search from the current inputs. The search clears the selection, so the checked cards
        // it finds again are checked anew, in their order, for onPostResume to show.
        if(!blnFirstRun) {
            ArrayList<Integer> intKept = intSelected;
            filterSearchResults();
            GridView gridView = (GridView) findViewById(R.id.search_results);
            ArrayList<StashDatabase.StashRecord> stashKept = new ArrayList<>();
            for (Integer keptID : intKept)
                for (Integer n = 0; n < gridView.getCount(); n += 1)
                    if (keptID.equals(((StashDatabase.StashRecord) gridView.getItemAtPosition(n)).getIntID())) {
                        stashKept.add((StashDatabase.StashRecord) gridView.getItemAtPosition(n));
                        countClicks(keptID, true);
                    }
            ((StashGridAdapter) gridView.getAdapter()).setStashSelection(stashKept);
        }
        blnFirstRun = false;

        // close this activity when a cascaded close was requested
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // finish() only schedules the close, so the rest of this method still runs.
        if ((sharedPref != null) && (sharedPref.getBoolean(CASCADED_CLOSE_KEY,false))) finish();

        //for measure set keyboard visibility option for search edittext
        EditText etInput = (EditText) findViewById(R.id.input_search);
        EditText edtGauge = (EditText) findViewById(R.id.input_gauge);

        if (etInput != null) {
            // when the edit text is clicked, the soft keyboard is shown..
            etInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayTheSoftKeyboard();
                }
            });
        }
        if (edtGauge != null) {
            edtGauge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayTheSoftKeyboard();
                }
            });
        }

        // This waits STARTUP_DELAY (1000) milliseconds before hiding the keyboard.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // hides the soft keyboard when the activity starts
                hideTheSoftKeyboard();
            }
        }, STARTUP_DELAY);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        GridView gridView = (GridView) findViewById(R.id.search_results);

        // After returning to this screen, a non-empty selection has its checks and visible boxes
        // restored.
        if (intSelected.size() > 0) {
            setCheckBoxes();
            ((StashGridAdapter) gridView.getAdapter()).setBlnShowChecked(true);
            viewCheckBoxes(gridView, true);
        }
    }


    // BACK BUTTON SETTING
    //Let the back button do the following when pressed,
    //first - if navigation drawer is open, close it
    //second - if grid check boxes are visible, clear the checks, then hide the boxes
    //when nothing exist to stop or close on first press, call super class to close activity
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Back works in two stages while boxes show. The first press clears any checks and
            // hides the buttons; the next press hides the boxes and select-all. Only after that
            // does back leave the activity.
            if (blnShowBoxes) {
                if (intCountChecked > 0) {
                    intCountChecked = 0;
                    intSelected = new ArrayList<>();
                    setCheckBoxes();
                    fabBrowse.setVisibility(View.INVISIBLE);
                    fabGallery.setVisibility(View.INVISIBLE);
                } else {
                    blnShowBoxes = false;
                    GridView gridView = (GridView) findViewById(R.id.search_results);
                    ((StashGridAdapter) gridView.getAdapter()).setBlnShowChecked(false);
                    viewCheckBoxes(gridView, false);
                    chkSelectAll.setVisibility(View.INVISIBLE);
                }
            } else {
                super.onBackPressed();
            }
        }
    }   // end back button



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    // calls this method and checks for matching action to take if user selects item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared MenuSelection handles known items; anything else goes to the default
        // handling.
        if (new MenuSelection().doSettingSelection(mContext, item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    //Navigation drawer functionality
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        MenuSelection menuSelection = new MenuSelection();

        //check item and do correct startup
        menuSelection.doMenuSelection(mContext,item);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after every selection, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }
}

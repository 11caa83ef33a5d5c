/*
 * Builds one square card per record for a GridView, showing the record's ID, its thumbnail and a
 * check box. Each card's checked state is kept in a map keyed by the ID text, so it can be
 * restored when the card is built again. Taps, long presses and check-box clicks read the ID from
 * the card's own text view and report it to static methods of ActivityBrowseNav. setStashSelection
 * marks a list of records as checked and returns their IDs joined by commas.
 */
package studio.evlafen.appmystash;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import studio.evlafen.appmystash.util.StashDatabase;

/**
 * Custom Grid adapter for displaying the stashed records stored in the db.
 */

public class StashGridAdapter extends ArrayAdapter<StashDatabase.StashRecord> {

    private Context mContext;
    private Integer mResource;
    private Resources resources;

    /**
     * Keys are the decimal text of record IDs, such as "12". Entries are only added or overwritten
     * here, never removed.
     */
    private Map<String, Boolean> blnIsChecked = new HashMap<String, Boolean>();
    /**
     * Starts false; once set, it controls check-box visibility for cards built afterwards.
     */
    private Boolean aBlnShowChecked = false;

    public StashGridAdapter(Context context, int resource, List<StashDatabase.StashRecord> lstStashed) {
        super(context, resource, lstStashed);
        this.mContext = context;
        this.mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final StashDatabase.StashRecord stashRecord = getItem(position);
        final Integer intStashID = stashRecord.getIntID();
        final String strPhotoFilename = stashRecord.getStrPhotoFilename();
        final Bitmap thumbnail = stashRecord.getImageThumbnail(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new card is inflated on every call and convertView is ignored, so all card state comes
        // from the record and the check map.
        View stashView = inflater.inflate(mResource, parent, false);
        final TextView mapId = (TextView) stashView.findViewById(R.id.stash_profile_id);
        ImageView stashIcon = (ImageView) stashView.findViewById(R.id.stash_catalog_image);
        final CheckBox itemCheckBox = (CheckBox) stashView.findViewById(R.id.itemCheckBox);

        // Cards for a record with a null ID keep their space in the grid but get no listeners or
        // sizing.
        if (intStashID == null) {
            // placeholder card without an ID, kept invisible
            stashView.setVisibility(View.INVISIBLE);
        } else {
            mapId.setText(Integer.toString(intStashID));
            if (thumbnail != null) stashIcon.setImageBitmap(thumbnail);

            // IDs not in the map keep the layout's default check state. This restore runs before
            // the change listener is attached, so it does not trigger that listener.
            if (blnIsChecked.containsKey(mapId.getText().toString())) {
                boolean blnChecked = blnIsChecked.get(mapId.getText().toString());
                itemCheckBox.setChecked(blnChecked);
            }

            itemCheckBox.setVisibility(aBlnShowChecked ? View.VISIBLE : View.INVISIBLE);

            stashIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The ID is read from the tapped card's text view through the parent of the
                    // clicked view, so the image, the check box and the ID text must be siblings
                    // in the layout.
                    ViewGroup parentFrame = (ViewGroup) v.getParent();
                    final TextView mapId = (TextView) parentFrame.findViewById(R.id.stash_profile_id);
                    final CheckBox cb = (CheckBox) parentFrame.findViewById(R.id.itemCheckBox);

                    blnIsChecked.put(mapId.getText().toString(),cb.isChecked());
                    ActivityBrowseNav.viewStashCard(Integer.parseInt(mapId.getText().toString()),parentFrame);
                }
            });

            // Show checkboxes to allow bulk selection of multiple stashed items
            stashIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ViewGroup parentFrame = (ViewGroup) v.getParent();

                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire. The flag makes cards built later show their check boxes too.
                    ActivityBrowseNav.viewCheckBoxes(parentFrame, true);
                    setBlnShowChecked(true);

                    final TextView mapId = (TextView) parentFrame.findViewById(R.id.stash_profile_id);
                    final CheckBox itemCheckBox = (CheckBox) parentFrame.findViewById(R.id.itemCheckBox);
                    // setChecked also fires the change listener, which writes the same map entry
                    // again before the explicit put below.
                    itemCheckBox.setChecked(true);

                    blnIsChecked.put(mapId.getText().toString(),itemCheckBox.isChecked());
                    ActivityBrowseNav.countClicks(Integer.parseInt(mapId.getText().toString()),itemCheckBox.isChecked());

                    return true;
                }
            });

            itemCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    CheckBox cb = (CheckBox) v;
                    ViewGroup parentFrame = (ViewGroup) v.getParent();
                    final TextView mapId = (TextView) parentFrame.findViewById(R.id.stash_profile_id);

                    // The click lands after the toggle, so the map and countClicks get the new
                    // state.
                    blnIsChecked.put(mapId.getText().toString(),cb.isChecked());
                    ActivityBrowseNav.countClicks(Integer.parseInt(mapId.getText().toString()),cb.isChecked());
                }
            });

            itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ViewGroup parentFrame = (ViewGroup) compoundButton.getParent();
                    final TextView mapId = (TextView) parentFrame.findViewById(R.id.stash_profile_id);

                    blnIsChecked.put(mapId.getText().toString(),b);

                    if (! b) {
                        Integer selCount = 0;
                        Boolean blnCount = false;

                        for (selCount = 0; selCount < blnIsChecked.size(); selCount++) {

                        }
                    }
                }
            });

            // Get display specifications
            Integer deviceWidth = 0, cardSpacer = 8, cardSize = 85;
            // Each card is the screen width divided by the column count, but at least 85 px, with
            // padding of a tenth of that, but at least 8 px. For example, 1080 px over 3 columns
            // gives 360 and 36, while 200 px over 4 columns gives 50 and 5, which become 85 and 8.
            WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                deviceWidth = displayMetrics.widthPixels;   // screen width in pixels
                Integer NUM_COLUMNS = ((GridView) parent).getNumColumns();
                cardSize = (deviceWidth / NUM_COLUMNS > cardSize ? deviceWidth / NUM_COLUMNS : cardSize);
                cardSpacer = (deviceWidth / NUM_COLUMNS / 10 > cardSpacer ? deviceWidth / NUM_COLUMNS / 10 : cardSpacer);
            }

            // GridView children take AbsListView.LayoutParams, so the square size is set with that
            // type.
            stashView.setLayoutParams(new AbsListView.LayoutParams(cardSize, cardSize));
            stashView.setPadding(cardSpacer, cardSpacer, cardSpacer, cardSpacer);
        }

        return stashView;

    }

    /**
     * A null list is treated as empty and returns "". Each ID is marked true without clearing
     * other entries, so earlier selections stay checked. The first ID is added without a comma, so
     * IDs 3, 7 and 12 give "3,7,12".
     */
    public String setStashSelection(ArrayList<StashDatabase.StashRecord> aStashed) {

        if (aStashed == null) aStashed = new ArrayList<StashDatabase.StashRecord>();

        Integer selCount = 0;
        String aSelection = ""; // pass around an index of selected item ids
        while (selCount < aStashed.size()) {
            String strStashID = aStashed.get(selCount).getIntID().toString();
            blnIsChecked.put(strStashID,true);
            aSelection = (aSelection.isEmpty()? "" : aSelection + ",") + strStashID;
            selCount++;
        }

        return aSelection;
    }

    public void setBlnShowChecked(Boolean blnShowChecked) {
        aBlnShowChecked = blnShowChecked;
    }

    // utility function
    public static void setBottomMargin( View view, int bottomMargin) {
        // Only views whose layout params are MarginLayoutParams are changed; any other view is
        // left as it is. requestLayout makes the new bottom margin take effect.
        if( view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, bottomMargin);
            view.requestLayout();
        }
    }
}

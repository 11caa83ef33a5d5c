/*
 * Feeds stash records into a list view as rows showing ID, profile, colour range, fibre type,
 * location, a thumbnail and a checkbox, and keeps a multi-row selection that survives row
 * recycling. Selection is held in two structures, both keyed by the ID text shown in each row. A
 * map of checked flags rebinds checkboxes when rows are reused. An ordered list of selected IDs
 * gives the count and the comma-joined selection string. Click handlers branch on the hosting
 * context type and forward to static methods on the search or management screens; for management
 * they first go through switchCheckBox so both structures agree before the count and selection are
 * reported.
 */
package studio.evlafen.appmystash;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import studio.evlafen.appmystash.util.StashDatabase;

/**
 * Selection state belongs to the adapter instance, so a new adapter starts with nothing selected
 * and checkboxes hidden.
 */
public class StashListAdapter extends ArrayAdapter<StashDatabase.StashRecord> {

	private Context mContext;
	private Integer mResource;
    /**
     * Checked flag per row ID text. Entries are kept even when false, so a row binds as checked
     * only when its ID maps to true.
     */
    private Map<String, Boolean> blnIsChecked = new HashMap<String, Boolean>();
	/**
	 * Selected IDs in the order they were first checked, with no duplicates. Its size is the
	 * checked count and its order is the order used by getStashSelection.
	 */
	private ArrayList<String> salSelection = new ArrayList<String>();
	/**
	 * Whether row checkboxes are shown. getView and setCheckboxes read it each time they run, so
	 * changing it affects rows only when they are rebound or refreshed.
	 */
	private Boolean aBlnShowChecked = false;
    /**
     * Position of the most recently bound row, used to pick the slide direction for the next bind.
     * Starting at -1 makes the first bind of position 0 use the up animation.
     */
    private Integer lastPosition = -1;

	public StashListAdapter(Context context, int resource, List<StashDatabase.StashRecord> stashEntries) {
		super(context, resource, stashEntries);
		mContext = context;
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get item details associated with this position
		final Integer intID = getItem(position).getIntID();
		final String strIdProfile = getItem(position).getStrIdProfile();
		final String strColourRange = getItem(position).getStrColourRange();
		final String strFibreType = getItem(position).getStrFibreType();
		String strStoredLocation = getItem(position).getStrStoredLocation();
        // The thumbnail is fetched on every call, whether the view is recycled or new.
        Bitmap image = getItem(position).getImageThumbnail(mContext);
		final ViewHolder holder;
		
		// Do we have a recycled view or not?
		if (convertView == null) {
			// Create a new inflated view
			convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);

			// Create a new holder for the item views
			holder = new ViewHolder();

			// Get handles to the item views
			holder.txtID = (TextView) convertView.findViewById(R.id.stash_profile_id);
			holder.txtProfile = (TextView) convertView.findViewById(R.id.stash_profile_id_name);
			holder.txtColourRange = (TextView) convertView.findViewById(R.id.stash_colour_range);
			holder.txtFibreType = (TextView) convertView.findViewById(R.id.stash_fibre_type);
			holder.txtStoredLocation = (TextView) convertView.findViewById(R.id.stash_stored_location);
            holder.imgCatalog =  (ImageView) convertView.findViewById(R.id.stash_catalog_image);
			holder.checkBox =  (CheckBox) convertView.findViewById(R.id.itemCheckBox);

			// Associate the holder with the converted view
			convertView.setTag(holder);
		} else if (convertView != null && convertView.getTag() != null) {
			// Get the holder from the recycled view
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Inflate a fresh view without a holder
			convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
			holder = (ViewHolder) convertView.getTag();
		}

        // A position above the last bound one (scrolling down) plays the up animation, otherwise
        // the down animation; for example, binding 5 after 4 goes up, and binding 3 after 4 goes
        // down.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.loading_up_anim : R.anim.loading_down_anim);
        convertView.startAnimation(animation);
        lastPosition = position;

        // A record without an ID keeps its slot in the list but is hidden, and gets no data or
        // listeners; a recycled view taking this path keeps the text and listeners of the row it
        // showed before.
        if (intID == null) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);

            // Bind data to the view
            holder.txtID.setText(Integer.toString(intID));
            holder.txtProfile.setText(strIdProfile);
            holder.txtColourRange.setText(strColourRange);
            holder.txtFibreType.setText(strFibreType);
            holder.txtStoredLocation.setText(strStoredLocation);
            if (image != null) {
                holder.imgCatalog.setImageBitmap(image);
            } else {
                holder.imgCatalog.setImageResource(R.drawable.ic_menu_camera);
            }

            // State comes from the map rather than the view, because a recycled row may still
            // carry the checkbox state of a different record.
            if (blnIsChecked.containsKey(holder.txtID.getText().toString())) {
                holder.checkBox.setChecked(blnIsChecked.get(holder.txtID.getText().toString()));
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setVisibility(aBlnShowChecked ?  View.VISIBLE : View.INVISIBLE);

            // Listeners are created again on every bind and read the ID back from the row's text
            // at click time, so they act on whichever record the row currently shows.
            convertView.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    ViewGroup layout = (ViewGroup)v;
                    TextView txtID = (TextView) layout.findViewById(R.id.stash_profile_id);
                    final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.itemCheckBox);
                    // This is recorded before the management branch flips the box; switchCheckBox
                    // then overwrites it with the toggled state.
                    blnIsChecked.put(txtID.getText().toString(), checkBox.isChecked());
                    if (mContext instanceof ActivitySearchDrawer) {
                        ActivitySearchDrawer.viewStashCard(Integer.parseInt(txtID.getText().toString()),layout);
                    } else if (mContext instanceof ActivityStashManagement) {
                        // On the management screen a tap on the row toggles its selection, then
                        // reports the new count and the comma-joined selection.
                        checkBox.setChecked(!checkBox.isChecked());
                        switchCheckBox(layout, checkBox, txtID, false);
                        ActivityStashManagement.viewStashCard(Integer.parseInt(txtID.getText().toString()),layout, getCountChecked(),getStashSelection());
                    } else {
						Toast.makeText(mContext, txtID.getText().toString() + " Click", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Returning true consumes the long press, so no ordinary click fires after it.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    ViewGroup layout = (ViewGroup)v;
                    TextView txtID = (TextView) layout.findViewById(R.id.stash_profile_id);
                    final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.itemCheckBox);
                    if (mContext instanceof ActivitySearchDrawer) {
                        ActivitySearchDrawer.viewCheckBoxes(layout, true);
                        // Turning the flag on makes every row bound from now on show its checkbox.
                        setBlnShowChecked(true);
                        checkBox.setChecked(true);
                        blnIsChecked.put(txtID.getText().toString(), checkBox.isChecked());
                        ActivitySearchDrawer.countClicks(Integer.parseInt(txtID.getText().toString()), checkBox.isChecked());
                    } else if (mContext instanceof ActivityStashManagement) {
                        // Unlike a tap, a long press on the management screen always selects the
                        // row and never deselects it.
                        checkBox.setChecked(true);
                        blnIsChecked.put(txtID.getText().toString(), checkBox.isChecked());
                        switchCheckBox(layout, checkBox, txtID, false);
                        ActivityStashManagement.viewStashCard(Integer.parseInt(txtID.getText().toString()), layout, getCountChecked(), getStashSelection());
                    } else {
						Toast.makeText(mContext, txtID.getText().toString() + " Long Click", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });

            holder.imgCatalog.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // Takes the image's grandparent as the row layout to search for the ID and
                    // checkbox.
                    ViewGroup layout = (ViewGroup)v.getParent().getParent();
                    TextView txtID = (TextView) layout.findViewById(R.id.stash_profile_id);
                    final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.itemCheckBox);
                    if (mContext instanceof ActivitySearchDrawer) {
                        ActivitySearchDrawer.viewStashCard(Integer.parseInt(txtID.getText().toString()),layout);
                    } else if (mContext instanceof ActivityStashManagement) {
                        checkBox.setChecked(!checkBox.isChecked());
                        switchCheckBox(layout, checkBox, txtID, false);
                        ActivityStashManagement.viewStashCard(Integer.parseInt(txtID.getText().toString()),layout, getCountChecked(),getStashSelection());
                    } else {
						Toast.makeText(mContext, txtID.getText().toString() + " Image Clicked", Toast.LENGTH_SHORT).show();
                    }
                    // Recorded after the branch, so on the management screen the map holds the
                    // toggled state.
                    blnIsChecked.put(txtID.getText().toString(), checkBox.isChecked());
                }
            });

            holder.imgCatalog.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Climbs at most two levels from the image to find the view whose parent is
                    // the ListView. The image may sit directly in the row or one container deeper;
                    // if neither level fits, the press is consumed with no effect.
                    ViewGroup vg = (ViewGroup)v.getParent();
                    if (!(vg.getParent() instanceof ListView)) {
                        vg = (ViewGroup)vg.getParent();
                    }
                    if (vg.getParent() instanceof ListView) {
                        TextView txtID = (TextView) vg.findViewById(R.id.stash_profile_id);
                        final CheckBox checkBox = (CheckBox) vg.findViewById(R.id.itemCheckBox);
                        if (mContext instanceof ActivitySearchDrawer) {
                            ActivitySearchDrawer.viewCheckBoxes(vg, true);
                            setBlnShowChecked(true);
                            checkBox.setChecked(true);
                            ActivitySearchDrawer.countClicks(Integer.parseInt(txtID.getText().toString()), checkBox.isChecked());
                        } else if (mContext instanceof ActivityStashManagement) {
                            // Here a long press toggles the row instead of always selecting it,
                            // unlike a long press on the row itself.
                            checkBox.setChecked(!checkBox.isChecked());
                            switchCheckBox(vg, checkBox, txtID, false);
                            ActivityStashManagement.viewStashCard(Integer.parseInt(txtID.getText().toString()), vg, getCountChecked(), getStashSelection());
                        } else {
							Toast.makeText(mContext, txtID.getText().toString() + " Image Long Clicked", Toast.LENGTH_SHORT).show();
                        }
                        blnIsChecked.put(txtID.getText().toString(), checkBox.isChecked());
                    }
                    return true;
                }
            });

            // The checkbox has already changed its own state when this runs, so isChecked gives
            // the new value without toggling it by hand.
            holder.checkBox.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox chkBox = (CheckBox) v;
                    // Takes the checkbox's direct parent as the row layout.
                    ViewGroup layout = (ViewGroup)v.getParent();
                    TextView txtID = (TextView) layout.findViewById(R.id.stash_profile_id);
                    blnIsChecked.put(txtID.getText().toString(), chkBox.isChecked());
                    if (mContext instanceof ActivitySearchDrawer) {
                        ActivitySearchDrawer.countClicks(Integer.parseInt(txtID.getText().toString()), chkBox.isChecked());
                    } else if (mContext instanceof ActivityStashManagement) {
                        switchCheckBox(layout, chkBox, txtID, false);
                        ActivityStashManagement.viewStashCard(Integer.parseInt(txtID.getText().toString()),layout, getCountChecked(),getStashSelection());
                    } else {
						Toast.makeText(mContext, txtID.getText().toString() + " Check Clicked", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

		// Return the view
		return convertView;
	}


	/**
	 * Copies one row's current checkbox state into both selection structures. On check the ID is
	 * added only if absent; on uncheck it is removed only if present, so repeated calls leave the
	 * same result. When blnSetCheckBoxes is true it also turns checkbox mode on at the first
	 * selection and off when the last one goes, then refreshes the visible rows; every caller here
	 * passes false.
	 */
	private void switchCheckBox (ViewGroup vg, CheckBox chkBox, TextView tvId, Boolean blnSetCheckBoxes) {
		String strId = tvId.getText().toString();
		blnIsChecked.put(strId, chkBox.isChecked());
		if (chkBox.isChecked()) {
			if (salSelection.indexOf(strId) < 0) {
				salSelection.add(strId);
			}
		} else {
			if (salSelection.indexOf(strId) >= 0) {
				// With a String argument this removes by value, not by index.
				salSelection.remove(strId);
			}
		}
		if (blnSetCheckBoxes) {
			if (getCountChecked() > 0 && !aBlnShowChecked) {
				setBlnShowChecked(true);
				setCheckboxes(vg);
			} else if (getCountChecked() == 0 && aBlnShowChecked) {
				setBlnShowChecked(false);
				setCheckboxes(vg);
			}
		}
	}

    /**
     * Adds to the existing bottom margin instead of replacing it, so two calls with 10 add 20.
     * The grandparent is tried first, then the parent, then the view itself.
     */
    public static void setBottomMargin(View view, int bottomMargin) {
        // Needs the view to have both a parent and a grandparent; if either is missing this throws
        // NullPointerException, and a non-ViewGroup parent fails the cast.
        ViewGroup vParent = (ViewGroup)view.getParent();
        ViewGroup vGrandParent = (ViewGroup)vParent.getParent();

        // Only RelativeLayout or LinearLayout params on the grandparent are checked; any other
        // type falls through to the parent and then to the view itself. Only the first match is
        // changed.
        if (vGrandParent.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vGrandParent.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    params.bottomMargin + bottomMargin);
            vGrandParent.setLayoutParams(params);
            vGrandParent.requestLayout();
        } else if (vGrandParent.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vGrandParent.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    params.bottomMargin + bottomMargin);
            vGrandParent.setLayoutParams(params);
            vGrandParent.requestLayout();
        } else if (vParent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)vParent.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    params.bottomMargin + bottomMargin);
            vParent.setLayoutParams(params);
            vParent.requestLayout();
        } else if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    params.bottomMargin + bottomMargin);
            view.requestLayout();
        }
    }
	
	/**
	 * Counts entries in the ordered list, not true values in the map.
	 */
	public Integer getCountChecked() {
		return salSelection.size();
	}
	
	public String getStashSelection() {
		// Joins IDs with commas in selection order, so a list of 3 then 12 gives "3,12". With
		// nothing selected the loop never runs and the initial value is returned.
		String strSelection = "";
		for (Integer i = 0; i < salSelection.size(); i++) {
			strSelection = strSelection + (strSelection.isEmpty() ? "" : ",") + salSelection.get(i);
		}
		return strSelection;
	}
	
	/**
	 * Replaces the selection with the given records. Each ID is added if new and marked checked,
	 * then IDs not among the records are marked unchecked and dropped. Returns the given IDs
	 * comma-joined in list order. A null list counts as empty and clears the selection, and a
	 * record with a null ID throws.
	 */
	public String setStashSelection(ArrayList<StashDatabase.StashRecord> sarrProfiles) {
		if (sarrProfiles == null) {
			sarrProfiles = new ArrayList<StashDatabase.StashRecord>();
		}
		String strSelection = "";
		String strThisID = "";
		for (Integer i = 0; i < sarrProfiles.size(); i++) {
			strThisID = sarrProfiles.get(i).getIntID().toString();
			if (salSelection.indexOf(strThisID) < 0) {
				salSelection.add(strThisID);
			}
			blnIsChecked.put(strThisID, true);
			strSelection = strSelection + (strSelection.isEmpty() ? "" : ",") + strThisID;
		}
		
		// Pruning runs only when the list holds more entries than records were passed in.
		if (salSelection.size() > sarrProfiles.size()) {
			//Remove IDs not in the passed list
			for (Integer i = salSelection.size() - 1; i >= 0; i--) {
				String strSelID = salSelection.get(i);
				// The four tests match the ID as a whole comma-separated token (in the middle, at
				// the start, at the end, or as the only item), so ID 1 is not counted as present
				// in "12,31".
				if (
					!strSelection.contains("," + strSelID + ",") && 
					!strSelection.startsWith(strSelID + ",") &&
					!strSelection.endsWith("," + strSelID) &&
					!strSelection.equals(strSelID)
					){
					blnIsChecked.put(strSelID, false);
					salSelection.remove(strSelID);
				}
			}
		}
		
		return strSelection;
	}
	
	/**
	 * Refreshes checkbox visibility and checked state on the visible rows in the same way as
	 * setCheckboxes.
	 */
	public void setAndCheckAll (ViewGroup vg, Boolean blnDoItem) {
		ViewGroup vgListView = vg;
		if (vg instanceof RelativeLayout || vg instanceof LinearLayout) {
			vgListView = (ViewGroup)vg.getParent();
		}
		if (vgListView instanceof ListView) {
			for (Integer i = 0; i < vgListView.getChildCount(); i++ ) {
				View vChild = vgListView.getChildAt(i);
				String strThisID = null;
				if (vChild instanceof RelativeLayout) {
					for (Integer j = 0; j < ((RelativeLayout)vChild).getChildCount(); j++ ) {
						View vItem = ((RelativeLayout)vChild).getChildAt(j);
						if (vItem instanceof TextView) {
							if (vItem.getId() == R.id.stash_profile_id) {
								strThisID = ((TextView) vItem).getText().toString();
							}
						}
						if (vItem instanceof CheckBox) {
							vItem.setVisibility(aBlnShowChecked ? View.VISIBLE : View.INVISIBLE);
							if (strThisID != null && blnIsChecked.containsKey(strThisID)) {
								((CheckBox) vItem).setChecked(blnIsChecked.get(strThisID));
							}
						}
					}
				} else if (vChild instanceof LinearLayout) {
					for (Integer j = 0; j < ((LinearLayout)vChild).getChildCount(); j++ ) {
						View vItem = ((LinearLayout)vChild).getChildAt(j);
						if (vItem instanceof TextView) {
							if (vItem.getId() == R.id.stash_profile_id) {
								strThisID = ((TextView) vItem).getText().toString();
							}
						}
						if (vItem instanceof CheckBox) {
							vItem.setVisibility(aBlnShowChecked ? View.VISIBLE : View.INVISIBLE);
							if (strThisID != null && blnIsChecked.containsKey(strThisID)) {
								((CheckBox) vItem).setChecked(blnIsChecked.get(strThisID));
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Setting the flag alone doesn't update the visible rows; call setCheckboxes to apply it to
	 * them.
	 */
	public void setBlnShowChecked(Boolean blnShowChecked) { this.aBlnShowChecked = blnShowChecked; }
	
	/**
	 * Only rows currently attached to the ListView are changed. Rows off screen pick up the state
	 * from the map when getView binds them.
	 */
	public void setCheckboxes(ViewGroup vg) {
		ViewGroup vgListView = vg;
		// A row layout is replaced by its parent, so callers may pass either a row or the list
		// itself. Anything that doesn't resolve to a ListView leaves every row unchanged.
		if (vg instanceof RelativeLayout || vg instanceof LinearLayout) {
			vgListView = (ViewGroup)vg.getParent();
		}
		if (vgListView instanceof ListView) {
			for (Integer i = 0; i < vgListView.getChildCount(); i++ ) {
				View vChild = vgListView.getChildAt(i);
				String strThisID = null;
				if (vChild instanceof RelativeLayout) {
					for (Integer j = 0; j < ((RelativeLayout)vChild).getChildCount(); j++ ) {
						View vItem = ((RelativeLayout)vChild).getChildAt(j);
						if (vItem instanceof TextView) {
							// Only direct children of a row are searched, and the ID must come
							// before the checkbox, because the checkbox uses the ID found so far.
							if (vItem.getId() == R.id.stash_profile_id) {
								strThisID = ((TextView) vItem).getText().toString();
							}
						}
						if (vItem instanceof CheckBox) {
							vItem.setVisibility(aBlnShowChecked ? View.VISIBLE : View.INVISIBLE);
							// A row whose ID has no map entry keeps its current checked state;
							// only its visibility changes.
							if (strThisID != null && blnIsChecked.containsKey(strThisID)) {
								((CheckBox) vItem).setChecked(blnIsChecked.get(strThisID));
							}
						}
					}
				} else if (vChild instanceof LinearLayout) {
					for (Integer j = 0; j < ((LinearLayout)vChild).getChildCount(); j++ ) {
						View vItem = ((LinearLayout)vChild).getChildAt(j);
						if (vItem instanceof TextView) {
							if (vItem.getId() == R.id.stash_profile_id) {
								strThisID = ((TextView) vItem).getText().toString();
							}
						}
						if (vItem instanceof CheckBox) {
							vItem.setVisibility(aBlnShowChecked ? View.VISIBLE : View.INVISIBLE);
							if (strThisID != null && blnIsChecked.containsKey(strThisID)) {
								((CheckBox) vItem).setChecked(blnIsChecked.get(strThisID));
							}
						}
					}
				}
			}
		}
	}

    public Boolean getBlnShowChecked() { return aBlnShowChecked; }

	/**
	 * Applies the stored state only for a non-empty ID that has a map entry; otherwise the box is
	 * left as it is.
	 */
	private void setThisCheckBox(CheckBox chkBox, String strID) {
		if (strID != null && !strID.isEmpty() && blnIsChecked.containsKey(strID)) {
			chkBox.setChecked(blnIsChecked.get(strID));
		}
	}

	/**
	 * Stores a row's child views on the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView txtID;
		TextView txtProfile;
		TextView txtColourRange;
		TextView txtFibreType;
		TextView txtStoredLocation;
        ImageView imgCatalog;
		CheckBox checkBox;
	}
}

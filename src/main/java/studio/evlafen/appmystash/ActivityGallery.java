/*
 * Shows one large stash image above a strip of thumbnails, all read from StashDatabase, with a
 * navigation drawer and an options menu handed to MenuSelection. onCreate builds the toolbar and
 * drawer and restores the saved filter and record id. onStart opens the database, picks the image
 * to preview from the intent or the first listed record, fills the thumbnails, and closes the
 * database. The static strRecordID holds the record currently shown: onStart and thumbnail clicks
 * set it, and viewStashCard reads it to open StashCardActivity. When no records exist, a delayed
 * dialog closes the activity.
 */
package studio.evlafen.appmystash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import studio.evlafen.appmystash.ui.MenuSelection;
import studio.evlafen.appmystash.util.StashDatabase;
import studio.evlafen.appmystash.util.StashImage;

public class ActivityGallery extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener
{
	/**
	 * Bundle keys under which onCreate reads back the last selected record id and the record
	 * filter.
	 */
	public  static final String BROWSE_SELECTION_KEY = "selection";
	public  static final String STASH_FILTER_KEY = "filter";

	/**
	 * Preference keys; of these, only CASCADED_CLOSE_KEY is read in this class, in onStart, where
	 * a true value finishes the gallery.
	 */
	public  static final String CLICK_IMAGE_KEY = "pick_click_image";
	public  static final String ROTATE_IMAGE_KEY = "rotate_image";
	public  static final String CASCADED_CLOSE_KEY = "cascaded_close";

	private static final String TAG = "ActivityGallery";
	private static final Boolean DEBUG = false;

	/**
	 * The no-stash dialog, kept in a field so the delayed runnable can tell whether one is already
	 * showing.
	 */
	Dialog dialog;
	private Context mContext;
	private static String versionName;
	/**
	 * Static fields are shared by every instance of this activity and last for the life of the
	 * process, not just of one activity.
	 */
	private static String strRecordFilter = null; // was loaded from previous execution
	private static String strRecordID = null; // was loaded from previous execution

	private static Integer INITIALIZATION_DELAY = 50;
	private static Integer STARTUP_DELAY = 1000;
	/**
	 * The 25 thumbnail buttons stocked in the layout, in display order; the onStart loop fills
	 * them by position, so entry n shows the nth record.
	 */
	private static Integer[] idImages = { R.id.but01, R.id.but02, R.id.but03, R.id.but04, R.id.but05,
	                                      R.id.but06, R.id.but07, R.id.but08, R.id.but09, R.id.but10,
	                                      R.id.but11, R.id.but12, R.id.but13, R.id.but14, R.id.but15,
	                                      R.id.but16, R.id.but17, R.id.but18, R.id.but19, R.id.but20,
	                                      R.id.but21, R.id.but22, R.id.but23, R.id.but24, R.id.but25 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gallery);

		// setup toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// This string drives layout choices. If it contains "100.", the drawer header gets the
		// demo background. If it contains "102.", onStart may add buttons past the 25 stocked
		// ones.
		versionName = "2.0.2 (100.014)";
		mContext = this;

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle =
				new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// The demo background is set only on Lollipop and later, and only when the first header
		// view is a LinearLayout.
		if (versionName.contains("100.")) {
			Integer navCount = navigationView.getHeaderCount();
			View navHeader = navigationView.getHeaderView(0);
			if (navHeader != null && (navHeader instanceof LinearLayout)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					navHeader.setBackgroundResource(R.drawable.appmystash_drawer_liner_demo);
				}
			}
		}

		if (savedInstanceState != null) {
			// recall which filter selection was used, and the last selected stash card
			strRecordFilter = savedInstanceState.getString(STASH_FILTER_KEY);
			strRecordID = savedInstanceState.getString(BROWSE_SELECTION_KEY);
		}
	}

	/**
	 * Opens StashCardActivity for the record in strRecordID and does nothing when no record is
	 * selected. The ids to page through come from this activity's "previewList" extra. When that
	 * extra is missing or empty, every record in the database is used, joined with commas, e.g.
	 * ids 3, 7, 9 give "3,7,9".
	 */
	public void viewStashCard(View v)
	{
		if ((strRecordID != null) && !strRecordID.isEmpty()) {
			String strRecordFilter = getIntent().getStringExtra("previewList");
			if ((strRecordFilter == null) || strRecordFilter.isEmpty()) {
				StashDatabase db = new StashDatabase();
				db.stashDBopen(mContext);
				Integer[] recordIds = db.stashRecordList(null, null, -1);
				db.stashDBclose();
				if (recordIds.length > 0) {
					strRecordFilter = "";
					for (Integer i = 0;i < recordIds.length;i++) {
						if (!strRecordFilter.isEmpty()) {
							strRecordFilter += ",";
						}
						strRecordFilter += Integer.toString(recordIds[i]);
					}
				} else {
					strRecordFilter = null;
				}
			}

			String strPreviewFilter = null;
			// A list is passed on only if it holds a comma, so a single id such as "5" sends null
			// and the card shows that record alone.
			if ((strRecordFilter != null) && !strRecordFilter.isEmpty()) {
				if (strRecordFilter.contains(",")) {
					strPreviewFilter = strRecordFilter;
				}
			}
			Intent intent = new Intent(mContext, StashCardActivity.class)
					.putExtra("previewID", strRecordID)
					.putExtra("previewList", strPreviewFilter);
			startActivity(intent);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// A true cascaded-close preference finishes the gallery each time it comes back to the
		// front.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (prefs != null) {
			if (prefs.getBoolean(CASCADED_CLOSE_KEY, false) == true) {
				finish();
			}
		}

		// One database connection serves the whole of onStart and is closed at its end, after the
		// thumbnails are loaded.
		StashDatabase db = new StashDatabase();
		db.stashDBopen(mContext);

		View gallery = findViewById(R.id.gallery_thumbnails);

		String strPreview = getIntent().getStringExtra("previewID");
		String strPreviewList = getIntent().getStringExtra("previewList");
		// An empty previewList counts as no list, so stashRecordList gets null for strSet.
		String strSet = ((strPreviewList != null) && !strPreviewList.isEmpty()) ? strPreviewList : null;
		// A previewID extra picks the large image; otherwise the first id from stashRecordList is
		// shown.
		if ((strPreview != null) && !strPreview.isEmpty()) {
			ActivityGallery.this.strRecordID = strPreview;
			StashImage stashRecordPhoto;
			Bitmap stashImg;
			// A bad id, a missing record or an image error leaves the main image as it was; the
			// exception is logged only when DEBUG is true.
			try {
				Integer stashIndexes[] = new Integer[1];
				stashIndexes[0] = Integer.parseInt(strPreview);
				ArrayList<StashDatabase.StashRecord> previewRecord = db.stashRecords(stashIndexes);
				stashRecordPhoto = new StashImage(previewRecord.get(0).getStrPhotoFilename());

				stashImg = stashRecordPhoto.getGalleryImage(mContext);
				// Missing or empty bitmaps are skipped, so the layout's default image stays.
				if ((stashImg != null) && (stashImg.getByteCount() > 0)) {
					((ImageView) findViewById(R.id.imageView)).setImageBitmap(stashImg);
				}

			} catch (Exception e) {
				if (DEBUG) { e.printStackTrace(); }
				if (DEBUG) { Log.e(TAG, e.getLocalizedMessage()); }
			}
		} else {
			Integer[] stashIndexes = db.stashRecordList(strSet, null, 1);
			// With no records, a dialog appears after STARTUP_DELAY (1000 ms), and either the
			// button or a cancel closes the activity. It is not shown once the activity is closing
			// or gone, and the isShowing check keeps a repeated onStart from stacking a second one.
			if (stashIndexes.length == 0) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						if (isFinishing() || isDestroyed() || ((ActivityGallery.this.dialog != null) && ActivityGallery.this.dialog.isShowing())) {
							// do not show this one!
						} else {
							ActivityGallery.this.dialog = new AlertDialog.Builder(mContext)
									.setTitle(getString(R.string.dialog_gallery_no_stash_title))
									.setMessage(getString(R.string.dialog_gallery_no_stash_message))
									.setCancelable(true)
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											ActivityGallery.this.finish();
										}
									})
									.setPositiveButton(getString(R.string.dialog_gallery_no_stash_positive), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											ActivityGallery.this.finish();
										}
									})
									.create();
							ActivityGallery.this.dialog.show();
						}
					}
				}, STARTUP_DELAY);
			} else {
				// The first listed record becomes the selection, so viewStashCard works before any
				// thumbnail is clicked.
				ActivityGallery.this.strRecordID = Integer.toString(stashIndexes[0]);
				ArrayList<StashDatabase.StashRecord> previewRecord = db.stashRecords(stashIndexes);
				StashImage stashRecordPhoto = new StashImage(previewRecord.get(0).getStrPhotoFilename());
				Bitmap stashImg = stashRecordPhoto.getGalleryImage(mContext);
				if ((stashImg != null) && (stashImg.getByteCount() > 0)) {
					((ImageView) findViewById(R.id.imageView)).setImageBitmap(stashImg);
				}
			}
		}

		// The full list for the same filter feeds the thumbnails, in the order stashRecordList
		// returns it.
		Integer[] stashIndexes = db.stashRecordList(strSet, null, null);
		ArrayList<StashDatabase.StashRecord> stashRecords = db.stashRecords(stashIndexes);

		Float elevation = null;
		ViewGroup.LayoutParams layout_params = null;
		Integer deviceHeight = 195;
		Integer deviceWidth = 195;
		// Runs up to the larger of 25 and the record count. With 3 records, slots 0 to 2 get
		// thumbnails and 3 to 24 are hidden. With 30 records, from slot 25 on, each pass either
		// adds a new ImageButton or ends the loop.
		for (Integer idCtr = 0;idCtr < Math.max(idImages.length, stashRecords.size());++idCtr) {
			View vImage = null;
			if (idCtr < idImages.length) {
				vImage = gallery.findViewById(idImages[idCtr]);
				// The first stocked button supplies the layout params and elevation that new
				// buttons copy.
				if (layout_params == null) {
					layout_params = vImage.getLayoutParams();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						elevation = vImage.getElevation();
					}
				}
			} else {
				if (versionName.contains("102.") && (gallery instanceof LinearLayout)) {
					// A new button takes the loop counter as its id and is appended to the
					// gallery, so it comes after the stocked ones.
					vImage = new ImageButton(mContext);
					((ImageButton)vImage).setId(idCtr);
					((ImageButton)vImage).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_camera));
					((ImageButton)vImage).setBackgroundResource(R.color.colour_app_off_white);
					((ImageButton)vImage).setCropToPadding(true);
					((ImageButton)vImage).setScaleType(ImageView.ScaleType.FIT_CENTER);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						((ImageButton)vImage).setElevation(elevation);
					}
					((ImageButton)vImage).setLayoutParams(layout_params);
					((LinearLayout) gallery).addView(vImage);
				} else {
					// beyond the stocked buttons, so stop here
					break;
				}
			}

			if (vImage instanceof ImageView) {
				ImageView thumbnail = (ImageView) vImage;
				if (idCtr < stashRecords.size()) {
					StashDatabase.StashRecord stashRecord = stashRecords.get(idCtr);
					StashImage stashRecordPhoto = new StashImage(stashRecord.getStrPhotoFilename());

					Bitmap stashImg = stashRecordPhoto.getGalleryThumbnail(mContext);
					if ((stashImg != null) && (stashImg.getByteCount() > 0)) {
						thumbnail.setImageBitmap(stashImg);
					}
				} else {
					// Slots past the last record are set to GONE, so they take no space and cannot
					// be clicked.
					thumbnail.setVisibility(View.GONE);
				}

			} else if (vImage instanceof ImageButton) {
				ImageButton thumbnail = (ImageButton) vImage;
				if (idCtr < stashRecords.size()) {
					StashDatabase.StashRecord stashRecord = stashRecords.get(idCtr);
					StashImage stashRecordPhoto = new StashImage(stashRecord.getStrPhotoFilename());

					Bitmap stashImg = stashRecordPhoto.getGalleryThumbnail(mContext);
					if ((stashImg != null) && (stashImg.getByteCount() > 0)) {
						thumbnail.setImageBitmap(stashImg);
					}
				} else {
					thumbnail.setVisibility(View.GONE);
				}
			}

			vImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The clicked view's position among its parent's children is the index into
					// stashRecords, so the children must stay in the same order as the records. If
					// no child matches, the camera icon is shown.
					ImageView imageView = (ImageView) findViewById(R.id.imageView);
					Integer matchIndex = -1;
					ViewGroup layout = (ViewGroup)v.getParent();
					for (Integer i = 0;i < layout.getChildCount();i++) {
						if (layout.getChildAt(i).getId() == v.getId()) {
							matchIndex = i;
							break;
						}
					}

					if (matchIndex >= 0) {
						StashImage stashRecordPhoto = new StashImage(stashRecords.get(matchIndex).getStrPhotoFilename());
						// A click also makes this record the selection that viewStashCard opens.
						ActivityGallery.this.strRecordID = stashRecords.get(matchIndex).getIntID().toString();
						Bitmap stashImg = stashRecordPhoto.getGalleryImage(mContext);
						if ((stashImg != null) && (stashImg.getByteCount() > 0)) {
							imageView.setImageBitmap(stashImg);
						} else {
							// A record with no readable image falls back to the camera icon.
							imageView.setImageResource(R.drawable.ic_menu_camera);
						}
					} else {
						imageView.setImageResource(R.drawable.ic_menu_camera);
					}
				}
			});
		}

		db.stashDBclose();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back first closes an open drawer and leaves the activity only when the drawer is already
		// shut.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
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
		// Handle action bar item clicks here.
		MenuSelection selected = new MenuSelection();
		// Items that MenuSelection does not handle go to the default handling.
		if (!selected.doSettingSelection(mContext, item)) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		// Handle navigation view item clicks here.
		MenuSelection selected = new MenuSelection();
		// Every drawer item is passed to MenuSelection, and then the drawer closes; returning true
		// marks the item as selected.
		selected.doMenuSelection(mContext, item);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

}

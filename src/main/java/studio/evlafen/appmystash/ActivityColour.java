/*
 * Lets the user choose a colour range for an item, either by ticking checkboxes or by tapping a
 * colour wheel image, and returns the choice to the calling activity as the "colourRange" extra.
 * onCreate reads any incoming range, sets up the cancel button, wheel and banner, and ticks the
 * boxes whose labels appear in that range. A wheel release is turned into a checkbox tick, and
 * change_colour or change_metal then applies the same exclusivity rules as a direct tap.
 * colour_save_clicked joins the ticked labels with single spaces into the format onCreate parses,
 * and returns it with RESULT_OK. Cancel, onStop and the cancel handler instead finish with
 * RESULT_CANCELED.
 */
package studio.evlafen.appmystash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import studio.evlafen.appmystash.ui.DisplayAd;

public class ActivityColour extends AppCompatActivity {
	
    /**
     * Log tag; every log call in this class is gated by DEBUG, so none run while it is false.
     */
    private static final String TAG = "ActivityColour";
    private static final Boolean DEBUG = false;

    /**
     * Codes compared with DisplayAd.getIsBannerAd() to pick a layout; only BANNER_AD selects the
     * layout with an ad view.
     */
    private static final int BANNER_AD = -1;
    private static final int INFO_BANNER = 1;
    private static final int LOCAL_BANNER = 3;

    /**
     * Parallel to imgColours: index i pairs a colour checkbox with the image shown while it is
     * ticked, so both arrays must keep the same 19 entries in the same order. This order is also
     * the order of colour labels in the saved string.
     */
    private static final Integer[] chkColours = {R.id.check_colour_orangeYellow, R.id.check_colour_redOrange, R.id.check_colour_violetRed, R.id.check_colour_blueViolet,
            R.id.check_colour_blueGreen, R.id.check_colour_greenYellow, R.id.check_colour_orange, R.id.check_colour_red,
            R.id.check_colour_violet, R.id.check_colour_blue, R.id.check_colour_green, R.id.check_colour_yellow,
            R.id.check_colour_variegatedCool, R.id.check_colour_variegatedWarm, R.id.check_colour_naturalOffWhite,
            R.id.check_colour_white, R.id.check_colour_black, R.id.check_colour_grey, R.id.check_colour_brown};
    private static final Integer[] imgColours = {R.id.image_colour_orangeYellow, R.id.image_colour_redOrange, R.id.image_colour_violetRed, R.id.image_colour_blueViolet,
            R.id.image_colour_blueGreen, R.id.image_colour_greenYellow, R.id.image_colour_orange, R.id.image_colour_red,
            R.id.image_colour_violet, R.id.image_colour_blue, R.id.image_colour_green, R.id.image_colour_yellow,
            R.id.image_colour_variegatedCool, R.id.image_colour_variegatedWarm, R.id.image_colour_naturalOffWhite,
            R.id.image_colour_white, R.id.image_colour_black, R.id.image_colour_grey, R.id.image_colour_brown};

    /**
     * The three shade boxes have no images; change_hue keeps at most one ticked.
     */
    private static final Integer[] chkHues = {R.id.check_colour_dark, R.id.check_colour_medium, R.id.check_colour_light};

    /**
     * Parallel to imgMetallics by index, in the same way as chkColours and imgColours, with five
     * entries each.
     */
    private static final Integer[] chkMetallics = {R.id.check_colour_silver, R.id.check_colour_gold, R.id.check_colour_copper,
            R.id.check_colour_bronze, R.id.check_colour_otherMetallic};
    private static final Integer[] imgMetallics = {R.id.image_colour_silver, R.id.image_colour_gold, R.id.image_colour_copper,
            R.id.image_colour_bronze, R.id.image_colour_otherMetallic};

    /**
     * Copy of the last single-wheel ACTION_UP event, kept only for the double-tap test.
     */
    private MotionEvent mevPreviousEvent = null;
    /**
     * Colour resolved at that release, or null if it fell outside the wheel rings, which stops the
     * next release from counting as a double tap.
     */
    private String strPreviousColour = null;
    /**
     * Range passed in by the caller; it may be null, and it is returned unchanged when nothing is
     * ticked at save.
     */
    public String strColourRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        DisplayAd displayBannerAd = new DisplayAd(this);

        // Only BANNER_AD uses the ad layout; every other code, including unknown ones, falls
        // through to the plain layout.
        if      (displayBannerAd.getIsBannerAd() == BANNER_AD)    {
            setContentView(R.layout.activity_colour_ads); }
        else if (displayBannerAd.getIsBannerAd() == LOCAL_BANNER) {
            setContentView(R.layout.activity_colour); }
        else if (displayBannerAd.getIsBannerAd() == INFO_BANNER)  {
            setContentView(R.layout.activity_colour); }
        else                                         {
            setContentView(R.layout.activity_colour); }

        Intent colourRangeIntent = getIntent();
        strColourRange = colourRangeIntent.getStringExtra("colourRange");

        Button btnCancel = findViewById(R.id.colour_cancel_button);
        // Ends with an empty result intent, so the caller gets RESULT_CANCELED and no colourRange
        // extra.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        ImageView image = findViewById(R.id.colour_wheel);
        image.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The wheel handler always returns false, so the touch is never consumed here.
                return clicked_colour_wheel(v, event); }
        });
        // Only logs when DEBUG is set, and returns false so the generic motion event goes on to
        // other handlers.
        image.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            public boolean onGenericMotion(View v, MotionEvent event) {
                if (DEBUG) Log.d(TAG, "Mommy! He touched me!\n" + event.toString());
                if (DEBUG) Log.d(TAG, "Mommy! Juicy touched me!\n" + event.getAction());
                return false;
            }
        });

        // The banner views must be handed over before displayBannerAd is called.
        displayBannerAd.InitializeBanner(findViewById(R.id.colour_banner_ad), findViewById(R.id.ad_view));
        displayBannerAd.displayBannerAd();                            // Show ad if applicable

        // If necessary, pre-check existing colours
        if (strColourRange == null || strColourRange.isEmpty()) {
        }
        else {
            // Splitting on single spaces breaks multi-word labels into pieces, so those labels are
            // matched against the whole string instead (see below).
            String[] astrSelected = strColourRange.split(" ");
            ArrayList<String> alstrSelectedColours = new ArrayList<>(Arrays.asList(astrSelected));

            // Ombre is matched as a substring, so it is ticked wherever its label appears in the
            // range.
            View chkbox = findViewById(R.id.check_colour_ombre);
            if (chkbox instanceof CheckBox) {
                if (strColourRange.contains(getString(R.string.colour_select_ombre))) {
                    ((CheckBox) chkbox).setChecked(true); }}

            // Walks chkColours and imgColours together by index. A single-word label must equal
            // one whole word, and a multi-word label must appear as a substring. Each ticked
            // colour also shows its image.
            for (Integer i = 0; i < chkColours.length; i++) {
                chkbox = findViewById(chkColours[i]);
                View imgbox = findViewById(imgColours[i]);
                if (chkbox instanceof CheckBox) {
                    CheckBox checkbox = (CheckBox)chkbox;
                    // Names with spaces ("Variegated - Warm") span several words, so they are matched
                    // in the whole range.
                    if (alstrSelectedColours.contains(checkbox.getText().toString())
                            || (checkbox.getText().toString().contains(" ") && strColourRange.contains(checkbox.getText().toString()))) {
                        checkbox.setChecked(true);
                        if (imgbox instanceof ImageView) {
                            imgbox.setVisibility(View.VISIBLE); }
                        alstrSelectedColours.remove(checkbox.getText().toString());}}}

            // Substring match with break: only the first hit in chkHues order (dark, medium,
            // light) is ticked, which keeps the at-most-one rule of change_hue.
            for (Integer i : chkHues) {
                chkbox = findViewById(i);
                if (chkbox instanceof CheckBox) {
                    CheckBox checkbox = (CheckBox)chkbox;
                    if (strColourRange.contains(checkbox.getText().toString())) {
                        checkbox.setChecked(true);
                        break;}}}

            // As with the shades, only the first metallic whose label appears is ticked, and its
            // image is shown; this matches the single choice that change_metal enforces.
            for (Integer i = 0; i < chkMetallics.length; i++) {
                chkbox = findViewById(chkMetallics[i]);
                View imgbox = findViewById(imgMetallics[i]);
                if (chkbox instanceof CheckBox) {
                    CheckBox checkbox = (CheckBox)chkbox;
                    if (strColourRange.contains(checkbox.getText().toString())) {
                        checkbox.setChecked(true);
                        if (imgbox instanceof ImageView) {
                            imgbox.setVisibility(View.VISIBLE); }
                        break;}}}
        }
    } // onCreate

	/**
	 * Leaving the screen, for example when it goes to the background, ends the activity as
	 * cancelled instead of keeping it open.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

    /**
     * Gives the same cancelled result as the cancel button listener set in onCreate.
     */
    public void colour_cancel_clicked(View v) {

        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Maps one finger lifting off the wheel to a colour by its distance from the centre and its
     * angle. Example with a 400x400 view: a release at (300, 200) gives mX=100 and mY=0, so the
     * distance is 100 and the ratio is 0.25. That is the inner ring, and an angle of 0 selects
     * copper. A release at (200, 40) gives mX=0 and mY=160, a ratio of 0.4 and an angle of 90, so
     * it falls in the outer ring and selects green yellow.
     */
    public boolean clicked_colour_wheel(View v, MotionEvent mev) {

        String strMotionDescription = "";
        String strColour = null;

        // DOWN and MOVE events fall straight through to the debug log and the false return.
        if ((v instanceof ImageView) && (mev.getAction() == MotionEvent.ACTION_UP)) {         // Only catch release of touch and ignore rest
            ImageView imgColourWheel = (ImageView)v;

            if (mev.getPointerCount() == 1) {                   // Only catch touches with 1 sensing point
                Float mX = mev.getX();                          // Catch touch coordinates
                Float mY = mev.getY();
                // The width serves as the diameter for every ratio; the height is used only to
                // find the centre's y.
                Integer iWidth = imgColourWheel.getWidth();     // Find image width, assume square, not 0
                Integer iHeight = imgColourWheel.getHeight();   // Find image height, assume same as width
                Integer iDiameter = 1;                          // image width used here as diameter
                if (iWidth > 0) { iDiameter = iWidth; }         // Prevent divide by zero

                // Integer division, so an odd width such as 401 puts the centre at 200.
                mX -= iWidth/2;                                 // Find coordinate touch relative to centre of wheel
                mY = iHeight/2 - mY;                            // Reverse since Android's origin is the top left of the view
                Double mDist = Math.sqrt((double)mX*mX + (double)mY*mY);        // Distance from centre of wheel
                // atan2 gives degrees in (-180, 180], with 0 pointing right and 90 pointing up
                // because mY was flipped; the 30-degree sectors below are tested from lowest to
                // highest.
                Double mAngle = Math.toDegrees(Math.atan2(mY,mX)); // Angle around wheel circumference

                // The description is only used by the DEBUG log; it holds the offsets as a
                // percentage of the diameter, then the angle and the distance.
                strMotionDescription += Float.toString(mX/iDiameter*100);
                strMotionDescription += "\n";
                strMotionDescription += Float.toString(mY/iDiameter*100);
                strMotionDescription += "\n";
                strMotionDescription += Double.toString(mAngle);
                strMotionDescription += "\n";
                strMotionDescription += Double.toString(mDist);
                strMotionDescription += "\n";

                // Beyond half the diameter is off the wheel, and below 0.15 is the centre hole;
                // strColour stays null in both cases.
                if ((mDist/iDiameter > 0.5) || (mDist/iDiameter) < 0.15) {
                    strMotionDescription = "\nSorry. (Stop it!)"; }
                else if ((mDist/iDiameter) > 0.3){
                    if (mAngle < -150) {
                        strColour = getString(R.string.colour_select_blue);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_blue);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < -120) {
                        strColour = getString(R.string.colour_select_blue_violet);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_blueViolet);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < -90) {
                        strColour = getString(R.string.colour_select_violet);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_violet);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < -60) {
                        strColour = getString(R.string.colour_select_violet_red);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_violetRed);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < -30) {
                        strColour = getString(R.string.colour_select_red);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_red);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < 0) {
                        strColour = getString(R.string.colour_select_red_orange);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_redOrange);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < 30) {
                        strColour = getString(R.string.colour_select_orange);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_orange);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < 60) {
                        strColour = getString(R.string.colour_select_orange_yellow);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_orangeYellow);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < 90) {
                        strColour = getString(R.string.colour_select_yellow);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_yellow);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < 120) {
                        strColour = getString(R.string.colour_select_green_yellow);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_greenYellow);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < 150) {
                        strColour = getString(R.string.colour_select_green);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_green);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else {
                        strColour = getString(R.string.colour_select_blue_green);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_blueGreen);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }}
                else {
                    if (mAngle < -150) {
                        strColour = getString(R.string.colour_select_brown);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_brown);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < -120) {
                        strColour = getString(R.string.colour_select_natural_off_white);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_naturalOffWhite);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < -90) {
                        strColour = getString(R.string.colour_select_white);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_white);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < -60) {
                        strColour = getString(R.string.colour_select_grey);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_grey);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < -30) {
                        strColour = getString(R.string.colour_select_black);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_black);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else if (mAngle < 0) {
                        strColour = getString(R.string.colour_select_silver);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_silver);
                        checkbox.setChecked(true);
                        change_metal(checkbox); }
                    else if (mAngle < 30) {
                        strColour = getString(R.string.colour_select_copper);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_copper);
                        checkbox.setChecked(true);
                        change_metal(checkbox); }
                    else if (mAngle < 60) {
                        strColour = getString(R.string.colour_select_gold);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_gold);
                        checkbox.setChecked(true);
                        change_metal(checkbox); }
                    else if (mAngle < 90) {
                        strColour = getString(R.string.colour_select_bronze);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_bronze);
                        checkbox.setChecked(true);
                        change_metal(checkbox); }
                    else if (mAngle < 120) {
                        strColour = getString(R.string.colour_select_other_metallic);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_otherMetallic);
                        checkbox.setChecked(true);
                        change_metal(checkbox); }
                    else if (mAngle < 150) {
                        strColour = getString(R.string.colour_select_variegated_cool);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_variegatedCool);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                    else {
                        strColour = getString(R.string.colour_select_variegated_warm);
                        strMotionDescription += strColour;
                        CheckBox checkbox = findViewById(R.id.check_colour_variegatedWarm);
                        checkbox.setChecked(true);
                        change_colour(checkbox); }
                }}
            if (DEBUG) Log.d(TAG, "Up touch motion parameters\n" + strMotionDescription + "\n" + mev.getAction());

            // A double tap is two single-pointer releases that resolve to the same colour.
            // Example: Blue at t=1000 ms and Blue again at t=1800 ms differ by 800, which is under
            // 1200, so the choice is saved.
            if ((mevPreviousEvent != null) && (strPreviousColour != null) && (strColour != null)) {
                if ((mevPreviousEvent.getPointerCount() == 1) && (mev.getPointerCount() == 1)) {            // Check for double tap
                    if ((strPreviousColour.equals(strColour)) && ((mev.getEventTime() - mevPreviousEvent.getEventTime()) < 300)) {
                        // Double tap was on same colour within limited time
                        if (DEBUG) Log.d(TAG, "Double tap");
                        colour_save_clicked(v); }
                    else if ((strPreviousColour.equals(strColour)) && ((mev.getEventTime() - mevPreviousEvent.getEventTime()) < 1200)) {
                        // Double tap was on same colour within limited time
                        if (DEBUG) Log.d(TAG, "Jay double tap");
                        colour_save_clicked(v); }}}
            // This is stored after the check, so the next release is compared against this one;
            // the previous copy goes back to the pool.
            if (mevPreviousEvent != null) mevPreviousEvent.recycle();
            // A copy is stored because the passed event is owned by the framework dispatch.
            mevPreviousEvent = MotionEvent.obtain(mev);
            strPreviousColour = strColour;
        }

        if (DEBUG) Log.d(TAG, "General motion parameters\n" + mev.toString());

        // Not consuming the event lets the view's own handling continue.
        return false;
    }   // clicked_colour_wheel(v, mev)

    /**
     * Without ombre, ticking a colour unticks every other colour and hides its image, so only one
     * colour remains. With ombre, the ticked colours are counted, the tapped one included.
     * Metallic boxes are never touched here.
     */
    public void change_colour(View v) {

        Boolean bIsChecked = false;
        Integer iColoursSelected = 0;

        if ((v instanceof CheckBox) && ((CheckBox)v).isChecked()) {
            bIsChecked = true;
            iColoursSelected = 1; }

        Boolean bBlend = false;

        View chkbox = findViewById(R.id.check_colour_ombre);
        if (chkbox instanceof CheckBox) {
            bBlend = ((CheckBox) chkbox).isChecked(); }

       // Each other colour is either cleared (no ombre) or counted (ombre); the tapped box only
       // has its own image shown or hidden to match its state.
       for (int j = 0; j < chkColours.length; j++) {
            if (v.getId() != chkColours[j]) {
                chkbox = findViewById(chkColours[j]);
                if (!bBlend) {
                    View imgbox = findViewById(imgColours[j]);
                    if (chkbox instanceof CheckBox) {
                                ((CheckBox) chkbox).setChecked(false); }
                    if (imgbox instanceof ImageView) {
                                imgbox.setVisibility(View.GONE); }}
                else if (chkbox instanceof CheckBox) {
                        iColoursSelected += ((CheckBox)chkbox).isChecked() ? 1 : 0; }}
            else {      // checkbox that was clicked
                View imgbox = findViewById(imgColours[j]);
                if (imgbox instanceof ImageView) {
                    imgbox.setVisibility(bIsChecked ? View.VISIBLE : View.GONE); }}}

        // Caps ombre at two colours. Example: Red and Blue are ticked and Green is tapped, so the
        // count is 3. Green is unticked, and the recursive call counts 2 without exceeding the
        // cap, and hides Green's image.
        if (bBlend && (iColoursSelected > 2) && (v instanceof CheckBox)) {
            CheckBox chkbx = (CheckBox) v;
            chkbx.setChecked(false);
            change_colour(v);}
    }   // change_colour()

    /**
     * Unticks every other shade but leaves the tapped one as it is, so at most one shade stays
     * ticked and unticking leaves none.
     */
    public void change_hue(View v) {

        for (Integer i : chkHues) {
            if (v.getId() != i) {
			    CheckBox chkbox = findViewById(i);
		        chkbox.setChecked(false); }}

   }   // change_hue()

    /**
     * Keeps at most one metallic: every other box is unticked and its image hidden. The tapped
     * entry's image follows its checked state, so v must be a CheckBox.
     */
    public void change_metal(View v) {

        View chkbox;
       for (int j = 0; j < chkMetallics.length; j++) {
            if (v.getId() != chkMetallics[j]) {
                chkbox = findViewById(chkMetallics[j]);
                if (chkbox != null && chkbox instanceof CheckBox) {
                    ((CheckBox)chkbox).setChecked(false); }
                View imgbox = findViewById(imgMetallics[j]);
                if (imgbox != null && imgbox instanceof ImageView) {
                    imgbox.setVisibility(View.GONE); }}
            else {
                // For the tapped entry, chkbox is reused to hold the paired image, not a checkbox.
                chkbox = findViewById(imgMetallics[j]);
                if (chkbox != null && chkbox instanceof ImageView) {
                    chkbox.setVisibility(((CheckBox)v).isChecked() ? View.VISIBLE : View.GONE); }}
        }
    }   // change_metal()

    /**
     * Builds the result from the ombre label, then ticked colours, shades and metallics, each in
     * array order rather than tap order, joined by single spaces. For example, ombre with
     * orangeYellow and blue ticked gives three labels with ombre first. This is the format
     * onCreate parses back.
     */
    public void colour_save_clicked(View v) {

        String strColourSelected = "";
        View chkbox = findViewById(R.id.check_colour_ombre);
        if (chkbox instanceof CheckBox) {
            if (((CheckBox) chkbox).isChecked()) {
                strColourSelected = getString(R.string.colour_select_ombre); }}
        // findViewById is typed as CheckBox here, so each id in these arrays must resolve to a
        // CheckBox in the layout.
        for (Integer i :  chkColours) {
            CheckBox checkbox = findViewById(i);
            if (checkbox.isChecked()) {
                if (strColourSelected.isEmpty()) {
                    strColourSelected += checkbox.getText().toString(); }
                else {
                    strColourSelected += " " + checkbox.getText().toString(); }}}
        for (Integer i :  chkHues) {
            CheckBox checkbox = findViewById(i);
            if (checkbox.isChecked()) {
                if (strColourSelected.isEmpty()) {
                    strColourSelected += checkbox.getText().toString(); }
                else {
                    strColourSelected += " " + checkbox.getText().toString(); }}}
        for (Integer i :  chkMetallics) {
            CheckBox checkbox = findViewById(i);
            if (checkbox.isChecked()) {
                if (strColourSelected.isEmpty()) {
                    strColourSelected += checkbox.getText().toString(); }
                else {
                    strColourSelected += " " + checkbox.getText().toString(); }}}
        Intent returnIntent = new Intent();
        // An empty selection returns the incoming range unchanged, which may be null; either way
        // the result is RESULT_OK.
        if (strColourSelected.isEmpty()) {
            returnIntent.putExtra("colourRange", strColourRange); }
        else {
            returnIntent.putExtra("colourRange", strColourSelected); }

        setResult(RESULT_OK, returnIntent);
        finish();
    }   // colour_save_clicked()

}   // ActivityColour

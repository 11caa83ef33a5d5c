package studio.evlafen.appmystash.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import studio.evlafen.appmystash.R;

/**
 * Builds a comprehensive, but layout based dialog that supports often used dialogs
 */
public class Layout_Pop_Up extends Dialog implements View.OnClickListener {
    
    /**
     * Log tag; every log call below is gated by DEBUG.
     */
    private static final String TAG = "Layout_Pop_Up";
    /**
     * While this stays false, exceptions caught in this class are swallowed without any output.
     */
    private static final Boolean DEBUG = false;
    
    private Context mContext;
    private Activity mActivity;
    
    private Integer[] intsMessageList;
    private Integer[] intsTitleList;
    private Integer[] intsImageList;
    private Integer[] intsViewList;
    private Integer intCurrentView;
    
    private Dialog mDialog = null;
    private MotionEvent mevPreviousDown = null;
    private MotionEvent mevPreviousUp = null;
    
    private CheckBox chkPicked;
    
    public Layout_Pop_Up(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException unless the dialog is built from an Activity. The
        // Activity is needed because setViewPicked(Integer) searches the Activity's views, not the
        // dialog's.
        mActivity = (Activity) context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            
            // Window features must be requested before setContentView. The other order throws, and
            // the catch below would hide it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            setContentView(R.layout.layout_pop_up);
            
            // Event code 1 dismisses mDialog, not this, so setDialog can redirect which dialog a
            // dismiss button closes.
            mDialog = this;  // By default set the mDialog to this
            
        } catch (Exception e) {
            // If the layout fails to load, the dialog still shows, but every setter below finds no
            // views and does nothing.
            if (DEBUG) {e.printStackTrace();}
            if (DEBUG) {Log.e(TAG, "onCreate: " + e.getLocalizedMessage());}
        }
    }
    
    /**
     * Optional
     *
     * @param dialog - Pointer/Reference to the dialog created by this class
     */
    public void setDialog (Dialog dialog){mDialog = dialog;}
    
    
    /**
     * Displays textual contents for the message.
     *
     * @param resID Resource ID of the string resource to use as the message.
     */
    public void setMessage(Integer resID) {
        // resID is unboxed by getString, so a null resID throws NullPointerException.
        setMessage(mContext.getString(resID));
    }
    
    /**
     * Displays textual contents for the message.
     *
     * @param message Text to be displayed as the message.
     */
    public void setMessage(String message) {
        // The setters only work after onCreate has inflated the layout. Before that the lookups
        // find nothing, and each setter returns without effect.
        View viewText = findViewById(R.id.text_message);
        if (message != null && viewText != null) {
            if (viewText instanceof TextView) {
                TextView txtView = (TextView) viewText;
                txtView.setText(message);
            }
        }
    }
    
    /**
     * Define the content/text for the title.
     *
     * @param resID Resource ID of the string resource to use as the title.
     */
    @Override
    public void setTitle(int resID) {
        try {
            // An unknown resource ID is swallowed here, and the title stays unchanged.
            setTitle(mContext.getString(resID));
        } catch (Exception e) {
            if (DEBUG) {e.printStackTrace();}
            if (DEBUG) {Log.e(TAG, "setTitle: " + e.getLocalizedMessage());}
        }
    }
    
    /**
     * Define the content/text for the title.
     *
     * @param title Text to be displayed as the title.
     */
    @Override
    public void setTitle(CharSequence title) {
        View viewTitle = findViewById(R.id.text_title);
        // If the layout has no TextView for the title, fall back to the window title.
        if (title != null && viewTitle != null && viewTitle instanceof TextView) {
            TextView txtView = (TextView) viewTitle;
            txtView.setText(title);
            txtView.setVisibility(View.VISIBLE);
        } else if (title != null) {
            super.setTitle(title);
        }
    }
    
    /**
     * Define the content/text for the image description.
     *
     * @param resID Resource ID of the string resource to use as the description.
     */
    public void setImageDescription (Integer resID) {
        setImageDescription(mContext.getString(resID));
    }
    
    /**
     * Define the content/text for the image description.
     *
     * @param description Text used for the image description.
     */
    public void setImageDescription (String description) {
        // The same ImageView as setImage uses; description and picture go on one view.
        View viewText = findViewById(R.id.image_description);
        if (description != null && viewText != null) {
            if (viewText instanceof ImageView) {
                ImageView image = (ImageView) viewText;
                image.setContentDescription(description);
            }
        }
    }
    
    /**
     * Define the image to be displayed; also forces the visibility
     *
     * @param resID Resource ID of the image resource to display.
     */
    public void setImage(Integer resID) {
        // Setting an image also makes the view visible, even if the layout hides it by default.
        View viewImage = findViewById(R.id.image_description);
        if (resID != null && viewImage != null) {
            if (viewImage instanceof ImageView) {
                ImageView image = (ImageView) viewImage;
                image.setImageResource(resID);
                image.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Define the content/text for the Positive button.
     *
     * @param resID Resource ID of the string resource to use as the button text.
     */
    public void setPositiveButtonText(Integer resID) {
        setPositiveButtonText(mContext.getString(resID));
    }
    
    /**
     * Define the content/text for the Positive button.
     *
     * @param positiveMessage Text to be displayed as the button text.
     */
    public void setPositiveButtonText(String positiveMessage) {
        View viewPositive = findViewById(R.id.button_positive);
        if (positiveMessage != null && viewPositive != null) {
            if (viewPositive instanceof Button) {
                Button positive = (Button) viewPositive;
                positive.setText(positiveMessage);
                positive.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Defines the click event of the button
     *
     * @param resID Code of the click event to attach.
     */
    public void setPositiveClick(Integer resID) {
        // resID here is an event code for defineClickEvents, not a resource ID. Codes it does not
        // know leave the button without a listener.
        View viewPositive = findViewById(R.id.button_positive);
        if (resID != null && viewPositive != null) {
            if (viewPositive instanceof Button) {
                defineClickEvents(viewPositive, resID);
            }
        }
    }
    
    /**
     * Define the content/text for the Negative button.
     *
     * @param resID Resource ID of the string resource to use as the button text.
     */
    public void setNegativeButtonText(Integer resID) {
        setNegativeButtonText(mContext.getString(resID));
    }
    
    /**
     * Define the content/text for the Negative button.
     *
     * @param negativeMessage Text to be displayed as the button text.
     */
    public void setNegativeButtonText(String negativeMessage) {
        View viewNegative = findViewById(R.id.button_negative);
        if (negativeMessage != null && viewNegative != null) {
            if (viewNegative instanceof Button) {
                Button negative = (Button) viewNegative;
                negative.setText(negativeMessage);
                negative.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Defines the click event of the button
     *
     * @param resID Code of the click event to attach.
     */
    public void setNegativeClick(Integer resID) {
        View viewNegative = findViewById(R.id.button_negative);
        if (resID != null && viewNegative != null) {
            if (viewNegative instanceof Button) {
                defineClickEvents(viewNegative, resID);
            }
        }
    }
    
    /**
     * Define the content/text for the Neutral button.
     *
     * @param resID Resource ID of the string resource to use as the button text.
     */
    public void setNeutralButtonText(Integer resID) {
        setNeutralButtonText(mContext.getString(resID));
    }
    
    /**
     * Define the content/text for the Neutral button.
     *
     * @param neutralMessage Text to be displayed as the button text.
     */
    public void setNeutralButtonText(String neutralMessage) {
        View viewNeutral = findViewById(R.id.button_neutral);
        if (neutralMessage != null && viewNeutral != null) {
            if (viewNeutral instanceof Button) {
                Button neutral = (Button) viewNeutral;
                neutral.setText(neutralMessage);
                neutral.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Defines the click event of the button
     *
     * @param resID Code of the click event to attach.
     */
    public void setNeutralClick(Integer resID) {
        View viewNeutral = findViewById(R.id.button_neutral);
        if (resID != null && viewNeutral != null) {
            if (viewNeutral instanceof Button) {
                defineClickEvents(viewNeutral, resID);
            }
        }
    }
    
    /**
     * Negative button isn't available; just provides the means to put "Close"
     *
     * @param resID Resource ID of the string resource to use as the button text.
     */
    public void setCancelButtonText (Integer resID) {
        setCancelButtonText(mContext.getString(resID));
    }
    
    /**
     * Negative button isn't available; just provides the means to put "Close"
     *
     * @param close Text to be displayed as the button text.
     */
    public void setCancelButtonText (String close) {
        View viewCancel = findViewById(R.id.button_cancel);
        if (close != null && viewCancel != null) {
            if (viewCancel instanceof Button) {
                Button cancel = (Button) viewCancel;
                cancel.setText(close);
                cancel.setVisibility(View.VISIBLE);
            } else if (viewCancel instanceof ImageView) {
                ImageView cancel = (ImageView) viewCancel;
                cancel.setContentDescription(close);
                cancel.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Defines the click event of the button; also forces the visibility
     *
     * @param resID Code of the click event to attach.
     */
    public void setCancelClick(Integer resID) {
        // The click is only attached when button_cancel is an ImageView. The text setter above
        // also accepts a Button, but a Button gets no listener here.
        View viewCancel = findViewById(R.id.button_cancel);
        if (resID != null && viewCancel != null) {
            if (viewCancel instanceof ImageView) {
                defineClickEvents(viewCancel, resID);
                viewCancel.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void setViewPicked (Integer checkViewID) {
        // Looks the ID up in the Activity's view tree, not in this dialog's layout.
        setViewPicked((View) mActivity.findViewById(checkViewID));
    }
    
    public void setViewPicked (View checkView) {
        if (checkView != null) {
            // If the view is not a CheckBox, chkPicked keeps whatever it held before.
            if (checkView instanceof CheckBox) {
                chkPicked = (CheckBox) checkView;
            }
            
        }
        
        if (intsViewList != null && checkView != null) {
            for (int i = 0; i < intsViewList.length; i++) {
                // Integer == int unboxes, so this compares the ID values. If nothing matches,
                // intCurrentView is left unchanged.
                if (intsViewList[i] == checkView.getId()) {
                    intCurrentView = i;
                    break;
                }
            }
        }
    }
    
    public CheckBox getViewPicked () {
        return chkPicked;
    }
    
    /**
     * Title and image lists are omitted, so the title and image are left as they are.
     */
    public void setViewArray (Integer currentID, Integer[] viewList, Integer[] messageList) {
        setViewArray(currentID, viewList, messageList, null, null);
    }
    
    /**
     * Composites several views that is apart of this layout to provide a means of identification
     * as to what to do? This also set the definitions of the views as an array.
     *
     * @param currentID   Variable that represent the ID required to set the message, title and title properties
     * @param viewList    Array of views to be used for the icons and such
     * @param resMessages Array of messages to be use as the definition
     */
    public void setViewArray (Integer currentID, Integer[] viewList, Integer[] resMessages, Integer[] resTitles) {
        setViewArray(currentID, viewList, resMessages, resTitles, null);
    }
    
    /**
     * All lists are parallel and indexed by the same position, so each non-null list must be at
     * least as long as viewList. viewList and messageList must not be null. titleList and
     * imageList may be null.
     */
    public void setViewArray (Integer currentID, Integer[] viewList, Integer[] messageList,
                              Integer[] titleList, Integer[] imageList){
        intsViewList = viewList;
        intsTitleList = titleList;
        intsMessageList = messageList;
        intsImageList = imageList;
        
        // currentID is read two ways. A value inside 0..length-1 is taken as an index. Anything
        // else is treated as a view ID and searched for in viewList. A null currentID throws on
        // unboxing.
        if (currentID < 0 || currentID >= viewList.length) {
            // If the ID is not found, the previous index is kept. On a first call it is still
            // null, and the array lookups below throw.
            for (int i = 0; i < viewList.length; i++) {
                if (currentID.equals(viewList[i])) {
                    intCurrentView = i;
                    break;
                }
            }
        } else {
            intCurrentView = currentID;
        }
        
        // An Integer element resolves to setTitle(int) through unboxing, which loads the string
        // resource.
        if (titleList != null) setTitle(intsTitleList[intCurrentView]);
        setMessage(intsMessageList[intCurrentView]);
        if (intsImageList != null) setImage(intsImageList[intCurrentView]);
        // Resolves to the Integer overload, so the picked view is looked up in the Activity.
        setViewPicked(intsViewList[intCurrentView]);
    }
    
    /**
     * When using the setViewArray, this simplifies navigation forward through the array provided from
     * the setViewArray Function
     */
    private void displayNext() {
        // Wraps around: with 4 views, index 3 moves to 0. The new index is in range, so
        // setViewArray treats it as an index.
        intCurrentView = intCurrentView + 1;
        if (intCurrentView >= intsViewList.length) intCurrentView = 0;
        
        setViewArray(intCurrentView, intsViewList, intsMessageList, intsTitleList, intsImageList);
    }
    
    /**
     * When using the setViewArray, this simplifies navigation backward through the array provided from
     * the setViewArray Function
     */
    private void displayPrev() {
        intCurrentView = intCurrentView - 1;
        // Wraps backward: index 0 moves to length - 1.
        if (intCurrentView < 0) intCurrentView = intsViewList.length -1;
        
        setViewArray(intCurrentView, intsViewList, intsMessageList, intsTitleList, intsImageList);
    }
    
    /**
     * Setting a listener replaces any earlier one on the same view. Codes 101, 102 and 103 rotate
     * which of the three buttons is shown. GONE frees the hidden button's space, while INVISIBLE
     * keeps it.
     */
    private void defineClickEvents (View viewButton, Integer resEvent) {
        
        switch (resEvent) {
            case 1: viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mDialog is this unless setDialog replaced it.
                    if (mDialog != null) mDialog.dismiss();
                }
            });
            break;
            case 101: viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View viewPositive = findViewById(R.id.button_positive);
                    View viewNegative = findViewById(R.id.button_negative);
                    View viewNeutral = findViewById(R.id.button_neutral);
                    
                    if (viewPositive != null) viewPositive.setVisibility(View.GONE);
                    if (viewNegative != null) viewNegative.setVisibility(View.VISIBLE);
                    if (viewNeutral != null) viewNeutral.setVisibility(View.INVISIBLE);
                }
            });
            break;
            case 102: viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View viewNegative = findViewById(R.id.button_negative);
                    View viewNeutral = findViewById(R.id.button_neutral);
                    View viewPositive = findViewById(R.id.button_positive);
                    
                    if (viewNegative != null) viewNegative.setVisibility(View.GONE);
                    if (viewNeutral != null) viewNeutral.setVisibility(View.VISIBLE);
                    if (viewPositive != null) viewPositive.setVisibility(View.INVISIBLE);
                }
            });
            break;
            case 103: viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View viewNeutral = findViewById(R.id.button_neutral);
                    View viewPositive = findViewById(R.id.button_positive);
                    View viewNegative = findViewById(R.id.button_negative);
                    
                    if (viewNeutral != null) viewNeutral.setVisibility(View.GONE);
                    if (viewPositive != null) viewPositive.setVisibility(View.VISIBLE);
                    if (viewNegative != null) viewNegative.setVisibility(View.INVISIBLE);
                }
            });
            break;
        }
    }
    
    /**
     * Required by View.OnClickListener. Nothing in this class registers this as a listener.
     */
    @Override
    public void onClick(View v) {
    
    }
    
    
    //******************************************************
    // Methods that are used for touch/gesture events
    //******************************************************
    public boolean onSingleTapUp(MotionEvent event) { return false;}
    /**
     * These mirror the gesture-listener signatures, but the class does not declare that interface.
     * Only onFling is reached, from popUp_dialog_motion.
     */
    public boolean onDown(MotionEvent event) { return false;}
    public void onShowPress(MotionEvent event) {}
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false;}
    public void onLongPress(MotionEvent event) {}
    /**
     * Direction 0 is a swipe to the right and shows the previous entry. Direction 4 is a swipe to
     * the left and shows the next entry. Other directions are ignored. The velocities are not
     * used.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        switch (swipeDirection(e1, e2)) {
            case 0: displayPrev(); break;
            case 4: displayNext(); break;
        }

        return false;
    }
    /**
     * Returns true to consume single-pointer down, up and cancel events. A cancel is treated as
     * the end of a swipe, just like an up.
     */
    public Boolean popUp_dialog_motion (View view, MotionEvent event) {
    
        //***********************************************************
        // Determine a motion even has been detected
        //
        if (event.getPointerCount() == 1 && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
        
            //*******************************************************
            // Determine if a down action happen before a up action;
            // then determine if a swipe has been detected
            //
            if (mevPreviousDown != null  && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                // The whole gesture, from this event's own down time to now, must be shorter than
                // this duration to count as a swipe.
                if ((event.getEventTime() - event.getDownTime()) < mContext.getResources().getInteger(R.integer.double_tap_duration)) {
                
                    //*****************************************************
                    // The pointer moved far enough within the allowed time;
                    // treat it as a fling
                    if (mevPreviousDown != null && (Math.abs(mevPreviousDown.getX(0) - event.getX(0)) > 10.0f ||
                            Math.abs(mevPreviousDown.getY(0) - event.getY(0)) > 10.0f)) {
                        // Also measured from the stored down copy, against a second duration. The
                        // 10-pixel movement test above is in raw pixels.
                        if ((event.getEventTime() - mevPreviousDown.getEventTime()) < mContext.getResources() .getInteger(R.integer.jay_double_tap_duration)) {
                        
                            // Zero velocities are passed because onFling only uses the two
                            // positions.
                            onFling(mevPreviousDown, event, 0, 0);
                            
                        }
                    }
                }   // end of if ((event.getEventTime() - event.getDownTime())
            }   // end of mevPreviousDown != null  && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)

            // The event is copied because the framework may reuse the object it passed in once
            // dispatch ends; the previous copy goes back to the pool.
            if (mevPreviousUp != null) mevPreviousUp.recycle();
            mevPreviousUp = MotionEvent.obtain(event);
            
            return true;
        } else if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
            
            // The copy survives this call and is compared against on the next up or cancel.
            if (mevPreviousDown != null) mevPreviousDown.recycle();
            mevPreviousDown = MotionEvent.obtain(event);
            return true;
        }  // end of if-else (event.getPointerCount() == 1 && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL))
        
        
        return false;
    }
    
    private Integer swipeDirection(MotionEvent e1, MotionEvent e2) {
        // Uses the first pointer of each event. y is negated below because screen y grows
        // downward, so an upward swipe gets a positive angle.
        Float dy = (e2.getY() - e1.getY());
        Float dx = (e2.getX() - e1.getX());
    
        // Map the swipe angle onto one of eight direction sectors
        Double angle = Math.atan2(-dy, dx) * 28 / 22 + 0.5;

        // + 8 folds negative angles into 0..7. Example: dx = 100, dy = 0 gives 0.5, so floor(8.5)
        // % 8 = 0 (right). dx = -100 gives about 4.5, so 12 % 8 = 4 (left). An upward swipe gives
        // 2.
        return ((int)Math.floor(angle + 8)) % 8;
    }


}

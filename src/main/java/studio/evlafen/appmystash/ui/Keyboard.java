/*
 * Hides or shows the soft keyboard for one view through InputMethodManager and retries on a
 * Handler when a request reports failure. Each retry runs RETRY_DELAY ms later, may toggle the
 * input method, then calls the same method again. The loop ends on success or when intLoopCount
 * reaches RETRY_COUNT. Both methods share the counter and never reset it, so one instance
 * schedules at most ten retries in total.
 */
package studio.evlafen.appmystash.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class Keyboard
{
	private static final String TAG = "Keyboard";
	private static final Boolean DEBUG = false; // Set to true to enable debugging	

	private static String versionName;

	private Context mContext;
	private InputMethodManager imm;
	private Window mWindow;
	private View viewInFocus;
	private static Integer RETRY_DELAY = 250;	// 250ms = 0.25s
	private static Integer RETRY_COUNT = 10;	// try for 2.5s
	private Integer intLoopCount = 0;

	/**
	 * mWindow stays null here, so failed requests retry but never change the window's soft input
	 * mode.
	 */
	public Keyboard(Context context, View view)
	{
		mContext = context;
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		viewInFocus = view;
	}

	public Keyboard(Window window, View view)
	{
		mWindow = window;
		mContext = mWindow.getContext();
		imm = (InputMethodManager) mWindow.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		viewInFocus = view;
	}

	public void hideTheSoftKeyboard()
	{
		// Below API 21, or without a view, a single HIDE_IMPLICIT_ONLY hide is attempted. It is
		// skipped when the view has no window token, for example before the view is attached.
		if ((viewInFocus != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
		{
			if (!imm.hideSoftInputFromWindow(viewInFocus.getWindowToken(), 0))
			{
				if (mWindow != null)
					mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				// The check compares the value before the increment, so counts 0 to 9 pass and the
				// eleventh failure stops.
				if ((intLoopCount++) < RETRY_COUNT)
				{
					// new Handler() binds to the calling thread's Looper, so the call must come
					// from a thread that has one, such as the UI thread.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
							hideTheSoftKeyboard();
							if (DEBUG)
								Log.d(TAG, "run: hideTheSoftKeyboard  count=" + Integer.toString(intLoopCount));
						}
					}, RETRY_DELAY);
				}
			}
		}
		else
		{
			IBinder binder = null;
			if (viewInFocus != null)
				binder = viewInFocus.getWindowToken();
			if (binder != null)
				imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public void displayTheSoftKeyboard()
	{
		// Nothing is attempted when the keyboardHidden configuration is undefined.
		if (mContext.getResources().getConfiguration().keyboardHidden != Configuration.KEYBOARDHIDDEN_UNDEFINED)
		{
			// On API 26 and above, a failure sets the window state to visible, and each retry
			// forces the input method on before asking again.
			if ((viewInFocus != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
				viewInFocus.requestFocus();
				if (!imm.showSoftInput(viewInFocus,0)) {
					if (mWindow != null)
						mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					if ((intLoopCount++) < RETRY_COUNT) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
								displayTheSoftKeyboard();
								if (DEBUG)
									Log.d(TAG, "run: displayTheSoftKeyboard count=" + Integer.toString(intLoopCount));
							}
						}, RETRY_DELAY);
					}
				}
			}
			else if ((viewInFocus != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
			{
				// On API 21 to 25, retries only repeat the implicit show request.
				if (!imm.showSoftInput(viewInFocus,InputMethodManager.SHOW_IMPLICIT))
				{
					if ((intLoopCount++) < RETRY_COUNT)
					{
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								displayTheSoftKeyboard();
								if (DEBUG)
									Log.d(TAG, "run: displayTheSoftKeyboard count=" + Integer.toString(intLoopCount));
							}
						}, RETRY_DELAY);
					}
				}
			}
			else
			{
				// This branch is reached below API 21 or when viewInFocus is null.
				if (!imm.showSoftInput(viewInFocus,InputMethodManager.SHOW_FORCED))
				{
					if ((intLoopCount++) < RETRY_COUNT)
					{
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								displayTheSoftKeyboard();
								if (DEBUG)
									Log.d(TAG, "run: displayTheSoftKeyboard count=" + Integer.toString(intLoopCount));
							}
						}, RETRY_DELAY);
					}
				}
			}
		}
	}
}

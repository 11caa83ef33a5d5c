/*
 * Shows a sequence of text pages one AlertDialog at a time and pages through them with the
 * dialog's buttons. The negative button calls ShowNext, the neutral button calls ShowPrevious, and
 * the positive button calls ReturnCard, which acts on the current page according to the class of
 * the hosting context. Callers construct an instance, call Initialize, then call ShowMessage. The
 * page index is static, so all instances share it, and each constructor resets it to 0.
 */
package studio.evlafen.appmystash.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import studio.evlafen.appmystash.ActivityBackupSettings;
import studio.evlafen.appmystash.ActivityDrawer;
import studio.evlafen.appmystash.R;
import studio.evlafen.appmystash.StashCardActivity;

public class IsThisYourCard
{
	Dialog			dialog;
	
	private Context mContext;
	private String	strProcess;
	
	private String	strTitle;
	private	String []		strMessages;
	private String	strPositive		= null;
	private String	strNegative		= null;
	private String	strNeutral		= null;
	private String	strFinal		= null;
	private String	strAlternate	= null;
	private Boolean blnCircleRound	= false;
	private Boolean blnCancelable	= true;
	
	/**
	 * Holds the index of the current page. Any value outside 0..strMessages.length-1 means there
	 * is no page, and ShowMessage then shows nothing.
	 */
	private static Integer		intMessage = 0;
	private Integer				intResult = -1;
	
	private static Integer		INITIALIZATION_DELAY = 50;
	private static Integer		STARTUP_DELAY = 1000;	// 1000ms = 1s
	
	private static String versionName;
/**
	Constructor for IsThisYourCard (context only)
**/
	public IsThisYourCard(Context context)
	{
		mContext = context;
		strProcess = null;
		strTitle = null;
		strMessages = null;
		strPositive		= null;
		strNegative		= null;
		strNeutral		= null;
		strFinal		= null;
		strAlternate	= null;
		blnCancelable	= true;
		blnCircleRound	= false;
		intMessage = 0;
	}
/**
	Constructor for IsThisYourCard (with process name)
**/
	public IsThisYourCard(Context context, String strProcess)
	{
		mContext = context;
		this.strProcess = strProcess;
		strTitle = null;
		strMessages = null;
		strPositive		= null;
		strNegative		= null;
		strNeutral		= null;
		strFinal		= null;
		strAlternate	= null;
		blnCancelable	= true;
		blnCircleRound	= false;
		intMessage = 0;
	}
/**
	Sets the dialog title, messages and button texts
**/
	public void Initialize(String		strTitle,
						   String[]		strMessages,
						   String		strPositive,
						   String		strNegative,
						   String		strNeutral,
						   String		strFinal,
						   String		strAlternate,
						   Boolean		blnCancelable,
						   Boolean		blnCircleRound)
	{
		// Initialize only stores the values and does not reset the index. strMessages must be
		// non-null before any method that reads its length is called.
		this.strTitle = strTitle;
		this.strMessages = strMessages;
		this.strPositive = strPositive;
		this.strNegative = strNegative;
		this.strNeutral = strNeutral;
		this.strFinal = strFinal;
		this.strAlternate = strAlternate;
		this.blnCancelable = blnCancelable;
		this.blnCircleRound = blnCircleRound;
	}
/**
	Routine to display the current message
**/
	public void ShowMessage()
	{
		// The index is out of range when paging past the end without wrap-around, or when it is -1
		// after going back from page 0.
		if ((intMessage >= strMessages.length) || (intMessage < 0))
			intResult = -1;
		else
		{
			String strMessage = strMessages[intMessage];

			// A new dialog is built only when none is showing, so calling this while a page is
			// open does nothing.
			if ((dialog == null) || (!dialog.isShowing()))
			{
				// Without wrap-around, the last page relabels the positive and negative buttons as
				// strFinal and strAlternate, and page 0 gets an empty neutral label. For example,
				// with three pages, page 0 gets strPositive, strNegative and "", while page 2 gets
				// strFinal, strAlternate and strNeutral.
				dialog = new AlertDialog.Builder(mContext)
					.setTitle(strTitle)
					.setMessage(strMessage).setCancelable(blnCancelable)
					.setPositiveButton((blnCircleRound == true || intMessage < (strMessages.length - 1)) ? strPositive : strFinal, // text
							new DialogInterface.OnClickListener()
								{    
									@Override
									public void onClick(DialogInterface dialog, int which) // listener
									{     
										ReturnCard();
									}    
								})
					.setNegativeButton((blnCircleRound == true || intMessage < (strMessages.length - 1)) ? strNegative : strAlternate, // text
							new DialogInterface.OnClickListener()
								{  
									@Override
									public void onClick(DialogInterface dialog, int which) // listener
									{  
										ShowNext();
									}   
								})
					.setNeutralButton((blnCircleRound == true || intMessage > 0) ? strNeutral : "", // text
							new DialogInterface.OnClickListener()
								{  
									@Override
									public void onClick(DialogInterface dialog, int which) // listener
									{  
										ShowPrevious();
									}   
								})
					.create();
				dialog.show();
			}
		}
	}
/**
	Routine for incrementing
**/
	public void ShowNext()
	{
		intMessage++;
		// With wrap-around, the index returns to 0 past the end. Without it, the index stays past
		// the end; for an ActivityDrawer context ShowMessage is still posted, but it finds the
		// index out of range and shows nothing.
		if ((intMessage >= strMessages.length) && (blnCircleRound == true))
		{
			intMessage = 0;
			// The call is posted instead of made directly so that the clicked dialog, which
			// AlertDialog dismisses after the listener returns, is no longer showing when
			// ShowMessage checks isShowing.
			new Handler().postDelayed(new Runnable()
			{
  				@Override
                public void run()
				{
					ShowMessage();
                }
    	 	}, INITIALIZATION_DELAY);
		}
		else if	(intMessage >= strMessages.length)
		{
			if (mContext.getClass().getSimpleName().equals(ActivityDrawer.class.getSimpleName()))
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ShowMessage();
					}
			 	}, INITIALIZATION_DELAY);
		}
		else
		{
			new Handler().postDelayed(new Runnable()
			{
   				@Override
                public void run()
				{
					ShowMessage();
                }
     	 	}, INITIALIZATION_DELAY);
		}
	}
/**
	Routine for decrementing
**/
	public void ShowPrevious()
	{
		intMessage--;
		// Without wrap-around the index becomes -1, so nothing is shown, and a later ShowNext
		// resumes at page 0.
		if ((intMessage < 0) && (blnCircleRound == true))
			intMessage = strMessages.length - 1;
		new Handler().postDelayed(new Runnable()
		{
 			@Override
            public void run()
			{
				ShowMessage();
            }
 	 	}, INITIALIZATION_DELAY);
	}
/**
	Routine to return the result
**/
	public void ReturnCard()
	{
		// The simple class name of the context is compared, so a branch matches only when the
		// context is that activity itself. For ActivityBackupSettings, the page index is passed on
		// as the chosen restore file.
		if ((intMessage >= strMessages.length) || (intMessage < 0))
		{
			// out of range: nothing to return
		}
		else if (mContext.getClass().getSimpleName().equals(ActivityBackupSettings.class.getSimpleName()))
			ActivityBackupSettings.returnRestoreFile(intMessage);
		else if (mContext.getClass().getSimpleName().equals(ActivityDrawer.class.getSimpleName())
					&& (strProcess == null))
		{
			Intent myIntent = new Intent(mContext, StashCardActivity.class);
			mContext.startActivity(myIntent);
		}
		else if (mContext.getClass().getSimpleName().equals(ActivityDrawer.class.getSimpleName())
					&& (strProcess != null) && (strProcess.equals("Next")))
		{
			// Cleared first so that the next accepted card takes the null branch and opens
			// StashCardActivity; the instructions start at their first page.
			strProcess = null;
			intMessage = 0;
			// Reloads the help-instruction resources as cancelable with wrap-around off.
			Initialize(this.mContext.getResources().getString(R.string.dialog_help_instructions_title),
					this.mContext.getResources().getStringArray(R.array.dialog_help_instructions),
					this.mContext.getResources().getString(R.string.dialog_help_instructions_positive),
					this.mContext.getResources().getString(R.string.dialog_help_instructions_negative),
					this.mContext.getResources().getString(R.string.dialog_help_instructions_neutral),
					this.mContext.getResources().getString(R.string.dialog_help_instructions_final),
					this.mContext.getResources().getString(R.string.dialog_help_instructions_alternate),
					true, false);
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					ShowMessage();
				}
			 }, INITIALIZATION_DELAY);
		}
	}
}

/*
 * Shows a full-screen banner described by intent extras. banner_type 1 shows the image resource in
 * banner_image, type 2 shows the banner_text string, and any other type hides neither view and
 * sets nothing. When banner_link is non-empty, tapping the banner opens the link and closes the
 * screen. The exit view and back both finish the activity, and back also sets RESULT_OK.
 */
package studio.evlafen.appmystash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityInterstitial extends AppCompatActivity
{
	private static final String INTERSTITIAL_BANNER_IMAGE = "banner_image";
	private static final String INTERSTITIAL_BANNER_LINK = "banner_link";
	private static final String INTERSTITIAL_BANNER_TEXT = "banner_text";
	private static final String INTERSTITIAL_BANNER_TYPE = "banner_type";

	/**
	 * Values of the banner_type extra; a missing extra reads as 0 and matches neither.
	 */
	private static final Integer INTERSTITIAL_TYPE_IMAGE = 1;
	private static final Integer INTERSTITIAL_TYPE_TEXT = 2;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interstitial);

		findViewById(R.id.nav_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ActivityInterstitial.this.finish();
			}
		});

		mContext = this;
	}

	@Override
	protected void onStart() {
		super.onStart();

		Integer bannerType = getIntent().getIntExtra(INTERSTITIAL_BANNER_TYPE, 0);
		final
		String strBannerLink = getIntent().getStringExtra(INTERSTITIAL_BANNER_LINK);

		ImageView bannerView = (ImageView)findViewById(R.id.interstitial_ad);
		TextView bannerText =(TextView)findViewById(R.id.interstitial_text);

		// equals compares the boxed Integers by value rather than by identity.
		if (bannerType.equals(INTERSTITIAL_TYPE_IMAGE)) {
			bannerText.setVisibility(View.INVISIBLE);
			Integer bannerImage = getIntent().getIntExtra(INTERSTITIAL_BANNER_IMAGE, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Context.getDrawable needs Lollipop; older devices load the resource through
				// setImageResource.
				bannerView.setImageDrawable(mContext.getDrawable(bannerImage));
			} else {
				bannerView.setImageResource(bannerImage);
			}

			if ((strBannerLink != null) && !strBannerLink.isEmpty()) {
				bannerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The link is parsed as a URI and viewed. If no app handles it, it goes to
						// a Google web search instead, with Uri.encode escaping it for the query.
						try {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strBannerLink)));
						} catch (ActivityNotFoundException e) {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(strBannerLink))));
						}
						// The screen closes after either launch.
						ActivityInterstitial.this.finish();
					}
				});
			}

		} else if (bannerType.equals(INTERSTITIAL_TYPE_TEXT)) {
			bannerView.setVisibility(View.INVISIBLE);
			String bannerString = getIntent().getStringExtra(INTERSTITIAL_BANNER_TEXT);
			bannerText.setText(bannerString);

			if ((strBannerLink != null) && !strBannerLink.isEmpty()) {
				bannerText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strBannerLink)));
						} catch (ActivityNotFoundException e) {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(strBannerLink))));
						}
						ActivityInterstitial.this.finish();
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back reports RESULT_OK with an empty intent to the caller before closing.
		setResult(Activity.RESULT_OK, new Intent());
		super.onBackPressed();
	}

}

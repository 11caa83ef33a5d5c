/*
 * Opens the interstitial screen as an image banner whose tap goes to a link: the three extras are
 * put on the intent before super.onCreate runs.
 */
package studio.evlafen.appmystash;

import android.os.Bundle;

/**
 * The drawer's support item: the maker's house notice, shown as an image banner by
 * ActivityInterstitial, whose tap opens the maker's link.
 */
public class ActivityClassifieds extends ActivityInterstitial
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getIntent().putExtra("banner_type", 1)
				.putExtra("banner_image", R.drawable.jcy_creative_interstitial_ad)
				.putExtra("banner_link", getString(R.string.display_ads_evlafen_link));
		super.onCreate(savedInstanceState);
	}
}

/*
 * Chooses what each screen's banner slot shows: a Mobile Ads banner, a rotating local image, or a
 * local image that links out. It also decides when a full-screen interstitial may appear and shows
 * either a Mobile Ads interstitial or a local one through ActivityInterstitial. The constructor
 * picks the banner kind first and then the matching image, and these picks are kept in static
 * fields that all instances share. A caller then hands over its views with InitializeBanner and
 * calls displayBannerAd. Interstitials need InitializeInterstitialAd before displayInterstitialAd,
 * because only InitializeInterstitialAd counts views and starts the ad load.
 */
package studio.evlafen.appmystash.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import studio.evlafen.appmystash.ActivityInterstitial;
import studio.evlafen.appmystash.R;
import studio.evlafen.appmystash.util.DeleteArrayElement;

/**
 * Displays Admob banner and interstitial ads, or local images in their place.
 */
public class DisplayAd {
    private final static String TAG = "DisplayAd";
    /**
     * Only the substring "100." is checked in this value. Any value containing it takes the
     * ad-supported branches in every method here, and any other value takes the ad-free branches.
     */
    private static String versionName = "2.0.2 (100.014)";

    /**
     * Gates every log call and the test-device request. When false, logging is skipped and real ad
     * requests are built.
     */
    private static final Boolean DEBUG = false;
    /**
     * Counts InitializeInterstitialAd calls since the last interstitial was shown.
     * displayInterstitialAd resets it to zero.
     */
    private static Integer intInterstitialViewCount = 0;
    /**
     * Epoch milliseconds of the last interstitial shown. It starts at 0, so the first time
     * difference equals the current epoch time and easily passes the five-minute test.
     */
    private static Long dteLastInterstitialView = 0l;
    private static Date dteNow;

    /**
     * Parses to midnight in the default time zone. It is used only by the static block below.
     */
    private static SimpleDateFormat sdfExpoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
    public static Date dteTorKnitExpo2019;
    public static Date dteTorKnitExpo2020;
    static {
        // If parsing fails, both dates fall back to the moment of class loading, so they are never
        // null when setIsBannerAd reads one.
        try {
            dteTorKnitExpo2019 = sdfExpoDate.parse("2019-04-28");
            dteTorKnitExpo2020 = sdfExpoDate.parse("2020-04-26");
        } catch (ParseException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            if (DEBUG) Log.e(TAG, "static initializer: "+e.getLocalizedMessage());
            dteTorKnitExpo2019 = new Date();
            dteTorKnitExpo2020 = new Date();
        }
    }

    /**
     * Extra values telling the launched activity whether to show an image (1) or text (2). The
     * keys below pair these with the text, image resource id and link.
     */
    private static final Integer INTERSTITIAL_TYPE_IMAGE = 1;
    private static final Integer INTERSTITIAL_TYPE_TEXT = 2;
    private static final String INTERSTITIAL_BANNER_TYPE = "banner_type";
    private static final String INTERSTITIAL_BANNER_TEXT = "banner_text";
    private static final String INTERSTITIAL_BANNER_IMAGE = "banner_image";
    private static final String INTERSTITIAL_BANNER_LINK = "banner_link";

    //region lists to pick an ad from
    private static final Integer BANNER_AD = -1;
    /**
     * Banner kinds stored in intLastPicked: -1 asks for a Mobile Ads banner with an image
     * fallback, 1 a plain rotating image, and 3 a local image that opens a link.
     */
    private static final Integer INFO_BANNER = 1;
    private static final Integer LOCAL_BANNER = 3;

    /**
     * Pool for ad-supported builds: four -1, one 1 and two 3 entries. On a fresh pool a Mobile Ads
     * banner has a 4 in 7 chance.
     */
    private static Integer[] intsBannerListAds = {-1, 3, -1, 1, -1, 3, -1};
    /**
     * Ad-free pool. Both entries are 1, so the pick is always a plain image.
     */
    private static Integer[] intsBannerListNoAds = {1, 1};
    /**
     * Images rotated for kinds 1 and -1. For -1 the image is only seen if the ad cannot be shown.
     */
    private static Integer[] imgsBannerList = {
            R.drawable.smart_select_image_browse,
            R.drawable.smart_select_image_colour,
            R.drawable.smart_select_image_colour_wheel,
            R.drawable.smart_select_image_hoarding,
            R.drawable.smart_select_image_notes,
            R.drawable.smart_select_image_profile_cards,
            R.drawable.smart_select_image_search
    };
    private static Integer[] ressLocalText = {
            R.string.display_ads_interstitial_evlafen_text
    };
    private static Integer[] imgsLocalInterstitials = {
            R.drawable.jcy_creative_interstitial_ad
    };

    /**
     * Working banner-kind pool. It starts empty so the first setIsBannerAd fills it from one of
     * the two lists above, and it refills whenever it is empty again.
     */
    private static Integer[] intsBannerPicks = {};

    //#endregion
    //region last picked
    private static Integer intLastPicked = 0;
    /**
     * Last image, last linked banner and last interstitial resource picked. Each is compared with
     * the next random pick to avoid showing the same one twice in a row.
     */
    private static Integer intLastImage = 0;
    private static Integer intLastBanner = 0;
    private static Integer intLastInterstitial = 0;
    /**
     * Link used by the kind-3 banner click and sent with local interstitials. Whichever of
     * setBannerAd or displayInterstitialAd ran last sets it.
     */
    private static String strAdLink;
    /**
     * Working pools that are consumed as items are picked and refilled from the fixed lists when
     * empty. Link arrays run parallel to their image or text arrays and share indexes.
     */
    private static Integer[] imgsBanners = {};
    private static Integer[] imgsBannerLinks = {};
    private static Integer[] imgsInterstitialAds = {};
    private static Integer[] ressInterstitialTexts = {};

    private static String[] strsBannerLinks = {};
    private static String[] strsInterstitialImageLinks = {};
    private static String[] strsInterstitialTextLinks = {};

    /**
     * Link lists built from string resources in setIsBannerAd, because a Context is needed to read
     * them.
     */
    private static String[] strsLocalBLinks;
    private static String[] strsLocalILinks;
    private static String[] strsLocalTLinks;

    private static Integer[] imgsLocalBanners;

    //#endregion
    private Context mContext;
    /**
     * The image view and optional AdView set by InitializeBanner. Both stay null until it is
     * called, and displayBannerAd then does nothing for kinds 1 and 3.
     */
    private View mInfoView;
    private AdView mAdView;
    /**
     * Created fresh on each InitializeInterstitialAd call that passes its thresholds.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * setIsBannerAd must run before setBannerAd because setBannerAd switches on the kind it
     * stores. Mobile Ads is initialized only when that kind is -1, so image-only screens skip the
     * SDK start.
     */
    public DisplayAd(Context context) {
        mContext = context;

        setIsBannerAd();
        setBannerAd();

        if (getIsBannerAd() == BANNER_AD) {
            MobileAds.initialize(mContext, context.getString(R.string.content_ad_app_id));
        }
    }

    //#region Banner ad functions
    /**
     * check whether ads should be shown, or whether ad, image or text to display
     */
    private Integer setIsBannerAd() {
        // Also builds the link and local-image lists every later pick depends on. It then draws
        // the next banner kind from the shared pool.
        Calendar calNow = Calendar.getInstance();
        Calendar calTorKnit = Calendar.getInstance();

        calTorKnit.setTime(dteTorKnitExpo2020);  // assigns calendar to given date

        if (calTorKnit.before(calNow)) {
            //use url and local ondisplay image
            strsLocalBLinks = new String[]{mContext.getString(R.string.display_ads_evlafen_link)};
            imgsLocalBanners = new Integer[]{R.drawable.nav_jcy_creative};
        } else {
            //use url and local ondisplay image
            strsLocalBLinks = new String[]{
                    mContext.getString(R.string.display_ads_evlafen_link)
            };
            imgsLocalBanners = new Integer[]{
                    R.drawable.nav_jcy_creative  //filler image
            };
        }

        // The interstitial link lists get one entry each, matching the one-entry resource lists
        // they run parallel to.
        strsLocalILinks = new String[]{
                mContext.getString(R.string.display_ads_evlafen_link)
        };
        strsLocalTLinks = new String[]{
                mContext.getString(R.string.display_ads_evlafen_link)
        };

        //noinspection ConstantConditions
        if (intsBannerPicks.length == 0) {
            //initialize
            if (versionName.contains("100.")) {
                //free version
                intsBannerPicks = intsBannerListAds;

            } else {
                //ad free version
                intsBannerPicks = intsBannerListNoAds;
            }
        }

        // Random index over the current pool. For example, 0.5 × 7 = 3.5 truncates to 3, which
        // gives intsBannerListAds[3] = 1.
        Integer intPick = (int) (Math.random() * intsBannerPicks.length);
        // On a repeat of the last kind, the index jumps to the last slot, or to 0 if the index was
        // not 0. In the example, index 3 would become 0, giving -1. The new slot can still hold
        // the same value when the pool has duplicates.
        if (intsBannerPicks[intPick].compareTo(intLastPicked) == 0) {
            if (intPick.intValue() == 0) {
                intPick = intsBannerPicks.length - 1;
            } else {
                intPick = 0;
            }
        }

        //remember last choice to prevent duplicates in a row
        intLastPicked = intsBannerPicks[intPick];
        //remove last selected to prevent repeats for a while
        intsBannerPicks = new DeleteArrayElement(intsBannerPicks
                , intPick.intValue()).getIntegers();

        // Callers read the pick through getIsBannerAd; the constructor ignores this return value.
        return intLastPicked;
    }

    /**
     * @return whether banner will display an ad being = -1, an image being = 1,
     * or an ad set locally being 3
     */
    public int getIsBannerAd() {
        // Returns the shared last pick, so every instance reports the most recent choice made by
        // any constructor.
        return intLastPicked.intValue();
    }

    /**
     *
     * @param InfoView image/widget for image display (no text set with image display)
     * @return true if the view can display the banner image
     */
    public Boolean InitializeBanner(View InfoView) {
        // Only an ImageView is accepted, because displayBannerAd sets a drawable on it. Any other
        // view leaves mInfoView unchanged and returns false.
        Boolean blnSuccess = false;

        if (InfoView instanceof ImageView) {
            mInfoView = InfoView;
            blnSuccess = true;
        }

        return blnSuccess;
    }

    /**
     * @param InfoView image/widget for image display (no text set with image display)
     * @param AdView admob banner to display ad
     * @return true if the banner can be displayed
     */
    public Boolean InitializeBanner(View InfoView, View AdView) {
        Boolean blnSuccess = false;

        // The Mobile Ads path needs an ad-supported build and both views of the right types.
        // Otherwise an ImageView alone is kept for image-only display.
        if (versionName.contains("100.") && InfoView instanceof ImageView && AdView instanceof AdView) {
            //free version
            mInfoView = InfoView;
            mAdView = (AdView) AdView;
            GoogleApiAvailabilityLight googleApiAvailability = GoogleApiAvailabilityLight.getInstance();

            // The views are already stored before this check, so a false return is the only sign
            // that Play services are not usable. displayBannerAd itself does not look at this
            // status.
            Integer intStatusCode = googleApiAvailability.isGooglePlayServicesAvailable(mContext);

            // An out-of-date Play services install still counts as usable. A missing or invalid
            // one leaves the result false and only logs.
            if (intStatusCode.intValue() == ConnectionResult.SUCCESS
                    || intStatusCode.intValue() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                blnSuccess = true;
                if (DEBUG) Log.d(TAG, "InitializeBanner: google ads ok");
            }

            if (intStatusCode.intValue() == ConnectionResult.SERVICE_MISSING
                    || intStatusCode.intValue() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                if (DEBUG) Log.d(TAG, "InitializeBanner: play services unavailable");
            }
            if (intStatusCode.intValue() == ConnectionResult.SERVICE_INVALID) {
                if (DEBUG) Log.d(TAG,"InitializeBanner: play services invalid");
            }
        } else if (InfoView instanceof ImageView) {
            //ad free or no ad view
            mInfoView = InfoView;
            blnSuccess = true;
        }

        return blnSuccess;
    }

    /**
     * pick the next banner image or local banner with its link
     */
    private void setBannerAd() {
        // Kinds 1 and -1 both pick from the image pool, so a -1 banner has an image ready if the
        // ad fails. Kind 3 picks an image and its link at the same index.
        switch (getIsBannerAd()) {
            case 1:
                //initialize
                if (imgsBanners.length == 0) {
                    imgsBanners = imgsBannerList;
                }
                // Uses the same pick-and-avoid-repeat scheme as setIsBannerAd, this time against
                // intLastImage.
                Integer intPick = (int) (Math.random() * imgsBanners.length);
                if (imgsBanners[intPick].compareTo(intLastImage) == 0) {
                    if (intPick.intValue() == 0) {
                        intPick = imgsBanners.length - 1;
                    } else {
                        intPick = 0;
                    }
                }
                intLastImage = imgsBanners[intPick];
                // The pool is replaced by what DeleteArrayElement returns for the picked index.
                // When that is empty, the length check refills it on a later call.
                imgsBanners = new DeleteArrayElement(imgsBanners, intPick.intValue()).getIntegers();
                break;
            case -1:
                //initialize
                if (imgsBanners.length == 0) {
                    imgsBanners = imgsBannerList;
                }
                Integer intPick2 = (int) (Math.random() * imgsBanners.length);
                if (imgsBanners[intPick2].compareTo(intLastImage) == 0) {
                    if (intPick2.intValue() == 0) {
                        intPick2 = imgsBanners.length - 1;
                    } else {
                        intPick2 = 0;
                    }
                }
                intLastImage = imgsBanners[intPick2];
                imgsBanners = new DeleteArrayElement(imgsBanners, intPick2.intValue()).getIntegers();

                break;
            case 3:
                //initialize
                if (imgsBannerLinks.length == 0) {
                    // The refill checks the image array only, so both parallel arrays are reset
                    // together to keep indexes aligned.
                    strsBannerLinks = strsLocalBLinks;
                    imgsBannerLinks = imgsLocalBanners;
                }
                Integer intPick3 = (int) (Math.random() * imgsBannerLinks.length);
                if (imgsBannerLinks[intPick3].compareTo(intLastBanner) == 0) {
                    if (intPick3.intValue() == 0) {
                        intPick3 = imgsBannerLinks.length - 1;
                    } else {
                        intPick3 = 0;
                    }
                }
                intLastBanner = imgsBannerLinks[intPick3];
                // The link is taken from the same index as the image, before either array shrinks.
                strAdLink = strsBannerLinks[intPick3];

                imgsBannerLinks = new DeleteArrayElement(imgsBannerLinks, intPick3.intValue()).getIntegers();
                // Both arrays shrink at the same index so later picks still pair each image with
                // its own link.
                strsBannerLinks = new DeleteArrayElement(strsBannerLinks, intPick3.intValue()).getStrings();
                break;
        }
    }

    /**
     * set the banner image, or banner text with image, or banner ad
     */
    public void displayBannerAd() {
        // Must follow an InitializeBanner call, since every branch needs mInfoView. With no views
        // set, nothing changes on screen.
        switch (getIsBannerAd()) {
            case 1:
                //info image/text set here
                if (mInfoView != null) {
                    if (mInfoView instanceof ImageView) {
                        ImageView ivInfoView = (ImageView) mInfoView;

                        // Context.getDrawable exists only from Lollipop on; older releases load
                        // the same resource id through setImageResource.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ivInfoView.setImageDrawable(mContext.getDrawable(intLastImage));
                        } else {
                            ivInfoView.setImageResource(intLastImage);
                        }
                        ivInfoView.setVisibility(View.VISIBLE);
                    } else {
                        //text above?
                        mInfoView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // A Mobile Ads banner is requested only in an ad-supported build with both views set
            // and an active connection. Every other case shows the image picked by setBannerAd in
            // the image view.
            case -1:
                //initialize
                if (versionName.contains("100.")) {
                    //free ad
                    if (mInfoView != null && mAdView != null && getInternetConnection()) {
                        //show ad
                        if (mInfoView != null) {
                            // The image is hidden while the ad loads. The failure listener below
                            // shows it again if loading fails.
                            mInfoView.setVisibility(View.GONE);
                        }
                        try {
                            AdRequest adRequest;
                            //real add
                            if (DEBUG) {
                                adRequest = new AdRequest.Builder()
                                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                            } else {
                                adRequest = new AdRequest.Builder().build();
                            }

                            // The request is built, loaded and made visible before the listener is
                            // attached. Only the failure callback is overridden.
                            mAdView.loadAd(adRequest);
                            mAdView.setVisibility(View.VISIBLE);

                            mAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    // Code to be executed when an ad request fails.
                                    if (DEBUG)
                                        Log.d(TAG, String.format(Locale.US, "displayBannerAd: Ad request failed to load. Error:%d", errorCode));
                                    if (DEBUG) Log.d(TAG, "/end displayBannerAd");

                                    // When loading fails, the ad view is hidden and the picked
                                    // image is shown in its place.
                                    mAdView.setVisibility(View.GONE);
                                    //info image/text set here
                                    if (mInfoView instanceof ImageView) {
                                        ImageView ivInfoView = (ImageView) mInfoView;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            ivInfoView.setImageDrawable(mContext.getDrawable(intLastImage));
                                        } else {
                                            ivInfoView.setImageResource(intLastImage);
                                        }
                                        ivInfoView.setVisibility(View.VISIBLE);
                                    } else {
                                        //text above?
                                        mInfoView.setVisibility(View.VISIBLE);
                                    }
                                }

                            });
                        } catch (Exception e) {
                            if (DEBUG) {
                                e.printStackTrace();
                            }
                            if (DEBUG) Log.e(TAG, "displayBannerAd: Adview");
                        }
                    } else {
                        //ad error
                        if (mInfoView != null) {
                            //show image or text
                            if (mAdView != null) {
                                // Hides any AdView so the image is not drawn next to an empty ad
                                // slot.
                                mAdView.setVisibility(View.GONE);
                            }

                            if (mInfoView instanceof ImageView) {
                                ImageView ivInfoView = (ImageView) mInfoView;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ivInfoView.setImageDrawable(mContext.getDrawable(intLastImage));
                                } else {
                                    ivInfoView.setImageResource(intLastImage);
                                }
                                ivInfoView.setVisibility(View.VISIBLE);
                            } else {
                                //text above?
                                mInfoView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    //ad free version
                    if (mInfoView != null) {
                        // Uses the same fallback as the offline case, for builds without the
                        // ad-supported version marker.
                        if (mAdView != null) {
                            mAdView.setVisibility(View.GONE);
                        }
                        if (mInfoView instanceof ImageView) {
                            ImageView ivInfoView = (ImageView) mInfoView;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ivInfoView.setImageDrawable(mContext.getDrawable(intLastImage));
                            } else {
                                ivInfoView.setImageResource(intLastImage);
                            }
                            ivInfoView.setVisibility(View.VISIBLE);
                        } else {
                            //text above?
                            mInfoView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            // Shows the linked local banner and makes the image clickable. strAdLink is read at
            // click time from the shared static field.
            case 3:
                //local image
                if (mInfoView != null) {
                    //info image/text set here
                    if (mInfoView instanceof ImageView) {
                        ImageView ivInfoView = (ImageView) mInfoView;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ivInfoView.setImageDrawable(mContext.getDrawable(intLastBanner));
                        } else {
                            ivInfoView.setImageResource(intLastBanner);
                        }
                        // The click opens the link with ACTION_VIEW. If no app can handle it, a
                        // web search URL is built from the same text and opened instead.
                        ivInfoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (DEBUG) Log.d(TAG, "onClick: Ad clicked");
                                try {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW
                                            , Uri.parse(strAdLink)));

                                } catch (ActivityNotFoundException anfe) {
                                    if (DEBUG) Log.e(TAG, "onClick: Ad link not connected");
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW
                                            , Uri.parse("https://www.google.com/search?q="
                                            + strAdLink)));
                                }
                            }
                        });
                        ivInfoView.setVisibility(View.VISIBLE);
                    } else {
                        //text above?
                        mInfoView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /** Called when leaving the activity */
    public void BannerPause() {
        // Forwards the host activity's lifecycle to the AdView. Each of these three calls does
        // nothing when no AdView was set.
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /** Called when returning to the activity */
    public void BannerResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    public void BannerDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    //#endregion
    //region Interstitial ad functions
    public Boolean InitializeInterstitialAd() {
        // Counts a view and, if the interstitial thresholds are met, starts loading a Mobile Ads
        // interstitial. It returns true when the thresholds pass, even before any ad has loaded.
        Boolean blnSuccess = false;

        intInterstitialViewCount = ++intInterstitialViewCount;
        dteNow = new Date();
        // Milliseconds since the last interstitial was shown. 300000 ms is five minutes.
        Long timeDiff = dteNow.getTime() - dteLastInterstitialView;

        // Passes at 15 views, or at 5 views when more than five minutes have passed. For example,
        // 6 views six minutes after the last one passes, while 6 views two minutes after does not.
        if (versionName.contains("100.") && (intInterstitialViewCount >= 15
                || (intInterstitialViewCount >= 5 && timeDiff > 300000))) {
            if (DEBUG) Log.d(TAG, "€€€€€€€€€€€€€€   InitializeInterstitialAd: INITIALIZED");
            blnSuccess = true;
            if (3.0*Math.random() >= 0) {
                //run it
                mInterstitialAd = new InterstitialAd(mContext);
                mInterstitialAd.setAdUnitId(mContext.getString(R.string.content_ad_unit_id_interstitial));

                // A just-created ad is neither loading nor loaded, so the request is sent each
                // time this block runs.
                if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
                    if (DEBUG) Log.d(TAG, "€€€€€€€€€€€€€€   InitializeInterstitialAd: AD LOADING");
                    AdRequest adRequest;
                    if (DEBUG) {
                        adRequest = new AdRequest.Builder()
                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                    } else {
                        adRequest = new AdRequest.Builder().build();
                    }
                    mInterstitialAd.loadAd(adRequest);
                }
            }
        } else if (intInterstitialViewCount < 15 && intInterstitialViewCount >= 5) {
            if (timeDiff > 300000) {
                if (DEBUG) Log.d(TAG, "€€€€€€€€€€€€€€  InitializeInterstitialAd: time diff > 300 sec:" + timeDiff);
            }
        }

        // A false result means no ad was requested this time; the count still went up.
        return blnSuccess;
    }

    /**
     * determine which type of interstitial will display
     */
    public void displayInterstitialAd() {
        // Applies the same thresholds as InitializeInterstitialAd but does not increment the
        // count. The count therefore only grows through InitializeInterstitialAd calls.
        dteNow = new Date();
        Long timeDiff = dteNow.getTime() - dteLastInterstitialView;

        //local ad
        if (imgsInterstitialAds.length==0) {
            // Refills the local image and text pools with their links when they are empty.
            // strsLocalILinks and strsLocalTLinks come from setIsBannerAd in the constructor.
            strsInterstitialImageLinks = strsLocalILinks;
            imgsInterstitialAds = imgsLocalInterstitials;
        }

        if (ressInterstitialTexts.length==0) {
            strsInterstitialTextLinks = strsLocalTLinks;
            ressInterstitialTexts = ressLocalText;
        }

        // Ad-free builds never show an interstitial and never reset the count or timestamp.
        if (versionName.contains("100.")) {
            // When the thresholds pass, an interstitial is shown in one of two ways and both
            // counters are reset below. When they fail, nothing is shown.
            if (intInterstitialViewCount >= 15
                    || (intInterstitialViewCount >= 5 && timeDiff > 300000)) {
                if (DEBUG) Log.d(TAG, "€€€€€€€€€€€€€€  displayInterstitialAd: Displaying interstitial ad");

                // A loaded Mobile Ads interstitial takes priority. Without one, a local ad is
                // shown through ActivityInterstitial.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    if (DEBUG) Log.d(TAG, "displayInterstitialAd: Google already loaded");
                    mInterstitialAd.show();
                } else {
                    //google hasn't loaded, show something else
                    if (DEBUG) Log.d(TAG, "displayInterstitialAd: Google ads not loaded");
                    //rotate images
                    Intent intent = new Intent(mContext, ActivityInterstitial.class);

                    Integer intPick;
                    // Math.random() is below 0.015 about 1.5% of the time, which selects the text
                    // variant.
                    if (Math.random() < 0.015) {
                        //show text instead of image - 1.5% of time
                        intPick = (int) (Math.random() * ressInterstitialTexts.length);
                        // intLastInterstitial holds either a string or a drawable resource id, so
                        // a text pick is compared with whatever was shown last.
                        if (ressInterstitialTexts[intPick].compareTo(intLastInterstitial)==0) {
                            if (intPick.intValue()==0) {
                                intPick = ressInterstitialTexts.length -1;
                            } else {
                                intPick = 0;
                            }
                        }

                        intLastInterstitial = ressInterstitialTexts[intPick];

                        // The link comes from the parallel array at the same index, before both
                        // arrays shrink.
                        strAdLink = strsInterstitialTextLinks[intPick];
                        String strInterstitialText = mContext
                                .getString(ressInterstitialTexts[intPick]);

                        // The activity gets the type flag, the resolved string and the link. For
                        // images, it gets the drawable id instead of text.
                        intent.putExtra(INTERSTITIAL_BANNER_TYPE, INTERSTITIAL_TYPE_TEXT)
                                .putExtra(INTERSTITIAL_BANNER_TEXT,strInterstitialText)
                                .putExtra(INTERSTITIAL_BANNER_LINK, strAdLink);
                        
                        // Text and link pools shrink at the same index to stay aligned; an empty
                        // pool is refilled on the next call.
                        ressInterstitialTexts = new DeleteArrayElement(ressInterstitialTexts
                                , intPick.intValue()).getIntegers();
                                
                        strsInterstitialTextLinks = new DeleteArrayElement(strsInterstitialTextLinks
                                , intPick.intValue()).getStrings();
                    } else {
                        //show image - 98.5% of time
                        intPick = (int) (Math.random() * imgsInterstitialAds.length);
                        // Uses the same avoid-repeat step as the banners, comparing against the
                        // last interstitial resource shown.
                        if (imgsInterstitialAds[intPick].compareTo(intLastInterstitial)==0) {
                            if (intPick.intValue()==0) {
                                intPick = imgsInterstitialAds.length -1;
                            } else {
                                intPick = 0;
                            }
                        }

                        intLastInterstitial = imgsInterstitialAds[intPick];

                        strAdLink = strsInterstitialImageLinks[intPick];
                        
                        // The image extra is the drawable resource id just stored in
                        // intLastInterstitial.
                        intent.putExtra(INTERSTITIAL_BANNER_TYPE, INTERSTITIAL_TYPE_IMAGE)
                                .putExtra(INTERSTITIAL_BANNER_IMAGE,intLastInterstitial)
                                .putExtra(INTERSTITIAL_BANNER_LINK, strAdLink);
                                
                        // Image and link pools shrink together at the picked index.
                        imgsInterstitialAds = new DeleteArrayElement(imgsInterstitialAds
                                , intPick.intValue()).getIntegers();
                                
                        strsInterstitialImageLinks = new DeleteArrayElement(strsInterstitialImageLinks
                                , intPick.intValue()).getStrings();
                    }
                    // Started from the stored Context. This assumes the Context can launch an
                    // activity directly.
                    mContext.startActivity(intent);
                }

                // Resets both thresholds after either kind of interstitial, so the next one needs
                // 5 views plus five minutes, or 15 views.
                intInterstitialViewCount = 0;
                dteLastInterstitialView = new Date().getTime();

            } else {
                if (DEBUG) Log.d(TAG, "displayInterstitialAd: Ad not displayed due to locks");
            }
        } else {
            if (DEBUG) Log.d(TAG, "displayInterstitialAd: Ad free version");
        }
    }

    //#endregion
    //region common ad functions
    public Boolean getInternetConnection() {
        // Reports true only when an active network exists and says it is connected. A missing
        // ConnectivityManager or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }
    //#endregion
}

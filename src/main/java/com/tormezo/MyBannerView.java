/*
 * Shows a shimmer placeholder while up to three banner ads are requested in turn, each one tried
 * only after the previous one fails to load. The constructors call initView, which builds the
 * three AdView objects, wires their listeners and starts the first request. A successful load
 * hides the shimmer and puts that ad alone into the container. If the third also fails, the whole
 * banner collapses to GONE. When ads are switched off in AdsConfig, nothing is built and the view
 * hides at once. All ad views are destroyed when the banner leaves the window.
 */
package com.tormezo;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyBannerView extends FrameLayout {

    private static final String TAG = MyBannerView.class.getSimpleName();

    /**
     * Replaced by the adHeight XML attribute when one is given; stays 50 for code-built views,
     * which pass null attrs.
     */
    private int adHeight = 50; // Default height

    private ShimmerFrameLayout shimmerLayout;
    private FrameLayout adContainer;
    private TextView placeholderText;

    /**
     * Tried in this order: first, then second, then third. All three are created together in
     * initView, or none are.
     */
    AdView firstAdView;
    AdView secondAdView;
    AdView thirdAdView;

    public MyBannerView(Context context) {
        super(context);
        initView(null);
    }

    private void initView(AttributeSet attrs) {


        // Returning here leaves the layout uninflated and all ad fields null. onDetachedFromWindow
        // checks for that null.
        if (AdsConfig.adsDisabled) {
            setVisibility(View.GONE);
            return; // exit early, don't run ads
        }

        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.MyBannerView, 0, 0);

            try {
                // getInteger returns 50 when the attribute is absent. The finally block recycles
                // the TypedArray even if reading it throws.
                adHeight = a.getInteger(R.styleable.MyBannerView_adHeight, 50);
            } finally {
                a.recycle();
            }
        }

        // Passing this as the root attaches the inflated children to the banner, so the
        // findViewById calls below can find them.
        FrameLayout.inflate(getContext(), R.layout.my_banner_view, this);

        shimmerLayout = findViewById(R.id.shimmer_layout);
        adContainer = findViewById(R.id.ad_container);

        placeholderText = findViewById(R.id.placeholder_text);

        // Each AdView calls getAdSize separately, so all three get the width measured at
        // construction time.
        firstAdView = new AdView(getContext());
        firstAdView.setAdSize(getAdSize());
        firstAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_1");
        secondAdView = new AdView(getContext());
        secondAdView.setAdSize(getAdSize());
        secondAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_2");

        thirdAdView = new AdView(getContext());
        thirdAdView.setAdSize(getAdSize());
        thirdAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_3");

        firstAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // INVISIBLE hides the shimmer but keeps its space in the layout. removeAllViews
                // ensures only the ad that loaded is shown in the container.
                shimmerLayout.setVisibility(View.INVISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(firstAdView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure moves the chain on to the next ad unit, so at most one request is
                // pending at a time.
                loadSecondAd();
            }
        });

        secondAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                shimmerLayout.setVisibility(View.INVISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(secondAdView);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadThirdAd();
            }
        });

        thirdAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                shimmerLayout.setVisibility(View.INVISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(thirdAdView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The last fallback has failed, so the entire banner is hidden rather than left
                // showing a shimmer.
                setVisibility(View.GONE);
            }
        });

        // All listeners are attached before this call, so the result of the first request always
        // reaches the fallback chain.
        loadFirstAd();
    }

    private void loadFirstAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        firstAdView.loadAd(adRequest);

    }

    private void loadSecondAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        secondAdView.loadAd(adRequest);

    }

    /**
     * Converts the screen width to dp for an adaptive anchored size. For example, 1080 px at
     * density 2.625 gives 411.43, which truncates to 411 dp. If anything throws, it falls back to
     * SMART_BANNER.
     */
    private AdSize getAdSize() {

        try {
            // Determine the screen width in dp to use for the ad width.
            Resources resources = getContext().getResources();
            DisplayMetrics outMetrics = resources.getDisplayMetrics();

            int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

            // Get adaptive ad size and return it for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
        }catch (Exception e){
            e.printStackTrace();
        }

        return AdSize.SMART_BANNER;
    }

    private void loadThirdAd() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        thirdAdView.loadAd(adRequest);

    }

    public MyBannerView(Context context, AttributeSet attrs) {
        // Passing attrs on lets the adHeight attribute from XML be applied.
        super(context, attrs);
        initView(attrs);
    }

    public MyBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ad views are released with the banner; with ads disabled none were made.
        if (firstAdView != null) {
            firstAdView.destroy();
            secondAdView.destroy();
            thirdAdView.destroy();
        }
    }

    /**
     * Sizes the placeholder by screen height in dp. For example, 1920 px at density 3 is 640 dp,
     * which falls in the medium range (above 400 and up to 720). Any exception is printed and the
     * current height is kept.
     */
    private void adjustPlaceholderHeight() {
        try {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics deviceDisplayMetrics = new DisplayMetrics();
            display.getMetrics(deviceDisplayMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpHeight = deviceDisplayMetrics.heightPixels / density;

            LayoutParams placeholderParams = (LayoutParams) placeholderText.getLayoutParams();
            if (dpHeight <= 400) {
                // Extra small screens
                placeholderParams.height = getResources().getDimensionPixelSize(R.dimen.placeholder_height_small);
            } else if (dpHeight <= 720) {
                // Small to medium screens
                placeholderParams.height = getResources().getDimensionPixelSize(R.dimen.placeholder_height_medium);
            } else {
                // Large screens
                placeholderParams.height = getResources().getDimensionPixelSize(R.dimen.placeholder_height_large);
            }
            placeholderText.setLayoutParams(placeholderParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Keeps one MoPub banner and moves it into the adview_container of whichever activity calls
 * setupAd, pushing that activity's content up by the ad's height. The banner and container are
 * static, so they outlive any single activity, while contentView is replaced on each setupAd call.
 * onBannerLoaded refits the padding when a banner arrives. setupAd must run before pauseAd.
 */
package com.zalbevan.android.app.sportsnews.manager;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.zalbevan.android.app.sportsnews.R;

public class AdManager implements MoPubView.BannerAdListener {

    private static final String TAG = AdManager.class.getSimpleName();

    private static AdManager mInstance;
    /**
     * Static so the banner and its loaded ad are shared across activities and built only once.
     */
    private static MoPubView adView;
    private static ViewGroup adViewContainer;
    private View contentView;

    public static AdManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    public View setupAd(final Activity activity, View contentView) {

        this.contentView = contentView;

        // Only the first call creates the banner and starts loading; later calls reuse it.
        if (adView == null) {

            final String mopubId = activity.getString(R.string.mopub_ad_unit_id);

            adView = new MoPubView(activity);
            adView.setAdUnitId(mopubId);
            adView.loadAd();
            adView.setBannerAdListener(this);
        }

        // A view may have only one parent, so the banner is detached from its previous container
        // before addView; adding it while still attached would throw.
        final ViewGroup currentAdViewContainer = (ViewGroup) adView.getParent();
        if (currentAdViewContainer != null) {
            currentAdViewContainer.removeAllViews();
        }

        adViewContainer = (ViewGroup) activity.findViewById(R.id.adview_container);
        adViewContainer.addView(adView);

        fitContentView(adView);

        adView.setAutorefreshEnabled(true);

        return adView;
    }

    public void pauseAd() {
        // adView is null until setupAd has run, so calling this first would throw.
        adView.setAutorefreshEnabled(false);

    }

    @Override
    public void onBannerLoaded(final MoPubView banner) {
        // The ad height can change once a banner arrives, so padding is recomputed here.
        fitContentView(banner);
    }

    @Override
    public void onBannerFailed(final MoPubView banner, final MoPubErrorCode errorCode) {

    }

    @Override
    public void onBannerClicked(final MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(final MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(final MoPubView banner) {

    }

    /**
     * getAdHeight is in dp; at density 2.0 a 50 dp ad becomes 100 px of bottom padding, and the
     * other three padding sides are kept.
     */
    private void fitContentView(final View banner) {
        // recounting the padding from DP to pixels
        final float adHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adView.getAdHeight(), banner.getResources().getDisplayMetrics());
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                contentView.getPaddingRight(), (int) adHeightPx);
    }
}

/*
 * Stand-in for the MoPub ad SDK's banner view, which can't be had here. It reaches no ad network:
 * a load shows a plain grey "Ad" banner and tells the listener how the load went.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class MoPubView extends TextView {

    private static final int BANNER_HEIGHT_DP = 50;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String mAdUnitId;
    private BannerAdListener mListener;
    private boolean mAutorefreshEnabled;
    private int mAdHeight;

    public MoPubView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setHeight(0);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    /** The outcome reaches the listener from the main looper, after the caller has set it. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAdUnitId)) {
                    if (mListener != null) {
                        mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    }
                    return;
                }
                mAdHeight = BANNER_HEIGHT_DP;
                setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mAdHeight,
                        getResources().getDisplayMetrics()));
                if (mListener != null) {
                    mListener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void setAutorefreshEnabled(boolean enabled) {
        mAutorefreshEnabled = enabled;
    }

    public boolean getAutorefreshEnabled() {
        return mAutorefreshEnabled;
    }

    /** Height of the loaded banner in dp; 0 before one has loaded. */
    public int getAdHeight() {
        return mAdHeight;
    }
}
